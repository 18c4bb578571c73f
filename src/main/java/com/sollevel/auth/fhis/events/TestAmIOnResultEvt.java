/*
 * Event named "TestAmIOnResultEvt" holding one integer result code, set at construction and
 * returned unchanged by getCode.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.statemachine.StateMachineEvent;

public class TestAmIOnResultEvt extends StateMachineEvent
{
    final int mCode;

    public TestAmIOnResultEvt(int code)
    {
        super("TestAmIOnResultEvt");
        mCode = code;
    }

    public int getCode()
    {
        return mCode;
    }
}
