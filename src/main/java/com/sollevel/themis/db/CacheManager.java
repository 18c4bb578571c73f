package com.sollevel.themis.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisFindCNResponseEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.networksvc.OMNetwork;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisHandler;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.themis.cellular.CellularNetworkInfo;
import com.sollevel.themis.cellular.ThemisCNResponse;
import com.sollevel.themis.consts.EnumKronosState;
import com.sollevel.util.Log;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * CacheManager class for all cache actions
 */
public class CacheManager extends SQLiteOpenHelper {
    /** TAG. */
    private static final String TAG = "OM.Themis.Db.CacheManager";

    /**
     * Time units in milliseconds. A_DAY is 86,400,000, which still fits in an int; THIRTY_DAY uses
     * a long literal because 30 days, 2,592,000,000, would overflow an int.
     */
    final private int A_SEC = 1000;
    final private int A_MIN = 60 * A_SEC;
    final private int AN_HOUR = 60 * A_MIN;
    final private int A_DAY = 24 * AN_HOUR;
    final private long THIRTY_DAY = 30L * A_DAY;

    // TTL of actual iPass network
    private final int IPASS_NETWORK_TTL = 4 * AN_HOUR;
    // TTL of false positive (ipass net) network
    private final int FALSE_POSITIVE_NETWORK_TTL = AN_HOUR;
    // Once user has successfully connected to an iPass network, the TTL is fairly long
    private final long CONNECTED_IPASS_NETWORK_TTL = 2 * IPASS_NETWORK_TTL;
    // When a user has probed for an iPass network, keep it in cache for max 15 minutes
    private final long USER_PROBED_NETWORK_TTL = 15 * A_MIN;

    // The actual db
    private static final String DATABASE_NAME = "themis_db";
    private static final int DATABASE_VERSION = 2;
    // previous version of DB
    private static final int DATABASE_VERSION_PRE_160 = 1;

    // Table name
    private static final String TABLE_NAME = "networks_cache";

    // FIELDS of Cache table
    private static final String COLUMN_ID = "id"; // Composite ssid-bssid
    private static final String COLUMN_MAC = "mac"; // bssid
    private static final String COLUMN_SSID = "ssid";
    private static final String COLUMN_AP_RESPONSE = "ap_response";
    private static final String COLUMN_EXPIRY_TIME = "expiry_time"; // has to be stored in GMT regardless of device's current
                                                                    // timezone
    private static final String COLUMN_EVAL_RESULT = "eval_res";
    private static final String COLUMN_TTL = "ttl";

    // Execute on periodic basis to remove expired records in database
    private AlarmManager mAlarmManager;
    private PendingIntent mPending;
    private static final String CACHE_MAINTENANC_ACTION = "cache_maintenance_action";
    private static final String CELLULAR_NETWORKS_TABLE = "cellular_networks_cache";
    // table for anon probing
    private static final String PROBE_TABLE_NAME = "probe_cache";
    private static final String PROBE_COLUMN_KEY = "key";
    /**
     * Negative cache for anonymous probes, keyed by the ssid-bssid id, with one expiry per key.
     */
    private static final String CREATE_PROBE_TABLE = "CREATE TABLE IF NOT EXISTS " + PROBE_TABLE_NAME + "(" + PROBE_COLUMN_KEY
            + " TEXT PRIMARY KEY," + COLUMN_EXPIRY_TIME + " INTEGER NOT NULL)";

    private CacheMaintenanceReceiver mCacheMaintenanceReceiver;

    // TTL of anonymous probes
    private static final long ONE_DAY_IN_MILISECONDS = 1 * 24 * 60 * 60 * 1000;// a day

    private Context mContext;
    private ThemisHandler mThemisHandler;
    private final CNCacheManager mCNCacheMgr;

    private OnFindCNResponseReceiver mOnFindCNResponseReceiver;

    // setup local cache
    private long mLastClearedTime = System.currentTimeMillis();
    // Map of "id" to ThemisResponse
    private LinkedHashMap<String, CachedThemisResponse> mThemisResponseCache = new LinkedHashMap<>();

    /**
     * Registers the maintenance receiver and the daily alarm, then subscribes to cellular lookup
     * results. uninitialize must be called to undo the receiver registration, the alarm and the
     * subscription.
     */
    public CacheManager(Context context, ThemisHandler handler) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        mThemisHandler = handler;

