/*
 * Stores the user's settings, credentials and app state in the app's default SharedPreferences
 * through a single lazily built instance. getInstance saves the Context in a static field and
 * builds the instance once. The constructor caches a few values in fields (debug and test flags,
 * VPN mode, host and permission, ranking threshold) and converts the old boolean autoconnect flag
 * to a three-state int. Most getters read SharedPreferences directly with a fixed default, and
 * most setters open an Editor and commit at once. Passwords and the ACA secret and token are
 * delegated to UserOptionPref. The AccountsXml policy from Config decides whether a saved prefix,
 * username, password or domain is used or replaced.
 */
package com.sollevel.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.sollevel.constants.EnumCredentialType;
import com.sollevel.constants.VpnMode;
import com.sollevel.util.Base16;
import com.sollevel.util.Log;
import com.sollevel.util.SharedKeyCrypto;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Usid;
import com.sollevel.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * This is the main class the code uses to read the different values derived from the user
 * via registration.
 */
public class UserPref {
	
	private static final String TAG = "OM.UserPref";
	
	/**
	 * Each constant here is a SharedPreferences key, and its string is what is written on the
	 * device. Changing a string leaves the value saved under the old string unreachable.
	 */
	public static final String EMAIL = "email";
	public static final String PREFIX = "prefix";
	public static final String USER_NAME = "username";
	public static final String USER_DOMAIN = "domain";
	public static final String SAVE_PWD = "savepwd";
	public static final String USER_PWD = "passwd";
	/**
	 * The TEMP_ keys hold credentials that have been entered but not yet verified. They are kept
	 * apart from the PREFIX, USER_NAME and USER_DOMAIN values that setCredentials writes.
	 */
	public static final String TEMP_PREFIX = "temp_prefix";
	public static final String TEMP_USER_NAME = "temp_username";
	public static final String TEMP_USER_DOMAIN = "temp_domain";
	public static final String TEMP_USER_PWD = "temp_passwd";	
	public static final String PROFILE = "profile_id";
	public static final String PIN = "pin";
	public static final String CONNECTED_SSID = "ConnectedSSID";
	public static final String LAST_UPDATE = "lastupdate";
	public static final String CONNECTED_TIME = "Connecttime";
	public static final String REPORT_INTERVAL = "report_interval";
    public static final String DIALER_COUNTER = "dialerCounter";
    /**
     * These three are values stored under CRED_TYPE, not keys. getCredType compares the stored
     * string against them.
     */
    public static final String AUTO_ASSIGNED = "AutoAssigned";
    public static final String USER_SELECTED = "UserSelected";
    public static final String ACA_MIGRATED = "ACAMigrated";
    static final String CRED_TYPE = "CRED_TYPE";

	static final String ACTIVATION_EMAIL = "ACTIVATION_EMAIL";
	static final String DEBUG = "debugging";
    /**
     * These keys are used only by the deprecated getPasswordOld and setPasswordOld.
     * clearUserCredData removes the same two strings written as literals.
     */
    private static final String ENCRYPTION_KEY = "hashValue";
    private static final String ENC_USER_PWD = "counterValue";
    /**
     * This state is static and shared by the whole process. getInstance overwrites mContext on
     * every call, and the constructor sets mPrefs once.
     */
    private static UserPref mInstance = null;
	private static Context mContext = null;
	private static SharedPreferences mPrefs = null;
    /**
     * Receives the password, the unverified password and the ACA secret and token instead of the
     * default preferences.
     */
    private UserOptionPref mUserOptionPref;
    /**
     * The field is not final but is used only as a key, so reassigning it would hide the value
     * stored under the old name.
     */
    private static String SESSION_IDENTIFIER_PREFIX = "SessionIdentifierPrefix";

    /////////////////////////////////////////////////////////////
    //DO NOT MODIFY THESE CONSTANTS VALUES
    //ARE USED IN SHARED PREFERENCES
    public static final String FIRST_OFFLINE_DL_AFTER_POWER_ON = "first_offline_dl_after_power_on";
    public static final String OFFLINE_DL_FINISH_PERCENTAGE = "offline_dl_finish_percentage";
    public static final String LAST_OFFLINE_DL_STATUS = "last_offline_download_status";
    public static final String LAST_OFFLINE_DL_TIME = "last_offline_download_time";
    public static final String OFFLINE_DL_UPGRADE_STATUS = "offline_dl_upgrade_status";
    public static final String LAST_OFFLINE_DL_MD5SUM = "last_offline_dl_md5sum";
    public static final String APPLICATION_VERSION = "app_version";

    /////////////////////////////////////////////////////////////

	public static final String VPN_PREF = "vpn_pref";
	public static final String INTERNET_DETECTION = "internet_detection";
	
	public static final String NEXT_SCAN_NOTIFICATION_TIME = "next_scan_notify_time";
	public static final String SCAN_NOTIFICATION_ENABLE_STATE = "scan_notify_enable_state";
	public static final String SCAN_NOTIFICATION_SNOOZE_STATE = "scan_notify_snooze_state";
	public static final String OFFLINE_DL_STATUS = "offline_download_status";

	/**
	 * Names a separate preferences file, apart from the default one. Transaction IDs go in it
	 * under indexed keys transId_0, transId_1 and so on, and transId_size holds how many slots are
	 * in use.
	 */
	private static final String GCM_PREFERENCE_NAME = "gcmPreference";
	private static final String GCM_TRANSID_NAME = "transId";
	public static final String GCM_REG_ID = "registration_id";
	/**
	 * Rebuilt from scratch on each getGcmTransId call; it holds no state between calls.
	 */
	private String[] mGcmTransId;
	public static final String LAST_SEARCH_HSF_PREVIEW_TIME = "last_search_hsf_preview_time";
	public static final String OFFLINE_UPDATE_RETRY_HOURS = "offline_update_retry_hours";

	public static final String WHATS_NEW_DISPLAY_LAUNCH = "whats_new_display_launch";
    public static final String WHITELIST_DB = "white_list_db";

	static final String LAUNCH_TIME = "launch_time";
	public static final String USAGE_START_DATE = "usage_start_date";
	public static final String MDS_USAGE_WARNING = "mds_usage_warning";
	public static final String MDS_USAGE_LIMIT = "mds_usage_limit";
	public static final String MDS_USAGE_UNIT = "mds_usage_unit";
	public static final String CLIENT_ID_TIME_STAMP = "timestamp";
	static final String TEST_PROFILE = "test_profile";
	static final String LOG_LEVEL = "log_level";
	/**
	 * Each isUsing...A getter reads one of these flags with a default of true, so the A variant is
	 * reported until a setter stores false.
	 */
	static final String USING_WIFI_A = "using wifi_a.db";
	static final String USING_BLNWRK_DB_A = "using blnwrk_a.db";
	static final String USING_FPNWRK_DB_A = "using false_networks_a.db";
	static final String USING_HSF_DB_A = "using hotspot_a.db";
	
	static final String PROPERTY_APP_VERSION = "appVersion";
	
	/**
	 * The literal string "null", used as a marker meaning no client ID timestamp under
	 * CLIENT_ID_TIME_STAMP. It is different from a Java null.
	 */
	static final String NULL = "null";
	
	/**
	 * Three states stored as an int under AUTO_CONNECT_NEW. Unlike the boolean AUTO_CONNECT, they
	 * let "never chosen" (2) be told apart from off (0) and on (1).
	 */
	private static final int AUTOCONNECT_PREF_NOT_SET = 2;
	private static final int AUTOCONNECT_PREF_SET_TRUE = 1;
	private static final int AUTOCONNECT_PREF_SET_FALSE = 0;
	private static final int DEFAULT_TRANSACTION_ID = -1;
	/**
	 * Default returned by getCredentialsCheckRemainingRetry when no count has been stored.
	 */
	private static final int CHECK_CREDENTIALS_RETRY_LIMIT = 3;
	
	public static final String AUTO_CONNECT = "auto_connect";
	public static final String AUTO_CONNECT_NEW = "auto_connect_new";
	
