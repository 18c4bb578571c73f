/*
 * Announces a completed Wi-Fi connection, passing the quality value, mode, authentication method,
 * network, success reason and an untyped connection tag unchanged to a WifiConnectedPayload.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.WifiConnectedPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;

public class WifiConnectedEvent extends ConnectivityEvent {
    
    public WifiConnectedEvent(int quality, EnumConnectionMode conMode, EnumAuthenticationMethod authMethod,
                              WiFiNetwork conn, EnumConnectSuccessReason successReason, Object connTag) {
        super("WifiConnectedEvent");
        mPayload = new WifiConnectedPayload(quality, conMode, authMethod, conn, successReason, connTag);
    }
}
