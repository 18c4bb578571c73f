/*
 * Event named "LogoffEvt" that wraps the logout URL and TLS protocol list in a LogoutPayload.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.auth.gis.payload.LogoutPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class LogoffEvt extends StateMachineEvent
{

    public LogoffEvt(String logoutUrl, String[] TlsProtocols)
    {
        super("LogoffEvt");
        mPayload = new LogoutPayload(logoutUrl, TlsProtocols);
    }

}
