package com.sollevel.auth.flt2.events;

import com.sollevel.auth.flt2.payload.AuthResponsePayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Signals a CAPTCHA display or validation failure with the given error code.
 */
public class CaptchaValidationFailedEvent extends StateMachineEvent
{
    /**
     * Its payload is read as AuthResponsePayload when the error code is passed on to the
     * connection manager.
     */
    public CaptchaValidationFailedEvent(int errorCode) {
        super("CaptchaValidationFailedEvent");
        mPayload = new AuthResponsePayload(errorCode);
    }
}
