package com.sollevel.auth.cg.events;

import com.sollevel.auth.cg.payload.CGCaptchaPollPayload;
import com.sollevel.auth.gis.events.CaptchaPollEvt;
import com.sollevel.auth.gis.util.CGMessage;

/**
 * State machine event that starts polling the gateway for the captcha result
 * of a CG solution.
 */
public class CGCaptchaPollEvt extends CaptchaPollEvt
{
    /**
     * @param cgMsg - Handle to message parsed from HTTP response
     */
    public CGCaptchaPollEvt(CGMessage cgMsg)
    {
        // The base is given a fixed name, not a URL. The poll URL travels in the payload, from
        // getPreLoginResultsURL.
        super("CGCaptchaPollEvt");
        // cgMsg must not be null here either, as the payload constructor reads it right away.
        mPayload = new CGCaptchaPollPayload(cgMsg);
    }
}
