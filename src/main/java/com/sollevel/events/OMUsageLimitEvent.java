package com.sollevel.events;

/**
 * Base of the events about the mobile data usage limit.
 */
public abstract class OMUsageLimitEvent extends OMEvent
{
}
