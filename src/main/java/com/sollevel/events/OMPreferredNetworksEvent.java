/*
 * Carries a list of preferred network names, held by reference as passed in.
 */
package com.sollevel.events;

import java.util.List;

public class OMPreferredNetworksEvent extends OMEvent {
    private String mSSID;
    private boolean mIsPreferred;
    private List<String> mPreferredList;

    /**
     * Only the list is set here, so the SSID and preferred flag keep their Java defaults of null
     * and false.
     */
    public OMPreferredNetworksEvent(List<String> networks) {
        mPreferredList = networks;
    }

    public String getSsid() {
        return mSSID;
    }

    public boolean isPreferred() {
        return mIsPreferred;
    }

    public List<String> getPreferredList() {
        return mPreferredList;
    }

}
