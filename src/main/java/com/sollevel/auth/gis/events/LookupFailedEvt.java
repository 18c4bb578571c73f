package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * 
 * LookupFailedEvt will be used when lookup needs to be performed but it is failed.
 * 
 */
public class LookupFailedEvt extends StateMachineEvent
{

    /**
     * Final, so the failure code cannot change once the event is raised.
     */
    private final int mErrorCode;
    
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
