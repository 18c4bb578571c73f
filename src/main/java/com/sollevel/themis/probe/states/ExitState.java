/*
 * State that passes its CLASSNAME tag and owner to AbstractState and adds no enter or exit
 * behavior of its own.
 */
package com.sollevel.themis.probe.states;

import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

public class ExitState extends AbstractState {
	public static final String CLASSNAME = "themis.probe.ExitState";

	public ExitState(StateMachine owner) {
		super(CLASSNAME, owner);
	}
}
