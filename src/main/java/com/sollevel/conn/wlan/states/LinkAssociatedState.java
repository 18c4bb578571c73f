/*
 * State named LinkAssociatedState whose only additions to AbstractState are log lines on entry and
 * exit. Each is written after the base onEnter or onExit has run.
 */
package com.sollevel.conn.wlan.states;

import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

/**
 * This class defines state associated for Wi-Fi connection
 */
public class LinkAssociatedState extends AbstractState
{

    public LinkAssociatedState(StateMachine stateMachine)
    {
        super("LinkAssociatedState", stateMachine);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        Log.i(TAG, new Object[]{"Entered Associated state"});

    }

    @Override
    public void onExit()
    {
        super.onExit();
        Log.i(TAG, new Object[]{"Exit Associated state"});
    }
}
