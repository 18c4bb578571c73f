/*
 * Persists the package's usage state in one private SharedPreferences file. Cell and VPN records
 * accumulate as JSON arrays, the inactive speed records are stored as a JSON array, the current
 * cell and VPN records and the pending session record are single JSON objects, and the session IDs
 * are plain strings. A cellular rating, a heartbeat timestamp and arbitrary long values are stored
 * as well. Each write opens its own editor and commits synchronously, and the cell and VPN adders
 * read the whole stored array, append, and write it all back. When a key is absent, readers return
 * defaults: an empty array, null, 0 or -1.
 */
package com.sollevel.demeter;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollevel.demeter.record.CellUsageRecord;
import com.sollevel.demeter.record.SessionRecord;
import com.sollevel.demeter.record.SpeedRecord;
import com.sollevel.demeter.record.VpnRecord;
import com.sollevel.jsonlog.activation.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DemeterPrefs {
    private static final String TAG = "OM.DemeterPrefs";
    private static final String DEMETER_PREF = "demeter_usage_pref";
    private static final String CELL_USAGE_RECORDS = "cell_records";
    private static final String CURRENT_CELL_RECORD = "last_cell_record";
    private static final String VPN_RECORDS = "vpn_records";
    private static final String CURRENT_VPN_RECORD = "last_vpn_record";
    private static final String SESSION_ID = "session_Id";
    private static final String BASE_SESSION_ID = "base_session_Id";
    private static final String SESSION_RECORD = "session_record";
    private static final String INACTIVE_CELLULAR_RATING = "inactive_cellular_rating";
    private static final String INACTIVE_SPEED_RECORD = "inactive_speed_record";
    private static final String HEARTBEAT_CELL_USAGES_TIMESTAMP = "heartbeat_cell_usages_timestamp";

    /**
     * If the stored text fails to parse, getCellUsageRecords returns null, so the list restarts
     * with rec alone and this commit replaces the unparsable text. Records whose getJSONObject
     * returns null are left out of what is saved.
     */
    static void addCellUsageRecord(Context context, CellUsageRecord rec) {
        List<CellUsageRecord> cellRecords = getCellUsageRecords(context);
        if(cellRecords == null) {
            cellRecords = new ArrayList<CellUsageRecord>();
        }
        cellRecords.add(rec);
        JSONArray recJSonArray = new JSONArray();
        for(CellUsageRecord element : cellRecords) {
            JSONObject jsonObject = element.getJSONObject();
            if (jsonObject != null) {
                recJSonArray.put(jsonObject);
            }
        }
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor demeterPrefEditor = demeterPref.edit();
        demeterPrefEditor.putString(CELL_USAGE_RECORDS, recJSonArray.toString());
        // commit writes to storage before returning, so this call blocks on disk.
        demeterPrefEditor.commit();
    }
    
    /**
     * Stored as a raw long; getHeartBeatCellUsagesTimeStamp returns 0 when none has been saved.
     */
    static void addHeartBeatCellUsagesTimeStamp(Context context, long time) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor demeterPrefEditor = demeterPref.edit();
        demeterPrefEditor.putLong(HEARTBEAT_CELL_USAGES_TIMESTAMP, time);
        demeterPrefEditor.commit();
    }
    
    static long getHeartBeatCellUsagesTimeStamp(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        return demeterPref.getLong(HEARTBEAT_CELL_USAGES_TIMESTAMP, 0);
    }
    
    static List<CellUsageRecord> getCellUsageRecords(Context context) {
        List<CellUsageRecord> cellRecords = null;
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        // An absent key reads as an empty array; only malformed stored text leads to null, after
        // the error is logged.
        String recordsStr = demeterPref.getString(CELL_USAGE_RECORDS, "[]");
        try {
            cellRecords = CellUsageRecord.fromJson(new JSONArray(recordsStr));
        } catch (JSONException jex) {
            Log.e(TAG, jex.getMessage());
        }
        return cellRecords;
    }

    static void clearCellUsageRecords(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        demeterPref.edit().remove(CELL_USAGE_RECORDS).commit();
    }

    /**
     * Overwrites the single current record. A null record, or one whose JSON is null, leaves the
     * previous value in place.
     */
    static void addCurrentCellUsageRecord(Context context, CellUsageRecord cellRecord) {
        if (cellRecord != null) {
            JSONObject cellJSonObject = cellRecord.getJSONObject();
            if (cellJSonObject != null) {
                SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor demeterPrefEditor = demeterPref.edit();
                demeterPrefEditor.putString(CURRENT_CELL_RECORD, cellJSonObject.toString());
                demeterPrefEditor.commit();
            }
        }
    }

    static CellUsageRecord getCurrentCellRecord(Context context) {
        CellUsageRecord requiredRecord = null;
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        String recordStr = demeterPref.getString(CURRENT_CELL_RECORD, null);

        // A null or an empty stored string both mean there is no current record.
        if (!StringUtil.isNullOrEmpty(recordStr)) {
            requiredRecord = CellUsageRecord.fromJson(recordStr);
        }
        return requiredRecord;
    }

    static void clearCurrentCellRecord(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        demeterPref.edit().remove(CURRENT_CELL_RECORD).commit();
    }

    /**
     * Same read, append and rewrite as addCellUsageRecord; the parameter order here is record
     * first, then context.
     */
    static void addVpnRecord(VpnRecord rec, Context context) {
        List<VpnRecord> cellRecords = getVpnRecords(context);
        if(cellRecords == null) {
            cellRecords = new ArrayList<VpnRecord>();
        }
        cellRecords.add(rec);
        JSONArray recJSonArray = new JSONArray();
        for(VpnRecord element : cellRecords) {
            recJSonArray.put(element.getJSONObject());
        }
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor demeterPrefEditor = demeterPref.edit();
        demeterPrefEditor.putString(VPN_RECORDS, recJSonArray.toString());
        demeterPrefEditor.commit();
    }

    static List<VpnRecord> getVpnRecords(Context context) {
        List<VpnRecord> vpnRecords = null;
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        // An absent key parses as an empty array; malformed text is logged and yields null, which
        // makes addVpnRecord start a fresh list.
        String recordsStr = demeterPref.getString(VPN_RECORDS, "[]");
        try {
            vpnRecords = VpnRecord.fromJson(new JSONArray(recordsStr));
        } catch (JSONException jex) {
            Log.e(TAG, jex.getMessage());
        }
        return vpnRecords;
    }

    static void clearVpnRecords(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        demeterPref.edit().remove(VPN_RECORDS).commit();
    }

    /**
     * Replaces the stored current VPN record with rec's JSON, so rec must not be null.
     */
    static void updateCurrentVpnRecord(VpnRecord rec, Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor demeterPrefEditor = demeterPref.edit();
        demeterPrefEditor.putString(CURRENT_VPN_RECORD, rec.getJSONObject().toString());
        demeterPrefEditor.commit();
    }

    static VpnRecord getCurrentVpnRecord(Context context) {
        VpnRecord vpnrecord = null;
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        String recordStr = demeterPref.getString(CURRENT_VPN_RECORD, null);
        if (!StringUtil.isNullOrEmpty(recordStr)) {
            vpnrecord = VpnRecord.fromJson(recordStr);
        }
        return vpnrecord;
    }

    static void clearCurrentVpnRecord(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        demeterPref.edit().remove(CURRENT_VPN_RECORD).commit();
    }

    /**
     * Both IDs are written in one commit; with SharedPreferences, putting a null string removes
     * that key.
     */
    static void updateCurrentSessionID(Context context, String sessionID, String sessionBaseID) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor demeterPrefEditor = demeterPref.edit();
        demeterPrefEditor.putString(BASE_SESSION_ID, sessionBaseID);
        demeterPrefEditor.putString(SESSION_ID, sessionID);
        demeterPrefEditor.commit();
    }

    static void updateSessionRecord(Context context, SessionRecord sessionRecord) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor demeterPrefEditor = demeterPref.edit();
        demeterPrefEditor.putString(SESSION_RECORD, sessionRecord.getJSONObject().toString());
        demeterPrefEditor.commit();
    }

    static void clearPendingSessionRecord(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        demeterPref.edit().remove(SESSION_RECORD).commit();
    }

    /**
     * Uses two separate commits, removing the session ID before the base ID, so a read between
     * them can find only the base ID.
     */
    static void clearPendingSessionID(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        demeterPref.edit().remove(SESSION_ID).commit();
        demeterPref.edit().remove(BASE_SESSION_ID).commit();
    }

    /**
     * Returns null when no session ID is stored.
     */
    static String getCurrentSessionID(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        return demeterPref.getString(SESSION_ID, null);
    }

    static String getBaseSessionID(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        return demeterPref.getString(BASE_SESSION_ID, null);
    }

    /**
     * Rebuilds the pending session record from its stored JSON, passing the caller's cell and VPN
     * lists to fromJson. An absent record gives null, and any exception during parsing is logged
     * and also gives null.
     */
    static SessionRecord getSessionRecord(Context context, List<CellUsageRecord> cellRecords,
            List<VpnRecord> vpnRecords) {
        SessionRecord sessionRecord = null;
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF,
                Context.MODE_PRIVATE);
        String sessionRecordStr = demeterPref.getString(SESSION_RECORD, null);
        if (!StringUtil.isNullOrEmpty(sessionRecordStr)) {
            try {
                sessionRecord = SessionRecord.fromJson(new JSONObject(sessionRecordStr),
                        cellRecords, vpnRecords);

            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }

        return sessionRecord;
    }

    /**
     * Unlike the cell and VPN adders, this replaces the whole stored speed list instead of
     * appending to it. A null list leaves the store untouched, while an empty list stores an empty
     * array.
     */
    static void addInactiveSpeedRecords(Context context, List<SpeedRecord> records) {
        if(records == null) {
            return;
        }
        JSONArray recJSonArray = new JSONArray();
        for(SpeedRecord element : records) {
            JSONObject jsonObject = element.getJSONObject();
            if(jsonObject != null) {
                recJSonArray.put(jsonObject);
            }
        }
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor demeterPrefEditor = demeterPref.edit();
        demeterPrefEditor.putString(INACTIVE_SPEED_RECORD, recJSonArray.toString());
        demeterPrefEditor.commit();
    }
    
    static List<SpeedRecord> getInActiveSpeedRecords(Context context) {
        List<SpeedRecord> records = null;
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
        // An absent key parses as an empty array; malformed text is logged and the method returns
        // null.
        String recordsStr = demeterPref.getString(INACTIVE_SPEED_RECORD, "[]");
        try {
            records = SpeedRecord.fromJson(new JSONArray(recordsStr));
        } catch(JSONException jex) {
            Log.e(TAG, jex.getMessage());
        }
        return records;
    }
    
    static void clearInactiveSpeedRecords(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
        demeterPref.edit().remove(INACTIVE_SPEED_RECORD).commit();
    }
    
    
    /**
     * Stored as an int; getCellularRating returns -1 when no rating has been saved.
     */
    static void addCellularRating(Context context, int rating) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor demeterPrefEditor = demeterPref.edit();
        demeterPrefEditor.putInt(INACTIVE_CELLULAR_RATING, rating);
        demeterPrefEditor.commit();
    }
    
    static int getCellularRating(Context context) {
        int rating = -1;
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
        rating = demeterPref.getInt(INACTIVE_CELLULAR_RATING, -1);
        return rating;
    }
    
    static void clearCurrentCellularRating(Context context) {
        SharedPreferences demeterPref = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
        demeterPref.edit().remove(INACTIVE_CELLULAR_RATING).commit();
    }

    /**
     * Generic long storage in the same file, so a key equal to one of the fixed keys above
     * overwrites that entry. retrieve returns 0 when the key is absent.
     */
    public static void insert(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    
    public static long retrieve(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(DEMETER_PREF, Context.MODE_PRIVATE);
        return preferences.getLong(key, 0L);
    }
}
