package co.quadano.sdk.vpn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.Offer;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.ui.fragments.AlertDialog;
import co.quadano.sdk.ui.fragments.WifiConnectToIpass;
import co.quadano.sdk.utils.ConnectionUtils;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.UserInterface;
import com.ixtaren.pilgrim.PilgrimNotificationTester;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import io.split.android.client.SplitClient;
import io.split.android.client.SplitClientConfig;
import io.split.android.client.SplitFactory;
import io.split.android.client.SplitFactoryBuilder;
import io.split.android.client.SplitResult;
import io.split.android.client.api.Key;
import io.split.android.client.events.SplitEvent;
import io.split.android.client.events.SplitEventTask;
import java.util.Map;
import org.strongswan.android.logic.VpnStateService;

/**
 * Fragment that starts and stops the VPN or Wi-Fi session. Session, target network and application
 * state are held in static fields, so they are shared by every instance and outlive any single
 * fragment.
 */
public class HomeVpn extends Fragment {

    public static Activity activity;
    public static ShareGApplication sharegApplication;
    public int dataPlanLeft;
    public static boolean isStopClicked = false;
    public static WifiObj needConnectWifi;
    /**
     * Session id "0" is the value the start and stop checks below compare against before
     * connecting.
     */
    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();
    private Dialog progress;
    private WifiConnectToIpass bottomSheetDialog;
    private FusedLocationProviderClient mFusedLocationClient;
    public LocationCallback mLocationCallback;
    NetworkInfo mWifi;
    public double minimun_cost;
    public double minimun_cost_time;
    public View root_layout;
    ISMCConnectionManager smcConnMgr;
    View view;
    private Offer selectedOffer;

