/*
 * Analytics event recording an ADD or REMOVE on the false positive list for one network,
 * identified by SSID and MAC address, with a profile id and with latitude and longitude kept as
 * strings; all fields are final.
 */
package com.sollevel.events;

public class OMFalsePositiveActionEvent extends OMConnectionAnalyticsBaseEvent {

    public enum FalsePositiveAction {
        ADD,
        REMOVE
    }

    private final FalsePositiveAction mAction;
    private final String mSsid;
    private final String mMacAddress; // macAddress of failed network
    private final String mProfileId;
    private final String mLat;
    private final String mLon;

    /**
     * The lat and lon parameters share the field names, so the assignments below need this. to
     * reach the fields.
     */
    public OMFalsePositiveActionEvent(FalsePositiveAction action, String ssid, String macAddress, String profileId, String mLat, String mLon) {
        mAction = action;
        mSsid = ssid;
        mMacAddress = macAddress;
        mProfileId = profileId;
        this.mLat = mLat;
        this.mLon = mLon;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public FalsePositiveAction getAction() {
        return mAction;
    }

    public String getmLat() {
        return mLat;
    }

    public String getmLon() {
        return mLon;
    }
}
