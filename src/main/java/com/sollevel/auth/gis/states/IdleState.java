package com.sollevel.auth.gis.states;

import com.sollevel.statemachine.StateMachine;

/**
 * Idle state with no behaviour of its own.
 */
public class IdleState extends GISState {

	public IdleState(StateMachine parent) {
		super("IdleState", parent);
	}

	
}
