/*
 * Runs a two-screen phone sign-in flow: one screen takes a phone number, sends a random six-digit
 * code by SMS, and opens a second screen where the user types that code back. The two fragments
 * share two static fields on Singleton: the code and the time it was made. The first screen writes
 * them before sending, and the second reads them to check the entry or to decide whether a resend
 * reuses the code. Once the code matches, the phone number is saved to preferences, old VPN
 * profiles are removed, and the local database is cleared if the number changed. The number is
 * then posted to the backend, whose "status" answer chooses between the password screen and the
 * registration screen.
 */
package co.quadano.sdk.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.quadano.sdk.R;
import co.quadano.sdk.RoomDataBase.MelrerenDB;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.network.TokenServerApi;
import co.quadano.sdk.pojo.KaleyraResponse;
import co.quadano.sdk.utils.ConnectionUtils;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.KeyboardHelper;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.hbb20.CountryCodePicker;
import com.fendatro.smartconnect.SolleVel;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds static factories for the two fragments, so callers never build the nested classes or fill
 * their argument bundles by hand.
 */
public class KaleyraMobileOTPVerification {

    /**
     * Returns a new phone-entry fragment on each call; it needs no arguments because
     * enterMobileNumber never reads getArguments.
     */
    public static Fragment getMobileEnter() {
        return new Singleton.enterMobileNumber();
    }

