/*
 * Reports that a Wi-Fi network has disconnected. The constructor takes the network before the
 * mode, while DisconnectPayload takes the mode first.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class WifiDisconnectedEvent extends ConnectivityEvent {
    
    public WifiDisconnectedEvent(WiFiNetwork conn, EnumConnectionMode conMode) {
        super("WifiDisconnectedEvent");
        mPayload = new DisconnectPayload(conMode, conn);
    }
}
