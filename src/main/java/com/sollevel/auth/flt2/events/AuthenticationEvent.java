package com.sollevel.auth.flt2.events;

import com.sollevel.auth.flt2.payload.AuthenticationPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Moves the authenticator from CAPTCHA validation to authentication.
 * Populated params:
 *     Session ID: constructor
 *     Dynamic password flag: setHasDynPassword()
 */
public class AuthenticationEvent extends StateMachineEvent
{
    /**
     * The session id must be known when the event is created; the dynamic-password flag is set
     * later by the authenticator.
     */
    public AuthenticationEvent(String sessionId) {
        super("AuthenticationEvent");
        mPayload = new AuthenticationPayload(sessionId);
    }

    /**
     * Assumes the payload is still the AuthenticationPayload made in the constructor.
     */
    public void setHasDynPassword(boolean hasDynPassword) {
        ((AuthenticationPayload) mPayload).setHasDynPassword(hasDynPassword);
    }
}
