/*
 * Carries a connection outcome for the QoE check, passing the return code, mode, authentication
 * method, network and success reason unchanged into a QoECheckPayload under the name
 * QoECheckEvent.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.QoECheckPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;

public class QoECheckEvent extends ConnectivityEvent {
    
    public QoECheckEvent(int returnCode, EnumConnectionMode conMode, EnumAuthenticationMethod authMethod,
                         WiFiNetwork conn, EnumConnectSuccessReason successReason) {
        super("QoECheckEvent");
        mPayload = new QoECheckPayload(returnCode, conMode, authMethod, conn, successReason);   
    }
}
