/*
 * State with no behaviour of its own beyond the inherited FHISState.
 */
package com.sollevel.auth.fhis.states;

import com.sollevel.statemachine.StateMachine;

public class IdleState extends FHISState
{
	public IdleState(StateMachine parent)
	{
		super("IdleState", parent);
	}
}
