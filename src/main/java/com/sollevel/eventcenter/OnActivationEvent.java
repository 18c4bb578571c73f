/*
 * Payload-free event; dispatchSelf casts the listener to OMEventListener and hands it this event
 * through onEvent.
 */
package com.sollevel.eventcenter;

/**
 * OMEvent for notifying activation
 *
 */
public class OnActivationEvent extends OMEvent
{
    @Override
	protected void dispatchSelf(BaseEventListener listener)
	{
		((OMEventListener<OnActivationEvent>)listener).onEvent( this );		
	}
}
