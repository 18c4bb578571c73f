package com.sollevel.eventcenter;

/**
 * OMEvent for notifying App Launch
 *
 */
public final class OnLaunchEvent extends OMEvent
{
	/**
	 * Invoked on the main looper through EventManager's posted Runnable.
	 */
	@Override
	protected void dispatchSelf(BaseEventListener listener)
	{
		((OMEventListener<OnLaunchEvent>)listener).onEvent( this );		
	}
}
