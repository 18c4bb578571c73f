package com.sollevel.conn.wlan.states;

import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

/**
 * Link connected: the Wi-Fi link is up and has an IP address.
 */
public class LinkConnectedState extends AbstractState
{

    public LinkConnectedState(StateMachine stateMachine)
    {
        super("LinkConnectedState", stateMachine);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // Logging on entry and exit is the only thing this state does.
        Log.i(TAG, "Entered LinkConnectedState state");
    }

    @Override
    public void onExit()
    {
        super.onExit();
        Log.i(TAG, "Exit LinkConnectedState state");
    }
}
