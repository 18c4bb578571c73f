/*
 * Turns Wi-Fi network state change broadcasts into OMWiFiNetworkChangedEvent objects for the app.
 * onReceive accepts only NETWORK_STATE_CHANGED_ACTION and picks one of two handlers by SDK level.
 * On Android P and later, the BSSID and the event payload come from
 * WifiManager.getConnectionInfo(); earlier releases read the BSSID extra and pass the intent's
 * NetworkInfo. Both handlers convert the NetworkInfo state and detailed state through OSUtil
 * before broadcasting.
 */
package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.sollevel.constants.EnumWifiNetworkDetailedState;
import com.sollevel.constants.EnumWifiNetworkState;
import com.sollevel.events.wifi.OMWiFiNetworkChangedEvent;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;

/**
 * Listens to the wifi network STATE_CHANGE intent
 */
public class OSWifiNetworkChangeReceiver extends OSEventReceiver {

    private static String TAG = "OM.OSWifiNetworkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handling runs for every delivered intent, before the action is checked.
        super.onReceive(context, intent);

        if (intent != null) {

            String action = intent.getAction();
            /*
               The network STATE_CHANGE intent is received
               whenever the Android OS broadcasts a wifi network state change
             */
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                // On P and later, the connection info is queried from the system service; if
                // getSystemService returns null, the broadcast is dropped and no event is sent.
                if(DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.P) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        onNetworkStateChange(intent, wifiManager.getConnectionInfo());
                    }
                }
                else {
                    onNetworkStateChange(intent);
                }
            }

        }
    }

    /**
     * Pre-P path: the BSSID comes from EXTRA_BSSID and the event carries the intent's NetworkInfo.
     * The intent must carry EXTRA_NETWORK_INFO, because it is dereferenced for logging and for
     * both state conversions.
     */
    private void onNetworkStateChange(Intent networkChangeIntent) {

        if (networkChangeIntent != null) {

            NetworkInfo networkInfo =
                    (NetworkInfo) networkChangeIntent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            String bssid = networkChangeIntent.getStringExtra(WifiManager.EXTRA_BSSID);

            Log.i(TAG, "onNetworkStateChange: ", networkInfo.toString(), "BSSID: ", bssid);

            EnumWifiNetworkState networkState = OSUtil.getNetworkState(networkInfo.getState());

            EnumWifiNetworkDetailedState wifiState = OSUtil.getDetailedNetworkState(networkInfo.getDetailedState());

            broadcastEvent(new OMWiFiNetworkChangedEvent(bssid, networkState, wifiState, networkInfo));
        }
    }

    /**
     * P-and-later path: the BSSID and the event payload come from wifiInfo instead of the intent,
     * and bssid keeps its initial value when wifiInfo is null. The NetworkInfo extra is still
     * needed for the two state conversions.
     */
    private void onNetworkStateChange(Intent networkChangeIntent, WifiInfo wifiInfo) {
        if (networkChangeIntent != null) {

            NetworkInfo networkInfo = networkChangeIntent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            String bssid = "";

            if (wifiInfo != null) {
                bssid = wifiInfo.getBSSID();
                Log.i(TAG, "onNetworkStateChange: ", wifiInfo.toString(), "BSSID: ", bssid);
            }

            EnumWifiNetworkState networkState = OSUtil.getNetworkState(networkInfo.getState());

            EnumWifiNetworkDetailedState wifiState =
                    OSUtil.getDetailedNetworkState(networkInfo.getDetailedState());

            // WifiInfo is passed here where the pre-P path passes NetworkInfo, so the event's
            // payload type depends on the SDK level.
            broadcastEvent(new OMWiFiNetworkChangedEvent(bssid, networkState, wifiState, wifiInfo));
        }

    }

}
