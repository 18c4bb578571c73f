/*
 * Declares a state named DoneAuthenticatingState that, unlike the sibling states, extends GISState
 * and adds no behavior of its own.
 */
package com.sollevel.auth.flt1.states;

import com.sollevel.auth.gis.states.GISState;
import com.sollevel.statemachine.StateMachine;

public class DoneAuthenticatingState extends GISState {
    public DoneAuthenticatingState(StateMachine machine) {
        super("DoneAuthenticatingState", machine);
    }
}
