/*
 * Reports one network, named by SSID, together with whether it is now marked preferred.
 */
package com.sollevel.events;

public class OMPreferredNetworkEvent extends OMEvent {

    private String mSSID;
    private boolean mIsPreferred;

    public OMPreferredNetworkEvent(String ssid, boolean isPreferred) {
        mSSID = ssid;
        mIsPreferred = isPreferred;
    }

    public String getSsid() {
        return mSSID;
    }

    public boolean isPreferred() {
        return mIsPreferred;
    }

}
