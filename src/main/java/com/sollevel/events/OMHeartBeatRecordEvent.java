package com.sollevel.events;

/**
 * Fired by the heartbeat alarm: Demeter writes a heartbeat record.
 */
public class OMHeartBeatRecordEvent extends OMEvent
{
}
