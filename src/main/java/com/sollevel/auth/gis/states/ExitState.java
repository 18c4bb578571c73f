/*
 * A GIS state named ExitState that adds no behaviour of its own to GISState.
 */
package com.sollevel.auth.gis.states;

import com.sollevel.statemachine.StateMachine;

public class ExitState extends GISState {

	public ExitState(StateMachine parent) {
		super("ExitState", parent);
	}

	
}
