package com.ixvirio.hotspot.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is in charge of gathering analytics around hotspot. The usage is pretty straight
 * forward: simply import it in your app and use the preset report names in order to increment
 * counters of interest; then when it's time to send those in the cloud just get the json 
 * representation of them. The analytics are then stored in the app's shared preferences which
 * allows it to persist and aggregate over several executions.
 * <p>
 * Once the data is written and sent in the cloud, it would be a good idea to clear the internal
 * storage of the shared preferences so that all the next analytics are recorded independently
 * from one another. All this management can be done using a single call to the clear() method.
 */
public class AnalyticsReporter {
	private static final String TAG = "HotspotAnalyticsReporter";

    /**
     * Name of the private SharedPreferences file that holds every core counter; all methods open
     * this same file, so clear() wipes them together.
     */
    private static final String ANALYTICS_BUNDLE = "hotspotanalytics";
    
    /**
     * The RPT_* values are the keys stored in preferences and emitted as-is in getJSON, so
     * changing one renames the field in every report.
     */
    public static final String RPT_WIFI_USER_ENABLE_COUNT = "rcuect"; // "wifi connection user enable count"
    public static final String RPT_WIFI_USER_DISABLE_COUNT = "rcudct"; // "wifi connection user disable count"

    public static final String RPT_TRIGGER_LOW_SIGNAL_3G = "rctls3"; // "config reboot trigger for user turning on low 3G signal"
    public static final String RPT_TRIGGER_LOW_SIGNAL_4G = "rctls4"; // "config reboot trigger for user turning on low 4G signal"
    public static final String RPT_TRIGGER_NO_COVERAGE = "rctcvg"; // "config reboot trigger for user turning on coverage"
    public static final String RPT_TRIGGER_LOCATION = "rctloc"; // "config reboot trigger for user turning on location services"
    public static final String RPT_TRIGGER_USER_ACTIVITY = "rctua"; // "config reboot trigger for user turning ua"
    public static final String RPT_TRIGGER_ROAMING = "rctrmg"; // "config reboot trigger for user turning roaming"
    public static final String RPT_TRIGGER_ENTERPRISE = "rctent"; // "config reboot trigger for user turning enterprise"
    public static final String RPT_TRIGGER_POWER = "rctpwr"; // "config reboot trigger for user turning power"

    public static final String RPT_TRIGGER_DISABLE_LOW_SIGNAL_3G = "rcdls3";
    public static final String RPT_TRIGGER_DISABLE_LOW_SIGNAL_4G = "rcdls4";
    public static final String RPT_TRIGGER_DISABLE_NO_COVERAGE = "rcdcvg";
    public static final String RPT_TRIGGER_DISABLE_LOCATION = "rcdloc";
    public static final String RPT_TRIGGER_DISABLE_USER_ACTIVITY = "rcdua";
    public static final String RPT_TRIGGER_DISABLE_ROAMING = "rcdrmg";
    public static final String RPT_TRIGGER_DISABLE_ENTERPRISE = "rcdent";
    public static final String RPT_TRIGGER_DISABLE_POWER = "rcdpwr";

    public static final String RPT_CONNECTS_LOW_SIGNAL = "rcclsg"; // "config reboot connects for user turning on low 3G signal"
    public static final String RPT_CONNECTS_NO_COVERAGE = "rcccvg"; // "config reboot connects for user turning on coverage"
    public static final String RPT_CONNECTS_LOCATION = "rccloc"; // "config reboot connects for user turning on location services"
    public static final String RPT_CONNECTS_USER_ACTIVITY = "rccua"; // "config reboot connects for user turning ua"
    public static final String RPT_CONNECTS_ROAMING = "rccrmg"; // "config reboot connects for user turning roaming"
    public static final String RPT_CONNECTS_POWER = "rccpwr"; // "config reboot connects for user turning power"

    public static final String RPT_HND_CONNECTIONS_COUNT = "ndccnt"; // "HND connections counter"

    public static final String RPT_MODE = "mode"; // "current mode"

    public static final String RPT_SECONDS_SINCE_LAST_REPORT = "rdiff"; // "seconds since last report"
    
    public static final String RPT_LTE_MINS_BASIC = "ltemb"; // "lte minutes in basic"
    public static final String RPT_LTE_MINS_DECENT = "ltemd"; // "lte minutes in decent"
    public static final String RPT_LTE_MINS_GOOD = "ltemg"; // "lte minutes in good"
    public static final String RPT_LTE_MINS_NONE = "ltemn"; // "lte minutes in none"
    public static final String RPT_3G_RX = "srm3rx"; // "srm 3G received bytes"
    public static final String RPT_3G_TX = "srm3tx"; // "srm 3G sent bytes"
    public static final String RPT_4G_RX = "srm4rx"; // "srm 4G received bytes"
    public static final String RPT_4G_TX = "srm4tx"; // "srm 4G sent bytes"
    public static final String RPT_MOB_RX = "srmurx"; // "srm mobile received bytes"
    public static final String RPT_MOB_TX = "srmutx"; // "srm mobile sent bytes"

