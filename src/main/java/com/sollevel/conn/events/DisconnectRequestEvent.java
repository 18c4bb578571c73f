/*
 * Connectivity event named "DisconnectRequestEvent" carrying a DisconnectPayload for the given
 * connection mode and Wi-Fi network.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class DisconnectRequestEvent extends ConnectivityEvent {
    public DisconnectRequestEvent(EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork) {
        super("DisconnectRequestEvent");
        mPayload = new DisconnectPayload(enumConnectionMode, wiFiNetwork);
    }

    /**
     * Sets the payload's disable-network flag after construction; the cast holds because the
     * constructor always installs a DisconnectPayload.
     */
    public void setDisableNetwork(boolean disableNetwork) {
        ((DisconnectPayload)mPayload).setDisableNetwork(disableNetwork);
    }
}
