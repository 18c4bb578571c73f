/*
 * Wraps a pre-authentication step for a Wi-Fi network as an event, packing the AmIOn result, mode
 * and network into a PreAuthPayload that can take credentials later.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.Credentials;
import com.sollevel.conn.payload.AmIOnResult;
import com.sollevel.conn.payload.PreAuthPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class PreAuthEvent extends ConnectivityEvent {
    
    public PreAuthEvent(WiFiNetwork conn, EnumConnectionMode connectionMode, AmIOnResult amIOnResult) {
        super("PreAuthEvent");
        mPayload = new PreAuthPayload(amIOnResult, connectionMode, conn);
    }
    
    /**
     * Casts to the PreAuthPayload stored by the constructor and attaches the credentials to it.
     */
    public void setCredentials(Credentials creds) {
        ((PreAuthPayload) mPayload).setCredentials(creds);
    }
}
