package com.sollevel.auth.cg.events;

import com.sollevel.auth.cg.payload.CGCaptchaLaunchPayload;
import com.sollevel.auth.gis.events.CaptchaLaunchEvt;
import com.sollevel.auth.gis.util.CGMessage;

/**
 * Message subclass for to launch the Captcha web page.
 */
public class CGCaptchaLaunchEvt extends CaptchaLaunchEvt
{
    /**
     * @param cgMsg - Handle to message parsed from HTTP response
     */
    public CGCaptchaLaunchEvt(CGMessage cgMsg)
    {
        // cgMsg must not be null; it is dereferenced before the payload is built.
        super(cgMsg.getPreLoginUrl());
        // The payload keeps the whole message so the launch state can pass it on to the poll
        // event.
        mPayload = new CGCaptchaLaunchPayload(cgMsg);
    }
}