    public static final String RPT_WIFI_OPEN_CONNECTION_COUNT = "sroct"; // "srm open connection count"
    public static final String RPT_WIFI_OPEN_RX = "srorx"; // "srm open received bytes"
    public static final String RPT_WIFI_OPEN_TX = "srotx"; // "srm open sent bytes"

    public static final String RPT_WIFI_SECURE_CONNECTION_COUNT = "srsct"; // "srm secure connection count"
    public static final String RPT_WIFI_SECURE_RX = "srsrx"; // "srm secure received bytes"
    public static final String RPT_WIFI_SECURE_TX = "srstx"; // "srm secure sent bytes"

    public static final String RPT_HND_NOTIFICATIONS_SHOWN = "ndnts"; // "HND notification shown"
    public static final String RPT_HND_NOTIFICATIONS_YES = "ndnty"; // "HND notification yes"
    public static final String RPT_HND_NOTIFICATIONS_LATER = "ndntl"; // "HND notification later"
    public static final String RPT_HND_NOTIFICATIONS_NO = "ndntn"; // "HND notification no"
    public static final String RPT_HND_NOTIFICATIONS_TAPPED = "ndntt"; // "HND notification tapped"

    public static final String RPT_TOS_EVENT = "tos"; // "TOS event"

    public static final String RPT_CONNECTION_PREFERENCE = "cpref"; // "connection preference"
    
    public static final String RPT_CONNECTION_HISTORY_CAPACITY = "hscap"; // "connection history capacity"
    public static final String RPT_CONNECTION_HISTORY_SECURE_CAPACITY = "hsscap"; // "connection history secure capacity"

    public static final String RPT_SETTINGS = "settings";
    public static final String RPT_QOS_TEST_COUNT_WIFI = "qosw";
    public static final String RPT_QOS_TEST_COUNT_MOBILE = "qosm";
    public static final String RPT_ANDROID_VERSION = "android";

    /**
     * Subsystem name to live map; getJSON flattens each entry to "subsystem_key", and clear()
     * empties these maps in place.
     */
    private Map<String, Map> mExtendedAnalytics;
    private JSONObject mJson = null;
    private Context mContext = null;
    
    /**
     * Constructor.
     * @param ctx the Android application context
     */
    public AnalyticsReporter (Context ctx) {
        mContext = ctx;
        mExtendedAnalytics = new HashMap<String, Map>();
        // Registers the validation map under "val", so its entries appear in JSON as "val_<key>".
        extendAnalytics("val", Validation.getValidationMap());
	}

    /**
     * Stores the caller's map by reference; later changes to it show up in getJSON, and clear()
     * will empty it. A repeated subsystem name replaces the earlier map.
     */
    public void extendAnalytics(String subsystem, Map subsystemMap) {
        mExtendedAnalytics.put(subsystem, subsystemMap);
    }
    
    /**
	 * Returns the value associated with the given report name.
	 * @param name one of the strings found in AnalyticsReporter.RPT_*
	 * @return the value for the given report
	 */
	public long getValue(String name) {
		// Keys never written read as 0. A key stored as a string, such as RPT_SETTINGS, makes
		// getLong throw ClassCastException.
		return mContext.getSharedPreferences(ANALYTICS_BUNDLE, Context.MODE_PRIVATE).getLong(name, 0);
	}
	
	/**
	 * Same as setValue(name, 0) except that it won't erase the current value if it already exists.
	 * @param names one or multiple Strings from AnalyticsReporter.RPT_*
	 */
	public void setToZeroIfNotPresent(String... names) {
	    SharedPreferences s = mContext.getSharedPreferences(ANALYTICS_BUNDLE, Context.MODE_PRIVATE);
	    SharedPreferences.Editor e = s.edit();
	    for (String name : names) {
    	    // Existing values are left untouched; only absent keys get a 0, all in one commit.
    	    if (!s.contains(name)) {
    	        e.putLong(name, 0);
    	    }
	    }
	    e.commit();
	}

