/*
 * State that only hands its CLASSNAME tag and owner to AbstractState, adding no enter or exit
 * behavior of its own.
 */
package com.sollevel.themis.probe.states;

import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

public class IdleState extends AbstractState
{
    public static final String CLASSNAME = "themis.probe.IdleState";

    public IdleState(StateMachine owner)
    {
        super(CLASSNAME, owner);
    }
}
