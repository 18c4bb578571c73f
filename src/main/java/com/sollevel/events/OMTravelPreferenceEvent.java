package com.sollevel.events;

/**
 * Base of the events about the user's travel preferences.
 */
public abstract class OMTravelPreferenceEvent extends OMEvent
{
}
