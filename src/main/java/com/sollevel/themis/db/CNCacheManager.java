/*
 * Caches the JSON text of each ThemisCNResponse under its network's unique id, in a SQLite table
 * and in an in-memory map in front of it. add replaces both the row and the map entry and sets
 * expiry to one hour after the write. getResponse tries the map first; on a miss it loads the row
 * into the map and checks the map again. Expiry is applied on every lookup unless the caller flags
 * a multi-request. Callers supply the database, createTable must run before the other calls, and
 * performCacheMaintenance clears the map and deletes expired rows.
 */
package com.sollevel.themis.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollevel.themis.cellular.CellularNetworkInfo;
import com.sollevel.themis.cellular.ThemisCNResponse;
import com.sollevel.util.Log;

import java.util.LinkedHashMap;

public class CNCacheManager {
    /**
     * 3,600,000 ms.
     */
    private final int TTL = 60 * 60 * 1000; // 60 mins ttl

    private static final String CELLULAR_NETWORKS_TABLE = "cellular_networks_cache";
    private static final String TAG = "OM.Themis.Cellular.CNCacheManager";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_RESPONSE = "response";
    private static final String COLUMN_EXPIRY_TIME = "expiry_time";

    // Table Create Statement
    private static final String CREATE_CELLULAR_CACHE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + CELLULAR_NETWORKS_TABLE +
                    "(" + COLUMN_ID + " TEXT PRIMARY KEY" +
                    "," + COLUMN_RESPONSE + " TEXT NOT NULL" +
                    "," + COLUMN_EXPIRY_TIME + " INTEGER NOT NULL" + ")";

    // Local cache used for giving fast lookups.
    private LinkedHashMap<String, CachedThemisResponse> mLocalCache = new LinkedHashMap<>();

    public CNCacheManager() {
    }

    public void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_CELLULAR_CACHE_TABLE);
    }

    public void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + CELLULAR_NETWORKS_TABLE);
    }

    /**
     * The map entry is removed even when the database delete fails.
     */
    private synchronized void delete(SQLiteDatabase db, CellularNetworkInfo c) {
        String id = c.getUniqueId();
        try {
            db.delete(CELLULAR_NETWORKS_TABLE, String.format("%s =?", COLUMN_ID), new String[]{id});
        } catch (Exception ex) {
            Log.e(TAG, "Could not delete data from cellular networks cache id = ", id);
        }
        mLocalCache.remove(id);
    }

    /**
     * The response is serialized once and that text goes to both stores. If now is 1,000,000 ms,
     * expiry becomes 4,600,000.
     */
    public synchronized void add(SQLiteDatabase db, ThemisCNResponse response) {
        if (response == null)
            return;
        CellularNetworkInfo cInfo = response.CellularNetwork;
        String id = cInfo.getUniqueId();
        try {
            Log.d(TAG, "Adding data for cellular network ", id);
            String jsonValue = response.toJsonString();
            long expiryTime = System.currentTimeMillis() + TTL;

            // The id is the primary key, so inserting over an existing row would fail and return
            // -1 without this delete.
            delete(db, cInfo); //deleting old data if any..

            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, id);
            values.put(COLUMN_RESPONSE, jsonValue);
            values.put(COLUMN_EXPIRY_TIME, expiryTime);

            long rowid = db.insert(CELLULAR_NETWORKS_TABLE, null, values);
            // The map is updated even when insert returned -1, so lookups in this process still
            // find the entry while the table does not.
            addResponseToLocalCache(cInfo, jsonValue, expiryTime);
            if (rowid == -1) {
                Log.i(TAG, String.format("Failed to add %s data to cellular networks cache", id));
            } else {
                Log.d(TAG, String.format("Added data for cellular %s => %s", id, jsonValue));
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not add %s data to networks cache ", id);
        }
    }

    /**
     * Each call returns a freshly parsed object, so changes to it do not reach the cache.
     */
    public synchronized ThemisCNResponse getResponse(SQLiteDatabase db,
                                                       CellularNetworkInfo cNetworkInfo,
                                                       boolean isFromMultiRequest) {
        ThemisCNResponse cachedValue = getResponseFromLocalCache(cNetworkInfo, isFromMultiRequest);
        if (cachedValue != null) {
            return cachedValue;
        }
        Cursor cursor = null;
        try {
            String id = cNetworkInfo.getUniqueId();
            String selection = String.format("%s = ?", COLUMN_ID);
            cursor = db.query(CELLULAR_NETWORKS_TABLE,
                    new String[]{COLUMN_ID, COLUMN_RESPONSE, COLUMN_EXPIRY_TIME}, selection, new String[]{id},
                    null, null, null);
            // At most one row can match because id is the primary key. The row is copied into the
            // map whatever its expiry; the recheck below applies the expiry.
            while (cursor.moveToNext()) {
                cursor.getString(0);
                String jsonValue = cursor.getString(1);
                long expiryTime = cursor.getLong(2);
                addResponseToLocalCache(cNetworkInfo, jsonValue, expiryTime);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        cachedValue = getResponseFromLocalCache(cNetworkInfo, isFromMultiRequest);
        if (cachedValue != null) {
            Log.i(TAG,
                    new Object[]{
                            String.format("Cached response for cellular network %s => %s",
                                    cNetworkInfo.getUniqueId(),
                                    cachedValue.toJsonString())});
        }
        return cachedValue;
    }

    private void addResponseToLocalCache(CellularNetworkInfo cInfo, String jsonValue, long expiryTime) {
        CachedThemisResponse cThemisResponse = new CachedThemisResponse(expiryTime, jsonValue);
        mLocalCache.put(cInfo.getUniqueId(), cThemisResponse);
    }

    /**
     * Returns null when there is no entry. With isFromMultiRequest set, an expired entry is still
     * returned; otherwise expiry 5000 at time 6000 gives null. The network in the result comes
     * from the stored JSON, not from cNetwork.
     */
    public ThemisCNResponse getResponseFromLocalCache(CellularNetworkInfo cNetwork, boolean isFromMultiRequest) {
        CachedThemisResponse cr = mLocalCache.get(cNetwork.getUniqueId());
        ThemisCNResponse tarResponse = null;
        if (cr != null) {
            tarResponse = ThemisCNResponse.parseJson(cr.themisAPResponse);
        }
        if (isFromMultiRequest || (cr != null && cr.expiryTime > System.currentTimeMillis())) {
            return tarResponse;
        }
        return null;
    }

    /**
     * The whole map is cleared, including unexpired entries, which getResponse reloads from the
     * table. Rows whose expiry is at or before now are deleted.
     */
    public void performCacheMaintenance(SQLiteDatabase db) {
        mLocalCache.clear();
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // deleting expired entries in cache
            int deletedCount = db.delete(CELLULAR_NETWORKS_TABLE, String.format("%s <=?", COLUMN_EXPIRY_TIME),
                    new String[]{Long.toString(currentTimeMillis)});
            Log.i(TAG, "Deleted expired rows, count = ", deletedCount);
        } catch (Exception ex) {
            Log.e(TAG, "Could not delete expired data from cellular networks cache");
        }
    }
}
