/*
 * Event that moves captcha polling on to authentication polling, carrying a GCAuthPollPayload with
 * the URL to poll next.
 */
package com.sollevel.auth.gc.events;

import com.sollevel.auth.gc.payload.GCAuthPollPayload;
import com.sollevel.auth.gis.events.CaptchaSuccessEvt;
import com.sollevel.auth.gis.util.GISMessage;

public class GCCaptchaSuccessEvt extends CaptchaSuccessEvt
{
    public GCCaptchaSuccessEvt(String pollURL)
    {
        super("GCCaptchaSuccessEvt");
        mPayload = new GCAuthPollPayload(pollURL);
    }

    /**
     * The casts in both setters hold because the constructor always stores a GCAuthPollPayload.
     */
    public void setHasDynPassword(boolean hasDynPassword)
    {
        ((GCAuthPollPayload)mPayload).setHasDynPassword(hasDynPassword);
    }

    /**
     * Set only when the login result is already known, so the auth poll state can process it
     * without polling.
     */
    public void setGISMessage(GISMessage message)
    {
        ((GCAuthPollPayload)mPayload).setGISMessage(message);
    }
}
