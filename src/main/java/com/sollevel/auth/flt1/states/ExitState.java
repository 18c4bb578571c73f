/*
 * Declares a Flt1State named ExitState that adds no behavior beyond its base class.
 */
package com.sollevel.auth.flt1.states;

import com.sollevel.statemachine.StateMachine;

public class ExitState extends Flt1State {
    public ExitState(StateMachine machine) {
        super("ExitState", machine);
    }
}
