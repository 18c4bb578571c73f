/*
 * Analytics event recording whether an on-net attempt succeeded, with the SSID, a profile id and
 * latitude and longitude as strings; all fields are final and set once by the constructor.
 */
package com.sollevel.events;

public class OMOnNetEvent extends OMConnectionAnalyticsBaseEvent {

    private final boolean mIsSuccess;
    private final String mSsid;
    /**
     * Coordinates stay strings, so no parsing or range check happens here.
     */
    private final String mLatitude;
    private final String mLongitude;
    private final String mProfileId;

    public OMOnNetEvent(boolean isSuccess, String ssid, String latitude, String longitude, String profileId) {
        mIsSuccess = isSuccess;
        mSsid = ssid;
        mLatitude = latitude;
        mLongitude = longitude;
        mProfileId = profileId;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }
}
