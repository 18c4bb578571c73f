/*
 * Event named "CloseCaptchaEvent" that keeps a CaptchaState in its own final field rather than in
 * a payload and returns it unchanged.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.auth.CaptchaNotification.CaptchaState;
import com.sollevel.statemachine.StateMachineEvent;

public class CloseCaptchaEvent extends StateMachineEvent
{
    private final CaptchaState mCaptchaState;

    public CloseCaptchaEvent(final CaptchaState aCaptchaState)
    {
        super("CloseCaptchaEvent");
        mCaptchaState = aCaptchaState;
    }

    public CaptchaState getCaptchaState()
    {
        return mCaptchaState;
    }
}
