/*
 * Wraps a native hotspot library behind one Java object. The native library is loaded when the
 * class loads, the constructor creates a native handle from device identifiers and saved
 * preferences, and most methods pass that handle to a matching native call, usually while holding
 * the shared static lock syncObj. Login, logout, network testing, registration and device-property
 * updates each run on a new thread and report their outcome as intents sent through
 * LocalBroadcastManager and limited to the app's own package. After certain result codes, a
 * notification bitmask from the native side triggers further work: re-registration broadcasts,
 * messages, log uploads, configuration updates, template refresh and software-update broadcasts.
 * Static fields such as sContext are set by the constructor, so an instance must exist before any
 * instance method that touches preferences or broadcasts is called.
 */
package com.ixvirio.hotspot.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class Hotspot {
	private static final String TAG = "Hotspot";

	/**
	 * Shared by all instances and overwritten by each constructor. getLinkSecurity reports UNKNOWN
	 * while it is still null.
	 */
	private static Context sContext = null;

	/**
	 * Serializes native calls and the broadcasts that go with them; other code can reach it
	 * through syncObject(). hotspotDeinit takes this lock before the Hotspot.class monitor.
	 */
	private static final Object syncObj = new Object();

	private static String wifiMac;

	static {
		// A load failure is logged and swallowed, so the class still initializes. Any later native
		// call then throws UnsatisfiedLinkError instead of failing here.
		try {
			System.loadLibrary("ixvirio-jni");
			// Logged at INFO, so it is written to the native log even though logcat echo is still
			// off at this point.
			Hotspot.hotspotLog(TAG, Log.INFO, "Loading shared library from library path");
		} catch (UnsatisfiedLinkError e) {
			Log.wtf(TAG, "Failed to load native library", e);
		}
    }

	/**
	 * Intent actions for app-local broadcasts. Every broadcast sent from this class sets the
	 * package name before sending.
	 */
	public static final String ACTION_ENABLE_DISABLE_CHANGE = "com.ixvirio.hotspot.ENABLE_DISABLE_CHANGE";
	public static final String ACTION_MESSAGE               = "com.ixvirio.hotspot.MESSAGE";
	public static final String ACTION_PASSIVE_MODE_CHANGE   = "com.ixvirio.hotspot.PASSIVE_MODE_CHANGE";
	public static final String ACTION_POLICY_POLL_PERIOD_CHANGE = "com.ixvirio.hotspot.POLICY_POLL_PERIOD_CHANGE";
	public static final String ACTION_REGISTRATION_CHANGE   = "com.ixvirio.hotspot.REGISTRATION_CHANGE";
	public static final String ACTION_SERVER_REGISTER_NOTIFY = "com.ixvirio.hotspot.SERVER_REGISTER_NOTIFY";
	public static final String ACTION_SIGNUP_COMPLETE       = "com.ixvirio.hotspot.SIGNUP_COMPLETE";
	public static final String ACTION_SOFTWARE_UPDATE       = "com.ixvirio.hotspot.SOFTWARE_UPDATE";
	public static final String ACTION_GREY_SHADE_CHANGE     = "com.ixvirio.hotspot.GREY_SHADE_CHANGE";
	public static final String ACTION_CONFIG_UPDATE         = "com.ixvirio.hotspot.CONFIG_UPDATE";
	public static final String ACTION_RSSI_LIMITS_CHANGE    = "com.ixvirio.hotspot.RSSI_LIMITS_CHANGE";
	public static final String ACTION_DEVICE_PROPERTIES_UPDATE  = "com.ixvirio.hotspot.DEVICE_PROPERTIES_UPDATE";
	
	/**
	 * Provider, security and connection-status codes stored in WiFiNetwork and turned into text by
	 * its toString.
	 */
	static final int WIFI_NETWORK_PROVIDER_UNKNOWN = -1;

	static final int WIFI_NETWORK_SECURITY_OPEN = 0;
	static final int WIFI_NETWORK_SECURITY_WEP = 1;
	static final int WIFI_NETWORK_SECURITY_WPA = 2;
	static final int WIFI_NETWORK_SECURITY_OTHER = 3; 

	static final int WIFI_NETWORK_CONNECT_UNKNOWN = 0;
	static final int WIFI_NETWORK_CONNECT_AVAIL = 1;
	static final int WIFI_NETWORK_CONNECT_PORTAL = 2;
	static final int WIFI_NETWORK_CONNECT_WITH_TERMS = 3;
	static final int WIFI_NETWORK_CONNECT_UNAVAIL = 4; 

	/**
	 * Result codes from native login and network tests. hotspotLogin maps the OK codes to success
	 * or no-login-needed, the NEED codes to no-account or terms acceptance, and everything else to
	 * failure. The NOTICE variants also mean a notification bitmask is waiting.
	 */
	public static final int DS_CONNECT_OK = 50;
	public static final int DS_CONNECT_OK_NOTICE = 51;  
	public static final int DS_CONNECT_OK_NO_LOGIN = 52;
	public static final int DS_CONNECT_OK_NO_LOGIN_NOTICE = 53;
	public static final int DS_CONNECT_NOTICE = 54;
	public static final int DS_CONNECT_ALIVE = 10;
	public static final int DS_CONNECT_ALIVE_NOTICE = 11;

	public static final int DS_CONNECT_NOT_ALIVE = 20;


	public static final int DS_CONNECT_NO_CREDENTIALS = 102;
	public static final int DS_CONNECT_NEED_USERNAME  = 103;
	public static final int DS_CONNECT_NEED_PASSWORD  = 104;
	public static final int DS_CONNECT_NEED_BOTH      = 105;
	public static final int DS_CONNECT_NEED_TC_ACCEPT = 106;
	public static final int DS_CONNECT_BLACKLISTED = 	107;
	public static final int DS_CONNECT_LOGIN_FAILED = 	100;

	/**
	 * Bit flags in the value returned by nativeHotspotNotifications. For example, 0x41 means both
	 * a re-register request and a configuration update. The value -1 is the error return and is
	 * checked before any bit.
	 */
	private static final int DS_CONNECT_N_ERROR = -1;           
	private static final int DS_CONNECT_N_REGISTER = 0x01;
	private static final int DS_CONNECT_N_MESSAGE = 0x04;
	private static final int DS_CONNECT_N_SOFTWARE = 0x08;
	private static final int DS_CONNECT_N_CORE_LOG = 0x20;
	private static final int DS_CONNECT_N_CONFIG = 0x40;
	private static final int DS_CONNECT_N_LOCAL_TEMPLATES = 0x0800;
	
	public static final int DS_CONNECT_ERROR = 255;
	
	/**
	 * Registration states returned by nativeHotspotRegisterDevice. The constructor and
	 * hotspotSetRegistration convert between these and the REGISTRATION_* strings stored in
	 * preferences.
	 */
	public static final int DS_CONNECT_REG_COMPLETE = 150;
	public static final int DS_CONNECT_REG_PENDING = 151;
	public static final int DS_CONNECT_REG_ERROR = 152;
	public static final int DS_CONNECT_REG_UNKNOWN = 153;
	public static final int DS_CONNECT_REG_PENDING_ALREADY_REG = 154;

	/**
	 * Actions broadcast by hotspotTestNetwork: ALIVE_STARTED before the test, then exactly one of
	 * ALIVE or NOT_ALIVE.
	 */
	public static final String NOT_ALIVE  = "com.ixvirio.hotspot.NOT_ALIVE";
	public static final String ALIVE  = "com.ixvirio.hotspot.ALIVE";
	public static final String ALIVE_STARTED = "com.ixvirio.hotspot.ALIVE_STARTED";

	/**
	 * Set once by the constructor. The constructor throws if it is still 0, so every instance
	 * method receives a handle that the native side created.
	 */
	private long nativeHandle = 0;

	/**
	 * Name of the private SharedPreferences file and the keys this class reads and writes in it.
	 */
	public static final String SETTINGS_BUNDLE = "hotspot";
	public static final String SETTINGS_SIGNUP_COMPLETE = "signup-complete";
	public static final String SETTINGS_LIBRARY_STATE = "library-state";
	public static final String SETTINGS_SOFTWARE_UPDATE_URL = "software-update-url";
	public static final String SETTINGS_EASYWIFI_ENABLED = "easywifi-enabled";
	public static final String SETTINGS_REGISTRATION_STATUS = "registration-status";
	public static final String SETTINGS_UPLOAD_LOGS_SERVER = "upload-logs-server";
	public static final String SETTINGS_SIM_LOCK_CARRIER_CODES = "sim-lock-carrier-codes";

	/**
	 * With MODE_ALWAYS, uploadLogsToServerIfRequired uploads on every call. With ON_CLIENT_ERROR,
	 * the default, it uploads only when forced or when the preference flag is set.
	 */
	public static final int HOTSPOT_UPLOAD_LOGS_SERVER_MODE_ON_CLIENT_ERROR = 1;
	public static final int HOTSPOT_UPLOAD_LOGS_SERVER_MODE_ALWAYS = 2;

	public static final String LOGOUT_STARTED = "com.ixvirio.hotspot.LOGOUT_STARTED";
	public static final String LOGIN_STARTED = "com.ixvirio.hotspot.LOGIN_STARTED";
	public static final String LOGOUT_SUCCESSFUL = "com.ixvirio.hotspot.LOGOUT_COMPLETED";
	public static final String LOGOUT_FAILED = "com.ixvirio.hotspot.LOGOUT_FAILED";
	public static final String LOGIN_SUCCESSFUL = "com.ixvirio.hotspot.LOGIN_SUCCESSFUL";
	public static final String LOGIN_FAILED = "com.ixvirio.hotspot.LOGIN_FAILED";
	public static final String LOGIN_NO_ACCOUNT = "com.ixvirio.hotspot.LOGIN_NO_ACCOUNT";
	public static final String LOGIN_NONE_REQUIRED = "com.ixvirio.hotspot.LOGIN_NONE_REQUIRED";
	public static final String LOGIN_NEED_TC_ACCEPT = "com.ixvirio.hotspot.LOGIN_NEED_TC_ACCEPT";

	public static final String REGISTRATION_UNKNOWN = "unknown";
	public static final String REGISTRATION_COMPLETE = "complete";
	public static final String REGISTRATION_PENDING = "pending";

	/**
	 * Filled in by the first constructor that finds it null, then shared by all later instances.
	 */
	private static String USER_AGENT = null;

	private static String deviceId = null;

	/**
	 * Name of the asset that hotspotKeyStr reads as the RSA public key.
	 */
	String PUBLIC_KEY_NAME = "key4keystr";
	
	/**
	 * Return values of getLinkSecurity.
	 */
	private static final int UNKNOWN = 3;
	private static final int SECURE = 1;
	private static final int UNSECURE = 0;
	private static final int DISCONNECTED = 2;
	
	/**
	 * Controls only the logcat echo. hotspotLogExt and INFO-or-higher hotspotLog messages reach
	 * the native log whatever this flag says.
	 */
	private static boolean sLoggingEnabled = false;

	/**
	 * The id is appended to these prefixes to make the placeholders sent to native code. For
	 * example, id 7 gives "%03u7" and "%03p7".
	 */
	static final String LOCAL_CRED_USERNAME_STORAGE_PREFIX = "%03u"; 
	static final String LOCAL_CRED_PASSWORD_STORAGE_PREFIX = "%03p";
	
	/**
	 * When true, processNotifications ignores the register bit and sends no
	 * ACTION_SERVER_REGISTER_NOTIFY broadcast.
	 */
	private boolean mDoNotRegister = false;  

	private CoreConfiguration mCoreConfiguration = new CoreConfiguration();

	/**
	 * Set when a native configuration update returns a negative value. doConfigUpdateOnFailure
	 * clears it atomically and retries once.
	 */
	private AtomicBoolean mConfigUpdateFailed = new AtomicBoolean(false);
	
	/**
	 * maxGreyShade -1 is the default that the constructor passes to native init. logUploadMode
	 * selects when logs are uploaded after login.
	 */
	public static class CoreConfiguration {
		public int maxGreyShade;
		public int logUploadMode;

		public CoreConfiguration() {
			maxGreyShade = -1;
			logUploadMode = HOTSPOT_UPLOAD_LOGS_SERVER_MODE_ON_CLIENT_ERROR;
		}
	}
	
	/**
	 * Identifiers sent to native init as property values. deviceId has to be set before the
	 * Hotspot constructor runs, and an empty operatorName is filled in from telephony data.
	 */
	public static class DeviceIdentifiers {
		public String imei;
		public String meid;
		public String iccid;
		public String wifiMac;
		public String deviceId;
		public String operatorName;
		public String phoneNumber;
		public String androidId;
		public String advertId;
		public Boolean limitTracking;
		
		private static String JSON_IMEI = "imei";
		private static String JSON_MEID = "meid";
		private static String JSON_ICCID = "iccid";
		private static String JSON_WIFIMAC = "wifiMac";
		private static String JSON_DEVICEID = "deviceId";
		private static String JSON_OPERATORNAME = "operatorName";
		private static String JSON_PHONENUMBER = "phoneNumber";
		private static String JSON_ANDROIDID = "androidId";
		private static String JSON_ADVERTID = "advertId";
		private static String JSON_LIMITEDTRACKING = "limitTracking";
		
		/**
		 * Leaves deviceId null. The caller must set it afterwards, or the Hotspot constructor
		 * throws IllegalStateException.
		 */
		public DeviceIdentifiers(String imei,
				String meid, String iccid, String wifiMac, String operatorName, String phoneNumber, String androidId, String advertId, Boolean limitTracking) {
			this.imei = imei;
			this.meid = meid;
			this.iccid = iccid;
			this.wifiMac = wifiMac;
			this.deviceId = null;
			this.operatorName = operatorName;
			this.phoneNumber = phoneNumber;
			this.androidId = androidId;
			this.advertId = advertId;
			this.limitTracking = limitTracking;
		}
		
		public DeviceIdentifiers() {
			this.imei = null;
			this.meid = null;
			this.iccid = null;
			this.wifiMac = null;
			this.deviceId = null;
			this.operatorName = null;
			this.phoneNumber = null;
			this.androidId = null;
			this.advertId = null;
			this.limitTracking = null;
		}
		
		/**
		 * Field-by-field copy. The fields are Strings and a Boolean, so the copy shares the same
		 * objects.
		 */
		public DeviceIdentifiers(DeviceIdentifiers other) {
			
			this.imei = other.imei;
			this.meid = other.meid;
			this.iccid = other.iccid;
			this.wifiMac = other.wifiMac;
			this.deviceId = other.deviceId;
			this.operatorName = other.operatorName;
			this.phoneNumber = other.phoneNumber;
			this.androidId = other.androidId;
			this.advertId = other.advertId;
			this.limitTracking = other.limitTracking;
		}
		
		/**
		 * Missing keys become null. limitTracking stays null unless the key is present; if
		 * present, optBoolean reads it, giving false when the value is not a boolean.
		 */
		public DeviceIdentifiers(JSONObject json) {
			this.imei = json.optString(JSON_IMEI, null);
			this.meid = json.optString(JSON_MEID, null);
			this.iccid = json.optString(JSON_ICCID, null);
			this.wifiMac = json.optString(JSON_WIFIMAC, null);
			this.deviceId = json.optString(JSON_DEVICEID, null);
			this.operatorName = json.optString(JSON_OPERATORNAME, null);
			this.phoneNumber = json.optString(JSON_PHONENUMBER, null);
			this.androidId = json.optString(JSON_ANDROIDID, null);
			this.advertId = json.optString(JSON_ADVERTID, null);
			if (json.has(JSON_LIMITEDTRACKING)) {
				this.limitTracking = json.optBoolean(JSON_LIMITEDTRACKING);
			} else {
				this.limitTracking = null;
			}
		}
		
		/**
		 * org.json removes the key when put is given a null value, so null fields are left out.
		 * The JSON constructor then reads them back as null, which keeps the round trip
		 * consistent. Returns null if any put throws.
		 */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put(JSON_IMEI, imei);
				json.put(JSON_MEID, meid);
				json.put(JSON_ICCID, iccid);
				json.put(JSON_WIFIMAC, wifiMac);
				json.put(JSON_DEVICEID, deviceId);
				json.put(JSON_OPERATORNAME, operatorName);
				json.put(JSON_PHONENUMBER, phoneNumber);
				json.put(JSON_ANDROIDID, androidId);
				json.put(JSON_ADVERTID, advertId);
				json.put(JSON_LIMITEDTRACKING, limitTracking);
			} catch (JSONException e) {
				Hotspot.hotspotLog(TAG, "Exception converting DeviceIdentifiers to JSON: " + e.toString());
				return null;
			}
			return json;
		}

		@Override
		public String toString() {
			// Fields print in a fixed order, with the literal text "null" for missing values,
			// which keeps positions stable in logs.
			return "{ " + ((imei == null) ? "null" : imei) + ", "
					+ ((meid == null) ? "null" : meid) + ", "
					+ ((iccid == null) ? "null" : iccid) + ", "
					+ ((wifiMac == null) ? "null" : wifiMac) + ", "
					+ ((deviceId == null) ? "null" : deviceId) + ", "
					+ ((operatorName == null) ? "null" : operatorName) + ", "
					+ ((phoneNumber == null) ? "null" : phoneNumber) + ", "
					+ ((androidId == null) ? "null" : androidId) + ", "
					+ ((advertId == null) ? "null" : advertId) + ", "
					+ ((limitTracking == null) ? "null" : limitTracking) + " }";
		}
	}

	/**
	 * The SSID is held hex-encoded. getHexSsid returns it unchanged, and getSsid decodes it
	 * through CoreUtils.unhexString.
	 */
	public static class WiFiNetwork {
		String mBssid;
		int mProviderId;
		int mSecure;
		String mSsid;
		int mStatus;

		@Override
		public String toString() {
			String s = "ssid=" + mSsid;
			s += " bssid=" + mBssid;

			// Any security code outside OPEN, WEP and WPA prints as OTHER.
			switch (mSecure) {
			case WIFI_NETWORK_SECURITY_OPEN:
				s += " secure=OPEN";
				break;
			case WIFI_NETWORK_SECURITY_WEP:
				s += " secure=WEP";
				break;
			case WIFI_NETWORK_SECURITY_WPA:
				s += " secure=WPA";
				break;
			default:
				s += " secure=OTHER";
				break;
			}

			// Status code 0 and any unlisted value print as UNKNOWN.
			switch (mStatus) {
			case WIFI_NETWORK_CONNECT_AVAIL:
				s += " status=AVAIL";
				break;
			case WIFI_NETWORK_CONNECT_PORTAL:
				s += " status=PORTAL";
				break;
			case WIFI_NETWORK_CONNECT_WITH_TERMS:
				s += " status=WITH_TERMS";
				break;
			case WIFI_NETWORK_CONNECT_UNAVAIL:
				s += " status=UNAVAIL";
				break;
			default:
				s += " status=UNKNOWN";
				break;
			}

			return s + " providerId=" + mProviderId;
		}

		/**
		 * Expects the SSID already hex-encoded, since getSsid decodes whatever is stored.
		 */
		public void setHexSsid(String ssid) {
			mSsid = ssid;
		}

		public void setBssid(String bssid) {
			mBssid = bssid;
		}

		public void setSecure(int secure) {
			mSecure = secure;
		}

		public void setStatus(int status) {
			mStatus = status;
		}

		public void setProviderId(int providerId) {
			mProviderId = providerId;
		}

		public String getHexSsid() {
			return mSsid;
		}

		public String getSsid() {
			return CoreUtils.unhexString(mSsid);
		}

		public String getBssid() {
			return mBssid;
		}

		public int getSecure() {
			return mSecure;
		}

		public int getStatus() {
			return mStatus;
		}
	}

	private native static void nativeHotspotSetLogFileName(String filename);

	/**
	 * Builds the path from the app's external files directory, a separator, the name and ".txt".
	 * For example, "core" becomes "<dir>/core.txt". A null context is ignored without a message. A
	 * null directory, which happens when external storage is unavailable, is only logged.
	 */
	public static void hotspotSetLogFileName(Context ctx, String filename) {
		if (ctx != null) {
			File logFile = ctx.getExternalFilesDir(null);
			if (logFile != null) {
				String logFileName = String.format("%s%s%s.txt", logFile.getAbsolutePath(), File.separator, filename);
				nativeHotspotSetLogFileName(logFileName);
				Hotspot.hotspotLog(TAG, "Set logfile to: " + logFileName);
			} else {
				Hotspot.hotspotLog(TAG, "Failed to set logfile name: " + filename);
			}

		}
		
	}

	private static native void nativeHotspotLog(String message);

	/**
	 * Always forwards to the native log, with the nfds count in the text. Logcat gets the message
	 * at error level only when logging is enabled.
	 */
	public synchronized static void hotspotLogExt(String tag, String message, int nfds) {
		if (sLoggingEnabled) {
			Log.e(tag, "nfds=" + nfds + ": " + message);
		}
		nativeHotspotLog(tag + " [nfds="+nfds+"]: " + message);
	}

	/**
	 * Uses ERROR level, so these messages always reach the native log.
	 */
	public synchronized static void hotspotLog(String tag, String message) {
		hotspotLog(tag, Log.ERROR, message);
	}

	/**
	 * Each message is stamped with the current time in milliseconds. Logcat gets the method
	 * matching the level, but only when logging is enabled. The native log gets only Log.INFO (4)
	 * and above, so a DEBUG (3) message never reaches it.
	 */
	public synchronized static void hotspotLog(String tag, int level, String message) {
		long timestamp = System.currentTimeMillis();

		if (sLoggingEnabled) {
			switch (level) {
			case Log.VERBOSE:
				Log.v(tag, "@" + timestamp + ": " + message);
				break;
			case Log.DEBUG:
				Log.d(tag, "@" + timestamp + ": " + message);
				break;
			case Log.INFO:
				Log.i(tag, "@" + timestamp + ": " + message);
				break;
			case Log.WARN:
				Log.w(tag, "@" + timestamp + ": " + message);
				break;
			case Log.ERROR:
				Log.e(tag, "@" + timestamp + ": " + message);
				break;
			case Log.ASSERT:
				Log.wtf(tag, "@" + timestamp + ": " + message);
				break;				
			}
		}
		
		final String names[] =
			//unknown  default	  verbose
			{" Any"," Any", " Verbose", " Debug",
			//	info		warn		error		assert
				" Info", " Warn", " Error", " Assert" } ;
			

		if(level >= Log.INFO){
			nativeHotspotLog(tag+" ["+timestamp+"] " +message);
		}
		
	}

	/**
	 * Renders the full stack trace into a string and logs it at ERROR level, so the trace also
	 * reaches the native log.
	 */
	public static void hotspotLogStackTrace(String tag, 
			Exception e) {
		StringWriter s = new StringWriter();
		e.printStackTrace(new PrintWriter(s));
		hotspotLog(tag, "Trace: " + s.toString());
	}

	public static void hotspotLogStackTrace(String tag, Throwable e) {
		StringWriter s = new StringWriter();
		e.printStackTrace(new PrintWriter(s));
		hotspotLog(tag, "Trace: " + s.toString());
	}

	/**
	 * Reads the reachability domain from a string resource and asks native code, under the lock,
	 * whether that domain is reachable.
	 */
	public boolean hotspotConnectivityExists() {
		synchronized (syncObj ){
			String reachability_domain = sContext.getString(R.string.ds_reachability_domain);
			if(reachability_domain == null) {
				return false;
			}
			return nativeHotspotConnectivityExists(nativeHandle, reachability_domain);
		}
	}

	public String hotspotUuid() {
		return nativeHotspotUuid(nativeHandle);
	}

	/**
	 * Forces an upload regardless of the preference flag or the configured mode.
	 */
	public void hotspotUploadLogs() {
		synchronized (syncObj ){

			uploadLogsToServerIfRequired(true);
		}
	}

	/**
	 * Static and handle-free, so it works before any instance exists once the library has loaded.
	 */
	public static String hotspotWPAPSK(String key, String ssid) {
		return nativeHotspotWPAPSK(key, ssid);
	}

	public static String hotspotVersion() {
		return nativeHotspotVersion();
	}

	public static String deviceId() {
		return deviceId;
	}

	/**
	 * Base64-decodes the native key string, RSA-encrypts it with the public key from the asset,
	 * and Base64-encodes the result. Any exception thrown during encryption gives null.
	 * Base64.DEFAULT output may contain line breaks.
	 */
	public String hotspotKeyStr() {
		byte[] keyStr = Base64.decode(nativeHotspotKeyStr(nativeHandle).getBytes(), Base64.DEFAULT);
		String keyEnc = null;

		try  {
			byte[] encodedKeyStr = Crypto.RSAEncrypt(keyStr,
					Crypto.readPublicKey("RSA", sContext.getResources().getAssets().open(PUBLIC_KEY_NAME)));
			keyEnc = Base64.encodeToString(encodedKeyStr, Base64.DEFAULT);
		} catch (Exception e) {
			hotspotLog(TAG, "hotspotKeyStr(): got an exception trying to Encrypt security key");
		}
		return keyEnc;
	}

	public String hotspotGetUserCode() {
		synchronized (syncObj ){

			return nativeHotspotGetUserCode(nativeHandle);
		}
	}

	public boolean hotspotAcceptTC(byte[] ssid, String bssid) {
		return nativeHotspotAcceptTC(nativeHandle, ssid, bssid);
	}

	public String hotspotGetTC(byte[] ssid, String bssid) {
		return nativeHotspotGetTC(nativeHandle, ssid, bssid);
	}

	/**
	 * The cast succeeds only if native code builds the array with GetWifiResult as its element
	 * type. A plain Object[] would throw ClassCastException here.
	 */
	public GetWifiResult[] hotspotGetWifi(double latitude, double longitude) {
		return (GetWifiResult[]) nativeHotspotGetWifi(nativeHandle, latitude, longitude);
	}

	public String hotspotHotspotMessage() {
		synchronized (syncObj ){
			return nativeHotspotHotspotMessage(nativeHandle);
		}
	}

	public String hotspotGetPostLoginMessage(byte[] ssid, String bssid) {
		return nativeHotspotGetPostLoginMessage(nativeHandle, ssid, bssid);
	}

	public String hotspotGetPostLoginMessageAlways(byte[] ssid, String bssid) {
		return nativeHotspotGetPostLoginMessageAlways(nativeHandle, ssid, bssid);
	}


	/**
	 * Uploads when forced, when the preference flag is set, or when the mode is ALWAYS. A native
	 * return of 0 clears the native log and the flag. Any other return keeps the flag, so the next
	 * login tries again. The callers in this class hold syncObj when they call this.
	 */
	void uploadLogsToServerIfRequired(boolean force) {
		if (force  || requireUploadLogToServer(sContext) ||
				mCoreConfiguration.logUploadMode == HOTSPOT_UPLOAD_LOGS_SERVER_MODE_ALWAYS) {
			if (nativeHotspotLogUpload(nativeHandle) == 0) {
				nativeHotspotLogClear(nativeHandle);
				setRequireUploadLogToServer(sContext, false);
			} else {
				hotspotLog(TAG, "upload logs to server failure");
			}
		}
	}

	public String hotspotRegUrl() {
		synchronized (syncObj ){
			return nativeHotspotRegUrl(nativeHandle);
		}

	}

	public String hotspotGetSig() {
		synchronized (syncObj ){
			return nativeHotspotGetSig(nativeHandle);
		}
	}

	public long hotspotGetSequence() {
		return nativeHotspotGetSequence(nativeHandle);
	}

	public String hotspotGetUserAgent() {
		return USER_AGENT;
	}
	
	/**
	 * Writes the local flag with commit, so the value is on disk before this returns.
	 */
	public void hotspotEasywifiNetworkEnableLocally(){
		SharedPreferences settings = sContext.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_EASYWIFI_ENABLED, true);
		editor.commit();
		
	}

	/**
	 * The native call runs under the lock. The local flag is set afterwards, and only when native
	 * code reports success.
	 */
	public boolean hotspotEasywifiNetworkEnable(int networkId, boolean newNetwork){
		boolean rc = false;
		synchronized (syncObj ){
			rc = nativeHotspotEasywifiNetworkEnable(nativeHandle, networkId, newNetwork);
		}
		if (rc) {
			hotspotEasywifiNetworkEnableLocally();			
		}
		return rc;
	}

	/**
	 * Clears only the local preference flag. Native code is not told.
	 */
	public void hotspotEasywifiNetworkDisable() {
		SharedPreferences settings = sContext.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_EASYWIFI_ENABLED, false);
		editor.commit();
		
	}

	/**
	 * Reads only the local flag, which defaults to false when it was never written.
	 */
	public boolean hotspotEasywifiNetworkIsEnabled() {  
		SharedPreferences settings = sContext.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
		return settings.getBoolean(SETTINGS_EASYWIFI_ENABLED, false);

	}

	public boolean hotspotCommunityMessageEnable() {
		synchronized (syncObj ){

			return nativeHotspotCommunityMessageEnable(nativeHandle);
		}
	}

	public boolean hotspotCommunityMessageDisable() {
		synchronized (syncObj) {

			return nativeHotspotCommunityMessageDisable(nativeHandle);
		}

	}

	public boolean hotspotCommunityMessageIsEnabled() {
		synchronized (syncObj ){

			return nativeHotspotCommunityMessageIsEnabled(nativeHandle);
		}
	}

	public boolean hotspotMapIsBroken() {
		return nativeHotspotMapIsBroken(nativeHandle);	
	}

	public void hotspotLocationLogUpload() {
		synchronized (syncObj ){

			nativeHotspotLocationLogUpload(nativeHandle);
		}
	}

	/**
	 * A null SSID is passed to native code as a null byte array. The same applies in
	 * hotspotLocationUpdate.
	 */
	public boolean hotspotLocationAPUpdate(double latitude, double longitude, double accuracy, float speed,
			int speedaccuracy, boolean multiap, SSID ssid, String bssid) {
		synchronized (syncObj ){
			byte[] ssid_bytes;

			ssid_bytes = null;

			if (ssid != null) {
				ssid_bytes = ssid.getBytes();				
			}
			return nativeHotspotLocationAPUpdate(nativeHandle, latitude, longitude, accuracy,
					speed, speedaccuracy, multiap, ssid_bytes, bssid);
		}
	}

	public void hotspotLocationUpdate(double latitude, double longitude, double accuracy,
			float speed, String provider, SSID ssid, String bssid) {
		synchronized (syncObj ){
			byte[] ssid_bytes;

			ssid_bytes = null;

			if (ssid != null) {
				ssid_bytes = ssid.getBytes();				
			}
			nativeHotspotLocationUpdate(nativeHandle, latitude, longitude, accuracy, 
					speed, provider, ssid_bytes, bssid);
		}
	}

	public int hotspotAccountExists(String username, String password) {
		synchronized (syncObj ){

			return nativeHotspotAccountExists(nativeHandle, username, password);
		}
	}

	public boolean hotspotAccountAddDevice() {
		synchronized (syncObj ){

			return nativeHotspotAccountAddDevice(nativeHandle);
		}
	}

	public int hotspotAccountCreate(String username, String password, boolean validate) {
		synchronized (syncObj ){

			return nativeHotspotAccountCreate(nativeHandle, username, password, validate);
		}
	}
	public boolean hotspotAccountAddVpn(String username, String password) {
		synchronized (syncObj ){

			return nativeHotspotAccountAddVpn(nativeHandle, username, password);
		}
	}	

	public int hotspotAccountEdit(int flag) {
		synchronized (syncObj ){

			return nativeHotspotAccountEdit(nativeHandle, flag);
		}
	}

	/**
	 * Writes the real username and password to the local script store, keyed by the credential id.
	 */
	private void saveCredentials(int id, String username, String password) {
		new HotspotScriptStore(sContext).credStoreCredSet(username, password, id);
	}

	private void deleteCredentials(int id) {
		new HotspotScriptStore(sContext).credStoreCredDelete(id);
	}

	/**
	 * When the resource flag is on, the real values are stored locally and native code receives
	 * only the placeholders. For example, id 12 becomes "%03u12" and "%03p12".
	 */
	public boolean hotspotCredentialAdd(int id, String username, String password) {
		synchronized (syncObj ){
			// Personal credentials are kept locally; the library only gets placeholders
			if (sContext.getResources().getBoolean(R.bool.ds_store_personal_creds_locally)) {
				saveCredentials(id, username, password);
				username = LOCAL_CRED_USERNAME_STORAGE_PREFIX + id;
				password = LOCAL_CRED_PASSWORD_STORAGE_PREFIX + id;
			}
			return nativeHotspotCredentialAdd(nativeHandle, id, username, password);
		}
	}

	/**
	 * Also removes the locally stored copy when the same resource flag is on, so both stores stay
	 * in step.
	 */
	public boolean hotspotCredentialDelete(int id) {
		synchronized (syncObj ){
			if (sContext.getResources().getBoolean(R.bool.ds_store_personal_creds_locally)) {
				deleteCredentials(id);
			}
			return nativeHotspotCredentialDelete(nativeHandle, id);
		}
	}

	public boolean hotspotCredentialEdit(int id, String username, String password) {
		synchronized (syncObj ){
			// Personal credentials are kept locally; the library only gets placeholders
			if (sContext.getResources().getBoolean(R.bool.ds_store_personal_creds_locally)) {
				saveCredentials(id, username, password);
				username = LOCAL_CRED_USERNAME_STORAGE_PREFIX + id;
				password = LOCAL_CRED_PASSWORD_STORAGE_PREFIX + id;
			}
			return nativeHotspotCredentialEdit(nativeHandle, id, username, password);
		}
	}

	/**
	 * Reads the connection info on the calling thread, so the test uses the SSID and BSSID current
	 * at call time. The worker thread holds syncObj for the whole test, including both broadcasts.
	 * The started thread is returned so the caller can join it.
	 */
	public Thread hotspotTestNetwork(Context ctx) {

		hotspotLog(TAG, "testNetwork (this:" + this + ") (nativeHandle:" + nativeHandle + ")");

		WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();

		final SSID ssid = new SSID(info); 
		final String bssid = (info.getBSSID() != null) ? CoreUtils.stripBssid(info.getBSSID()) : null;

		Thread runThis = new Thread() {
			public void run() {

				synchronized (syncObj ){

					// Sent before the native test, carrying a start time that can be compared with
					// the end time on the result intent.
					Intent intent = new Intent(ALIVE_STARTED);
					if (ssid.length() > 0) {
						intent.putExtra("ssid", ssid.getString());
					}
					if (bssid != null) {
						intent.putExtra("bssid", bssid);
					}
					intent.putExtra("starttime", System.currentTimeMillis());
					intent.setPackage(sContext.getPackageName());
					LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
					try {
						// The SSID and BSSID are passed only as a pair. If either is missing,
						// native code receives null for both.
						byte[] ssid_bytes = null;
						if (ssid.length() > 0) {
							if (bssid != null) {
								ssid_bytes = ssid.getBytes();				
							}
						}
						String ibssid = null;
						if (bssid != null) {
							if (ssid.length() > 0) {
								ibssid = bssid;
							}
						}

						hotspotLog(TAG, "Calling test network for SSID: " + ssid + " BSSID: " + ibssid);

						int result = nativeHotspotTestNetwork(nativeHandle, ssid_bytes, ibssid);

						// ALIVE_NOTICE first handles the pending notifications and then reports
						// ALIVE. Every other code, including the failure codes, reports NOT_ALIVE.
						switch(result) {
						case DS_CONNECT_ALIVE:
							intent = new Intent(ALIVE);
							break;
						case DS_CONNECT_ALIVE_NOTICE:
							processNotifications();
							intent = new Intent(ALIVE);
							break;
						default:
							intent = new Intent(NOT_ALIVE);
						}

						intent.putExtra("endtime", System.currentTimeMillis());

					} catch (Throwable t) {
						hotspotLog(TAG, "Throwable in hotspotTestNetwork thread: " + t.toString());
						intent = new Intent(NOT_ALIVE);
					} finally {
						// The result intent is a new object, so the SSID and BSSID extras are
						// added again here.
						if (ssid.length() > 0) {
							intent.putExtra("ssid", ssid.getString());
							if (bssid != null) {
								intent.putExtra("bssid", bssid);
							}
						}
						hotspotLog(TAG, "test network intent broadcast = " + intent);
						intent.setPackage(sContext.getPackageName());
						LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
					}
				}
			}
		};
		runThis.start();
		return runThis;
	}

	/**
	 * The lock covers the started broadcast, the native login and the result mapping. The result
	 * broadcast in finally runs after the lock is released. ssid must not be null, because
	 * getString is called on it in the thread.
	 */
	public void hotspotLogin(SSID ssid, String bssid) {

		Thread runThis = new Thread() {
			public void run() {
				Intent intent = null;

				try {
					synchronized (syncObj ){

						intent = new Intent(LOGIN_STARTED);
						intent.putExtra("ssid", ssid.getString());
						intent.putExtra("bssid", bssid);
						intent.setPackage(sContext.getPackageName());
						LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);

						hotspotLog(TAG, "Calling login for SSID: " + ssid + " BSSID: " + bssid);

						int result = nativeHotspotLogin(nativeHandle, ssid.getBytes(), bssid);
						hotspotLog(TAG, Log.INFO, "Login attempt finished: return code = " + result + ", sequence = " +
								nativeHotspotGetSequence(nativeHandle));

						// Only the three NOTICE codes pull notifications. For example,
						// DS_CONNECT_OK_NOTICE (51) processes notifications here, then the next
						// switch checks log upload and sends LOGIN_SUCCESSFUL.
						switch(result) {
						case DS_CONNECT_OK_NOTICE:
						case DS_CONNECT_NOTICE:
						case DS_CONNECT_OK_NO_LOGIN_NOTICE:

							processNotifications();

							break;
						}

						switch(result) {

						// Both success groups check for a pending log upload before reporting.
						case DS_CONNECT_OK:   
						case DS_CONNECT_OK_NOTICE:
							uploadLogsToServerIfRequired(false);
							intent = new Intent(LOGIN_SUCCESSFUL);
							break;

						case DS_CONNECT_OK_NO_LOGIN:
						case DS_CONNECT_OK_NO_LOGIN_NOTICE:
							uploadLogsToServerIfRequired(false);
							intent = new Intent(LOGIN_NONE_REQUIRED);
							break;

						// Any missing-credential result is reported the same way, as
						// LOGIN_NO_ACCOUNT.
						case DS_CONNECT_NO_CREDENTIALS:
						case DS_CONNECT_NEED_USERNAME:
						case DS_CONNECT_NEED_PASSWORD:
						case DS_CONNECT_NEED_BOTH:
							intent = new Intent(LOGIN_NO_ACCOUNT);
							break;
						case DS_CONNECT_NEED_TC_ACCEPT:
							intent = new Intent(LOGIN_NEED_TC_ACCEPT);
							break;
						// Reported as a failure, with a blacklisted extra so receivers can tell it
						// apart from a plain failure.
						case DS_CONNECT_BLACKLISTED:
							hotspotLog(TAG, "server blacklisted network " + ssid);
							intent = new Intent(LOGIN_FAILED);
							intent.putExtra("blacklisted", true);
							break;
						// Falls through to default, so an explicit login failure and any unknown
						// code both become LOGIN_FAILED.
						case DS_CONNECT_LOGIN_FAILED:

						default:
							intent = new Intent(LOGIN_FAILED);
							break;	      
						}


					}
				} catch (Throwable t) {
					hotspotLog(TAG, "Throwable in hotspotLogin: " + t.toString());

					// A throwable replaces whatever intent was being built with LOGIN_FAILED, so
					// receivers still get a final result.
					intent = new Intent(LOGIN_FAILED);
				} finally {
					// Adds SSID and BSSID to whichever intent is final, because the result intents
					// above are created without them.
					if (intent != null) {
						intent.putExtra("ssid", ssid.getString());
						intent.putExtra("bssid", bssid);
						intent.setPackage(sContext.getPackageName());
						hotspotLog(TAG, "login intent broadcast = " + intent);
						LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
					}
				}
			}
		};
		runThis.start();
	}

	/**
	 * Runs a non-re-registering registration call on a new thread and holds the lock while it
	 * broadcasts. COMPLETE reports success. PENDING is reported as a registration change instead.
	 * All other codes report success false.
	 */
	public void updateDeviceProperties() {
		
		Thread runThis = new Thread() {
			public void run() {
				Intent intent = null;
				synchronized (syncObj ){
					hotspotLog(TAG, Log.INFO, "updateDeviceProperties - attempting update");
					int result = nativeHotspotRegisterDevice(nativeHandle, false);
	
					switch (result) {
	
			        case DS_CONNECT_REG_COMPLETE:
			        	hotspotLog(TAG, Log.INFO, "updateDeviceProperties - successful update");
			        	intent = new Intent(ACTION_DEVICE_PROPERTIES_UPDATE);
			        	intent.putExtra("success", true);
			          break;
			        case DS_CONNECT_REG_PENDING:
			        	hotspotLog(TAG, Log.INFO, "updateDeviceProperties - device reg still pending");
				          intent = new Intent(ACTION_REGISTRATION_CHANGE);
				          intent.putExtra("registered", REGISTRATION_PENDING);
				          break;
			        case DS_CONNECT_REG_UNKNOWN:
			        case DS_CONNECT_REG_ERROR:
			        default:
			        	hotspotLog(TAG, Log.WARN, "updateDeviceProperties - Expected reg complete but got registration status of " + result);
			        	intent = new Intent(ACTION_DEVICE_PROPERTIES_UPDATE);
			        	intent.putExtra("success", false);
			         break;
			      }
			      intent.setPackage(sContext.getPackageName());
			      LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);

				}
			}
		};
		runThis.start();
	}
	
	/**
	 * Calls with reregister true for every state except PENDING. For example, UNKNOWN (153) or
	 * COMPLETE (150) re-register, while PENDING (151) finishes the pending registration.
	 */
	public void hotspotRegister(final int currentRegistrationStatus) {

		Thread runThis = new Thread() {
			public void run() {
				synchronized (syncObj ){
					int result;

					hotspotLog(TAG, "hotspotRegister: state = " + currentRegistrationStatus);

					if (currentRegistrationStatus != DS_CONNECT_REG_PENDING) {
						hotspotLog(TAG, "hotspotRegister: re-registering device");
						result = nativeHotspotRegisterDevice(nativeHandle, true);
					} else {
						hotspotLog(TAG, "hotspotRegister: registering device");
						result = nativeHotspotRegisterDevice(nativeHandle, false);
					}

					hotspotLog(TAG, "hotspotRegister: new state = " + result);

					Intent intent = new Intent(ACTION_REGISTRATION_CHANGE);

					// Turns the new native state into the string form also used in preferences.
					// Error and unknown codes both become REGISTRATION_UNKNOWN.
					switch (result) {

					case DS_CONNECT_REG_COMPLETE:
						intent.putExtra("registered", REGISTRATION_COMPLETE);
						break;
					case DS_CONNECT_REG_PENDING:
						intent.putExtra("registered", REGISTRATION_PENDING);
						break;
					case DS_CONNECT_REG_UNKNOWN:
					case DS_CONNECT_REG_ERROR:
					default:
						intent.putExtra("registered", REGISTRATION_UNKNOWN);
						break;

					}

					intent.setPackage(sContext.getPackageName());
					LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
				}
			}
		};
		runThis.start();
	}

	/**
	 * Stores the flag that uploadLogsToServerIfRequired checks and clears after a successful
	 * upload.
	 */
	public static void setRequireUploadLogToServer(Context ctx, boolean bool) {
		SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SETTINGS_UPLOAD_LOGS_SERVER, bool);
		editor.commit();
	}

	public static boolean requireUploadLogToServer(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
		return settings.getBoolean(SETTINGS_UPLOAD_LOGS_SERVER, false);
	}

	// Takes info object as an argument, assume we are connected to this object.
	public void hotspotLogin(WifiInfo info) {

		SSID ssid = new SSID(info);
		// The BSSID is taken from info without a null check, unlike in hotspotTestNetwork.
		String bssid = CoreUtils.stripBssid(info.getBSSID());

		hotspotLog(TAG, "SSID=" + "<" + ssid.getString() + ">");

		hotspotLogin(ssid, bssid);
	}

	// Takes info object as an argument, assume we are connected to this object.
	public void hotspotLogout(WifiInfo info) {

		// Both values are captured on the calling thread before the worker starts.
		final SSID ssid = new SSID(info);
		final String bssid = CoreUtils.stripBssid(info.getBSSID());
		Thread runThis = new Thread() {
			public void run() {
				synchronized (syncObj ){
					Intent intent = null;
					try {
						intent = new Intent(LOGOUT_STARTED);
						intent.putExtra("ssid", ssid.getString());
						intent.putExtra("bssid", bssid);
						intent.setPackage(sContext.getPackageName());
						LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);

						hotspotLog(TAG, "Calling logout");

						// The same intent object is reused with a new action, so the SSID and
						// BSSID extras carry over. A native return of 0 means success.
						if (nativeHotspotLogout(nativeHandle) == 0) {
							intent.setAction(LOGOUT_SUCCESSFUL);
						} else {
							intent.setAction(LOGOUT_FAILED);
						}

					} catch (Throwable t) {
						hotspotLog(TAG, "Throwable in hotspotLogout thread: " + t.toString());
						// The replacement intent made on a throwable has no SSID or BSSID extras.
						intent = new Intent(LOGOUT_FAILED);
					} finally {

						if (intent != null) {
							intent.setPackage(sContext.getPackageName());
							LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
						}
					}
				}
			}
		};
		runThis.start();
	}

	/**
	 * Asks native code, under the lock, whether a logout is possible for the current session.
	 */
	public boolean hotspotCanLogout() {
		synchronized (syncObj ){

			return (nativeHotspotCanLogout(nativeHandle));
		}
	}

	/**
	 * Steps run in a fixed order: set the static context and flags, require a deviceId, turn the
	 * stored registration string into a code, fill in missing identifiers, init the native side,
	 * then set the user agent. The deviceId check comes before native init, so an instance with no
	 * id never gets a handle.
	 */
	public Hotspot(Context context, String license, DeviceIdentifiers ids,
			CoreConfiguration config, String storageRoot, boolean udph,
			boolean autoRegister) {

		Hotspot.sContext = context;

		doNotAutoRegister(!autoRegister);
		
		if (config != null) {
			mCoreConfiguration = config;
		}
		
		sLoggingEnabled = context.getResources()
				.getBoolean(R.bool.ds_logging);

		// Thrown before anything native happens, but sContext and the logging flag have already
		// been changed.
		if (ids.deviceId == null) {
			throw new IllegalStateException("Cannot proceed: no deviceId"); 
		}

		deviceId = ids.deviceId;

		SharedPreferences settings = context.getSharedPreferences(Hotspot.SETTINGS_BUNDLE, Context.MODE_PRIVATE);

		// A stored "pending" becomes 151 and "complete" becomes 150. Anything else, including a
		// missing key, stays 153.
		int storedRegStatus = DS_CONNECT_REG_UNKNOWN;

		String regStatus = settings.getString(SETTINGS_REGISTRATION_STATUS, 
				REGISTRATION_UNKNOWN);

		if (regStatus.equals(REGISTRATION_PENDING)) {
			storedRegStatus = DS_CONNECT_REG_PENDING; 
		} else if (regStatus.equals(REGISTRATION_COMPLETE)) {
			storedRegStatus = DS_CONNECT_REG_COMPLETE;
		}
		
		
		// Fills in the operator only when it is null or empty. This changes the caller's
		// DeviceIdentifiers object.
		if (ids.operatorName == null || ids.operatorName.length() == 0) {
			ids.operatorName = getNetworkOperatorName(context);	
			Hotspot.hotspotLog(TAG, "Added operator name: " + ids.operatorName);
		}
		
		// Native code receives the text "true" or "false", or null when the tracking preference is
		// unknown.
		String limitTracking = null;
		if (ids.limitTracking != null) {
			limitTracking = ids.limitTracking ? "true" : "false";
		}
		

		// The name and value arrays are parallel: both have nine entries, and each name describes
		// the value at the same index. Adding a property means appending to both arrays at the
		// same position. The library state is the string saved by hotspotSaveState, or null on
		// first run.
		nativeHandle = nativeHotspotInit(license, context.getFileStreamPath("ixvirio").toString(), 
				deviceId, storedRegStatus, new String[] { "model",
				"carrier", "mac", "meid", "imei", "iccid", "android_id", "advert_id", "limit_ad_track" }, new String[] { android.os.Build.MODEL,
				ids.operatorName, ids.wifiMac, ids.meid, ids.imei, ids.iccid, ids.androidId, ids.advertId, limitTracking },
				context, Locale.getDefault() != null ? Locale.getDefault().toString() : null, 
						settings.getString(SETTINGS_LIBRARY_STATE, null),
						mCoreConfiguration.maxGreyShade, storageRoot, udph);

		hotspotLog(TAG, "deviceId: " + deviceId + " nativeHandle: " + nativeHandle);

		// A zero handle means native init failed. Throwing here means no instance ever keeps a
		// zero handle.
		if (nativeHandle == 0) {
			throw new IllegalStateException("nativeHotspotInit: no handle returned");
		}

		// Only the first successful construction sets the user agent. If the platform default
		// cannot be read, the fixed fallback string is used.
		if (USER_AGENT == null) {

			USER_AGENT = CoreUtils.getDefaultUserAgentString(context);

			if (USER_AGENT == null) {
				USER_AGENT = "Mozilla/5.0 (Linux; Android; Generic) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 tmobile_wispr1";
			}


		}

		hotspotLog(TAG, Log.INFO, "user agent set to: " + USER_AGENT);
	}
	
	public Hotspot(Context context, String license, DeviceIdentifiers ids, CoreConfiguration config,
			String storageRoot, boolean udph) {
		this(context, license, ids, config, storageRoot, udph, true); 
	}
	
	public Hotspot(Context context, String license, DeviceIdentifiers ids, CoreConfiguration config,
			String storageRoot) {
		this(context, license, ids, config, storageRoot, false);
	}

	/**
	 * Formats the result as SIM name/network name [SIM code/network code]. If the telephony
	 * service is missing or throws, the default "unknown/unknown [0/0]" is returned.
	 */
	public String getNetworkOperatorName(Context context) {
		String operatorName = "unknown/unknown [0/0]";
		try {
			TelephonyManager manager =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				operatorName = String.format("%s/%s [%s/%s]",
						manager.getSimOperatorName(), manager.getNetworkOperatorName(),
						manager.getSimOperator(), manager.getNetworkOperator());
			}
		} catch(Exception e) {
		}
		Hotspot.hotspotLog(TAG, "operator name = " + operatorName);
		return operatorName;
	}

	/**
	 * Called with syncObj held, from the test thread, the login thread and hotspotAggregateReport.
	 * Bits are handled in a fixed order: register, message, log upload, configuration, templates,
	 * software update.
	 */
	private void processNotifications() {
		String url;
		Intent i;

		int notifications = nativeHotspotNotifications(nativeHandle);

		Hotspot.hotspotLog(TAG, "processNotifications = " + notifications);

		// -1 has every bit set, so without this return every branch below would run.
		if (notifications == DS_CONNECT_N_ERROR) {
			return;
		}

		// Only broadcasts a request; the registration itself is left to whoever receives
		// ACTION_SERVER_REGISTER_NOTIFY.
		if ((notifications & DS_CONNECT_N_REGISTER) != 0 && !mDoNotRegister) {
			Hotspot.hotspotLog(TAG, "Re-registering device");
			i = new Intent(ACTION_SERVER_REGISTER_NOTIFY);
			i.setPackage(sContext.getPackageName());
			LocalBroadcastManager.getInstance(sContext).sendBroadcast(i);
		}

		if ((notifications & DS_CONNECT_N_MESSAGE) != 0) {
			Hotspot.hotspotLog(TAG, "Message is pending");
			url = nativeHotspotMessageURL(nativeHandle);
			String msg = nativeHotspotMessage(nativeHandle);
			i = new Intent(ACTION_MESSAGE);
			// Each extra is added only when native code returned a value, so receivers must allow
			// for either being absent.
			if (url != null) {
				i.putExtra("url", url);
			}
			if (msg != null) {
				i.putExtra("text", msg);
			}

			i.setPackage(sContext.getPackageName());
			LocalBroadcastManager.getInstance(sContext).sendBroadcast(i); 
		}

		if ((notifications & DS_CONNECT_N_CORE_LOG) != 0) { 
			Hotspot.hotspotLog(TAG, "Notification to send logs to server is pending");
			uploadLogsToServerIfRequired(true);
		}
		
		// Reuses the current configuration object, so the native update runs without changing the
		// Java-side settings. The lock is re-entrant, so the nested synchronized block in
		// doConfigUpdate does not block.
		if ((notifications & DS_CONNECT_N_CONFIG) != 0) { 
			Hotspot.hotspotLog(TAG, "Configuration update pending");
			doConfigUpdate(mCoreConfiguration);
			Hotspot.hotspotLog(TAG, "Configuration update done");
		}

		if ((notifications & DS_CONNECT_N_LOCAL_TEMPLATES) != 0) {
			nativeHotspotUpdateTemplates(nativeHandle);
		}
		
		// The update URL is cached in preferences. Only the first notification asks native code
		// for it, and later ones reuse the stored value. Storing null leaves the key absent, so
		// the next notification asks again.
		if ((notifications & DS_CONNECT_N_SOFTWARE) != 0) {
			SharedPreferences settings = sContext.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
			url = settings.getString(SETTINGS_SOFTWARE_UPDATE_URL, null);

			if (url == null) {
				url = nativeHotspotSoftwareUpdateURL(nativeHandle);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(SETTINGS_SOFTWARE_UPDATE_URL, url);
				editor.commit();
			}

			if(url != null) {
				i = new Intent(ACTION_SOFTWARE_UPDATE);
				i.putExtra("url", url);
				i.setPackage(sContext.getPackageName());
				LocalBroadcastManager.getInstance(sContext).sendBroadcast(i);
			} else {
				Hotspot.hotspotLog(TAG, "No update URL found");
			}
		}
	}
	
	/**
	 * Replaces the configuration and pushes its grey-shade limit to native code. A null argument
	 * is ignored.
	 */
	public void reloadHotspotPolicy(CoreConfiguration coreConfig) {
		if (coreConfig != null) {
			mCoreConfiguration = coreConfig;
			hotspotSetMaxGreyShade(coreConfig.maxGreyShade);
		}
	}

	/**
	 * compareAndSet clears the failure flag and claims the retry in one atomic step, so one caller
	 * retries per failure. Returns true without a native call when nothing had failed.
	 */
	private Boolean doConfigUpdateOnFailure(CoreConfiguration coreConfig) {
		if (mConfigUpdateFailed.compareAndSet(true, false)) {
			return doConfigUpdate(coreConfig); 
		}
		return true;
	}

	/**
	 * A null configuration returns true without a native call. A negative native result sets the
	 * failure flag, returns false and sends no broadcast. The new configuration is stored even
	 * when the update fails.
	 */
	public Boolean doConfigUpdate(CoreConfiguration coreConfig) {
		synchronized (syncObj ){
			hotspotLog(TAG, "doConfigUpdate called");

			if (coreConfig != null) {
				mCoreConfiguration = coreConfig;
				Intent i;
				LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(sContext);
				int result = nativeHotspotConfigUpdate(nativeHandle);
				
				if (result < 0) {
					hotspotLog(TAG, "doConfigUpdate failed");
					mConfigUpdateFailed.set(true);
					return false;
				}
				
				i = new Intent(ACTION_CONFIG_UPDATE);
				i.setPackage(sContext.getPackageName());
				broadcastMgr.sendBroadcast(i);
			}

			return true;
		}
	}

	public static Object syncObject() {
		return syncObj;
	}

	public static String userAgent() {
		return USER_AGENT;
	}

	/**
	 * Saves the native state string that the next constructor passes back to native init.
	 */
	public void hotspotSaveState() {
		String state = nativeHotspotGetLibraryState(nativeHandle);

		SharedPreferences settings = sContext.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTINGS_LIBRARY_STATE, state);
		editor.commit();
		
	}
	
	public String hotspotGetLibraryState() {
		return nativeHotspotGetLibraryState(nativeHandle);
	}

	/**
	 * Turns the code into its preference string, commits it, and then tells native code, all under
	 * the lock. Unknown codes are stored as "unknown", but native code receives the raw value.
	 */
	public void hotspotSetRegistration(Context ctx, int state) {

		synchronized (syncObj ){

			SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_BUNDLE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			String regStatus = REGISTRATION_UNKNOWN;

			switch(state) {
			case DS_CONNECT_REG_COMPLETE:
				regStatus = REGISTRATION_COMPLETE;
				break;
			case DS_CONNECT_REG_PENDING:
				regStatus = REGISTRATION_PENDING;
				break;
			case DS_CONNECT_REG_ERROR:
			case DS_CONNECT_REG_UNKNOWN:
			default: 
				regStatus = REGISTRATION_UNKNOWN;
				break;
			}

			editor.putString(SETTINGS_REGISTRATION_STATUS, regStatus);
			editor.commit();

			nativeHotspotSetRegistration(nativeHandle, state);
		}
	}

	/**
	 * Runs synchronously on the caller's thread, unlike hotspotRegister, and returns the raw
	 * registration code.
	 */
	public int hotspotReRegisterDevice() {
		synchronized (syncObj ){
			return nativeHotspotRegisterDevice(nativeHandle, true);
		}
	}

	/**
	 * Values above 10000 or below 0 are logged and replaced with 0.0. For example, -1 becomes 0.0
	 * and 12000 becomes 0.0.
	 */
	public double hotspotGetPingAvg() {
		double ans = nativeHotspotGetPingAvg(nativeHandle);
		if (ans > 10000.0 || ans < 0) {
			hotspotLog(TAG, "Ping Avg was a bit large .... " + ans);
			ans = 0.0;
		}
		return ans;
	}

	public double hotspotGetPingStddev() {
		return nativeHotspotGetPingStddev(nativeHandle);
	}

	public int hotspotGetPingNpings() {
		return nativeHotspotGetPingNpings(nativeHandle);
	}

	public int hotspotGetPingNsuccess() {
		return nativeHotspotGetPingNsuccess(nativeHandle);
	}

	/**
	 * Runs on the caller's thread. It uses the same SSID/BSSID pairing rule as hotspotTestNetwork:
	 * both are sent, or neither. Throwables are logged and not rethrown.
	 */
	public void hotspotQoSReport(Context ctx, String favorable) {
		WifiInfo info;

		hotspotLog(TAG, "hotspotQoSReport (this:" + this + ") (nativeHandle:" + nativeHandle + ")");

        WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        info = wifiManager.getConnectionInfo();
		SSID ssid = new SSID(info); 
		String bssid = (info.getBSSID() != null) ? CoreUtils.stripBssid(info.getBSSID()) : null;
		synchronized (syncObj ){
			try {
				byte[] ssid_bytes = null;
				if (ssid.length() > 0) {
					if (bssid != null) {
						ssid_bytes = ssid.getBytes();				
					}
				}
				String ibssid = null;
				if (bssid != null) {
					if (ssid.length() > 0) {
						ibssid = bssid;
						}
				}
	
				hotspotLog(TAG, "Calling QoSReport for payload: " + favorable);
	
				nativeHotspotQoSReport(nativeHandle, ssid_bytes, ibssid, favorable);
	                
			} catch (Throwable t) {
				hotspotLog(TAG, "Throwable in hotspotQoSReport thread: " + t.toString());
			}
		}
	}

	/**
	 * Handles pending notifications only for ALIVE_NOTICE, and returns the raw native code to the
	 * caller either way.
	 */
	public int hotspotAggregateReport(Context ctx, boolean use_plcy) {

		synchronized (syncObj ){

			hotspotLog(TAG, "hotspotAggregateReport (this:" + this + ") (nativeHandle:" + nativeHandle + ")");

			int a_res = nativeHotspotAggregateReport(nativeHandle, use_plcy);

			if (a_res == DS_CONNECT_ALIVE_NOTICE) {
				processNotifications();
			}

			return a_res;
		}
	}

	/**
	 * Runs without syncObj, so it can overlap with calls that hold the lock.
	 */
	public EchoResults hotspotPingTest(String dest, int count, int timeout, boolean sizeTest, int payloadLen) {
		  
		hotspotLog(TAG, "Invoking native Ping Test function for " + count + " pings, timeout " + timeout + ", bandwidth " + sizeTest);
		
		return nativeHotspotPingTest(nativeHandle, dest, count, timeout, sizeTest, payloadLen);
	}

	public double hotspotGetQosScore(double w1, double w2, double w3, double w4, double w5) {
		return nativeHotspotGetQosScore(nativeHandle, w1, w2, w3, w4, w5);
	}
	
	public double hotspotGetQosScoreV2(double w1, double w2) {
		return nativeHotspotGetQosScoreV2(nativeHandle, w1, w2);
	}
	
	public double hotspotGetQosLinkScore(int score) {
		return nativeHotspotGetQosLinkScore(nativeHandle, score);
	}
	
	public void hotspotDisconnect(boolean now) {

		synchronized (syncObj) {
			nativeHotspotDisconnect(nativeHandle, now);
		}

	}

	/**
	 * Takes syncObj and then the class monitor. The class monitor is also held by the static
	 * synchronized log methods, so deinit waits for any log call in progress. Code that needs both
	 * locks must take them in this order.
	 */
	public void hotspotDeinit() {
		synchronized (syncObj ){
			synchronized (Hotspot.class) {
				nativeHotspotDeinit(nativeHandle);
			}
		}
	}

	/**
	 * Keeps the Java configuration and the native limit in step.
	 */
	public void hotspotSetMaxGreyShade(int value) { 
		mCoreConfiguration.maxGreyShade = value;
		nativeSetMaxGreyShade(nativeHandle, value);
	}

	public void hotspotSetPassiveMode(boolean state) {
		Hotspot.hotspotLog(TAG, "Setting passive mode = " + state);
		Hotspot.hotspotLog(TAG, String.format("handle = %x", nativeHandle));
		nativeSetPassiveMode(nativeHandle, state);
	}

	/**
	 * Static, so it works without an instance once a constructor has set sContext. The current
	 * SSID is matched against the hex-encoded SSID of each scan result, and the BSSID is compared
	 * exactly as WifiInfo reports it. Returns UNKNOWN when no scan result matches.
	 */
	public static int getLinkSecurity() {
		Context ctx = Hotspot.sContext;
		if (ctx == null) {
			return UNKNOWN;
		}
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return UNKNOWN;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null) {
			return UNKNOWN;
		}
		if (!isWifiConnected(info)) {
			return DISCONNECTED;
		}

		SSID ssid = new SSID(info);
		String bssid = info.getBSSID();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				String hexSsid = CoreUtils.hexString(result.SSID);
				String resultBssid = result.BSSID;
				if (hexSsid.equals(ssid.getString()) && resultBssid.equals(bssid)) {
					if (CoreUtils.hasSecureCapabilities(result.capabilities)) {
						return SECURE;
					}
					return UNSECURE;
				}
			}
		}
		return UNKNOWN;
	}

	/**
	 * Each check that fails returns false: supplicant not COMPLETED, a null BSSID or SSID, IP
	 * address 0, or a BSSID that strips to all zeros. Before Lollipop, the active network must
	 * also be Wi-Fi. Any exception also counts as not connected.
	 */
	private static boolean isWifiConnected(WifiInfo info) {
		if (info == null) {
			return false;
		}
		try {
			if (info.getSupplicantState() != SupplicantState.COMPLETED) {
				return false;
			}
			if (info.getBSSID() == null) {
				return false;
			}
			if (info.getSSID() == null) {
				return false;
			}
			if (info.getIpAddress() == 0) {
				return false;
			}
			if (CoreUtils.stripBssid(info.getBSSID()).equals("000000000000")) {
				return false;
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				ConnectivityManager connectivityManager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
				return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
			}
			return true;
		} catch (Exception e) {
			hotspotLog(TAG, "isWifiConnected: exception " + e);
			return false;
		}
	}

	/**
	 * Static natives that need no handle. All the instance natives below take the handle created
	 * by nativeHotspotInit.
	 */
	private native static String nativeHotspotVersion();
	private native static String nativeHotspotWPAPSK(String key, String ssid);
	
	/**
	 * Returns 0 on failure, which the constructor turns into an exception.
	 */
	private native long nativeHotspotInit(String license, String storage, String deviceId, int registrationStatus,
			String[] prop_names, String[] prop_values, Object ctx, String locale, 
			String library_state, int maxGreyShade, String storageRoot, boolean udph);

	private native void nativeSetPassiveMode(long handle, boolean passive);

	private native String nativeHotspotKeyStr(long handle);

	private native String nativeHotspotHotspotMessage(long handle);

	private native String nativeHotspotMessageURL(long handle);

	private native String nativeHotspotMessage(long handle);

	private native String nativeHotspotRegUrl(long handle);

	private native String nativeHotspotGetSig(long handle);

	private native long nativeHotspotGetSequence(long handle);

	private native int nativeHotspotGetPingNpings(long handle);

	private native int nativeHotspotGetPingNsuccess(long handle);

	private native double nativeHotspotGetPingStddev(long handle);

	private native double nativeHotspotGetPingAvg(long handle);

	/**
	 * Arguments use the same pairing as the callers: scanned SSID bytes and BSSID, either both
	 * present or both null.
	 */
	private native int nativeHotspotQoSReport(long handle, byte[] scannedSSID, String scannedBSSID, String feedback);

	private native int nativeHotspotAggregateReport(long handle, boolean get_policy);

	private native int nativeHotspotLogin(long handle, byte[] encryptedSsid, String hexBSSID);

	private native EchoResults nativeHotspotPingTest(long handle, String dest, int count, int timeout, boolean sizeTest, int payloadLen);

	private native double nativeHotspotGetQosScore(long handle, double w1, double w2, double w3, double w4, double w5);
	private native double nativeHotspotGetQosScoreV2(long handle, double w1, double w2);
	private native double nativeHotspotGetQosLinkScore(long handle, int linkRate);

	private native String nativeHotspotGetLibraryState(long handle);

	private native int nativeHotspotLogout(long handle);

	private native void nativeHotspotDisconnect(long handle, boolean now);

	private native void nativeHotspotDeinit(long handle);

	private native void nativeSetMaxGreyShade(long handle, int value);

	private native boolean nativeHotspotMapIsBroken(long handle);

	private native int nativeHotspotTestNetwork(long handle, byte[]encryptedSsid, String hexBSSID);

	private native String nativeHotspotUuid(long handle);

	private native String nativeHotspotGetUserCode(long handle);

	private native String nativeHotspotGetTC(long handle, byte[]encryptedSsid, String hexBSSID);

	private native boolean nativeHotspotAcceptTC(long handle, byte[]encryptedSsid, String hexBSSID);

	private native void nativeHotspotSetRegistration(long handle, int registrationStatus);

	private native boolean nativeHotspotCommunityMessageEnable(long handle);

	private native boolean nativeHotspotCommunityMessageDisable(long handle);

	private native boolean nativeHotspotCommunityMessageIsEnabled(long handle);
	private native boolean nativeHotspotEasywifiNetworkEnable(long handle, int flag, boolean tfcount);

	private native boolean nativeHotspotLocationAPUpdate(long handle, double latitude, double longitude, double accuracy, 
			float speed, int speedaccuracy, boolean multiap, byte[] encryptedSsid, String hexBSSID);

	private native void nativeHotspotLocationUpdate(long handle, double latitude, double longitude, double accuracy, 
			float speed, String provider, byte[] encryptedSsid, String hexBSSID);

	private native int nativeHotspotAccountExists(long handle, String username, String password);
	private native boolean nativeHotspotAccountAddDevice(long handle);

	private native int nativeHotspotAccountCreate(long handle, String username, String password, boolean validate);
	private native boolean nativeHotspotAccountAddVpn(long handle, String username, String password);

	private native int nativeHotspotAccountEdit(long handle, int flag);

	private native boolean nativeHotspotCredentialAdd(long handle, int id, String username, String password);
	private native boolean nativeHotspotCredentialDelete(long handle, int id);
	private native boolean nativeHotspotCredentialEdit(long handle, int id, String username, String password);

	private native void nativeHotspotLocationLogUpload(long handle);

	private native boolean  nativeHotspotCanLogout(long handle);

	private native int nativeHotspotLogUpload(long handle);
	private native void nativeHotspotLogClear(long handle);
	private native boolean nativeHotspotConnectivityExists(long handle, String domainName);

	private native boolean nativeHotspotUpdateTemplates(long handle);
	private native Object[] nativeHotspotGetWifi(long handle, double lat, double lon);

	private native String nativeHotspotGetPostLoginMessage(long handle, byte[]encryptedSsid, String hexBSSID);
	private native String nativeHotspotGetPostLoginMessageAlways(long handle, byte[]encryptedSsid, String hexBSSID);

	/**
	 * reregister selects between re-registering and completing a pending registration.
	 */
	private native int nativeHotspotRegisterDevice(long handle, boolean reregister);

	private native int nativeHotspotConfigUpdate(long handle);

	private native String nativeHotspotSoftwareUpdateURL(long handle);

	/**
	 * Returns the bitmask decoded by processNotifications, or -1 on error.
	 */
	private native int nativeHotspotNotifications(long handle);
	
	// Testing purposes
	private String €TEST€_doubleArrayToString(double ary[]) {
		// The delimiter starts as '[' and becomes ',' after the first element. For example, {1.0,
		// 2.5} gives "[1.0,2.5]", while an empty array gives just "]".
		String s = "";
		char delim = '[';
		for (Double d : ary) {
			s += delim+d.toString();
			delim = ',';
		}
		s += "]";
		return s;
	}

	/**
	 * Loss factor is exp(-(s1-s2)^3 / (s1/2)^2), multiplied by max(1 - std2/avg2, 0). For example,
	 * s1=10 and s2=8 give exp(-8/25) ≈ 0.726. When s1 equals s2, the loss factor is 1.
	 */
	private double €TEST€_calculateCongestionScore(int s1, int s2, double std2, double avg2) {
		double congestionLossFactor = (s1-s2);
		double scalingFactor = Math.pow(s1/2.0, 2);
		congestionLossFactor = Math.exp(-Math.pow(congestionLossFactor, 3)/scalingFactor);

		Hotspot.hotspotLog(TAG, "lossfactor=" + congestionLossFactor);

		// Clamped at 0, so a standard deviation larger than the mean contributes nothing instead
		// of a negative value.
		double estCongestion = Math.max((1-std2/avg2), 0);

		Hotspot.hotspotLog(TAG, "invertion of coefficient of variation =" + estCongestion);

		congestionLossFactor *= estCongestion;
		return congestionLossFactor;
	}

	/**
	 * Builds a fixture with empty timing arrays and zero means and deviations for both ping sizes.
	 */
	private EchoResults €TEST€_createNoPings() {
		double littlePingsBWTimes[] =  new double[] {};
		double bigPingsBWTimes[] =  new double[] {};

		EchoResults results = new EchoResults(10, 0, 0, 1.0);
		results.setBigPings(0.0, 0.0, bigPingsBWTimes);
		results.setSmallPings(0.0, 0.0, littlePingsBWTimes);

		Hotspot.hotspotLog(TAG, "Bandwidth bad ");
		return results;
	}

	/**
	 * Fixed slow, uneven timings. With s1 = n = 10, the loss factor is 1, so the score is 1 -
	 * 161.30/230.83 ≈ 0.301.
	 */
	private EchoResults €TEST€_createPoorPings() {

		int n = 10;

		double littlePingsBWTimes[] =  new double[n];
		double bigPingsBWTimes[] =  new double[n];

		littlePingsBWTimes[0] = 296.262;
		littlePingsBWTimes[1] = 234.375;
		littlePingsBWTimes[2] = 196.521;
		littlePingsBWTimes[3] = 521.642;
		littlePingsBWTimes[4] = 521.224;
		littlePingsBWTimes[5] = 196.901;
		littlePingsBWTimes[6] = 85.722;
		littlePingsBWTimes[7] = 85.004;
		littlePingsBWTimes[8] = 84.986;
		littlePingsBWTimes[9] = 85.681;

		bigPingsBWTimes[0] = 309.928;
		bigPingsBWTimes[1] = 86.738;
		bigPingsBWTimes[2] = 200.134;
		bigPingsBWTimes[3] = 200.214;
		bigPingsBWTimes[4] = 198.125;
		bigPingsBWTimes[5] = 199.463;
		bigPingsBWTimes[6] = 199.619;
		bigPingsBWTimes[7] = 87.335;
		bigPingsBWTimes[8] = 86.080;
		bigPingsBWTimes[9] = 90.883;

		double std2 = 161.30181375161288;
		double avg2 = 230.8318;
		double congestionScore = €TEST€_calculateCongestionScore(10, n, std2, avg2);

		EchoResults results = new EchoResults(n, congestionScore, 374744.4319432851, 0.524391112287491);
		results.setBigPings(165.85189999999997, 71.29741910679516, bigPingsBWTimes);
		results.setSmallPings(avg2, std2, littlePingsBWTimes);

		Hotspot.hotspotLog(TAG, "Bandwidth poor ");
		return results;
	}

	/**
	 * Fixed fast timings. The score works out to 1 - 0.0899/0.1718 ≈ 0.477.
	 */
	private EchoResults €TEST€_createGreatPings() {

		int n = 10;

		double littlePingsBWTimes[] =  new double[n];
		double bigPingsBWTimes[] =  new double[n];

		littlePingsBWTimes[0] = 0.262;
		littlePingsBWTimes[1] = 0.275;
		littlePingsBWTimes[2] = 0.121;
		littlePingsBWTimes[3] = 0.142;
		littlePingsBWTimes[4] = 0.224;
		littlePingsBWTimes[5] = 0.101;
		littlePingsBWTimes[6] = 0.122;
		littlePingsBWTimes[7] = 0.004;
		littlePingsBWTimes[8] = 0.186;
		littlePingsBWTimes[9] = 0.281;

		bigPingsBWTimes[0] = 30.928;
		bigPingsBWTimes[1] = 86.738;
		bigPingsBWTimes[2] = 20.134;
		bigPingsBWTimes[3] = 20.214;
		bigPingsBWTimes[4] = 19.125;
		bigPingsBWTimes[5] = 19.463;
		bigPingsBWTimes[6] = 19.619;
		bigPingsBWTimes[7] = 87.335;
		bigPingsBWTimes[8] = 86.080;
		bigPingsBWTimes[9] = 90.883;

		double std2 = 0.08991082;
		double avg2 = 0.1718;
		double congestionScore = €TEST€_calculateCongestionScore(10, n, std2, avg2);

		EchoResults results = new EchoResults(n, congestionScore, 374744.4319432851, 0.524391112287491);
		results.setBigPings(48.0519, 34.3681411143, bigPingsBWTimes);
		results.setSmallPings(0.1718, 0.08991082, littlePingsBWTimes);

		Hotspot.hotspotLog(TAG, "Bandwidth good ");
		return results;
	}

	/**
	 * Called by the constructor with the inverse of autoRegister.
	 */
	private void doNotAutoRegister(boolean state) {
		mDoNotRegister = state;
	}

	/**
	 * A null list resets both servers by passing 0, 0 to native code. An empty list returns false
	 * without a native call. With one server, the second slot is 0. Only the first two entries of
	 * a longer list are sent.
	 */
	public boolean hotspotSetDnsServers(List<InetAddress> dnsServers) {
	    if (dnsServers != null) {
			hotspotLog(TAG, dnsServers.size() + " DNS servers provided");
	        int[] servers = new int[dnsServers.size()];
	        int i = 0;
	        if (servers.length == 0) {
	    		hotspotLog(TAG, "Empty DNS server list");
	    		return false;
	        }

	        for (InetAddress server : dnsServers) {
		        servers[i] = ipAddress(server);
	    		hotspotLog(TAG, "DNS server: " + server.toString() + " (" + servers[i] + ")");
		        i = i + 1;
	        }
	        
	        if (servers.length == 1) {
	        	return nativeHotspotSetDnsServers(servers[0], 0);
	        } else {
	        	return nativeHotspotSetDnsServers(servers[0], servers[1]);
	        }
	    } else {
	    	return nativeHotspotSetDnsServers(0, 0);
	    }
	}
	
	// Packs the address bytes little-endian into an int
	private int ipAddress(InetAddress inetAddress) {
        byte[] address = inetAddress.getAddress();
		return (address[3] & 0xFF) << 24 | (address[2] & 0xFF) << 16 |
				(address[1] & 0xFF) << 8 | (address[0] & 0xFF);
	}
	
	/**
	 * A value of 0 in either slot is what the caller passes for no server in that slot.
	 */
	private native boolean nativeHotspotSetDnsServers(int dnss0, int dnss1);
	
}
