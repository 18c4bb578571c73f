package com.sollevel.auth.cg.states;

import com.sollevel.auth.cg.events.CGCaptchaPollEvt;
import com.sollevel.auth.cg.payload.CGCaptchaLaunchPayload;
import com.sollevel.auth.gis.states.CaptchaLaunchState;
import com.sollevel.auth.gis.util.CGMessage;
import com.sollevel.statemachine.StateMachine;

/**
 * Launches the captcha page and starts polling the gateway for the captcha result.
 */
public class CGCaptchaLaunchState extends CaptchaLaunchState
{
    public CGCaptchaLaunchState(StateMachine context)
    {
        super("CGCaptchaLaunchState: ", context);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // Runs right after the base entry, so entering this state always moves straight on to
        // polling.
        initiateCaptchaPolling();
    }

    /**
     * Posts an event to start polling the gateway for the captcha result
     */
    protected void initiateCaptchaPolling()
    {
        // Assumes the entering event was a CGCaptchaLaunchEvt; any other payload causes a
        // ClassCastException.
        CGCaptchaLaunchPayload payload = ((CGCaptchaLaunchPayload)getPayload());

        CGCaptchaPollEvt evt = new CGCaptchaPollEvt(payload.getCGMessage());
        evt.setAccumulator(mAccumulator);

        super.postEvent(evt);
    }
}
