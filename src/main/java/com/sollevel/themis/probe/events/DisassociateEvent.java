/*
 * Event that moves the probe into disassociation from any state. Its payload carries the network,
 * the authentication method, a session id and whether a THEMIS_DONE is sent.
 */
package com.sollevel.themis.probe.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.probe.payload.ProbeDisassociatePayload;

public class DisassociateEvent extends StateMachineEvent
{
    public DisassociateEvent(WiFiNetwork network, EnumAuthenticationMethod authMethod, boolean sendThemisDone)
    {
        // When no session id is given, an empty string is passed instead of null.
        this(network, authMethod, "", sendThemisDone);
    }

    public DisassociateEvent(WiFiNetwork network, EnumAuthenticationMethod authMethod, String sessionId, boolean sendThemisDone)
    {
        super("themis.probe.DisassociateEvent");
        mPayload = new ProbeDisassociatePayload(network, authMethod, sendThemisDone, sessionId);
    }
}
