/*
 * Declares a Flt1State named IdleState that adds no behavior beyond its base class.
 */
package com.sollevel.auth.flt1.states;

import com.sollevel.statemachine.StateMachine;

public class IdleState extends Flt1State {
    public IdleState(StateMachine machine) {
        super("IdleState", machine);
    }
}
