package com.sollevel.conn.states;

import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

/*
 * This is the state during Exit of ConnectionManager
 */
public class ExitState extends AbstractState
{
	
	public ExitState(StateMachine machine)
	{
		super("ExitState", machine);		
	}
}
