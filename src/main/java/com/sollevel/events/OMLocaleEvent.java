package com.sollevel.events;

/**
 * Broadcast when the device's locale changes.
 */
public class OMLocaleEvent extends OMEvent
{
}
