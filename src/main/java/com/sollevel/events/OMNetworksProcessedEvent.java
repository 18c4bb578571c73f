package com.sollevel.events;

import com.sollevel.networksvc.NetworkCollection;

/**
 * Event used to notify processed wlan network list
 * together with the no-connect reason
 *
 */

public class OMNetworksProcessedEvent extends OMEvent {
    protected final NetworkCollection mNetworkList;
    protected final int mNoConnectReason;

    /**
     * Both values are final and protected for subclasses; the collection is held by reference, not
     * copied.
     */
    public OMNetworksProcessedEvent(NetworkCollection networkList, int noConnectReason) {
        mNetworkList = networkList;
        mNoConnectReason = noConnectReason;
    }

    public NetworkCollection getNetworkList() {
        return mNetworkList;
    }

    public int getNoConnectReason() {
        return mNoConnectReason;
    }
}
