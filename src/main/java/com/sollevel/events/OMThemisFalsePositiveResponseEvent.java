/*
 * Carries the Wi-Fi network named in a false-positive response, set once and read back.
 */
package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

public class OMThemisFalsePositiveResponseEvent extends OMEvent {
    private final WiFiNetwork mNetwork;

    public OMThemisFalsePositiveResponseEvent(WiFiNetwork network) {
        mNetwork = network;
    }

    public WiFiNetwork getNetwork() {
        return mNetwork;
    }
}
