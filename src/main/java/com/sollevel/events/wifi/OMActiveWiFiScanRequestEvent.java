/*
 * Event carrying a scan interval that can cross process boundaries as an Android Parcel.
 * writeToParcel writes the single long, and the Parcel constructor, reached through CREATOR, reads
 * it back.
 */
package com.sollevel.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.events.OMEvent;

/**
 * Event requesting an active WiFi scan at the given interval
 */
public class OMActiveWiFiScanRequestEvent extends OMEvent
{
    private long mInterval;
    
    public OMActiveWiFiScanRequestEvent(long interval)
    {
        super();
        mInterval = interval;
    }
    
    public OMActiveWiFiScanRequestEvent(Parcel in)
    {
        // Reads the one long that writeToParcel writes. Any field added later must be written and
        // read in the same order on both sides.
        mInterval = in.readLong();
    }
    
    public long getInterval()
    {
        return mInterval;
    }
    
    public static final Parcelable.Creator<OMActiveWiFiScanRequestEvent> CREATOR =
            new Parcelable.Creator<OMActiveWiFiScanRequestEvent>()
            {
                public OMActiveWiFiScanRequestEvent createFromParcel(
                        Parcel in)
                {
                    // Called by the platform when unmarshalling; it simply delegates to the Parcel
                    // constructor.
                    return new OMActiveWiFiScanRequestEvent(in);
                }

                public OMActiveWiFiScanRequestEvent[] newArray(int size)
                {
                    return new OMActiveWiFiScanRequestEvent[size];
                }
            };

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mInterval);
    }
}
