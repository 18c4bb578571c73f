package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;

import com.sollevel.events.OMScreenEvent;

/**
 * Turns the screen on/off intents into OMScreenEvents.
 */
class OSScreenEventReceiver extends OSEventReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base handling runs for every intent, including ones ignored below.
        super.onReceive(context, intent);

        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // Any action other than these two is ignored. true means the screen is on.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                broadcastEvent(new OMScreenEvent(true));
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                broadcastEvent(new OMScreenEvent(false));
            }
        }
    }
}
