/*
 * Event named "AuthenticateEvt" whose constructor packs the originating server, login and abort
 * URLs, TLS protocol list and secure-login permission into a new LoginPayload held as its payload.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.auth.gis.payload.LoginPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class AuthenticateEvt extends StateMachineEvent
{
    public AuthenticateEvt(String originatingServer, String loginUrl, String abortUrl, String[] tlsProtocols,
            boolean allowedInSecureLogin)
    {
        super("AuthenticateEvt");
        mPayload = new LoginPayload(originatingServer, loginUrl, abortUrl, tlsProtocols, allowedInSecureLogin);
    }

}
