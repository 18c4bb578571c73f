/*
 * Carries whether the screen is on. It can also be written to and rebuilt from an Android Parcel,
 * using the CREATOR and writeToParcel pair, with the flag sent as a single int.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

public class OMScreenEvent extends OMEvent {
    private boolean mIsScreenOn;

    public OMScreenEvent(boolean screenOn) {
        super();
        mIsScreenOn = screenOn;
    }

    /**
     * Reads one int: 1 gives screen on, and any other value gives off.
     */
    public OMScreenEvent(Parcel p) {
        mIsScreenOn = (p.readInt() ==1) ? true : false;
    }

    /**
     * Lets the Android framework rebuild events from a Parcel by routing to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<OMScreenEvent> CREATOR = new Parcelable.Creator<OMScreenEvent>() {

        public OMScreenEvent createFromParcel(Parcel in) {
            return new OMScreenEvent(in);
        }

        public OMScreenEvent[] newArray(int size) {
            return new OMScreenEvent[size];
        }
    };

    /**
     * Writes 1 for on and 0 for off, the only values the Parcel constructor turns back into on and
     * off.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt((mIsScreenOn == true) ? 1 : 0);
    }

    public boolean isScreenOn() {
        return mIsScreenOn;
    }
}
