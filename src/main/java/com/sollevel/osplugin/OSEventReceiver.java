package com.sollevel.osplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.IEvent;
import com.sollevel.util.Log;

/**
 * Base class for OS broadcast receivers; subclasses call super.onReceive for logging, then check
 * the intent themselves.
 */
public abstract class OSEventReceiver extends BroadcastReceiver {

	protected final static String TAG = "OM.OSEventReceiver";

	/**
	 * Broadcasts an event on the main thread through the EventCenter
	 */
	protected void broadcastEvent(IEvent event) {
		// The event goes to the main thread, so listeners run after onReceive returns, not inline.
		EventCenter.getInstance().broadcastOnMainThread(event);
	}

	/**
	 * 
	 * This it the OSEventReceiver.onReceive function. Each receiver
	 * has to override this method unless it doesn't need to do 
	 * anything first. It will catch the event, verify the intent 
	 * and the action. Subclass then have to check the action
	 * One philosophy being used here is that anything obtained
	 * from an intent could be miss verified. Its the duty of the 
	 * subclass to do additional code that should be over looked
	 * here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only logs; returning here does not stop the subclass, which repeats these checks.
		if (intent == null) {
			Log.e(TAG, "unexpected null intent");
			return;
		}
		String action = intent.getAction();
		if (action == null) {
			Log.e(TAG, "no action in the intent");
			return;
		}
		
		Log.d(TAG, "received: ", action);
	}

}
