/*
 * Result of looking for the status on one WiFi network: the network and a found flag, both final
 * and set by the constructor, read back through getNetwork and isThemisStatusFound.
 */
package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * result of the check whether local themis is available or not
 */
public class OMFindThemisStatusResultEvent extends OMEvent {
    protected final WiFiNetwork mWifiNetwork;
    protected final boolean mIsFound;

    public OMFindThemisStatusResultEvent(WiFiNetwork currentWiFiNetwork, boolean isThemisStatusFound) {
        mWifiNetwork = currentWiFiNetwork;
        mIsFound = isThemisStatusFound;
    }

    public WiFiNetwork getNetwork() {
        return mWifiNetwork;
    }
    
    public boolean isThemisStatusFound() {
        return mIsFound;
    }
}
