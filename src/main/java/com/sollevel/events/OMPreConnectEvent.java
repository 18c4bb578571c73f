/*
 * Carries the Wi-Fi network and connection mode for a pending connection, both set once in the
 * constructor and read back through two getters.
 */
package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class OMPreConnectEvent extends OMEvent {

    private final WiFiNetwork mWifiNet;
    private final EnumConnectionMode mConnectionMode;

    public OMPreConnectEvent(WiFiNetwork wifiNetwork, EnumConnectionMode connectionMode) {
        mWifiNet = wifiNetwork;
        mConnectionMode = connectionMode;
    }

    public WiFiNetwork getWifiNetwork() {
        return mWifiNet;
    }

    public EnumConnectionMode getConnectionMode() {
        return mConnectionMode;
    }
}
