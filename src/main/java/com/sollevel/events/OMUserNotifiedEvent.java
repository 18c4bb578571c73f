package com.sollevel.events;

/**
 * Broadcast when the user has reacted to a notification.
 */
public class OMUserNotifiedEvent extends OMEvent
{
}
