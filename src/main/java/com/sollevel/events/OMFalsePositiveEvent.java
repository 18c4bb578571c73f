package com.sollevel.events;

/**
 * event to add SSID & BSSID to false positive list
 *
 *
 */

public class OMFalsePositiveEvent extends OMEvent {
    /**
     * Package-private and not final; code in this package can change them after construction.
     */
    String mSsid;
    String mBssid;

    /**
     * Event to add SSID & BSSID to false positive list
     */
    public OMFalsePositiveEvent(String ssid, String bssid) {
        mSsid = ssid;
        mBssid = bssid;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getBssid() {
        return mBssid;
    }
}
