/*
 * Event named "OM.FHISAuthenticationFailedEvt" that carries one integer error code, fixed at
 * construction and read back through getErrorCode.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.statemachine.StateMachineEvent;

public class AuthenticationFailedEvt extends StateMachineEvent
{
    private final int mErrorCode;

    public AuthenticationFailedEvt(int errorCode) {
        super("OM.FHISAuthenticationFailedEvt");
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
