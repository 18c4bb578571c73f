package com.sollevel.events;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base OMEvent class which will implement the basic IEvent interface
 *
 *
 */
public abstract class OMEvent implements IEvent, Parcelable{
    /**
     * @see IEvent
     * */
    @Override
    public Intent getIntent() {
        // create intent for this event
        String eventClassName = this.getClass().getName();

        // Action and class-name extra are both the runtime class name, and the event itself is
        // stored under that same key, so a receiver reads it back by class name.
        Intent eventIntent = new Intent(eventClassName);
        eventIntent.putExtra("class-name", eventClassName);
        eventIntent.putExtra(eventClassName, this); // store OM event in intent
        return eventIntent;
    }

    /**
     * Returns the runtime subclass, not OMEvent.
     */
    @Override
    public Class<? extends OMEvent> getClassType() {
        return getClass();
    }

    /**
     * write object to parcel; nothing is written by default
     *
     */
    public void writeToParcel(Parcel out, int arg1) {
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
