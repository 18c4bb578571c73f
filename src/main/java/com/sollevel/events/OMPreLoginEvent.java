/*
 * Carries the Wi-Fi network and connection mode for a pending login step, both set once in the
 * constructor and read back through two getters.
 */
package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class OMPreLoginEvent extends OMEvent {

    private final WiFiNetwork mWifiNet;
    private final EnumConnectionMode mConnectionMode;

    public OMPreLoginEvent(WiFiNetwork wifiNetwork, EnumConnectionMode connectionMode) {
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
