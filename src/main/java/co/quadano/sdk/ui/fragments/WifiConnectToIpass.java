/*
 * Shows a bottom sheet that connects the device to the Wi-Fi hotspot held in
 * HomeVpn.needConnectWifi through the SMC connection manager, and closes once that SSID is
 * connected or the attempt has failed. onCreateView gets the manager and schedules onLoad. onLoad
 * checks location permission and settings, activates the SDK if needed, then starts a connect
 * attempt and a countdown timer (dismissCheck). The network and connection-status listeners
 * registered in onResume feed connectWifi and updateStatus, and an activation-result local
 * broadcast restarts the timer. The isAlert flag is shared by these paths and is set once success
 * (analytics, then HomeVpn.homeVpn.onStartOrStopSesstion) or failure (disconnect, then
 * HomeVpn.homeVpn.unableToConnect) is reached.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.core.ActivationManager;
import co.quadano.sdk.core.ConnInstanceManager;
import co.quadano.sdk.network.RemoveNetworkTask;
import co.quadano.sdk.ui.BrowserLoginActivity;
import com.renberen.captcha.CaptchaActivity;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.LogsUtil;
import co.quadano.sdk.utils.NetClientTracker;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.utils.Utils;
import co.quadano.sdk.utils.WifiHandler;
import co.quadano.sdk.vpn.HomeVpn;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCMobileNetwork;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.segment.analytics.Properties;

import java.util.ArrayList;

public class WifiConnectToIpass extends BottomSheetDialogFragment {

    /**
     * Taken from ConnInstanceManager in onCreateView and null until then, which is why the
     * lifecycle callbacks test it before use.
     */
    private ISMCConnectionManager smcConnMgr;
    private String TAG = WifiConnectToIpass.class.getName();
    /**
     * Filled with status lines by handleWifiEvents and with updateNetworkKey results by
     * createWifiKeyDialog, and cleared by connectWifi before each connect call.
     */
    private ArrayList<String> connectionLog = new ArrayList<String>();
    /**
     * Both listener objects are created again on every onResume and removed in onPause, onDismiss
     * and onDestroy.
     */
    private NetworkAvailableListerner networkAvailableListerner;
    private ConnectionListener mConnectionListener;
    /**
     * The network this fragment has already asked the manager to connect, or one reported
     * connected with the target SSID. While it is non-null, connectWifi does nothing;
     * connectIpassWifi clears it when the active Wi-Fi has a different SSID.
     */
    private SMCWiFiNetwork activeWifiNet = null;
    /**
     * Incremented once per scan callback that arrives with Wi-Fi enabled, and passed down to
     * connectIpassWifi as numberOfAttempts.
     */
    private int attamptCount = 0;
    private ActivationResultReceiver mReceiver;
    /**
     * Counts how often onFinish has extended the wait. Starting at 0, the test retryCount <= 5
     * passes for 0 through 5, so up to six extra 5-second timers (30 seconds in all) run before
     * the attempt is reported as failed.
     */
    private int retryCount = 0;
    /**
     * Becomes true once an outcome (success, failure or dismissal with no target) is reached. The
     * timer callbacks, onResume, connectIpassWifi and the CONNECTED case test it first so that
     * they do no further work.
     */
    private Boolean isAlert = false;
    /**
     * Kept so that a second browser-login prompt retitles the open dialog instead of stacking
     * another one.
     */
    private android.app.AlertDialog mBrowserLogonDialog;
    /**
     * Set to the fragment whose view was created most recently, in onCreateView.
     */
    public static WifiConnectToIpass wifiConnectToIpass;
    /**
     * Request code for the location permission request, matched again in
     * onRequestPermissionsResult.
     */
    public static int PERMISSION_ALL = 23;
    public static String[] PERMISSIONS = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
    WifiHandler wifiHandler;


    /**
     * Runs after onCreateView, so smcConnMgr and mReceiver already exist here unless the manager
     * lookup returned null.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (smcConnMgr != null) {
            mConnectionListener = new ConnectionListener();
            networkAvailableListerner = new NetworkAvailableListerner();
            smcConnMgr.registerConnectionStatusListener(mConnectionListener);
            smcConnMgr.registerNetworksListener(networkAvailableListerner);

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("Activation.result");
            // Activation results arrive as a local broadcast with action "Activation.result"; the
            // receiver is registered again on every resume, after any earlier registration is removed.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);

            // Covers the case where the target is already connected by the time the fragment
            // resumes, so success is reported without waiting for a listener or timer callback.
            SMCNetwork activeNet = smcConnMgr.getActiveNetwork();
            if (activeNet instanceof SMCWiFiNetwork && !isAlert) {
                SMCWiFiNetwork wifiInfo = (SMCWiFiNetwork) activeNet;
                // With no target hotspot there is nothing to wait for, so the sheet just closes
                // without reporting success or failure.
                if (HomeVpn.needConnectWifi != null) {
                    if (wifiInfo.getSsid().equals(HomeVpn.needConnectWifi.getSSID())) {
                        if (UserInterface.netWorkConnected(wifiInfo.getConnectionStatus())) {
                            isAlert = true;
                            finishToConnect();
                            // Stops the countdown so that none of its later ticks or its finish
                            // run after success has been handled here.
                            cancelConnectTimer();
                            ShareGApplication.isCallBack = false;
                            HomeVpn.homeVpn.onStartOrStopSesstion();
                            dismiss();
                        }
                    }
                } else {
                    isAlert = true;
                    dismiss();
                }
            }
        }

    }

    /**
     * Builds nested analytics properties (version, user key, credits, hotspot SSID and id under
     * "Event Properties") and records a "Connected from Home" event. Any exception, including one
     * from a null needConnectWifi, is caught and printed, so a failure here never blocks the
     * success path that follows it.
     */
    public void finishToConnect() {
        try {
            Properties properties = new Properties();
            Properties eventProperties = new Properties();
            eventProperties.put("Build Type", "production");
            eventProperties.put("Version", ShareGApplication.getVersion());
            eventProperties.put("User_key", ShareGApplication.getUniqueID());
            eventProperties.put("Available_credits", ShareGApplication.getAvailableCredits());
            eventProperties.put("Hotspot_name", HomeVpn.needConnectWifi.getSSID());
            eventProperties.put("Hotspot_Id", HomeVpn.needConnectWifi.getId());
            properties.put("Event Properties", eventProperties);
            properties.put("Event Description", "Connected from Home");
            properties.put("Screen Name", "Home");
            UserInterface.addSegmentSceenProperties("Connected from Home", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes both SDK listeners so that no status or scan callbacks reach the fragment while it
     * is paused; the activation receiver stays registered until the next onResume or onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (smcConnMgr != null) {
            try {
                if (mConnectionListener != null) {
                    smcConnMgr.removeConnectionListener(mConnectionListener);
                }
                if (networkAvailableListerner != null) {
                    smcConnMgr.removeNetworksListener(networkAvailableListerner);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the most recently started countdown; cancelConnectTimer can only stop this one.
     */
    CountDownTimer connectTimer = null;

    /**
     * dismissSecond is a length in milliseconds, ticking once a second; onLoad passes 60000 for an
     * ipass target, so about 60 ticks run before onFinish. Each tick only checks for success, and
     * onFinish decides between success, another 5-second wait, or failure.
     */
    public void dismissCheck(long dismissSecond) {

        connectTimer = new CountDownTimer(dismissSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // A null activity means the fragment is detached, so neither the manager nor
                    // dismiss is touched.
                    if (getActivity() != null && isAlert != null) {
                        // Until the SDK reports activation, ticks do nothing; after a successful
                        // activation the receiver starts a new timer.
                        if (SolleVel.isActivated()) {
                            if (!isAlert) {
                                SMCNetwork activeNet = smcConnMgr.getActiveNetwork();
                                if (activeNet instanceof SMCWiFiNetwork) {
                                    SMCWiFiNetwork wifiInfo = (SMCWiFiNetwork) activeNet;
                                    if (HomeVpn.needConnectWifi != null) {
                                        if (wifiInfo.getSsid().equals(HomeVpn.needConnectWifi.getSSID())) {
                                            if (UserInterface.netWorkConnected(wifiInfo.getConnectionStatus())) {
                                                isAlert = true;
                                                finishToConnect();
                                                ShareGApplication.isCallBack = false;
                                                HomeVpn.homeVpn.onStartOrStopSesstion();
                                                cancelConnectTimer();
                                                dismiss();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Final check when the countdown runs out. Target connected gives success. Target SSID
            // active but not yet connected gives another 5-second wait, up to the retryCount
            // limit. A different SSID, or a network that is not Wi-Fi, gives failure. No target
            // simply closes the sheet.
            @Override
            public void onFinish() {
                try {
                    if (getActivity() != null && isAlert != null) {
                        if (SolleVel.isActivated()) {
                            if (!isAlert) {
                                SMCNetwork activeNet = smcConnMgr.getActiveNetwork();
                                if (activeNet instanceof SMCWiFiNetwork) {
                                    SMCWiFiNetwork wifiInfo = (SMCWiFiNetwork) activeNet;
                                    if (HomeVpn.needConnectWifi != null) {
                                        Log.d("Network_SSID_status", wifiInfo.getSsid() + " , " + wifiInfo.getConnectionStatus());
                                        if (wifiInfo.getSsid().equals(HomeVpn.needConnectWifi.getSSID())) {
                                            if (UserInterface.netWorkConnected(wifiInfo.getConnectionStatus())) {
                                                isAlert = true;
                                                finishToConnect();
                                                ShareGApplication.isCallBack = false;
                                                HomeVpn.homeVpn.onStartOrStopSesstion();
                                                dismiss();
                                            } else {
                                                if (wifiInfo.getSsid().equals(HomeVpn.needConnectWifi.getSSID())) {
                                                    // Example: on the seventh time this point is reached
                                                    // retryCount is 6, the test fails, and
                                                    // unableToConnect runs.
                                                    if (retryCount <= 5) {
                                                        retryCount = retryCount + 1;
                                                        // The new timer replaces connectTimer, so
                                                        // cancelConnectTimer afterwards stops the new timer,
                                                        // not the one that just finished.
                                                        dismissCheck(5000);
                                                    } else {
                                                        isAlert = true;
                                                        unableToConnect();
                                                    }
                                                } else {
                                                    isAlert = true;
                                                    unableToConnect();
                                                }
                                            }
                                        } else {
                                            // The device is on some other Wi-Fi network when time
                                            // runs out, which counts as a failed attempt.
                                            isAlert = true;
                                            unableToConnect();
                                        }
                                    } else {
                                        isAlert = true;
                                        dismiss();
                                    }
                                } else {
                                    // The active network is not Wi-Fi (for example, mobile data or
                                    // none), which is also treated as failure.
                                    Log.d("Network_SSID_status", "onFinish");
                                    isAlert = true;
                                    unableToConnect();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        connectTimer.start();

    }

    void cancelConnectTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
        }
    }

    /**
     * Disconnects the active Wi-Fi only when the SDK marks it as an ipass network, starts
     * RemoveNetworkTask, and writes event-file entries. If getActiveNetwork throws, the task and
     * the first entry are skipped, but the second entry below is still written.
     */
    private void disconnectWifi() {
        SMCWiFiNetwork connectedSSID = null;

        try {
            SMCNetwork activeNet = smcConnMgr.getActiveNetwork();
            if (activeNet instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork wifiInfo = (SMCWiFiNetwork) activeNet;
                if (wifiInfo.isIpassNetwork()) {
                    smcConnMgr.disconnect(wifiInfo);
                    // Remembered so that the second log entry can include the details of the
                    // network that was dropped.
                    connectedSSID = wifiInfo;
                }
            }
            new RemoveNetworkTask(this.getActivity()).execute("");
            try {
                Properties properties = new Properties();
                Properties eventProperties = new Properties();
                eventProperties.put("Build Type", "production");
                eventProperties.put("Version", ShareGApplication.getVersion());
                eventProperties.put("User_key", ShareGApplication.getUniqueID());
                properties.put("Event Properties", eventProperties);
                properties.put("Reason For Disconnect", "Unable to connect from connect button clicked");
                properties.put("methodName", "disconnectWifi");
                properties.put("className", getClass().getName());

                LogsUtil.writeToEventFile("Network disconnect from Melreren", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SMCException e1) {
            e1.printStackTrace();
        }

        try {
            Properties properties = new Properties();
            Properties eventProperties = new Properties();
            eventProperties.put("Build Type", "production");
            eventProperties.put("Version", ShareGApplication.getVersion());
            eventProperties.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Event Properties", eventProperties);
            properties.put("Reason For Disconnect", "Connecting SSID  not success wait more then 30 seconds");
            properties.put("methodName", "disconnectWifi");
            properties.put("className", getClass().getName());
            // Without a disconnected network the entry only records that no ipass network was
            // involved.
            if (connectedSSID != null) {
                properties.put("SSID", connectedSSID.getSsid());
                properties.put("Signal Level", connectedSSID.getSignalLevel() + 135);
                properties.put("Is IpassNetwork", connectedSSID.isIpassNetwork());
                properties.put("Usage Type", connectedSSID.getUsageType());
                properties.put("Connection Status", UserInterface.getConnectionMessage(connectedSSID.getConnectionStatus()));
            } else {
                properties.put("Is IpassNetwork", false);
            }
            LogsUtil.writeToEventFile("Network disconnect from Melreren", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the prompt is already showing, it only takes the new network name as its title. OK opens
     * the browser login screen for that network, and Cancel just closes the dialog.
     */
    public void showBrowserLoginDialog(final String networkName) {
        if (mBrowserLogonDialog != null && mBrowserLogonDialog.isShowing()) {
            mBrowserLogonDialog.setTitle(networkName);
        } else {
            mBrowserLogonDialog = new android.app.AlertDialog.Builder(getActivity())
                    .setTitle(networkName)
                    .setMessage(getString(R.string.PromptBrowserLogon))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchBrowserLoginPage(networkName);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();

        }
        // Runs in both branches, so a reused dialog is shown again with its new title.
        mBrowserLogonDialog.show();

    }

    /**
     * Passes the network name and a fixed start URL as extras and starts the login screen with
     * request code 11.
     */
    private void launchBrowserLoginPage(String networkName) {
        Intent loginIntent = new Intent(getActivity(), BrowserLoginActivity.class);
        loginIntent.putExtra("network", networkName);
        String url = "http://sniff.gslb.i-pass.com/";
        loginIntent.putExtra("browser_url", url);
        // With CLEAR_TOP, an existing BrowserLoginActivity in the task is brought forward and the
        // activities above it are finished, instead of a second copy being stacked.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(loginIntent, 11);
    }

    /**
     * Failure path, acting only while the sheet's dialog is showing, so a failure reported after
     * dismissal is ignored. If getDialog() returns null, the resulting exception is caught and
     * nothing happens.
     */
    private void unableToConnect() {
        try {
            if (getDialog().isShowing()) {
                // Stays empty unless the active Wi-Fi is the target, in which case the SDK status
                // is turned into a message.
                String errorMsg = "";
                try {
                    // The error text is read before disconnectWifi runs, while the target is still
                    // the active network.
                    SMCNetwork activeNet = smcConnMgr.getActiveNetwork();
                    if (activeNet instanceof SMCWiFiNetwork) {
                        SMCWiFiNetwork wifiInfo = (SMCWiFiNetwork) activeNet;
                        if (HomeVpn.needConnectWifi != null) {
                            if (wifiInfo.getSsid().equals(HomeVpn.needConnectWifi.getSSID())) {
                                errorMsg = UserInterface.getConnectionMessage(wifiInfo.getConnectionStatus());

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                disconnectWifi();

                try {
                    Properties properties = new Properties();
                    Properties eventProperties = new Properties();
                    eventProperties.put("Build Type", "production");
                    eventProperties.put("Version", ShareGApplication.getVersion());
                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                    eventProperties.put("Available_credits", ShareGApplication.getAvailableCredits());
                    // A null needConnectWifi throws here; it is caught, so only the analytics
                    // event is skipped.
                    eventProperties.put("Hotspot_name", HomeVpn.needConnectWifi.getSSID());
                    eventProperties.put("Hotspot_Id", HomeVpn.needConnectWifi.getId());
                    properties.put("Event Properties", eventProperties);
                    properties.put("Event Description", "Failed to Connect from Home");
                    properties.put("Screen Name", "Home");
                    UserInterface.addSegmentSceenProperties("Failed to Connect from Home", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // homeVpn is static and may be null, so the hotspot log and the failure message
                // are only sent when it exists.
                if (HomeVpn.homeVpn != null) {
                    HomeVpn.homeVpn.sendingHotspotLog();
                    HomeVpn.homeVpn.unableToConnect(errorMsg);
                }
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same failure path as unableToConnect, but with an empty error message and no analytics
     * event; connectWifi uses it when the access point's BSSID does not match.
     */
    private void unableToConnectDiffBSSID() {
        try {
            if (getDialog().isShowing()) {
                String errorMsg = "";
                disconnectWifi();

                if (HomeVpn.homeVpn != null) {
                    HomeVpn.homeVpn.sendingHotspotLog();
                    HomeVpn.homeVpn.unableToConnect(errorMsg);
                }
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress indicator shown in onCreateView, detaches the SDK listeners and stops the
     * countdown, so no later tick or status event acts on a dismissed sheet.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        UserInterface.hideProgress(getActivity());
        if (smcConnMgr != null) {
            try {
                if (mConnectionListener != null) {
                    smcConnMgr.removeConnectionListener(mConnectionListener);
                }
                if (networkAvailableListerner != null) {
                    smcConnMgr.removeNetworksListener(networkAvailableListerner);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cancelConnectTimer();

    }

    /**
     * The receiver is only unregistered inside the smcConnMgr null check, and only when a context
     * is still available.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smcConnMgr != null) {
            try {
                if (mReceiver != null && getContext() != null) {
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
                }
                if (mConnectionListener != null) {
                    smcConnMgr.removeConnectionListener(mConnectionListener);
                }
                if (networkAvailableListerner != null) {
                    smcConnMgr.removeNetworksListener(networkAvailableListerner);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a credential from the four values and hands it to ActivationManager; an SMCException
     * is only printed and no result is returned to the caller.
     */
    private void activate(String mEmail, String mUserName, String mPassWord, String mAccountName) {
        SMCCredential smcCredential = new SMCCredential(mEmail, mUserName, mPassWord, mAccountName);
        try {
            ActivationManager.getInstance().activate(smcCredential);
        } catch (SMCException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every status event from ConnectionListener. A connected status for the target SSID
     * is stored in activeWifiNet, which stops connectWifi from issuing more connect calls. Each
     * Wi-Fi event then goes through updateStatus and handleWifiEvents and is sent to
     * NetClientTracker.
     */
    private void onConnectionStatusChanged(int connectionStatusCode, int errorCode,
                                           SMCNetwork smcNetwork, int connectionMode, int numberOfActiveConnections) {
        try {
            StringBuilder statusMessage = new StringBuilder();
            if (smcNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork wifiInfo = (SMCWiFiNetwork) smcNetwork;
                if (HomeVpn.needConnectWifi != null) {
                    if (wifiInfo.getSsid().equals(HomeVpn.needConnectWifi.getSSID())) {
                        if (UserInterface.netWorkConnected(connectionStatusCode)) {
                            activeWifiNet = wifiInfo;
                        }
                    }
                } else {
                    // No target hotspot is left, so the sheet closes on the first Wi-Fi status
                    // event.
                    isAlert = true;
                    dismiss();
                }
            }

            // Check for WiFi connection status
            if (smcNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork wifiNetwork = (SMCWiFiNetwork) smcNetwork;
                statusMessage.append(wifiNetwork.getSsid()).append(" : ").append(
                        Utils.getConnectionStatusString(wifiNetwork.getConnectionStatus()));
                // connectionMode goes into updateStatus's fourth parameter, which is compared
                // there against the ConnectionMode constants; the progress argument is always 0.
                updateStatus(connectionStatusCode, errorCode, smcNetwork, connectionMode, 0);
                handleWifiEvents(connectionStatusCode, wifiNetwork);
                NetClientTracker.getInstance(getActivity()).sendEvent("Connection", "Connected", wifiNetwork.toString(), 1);
            }

            statusMessage.append(" -> ");
            statusMessage.append("ConnectionStatusCode:").append(connectionStatusCode).append(" : ")
                    .append(Utils.getConnectionStatusString(connectionStatusCode)).append("; Error:")
                    .append(Utils.getErrorString(errorCode)).append("; ").append(Utils.getConnectionModeString(connectionMode));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts on status codes for the target network. Networks that are neither Wi-Fi nor mobile are
     * logged and ignored.
     */
    private void updateStatus(int connectionStatusCode, int errorCode, SMCNetwork smcNetwork, int numberOfAttempts, float progress) {
        SMCWiFiNetwork wifiNetwork = null;

        if (smcNetwork instanceof SMCWiFiNetwork) {
            wifiNetwork = (SMCWiFiNetwork) smcNetwork;
        } else if (!(smcNetwork instanceof SMCMobileNetwork)) {
            com.sollevel.util.Log.e(TAG, "unknown instance type");
            return;
        }

        // Raw SDK connection mode and status codes
        if ((numberOfAttempts == SMCStatusCode.ConnectionMode.OS_CONN || numberOfAttempts == SMCStatusCode.ConnectionMode.USER || numberOfAttempts == SMCStatusCode.ConnectionMode.AUTO)
                && connectionStatusCode != SMCStatusCode.ConnectionStatusCode.INTERNET_NOT_AVAILABLE) {
            switch (connectionStatusCode) {
                // Walled-garden, periodic-check and login-failure states all lead to the browser
                // login prompt, which DisplayBrowserLogin only shows for usage type 2.
                case SMCStatusCode.ConnectionStatusCode.WALLED_GARDEN:
                case SMCStatusCode.ConnectionStatusCode.PERIODIC_SERVICE_CHECK:
                case SMCStatusCode.ConnectionStatusCode.LOGIN_FAILED:
                    DisplayBrowserLogin(wifiNetwork.getSsid(),
                            wifiNetwork.getUsageType());
                    break;

                // The SSID is compared ignoring case, and the !isAlert test keeps this success
                // path from running after an outcome has already been handled.
                case SMCStatusCode.ConnectionStatusCode.CONNECTED:
                    if (HomeVpn.needConnectWifi != null) {
                        if (wifiNetwork.getSsid().equalsIgnoreCase(HomeVpn.needConnectWifi.getSSID()) && !isAlert) {
                            isAlert = true;
                            finishToConnect();
                            ShareGApplication.isCallBack = false;
                            HomeVpn.homeVpn.onStartOrStopSesstion();
                            dismiss();
                        }
                    } else {
                        isAlert = true;
                        dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Any usage type other than 2 is ignored.
     */
    private void DisplayBrowserLogin(String ssid, int usageType) {
        if (usageType == 2) {
            showBrowserLoginDialog(ssid);
        }
    }

    /**
     * Dispatches the SDK statuses that need user input (terms, Wi-Fi key, captcha) and logs a line
     * to connectionLog for every status, including those not listed.
     */
    private void handleWifiEvents(int status, SMCWiFiNetwork wifiNetwork) {

        StringBuilder msg = new StringBuilder();
        msg.append("Received WiFi Connection Status:").append(wifiNetwork.getSsid()).append("->")
                .append(Utils.getConnectionStatusString(status));

        switch (status) {

            case SMCStatusCode.ConnectionStatusCode.TC_ACCEPTANCE_REQUIRED:
                // Terms of Use is displayed
                String tou = wifiNetwork.getTncMessage();
                // The user's answer is passed back to the manager from the dialog buttons.
                displayTncMessage(tou);

                break;

            case SMCStatusCode.ConnectionStatusCode.WIFI_KEY_REQUIRED:
                Log.i(TAG, "WIFI Key required");
                // The second argument is false for a missing key and true for a rejected key.
                createWifiKeyDialog(wifiNetwork, false);

                break;

            case SMCStatusCode.ConnectionStatusCode.WIFI_KEY_INVALID:
                Log.i(TAG, "WIFI Key invalid");
                createWifiKeyDialog(wifiNetwork, true);
                break;

            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING:
                Log.i(TAG, "Show web page");
                DisplayCaptcha(wifiNetwork.getCaptchaUrl());
                break;

            case SMCStatusCode.ConnectionStatusCode.DISCONNECTED:
                Log.i(TAG, "Show offline");
                break;

        }

        connectionLog.add(msg.toString());

    }

    /**
     * The dialog cannot be cancelled, so the user must press accept or decline and the manager
     * always gets an answer.
     */
    private void displayTncMessage(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.accept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                smcConnMgr.setTncAccepted(true);
                            }
                        })
                .setNegativeButton(R.string.decline,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                smcConnMgr.setTncAccepted(false);
                            }
                        }).setCancelable(false);

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Shows no dialog; it supplies credentials for the target network when the SDK asks for a key.
     * A non-ipass WPA target is handed to UserInterface.onConnectToWPA2 with the phone and
     * password stored in default preferences. Any other non-ipass target gets its encrypted key
     * and a reconnect. Ipass targets and other SSIDs are left alone.
     */
    private void createWifiKeyDialog(final SMCWiFiNetwork wifiNetwork, boolean isWrongKey) {

        try {
            if (getDialog().isShowing()) {

                if (HomeVpn.needConnectWifi != null) {
                    if (wifiNetwork.getSsid().equals(HomeVpn.needConnectWifi.getSSID())) {
                        if (!HomeVpn.needConnectWifi.getIpassNetwork()) {
                            if (HomeVpn.needConnectWifi.getWPANetWork()) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                String id = prefs.getString("phone", null);
                                String pass = prefs.getString("pass", null);
                                UserInterface.onConnectToWPA2(getActivity(), HomeVpn.needConnectWifi.getSSID(), id, pass);

                            } else {
                                String enKeyPass = HomeVpn.needConnectWifi.getEncryptedPassword();
                                // A null encrypted password leaves the network's current key
                                // unchanged.
                                if (enKeyPass != null) {
                                    wifiNetwork.setWifiKey(enKeyPass);
                                }
                                try {
                                    // First attempt through SolleVel's connection manager. Its
                                    // SMCException is ignored because the same update and connect
                                    // are repeated below through smcConnMgr.
                                    ISMCConnectionManager conMgr = SolleVel.getConnectionManager();
                                    conMgr.updateNetworkKey(wifiNetwork);
                                    conMgr.connect(wifiNetwork);

                                } catch (SMCException e1) {
                                    // ignored; the key is applied again below
                                }
                                boolean ret = smcConnMgr.updateNetworkKey(wifiNetwork);
                                // The boolean from updateNetworkKey is only logged; connect runs
                                // whatever it returns.
                                connectionLog.add("updateNetworkKey returns " + ret);
                                try {
                                    smcConnMgr.connect(wifiNetwork);
                                } catch (SMCException se) {
                                    Log.i(TAG, se.getMessage());
                                }
                            }
                        }
                    }
                } else {
                    isAlert = true;
                    dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens CaptchaActivity with the page URL as the "url" extra; no result is expected.
     */
    private void DisplayCaptcha(String captchaUrl) {
        Intent captchaActivity = new Intent(getActivity(),
                CaptchaActivity.class);
        captchaActivity.putExtra("url", captchaUrl);
        startActivity(captchaActivity);
    }

    /**
     * Entry point for scan results. An empty list is ignored. If the network recorded in
     * activeWifiNet is no longer the active Wi-Fi, it is cleared so connectWifi may try again.
     * Example: activeWifiNet is "A" and the device is on "B", so it becomes null.
     */
    private void connectIpassWifi(ArrayList<SMCWiFiNetwork> networks, int numberOfAttempts) {
        if (networks.size() > 0) {
            if (activeWifiNet != null) {
                SMCNetwork activeNet = smcConnMgr.getActiveNetwork();
                if (activeNet instanceof SMCWiFiNetwork) {
                    SMCWiFiNetwork wifiInfo = (SMCWiFiNetwork) activeNet;
                    if (!activeWifiNet.getSsid().equals(wifiInfo.getSsid())) {
                        activeWifiNet = null;
                    }
                }
            }
            // After an outcome has been reached, further scan results start no more connect
            // attempts.
            if (!isAlert) {
                connectWifi(networks, numberOfAttempts);
            }
        }
    }


    /**
     * Receives network lists from the manager and turns each one into a connect attempt while the
     * SDK is activated.
     */
    private class NetworkAvailableListerner implements SMCConnectionManager.ISMCNetworksListener {

        @Override
        public void onNetworksAvailable(SMCNetworkList smcNetworkList, int numberOfActiveConnections) {
            try {
                if (SolleVel.isActivated()) {
                    // Enabled is the only WiFi state in which a scan result leads to a connect
                    // attempt; in any other state WiFi is switched on and the next scan result
                    // tries again.
                    if (smcConnMgr.getWiFiState() == WifiManager.WIFI_STATE_ENABLED) {
                        attamptCount = attamptCount + 1;
                        connectIpassWifi(smcNetworkList.getNetworkList(), attamptCount);
                    } else {
                        smcConnMgr.enableWiFi(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards status events to the fragment's own handler, dropping the reserved argument.
     */
    class ConnectionListener implements SMCConnectionManager.ISMCConnectionListener {

        @Override
        public void onConnectionStatusChanged(int connectionStatusCode, int errorCode, SMCNetwork smcNetwork,
                                              int connectionMode, int numberOfActiveConnections, Object reserved) {
            WifiConnectToIpass.this.onConnectionStatusChanged(connectionStatusCode, errorCode, smcNetwork,
                    connectionMode, numberOfActiveConnections);
        }

    }

    /**
     * Tries only the first scan entry whose SSID equals the target's, and only when no attempt is
     * already recorded in activeWifiNet. Ipass targets connect as they are. A non-ipass WPA target
     * goes through onConnectToWPA2 and then also through the connect call below. Other non-ipass
     * targets get the encrypted key, with a BSSID check for the SSIDs and prefixes known to the
     * application.
     */
    private void connectWifi(ArrayList<SMCWiFiNetwork> networks, int numberOfAttempts) {
        if (activeWifiNet == null) {
            if (HomeVpn.needConnectWifi != null) {
                for (SMCWiFiNetwork wifi : networks) {
                    if (wifi.getSsid().equals(HomeVpn.needConnectWifi.getSSID())) {
                        Log.d("Wifi_connecting", wifi.getSsid());
                        if (!HomeVpn.needConnectWifi.getIpassNetwork()) {
                            if (HomeVpn.needConnectWifi.getWPANetWork()) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                String id = prefs.getString("phone", null);
                                String pass = prefs.getString("pass", null);
                                UserInterface.onConnectToWPA2(getActivity(), HomeVpn.needConnectWifi.getSSID(), id, pass);
                            } else if (wifi.getSsid().equals(ShareGApplication.getNetworkSSID()) ||
                                    wifi.getSsid().startsWith(ShareGApplication.getMelreRen_networkSSID()) ||
                                    wifi.getSsid().startsWith(ShareGApplication.getWpa2SSIDPreFix())) {
                                Log.d("Melreren_BSSID", "Settings->" + wifi.getBssid());
                                Log.d("Melreren_BSSID", "Backend->" + HomeVpn.needConnectWifi.getBSSID());
                                // An empty stored BSSID accepts any access point with this SSID.
                                // Otherwise the scanned BSSID must match the stored one, ignoring
                                // case.
                                if (wifi.getBssid().equalsIgnoreCase(HomeVpn.needConnectWifi.getBSSID())
                                        || HomeVpn.needConnectWifi.getBSSID().equals("")) {
                                    String enKeyPass = HomeVpn.needConnectWifi.getEncryptedPassword();
                                    if (enKeyPass != null) {
                                        wifi.setWifiKey(enKeyPass);
                                    }

                                } else {
                                    // A BSSID mismatch ends the attempt at once: the timer is
                                    // stopped so it cannot report a second failure.
                                    cancelConnectTimer();
                                    isAlert = true;
                                    unableToConnectDiffBSSID();
                                    return;
                                }
                            } else {
                                String enKeyPass = HomeVpn.needConnectWifi.getEncryptedPassword();
                                if (enKeyPass != null) {
                                    wifi.setWifiKey(enKeyPass);
                                }

                            }
                        }
                        // The log is cleared so that it only holds events from this connect
                        // attempt.
                        connectionLog.clear();
                        // A detached or finishing activity means nobody can see the outcome, so no
                        // connect is issued.
                        if (getActivity() == null) return;
                        if (getActivity().isFinishing()) return;
                        try {
                            if (smcConnMgr != null) {
                                smcConnMgr.connect(wifi);
                                // Recorded only after connect returns without an exception; a
                                // thrown SMCException leaves activeWifiNet null so that the next
                                // scan result retries.
                                activeWifiNet = wifi;
                            }
                        } catch (SMCException se) {
                            se.printStackTrace();
                        }
                        return;
                    }
                }
            } else {
                // With no target there is nothing to connect to, so the sheet closes.
                isAlert = true;
                dismiss();
            }
        }
    }

    /**
     * Returns a new fragment with no arguments each time; the target is read from
     * HomeVpn.needConnectWifi.
     */
    public static WifiConnectToIpass getInstance() {
        WifiConnectToIpass fragmentHome = new WifiConnectToIpass();
        return fragmentHome;
    }

    /**
     * Creates the manager reference and receiver before onResume needs them, shows a
     * "Connecting..." progress that onDismiss hides, and defers the real work to onLoad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_connect_ipass, container, false);
        ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        // The transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(transparentDrawable);
        wifiHandler = new WifiHandler(getActivity());
        smcConnMgr = ConnInstanceManager.getInstance().getSMCConnManager();
        mReceiver = new ActivationResultReceiver();
        wifiConnectToIpass = this;
        UserInterface.showProgress("Connecting...", getActivity());
        initializeLoad();
        return view;
    }

    private void initializeLoad() {
        // The Handler belongs to the thread creating the view, so onLoad runs on that thread about
        // 500 ms later.
        new Handler().postDelayed(this::onLoad, 500);
    }

    /**
     * Asks Google Play services whether high-accuracy location settings are met. If the user can
     * fix them, the system dialog is started with request code 51, whose answer reaches
     * onActivityResultValue. Other outcomes are only logged, and no countdown is started on this
     * path.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The 10-second and 5-second intervals only shape the request whose settings are checked;
        // no location updates are requested.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(result1 -> {
            final Status status = result1.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // All location settings are satisfied. The client can
                    // initialize location requests here.
                    Log.i("HOMElocation", "All location settings are satisfied.");
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.i("HOMElocation",
                            "Location settings are not satisfied. Show the user a dialog to " + "upgrade location settings ");

                    try {
                        // Show the dialog by calling startResolutionForResult().
                        status.startResolutionForResult(getActivity(), 51);
                    } catch (IntentSender.SendIntentException e) {
                        Log.i("HOMElocation", "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.i("HOMElocation", "Location settings are inadequate, and cannot be " +
                            "fixed here. Dialog not created.");
                    break;
            }
        });

    }

    /**
     * Works through the prerequisites in order: location permission, then device location, then
     * SDK activation, then Wi-Fi state. Only the activated branch starts a countdown: 60000 ms for
     * an ipass target and 30000 ms otherwise. Any exception, such as a null needConnectWifi, is
     * only logged.
     */
    private void onLoad() {
        try {
            if (!HomeVpn.hasPermissions(getActivity(), PERMISSIONS)) {
                requestPermissions(PERMISSIONS, PERMISSION_ALL);
            } else {
                if (!HomeVpn.isLocationEnabled(SolleVel.getApplicationContext())) {
                    displayLocationSettingsRequest(getActivity());
                } else {
                    if (SolleVel.isActivated()) {
                        if (smcConnMgr.getWiFiState() == WifiManager.WIFI_STATE_ENABLED) {
                            // Passes attempt count 1 directly, without touching attamptCount.
                            connectIpassWifi(smcConnMgr.getNetworks().getNetworkList(), 1);
                            if (HomeVpn.needConnectWifi.getIpassNetwork()) {
                                dismissCheck(60000);
                            } else {
                                dismissCheck(30000);
                            }
                        } else {
                            // Once Wi-Fi is on, the connect attempt comes from the network
                            // listener's next scan result.
                            smcConnMgr.enableWiFi(true);
                            if (HomeVpn.needConnectWifi.getIpassNetwork()) {
                                dismissCheck(60000);
                            } else {
                                dismissCheck(30000);
                            }
                        }
                    } else {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        String phone = prefs.getString(Constants.PARSE_AUTH_PHONE, null);
                        // The username is the stored phone with Constants.IPASS_USERNAME appended.
                        // If activation succeeds, the receiver later starts the countdown.
                        activate("", phone + Constants.IPASS_USERNAME,
                                ShareGApplication.getIpassPwd(), "");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while Activate the IPass" + e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both location permissions have to be held to continue.
        if (requestCode == PERMISSION_ALL && grantResults.length > 0
                && HomeVpn.hasPermissions(getActivity(), PERMISSIONS)) {
            // The permissions are checked again instead of reading grantResults, so both must now
            // be held. onLoad then continues with the location-settings step.
            onLoad();
        } else {
            dismiss();
            UserInterface.showOKTitleAlert(getActivity(), "Warning",
                    "Can't connect to nearby hotspot, need to be allow for app location access.", false, null);
        }

    }

    /**
     * Reacts to the "result" extra of an activation broadcast. A missing extra reads as 0 and is
     * ignored.
     */
    private class ActivationResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int activationResult = intent.getIntExtra("result", 0);
                switch (activationResult) {
                    case 1:
                        // success
                        if (smcConnMgr.getWiFiState() == WifiManager.WIFI_STATE_ENABLED) {
                            // A shorter 15-second wait is used when Wi-Fi is already enabled;
                            // otherwise Wi-Fi is switched on and the wait is 30 seconds. In both
                            // cases, connecting is left to the network listener.
                            dismissCheck(15000);
                        } else {
                            smcConnMgr.enableWiFi(true);
                            dismissCheck(30000);
                        }
                        break;
                    case -1:
                        // Unable to activate
                        isAlert = true;
                        unableToConnect();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Must be called by the host with the activity result, because the location-settings dialog
     * returns there. Only request code 51 is handled.
     */
    public void onActivityResultValue(int requestCode, int resultCode, Intent data) {

        if (requestCode == 51) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // All required changes were successfully made
                    Log.i(TAG, "User agreed to make required location settings changes.");
                    // Runs the whole onLoad chain again now that location is on.
                    onLoad();
                    break;
                case Activity.RESULT_CANCELED:
                    // The user was asked to change settings, but chose not to
                    Log.i(TAG, "User chose not to make required location settings changes.");
                    // The sheet is closed before the warning is shown. Without device location it
                    // cannot continue.
                    dismiss();
                    UserInterface.showOKTitleAlert(getActivity(), "Warning",
                            "Can't connect to nearby hotspot, need to be enable device location.", false, null);
                    break;
            }
        }

    }
}
