/*
 * Wraps Context receiver registration and records each receiver it registers in one static map
 * shared by all callers, so a helper can ask isRegistered before registering again, and
 * unregisterReceiver clears the record.
 */
package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.sollevel.util.Log;

import java.util.HashMap;

class IntentHelper {
	private static String TAG = "OM.IntentHelper";
	
	/**
	 * Keyed by the receiver object; an entry means it was registered through this class, and
	 * entries are removed rather than set to false.
	 */
	private static HashMap<OSEventReceiver, Boolean> mReceiverList = new HashMap<OSEventReceiver, Boolean>();
	
	/**
	 * wrapper to registerReceiver
	 */
	static void registerReceiver(Context context, OSEventReceiver receiver, IntentFilter filter) {
		
		if (receiver == null || filter == null) {
			Log.e(TAG, "invalid parameter");
			return;
		}
		
		// Returns the current sticky broadcast matching the filter, or null; it is only logged
		// here, since the receiver is handed that sticky intent as well.
		Intent intent = context.registerReceiver(receiver, filter);
		mReceiverList.put(receiver, true);
		
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				Log.d(TAG, action + " is sticky");
			}
		}
	}
	
	/**
	 * wrapper to registerReceiver, delivering intents on the given handler
	 */
	static void registerReceiver(Context context, OSEventReceiver receiver, IntentFilter filter, Handler scheduler) {
		
		if (receiver == null || filter == null) {
			Log.e(TAG, "invalid parameter");
			return;
		}
		
		// The null permission lets any sender reach the receiver, and onReceive runs on the given
		// handler's thread.
		Intent intent = context.registerReceiver(receiver, filter, null, scheduler);
		mReceiverList.put(receiver, true);
		
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				Log.d(TAG, action + " is sticky");
			}
		}
	}
	
	/**
	 * check whether a receiver is registered or not
	 * 
	 */
	static boolean isRegistered(OSEventReceiver receiver) {
		
		if (receiver == null || mReceiverList == null) {
			return false;
		}
		
		if (mReceiverList.containsKey(receiver)) {
			return mReceiverList.get(receiver).booleanValue();
		} 
		
		return false;
		
	}
	
	static void unregisterReceiver(Context context, OSEventReceiver receiver) {
		
		if (context == null || mReceiverList == null) {
			return;
		}
		
		// The platform call runs before the map update, so if it throws, the receiver stays
		// recorded as registered.
		context.unregisterReceiver(receiver);
		
		if (mReceiverList.containsKey(receiver)) {
			mReceiverList.remove(receiver);
		}
	}
	
}
