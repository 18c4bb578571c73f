package com.sollevel.events;

/**
 * Broadcast when the user's preference profile has been updated.
 */
public class OMPreferenceProfileChangeEvent extends OMEvent
{
}
