package com.sollevel.events;

/**
 * Broadcast when the minimum Themis ranking a network needs has changed.
 */
public class OMMinThemisRankingChangedEvent extends OMEvent
{
}
