package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * This event is used for requesting a connection to the WiFiNetwork passed
 *
 *
 */
public class OMNetworkConnectEvent extends OMEvent {

    private WiFiNetwork mWiFiNetwork; // store WiFiNetwork object

    // constructor - create an event with WiFiNetwork
    public OMNetworkConnectEvent(WiFiNetwork network) {
        // Held by reference; the receiver gets the same WiFiNetwork object, not a copy.
        mWiFiNetwork = network; // to be connected
    }

    // method returns the WiFiNetwork
    public WiFiNetwork getNetwork() {
        return mWiFiNetwork;
    }
}
