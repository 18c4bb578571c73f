/*
 * Stores device-side registration flags and ids in Android shared preferences. One lazily created
 * instance reads and writes the preference file named after TAG, which holds the registered flag,
 * a UUID and a first-connection flag. Static methods use a separate hotspot file for the device id
 * and need a Context on every call.
 */
package com.sollevel.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollevel.util.Log;

public class DsPref {

    private static DsPref sInstance;

    private SharedPreferences mPref;

    static final String DS_REGISTERED = "ixvirio_registered";

    static final String DS_UUID = "ixvirio_uuid";

    static final String DS_FIRST_CONNECTION = "first_connection";

    private static final String TAG = "DsPref";
    
    private static final String SETTINGS_BUNDLE = "hotspot";
    private static final String SETTINGS_DEVICE_ID = "device-id";
    private static final String SETTINGS_REGISTRATION_STATUS = "registration-status";

    private DsPref(Context context) {
        mPref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot create two instances; the Context from the first
     * call is the one kept.
     */
    public static synchronized DsPref getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DsPref(context);
        }
        return sInstance;
    }

    public void setDsRegistered(boolean isRegistered) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(DS_REGISTERED, isRegistered);
        // commit writes synchronously before returning, as in each setter here.
        editor.commit();
    }

    public void setUUID(String uuid) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(DS_UUID, uuid);
        editor.commit();
    }

    public String getUuid() {
        return mPref.getString(DS_UUID, "");
    }

    public boolean isDsRegistered() {
        return mPref.getBoolean(DS_REGISTERED, false);
    }

    public void setFirstConnectionDone() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(DS_FIRST_CONNECTION, false);
        editor.commit();
    }

    /**
     * Defaults to true, so it stays true until setFirstConnectionDone stores false.
     */
    public boolean isDsFirstConnection() {
        return mPref.getBoolean(DS_FIRST_CONNECTION, true);
    }
    
    public static void setPrefDeviceId(Context context, String deviceId) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(SETTINGS_DEVICE_ID, deviceId);
        editor.commit();
    }

    public static String getPrefDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
        return prefs.getString(SETTINGS_DEVICE_ID, null);
    }

    public static boolean isValidDeviceId(Context context) {
        String deviceId = getPrefDeviceId(context);
        if (deviceId == null) {
            Log.i(TAG, "device id is null");
            return false;
        }
        // Besides a missing id, this one fixed value is also rejected, compared without regard to
        // letter case.
        if (deviceId.equalsIgnoreCase("02:00:00:00:00:00")) {
            return false;
        }
        return true;        
    }
    
    public void clearDsPref(){
        // Clears only the instance file; the device id in the hotspot file is left in place.
        SharedPreferences.Editor editor = mPref.edit();
        editor.clear();
        editor.commit();
    }

}
