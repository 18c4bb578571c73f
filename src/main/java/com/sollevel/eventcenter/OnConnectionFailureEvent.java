/*
 * Carries the WiFiNetwork given at construction through BaseConnectionEvent; the class is final,
 * and dispatchSelf hands this event to the listener's onEvent after casting the listener.
 */
package com.sollevel.eventcenter;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * OMEvent to notify connection failure 
 *
 */
public final class OnConnectionFailureEvent extends BaseConnectionEvent
{
	public OnConnectionFailureEvent(WiFiNetwork network) 
	{
		super(network);
	}
	@Override
	protected void dispatchSelf(BaseEventListener listener)
	{
		( (OMEventListener<OnConnectionFailureEvent>) listener).onEvent(this);
	}

}
