/*
 * Lets the user redeem a promo code: the entered text is posted as JSON to "promo/add", and on
 * success the credit balance is fetched again from "me/profile/credits" and handed to
 * HomeVpn.homeVpn. After a credit refresh succeeds, a dialog may appear asking the user to grant
 * VPN permission and turn on notifications. Analytics events are sent when the button is pressed
 * and when the request succeeds or fails. Any 401 or 402 reply swaps the main container to
 * Splash.getInstance(1). The dialog's views live in fields that showVPNAndNotificationInstall
 * binds and vpnInstallDialogInvalidate repaints, and onResume repaints them again after the user
 * returns from a settings screen.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.HomeVpn;

import com.google.gson.JsonSyntaxException;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Redeem extends Fragment {

    /**
     * done and every dialog view field below are bound only in showVPNAndNotificationInstall, so
     * they stay null until that dialog has been built once.
     */
    Button apply,done;
    EditText edtPromo;

    TextView vpn_header, vpn_msg, notification_header, notification_msg;
    ImageView vpn_img, notification_img, iv_close;
    LinearLayout vpn_install_lay, notification_lay;
    /**
     * Set only by showVPNAndNotificationInstall; onResume reads it to decide whether the dialog
     * needs repainting.
     */
    Dialog vpnInstallDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }





    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);




    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.redeem, container, false);

        apply = view.findViewById(R.id.apply);

        edtPromo = view.findViewById(R.id.edtPromo);

        apply.setOnClickListener(view1 -> {
            applyCode();
        });

        edtPromo.requestFocus();

        return view;
    }

    /**
     * Validates the code, logs a press event, then sends the POST request; all UI updates and
     * follow-up requests run in the network callback.
     */
    private void applyCode() {
        UserInterface.hideKeyboard(getActivity(), getView());

        // The check uses the untrimmed text, so input made only of spaces passes and is sent,
        // while the analytics events record the trimmed form.
        if (edtPromo.getText().toString().length() == 0) {
            edtPromo.setError("Enter Secure code");
        } else {



            // Analytics errors are caught here so they never stop the redeem request from being
            // sent.
            try {
                Properties analytics_events = new Properties();
                Properties event_properties = new Properties();
                event_properties.put("Build Type", "production");
                event_properties.put("Version", ShareGApplication.getVersion());
                event_properties.put("User_key", ShareGApplication.getUniqueID());
                event_properties.put("redeem_code", edtPromo.getText().toString().trim());
                analytics_events.put("Event Properties", event_properties);
                analytics_events.put("Event Description", "Redeem Credits");
                analytics_events.put("Screen Name", "Redeem Screen");


                UserInterface.addSegmentSceenProperties("Redeem Credits Pressed",analytics_events);

            } catch (Exception e) {
                e.printStackTrace();
            }


            JSONObject json = new JSONObject();
            try {
                // The request body is {"code": "<entered text>"}.
                json.put("code", edtPromo.getText().toString() );
            }catch (JSONException e) {
                e.printStackTrace();
            }


            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

            NetworkTask networkTask = new NetworkTask(getActivity(), body, true, NetworkTask.POST);
            // A non-null response counts as success; otherwise e1 carries the error, and if both
            // are null nothing happens.
            networkTask.setCallbackListener((response,e1)->{
                Log.d("CallBackResponse",response+" error:"+e1);
                if (response != null) {
                    try {
                        JSONObject json1 = new JSONObject(response);

                        // Starts the credit refresh at attempt 1, which allows up to two retries
                        // inside getWiFiSummary.
                        getWiFiSummary(1);
                        edtPromo.setText("");
                        // If "message" is missing, getString throws and the outer catch swallows
                        // it, but by then the refresh has started and the field is already
                        // cleared.
                        UserInterface.showSnack(json1.getString("message"), false, getView(), "", null);

                        try{
                            // Only the first entry of "promos" is reported; a missing or empty
                            // array throws here and is caught locally, so the log event below
                            // still runs.
                            JSONArray array=json1.getJSONArray("promos");
                            JSONObject obj=array.getJSONObject(0);
                            Properties analytics_events = new Properties();
                            Properties event_properties = new Properties();
                            event_properties.put("Build Type", "production");
                            event_properties.put("Version", ShareGApplication.getVersion());
                            event_properties.put("User_key", ShareGApplication.getUniqueID());
                            event_properties.put("redeem_code",obj.getString("code"));
                            event_properties.put("redeemed_credits",obj.getDouble("value"));

                            analytics_events.put("Event Properties", event_properties);
                            analytics_events.put("Event Description", "Redeem Credits");
                            analytics_events.put("Screen Name", "Redeem Screen");


                            UserInterface.addSegmentSceenProperties("Redeem Credits Success",analytics_events);
                        }catch (Exception k){
                            k.printStackTrace();
                        }

                        try {
                            JSONObject eventValue=new JSONObject();
                            eventValue.put("Event","Redeem");
                            // Sent in its own try block so a logging failure can't affect the
                            // success handling above.
                            UserInterface.addLogglyInfoLog(getActivity(),eventValue);
                        }catch (Exception k){
                            k.printStackTrace();
                        }

                    } catch (JsonSyntaxException e) {
                        // JSON parse errors from org.json throw JSONException, not this Gson type,
                        // so they fall through to the general catch below.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (e1 != null) {
                        // 401 and 402 both send the user back to Splash; the activity check covers
                        // a callback that arrives after the fragment has detached.
                        if (e1.getResponseCode() == 401 || e1.getResponseCode() == 402) {
                            if (getActivity() != null) {
                                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                            }
                        } else {

                            try {
                                Properties analytics_events = new Properties();
                                Properties event_properties = new Properties();
                                event_properties.put("Build Type", "production");
                                event_properties.put("Version", ShareGApplication.getVersion());
                                event_properties.put("User_key", ShareGApplication.getUniqueID());
                                // The code is read from the field before it is cleared further
                                // down, so this order keeps the typed code in the error event.
                                event_properties.put("redeem_code", edtPromo.getText().toString().trim());
                                event_properties.put("redeemed_error", e1.getResponseMessage());
                                analytics_events.put("Event Properties", event_properties);
                                analytics_events.put("Event Description", "Redeem Credits");
                                analytics_events.put("Screen Name", "Redeem Screen");


                                UserInterface.addSegmentSceenProperties("Redeem Credits Error",analytics_events);
                            } catch (Exception le) {
                                le.printStackTrace();
                            }

                            edtPromo.setText("");
                            // The server's error message goes straight into the snackbar.
                            UserInterface.showSnack(e1.getResponseMessage(), false, getView(), "", null);
                        }
                    }



                }
            });

            // AsyncTask.execute runs on the shared serial executor, so this request waits behind
            // any other serially queued tasks.
            networkTask.execute("promo/add");
        }

    }




    /**
     * Fetches the current credits and sends them to HomeVpn.homeVpn. setCounter counts attempts
     * for non-auth errors: 1 fails → 2, 2 fails → 3, and 3 fails stops because 3 <= 2 is false, so
     * there are at most three requests.
     */
    public void getWiFiSummary(final int setCounter) {

        if (getActivity() == null) {
            return;
        }

        // A GET with no body; this constructor takes no RequestBody, unlike the POST above.
        final NetworkTask networkTask = new NetworkTask(getActivity(), false, NetworkTask.GET);
        networkTask.setCallbackListener((response,e)->{

            Log.d("ResponsefromWifi",response+" g");
            // Checked again because the fragment may have detached while the request was in
            // flight.
            if (getActivity() == null) {
                return;
            }
            if (e == null) {
                if (response != null) {
                    try {
                        // The static instance may be null, and then the credit update is skipped
                        // but the permission check below still runs.
                        if (HomeVpn.homeVpn != null) {
                            HomeVpn.homeVpn.userCreditsUpdate(response);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try{
                        // Runs after every successful refresh, so the dialog is built whenever the
                        // VPN or notifications are not ready.
                        if (checkVPNorNotificationNotEnable()) showVPNAndNotificationInstall();

                    }catch (Exception r){
                        r.printStackTrace();
                    }


                }
            } else {
                if (e.getResponseCode() == 401 || e.getResponseCode() == 402) {
                    if (null != getActivity()) {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                    }
                } else {
                    // retry a few times before giving up
                    if (setCounter <= 2) {
                        getWiFiSummary(setCounter + 1);
                    }
                }

            }
        });

        // Uses the thread pool executor so this GET can run alongside the serial POST instead of
        // queueing behind it.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "me/profile/credits");

    }

    /**
     * Returning from the VPN consent screen or notification settings resumes the fragment, so the
     * open dialog is repainted to show the new permission state.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (vpnInstallDialog != null && vpnInstallDialog.isShowing()) {
            vpnInstallDialogInvalidate();
        }
    }

    /**
     * Returns true when VpnService.prepare gives an Intent (VPN consent not yet granted) or
     * notifications are off. Any exception also returns true, so the dialog is shown.
     */
    private Boolean checkVPNorNotificationNotEnable() {
        try {
            Intent service = VpnService.prepare(getActivity());

            if (service == null && NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }


    public void showVPNAndNotificationInstall() {
        // Each call builds a new Dialog and rebinds all view fields, replacing any earlier dialog
        // reference.
        vpnInstallDialog = new Dialog(getActivity(), R.style.CustomDialog);
        vpnInstallDialog.setContentView(R.layout.vpn_notification_activate_alert);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        vpnInstallDialog.getWindow().setBackgroundDrawable(colorDrawable);
        // Not cancelable, so back or an outside tap won't close it; only the done button or the
        // close icon dismisses it.
        vpnInstallDialog.setCancelable(false);

        vpn_header = vpnInstallDialog.findViewById(R.id.vpn_header);
        vpn_msg = vpnInstallDialog.findViewById(R.id.vpn_msg);
        notification_header = vpnInstallDialog.findViewById(R.id.notification_header);
        notification_msg = vpnInstallDialog.findViewById(R.id.notification_msg);
        done = vpnInstallDialog.findViewById(R.id.start_session);
        vpn_img = vpnInstallDialog.findViewById(R.id.vpn_img);
        notification_img = vpnInstallDialog.findViewById(R.id.notification_img);
        iv_close = vpnInstallDialog.findViewById(R.id.iv_close);
        vpn_install_lay = vpnInstallDialog.findViewById(R.id.vpn_lay);
        notification_lay = vpnInstallDialog.findViewById(R.id.notification_lay);
        notification_msg.setText(getActivity().getResources().getString(R.string.notification_msg_buy_credits));

        done.setText(getActivity().getResources().getString(R.string.done));



        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                vpnInstallDialog.dismiss();

            }
        });

        // Painted before show so the first frame already matches the current permission state.
        vpnInstallDialogInvalidate();

        vpnInstallDialog.show();
    }

    /**
     * Repaints both rows from the live permission state. vpnNotificationActivated ends true only
     * when VpnService.prepare returns null and notifications are enabled, and that flag alone
     * enables done.
     */
    public void vpnInstallDialogInvalidate() {

        Intent service = VpnService.prepare(getActivity());
        boolean vpnNotificationActivated = false;

        // A non-null Intent means the user has not yet given VPN consent, so the row uses the
        // "off" look.
        if (service != null) {
            vpn_header.setText(getResources().getString(R.string.vpn_header));
            vpn_header.setTextColor(getResources().getColor(R.color.header_color));
            vpn_msg.setTextColor(getResources().getColor(R.color.header_color));
            vpn_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_off));
            vpn_install_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg));
        } else {
            vpnNotificationActivated = true;
            vpn_header.setText(getResources().getString(R.string.vpn_header_allowed));
            vpn_header.setTextColor(getResources().getColor(R.color.white));
            vpn_msg.setTextColor(getResources().getColor(R.color.white));
            vpn_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white));
            vpn_install_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg));
        }

        if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {

            notification_header.setText(getResources().getString(R.string.notification_header_allowed));
            notification_header.setTextColor(getResources().getColor(R.color.white));
            notification_msg.setTextColor(getResources().getColor(R.color.white));
            notification_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white));
            notification_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg));

        } else {
            // Disabled notifications override an earlier true from the VPN branch, e.g. VPN
            // granted but notifications off leaves done disabled.
            vpnNotificationActivated = false;
            notification_header.setText(getResources().getString(R.string.notification_header));
            notification_header.setTextColor(getResources().getColor(R.color.header_color));
            notification_msg.setTextColor(getResources().getColor(R.color.header_color));
            notification_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification_black));
            notification_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg));
        }

        if (vpnNotificationActivated) {
            done.setEnabled(true);
        } else {
            done.setEnabled(false);
        }

        // Captures the consent Intent from this paint; onResume repaints and re-registers the
        // listener, so the captured value stays current.
        final Intent finalService = service;

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpnInstallDialog.dismiss();
            }
        });

        vpn_install_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (finalService != null) {
                    // Request code 182. When consent already exists, onActivityResult is called
                    // directly with RESULT_OK, so both cases take the same result path.
                    startActivityForResult(finalService, 182);
                } else {
                    onActivityResult(182, Activity.RESULT_OK, null);
                }
            }
        });


        notification_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping does nothing when notifications are already on.
                if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {

                    Intent intent = new Intent();

                    // API 26+ uses the platform's app-package extra key; API 21–25 pass
                    // "app_package" and "app_uid"; older versions open the app details screen
                    // instead.
                    if (android.os.Build.VERSION.SDK_INT > 25) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
                    } else if (android.os.Build.VERSION.SDK_INT >= 21) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("app_package", getActivity().getPackageName());
                        intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                    } else {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    }

                    // Request code 0 has no dedicated handling here; the row is refreshed through
                    // onResume when the user comes back.
                    startActivityForResult(intent, 0);
                }
            }
        });
    }



}
