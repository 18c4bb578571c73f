package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event to tell profile to ignore a connection request.
 *
 *
 */

public class OMIgnoreConnectEvent extends OMEvent {

    private final WiFiNetwork mNetwork;

    /**
     * The network to be ignored, held as passed and never replaced.
     */
    public OMIgnoreConnectEvent(WiFiNetwork network) {
        mNetwork = network;
    }

    public WiFiNetwork getNetwork() {
        return mNetwork;
    }
}
