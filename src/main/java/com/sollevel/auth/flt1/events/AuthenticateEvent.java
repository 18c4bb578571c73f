package com.sollevel.auth.flt1.events;

import com.sollevel.auth.flt1.payload.LoginPayload;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.statemachine.StateMachineEvent;

/**
 *  AuthenticateEvent starts an authentication attempt; its payload carries the
 *  activation APIs and TLS protocols to use.
 */
public class AuthenticateEvent extends StateMachineEvent{

    public AuthenticateEvent(AuthService.Api activateDeviceApi, AuthService.Api activationStateApi,
                             String[] tlsProtocols) {
        super("AuthenticateEvent");
        // The payload is read back as a LoginPayload by the authenticator, which also stores the
        // user credentials on it before the attempt.
        mPayload = new LoginPayload(activateDeviceApi, activationStateApi, tlsProtocols);
    }
}
