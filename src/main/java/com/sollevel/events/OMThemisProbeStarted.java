package com.sollevel.events;

/**
 * Broadcast when a Themis probe of a network has started.
 */
public class OMThemisProbeStarted extends OMEvent
{
}
