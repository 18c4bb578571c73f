/*
 * Event named "CaptchaLaunchEvt" that wraps a captcha URL in a CaptchaLaunchPayload.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.auth.gis.payload.CaptchaLaunchPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class CaptchaLaunchEvt extends StateMachineEvent
{
    public CaptchaLaunchEvt(final String aCapchaURL)
    {
        super("CaptchaLaunchEvt");
        mPayload = new CaptchaLaunchPayload(aCapchaURL);
    }

    public String getCaptchaURL()
    {
        // Casts the inherited payload back to CaptchaLaunchPayload, which matches what the
        // constructor stored there.
        return ((CaptchaLaunchPayload)mPayload).getCaptchaURL();
    }
}
