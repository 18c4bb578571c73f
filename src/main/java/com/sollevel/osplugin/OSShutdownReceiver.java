package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMShutdownEvent;

/**
 * Turns the shutdown intent into an OMShutdownEvent, delivered at once on this thread so that
 * listeners save their state before the device goes down.
 */
class OSShutdownReceiver extends OSEventReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent != null && Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            // Listeners run inside onReceive, so their time counts against the time Android allows
            // a receiver.
            EventCenter.getInstance().broadcastOnCurrentThread(new OMShutdownEvent());
        }
    }
}
