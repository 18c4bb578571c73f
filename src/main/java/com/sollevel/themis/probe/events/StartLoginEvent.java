/*
 * Event that moves the probe from the AmIOn check to logging in. A ProbeLoginPayload carries the
 * network, the authentication method, the AmIOn HTTP response and the AmIOn result.
 */
package com.sollevel.themis.probe.events;

import com.sollevel.conn.payload.AmIOnResult;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.themis.probe.payload.ProbeLoginPayload;

/**
 * This event is used to start a login after the AmIOn check.
 */
public class StartLoginEvent extends StateMachineEvent
{
    public StartLoginEvent(WiFiNetwork probingNetwork, EnumAuthenticationMethod authMethod, HttpResponse amionrsp, AmIOnResult amIOnResult)
    {
        // The event name "LoginEvent" differs from the class name.
        super("LoginEvent");
        mPayload = new ProbeLoginPayload(probingNetwork, authMethod, amionrsp, amIOnResult);
    }
}
