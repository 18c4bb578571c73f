package com.sollevel.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class uses SharedPreferences to store the SSID and the logout URL
 * where user logged into the Captive portal when the MDS disconnects and
 * connects to the portal. This information is used to log out from the
 * captive portal as soon as MDS conenction with OM server is successfully
 * established. 
 *
 */
public class LogoutStore {
    
	//NOTE: the prefix "." is used in the LOGOFF_KEY to avoid a SSID to begin
	//with ".", so that it can be simplify return all the SSIDs through toString.
    private static final String LOGOFF_KEY = ".logoff";
	
    /**
     * The field is static, so load on any instance rebinds the preferences for every instance.
     * Calling add, get, delete or toString before any load throws NullPointerException.
     */
    private static SharedPreferences sPrefs;
    
    /**
     * Get a reference to the persistent shared preferences
     *
     * @param context context of the caller
     */
    public void load(Context context) {
        sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Add this LogoutInfo object information in sharedPreferences
     * @param ssid the SSID as key
     * @param logOffUrl the logoff URL as value
     */
    public void add(String ssid, String logOffUrl) {
    	 SharedPreferences.Editor editor = sPrefs.edit();
    	 // Each entry is stored under the ssid with ".logoff" appended. commit writes
    	 // synchronously and blocks until the write finishes.
    	 editor.putString(ssid + LOGOFF_KEY, logOffUrl);
         editor.commit();
    }
    
    /**
     * Get the logoff URL for the given ssid
     * @param ssid the SSID as key
     * @return the logoff URL for the given SSID
     */
    public String getLogOffUrl(String ssid) {
    	String logOffURL;
        // An SSID with no stored URL returns an empty string, not null.
        logOffURL = sPrefs.getString(ssid + LOGOFF_KEY, "");
        return logOffURL;
    }

    /**
     * Delete the logout info for the given SSID.
     * @param ssid SSID where user logged into the captive portal
     */
    public void deleteLogoutInfo(String ssid) {
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.remove(ssid + LOGOFF_KEY);
        editor.commit();
    }
    
    /**
     * Returns a string representation of all the key-value pairs in the
     * shared preferences.  The format of the string is in the same format
     * as Map implementations.  For example, {key1=value1, key2=value2}
     *
     * @return a String representation of the set of key-value pairs.
     */
    @Override
    public String toString() {    	
         // Dumps every key in the default preferences, including keys stored by other code, not
         // only the logoff entries.
         return sPrefs.getAll().toString();
    }
}
