/*
 * Relays Wi-Fi signal strength changes: each RSSI_CHANGED broadcast yields an OMWiFiRssiEvent
 * holding the new RSSI value.
 */
package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.sollevel.events.wifi.OMWiFiRssiEvent;
import com.sollevel.util.Log;

/**
 * Listens to wifi RSSI_CHANGED intent
 */
class OSWifiRssiReceiver extends OSEventReceiver {

    /**
     * Used when the intent lacks EXTRA_NEW_RSSI, so an event is still sent, with -65 as its level.
     */
    private static final int DEFAULT_SIGNAL_LEVEL = -65;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent != null) {

            String action = intent.getAction();

            // Any other action delivered to this receiver is ignored.
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                onRssiChange(intent);
            }
        }
    }

    private void onRssiChange(Intent rssiIntent) {

        if (rssiIntent != null) {
            int signalLevel = rssiIntent.getIntExtra(WifiManager.EXTRA_NEW_RSSI,
                    DEFAULT_SIGNAL_LEVEL);
            Log.d("OM.OSEventReceiver", "onRssiChange: " + signalLevel);

            broadcastEvent(new OMWiFiRssiEvent(signalLevel));
        }
    }

}
