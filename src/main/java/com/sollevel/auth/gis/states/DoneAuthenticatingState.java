/*
 * A GIS state named DoneAuthenticatingState that adds no behaviour of its own to GISState.
 */
package com.sollevel.auth.gis.states;

import com.sollevel.statemachine.StateMachine;

public class DoneAuthenticatingState extends GISState {

	public DoneAuthenticatingState(StateMachine parent) {
		super("DoneAuthenticatingState",parent);
	}

}
