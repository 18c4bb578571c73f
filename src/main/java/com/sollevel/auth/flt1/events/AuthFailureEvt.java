package com.sollevel.auth.flt1.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 *  AuthFailureEvt signals a failed authentication, carrying its error code.
 */
public class AuthFailureEvt extends StateMachineEvent{

    /**
     * Holds one of the FLT1AuthNotification codes, forwarded unchanged to the connection manager.
     */
    private int mErrorCode = 0;

    public AuthFailureEvt(int errorCode) {
        super("AuthFailureEvt");
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
