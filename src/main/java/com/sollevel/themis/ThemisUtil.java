package com.sollevel.themis;

import android.content.Context;
import android.os.Build;

import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.cmpolicy.ProbePolicy;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.UserPref;
import com.sollevel.jsonlog.activation.Log;
import com.sollevel.util.Constants;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Usid;

import java.util.List;

public class ThemisUtil {

	private static final String TAG = "ThemisUtil";
	public static final int MARSHMALLOW_SDK_23 = 23;
	public static final int LOLIPOP_SDK_21 = 21;
	/**
	 * Determine if probing is disabled for a specific phone model. This info is
	 * contained in ProbePolicy.
	 * 
	 * @return boolean indicating whether probing is disabled
	 */
	static boolean isProbeDisabledInPolicy() {
		// The manufacturer and model are matched without regard to case against the policy lists.
		String manufacturer = Build.MANUFACTURER;
		String phoneModel = Build.MODEL;
		int os = DeviceInfo.getAndroidSdkVersion();

		List<ProbePolicy.Manufacturer> excluded = CMPolicyManager.getInstance()
				.getProbeExcludedManufacturers();
		if (excluded != null) {
			Log.i(TAG,
					new Object[] { "Probe policy : ", excluded.toString() });

			for (ProbePolicy.Manufacturer smccManufacturer : excluded) {
				if (smccManufacturer.getName().equalsIgnoreCase(manufacturer)) {
					// Excluding all models disables probing for that manufacturer on every model
					// and OS version.
					if (smccManufacturer.isExcludeAll()) {
						return true;
					} else {
						List<ProbePolicy.Manufacturer.Model> models = smccManufacturer
								.getModels();
						if (models != null) {
							for (ProbePolicy.Manufacturer.Model smccModel : models) {
								if (smccModel.getName().equalsIgnoreCase(
										phoneModel)) {
									int minOsVersion = smccModel
											.getMinOsVersion();
									int maxOsVersion = smccModel
											.getMaxOsVersion();
									// A bound of 0 means unbounded: both 0 disables probing on any
									// OS; for example, min 21 and max 0 disables it on API 21 and
									// later.
									if (minOsVersion == 0 && maxOsVersion == 0) {
										return true;
									} else if (minOsVersion != 0
											&& maxOsVersion != 0) {
										// The first model whose name matches decides the result;
										// later entries for the same model are not checked.
										return os >= minOsVersion
												&& os <= maxOsVersion;
									} else if (minOsVersion != 0) {
										return os >= minOsVersion;
									} else {
										return os <= maxOsVersion;
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Gets the Android API level of the current mobile phone.
	 * 
	 * @return The API level
	 */
	public static int getAndroidSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

    /**
     * Increments the dialer counter and builds a session ID from the client ID
     * and the encoded counter.
     *
     * @return - String containing the session ID.
     */
    public static String getIncrementedSessionId(Context context) {
        String encodedCounter = incrementDialerCounter(context);
        // The session ID is "0P", then the client ID, then the five-character encoded counter.
        return "0P" +
                ApplicationPrefs.getInstance(context).getClientID() +
                encodedCounter;
    }

    /*
     * Returns the incremented user's dialer counter value, encoded in 5 characters, and
     * stores the new counter in the Shared Prefs.
     */
    private static String incrementDialerCounter(Context context) {

        long counter = UserPref.getInstance(context).getProbeDialerCounter();
        // 64^5 = 1073741824 is the number of values five base-64 characters can hold, so the
        // counter wraps to 0 at that point and is then incremented to 1.
        if (counter >= Math.pow(64, 5)) {
            counter = 0;
        }
        ++counter;
        // The new value is stored before it is encoded, so each call uses a new counter even if
        // the returned ID is never sent.
        UserPref.getInstance(context).setProbeDialerCounter(counter);
        return Usid.getEncodedCounter(counter, Constants.THEMIS_PROBE_USID_COUNTER_LENGTH);
    }

    public static boolean isThemisAuthDirectoryId(String directoryId) {
        boolean isValid = false;
        // Switching on a String throws NullPointerException for a null directoryId.
        switch(directoryId) {
            case "-108":
            case "-109":
            case "-111":
            case "-112":
                isValid = true;
                break;
            default:
                break;
        }
        return isValid;
    }

    /**
     * Unknown directory IDs give an empty auth method.
     */
    public static String getAuthMethodFromThemisDirId(String directoryId) {
        String authMethod = "";
        switch(directoryId) {
            case "-108":
                authMethod = "GI";
                break;
            case "-109":
                authMethod = "DS";
                break;
            case "-111":
                authMethod = "FH";
                break;
            case "-112":
                authMethod = "FLT1";
                break;
            default:
                break;
        }
        return authMethod;
    }

    /*
     * Returns true if the start time has reached both the master and the network intervals.
     */
    static boolean canInitiateAPICall(long startTime, long nextMasterInterval, long nextNetworkInterval) {
        // Both intervals must be reached; reaching one alone is not enough.
        return (startTime >= nextMasterInterval && startTime >= nextNetworkInterval);
    }

}
