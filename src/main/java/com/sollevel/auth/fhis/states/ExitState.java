/*
 * State named "ExitState" that adds nothing to what FHISState supplies.
 */
package com.sollevel.auth.fhis.states;

import com.sollevel.statemachine.StateMachine;

public class ExitState extends FHISState
{
    public ExitState(StateMachine parent)
    {
        super("ExitState", parent);
    }
}
