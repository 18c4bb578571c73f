/*
 * State named ObtainingIPState in the Wi-Fi state machine, adding no behaviour beyond
 * AbstractState.
 */
package com.sollevel.conn.wlan.states;

import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

/**
 * State for IP address from DHCP
 */
public class ObtainingIPState extends AbstractState
{

    public ObtainingIPState(StateMachine stateMachine)
    {
        super("ObtainingIPState", stateMachine);
    }
}
