/*
 * Connectivity event named "LogoutCompleteEvent" carrying only the connection mode and Wi-Fi
 * network in a base ConnectivityPayload.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class LogoutCompleteEvent extends ConnectivityEvent {
    public LogoutCompleteEvent(EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork) {
        super("LogoutCompleteEvent");
        mPayload = new ConnectivityPayload(enumConnectionMode, wiFiNetwork);
    }
}
