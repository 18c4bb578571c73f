/*
 * Runs a bottom-sheet dialog that joins one chosen offline hotspot,
 * OfflineHotspotsView.needOfflineConnectWifi, and closes itself on success or failure.
 * onCreateView takes the SMC connection manager and calls onLoad. onLoad clears location
 * permission and location settings, then either activates SolleVel or, if it is already activated,
 * makes a connect attempt and starts a CountDownTimer deadline. Scan results reach
 * connectIpassWifi and connectWifi through NetworkAvailableListerner, status changes arrive
 * through ConnectionListener, and activation outcomes arrive as an Activation.result local
 * broadcast. The isAlert flag is the shared end state: success dismisses the parent
 * OfflineHotspotsView screen, failure disconnects and calls its unableToConnect, and once either
 * has happened the guarded paths do nothing.
 */
package co.quadano.sdk.ui.fragments;

import android.Manifest;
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
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.core.ActivationManager;
import co.quadano.sdk.core.ConnInstanceManager;
import co.quadano.sdk.network.RemoveNetworkTask;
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
import com.parse.ParseInstallation;
import com.segment.analytics.Properties;
import com.sollevel.util.Log;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.net.util.Base64;

/**
 * Created through getInstance. It is only wired to the SMC manager once its view has been created,
 * which is why lifecycle callbacks check smcConnMgr for null.
 */
public class OfflineConnectToWifi extends BottomSheetDialogFragment {

    private String TAG = OfflineConnectToWifi.class.getName();
    /**
     * Taken from ConnInstanceManager in onCreateView and shared by every listener, the timer and
     * the connect methods; it is null until the view exists.
     */
    private ISMCConnectionManager smcConnMgr;
    /**
     * Both listeners are created anew and registered on every onResume, and removed again in
     * onPause, onDismiss and onDestroy.
     */
    private ConnectionListener mConnectionListener;
    private NetworkAvailableListerner networkAvailableListerner;
    WifiHandler wifiHandler;
    /**
     * Text trail of WiFi status events and key-update results; connectWifi clears it just before
     * each connect call, so it holds only entries from the latest attempt.
     */
    private ArrayList<String> connectionLog = new ArrayList();
    /**
     * Target network this sheet has asked to join or has seen connected. While it is non-null
     * connectWifi starts no new connect, and connectIpassWifi resets it when the device's active
     * WiFi has a different SSID.
     */
    private SMCWiFiNetwork activeWifiNet = null;
    /**
     * Counts scan callbacks received while WiFi was enabled; it is incremented in
     * NetworkAvailableListerner and passed down with each attempt.
     */
    private int attamptCount = 0;
    /**
     * End-state flag, set to true on the first success or failure; after that the timer checks,
     * the status handler and new connect attempts skip their work.
     */
    private Boolean isAlert = false;
    /**
     * Number of 5-second deadline extensions used. It is only ever incremented, so the limit of
     * six applies across every dismissCheck run of this instance.
     */
    int retryCount = 0;
    /**
     * Points to the instance whose view was created most recently; getInstance neither reads nor
     * sets it.
     */
    public static OfflineConnectToWifi wifiConnectToIpass = null;
    /**
     * Latest deadline timer. dismissCheck replaces it on every call, and cancelConnectTimer
     * cancels only the one referenced here.
     */
    CountDownTimer connectTimer = null;

