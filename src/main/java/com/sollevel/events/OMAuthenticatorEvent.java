/*
 * Event wrapping an AuthNotification that can be written to and rebuilt from an Android Parcel.
 * writeToParcel writes the notification as a single parcelable entry, and CREATOR reads it back
 * through the Parcel constructor, so the write and read sides must stay in the same order.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.auth.AuthNotification;

/**
 * OMEvent carrying an authentication notification
 */
public class OMAuthenticatorEvent extends OMEvent
{
    private AuthNotification mAuthNotification;

    public OMAuthenticatorEvent(AuthNotification authNotification)
    {
        mAuthNotification = authNotification;
    }

    /**
     * Reads the notification using AuthNotification's class loader so that the parcel can
     * instantiate that class; it must read exactly the single entry that writeToParcel wrote.
     */
    public OMAuthenticatorEvent(Parcel in)
    {
        mAuthNotification = in.readParcelable(AuthNotification.class.getClassLoader());
    }

    /**
     * When the notification is null a null entry is written, so the matching read returns null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        if(mAuthNotification != null)
            dest.writeParcelable(mAuthNotification, flags);
        else
            dest.writeParcelable(null, flags);
    }

    public AuthNotification getAuthNotification()
    {
        return mAuthNotification;
    }

    /**
     * Android uses this static CREATOR to rebuild events from a Parcel; newArray only allocates an
     * array of the requested size.
     */
    public static final Parcelable.Creator<OMAuthenticatorEvent> CREATOR = new Parcelable.Creator<OMAuthenticatorEvent>()
    {
        @Override
        public OMAuthenticatorEvent createFromParcel(Parcel in) 
        {
             return new OMAuthenticatorEvent(in);
        }
   
        @Override
        public OMAuthenticatorEvent[] newArray(int size) 
        {
            return new OMAuthenticatorEvent[size];
        }
    };

}
