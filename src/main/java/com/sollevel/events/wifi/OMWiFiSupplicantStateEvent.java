package com.sollevel.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.constants.EnumSupplicantState;
import com.sollevel.events.OMEvent;

/**
 * Event is posted whenever a supplicant state change is detected
 * 
 */

public final class OMWiFiSupplicantStateEvent extends OMEvent implements Parcelable
{
    /**
     * The state is parcelled by ordinal, so reordering EnumSupplicantState changes the meaning of
     * parcelled data.
     */
    private EnumSupplicantState mSupplicantState;
    private int mErrorcode;
    
    public OMWiFiSupplicantStateEvent(int errorCode, EnumSupplicantState state)
    {
        super();
        mSupplicantState = state;
        mErrorcode = errorCode;
    }
    
    public OMWiFiSupplicantStateEvent(Parcel in)
    {
        // read in the order writeToParcel writes them
        mErrorcode = in.readInt();
        // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
        int state = in.readInt();
        mSupplicantState = state < 0 ? null : EnumSupplicantState.values()[state];
    }
    
    public static final Parcelable.Creator<OMWiFiSupplicantStateEvent> CREATOR =
            new Parcelable.Creator<OMWiFiSupplicantStateEvent>()
            {
                public OMWiFiSupplicantStateEvent createFromParcel(
                        Parcel in)
                {
                    return new OMWiFiSupplicantStateEvent(in);
                }
    
                public OMWiFiSupplicantStateEvent[] newArray(int size)
                {
                    return new OMWiFiSupplicantStateEvent[size];
                }
            };
    
    /** {@inheritDoc} */
    @Override
    public int describeContents()
    {
        // Zero means the parcel contains no file descriptors.
        return 0;
    }

    public int getErrorCode()
    {
        return mErrorcode;
    }
    
    public EnumSupplicantState getSupplicantState()
    {
        return mSupplicantState;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The error code is written first because the Parcel constructor reads it first. A null
        // state is written as -1 so the constructor's second read finds it.
        dest.writeInt(mErrorcode);
        dest.writeInt(mSupplicantState != null ? mSupplicantState.ordinal() : -1);
    }
}
