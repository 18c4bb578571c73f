/*
 * Event recording a WiFi state transition as two ints: the current state and the one before it,
 * both set at construction. writeToParcel writes current then previous, and the Parcel
 * constructor, used through CREATOR, reads them in that same order. Changing the order on only one
 * side would silently swap the two values.
 */
package com.sollevel.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.events.OMEvent;

/**
 * Class used to represent and encapsulate a device change state event on the WIFI receiver
 * 
 */
public class OMWiFiStateChangeEvent extends OMEvent
{
    private int mCurrentState;
    private int mPreviousState;
    
    public OMWiFiStateChangeEvent(int currentState, int previousState)
    {
        super();
        mCurrentState = currentState;
        mPreviousState = previousState;
    }
    
    public OMWiFiStateChangeEvent(Parcel in)
    {
        // read in the order writeToParcel writes them
        mCurrentState = in.readInt();
        mPreviousState = in.readInt();
    }
    
    public static final Parcelable.Creator<OMWiFiStateChangeEvent> CREATOR =
            new Parcelable.Creator<OMWiFiStateChangeEvent>()
            {
                public OMWiFiStateChangeEvent createFromParcel(
                        Parcel in)
                {
                    return new OMWiFiStateChangeEvent(in);
                }

                public OMWiFiStateChangeEvent[] newArray(int size)
                {
                    return new OMWiFiStateChangeEvent[size];
                }
            };
    
    /**
     * Returns the int code exactly as given; no range check or mapping is done here.
     */
    public int getCurrentWiFiState()
    {
        return mCurrentState;
    }
    
    public int getPreviousWiFiState()
    {
        return mPreviousState;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Current state goes first because the Parcel constructor's first read assigns
        // mCurrentState.
        dest.writeInt(mCurrentState);
        dest.writeInt(mPreviousState);
    }
}
