/*
 * Extends OMEvent directly, so it carries no network; dispatchSelf casts the listener and calls
 * its onEvent.
 */
package com.sollevel.eventcenter;

/**
 * OMEvent for notifying Disconnection 
 *
 */
public class OnDisconnectedEvent extends OMEvent
{
	@Override
	protected void dispatchSelf(BaseEventListener listener)
	{
		((OMEventListener<OnDisconnectedEvent>)listener).onEvent( this );		
	}
}
