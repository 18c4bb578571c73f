package co.quadano.sdk.vpn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.VPNIntroAdapter;
import co.quadano.sdk.network.CallBackListener;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.InAppPurchasePackItems;
import co.quadano.sdk.ui.fragments.AlertDialog;
import co.quadano.sdk.ui.fragments.BuyCreditsTabFragment;
import co.quadano.sdk.ui.fragments.HotspotsList;
import co.quadano.sdk.ui.fragments.InviteFriends;
import co.quadano.sdk.ui.fragments.LocationSearch;
import co.quadano.sdk.ui.fragments.Splash;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.KeyboardHelper;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.viewpagerindicator.CirclePageIndicator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen fragment that starts VPN-only sessions, offers to resume a suspended SMC SDK,
 * collects an email for tips, and routes banner and offer taps. Session state lives in the static
 * thisSession, so it is shared by every instance and outlives any one fragment.
 */
public class HomeVpn extends Fragment {

    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();
    public SharedPreferences prefs;
    Dialog solleVelUpdateDialog;
    private FacebookCallback<Sharer.Result> callback;

    /**
     * Resumes SolleVel only if it is both activated and suspended. If the stored disable time
     * passes UserInterface.isTimeCheck, it resumes without asking. Otherwise, a registered
     * melreren listener gets the status update instead of a dialog. The resume popup is shown only
     * when neither applies, or when an SMCException escapes the status checks.
     */
    private void updateSolleVelStatus() {
        try {
            if (getActivity() == null) {
                return;
            }
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeVpn.this.getActivity());
                // A stored 0 means no pending disable; both resume paths write 0 back after a
                // successful resume.
                Long timeApiDisastarted = prefs.getLong("last_melreren_disable_time", 0l);
                // If SolleVel is not activated, return
                if (!SolleVel.isActivated()) return;
                // If SolleVel is not suspended, return
                if (!SolleVel.isSuspended()) return;
                // Early return after this branch keeps the automatic resume from also falling
                // through to the listener or the dialog.
                if (UserInterface.isTimeCheck(timeApiDisastarted)) // Time check passed: resume SMC without asking
                {
                    try {
                        // The preference reset and the analytics event run only after resume()
                        // succeeds; if it throws, the stored disable time is left as it was.
                        SolleVel.resume();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("last_melreren_disable_time", 0l);
                        editor.apply();
                        Properties properties = new Properties();
                        Properties eventProperty = new Properties();
                        eventProperty.put("Build Type", "production");
                        eventProperty.put("Version", ShareGApplication.getVersion());
                        eventProperty.put("User_key", ShareGApplication.getUniqueID());
                        // Read after resume(), so the event records the post-resume suspended
                        // state.
                        eventProperty.put("SDK Suspended Status", SolleVel.isSuspended());
                        properties.put("Event Properties", eventProperty);
                        properties.put("Event Description", "SMC SDK status changed");
                        UserInterface.addSegmentSceenProperties("SMC SDK status changed", properties);
                        if (ShareGApplication.getMelrerenDisableEnableListener() != null)
                            ShareGApplication.getMelrerenDisableEnableListener().onUpdateMelrerenStatus(getActivity(), false);
                    } catch (SMCException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // A registered listener replaces the popup entirely: the return here means the
                // dialog below is never built.
                if (ShareGApplication.getMelrerenDisableEnableListener() != null) {
                    ShareGApplication.getMelrerenDisableEnableListener().onUpdateMelrerenStatus(getActivity(), false);
                    return;
                }
            } catch (SMCException e) {
                e.printStackTrace();
            }

            // Not cancelable, so the user must pick yes or no. The dialog is kept in a field so
            // dismissDialogs-style cleanup can reach it.
            solleVelUpdateDialog = new Dialog(HomeVpn.this.getActivity(), R.style.CustomDialog);
            solleVelUpdateDialog.setContentView(R.layout.ipass_enable_popup);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            solleVelUpdateDialog.getWindow().setBackgroundDrawable(colorDrawable);
            solleVelUpdateDialog.setCancelable(false);
            Button yesButton = solleVelUpdateDialog.findViewById(R.id.yes_btn);
            TextView noButton = solleVelUpdateDialog.findViewById(R.id.no_btn);
            yesButton.setOnClickListener(v -> {
                try {

                    // The listener, preference reset and dismiss only run if resume() does not
                    // throw. On SMCException the dialog stays open and only the message is logged.
                    SolleVel.resume();

                    if (ShareGApplication.getMelrerenDisableEnableListener() != null)
                        ShareGApplication.getMelrerenDisableEnableListener().onUpdateMelrerenStatus(getActivity(), false);

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putLong("last_melreren_disable_time", 0l);
                    editor.apply();

                    try {
                        Properties properties = new Properties();
                        Properties eventProperty = new Properties();
                        eventProperty.put("Build Type", "production");
                        eventProperty.put("Version", ShareGApplication.getVersion());
                        eventProperty.put("User_key", ShareGApplication.getUniqueID());
                        // Nested try so a failure in analytics does not skip dismissing the
                        // dialog.
                        eventProperty.put("SDK Suspended Status", SolleVel.isSuspended());
                        properties.put("Event Properties", eventProperty);
                        properties.put("Event Description", "SMC SDK status changed");
                        UserInterface.addSegmentSceenProperties("SMC SDK status changed", properties);
                    } catch (SMCException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    solleVelUpdateDialog.dismiss();
                } catch (SMCException ex) {
                    Log.e("OM.DSRegistrationHelper", ex.getMessage());
                }
            });

            noButton.setOnClickListener(v -> {
                solleVelUpdateDialog.dismiss();

            });
            solleVelUpdateDialog.show();

        } catch (Exception mex) {
            Log.e("OM.DSRegistrationHelper", mex.getMessage());
        }
    }

    /**
     * Logs the banner event, then buys the first pack in bannerPlan whose type equals
     * bannerPaymentType. Nothing is bought when the plan is null or empty, or when no type
     * matches.
     */
    private void onUnitedPassBuy() {

        try {
            Properties properties = new Properties();
            Properties eventProperty = new Properties();
            eventProperty.put("Build Type", "production");
            eventProperty.put("Version", ShareGApplication.getVersion());
            eventProperty.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Event Properties", eventProperty);
            properties.put("Event Description", ShareGApplication.bannerEventName);
            properties.put("Screen Name", "Home Landing Screen");
            UserInterface.addSegmentSceenProperties(ShareGApplication.bannerEventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (ShareGApplication.bannerPlan != null && ShareGApplication.bannerPlan.length > 0)
                for (InAppPurchasePackItems inAppPurchasePackItems : ShareGApplication.bannerPlan) {
                    // getType() is dereferenced, so an item with a null type throws. The outer
                    // catch swallows that, and the remaining items are not checked.
                    if (inAppPurchasePackItems.getType().equals(ShareGApplication.bannerPaymentType)) {

                        InAppPurchasePackItems sls = inAppPurchasePackItems;
                        // Relies on the static TimeBasedFragment.timeBasedFragment being set; a
                        // null there is also absorbed by the catch.
                        TimeBasedFragment.timeBasedFragment.purchaseFromBanner(sls);
                        break;
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Internal navigation either buys the banner plan (hotspots screen with Stripe banner
     * purchase) or jumps to the first page of the main pager and of the credits pager. External
     * navigation opens the URL in a browser, and an empty URL does nothing.
     */
    private void onNavigateOffer() {
        try {

            if (ShareGApplication.isInternalNavigation()) {
                try {

                    if (ShareGApplication.internalNavigationScreen.equals("hotspots") && ShareGApplication.isBannerStripePurchase) {
                        onUnitedPassBuy();
                    } else {

                        UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
                        // The child count check avoids setting an item on a pager that has no
                        // pages yet.
                        if (BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount() > 0)
                            BuyCreditsTabFragment.viewPager.setCurrentItem(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                String externalURL = ShareGApplication.getExternalURL();
                if (!externalURL.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(externalURL));
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Email prompt. The confirm button stays disabled until the trimmed text passes
     * UserInterface.isValidEmail, so only validated addresses reach updateEmail(String).
     */
    private void updateEmail() {
        Dialog updateEmailDialog = new Dialog(HomeVpn.this.getActivity(), R.style.CustomDialog);
        updateEmailDialog.setContentView(R.layout.user_email_update);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        updateEmailDialog.getWindow().setBackgroundDrawable(colorDrawable);
        updateEmailDialog.setCancelable(false);
        EditText editEmail = updateEmailDialog.findViewById(R.id.edit_text);
        TextView alertCancel = updateEmailDialog.findViewById(R.id.alert_cancel);
        Button alertYes = updateEmailDialog.findViewById(R.id.alert_yes);
        alertYes.setEnabled(false);
        alertYes.setClickable(false);

        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String emailId = s.toString().trim();
                if (UserInterface.isValidEmail(emailId)) {
                    alertYes.setEnabled(true);
                    alertYes.setClickable(true);
                } else {
                    alertYes.setEnabled(false);
                    alertYes.setClickable(false);
                }

            }
        });

        alertYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardHelper.hideKeyboard(HomeVpn.this.getActivity());
                updateEmailDialog.dismiss();
                // The text is trimmed here too, so the sent value matches the one that was
                // validated.
                updateEmail(editEmail.getText().toString().trim());
            }
        });
        alertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEmailDialog.dismiss();
            }
        });
        updateEmailDialog.show();
    }

    /**
     * Posts the email to /me/updateEmail. On a true "status", the new email is stored as
     * unverified, the banner is hidden, and analytics and the email listener are updated. A 401 or
     * 402 sends the user back to Splash(2); other errors show a snackbar.
     */
    private void updateEmail(String emailId) {

        // Checked again in the callback because the fragment may be detached by the time the
        // response arrives.
        if (HomeVpn.this.getActivity() == null) return;
        JSONObject alertObj = new JSONObject();
        try {
            // The flag is sent as the string "true", not a JSON boolean.
            alertObj.put("isInAppPurchase", "true");
            alertObj.put("email", emailId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, alertObj.toString());
        NetworkTask addAlertTask = new NetworkTask(HomeVpn.this.getActivity(), body, false, 2);
        addAlertTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError error) {
                if (HomeVpn.this.getActivity() == null) return;
                if (error == null && response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("status")) {
                            // A missing or false status is ignored silently; no error is shown.
                            if (jsonObject.getBoolean("status")) {

                                ShareGApplication.seteMailId(emailId);
                                ShareGApplication.setIsEmailVerified(false);
                                try {
                                    ShareGApplication.setIsEmailBannerDisplay(false);

                                    try {
                                        JSONObject peopleProperties = new JSONObject();
                                        // Both "$email" and "Email" are set, carrying the same
                                        // address under two keys.
                                        peopleProperties.put("$email", emailId);
                                        peopleProperties.put("Email", emailId);
                                        UserInterface.addPeopleProperties(peopleProperties);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    bannerDisplay();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperty = new Properties();
                                    eventProperty.put("Build Type", "production");
                                    eventProperty.put("Version", ShareGApplication.getVersion());
                                    eventProperty.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperty.put("Email", emailId);
                                    properties.put("Event Properties", eventProperty);
                                    properties.put("Event Description", "Email added for tips and tricks");
                                    properties.put("Screen Name", "Home Landing Screen");
                                    UserInterface.addSegmentSceenProperties("Email added for tips and tricks", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                                try {

                                    if (ShareGApplication.getEmailVerifyListener() != null)
                                        ShareGApplication.getEmailVerifyListener().onLoadEmailBanner();


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (error != null) {
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        HomeVpn.this.dismissDialogs();
                        // commitAllowingStateLoss lets the swap to Splash go through even if state
                        // was already saved, since this runs from an async callback.
                        ShareGApplication mApp = (ShareGApplication) HomeVpn.this.getActivity().getApplication();
                        mApp.getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.shareg_main_container, Splash.getInstance(2))
                                .commitAllowingStateLoss();
                    } else {
                        UserInterface.showSnack(error.getResponseMessage(), false, HomeVpn.this.getView(), "RETRY", null);
                    }
                }
            }
        });
        addAlertTask.execute("/me/updateEmail");
    }

    /**
     * Opens the battery-optimisation settings list when the app is still optimised. The toast
     * tells the user which entries to pick, because this screen lists all apps rather than this
     * one.
     */
    private void checkBatteryOptimize() {
        if (checkBatteryOptimized()) {
// battery optimisation is on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                String name = getActivity().getString(R.string.app_name);
                Toast.makeText(getActivity(), "Battery optimization -> All apps -> " + name + " -> Don't optimize", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
            }
        }
    }

    /**
     * Before API 23 there is no per-app optimisation whitelist, so this returns false, meaning not
     * optimised.
     */
    public Boolean checkBatteryOptimized() {
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        String packageName = getActivity().getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !pm.isIgnoringBatteryOptimizations(packageName);
        }
        return false;
    }

    /**
     * Copies the stored branch attribution values into people properties; a missing key is sent as
     * "N/A".
     */
    private void setLatestUserProperties() {

        try {
            String channel, campaign, feature, tags;
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(HomeVpn.this.getActivity());
            channel = defaultPrefs.getString("branch_channel", "N/A");
            campaign = defaultPrefs.getString("branch_campaign", "N/A");
            feature = defaultPrefs.getString("branch_feature", "N/A");
            tags = defaultPrefs.getString("branch_Tags", "N/A");

            JSONObject people = new JSONObject();
            people.put("Latest Channel (utm_source)", channel);
            people.put("Latest Campaign (utm_campaign)", campaign);
            people.put("Latest Feature (utm_medium)", feature);
            people.put("Latest Tags", tags);

            UserInterface.addPeopleProperties(people);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds InviteFriends to the back stack so back returns to home.
     */
    private void onLoadReffer() {
        ShareGApplication mApp = (ShareGApplication) HomeVpn.this.getActivity().getApplication();
        mApp.getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.home_frame, new InviteFriends())
                .addToBackStack("")
                .commitAllowingStateLoss();
    }


    private void onLoadMyNetwork() {
        UserInterface.addMixPanelProperty(HomeVpn.this.getActivity(), "Home", "Clicked on", "My Network");
        ShareGApplication mApp = (ShareGApplication) HomeVpn.this.getActivity().getApplication();
        mApp.getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.home_frame, new HotspotsList())
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    private void onLocationSeach() {
        UserInterface.addMixPanelProperty(HomeVpn.this.getActivity(), "Home", "Clicked on", "Search Nearby Hotspot");
        startActivity(new Intent(HomeVpn.this.getActivity(), LocationSearch.class));

    }

    Dialog locationEnableDialog;
    TextView location_header, location_msg, vpn_intro_msg, vpn_intro_header;
    Button start_location;
    ImageView location_img, iv_location_close, vpn_intro_img;
    public LinearLayout vpn_intro_bottom;
    BottomSheetBehavior vpnIntroSheetBehaviorsession;
    LinearLayout vpn_intro_lay, location_lay;
    View view;


    /**
     * Shows the VPN intro pager in the bottom sheet. Done collapses the sheet and hides it; view,
     * vpn_intro_bottom and the sheet behaviour must be bound first.
     */
    private void vpnIntro() {

        vpn_intro_bottom.setVisibility(View.VISIBLE);
        vpnIntroSheetBehaviorsession.setState(BottomSheetBehavior.STATE_EXPANDED);
        CirclePageIndicator vpn_indicator = view.findViewById(R.id.vpn_indicator);
        ViewPager vpn_pager = view.findViewById(R.id.vpn_pager);
        Button vpn_done_btn = view.findViewById(R.id.vpn_done_btn);
        vpn_pager.setAdapter(new VPNIntroAdapter(getActivity()));
        vpn_indicator.setViewPager(vpn_pager);
        vpn_done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpnIntroSheetBehaviorsession.setState(BottomSheetBehavior.STATE_COLLAPSED);
                vpn_intro_bottom.setVisibility(View.GONE);
            }
        });


    }


    /**
     * Acts only when no session is running (session id "0"). If VPN use is not allowed, the
     * purchase items are shown instead.
     */
    public void startOrStopVPNOnly() {
        if (thisSession.getSessionId().equals("0")) {
            if (ShareGApplication.getIsVPNAllow()) {
                // VpnService.prepare returns a non-null intent when user consent is still needed.
                // Disabled notifications are also treated as missing setup, so the install prompt
                // is shown in either case.
                if (VpnService.prepare(HomeVpn.this.getActivity()) != null || !NotificationManagerCompat.from(HomeVpn.this.getActivity()).areNotificationsEnabled()) {
                    showVPNInstall();
                } else {

                    UserInterface.addMixPanelProperty(HomeVpn.this.getActivity(), "Home", "VPN Only Connection", "Started");

                    thisSession.setLaunchOfferAvailable(false);
                    thisSession.setPromoId(null);
                    // A VPN-only session is time based and unlimited, capped at the current
                    // available credits, with no wifi id or promo.
                    thisSession.setMaxDataLimit(ShareGApplication.getAvailableCredits());
                    thisSession.setUsagelimit("Unlimited");
                    thisSession.setWifiId("");
                    thisSession.setInAppPurchase(true);
                    thisSession.setSessionType("time");
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stored as "vpn" even though the session type is "time", which marks this as
                    // VPN-only for later reads of SESSION_TYPE.
                    editor.putString(Constants.SESSION_TYPE, "vpn");
                    editor.apply();
                    AlertDialog.dismiss();
                    connect_disconnect_time_new(false);
                }
            } else {
                try {
                    if (TimeBasedFragment.timeBasedFragment != null)
                        TimeBasedFragment.timeBasedFragment.inVPNPurchaseItems(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

    }

    //iPass SMC permission
    public void showLocationEnable() {
        // Not cancelable. The start button dismisses it, then activates iPass if needed, or runs
        // the alert check if SolleVel is already active.
        locationEnableDialog = new Dialog(HomeVpn.this.getActivity(), R.style.CustomDialog);
        locationEnableDialog.setContentView(R.layout.location_ipass_activation);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        locationEnableDialog.getWindow().setBackgroundDrawable(colorDrawable);
        locationEnableDialog.setCancelable(false);
        location_header = locationEnableDialog.findViewById(R.id.location_header);
        location_msg = locationEnableDialog.findViewById(R.id.location_msg);
        vpn_intro_header = locationEnableDialog.findViewById(R.id.vpn_intro_header);
        vpn_intro_msg = locationEnableDialog.findViewById(R.id.vpn_intro_msg);
        start_location = locationEnableDialog.findViewById(R.id.start_location);
        location_img = locationEnableDialog.findViewById(R.id.location_img);
        vpn_intro_img = locationEnableDialog.findViewById(R.id.vpn_intro_img);
        iv_location_close = locationEnableDialog.findViewById(R.id.iv_location_close);
        location_lay = locationEnableDialog.findViewById(R.id.location_lay);
        vpn_intro_lay = locationEnableDialog.findViewById(R.id.vpn_intro_lay);
        start_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    locationEnableDialog.dismiss();
                    if (!SolleVel.isActivated()) {
                        iPassActivate();
                    } else {
                        isCheckingAlert(true);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Called before show() so the dialog's views are set up first.
        locationDialogInvalidate();
        locationEnableDialog.show();
    }

}
