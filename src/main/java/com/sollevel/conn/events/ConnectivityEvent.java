package com.sollevel.conn.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Base of the events that drive the connection state machine (ConnectionManagerSM); each
 * subclass names itself and sets its payload.
 */
public abstract class ConnectivityEvent extends StateMachineEvent
{
    /**
     * The class is abstract, so every connectivity event must supply its own name.
     */
    public ConnectivityEvent(String name)
    {
        super(name);
    }
}
