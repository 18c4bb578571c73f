/*
 * Carries a set of geofence ids and whether they were entered or exited, as the event that
 * GeofenceReceiver broadcasts through EventCenter.
 */
package com.sollevel.osplugin.location.geofence;

import com.sollevel.events.OMEvent;

/**
 * Geofence OMEvent
 * 
 */

public class OMGeofenceEvent extends OMEvent
{

	private final String[] mGeofenceIds;
	private final GeofenceTransitionType mTransitionType;

	public OMGeofenceEvent(String[] geofenceIds, GeofenceTransitionType transitionType)
	{
		// Keeps the caller's array itself, and the getter returns that same array.
		mGeofenceIds = geofenceIds;
		mTransitionType = transitionType;
	}

	public String[] getGeofenceIds()
	{
		return mGeofenceIds;
	}

	public GeofenceTransitionType getTransitionType()
	{
		return mTransitionType;
	}

}
