/*
 * Carries a CAPTCHA validation request. The constructor builds a CaptchaValidationPayload from the
 * URL response and smcSessionId, and each setter fills more of that same payload.
 * FLT2Authenticator.onCaptchaValidationEvent calls all four setters as the event is handled.
 */
package com.sollevel.auth.flt2.events;

import com.sollevel.auth.flt2.payload.CaptchaValidationPayload;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Moves the authenticator from CAPTCHA display to CAPTCHA validation.
 * Populated params:
 *     Session ID: setSessionId()
 *     CaptchaValidationParams: setCaptchaValidationParams()
 *     Creds: UserName, Password
 *     TLS Protocols: setTlsProtocols()
 * {@link CaptchaValidationPayload}
 */
public class CaptchaValidationEvent extends StateMachineEvent
{
    public CaptchaValidationEvent(final String urlResponse, final String smcSessionId) {
        super("CaptchaValidationEvent");
        mPayload = new CaptchaValidationPayload(urlResponse, smcSessionId);
    }

    /**
     * Each setter casts mPayload to CaptchaValidationPayload, which the constructor always
     * creates, and passes its values on to it.
     */
    public void setCaptchaValidationParams(final AuthService.Api captchaRequestApi,
                                           final AuthService.Api captchaValidateApi){
        ((CaptchaValidationPayload) mPayload).setCaptchaValidationParams(captchaRequestApi, captchaValidateApi);
    }

    public void setCreds(final String userName, final String password) {
        ((CaptchaValidationPayload) mPayload).setCreds(userName, password);
    }

    public void setTlsProtocols(final String[] protocols) {
        ((CaptchaValidationPayload) mPayload).setTlsProtocols(protocols);
    }

    /**
     * The session ID is stored through setIpassSessionId, apart from the smcSessionId given to the
     * constructor.
     */
    public void setSessionId(final String sessionId) {
        ((CaptchaValidationPayload) mPayload).setIpassSessionId(sessionId);
    }
}