    /**
     * Request code for the permission request; onRequestPermissionsResult resumes loading only
     * when it sees this code.
     */
    public static int PERMISSION_ALL  = 23;
    /**
     * Both location permissions must be held before onLoad goes past its first step.
     */
    public static String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};


    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered here rather than in onCreateView because onPause removes them,
        // and a resumed sheet must receive events again.
        if (smcConnMgr != null) {
            mConnectionListener = new OfflineConnectToWifi.ConnectionListener();
            networkAvailableListerner = new OfflineConnectToWifi.NetworkAvailableListerner();
            smcConnMgr.registerConnectionStatusListener(mConnectionListener);
            smcConnMgr.registerNetworksListener(networkAvailableListerner);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("Activation.result");
            // Unregistering first keeps the same receiver from being registered twice when the
            // sheet resumes more than once. It stays registered through onPause and is only
            // removed in onDismiss.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);
            // Covers a connection that completed while the sheet was paused, for example while
            // CaptchaActivity was in front: if the target SSID is already connected, the success
            // path runs at once.
            SMCNetwork network = smcConnMgr.getActiveNetwork();
            if (network instanceof SMCWiFiNetwork  && !isAlert) {
                SMCWiFiNetwork wifi = (SMCWiFiNetwork) network;
                if (wifi.getSsid().equals(OfflineHotspotsView.needOfflineConnectWifi.ssid)) {
                    boolean connected = UserInterface.netWorkConnected(wifi.getConnectionStatus());
                    if (connected) {
                        // Success path: mark the end state, clear ShareGApplication.isCallBack,
                        // close the parent hotspot screen and then this sheet.
                        isAlert = true;
                        ShareGApplication.isCallBack = false;
                        OfflineHotspotsView.offlineHotspotsView.dismissScreen();
                        this.dismiss();
                    }
                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the SMC listeners are removed here. The activation receiver stays registered, so an
        // Activation.result broadcast sent while the sheet is paused still reaches it.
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
     * Starts a deadline of millisInFuture that polls the active network once per second. For a
     * target whose getIpassNetwork is false, onLoad passes 30000 ms. If the target is still not
     * connected when that ends and retryCount is 0, retryCount becomes 1 and a 5000 ms timer
     * starts. This repeats while retryCount is 0 through 5, so six extensions add 30 s, and the
     * finish that sees retryCount 6 calls unableToConnect.
     */
    public void dismissCheck(long millisInFuture){
        connectTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {


                try {
                    // getActivity() is checked because a CountDownTimer keeps firing after the
                    // fragment is detached unless it is cancelled.
                    if (getActivity() != null && OfflineConnectToWifi.this.isAlert != null) {
                        // Polling does nothing until SolleVel reports activation, and stops once
                        // an end state has been reached.
                        if(SolleVel.isActivated() && !isAlert){
                            SMCNetwork networkWifi = smcConnMgr.getActiveNetwork();
                            if (networkWifi instanceof SMCWiFiNetwork) {
                                SMCWiFiNetwork smcWifiNetwork = (SMCWiFiNetwork) networkWifi;
                                if (smcWifiNetwork.getSsid().equals(OfflineHotspotsView.needOfflineConnectWifi.ssid)) {
                                    boolean connected = UserInterface.netWorkConnected(smcWifiNetwork.getConnectionStatus());
                                    if (connected) {
                                        isAlert = true;
                                        ShareGApplication.isCallBack = false;
                                        OfflineHotspotsView.offlineHotspotsView.dismissScreen();
                                        // Cancelling here stops the remaining ticks at once;
                                        // onDismiss cancels the timer as well.
                                        cancelConnectTimer();
                                        dismiss();
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }

            public void onFinish() {
                try {
                    if (getActivity() != null && OfflineConnectToWifi.this.isAlert != null) {
                        if(SolleVel.isActivated() && !isAlert){
                            SMCNetwork networkWifi = smcConnMgr.getActiveNetwork();
                            if (networkWifi instanceof SMCWiFiNetwork) {
                                SMCWiFiNetwork smcWifiNetwork = (SMCWiFiNetwork) networkWifi;
                                // Same success test as in onTick, made one last time at the
                                // deadline.
                                boolean connected = smcWifiNetwork.getSsid().equals(OfflineHotspotsView.needOfflineConnectWifi.ssid)
                                        && UserInterface.netWorkConnected(smcWifiNetwork.getConnectionStatus());
                                if(connected) {
                                    isAlert = true;
                                    ShareGApplication.isCallBack = false;
                                    OfflineHotspotsView.offlineHotspotsView.dismissScreen();
                                    dismiss();
                                } else if(retryCount <= 5) {
                                    retryCount++;
                                    dismissCheck(5000);
                                } else {
                                    isAlert = true;
                                    unableToConnect();
                                }
                            }else {
                                isAlert = true;
                                unableToConnect();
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
    void cancelConnectTimer(){
        if(connectTimer != null)
            connectTimer.cancel();
    }


    /**
     * Disconnects the WiFi when the wifi issues
     */
    private void disconnectWifi() {
        // Stays null unless the active network was one reporting isIpassNetwork and it was
        // disconnected; the second log event adds network details only when it is set.
        SMCWiFiNetwork smcWifiNetwork = null;
        try {

            SMCNetwork networkWifi = smcConnMgr.getActiveNetwork();
            if (networkWifi instanceof SMCWiFiNetwork) {
               SMCWiFiNetwork smcWifiNetwork1 = (SMCWiFiNetwork) networkWifi;
                // Only networks the SMC manager marks with isIpassNetwork are disconnected; any
                // other active network stays connected.
                if (smcWifiNetwork1.isIpassNetwork()) {
                    smcConnMgr.disconnect(smcWifiNetwork1);
                    smcWifiNetwork = smcWifiNetwork1;
                }
            }
            // The RemoveNetworkTask runs whatever the active network was, with an empty string as
            // its only argument.
            RemoveNetworkTask removeNetwork = new RemoveNetworkTask(getActivity());
            removeNetwork.execute("");

            // The first event is written only when getActiveNetwork and disconnect did not throw
            // SMCException, because it sits inside the outer try.
            try {
                Properties route = new Properties();
                Properties subObj1 = new Properties();
                subObj1.put("Build Type", "production");
                subObj1.put("Version",ShareGApplication.getVersion());
                subObj1.put("User_key", ShareGApplication.getUniqueID());
                route.put("Event Properties",subObj1);
                route.put("Reason For Disconnect", "Unable to connect from connect button clicked");
                route.put("methodName", "disconnectWifi");
                route.put("className", getClass().getName());
                LogsUtil.writeToEventFile("Network disconnect from Melreren",route);
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (SMCException ex) {
            ex.printStackTrace();
        }


        // The second event is always written and describes the disconnected network when there was
        // one.
        try {
            Properties route = new Properties();
            Properties subObj1 = new Properties();
            subObj1.put("Build Type", "production");
            subObj1.put("Version",ShareGApplication.getVersion());
            subObj1.put("User_key", ShareGApplication.getUniqueID());
            route.put("Event Properties",subObj1);
            route.put("Reason For Disconnect", "Connecting SSID  not success wait more then 30 seconds");
            route.put("methodName", "disconnectWifi");
            route.put("className", getClass().getName());
            if(smcWifiNetwork!=null) {
                route.put("SSID", smcWifiNetwork.getSsid());
                route.put("Signal Level", smcWifiNetwork.getSignalLevel() + 135);
                route.put("Is IpassNetwork", smcWifiNetwork.isIpassNetwork());
                route.put("Usage Type", smcWifiNetwork.getUsageType());
                String Format = UserInterface.getConnectionMessage(smcWifiNetwork.getConnectionStatus());
                route.put("Connection Status", Format);
            } else
                route.put("Is IpassNetwork", false);

            LogsUtil.writeToEventFile("Network disconnect from Melreren",route);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Failure path used by the deadline timer, the BSSID check and a -1 activation result, each of
     * which sets isAlert first. The parent screen is told only while its static reference is still
     * set.
     */
    private void unableToConnect(){
        disconnectWifi();
        if (OfflineHotspotsView.offlineHotspotsView != null)
            OfflineHotspotsView.offlineHotspotsView.unableToConnect();
        this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the Connecting progress shown in onCreateView, then detaches the listeners and the
        // receiver and stops the timer, so no callback acts on a dismissed sheet. The receiver is
        // unregistered only when smcConnMgr is set.
        UserInterface.hideProgress(getActivity());
        if (smcConnMgr != null) {
            try {
                if (mConnectionListener != null)
                    smcConnMgr.removeConnectionListener(mConnectionListener);
                if (networkAvailableListerner != null)
                    smcConnMgr.removeNetworksListener(networkAvailableListerner);
                if (mReceiver != null && getContext() != null)
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cancelConnectTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners again even if onPause or onDismiss already did; any exception from
        // the SMC manager is caught and printed.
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
     * Builds credentials from the given strings and asks ActivationManager to activate, without
     * waiting. The Activation.result receiver is what reacts to an outcome. An SMCException is
     * only printed, and the sheet stays open with the progress shown.
     */
    private void activate(String displayName, String user_name, String password, String firstName) {
        SMCCredential smcCred = new SMCCredential(displayName,
                user_name,
                password,
                firstName);

        try {
            ActivationManager.getInstance().activate(smcCred);
        } catch (SMCException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * be called when the connection status changes.
     */
    private void onConnectionStatusChanged(final int connectionStatusCode, final int reasonCode, final com.fendatro.smartconnect.connection.SMCNetwork aSelectedNetwork, final int connectionMode, final int dataTransferFlag) {

        try {
            StringBuilder outputStr = new StringBuilder();

            // Remembering the connected target here keeps connectWifi from starting another
            // connect on later scans.
            if (aSelectedNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork wifi = (SMCWiFiNetwork) aSelectedNetwork;
                if (wifi.getSsid().equals(OfflineHotspotsView.needOfflineConnectWifi.ssid)) {
                    boolean connected = UserInterface.netWorkConnected(connectionStatusCode);
                    if (connected) {
                        activeWifiNet = wifi;
                    }
                }
            }

            // For a mobile network only status text is built; updateStatus, handleWifiEvents and
            // the tracker event run for WiFi networks only.
            if (aSelectedNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork wifi = (SMCWiFiNetwork) aSelectedNetwork;
                outputStr.append(wifi.getSsid())
                        .append(" : ")
                        .append(Utils.getConnectionStatusString(wifi.getConnectionStatus()));
                updateStatus(connectionStatusCode, reasonCode, aSelectedNetwork, connectionMode, 0.0F);
                handleWifiEvents(connectionStatusCode, wifi);
                NetClientTracker.getInstance(getActivity()).sendEvent("Connection", "Connected", wifi.toString(), 1);

            }

            outputStr.append( " -> " )
                    .append("ConnectionStatusCode:").append(connectionStatusCode)
                    .append(" : ").append(Utils.getConnectionStatusString(connectionStatusCode))
                    .append("; Error:").append(Utils.getErrorString(reasonCode))
                    .append("; ").append(Utils.getConnectionModeString(connectionMode));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Ends the flow with success when a connection to the target SSID made in USER or AUTO mode
     * reports CONNECTED. The SSID match here ignores case, unlike the other checks in this class.
     * It is only called from onConnectionStatusChanged with a WiFi network, so wifiNetwork is
     * always set when the USER/AUTO branch reads it.
     */
    private void updateStatus(int connStatusCode, int errCode, SMCNetwork network, int connectionMode ,float installedCondition2) {
        SMCWiFiNetwork wifiNetwork = null;
        SMCMobileNetwork mobileNetwork = null;
        if (network instanceof SMCWiFiNetwork) {
            wifiNetwork = (SMCWiFiNetwork) network;
        } else if (network instanceof SMCMobileNetwork) {
            mobileNetwork = (SMCMobileNetwork) network;
        } else {
            Log.e(TAG, "unknown instance type");
            return;
        }
        // OS_CONN events are ignored here, so a connection made by the operating system ends the
        // flow only through the timer or the onResume check.
        switch (connectionMode) {
            case SMCStatusCode.ConnectionMode.OS_CONN:
                break;
            case SMCStatusCode.ConnectionMode.USER:
            case SMCStatusCode.ConnectionMode.AUTO:
                // Only CONNECTED passes this test; INTERNET_NOT_AVAILABLE and WALLED_GARDEN do
                // not.
                if (connStatusCode != SMCStatusCode.ConnectionStatusCode.INTERNET_NOT_AVAILABLE
                        && connStatusCode != SMCStatusCode.ConnectionStatusCode.WALLED_GARDEN
                        && connStatusCode == SMCStatusCode.ConnectionStatusCode.CONNECTED) {
                    if (wifiNetwork.getSsid().equalsIgnoreCase(OfflineHotspotsView.needOfflineConnectWifi.ssid)) {
                        if(!isAlert) {
                            isAlert = true;
                            ShareGApplication.isCallBack = false;
                            OfflineHotspotsView.offlineHotspotsView.dismissScreen();
                            this.dismiss();
                        }
                    }
                }
                break;


        }

    }

    /**
     * Reacts to status codes that need more input for the network. A captcha page opens
     * CaptchaActivity, a key request reuses the stored hotspot password, and a terms prompt shows
     * a dialog. Every event, handled or not, is appended to connectionLog.
     */
    private void handleWifiEvents(int aStatusCode, SMCWiFiNetwork aSelectedNetwork) {
        StringBuilder stInvalidKey = new StringBuilder();
        stInvalidKey.append("Received WiFi Connection Status:");
        stInvalidKey.append(aSelectedNetwork.getSsid() + "->" + Utils.getConnectionStatusString(aStatusCode));
        String message;
        switch (aStatusCode) {
            case SMCStatusCode.ConnectionStatusCode.DISCONNECTED:
                android.util.Log.i(TAG, "Show offline");

                break;
            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING:
                android.util.Log.i(TAG, "Show web page");
                DisplayCaptcha(aSelectedNetwork.getCaptchaUrl());
                break;
            // Both key-required and key-invalid go through createWifiKeyDialog, which sets the
            // stored password rather than asking the user for one.
            case SMCStatusCode.ConnectionStatusCode.WIFI_KEY_REQUIRED:
                android.util.Log.i(TAG, "WIFI Key required");
                createWifiKeyDialog(aSelectedNetwork, false);
                break;
            case SMCStatusCode.ConnectionStatusCode.WIFI_KEY_INVALID:
                android.util.Log.i(TAG, "WIFI Key invalid");
                createWifiKeyDialog(aSelectedNetwork, true);
                break;
            case SMCStatusCode.ConnectionStatusCode.TC_ACCEPTANCE_REQUIRED:
                message = aSelectedNetwork.getTncMessage();
                displayTncMessage(message);
                break;
            default:
                break;
        }
        connectionLog.add(stInvalidKey.toString());
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so the user must accept or
     * decline, and that choice is passed to smcConnMgr.setTncAccepted.
     */
    private void displayTncMessage(String tncMessage) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setMessage(tncMessage)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        smcConnMgr.setTncAccepted(true);
                    }
                })
                .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        smcConnMgr.setTncAccepted(false);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Decrypts a Base64 value with AES/CBC/PKCS5, using a fixed IV and a key made from the Parse
     * installation's UUID field with its hyphens removed. A standard 36-character UUID leaves 32
     * characters, giving a 32-byte AES key. A missing UUID, or a key of any length other than 16,
     * 24 or 32 bytes, throws inside the try. Any failure, including a wrong key or bad padding, is
     * printed and gives an empty string, so the method never returns null.
     */
    public static String decrypt(String encrypted) {
        try {
            String uuid = ParseInstallation.getCurrentInstallation().getString("UUID");
            String key = uuid.replace("-", "");

            IvParameterSpec iv = new IvParameterSpec("Wific0in12345678".getBytes("UTF-8"));
            javax.crypto.spec.SecretKeySpec skeySpec = new javax.crypto.spec.SecretKeySpec(
                    key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            // Apache Commons Net Base64 decodes the text first; the decrypted bytes become a
            // String in the platform default charset.
            byte[] original = cipher.doFinal(Base64.decodeBase64(encrypted));

            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Shows no dialog. For the target SSID it sets the decrypted stored password as the WiFi key,
     * saves the key and reconnects, first through SolleVel.getConnectionManager() and then through
     * smcConnMgr. Networks with any other SSID are ignored.
     */
    private void createWifiKeyDialog(SMCWiFiNetwork aWifiNetwork, boolean invalidKey) {

        if (aWifiNetwork.getSsid().equals(OfflineHotspotsView.needOfflineConnectWifi.ssid)) {
            aWifiNetwork.setWifiKey(decrypt(OfflineHotspotsView.needOfflineConnectWifi.getPassword()));
            try {
                ISMCConnectionManager smcConnMgr2 = SolleVel.getConnectionManager();
                smcConnMgr2.updateNetworkKey(aWifiNetwork);
                smcConnMgr2.connect(aWifiNetwork);
            } catch (com.fendatro.smartconnect.SMCException e) {
            }
            boolean updateSetting = smcConnMgr.updateNetworkKey(aWifiNetwork);
            // Records whether smcConnMgr accepted the key update.
            connectionLog.add("updateNetworkKey returns " + updateSetting);
            try {
                smcConnMgr.connect(aWifiNetwork);
            } catch (SMCException e) {
                android.util.Log.i(TAG,e.getMessage());
            }

        }

    }

    /**
     * Opening CaptchaActivity with the portal URL in the url extra pauses this sheet, and onResume
     * checks again for a finished connection when it returns.
     */
    private void DisplayCaptcha(String url) {
        Intent in = new Intent(getActivity(), CaptchaActivity.class);
        in.putExtra("url", url);
        startActivity(in);
    }


    /**
     * Entry point for a connect attempt, called from onLoad with the current list and from every
     * scan result; an empty list does nothing. A remembered activeWifiNet is dropped when the
     * active WiFi now has another SSID, so a lost connection can be tried again. If the active
     * network is not WiFi, the remembered one is kept and no new attempt starts.
     */
    private void connectIpassWifi(java.util.ArrayList<SMCWiFiNetwork> wifiNetworkList, int attamptCount) {
        if (wifiNetworkList.size() > 0) {
            if(activeWifiNet != null){
                SMCNetwork network = smcConnMgr.getActiveNetwork();
                if(network instanceof SMCWiFiNetwork){
                    SMCWiFiNetwork activeNetwork = (SMCWiFiNetwork) network;
                    if (!activeWifiNet.getSsid().equals(activeNetwork.getSsid())) {
                        activeWifiNet = null;
                    }
                }
            }
            if(!isAlert)
            connectWifi(wifiNetworkList,attamptCount);
        }
    }

    /**
     * Connects to the first scanned network whose SSID equals the target's, preparing its key
     * first. When getIpassNetwork is true no key is set here. Otherwise a WPA target goes to
     * UserInterface.onConnectToWPA2 with the stored phone and pass. A network whose SSID is not
     * ShareGApplication's own SSID and starts with neither of its two prefixes gets the decrypted
     * password. The app's own networks get the password only if their BSSID matches the backend's.
     */
    private void connectWifi(java.util.ArrayList<SMCWiFiNetwork> wifiNetworkList, int attamptCount) {
        if (activeWifiNet == null) {
            // With no target there is nothing to join, so the sheet closes without calling the
            // parent screen's dismiss or failure handlers.
            if (OfflineHotspotsView.needOfflineConnectWifi != null) {
                for (SMCWiFiNetwork network : wifiNetworkList) {
                    if (network.getSsid().equals(OfflineHotspotsView.needOfflineConnectWifi.getSsid())) {
                        android.util.Log.d("Wifi_connecting", network.getSsid());
                        if (!OfflineHotspotsView.needOfflineConnectWifi.getIpassNetwork()) {
                            if (OfflineHotspotsView.needOfflineConnectWifi.getWPANetWork()) {
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                final String phone = sp.getString("phone", null);
                                final String auth = sp.getString("pass", null);
                                // After the WPA hand-off the loop still goes on to
                                // smcConnMgr.connect below.
                                UserInterface.onConnectToWPA2(getActivity(), OfflineHotspotsView.needOfflineConnectWifi.getSsid(), phone, auth);
                            } else if (!(network.getSsid().equals(ShareGApplication.getNetworkSSID())) && !(network.getSsid().startsWith(ShareGApplication.getMelreRen_networkSSID()))
                                    && !(network.getSsid().startsWith(ShareGApplication.getWpa2SSIDPreFix()))) {
                                String kp = decrypt(OfflineHotspotsView.needOfflineConnectWifi.getPassword());
                                if (kp != null)
                                    network.setWifiKey(kp);
                            } else {
                                android.util.Log.d("Melreren_BSSID", "Settings->" + network.getBssid());
                                android.util.Log.d("Melreren_BSSID", "Backend->" + OfflineHotspotsView.needOfflineConnectWifi.getBssid());
                                // The BSSID check is skipped when the backend BSSID is empty.
                                // Otherwise an access point with the same SSID but a different
                                // BSSID, compared ignoring case, ends the flow as a failure before
                                // any connect.
                                if (!network.getBssid().equalsIgnoreCase(OfflineHotspotsView.needOfflineConnectWifi.getBssid()) && !(OfflineHotspotsView.needOfflineConnectWifi.getBssid().equals(""))) {
                                    cancelConnectTimer();
                                    isAlert = true;
                                    unableToConnect();
                                    return;
                                }
                                String kp = decrypt(OfflineHotspotsView.needOfflineConnectWifi.getPassword());
                                if (kp != null)
                                    network.setWifiKey(kp);


                            }
                        }

                        connectionLog.clear();


                        // Returning here leaves activeWifiNet null, so the next scan result tries
                        // again.
                        if (getActivity() == null) {
                            // wait for activity is attached.
                            return;
                        } else if (getActivity().isFinishing()) {
                            return;
                        }
                        try {
                            if (smcConnMgr != null) {
                                smcConnMgr.connect(network);
                                // Set only when connect did not throw, so a failed call is tried
                                // again on the next scan.
                                activeWifiNet = network;
                            }
                        } catch (SMCException e) {
                            e.printStackTrace();
                        }
                        // Only the first matching entry is tried, even if the scan lists the SSID
                        // more than once.
                        break;
                    }
                }
            } else {
                isAlert = true;
               this.dismiss();
            }
        }
    }

    /**
     * Turns each scan result into a connect attempt once SolleVel is activated; before activation,
     * scan results are ignored. When WiFi is not enabled it asks the manager to enable WiFi
     * instead of attempting.
     */
    private class NetworkAvailableListerner implements SMCConnectionManager.ISMCNetworksListener {


        @Override
        public void onNetworksAvailable(SMCNetworkList smcNetworkList, int i) {
            try {
                if(SolleVel.isActivated()){
                    if (smcConnMgr.getWiFiState() == WifiManager.WIFI_STATE_ENABLED) {
                        ++attamptCount;
                        connectIpassWifi(smcNetworkList.getNetworkList(), attamptCount);
                    } else
                        smcConnMgr.enableWiFi(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards status changes to the fragment's private handler, dropping the trailing Object
     * argument.
     */
    class ConnectionListener implements SMCConnectionManager.ISMCConnectionListener {


        public void onConnectionStatusChanged(int connectionStatusCode, int reasonCode, SMCNetwork aSelectedNetwork, int connectionMode, int dataTransferFlag, Object o) {
            OfflineConnectToWifi.this.onConnectionStatusChanged(connectionStatusCode, reasonCode, aSelectedNetwork, connectionMode, dataTransferFlag);
        }
    }

    /**
     * Returns a new fragment on every call; it neither returns nor sets wifiConnectToIpass.
     */
    public static OfflineConnectToWifi getInstance(){
        return  new OfflineConnectToWifi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_connect_ipass, container, false);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        // The transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(back);
        wifiHandler = new WifiHandler(getActivity());
        ConnInstanceManager mgr = ConnInstanceManager.getInstance();
        // smcConnMgr and mReceiver must be set before onLoad runs, since onLoad uses the manager
        // and the following onResume registers the receiver.
        smcConnMgr = mgr.getSMCConnManager();
        mReceiver = new OfflineConnectToWifi.ActivationResultReceiver();
        wifiConnectToIpass = this;
        onLoad();
        // The progress indicator stays until onDismiss hides it.
        UserInterface.showProgress("Connecting...", getActivity());
        return view;
    }

    /**
     * Asks Play services whether the current location settings satisfy a high-accuracy request
     * and, when they can be changed, shows the system dialog for turning location on. The dialog's
     * outcome comes back under request code 51 to onActivityResultValue. SUCCESS and
     * SETTINGS_CHANGE_UNAVAILABLE only log, leaving the sheet open with the progress shown.
     */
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
        result.setResultCallback(locationResult -> {
                    final Status status = locationResult.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            android.util.Log.i("HOMElocation", "All location settings are satisfied.");
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            android.util.Log.i("HOMElocation", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the result
                                // in onActivityResultValue().
                                status.startResolutionForResult(getActivity(), 51);
                            } catch (IntentSender.SendIntentException e) {
                                android.util.Log.i("HOMElocation", "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            android.util.Log.i("HOMElocation", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                            break;
                    }
                }
        );
    }


    /**
     * A result extra of -1 fails the flow. A result of 1 starts the deadline timer: 15 s when WiFi
     * is already on, or 30 s after asking to enable it, while the actual connect comes from scan
     * results. A missing extra defaults to 0 and is ignored.
     */
    private class ActivationResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                final int result = intent.getIntExtra("result", 0);

                switch (result) {
                    case -1:
                        isAlert = true;
                        unableToConnect();
                        break;
                    case 1:
                        if (smcConnMgr.getWiFiState() == WifiManager.WIFI_STATE_ENABLED) {
                            dismissCheck(15000L);
                        } else {

                            smcConnMgr.enableWiFi(true);
                            dismissCheck(30000L);
                        }

                        break;
                     default:
                        break;
                }


            }
        }
    }

    /**
     * Created in onCreateView, registered in onResume and unregistered in onDismiss.
     */
    private ActivationResultReceiver mReceiver = null;

    /**
     * Runs the setup steps in order and stops at the first one not yet met; the permission and
     * location-settings results call it again. Missing permissions lead to a request. Location off
     * shows the settings dialog. If activated with WiFi on, it makes one immediate attempt plus a
     * deadline of 60 s when getIpassNetwork is true, or 30 s otherwise. With WiFi off it enables
     * WiFi and starts the same deadline. If not activated, it activates and waits for the
     * broadcast.
     */
    private void onLoad(){

        try {
            if (!(HomeVpn.hasPermissions(getActivity(), PERMISSIONS))) {
                requestPermissions(PERMISSIONS, PERMISSION_ALL);
            } else if(!OfflineHotspotsView.isLocationEnabled(SolleVel.getApplicationContext())){
                displayLocationSettingsRequest(getActivity());
            } else if (SolleVel.isActivated()) {
                if (smcConnMgr.getWiFiState() == WifiManager.WIFI_STATE_ENABLED) {
                    ArrayList<SMCWiFiNetwork> wifiNetworkList = smcConnMgr.getNetworks().getNetworkList();
                    // This direct call passes 1 as the attempt count; scan callbacks pass
                    // attamptCount instead.
                    connectIpassWifi(wifiNetworkList, 1);
                    if (OfflineHotspotsView.needOfflineConnectWifi.getIpassNetwork())
                        dismissCheck(60000L);
                    else
                        dismissCheck(30000L);

                } else {
                    // No attempt is made here; any connect comes from later scan results once WiFi
                    // is on.
                    smcConnMgr.enableWiFi(true);

                    if (OfflineHotspotsView.needOfflineConnectWifi.getIpassNetwork())
                        dismissCheck(60000L);
                    else
                        dismissCheck(30000L);

                }


            } else {
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final String phone = sp.getString(Constants.PARSE_AUTH_PHONE, null);
                // The username is the stored phone followed by Constants.IPASS_USERNAME.
                String user_name = phone + Constants.IPASS_USERNAME;
                String password = ShareGApplication.getIpassPwd();
                activate("", user_name, password, "");
            }
        }catch (Exception e){
            android.util.Log.e(TAG, "Error while Activate the IPass" + e.toString());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        // Loading resumes only if the request code is PERMISSION_ALL, the result array is not
        // empty and both permissions are now held; otherwise the sheet closes and shows a warning.
        if (requestCode == PERMISSION_ALL && grantResults.length > 0 && HomeVpn.hasPermissions(getActivity(), PERMISSIONS)) {
           onLoad();
        } else {
            this.dismiss();
            UserInterface.showOKTitleAlert(getActivity(),"Warning", "Can't connect to nearby hotspot, need to be allow for app location access.", false, null);

        }
    }

    /**
     * Handles the location-settings dialog started with request code 51 in
     * displayLocationSettingsRequest. It does not override onActivityResult, so a result reaches
     * it only when a caller passes it on. Agreement reruns onLoad; cancelling closes the sheet
     * with a warning.
     */
    public void onActivityResultValue(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 51:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        android.util.Log.i(TAG, "User agreed to make required location settings changes.");
                        onLoad();
                        break;
                    case Activity.RESULT_CANCELED:
                        android.util.Log.i(TAG, "User chose not to make required location settings changes.");
                        this.dismiss();
                        UserInterface.showOKTitleAlert(getActivity(), "Warning", "Can't connect to nearby hotspot, need to be enable device location.", false, null);
                        break;
                }
                break;
        }
    }
}
