package com.sollevel.osplugin.location.geofence;

import com.sollevel.eventcenter.EventCenter;

/**
 * This is the class that will process Geofence transition 
 * intents received from Location Services.
 *
 */
public class GeofenceReceiver extends AbstractGeofenceTransitionService
{

	public GeofenceReceiver()
	{
		super("GeofenceReceiver");
	}

	/**
	 * On gaining geofence entry, broadcast to the event bus so that the WiFi plugin can take appropriate action
	 * on the new trigger.
	 */
	@Override
	protected void onEnteredGeofences(String[] geofenceIds)
	{
		//Broadcast the geofence intent
		if (geofenceIds != null)
		{
			broadcastGeofenceTransition(geofenceIds, GeofenceTransitionType.ENTRY);
		}
	}

	/**
	 * On gaining geofence exit, broadcast to the event bus so that the WiFi plugin can take appropriate action
	 * on the new trigger.
	 */
	@Override
	protected void onExitedGeofences(String[] geofenceIds)
	{
		//Broadcast the geofence intent
		if (geofenceIds != null)
		{
			broadcastGeofenceTransition(geofenceIds, GeofenceTransitionType.EXIT);
		}
	}

	/**
	 * Errors are ignored. No event is broadcast.
	 */
	@Override
	protected void onError(int errorCode)
	{
	}

	/**
	 * The same array instance is passed into the event without copying it.
	 */
	private void broadcastGeofenceTransition(String[] geofenceIds, GeofenceTransitionType transitionType)
	{
		OMGeofenceEvent event = new OMGeofenceEvent(geofenceIds, transitionType);
		EventCenter.getInstance().broadcast(event);
	}

}
