/*
 * Connectivity event named "LinkLocalEvent" carrying only the connection mode and Wi-Fi network in
 * a base ConnectivityPayload.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class LinkLocalEvent extends ConnectivityEvent{

    public LinkLocalEvent(EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork) {
        super("LinkLocalEvent");
        mPayload = new ConnectivityPayload(enumConnectionMode, wiFiNetwork);
    }
}
