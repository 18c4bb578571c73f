/*
 * Payload-free event; dispatchSelf casts the listener to OMEventListener and calls onEvent with
 * itself.
 */
package com.sollevel.eventcenter;

public class FirstLaunchActionsCompleted extends OMEvent
{
	@Override
	protected void dispatchSelf(BaseEventListener listener)
	{
		((OMEventListener<FirstLaunchActionsCompleted>)listener).onEvent( this );
	}
	
	
}