	/**
	 * Sets the new value for the given report name.
	 * @param name one of the strings found in AnalyticsReporter.RPT_*
	 * @param value the new value (overwrites the old one)
	 * @return the value set as given as parameter
	 */
	public long setValue(String name, long value) {
		SharedPreferences.Editor e = mContext.getSharedPreferences(ANALYTICS_BUNDLE, Context.MODE_PRIVATE).edit();
    	e.putLong(name, value);
    	e.commit();
    	return value;
	}
	
	/**
	 * Increments the current value for the given report name.
	 * @param name one of the strings found in AnalyticsReporter.RPT_*
	 * @return the incremented value
	 */
	public long incValue(String name) {
		// Read-then-write across two preference calls, so concurrent increments of the same key
		// can lose counts.
		return setValue(name, getValue(name) + 1);
	}

	/**
     * Increments the current value for the given report name.
     * @param name one of the strings found in AnalyticsReporter.RPT_*
     * @param increment the value to add to the report
     * @return the incremented value
     */
	public long incValue(String name, long increment) {
        // Same read-modify-write as incValue(name); a negative increment lowers the counter.
        return setValue(name, getValue(name) + increment);
    }

	/**
	 * Appends the given value to the given name's record.
	 * @param name one of the strings found in AnalyticsReporter.RPT_*
	 * @param value the string to append
	 * @return the resulting appended string
	 */
	public String appendValue(String name, String value) {
		SharedPreferences s = mContext.getSharedPreferences(ANALYTICS_BUNDLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();
    	// Missing key starts from the empty string, so the first append yields just value.
    	String old = s.getString(name, "");
    	old += value;
    	e.putString(name, old);
    	e.commit();
    	return old;
	}
	
	/**
	 * Adds a Shortname in the setting reporting with a leading + or - depending on its status.
	 * It can be used to report when a setting is pressed or un-pressed (hence the name).
	 * @param name the shortname reporting the setting name
	 * @param val true if the setting was pressed, false if it was un-pressed
	 */
	public void settingPressed(String name, boolean val) {
		SharedPreferences s = mContext.getSharedPreferences(ANALYTICS_BUNDLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();
		// Record format is a sign followed by the name and a comma per setting, e.g.
		// "+wifi,-gps,".
		String rec = s.getString(RPT_SETTINGS, "");
		StringBuilder sb = new StringBuilder(rec);
		char c = val ? '+' : '-';
		// Plain substring search: a name that is contained in another stored name matches that
		// entry and flips the wrong sign.
		int idx = rec.indexOf(name);
		if (idx != -1) {
			// The sign sits just before the name, so it is overwritten in place rather than
			// appending a duplicate entry.
			sb.setCharAt(idx - 1, c);
		} else {
			sb.append(c).append(name).append(",");
		}
		e.putString(RPT_SETTINGS, sb.toString());
		e.commit();
	}
	
    /**
     * Resets all the values in the shared preferences and clears the extended analytics maps.
     */
	public void clear() {
		SharedPreferences s = mContext.getSharedPreferences(ANALYTICS_BUNDLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();
    	// Removes every key in the analytics file, string records included.
    	e.clear();
    	e.commit();
    	
    	for (Map.Entry<String, Map> subsystem : mExtendedAnalytics.entrySet()) {
    	    // Empties the registered maps themselves, which are the caller's objects.
    	    subsystem.getValue().clear();
    	}
	}
	
	/**
	 * Returns the shared preferences converted into JSON format.
	 * @return a new JSON object made from the instance's shared preferences; null if exception.
	 */
	public String getJSON() {
		SharedPreferences s = mContext.getSharedPreferences(ANALYTICS_BUNDLE, Context.MODE_PRIVATE);
		Map<String,?> keys = s.getAll();
		JSONObject json = new JSONObject();
		
		try {
		    // basic core analytics
	        for (Map.Entry<String,?> entry : keys.entrySet()) {
	        	// Values keep their stored types: long counters become JSON numbers, string
	        	// records JSON strings.
	        	json.put(entry.getKey(), entry.getValue());
	        }
	        
	        // extended analytics (assumes two levels max from now on)
	        for (Map.Entry<String, Map> subsystem : mExtendedAnalytics.entrySet()) {
	            Map<?,?> keysMap = subsystem.getValue();
    	        for (Map.Entry<?,?> entry : keysMap.entrySet()) {
    	            // Nested maps are flattened one level; an extended key equal to a core key
    	            // overwrites the core value, since these are written afterwards.
    	            json.put(subsystem.getKey().toString() + "_" + entry.getKey().toString(), entry.getValue());
    	        }
	        }
		} catch (JSONException e) {
            // Any JSON failure drops the whole report instead of returning a partial one.
            return null;
        }
        
        return json.toString();
	}

}
