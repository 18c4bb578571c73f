/*
 * State named "DoneState" that adds nothing to what FHISState supplies.
 */
package com.sollevel.auth.fhis.states;

import com.sollevel.statemachine.StateMachine;

public class DoneState extends FHISState
{
    public DoneState(StateMachine parent)
    {
        super("DoneState", parent);
    }
}
