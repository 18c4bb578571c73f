package com.sollevel.eventcenter;

/**
 * OMEvent for notifying that the app was deactivated.
 *
 */
public final class OnDeactivatedEvent extends OMEvent
{
    /**
     * EventManager routes by exact class name, which keeps this cast valid.
     */
    @Override
	protected void dispatchSelf(BaseEventListener listener)
	{
		((OMEventListener<OnDeactivatedEvent>)listener).onEvent( this );		
	}
}
