package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.sollevel.constants.EnumSupplicantState;
import com.sollevel.events.wifi.OMWiFiSupplicantStateEvent;
import com.sollevel.util.Log;

/**
 * Supplicant connection changes: losing the supplicant is passed on as a DISCONNECTED supplicant
 * state (-1: no supplicant error).
 */
class OSWifiSupplicantConnectionReceiver extends OSEventReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent != null && WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intent.getAction())) {
            // A missing extra reads as false and is handled as a lost supplicant.
            boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            Log.i(TAG, "supplicant connected: ", Boolean.toString(connected));
            // Only the loss is broadcast. A reconnect is logged and nothing else happens.
            if (!connected) {
                broadcastEvent(new OMWiFiSupplicantStateEvent(-1, EnumSupplicantState.DISCONNECTED));
            }
        }
    }
}
