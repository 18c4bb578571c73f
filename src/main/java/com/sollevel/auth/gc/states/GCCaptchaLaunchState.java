/*
 * Entered after a captcha redirect. After base entry it posts a GCCaptchaPollEvt built from the
 * same GIS message, which moves the machine on to captcha polling.
 */
package com.sollevel.auth.gc.states;

import com.sollevel.auth.gc.events.GCCaptchaPollEvt;
import com.sollevel.auth.gc.payload.GCCaptchaLaunchPayload;
import com.sollevel.auth.gis.states.CaptchaLaunchState;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.statemachine.StateMachine;

public class GCCaptchaLaunchState extends CaptchaLaunchState
{
    public GCCaptchaLaunchState(StateMachine sm)
    {
        super("GCCaptchaLaunchState: ", sm);
    }

    public void onEnter()
    {
        super.onEnter();

        // proceed to poll the captcha result
        initiateCaptchaPolling();
    }

    protected void initiateCaptchaPolling()
    {
        // Requires a GCCaptchaLaunchPayload; the new poll payload polls that message's login
        // results URL, and the shared accumulator continues the record.
        GISMessage gisInfo = ((GCCaptchaLaunchPayload)getPayload()).getGisInfo();

        GCCaptchaPollEvt evt = new GCCaptchaPollEvt(gisInfo);
        evt.setAccumulator(mAccumulator);
        super.postEvent(evt);
    }

}
