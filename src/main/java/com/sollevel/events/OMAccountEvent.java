package com.sollevel.events;

/**
 * Base of the events about the user's account and its credentials.
 */
public abstract class OMAccountEvent extends OMEvent
{
}
