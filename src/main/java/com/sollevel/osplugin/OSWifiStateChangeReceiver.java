/*
 * Reports Wi-Fi radio state transitions: each WIFI_STATE_CHANGED broadcast becomes an
 * OMWiFiStateChangeEvent holding the current and previous WifiManager state codes.
 */
package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.util.Log;

/**
 * Listens to WIFI_STATE_CHANGED intent
 */
public class OSWifiStateChangeReceiver extends OSEventReceiver {

    private static final String TAG = "OM.OSWifiStateChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent != null) {

            String action = intent.getAction();

            // An intent with a null action is skipped without error.
            if(action != null) {
                if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    onWiFiStateChange(context, intent);
                }
            }

        }
    }

    private void onWiFiStateChange(Context context, Intent wifiStateChangeIntent) {

        Initializer mInitializer = Initializer.getInstance(context);

        // No event is sent if Initializer.getInstance returns null.
        if (wifiStateChangeIntent != null && mInitializer != null) {

            // Both codes fall back to WIFI_STATE_UNKNOWN when their extra is absent, and both are
            // passed on as raw integers rather than converted to enums.
            int state = wifiStateChangeIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            int previous_state = wifiStateChangeIntent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

            Log.i(TAG, "Current State:", Integer.valueOf(state), "Previous state:", Integer.valueOf(previous_state));

            broadcastEvent(new OMWiFiStateChangeEvent(state, previous_state));
        }

    }

}
