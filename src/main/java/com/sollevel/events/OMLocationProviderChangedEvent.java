package com.sollevel.events;

/**
 * Broadcast when a location provider of the device is turned on or off.
 */
public class OMLocationProviderChangedEvent extends OMEvent
{
}
