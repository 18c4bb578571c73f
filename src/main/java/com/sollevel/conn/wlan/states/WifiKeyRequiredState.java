/*
 * State named WifiKeyRequiredState in the Wi-Fi state machine, adding no behaviour beyond
 * AbstractState.
 */
package com.sollevel.conn.wlan.states;

import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

/**
 * State for Key Required
 */
public class WifiKeyRequiredState extends AbstractState
{

    public WifiKeyRequiredState(StateMachine stateMachine)
    {
        super("WifiKeyRequiredState", stateMachine);
    }
}
