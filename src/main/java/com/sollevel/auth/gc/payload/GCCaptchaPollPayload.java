package com.sollevel.auth.gc.payload;

import com.sollevel.auth.gis.payload.CaptchaPollPayload;
import com.sollevel.auth.gis.util.GISMessage;

/**
 *  A captcha poll payload that also carries the GIS message it was created from.
 */
public class GCCaptchaPollPayload extends CaptchaPollPayload
{
    /**
     * Public and mutable; the poll URL is fixed from the message at construction.
     */
    public GISMessage mgisMessage;

    public GCCaptchaPollPayload(GISMessage gisMessage)
    {
        super(gisMessage.getLoginResultsURL());
        mgisMessage = gisMessage;
    }
}
