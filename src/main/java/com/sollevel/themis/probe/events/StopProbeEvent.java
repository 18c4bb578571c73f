package com.sollevel.themis.probe.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Ends the probe of a network: the probe state machine goes back to idle.
 */
public class StopProbeEvent extends StateMachineEvent
{
    public StopProbeEvent()
    {
        // The event name is this class's fully qualified name, the same for every instance.
        super(StopProbeEvent.class.getName());
    }
}
