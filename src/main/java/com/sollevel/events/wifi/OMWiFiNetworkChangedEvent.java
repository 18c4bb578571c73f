/*
 * Event describing a WiFi network change: a BSSID, a coarse state and a detailed state, plus
 * either a NetworkInfo or a WifiInfo depending on which constructor was used. Only the BSSID and
 * the two states are written to a Parcel. An event rebuilt through CREATOR therefore returns null
 * from getNetworkInfo and getWifiInfo. The enum states travel as ordinals, with -1 standing for
 * null.
 */
package com.sollevel.events.wifi;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.constants.EnumWifiNetworkDetailedState;
import com.sollevel.constants.EnumWifiNetworkState;
import com.sollevel.events.OMEvent;

/**
 * Class used to represent and encapsulate a network change state event on the WIFI receiver
 * 
 */
public class OMWiFiNetworkChangedEvent extends OMEvent
{
    private EnumWifiNetworkState mNetworkState;
    private EnumWifiNetworkDetailedState mNetworkDetailedState;
    private String mBssid;
    private NetworkInfo mNetworkInfo;
    private WifiInfo mWifiInfo;
    
    /**
     * Keeps a NetworkInfo and leaves mWifiInfo null. The two constructors differ only in which
     * info object they store.
     */
    public OMWiFiNetworkChangedEvent(String bssid, EnumWifiNetworkState networkState,
            EnumWifiNetworkDetailedState networkDetailedState, NetworkInfo networkInfo)
    {
        mBssid = bssid;
        mNetworkState = networkState;
        mNetworkDetailedState = networkDetailedState;
        mNetworkInfo = networkInfo;
    }
    
    public OMWiFiNetworkChangedEvent(String bssid, EnumWifiNetworkState networkState,
            EnumWifiNetworkDetailedState networkDetailedState, WifiInfo wifiInfo)
    {
        mBssid = bssid;
        mNetworkState = networkState;
        mNetworkDetailedState = networkDetailedState;
        mWifiInfo = wifiInfo;
    }
    
    public OMWiFiNetworkChangedEvent(Parcel in)
    {
        // Read first because writeToParcel writes the BSSID before the two state ints.
        mBssid = in.readString();
        int state = in.readInt();
        // Reverses writeToParcel's encoding: -1 becomes null, and any other value indexes
        // values(). For example, 0 gives the first declared constant. The enum's declaration order
        // must match on both sides of the Parcel.
        mNetworkState = state < 0 ? null : EnumWifiNetworkState.values()[state];
        int detailedState = in.readInt();
        mNetworkDetailedState = detailedState < 0 ? null
                : EnumWifiNetworkDetailedState.values()[detailedState];
    }
    
    public static final Parcelable.Creator<OMWiFiNetworkChangedEvent> CREATOR =
            new Parcelable.Creator<OMWiFiNetworkChangedEvent>()
            {
                public OMWiFiNetworkChangedEvent createFromParcel(
                        Parcel in)
                {
                    return new OMWiFiNetworkChangedEvent(in);
                }

                public OMWiFiNetworkChangedEvent[] newArray(int size)
                {
                    return new OMWiFiNetworkChangedEvent[size];
                }
            };
    
    public EnumWifiNetworkDetailedState getDetailedState()
    {
        return mNetworkDetailedState;
    }
    
    public EnumWifiNetworkState getNetworkState()
    {
        return mNetworkState;
    }
    
    public String getBssid()
    {
        return mBssid;
    }
    
    public NetworkInfo getNetworkInfo()
    {
        // Null when the WifiInfo constructor was used or the event was rebuilt from a Parcel.
        return mNetworkInfo;
    }
    
    public WifiInfo getWifiInfo()
    {
        // Null when the NetworkInfo constructor was used or the event was rebuilt from a Parcel.
        return mWifiInfo;
    }
    
    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Every field is always written; a null enum is written as -1 so later values keep their
        // position for the Parcel constructor.
        dest.writeString(mBssid);
        // written in the order the Parcel constructor reads them
        dest.writeInt(mNetworkState != null ? mNetworkState.ordinal() : -1);
        dest.writeInt(mNetworkDetailedState != null ? mNetworkDetailedState.ordinal() : -1);
    }
};
