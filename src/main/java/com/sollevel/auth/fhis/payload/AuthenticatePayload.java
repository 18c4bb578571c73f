/*
 * Payload set once in the constructor and never changed: the action id that chooses the stored
 * login action, and the FHIS data that holds it; AuthenticateEvt fills it.
 */
package com.sollevel.auth.fhis.payload;

import com.sollevel.auth.fhis.data.BaseFHISData;
import com.sollevel.statemachine.OMPayload;

public class AuthenticatePayload extends OMPayload
{
    private final BaseFHISData mFhisData;
    private final String       mActionId;

    public AuthenticatePayload(String actionId, BaseFHISData baseFhisData)
    {
        this.mActionId = actionId;
        this.mFhisData = baseFhisData;
    }

    public String getActionId()
    {
        return mActionId;
    }

    public BaseFHISData getFhisData()
    {
        return mFhisData;
    }
}
