package com.sollevel.auth.fhis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Ends the authenticator's state machine from any state.
 */
public class ExitEvt extends StateMachineEvent
{
    public ExitEvt()
    {
        // Uses the same name, "ExitEvt", as the exit events of the other authenticator packages.
        super("ExitEvt");
    }
}
