/*
 * Event that carries a network and an authentication method in a plain ProbePayload; its name is
 * the fully qualified class name.
 */
package com.sollevel.themis.probe.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.probe.payload.ProbePayload;

public class StartProbeEvent extends StateMachineEvent
{
    public StartProbeEvent(WiFiNetwork network, EnumAuthenticationMethod authMethod)
    {
        super(StartProbeEvent.class.getName());
        mPayload = new ProbePayload(network, authMethod);
    }
}