        mCacheMaintenanceReceiver = new CacheMaintenanceReceiver(handler);
        registerCacheMaintenanceReceiver(context);
        setupAlarm(context);

        mCNCacheMgr = new CNCacheManager();

        mOnFindCNResponseReceiver = new OnFindCNResponseReceiver();
        EventCenter.getInstance().subscribe(OMThemisFindCNResponseEvent.class, mOnFindCNResponseReceiver);
    }


    /**
     * requestCode 3 together with the action identifies this PendingIntent, and cancel() runs
     * before setRepeating so that building a second CacheManager replaces the alarm rather than
     * adding one. RTC does not wake the device, so the run can be delayed while it sleeps.
     */
    private void setupAlarm(Context context) {
        Intent readyIntent = new Intent(context, CacheMaintenanceReceiver.class);
        readyIntent.setAction(CACHE_MAINTENANC_ACTION);
        int requestCode = 3;

        int flags = 0;
        // repeating alarm, first run after 5 minutes, then once a day
        mPending = PendingIntent.getBroadcast(mContext, requestCode, readyIntent, flags);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(mPending);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MILLISECOND, 5 * A_MIN);
        mAlarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), A_DAY, mPending);
    }

    private void registerCacheMaintenanceReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(CACHE_MAINTENANC_ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(mCacheMaintenanceReceiver, intentFilter);
    }

    public void uninitialize(Context context) {
        unregisterCacheMaintenanceReceiver(context);
        EventCenter.getInstance().unsubscribe(mOnFindCNResponseReceiver);
    }

    private void unregisterCacheMaintenanceReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mCacheMaintenanceReceiver);
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPending);
        }
    }

    private static final String CREATE_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID + " TEXT PRIMARY KEY,"
            + COLUMN_MAC + " TEXT NOT NULL," + COLUMN_SSID + " TEXT NOT NULL," + COLUMN_AP_RESPONSE + " TEXT NOT NULL," + COLUMN_EXPIRY_TIME
            + " INTEGER NOT NULL," + COLUMN_EVAL_RESULT + " TEXT NOT NULL," + COLUMN_TTL + " INTEGER NOT NULL)";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CACHE_TABLE);
        db.execSQL(CREATE_PROBE_TABLE);
        mCNCacheMgr.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(String.format("Upgrading themis cache db, %d => %d", oldVersion, newVersion));
        // create any tables that are missing
        onCreate(db);
    }

    // id is ssid-bssid
    public String createId(String ssid, String bssid) {
        return String.format("%s-%s", ssid, bssid.toLowerCase());
    }

    /**
     * Add WiFiNetwork data to cache
     *
     * @param network
     */
    public synchronized void add(WiFiNetwork network, ThemisAPResponse apResponse) {
        Log.d(TAG, "Adding data for network ", network.mSsid);
        try {
            SQLiteDatabase db = getWritableDatabase();

            long ttl = IPASS_NETWORK_TTL; // iPass network
            if (network.isThemisFalsePositiveNetwork()) {
                ttl = FALSE_POSITIVE_NETWORK_TTL; // false positive network
            }

            EnumEvaluationResult res = EnumEvaluationResult.yes_ipass;
            if (network.hasEmptyThemisNetworksResponse()) {
                res = EnumEvaluationResult.ipass_unknown;
            } else if (network.isThemisFalsePositiveNetwork()) {
                res = EnumEvaluationResult.false_positive;
            }
            long expiry_time = System.currentTimeMillis() + ttl; // cache it for a while
            String ssid = apResponse.mSSID;
            String apResponseString = apResponse.getJsonString();

            for (String bssid : apResponse.mBSSIDList) {
                // combo key to uniquely identify a record
                String id = createId(ssid, bssid);

                // Find and Delete
                delete(ssid, bssid);

                // Add now
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, id); // unique id
                values.put(COLUMN_MAC, bssid.toLowerCase());
                values.put(COLUMN_SSID, ssid);
                values.put(COLUMN_AP_RESPONSE, apResponseString);
                values.put(COLUMN_EXPIRY_TIME, expiry_time);
                values.put(COLUMN_EVAL_RESULT, res.toString());
                values.put(COLUMN_TTL, ttl);

                long rowId = db.insert(TABLE_NAME, null, values);

                // The in-memory map is updated even when the insert fails, so reads can succeed
                // until that entry expires or the map is cleared.
                addResponseToLocalCache(id, apResponseString, expiry_time);

                if (rowId == -1) {
                    Log.i(TAG, String.format("Failed to add %s-%s data to networks cache", ssid, bssid));
                } else {
                    Log.d(TAG, String.format("Added %s-%s data to networks cache", ssid, bssid));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not add ssid-bssid data to networks cache ", network.getSSID(), network.getBSSID());
        }
    }

    private void addResponseToLocalCache(String id, String themisAPResponse, long expiryTime) {
        performMaintenance();
        CachedThemisResponse cachedThemisResponse = new CachedThemisResponse(expiryTime, themisAPResponse);
        mThemisResponseCache.put(id, cachedThemisResponse);
    }

    private void performMaintenance() {
        // The in-memory map is cleared completely, not trimmed, once it holds over 200 entries or
        // two hours have passed since the last clear. This runs before every put, so at most about
        // 201 entries are held.
        if (mThemisResponseCache.values().size() > 200 || isClearDurationElapsed()) {
            mLastClearedTime = System.currentTimeMillis();
            mThemisResponseCache.clear();
        }
    }

    private final long CACHE_CLEAR_DURATION = 2 * 60 * 60 * 1000; // 2 hours

    private boolean isClearDurationElapsed() {
        return (System.currentTimeMillis() - mLastClearedTime) > CACHE_CLEAR_DURATION;
    }

    public synchronized void delete(WiFiNetwork network) {
        delete(network.mSsid, network.mStrippedBssid.toLowerCase());
    }

    /**
     * Deletes record(s) that matches the combo ssid-bssid
     *
     * Theres is just 1 record but to be on the safe side this method queries all possible records regardless.
     *
     * Should ideally never find more than 1 record
     *
     * @param ssid
     * @param bssid
     */
    public synchronized void delete(String ssid, String bssid) {
        String id = createId(ssid, bssid);

        try {
            SQLiteDatabase db = getWritableDatabase();
            String selection = String.format("%s =?", COLUMN_ID);
            // These are values of the ?'s
            String[] args = new String[] { id };
            db.delete(TABLE_NAME, selection, args);
        } catch (Exception e) {
            Log.e(TAG, "Could not delete ssid-bssid combo data from networks cache ", ssid, bssid);
        }

        // The map entry is removed even if the database delete threw.
        mThemisResponseCache.remove(id);
    }

    /**
     * @param ssid
     * @return true if ssid is present in cache and is an iPass network
     */
    public synchronized boolean isSsidPresentInCache(String ssid) {
        if (StringUtil.isNullOrEmpty(ssid)) {
            return false;
        }
        boolean present = false;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        try {
            String selection = String.format("%s =?", COLUMN_SSID);
            cursor = db.query(TABLE_NAME, new String[] { COLUMN_AP_RESPONSE }, selection, new String[] { ssid }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ThemisAPResponse response = ThemisAPResponse.parseJson(cursor.getString(0));
                    // At least 1 response must be iPass network
                    if (response != null) {
                        ArrayList<ThemisNetworksResponse> networksResp = response.getThemisNetworksResponse();
                        if (networksResp != null && networksResp.size() > 0) {
                            present = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return present;
    }

    /**
     * Get single merged response for all WiFi networks of a network
     *
     * @param network
     * @return null if any of the WiFi networks has no cached response
     */
    public synchronized ThemisAPResponse getResponse(OMNetwork network, boolean ignoreTtl) {
        // null network
        if (network == null) {
            return null;
        }

        List<WiFiNetwork> wifiNetworks = network.getWifiNetworks();

        ThemisAPResponse finalResponse = null;

        // Merge all networks responses, first WiFiNetwork gets priority and then we keep adding responses of other WiFiNetworks
        for (WiFiNetwork wifiNetwork : wifiNetworks) {
            ThemisAPResponse wifiNetworkResponse = getResponse(wifiNetwork, ignoreTtl);
            if (wifiNetworkResponse != null) {
                if (finalResponse == null) {
                    finalResponse = wifiNetworkResponse;
                }

                // A later network fills a missing coordinate only while the merged response still
                // lacks one.
                if (finalResponse.getLatitude() == Constants.INVALID_LAT_LNG) {
                    finalResponse.setLatitude(wifiNetworkResponse.getLatitude());
                }
                if (finalResponse.getLongitude() == Constants.INVALID_LAT_LNG) {
                    finalResponse.setLongitude(wifiNetworkResponse.getLongitude());
                }

                // Set the connected bssid
                finalResponse.mBSSIDList.add(wifiNetwork.mStrippedBssid.toLowerCase());
            } else {
                // nothing was found in the cache for one of the BSSIDs ... so this is a complete fail
                finalResponse = null;
                break;
            }
        }
        if (finalResponse != null) {
            Log.i(TAG, String.format("Cached response for %s => %s", finalResponse.toString(), finalResponse.getJsonString()));
        }
        return finalResponse;
    }

    /**
     * The in-memory map is checked first. On a miss, matching rows are loaded into the map and the
     * lookup is repeated, so the TTL check is the same for both paths.
     */
    private synchronized ThemisAPResponse getResponse(WiFiNetwork network, boolean ignoreTtl) {
        ThemisAPResponse localThemisApResponse = getThemisResponseFromLocalCache(network, ignoreTtl);
        if (localThemisApResponse != null) {
            return localThemisApResponse;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            // load matching rows into the local cache
            String selection = String.format("%s = ? and %s = ?", COLUMN_SSID, COLUMN_MAC);
            // The stored mac is lowercased, so mStrippedBssid is lowercased here to match it.
            String[] args = new String[] { network.getSSID(), network.mStrippedBssid.toLowerCase() };
            cursor = db.query(TABLE_NAME, new String[] { COLUMN_ID, COLUMN_AP_RESPONSE, COLUMN_EXPIRY_TIME }, selection, args, null,
                    null, null);

            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String themisResponse = cursor.getString(1);
                long expiryTime = cursor.getLong(2);
                addResponseToLocalCache(id, themisResponse, expiryTime);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getThemisResponseFromLocalCache(network, ignoreTtl);
    }

    /**
     * The local cache stores the raw JSON string, so each hit parses a fresh ThemisAPResponse;
     * callers can change the returned object, as the merge in getResponse(OMNetwork) does, without
     * touching the cached entry.
     */
    private ThemisAPResponse getThemisResponseFromLocalCache(WiFiNetwork network, boolean ignoreTtl) {
        String id = createId(network.getSSID(), network.mStrippedBssid);
        CachedThemisResponse cachedThemisResponse = mThemisResponseCache.get(id);
        ThemisAPResponse themisAPResponse = null;
        if (cachedThemisResponse != null) {
            // this is the cached response
            themisAPResponse = ThemisAPResponse.parseJson(cachedThemisResponse.themisAPResponse);
            if (themisAPResponse == null) {
                return null;
            }
            themisAPResponse.mSSID = network.getSSID();
        }
        // With ignoreTtl set, an expired entry is still returned, and a miss still yields null
        // because themisAPResponse stays null.
        if (ignoreTtl || (cachedThemisResponse != null && cachedThemisResponse.expiryTime > System.currentTimeMillis())) {
            return themisAPResponse;
        } else {
            return null;
        }
    }

    /**
     * Delete expired records for only EnumEvaluationResult.ipass_unknown result type
     *
     * Delete all expired records for any eval result type is dangerous .. lot of rows will be deleted and we dont want unnecessary
     * overhead
     *
     * @return number of deleted rows
     */
    public synchronized int deleteExpiredUnknownRows() {
        mThemisResponseCache.clear();

        long currentTime = System.currentTimeMillis();
        int numOfRowsDelete = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            String selection = String.format("%s <=? and %s =?", COLUMN_EXPIRY_TIME, COLUMN_EVAL_RESULT);
            // These are values of the ?'s
            String[] args = new String[] { Long.toString(currentTime), EnumEvaluationResult.ipass_unknown.toString() };
            numOfRowsDelete = db.delete(TABLE_NAME, selection, args);
            Log.i(TAG, "Deleted expired 'ipass_unknown' rows, count = ", numOfRowsDelete);
        } catch (Exception e) {
            Log.e(TAG, "Could not delete expired data from networks cache");
        }
        return numOfRowsDelete;
    }

    /**
     * Called by the daily alarm via the maintenance receiver. Only expired ipass_unknown rows and
     * cellular cache maintenance are handled here.
     */
    public void doCacheMaintenance() {
        deleteExpiredUnknownRows();

        mCNCacheMgr.performCacheMaintenance(getWritableDatabase());
    }

    /**
     * Upgrade TTL of an actual iPass network
     *
     * When an iPass network connection is successful and the db contains the matching ssid/bssid, its TTL is increased so that
     * it is not probed again for a while
     *
     * @param network
     * @return number of updated rows
     */
    public int upgradeSuccessfullyConnectedNetwork(WiFiNetwork network) {
        long currentTime = System.currentTimeMillis();
        int numOfRowsUpdate = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();

            // Only rows still on the plain IPASS_NETWORK_TTL of 4 hours are extended; false
            // positive rows and rows already extended do not match. The new TTL is 8 hours from
            // now.
            String selection = String.format("%s =? and %s =?", COLUMN_ID, COLUMN_TTL);

            // set new expiry time
            String id = createId(network.mSsid, network.mStrippedBssid);
            ContentValues values = new ContentValues();
            values.put(COLUMN_EXPIRY_TIME, currentTime + CONNECTED_IPASS_NETWORK_TTL); // FULL TTL
            values.put(COLUMN_TTL, CONNECTED_IPASS_NETWORK_TTL);
            // These are values of the ?'s
            String[] args = new String[] { id, Long.toString(IPASS_NETWORK_TTL) };

            numOfRowsUpdate = db.update(TABLE_NAME, values, selection, args);
            Log.i(TAG, "Updated rows, count = ", numOfRowsUpdate);

            if (numOfRowsUpdate > 0) {
                mThemisResponseCache.remove(id);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not update data in networks cache");
        }
        return numOfRowsUpdate;
    }

    /**
     * Updates TTL of the visible BSSIDs of the connected ssid
     *
     * @param connectedSsid
     */
    public int upgradeSuccessfulTtl(String connectedSsid) {
        List<String> callerSsidBssidList = NetworkService.getInstance(mContext).getAssociatedBSSIDs(connectedSsid);
        int numOfRowsUpdate = updateTtl(connectedSsid, callerSsidBssidList, USER_PROBED_NETWORK_TTL);
        return numOfRowsUpdate;
    }

    /**
     * Updates TTL of a AP in networks cache so that it is not looked up on CAS for sometime.
     *
     * @param ssidToDowngrade
     * @return
     */
    public int downgradeFailedNetwork(String ssidToDowngrade) {
        List<String> callerSsidBssidList = NetworkService.getInstance(mContext).getAssociatedBSSIDs(ssidToDowngrade);
        int numOfRowsUpdate = updateTtl(ssidToDowngrade, callerSsidBssidList, FALSE_POSITIVE_NETWORK_TTL);
        return numOfRowsUpdate;
    }

    // Used for both upgrading & downgrading TTLs
    private int updateTtl(String ssid, List<String> callerSsidBssidList, long newTtl) {
        long currentTime = System.currentTimeMillis();
        int numOfRowsUpdate = 0;

        try {
            SQLiteDatabase db = getWritableDatabase();
            // The "ttl != ?" clause skips rows already holding newTtl, so repeated calls do not
            // keep pushing the expiry forward.
            String selection = String.format("%s =? and %s != ?", COLUMN_ID, COLUMN_TTL);
            if (callerSsidBssidList != null) {
                for (String callerSsidBssid : callerSsidBssidList) {// for each bssid
                    String id = createId(ssid, StringUtil.stripBssid(callerSsidBssid));// create the ID
                    // set new expiry time
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_EXPIRY_TIME, currentTime + newTtl);
                    values.put(COLUMN_TTL, newTtl);

                    // These are values of the ?'s
                    String[] args = new String[] { id, String.valueOf(newTtl) };

                    // Only the count of the last BSSID is kept, so the return value reflects the
                    // last update, not the total.
                    numOfRowsUpdate = db.update(TABLE_NAME, values, selection, args);
                    Log.d(TAG, "Updated " + numOfRowsUpdate + " TTL rows for " + id);
                    if (numOfRowsUpdate > 0) {
                        mThemisResponseCache.remove(id);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return numOfRowsUpdate;
    }


    public synchronized void deleteAll() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            int tableRows = db.delete(TABLE_NAME, "1", null);
            Log.i(TAG, "Deleted ", TABLE_NAME, " all rows, count = ", tableRows);

            tableRows = db.delete(PROBE_TABLE_NAME, "1", null);
            Log.i(TAG, "Deleted ", PROBE_TABLE_NAME, " all rows, count = ", tableRows);
            mThemisResponseCache.clear();
        } catch (Exception e) {
            Log.e(TAG, "Exception = ", e);
        }
    }

    // poor man's negative cache
    public synchronized void addProbeResponse(ThemisAPResponse apResponse) {
        long expiryTime = System.currentTimeMillis() + ONE_DAY_IN_MILISECONDS; // 1 day
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            for (String bssid : apResponse.mBSSIDList) {
                String id = createId(apResponse.mSSID, bssid);

                // delete existing before inserting
                // First, delete row that matches the key
                ContentValues values = new ContentValues();
                values.put(PROBE_COLUMN_KEY, id); // unique id
                values.put(COLUMN_EXPIRY_TIME, expiryTime);

                String selection = String.format("%s =?", PROBE_COLUMN_KEY);
                // These are values of the ?'s
                String[] args = new String[] { id };
                int rowsDeleted = db.delete(PROBE_TABLE_NAME, selection, args);
                Log.v(TAG, "Deleted ", rowsDeleted, " from ", PROBE_TABLE_NAME);

                long rowId = db.insert(PROBE_TABLE_NAME, null, values);
                if (rowId == -1) {
                    Log.e(TAG, "Could not insert row for ", apResponse.toString());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized void deleteExpiredProbeRows() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String expiredTimeSelection = String.format("%s <=?", COLUMN_EXPIRY_TIME);
            // These are values of the ?'s
            String[] args = new String[] { Long.toString(System.currentTimeMillis()) };
            db.delete(PROBE_TABLE_NAME, expiredTimeSelection, args);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // anon probing
    public synchronized List<String> getCachedSsids() {
        List<String> ssidList = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select distinct key from " + PROBE_TABLE_NAME;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ssidList.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return ssidList;
    }

    public synchronized void deleteRecordsOlderThan30Days() {
        mThemisResponseCache.clear();

        SQLiteDatabase db = null;
        int totalRowsDeleted = 0;
        try {
            db = getWritableDatabase();
            // Rows whose expiry is over 30 days in the past are removed, whatever their eval
            // result.
            long expiryTime = System.currentTimeMillis() - THIRTY_DAY;
            String expiredTimeSelection = String.format("%s <?", COLUMN_EXPIRY_TIME);
            // These are values of the ?'s
            String[] args = new String[] { Long.toString(expiryTime) };
            totalRowsDeleted = db.delete(TABLE_NAME, expiredTimeSelection, args);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (db != null) {
                Log.i(TAG, "Total rows deleted", totalRowsDeleted);
                db.close();
            }
        }
    }

    /**
     * The in-memory cellular cache is checked before the database, and TTL is never ignored here.
     */
    public synchronized ThemisCNResponse getResponse(CellularNetworkInfo cni) {
        if (cni == null) {
            return null;
        }
        try {
            ThemisCNResponse localThemisCnResponse = mCNCacheMgr.getResponseFromLocalCache(cni, false);
            if (localThemisCnResponse != null) {
                return localThemisCnResponse;
            }
            return mCNCacheMgr.getResponse(getReadableDatabase(), cni, false);

        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    public synchronized void addResponse(ThemisCNResponse cnResponse) {
        try {
            // Cellular responses are stored only while the Kronos state is use; otherwise they are
            // dropped.
            if (mThemisHandler.getKronosState() != EnumKronosState.use) {
                return;
            }
            SQLiteDatabase database = getWritableDatabase();
            mCNCacheMgr.add(database, cnResponse);

        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    private class OnFindCNResponseReceiver extends OMEventReceiver<OMThemisFindCNResponseEvent> {
        @Override
        public void onEvent(OMThemisFindCNResponseEvent event) {
            // Only HTTP 200 results are cached; other response codes are ignored.
            if (event.getResponseCode() == HttpURLConnection.HTTP_OK) {
                List<ThemisCNResponse> responses = event.getCNResponseList();
                for (ThemisCNResponse response : responses) {
                    addResponse(response);
                }
            }
        }
    }

    private static enum EnumEvaluationResult {
        yes_ipass, ipass_unknown, // just in case, if theres no networkresponse property in ap response, so a 'helper' for the
        // server to not keep doing CAS hits
        false_positive
    }

}
