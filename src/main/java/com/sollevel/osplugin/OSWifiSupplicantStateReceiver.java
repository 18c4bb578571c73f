/*
 * Converts supplicant state broadcasts into OMWiFiSupplicantStateEvent objects that carry the
 * mapped EnumSupplicantState and the supplicant error extra.
 */
package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.sollevel.constants.EnumSupplicantState;
import com.sollevel.events.wifi.OMWiFiSupplicantStateEvent;
import com.sollevel.util.Log;

/**
 * Notification for wifi supplicant state.
 */
class OSWifiSupplicantStateReceiver extends OSEventReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    onSupplicantStateChange(intent);
                }
            }
        }
	}

    private void onSupplicantStateChange(Intent intent) {

        if (intent != null) {

            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

            // Intents without a new-state parcelable are dropped, which also keeps null away from
            // OSUtil.getSupplicantState.
            if (state != null) {
                Log.i("OM.OSEventReceiver", "onSupplicantStateChange: ", state.toString());
                // This is -1 when the intent carries no EXTRA_SUPPLICANT_ERROR, and the value goes
                // into the event unchanged.
                int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);


                EnumSupplicantState supplicantState = OSUtil.getSupplicantState(state);
                broadcastEvent(new OMWiFiSupplicantStateEvent(supplicantError, supplicantState));
            }
        }
    }
   
}
