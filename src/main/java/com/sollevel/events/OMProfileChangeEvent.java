package com.sollevel.events;

/**
 * Base of the events that change the provisioned profile (activation, updates, replacement).
 */
public abstract class OMProfileChangeEvent extends OMEvent
{
}
