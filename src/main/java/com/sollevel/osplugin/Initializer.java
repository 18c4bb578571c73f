package com.sollevel.osplugin;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.osplugin.battery.OSBatteryReceiver;
import com.sollevel.osplugin.location.LocationHelper;
import com.sollevel.osplugin.location.OSLocationProviderChangedReceiver;
import com.sollevel.util.Log;

/**
 * Registers or Deregisters for OS Intents. Initializes classes that need to 
 * handle these events. Holds onto instances of OS managers like WifiManager.
 * This class needs a context to bring up instances of Managers and register
 * for Intents.
 *
 */
public class Initializer
{
	
	/**
	 * Owns the OS receivers and the cached system services; one instance per process, bound to the
	 * first context passed in.
	 */
	private static String TAG = "OM.Initializer";
	static private Initializer mInitializer;

	private OSConnectionReceiver mConnectionReceiver = null;
	private OSScreenEventReceiver mScreenEventReceiver = null;
	private OSShutdownReceiver mShutDownReceiver = null;
	private OSLocaleChangeReceiver mLocaleChangeReceiver = null;
	private OSUserSwitchReceiver mUserSwitchEventReceiver = null;
	private OSWifiStateChangeReceiver mWifiStateChangeReceiver = null;
	private OSWifiNetworkChangeReceiver mWifiNetworkChangeReceiver = null;
	private OSWifiScanResultReceiver mWifiScanResultReceiver = null;
	private OSWifiSupplicantStateReceiver mWifiSupplicantStateReceiver = null;
	private OSWifiSupplicantConnectionReceiver mWifiSupplicantConnReceiver = null;
	private OSWifiRssiReceiver mWifiRssiReceiver = null;
	private OMLocationRequestReceiver mLocationRequestReceiver;
	private DeviceIntentHelper mDeviceIntentHelper;
	private WifiIntentHelper mWifiIntentHelper;
	private OSBatteryReceiver mOSBatteryReceiver;
	private OSLocationProviderChangedReceiver mLocationProviderChangedReceiver;

	/**
	 * Initializer context. 
	 */
	private Context mContext;

	/**
	 * Holds onto the instance of the WifiManager.
	 */
	private static WifiManager mWifiManager;
	
	/**
	 * Holds onto the instance of the LocationManager
	 */
	private static LocationManager mLocationManager;

	/**
	 * Signal the status of Wifi intent registration.
	 */
	private boolean mAreWifiIntentsRegistered = false;
	
	/**
	 * Holds onto the instance of connectivity manager
	 */
	private static ConnectivityManager mConnectivityManager;

	/**
	 * Returns an instance of the Initializer class.
	 * @param context context
	 * @return Initializer
	 */
	public static Initializer getInstance(Context context) {
		// A later call with a different context still returns the first instance and its first
		// context.
		if (mInitializer == null)
			mInitializer = new Initializer(context);
		return mInitializer;
	}
	
    /**
	 * Constructs an Initializer class.
	 * @param context context
	 */
    private Initializer(Context context) {
		// This context is kept for the lifetime of the singleton and is used for every register
		// and unregister call.
		mContext = context;
		mWifiIntentHelper = WifiIntentHelper.getInstance();
		mDeviceIntentHelper = DeviceIntentHelper.getInstance();
		// Starts location updates before any receiver exists, so that happens even if a later
		// registration throws.
		LocationHelper.getInstance(mContext).register(true, false);
	
		mConnectionReceiver = new OSConnectionReceiver();
		mScreenEventReceiver = new OSScreenEventReceiver();
		mUserSwitchEventReceiver = new OSUserSwitchReceiver();
		mLocaleChangeReceiver = new OSLocaleChangeReceiver();
		mShutDownReceiver = new OSShutdownReceiver();
		mLocationRequestReceiver = new OMLocationRequestReceiver(mContext);
		mOSBatteryReceiver = new OSBatteryReceiver(false); 
		mLocationProviderChangedReceiver = new OSLocationProviderChangedReceiver();
		
		// Connectivity is registered first, so its sticky broadcast may arrive before the other
		// device intents are in place.
		registerConnectivityIntent();
		registerPriorityIntents();
		// Location requests arrive through EventCenter rather than as OS intents.
		registerOMLocationRequestEvent(context);
	}

