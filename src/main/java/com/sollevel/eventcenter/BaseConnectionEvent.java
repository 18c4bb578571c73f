package com.sollevel.eventcenter;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * BaseConnectionEvent
 *
 * OMEvent which provides the base connection information.
 * A Listener can use this information.
 */
public abstract class BaseConnectionEvent extends OMEvent
{
	private final WiFiNetwork mNetwork;
	
	/**
	 * Keeps the network reference given here; the same object comes back from getNetwork, and null
	 * is not rejected.
	 */
	public BaseConnectionEvent(WiFiNetwork network)
	{
		this.mNetwork = network;
	}
	
	public WiFiNetwork getNetwork()
	{
		return mNetwork;
	}
}
