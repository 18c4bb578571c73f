/*
 * Wraps one shared Hotspot core object and exposes its login, logout, registration, terms
 * acceptance, location and identity calls to the rest of the app. Initialization reads or creates
 * a device id, builds the Hotspot under mSyncObj and sets a static flag, so the constructor or
 * reinitHotspot must run before any method that touches mDSHotspot. The context, device id, init
 * flag and Hotspot object are static and so shared by every instance, while coordinates are per
 * instance. Location events fill those coordinates, and hotspotLocationUpdate later passes them to
 * the core on a background thread. HotspotLog writes each message to both the Android log and the
 * core's own log.
 */
package com.cytaren.ds;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.ixvirio.hotspot.core.CoreUtils;
import com.ixvirio.hotspot.core.Hotspot;
import com.ixvirio.hotspot.core.HotspotSessionReporter;
import com.ixvirio.hotspot.core.SSID;
import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.data.DsPref;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.osplugin.Initializer;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassThread;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class OMDSHotspot implements NonObfuscateable {

    private static final String TAG = "OM.DS.OMDSHotspot";

    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    /**
     * Read from preferences or generated during init; if it is still null there, the Hotspot is
     * not built and init stays undone.
     */
    public static String deviceId;

    /**
     * Passed to the core by hotspotEasywifiNetworkEnable.
     */
    private static final int PROVIDER_ID = 101268;
    /**
     * Replaced on every init call, so the most recent caller's context is what the background and
     * registration calls use.
     */
    private static Context mContext;
    /**
     * Set true only after the Hotspot constructor returns; reinitHotspot clears it to force a
     * rebuild.
     */
    private static boolean mDSInitDone = false;
    // copy of the Hotspot object
    public static Hotspot mDSHotspot;

    public static final String mLicence = "LICENSE-KEY-PLACEHOLDER";
    /**
     * Recomputed on each init from mLicence with every hyphen removed, e.g. "AB-CD-EF" becomes
     * "ABCDEF"; returned raw by hotspotTypeStr and URL-encoded by hotspotTypeStrEncoded.
     */
    public String mLicenseStripped; // license stored without -'s
    public String mCountryCode;
    public static String mLocaleStr;
    public static String mModel;

    /**
     * Result codes: hotspotLogin returns DS_CONNECT_ERROR or DS_CONNECT_OK, hotspotDisconnect
     * returns DS_LOGOUT_OK or DS_CONNECT_ERROR, and DS_CONNECT_REG_COMPLETE is the code sent by
     * hotspotSetDSRegistered.
     */
    static public final int DS_CONNECT_ERROR = 255;
    static public final int DS_CONNECT_OK = 50;        // Got this response from hotspotLogin, logging in
    static public final int DS_CONNECT_NOTICE = 54;
    static public final int DS_CONNECT_OK_NOTICE = 51;
    static public final int DS_CONNECT_OK_NO_LOGIN = 52;
    static public final int DS_CONNECT_OK_NO_LOGIN_NOTICE = 53;

    static public final int DS_CONNECT_LOGIN_STARTED = 90;    // log in started successfully
    static public final int DS_CONNECT_LOGIN_FAILED = 100;       // log in was unsuccessful

    static public final int DS_CONNECT_NO_CREDENTIALS = 102;  // no credentials to supply
    static public final int DS_CONNECT_NEED_USERNAME = 103;   // need valid username
    static public final int DS_CONNECT_NEED_PASSWORD = 104; // need valid password
    static public final int DS_CONNECT_NEED_BOTH = 105;    //need both
    static public final int DS_CONNECT_NEED_TC_ACCEPT = 106;  // need to have T&C agreed

    static public final int DS_CONNECT_REG_COMPLETE = 150;  // Registration complete
    static public final int DS_CONNECT_REG_PENDING = 151;   // Registration pending
    static public final int DS_CONNECT_REG_ERROR = 152;     // Registration failed
    static public final int DS_CONNECT_REG_UNKNOWN = 153;   // Problem finding the UUID
    static public final int DS_CONNECT_REG_PENDING_ALREADY_REG = 154;

    static public final int DS_LOGOUT_OK = 20;                 // Logout has been performed

    private static String USER_AGENT = null;
    /**
     * Lock held for the whole body of HotspotInit, so two instances cannot build the shared
     * Hotspot at the same time.
     */
    public static Object mSyncObj = new Object();
    /**
     * Fetched lazily from Initializer on the first GPS check and cached for later calls.
     */
    static LocationManager mLocationManager;

    /**
     * Sent by hotspotLocationUpdate in place of a real fix whenever GPS is off or no coordinates
     * have arrived.
     */
    private static final float DEFAULT_ACCURACY = 0.0F;
    private static final double DEFAULT_LATITUDE = 100;
    private static final double DEFAULT_LONGITUDE = 1000;
    private static final double DEFAULT_ALTITUDE = -10000000;

    /**
     * Filled by LocationEventReceiver and parsed with Double.parseDouble; a non-numeric value
     * throws inside the update thread, which logs it and sends nothing.
     */
    private String mLatitude = "";
    private String mLongitude = "";
    private Double mAltitude;
    private float mAccuracy;

    /**
     * With init already done, a new instance only refreshes context, locale, model and license
     * fields and logs that the Hotspot exists.
     */
    public OMDSHotspot(Context context) {
        HotspotInit(context);
    }

    /**
     * Clearing the flag first makes HotspotInit rebuild the Hotspot; the device id is re-read from
     * preferences rather than regenerated.
     */
    public void reinitHotspot(Context context) {
        mDSInitDone = false;
        HotspotInit(context);
    }

    private void HotspotInit(Context context) {
        synchronized (mSyncObj) {
            mContext = context;
            mLicenseStripped = mLicence.replaceAll("-", "");
            Locale locale = Locale.getDefault();
            // Fills mLocaleStr and mCountryCode, e.g. a default locale en_US gives "en_US" and
            // "US".
            mLocaleStr = locale != null ? locale.toString() : null;
            mModel = Build.MODEL;
            mCountryCode = locale.getCountry();
            if (!mDSInitDone) {
                String providerList = null;

                try {
                    // Preferences are tried first; only when they hold no id is the registered
                    // flag cleared and a new id generated and saved, so later inits reuse the same
                    // id.
                    deviceId = DsPref.getPrefDeviceId(mContext);
                    if (deviceId == null) {
                        Log.i(TAG, "Device id is null so generating it");
                        DsPref.getInstance(context).setDsRegistered(false);
                        deviceId = DeviceInfo.getSecuredDeviceId(mContext);
                        DsPref.setPrefDeviceId(mContext, deviceId);
                    }
                } catch (Exception ex) {

                    // A failure here leaves deviceId at its previous static value, which decides
                    // whether the Hotspot is still built below.
                    com.sollevel.util.Log.e(TAG, ex.getMessage());
                }
                if (deviceId != null) {
                    try {

                        com.sollevel.util.Log.i(TAG, "Deviceid :", deviceId);
                        // Pipe-separated list passed to the core: the scheme first, then the host
                        // names.
                        providerList = "https|" + "hotspot-w.example" + "|" + "hotspot-w.example" + "|" + "hotspot-l.example" + "|" + "hotspot-c.example";
                        Hotspot.DeviceIdentifiers devIden = new Hotspot.DeviceIdentifiers();
                        devIden.operatorName = null;
                        devIden.deviceId = deviceId;
                        Hotspot.CoreConfiguration config = new Hotspot.CoreConfiguration();
                        // Logs go to the server only when the client hits an error.
                        config.logUploadMode = Hotspot.HOTSPOT_UPLOAD_LOGS_SERVER_MODE_ON_CLIENT_ERROR;
                        config.maxGreyShade = 14;

                        // If this constructor throws, the catch clears the flag and mDSHotspot
                        // keeps whatever it held before.
                        mDSHotspot = new Hotspot(mContext, mLicence, devIden, config, providerList, false);

                        mDSInitDone = true;
                        HotspotLog.i(TAG, "deviceId: " + deviceId);
                    } catch (Exception e) {
                        mDSInitDone = false;
                        Log.e(TAG, e.getMessage());
                        com.sollevel.util.Log.e(TAG, e.getMessage());
                    }
                } else {
                    mDSInitDone = false;
                    HotspotLog.e(TAG, "Cannot proceed: no deviceId");
                }
            } else {
                HotspotLog.e(TAG, "Hotspot is already initialized");
            }

        }
        // Runs outside the lock on every init, so each constructor or reinit call adds one more
        // receiver, each writing into the instance that created it.
        EventCenter.getInstance().subscribe(OMLocationEvent.class, new LocationEventReceiver());
    }


    /**
     * Non-static so each event updates the outer instance's coordinate fields; null events are
     * ignored.
     */
    private class LocationEventReceiver extends OMEventReceiver<OMLocationEvent> {

        @Override
        public void onEvent(OMLocationEvent event) {
            if (event != null) {
                mLatitude = event.getLat();
                mLongitude = event.getLong();
                mAltitude = event.getAltitude();
                mAccuracy = event.getAccuracy();
            }
        }
    }

    /**
     * Work runs on a named background thread so the caller never blocks on the core. Real
     * coordinates are sent only when the GPS provider is enabled and both latitude and longitude
     * strings are non-empty; otherwise the defaults go out with the current SSID. Any exception is
     * logged and the update is dropped.
     */
    public void hotspotLocationUpdate() {
        new iPassThread(new Runnable() {

            @Override
            public void run() {
                try {
                    WifiManager wifimgr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifimgr != null) {
                        if (isGPSProviderEnabled(mContext) && !StringUtil.isNullOrEmpty(mLatitude) && !StringUtil.isNullOrEmpty(mLongitude)) {
                            mDSHotspot.hotspotLocationUpdate(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude), mAltitude, mAccuracy, null, new SSID(wifimgr.getConnectionInfo()), null);
                            com.sollevel.util.Log.i(TAG, "hotspotLocationUpdate: latitude, longitude, altitude and SSID");
                        } else {
                            mDSHotspot.hotspotLocationUpdate(DEFAULT_LATITUDE, DEFAULT_LONGITUDE, DEFAULT_ALTITUDE, DEFAULT_ACCURACY, null, new SSID(wifimgr.getConnectionInfo()), null);
                            com.sollevel.util.Log.i(TAG, "hotspotLocationUpdate: Latitude, longitude and altitude not found");
                        }
                    } else {
                        com.sollevel.util.Log.i(TAG, "hotspotLocationUpdate: SSID not available");
                    }
                } catch (Exception e) {
                    com.sollevel.util.Log.e(TAG, "Exception:", e.getMessage());
                }
            }
        }, "SMC.UpdateDSLocation").start();
    }

    /**
     * Checks for the status whether GPS is enabled or not in system setting.
     *
     * @param context
     * @return true - if GPS enabled.
     */
    private static boolean isGPSProviderEnabled(Context context) {
        // Returns false when no LocationManager can be obtained.
        boolean isGPSEnable = false;
        if (mLocationManager == null) {
            mLocationManager = Initializer.getInstance(context).getLocationManagerInstance();
        }
        if (mLocationManager != null) {
            isGPSEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isGPSEnable;
    }

    public boolean isHotSpotInitialized() {
        return mDSInitDone;
    }

    public String hotspotUuid() {
        return mDSHotspot.hotspotUuid();
    }

    /**
     * Below API 21 this always returns false; above it, true if any 64-bit ABI name contains "64",
     * e.g. "arm64-v8a".
     */
    public boolean is64Bit() {
        boolean is64 = false;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            String[] abiList = Build.SUPPORTED_64_BIT_ABIS;
            for (String abi : abiList) {
                if (abi.contains("64"))
                    is64 = true;
            }

        }
        return is64;
    }


    /**
     * Sends DS_CONNECT_REG_COMPLETE (150) to the core with the stored context.
     */
    public void hotspotSetDSRegistered() {
        hotspotSetRegistration(DS_CONNECT_REG_COMPLETE);
    }

    public String hotspotGetSig() {
        return mDSHotspot.hotspotGetSig();
    }

    private boolean hotspotEasywifiNetworkEnable() {
        return mDSHotspot.hotspotEasywifiNetworkEnable(PROVIDER_ID, false);
    }

    public boolean hotspotSetDnsServers(List<InetAddress> servers) {
        return mDSHotspot.hotspotSetDnsServers(servers);
    }

    public String hotspotTypeStr() {
        return mLicenseStripped;
    }

    public String hotspotCountryCode() {
        return mCountryCode;
    }

    /**
     * Each encoded getter returns null when encoding throws, which includes a null input; "en_US"
     * encodes unchanged.
     */
    public String hotspotLocaleEncoded() {
        String locEnc = null;
        try {
            locEnc = URLEncoder.encode(mLocaleStr, "UTF-8");
        } catch (Exception e) {

        }
        return locEnc;
    }

    public String hotspotUuidEncoded() {
        String uuidEnc = null;
        try {
            uuidEnc = URLEncoder.encode(hotspotUuid(), "UTF-8");
        } catch (Exception e) {

        }
        return uuidEnc;
    }

    /**
     * Unlike its neighbours this does no URL encoding; it only turns an exception from the core
     * into null.
     */
    public String hotspotSigEncoded() {
        String sigEnc = null;
        try {
            sigEnc = hotspotGetSig();
        } catch (Exception e) {

        }
        return sigEnc;
    }

    /**
     * Newlines are removed before encoding so a multi-line key becomes one value; URL encoding
     * then turns '+', '/' and '=' into %2B, %2F and %3D.
     */
    public String hotspotEncKeyStrEncoded() {
        String encKeyStrEnc = null;
        try {
            encKeyStrEnc = hotspotEncKeyStr();
            encKeyStrEnc = encKeyStrEnc.replaceAll("\n", "");
            encKeyStrEnc = URLEncoder.encode(encKeyStrEnc, "UTF-8");
        } catch (Exception e) {

        }
        return encKeyStrEnc;
    }

    public String hotspotTypeStrEncoded() {
        String typeEnc = null;
        try {
            typeEnc = URLEncoder.encode(mLicenseStripped, "UTF-8");
        } catch (Exception e) {

        }
        return typeEnc;
    }

    public String hotspotModelEncoded() {
        String modelEnc = null;
        try {
            modelEnc = URLEncoder.encode(mModel, "UTF-8");
        } catch (Exception e) {

        }
        return modelEnc;
    }

    public String hotspotCountryCodeEncoded() {
        String countryEnc = null;
        try {
            countryEnc = URLEncoder.encode(mCountryCode, "UTF-8");
        } catch (Exception e) {

        }
        return countryEnc;
    }

    public String hotspotKeyStrEncoded() {
        return null;
    }

    public String hotspotEncKeyStr() {
        return mDSHotspot.hotspotKeyStr();
    }

    public String hotspotPlainKeyStr() {
        return null;
    }

    private void hotspotSetRegistration(int regResultCode) {
        mDSHotspot.hotspotSetRegistration(mContext, regResultCode);
    }

    /**
     * DS_CONNECT_OK means the WifiInfo was handed to the core, not that the login finished.
     * Missing connection info, or a null SSID or BSSID, gives DS_CONNECT_ERROR without contacting
     * the core.
     */
    public int hotspotLogin(WifiManager wifimgr) {
        int ret = DS_CONNECT_ERROR;

        WifiInfo wifiinfo = wifimgr.getConnectionInfo();
        if (wifiinfo == null) {
            HotspotLog.e(TAG, "hotspotLogin: getConnectionInfo returned null");
            return ret;
        }
        SSID ssid = null;
        if (wifiinfo.getSSID() != null && wifiinfo.getBSSID() != null) {
            HotspotLog.i(TAG, "Calling hotspotLogin");
            ssid = new SSID(wifiinfo);
            CoreUtils.stripBssid(wifiinfo.getBSSID());
            mDSHotspot.hotspotLogin(wifiinfo);
            hotspotLog("OMDSHotspot Hotpotlogin called for ", "SSID=" + "<" + ssid.getString() + ">");
            ret = DS_CONNECT_OK;
        } else {
            hotspotLog("HotspotService", "Not doing login for null ssid or bssid");
            ret = DS_CONNECT_ERROR;
        }

        return ret;
    }

    /**
     * Disconnects and then reports the session as ended; an exception from either step turns the
     * result into DS_CONNECT_ERROR.
     */
    public int hotspotDisconnect() {
        int ret = DS_LOGOUT_OK;
        try {
            mDSHotspot.hotspotDisconnect(false);
            new HotspotSessionReporter(mContext, true).sessionEnded();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            ret = DS_CONNECT_ERROR;
        }
        return ret;
    }

    public long hotspotGetSequence() {
        return mDSHotspot.hotspotGetSequence();
    }

    public String hotspotGetTC(byte[] bytes, String mBssid) {
        return mDSHotspot.hotspotGetTC(bytes, mBssid);
    }

    public boolean hotspotAcceptTC(byte[] bytes, String mBssid) {
        return mDSHotspot.hotspotAcceptTC(bytes, mBssid);
    }

    /**
     * Sends the network's SSID bytes and BSSID to the core and logs only when acceptance succeeds.
     */
    public boolean _acceptTC(SSID ssid) {
        boolean ret = hotspotAcceptTC(ssid.getBytes(), ssid.getBssid());
        if (ret == true)
            hotspotLog(TAG, "acceptTC succeeded");
        return ret;
    }

    /**
     * Exceptions from the upload are swallowed, so callers get no failure signal.
     */
    public void hotspotUploadLogs() {
        try {
            mDSHotspot.hotspotUploadLogs();
        } catch (Exception ex) {

        }
    }

    public static void hotspotLog(String tag, String message) {
        HotspotLog.i(tag, message);
    }

    /**
     * Renders the full stack trace to a string and writes it as a single log entry.
     */
    public static void hotspotLogStackTrace(String tag, Exception ex) {
        StringWriter strWrStackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(strWrStackTrace));
        hotspotLog(tag, "Trace: " + strWrStackTrace.toString());
    }

    public static void hotspotLogStackTrace(String tag, Throwable thr) {
        StringWriter strWrStackTrace = new StringWriter();
        thr.printStackTrace(new PrintWriter(strWrStackTrace));
        hotspotLog(tag, "Trace: " + strWrStackTrace.toString());
    }


    public static class HotspotLog {
        static public void i(String tag, String message) {
            log(android.util.Log.INFO, tag, message);
        }

        static public void e(String tag, String message) {
            log(android.util.Log.ERROR, tag, message);
        }

        /**
         * Synchronized so that messages from different threads reach both logs in the same order.
         * Only the Android tag gets the current time appended, e.g. "OM.DS.OMDSHotspot@<millis>",
         * while the core log receives the plain tag.
         */
        static synchronized public void log(int logPriority, String tag, String message) {
            android.util.Log.println(logPriority, tag + "@" + System.currentTimeMillis(), message);
            Hotspot.hotspotLog(tag, message);
        }
    }


}
