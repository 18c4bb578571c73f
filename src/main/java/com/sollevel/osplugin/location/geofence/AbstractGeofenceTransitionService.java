package com.sollevel.osplugin.location.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.sollevel.util.Log;

import java.util.List;

/**
 * Receives the geofence transitions Location Services deliver to the registered PendingIntent
 * and hands the ids of the triggering geofences to onEnteredGeofences or onExitedGeofences, or
 * the error code to onError.
 */
public abstract class AbstractGeofenceTransitionService extends IntentService
{
	private static final String TAG = "OM.GeofenceTransitionService";

	/**
	 * For an IntentService, name is the name of its worker thread.
	 */
	public AbstractGeofenceTransitionService(String name)
	{
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null intent, or one that yields no event, is ignored and no callback runs.
		GeofencingEvent event = intent == null ? null : GeofencingEvent.fromIntent(intent);
		if (event == null)
		{
			return;
		}
		// On error only onError runs, and no geofence callback is made.
		if (event.hasError())
		{
			Log.e(TAG, "geofence error ", Integer.toString(event.getErrorCode()));
			onError(event.getErrorCode());
			return;
		}
		List<Geofence> geofences = event.getTriggeringGeofences();
		// A null list gives an empty array, so callbacks never get null.
		String[] ids = new String[geofences == null ? 0 : geofences.size()];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = geofences.get(i).getRequestId();
		}
		int transition = event.getGeofenceTransition();
		// Any transition other than enter or exit, such as dwell, is dropped without a callback.
		if (transition == Geofence.GEOFENCE_TRANSITION_ENTER)
		{
			onEnteredGeofences(ids);
		}
		else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT)
		{
			onExitedGeofences(ids);
		}
	}

	protected abstract void onEnteredGeofences(String[] geofenceIds);

	protected abstract void onExitedGeofences(String[] geofenceIds);

	protected abstract void onError(int errorCode);
}
