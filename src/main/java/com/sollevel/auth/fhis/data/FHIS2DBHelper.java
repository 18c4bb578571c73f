/*
 * Reads FHIS version 2 configuration blobs from the fhis21.sqlite database and reports the
 * database version as an HTTP parameter. getInstance creates a single instance, which owns the
 * OpenHelper and subscribes to provision events when it is constructed. createConfigByID and
 * createConfigBySSID read rows of fhis_v2_config, decode each blob as UTF-8 JSON through
 * FHISConfig.parseJson, and keep only configs with at least one action. After the first successful
 * provisioning outside startup, the receiver checks that the fhis_v2_config table exists. If it
 * does not, the receiver schedules a profile update five seconds later, and then it stops
 * listening.
 */
package com.sollevel.auth.fhis.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sollevel.auth.fhis2.FHISConfig;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This helper class is used to interface with the FHISDB. Also handles versioning for the FHISDB.
 *
 */
public class FHIS2DBHelper
{
    public final static String      DATABASE_NAME                   = "fhis21.sqlite";

    /**
     * Passed to SQLiteOpenHelper; onUpgrade only logs, so raising this value would not change any
     * table.
     */
    private final static int        DATABASE_VERSION                = 1;
    private final static String     TAG                             = "SMC.FHIS2DBHelper";

    /**
     * Prefix of the string built by getVersion; the id, the delimiter and the version are appended
     * to it.
     */
    private final static String     HTTP_PARAM_FHISDB_V2            = "&fhisv2.1=";

    private static FHIS2DBHelper    mInstance;
    /**
     * Shared static lock that guards the read in getVersion; createConfigByID and
     * createConfigBySSID do not take it.
     */
    public static final Object      mSyncObj                        = new Object();
    /**
     * Kept from the first getInstance call and later used to reach ProvisionManager for the
     * delayed update.
     */
    private final Context           mContext;

    private OpenHelper              mOpenHelper;

    /**
     * Held in a field so that the same receiver instance can be passed to unsubscribe once a
     * qualifying provision event arrives.
     */
    private final ProvisionEventReceiver mProvisionEventReceiver = new ProvisionEventReceiver();

    private FHIS2DBHelper(Context ctx)
    {
        mContext = ctx;
        mOpenHelper = new OpenHelper(mContext);

        // Because the subscription happens here, the provision check is only active once the
        // singleton has been created.
        EventCenter.getInstance().subscribe(OMProvisionEvent.class, mProvisionEventReceiver);
    }

    /**
     * Returns singleton instance of the FHIS2DBHelper class
     *
     * @param ctx
     * @return FHIS2DBHelper
     */
    public static synchronized FHIS2DBHelper getInstance(Context ctx)
    {
        // The method is synchronized, so concurrent first calls build only one instance; the
        // Context passed on later calls is ignored.
        if (mInstance == null)
        {
            mInstance = new FHIS2DBHelper(ctx);
        }

        return mInstance;
    }

    public void close()
    {
        // Closes the open database while the singleton and its OpenHelper stay in place; later
        // getReadableDatabase calls on the same helper open it again.
        if (mOpenHelper != null)
            mOpenHelper.close();

    }



