/*
 * Carries the Wi-Fi network and connection mode for a connection that should go ahead, both final
 * and set once.
 */
package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class OMProceedConnectEvent extends OMEvent {

    private final WiFiNetwork mNetwork;
    private final EnumConnectionMode mConnectionMode;

    /**
     * The parameter named ssid is a WiFiNetwork object, not a string, and is stored as the
     * network.
     */
    public OMProceedConnectEvent(WiFiNetwork ssid, EnumConnectionMode connectionMode) {
        mNetwork = ssid;
        mConnectionMode = connectionMode;
    }

    public WiFiNetwork getWifiNetwork() {
        return mNetwork;
    }

    public EnumConnectionMode getConnectionMode() {
        return mConnectionMode;
    }
}
