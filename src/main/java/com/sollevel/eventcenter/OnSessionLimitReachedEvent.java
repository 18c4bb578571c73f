package com.sollevel.eventcenter;

/**
 * OnSessionLimitReachedEvent
 *
 * OMEvent which triggers when session limit is reached.
 */
public final class OnSessionLimitReachedEvent extends OMEvent
{
	/**
	 * Carries no data; the event type alone is the signal.
	 */
	public OnSessionLimitReachedEvent()
	{
	}

	/**
	 * The cast relies on listeners being keyed by this class's full name.
	 */
	@Override
	protected void dispatchSelf(BaseEventListener listener)
	{
		((OMEventListener<OnSessionLimitReachedEvent>)listener).onEvent( this );
	}
}
