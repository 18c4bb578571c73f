/*
 * Captcha launch event built from a GIS message: the redirection URL becomes the captcha URL, and
 * the payload keeps the full message for the launch state.
 */
package com.sollevel.auth.gc.events;

import com.sollevel.auth.gc.payload.GCCaptchaLaunchPayload;
import com.sollevel.auth.gis.events.CaptchaLaunchEvt;
import com.sollevel.auth.gis.util.GISMessage;

public class GCCaptchaLaunchEvt extends CaptchaLaunchEvt
{
    public GCCaptchaLaunchEvt(GISMessage gisMessage)
    {
        super(gisMessage.getRedirectionURL());

        mPayload = new GCCaptchaLaunchPayload(gisMessage);
    }
}
