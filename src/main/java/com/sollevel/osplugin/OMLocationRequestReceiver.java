/*
 * Applies a location request event to the shared LocationHelper: it copies the event's intervals
 * and, when positive, its displacement, fixes balanced-power priority, then registers with the
 * event's mono-update and force flags.
 */
package com.sollevel.osplugin;

import android.content.Context;

import com.sollevel.constants.EnumLocationPriority;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.osplugin.location.LocationHelper;
import com.sollevel.receiver.OMEventReceiver;

public class OMLocationRequestReceiver extends OMEventReceiver<OMLocationRequestEvent>
{
	private Context mContext;
	
	/**
	 * constructs a new OMLocationRequestReceiver
	 */
	OMLocationRequestReceiver(Context context)
	{
		mContext = context;
	}

	/**
	 * @param event location request
	 */
	@Override
	public void onEvent(OMLocationRequestEvent event)
	{
		if (event == null)
			return;
		long fastestInterval = event.getFastestInterval();
		long interval = event.getInterval();
		float displacement = event.getDisplacement();
		boolean monoUpate = event.isMonoUpate();
		LocationHelper locationHelper = LocationHelper.getInstance(mContext);
		// A displacement of zero or less keeps whatever smallest displacement the helper already
		// had.
		if (displacement > 0)
			locationHelper.setSmallestDisplacement(displacement);
		locationHelper.setFastestInterval(fastestInterval);
		locationHelper.setInterval(interval);
		locationHelper.setPriority(EnumLocationPriority.PRIORITY_BALANCED_POWER_ACCURACY);
		// All settings are applied before register, so the request it starts uses them.
		locationHelper.register(monoUpate, event.isForceUpdate());
	}
}
