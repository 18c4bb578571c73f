package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Posted once the logoff request has completed.
 */
public class LogoffDoneEvt extends StateMachineEvent
{
    public LogoffDoneEvt()
    {
        super("LogoffDoneEvt");
    }
}
