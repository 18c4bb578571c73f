/*
 * Event named "LookupFailedEvt" carrying the integer failure code that
 * FHISLookupState.notifyLookupFailure passes in, readable through getErrorCode.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.statemachine.StateMachineEvent;

public class LookupFailedEvt extends StateMachineEvent
{
    final int mErrorCode;

    public LookupFailedEvt(int errorCode)
    {
        super("LookupFailedEvt");
        mErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }
}
