package com.sollevel.conn.events;

/**
 * Ends a Themis probe and takes the connection state machine back to idle.
 */
public class AbortThemisProbeEvent extends ConnectivityEvent
{
    public AbortThemisProbeEvent()
    {
        super("AbortThemisProbeEvent");
    }
}
