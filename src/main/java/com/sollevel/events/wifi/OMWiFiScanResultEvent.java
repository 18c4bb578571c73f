/*
 * Event carrying the ScanResult list from a WiFi scan. The field starts as an empty list and is
 * replaced only by a non-null list passed to the constructor, so getNetworkScanList does not
 * return null. Parceling writes the list with writeList and reads it back with readList.
 */
package com.sollevel.events.wifi;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.events.OMEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Event posted when Wifi scan results are finished
 * 
 */
public class OMWiFiScanResultEvent extends OMEvent
{
    private List<ScanResult> mNetworkScanList = new ArrayList<ScanResult>();
    
    public OMWiFiScanResultEvent(Parcel in)
    {
        // Fills the field's initial empty ArrayList in place rather than replacing it.
        in.readList(mNetworkScanList, null);
    }
    
    public OMWiFiScanResultEvent(List<ScanResult> scanResultList)
    {
        super();
        // A null argument keeps the empty list, so readers see an empty list instead of null.
        if(scanResultList != null)
            mNetworkScanList = scanResultList;
    }
    
    public static final Parcelable.Creator<OMWiFiScanResultEvent> CREATOR =
            new Parcelable.Creator<OMWiFiScanResultEvent>()
            {
                public OMWiFiScanResultEvent createFromParcel(
                        Parcel in)
                {
                    return new OMWiFiScanResultEvent(in);
                }

                public OMWiFiScanResultEvent[] newArray(int size)
                {
                    return new OMWiFiScanResultEvent[size];
                }
            };
    
    public List<ScanResult> getNetworkScanList()
    {
        // Returns the stored list itself, which may be the caller's own list, so changes made
        // through it affect the event.
        return mNetworkScanList;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        if (mNetworkScanList != null)
            dest.writeList(mNetworkScanList);
    }
}
