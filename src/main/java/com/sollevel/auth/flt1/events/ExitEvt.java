package com.sollevel.auth.flt1.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Ends the authenticator's state machine from any state.
 */
public class ExitEvt extends StateMachineEvent
{
    public ExitEvt()
    {
        // Same name as the GIS and FHIS exit events.
        super("ExitEvt");
    }
}