    /**
     * Divides by 1024 until the value drops below 1024, then appends the matching unit. For
     * example, 1536 with precision 1 gives "1.5 KB", and 3 * 1024^3 gives "3.0 GB". Values too
     * large for "YB" push the index past the array; the catch then returns "0".
     */
    public static String humanReadableByteCount(double bytes, int precision) {


        try {

            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
            int i = 0;
            for (i = 0; i < units.length; i++) {
                if (bytes < 1024) {
                    break;
                }
                bytes = bytes / 1024;
            }

            // String.format uses the default locale, so the decimal separator may be a comma.
            String byteString = String.format("%." + precision + "f", bytes);
            byteString = byteString + " " + units[i];


            return byteString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Entry point for the start/stop control. The "vpn" session type goes straight to certificate
     * install. Other types connect only on the target Wi-Fi network with no running session.
     */
    public void onStartOrStopSesstion() {
        try {
            // The bottom sheet is closed first so it does not stay over the progress dialog or
            // alert that follows.
            if (bottomSheetDialog != null) {
                if (bottomSheetDialog.isVisible())
                    bottomSheetDialog.dismiss();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        SMCNetwork smcNetwork = smcConnMgr.getActiveNetwork();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing preference counts as "vpn", so the VPN path is the default.
        String sessionType = sharedPreferences.getString(Constants.SESSION_TYPE, "vpn");
        if (sessionType.equals("vpn")) {

            if (smcNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
                try {
                    // Android reports "<unknown ssid>" or an empty name when the SSID cannot be
                    // read. A second lookup through UserInterface is tried before giving up.
                    if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                        String wifiName = UserInterface.getCurrentSsid(getActivity());
                        if (wifiName != null) {
                            smcWiFiNetwork.setSsid(wifiName);
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // If the name still cannot be resolved, the method returns without starting
                // anything or showing any message.
                if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                    return;
                }
            }
            // isCallBack is cleared before installCertificate, and needConnectWifi is cleared
            // after it. The VPN path does not depend on a target network.
            sharegApplication.isCallBack = false;
            installCertificate();
            needConnectWifi = null;
            return;
        }
        if (smcNetwork instanceof SMCWiFiNetwork) {
            SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
            try {
                if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                    String wifiName = UserInterface.getCurrentSsid(getActivity());
                    if (wifiName != null) {
                        smcWiFiNetwork.setSsid(wifiName);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // All three must hold: same SSID as the target network, no session ("0"), and a
            // connected status. Anything else falls through to the Wi-Fi alert.
            if ((smcWiFiNetwork.getSsid().equals(needConnectWifi.getSSID()) && thisSession.getSessionId().equals("0") && UserInterface.netWorkConnected(smcWiFiNetwork.getConnectionStatus()))) {
                try {
                    // If the data monitor service or its state is not available yet, nothing
                    // happens and no alert is shown.
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null) {
                        if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != VpnStateService.State.CONNECTED) {
                            Log.d("session_data", "connect ssid-->" + smcWiFiNetwork.getSsid());
                            showProgress(getActivity().getResources().getString(R.string.connecting_session), getActivity());
                            // Wifi-coin and iPass networks do not install the certificate here.
                            // Only an iPass network with usage type 2 gets a message, and it also
                            // hides the progress dialog. Other cases leave the progress dialog
                            // showing.
                            if (UserInterface.isMelreRenNetwork(smcWiFiNetwork) || smcWiFiNetwork.isIpassNetwork()) {
                                if (smcWiFiNetwork.isIpassNetwork()) {
                                    if (smcWiFiNetwork.getUsageType() == 2) {
                                        hideProgress(getActivity());
                                        UserInterface.showUnableOKAlert(getActivity(), "Successfully connected to the network \"" + smcWiFiNetwork.getSsid() + "\"", true, null);
                                    }
                                }

                            } else {
                                Log.d("session_data", "connect_1");
                                sharegApplication.isCallBack = false;
                                installCertificate();
                            }
                        } else {
                            Log.d("session_data", "disconnect");
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                showWifiAlert();
            }

        } else {
            showWifiAlert();
        }
    }


    public void onLoadEvent() {
        PilgrimNotificationTester.sendTestVisitArrivalAtLocation(getActivity(), 12.9839066331, 80.1668798189, true);
    }

    /**
     * The dialog reference is never cleared after dismiss, so the dialog appears at most once per
     * fragment instance.
     */
    public void showActivationFailedDialog() {
        try {
            if (activationFailed != null) return;
            activationFailed = new Dialog(getActivity(), R.style.CustomDialog);
            activationFailed.setContentView(R.layout.ipass_activation_failed);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            activationFailed.getWindow().setBackgroundDrawable(colorDrawable);
            activationFailed.setCancelable(false);
            Button alert_yes = (Button) activationFailed.findViewById(R.id.alert_yes);
            alert_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activationFailed.dismiss();
                }
            });
            activationFailed.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Dialog activationFailed;

    /**
     * Like onStartOrStopSesstion, but the non-VPN path goes ahead if the SSID matches OR a session
     * already exists. It also does not clear isCallBack on the VPN path.
     */
    public void onStartSesstion() {
        SMCNetwork smcNetwork = smcConnMgr.getActiveNetwork();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sessionType = sharedPreferences.getString(Constants.SESSION_TYPE, "vpn");
        if (sessionType.equals("vpn")) {
            installCertificate();
            needConnectWifi = null;
            return;
        }
        if (smcNetwork instanceof SMCWiFiNetwork) {
            final SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
            try {
                if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                    String wifiName = UserInterface.getCurrentSsid(getActivity());
                    if (wifiName != null) {
                        smcWiFiNetwork.setSsid(wifiName);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            if (smcWiFiNetwork.getSsid().equals(needConnectWifi.getSSID()) || !(thisSession.getSessionId().equals("0"))) {
                try {
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null) {
                        if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != VpnStateService.State.CONNECTED) {

                            // iPass usage type 2 counts as already connected and only shows a
                            // message. All other networks show progress and install the
                            // certificate.
                            if (smcWiFiNetwork.isIpassNetwork()) {
                                if (smcWiFiNetwork.getUsageType() == 2) {
                                    hideProgress(getActivity());
                                    UserInterface.showUnableOKAlert(getActivity(), "Already you have connected to the network \"" + smcWiFiNetwork.getSsid() + "\"", true, null);
                                } else {
                                    Log.d("session_data", "connect");
                                    showProgress(getActivity().getResources().getString(R.string.connecting_session), getActivity());
                                    installCertificate();
                                }
                            } else {
                                Log.d("session_data", "connect");
                                showProgress(getActivity().getResources().getString(R.string.connecting_session), getActivity());
                                installCertificate();
                            }

                        } else {
                            // When the VPN is already CONNECTED, only the callback flag is reset.
                            // Nothing is stopped here.
                            sharegApplication.isCallBack = false;
                            Log.d("session_data", "disconnect");
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                showWifiAlert();
            }
        } else {
            showWifiAlert();
        }
    }

    /**
     * Starts a session when none is running, or asks to stop the current one. A running session
     * blocks a new start unless a launch offer is available.
     */
    public void startLaunchOfferSession() {
        if (!thisSession.getSessionId().equals("0") && !thisSession.isLaunchOfferAvailable()) {
            if (root_layout != null)
                UserInterface.showSnack(getActivity().getResources().getString(R.string.you_already_have_a_running_session), false, root_layout, "", null);
            return;
        }
        if (ConnectionUtils.isConnectedToInternet(getActivity())) {

            if (sharegApplication.getVpnOperationHelper() != null) {
                if (!thisSession.isLaunchOfferAvailable()) {
                    // Prompts when the session limit is larger than the remaining plan. A
                    // dataPlanLeft of 0 or less skips the check. Both dialog outcomes end the call
                    // without starting the VPN.
                    if (dataPlanLeft > 0 && thisSession.getMaxDataLimit() > dataPlanLeft) {
                        UserInterface.showOkCancelAlert(getActivity(), "Info", "Your data plan has only " + dataPlanLeft + " MBs left. Set " + dataPlanLeft + " as limit?", (dialog, which) -> {
                        }, null);
                        return;
                    }
                }

                // A null or DISABLED state means no VPN is up. This branch builds the start
                // confirmation, and the else branch builds the stop confirmation.
                if (sharegApplication.getVpnOperationHelper().getState() == null || sharegApplication.getVpnOperationHelper().getState() == VpnStateService.State.DISABLED) {
                    TelephonyManager mTelephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    int networkType = mTelephonyManager.getNetworkType();
                    String networkName = getNetworkType(networkType);
                    // 2G is rejected only when Wi-Fi is not connected. mWifi must already be set
                    // before this point.
                    if (networkName.equalsIgnoreCase("2g") && !mWifi.isConnected()) {
                        if (root_layout != null)
                            UserInterface.showSnack("2G network not suppported.", false, root_layout, "", null);
                        return;
                    }

                    String titleText = "", timeText = "", rateText = "", chargetext = "";
                    // Without a session type, the confirmation opens with empty texts.
                    if (thisSession.getSessionType() != null) {
                        if (thisSession.getSessionType().equals("data")) {
                            titleText = getActivity().getResources().getString(R.string.confirmation);
                            timeText = getActivity().getResources().getString(R.string.max_data_limit) + " : " + thisSession.getMaxDataLimit() + " MB";
                            rateText = getActivity().getResources().getString(R.string.credit) + "/GB : " + getActivity().getResources().getString(R.string.free);
                            chargetext = getActivity().getResources().getString(R.string.service_charge_per_session) + " : " + getActivity().getResources().getString(R.string.free);
                        } else {
                            titleText = getActivity().getResources().getString(R.string.confirmation);
                            // getMaxDataLimit is shown as minutes for time-based sessions. The
                            // same field holds either MB or minutes, depending on the type.
                            timeText = getActivity().getResources().getString(R.string.max_time_limit) + " : " + thisSession.getMaxDataLimit() + " Min";
                            rateText = getActivity().getResources().getString(R.string.credit) + "/Hour : " + getActivity().getResources().getString(R.string.free);
                            chargetext = getActivity().getResources().getString(R.string.service_charge_per_session) + " : " + getActivity().getResources().getString(R.string.free);
                        }

                    }

                    AlertDialog.getInstance(titleText, timeText, rateText, chargetext,
                            false, view -> {
                                AlertDialog.dismiss();
                                // The VPN is prepared only after the user confirms. Dismissing the
                                // dialog another way starts nothing.
                                prepareVpnService();
                            })
                            .show(getChildFragmentManager(), null);


                } else {
                    String text = "";
                    String desText = "";
                    boolean isIconVisible = false;
                    if (thisSession.getSessionType().equals("data")) {
                        // Remaining amount = limit - usage. For example, 2048 - 512 = 1536 MB,
                        // which is shown as 1.5 Gbs. The time branch also divides by 1024 when it
                        // turns minutes into "Hours".
                        Double usedMbs = thisSession.getMaxDataLimit() - thisSession.getUsageTime();
                        desText = UserInterface.round(usedMbs, 3) + " Mbs";
                        if (usedMbs > 1024) {
                            desText = UserInterface.round((usedMbs / 1024), 3) + " Gbs";
                        }
                    } else {
                        Double usedMbs = thisSession.getMaxDataLimit() - thisSession.getUsageTime();
                        desText = UserInterface.round(usedMbs, 3) + " Mins";
                        if (usedMbs > 1024) {
                            desText = UserInterface.round((usedMbs / 1024), 3) + " Hours";
                        }
                    }
                    // Usage above 1, after rounding, gets a plain confirmation. Usage of 1 or less
                    // gets the courtesy alert about very little use. A launch offer replaces
                    // either one with the loss warning.
                    if (UserInterface.round(thisSession.getUsageTime(), 3) > 1) {
                        if (Constants.isChines) {
                            if (thisSession.isLaunchOfferAvailable()) {
                                text = "警告";
                                desText = "如果您取消，您将丢失剩余的 \n" + desText + "空间";
                                isIconVisible = true;
                            } else {
                                text = " 确认";
                                desText = "您确定要结束会话吗？";
                            }
                        } else {
                            if (thisSession.isLaunchOfferAvailable()) {
                                text = "Warning";
                                desText = "You will lose the remaining free \n" + desText + " if you cancel.";
                                isIconVisible = true;
                            } else {
                                text = "Confirmation";
                                desText = "Are you sure you want to \n end the session?";
                            }
                        }

                        AlertDialog.getInstance(text, desText, "", "", isIconVisible, view -> {
                            AlertDialog.dismiss();
                            // stopVPN runs before operate. isStopClicked is set only after both
                            // calls, so its observers see the stop as already issued.
                            sharegApplication.getVpnOperationHelper().stopVPN();
                            sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
                            isStopClicked = true;
                        }).show(getChildFragmentManager(), null);

                    } else {

                        if (Constants.isChines) {
                            if (thisSession.isLaunchOfferAvailable()) {
                                text = "警告";
                                desText = "如果您取消，您将丢失剩余的 \n" + desText + "空间";
                                isIconVisible = true;
                            } else {
                                text = "友情提示";
                                String costText = "";
                                if (thisSession.getSessionType().equals("data")) {
                                    costText = String.valueOf(minimun_cost);
                                } else {
                                    costText = String.valueOf(minimun_cost_time);
                                }
                                // costText is built but never passed to the dialog, so the minimum
                                // cost is not shown.
                                costText = "注意：本次消费最低费用为 " + costText;
                                desText = "您只消费了很少量的流量。" + "\n" + "确认要停止使用吗？";
                            }
                        } else {
                            if (thisSession.isLaunchOfferAvailable()) {
                                text = "Warning";
                                desText = "You will lose the remaining free \n" + desText + " if you cancel.";
                                isIconVisible = true;
                            } else {
                                text = "Courtesy Alert";
                                if (!thisSession.getSessionType().equals("data")) {
                                    desText = "You have consumed very little data.\nAre you sure you want to end the Session?";
                                } else {
                                    desText = "You have consumed very little data.\nAre you sure you want to end the Session?";
                                }
                            }
                        }

                        AlertDialog.getInstance(text, desText, "", "", isIconVisible, view -> {
                            AlertDialog.dismiss();
                            sharegApplication.getVpnOperationHelper().stopVPN();
                            sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
                            isStopClicked = true;
                        }).show(getChildFragmentManager(), null);
                    }
                }
            }
        } else {
            if (root_layout != null)
                UserInterface.showSnack(getActivity().getResources().getString(R.string.no_network), true, root_layout, getActivity().getResources().getString(R.string.retry), view -> {
                    checkConnection();

                });
        }
    }

    /**
     * The limit is always stored. The offer id and unit price are copied only when an offer was
     * selected, so otherwise the earlier values stay in the session.
     */
    public void updateCostSession(int maxDataLimit) {
        thisSession.setMaxDataLimit(maxDataLimit);
        if (selectedOffer != null) {
            thisSession.setOfferId(selectedOffer.getId());
            thisSession.setCostPerMb(Double.valueOf(selectedOffer.getUnitPrice()));
        }
    }

    @Override
    public void onDestroy() {
        // Persist the current session and target network so they can be restored later
        try {
            Gson gson = new Gson();
            String sessionJson = gson.toJson(thisSession);
            // needConnectWifi may be null here, for example after a VPN start. Gson then writes it
            // as null.
            String networkJson = gson.toJson(needConnectWifi);
            UserInterface.setLocalDataValue(getActivity(), "session_data", sessionJson);
            UserInterface.setLocalDataValue(getActivity(), "network_data", networkJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mFusedLocationClient != null) {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progress != null) {
            progress.dismiss();
        }
        if (sharegApplication != null) {
            // The selected promo is cleared on the shared application object, so it does not carry
            // over to the next fragment.
            sharegApplication.setSelectedPromo(null);
        }
        super.onDestroy();
    }

    private void remainingCreditsUpdateDefaultColor() {
    }

    private void remainingCreditsUpdateColor(double percentage) {
    }

    //**********************        Location          ***********************************

    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(locationSettingsResult -> {
            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.i("HOMElocation", "All location settings are satisfied.");
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.i("HOMElocation", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                    try {
                        // Request code 52 comes back through the static activity's
                        // onActivityResult. The static activity must be set before this runs.
                        status.startResolutionForResult(activity, 52);
                    } catch (IntentSender.SendIntentException e) {
                        Log.i("HOMElocation", "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.i("HOMElocation", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                    break;
            }
        });

    }


    /**
     * Reads two feature flags for the current user and stores them in application statics once the
     * SDK reports it is ready.
     */
    public void splitTestUser() {
        try {
            SplitClientConfig config = SplitClientConfig.builder()
                    .build();

            String userName = ShareGApplication.getUserName();
            SplitFactory factory = SplitFactoryBuilder.build("YOUR_SPLIT_SDK_KEY", new Key(userName, null), config, getActivity());

            SplitClient client = factory.client();

            client.on(SplitEvent.SDK_READY, new SplitEventTask() {
                @Override
                public void onPostExecution(SplitClient client) {
                    // A flag missing from the results leaves the earlier static value unchanged.
                    Map<String, SplitResult> results = client.getTreatmentsWithConfig(Lists.newArrayList("post_paid_view", "hide_lifetime_purchase"), null);
                    if (results.containsKey("post_paid_view")) {
                        if (results.get("post_paid_view").treatment().equals("on")) {
                            ShareGApplication.setIsPostpaid(true);
                        } else {
                            ShareGApplication.setIsPostpaid(false);
                        }

                    }
                    if (results.containsKey("hide_lifetime_purchase")) {
                        // "hide_lifetime_purchase" is inverted: "on" turns lifetime purchase off.
                        if (results.get("hide_lifetime_purchase").treatment().equals("on")) {
                            ShareGApplication.setIsLifeTimePurchase(false);
                        } else {
                            ShareGApplication.setIsLifeTimePurchase(true);
                        }

                    }
                }

                @Override
                public void onPostExecutionView(SplitClient client) {
                    Log.i("TAG", "Do some UI work");
                    try {
                        if (ShareGApplication.getPostPaidViewListener() != null) {
                            ShareGApplication.getPostPaidViewListener().onUIUpdate(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
