package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Posted when the gateway reports the captcha as solved.
 */
public class CaptchaSuccessEvt extends StateMachineEvent
{
    public CaptchaSuccessEvt()
    {
        super("CaptchaSuccessEvt");
    }

    /**
     * Lets subclasses post a success under their own name.
     */
    protected CaptchaSuccessEvt(String name)
    {
        super(name);
    }
}
