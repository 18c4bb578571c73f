/*
 * Captcha launch payload that keeps the GIS message, so the launch state can hand it to the poll
 * event and callers can read its login results URL.
 */
package com.sollevel.auth.gc.payload;

import com.sollevel.auth.gis.payload.CaptchaLaunchPayload;
import com.sollevel.auth.gis.util.GISMessage;

public class GCCaptchaLaunchPayload extends CaptchaLaunchPayload
{
    final GISMessage mgisMessage;

    public GCCaptchaLaunchPayload(GISMessage gisMessage)
    {
        super(gisMessage.getRedirectionURL());
        mgisMessage = gisMessage;
    }

    public String getLoginResultsURL()
    {
        return(mgisMessage == null ? null : mgisMessage.getLoginResultsURL());
    }

    public GISMessage getGisInfo()
    {
        return(mgisMessage);
    }
}
