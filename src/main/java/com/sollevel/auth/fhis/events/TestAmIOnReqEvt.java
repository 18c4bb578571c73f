/*
 * Event named "TestAmIOnReqEvt" whose payload holds an error code: the no-argument constructor
 * leaves the payload's default of -1, the other stores the given code.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.auth.fhis.payload.TestAmIOnReqPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class TestAmIOnReqEvt extends StateMachineEvent
{
    public TestAmIOnReqEvt()
    {
        super("TestAmIOnReqEvt");
        this.mPayload = new TestAmIOnReqPayload();
    }

    public TestAmIOnReqEvt(int errorCode)
    {
        super("TestAmIOnReqEvt");
        this.mPayload = new TestAmIOnReqPayload(errorCode);
    }
}
