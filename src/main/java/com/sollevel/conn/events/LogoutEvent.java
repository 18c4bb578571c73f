/*
 * Connectivity event named "LogoutEvent" whose LogoutPayload holds the authentication method used,
 * the connection mode and the Wi-Fi network.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.LogoutPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;

public class LogoutEvent extends ConnectivityEvent {
    public LogoutEvent(EnumAuthenticationMethod enumAuthenticationMethod, EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork) {
        super("LogoutEvent");
        mPayload = new LogoutPayload(enumAuthenticationMethod, enumConnectionMode, wiFiNetwork);
    }
}
