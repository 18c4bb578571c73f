package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;

import com.sollevel.events.OMLocaleEvent;

/**
 * Turns the locale-changed intent into an OMLocaleEvent.
 */
class OSLocaleChangeReceiver extends OSEventReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base handling runs first, for every intent.
        super.onReceive(context, intent);

        if (intent != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // The event says only that the locale changed and carries no locale.
            broadcastEvent(new OMLocaleEvent());
        }
    }
}
