/*
 * Immutable event carrying one RSSI reading as an int. writeToParcel writes it, and the Parcel
 * constructor, reached through CREATOR, reads it back.
 */
package com.sollevel.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.events.OMEvent;

/**
 * Event broadcast when a WIFI RSSI change event is detected.
 * 
 */
public class OMWiFiRssiEvent extends OMEvent implements Parcelable
{
    private final int mRssi;

    public OMWiFiRssiEvent(int rssi)
    {
        super();
        mRssi = rssi;
    }

    public OMWiFiRssiEvent(Parcel in)
    {
        // Reads the single int in the position writeToParcel writes it, so both sides must stay in
        // step if fields are added.
        mRssi = in.readInt();
    }

    public static final Parcelable.Creator<OMWiFiRssiEvent> CREATOR = new Parcelable.Creator<OMWiFiRssiEvent>()
    {
        public OMWiFiRssiEvent createFromParcel(Parcel in)
        {
            return new OMWiFiRssiEvent(in);
        }

        public OMWiFiRssiEvent[] newArray(int size)
        {
            return new OMWiFiRssiEvent[size];
        }
    };

    /** Getter method for rssi
     * 
     * @return int rssi 
     */
    public int getRssi()
    {
        return mRssi;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mRssi);
    }
}
