package com.sollevel.events;

/**
 * Asks the connection manager to check the connectivity of the current network now.
 */
public class OMConnectivityCheckEvent extends OMEvent
{
}
