package com.sollevel.themis.probe.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.probe.payload.ProbePayload;

/**
 *  Event posted by ThemisProbeSM when the probed WiFi network is connected
 */
public class StartAmiOnEvent extends StateMachineEvent
{
    /**
     * @param probingNetwork The network which we need perform PROBE on
     */
    public StartAmiOnEvent(WiFiNetwork probingNetwork, EnumAuthenticationMethod authMethod)
    {
        // Carries the probed network and auth method to AmIOnState.
        super("StartAmiOnEvent");
        mPayload = new ProbePayload(probingNetwork, authMethod);
    }
}
