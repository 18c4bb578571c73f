/*
 * Runs a bottom-sheet flow that gets the device onto one specific hotspot, the network held in
 * Splash.splash.needConnectWifi, through the SMC connection manager. onCreateView fetches the
 * manager and calls onLoad, which checks location permission, location settings and activation,
 * then either enables Wi-Fi or issues a connect and starts a ten-minute watch timer; an
 * "Activation.result" broadcast with result 1 starts the same watch. While the sheet is resumed, a
 * networks listener connects once the target SSID appears in a scan, and a connection listener
 * reacts to status changes, including browser login, captcha and terms prompts. Success on the
 * target SSID sends an analytics event, resumes the splash and dismisses the sheet; a timeout or a
 * different active network disconnects, reports the failure to the splash and dismisses. The
 * isAlert flag, shared by the timer, the listeners and the resume check, marks an outcome as
 * handled so that most later paths skip it.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Shown as a bottom sheet; instances come from getInstance, and all connection work starts from
 * onCreateView and onResume.
 */
public class WifiConnectToInFlight extends BottomSheetDialogFragment {
    /**
     * Fully qualified class name, used as the logcat tag for this class's own log lines.
     */
    private String TAG = WifiConnectToInFlight.class.getName();
    WifiHandler wifiHandler;
    /**
     * Per-attempt status history: cleared when connectWifi issues a connect, and handleWifiEvents
     * appends one line for each Wi-Fi status event.
     */
    private ArrayList<String> connectionLog = new ArrayList<>();
    private android.app.AlertDialog mBrowserLogonDialog;
    /**
     * The target network that a connect was issued to, or that was reported connected; while it is
     * non-null, connectWifi issues no further connects, and connectIpassWifi clears it once the
     * active Wi-Fi SSID differs from it.
     */
    private SMCWiFiNetwork activeWifiNet = null;
    /**
     * Assigned in onCreateView; onResume registers nothing while it is null, and the lifecycle
     * cleanup methods skip listener removal in that case.
     */
    private ISMCConnectionManager smcConnMgr;
    private ConnectionListener mConnectionListener;
    private NetworkAvailableListerner networkAvailableListerner;
    /**
     * attamptCount grows by one for each scan result delivered while Wi-Fi is enabled; retryCount
     * counts the 5-second re-checks that dismissCheck's onFinish schedules while the target SSID
     * is active but not yet connected.
     */
    private int attamptCount = 0,retryCount = 0;
    private ActivationResultReceiver mReceiver;
    /**
     * Becomes true once an outcome has been handled (success, failure or a plain dismiss); the
     * resume check, the timer callbacks and the CONNECTED branch of updateStatus act only while it
     * is false.
     */
    private Boolean isAlert = false;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static int PERMISSION_ALL = 23;
    /**
     * Set in onCreateView to the instance whose view was created most recently.
     */
    public static WifiConnectToInFlight wifiConnectToIpass;
    /**
     * Both location permissions; onLoad requests them before any scan or connect, and
     * onRequestPermissionsResult continues only when both are held.
     */
    public static String[] PERMISSIONS = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public void onResume() {
        super.onResume();
        // Without a connection manager there is nothing to listen to, so the whole resume check is
        // skipped.
        if (smcConnMgr != null) {
            // Fresh listener objects are made on each resume; onPause removes the previous ones,
            // so only one pair is registered at a time.
            mConnectionListener = new ConnectionListener();
            networkAvailableListerner = new NetworkAvailableListerner();
            smcConnMgr.registerConnectionStatusListener(mConnectionListener);
            smcConnMgr.registerNetworksListener(networkAvailableListerner);
            IntentFilter filter = new IntentFilter();
            // Action of the activation result broadcast, handled by ActivationResultReceiver.
            filter.addAction("Activation.result");
            // The receiver is re-registered on every resume, replacing any earlier registration,
            // and is removed when the sheet is dismissed.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
            // Checks right away whether the device is already on the target hotspot, for example
            // after returning from system settings, the browser login page or the captcha screen,
            // since the status callback may have fired while paused.
            SMCNetwork network = smcConnMgr.getActiveNetwork();
            // Skipped once an outcome is handled, so returning to the sheet does not repeat
            // success handling.
            if (network instanceof SMCWiFiNetwork && !isAlert) {
                SMCWiFiNetwork wifi = (SMCWiFiNetwork) network;
                // With no target network there is nothing to wait for, so the else branch just
                // marks the flow handled and closes the sheet.
                if (Splash.splash.needConnectWifi != null) {
                    if (wifi.getSsid().equals(Splash.splash.needConnectWifi.getSsid())) {
                        if (UserInterface.netWorkConnected(wifi.getConnectionStatus())) {
                            // The flag is set before the success steps so that timer ticks or
                            // listener callbacks arriving afterwards do not send the event or
                            // resume the splash a second time.
                            isAlert = true;
                            finishToConnect();
                            // Clears the application-wide callback flag, then resumes the splash
                            // screen so its own flow continues on the new connection.
                            ShareGApplication.isCallBack = false;
                            Splash.splash.splashLanch.onResume();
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
     * Sends the "Connected from No Lte" analytics event; the build, version, user key and hotspot
     * SSID go in a nested Properties object under "Event Properties".
     */
    public void finishToConnect() {
        try {
            Properties segmentProperties =   new Properties();
            Properties properties = new Properties();
            properties.put("Build Type", "production");
            properties.put("Version", ShareGApplication.getVersion());
            properties.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Hotspot_name", Splash.splash.needConnectWifi.getSsid());
            segmentProperties.put("Event Properties",properties);
            segmentProperties.put("Event Description","Connected from No Lte");
            segmentProperties.put("Screen Name","No Lte");
            UserInterface.addSegmentSceenProperties("Connected from No Lte",segmentProperties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        // Only the two manager listeners are removed here; the activation receiver stays
        // registered until the sheet is dismissed.
        super.onPause();
        if (smcConnMgr != null) {
            try {
                if (mConnectionListener != null)
                    smcConnMgr.removeConnectionListener(mConnectionListener);
                if (networkAvailableListerner != null)
                    smcConnMgr.removeNetworksListener(networkAvailableListerner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds only the most recently started timer, since each dismissCheck call replaces it;
     * cancelConnectTimer can therefore stop only that one.
     */
    CountDownTimer connectTimer = null;

    /**
     * Starts a countdown of the given length that checks once per second for a connection to the
     * target SSID; for example 600000 ms gives about 600 checks over ten minutes before onFinish
     * makes the final decision.
     */
    public void dismissCheck(final long milisecond_left) {
        connectTimer = new CountDownTimer(milisecond_left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // A null activity means the fragment is detached, so the tick does nothing.
                    if (getActivity() != null) {
                        if (isAlert != null) {
                            // Before activation the manager has no useful active network, so ticks
                            // do nothing.
                            if (SolleVel.isActivated()) {
                                if (!isAlert) {
                                    SMCNetwork network = smcConnMgr.getActiveNetwork();
                                    if (network instanceof SMCWiFiNetwork) {
                                        SMCWiFiNetwork wifi = (SMCWiFiNetwork) network;
                                        if (Splash.splash.needConnectWifi != null) {
                                            if (wifi.getSsid().equals(Splash.splash.needConnectWifi.getSsid())) {
                                                if (UserInterface.netWorkConnected(wifi.getConnectionStatus())) {
                                                    isAlert = true;
                                                    finishToConnect();
                                                    ShareGApplication.isCallBack = false;
                                                    Splash.splash.splashLanch.onResume();
                                                    // Cancelling on success stops further ticks and the
                                                    // onFinish decision; onFinish would also skip
                                                    // because isAlert is now true.
                                                    cancelConnectTimer();
                                                    dismiss();
                                                }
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

            @Override
            public void onFinish() {
                // Runs when a countdown expires without a tick having seen success, and picks
                // between success, another short retry and failure.
                try {
                    if (getActivity() != null) {
                        if (isAlert != null) {
                            if (SolleVel.isActivated()) {
                                if (!isAlert) {
                                    SMCNetwork network = smcConnMgr.getActiveNetwork();
                                    if (network instanceof SMCWiFiNetwork) {
                                        SMCWiFiNetwork wifi = (SMCWiFiNetwork) network;
                                        if (Splash.splash.needConnectWifi != null) {
                                            // Logs the SSID and raw status of the active Wi-Fi
                                            // before deciding.
                                            Log.d("Network_SSID_status", wifi.getSsid() + " , " + wifi.getConnectionStatus());
                                            if (wifi.getSsid().equals(Splash.splash.needConnectWifi.getSsid())
                                                    && UserInterface.netWorkConnected(wifi.getConnectionStatus())) {
                                                isAlert = true;
                                                finishToConnect();
                                                ShareGApplication.isCallBack = false;
                                                Splash.splash.splashLanch.onResume();
                                                dismiss();
                                            } else if (wifi.getSsid().equals(Splash.splash.needConnectWifi.getSsid())) {
                                                // retryCount runs 0 to 5 here, so six 5-second
                                                // re-checks (about 30 seconds) are made; on the
                                                // seventh expiry retryCount is 6 and the flow fails.
                                                if (retryCount <= 5) {
                                                    retryCount++;
                                                    dismissCheck(5000);
                                                } else {
                                                    isAlert = true;
                                                    unableToConnect();
                                                }
                                            } else {
                                                isAlert = true;
                                                unableToConnect();
                                            }
                                        } else {
                                            isAlert = true;
                                            dismiss();
                                        }
                                    } else {
                                        Log.d("Network_SSID_status", "onFinish");
                                        isAlert = true;
                                        unableToConnect();
                                    }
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

    /**
     * Does nothing when no timer has been started yet.
     */
    void cancelConnectTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
        }
    }

    /**
     * Disconnects the active Wi-Fi only when the manager reports it as an Ipass network, starts
     * RemoveNetworkTask in every case, then writes two event-file records; the local network stays
     * null unless a disconnect was issued.
     */
    private void disconnectWifi() {
        SMCWiFiNetwork network = null;
        try {
            SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
            if (activeNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork wifiNetwork = (SMCWiFiNetwork) activeNetwork;
                if (wifiNetwork.isIpassNetwork()) {
                    smcConnMgr.disconnect(wifiNetwork);
                    network = wifiNetwork;
                }
            }
            // Runs whether or not a disconnect was issued above.
            new RemoveNetworkTask(getActivity()).execute("");
            try {
                Properties segmentProperties =   new Properties();
                Properties properties = new Properties();
                properties.put("Build Type", "production");
                properties.put("Version", ShareGApplication.getVersion());
                properties.put("User_key", ShareGApplication.getUniqueID());
                segmentProperties.put("Event Properties",properties);
                segmentProperties.put("Reason For Disconnect", "Unable to connect from connect button clicked");
                segmentProperties.put("methodName", "disconnectWifi");
                segmentProperties.put("className", getClass().getName());
                // If the target network is null this throws; the inner catch drops only this first
                // record, and the outer record below is still written.
                segmentProperties.put("SSID", Splash.splash.needConnectWifi.getSsid());
                LogsUtil.writeToEventFile("Network disconnect from Melreren",segmentProperties);
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (SMCException e) {
            e.printStackTrace();
        }
        try {
            Properties segmentProperties =   new Properties();
            Properties properties = new Properties();
            properties.put("Build Type", "production");
            properties.put("Version", ShareGApplication.getVersion());
            properties.put("User_key", ShareGApplication.getUniqueID());
            segmentProperties.put("Event Properties",properties);
            segmentProperties.put("Reason For Disconnect", "Connecting SSID  not success wait more then 30 seconds");
            segmentProperties.put("methodName", "disconnectWifi");
            segmentProperties.put("className", getClass().getName());
            // Network details are added only for the network that was actually disconnected;
            // otherwise the record just states that it was not an Ipass network.
            if (network != null) {
                segmentProperties.put("SSID", network.getSsid());
                // The logged value is the reported signal level plus 135, so a level of -70 is
                // logged as 65.
                segmentProperties.put("Signal Level", network.getSignalLevel() + 135);
                segmentProperties.put("Is IpassNetwork", network.isIpassNetwork());
                segmentProperties.put("Usage Type", network.getUsageType());
                segmentProperties.put("Connection Status", UserInterface.getConnectionMessage(network.getConnectionStatus()));
            } else {
                segmentProperties.put("Is IpassNetwork", false);
            }
            LogsUtil.writeToEventFile("Network disconnect from Melreren",segmentProperties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one prompt: a new dialog is built when none exists or the last one is closed,
     * and a dialog that is still showing is only retitled with the new SSID.
     */
    public void showBrowserLoginDialog(final String ssid) {
        // Create the dialog if required
        if (mBrowserLogonDialog == null || !mBrowserLogonDialog.isShowing()) {
            // OK opens the browser login page for this SSID; Cancel only closes the dialog.
            mBrowserLogonDialog = new android.app.AlertDialog.Builder(getActivity()).setTitle(ssid).setMessage(getString(R.string.PromptBrowserLogon)).
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // what happens when the OK button is clicked
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            launchBrowserLoginPage(ssid);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // what happens when the Cancel button is clicked
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).create();
        } else {
            mBrowserLogonDialog.setTitle(ssid);
        }

        mBrowserLogonDialog.show();
    }

    /**
     * Opens BrowserLoginActivity with the SSID under "network" and a fixed address under
     * "browser_url", started for a result with request code 11.
     */
    private void launchBrowserLoginPage(String ssid) {
        Intent intent = new Intent(getActivity(), BrowserLoginActivity.class);
        intent.putExtra("network", ssid);
        intent.putExtra("browser_url", "http://sniff.gslb.i-pass.com/");
        // Clear activities above an existing instance
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 11);
    }

    /**
     * Reports a failed attempt: reads the status message of the target network, disconnects, sends
     * the failure analytics event, tells the splash, then closes the sheet.
     */
    private void unableToConnect() {
        // Stays empty when the active network is not the target SSID or when reading it fails.
        String connMsg = "";
        try {
            // The message is read before disconnectWifi runs, since that call disconnects the very
            // network whose status is described.
            SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
            if (activeNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork wifi = (SMCWiFiNetwork) activeNetwork;
                if (Splash.splash.needConnectWifi != null) {
                    if (wifi.getSsid().equals(Splash.splash.needConnectWifi.getSsid())) {
                        connMsg = UserInterface.getConnectionMessage(wifi.getConnectionStatus());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        disconnectWifi();
        try {
            Properties segmentProperties =   new Properties();
            Properties properties = new Properties();
            properties.put("Build Type", "production");
            properties.put("Version", ShareGApplication.getVersion());
            properties.put("User_key", ShareGApplication.getUniqueID());
            // A null target network throws here; the catch below skips the event but the splash is
            // still told.
            properties.put("Hotspot_name", Splash.splash.needConnectWifi.getSsid());
            segmentProperties.put("Event Properties",properties);
            segmentProperties.put("Event Description","Failed to Connect from No Lte");
            segmentProperties.put("Screen Name","No Lte");
            UserInterface.addSegmentSceenProperties("Failed to Connect from No Lte",segmentProperties);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The splash callback is optional; when it is null only the disconnect, the analytics
        // event and the dismiss happen.
        if (Splash.splash.splashLanch != null) {
            Splash.splash.splashLanch.unableToConnect(connMsg);
        }
        // Dismissing triggers onDismiss, which stops the timer and removes the listeners and
        // receiver.
        dismiss();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Main cleanup point: hides the progress shown in onCreateView, removes both listeners,
        // stops the timer and unregisters the activation receiver.
        super.onDismiss(dialog);
        UserInterface.hideProgress(getActivity());
        if (smcConnMgr != null) {
            try {
                if (mConnectionListener != null)
                    smcConnMgr.removeConnectionListener(mConnectionListener);
                if (networkAvailableListerner != null)
                    smcConnMgr.removeNetworksListener(networkAvailableListerner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cancelConnectTimer();
        // The context is null once the fragment is detached, so the receiver cannot be
        // unregistered then.
        if (mReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners once more in case the sheet was destroyed without a dismiss or
        // pause having removed them.
        if (smcConnMgr != null) {
            try {
                if (mConnectionListener != null)
                    smcConnMgr.removeConnectionListener(mConnectionListener);
                if (networkAvailableListerner != null)
                    smcConnMgr.removeNetworksListener(networkAvailableListerner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Activate **/
    private void activate(String partnerID, String username, String password, String realm) {
        // Partner id, username, password and realm go into one credential; no timer is started
        // here, and the flow goes on only when an "Activation.result" broadcast reaches mReceiver.
        SMCCredential credential = new SMCCredential(partnerID, username, password, realm);
        try {
            ActivationManager.getInstance().activate(credential);
        } catch (SMCException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each networks callback increments attamptCount. It only connects when getWiFiState() returns
     * WIFI_STATE_ENABLED; for any other state it asks for Wi-Fi to be enabled and waits for a later
     * callback.
     */
    private class NetworkAvailableListerner implements SMCConnectionManager.ISMCNetworksListener {
        @Override
        public void onNetworksAvailable(SMCNetworkList networkList, int status) {
            try {
                // Scan results are ignored until activation is done.
                if (SolleVel.isActivated()) {
                    if (smcConnMgr.getWiFiState() == WifiManager.WIFI_STATE_ENABLED) {
                        attamptCount = attamptCount + 1;
                        // Passes the scanned Wi-Fi list and the running count to connectIpassWifi.
                        connectIpassWifi(networkList.getNetworkList(), attamptCount);
                    } else {
                        // Turns Wi-Fi on; the connect waits for the next scan delivered after
                        // Wi-Fi is enabled.
                        smcConnMgr.enableWiFi(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter that forwards every status change to the outer class and drops the tag argument.
     */
    class ConnectionListener implements SMCConnectionManager.ISMCConnectionListener {

        @Override
        public void onConnectionStatusChanged(int connectionStatus, int networkError, SMCNetwork network, int connectionMode, int restriction, Object tag) {
            WifiConnectToInFlight.this.onConnectionStatusChanged(connectionStatus, networkError, network, connectionMode, restriction);
        }

    }

    /**
     * Handle Connection Status, Error code
     * <p>
     * <p>
     * Handle Connection mode
     */
    private void onConnectionStatusChanged(int connectionStatus, int networkError, SMCNetwork activeNetwork, int connectionMode, int restriction) {
        // Handles one status change: first records the target network as the active one once it is
        // connected, then for Wi-Fi runs status handling, event handling and tracking in that
        // order.
        try {
            SMCWiFiNetwork wifi;
            StringBuilder logTxt = new StringBuilder();
            if (activeNetwork instanceof SMCWiFiNetwork) {
                wifi = (SMCWiFiNetwork) activeNetwork;
                // A missing target network ends the flow with a plain dismiss.
                if (Splash.splash.needConnectWifi != null) {
                    if (wifi.getSsid().equals(Splash.splash.needConnectWifi.getSsid())) {
                        if (UserInterface.netWorkConnected(connectionStatus)) {
                            // Setting this makes connectWifi skip further connects while this
                            // network stays active.
                            activeWifiNet = wifi;
                        }
                    }
                }else {
                    isAlert = true;
                    dismiss();
                }
            }

            if (activeNetwork instanceof SMCWiFiNetwork) { //WI-FI Mode
                wifi = (SMCWiFiNetwork) activeNetwork;
                logTxt.append(wifi.getSsid()).append(" : ").append(Utils.getConnectionStatusString(wifi.getConnectionStatus()));

                // Score 0 is passed because only Wi-Fi events reach this call.
                updateStatus(connectionStatus, networkError, activeNetwork, connectionMode, 0);
                // Runs after updateStatus, so on a status that updateStatus ends with dismiss the
                // event handling still happens.
                handleWifiEvents(connectionStatus, (SMCWiFiNetwork) activeNetwork);

                // Track the connection event.
                NetClientTracker.getInstance(getActivity()).sendEvent("Connection", "Connected", wifi.toString(), (long) 1);
            }
            logTxt.append(" -> ").append("ConnectionStatusCode:").append(connectionStatus)
                    .append(" : ").append(Utils.getConnectionStatusString(connectionStatus))
                    .append("; Error:").append(Utils.getErrorString(networkError)).append("; ")
                    .append(Utils.getConnectionModeString(connectionMode));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only in USER and AUTO modes: login-type statuses prompt for browser login, and
     * CONNECTED on the target SSID ends the flow as a success; other network types log an error
     * and return.
     */
    private void updateStatus(int connectionStatusCode, int networkError, SMCNetwork currentActiveNetwork, int connectionMode, float score) {
        SMCWiFiNetwork wifiNetwork;
        if (currentActiveNetwork instanceof SMCWiFiNetwork) {
            wifiNetwork = (SMCWiFiNetwork) currentActiveNetwork;
        } else if (currentActiveNetwork instanceof SMCMobileNetwork) {
            // Mobile networks pass the type check with no Wi-Fi object.
            wifiNetwork = null;
        } else {
            com.sollevel.util.Log.e(TAG, "unknown instance type");
            return;
        }

        // Only status updates in the USER and AUTO connection modes are handled here
        if (connectionMode == SMCStatusCode.ConnectionMode.USER || connectionMode == SMCStatusCode.ConnectionMode.AUTO) {
            switch (connectionStatusCode) {
                // These three statuses all lead to the browser login prompt, which
                // DisplayBrowserLogin shows only for usage type 2.
                case SMCStatusCode.ConnectionStatusCode.WALLED_GARDEN:
                case SMCStatusCode.ConnectionStatusCode.PERIODIC_SERVICE_CHECK:
                case SMCStatusCode.ConnectionStatusCode.LOGIN_FAILED:
                    DisplayBrowserLogin(wifiNetwork.getSsid(), wifiNetwork.getUsageType());
                    break;
                case SMCStatusCode.ConnectionStatusCode.CONNECTED:
                    if (Splash.splash.needConnectWifi != null) {
                        // Unlike the other checks here, the SSID match ignores case, so "Cafe"
                        // matches "CAFE"; the isAlert check keeps success from running twice.
                        if (wifiNetwork.getSsid().equalsIgnoreCase(Splash.splash.needConnectWifi.getSsid()) && !isAlert) {
                            isAlert = true;
                            finishToConnect();
                            ShareGApplication.isCallBack = false;
                            Splash.splash.splashLanch.onResume();
                            dismiss();
                        }
                    } else {
                        // Without a target network the sheet closes without a success event.
                        isAlert = true;
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void DisplayBrowserLogin(String ssid, int usageType) {
        // Only usage type 2 gets the prompt; every other usage type is ignored here.
        if (usageType == 2) {
            showBrowserLoginDialog(ssid);
        }
    }


    /**
     * Handles prompts the network asks for during login, and records one log line per event
     * whatever the status.
     */
    private void handleWifiEvents(int connectionStatus, SMCWiFiNetwork network) {
        String logTxt = "Received WiFi Connection Status:" + network.getSsid() + "->" + Utils.getConnectionStatusString(connectionStatus);

        switch (connectionStatus) {
            // Only logged; failure is decided by the timer, not by this event.
            case SMCStatusCode.ConnectionStatusCode.DISCONNECTED:
                Log.i(TAG, "Show offline");
                break;
            case SMCStatusCode.ConnectionStatusCode.WIFI_KEY_REQUIRED:
                Log.i(TAG, "WIFI Key required");
                // Both the key-required and the key-invalid cases go to createWifiKeyDialog, which
                // closes the sheet.
                createWifiKeyDialog(network, false);
                break;
            case SMCStatusCode.ConnectionStatusCode.WIFI_KEY_INVALID:
                Log.i(TAG, "WIFI Key invalid");
                createWifiKeyDialog(network, true);
                break;
            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING:
                Log.i(TAG, "Show web page");
                // Captcha pages open in their own activity; onResume checks the connection again
                // when the user comes back.
                DisplayCaptcha(network.getCaptchaUrl());
                break;
            case SMCStatusCode.ConnectionStatusCode.TC_ACCEPTANCE_REQUIRED:
                //Show T&C Dialog
                displayTncMessage(network.getTncMessage());
                break;
            default:
                break;
        }
        connectionLog.add(logTxt);
    }

    /**
     * Shows the network's terms text and passes the user's choice to setTncAccepted; the dialog
     * cannot be cancelled, so the login continues only once a button is pressed.
     */
    private void displayTncMessage(String tncMessage) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity())
                .setMessage(tncMessage)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Continue network login
                        smcConnMgr.setTncAccepted(true);
                    }
                })
                .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Stop network login
                        smcConnMgr.setTncAccepted(false);
                    }
                })
                .setCancelable(false);

        android.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Asks for no key: it marks the flow handled and closes the sheet, so no failure is reported
     * to the splash.
     */
    private void createWifiKeyDialog(final SMCWiFiNetwork network, boolean invaliedColdedKey) {

        isAlert = true;
        dismiss();
    }


    /**
     * Starts CaptchaActivity with the page URL under "url", without waiting for a result.
     */
    private void DisplayCaptcha(String captchaUrl) {
        Intent intent = new Intent(getActivity(), CaptchaActivity.class);
        intent.putExtra("url", captchaUrl);
        startActivity(intent);
    }


    /**
     * An empty scan list does nothing; otherwise a stale activeWifiNet is cleared before
     * connectWifi runs.
     */
    private void connectIpassWifi(ArrayList<SMCWiFiNetwork> networkList, int AttcountNo) {
        if (networkList.size() > 0) {
            if (activeWifiNet != null) {
                SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
                if (activeNetwork instanceof SMCWiFiNetwork) {
                    SMCWiFiNetwork wifiNetwork = (SMCWiFiNetwork) activeNetwork;
                    // Example: activeWifiNet is "A" but the device is now on "B", so the record is
                    // cleared and connectWifi may connect to the target again.
                    if (!activeWifiNet.getSsid().equals(wifiNetwork.getSsid())) {
                        activeWifiNet = null;
                    }
                }
            }
            connectWifi(networkList, AttcountNo);
        }
    }

    /**
     * Connects to the first scanned network whose SSID exactly equals the target, at most once
     * while activeWifiNet is set; when no scanned SSID matches, nothing happens and the next scan
     * tries again.
     */
    private void connectWifi(ArrayList<SMCWiFiNetwork> networkList, int attamptCount) {
        if (activeWifiNet != null)
            return;

        if (Splash.splash.needConnectWifi != null) {
            for (SMCWiFiNetwork wifi : networkList) {
                if (wifi.getSsid().equals(Splash.splash.needConnectWifi.getSsid())) {
                    connectionLog.clear();
                    // A missing or finishing activity stops the connect, since the flow's dialogs
                    // and screens need it.
                    if (getActivity() == null)
                        return;
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        if (smcConnMgr != null) {
                            smcConnMgr.connect(wifi);
                            // Recorded only when connect returned without throwing, so a failed
                            // connect is retried on a later scan.
                            activeWifiNet = wifi;
                        }
                    } catch (SMCException e) {
                        e.printStackTrace();
                    }
                    // Stops after the first match whether or not the connect succeeded.
                    return;
                }
            }
        } else {
            // With no target network there is nothing to connect to, so the sheet closes.
            isAlert = true;
            dismiss();
        }
    }

    /**
     * Handles "Activation.result" broadcasts from the local broadcaster. A result of -1 counts as
     * failure. A result of 1 starts the ten-minute watch, enabling Wi-Fi first if it is not
     * enabled. Any other value, including a missing extra (which defaults to 0), is ignored.
     */
    private class ActivationResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The extra defaults to 0 when absent, which neither case below handles.
                int resultCode = intent.getIntExtra("result", 0);
                switch (resultCode) {
                    case -1:
                        isAlert = true;
                        unableToConnect();
                        break;
                    case 1:
                        // Both branches start the same ten-minute watch; turning Wi-Fi on first
                        // just lets the networks listener receive scans and connect.
                        if (smcConnMgr.getWiFiState() != WifiManager.WIFI_STATE_ENABLED) {
                            smcConnMgr.enableWiFi(true);
                            dismissCheck(600000);
                        } else {
                            dismissCheck(600000);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns a new fragment on every call; the static reference is set only once its view is
     * created.
     */
    public static WifiConnectToInFlight getInstance() {
        return new WifiConnectToInFlight();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_connect_ipass, container, false);
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.TRANSPARENT);
        // Makes the sheet window background transparent so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(colorDrawable);

        wifiHandler = new WifiHandler(getActivity());

        // Connection Manager;
        smcConnMgr = ConnInstanceManager.getInstance().getSMCConnManager();
        // Created here and registered in onResume, which the fragment lifecycle runs after
        // onCreateView.
        mReceiver = new ActivationResultReceiver();

        // Published before onLoad, so it is set even if onLoad fails.
        wifiConnectToIpass = this;

        onLoad();

        // Stays shown until onDismiss hides it.
        UserInterface.showProgress("Connecting...", getActivity());

        return view;
    }


    /**
     * Asks Google Play services whether the location settings suit a high-accuracy request at
     * 10-second intervals (5 seconds at fastest); setAlwaysShow makes the system dialog appear
     * when a change is needed.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(locationSettingsResult -> {
            final Status status = locationSettingsResult.getStatus();

            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.i("HOMElocation", "All location settings are satisfied.");
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.i("HOMElocation", "Location settings are not satisfied. Show the user a dialog to " +
                            "upgrade location settings ");
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the result
                        // in onActivityResult().
                        status.startResolutionForResult(getActivity(), 51);
                    } catch (IntentSender.SendIntentException e) {
                        Log.i("HOMElocation", "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.i("HOMElocation", "Location settings are inadequate, and cannot be fixed here. Dialog " +
                            "not created.");
                    break;
            }
        });
    }

    /**
     * On KitKat and later reads LOCATION_MODE; if that setting is missing, locationMode stays 0,
     * which equals LOCATION_MODE_OFF, so the method returns false. Older versions count location
     * as on when any provider is listed.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }


    }

    /**
     * Decides the next step in a fixed order: location permission, then device location, then
     * activation, and only then Wi-Fi enable or connect, each with the ten-minute watch.
     */
    private void onLoad(){
        try{
            if (!HomeVpn.hasPermissions(getActivity(), PERMISSIONS)) {
                // The answer arrives in onRequestPermissionsResult, which calls onLoad again when
                // both permissions are granted.
                requestPermissions(PERMISSIONS, PERMISSION_ALL);
            }
            else{
                if (!isLocationEnabled(SolleVel.getApplicationContext())) {
                    // The flow pauses here until the settings result comes back through
                    // onActivityResultValue.
                    displayLocationSettingsRequest(getActivity());
                } else {
                    if (SolleVel.isActivated()) {
                        if (smcConnMgr.getWiFiState() != WifiManager.WIFI_STATE_ENABLED) {
                            smcConnMgr.enableWiFi(true);
                            // No connect is issued yet; the networks listener connects once scans
                            // arrive with Wi-Fi on.
                            dismissCheck(600000);
                        } else {
                            // Tries the networks the manager already knows right away, with
                            // attempt number 1, instead of waiting for the next scan.
                            connectIpassWifi(smcConnMgr.getNetworks().getNetworkList(), 1);
                            dismissCheck(600000);
                        }
                    } else {
                        // Username is the stored phone number followed by
                        // Constants.IPASS_USERNAME; if no phone number is stored, getString
                        // returns null and the concatenation starts with the text "null". Partner
                        // id and realm are empty.
                        activate("", PreferenceManager.getDefaultSharedPreferences(getActivity()).
                                getString(Constants.PARSE_AUTH_PHONE, null) + Constants.IPASS_USERNAME, ShareGApplication.getIpassPwd(), "");
                    }
                }
            }
        }catch (Exception e){
            // Any failure is only logged, leaving the sheet open with its progress indicator.
            Log.e(TAG,"Error while Activate the IPass" + e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                              String[] permissions, int[] grantResults) {
        // Both location permissions have to be held to continue.
        if (requestCode == PERMISSION_ALL && grantResults.length > 0 && HomeVpn.hasPermissions(getActivity(), PERMISSIONS)) {
            // Runs the whole chain again, so device location and activation are checked next.
            onLoad();
        } else {
            // Closes the sheet first, then shows the warning on the hosting activity.
            dismiss();
            UserInterface.showOKTitleAlert(getActivity(),"Warning","Can't connect to nearby hotspot, need to be allow for app location access.",false,null);
        }
    }

    /**
     * Not a framework override; it handles only request code 51 from the location settings dialog
     * and ignores other codes.
     */
    public void onActivityResultValue(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        if (requestCode == 51) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.i(TAG, "User agreed to make required location settings changes.");
                    // Runs onLoad again, which rechecks device location before going on.
                    onLoad();
                    break;
                case Activity.RESULT_CANCELED:
                    Log.i(TAG, "User chose not to make required location settings changes.");
                    // Refusal ends the flow: the sheet closes and a warning explains that device
                    // location must be turned on.
                    dismiss();
                    UserInterface.showOKTitleAlert(getActivity(),"Warning","Can't connect to nearby hotspot, need to be enable device location.",false,null);
                    break;
            }
        }
    }
}
