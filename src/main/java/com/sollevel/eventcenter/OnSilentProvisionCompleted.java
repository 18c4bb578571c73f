/*
 * Final, payload-free event; dispatchSelf casts the listener to OMEventListener and calls onEvent
 * with itself.
 */
package com.sollevel.eventcenter;

/**
 * Provision Complete Event
 *
 */
public final class OnSilentProvisionCompleted extends OMEvent
{
	@Override
	protected void dispatchSelf(BaseEventListener listener)
	{
		((OMEventListener<OnSilentProvisionCompleted>)listener).onEvent( this );		
	}
}
