/*
 * Requests Wi-Fi transport for a network by wrapping the connection mode and network in a
 * WifiTransportRequestPayload under the event name WifiTransportRequestEvent.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.WifiTransportRequestPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class WifiTransportRequestEvent extends ConnectivityEvent {

    public WifiTransportRequestEvent(EnumConnectionMode conMode, WiFiNetwork conn) {
        super("WifiTransportRequestEvent");
        mPayload = new WifiTransportRequestPayload(conMode, conn);
    }
}
