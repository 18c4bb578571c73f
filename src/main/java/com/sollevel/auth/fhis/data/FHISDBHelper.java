/*
 * Looks up per-network FHIS configuration in fhis.sqlite and turns its JSON into FhisData.
 * getFhisData picks, for an exact ssid, the row with the highest level not above
 * CURRENT_FHIS_LEVEL. retrieveFhisData and parseFHISJsonBlob then fill a FhisData with footprint
 * regexes mapped to action ids, and with action ids mapped to FhisAction objects. getVersion
 * reports the database version as an HTTP parameter. getInstance gives one instance that owns the
 * OpenHelper, and both public reads hold the static mSyncObj lock.
 */
package com.sollevel.auth.fhis.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.sollevel.jsonlog.connection.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This helper class is used to interface with the FHISDB
 * Also handles versioning for the FHISDB
 *
 */
public class FHISDBHelper
{
	public final static String DATABASE_NAME = "fhis.sqlite";

    /**
     * Given to SQLiteOpenHelper; onUpgrade only logs, so changing this value migrates nothing.
     */
    private final static int DATABASE_VERSION = 1;
    private final static String TAG = "SMC.FHISDBHelper";
    
    // highest config level accepted when looking up an ssid
    private final static int CURRENT_FHIS_LEVEL = 2;
    /**
     * Prefix for the result of getVersion; id 5, delimiter ".V" and version 2 give "&fhisv2=5.V2".
     */
    private final static String HTTP_PARAM_FHISDB_V2 = "&fhisv2=";

    private static FHISDBHelper mInstance;
    /**
     * Lock shared by getFhisData and getVersion, so reads through this helper run one at a time;
     * it is a separate object from the lock in FHIS2DBHelper.
     */
    public static final Object mSyncObj = new Object();

    private OpenHelper mOpenHelper;

    private FHISDBHelper(Context ctx)
    {
        mOpenHelper = new OpenHelper(ctx);
    }

    /**
     * Returns singleton instance of the FHISDBHelper class
     * @param ctx
     * @return FHISDBHelper
     */
    public static synchronized FHISDBHelper getInstance(Context ctx)
    {
        // Creation is synchronized, so only one instance is made; the Context passed on later
        // calls is ignored.
        if(mInstance == null)
        {
            mInstance = new FHISDBHelper(ctx);
        }

        return mInstance;
    }

    public void close()
    {
        // Later reads open the database again through the same OpenHelper.
        if(mOpenHelper != null)
            mOpenHelper.close();

    }

    /**
     * Returns relevant FhisData based on the ssid provided
     * @param ssid
     * @return FhisData
     */
    public FhisData getFhisData(String ssid)
    {
        // Stays null when no row matches or when any step below throws; the catch logs a warning
        // instead of passing the error on.
        FhisData jsObj = null;

        synchronized (mSyncObj)
        {
            // first time you access the database, the system will call onCreate() if you are creating a new database.....
            try
            {

                SQLiteDatabase db = mOpenHelper.getReadableDatabase();

                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("fhis_config");
                
                //gets the highest priority level
                Cursor cursor = qb.query(
                		db,
                		new String[] { "config" },
                		"ssid = ? AND level <= ?",
                		new String[] { ssid, String.valueOf(CURRENT_FHIS_LEVEL)},
                		null, null, "level DESC");


                if (cursor != null)
                {
                    //parse the json config of the first row
                    if (cursor.moveToFirst())
                    {
                        String data = cursor.getString(cursor.getColumnIndex("config"));
                        jsObj = retrieveFhisData(data);
                        // Keeps the unparsed JSON next to the parsed maps, so callers can read the
                        // original blob through getRawData.
                        jsObj.setRawData(data);
                        Log.d(TAG, "jsFhisData=", jsObj.toString());
                    }
                    cursor.close();
                }

            }
            catch (Exception e)
            {
                Log.w(TAG, e.getMessage());
            }
        }

        return jsObj;
    }


    private FhisData retrieveFhisData(String data)
    {
        FhisData jsObj = null;

        // A null config column yields null without any parsing.
        if(data != null)
        {
            Log.d(TAG, "blob=", data);

            jsObj = parseFHISJsonBlob(data);
        }

        return jsObj;
    }