    /**
     * Returns one FHISConfig for each matching blob_id in fhis_v2_config, in cursor order. Ids
     * absent from the table produce no entry, and the result is an empty list rather than null
     * when nothing matches.
     */
    public List<FHISConfig>createConfigByID(List<Long> ids){
        FHISConfig config;
        List<FHISConfig> configList = new ArrayList<FHISConfig>();


        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("fhis_v2_config");
        // The id list is spliced into the SQL text, so ids 4 and 9 give "blob_id in (4, 9)";
        // DISTINCT drops rows that repeat both the blob and the id.
        Cursor cursor = mOpenHelper.getReadableDatabase().rawQuery("select distinct blob_val, blob_id from fhis_v2_config where blob_id in "+getActionIdStr(ids),null);

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                // Each row is parsed inside its own try, so a bad encoding or malformed JSON only
                // logs the message and moves on to the next row.
                try
                {

                    byte[]arr=cursor.getBlob(cursor.getColumnIndex("blob_val"));
                    String blob=new String(arr,"UTF-8");
                    long actionId = cursor.getLong(cursor.getColumnIndex("blob_id"));
                    config = FHISConfig.parseJson(actionId,blob,FHISConfig.Source.ID);
                    // A config with no actions is logged as invalid and left out of the list.
                    if(config.allActions.size() > 0){
                    	Log.i(TAG,"Found blob through ID");
                    	configList.add(config);
                    } else {
                    	Log.e(TAG,"Found invalid blob for ",actionId);
                    }


                }
                catch (Exception e)
                {
                    Log.e(TAG, e.getMessage());
                }
            }
            cursor.close();
        }
        return configList;
    }

    /**
     * Builds an SQL list of the given ids, e.g. "(1, 2, 3)"
     */
    private String getActionIdStr(List<Long> ids) {
        // Example: [1, 2, 3] appends "1", then ", 2", then ", 3", giving "(1, 2, 3)"; an empty
        // list gives "()".
        StringBuilder sb2 = new StringBuilder("(");
        Iterator<Long> iter3 = ids.iterator();
        while (iter3.hasNext()) {
        	sb2.append(iter3.next().toString());
        	// The separator is added only when another id follows, so no trailing comma is left
        	// before the closing parenthesis.
        	if (iter3.hasNext()) {
        		sb2.append(", ");
        	}
        }
        return sb2.append(")").toString();
    }

    /**
     * Looks up configs by network name. The ssid is converted with StringUtil.asciiToHex before
     * being matched with LIKE against the ssid column, so the column is compared in that converted
     * form.
     */
    public List<FHISConfig>createConfigBySSID(String ssid){
        FHISConfig config;
        List<FHISConfig> configList = new ArrayList<FHISConfig>();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("fhis_v2_config");

        // No ordering is requested, so the order of the returned configs follows the row order
        // SQLite produces.
        Cursor cursor = qb.query(mOpenHelper.getReadableDatabase(),
                new String[] { "blob_val", "blob_id" },
                "ssid like ?",
                new String[] { StringUtil.asciiToHex(ssid)},
                null, null, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                try{
                    byte[]arr=cursor.getBlob(cursor.getColumnIndex("blob_val"));
                    String blob=new String(arr,"UTF-8");
                    long actionId = cursor.getLong(cursor.getColumnIndex("blob_id"));
                    // Several rows may carry the same blob_id; only the first is parsed, found by
                    // a linear scan of the configs kept so far.
                    boolean isDuplicated = false;
                    Iterator<FHISConfig> iter = configList.iterator();
                    while (iter.hasNext()) {
                    	FHISConfig item = iter.next();
                        if (item.blobId == actionId) {
                        	isDuplicated = true;
                        	break;
                        }
                    }
                    if (!isDuplicated) {
                    	// Source.SSID marks the config as found by network name, while
                    	// createConfigByID passes Source.ID.
                    	config = FHISConfig.parseJson(actionId,blob,FHISConfig.Source.SSID);
	                    if(config.allActions.size() > 0){
	                    	Log.i(TAG,"Found blob through SSID");
	                    	configList.add(config);
	                    } else {
	                    	Log.e(TAG,"Found invalid blob for ",ssid);
	                    }

                    }
                }catch (Exception e){
                    Log.e(TAG, e.getMessage());
                }
            }
            cursor.close();
        }
        return configList;
    }

    /**
     * Construts an http parameter with the fhis database version
     *
     * @return HTTP_PARAM_FHISDB_V2 + FHISDB Version
     */
    public String getVersion()
    {
        // These defaults stand when fhis_version is empty or the query fails, which gives
        // "&fhisv2.1=0.V0".
        String delimiter = ".V";
        int id = 0;
        int vers = 0;
        String table = "fhis_version";
        String sqlQuery = "select * from " + table;
        synchronized (mSyncObj)
        {
            try
            {
            	// Only the first row is read; with id 7, delimiter ".V" and version 3, the result
            	// is "&fhisv2.1=7.V3".
            	Cursor cursor = mOpenHelper.getReadableDatabase().rawQuery(sqlQuery, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        id = cursor.getInt(cursor.getColumnIndex("id"));
                        delimiter = cursor.getString(cursor.getColumnIndex("delimiter"));
                        vers = cursor.getInt(cursor.getColumnIndex("version"));
                    }

                    cursor.close();
                }

            }
            catch (Exception e)
            {
                // Any query error, such as a missing fhis_version table, is only logged, and the
                // defaults set above are returned.
                Log.e(TAG, e.getMessage());
            }
        }

        return HTTP_PARAM_FHISDB_V2 + id + delimiter + vers;
    }

    /*
     * Opens the FHIS2 sqlite database; the schema is not created here.
     */
    private static class OpenHelper extends SQLiteOpenHelper
    {
        OpenHelper(Context ctx)
        {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {

            // Only logs and creates no tables, so every query in this class depends on tables
            // already present in the database file.
            Log.d(TAG, "onCreate");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        	// Version changes are not migrated, and existing tables are left as they are.
        	Log.i(TAG, "onUpgrade");
        }
    }
    
    /**
     * Returns true when sqlite_master lists a table named fhis_v2_config; the cursor is closed on
     * both branches before returning.
     */
    private boolean isFHIS2TablePresent(SQLiteDatabase fhisDb) {
    	String sqlQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'fhis_v2_config'";
    	Cursor cursor = fhisDb.rawQuery(sqlQuery, null);
    	if (cursor != null) {
    		if (cursor.getCount() > 0) {
    			cursor.close();
    			return true;
    		} else {
    			cursor.close();
    			return false;
    		}
    	} else {
    		return false;
    	}
    }
    
    /**
     * Runs ProvisionManager.doUpdate once, five seconds after this call, on a new background
     * thread named DelayedProfileUpdate.
     */
    private void triggerDelayedProfileUpdate() {

        HandlerThread thread = new HandlerThread("DelayedProfileUpdate");
        // The thread must be started before getLooper is called, because getLooper waits until the
        // looper exists; the Handler can then be bound to that looper.
        thread.start();

        Handler localHandler;

        Handler.Callback messageQueuedCallback = new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                ProvisionManager.getInstance(mContext).doUpdate();
                return true;
            }
        };

        localHandler = new Handler(thread.getLooper(), messageQueuedCallback);

        // The message what value is not used; the callback starts the update for any message it
        // receives.
        localHandler.sendEmptyMessageDelayed(0, 5000L);

    }
    
    /**
     * Acts only on a provisioning that completed with SUCCESS outside startup; other events are
     * ignored and leave the subscription in place.
     */
    private class ProvisionEventReceiver extends OMEventReceiver<OMProvisionEvent> {
    	@Override
    	public void onEvent(OMProvisionEvent pe) {
            if (pe.getOperationState() == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED 
                    && pe.getResult() == ProvisionManager.ProvisionResult.SUCCESS && !pe.isStartUp()) {
            	try {
            		// If the database file does not exist, SQLiteOpenHelper creates an empty one
            		// here, so the table check reports the table as missing and the update is
            		// scheduled.
            		SQLiteDatabase fhisDb = mOpenHelper.getReadableDatabase();
                    if (!isFHIS2TablePresent(fhisDb)) {
                    	Log.i(TAG,"FHIS2 Table not present after activation! Triggering delayed update");
                        triggerDelayedProfileUpdate();
                    } else {
                    	Log.i(TAG,"FHIS2 table present");
                    }
                    // Unsubscribing after the first qualifying event makes the check run once. If
                    // anything above throws, the receiver stays subscribed and checks again on the
                    // next such event.
                    EventCenter.getInstance().unsubscribe(mProvisionEventReceiver);
            	} catch (Exception e) {
            		Log.e(TAG,e.getMessage());
            	}
            }
    	}
    }


}
