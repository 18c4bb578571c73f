/*
 * Reports an exclusive on or off change for one SSID. Unlike most events here, both values can be
 * changed after construction through setters.
 */
package com.sollevel.events;

public class OMWiFiNetworkExclusiveChangeEvent extends OMEvent {

    private String mSsid;
    private boolean mIsExclusiveOn;

    public OMWiFiNetworkExclusiveChangeEvent(String ssid, boolean isExclusiveOn) {
        mSsid = ssid;
        mIsExclusiveOn = isExclusiveOn;
    }

    public String getSsid() {
        return mSsid;
    }

    /**
     * Setters make this event mutable, so a listener that changes it affects every other holder of
     * the same instance.
     */
    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public boolean isExclusiveOn() {
        return mIsExclusiveOn;
    }

    public void setExclusiveOn(boolean isExclusiveOn) {
        mIsExclusiveOn = isExclusiveOn;
    }

}