    /**
     * Parses the footprints and actions of a FHIS json blob.
     * Returns null if a response has neither a success nor a failure action id.
     */
    private FhisData parseFHISJsonBlob(String data)
    {
        // Filled step by step; when a JSONException stops parsing, the entries added so far are
        // still returned.
        FhisData fhisData = new FhisData();

        try
        {
            JSONObject jsonObj = new JSONObject(data);
            
            // getJSONArray throws JSONException when the key is missing, so a blob without
            // footprints yields an empty FhisData.
            JSONArray regArr = jsonObj.getJSONArray("footprints");
            
            if (regArr != null)
            {
                for (int i = 0; i < regArr.length(); i++)
                {
                    JSONObject regJsonObj = regArr.getJSONObject(i);

                    if (regJsonObj != null)
                    {                    	
                        // A repeated regex keeps its first action id. getString throws if regex or
                        // actionid is missing, which ends the parse.
                        fhisData.addRegexData(regJsonObj.getString("regex"), regJsonObj.getString("actionid"));                      
                    }
                }
            }
            
            // Also required: if the actions array is missing, the result holds only the
            // footprints.
            JSONArray actionArr = jsonObj.getJSONArray("actions");
            
            if (actionArr != null)
            {
                for (int i = 0; i < actionArr.length(); i++)
                {
                    JSONObject actionJsonObj = actionArr.getJSONObject(i);

                    FhisAction fhisAction=null;
                    String actionId=null;
                    
                    if (actionJsonObj != null)
                    {
                    	actionId=actionJsonObj.getString("id");
                    	
                    	// id, actionType and action are required; if one is missing the parse
                    	// ends, keeping only the actions read before it.
                    	String type = actionJsonObj.getString("actionType");
                    	
                    	String action = actionJsonObj.getString("action");
                    	
                        // The response object is optional; without it, the action is stored with a
                        // null FhisActionResponse.
                        JSONObject responseJsonObj = actionJsonObj.optJSONObject("response");
    
                        FhisActionResponse fhisResponse=null;
                        
                        if(responseJsonObj != null)
                        {
                        	String respType = responseJsonObj.getString("type");
                        	String respRegex = responseJsonObj.getString("regex");
                        	// optString returns an empty string for an absent key, so a response
                        	// may name only one of its two target ids.
                        	String successActionId = responseJsonObj.optString("success");
                        	String failuretId = responseJsonObj.optString("failure");
                        	
                        	// When neither target id is present, the whole blob is rejected: the
                        	// method returns null and discards the footprints and actions read so
                        	// far.
                        	if((successActionId == null || successActionId.length() == 0) && (failuretId == null || failuretId.length() == 0))
                        	{
                        		Log.e(TAG, "No actionID for both success and failure! Something is wrong with the FHISDB!");
                        		return null;
                        	}
                        	else
                        	{
                            	fhisResponse=new FhisActionResponse(respType, respRegex, successActionId, failuretId);
                        	}
                        }
                         
                        
                        String method=null;
                        String respRegex=null;
                        
                        // method and respregex are optional and become empty strings when absent.
                        method = actionJsonObj.optString("method");
                        
                        respRegex = actionJsonObj.optString("respregex");
                        
                        fhisAction=new FhisAction(type, action, fhisResponse, method, respRegex);

                    }
                    
                    // If an action id repeats, the action stored first is kept.
                    fhisData.addActionData(actionId, fhisAction);
                }
            }
        }
        catch (JSONException e)
        {
            //For now we will just let the log show it.
            Log.e(TAG, "JSONException:  parseFHISJsonBlob(data = ", data, ")");
        }

        return fhisData;

    }
    
    /**
     * Construts an http parameter with the fhis database version
     * @return HTTP_PARAM_FHISDB_V2 + FHISDB Version
     */
    public String getVersion()
    {
        // These defaults stand when fhis_version is empty or unreadable, which gives
        // "&fhisv2=0.V0".
        String delimiter = ".V";
        int id = 0;
        int vers = 0;
        String table = "fhis_version";
        String sqlQuery = "select * from " + table;
        synchronized (mSyncObj)
        {
            Cursor cursor = null;

            try
            {
                // Only the first row of fhis_version is read.
                cursor = mOpenHelper.getReadableDatabase().rawQuery(sqlQuery, null);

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
                Log.e(TAG, e.getMessage());
            }
        }

        return HTTP_PARAM_FHISDB_V2 + id + delimiter + vers;
    }

    /*
     * Opens the FHIS sqlite database; the schema is not created here.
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

            // Only logs and creates no tables, so queries rely on fhis_config and fhis_version
            // already being in the file.
            Log.d(TAG, "onCreate");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // No migration is done when the version changes.
            Log.i(TAG, "onUpgrade");
        }
    }

}
