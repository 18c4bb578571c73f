package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;

import com.sollevel.events.OMScreenEvent;

/**
 * Device user switches: while another user is in the foreground this user's screen is off, so
 * the switch is passed on as an OMScreenEvent.
 */
class OSUserSwitchReceiver extends OSEventReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Intents with a null action are ignored.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_USER_FOREGROUND)) {
                // This user back in the foreground is treated as screen on.
                broadcastEvent(new OMScreenEvent(true));
            } else if (action.equals(Intent.ACTION_USER_BACKGROUND)) {
                // Another user in the foreground is treated as screen off for this user.
                broadcastEvent(new OMScreenEvent(false));
            }
        }
    }
}
