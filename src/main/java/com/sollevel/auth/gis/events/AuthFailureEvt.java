/*
 * State machine event named "AuthFailureEvt" that carries an integer error code, fixed at
 * construction, and a boolean flag that starts false and changes only through its setter.
 */
package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * AuthFailureEvt
 * 
 * This holds the error code for Auth failure.
 * 
 */
public class AuthFailureEvt extends StateMachineEvent
{

    private int mErrorCode = 0;
    private boolean mPerformPostAuthAmIOn = false;

    public AuthFailureEvt(int errorCode)
    {
        super("AuthFailureEvt");
        mErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public boolean isPerformPostAuthAmIOn()
    {
        return mPerformPostAuthAmIOn;
    }

    public void setPerformPostAuthAmIOn(boolean performAmIOn)
    {
        mPerformPostAuthAmIOn = performAmIOn;
    }
}
