package co.quadano.sdk.vpn;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.HotspotAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.ui.fragments.Splash;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.FBFeedDisplayListener;
import co.quadano.sdk.utils.IPassSearchHotspot;
import co.quadano.sdk.utils.UserInterface;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeVpn extends Fragment {

    ImageView iv_search;

    LinearLayout vpn_lay;

    RelativeLayout in_flight_lay;

    TextView inflight_connected_msg;

    private TextView hotspotCount;

    private View hotspotHeaderDivider;

    private LinearLayout layoutBottomSheet;

    public String[] PERMISSIONS;

    private BottomSheetBehavior sheetBehavior;

    ISMCConnectionManager smcConnMgr;
    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();

    public static Location location;

    public HotspotAdapter hotspotAdapter;

    public Boolean searchHotspot;

    boolean isRangeAvailable;

    public FBFeedDisplayListener fbFeedDisplayListener;


    /**
     * Asks the server to credit the Facebook "traveling-to" reward. A call that fails with an
     * error other than 401 or 402 is retried, and the attempt counter stops the retrying: starting
     * from 1, attempts 1, 2 and 3 each may schedule one more call, so at most four requests go out
     * in all.
     */
    public void onFBFeed(int attempt) {

        final String URL_SERVER = "/socialRewards/apply";

        JSONObject postMessage = new JSONObject();
        // The fragment may already be detached when this runs, and the NetworkTask needs an
        // activity, so nothing is sent then.
        if (getActivity() == null)
            return;
        try {
            postMessage.put("rewardType", "FB_TravelingTo");
            postMessage.put("rewardCredits", ShareGApplication.getSocialRewardsCrtedits());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postMessage.toString());
        NetworkTask task = new NetworkTask(getActivity(), body, true, 2);
        task.setCallbackListener((data, error) -> {
            try {
                // The callback can arrive after the fragment has left its activity. Both the
                // toasts and the fragment transaction need one, so the callback exits early when
                // there is none.
                if (getActivity() == null)
                    return;

                // A response counts as a reply only when data is present and error is null. Any
                // other combination goes to the error branch, which reads error, so a null data
                // paired with a null error would throw there, and the outer catch absorbs it.
                if (data != null && error == null) {
                    JSONObject responseObj = new JSONObject(data);
                    // A reply without a "status" or "message" key throws JSONException. The outer
                    // catch swallows it, so no toast is shown.
                    boolean status = responseObj.getBoolean("status");

                    if (status) {
                        UserInterface.showToast(getActivity(), responseObj.getString("message"));

                        try {

                            com.segment.analytics.Properties prop = new Properties();
                            com.segment.analytics.Properties eventProp = new Properties();
                            eventProp.put("Build Type", "production");
                            eventProp.put("Version", ShareGApplication.getVersion());
                            eventProp.put("User_key", ShareGApplication.getUniqueID());
                            eventProp.put("message", responseObj.getString("message"));
                            prop.put("Event Properties", eventProp);
                            prop.put("Event Description", "Redeemed 'travelling-to' Successfully");
                            prop.put("Screen Name", "Home Landing Screen");

                            UserInterface.addSegmentSceenProperties("Redeemed 'travelling-to' Successfully", prop);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        UserInterface.showFailedToast(getActivity(), responseObj.getString("message"));

                        try {

                            com.segment.analytics.Properties prop = new Properties();
                            com.segment.analytics.Properties eventProp = new Properties();
                            eventProp.put("Build Type", "production");
                            eventProp.put("Version", ShareGApplication.getVersion());
                            eventProp.put("User_key", ShareGApplication.getUniqueID());
                            eventProp.put("message", responseObj.getString("message"));
                            prop.put("Event Properties", eventProp);
                            prop.put("Event Description", "Failed to redeem 'travelling-to'");
                            prop.put("Screen Name", "Home Landing Screen");

                            UserInterface.addSegmentSceenProperties("Failed to redeem 'travelling-to'", prop);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    // A 401 or 402 drops the user back to the Splash screen instead of retrying.
                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // has saved its state.
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        if (getActivity() == null)
                            return;

                        dismissDialogs();
                        FragmentTransaction ft = ((ShareGApplication) getActivity().getApplication())
                                .getChildFragmentManager().beginTransaction();
                        ft.replace(R.id.shareg_main_container, Splash.getInstance(2)).commitAllowingStateLoss();
                    } else {
                        // Other errors retry, passing attempt + 1, until attempt passes 2.
                        if (attempt <= 2) {
                            onFBFeed(attempt + 1);
                        }
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        task.execute(URL_SERVER);
    }


    /**
     * Logs the popup view to analytics and then hands display over to fbFeedDisplayListener. The
     * listener must be set before this is called, or it throws a NullPointerException.
     */
    public void facebookPostDialog() {

        try {

            com.segment.analytics.Properties prop = new Properties();
            com.segment.analytics.Properties eventProp = new Properties();
            eventProp.put("Build Type", "production");
            eventProp.put("Version", ShareGApplication.getVersion());
            eventProp.put("User_key", ShareGApplication.getUniqueID());
            prop.put("Event Properties", eventProp);
            prop.put("Event Description", "Viewed Facebook Destination Popup");
            prop.put("Screen Name", "Home Landing Screen");

            UserInterface.addSegmentSceenProperties("Viewed Facebook Destination Popup", prop);

        } catch (Exception e) {
            e.printStackTrace();
        }

        fbFeedDisplayListener.onDisplay();
    }

    Dialog fbPostDialog;

    /**
     * Builds the non-cancelable destination dialog. The only ways out are Yes, which shares, and
     * Cancel, which logs an analytics event.
     */
    public void onShowFeedPopup() {
        fbPostDialog = new Dialog(getActivity(), R.style.CustomDialog);
        fbPostDialog.setContentView(R.layout.fb_post_dialog);
        ColorDrawable cd = new ColorDrawable(0);
        fbPostDialog.getWindow().setBackgroundDrawable(cd);
        fbPostDialog.setCancelable(false);

        TextView cancel = fbPostDialog.findViewById(R.id.alert_cancel);
        TextView msg = fbPostDialog.findViewById(R.id.msg);
        EditText destination = fbPostDialog.findViewById(R.id.destination);
        Button yes = fbPostDialog.findViewById(R.id.alert_yes);
        // Yes starts disabled so that an empty destination cannot be posted.
        yes.setEnabled(false);
        msg.setText("Post a fb \"traveling-to\" post to share with your friends where you're going and earn " + ShareGApplication.getSocialRewardsCrtedits() + " free inflight wifi credits");

        destination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Yes is enabled only when the trimmed text is at least two characters long. For
                // example, " a " stays disabled and "NY" enables it.
                if (s.toString().trim().length() > 1)
                    yes.setEnabled(true);
                else
                    yes.setEnabled(false);
            }

        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the share dialog opens, so the two never overlap.
                fbPostDialog.dismiss();
                postToFacebook(destination.getText().toString().trim());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    com.segment.analytics.Properties prop = new Properties();
                    com.segment.analytics.Properties eventProp = new Properties();
                    eventProp.put("Build Type", "production");
                    eventProp.put("Version", ShareGApplication.getVersion());
                    eventProp.put("User_key", ShareGApplication.getUniqueID());
                    prop.put("Event Properties", eventProp);
                    prop.put("Event Description", "Cancelled to share 'travelling-to'");
                    prop.put("Screen Name", "Home Landing Screen");

                    UserInterface.addSegmentSceenProperties("Cancelled to share 'travelling-to'", prop);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                fbPostDialog.dismiss();
            }
        });

        fbPostDialog.show();
    }

    CallbackManager callbackManager;

    /**
     * Opens the Facebook share sheet with the Branch link as the content URL and the destination
     * in the hashtag text. The share dialog is shown through the static ShareDialog.show, not
     * through the instance whose callback was registered.
     */
    private void postToFacebook(String destination) {

        try {

            callbackManager = CallbackManager.Factory.create();

            ShareDialog shareDialog = new ShareDialog(this);
            this.shareDialog = shareDialog;


            shareDialog.registerCallback(callbackManager, callback);

            ShareHashtag hashTag = new ShareHashtag.Builder()
                    .setHashtag("Check it out people! I'm staying connected on my flight to " + destination + " with #melreren. It's a new pay-as-you-go inflight wifi app. \n\n" +
                            "Use this link to get $5 worth of free inflight wifi when you start your first session " + ShareGApplication.getBranchLink())
                    .build();
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(ShareGApplication.getBranchLink()))
                    .setShareHashtag(hashTag)
                    .build();


            ShareDialog.show(this, content);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ShareDialog shareDialog;

    private FacebookCallback<Sharer.Result> callback;

    /**
     * Returns true only when the Facebook split is on, both the stored airport position and the
     * current location are known, the last airport post flag is set, and the device is within 2000
     * m of the stored airport. A true result also records the current time under
     * "last_airport_fb_post". Any other case, or any exception, returns false.
     */
    public Boolean facebookPostUpdate() {
        try {
            if (getActivity() == null)
                return false;

            if (!ShareGApplication.getIsShowFBSplit())
                return false;

            Location updateDistance = UserInterface.distanceInMeter(getActivity(), "last_update_airport_latitude", "last_update_airport_longitude");

            Boolean isLastAirportFBPost = ShareGApplication.isLastAirportFBPost();
            // If no airport position has been stored yet, the method returns false without writing
            // anything.
            if (updateDistance == null)
                return false;
            if (location == null)
                return false;

            // Distance is in metres, from Location.distanceTo. 1999 m passes this check and 2000 m
            // does not.
            if (isLastAirportFBPost && location.distanceTo(updateDistance) < 2000.0) {

                /*** store when the airport post was last offered **/
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                Calendar calendar = Calendar.getInstance();
                long time = calendar.getTimeInMillis();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong("last_airport_fb_post", time);

                editor.apply();

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts to the UI thread because the location callback may come from another thread. The
     * hotspot search runs on the first fix, and after that only when the device has moved at least
     * 1000 m from the last stored fix.
     */
    public void searchHotspot(Location location) {
        // getActivity() must be non-null here, or this call throws before the Runnable is posted.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (location == null)
                    return;

                Location updateDistance = UserInterface.distanceInMeter(getActivity(), "last_update_latitude", "last_update_longitude");
                if (updateDistance != null) {

                    double distance = location.distanceTo(updateDistance);
                    // A move of less than 1000 m keeps the old stored fix, so small drifts neither
                    // add up nor start a new search.
                    if (distance < 1000.0)
                        return;

                    // The stored fix is updated only after the device has moved 1000 m or more, so
                    // the next distance check is measured from this point.
                    UserInterface.setLocalDataValue(getActivity(), "last_update_latitude", String.valueOf(location.getLatitude()));
                    UserInterface.setLocalDataValue(getActivity(), "last_update_longitude", String.valueOf(location.getLongitude()));

                } else {
                    /*** first time only**/
                    UserInterface.setLocalDataValue(getActivity(), "last_update_latitude", String.valueOf(location.getLatitude()));
                    UserInterface.setLocalDataValue(getActivity(), "last_update_longitude", String.valueOf(location.getLongitude()));
                }

                startNotificationService(location);
            }
        });

    }


    /*********location based hotspot code***********/
    private void startNotificationService(Location location) {

        IPassSearchHotspot searchHotpot = new IPassSearchHotspot();
        searchHotpot.StartGetHotspot(location, getActivity());
    }

    /**
     * Chooses the home screen state in priority order: the permission or location-off alert first,
     * then one-time activation on the first launch or first open, then feature and showcase
     * prompts, the notification banner, and the inflight or hotspot layout. The show parameter
     * gates only the "Looking for hotspots" progress. The feature and showcase prompts set it to
     * false so the progress does not stack on them.
     */
    public void isCheckingAlert(Boolean show) {
        try {

            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Boolean isFirst = sharedpreferences.getBoolean(Constants.FIRST_LAUNCH_APP, true);
            Boolean isActiveOpen = sharedpreferences.getBoolean(Constants.FIRST_OPEN_APP, true);

            // Permission and location checks take precedence over everything else. Nothing
            // further, including activation and layout updates, happens until both pass.
            if (!hasPermissions(getActivity(), PERMISSIONS)) {
                /* Location permission Check*/
                showAlertLocation();

            } else if (!isLocationEnabled(SolleVel.getApplicationContext())) {
                /* Location on/off check*/
                showAlertLocation();

            } else if (!SolleVel.isActivated() && isFirst) {
                showAlertLocation();

                // Both first-launch and first-open flags are cleared, so neither activation branch
                // runs again on a later call.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean(Constants.FIRST_LAUNCH_APP, false);
                editor.putBoolean(Constants.FIRST_OPEN_APP, false);
                // commit() is synchronous. The flags are on disk before the next call can read
                // them.
                editor.commit();

            } else if (!SolleVel.isActivated() && isActiveOpen) {
                //ipass activate on app Launch , call activate
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean(Constants.FIRST_OPEN_APP, false);
                editor.putBoolean(Constants.FIRST_LAUNCH_APP, false);
                editor.commit();
                // The username is the stored phone number with Constants.IPASS_USERNAME appended.
                // When no phone number is stored, the prefix becomes the text "null".
                activate("", sharedpreferences.getString(Constants.PARSE_AUTH_PHONE, null) + Constants.IPASS_USERNAME, ShareGApplication.getIpassPwd(), "");

            } else {

                Boolean newFeatureDisplay = sharedpreferences.getBoolean(Constants.NEW_FEATURE_DISPLAY, false);

                String tokenIntercom = null;
                try {
                    tokenIntercom = sharedpreferences.getString(Constants.DESKTOP_AUTH_TOKEN, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The feature dialog is shown only while it has not been marked displayed, the
                // remote feature flag is on, and no desktop auth token is stored.
                if (!newFeatureDisplay && ShareGApplication.getNewFeatureEnable() && tokenIntercom == null) {

                    showFeatureDialog();
                    show = false;

                } else if (!newFeatureDisplay && tokenIntercom == null && ShareGApplication.getShowCaseDisplayListener() != null && ShareGApplication.getShowCaseVisible()) {

                    show = false;

                    // The showcase is fired once: the visible flag is cleared before the listener
                    // runs.
                    ShareGApplication.setShowCaseVisible(false);
                    /******showCase displayListener*******/
                    ShareGApplication.getShowCaseDisplayListener().onShowCaseDisplay(true);

                }

                if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled() == false) {

                    /*** Notification Disable**/

                    bannerDisplay();


                }

                hideAlertLocation();

                // Inflight state from the connection manager is checked before the altitude check.
                // The active network is cast to SMCWiFiNetwork to read its SSID.
                if (UserInterface.isInflight(smcConnMgr, getActivity())) {

                    in_flight_lay.setVisibility(View.VISIBLE);
                    vpn_lay.setEnabled(false);
                    vpn_lay.setClickable(false);

                    hideLocationProgress(getActivity());

                    iv_search.setVisibility(View.GONE);

                    layoutBottomSheet.setVisibility(View.GONE);

                    inflight_connected_msg.setText("You're connected to " + ((SMCWiFiNetwork) smcConnMgr.getActiveNetwork()).getSsid() + " network");

                } else if (UserInterface.isAltituteInflight(getActivity())) {

                    in_flight_lay.setVisibility(View.VISIBLE);
                    vpn_lay.setEnabled(false);
                    vpn_lay.setClickable(false);


                    hideLocationProgress(getActivity());

                    iv_search.setVisibility(View.GONE);

                    layoutBottomSheet.setVisibility(View.GONE);

                    inflight_connected_msg.setText("You are on a plane");

                } else {


                    in_flight_lay.setVisibility(View.GONE);
                    vpn_lay.setEnabled(true);
                    vpn_lay.setClickable(true);

                    iv_search.setVisibility(View.VISIBLE);


                    // The progress is shown only when there are no hotspots in the list yet, no
                    // session is active (session id "0"), and the hotspot tab (pager index 3) is
                    // the current page.
                    if (hotspotAdapter.getItemCount() == 0 && thisSession.getSessionId().equals("0")) {
                        try {
                            /*** Show Loading**/
                            if (UI.Singleton.mInstance.mViewPager.getCurrentItem() == 3 && show) {
                                showLocationProgress("Looking for hotspots...", getActivity());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    updateWifiList();


                }



            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the hotspot header from the counts. The connectable count wins; the partially
     * connectable count is used only when the connectable count is 0. isRangeAvailable ends up
     * false on every path.
     */
    private void initHotspot(int connectRes, int partiallyConnectRes, ArrayList<WifiObj> connectListRes, ArrayList<WifiObj> partiallyListRes) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    hotspotAdapter.addAllItems(connectListRes, partiallyListRes);
                    // The adapter is refreshed with whether the bottom sheet is currently
                    // expanded, so the list matches the sheet state.
                    hotspotAdapter.refresh(sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
                    if (connectRes == 0) {

                        isRangeAvailable = false;

                        hotspotHeaderDivider.setVisibility(View.VISIBLE);

                        // Header text by count: 1 gives "Nearest Hotspot", 3 gives "3 HOTSPOTS IN
                        // THIS AREA", and 0 or a negative count gives "No Hotspot".
                        if (partiallyConnectRes == 1) {
                            hotspotCount.setText("Nearest Hotspot");
                        } else if (partiallyConnectRes > 1) {
                            hotspotCount.setText(partiallyConnectRes + " HOTSPOTS IN THIS AREA");
                        } else
                            hotspotCount.setText("No Hotspot");
                    } else {

                        hotspotHeaderDivider.setVisibility(View.VISIBLE);

                        isRangeAvailable = false;

                        try {
                            // An empty connectable list throws IndexOutOfBounds here, which is
                            // caught, so the header is still set below.
                            if (connectListRes.get(0).getFlagged() == true) {
                                isRangeAvailable = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (connectRes == 1) {
                            hotspotCount.setText(connectRes + " Hotspot In Range");
                        } else {
                            hotspotCount.setText(connectRes + " Hotspots In Range");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });


    }

    /**
     * Serializes a network to JSON. Exceptions are caught, so a failure partway through returns a
     * partly filled object.
     */
    private JSONObject wifiObject(SMCWiFiNetwork network) {
        JSONObject jObj = new JSONObject();

        try {

            jObj.put("ssid", network.getSsid());
            jObj.put("AccessType", network.getAccessType());
            jObj.put("BSSID", network.getBssid());
            jObj.put("QoEDownloadSpeed", network.getQoEDownloadSpeed());
            jObj.put("QoEUploadSpeed", network.getQoEUploadSpeed());
            jObj.put("Security", network.getSecurity());
            Log.d("Settings_WiFI-->" + network.getSsid(), "" + network.getSignalLevel());
            // SignalLevel is shifted by 135. For example, -70 is stored as 65.
            jObj.put("SignalLevel", network.getSignalLevel() + 135);
            Log.d("Settings_WiFI-->" + 120 + " " + network.getSsid(), network.getSignalLevel() + "135");
            jObj.put("WifiKey", network.getWifiKey());
            jObj.put("NetworkType", network.getNetworkType());
            jObj.put("AutoConnectable", network.isAutoConnectable());
            jObj.put("IpassNetwork", network.isIpassNetwork());
            jObj.put("MovingNetwork", network.isMovingNetwork());
            // usageType maps SDK value 1 to 0 and SDK value 2 to 1. Any other value becomes 2 for
            // a MelreRen network and 5 otherwise.
            jObj.put("usageType", network.getUsageType() == 1 ? 0 : network.getUsageType() == 2 ? 1 : UserInterface.isMelreRenNetwork(network) ? 2 : 5);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jObj;
    }


}
