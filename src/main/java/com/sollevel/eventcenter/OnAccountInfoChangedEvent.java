package com.sollevel.eventcenter;

/**
 * OMEvent to notify that account info has changed
 *
 */
public final class OnAccountInfoChangedEvent extends OMEvent
{
	
	/**
	 * The cast holds because this listener was registered under this exact class name.
	 */
	@Override
	protected void dispatchSelf(BaseEventListener listener)
	{
		((OMEventListener<OnAccountInfoChangedEvent>)listener).onEvent( this );		
	}
	

}