	public static final String CRED_STATE = "cred_state";
	/**
	 * Holds the value passed to setCredentialsAreIncorrect, so true here means the credentials are
	 * incorrect. The key name stands as it is.
	 */
	static final String CRED_VERIFIED = "cred_verified";
	static final String ISEEL_KEYS_VALID = "iseel_keys_valid";

	static final String PROBE_DIALER_COUNTER = "probe_dialer_counter";
	static final String CREDENTIALS_VERIFIED_TIME = "credentials_verified_time";
	
	public static final String AUTH_CHECK_RESULT = "auth_check_result";
	static final String CREDENTIALS_CHECKED = "credentials_checked";
	public static final String PREVIOUS_AUTH_CHECK_NAI = "previous_auth_check_NAI";
	public static final String PREVIOUS_AUTH_CHECK_RESULT = "previous_auth_check_result";
	static final String CREDENTIALS_CHECKED_REMAINING_RETRY = "credentials_checked_remaining_retry";

    public static final String DEVICE_SETTINGS_LANGUAGE = "settings_language";
    public static final String HOTSPOT_DISTANCE_UNIT = "hotspot_distance_unit";
    public static final String HSF_SITE_TYPE_FILTER = "hsf_site_type_filter";
    public static final String OFFLINE_REGIONS_STATUS = "offline_regions_status";
    public static final String HOTSPOT_OFFLINE_DATA_ON = "hotspot_offline_data_on";

    static final String VPN_APP_PERMISSION = "vpn_app_permission";
    static final String VPN_MODE = "vpn_mode";
    static final String VPN_LOCATION = "vpn_location";

    /**
     * Loaded once in the constructor and updated only by setDebug and setTestProfileMode.
     * isDebugging and isTestMode return these fields, so a write to DEBUG or TEST_PROFILE through
     * getEditor is not reflected in them.
     */
    private boolean mTest;
	private boolean mDebug;

	private UserPref() {
        // Depends on getInstance having set the static mContext just before calling new.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mUserOptionPref = UserOptionPref.getInstance(mContext);

        mDebug = mPrefs.getBoolean(UserPref.DEBUG, false);
        mTest = mPrefs.getBoolean(UserPref.TEST_PROFILE, false);

        // The migration runs only while AUTO_CONNECT_NEW is absent. An old true becomes 1, an old
        // false becomes 0, and a missing old key becomes 2. After one run the key exists, so later
        // constructions skip this block.
        if (!mPrefs.contains(AUTO_CONNECT_NEW)) {
            SharedPreferences.Editor editor = mPrefs.edit();

            // migrate old autoconnect preference
            if (mPrefs.contains(AUTO_CONNECT)) {    // check if old autoconnect pref exists
                editor.putInt(AUTO_CONNECT_NEW, (mPrefs.getBoolean(AUTO_CONNECT, false) ? AUTOCONNECT_PREF_SET_TRUE : AUTOCONNECT_PREF_SET_FALSE));
            } else {
                // mark the autoconnect preference as not set
                editor.putInt(AUTO_CONNECT_NEW, AUTOCONNECT_PREF_NOT_SET);
            }
            editor.commit();
        }

        // These fields are declared near the end of the class. Their getters return the cached
        // values and do not read the preferences again.
        mMinThesholdThemisPS = mPrefs.getInt(UserPref.THEMIS_MIN_THRESHOLD_PS, 0);

        mVpnMode = mPrefs.getInt(UserPref.VPN_MODE, VpnMode.KNOWN_HOTSPOTS);
        mVpnHostName = mPrefs.getString(UserPref.VPN_LOCATION, "");
        mIsAllowAppToLaunchVpn = mPrefs.getBoolean(UserPref.VPN_APP_PERMISSION, false);
    }

	/**
	 * Returns the userPref instance
	 *
	 * @param   ctx application context
     */
	public synchronized static UserPref getInstance(Context ctx) {
		// Every call replaces the stored context, even after the instance exists. With a null ctx
		// and no instance yet, the method returns null. Being synchronized stops two threads from
		// each building an instance.
		mContext = ctx;
		if (mContext != null && mInstance == null) {
            mInstance = new UserPref();
        }
		return mInstance;
	}

	/**
	 *
	 * @return the information on when the customer usage data should begin
	 */
	public int getMdsUsageStartDate() {
		// Returns 1 when no start date has been stored.
		return mPrefs.getInt(UserPref.USAGE_START_DATE, 1);
	}
	
	public void setUsageStartDate(int startDate) {
		Editor editor = getEditor();
		editor.putInt(UserPref.USAGE_START_DATE, startDate);
		editor.commit();
	}

	public boolean isMdsUsageWarningEnabled() {
        return mPrefs.getBoolean(UserPref.MDS_USAGE_WARNING, false);
	}