    /**
     * The bundle must hold "countryCode" and "phNo", because enterOTP.onCreateView reads both
     * straight from getArguments without checking for a null bundle.
     */
    public static Fragment getOTPeEnter(Bundle data) {
        Singleton.enterOTP fragment = new Singleton.enterOTP();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Holder for the state that both fragments share; its static fields outlive either fragment
     * instance, so the second screen can see what the first one generated.
     */
    public static class Singleton {
        /**
         * Six-digit code from the last send or resend; null until the first send, and while null
         * any entered code fails the equals check in onOTPVerify.
         */
        public static String verificationCode;
        /**
         * Wall-clock milliseconds at which verificationCode was generated; it starts at 0 and is
         * passed to UserInterface's time checks for verifying and resending.
         */
        public static Long sendingCodeTime = 0L;

        /**
         * Phone-entry screen. It offers a Play services phone-number hint picker on first load,
         * validates what the user typed, sends the code and then opens enterOTP.
         */
        public static final class enterMobileNumber extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
            private ImageView sendOTPButton;
            EditText phoneNumber;
            CountryCodePicker ccp;
            TextView ph_label, receive_msg;
            LinearLayout ph_layout;
            View view;
            ImageView iv_back;
            TextView error_message;
            String TAG = enterMobileNumber.class.getName();
            /**
             * Request code for the hint picker; onActivityResult acts only on results that carry
             * this value.
             */
            int PHONE_PICKER_RESULT_CODE = 1000;
            private GoogleApiClient googleApiClient;
            /**
             * Country name code saved after a successful send; it is set back on the picker when
             * the view is rebuilt, for example when the user returns from the code screen.
             */
            String selectedCountryCode;
            /**
             * Retrofit service for the SMS endpoint; it is built again in every onCreateView, so
             * it is never null once the view exists.
             */
            private TokenServerApi tokenServerApi;

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

            }


            @Override
            public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);

            }

            /**
             * True only while the first onCreateView of this instance runs; it decides whether to
             * show the hint picker or restore the saved country.
             */
            Boolean isFirstLoad = false;

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                // The view field is null only for the first onCreateView of this instance. When
                // the fragment comes back from the back stack the old view is still held, so the
                // hint picker is not launched a second time.
                if (view == null) {
                    isFirstLoad = true;
                }

                // The layout is inflated fresh every time, and all view fields are set again here,
                // so they always point at the current view.
                view = inflater.inflate(R.layout.activity_verification, container, false);
                phoneNumber = view.findViewById(R.id.phone_number);
                ph_label = view.findViewById(R.id.ph_label);
                ph_layout = view.findViewById(R.id.ph_layout);
                error_message = view.findViewById(R.id.error_message);
                receive_msg = view.findViewById(R.id.receive_msg);
                iv_back = view.findViewById(R.id.iv_back);
                sendOTPButton = view.findViewById(R.id.verify_via_sms_button);
                ccp = view.findViewById(R.id.ccp);

                // Must run before any send, because onOTPSend and its callbacks use
                // tokenServerApi.
                initTokenServerApi();
                // Starts in the neutral state: normal border and colors, helper text shown, error
                // text hidden.
                isError(false, "");

                // On first load the hint picker is launched and the country is detected
                // automatically. Any exception, for example from Play services, is only printed,
                // so the screen still works for manual entry.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    try {
                        onLoadNumberPicker();
                        ccp.setAutoDetectedCountry(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On later loads the country saved after the last successful send is restored;
                    // if no send ever succeeded it stays null and the picker is left alone.
                    if (selectedCountryCode != null) {
                        ccp.setCountryForNameCode(selectedCountryCode);
                    }
                }

                // Back finishes the whole hosting activity instead of popping a fragment.
                iv_back.setOnClickListener(v -> getActivity().finish());
                sendOTPButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardHelper.hideKeyboard(getActivity());
                        // The keyboard is hidden first so the progress dialog and snackbar shown
                        // later are not covered.
                        validateAndStartVerification();

                    }
                });


                // Only afterTextChanged does anything: any edit clears a shown error, so an old
                // message does not stay up while the user corrects the number.
                phoneNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        isError(false, "");
                    }
                });

                return view;
            }

            /**
             * The client must exist before attemptToFetchPhoneNumber, because getHintPickerIntent
             * takes it. This pair also runs again when the PERMISSION_ALL request returns.
             */
            public void onLoadNumberPicker() {
                initGoogleApiClient();
                attemptToFetchPhoneNumber();
            }

            public static int PERMISSION_ALL = 1;

            /**
             * Checks the format, then the network, and only then creates a new code and timestamp
             * and sends it, so a failed check never replaces the code that enterOTP compares
             * against.
             */
            protected void validateAndStartVerification() {
                final String phoneNumberText = phoneNumber.getText().toString();

                // Patterns.PHONE must match the whole text, so an empty field or trailing letters
                // fail here and show the invalid-number message.
                boolean isMobileNoValid = Patterns.PHONE.matcher(phoneNumberText).matches();

                if (!isMobileNoValid) {
                    isError(true, getString(R.string.invalid_phone_number));
                    return;
                }

                // Without a connection no code is generated, so an earlier verificationCode and
                // sendingCodeTime stay as they were.
                if (ConnectionUtils.isConnectedToInternet(getActivity())) {
                    try {
                        // nextInt(1000000) gives 0 to 999999, and "%06d" pads with leading zeros:
                        // 4217 becomes "004217". The result is always six digits, which matches
                        // the length check in enterOTP. Locale.US keeps the digits ASCII.
                        verificationCode = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
                        // Records when this code was made; enterOTP passes it to isOTPMaxTimeCheck
                        // and isCodeTimeCheck.
                        sendingCodeTime = Calendar.getInstance().getTimeInMillis();
                        onOTPSend(verificationCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    isError(true, getString(R.string.no_internet));
                }
            }

            private void skippedOTPVerify(String phoneNumberText) {
                try {
                    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("reg_new_no", false)) {
                        try {
                            Properties properties = new Properties();
                            Properties properties2 = new Properties();
                            properties2.put("Build Type", "production");
                            properties2.put("Version", ShareGApplication.getVersion());
                            properties2.put("User_key", ShareGApplication.getUniqueID());
                            properties2.put("Valid_phone_number", "yes");
                            properties.put("Event Properties", properties2);
                            properties.put("Event Description", "Register New Number Confirmation");
                            properties.put("Screen Name", "Input Phone Code");
                            UserInterface.addSegmentSceenProperties("Register New Number Confirmation", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Properties properties = new Properties();
                            Properties properties2 = new Properties();
                            properties2.put("Build Type", "production");
                            properties2.put("Valid_phone_code", "yes");
                            properties2.put("Version", ShareGApplication.getVersion());
                            properties2.put("User_key", ShareGApplication.getUniqueID());
                            properties.put("Event Properties", properties2);
                            properties.put("Event Description", "Input Phone Code");
                            properties.put("Screen Name", "Input Phone Code");
                            UserInterface.addSegmentSceenProperties("Input Phone Code", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sendOTPButton.setEnabled(false);
                    sendOTPButton.setClickable(false);
                    UserInterface.addMixPanelProperty(getActivity(), "Get Started", "User has verified the", phoneNumberText);
                    try {
                        VpnProfileDataSource mDfataSource = new VpnProfileDataSource(getActivity());
                        mDfataSource.open();
                        List<VpnProfile> list = mDfataSource.getAllVpnProfiles();
                        if (list.size() > 0) {

                            for (VpnProfile vpnProfile : list)
                                mDfataSource.deleteVpnProfile(vpnProfile);
                        }

                        mDfataSource.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String last_phone = preference.getString(Constants.LAST_AUTH_PHONE, null);

                    if (last_phone != null && !last_phone.equals(phoneNumberText))
                        MelrerenDB.getDatabase(getActivity()).clearAllTables();

                    ShareGApplication.setUserPhNo(phoneNumberText);
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString(Constants.PARSE_AUTH_PHONE, phoneNumberText);
                    editor.putString(Constants.LAST_AUTH_PHONE, phoneNumberText);
                    editor.apply();
                    UserInterface.showToast(getActivity(), "Verified");
                    userValidation(phoneNumberText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Posts {"phoneNumber": ..., "os": "Android"} to device/findDevice and sends the user
             * to the password or registration screen based on the reply's boolean "status".
             */
            private void userValidation(String phoneNumberText) {
                RequestBody requestBodyEvents = null;
                try {
                    JSONObject json_account = new JSONObject();
                    try {
                        json_account.put("phoneNumber", phoneNumberText);
                        json_account.put("os", "Android");
                    } catch (JSONException o) {
                        o.printStackTrace();
                    }
                    // If building the JSON or the body throws, requestBodyEvents stays null and
                    // the NetworkTask below still runs with that null body.
                    requestBodyEvents = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json_account.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                NetworkTask networkTask = new NetworkTask(getActivity(), requestBodyEvents, false, NetworkTask.POST);
                networkTask.setCallbackListener((result, error) -> {
                        // The callback can arrive after the fragment is detached. Without this
                        // guard, getActivity-based calls such as preferences and
                        // getFragmentManager would fail.
                        if (getActivity() != null) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            // The stored auth token and unique_id are cleared before either
                            // branch, so both the password path and the registration path start
                            // without the old values.
                            editor.putString(Constants.PARSE_AUTH_TOKEN, null);
                            editor.putString("unique_id", null);
                            editor.apply();
                            // Hides the progress dialog on every outcome, success or error, before
                            // branching.
                            UserInterface.hideProgress(getActivity());
                            if (result != null && error == null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // "status" true leads to the password screen and false to
                                    // registration. getBoolean throws when the key is missing, and
                                    // the catch below then leaves the user on this screen.
                                    Boolean isEmail = Boolean.valueOf(jsonObject.getBoolean("status"));

                                    if (isEmail) {
                                        // If "email" is missing the banner flag is left as it was.
                                        // "N/A" or an empty string shows the banner, and any other
                                        // value is stored and hides the banner.
                                        if (jsonObject.has("email")) {
                                            if (jsonObject.getString("email").equals("N/A") || jsonObject.getString("email").isEmpty()) {
                                                ShareGApplication.setIsEmailBannerDisplay(true);
                                            } else {
                                                ShareGApplication.setIsEmailBannerDisplay(false);
                                                ShareGApplication.seteMailId(jsonObject.getString("email"));
                                            }
                                        }

                                        // Marks the session as a login to an account the backend
                                        // already knows.
                                        ShareGApplication.isNewLogin = false;
                                        // Replaces the main container with the password screen for
                                        // this number; plain commit, so this runs only while state
                                        // has not been saved.
                                        getFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Registration.getEnterPassword(phoneNumberText)).commit();


                                        // Empties the application-held child fragment manager:
                                        // each non-null fragment is removed with
                                        // commitAllowingStateLoss, and its back stack is popped at
                                        // once.
                                        FragmentManager childFragmentManager = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();
                                        if (childFragmentManager.getFragments() != null && childFragmentManager.getFragments().size() > 0) {
                                            for (int i = 0; i < childFragmentManager.getFragments().size(); i++) {
                                                Fragment fragment = childFragmentManager.getFragments().get(i);
                                                if (fragment != null) {
                                                    childFragmentManager.beginTransaction().remove(fragment)
                                                            .commitAllowingStateLoss();
                                                    childFragmentManager.popBackStackImmediate();
                                                }
                                            }
                                        }

                                    } else {
                                        // Branch for a number the backend does not know: the email
                                        // banner is shown, the login is marked as new, and
                                        // registration opens for this number.
                                        ShareGApplication.setIsEmailBannerDisplay(true);
                                        ShareGApplication.isNewLogin = true;
                                        getFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Registration.getRegisterMain(phoneNumberText)).commit();
                                        FragmentManager childFragmentManager = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();
                                        if (childFragmentManager.getFragments() != null && childFragmentManager.getFragments().size() > 0) {
                                            for (int i = 0; i < childFragmentManager.getFragments().size(); i++) {
                                                Fragment fragment = childFragmentManager.getFragments().get(i);
                                                if (fragment != null) {
                                                    childFragmentManager.beginTransaction().remove(fragment)
                                                            .commitAllowingStateLoss();
                                                    childFragmentManager.popBackStackImmediate();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();


                                }
                            } else {
                                // Only 401 and 402 are handled; any other error just leaves the
                                // user on this screen with the progress dialog hidden.
                                if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                                    UserInterface.hideProgress(getActivity());
                                    // Shows the server's response message, and tapping OK finishes
                                    // the hosting activity.
                                    UserInterface.showOKTitleAlert(getActivity(), "Alert", error.getResponseMessage(), true, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    });
                                    try {
                                        // When SolleVel reports it is activated it is deactivated;
                                        // any exception is only printed so the alert still shows.
                                        if (SolleVel.isActivated())
                                            SolleVel.deactivate();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                });
                // The path is relative; the base address and the POST method are set up inside
                // NetworkTask.
                networkTask.execute("device/findDevice");
            }

            /**
             * Sends the given code by SMS to the full international number in the picker, and on
             * success opens the code-entry screen for that number.
             */
            public void onOTPSend(String verificationCode) {

                try {
                    // Analytics event recording the chosen dial code; a failure here is printed
                    // and does not stop the send.
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("country_phone_code", ccp.getSelectedCountryCode());
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Country Phone Code");
                    properties.put("Screen Name", "Input Phone Number");
                    UserInterface.addSegmentSceenProperties("Country Phone Code", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Linking the edit text to the picker must happen before getFullNumberWithPlus,
                // which builds the number from both, for example dial code 91 and digits
                // 1234567890 give "+911234567890".
                ccp.registerCarrierNumberEditText(phoneNumber);

                String message = "Your Melreren verification code is: " + verificationCode;
                // The progress dialog shown here is hidden at the start of both onResponse and
                // onFailure.
                UserInterface.showProgress("Sending Code", getActivity());
                // Asynchronous Retrofit call; with the Android platform the callbacks arrive on
                // the main thread, so they can touch views directly.
                tokenServerApi.getOTPMessage("Melreren", "DEFAULT", message, ccp.getFullNumberWithPlus()).enqueue(new Callback<KaleyraResponse>() {
                    @Override
                    public void onResponse(Call<KaleyraResponse> call, Response<KaleyraResponse> response) {
                        UserInterface.hideProgress(getActivity());
                        // A non-2xx reply leaves the user on this screen with the error style and
                        // a snackbar; the code already generated is kept.
                        if (!response.isSuccessful()) {
                            isError(true, "Verification Failed...");
                            UserInterface.showSnack("Verification Failed...", false, getView(), "", null);
                            return;
                        }
                        try {
                            UserInterface.showToast(getActivity(), "Code sent");

                            // Same full "+" number as the one sent to; passed on as phNo so a
                            // resend and verification on the next screen use the exact number that
                            // got the SMS.
                            String registerNo = ccp.getFullNumberWithPlus();
                            UserInterface.addMixPanelProperty(getActivity(), "Get Started", "OTP sent to", registerNo);
                            Bundle bundle = new Bundle();
                            // Saves the country name code, such as "IN", which onCreateView
                            // restores when the user comes back to this screen.
                            selectedCountryCode = ccp.getSelectedCountryNameCode();
                            // "countryCode" holds the dial code, such as "91", unlike
                            // selectedCountryCode, which holds the name code.
                            bundle.putString("countryCode", ccp.getSelectedCountryCode());
                            bundle.putString("phNo", registerNo);

                            // The "reg_new_no" preference only chooses which analytics event is
                            // sent; the navigation below is the same either way.
                            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("reg_new_no", false)) {
                                try {
                                    Properties properties = new Properties();
                                    Properties properties2 = new Properties();
                                    properties2.put("Build Type", "production");
                                    properties2.put("Version", ShareGApplication.getVersion());
                                    properties2.put("User_key", ShareGApplication.getUniqueID());
                                    properties2.put("Valid_phone_number", "yes");
                                    properties.put("Event Properties", properties2);
                                    properties.put("Event Description", "Register New Number");
                                    properties.put("Screen Name", "Input Phone Code");
                                    UserInterface.addSegmentSceenProperties("Register New Number", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    Properties properties = new Properties();
                                    Properties properties2 = new Properties();
                                    properties2.put("Build Type", "production");
                                    properties2.put("Version", ShareGApplication.getVersion());
                                    properties2.put("User_key", ShareGApplication.getUniqueID());
                                    properties2.put("country_phone_code", ccp.getSelectedCountryCode());
                                    properties2.put("valid_phone_number", "yes");
                                    properties2.put("phone_number", registerNo);
                                    properties.put("Event Properties", properties2);
                                    properties.put("Event Description", "Input Phone Number");
                                    properties.put("Screen Name", "Input Phone Number");
                                    UserInterface.addSegmentSceenProperties("Register Phone Number", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Opens the code screen on the back stack under "OTP_Main", so back
                            // returns here. commitAllowingStateLoss is used because the reply may
                            // land after onSaveInstanceState.
                            getFragmentManager().beginTransaction().replace(R.id.shareg_main_container, KaleyraMobileOTPVerification.getOTPeEnter(bundle)).addToBackStack("OTP_Main").commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            UserInterface.showSnack("Verification Failed...", false, getView(), "", null);
                        }
                    }

                    @Override
                    public void onFailure(Call<KaleyraResponse> call, Throwable t) {
                        UserInterface.hideProgress(getActivity());
                        // A failed call while the device is still online shows the exception
                        // message and logs a "no" analytics event; when offline, the no-internet
                        // text is shown instead.
                        if (ConnectionUtils.isConnectedToInternet(getActivity())) {
                            isError(true, t.getMessage());
                            UserInterface.showSnack(t.getMessage(), false, getView(), "", null);
                            // Same "reg_new_no" split as on success, but the event reports an
                            // invalid number.
                            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("reg_new_no", false)) {
                                try {
                                    Properties properties = new Properties();
                                    Properties properties2 = new Properties();
                                    properties2.put("Build Type", "production");
                                    properties2.put("Version", ShareGApplication.getVersion());
                                    properties2.put("User_key", ShareGApplication.getUniqueID());
                                    properties2.put("Valid_phone_number", "no");
                                    properties.put("Event Properties", properties2);
                                    properties.put("Event Description", "Register New Number");
                                    properties.put("Screen Name", "Input Phone Code");
                                    UserInterface.addSegmentSceenProperties("Register New Number", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    Properties properties = new Properties();
                                    Properties properties2 = new Properties();
                                    properties2.put("Build Type", "production");
                                    properties2.put("Version", ShareGApplication.getVersion());
                                    properties2.put("User_key", ShareGApplication.getUniqueID());
                                    properties2.put("country_phone_code", ccp.getSelectedCountryCode());
                                    properties2.put("valid_phone_number", "no");
                                    properties2.put("phone_number", ccp.getFullNumberWithPlus());
                                    properties.put("Event Properties", properties2);
                                    properties.put("Event Description", "Input Phone Number");
                                    properties.put("Screen Name", "Input Phone Number");
                                    UserInterface.addSegmentSceenProperties("Register Phone Number", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            isError(true, getResources().getString(R.string.no_internet));
                            UserInterface.showSnack(getResources().getString(R.string.no_internet), false, getView(), "", null);
                        }
                    }
                });

            }

            /**
             * Returns false as soon as one permission is denied. Below API 23, or with a null
             * context or null array, nothing is checked and the result is true. An empty array
             * also gives true.
             */
            public static boolean hasPermissions(Context context, String... permissions) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
                    for (String permission : permissions) {
                        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                    }
                }
                return true;
            }


            /**
             * Any result for PERMISSION_ALL launches the hint picker again, whatever was granted;
             * other request codes are ignored.
             */
            @Override
            public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                if (requestCode == PERMISSION_ALL) {
                    onLoadNumberPicker();
                }
            }

            /**
             * Switches the input area between error and normal style; true shows errorMessage in
             * place of the helper text and turns the label and number red.
             */
            public void isError(boolean isError, String errorMessage) {
                // getResources throws when the fragment is not attached, and network callbacks can
                // call this after detach, so the method returns early.
                if (getActivity() == null) return;
                if (isError) {
                    ph_layout.setBackground(getResources().getDrawable(R.drawable.error_border));
                    ph_label.setTextColor(getResources().getColor(R.color.cal_red));
                    error_message.setText(errorMessage);
                    receive_msg.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);
                    phoneNumber.setTextColor(getResources().getColor(R.color.cal_red));
                } else {
                    // The normal style also brings back receive_msg, which the error style hides.
                    ph_layout.setBackground(getResources().getDrawable(R.drawable.button_round_corner));
                    ph_label.setTextColor(getResources().getColor(R.color.msg_text));
                    phoneNumber.setTextColor(getResources().getColor(R.color.msg_text));
                    receive_msg.setVisibility(View.VISIBLE);
                    error_message.setVisibility(View.GONE);
                }
            }

            /**
             * Builds a Retrofit instance with a Gson converter and creates the TokenServerApi
             * proxy; each fragment keeps its own instance.
             */
            private void initTokenServerApi() {
                Retrofit retrofit = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl("https://api.ap.kaleyra.io/v1/")
                        .build();
                tokenServerApi = retrofit.create(TokenServerApi.class);
            }

            /**
             * Builds a Credentials API client that is auto-managed by the hosting activity, so it
             * connects and disconnects with that activity's lifecycle.
             */
            private void initGoogleApiClient() {
                try {
                    googleApiClient = new GoogleApiClient.Builder(getActivity())
                            .addConnectionCallbacks(this)
                            .enableAutoManage(getActivity(), this)
                            .addApi(Auth.CREDENTIALS_API)
                            .build();
                    // The client is also stored on the application object, so other code can reach
                    // it.
                    ShareGApplication.setGoogleApiClient(googleApiClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Launches the Play services picker that lists the device's phone numbers. The result
             * comes back with PHONE_PICKER_RESULT_CODE.
             */
            protected void attemptToFetchPhoneNumber() {
                KeyboardHelper.hideKeyboard(getActivity());

                // The cancel button lets the user close the picker and type a number; that cancel
                // arrives in onActivityResult as a non-OK result.
                final CredentialPickerConfig config = new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build();

                // Asks for phone-number identifiers only, not email accounts.
                final HintRequest hintRequest = new HintRequest.Builder()
                        .setPhoneNumberIdentifierSupported(true)
                        .setHintPickerConfig(config)
                        .build();


                PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
                try {
                    // Started through the activity with no fill-in intent and zero flags; if
                    // sending fails, the error is only logged and the user types the number by
                    // hand.
                    getActivity().startIntentSenderForResult(intent.getIntentSender(), PHONE_PICKER_RESULT_CODE, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Could not start hint picker Intent", e);
                }

            }


            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);

                // Only picker results are handled; every other request code is left to the
                // superclass call above.
                if (requestCode == PHONE_PICKER_RESULT_CODE) {

                    if (resultCode == Activity.RESULT_OK) {
                        // The credential id holds the chosen phone number; this assumes data is
                        // present whenever the result is OK.
                        Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                        phoneNumber.setText(credential.getId());
                        // performClick runs the same path as a tap: hide the keyboard, validate,
                        // generate the code and send it, so picking a number starts the SMS at
                        // once.
                        sendOTPButton.performClick();
                    } else {
                        // If the picker is cancelled or fails, focus moves to the field and the
                        // keyboard opens for manual entry.
                        phoneNumber.requestFocus();
                        KeyboardHelper.showKeyboard(getActivity(), phoneNumber);

                    }
                }
            }

            /**
             * The connection callbacks only log; the flow never waits for onConnected before
             * building the hint intent.
             */
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                Log.d(TAG, "GoogleApiClient Connected");
            }

            @Override
            public void onConnectionSuspended(int i) {
                Log.d(TAG, "GoogleApiClient is suspended with cause code: " + i);
            }

            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                Log.d(TAG, "GoogleApiClient failed to connect: " + connectionResult);
            }
        }

        /**
         * Code-entry screen. It checks the typed code against the shared static code, runs a
         * 20-second lockout before resend is allowed, and on success saves the number and asks the
         * backend which screen comes next.
         */
        public static final class enterOTP extends Fragment {
            private ProgressDialog progress;
            private TextView count_down;
            /**
             * Countdown for the resend lockout; it is replaced on each startTimer and cancelled on
             * success or destroy.
             */
            CountDownTimer cTimer = null;
            private TokenServerApi tokenServerApi;
            private ImageView ivBack, verifyViaSmsButton;
            TextView textView_phone;
            /**
             * Dial code from the arguments; it is passed to onOTPVerify along with the number.
             */
            String countryCode;
            /**
             * Full "+" number from the arguments; it is used both as the SMS target for resends
             * and as the saved user phone.
             */
            String phNo;
            private OtpView otpView;

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.register_otp_verify, container, false);

                verifyViaSmsButton = view.findViewById(R.id.button_submit);
                textView_phone = view.findViewById(R.id.textView_phone);
                count_down = view.findViewById(R.id.count_down);
                ivBack = view.findViewById(R.id.iv_back);
                otpView = view.findViewById(R.id.otp_view);

                // Arguments come from getOTPeEnter; without them bundle is null and the next line
                // throws.
                Bundle bundle = getArguments();

                countryCode = bundle.getString("countryCode");
                phNo = bundle.getString("phNo");

                textView_phone.setText(phNo);
                // Resend stays disabled until the 20000 ms timer finishes and onFinish makes it
                // clickable.
                count_down.setClickable(false);
                startTimer(20000);

                initTokenServerApi();
                verifyViaSmsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardHelper.hideKeyboard(getActivity());
                        // Only a trimmed six-character entry is checked; shorter input shows a
                        // snackbar and keeps the current code.
                        if (otpView.getText().toString().trim().length() == 6) {
                            onOTPVerify(otpView.getText().toString().trim(), countryCode, phNo);
                        } else
                            UserInterface.showSnack("Please enter 6-dgit code", false, getView(), "", null);
                    }
                });

                // Lets a completed entry verify without a tap; it uses the same length check as
                // the button, so both paths call onOTPVerify the same way.
                otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
                    @Override
                    public void onOtpCompleted(String otp) {
                        if (otpView.getText().toString().trim().length() == 6) {
                            onOTPVerify(otpView.getText().toString().trim(), countryCode, phNo);
                        } else
                            UserInterface.showSnack("Please enter 6-dgit code", false, getView(), "", null);
                    }
                });

                // The resend label is clickable only after the countdown ends. The code is reused
                // when isCodeTimeCheck accepts sendingCodeTime; otherwise a new code and timestamp
                // replace the shared values before sending.
                count_down.setOnClickListener(v -> {
                    if (UserInterface.isCodeTimeCheck(sendingCodeTime)) {
                        onOTPReSend(verificationCode);
                    } else {
                        // Same generation as on the phone screen: a value from 0 to 999999 padded
                        // to six digits, for example 52 becomes "000052".
                        verificationCode = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
                        sendingCodeTime = Calendar.getInstance().getTimeInMillis();
                        onOTPReSend(verificationCode);
                    }

                });
                // Goes back through the activity, which pops the "OTP_Main" entry and shows the
                // phone screen again.
                ivBack.setOnClickListener(v -> getActivity().onBackPressed());
                return view;
            }

            /**
             * Starts a countdown of the given milliseconds that ticks every second, showing the
             * seconds left and keeping resend disabled until it ends.
             */
            void startTimer(long time) {

                cTimer = new CountDownTimer(time, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the fraction: 19,750 ms left shows as 19.
                        millisUntilFinished = millisUntilFinished / 1000;
                        // "%02d" pads single digits, so 9 seconds shows as "Resend code in: 09".
                        count_down.setText("Resend code in: " + String.format("%02d", millisUntilFinished));
                        count_down.setClickable(false);
                        count_down.setTextColor(getResources().getColor(R.color.light_grey));

                    }

                    // At the end the label changes to the resend text, becomes clickable and takes
                    // the selected color.
                    public void onFinish() {
                        count_down.setText(getResources().getString(R.string.resend_code));
                        count_down.setClickable(true);
                        count_down.setTextColor(getResources().getColor(R.color.tab_select));

                    }
                };
                cTimer.start();

            }

            /**
             * The null check covers a call before startTimer has ever run.
             */
            void cancelTimer() {
                if (cTimer != null)
                    cTimer.cancel();
            }

            @Override
            public void onResume() {
                super.onResume();
            }

            @Override
            public void onPause() {
                super.onPause();
            }

            @Override
            public void onDestroy() {
                // Stops the countdown first so that onTick and onFinish, which call getResources,
                // do not run after the fragment is gone.
                cancelTimer();
                super.onDestroy();
            }

            private void initTokenServerApi() {
                Retrofit retrofit = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl("https://api.ap.kaleyra.io/v1/")
                        .build();

                tokenServerApi = retrofit.create(TokenServerApi.class);

            }

            /**
             * Fails with a snackbar unless the entry equals the shared code and isOTPMaxTimeCheck
             * accepts its timestamp. On success it stops the timer, clears VPN profiles, saves the
             * number and calls userValidation.
             */
            public void onOTPVerify(String verificationEnteredCode, String countryCode, String phNo) {
                try {
                    // The entry is the receiver of equals, so a null verificationCode, meaning no
                    // code was ever sent, just fails the comparison.
                    if (!verificationEnteredCode.equals(verificationCode) || !UserInterface.isOTPMaxTimeCheck(sendingCodeTime)) {
                        UserInterface.showSnack("Verification Failed...", false, getView(), "", null);
                        return;
                    }
                    try {
                        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("reg_new_no", false)) {
                            try {
                                Properties properties = new Properties();
                                Properties properties2 = new Properties();
                                properties2.put("Build Type", "production");
                                properties2.put("Version", ShareGApplication.getVersion());
                                properties2.put("User_key", ShareGApplication.getUniqueID());
                                properties2.put("Valid_phone_number", "yes");
                                properties.put("Event Properties", properties2);
                                properties.put("Event Description", "Register New Number Confirmation");
                                properties.put("Screen Name", "Input Phone Code");
                                UserInterface.addSegmentSceenProperties("Register New Number Confirmation", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Properties properties = new Properties();
                                Properties properties2 = new Properties();
                                properties2.put("Build Type", "production");
                                properties2.put("Valid_phone_code", "yes");
                                properties2.put("Version", ShareGApplication.getVersion());
                                properties2.put("User_key", ShareGApplication.getUniqueID());
                                properties.put("Event Properties", properties2);
                                properties.put("Event Description", "Input Phone Code");
                                properties.put("Screen Name", "Input Phone Code");
                                UserInterface.addSegmentSceenProperties("Input Phone Code", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Verification successful
                        cancelTimer();
                        // Disables submit so a second tap or completion event cannot start another
                        // verification and backend call.
                        verifyViaSmsButton.setClickable(false);
                        verifyViaSmsButton.setEnabled(false);
                        UserInterface.addMixPanelProperty(getActivity(), "Get Started", "User has verified the", phNo);
                        try {
                            // Opens the local VPN profile store and deletes every saved profile,
                            // so none carry over into the new session; a failure here is printed
                            // and the flow goes on.
                            VpnProfileDataSource mDfataSource = new VpnProfileDataSource(getActivity());
                            mDfataSource.open();

                            List<VpnProfile> list = mDfataSource.getAllVpnProfiles();
                            if (list.size() > 0) {

                                for (VpnProfile vpnProfile : list)
                                    mDfataSource.deleteVpnProfile(vpnProfile);
                            }

                            mDfataSource.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // When a number was saved before and differs from this one, every table of
                        // the local database is cleared. A first login, with nothing saved, keeps
                        // the data.
                        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        String last_phone = preference.getString(Constants.LAST_AUTH_PHONE, null);

                        if (last_phone != null && !last_phone.equals(phNo))
                            MelrerenDB.getDatabase(getActivity()).clearAllTables();

                        // The number is stored in memory and under both preference keys;
                        // LAST_AUTH_PHONE is what the next login compares against.
                        ShareGApplication.setUserPhNo(phNo);
                        SharedPreferences.Editor editor = preference.edit();
                        editor.putString(Constants.PARSE_AUTH_PHONE, phNo);
                        editor.putString(Constants.LAST_AUTH_PHONE, phNo);
                        editor.apply();
                        UserInterface.showToast(getActivity(), "Verified");
                        // Runs only after the preferences above are written, so the next screens
                        // can read the saved phone.
                        userValidation(phNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UserInterface.showSnack("Verification Failed...", false, getView(), "", null);

                }
            }

            /**
             * Same backend lookup as on the phone screen: it posts the number and OS, then opens
             * the password or registration screen based on "status".
             */
            private void userValidation(String phNo) {
                RequestBody requestBodyEvents = null;
                try {
                    JSONObject json_account = new JSONObject();
                    try {
                        json_account.put("phoneNumber", phNo);
                        json_account.put("os", "Android");
                    } catch (JSONException o) {
                        o.printStackTrace();
                    }
                    requestBodyEvents = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json_account.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetworkTask networkTask = new NetworkTask(getActivity(), requestBodyEvents, false, NetworkTask.POST);
                networkTask.setCallbackListener((result, error) -> {
                        if (getActivity() != null) {
                            // Stops the countdown as soon as the reply arrives, before leaving
                            // this screen.
                            cancelTimer();
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putString(Constants.PARSE_AUTH_TOKEN, null);
                            editor.putString("unique_id", null);
                            editor.apply();
                            UserInterface.hideProgress(getActivity());
                            if (result != null && error == null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // getBoolean throws when "status" is missing, so the catch
                                    // below prints it and no navigation happens.
                                    Boolean isEmail = Boolean.valueOf(jsonObject.getBoolean("status"));

                                    if (isEmail) {
                                        if (jsonObject.has("email")) {
                                            if (jsonObject.getString("email").equals("N/A") || jsonObject.getString("email").isEmpty()) {
                                                ShareGApplication.setIsEmailBannerDisplay(true);
                                            } else {
                                                ShareGApplication.setIsEmailBannerDisplay(false);
                                                ShareGApplication.seteMailId(jsonObject.getString("email"));
                                            }
                                        }

                                        // A known number opens the password screen; plain commit,
                                        // so this runs only while state has not been saved.
                                        getFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Registration.getEnterPassword(phNo)).commit();

                                        // Removes each non-null fragment from the application-held
                                        // child manager and pops its back stack at once, as the
                                        // phone screen does.
                                        FragmentManager childFragmentManager = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();
                                        if (childFragmentManager.getFragments() != null && childFragmentManager.getFragments().size() > 0) {
                                            for (int i = 0; i < childFragmentManager.getFragments().size(); i++) {
                                                Fragment fragment = childFragmentManager.getFragments().get(i);
                                                if (fragment != null) {
                                                    childFragmentManager.beginTransaction().remove(fragment)
                                                            .commitAllowingStateLoss();
                                                    childFragmentManager.popBackStackImmediate();
                                                }
                                            }
                                        }
                                    } else {
                                        // An unknown number shows the email banner and opens
                                        // registration for phNo.
                                        ShareGApplication.setIsEmailBannerDisplay(true);
                                        getFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Registration.getRegisterMain(phNo)).commit();
                                        FragmentManager childFragmentManager = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager();
                                        if (childFragmentManager.getFragments() != null && childFragmentManager.getFragments().size() > 0) {
                                            for (int i = 0; i < childFragmentManager.getFragments().size(); i++) {
                                                Fragment fragment = childFragmentManager.getFragments().get(i);
                                                if (fragment != null) {
                                                    childFragmentManager.beginTransaction().remove(fragment)
                                                            .commitAllowingStateLoss();
                                                    childFragmentManager.popBackStackImmediate();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();


                                }
                            } else {
                                // Only 401 and 402 show an alert, whose OK finishes the activity,
                                // and SolleVel is deactivated if it is active; other errors just
                                // leave the screen as it is.
                                if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                                    UserInterface.hideProgress(getActivity());
                                    UserInterface.showOKTitleAlert(getActivity(), "Alert", error.getResponseMessage(), true, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    });
                                    try {
                                        if (SolleVel.isActivated())
                                            SolleVel.deactivate();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                });
                // Same relative endpoint as the phone screen, resolved inside NetworkTask.
                networkTask.execute("device/findDevice");
            }

            /**
             * Logs a resend event and SMSes the given code to phNo; on success it restarts the
             * 20-second lockout.
             */
            public void onOTPReSend(String verificationCodeResend) {
                try {
                    Properties properties = new Properties();
                    Properties properties2 = new Properties();
                    properties2.put("Build Type", "production");
                    properties2.put("Version", ShareGApplication.getVersion());
                    properties2.put("User_key", ShareGApplication.getUniqueID());
                    properties.put("Event Properties", properties2);
                    properties.put("Event Description", "Tapped Resend Code");
                    properties.put("Screen Name", "Input Phone Code");
                    UserInterface.addSegmentSceenProperties("Tapped Resend Code", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String message = "Your Melreren verification code is: " + verificationCodeResend;
                UserInterface.showProgress("Sending Code", getActivity());

                // phNo already holds the "+" and dial code from getFullNumberWithPlus, so no
                // picker is needed here.
                tokenServerApi.getOTPMessage("Melreren", "DEFAULT", message, phNo).enqueue(new Callback<KaleyraResponse>() {
                    @Override
                    public void onResponse(Call<KaleyraResponse> call, Response<KaleyraResponse> response) {
                        UserInterface.hideProgress(getActivity());
                        // On a non-2xx reply the label stays clickable, because no new timer is
                        // started.
                        if (!response.isSuccessful()) {
                            UserInterface.showSnack("Verification Failed...", false, getView(), "", null);
                            return;
                        }
                        try {
                            UserInterface.addMixPanelProperty(getActivity(), "Get Started", "Resent code to", phNo);
                            // The old timer has already finished, because the label only becomes
                            // clickable in onFinish, so replacing cTimer leaves no countdown
                            // running twice.
                            startTimer(20000);
                            UserInterface.showToast(getActivity(), "Code Resent to\n" + phNo);

                        } catch (Exception e) {
                            e.printStackTrace();
                            UserInterface.showSnack("Verification Failed...", false, getView(), "", null);

                        }
                    }

                    @Override
                    public void onFailure(Call<KaleyraResponse> call, Throwable t) {
                        // Shows the raw exception message; the resend label stays clickable for
                        // another try.
                        UserInterface.hideProgress(getActivity());
                        UserInterface.showSnack(t.getMessage(), false, getView(), "", null);
                    }
                });
            }
        }

    }
}
