package com.sollevel.events;

/**
 * Gear event, optionally carrying the SSID concerned.
 *
 */
public class OMGearEvent extends OMEvent {

    protected String mSsid;
    /**
     * Leaves the SSID null for gear events not tied to a network.
     */
    public OMGearEvent() {

    }

    public OMGearEvent(String ssid) {
        mSsid = ssid;
    }

    public String getSsid() {
        return mSsid;
    }
}
