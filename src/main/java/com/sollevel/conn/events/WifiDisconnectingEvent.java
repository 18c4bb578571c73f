/*
 * Reports that a Wi-Fi network is disconnecting. It uses the same DisconnectPayload as
 * WifiDisconnectedEvent, with the mode passed first as the payload expects.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class WifiDisconnectingEvent extends ConnectivityEvent {
    
    public WifiDisconnectingEvent(EnumConnectionMode conMode, WiFiNetwork conn) {
        super("WifiDisconnectingEvent");
        mPayload = new DisconnectPayload(conMode, conn);
    }
}
