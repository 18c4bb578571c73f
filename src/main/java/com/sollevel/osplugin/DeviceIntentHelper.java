package com.sollevel.osplugin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.sollevel.osplugin.battery.OSBatteryReceiver;
import com.sollevel.osplugin.location.OSLocationProviderChangedReceiver;
import com.sollevel.util.Log;

/**
 * Singleton that builds intent filters for device-level broadcasts; each register method returns
 * early when the receiver is already tracked, so calling one twice never registers the same
 * receiver twice.
 */
class DeviceIntentHelper extends IntentHelper {
	private static String TAG = "OM.DeviceIntentHelper";
	
	static private DeviceIntentHelper mDeviceHelper;
	
	private DeviceIntentHelper() {
	}

	/**
	 * Get an instance of the DeviceIntentHelper class
	 * 
	 * @return DeviceIntentHelper
	 */
	public static DeviceIntentHelper getInstance() {
		// Lazy creation without synchronization; callers are expected to reach this from one
		// thread.
		if (mDeviceHelper == null)
			mDeviceHelper = new DeviceIntentHelper();
		return mDeviceHelper;
	}

	void registerConnectivityIntent(Context context, OSConnectionReceiver connReceiver) {
		
		// The log text says "screen" although this path handles the connectivity receiver.
		if (isRegistered(connReceiver)) {
			Log.i(TAG, "screen intent already registered");
			return;
		}
		
        IntentFilter intentFilter = new IntentFilter(); // Creates a new IntentFilter object
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  // Adds action to the intent filter
        
        
        // Registering for CONNECTIVITY_ACTION can deliver the current sticky state at once, which
        // OSConnectionReceiver takes as its initial state.
        registerReceiver(context, connReceiver, intentFilter);
	}
		/**
		* This only handles screen event (on/off)
		*/
	void registerScreenIntent(Context context, OSScreenEventReceiver screenReceiver) 
	{
		
		if (isRegistered(screenReceiver)) {
			Log.i(TAG, "screen intent already registered");
			return;			
		}
		
        IntentFilter intentFilter = new IntentFilter(); // Creates a new IntentFilter object
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);  // Adds action to the intent filter
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);  // Adds action to the intent filter
        
        // Only screen on and off are matched; other screen or user-present actions never reach
        // this receiver.
        registerReceiver(context, screenReceiver, intentFilter);

	}
	
	void registerUserIntentReceiver(Context appContext, OSUserSwitchReceiver userSwitchReceiver) {
		
		if (isRegistered(userSwitchReceiver)) {
			Log.i(TAG, "user intent already registered");
			return;
		}
		
		IntentFilter intentFilter = new IntentFilter(); // Creates a new IntentFilter object
		intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);  // Adds action to the intent filter
		intentFilter.addAction(Intent.ACTION_USER_FOREGROUND);  // Adds action to the intent filter
	
		// These actions are delivered to the running user's process when the device user switches.
		registerReceiver(appContext, userSwitchReceiver, intentFilter);
	}
	
	void registerLocationProviderChangedReceiver(Context context, OSLocationProviderChangedReceiver locationProviderReceiver) {
		
		if (isRegistered(locationProviderReceiver)) {
			Log.i(TAG, "Location Provider intent already registered");
			return;
		}

		IntentFilter	intentFilter = new IntentFilter();
		intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

		registerReceiver(context, locationProviderReceiver, intentFilter);
	
	}

	void registerBatteryIntentReceiver(Context appContext, OSBatteryReceiver batteryReceiver)
	{
		if (isRegistered(batteryReceiver)) {
			Log.i(TAG, "Battery intent already registered");
			return;
		}

		// Battery changes and power save mode toggles share one receiver, so it has to tell them
		// apart by action.
		IntentFilter	intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
		
		registerReceiver(appContext, batteryReceiver, intentFilter);
	}
	
	void registerLocaleIntent(Context context, OSLocaleChangeReceiver localeChangeReceiver) {
		
		if (isRegistered(localeChangeReceiver)) {
			Log.i(TAG, "locale intent already registered");
			return;
		}
		
        IntentFilter intentFilter = new IntentFilter(); // Creates a new IntentFilter object
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);  // Adds action to the intent filter
        
        
        registerReceiver(context, localeChangeReceiver, intentFilter);

	}
	void registerShutdownIntent(Context context,	OSShutdownReceiver shutDownReceiver) 
	{
		
		if (isRegistered(shutDownReceiver)) {
			Log.i(TAG, "shutdown intent already registered");
			return;
		}
		
        IntentFilter intentFilter = new IntentFilter(); // Creates a new IntentFilter object
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);  // Adds action to the intent filter
        
        
        // Only ACTION_SHUTDOWN is matched; reboot actions are not in this filter.
        registerReceiver(context, shutDownReceiver, intentFilter);

	}
	
	
}
