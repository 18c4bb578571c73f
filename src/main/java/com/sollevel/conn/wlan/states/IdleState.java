/*
 * State named IdleState in the Wi-Fi state machine, adding nothing to AbstractState.
 */
package com.sollevel.conn.wlan.states;

import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

/**
 * Base state for Wi-Fi
 */
public class IdleState extends AbstractState
{

    public IdleState(StateMachine stateMachine)
    {
        super("IdleState", stateMachine);
    }
}