	public void setMdsUsageWarningEnabled(boolean enable) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.MDS_USAGE_WARNING, enable);
		editor.commit();
	}

	public float getMdsUsageLimit() {
		return tryGetMdsUsageLimit();
	}

	/**
	 * Tries to get the MDS usage limit in different formats. 
	 */
	private float tryGetMdsUsageLimit() {
		// 4 is the fallback for every path: the key is missing, both reads fail, or the int read
		// fails.
		float mdsUsageLimit = 4;
		try {
			// getFloat throws ClassCastException when the value was stored as an int, so the value
			// is read again as an int. For example, a stored int 5 returns 5.0f. If that read also
			// fails, it is logged and 4 is returned.
			mdsUsageLimit = mPrefs.getFloat(UserPref.MDS_USAGE_LIMIT, 4);
		} catch (ClassCastException cce) {
			Log.e(TAG, cce.getMessage());
			try {
				mdsUsageLimit = mPrefs.getInt(UserPref.MDS_USAGE_LIMIT, 4);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return mdsUsageLimit;
	}
	
	/**
	 * Reads the key only as an int, with default 4 and no float fallback. setMdsUsageLimit stores
	 * the value as a float.
	 */
	public int getMdsUsageLimitInt() {
		return mPrefs.getInt(UserPref.MDS_USAGE_LIMIT, 4);
	}
	
	public long getMdsUsageLimitBytes() {
		// The result is the limit times the unit, with the fraction cut off by the cast. For
		// example, 4.0 × 1073741824 gives 4294967296, and 1.5 × 1073741824 gives 1610612736.
		return (long) (getMdsUsageLimit() * getMdsUsageUnit());
	}

	public void setMdsUsageLimit(Float mdsUsageLimit) {
		Editor editor = getEditor();
		// Takes a boxed Float, so a null argument fails when it is unboxed for putFloat.
		editor.putFloat(UserPref.MDS_USAGE_LIMIT, mdsUsageLimit);
		editor.commit();
	}
	
	public long getMdsUsageUnit() {
		// 1073741824 === 1024 * 1024 * 1024 == 1 GB   
		return mPrefs.getLong(UserPref.MDS_USAGE_UNIT, 1073741824);
	}
	
	public void setMdsUsageUnit(long mdsUsageUnit) {
		Editor editor = getEditor();
		editor.putLong(UserPref.MDS_USAGE_UNIT, mdsUsageUnit);
		editor.commit();
	}

	public int getReportInterval() {
		// Returns 0 when no interval has been stored.
		return mPrefs.getInt(UserPref.REPORT_INTERVAL, 0);
	}
	
	public void setReportInterval(int interval) {
		Editor editor = getEditor();
		editor.putInt(UserPref.REPORT_INTERVAL, interval);
		editor.commit();
	}	

	public boolean isDebugging() {
		return mDebug;
	}

	public boolean isUserLogLevelDefined() {
		// getLogLevel alone cannot show whether DEBUG was stored or is only the default, so
		// callers check for the key with contains.
		return mPrefs.contains(UserPref.LOG_LEVEL);
	}

    public int getLogLevel() {
        return mPrefs.getInt(UserPref.LOG_LEVEL, android.util.Log.DEBUG);
    }

	public void setLogLevel(int level) {
		Editor editor = getEditor();
		editor.putInt(UserPref.LOG_LEVEL, level);
		editor.commit();
	}

	/**
	 * The cached mDebug is updated after the commit so that isDebugging returns the new value.
	 */
	public void setDebug(boolean debug) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.DEBUG, debug);
		editor.commit();
		mDebug = debug;
	}
	
	/**
	 * Set the flag that determines whether the tests use 
	 * the test profile by default
	 */
    public void setTestProfileMode(boolean test) {
        Editor editor = getEditor();
        editor.putBoolean(UserPref.TEST_PROFILE, test);
        editor.commit();

        mTest = test;
    }

    /**
     *
     * @return true if the test profile is used by default in the test suite
     */
	public boolean isTestMode() { return mTest; }

	public boolean autoConnectPrefExists() {
	    // True once 0 or 1 has been stored. removeAutoconnectPref and migrateAutoConnectPref can
	    // set it back to false by writing 2.
	    return (mPrefs.getInt(UserPref.AUTO_CONNECT_NEW, AUTOCONNECT_PREF_NOT_SET) != AUTOCONNECT_PREF_NOT_SET);
    }

	public boolean isAutoconnect() {
		// true only when the preference has been explicitly set to on
		return (mPrefs.getInt(UserPref.AUTO_CONNECT_NEW, AUTOCONNECT_PREF_NOT_SET) == AUTOCONNECT_PREF_SET_TRUE);
	}

	public void setAutoconnect(boolean flag) {
		Editor editor = getEditor();
		// Writes only 1 or 0. Only removeAutoconnectPref and migrateAutoConnectPref store the "not
		// set" state.
		editor.putInt(UserPref.AUTO_CONNECT_NEW, (flag ? AUTOCONNECT_PREF_SET_TRUE : AUTOCONNECT_PREF_SET_FALSE));
		editor.commit();
	}

	public String getPrefix() {
    	//If account xml has allowModifyPrefix = false, then user preferences will not be used
    	//and the userPref's value for prefix will be cleared.
		AccountsXml accounts = Config.getInstance(mContext).getAccounts();
		String userPrefix = mPrefs.getString(UserPref.PREFIX, "");
		String customerPrefix = Config.getInstance(mContext).getCustomerAuthPrefix();
		// When the accounts policy forbids changing the prefix, this read has a side effect: it
		// wipes any saved user prefix and returns the customer prefix. For example, a saved "abc"
		// is cleared and the customer prefix comes back. When changes are allowed, a non-empty
		// saved prefix takes priority over the customer prefix.
		if(!accounts.allowModifyPrefix()){
			if(!StringUtil.isNullOrEmpty(userPrefix)){
				Log.i(TAG, userPrefix + "prefix cleared");
				// Clearing user saved prefix
				clearPrefix();
			}
			return customerPrefix;
		}else{
			if(StringUtil.isNullOrEmpty(userPrefix)){
				return customerPrefix;
			}else{
				return userPrefix;
			}
		}
	}

	/** Reads the prefix using the given config instead of the shared Config instance. */
	public String getPrefix(Config config) {
    	//If account xml has allowModifyPrefix = false, then user preferences will not be used
    	//and the userPref's value for prefix will be cleared.
		AccountsXml accounts = config.getAccounts();
		String userPrefix = mPrefs.getString(UserPref.PREFIX, "");
		String customerPrefix = config.getCustomerAuthPrefix();
		// The policy and the customer prefix come from the given config, but clearPrefix still
		// writes to this instance's shared preferences.
		if(!accounts.allowModifyPrefix()){
			if(!StringUtil.isNullOrEmpty(userPrefix)){
				Log.i(TAG, userPrefix + "prefix cleared");
				// Clearing user saved prefix
				clearPrefix();
			}
			return customerPrefix;
		}else{
			if(StringUtil.isNullOrEmpty(userPrefix)){
				return customerPrefix;
			}else{
				return userPrefix;
			}
		}
	}

	public String getUserName() {
		AccountsXml accounts = Config.getInstance(mContext).getAccounts();
		// When usernames cannot be changed, the account default is returned and the saved
		// USER_NAME is left as it is, which differs from how getPrefix clears a saved prefix.
		if (accounts.allowModifyUsername()) {
			return mPrefs.getString(UserPref.USER_NAME, "");
		} else {
			return accounts.usernameDefaultValue();
		}
	}
	
	/** Deprecated. Reads the password saved in the older encrypted format. **/
	@Deprecated
	public String getPasswordOld(){
		AccountsXml accounts = Config.getInstance(mContext).getAccounts();
		if(accounts.allowModifyPassword()){
			String encryptedPwd = mPrefs.getString(UserPref.ENC_USER_PWD, null);
			String encodedKey = mPrefs.getString(UserPref.ENCRYPTION_KEY, null);
			String pwd = null;
			if(encryptedPwd != null && encodedKey != null) {
				SharedKeyCrypto dec = new SharedKeyCrypto(obfuscate(Base16.decode(encodedKey)));
				if (dec.getSecretKey() != null) {
					pwd = dec.decrypt(encryptedPwd);
					// A failed decrypt gives "" instead of null, so callers always receive a
					// string on this path.
					if (pwd == null) {
						pwd = "";
					}
					return pwd;
				}
			} 
			// Reached when either encrypted value is missing or no secret key could be built.
			// Falls back to the plain USER_PWD entry, or "" when that is missing.
			pwd = mPrefs.getString(UserPref.USER_PWD, "");
			return pwd;
		}else{
			return accounts.passwordDefaultValue();
		}
	}

    public String getSessionIdentifierPrefix(){
        // Returns "" when no session identifier prefix has been stored.
        return mPrefs.getString(SESSION_IDENTIFIER_PREFIX, "");
    }

	/**
	 * Clears the stored encrypted password and its key.
	 */
	public void clearUserCredData() {
		Editor editor = getEditor();
		// These literals equal ENCRYPTION_KEY and ENC_USER_PWD. USER_PWD and the password held by
		// UserOptionPref are not touched.
		editor.remove("hashValue");
		editor.remove("counterValue");
		editor.commit();
	}
	
	public void setCredentials(String prefix, String name, String domain, boolean close) {
		// Saves the confirmed identity only; passwords are saved separately through setPassword.
		// The close flag is written as SAVE_PWD, which getRememberpwd reads.
		Editor editor = getEditor();
		editor.putString(UserPref.PREFIX, prefix);
		editor.putString(UserPref.USER_NAME, name);
		editor.putString(UserPref.USER_DOMAIN, domain);
		editor.putBoolean(UserPref.SAVE_PWD, close);
		editor.commit();
	}
    public void setSessionIdentifierPrefix(String sessionIdentifierPrefix){
        Editor editor = getEditor();
        editor.putString(SESSION_IDENTIFIER_PREFIX, sessionIdentifierPrefix);
        editor.commit();


    }
    public void setUnverifiedCredentials(String prefix, String name, String domain, String passwd, boolean close) {
        // The password is saved first, through UserOptionPref and only when the policy allows it.
        // SAVE_PWD is shared with setCredentials, so this call also changes the remember flag for
        // the confirmed credentials.
        setUnverifiedPassword(passwd);

		Editor editor = getEditor();
		editor.putString(UserPref.TEMP_PREFIX, prefix);
		editor.putString(UserPref.TEMP_USER_NAME, name);
		editor.putString(UserPref.TEMP_USER_DOMAIN, domain);
		editor.putBoolean(UserPref.SAVE_PWD, close);
		editor.commit();
	}
	
	public String getUnverifiedPrefix() {
		return mPrefs.getString(UserPref.TEMP_PREFIX, "");
	}
	
	public String getUnverifiedUserName() {
		return mPrefs.getString(UserPref.TEMP_USER_NAME, "");
	}
	
	public String getUnverifieddomain() {
		return mPrefs.getString(UserPref.TEMP_USER_DOMAIN, "");
	}
	
	public String getUnverifiedPassword() {
		AccountsXml accounts = Config.getInstance(mContext).getAccounts();

		if(accounts.allowModifyPassword()){
            // UserOptionPref is checked first. A null from it falls back to the TEMP_USER_PWD
            // entry, so an unverified password saved there earlier can still be read.
            String unverifiedPassword = mUserOptionPref.getUnverifiedPassword();

            if(null != unverifiedPassword) {
                return unverifiedPassword;
            }

			return mPrefs.getString(UserPref.TEMP_USER_PWD, "");
		}else{
			return accounts.passwordDefaultValue();
		}
	}
	
	public boolean getUnverifiedRememberPassword() {
		// Reads the same SAVE_PWD key as getRememberpwd, but without the allowEditCache check.
		return mPrefs.getBoolean(UserPref.SAVE_PWD, false);
	}

	public void setCredentialsAreIncorrect(boolean val) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.CRED_VERIFIED, val);
		editor.commit();
	}
	
	
	public boolean areCredentialsIncorrect() {
		// Returns false when nothing has been stored, so credentials are taken as correct until
		// marked otherwise.
		return mPrefs.getBoolean(UserPref.CRED_VERIFIED, false);
	}
	
	public void setCredentialSavedState(boolean val) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.CRED_STATE, val);
		editor.commit();
	}
	
	public boolean areCredentialsSaved() {
		// Returns true when nothing has been stored.
		return mPrefs.getBoolean(UserPref.CRED_STATE, true);
	}
	
    public void setDynamicCredData(String credType, String activationEmail, String secret, String token) {
        Editor editor = getEditor();
        // The credential type and activation email are committed on every call, even when the
        // secret or token is missing.
        editor.putString(UserPref.CRED_TYPE, credType);
        editor.putString(UserPref.ACTIVATION_EMAIL, activationEmail);
        editor.commit();

        // The secret and token are stored only when both are present
        if (StringUtil.isNullOrEmpty(secret) || StringUtil.isNullOrEmpty(token)) {
            return;
        }

        // When secret or token is empty, these calls are skipped and any secret and token stored
        // earlier stay in place.
        mUserOptionPref.setACASecret(secret);
        mUserOptionPref.setACAUserAuthToken(token);

    }
	
	public String getAcaSecret() {
        return mUserOptionPref.getAcaSecret();
    }

	public String getAcaUserAuthToken() {
        return mUserOptionPref.getACAUserAuthToken();
    }

    public EnumCredentialType getCredType() {
        EnumCredentialType credType = EnumCredentialType.MANUAL_ASSIGNED;
        // Mapping of the stored value: null or empty gives MANUAL_ASSIGNED. "AutoAssigned" and
        // "ACAMigrated" match in any letter case. "UserSelected" must match exactly. Any other
        // string, such as "xyz", keeps the MANUAL_ASSIGNED default.
        String ct = mPrefs.getString(UserPref.CRED_TYPE, null);

        if (true == StringUtil.isNullOrEmpty(ct)) {
            return credType;
        }

        if (ct.equalsIgnoreCase(UserPref.AUTO_ASSIGNED)) {
            credType = EnumCredentialType.AUTO_ASSIGNED;
        } else if (ct.equalsIgnoreCase(UserPref.ACA_MIGRATED)) {
            credType = EnumCredentialType.ACA_MIGRATED;
        } else if (ct.equals(UserPref.USER_SELECTED)) {
            credType = EnumCredentialType.MANUAL_ASSIGNED;
        }

        return credType;
    }

    public boolean isAutoAssignedCredentials() {
        EnumCredentialType eCredType = getCredType();
        // Both the auto-assigned type and the ACA-migrated type count as automatically assigned.
        if (eCredType == EnumCredentialType.AUTO_ASSIGNED || eCredType == EnumCredentialType.ACA_MIGRATED) {

            return true;
        }
        return false;
    }

    public boolean canDoDynamicPasswordAuth() {
        // Returns true only when the type is auto-assigned or ACA-migrated and both the user auth
        // token and the secret are non-empty. For example, AUTO_ASSIGNED with an empty token gives
        // false.
        boolean canDo = isAutoAssignedCredentials();
        if (canDo) {
            String uat = getAcaUserAuthToken();
            String secret = getAcaSecret();
            if (StringUtil.isNullOrEmpty(uat) || StringUtil.isNullOrEmpty(secret)) {
                canDo = false;
            } else {
                canDo = true;
            }
        }

        return canDo;
    }

    public String getActivationEmail(){
		// Returns "" when no activation email has been stored.
		return mPrefs.getString(UserPref.ACTIVATION_EMAIL, "");
	}

	@Deprecated
	public void setPasswordOld(String pwd){
		AccountsXml accounts = Config.getInstance(mContext).getAccounts();
		if(accounts.allowModifyPassword()){
			SharedKeyCrypto enc = null;
			String encrypted = null;
			// With no stored key, the no-argument SharedKeyCrypto constructor supplies a new key.
			// Otherwise the stored Base16 key is decoded and reused.
			String encodedKey = mPrefs.getString(UserPref.ENCRYPTION_KEY, null);
			if(encodedKey == null) {
				enc = new SharedKeyCrypto();
			} else {
				enc = new SharedKeyCrypto(Base16.decode(encodedKey));
			}
			if (enc.getSecretKey() != null) {
				encrypted = enc.encrypt(pwd);
			}
			Editor e = getEditor();
			if(encrypted != null) {
				e.putString(UserPref.ENCRYPTION_KEY, Base16.encode(obfuscate(enc.getSecretKey())));
				e.putString(UserPref.ENC_USER_PWD, encrypted);
				e.commit();
			} else {
				Log.e(TAG, "failed to generate encryption key");
				// When encryption produced no result, the password is stored as plain text under
				// USER_PWD, which getPasswordOld reads as its fallback.
				e.putString(UserPref.USER_PWD, pwd);
				e.commit();
			}
		}
	}
	
	/**
	 *  Returns the password saved by the user. 
	 *  The accounts or account entry from config/accounts.xml 
	 *  and the corresponding allowModifyPassword value 
	 *  is used to determine whether this method should be allowed modify the password.
	 *  @return  password saved by the user
	 */
    public String getPassword() {
        AccountsXml accounts = Config.getInstance(mContext).getAccounts();

        if (accounts.allowModifyPassword()) {
            // UserOptionPref is the main store. A null from it falls back to the USER_PWD entry,
            // so a password written there earlier is still returned.
            String password = mUserOptionPref.getPassword();

            if (null != password) {
                return password;
            }

            return mPrefs.getString(UserPref.USER_PWD, "");
        } else {
            return accounts.passwordDefaultValue();
        }
    }

    /**
     *  Stores the password keyed in by the user. 
	 *  The accounts or account entry from config/accounts.xml 
	 *  and the corresponding allowModifyPassword value 
	 *  is used to determine whether this method should be allowed modify the password.
	 *  @param pwd is the password String that needs to be saved.
     */
    public void setPassword(String pwd) {
        AccountsXml accounts = Config.getInstance(mContext).getAccounts();
        if (accounts.allowModifyPassword()) {
            // When the policy forbids changing the password, the call does nothing and nothing is
            // stored.
            mUserOptionPref.setPassword(pwd);
        }
    }

    /**
     * Store unverified password
     *  The accounts or account entry from config/accounts.xml
     *  and the corresponding allowModifyPassword value
     *  is used to determine whether this method should be allowed modify the password.
     *  @param pwd is the password String that needs to be saved.
     */
    public void setUnverifiedPassword(String pwd) {
        AccountsXml accounts = Config.getInstance(mContext).getAccounts();

        if (accounts.allowModifyPassword()) {
            mUserOptionPref.setUnverifiedPassword(pwd);
        }
    }

    public boolean isHotspotDistanceKMUnit() {
        // The default is kilometres for every locale except one equal to Locale.US. For example,
        // en_GB gives true and en_US gives false. A stored choice overrides this default.
        boolean locale_metric = mContext.getResources().getConfiguration().locale.equals(Locale.US);
        locale_metric = !locale_metric;
        return mPrefs.getBoolean(HOTSPOT_DISTANCE_UNIT, locale_metric);
    }

	public void setHotspotDistanceKMUnit(boolean isKMUnit) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.HOTSPOT_DISTANCE_UNIT, isKMUnit);
		editor.commit();
	}

    public boolean isHotspotOfflineDataOn() {
        return mPrefs.getBoolean(HOTSPOT_OFFLINE_DATA_ON, false);
    }

	public void setHotspotOfflineDataOn(boolean isOfflineDataOn) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.HOTSPOT_OFFLINE_DATA_ON, isOfflineDataOn);
		editor.commit();
	}

    /** Function used to obfuscate the password 
     * The current implementation is a simple swap of two bytes
     * of the key that is used to encrypt the password.
     */
    private byte[] obfuscate(byte[] key) {
    	// Swaps the bytes at index 0 and 5 in place and returns the same array. The key must hold
    	// at least 6 bytes. Applying the swap twice restores the original, so the same call both
    	// prepares a key for storage and restores it when read.
    	byte temp = key[5];
    	key[5] = key[0];
    	key[0] = temp;
    	return key;
    }
    public void clearPassword(){
    	// Goes through setPassword, so the call has no effect when the policy forbids changing the
    	// password.
    	setPassword("");
    }

    public String getDomain() {
    	AccountsXml accounts = Config.getInstance(mContext).getAccounts();
		String userDomain = null;
		ArrayList<String> domainList = null;		
		
		// When the domain is hidden, the first list entry is always used and the saved domain is
		// never read. The list must hold at least one entry.
		if (!accounts.showDomain()) {
			// Always connect using the domain present in the list
			userDomain = accounts.getDomainList().get(0);
			return userDomain;
		}
		
		userDomain = mPrefs.getString(UserPref.USER_DOMAIN,  "");
		domainList = accounts.getDomainList();
		boolean validUserDomain = false;
		
		// When the domain cannot be changed, a saved domain is kept only if it matches a list
		// entry in any letter case. Otherwise it is cleared and the first entry is used. For
		// example, with [a.com, b.com], a saved "B.COM" is returned unchanged, while "c.com" is
		// cleared and "a.com" is returned. With an empty list, the saved value is returned as it
		// is.
		if (!accounts.allowModifyDomain()) {
			int len = domainList.size();
			Iterator<String> iterator = domainList.iterator();
			if (len > 1) {
				for (iterator = domainList.iterator(); iterator.hasNext();) {
					if ((userDomain.compareToIgnoreCase(iterator.next())) == 0) {
						validUserDomain = true;
						break;
					}
				}
				if (!validUserDomain) {
					// Always connect with the domain present in the list
					clearDomain();
					userDomain = accounts.getDomainList().get(0);
				}
			} else if (len == 1) {
				if (userDomain.compareToIgnoreCase(accounts.getDomainList().get(0)) != 0) {
					clearDomain();
					userDomain = accounts.getDomainList().get(0);
				}
			}
		} else {
			int len = domainList.size();
			if (len >= 1) {
				// When the domain can be changed, only an empty saved domain falls back to the
				// first entry. The fallback is not saved, so each call works it out again.
				if (StringUtil.isNullOrEmpty(userDomain)) {
					clearDomain();
					userDomain = accounts.getDomainList().get(0);
				}
			}
		}
		return userDomain;
	}
    
    public String getDomain(Config configObj) {
    	// Applies the same rules as getDomain() but uses the given config. clearDomain still
    	// writes to this instance's preferences.
    	AccountsXml accounts = configObj.getAccounts();
		String userDomain = null;
		ArrayList<String> domainList = null;		
		
		if (!accounts.showDomain()) {
			// Always connect using the domain present in the list
			userDomain = accounts.getDomainList().get(0);
			return userDomain;
		}
		
		userDomain = mPrefs.getString(UserPref.USER_DOMAIN,  "");
		domainList = accounts.getDomainList();
		boolean validUserDomain = false;
		
		if (!accounts.allowModifyDomain()) {
			int len = domainList.size();
			Iterator<String> iterator = domainList.iterator();
			if (len > 1) {
				for (iterator = domainList.iterator(); iterator.hasNext();) {
					if ((userDomain.compareToIgnoreCase(iterator.next())) == 0) {
						validUserDomain = true;
						break;
					}
				}
				if (!validUserDomain) {
					// Always connect with the domain present in the list
					clearDomain();
					userDomain = accounts.getDomainList().get(0);
				}
			} else if (len == 1) {
				if (userDomain.compareToIgnoreCase(accounts.getDomainList().get(0)) != 0) {
					clearDomain();
					userDomain = accounts.getDomainList().get(0);
				}
			}
		} else {
			int len = domainList.size();
			if (len >= 1) {
				if (StringUtil.isNullOrEmpty(userDomain)) {
					clearDomain();
					userDomain = accounts.getDomainList().get(0);
				}
			}
		}
		return userDomain;
	}
     
  	public boolean getRememberpwd(){
  		AccountsXml Accounts = Config.getInstance(mContext).getAccounts();
  		// Returns false whenever the policy forbids editing the cache, whatever SAVE_PWD holds.
  		if(Accounts.allowEditCache()){
  			return mPrefs.getBoolean(UserPref.SAVE_PWD, false);
  		}
  		return false;
  	}
	

	public String getConnectedSSID() {
		return mPrefs.getString(UserPref.CONNECTED_SSID, "");
	}
	
	public long getConnectedTime() {
		// -1 means no connect time has been stored.
		return mPrefs.getLong(UserPref.CONNECTED_TIME, -1);
	}
	
	public Editor getEditor() {
		// A new editor is returned on each call. Its changes take effect only after commit or
		// apply on that same editor, which lets callers group several writes.
		return mPrefs.edit();
	}
	
	public void clearDomain() {
		Editor editor = getEditor();
		// Stores "" instead of removing the key, so contains still reports the key afterwards.
		editor.putString(UserPref.USER_DOMAIN, "");
		editor.commit();
	}
	
	public void clearPrefix(){
		Editor editor = getEditor();
		editor.putString(UserPref.PREFIX, "");
		editor.commit();
	}
	
	
	public boolean isUsingWifiA() {
		// Each of these flags defaults to true until the matching setter stores false.
		return mPrefs.getBoolean(UserPref.USING_WIFI_A, true);
	}
	
	public boolean isUsingBlacklistDbA() {
		return mPrefs.getBoolean(UserPref.USING_BLNWRK_DB_A, true);
	}

	public boolean isUsingFalsePositiveDbA() {
		return mPrefs.getBoolean(UserPref.USING_FPNWRK_DB_A, true);
	}
	
	public boolean isUsingHotspotDbA() {
		return mPrefs.getBoolean(UserPref.USING_HSF_DB_A, true);
	}

	public boolean isDbSelectorExists() {
		// Reading the same key with two different defaults gives equal results only when a value
		// is actually stored. For example, a missing key gives true and false, so the method
		// returns false. A stored false gives false both times, so it returns true.
		boolean value =  mPrefs.getBoolean(UserPref.USING_WIFI_A, true);
		boolean value1 = mPrefs.getBoolean(UserPref.USING_WIFI_A, false);
		return	value == value1;
	}

	public void setLaunchTime() {
		long oldLaunchTime = getLaunchTime();
		
		// 0 means no launch time has been recorded. Only the first call records a time, and later
		// calls leave it unchanged.
		if (oldLaunchTime == 0) {
			Editor editor = getEditor();
			editor.putLong(UserPref.LAUNCH_TIME, System.currentTimeMillis());
			editor.commit();
		}
	}
	
	public long getLaunchTime() {
		return mPrefs.getLong(UserPref.LAUNCH_TIME, 0);
	}
	
	
	public void setUsingWifiA(boolean state) {
		Editor editor = getEditor();			
		editor.putBoolean(UserPref.USING_WIFI_A, state);
		editor.commit();
	}
	
	public void setUsingBlacklistDbA(boolean state) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.USING_BLNWRK_DB_A, state);
		editor.commit();
	}
	
	public void setUsingFalsePositiveDbA(boolean state) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.USING_FPNWRK_DB_A, state);
		editor.commit();
	}
	
	public void setUsingHotspotDbA(boolean state) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.USING_HSF_DB_A, state);
		editor.commit();
	}
	
	public String getClientIDTimestamp() {
		String timestamp = mPrefs.getString(UserPref.CLIENT_ID_TIME_STAMP, UserPref.NULL);
		// A missing key or the "null" marker is replaced by the current time in milliseconds.
		if (timestamp.equals(UserPref.NULL)){
			timestamp = String.valueOf(System.currentTimeMillis());
		}
		// The value is written back on every call, so later calls return the same timestamp until
		// resetClientIDTimestamp stores the "null" marker again.
		setClientIDTimestamp(timestamp);
		return timestamp;
	}
	
	public void setClientIDTimestamp(String timestamp) {
		Editor editor = getEditor();
		editor.putString(UserPref.CLIENT_ID_TIME_STAMP, timestamp);
		editor.commit();
	}

	public void resetClientIDTimestamp() {
		setClientIDTimestamp(UserPref.NULL);
	}

    /**
     * Returns a String representing the counter (AKA deviceID), encoded for use in USID
     * @return String Encoded counter
     */
	public String getDialerCounter() {
		long counterValue = mPrefs.getLong(UserPref.DIALER_COUNTER, 0);
		// The raw stored counter, 0 when unset, is encoded by Usid.getEncodedCounter with 3 as its
		// second argument. getDialerCounterNumeric returns the value before encoding.
		return Usid.getEncodedCounter(counterValue, 3);
	}

    /**
     * Returns a long representing the counter value. Required for conversion to string. 
     * @return long The counter value
     */
	public long getDialerCounterNumeric() {
		return mPrefs.getLong(UserPref.DIALER_COUNTER, 0);
	}

    public long getProbeDialerCounter() { return mPrefs.getLong(UserPref.PROBE_DIALER_COUNTER, 0); }

    public void setProbeDialerCounter(long counter) {
        Editor editor = getEditor();
        editor.putLong(UserPref.PROBE_DIALER_COUNTER, counter);
        editor.commit();
    }
	
	public void setCredVerifiedTime(long time) {
		Editor editor = getEditor();
		editor.putLong(UserPref.CREDENTIALS_VERIFIED_TIME, time);
		editor.commit();
	}
	
	public long getCredVerifiedTime() {
		// Returns 0 when no verification time has been stored.
		return mPrefs.getLong(UserPref.CREDENTIALS_VERIFIED_TIME, 0);
	}
	
	public void setProfileID(String profileID) {
		Editor editor = getEditor();
		editor.putString(UserPref.PROFILE, profileID);
		editor.commit();
	}
	
	public void setPin(String pin) {
		Editor editor = getEditor();
		// Stored as plain text. toString reports only whether the pin is empty.
		editor.putString(UserPref.PIN, pin);
		editor.commit();
	}
	
	public void setEmail(String email) {
		Editor editor = getEditor();
		editor.putString(UserPref.EMAIL, email);
		editor.commit();
	}
	
	public String getProfileID() {
		return mPrefs.getString(UserPref.PROFILE, "");
	}
	
	public String getPin() {
		return mPrefs.getString(UserPref.PIN, "");
	}
	
	public String getEmail() {
		return mPrefs.getString(UserPref.EMAIL, "");
	}
    /**
     * Both notification flags default to true, so notifications count as enabled until they are
     * turned off.
     */
    static final String ALL_NOTIFICATION_ENABLE_STATE = "all_notify_enable_state";
    static final String IMPORTANT_NOTIFICATION_ENABLE_STATE = "important_notify_enable_state";
    public boolean isAllNotificationsEnabled() {
        return mPrefs.getBoolean(UserPref.ALL_NOTIFICATION_ENABLE_STATE, true);
    }

	public boolean isScanNotificationsPrefPresent() {
		// Uses contains so that a missing key can be told apart from a stored true.
		// migrateNotificationPrefs relies on this.
		return (mPrefs.contains(UserPref.SCAN_NOTIFICATION_ENABLE_STATE));
	}
	
	public boolean isScanNotificationsEnabled() {
		return mPrefs.getBoolean(UserPref.SCAN_NOTIFICATION_ENABLE_STATE, true);
	}

    public void removeScanNotificationsEnabled() {
        Editor editor = getEditor();
        editor.remove(UserPref.SCAN_NOTIFICATION_ENABLE_STATE);
        editor.commit();
    }

    public void setAllNotificationsEnableState(boolean enable) {
        Editor editor = getEditor();
        editor.putBoolean(UserPref.ALL_NOTIFICATION_ENABLE_STATE, enable);
        editor.commit();
    }

    public void setImportantNotificationsEnableState(boolean enable) {
        Editor editor = getEditor();
        editor.putBoolean(UserPref.IMPORTANT_NOTIFICATION_ENABLE_STATE, enable);
        editor.commit();
    }

    public boolean isImportantNotificationsEnabled() {
        return mPrefs.getBoolean(UserPref.IMPORTANT_NOTIFICATION_ENABLE_STATE, true);
    }

	public long getNextNotificationtime() {
		return mPrefs.getLong(UserPref.NEXT_SCAN_NOTIFICATION_TIME, 0);
	}
	
	public void setNextNotificationtime(long time) {
		Editor editor = getEditor();
		editor.putLong(UserPref.NEXT_SCAN_NOTIFICATION_TIME, time);
		editor.commit();
	}	
	
	public boolean getNotificationSnoozeState() {
		return mPrefs.getBoolean(UserPref.SCAN_NOTIFICATION_SNOOZE_STATE, false);
	}

	public void setScanNotificationSnoozeState(boolean state) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.SCAN_NOTIFICATION_SNOOZE_STATE, state);
		editor.commit();
	}
	
	public void setLastSearchHSFPreviewTime(long time) {
		Editor editor = getEditor();
		editor.putLong(UserPref.LAST_SEARCH_HSF_PREVIEW_TIME, time);
		editor.commit();
	}
	
	public long getLastSearchHSFPreviewTime() {
		return mPrefs.getLong(UserPref.LAST_SEARCH_HSF_PREVIEW_TIME, 0);
	}

	public void setOfflineUpdateRetryHours(int hour) {
		Editor editor = getEditor();
		editor.putInt(UserPref.OFFLINE_UPDATE_RETRY_HOURS, hour);
		editor.commit();
	}

	public int getOfflineUpdateRetryHours() {
		// Returns 1 hour when no retry interval has been stored.
		return mPrefs.getInt(UserPref.OFFLINE_UPDATE_RETRY_HOURS, 1);
	}
	
	public int getOfflineDLStatus() {
		// Returns 0 when no status has been stored.
		return mPrefs.getInt(UserPref.OFFLINE_DL_STATUS, 0);
	}

	public void setOfflineDLStatus(int offlineDLStatus) {
        // Logs under its own tag, not TAG.
        Log.d("OM.HotspotDownload", new Object[]{"setOfflineDLStatus(int status):", offlineDLStatus});
		Editor editor = getEditor();
		editor.putInt(UserPref.OFFLINE_DL_STATUS, offlineDLStatus);
		editor.commit();
	}
	    
	public void setWhatsNewDisplayLaunchPreference(boolean status) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.WHATS_NEW_DISPLAY_LAUNCH, status);
		editor.commit();
	}
	
	public boolean isWhatsNewDisplayed() {
		return mPrefs.getBoolean(UserPref.WHATS_NEW_DISPLAY_LAUNCH, false);
	}

  public String getOfflineRegionsStatus() {
    return mPrefs.getString(UserPref.OFFLINE_REGIONS_STATUS, "");
  }

  public void setOfflineRegionsStatus(String region) {
    Editor e = getEditor();
    e.putString(UserPref.OFFLINE_REGIONS_STATUS, region);
    e.commit();
  }

  public Map<String, Boolean> getHSFSiteTypeFilter() {
    Map<String, Boolean> hsf_site_type_filter = new HashMap<String, Boolean>();
    // The four site type names are used directly as top-level keys, each defaulting to true. Other
    // keys written by setHSFSiteTypeFilter are stored but never returned here.
    hsf_site_type_filter.put("RESTAURANT", mPrefs.getBoolean("RESTAURANT", true));
    hsf_site_type_filter.put("HOTEL", mPrefs.getBoolean("HOTEL", true));
    hsf_site_type_filter.put("AIRPORT", mPrefs.getBoolean("AIRPORT", true));
    hsf_site_type_filter.put("OTHER", mPrefs.getBoolean("OTHER", true));
    return hsf_site_type_filter;
  }

  public void setHSFSiteTypeFilter(Map<String, Boolean> newHSFSiteTypeFilter) {
    Editor e = getEditor();
    for (String key : newHSFSiteTypeFilter.keySet()) {
        // Each entry is unboxed, so a null value in the map fails before the commit, and none of
        // that call's writes are saved.
        boolean val = newHSFSiteTypeFilter.get(key);
        e.putBoolean(key, val);
    }
    e.commit();
  }

  public String getRegionLastOfflineDlMd5sum(String region) {
      // Each region gets its own key, made of the region name plus "-md5sum". For example, region
      // "north" uses "north-md5sum".
      return mPrefs.getString(region + "-md5sum", "");
  }

    public void setRegionLastOfflineDlMd5sum(String region, String md5sum) {
        Editor e = getEditor();
        e.putString(region + "-md5sum", md5sum);
        e.commit();
    }

	public void clearPrefs() {
		Editor editor = getEditor();
		// Removes every key in the default preferences. The GCM file, the values held by
		// UserOptionPref and the cached fields are not affected, so mDebug, mTest, the VPN fields
		// and the threshold keep their values until a new instance is built.
		editor.clear();
		editor.commit();
	}

	@Override
	public String toString() {
		String s = "### UserPref\n";
		// getPrefix and getDomain can clear a saved prefix or domain as a side effect, so building
		// this string can change stored values. The password and pin are reported only as empty or
		// not empty.
		s += "getClientID=" + ApplicationPrefs.getInstance(mContext).getClientID() + "\n";
		s +="getPrefix=" + getPrefix() + "\n";
	
		s +="getUsername=" + Util.getLogFilteredString(StringUtil.null2Empty(getUserName()), 2) + "\n";
    	s +="getDomain=" + getDomain() + "\n";
		s +="getPassword=" + (getPassword().length() > 0 ? "not empty" : "empty") + "\n";
		s +="getRememberpwd=" + getRememberpwd() + "\n";
		s +="getprofileID=" + getProfileID() + "\n";
		s +="getPin=" + (StringUtil.isNullOrEmpty(getPin()) ? "empty" : "not empty") + "\n";
		
		return s;
	}

	/**
	 * Migrate the autoconnect preference:
	 * create the new auto connect preference from the older preference value
	 */
	public void migrateAutoConnectPref() {
		// Runs whether or not AUTO_CONNECT_NEW already exists. A value chosen through
		// setAutoconnect is therefore overwritten from the old AUTO_CONNECT key, or reset to not
		// set when that key is missing.
		SharedPreferences.Editor editor = mPrefs.edit();

		// A stored old value maps to set true or false; a missing old value maps to not set.
		if (mPrefs.contains(AUTO_CONNECT)) { 
			if (mPrefs.getBoolean(AUTO_CONNECT, false)) {
				editor.putInt(AUTO_CONNECT_NEW, AUTOCONNECT_PREF_SET_TRUE);
				editor.commit();
			} else {    
				editor.putInt(AUTO_CONNECT_NEW, AUTOCONNECT_PREF_SET_FALSE);
				editor.commit();
			}
		} else { 
			editor.putInt(AUTO_CONNECT_NEW, AUTOCONNECT_PREF_NOT_SET);
			editor.commit();
		}
	}

	// Resets the auto connect preference to "not set".
	public void removeAutoconnectPref() {
		SharedPreferences.Editor editor = mPrefs.edit();
		// Writes the "not set" state instead of removing the key. isAutoconnect and
		// autoConnectPrefExists read a missing key the same way.
		editor.putInt(AUTO_CONNECT_NEW, AUTOCONNECT_PREF_NOT_SET);
		editor.commit();
	}

    /**
     * Stores the Application prefs like reg id, app version
     * 
     * @param regId
     * @param appversion
     */
    public void storeRegistrationId(String regId, int appversion) {
        Editor editor = getEditor();
        // The registration ID and app version go to the default preferences together in one
        // commit, not to the GCM file.
        editor.putString(UserPref.GCM_REG_ID, regId);
        editor.putInt(UserPref.PROPERTY_APP_VERSION, appversion);
        editor.commit();
    }

    /**
     * Get the registration id from the pref. Returns an empty string
     * if none is stored.
     */
    public String getRegistrationId() {
        String registrationId = mPrefs.getString(UserPref.GCM_REG_ID, "");
        // A stored null and a stored empty string are both reported as "not found" and returned as
        // "".
        if (StringUtil.isNullOrEmpty(registrationId)) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        return registrationId;
    }

    /**
     * Get the app version from the pref
     */
    public int getAppVersion() {
        // Integer.MIN_VALUE means no version has been stored, which sets it apart from any real
        // version number.
        return mPrefs.getInt(UserPref.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }
    
/**
* Stores language value to prefs
* 
* @param language
*            - Language value for example, en_US, ru_RU, ar_AE, de-AT, etc
*/
   public void storeLanguage(String language) {
       Editor editor = getEditor();
       // Stored as given, with no check of the language format.
       editor.putString(UserPref.DEVICE_SETTINGS_LANGUAGE, language);
       editor.commit();
   }

   /**
    * Get the language value from the pref. 
    */
   public String getLanguage() {
       return mPrefs.getString(UserPref.DEVICE_SETTINGS_LANGUAGE, "");
   }
    
    /**
     * Stores the Transaction ID of GCM Messages
     * 
     * @param transId
     */
    public void storeGcmTransId(String transId) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                UserPref.GCM_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // -1 means no slot has been written yet. The first ID goes to slot 0 and the size becomes
        // 1. Otherwise the ID goes to the slot numbered by the current size. For example, a size
        // of 2 writes transId_2 and sets the size to 3. Duplicate IDs are appended as new slots.
        int transIdSize = prefs.getInt(UserPref.GCM_TRANSID_NAME + "_size", -1);
        SharedPreferences.Editor editor = prefs.edit();

        if (transIdSize == -1) {
            editor.putString(UserPref.GCM_TRANSID_NAME + "_0", transId);
            transIdSize = 0;
        } else {
            int idx = transIdSize;
            editor.putString(UserPref.GCM_TRANSID_NAME + "_" + idx, transId);
            transIdSize = idx;
        }
        // Inserting the transIdSize back to the Shared Pref
        editor.putInt(UserPref.GCM_TRANSID_NAME + "_size", transIdSize + 1);
        // The slot and the new size are written in one commit, so they are saved together.
        editor.commit();

    }

    /**
     * Gets the Transaction ID
     */
    public String[] getGcmTransId() {

        int transIdSize;

        SharedPreferences prefs = mContext.getSharedPreferences(
                UserPref.GCM_PREFERENCE_NAME, Context.MODE_PRIVATE);
        transIdSize = prefs.getInt(UserPref.GCM_TRANSID_NAME + "_size", -1);

        // If no size is stored, or the size is zero, null is returned. Slots whose key is missing
        // come back as null entries.
        mGcmTransId = null;
        if (transIdSize > 0) {
            // The array length equals the stored size, and each slot is filled from its indexed
            // key.
            mGcmTransId = new String[transIdSize];
            for (int i = 0; i < transIdSize; i++) {
                mGcmTransId[i] = prefs.getString(UserPref.GCM_TRANSID_NAME + "_" + i, null);
            }
        }
        return mGcmTransId;
    }

    /**
     * Clears all the transaction ids
     */
    public void clearGcmTransIdStore() {
        int transIdSize;

        SharedPreferences prefs = mContext.getSharedPreferences(
                UserPref.GCM_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Unlike the other two GCM methods, a missing size defaults to 0 here, so no slot is
        // removed.
        transIdSize = prefs.getInt(UserPref.GCM_TRANSID_NAME + "_size", 0);

        if (transIdSize > 0) {
            for (int i = 0; i < transIdSize; i++) {
                // Each removal commits separately, and the size key is removed last.
                prefs.edit().remove(UserPref.GCM_TRANSID_NAME + "_" + i).commit();
            }
        }
        prefs.edit().remove(UserPref.GCM_TRANSID_NAME + "_size").commit();
    }
    

    public void setWhiteListcopied(boolean val) {
        Editor editor = getEditor();
		editor.putBoolean(UserPref.WHITELIST_DB, val);
		editor.commit();
	}

	public Boolean isWhiteListDbCopied() {
		return mPrefs.getBoolean(UserPref.WHITELIST_DB, false);
	}

    String getSavedPrefix() {
        // Returns the saved prefix directly, without the AccountsXml rules or the clearing that
        // getPrefix applies.
        return mPrefs.getString(UserPref.PREFIX, "");
    }

    String getSavedDomain() {
        // Returns the saved domain directly, without the list checks that getDomain applies.
        return mPrefs.getString(UserPref.USER_DOMAIN,  "");
    }

	public void setAuthCheckResult(String result) {
		Editor editor = getEditor();
		editor.putString(UserPref.AUTH_CHECK_RESULT, result);
		editor.commit();
	}
	
	public String getAuthCheckResult() {
		return mPrefs.getString(UserPref.AUTH_CHECK_RESULT, "");
	}

	public void setCredentialsCheckState(boolean val) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.CREDENTIALS_CHECKED, val);
		editor.commit();
	}
	
	public boolean areCredentialsChecked() {
		// Returns true when nothing has been stored, so credentials count as checked by default.
		return mPrefs.getBoolean(UserPref.CREDENTIALS_CHECKED, true);
	}
	
	public void setPreviousNAIForAuthCheck(String nai) {
		Editor editor = getEditor();
		editor.putString(UserPref.PREVIOUS_AUTH_CHECK_NAI, nai);
		editor.commit();
	}
	
	public String getPreviousNAIForAuthCheck() {
		return mPrefs.getString(UserPref.PREVIOUS_AUTH_CHECK_NAI, "");
	}
	
	public void setPreviousAuthCheck(String result) {
		Editor editor = getEditor();
		editor.putString(UserPref.PREVIOUS_AUTH_CHECK_RESULT, result);
		editor.commit();
	}
	
	public String getPreviousAuthCheck() {
		return mPrefs.getString(UserPref.PREVIOUS_AUTH_CHECK_RESULT, "");
	}
	
	public void setISEELKeysValid(boolean val) {
		Editor editor = getEditor();
		editor.putBoolean(UserPref.ISEEL_KEYS_VALID, val);
		editor.commit();
	}
	
	public boolean isISEELKeysValid() {
		return mPrefs.getBoolean(UserPref.ISEEL_KEYS_VALID, false);
	}
	
	public void setCredentialsCheckRemainingRetry(int val) {
		Editor editor = getEditor();
		editor.putInt(UserPref.CREDENTIALS_CHECKED_REMAINING_RETRY, val);
		editor.commit();
	}
	
	public int getCredentialsCheckRemainingRetry() {
		// Returns the retry limit of 3 when no count has been stored.
		return mPrefs.getInt(UserPref.CREDENTIALS_CHECKED_REMAINING_RETRY, CHECK_CREDENTIALS_RETRY_LIMIT);
	}
	
	/**
	 * These cached VPN fields are loaded in the constructor. Each setter updates both the field
	 * and the stored value.
	 */
	private boolean mIsAllowAppToLaunchVpn;

    private int mVpnMode;
	private String mVpnHostName = "";
	
	public static final String THEMIS_MIN_THRESHOLD_PS = "themis_min_threshold_ps";
	/**
	 * 0 until the constructor loads a stored value. A value loaded that way is not clamped the way
	 * setMinimumRankingThreshold clamps its input.
	 */
	private int mMinThesholdThemisPS = 0;
	
	/**
	 * Removes preferences that are no longer used.
	 */
    public void removeObsoletePreferences() {
        Editor editor = getEditor();
        // Removes the offline-download keys that the marked constants still name.
        editor.remove(FIRST_OFFLINE_DL_AFTER_POWER_ON);
        editor.remove(OFFLINE_DL_FINISH_PERCENTAGE);
        editor.remove(LAST_OFFLINE_DL_STATUS);
        editor.remove(LAST_OFFLINE_DL_TIME);
        editor.remove(OFFLINE_DL_UPGRADE_STATUS);
        editor.remove(LAST_OFFLINE_DL_MD5SUM);
        editor.commit();
    }

    /**
     * Convert below notification preference so that any future update retains the user choice. 
     */
    public void migrateNotificationPrefs() {
        // enableState is used only in the log message.
        boolean enableState = true;

        // The migration deletes the old key at the end, so it runs at most once. Later calls take
        // the else branch.
        if (isScanNotificationsPrefPresent()) {
            if (isScanNotificationsEnabled()) {
                setAllNotificationsEnableState(true);
                setImportantNotificationsEnableState(true);
                enableState = true;
            } else {
                setAllNotificationsEnableState(false);
                setImportantNotificationsEnableState(false);
                enableState = false;
            }
            
            // Delete the previous shared preference 
            removeScanNotificationsEnabled();
            Log .i(TAG, new Object[]{"Migrated notification preferences... NotificationsEnabled = ", enableState});
        } else {
            Log .i(TAG, "Migration of notification preferences not required...");
        }
    }
    
    /**
     * Save allow application to launch vpn
     * @param isAllowAppToLunchVpn
     */
    public void saveAllowAppToLaunchVpn(boolean isAllowAppToLunchVpn) {
        // The field is set before the commit, and allowAppToLaunchVpn returns this field, not the
        // stored value.
        mIsAllowAppToLaunchVpn = isAllowAppToLunchVpn;
        Editor editor = getEditor();
        editor.putBoolean(VPN_APP_PERMISSION, mIsAllowAppToLaunchVpn);
        editor.commit();
    }
    
    public boolean allowAppToLaunchVpn() {
        return mIsAllowAppToLaunchVpn;
    }
    
    public boolean isVpnEnabled() {
    	// Returns true when nothing has been stored.
    	return mPrefs.getBoolean(VPN_PREF, true);
    }
    
    /**
     * Save Vpn mode
     * @param mode VPN mode to be persisted.
     */
    public void setVpnMode(int mode) {
        mVpnMode = mode;
        Editor editor = mPrefs.edit();
        editor.putInt(VPN_MODE, mVpnMode);
        editor.commit();
    }
    
    public int getVpnMode() {
        return mVpnMode;
    }    
    
    /**
     * Save Vpn host name
     * @param hostName Vpn host name to be persisted.
     */
    public void setVpnHostName(String hostName) {
        // The host name is lowercased with the English locale, so "US-East" is stored as
        // "us-east". A null host name fails here before anything is stored.
        mVpnHostName = hostName.toLowerCase(Locale.ENGLISH);
        Editor editor = mPrefs.edit();
        editor.putString(VPN_LOCATION, mVpnHostName);
        editor.commit();
    }
    
    public String getVpnHostName() {
      // When the cached name is empty, the default from VpnConfig is used if a VpnConfig exists.
      // That default is cached in the field but not written to the preferences.
      if (StringUtil.isNullOrEmpty(mVpnHostName)) {
        VpnConfig vpnConfig = Config.getInstance(mContext).getVpnConfig();
        if (vpnConfig != null) {
          mVpnHostName = vpnConfig.getDefaultHostName();
        }
      }
    
      return mVpnHostName;
    }

    public int getMinimumRankingThreshold() {
        return mMinThesholdThemisPS;
    }

    public void setMinimumRankingThreshold(int minThreshold) {

        // Clamps the threshold to the range 2 to 66. For example, 1 becomes 2, 70 becomes 66 and
        // 30 stays 30. The clamped value is both cached and stored.
        if (minThreshold < 2) {
            minThreshold = 2;
        } else if (minThreshold > 66) {
            minThreshold = 66;
        }
        mMinThesholdThemisPS = minThreshold;
        Editor editor = mPrefs.edit();
        editor.putInt(THEMIS_MIN_THRESHOLD_PS, mMinThesholdThemisPS);
        editor.commit();
    }

}
