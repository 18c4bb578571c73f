package com.sollevel.events;

/**
 * Broadcast once the connection manager policies have been (re)loaded.
 */
public class OMPolicyLoadedEvent extends OMEvent
{
}
