/*
 * Signals a wait for Themis status on a Wi-Fi network. The mode, network and AmIOn result go into
 * a LoginPayload rather than a payload type of its own.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.AmIOnResult;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class WaitForThemisStatusEvent extends ConnectivityEvent {
    
    public WaitForThemisStatusEvent(EnumConnectionMode conMode, WiFiNetwork conn, AmIOnResult result) {
        super("WaitForThemisStatusEvent");
        mPayload = new LoginPayload(conMode, conn, result);
    }
}
