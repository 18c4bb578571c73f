/*
 * Event named "CaptchaFailureEvt" that holds an integer error code, set once and never changed.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

public class CaptchaFailureEvt extends StateMachineEvent
{
    final int mCode;

    public CaptchaFailureEvt(int code)
    {
        super("CaptchaFailureEvt");
        mCode = code;
    }

    public int getErrorCode()
    {
        return mCode;
    }

}
