package com.sollevel.events;

/**
 * Base of the connection events that the analytics tracker hands to its connection helper.
 */
public abstract class OMConnectionAnalyticsBaseEvent extends OMEvent
{
}
