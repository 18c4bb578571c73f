/*
 * Keeps the app's persistent settings in Android SharedPreferences behind a process-wide
 * singleton. Most settings are getter and setter pairs that write with commit(). A few values (the
 * activated state, the config and client flags, the notification UUID and the pending ad record)
 * are cached in fields at construction, and their setters update field and store together. Client
 * ID lookup links getClientID, a main-looper Handler and retrieveClientID: a missing or invalid ID
 * on a fully activated client posts a retrieve message, and the result comes back as a second
 * message that is saved and announced. Network lists live in their own preference files, stored
 * either as a JSON array or as colon-joined Base64 tokens, while error-code BSSID records and the
 * reissue retry count share one JSON string.
 */
package com.sollevel.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollevel.R;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMClientIDReceivedEvent;
import com.sollevel.events.OMRequestAcaReissueEvent;
import com.sollevel.themis.ThemisKey;
import com.sollevel.util.Base16;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;
import com.sollevel.util.SharedKeyCrypto;
import com.sollevel.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class ApplicationPrefs
{

    private static final String TAG = "OM.ApplicationPrefs";
    /**
     * Keys from here on name entries in the default shared preferences unless a method opens a
     * named file; clearSdkPrefs removes entries by these names, so a new key that must be wiped
     * with the SDK data has to be added to its list as well.
     */
    private static final String HSF_GOOGLE_API_KEY = "hsf_google_api_key";
    private static final String CLIENT_ACTIVATED = "client_activated";
    private static final String APP_DATA_VERSION_CODE = "app_data_version";
    private static final String SHOW_ACCOUNT_SETTINGS = "show_account_settings";
    private static final String CFC_REGCHECK_TS = "cfc_regcheck_ts";
    private static final String CERT_SUFFIX = "8021x_cert_suffix";
    private static final String CONFIG_UPDATED = "config_updated";
    private static final String ACTIVATED_STATE = "activated_state";
    private static final String NOTIFICATION_UUID = "notification_uuid";
    private static final String SIMULATE_ECLAIR = "SimulateEclair";
    private static final String SIMULATE_WIFI_ONLY = "SimulateWifiOnly";
    private static final String LAST_BUNDLE_EXTRACTED = "last_bundle_extracted";
    private static final String JSON_LOG_PREF_STORE = "log_pref";
    private static final String APP_VERSION_CODE = "AppVersionCode";
    private static final String ENTROPY_FOR_THEMIS = "themis_entropy_string";
    private static final String THEMIS_KEY = "themis_key";
    private static final String THEMIS_UUID = "themis_uuid";
    private static final String LAST_ONNET_SENT_CAL = "last_onnet_sent_cal";
    private static final String FHIS_DEBUG_SETTING = "fhis_debug_setting";
    private static final String FHIS_DEBUG_MODE = "fhis_debug_mode";
    private static final String DS_DEBUG_MODE = "ds_debug_mode";
    private static final String LAST_DEMETER_UPLOAD = "last_demeter_upload";
    private static final String LAST_SUCCESSFUL_ACT_TOKEN = "last_successful_act_token";
    
    private static final String LAST_DB_MAINTENANCE_TS = "last_db_maintenance_ts";
    private static final String CLIENT_BASE_VERSION = "client_base_version";
    private static final String FIRST_LAUNCH_DONE_FLAG = "FirstLaunchDone";
    private static final String PRE_SUSPENSION_STATE = "pre_suspension_state";
    private static final String WIFI_IP_REPORTING = "wifi_ip_reporting";
    private static final String ACA_MIGRATION_ATTEMPT_TS = "aca_migration_attempt_ts";
    private static final String ACA_SUSPEND_BACKOFF_INDEX = "aca_suspend_index";
    private static final String DEVICE_STATUS = "device_status";
    private static final String THEMIS_PROBE_CACHE_TS = "THEMIS_PROBE_CACHE_TS";

    /**
     * Returned by getClientID while the activated state is 0 (NOT_ACTIVATED), in place of whatever
     * id is stored.
     */
    public static final String ANONYMIZE_DIALER_ID = "00001";
    /**
     * Read back whenever no dialer id is stored; isDefaultClientId and getValidClientId both treat
     * this value as having no id at all.
     */
    public static final String DEFAULT_DIALER_ID = "00000";

    /**
     * Public so other code reads the same entry; the static setClientID writes it through the
     * default preferences of any context it is given.
     */
    public static final String DIALER_ID = "dialerId";
    public static final String ACTIVE_PREFERENCE_PROFILE_ID = "preference_profile_id";
    private static final String GUID = "GUID";
    private static final String SDK_BASE_VERSION = "sdk_base_version";

    /**
     * The preferred list and the extended exclusive list are stored as colon-joined Base64 tokens,
     * each in its own file, while the older exclusive list under EXCLUSIVE_NETWORKS is a JSON
     * array string in a third file.
     */
    private static final String PREFERRED_NETWORKS = "preferred_networks";
    private static final String PREFERRED_FILENAME = "preferred_pref";
    private static final String EXCLUSIVE_NETWORKS = "exclusiveNetworks";
    private static final String EXCLUSIVE_FILENAME = "exclusivesPref";

    private static final String EXCLUSIVE_NETWORKS_EX = "exclusiveNetworksEx";
    private static final String EXCLUSIVE_FILENAME_EX = "exclusivesPrefEx";

    private static final String ONNET_SUCCESS_COUNTER = "onnet_success_counter";
    private static final String ONNET_FAILURE_COUNTER = "onnet_failure_counter";

    private static final String ONNET_SUCCESS_MAC_ADDRS = "onnet_success_mac_addrs";
    private static final String ONNET_FAILURE_MAC_ADDRS = "onnet_failure_mac_addrs";

    /**
     * Separates Base64 tokens in the token lists; the standard Base64 alphabet has no colon, so a
     * token can never contain the separator.
     */
    private static final String DELIMITER = ":";

    public static final String LAST_UPDATE = "lastupdate";
    /**
     * Used by getProfileUpdate in the default time zone, whereas LAST_UPDATE_DATE_FORMAT is used
     * by getLastProfileUpdate in GMT.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";
    public static final String LAST_UPDATE_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

    /**
     * Holds one JSON object that carries both the per-error-code BSSID arrays under errorCode and
     * the top-level retryCount member.
     */
    private static final String ERRORCODE_BSSID = "errorcode_bssid";
    private static final String ACA_REISSUE_ATTEMPT_TS = "aca_reissue_attempt_ts";

    private static final String RTN_KEY = "rtn_key";
    private static final String RTN_KEY_DIALERCOUNTER = "rtn_key_dialercounter";
    private static final String RTN_KEY_META = "rtn_key_meta";
    private static final String ENTROPY_FOR_RTN = "entropy_string";

    private static final String PERFORMING_SILENT_PROVISION = "performing_silent_provision";

    private static final String REFERRER_ACTIVATION_TOKEN = "referrer_activation_token";

    /**
     * Bundle key under which the retrieved id travels inside HMSG_RECEIVED_CLIENT_ID messages;
     * clearSdkPrefs also removes a store entry of the same name.
     */
    private static final String DIALER_DATA_KEY = "dialer_data_key";

    private static final String SDK_KEY = "sdk_key";

    private static final String AD_RECORD_POST_STATUS = "AD_RECORD_POST_STATUS";

    private static final String CELLULAR_RX_KEY = "cellular_rx";
    private static final String CELLULAR_TX_KEY = "cellular_tx";
    private static final String WIFI_RX_KEY = "wifi_rx";
    private static final String WIFI_TX_KEY = "wifi_tx";
    private static final String JSON_LOG_DNCS = "json_log_dncs";

    private static final String SESSION_LIMIT_TIMEOUT = "session_limit_timeout";

    /**
     * Message codes for PreferencesHandler: 1 starts a retrieval on the main thread, 2 delivers a
     * retrieved id for saving.
     */
    private static final int HMSG_RETRIEVE_CLIENT_ID = 1;
    private static final int HMSG_RECEIVED_CLIENT_ID = 2;

    /**
     * The fields from here to mAdRecordJson are loaded by the constructor and kept in step by
     * their setters; clearPrefs, clearSdkPrefs and direct edits to the store do not reset them, so
     * they keep the old values until a setter runs.
     */
    private boolean mIsClientActive;
    private boolean mIsConfigUpdated;
    private int mAppDataVersion;
    private int mAppActivatedState;
    private String mNotificationUUID;
    private String mAdRecordJson;

    /**
     * These three are not loaded by the constructor, so each starts false in a new process until
     * its setter runs, whatever the store holds.
     */
    private boolean mShowFHISDebugSetting;
    private boolean mFHISDebugSettingsON;
    private boolean mDSDebugSetting;

    private boolean mSimulateEclair;
    private boolean mSimulateWifiOnly;

    /**
     * Only ever set to true, by isWiFiOnly when the phone type is PHONE_TYPE_NONE, and never set
     * back.
     */
    private boolean isWifiOnly;
    private final SharedPreferences mDefaultSharedPreferences;
    /**
     * Created lazily by getInstance and never replaced during the process.
     */
    private static ApplicationPrefs mInstance;
    private Context mContext;

    public enum EnumClientIdState
    {
        INIT, RETRIEVING_CLIENT_ID, RECEIVED_CLIENT_ID
    };

    /**
     * Static; the value moves from INIT to RETRIEVING_CLIENT_ID inside retrieveClientID's
     * synchronized block, and any later change comes only through the setState callback handed to
     * DialerIdRetriever.
     */
    private static EnumClientIdState mClientIdState = EnumClientIdState.INIT;

    /**
     * Built lazily by getHandler with the first context it receives, then shared by every later
     * call.
     */
    private static PreferencesHandler mHandler;

    /**
     * Lazy creation without synchronization; the context of the first call is kept for the process
     * and contexts passed later are ignored.
     */
    public static ApplicationPrefs getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new ApplicationPrefs(context);
        }

        return mInstance;
    }

    /**
     * Reads the cached values once from the default shared preferences of the given context; later
     * reads of those values go to the fields.
     */
    private ApplicationPrefs(Context context)
    {
        mContext = context;
        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSimulateEclair = mDefaultSharedPreferences.getBoolean(SIMULATE_ECLAIR, false);
        mSimulateWifiOnly = mDefaultSharedPreferences.getBoolean(SIMULATE_WIFI_ONLY, false);
        mIsClientActive = mDefaultSharedPreferences.getBoolean(CLIENT_ACTIVATED, false);
        mIsConfigUpdated = mDefaultSharedPreferences.getBoolean(CONFIG_UPDATED, false);
        mAppDataVersion = mDefaultSharedPreferences.getInt(APP_DATA_VERSION_CODE, 0);
        mAppActivatedState = mDefaultSharedPreferences.getInt(ACTIVATED_STATE, 0);
        mNotificationUUID = mDefaultSharedPreferences.getString(NOTIFICATION_UUID, null);
        mAdRecordJson = mDefaultSharedPreferences.getString(AD_RECORD_POST_STATUS, null);
    }

    /**
     * A device whose telephony phone type is PHONE_TYPE_NONE flips the cached flag to true for the
     * rest of this instance's life, and the persisted simulation flag set by simulate() forces the
     * same true result on any device.
     */
    public boolean isWiFiOnly()
    {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
        {
            isWifiOnly = true;
        }
        return isWifiOnly || mSimulateWifiOnly; // Currently WifiOnly can be simulated for testing
        // with android devices.
    }

    /**
     * A first call with no stored timestamp records the current time and returns false, so the
     * first maintenance falls due a day after first use. Example: stored at T, a call at T plus 25
     * hours returns true, and keeps returning true until setLastDbMaintenanceTs records a new
     * time.
     */
    public boolean isDbMaintenanceRequired()
    {
        long lastMaintenanceTs = mDefaultSharedPreferences.getLong(LAST_DB_MAINTENANCE_TS, 0);
        if (lastMaintenanceTs == 0)
            setLastDbMaintenanceTs();

        // maintenance is due once a day
        return lastMaintenanceTs > 0
                && System.currentTimeMillis() - lastMaintenanceTs > 86400000L;
    }

    /**
     * Callers invoke this after running maintenance; isDbMaintenanceRequired sets the timestamp
     * only when it is 0 and never advances it afterwards.
     */
    public void setLastDbMaintenanceTs()
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(LAST_DB_MAINTENANCE_TS, System.currentTimeMillis());
        editor.commit();
    }

    public String getLastBundleExtracted()
    {
        // An empty string means no bundle version has been recorded yet.
        return mDefaultSharedPreferences.getString(LAST_BUNDLE_EXTRACTED, "");
    }

    public void setLastBundleExtracted(String bundleVersion)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putString(LAST_BUNDLE_EXTRACTED, bundleVersion);
        editor.commit();
        Log.i(TAG, "setLastBundleExtracted: " + bundleVersion);
    }

    /**
     * Returns only the simulation flag set by simulate(); no platform version check is made here.
     */
    public boolean isPreFroyo()
    {
        return mSimulateEclair;
    }

    /**
     * Fields and store are updated together so the simulation survives a restart, since the
     * constructor reloads both keys.
     */
    public void simulate(boolean wifiOnly, boolean eclair)
    {
        mSimulateWifiOnly = wifiOnly;
        mSimulateEclair = eclair;

        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(SIMULATE_WIFI_ONLY, wifiOnly);
        editor.putBoolean(SIMULATE_ECLAIR, eclair);
        editor.commit();
    }

    public void setConfigUpdated(boolean configUpdatedFlag)
    {
        mIsConfigUpdated = configUpdatedFlag;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(CONFIG_UPDATED, configUpdatedFlag);
        editor.commit();

    }

    /**
     * Reads only the cached field, which the constructor and setConfigUpdated keep equal to the
     * stored value.
     */
    public boolean isConfigUpdated()
    {
        return mIsConfigUpdated;
    }

    @Deprecated
    public void setClientActivated(boolean clientActivatedFlag)
    {
        mIsClientActive = clientActivatedFlag;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(CLIENT_ACTIVATED, clientActivatedFlag);
        editor.commit();
    }

    public boolean isClientActivated()
    {
        return mIsClientActive;
    }

    @Deprecated
    public void setAppDataVersionCode(int versionCode)
    {
        mAppDataVersion = versionCode;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putInt(APP_DATA_VERSION_CODE, versionCode);
        editor.commit();
    }

    @Deprecated
    public int getAppDataVersionCode()
    {
        return mAppDataVersion;
    }

    /*
     * Persists the application activated state.
     */
    public void setActivatedState(int state)
    {
        // Logs the readable name first; values outside 0 to 3 log as ? but are still cached and
        // stored unchanged.
        Log.i(TAG, "setActivatedState=" + getAppActivatedStateString(state));
        mAppActivatedState = state;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putInt(ACTIVATED_STATE, state);
        editor.commit();
    }

    public int getAppActivatedState()
    {
        return mAppActivatedState;
    }

    /**
     * Snapshots the cached activated state for restorePreSuspensionState, which writes it back
     * through setActivatedState. Calling this after the state has already become 3 stores 3.
     */
    public void savePreSuspensionState()
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putInt(PRE_SUSPENSION_STATE, mAppActivatedState);
        editor.commit();
    }

    public void restorePreSuspensionState()
    {
        // in case there is no record for PRE_SUSPENSION_STATE, it will be set to ACTIVATED_DEFAULT
        int preSuspensionState = mDefaultSharedPreferences.getInt(PRE_SUSPENSION_STATE, 1);
        // Going through setActivatedState updates the cached field and logs the restored name, not
        // just the store.
        setActivatedState(preSuspensionState);
    }

    public int getPreSuspensionState()
    {
        // Uses the same default of 1 as restorePreSuspensionState when nothing was saved.
        return mDefaultSharedPreferences.getInt(PRE_SUSPENSION_STATE, 1);
    }

    public void setLastDemeterUploadTime(long timeStamp)
    {
        // only stored while suspended
        if (mAppActivatedState == 3)
        {
            SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
            editor.putLong(LAST_DEMETER_UPLOAD, timeStamp);
            editor.commit();
        }
    }

    /**
     * Returns 0 when nothing was stored, which includes the case where every earlier set call
     * happened outside the suspended state.
     */
    public long getLastDemeterUploadTime()
    {
        return mDefaultSharedPreferences.getLong(LAST_DEMETER_UPLOAD, 0);
    }

    /**
     * Maps the activated-state int to a name by array index. Example: 2 gives ACTIVATED_COMPLETE
     * and 3 gives ACTIVATED_SUSPENDED, while -1 or 4 fall outside the array bounds and give ?.
     */
    public static String getAppActivatedStateString(int activatedState)
    {
        String activatedStateStrings[] = new String[] { "NOT_ACTIVATED", "ACTIVATED_DEFAULT",
                "ACTIVATED_COMPLETE", "ACTIVATED_SUSPENDED" };
        return activatedState >= 0 && activatedState < activatedStateStrings.length ? activatedStateStrings[activatedState]
                : "?";
    }

    /**
     * Returns the in-memory flag only; a value stored by an earlier process is not read back.
     */
    public boolean isFhisDebugModeON()
    {
        return mFHISDebugSettingsON;
    }

    public void setFhisDebugModeON(boolean status)
    {
        mFHISDebugSettingsON = status;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(FHIS_DEBUG_MODE, mFHISDebugSettingsON);
        editor.commit();
    }

    /**
     * Persists whether the FHIS debug setting is shown; showFhisDebugSettings returns only the
     * in-memory copy set here.
     */
    public void showFhisDebugSetting(boolean status)
    {
        mShowFHISDebugSetting = status;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(FHIS_DEBUG_SETTING, status);
        editor.commit();
    }

    public void setDSDebugMode(boolean status)
    {
        mDSDebugSetting = status;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(DS_DEBUG_MODE, status);
        editor.commit();
    }

    /**
     * Returns the in-memory copy set by setDSDebugMode in this process.
     */
    public boolean isDSDebugModeON()
    {
        return mDSDebugSetting;
    }

    public boolean showFhisDebugSettings()
    {
        return mShowFHISDebugSetting;
    }

    public String getDeviceId()
    {
        // Null when no GUID has been stored; clearSdkPrefs removes it.
        return mDefaultSharedPreferences.getString(GUID, null);
    }

    public void setDeviceId(String guid)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putString(GUID, guid);
        editor.commit();
    }

    /**
     * True only when the stored id equals DEFAULT_DIALER_ID, which is also what a missing entry
     * reads as; a stored id that is present but invalid returns false here.
     */
    public boolean isDefaultClientId()
    {
        boolean defaultClientId = false;
        String clientId = mDefaultSharedPreferences.getString(DIALER_ID, DEFAULT_DIALER_ID);
        if (clientId.equals(DEFAULT_DIALER_ID))
        {
            defaultClientId = true;
            Log.i(TAG, "client id not available");
        }

        return defaultClientId;
    }

    /**
     * The result depends on the activated state: 0 returns ANONYMIZE_DIALER_ID, 1 returns the
     * secured device id, and 2, 3 or any other value return the stored id. In state 2 a default or
     * invalid stored id also triggers a reissue event or a retrieval, but the stored value is
     * still returned now, and the real id arrives later through the received-id broadcast and
     * event.
     */
    public String getClientID()
    {
        String clientId = mDefaultSharedPreferences.getString(DIALER_ID, DEFAULT_DIALER_ID);
        // Holds the activated state that picks the branch below.
        int defaultBundle = getAppActivatedState();

        // Without a valid dialer id on a completely activated client a retrieval is
        // started; otherwise the secured device id or the anonymized id is returned,
        // depending on the activated state
        if ((isDefaultClientId() || !DialerIdRetriever.isValidDialerId(clientId))
                && defaultBundle == 2)
        {
            // Clients holding auto-assigned credentials broadcast a reissue request instead of
            // posting a dialer id retrieval.
            if ((UserPref.getInstance(mContext).isAutoAssignedCredentials()))
            {
                Log.i("Client has ACA creds, but client is retrieving dialer id- sending re-issue request");
                EventCenter.getInstance().broadcast(new OMRequestAcaReissueEvent());
            }
            else
            {
                // schedule a retrieval of dialerid
                getHandler(mContext).sendMessage(HMSG_RETRIEVE_CLIENT_ID);
                Log.i(TAG, "Getting dialer id from server.");
            }
        }
        else if (defaultBundle == 1)
        {
            clientId = DeviceInfo.getSecuredDeviceId(mContext);
        }
        else if (defaultBundle == 0)
        {
            clientId = ANONYMIZE_DIALER_ID;
        }

        return clientId;
    }

    /**
     * Static so the handler can save without an instance; it opens the default preferences of the
     * given context, the same store the singleton reads. No cached field changes, and getClientID
     * rereads the store on every call.
     */
    public static void setClientID(final Context context, final String clientId)
    {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putString(DIALER_ID, clientId);
        editor.commit();
    }

    public void setActivePreferenceProfileIdID(final String id)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putString(ACTIVE_PREFERENCE_PROFILE_ID, id);
        editor.commit();
    }

    public String getActivePreferenceProfileIdID()
    {
        // Null when no profile id has been stored.
        return mDefaultSharedPreferences.getString(ACTIVE_PREFERENCE_PROFILE_ID, null);
    }

    /**
     * Wraps one static Handler on the main looper, so messages sent from any thread are handled on
     * the main thread; both starting a retrieval and saving a received id run there.
     */
    private static class PreferencesHandler
    {
        /**
         * Static, so each new PreferencesHandler replaces the context the shared Handler uses;
         * getHandler builds only one, so in practice it is the first context passed.
         */
        private static Context mContext;

        /**
         * Created at class initialization, before any constructor runs; messages reach it only
         * through a constructed PreferencesHandler, so mContext is set by the time handleMessage
         * runs.
         */
        static Handler mHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case HMSG_RETRIEVE_CLIENT_ID:
                    // Goes through getInstance, so the work uses the singleton and its stored
                    // context even when this class's mContext differs.
                    ApplicationPrefs.getInstance(mContext).retrieveClientID();
                    break;
                case HMSG_RECEIVED_CLIENT_ID:
                    // The id that handleReceivedDialerId in retrieveClientID packed into the
                    // message bundle.
                    String clientId = msg.getData().getString(DIALER_DATA_KEY);
                    // Null or empty ids are dropped silently: nothing is saved and neither the
                    // broadcast nor the event is sent.
                    if (!StringUtil.isNullOrEmpty(clientId))
                    {
                        // Save clientId to shared prefs
                        setClientID(mContext, clientId);
                        // The id is saved before either announcement, so receivers of the local
                        // broadcast and of OMClientIDReceivedEvent can read the new id from the
                        // store.
                        Intent i = new Intent();
                        i.setAction("com.iPass.OpenMobile.ClientIDReceived");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                        Log.i(TAG, String.format("Retrieved dialer ID [%s]", clientId));
                        EventCenter.getInstance().broadcast(new OMClientIDReceivedEvent(clientId));
                    }

                    break;
                }

                super.handleMessage(msg);
            }
        };

        public PreferencesHandler(Context context)
        {
            mContext = context;
        }

        void sendMessage(int what)
        {
            mHandler.sendEmptyMessage(what);
        }

        void sendMessage(Message msg)
        {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Lazy static holder: the first context wins and the same handler serves every later call from
     * any instance.
     */
    private PreferencesHandler getHandler(Context context)
    {
        if (mHandler == null)
        {
            mHandler = new PreferencesHandler(context);
        }

        return mHandler;
    }

    /**
     * Runs on the main thread when HMSG_RETRIEVE_CLIENT_ID arrives. While the state is
     * RETRIEVING_CLIENT_ID or RECEIVED_CLIENT_ID it returns at once, so only a setState call from
     * the retriever back to INIT allows another attempt in this process.
     */
    private void retrieveClientID()
    {
        synchronized (this)
        {
            // is a dialer id request in progress
            if (mClientIdState == EnumClientIdState.RETRIEVING_CLIENT_ID
                    || mClientIdState == EnumClientIdState.RECEIVED_CLIENT_ID)
            {
                Log.i(TAG, "state: " + mClientIdState.toString());
                return;
            }

            // Set before the URL check and before the request is built, so any further retrieve
            // message handled meanwhile returns early.
            mClientIdState = EnumClientIdState.RETRIEVING_CLIENT_ID;
            // An empty or null URL skips the request and only logs an error.
            String dialerIdURL = Config.getInstance(mContext).getDialerIdUrl();
            if (!StringUtil.isNullOrEmpty(dialerIdURL))
            {
                // building query string for dialer id request.
                StringBuilder requestParams = new StringBuilder();

                // Each AppendRequestParam call adds key=value, joined by &. Example: a locale of
                // en_US and a model of Pixel 7 produce lang=en_US first and later &model=Pixel+7
                // after URL encoding.
                AppendRequestParam(requestParams, "lang",
                        Locale.getDefault().toString());
                AppendRequestParam(requestParams, "targetclass",
                        mContext.getString(R.string.target_class));
                AppendRequestParam(requestParams, "targetplatform",
                        "Android");
                AppendRequestParam(requestParams, "prodname",
                        mContext.getString(R.string.entity_name));
                AppendRequestParam(requestParams, "prodversion",
                        mContext.getString(R.string.ipass_internal_version_number));
                AppendRequestParam(requestParams, "guid",
                        DeviceInfo.getSecuredDeviceId(mContext));
                AppendRequestParam(requestParams, "profile",
                        Config.getInstance(mContext).getProfileID());
                AppendRequestParam(requestParams, "customer",
                        Config.getInstance(mContext).getCompanyID());
                // Only manufacturer and model are XML-escaped. Every value is URL-encoded by
                // AppendRequestParam before it goes into the query string.
                AppendRequestParam(requestParams, "manufacturer",
                        StringUtil.XmlEscape(Build.MANUFACTURER));
                AppendRequestParam(requestParams, "model",
                        StringUtil.XmlEscape(Build.MODEL));
                // A null activation email becomes the literal text null, because
                // AppendRequestParam runs String.valueOf before encoding.
                AppendRequestParam(requestParams, "emailaddress",
                        UserPref.getInstance(mContext).getActivationEmail());

                // Built with the base URL, a content type and the ACA key resource; the full URL
                // with its query string is passed separately to getDialerId.
                DialerIdRetriever dialerIdRetriever = new DialerIdRetriever(dialerIdURL, "application/text",
                        mContext.getResources().getString(R.string.aca_key_value));

                // The anonymous IDialerIdMgr lets the retriever read and set the shared state,
                // hand back a result and read the current id; handleReceivedDialerId only posts a
                // message, so the saving happens on the main thread.
                dialerIdRetriever.getDialerId(dialerIdURL + "?" + requestParams.toString(),
                        0, new DialerIdRetriever.IDialerIdMgr()
                        {

                            @Override
                            public void setState(EnumClientIdState state)
                            {
                                mClientIdState = state;
                            }

                            @Override
                            public EnumClientIdState getState()
                            {
                                return mClientIdState;
                            }

                            @Override
                            public void handleReceivedDialerId(String clientId)
                            {
                                // Packs the id under DIALER_DATA_KEY for the
                                // HMSG_RECEIVED_CLIENT_ID case of the handler.
                                Message msg = new Message();
                                msg.what = HMSG_RECEIVED_CLIENT_ID;
                                Bundle bundle = new Bundle();
                                bundle.putString(DIALER_DATA_KEY, clientId);
                                msg.setData(bundle);
                                getHandler(mContext).sendMessage(msg);
                            }

                            @Override
                            public String getDialerId()
                            {
                                // In state 2 with no valid id, getClientID may post another
                                // retrieve message, which the state guard turns away while the
                                // state is RETRIEVING_CLIENT_ID.
                                return getClientID();
                            }
                        });
            }
            else
            {
                Log.e(TAG, "invalid dialer id URL");
            }
        }
    }

    /**
     * URL-encodes the value as UTF-8 and appends key=value, putting & in front only when the
     * builder already holds text. Keys are not encoded. A null value is first turned into the text
     * null by String.valueOf, and if UTF-8 were unsupported the raw text would be appended
     * instead.
     */
    private void AppendRequestParam(StringBuilder stringBuilder, String key, String value)
    {
        String encodedValue;
        try
        {
            encodedValue = URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            encodedValue = String.valueOf(value);
        }
        String param = String.format("%s=%s", key, encodedValue);
        if (stringBuilder.length() != 0)
        {
            stringBuilder.append("&" + param);
        } else
        {
            stringBuilder.append(param);
        }
    }

    /**
     * Unlike getClientID, ignores the activated state and never starts a retrieval; returns null
     * for the default id or a stored id that DialerIdRetriever rejects.
     */
    public String getValidClientId()
    {
        String clientId = mDefaultSharedPreferences.getString(DIALER_ID, DEFAULT_DIALER_ID);
        if (clientId.equals(DEFAULT_DIALER_ID) || !DialerIdRetriever.isValidDialerId(clientId))
        {
            clientId = null;
            Log.i(TAG, "client id not available");
        }
        return clientId;
    }

    public boolean isDefaultBundle()
    {
        // Read from a build resource, not from the preferences.
        return mContext.getResources().getBoolean(R.bool.default_bundle);
    }

    /**
     * Clears all app data
     */
    public void clearPrefs()
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public void clearPreferredNetworksPref()
    {
        // Clears only the separate preferred-list file; the default store is untouched.
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERRED_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public void clearJsonLogPrefStore()
    {
        // Clears the JSON log file, which also resets the three log counters to their default of
        // 0.
        SharedPreferences prefs = mContext.getSharedPreferences(JSON_LOG_PREF_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Clears the SDK prefs
     */
    public void clearSdkPrefs()
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();

        editor.remove(SIMULATE_ECLAIR);
        editor.remove(SIMULATE_WIFI_ONLY);

        editor.remove(CLIENT_ACTIVATED);
        editor.remove(CONFIG_UPDATED);
        editor.remove(APP_DATA_VERSION_CODE);
        editor.remove(ACTIVATED_STATE);
        editor.remove(NOTIFICATION_UUID);

        editor.remove(SHOW_ACCOUNT_SETTINGS);
        editor.remove(ACA_MIGRATION_ATTEMPT_TS);
        editor.remove(ACTIVE_PREFERENCE_PROFILE_ID);
        editor.remove(CFC_REGCHECK_TS);
        editor.remove(CLIENT_BASE_VERSION);
        editor.remove(DIALER_ID);

        editor.remove(GUID);
        editor.remove(PERFORMING_SILENT_PROVISION);
        editor.remove(HSF_GOOGLE_API_KEY);
        editor.remove(JSON_LOG_DNCS);
        editor.remove(LAST_BUNDLE_EXTRACTED);
        editor.remove(LAST_DEMETER_UPLOAD);
        editor.remove(LAST_ONNET_SENT_CAL);
        editor.remove(LAST_SUCCESSFUL_ACT_TOKEN);
        editor.remove(LAST_UPDATE);

        editor.remove(NOTIFICATION_UUID);
        editor.remove(ONNET_SUCCESS_COUNTER);
        editor.remove(ONNET_FAILURE_COUNTER);
        editor.remove(ONNET_SUCCESS_MAC_ADDRS);
        editor.remove(ONNET_FAILURE_MAC_ADDRS);
        editor.remove(SDK_BASE_VERSION);

        editor.remove(APP_VERSION_CODE);
        editor.remove(CERT_SUFFIX);
        editor.remove(THEMIS_PROBE_CACHE_TS);
        editor.remove(SHOW_ACCOUNT_SETTINGS);
        editor.remove(LAST_DB_MAINTENANCE_TS);

        editor.remove(FIRST_LAUNCH_DONE_FLAG);

        editor.remove(WIFI_IP_REPORTING);
        editor.remove(PRE_SUSPENSION_STATE);

        editor.remove(DIALER_DATA_KEY);
        editor.remove(FHIS_DEBUG_SETTING);
        editor.remove(FHIS_DEBUG_MODE);
        editor.remove(DS_DEBUG_MODE);

        editor.remove("dialerCounter");
        editor.remove("old_logs_deleted");
        editor.remove("ACAMigrated");
        editor.remove("AutoAssigned");
        editor.remove("UserSelected");
        editor.remove("CRED_TYPE");
        editor.remove("cred_verified");
        editor.remove("prefix");
        editor.remove("passwd");
        editor.remove("ACTIVATION_EMAIL");
        editor.remove("username");
        editor.remove("temp_prefix");
        editor.remove("temp_username");
        editor.remove("temp_passwd");
        editor.remove("temp_domain");
        editor.remove("cred_state");
        editor.remove("savepwd");
        editor.remove("auto_connect");
        editor.remove("auto_connect_new");
        editor.remove("timestamp");
        editor.remove("usage_start_date");
        editor.remove("mds_usage_warning");
        editor.remove("mds_usage_limit");
        editor.remove("mds_usage_unit");
        editor.remove("report_interval");
        editor.remove("pin");
        editor.remove("email");
        editor.remove("profile_id");
        editor.remove("scan_notify_enable_state");
        editor.remove("scan_notify_snooze_state");
        editor.remove("next_scan_notify_time");
        editor.remove("white_list_db");
        editor.remove("hotspot_distance_unit");
        editor.remove("hotspot_offline_data_on");
        editor.remove("hsf_site_type_filter");
        editor.remove("last_search_hsf_preview_time");
        editor.remove("offline_download_status");
        editor.remove("offline_regions_status");
        editor.remove("offline_update_retry_hours");
        editor.remove("whats_new_display_launch");
        editor.remove("registration_id");
        editor.remove("settings_language");
        editor.remove("auth_check_result");
        editor.remove("previous_auth_check_result");
        editor.remove("previous_auth_check_NAI");
        editor.remove("vpn_pref");
        editor.remove("themis_min_threshold_ps");
        editor.remove("credentials_checked");
        editor.remove("internet_detection");
        editor.remove("app_version");
        editor.remove("using wifi_a.db");
        editor.remove("debugging");
        editor.remove("log_level");
        editor.remove("null");
        editor.remove("test_profile");
        editor.remove("launch_time");
        editor.remove("using blnwrk_a.db");
        editor.remove("all_notify_enable_state");
        editor.remove("important_notify_enable_state");
        editor.remove("using false_networks_a.db");
        editor.remove("using hotspot_a.db");
        editor.remove("appVersion");
        editor.remove("iseel_keys_valid");
        editor.remove("credentials_checked_remaining_retry");
        editor.remove("credentials_verified_time");
        editor.remove("probe_dialer_counter");

        editor.remove("vpn_app_permission");
        editor.remove("vpn_mode");
        editor.remove("vpn_location");


        editor.remove("ThemisDnsAPQueryLastCallTime");
        editor.remove("ThemisDnsAPQueryTtml");
        editor.remove("ThemisRestAPQueryLastCallTime");
        editor.remove("ThemisRestAPQueryTtml");

        editor.remove(ERRORCODE_BSSID);
        editor.remove(ACA_SUSPEND_BACKOFF_INDEX);
        editor.remove(DEVICE_STATUS);
        editor.remove(ACA_REISSUE_ATTEMPT_TS);

        // One commit writes all the removals above together, before UserPref is cleared.
        editor.commit();

        // Clear account preferences
        UserPref.getInstance(mContext).clearUserCredData();
        UserPref.getInstance(mContext).clearDomain();
        UserPref.getInstance(mContext).clearPassword();
        // Removes the Themis entropy, key and uuid, which the list above does not include.
        deleteThemisKey();
    }

    public void setClientBaseVersion(int baseVersion)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putInt(CLIENT_BASE_VERSION, baseVersion);
        editor.commit();
    }

    public int getClientBaseVersion()
    {
        return mDefaultSharedPreferences.getInt(CLIENT_BASE_VERSION, 0);
    }

    public long getLastUpdate()
    {
        // Milliseconds since the epoch; 0 means never updated, which both formatting methods turn
        // into an empty string.
        return mDefaultSharedPreferences.getLong(LAST_UPDATE, 0);
    }

    public void setLastUpdate(long timeInMillis)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(LAST_UPDATE, timeInMillis);
        editor.commit();
    }

    /**
     * Formats the last update in GMT with LAST_UPDATE_DATE_FORMAT. Example: a stored 86400000
     * gives 01/02/1970 00:00:00, and a stored 0 gives an empty string.
     */
    public String getLastProfileUpdate()
    {
        String lastUpdate = "";
        long updateMillis = getLastUpdate();

        if (updateMillis == 0)
            return "";

        Date date = new Date(updateMillis);
        SimpleDateFormat simpleDate = new SimpleDateFormat(LAST_UPDATE_DATE_FORMAT);
        simpleDate.setTimeZone(TimeZone.getTimeZone("GMT")); // Last update
        // displayed is GMT
        date.toGMTString();
        lastUpdate = simpleDate.format(date);
        return lastUpdate;
    }

    @Override
    public String toString()
    {
        // Calls getSecuredDeviceId each time the text is built.
        return String.format("### ApplicationPrefs\n" + "ActivatedState=%s Guid=%s DefaultBundle=%s\n",
                getAppActivatedStateString(getAppActivatedState()), DeviceInfo.getSecuredDeviceId(mContext),
                isDefaultBundle());
    }

    public boolean getWarned(int bucket)
    {
        // Per-bucket flag stored under a key built from the bucket number; false when never set.
        return mDefaultSharedPreferences.getBoolean(getWarnedKey(bucket), false);
    }

    public void setWarned(int bucket, boolean warned)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(getWarnedKey(bucket), warned);
        editor.commit();
    }

    private String getWarnedKey(int bucket)
    {
        // Example: bucket 2 gives the key UsageCapWarned2.
        return String.format("UsageCapWarned%d", bucket);
    }

    /**
     * Reads, increments, writes and returns: the first call returns 1, the next 2, and so on. The
     * counter survives restarts until clearSdkPrefs or clearPrefs removes CERT_SUFFIX.
     */
    public long getSuffix()
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        long suffix = mDefaultSharedPreferences.getLong(CERT_SUFFIX, 0);
        suffix++;

        editor.putLong(CERT_SUFFIX, suffix);

        editor.commit();
        return suffix;
    }

    /**
     * Parses the JSON array string from the older exclusives file, defaulting to an empty array; a
     * parse error is logged and the entries collected before it are returned.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public List<String> retriveExclusiveNetworks()
    {
        Log.i(TAG, "retriveExclusiveNetworks()");
        List<String> list = new ArrayList<String>();
        SharedPreferences prefs = mContext.getSharedPreferences(EXCLUSIVE_FILENAME, Context.MODE_PRIVATE);

        String exclusiveList = prefs.getString(EXCLUSIVE_NETWORKS, "[]");
        try
        {
            JSONArray jarry = new JSONArray(exclusiveList);
            for (int i = 0; i < jarry.length(); ++i)
            {
                list.add(jarry.getString(i));
            }
        } catch (JSONException e)
        {
            Log.e(TAG, "retriveExclusiveNetwork exception to parse");
        }
        Log.i(TAG, "exclusivelist: " + list.toString());
        return list;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public void deleteExclusiveNetworks(final String ssid)
    {
        Log.i(TAG, "deleteExclusiveNetworks(" + ssid + ")");
        List<String> list = new ArrayList<String>();
        SharedPreferences prefs = mContext.getSharedPreferences(EXCLUSIVE_FILENAME, Context.MODE_PRIVATE);

        String exclusiveList = prefs.getString(EXCLUSIVE_NETWORKS, "[]");
        try
        {
            JSONArray jarry = new JSONArray(exclusiveList);
            for (int i = 0; i < jarry.length(); ++i)
            {
                list.add(jarry.getString(i));
            }

            // Look if matched item exists. Process if found item exists in
            // exludeList
            boolean found = false;
            String listItem = null;
            for (int i = 0; i < jarry.length(); ++i)
            {
                listItem = jarry.getString(i);
                if (listItem.equalsIgnoreCase(ssid))
                {
                    // Found matched item
                    found = true;
                    break;
                }
            }

            if (found == false)
            {
                // No exclude SSID exists.. return
                return;
            }
            // Remove item
            list.remove(listItem);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(EXCLUSIVE_NETWORKS, list.toString());
            Log.i(TAG, "exclusivelist: " + list.toString());
            editor.commit();

        } catch (JSONException e)
        {
            Log.e(TAG, "deleteExclusiveNetworks exception to parse");
        }
    }

    /**
     * Case-insensitive duplicate check: with Home stored, appending HOME returns without writing.
     * A new ssid goes to the end of the JSON array and the whole array is written back.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public void appendExclusiveNetwork(final String ssid)
    {
        Log.i(TAG, "appendExclusiveNetwork(" + ssid + ")");
        SharedPreferences prefs = mContext.getSharedPreferences(EXCLUSIVE_FILENAME, Context.MODE_PRIVATE);
        String exclusiveList = prefs.getString(EXCLUSIVE_NETWORKS, "[]");
        try
        {
            JSONArray jarry = new JSONArray(exclusiveList);
            // Check if already exists
            for (int i = 0; i < jarry.length(); ++i)
            {
                String listItem = jarry.getString(i);
                if (listItem.equalsIgnoreCase(ssid))
                    // Same SSID found in the existing exclude list
                    return;
            }

            jarry.put(ssid);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(EXCLUSIVE_NETWORKS, jarry.toString());
            Log.i(TAG, "exclusivelist: " + jarry.toString());
            editor.commit();
        } catch (JSONException e)
        {
            Log.e(TAG, "appendExclusiveNetwork exception to parse");
        }
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public void cleanExclusiveNetwork()
    {
        Log.i(TAG, "cleanExclusiveNetwork()");
        SharedPreferences prefs = mContext.getSharedPreferences(EXCLUSIVE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Resets the older list to an empty JSON array rather than removing the key.
        editor.putString(EXCLUSIVE_NETWORKS, "[]");
        editor.commit();
    }

    /**
     * Case-insensitive membership test; a malformed stored string is logged and counts as not
     * found.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public boolean foundInExclusivesPref(final String ssid)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(EXCLUSIVE_FILENAME, Context.MODE_PRIVATE);
        String exclusiveList = prefs.getString(EXCLUSIVE_NETWORKS, "[]");

        try
        {
            JSONArray jarry = new JSONArray(exclusiveList);
            for (int i = 0; i < jarry.length(); ++i)
            {
                String listItem = jarry.getString(i);
                if (listItem.equalsIgnoreCase(ssid))
                    // Found matched item
                    return true;
            }
        } catch (JSONException e)
        {
            Log.e(TAG, "foundInExclusivesPref exception to parse");
        }
        return false;
    }

    public void enableAccountSettings(boolean enableAccountSettings)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(SHOW_ACCOUNT_SETTINGS, enableAccountSettings);
        editor.commit();
    }

    public boolean isAccountSettingsEnabled()
    {
        // Defaults to true, so account settings stay enabled until disabled.
        return mDefaultSharedPreferences.getBoolean(SHOW_ACCOUNT_SETTINGS, true);
    }

    public String getLastOnNetSentCal()
    {
        // Returns new when nothing has been recorded.
        return mDefaultSharedPreferences.getString(LAST_ONNET_SENT_CAL, "new");
    }

    public void setLastOnNetSentCal(String date)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putString(LAST_ONNET_SENT_CAL, date);
        editor.commit();
    }

    /**
     * true selects the success counter and false the failure counter; both default to 0.
     */
    public int getOnNetCounter(boolean fOnNet)
    {
        final String CounterKey = fOnNet ? ONNET_SUCCESS_COUNTER: ONNET_FAILURE_COUNTER;
        return mDefaultSharedPreferences.getInt(CounterKey,0);
    }

    public void setOnNetCounter(boolean fOnNet, int val)
    {
        String CounterKey = fOnNet ? ONNET_SUCCESS_COUNTER: ONNET_FAILURE_COUNTER;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putInt(CounterKey, val);
        editor.commit();
    }

    /*
     * On-net mac addresses caching
     */
    public String getOnNetMacAddrs(boolean fOnNet)
    {
        final String MacAddrsKey = fOnNet ? ONNET_SUCCESS_MAC_ADDRS: ONNET_FAILURE_MAC_ADDRS;
        return mDefaultSharedPreferences.getString(MacAddrsKey, "");
    }

    public void setOnNetMacAddrs(boolean fOnNet, String macAddrs)
    {
        final String MacAddrsKey = fOnNet ? ONNET_SUCCESS_MAC_ADDRS: ONNET_FAILURE_MAC_ADDRS;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putString(MacAddrsKey, macAddrs);
        editor.commit();
    }

    /**
     * After removal the getter falls back to its empty-string default.
     */
    public void removeOnNetMacAddrs(boolean fOnNet)
    {
        final String MacAddrsKey = fOnNet ? ONNET_SUCCESS_MAC_ADDRS: ONNET_FAILURE_MAC_ADDRS;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.remove(MacAddrsKey);
        editor.commit();
    }

    /**
     * True until setFirstLaunchDone stores the flag; removing the flag through
     * clearFirstLaunchFlag, clearSdkPrefs or clearPrefs makes it true again.
     */
    public boolean isFirstLaunch()
    {
        boolean fFirstLaunch = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        fFirstLaunch = !mDefaultSharedPreferences.getBoolean(FIRST_LAUNCH_DONE_FLAG, false);
        return fFirstLaunch;
    }

    public void setFirstLaunchDone()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(FIRST_LAUNCH_DONE_FLAG, true);
        editor.commit();
    }

    public void clearFirstLaunchFlag()
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.remove(FIRST_LAUNCH_DONE_FLAG);
        editor.commit();
    }

    public int getStoredAppVersionCode()
    {
        // 0 when never stored; storeCurrentAppVersionCode writes the running package's versionCode
        // here.
        return mDefaultSharedPreferences.getInt(APP_VERSION_CODE, 0);
    }

    public void storeCurrentAppVersionCode()
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        // getVersionCode returns 0 when the package lookup fails, and that 0 is stored.
        editor.putInt(APP_VERSION_CODE, getVersionCode());
        editor.commit();
    }

    public String getHSFGoogleAPIKey()
    {
        return mDefaultSharedPreferences.getString(HSF_GOOGLE_API_KEY, "");
    }

    public void setHSFGoogleAPIKey(String googleKey)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putString(HSF_GOOGLE_API_KEY, googleKey);
        editor.commit();
    }

    public void setThemisKey(ThemisKey mThemisKey)
    {
        byte[] encKey = null;
        if (mThemisKey == null)
        {
            return;
        }

        // Reuses a stored entropy value when there is one; otherwise the no-argument
        // SharedKeyCrypto constructor is used.
        String entropyString = mDefaultSharedPreferences.getString(ENTROPY_FOR_THEMIS, null);
        // generate encryption key
        SharedKeyCrypto themisEncryption = null;
        if (entropyString == null)
        {
            themisEncryption = new SharedKeyCrypto();
        } else
        {
            themisEncryption = new SharedKeyCrypto(Base16.decode(entropyString));
        }

        if (themisEncryption.getSecretKey() != null)
        {
            encKey = themisEncryption.encrypt(Base16.decode(mThemisKey.get_key()));
        }

        // Even if encryption fails, the key is stored un-encrypted.
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        if (encKey != null)
        {
            String encKeyStr = Base16.encode(encKey);
            editor.putString(ENTROPY_FOR_THEMIS, Base16.encode(obfuscate(themisEncryption.getSecretKey())));
            editor.putString(THEMIS_KEY, encKeyStr);
        } else
        {
            Log.e(TAG, "failed to generate encryption key");
            // On this path the hex key is stored as received and no entropy entry is written;
            // getThemisKey returns such a key unchanged when no entropy entry exists.
            editor.putString(THEMIS_KEY, mThemisKey.get_key());
        }

        // The uuid is written on both paths.
        editor.putString(THEMIS_UUID, mThemisKey.get_uuid());
        editor.commit();

    }

    /**
     * All three entries go in one commit; afterwards getThemisKey returns null.
     */
    public void deleteThemisKey()
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();

        editor.remove(ENTROPY_FOR_THEMIS);
        editor.remove(THEMIS_KEY);
        editor.remove(THEMIS_UUID);
        editor.commit();
    }

    /**
     * Gets Themis with uuid
     *
     * @return ThemisKey object
     */
    public ThemisKey getThemisKey()
    {
        // With key, entropy and uuid all present it un-swaps the entropy, decrypts and returns the
        // hex key with its uuid, and a failed decryption returns null. With the entropy missing
        // but key and uuid present, the stored key is returned unchanged. Any other combination
        // returns null.
        ThemisKey themisKey = null;
        // The same default store as mDefaultSharedPreferences, fetched again here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String themisKeyStored = prefs.getString(THEMIS_KEY, null);
        String entropyForThemis = prefs.getString(ENTROPY_FOR_THEMIS, null);
        String themisUUID = prefs.getString(THEMIS_UUID, null);

        if (!(themisKeyStored == null || entropyForThemis == null || themisUUID == null))
        {
            SharedKeyCrypto themisKeyEncryption = new SharedKeyCrypto(obfuscate(Base16.decode(entropyForThemis)));
            if (themisKeyEncryption.getSecretKey() != null)
            {
                byte[] decBytes = themisKeyEncryption.decrypt(Base16.decode(themisKeyStored));
                if (decBytes != null)
                {
                    themisKeyStored = Base16.encode(decBytes);
                    themisKey = new ThemisKey(themisKeyStored, themisUUID);
                    return themisKey;
                }
            }
            // else failed to decrypt key
        }
        else if (!(themisKeyStored == null || themisUUID == null))
        {
            themisKey = new ThemisKey(themisKeyStored, themisUUID);
        }

        return themisKey;
    }

    // obfuscate the entropy key
    private static byte[] obfuscate(byte[] entroyKey)
    {
        //very basic obfuscation by swapping origin posistion
        int posistion1 = 5;
        int posistion2 = 0;
        byte temp = entroyKey[posistion1];
        entroyKey[posistion1] = entroyKey[posistion2];
        entroyKey[posistion2] = temp;
        return entroyKey;
    }

    /**
     * save the CFC registration check timestamp
     *
     * @param timestamp
     */
    public void saveCfcRegCheckTS(long timestamp)
    {
        // Non-positive timestamps are ignored, leaving the previous value in place.
        if (timestamp > 0)
        {
            SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
            editor.putLong(CFC_REGCHECK_TS, timestamp);
            editor.commit();
        }
    }

    /**
     * get the CFC registration check timestamp.
     */
    public long getCfcRegCheckTs()
    {
        // Returns 0 when no check has been recorded.
        return mDefaultSharedPreferences.getLong(CFC_REGCHECK_TS, 0);
    }

    /**
     * Rereads the store on each call and refreshes the cached field; a malformed UUID string is
     * logged and null is returned.
     */
    public UUID getNotificationUuid()
    {
        UUID uuid = null;
        try
        {
            mNotificationUUID = mDefaultSharedPreferences.getString(NOTIFICATION_UUID, null);
            if (mNotificationUUID != null)
            {
                uuid = UUID.fromString(mNotificationUUID);
            }
        } catch (Exception e)
        {
            Log.e(TAG, "Exception: ", e.getMessage());
        }
        return uuid;
    }

    /**
     * Null is ignored. The log line appears only when the value differs from the cached one, but
     * the value is stored either way.
     */
    public void setNotificationUuid(UUID notificationUUID)
    {
        if (notificationUUID != null)
        {
            if (mNotificationUUID == null
                    || (mNotificationUUID != null && !mNotificationUUID.equals(notificationUUID.toString())))
            {
                Log.i(TAG, "uuid changed to", notificationUUID.toString());
            }

            mNotificationUUID = notificationUUID.toString();
            SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
            editor.putString(NOTIFICATION_UUID, notificationUUID.toString());
            editor.commit();
        }
    }

    /**
     * Splits the colon-joined list and Base64-decodes each token into UTF-8 text. With one token
     * or none, the whole stored string is decoded as a single entry. A decoding error is logged
     * and the entries decoded so far are returned.
     */
    public List<String> getPreferredNetworks()
    {
        Log.i(TAG, "getPreferredNetworks()");
        List<String> list = new ArrayList<String>();
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERRED_FILENAME, Context.MODE_PRIVATE);
        String preferredList = prefs.getString(PREFERRED_NETWORKS, "");
        try
        {
            StringTokenizer st = new StringTokenizer(preferredList, DELIMITER);
            if (st.countTokens() > 1)
            {
                while (st.hasMoreTokens())
                {
                    byte[] data = Base64.decode(st.nextToken(), Base64.DEFAULT);
                    String ssid = new String(data, "UTF-8");
                    list.add(ssid);
                    Log.d(TAG, "decodeSsid:", ssid);
                }
            } else
            {
                byte[] data = Base64.decode(preferredList, Base64.DEFAULT);
                String ssid = new String(data, "UTF-8");
                list.add(ssid);
                Log.d(TAG, "decodeSsid:", ssid);
            }
            Log.i(TAG, "getPreferredNetworks: ", list.toString());
        } catch (Exception e)
        {
            Log.e(TAG, "Exception", e.getMessage());
        }
        return list;
    }

    /**
     * Null or empty ssids are ignored. Existing tokens are decoded and compared
     * case-insensitively, and a match returns without writing. Otherwise the Base64 of the UTF-8
     * bytes is appended, with a colon in front unless the list was empty. Example: appending Home
     * to an empty list stores SG9tZQ== followed by the newline that Base64.DEFAULT adds.
     */
    public void appendPreferredNetwork(final String ssid)
    {
        if (!StringUtil.isNullOrEmpty(ssid))
        {
            Log.i(TAG, "appendPreferredNetwork(" + ssid + ")");
            SharedPreferences prefs = mContext.getSharedPreferences(PREFERRED_FILENAME, Context.MODE_PRIVATE);
            String preferredList = prefs.getString(PREFERRED_NETWORKS, "");
            String oldPreferred = new String(preferredList);
            try
            {
                // Check if already exists
                StringTokenizer st = new StringTokenizer(preferredList, DELIMITER);
                while (st.hasMoreTokens())
                {
                    byte[] data = Base64.decode(st.nextToken(), Base64.DEFAULT);
                    String ssidCheck = new String(data, "UTF-8");
                    Log.d(TAG, "decodeSsid:", ssidCheck);
                    if (ssidCheck.compareToIgnoreCase(ssid) == 0)
                    {
                        // Same SSID found in the existing preferred list
                        Log.i(TAG, "ssid already in list..return");
                        return;
                    }
                }

                byte[] dataNew = ssid.getBytes("UTF-8");
                String base64 = Base64.encodeToString(dataNew, Base64.DEFAULT);

                String delimiter = "";

                if (oldPreferred.length() > 0)
                {
                    delimiter = DELIMITER;
                }

                preferredList = oldPreferred + delimiter + base64;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PREFERRED_NETWORKS, preferredList);
                editor.commit();
            } catch (Exception e)
            {
                Log.e(TAG, "Exception", e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the list from the original tokens, skipping each one that decodes to ssid ignoring
     * case, so every match is removed and kept tokens are not re-encoded. The rebuilt string is
     * written even when nothing matched.
     */
    public void deletePreferredNetwork(final String ssid)
    {
        Log.i(TAG, "deletePreferredNetwork(" + ssid + ")");
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERRED_FILENAME, Context.MODE_PRIVATE);
        String preferredList = prefs.getString(PREFERRED_NETWORKS, "");

        String delimiter = DELIMITER;
        String newPreferred = new String();
        try
        {
            StringTokenizer st = new StringTokenizer(preferredList, delimiter);
            while (st.hasMoreTokens())
            {
                String item = st.nextToken();
                byte[] data = Base64.decode(item, Base64.DEFAULT);
                String ssidCheck = new String(data, "UTF-8");
                Log.d(TAG, "decodeSsid:", ssidCheck);
                if (ssidCheck.compareToIgnoreCase(ssid) != 0)
                {
                    if (newPreferred.length() > 0)
                        newPreferred += delimiter;
                    newPreferred += item;
                } else
                {
                    Log.i(TAG, "delete:", ssid);
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFERRED_NETWORKS, newPreferred);
            editor.commit();
        } catch (Exception e)
        {
            Log.e(TAG, "Exception", e.getMessage());
        }
    }

    /**
     * Same token format and single-token rule as getPreferredNetworks, applied to the extended
     * exclusives file.
     */
    public List<String> retrieveExclusiveNetworksEx()
    {
        Log.i(TAG, "retriveExclusiveNetworksEx()");
        List<String> list = new ArrayList<String>();
        SharedPreferences prefs = mContext.getSharedPreferences(EXCLUSIVE_FILENAME_EX, Context.MODE_PRIVATE);

        String exclusiveList = prefs.getString(EXCLUSIVE_NETWORKS_EX, "");
        try
        {
            StringTokenizer st = new StringTokenizer(exclusiveList, DELIMITER);
            if (st.countTokens() > 1)
            {
                while (st.hasMoreTokens())
                {
                    byte[] data = Base64.decode(st.nextToken(), Base64.DEFAULT);
                    String network = new String(data, "UTF-8");
                    list.add(network);
                    Log.d(TAG, "decodeSsid:", network);
                }
            } else
            {
                byte[] data = Base64.decode(exclusiveList, Base64.DEFAULT);
                String network = new String(data, "UTF-8");
                list.add(network);
                Log.d(TAG, "decodeSsid:", network);
            }
            Log.i(TAG, "retriveExclusiveNetworksEx: ", list.toString());
        } catch (Exception e)
        {
            Log.e(TAG, "Exception", e.getMessage());
        }
        return list;
    }

    /**
     * Same null check, duplicate check and append rules as appendPreferredNetwork, applied to the
     * extended exclusives file; migrateExcludeNetworksList relies on the duplicate check when
     * copying old entries.
     */
    public void appendExclusiveNetworkEx(final String ssid)
    {
        if (!StringUtil.isNullOrEmpty(ssid))
        {
            Log.i(TAG, "appendExclusiveNetworkEx(" + ssid + ")");
            SharedPreferences prefs = mContext.getSharedPreferences(EXCLUSIVE_FILENAME_EX, Context.MODE_PRIVATE);
            String exclusiveList = prefs.getString(EXCLUSIVE_NETWORKS_EX, "");
            String oldExclusive = new String(exclusiveList);
            try
            {
                // Check if already exists
                StringTokenizer st = new StringTokenizer(exclusiveList, DELIMITER);
                while (st.hasMoreTokens())
                {
                    byte[] data = Base64.decode(st.nextToken(), Base64.DEFAULT);
                    String ssidCheck = new String(data, "UTF-8");
                    Log.d(TAG, "decodeSsid:", ssidCheck);
                    if (ssidCheck.compareToIgnoreCase(ssid) == 0)
                    {
                        // Same SSID found in the existing exclude list
                        Log.i(TAG, "ssid already in list..return");
                        return;
                    }
                }

                byte[] dataNew = ssid.getBytes("UTF-8");
                String base64 = Base64.encodeToString(dataNew, Base64.DEFAULT);

                String delimiter = "";
                if (oldExclusive.length() > 0)
                {
                    delimiter = DELIMITER;
                }

                exclusiveList = oldExclusive + delimiter + base64;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(EXCLUSIVE_NETWORKS_EX, exclusiveList);
                editor.commit();
            } catch (Exception e)
            {
                Log.e(TAG, "Exception", e.getMessage());
            }
        }
    }

    /**
     * Same rebuild as deletePreferredNetwork: every case-insensitive match is dropped and the
     * remaining entries keep their original tokens.
     */
    public void deleteExclusiveNetworksEx(final String ssid)
    {
        Log.i(TAG, "deleteExclusiveNetworksEx(" + ssid + ")");
        SharedPreferences prefs = mContext.getSharedPreferences(EXCLUSIVE_FILENAME_EX, Context.MODE_PRIVATE);
        String exclusiveList = prefs.getString(EXCLUSIVE_NETWORKS_EX, "");

        String delimiter = DELIMITER;
        String newExclusive = new String();

        try
        {
            StringTokenizer st = new StringTokenizer(exclusiveList, delimiter);
            while (st.hasMoreTokens())
            {
                String item = st.nextToken();
                byte[] data = Base64.decode(item, Base64.DEFAULT);
                String ssidCheck = new String(data, "UTF-8");
                Log.d(TAG, "decodeSsid:", ssidCheck);
                if (ssidCheck.compareToIgnoreCase(ssid) != 0)
                {
                    if (newExclusive.length() > 0)
                        newExclusive += delimiter;
                    newExclusive += item;
                } else
                {
                    Log.i(TAG, "delete:", ssid);
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(EXCLUSIVE_NETWORKS_EX, newExclusive);
            editor.commit();
        } catch (Exception e)
        {
            Log.e(TAG, "Exception", e.getMessage());
        }
    }

    public void cleanExclusiveNetworkEx()
    {
        Log.i(TAG, "cleanExclusiveNetworkEx()");
        SharedPreferences prefs = mContext.getSharedPreferences(EXCLUSIVE_FILENAME_EX, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EXCLUSIVE_NETWORKS_EX, "[]");
        editor.commit();
    }

    /**
     * Decodes and compares tokens in order, stopping at the first case-insensitive match; a
     * decoding error is logged and ends the scan with false.
     */
    public boolean foundInExclusivesPrefEx(final String ssid)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(EXCLUSIVE_FILENAME_EX, Context.MODE_PRIVATE);
        String exclusiveList = prefs.getString(EXCLUSIVE_NETWORKS_EX, "");

        try
        {
            StringTokenizer st = new StringTokenizer(exclusiveList, DELIMITER);
            while (st.hasMoreTokens())
            {
                byte[] data = Base64.decode(st.nextToken(), Base64.DEFAULT);
                String ssidCheck = new String(data, "UTF-8");
                Log.d(TAG, "decodeSsid:", ssidCheck);
                if (ssidCheck.compareToIgnoreCase(ssid) == 0)
                    return true;
            }
        } catch (Exception e)
        {
            Log.e(TAG, "foundInExclusivesPrefEx: ", e.getMessage());
        }
        return false;
    }

    /**
     * migrate old exclude list to new pref store
     */
    public void migrateExcludeNetworksList()
    {
        try
        {
            List<String> oldExcludeList = retriveExclusiveNetworks();
            if ((null != oldExcludeList) && (oldExcludeList.size() > 0))
            {
                for (String ssid : oldExcludeList)
                {
                    appendExclusiveNetworkEx(ssid);
                }
                Log.i(TAG, "migrateExcludeNetworksList: migrated ", oldExcludeList.size(), " records");
            }

            // Clean old networks
            cleanExclusiveNetwork();
        } catch (Exception e)
        {
            Log.e(TAG, "migrateExcludeNetworksList: ", e.getMessage());
        }
    }

    // Timestamp when migration was last attempted
    public void saveACAMigrationAttemptTS(long timestamp)
    {
        // Non-positive timestamps are ignored.
        if (timestamp > 0)
        {
            SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
            editor.putLong(ACA_MIGRATION_ATTEMPT_TS, timestamp);
            editor.commit();
        }
    }

    // store pending aid record for retry
    public void savePendingAidRecord(String aidRecord)
    {
        // The cached copy is what getPendingAdIdRecord returns; the constructor reloads it from
        // the store on the next process start.
        mAdRecordJson = aidRecord;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putString(AD_RECORD_POST_STATUS, aidRecord);
        editor.commit();
    }

    // clear aid record
    public void clearAidRecord()
    {
        mAdRecordJson = null;
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.remove(AD_RECORD_POST_STATUS);
        editor.commit();
    }

    // record pending aid json
    public String getPendingAdIdRecord()
    {
        // Returns the cached copy, null when no record is pending.
        return mAdRecordJson;
    }

    public long getACAMigrationAttemptTS()
    {
        return mDefaultSharedPreferences.getLong(ACA_MIGRATION_ATTEMPT_TS, 0);
    }

    public void saveACAReissueAttemptTS(long timestamp)
    {
        // Unlike the migration timestamp, any value including 0 is stored.
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(ACA_REISSUE_ATTEMPT_TS, timestamp);
        editor.commit();
    }

    public long getACAReissueAttemptTS()
    {
        return mDefaultSharedPreferences.getLong(ACA_REISSUE_ATTEMPT_TS, 0);
    }

    public void setDoingSilentProvision(boolean yesno)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(PERFORMING_SILENT_PROVISION, yesno);
        editor.commit();
    }

    public boolean getDoingSilentProvision()
    {
        // False when unset.
        return mDefaultSharedPreferences.getBoolean(PERFORMING_SILENT_PROVISION, false);
    }

    public void saveReferrerToken(String token)
    {
        // Uses a separate file opened with MODE_MULTI_PROCESS, so a write from another process of
        // the app is picked up when the file is opened again here.
        SharedPreferences prefs = mContext.getSharedPreferences(REFERRER_ACTIVATION_TOKEN,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REFERRER_ACTIVATION_TOKEN, token);
        editor.commit();
        Log.d(TAG, "referrer token saved");
    }

    public String getReferrerToken()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(REFERRER_ACTIVATION_TOKEN,
                Context.MODE_MULTI_PROCESS);
        // NotFound stands for no token; cleanReferrerToken writes the same text, so a cleaned
        // token and one that was never saved read alike.
        return prefs.getString(REFERRER_ACTIVATION_TOKEN, "NotFound");
    }

    public void cleanReferrerToken()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(REFERRER_ACTIVATION_TOKEN,
                Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REFERRER_ACTIVATION_TOKEN, "NotFound");
        editor.commit();
    }

    /**
     * Called when activation succeeds.
     * @param lastSuccessfulActToken
     */
    public void setLastSuccessfulActivationToken(String lastSuccessfulActToken)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putString(LAST_SUCCESSFUL_ACT_TOKEN, lastSuccessfulActToken);
        editor.commit();
    }

    /**
     * returns the last activation token
     * @return String  token
     */
    public String getLastSuccessfulActivationToken()
    {
        return mDefaultSharedPreferences.getString(LAST_SUCCESSFUL_ACT_TOKEN, "");
    }
    
    /**
     * Save the themis ttml under the given key
     * @param hotspotName
     * @param ttml
     */
    public void setThemisTtml(String hotspotName, long ttml)
    {
        // The caller's string is used directly as a key in the default store, the same key space
        // that setThemisLastCallTime writes into, so one name used for both would have its value
        // overwritten.
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(hotspotName, ttml);
        editor.commit();
    }
    

    /**
     * Retrieve the themis ttml stored under the given key
     * @param hotspotName
     */
    public long getThemisTtml(String hotspotName)
    {
        return mDefaultSharedPreferences.getLong(hotspotName, 0);
    }
    
    /**
     * Save the last themis call ts
     * @param hotspotName
     * @param timeStamp
     */
    public void setThemisLastCallTime(String hotspotName, long timeStamp)
    {
        // Shares the key space of setThemisTtml: both store a long under the caller's name.
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(hotspotName, timeStamp);
        editor.commit();
    }
    

    /**
     * Retrieve the last themis call ts
     * @param hotspotName
     */
    public long getThemisLastCallTime(String hotspotName)
    {
        return mDefaultSharedPreferences.getLong(hotspotName, 0);
    }
    
    public void setThemisProbeCacheTs(long timeStamp)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(THEMIS_PROBE_CACHE_TS, timeStamp);
        editor.commit();
    }
    

    public long getThemisProbeCacheTs()
    {
        return mDefaultSharedPreferences.getLong(THEMIS_PROBE_CACHE_TS, 0);
    }
    
    public boolean allowThemisProbe()
    {
        // Read from a build resource.
        return mContext.getResources().getBoolean(R.bool.allow_themis_probe);
    }

    /**
     * Looks up this package's versionCode; any failure is logged and 0 is returned.
     */
    public int getVersionCode()
    {
        int versionCode = 0;
        try
        {
            final PackageManager pm = mContext.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(mContext.getApplicationInfo().packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        Log.i(TAG, "Application Data Version:" + versionCode);
        return versionCode;
    }

    public void setSDKKey(String key)
    {

        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();

        editor.putString(SDK_KEY, key);
        editor.commit();
    }

    public String getSDKKey()
    {
        // Empty string when no key has been stored.
        return mDefaultSharedPreferences.getString(SDK_KEY, "");
    }

    /**
     * Stores the given value under activation in the JSON log file, except that 9999 is stored as
     * 0. Example: 9998 is stored as 9998, 9999 as 0.
     */
    public void addActivationLogCounter(int counter)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(JSON_LOG_PREF_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (counter == 9999)
        {
            counter = 0;
            editor.putInt("activation", counter);
        } else
        {
            editor.putInt("activation", counter);
        }
        editor.commit();
    }

    public int getActivationLogCounter()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(JSON_LOG_PREF_STORE, Context.MODE_PRIVATE);
        int counter = prefs.getInt("activation", 0);
        return counter;
    }

    /**
     * Same rule under connection: 9999 is stored as 0, any other value as given.
     */
    public void addConnectionLogCounter(int counter)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(JSON_LOG_PREF_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (counter == 9999)
        {
            counter = 0;
            editor.putInt("connection", counter);
        } else
        {
            editor.putInt("connection", counter);
        }
        editor.commit();
    }

    public int getConnectionLogCounter()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(JSON_LOG_PREF_STORE, Context.MODE_PRIVATE);
        int counter = prefs.getInt("connection", 0);
        return counter;
    }

    /**
     * Same rule under networkCharecterization: 9999 is stored as 0, any other value as given.
     */
    public void addNetworkLogCounter(int counter)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(JSON_LOG_PREF_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (counter == 9999)
        {
            counter = 0;
            editor.putInt("networkCharecterization", counter);
        } else
        {
            editor.putInt("networkCharecterization", counter);
        }
        editor.commit();
    }

    public int getNetworkLogCounter()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(JSON_LOG_PREF_STORE, Context.MODE_PRIVATE);
        int counter = prefs.getInt("networkCharecterization", 0);
        return counter;
    }

    /**
     * Same source as getLastProfileUpdate, but uses DATE_FORMAT in the default time zone. Example:
     * 86400000 on a device set to UTC gives 1970-01-02 00:00:00.000+0000, and 0 gives an empty
     * string.
     */
    public String getProfileUpdate()
    {
        String lastUpdate = "";
        long updateMillis = getLastUpdate();

        if (updateMillis == 0)
        {
            return "";
        }

        Date dateTmp = new Date(updateMillis);
        SimpleDateFormat simpleDate = new SimpleDateFormat(DATE_FORMAT);
        lastUpdate = simpleDate.format(dateTmp);

        return lastUpdate;
    }

    public void setJsonLogDncs(long value)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();

        editor.putLong(JSON_LOG_DNCS, value);
        editor.commit();
    }

    public long getJsonLogDncs()
    {
        // Returns 0 when unset.
        return mDefaultSharedPreferences.getLong(JSON_LOG_DNCS, 0);
    }

    /*
     * Stores the SDK base version
     */
    public void setSDKBaseVersion(int baseVersion)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putInt(SDK_BASE_VERSION, baseVersion);
        editor.commit();
    }

    /*
     * Retrieves the SDK base version
     */
    public int getSDKBaseVersion()
    {
        return mDefaultSharedPreferences.getInt(SDK_BASE_VERSION, 0);
    }

    public void setWifiIpReporting(boolean wifiIpReporting)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putBoolean(WIFI_IP_REPORTING, wifiIpReporting);
        editor.commit();
    }

    public boolean reportWiFiIP()
    {
        // Defaults to true, so reporting stays on until it is set to false.
        return mDefaultSharedPreferences.getBoolean(WIFI_IP_REPORTING, true);
    }

    /*
     * Stores the WiFi tx bytes counter value
     */
    public void setWiFiTxCounter(long counter)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(WIFI_TX_KEY, counter);
        editor.commit();
    }

    /*
     * Retrieves the WiFi tx bytes counter value
     */
    public long getWiFiTxCounter()
    {
        return mDefaultSharedPreferences.getLong(WIFI_TX_KEY, 0);
    }

    /*
     * Stores the WiFi rx bytes counter value
     */
    public void setWiFiRxCounter(long counter)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(WIFI_RX_KEY, counter);
        editor.commit();
    }

    /*
     * Retrieves the WiFi rx bytes counter value
     */
    public long getWiFiRxCounter()
    {
        return mDefaultSharedPreferences.getLong(WIFI_RX_KEY, 0);
    }

    /*
     * Stores the cell tx bytes counter value
     */
    public void setCellTxCounter(long counter)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(CELLULAR_TX_KEY, counter);
        editor.commit();
    }

    /*
     * Retrieves the cell tx bytes counter value
     */
    public long getCellTxCounter()
    {
        return mDefaultSharedPreferences.getLong(CELLULAR_TX_KEY, 0);
    }

    /*
     * Stores the cell rx bytes counter value
     */
    public void setCellRxCounter(long counter)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(CELLULAR_RX_KEY, counter);
        editor.commit();
    }

    /*
     * Retrieves the cell rx bytes counter value
     */
    public long getCellRxCounter()
    {
        return mDefaultSharedPreferences.getLong(CELLULAR_RX_KEY, 0);
    }

    public void setDeviceStatus(int deviceStatus)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putInt(DEVICE_STATUS, deviceStatus);
        editor.commit();
    }

    public int getDeviceStatus()
    {
        // Returns 0 when unset.
        return mDefaultSharedPreferences.getInt(DEVICE_STATUS,0);
    }

    public void setSessionLimitTimeout(long sessionTimeout)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putLong(SESSION_LIMIT_TIMEOUT, sessionTimeout);
        editor.commit();
    }

    public long getSessionLimitTimeout()
    {
        // Returns 0 when no timeout has been stored.
        return mDefaultSharedPreferences.getLong(SESSION_LIMIT_TIMEOUT, 0);
    }

    /**
     * Return if current state is ACTIVATED_SUSPENDED.
     *
     * @return true for suspended state false not-suspended state
     */
    public boolean isSuspended()
    {
        // Reads the cached state, not the store.
        int appState = getAppActivatedState();
        return (appState == 3);
    }

    /**
     * Stores the error code along with the BSSID received in a credential verification failure.
     * Each BSSID is recorded only once per error code.
     * @param errorCode
     */
    public void setErrorCodeWithBssid(int errorCode, String password, String bssid)
    {
        // Each entry is the hex SHA-256 of the password, an underscore and the bssid, kept in an
        // array for its error code under errorCode in the shared JSON. Example: error code 7 with
        // bssid aa:bb on an empty store writes {"errorCode":{"7":["...digest..._aa:bb"]}}.
        String errorCodeSsidVal = digestOf(password) + "_" + bssid;
        String keyErrCode = String.valueOf(errorCode);
        String mapErrorCodeMacAdd = mDefaultSharedPreferences.getString(ERRORCODE_BSSID, "");
        JsonObject errorCodesJsonObj = new JsonObject();
        JsonObject errorCodeJsonObj;
        JsonArray errorCodeArray;
        if (!StringUtil.isNullOrEmpty(mapErrorCodeMacAdd))
        {
            // Parsing the existing object keeps other top-level members such as retryCount when
            // the object is written back.
            errorCodesJsonObj = new JsonParser().parse(mapErrorCodeMacAdd).getAsJsonObject();
            errorCodeJsonObj = errorCodesJsonObj.getAsJsonObject("errorCode");
            if (errorCodeJsonObj != null)
            {
                if (errorCodeJsonObj.has(keyErrCode))
                {
                    errorCodeArray = errorCodeJsonObj.getAsJsonArray(keyErrCode);
                    if (errorCodeArray.size() > 0)
                    {
                        boolean fExists = false;
                        for (Iterator<JsonElement> elementIterator = errorCodeArray.iterator();
                             elementIterator.hasNext();)
                        {
                            String value = elementIterator.next().getAsString();
                            // Compares only the second underscore-separated piece with the bssid,
                            // so the digest part does not affect the duplicate check.
                            if (value.split("_")[1].equals(bssid))
                            {
                                fExists = true;
                                break;
                            }
                        }
                        if (!fExists)
                        {
                            errorCodeArray.add(errorCodeSsidVal);
                            errorCodeJsonObj.add(keyErrCode, errorCodeArray);
                            errorCodesJsonObj.add("errorCode", errorCodeJsonObj);
                        }
                    }
                }else
                {
                    // A new error code gets its own one-element array inside the existing
                    // errorCode object.
                    errorCodeArray = new JsonArray();
                    errorCodeArray.add(errorCodeSsidVal);
                    errorCodeJsonObj.add(keyErrCode, errorCodeArray);
                    errorCodesJsonObj.add("errorCode", errorCodeJsonObj);
                }
            }else
            {
                // Stored JSON that lacks errorCode, for example one holding only retryCount, gains
                // a new errorCode object here.
                errorCodeArray = new JsonArray();
                errorCodeArray.add(errorCodeSsidVal);
                errorCodeJsonObj = new JsonObject();
                errorCodeJsonObj.add(keyErrCode, errorCodeArray);
                errorCodesJsonObj.add("errorCode", errorCodeJsonObj);
            }
        }else
        {
            errorCodeArray = new JsonArray();
            errorCodeArray.add(errorCodeSsidVal);
            errorCodeJsonObj = new JsonObject();
            errorCodeJsonObj.add(keyErrCode, errorCodeArray);
            errorCodesJsonObj.add("errorCode", errorCodeJsonObj);
        }

        // Written on every call, even when nothing was added.
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putString(ERRORCODE_BSSID, errorCodesJsonObj.toString());
        editor.commit();
    }

    /**
     * Hex SHA-256 of the UTF-8 bytes; a null value or any other exception yields an empty string,
     * so the entry then starts with the underscore.
     */
    private static String digestOf(String value)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return Base16.encode(md.digest(value.getBytes("UTF-8")));
        } catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Returns the number of unique bssids stored for the given error code.
     * @param errorCode
     * @return
     */
    public int getUniqueBssidCount(int errorCode)
    {
        // Counts the entries in the error code's array; a missing store, errorCode object or error
        // code each give 0.
        String mapErrorCodeMacAdd = mDefaultSharedPreferences.getString(ERRORCODE_BSSID, "");
        if (!StringUtil.isNullOrEmpty(mapErrorCodeMacAdd))
        {
            JsonObject errorCodesJsonObj = new JsonParser().parse(mapErrorCodeMacAdd).getAsJsonObject();
            JsonObject errorCodeJsonObj = errorCodesJsonObj.getAsJsonObject("errorCode");
            String keyValue = String.valueOf(errorCode);
            if (errorCodeJsonObj != null && errorCodeJsonObj.size() > 0)
            {
                if (errorCodeJsonObj.has(keyValue))
                {
                    JsonArray errorCodeArray = errorCodeJsonObj.getAsJsonArray(keyValue);
                    return errorCodeArray.size();
                }
            }
        }
        return 0;
    }

    /**
     * Clears the stored error code and bssid data
     */
    public void clearUniqueBssidList()
    {
        // Removing the key also drops retryCount, since both live in the same JSON string.
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.remove(ERRORCODE_BSSID);
        editor.commit();
    }

    /**
     * Returns the number of acaReissue retries recorded so far.
     * @return
     */
    public int getAcaReissueRetryCount()
    {
        // Reads retryCount from the same JSON string as the error-code map; returns 0 when the
        // string or the member is absent.
        String acaRetryCount = mDefaultSharedPreferences.getString(ERRORCODE_BSSID, "");
        if (!StringUtil.isNullOrEmpty(acaRetryCount))
        {
            JsonObject jsonObject = new JsonParser().parse(acaRetryCount).getAsJsonObject();
            if (jsonObject.get("retryCount") != null)
            {
                return jsonObject.get("retryCount").getAsInt();
            }else
            {
                return 0;
            }
        }
        return 0;
    }

    /**
     * This will create a "retryCount" key with preference,
     * or increment it if it exists.
     */
    public void setAcaReissueRetryCount()
    {
        // Parses the existing JSON so the errorCode map is kept, then sets retryCount to 1 or to
        // its old value plus one. Example: no stored string gives {"retryCount":1}, and a stored 2
        // becomes 3.
        String acaRetryCount = mDefaultSharedPreferences.getString(ERRORCODE_BSSID, "");
        JsonObject jsonObject = new JsonObject();
        if (!StringUtil.isNullOrEmpty(acaRetryCount))
        {
            jsonObject = new JsonParser().parse(acaRetryCount).getAsJsonObject();
            if (jsonObject.get("retryCount") != null)
            {
                jsonObject.addProperty("retryCount",
                        jsonObject.get("retryCount").getAsInt() + 1);
            }else
            {
                jsonObject.addProperty("retryCount", 1);
            }
        }else
        {
            jsonObject.addProperty("retryCount", 1);
        }

        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putString(ERRORCODE_BSSID, jsonObject.toString());
        editor.commit();

    }

    public int getAcaSuspendBackOffIndex()
    {
        // Defaults to 1 when unset; resetAcaSuspendIndex removes the key so this default applies
        // again.
        return mDefaultSharedPreferences.getInt(ACA_SUSPEND_BACKOFF_INDEX,1);
    }

    public void setAcaSuspendBackOffIndex(int index)
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.putInt(ACA_SUSPEND_BACKOFF_INDEX, index);
        editor.commit();
    }

    public void resetAcaSuspendIndex()
    {
        SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
        editor.remove(ACA_SUSPEND_BACKOFF_INDEX);
        editor.commit();
    }
}
