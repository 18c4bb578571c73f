package com.sollevel.auth.flt1.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 *  AuthSuccessEvt signals a successful authentication, carrying its connect code.
 */
public class AuthSuccessEvt extends StateMachineEvent{

    int mConnectCode = 0;

    /**
     * The code is forwarded unchanged as the connect code of an FLT1AuthNotification.
     */
    public AuthSuccessEvt(int code) {
        super("AuthSuccessEvt");
        mConnectCode = code;
    }

    public int getConnectCode() {
        return mConnectCode;
    }
}