	private void registerOMLocationRequestEvent(Context context)
	{
		// Only null if the constructor order changes; the constructor assigns this field before
		// calling here.
		if (mLocationRequestReceiver == null)
			mLocationRequestReceiver = new OMLocationRequestReceiver(context);
		EventCenter.getInstance().subscribe(OMLocationRequestEvent.class, mLocationRequestReceiver);
	}
	
	private void registerPriorityIntents()
	{
		mDeviceIntentHelper.registerScreenIntent(mContext, mScreenEventReceiver);
		mDeviceIntentHelper.registerUserIntentReceiver(mContext, mUserSwitchEventReceiver);
		mDeviceIntentHelper.registerLocaleIntent(mContext, mLocaleChangeReceiver);
		mDeviceIntentHelper.registerShutdownIntent(mContext, mShutDownReceiver);
		mDeviceIntentHelper.registerBatteryIntentReceiver(mContext, mOSBatteryReceiver);
		mDeviceIntentHelper.registerLocationProviderChangedReceiver(mContext, mLocationProviderChangedReceiver);

	}
	
	/**
	 * Nothing in this class calls this method; it goes through IntentHelper.unregisterReceiver,
	 * which calls Context.unregisterReceiver, and the platform throws for a receiver that is not
	 * registered.
	 */
	private void unregisterPriorityIntents()
	{
		IntentHelper.unregisterReceiver(mContext,mScreenEventReceiver);
		IntentHelper.unregisterReceiver(mContext,mUserSwitchEventReceiver);
		IntentHelper.unregisterReceiver(mContext,mLocaleChangeReceiver);
		IntentHelper.unregisterReceiver(mContext,mShutDownReceiver);
		IntentHelper.unregisterReceiver(mContext,mOSBatteryReceiver);
		IntentHelper.unregisterReceiver(mContext,mLocationProviderChangedReceiver);
	}

	/**
	 * Register for a Wifi State Change event.
	 */
	void registerWifiStateChange() {
		// The receiver is reused across re-registrations so IntentHelper's registry recognises it
		// as the same key.
		if (mWifiStateChangeReceiver == null) {
			mWifiStateChangeReceiver = new OSWifiStateChangeReceiver();
		}
		mWifiIntentHelper.registerWifiStateChangeIntent(mContext, mWifiStateChangeReceiver);
	}

	/**
	 * Register for a Wifi Scan Result Change event.
	 */
	void registerWifiScanResultChange() {
		if (mWifiScanResultReceiver == null) {
			mWifiScanResultReceiver = new OSWifiScanResultReceiver();
		}
		mWifiIntentHelper.registerScanResultIntent(mContext, mWifiScanResultReceiver);
	}
	
	/**
	 * Register for a Wifi Network Change event.
	 */
	void registerNetworkChange() {
		if (mWifiNetworkChangeReceiver == null) {
			mWifiNetworkChangeReceiver = new OSWifiNetworkChangeReceiver();
		}
		mWifiIntentHelper.registerNetworkChangeIntent(mContext, mWifiNetworkChangeReceiver);
	}
	
	/**
	 * Register for a Wifi Supplicant State Change event.
	 */
	void registerSupplicantStateChange() {
		if (mWifiSupplicantStateReceiver == null) {
			mWifiSupplicantStateReceiver = new OSWifiSupplicantStateReceiver();
		}
		mWifiIntentHelper.registerSupplicantStateIntent(mContext, mWifiSupplicantStateReceiver);
	}
	
	/**
	 * Register for a Wifi Supplicant Connection Change event.
	 */
	void registerSupplicantConnectionChange()
	{
		if(mWifiSupplicantConnReceiver==null)
		{
			mWifiSupplicantConnReceiver = new OSWifiSupplicantConnectionReceiver();
		}
		mWifiIntentHelper.registerSupplicantConnectionIntent(mContext, mWifiSupplicantConnReceiver);
	}
	
