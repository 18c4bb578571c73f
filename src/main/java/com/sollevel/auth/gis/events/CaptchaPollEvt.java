package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Starts polling the gateway for the captcha result; subclasses attach the payload that names
 * what to poll.
 */
public abstract class CaptchaPollEvt extends StateMachineEvent
{
    /**
     * The class is abstract, so only subclasses carrying their own name are posted.
     */
    public CaptchaPollEvt(String name)
    {
        super(name);
    }
}
