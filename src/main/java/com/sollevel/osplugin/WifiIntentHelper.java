/*
 * Registers the package's Wi-Fi broadcast receivers, each against an IntentFilter holding a single
 * WifiManager action. A lazily created single instance owns one background HandlerThread, and its
 * Handler is handed to every registration. Each register method first asks the inherited
 * isRegistered check. A receiver reported as already registered is only logged and not registered
 * again.
 */
package com.sollevel.osplugin;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sollevel.util.Log;

/**
 * Helper class used to register Wifi intents.
 */
class WifiIntentHelper extends IntentHelper {

    private static String TAG = "OM.WifiIntentHelper";
    /**
     * Started in load() when the single instance is built.
     */
    private HandlerThread mHandlerThread = null;
    /**
     * Bound to mHandlerThread's looper, and passed by every register method to registerReceiver.
     */
    private Handler mWifiReceiveHandler = null;
    /**
     * Created on the first getInstance() call and returned on every later call.
     */
    private static WifiIntentHelper mWifiHelper = null;

    public static WifiIntentHelper getInstance() {
        if(mWifiHelper == null) {
            mWifiHelper = new WifiIntentHelper();
        }

        return mWifiHelper;
    }

    private WifiIntentHelper()  {
        super();
        // load() runs in the constructor so that mWifiReceiveHandler is non-null before any
        // register method can use it.
        load();
    }

    private void load() {

        mHandlerThread = new HandlerThread("OM.Wifi_BroadcastReceiver");
        mHandlerThread.start();
        // getLooper() returns null for a thread that has not been started, and blocks until a
        // started thread has prepared its looper. That is why start() must come first.
        Looper looper = mHandlerThread.getLooper();
        mWifiReceiveHandler = new Handler(looper);
    }

    /**
     * Registers the WIFI_STATE_CHANGED_ACTION
     * @param context application context
     * @param receiver broadcast receiver
     */
    void registerWifiStateChangeIntent(Context context, OSWifiStateChangeReceiver receiver) {
        // Registration happens only when isRegistered reports false; otherwise the method just
        // logs and returns.
        if(isRegistered(receiver)) {
            Log.d(TAG, "wifi state change intent already registered");
        } else {
            IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // The intent filter holds one action, so this receiver is delivered only
            // WIFI_STATE_CHANGED broadcasts.
            registerReceiver(context, receiver, intentFilter,mWifiReceiveHandler);
        }
    }

    /**
     * Registers the NETWORK_STATE_CHANGED_ACTION
     * @param context application context
     * @param receiver broadcast receiver
     */
    void registerNetworkChangeIntent(Context context, OSWifiNetworkChangeReceiver receiver) {
        if(isRegistered(receiver)) {
            Log.d(TAG, "network change intent already registered");
        } else {
            IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(context, receiver, intentFilter,mWifiReceiveHandler);
        }
    }

    /**
     * Registers the SCAN_RESULTS_AVAILABLE_ACTION
     * @param context application context
     * @param receiver broadcast receiver
     */
    void registerScanResultIntent(Context context, OSWifiScanResultReceiver receiver) {
        if(isRegistered(receiver)) {
            Log.i(TAG, "scan result intent already registered");
        } else {
            IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            registerReceiver(context, receiver, intentFilter,mWifiReceiveHandler);
        }
    }

    /**
     * Registers the SUPPLICANT_STATE_CHANGED_ACTION
     * @param context application context
     * @param receiver broadcast receiver
     */
    void registerSupplicantStateIntent(Context context, OSWifiSupplicantStateReceiver receiver) {
        if(isRegistered(receiver)) {
            Log.d(TAG, "supplicant state intent already registered");
        } else {
            IntentFilter intentFilter = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            registerReceiver(context, receiver, intentFilter, mWifiReceiveHandler);
        }
    }

    /**
     * Registers the SUPPLICANT_CONNECTION_CHANGE_ACTION
     * @param context application context
     * @param receiver broadcast receiver
     */
    void registerSupplicantConnectionIntent(Context context, OSWifiSupplicantConnectionReceiver receiver) {
        if(isRegistered(receiver)) {
            Log.d(TAG, "supplicant connection intent already registered");
        } else {
            IntentFilter intentFilter = new IntentFilter(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            registerReceiver(context, receiver, intentFilter, mWifiReceiveHandler);
        }
    }

    /**
     * Registers the RSSI_CHANGED_ACTION
     * @param context application context
     * @param receiver broadcast receiver
     */
    void registerRssiIntent(Context context, OSWifiRssiReceiver receiver) {
        if(isRegistered(receiver)) {
            Log.d(TAG, "RSSI intent already registered");
        } else {
            IntentFilter intentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
            // The RSSI receiver gets the same shared handler as every other Wi-Fi receiver
            // registered here.
            registerReceiver(context, receiver, intentFilter, mWifiReceiveHandler);
        }
    }

}
