package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * send status to check if local themis is available or not
 */
public class OMFindThemisStatusEvent extends OMEvent {
    /**
     * Protected so subclasses can read it; final, so it is set only here.
     */
    protected final WiFiNetwork mWifiNetwork;

    public OMFindThemisStatusEvent(WiFiNetwork currentWiFiNetwork) {
        mWifiNetwork = currentWiFiNetwork;
    }

    public WiFiNetwork getNetwork() {
        return mWifiNetwork;
    }
}
