package com.sollevel.events;

/**
 * Broadcast when the server reports the ACA registration of this device as suspended.
 */
public class OMAcaSuspendedEvent extends OMEvent
{
}
