/*
 * Event that moves the machine into captcha polling; its payload polls the message's login results
 * URL and keeps the message.
 */
package com.sollevel.auth.gc.events;

import com.sollevel.auth.gc.payload.GCCaptchaPollPayload;
import com.sollevel.auth.gis.events.CaptchaPollEvt;
import com.sollevel.auth.gis.util.GISMessage;

public class GCCaptchaPollEvt extends CaptchaPollEvt
{
    public GCCaptchaPollEvt(GISMessage gisMessage)
    {
        super("GCCaptchaPollEvt");

        mPayload = new GCCaptchaPollPayload(gisMessage);
    }

}
