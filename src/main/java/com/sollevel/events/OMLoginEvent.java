package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class OMLoginEvent extends OMEvent {

    // stores the corresponding WiFiNetwork for this login event.
    private WiFiNetwork mWifiNet;

    /**
     * The network is held as passed; getWifiNetwork() returns the same object.
     */
    public OMLoginEvent(WiFiNetwork net) {
        mWifiNet = net;
    }

    /**
     * returns the network for login.
     */
    public WiFiNetwork getWifiNetwork() {
        return mWifiNet;
    }

}
