package com.sollevel.events;

import com.sollevel.conn.util.inflight.FlightInfo;

/**
 * OMEvent which can be used to notify that flight info is available
 * 
 *
 */
public class FlightInfoAvailableEvent extends OMEvent
{
	/**
	 * May be null; the constructor passes any value through unchecked.
	 */
	private FlightInfo mFlightInfo;
	
	/**
	 * Constructor
	 * @param flightInfo - flight information
	 */
	public FlightInfoAvailableEvent( FlightInfo flightInfo )
	{
		mFlightInfo = flightInfo;
	}
	
	/**
	 * @return mFlightInfo get flight information
	 */
	public FlightInfo getFlightInfo()
	{
		return mFlightInfo;
	}
}
