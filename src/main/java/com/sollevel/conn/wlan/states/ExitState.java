package com.sollevel.conn.wlan.states;

import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

/**
 * Exit state for the Wi-Fi state machine
 */
public class ExitState extends AbstractState
{

    /**
     * Terminal state; it adds no behaviour beyond the base state's name.
     */
    public ExitState(StateMachine stateMachine)
    {
        super("ExitState", stateMachine);
    }
}
