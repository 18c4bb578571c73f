/*
 * Wraps a login request as a state-machine event named "AuthenticateEvt"; its blobId argument and
 * the FHIS data become the payload's action id and data.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.auth.fhis.data.BaseFHISData;
import com.sollevel.auth.fhis.payload.AuthenticatePayload;
import com.sollevel.statemachine.StateMachineEvent;

public class AuthenticateEvt extends StateMachineEvent
{
    public AuthenticateEvt(String blobId, BaseFHISData baseFhisData)
    {
        super("AuthenticateEvt");
        this.mPayload = new AuthenticatePayload(blobId, baseFhisData);
    }
}
