/*
 * Event holding a user's integer rating for one network, identified by SSID and BSSID, along with
 * its network type. All values are set in the constructor and are only exposed through getters.
 */
package com.sollevel.events;

import com.sollevel.constants.EnumOMNetworkType;

public class UserRatingEvent extends OMEvent
{
    private int mRating;
    private String mSsid;
    private String mBssid;

    private EnumOMNetworkType mNetworkType;

    public UserRatingEvent(String ssid, String bssid, int rating, EnumOMNetworkType networkType)
    {
        mSsid = ssid;
        mBssid = bssid;
        mRating = rating;
        mNetworkType = networkType;
    }

    public String getSsid()
    {
        return mSsid;
    }

    public String getBssid()
    {
        return mBssid;
    }

    public int getRating()
    {
        return mRating;
    }

    public EnumOMNetworkType getNetworkType()
    {
        return mNetworkType;
    }
}