	/**
	 * Register for a connectivity change event.
	 */
	private void registerConnectivityIntent() {
		if (mConnectionReceiver == null) {
			mConnectionReceiver = new OSConnectionReceiver();
		}
		mDeviceIntentHelper.registerConnectivityIntent(mContext, mConnectionReceiver);
	}

	/**
	 * Register for a Wifi RSSI change event.
	 */
	void registerRssiChangeIntent() {
		if (mWifiRssiReceiver == null) {
			mWifiRssiReceiver = new OSWifiRssiReceiver();
		}
		mWifiIntentHelper.registerRssiIntent(mContext, mWifiRssiReceiver);
	}
	
	
	/**
	 * Registers for wifi events broadcasted by the OS.
	 * The following events are observable:
	 * <br>
	 * <b>WifiState Changes</b> - Notify when the wifi radio is turned on or off.
	 * <br>
	 * <b>Scan Results</b> - Notify when the Wifi radio is done scanning. This event
	 * indicates that there could be a result in the ScanResults list.
	 * <br>
	 * <b>Supplicant state Changes</b> - Notify state changes from one AP to the next.
	 * <br>
	 * <b>Supplicant Connection Changes</b> - Notify connection status.
	 * 
	 */
	public void registerWifiIntents() {
		// Each step may throw; if one does, the rest are skipped and the flag stays false, while
		// the earlier steps stay registered.
		Log.i(TAG, "registering for wifi events");
		try {
			registerWifiStateChange();
			registerWifiScanResultChange();
			registerNetworkChange();
			registerRssiChangeIntent();
			registerSupplicantConnectionChange();
			registerSupplicantStateChange();
			// Set only after every step succeeds.
			mAreWifiIntentsRegistered = true;
		} catch (Exception e) {
			Log.e(TAG, "Exception:", e.getMessage());
		}
	}
	
	/**
	 * Un-Registers for wifi events broadcasted by the OS.
	 */
	public void unregisterWifiIntents() {
		Log.i(TAG, "unregistering from wifi events");
		// The scan result receiver is not unregistered here, so it stays in the registry and
		// registerWifiIntents will skip it next time.
		try {
			IntentHelper.unregisterReceiver(mContext, mWifiNetworkChangeReceiver);
			IntentHelper.unregisterReceiver(mContext, mWifiSupplicantConnReceiver);
			IntentHelper.unregisterReceiver(mContext, mWifiSupplicantStateReceiver);
			IntentHelper.unregisterReceiver(mContext, mWifiStateChangeReceiver);
			IntentHelper.unregisterReceiver(mContext, mWifiRssiReceiver);
			// If any unregister throws, the later receivers stay registered and the flag keeps its
			// old value.
			mAreWifiIntentsRegistered = false;
		} catch (Exception e) {
			Log.e(TAG, "Exception:", e.getMessage());
		}
	}

	/**
	 * Returns the WifiManager Service.
	 * @return WifiManager
	 */
	public WifiManager getWifiManagerInstance() {
		// The manager is held statically, so it is shared by every instance and outlives a context
		// swap.
		if (mWifiManager == null) {
			mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			if (mWifiManager == null) {
				// The null result is cached as null, so the next call asks the system service
				// again.
				Log.e(TAG, "wifi service doesnt exist");
			}
		}
		return mWifiManager;
	}
	
	/**
	 * Returns the LocationManager Service.
	 * @return LocationManager
	 */
	public LocationManager getLocationManagerInstance() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
			if (mLocationManager == null) {
				Log.e(TAG, "LocationManager service doesnt exist");
			}
		}
		return mLocationManager;
	}	
	
	/**
	 * Uses the caller's context, not mContext; the first successful lookup is cached for all
	 * callers.
	 */
	ConnectivityManager getConnectivityManagerInstance(Context context) {
		if (mConnectivityManager == null) {
			mConnectivityManager = (ConnectivityManager) 
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return mConnectivityManager;
	}
	/**
	 * Returns a status of the Wifi intent registration.
	 * @return boolean
	 */
	public boolean areWifiIntentsRegistered() {
		return mAreWifiIntentsRegistered;
	}

}
