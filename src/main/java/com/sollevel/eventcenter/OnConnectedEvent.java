/*
 * Connection event that keeps the WiFiNetwork passed to its constructor through
 * BaseConnectionEvent; dispatchSelf casts the listener to OMEventListener and calls onEvent with
 * this event.
 */
package com.sollevel.eventcenter;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * OnConnectedEvent
 *
 * OMEvent used to notify connected 
 */
public class OnConnectedEvent extends BaseConnectionEvent
{
	public OnConnectedEvent(WiFiNetwork network)
	{
		super(network);
	}


	@Override
	protected void dispatchSelf(BaseEventListener listener)
	{
		((OMEventListener<OnConnectedEvent>)listener).onEvent( this );
	}
}
