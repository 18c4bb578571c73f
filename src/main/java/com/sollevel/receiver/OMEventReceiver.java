package com.sollevel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.sollevel.events.OMEvent;

/**
 * This is a special type of broadcast receiver that can pass an event directly to the onEvent callbacks, after
 * extracting the data from the Intent.
 */
public abstract class OMEventReceiver<T extends OMEvent> extends BroadcastReceiver {

    /**
     * The extra key for the event is read from "class-name". The cast is unchecked, so a wrong
     * event type fails only when onEvent is called. A missing extra passes null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        String className = intent.getStringExtra("class-name");
        Parcelable event = intent.getParcelableExtra(className);

        //cast the generic parcelable event to the proper type
        onEvent((T)event);
    }

    public abstract void onEvent(T event);
}
