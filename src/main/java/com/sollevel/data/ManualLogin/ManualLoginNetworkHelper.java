/*
 * Keeps a table of manual login networks, each row holding an ssid, mac, filterAction and filter,
 * in one of two SQLite files that serve as a query copy and an update copy. A UserPref flag
 * decides which file plays which role. The load methods hand a helper to ManualLoginParser and
 * feed it XML files, and select answers lookups from whichever file the helper opened. The update
 * copy is emptied and reloaded; swapInstances then closes both helpers and flips the flag, so the
 * next getInstance reads the freshly loaded file. checkDbUpgrade reloads the query copy when its
 * schema version changes.
 */
package com.sollevel.data.ManualLogin;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sollevel.data.CMPolicyXml;
import com.sollevel.data.Config;
import com.sollevel.data.ManualLoginParser;
import com.sollevel.data.OMFilename;
import com.sollevel.data.UserPref;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ManualLoginNetworkHelper 
{
    private static final String TAG = "OM.ManualLoginNetworkHelper";
	/**
	 * The two files swap roles, one serving lookups while the other is rebuilt, according to the
	 * UserPref flag.
	 */
	private static final String BLNWRK_A = "blnwrk_a.db";
    private static final String BLNWRK_B = "blnwrk_b.db";
	/**
	 * Raising this number makes DbOpenHelper.onUpgrade drop and recreate the table, and
	 * checkDbUpgrade then reloads the query copy.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Name of the bundled global policy; lowercasing with Locale.US keeps the extension the same
	 * whatever the device locale.
	 */
	private static final OMFilename  FILENAME = new OMFilename("GlobalCMPolicy", "XML".toLowerCase(Locale.US) );

	private static final OMFilename  CM_FILENAME = CMPolicyXml.FILENAME;
    
    private static Resources mResources;
    
	private static Context mContext;
	/* cached number of records in the blacklist table */
    private static int mManualLoginCount;
    /**
     * mInstance opens the query file and mUpdateInstance the update file. The file is chosen once
     * at construction, which is why swapInstances discards both after flipping the flag.
     */
    private static ManualLoginNetworkHelper mInstance;
    private static ManualLoginNetworkHelper mUpdateInstance;
    /*DB open helper*/
    private DbOpenHelper mDbOpenHelper;

	/**
	 * Compiled lazily on the first insert and reused for every later row of this helper.
	 */
	private SQLiteStatement mInsert; 
	/**
	 * Column order matters: select reads ssid at index 0 and mac at index 1.
	 */
	private String[] blNetworkColumns = { "ssid", "mac","filterAction", "filter"};

	// Singleton
	public synchronized static ManualLoginNetworkHelper getInstance(Context context)
	{
	    // Created once; later calls return the same helper even if the flag has changed, until
	    // swapInstances clears it.
	    if(mInstance == null)
	    {
	        mInstance = new ManualLoginNetworkHelper(context,false);
	    }
        // Every call replaces the shared static context, and loadBlacklistNetworkRecords(Context)
        // later reads it.
        mContext = context;
	    return mInstance;
	}
	
	// Singleton
    public static synchronized ManualLoginNetworkHelper getUpdateInstance(Context context)
    {
        if(mUpdateInstance == null)
        {
            mUpdateInstance = new ManualLoginNetworkHelper(context,true);
        }
        mContext = context;
        return mUpdateInstance;
    }

	/**
	 * With isUsingBlacklistDbA true, the query helper opens blnwrk_a.db and the update helper
	 * blnwrk_b.db; with false the files are reversed.
	 */
	private ManualLoginNetworkHelper(Context context, boolean update) {
        UserPref mUserPref = UserPref.getInstance(context);
        String queryDb;
        String updateDb;
        if(mUserPref.isUsingBlacklistDbA())
        {
            queryDb = BLNWRK_A;
            updateDb = BLNWRK_B;
        }
        else
        {
            queryDb = BLNWRK_B;
            updateDb = BLNWRK_A;
        }
        
        Log.i(TAG, String.format("query=%s update=%s", queryDb, updateDb));
        
        String name;
        if(update) {
            name = updateDb;
        }
        else {
            name = queryDb;
        }
        
        // SQLiteOpenHelper opens the file only on the first getReadableDatabase or
        // getWritableDatabase call. If construction throws, the exception is logged and
        // mDbOpenHelper stays null.
        try {
            mDbOpenHelper = new DbOpenHelper(context, name, null, DATABASE_VERSION);
        } 
        catch (Exception e)
        {
            Log.w(TAG, e.getMessage());
        }
    }

	public static synchronized void swapInstances(Context context)
	{
        // Both helpers are closed and forgotten, so the next getInstance and getUpdateInstance
        // build new ones against the swapped files.
        if(mInstance != null) { mInstance.close();}
        if(mUpdateInstance != null) { mUpdateInstance.close(); }
        mInstance = null;
        mUpdateInstance = null;
        UserPref mUserPref = UserPref.getInstance(context);
        // Example: a flag of true (query A, update B) becomes false, so the next getInstance opens
        // blnwrk_b.db, the file just reloaded as the update copy.
        UserPref.getInstance(context).setUsingBlacklistDbA(!mUserPref.isUsingBlacklistDbA());
        Log.i(TAG, "swapInstances: isUsingBlNwrkDbA=" +
                UserPref.getInstance(context).isUsingBlacklistDbA());
		// Zero marks the cached count as unknown, so getMLRecordCount queries the new query file
		// again.
		mManualLoginCount = 0;
	}
	
    // Remove any blacklist records from the table.
    public void removeBlackListEntries()
    {
        try
        {
            // Only rows whose filter column equals BlackList are removed; rows with other filter
            // values stay.
            String filter = String.format("filter=%s",
                    DatabaseUtils.sqlEscapeString("BlackList"));
            
            mDbOpenHelper.getWritableDatabase().execSQL("delete from blacklist_network WHERE "
                    + filter);
        }
        catch (SQLiteException sqe)
        {
            Log.d(TAG, sqe.getMessage());
        }
    }
	// Used to manage transaction for better performance during database updates
	public void beginTransaction(){		
		// SQLiteOpenHelper returns the same open database on each getWritableDatabase call, so the
		// three transaction methods act on one connection. A transaction begun here rolls back at
		// endTransaction unless setTransactionSuccessful ran first.
		mDbOpenHelper.getWritableDatabase().beginTransaction();
	}
	
	// Used to manage transaction for better performance
	public void setTransactionSuccessful(){
		mDbOpenHelper.getWritableDatabase().setTransactionSuccessful();
	}
	
	// Used to manage transaction for better performance
	public void endTransaction(){
		// Each beginTransaction needs a matching endTransaction on the same thread.
		mDbOpenHelper.getWritableDatabase().endTransaction();
	}
	
	/**
	 * Adds one row and returns true on success. When SQLite throws, it returns false and logs the
	 * exception instead of rethrowing it.
	 */
	public boolean insert(String ssid, String mac, String filterAction, String filter)
	{
		boolean retVal = false;

		try 
		{
			if (mInsert == null) {
				mInsert = mDbOpenHelper.getWritableDatabase().compileStatement (
						"insert into blacklist_network (ssid, mac,filterAction, filter) values " + "(?, ?, ?, ?)");
			}

			// bindString rejects null, so missing values are stored as empty strings.
			mInsert.bindString(1, nullToEmpty(ssid));
			mInsert.bindString(2, nullToEmpty(mac));
			mInsert.bindString(3, nullToEmpty(filterAction));
            mInsert.bindString(4, nullToEmpty(filter));           
                        
			mInsert.executeInsert();
			retVal = true;
		} 
		catch (SQLiteException sqe) 
		{
            Log.e(TAG, sqe.getMessage());
		}

		return retVal;
	}

	/**
	 * Empties this helper's file; the update-copy load calls it before parsing.
	 */
	public void delete() 
	{
		try 
		{
		    mDbOpenHelper.getWritableDatabase().execSQL("delete from blacklist_network");
		    // SQLite refuses VACUUM inside an open transaction, so delete has to run outside
		    // beginTransaction and endTransaction; that failure would only be logged.
		    mDbOpenHelper.getWritableDatabase().execSQL("vacuum"); // reclaim the space of the deleted rows
		}
		catch(Exception e){
		    Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * The where clause filters on ssid, filterAction and filter only; the mac is matched in Java
	 * while walking the rows, and the first matching row wins. Returns null when nothing matches
	 * or SQLite throws.
	 */
	public ManualLoginNetworkRecord select(String ssid, String mac, String filterAction, String filter) 
	{
		ManualLoginNetworkRecord record = null;

		try {
		    // sqlEscapeString quotes each value, so a quote inside an SSID cannot break the
		    // clause.
		    String whereClause = String.format("ssid=%s AND filterAction=%s AND filter=%s",
                DatabaseUtils.sqlEscapeString(ssid),
                DatabaseUtils.sqlEscapeString(filterAction),
                DatabaseUtils.sqlEscapeString(filter));

			Cursor cursor = mDbOpenHelper.getReadableDatabase().query(
					true, 
					"blacklist_network",  // table 
					blNetworkColumns,  // columns
					whereClause, // query
					null, // selection args
					null, // group by
					null, // having
					null, // order by
					null  // limit
					);
			
            /*	A row with the given SSID, filterAction and filter matches when its MAC
			 *	is 'any' or empty, or equals the given MAC address.
			 */			
			if (cursor != null) 
			{
				if (cursor.moveToFirst()) 
				{
					do 
					{
						// Example: for ssid Cafe and mac BB with rows (Cafe, AA) then (Cafe, any),
						// the first row fails both tests and the second returns a record with mac
						// any. The any test ignores case; the exact mac test does not.
						if(cursor.getString(1).equalsIgnoreCase("any") ||
								StringUtil.isNullOrEmpty(cursor.getString(1))){
							// A wildcard row is reported with mac any even when the stored value
							// is empty.
							record = new ManualLoginNetworkRecord(cursor.getString(0), "any");
							break;
						}
						else if (cursor.getString(1).equals(mac)) 
						{
							// found a match
							record = new ManualLoginNetworkRecord(cursor.getString(0), cursor.getString(1));
							break;
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
	
		} 
		catch (SQLiteException sqe) 
		{
            Log.e(TAG, sqe.getMessage());
		}

		return record;
	}

	private String nullToEmpty(String strIn) 
	{
		if (strIn == null) 
		{
			strIn = "";
		}
		return strIn;
	}

	/**
	 * Closes the compiled insert statement before the database it was compiled against.
	 */
	public void close() 
	{
		if (mInsert != null) 
		{ 
			mInsert.close(); 
		}
		if (mDbOpenHelper != null) 
		{ 
			mDbOpenHelper.close(); 
		}
	}
	
	/**
	 * Runs count(*) over the table and returns 0 when the cursor is empty or SQLite throws.
	 */
	private int getRecordCount() 
	{
		int count = 0;

		try 
		{
			Cursor cursor = mDbOpenHelper.getReadableDatabase().query(
					"blacklist_network",  // table 
					new String []{"count(*)"},  // columns
					null, // query
					null, // selection args
					null, // group by
					null, // having
					null  // order by
					);
	
			if (cursor != null) 
			{
				count = cursor.moveToFirst()? cursor.getInt(0): 0;
				cursor.close();
			}
		} 
		catch (SQLiteException sqe) 
		{
            Log.e(TAG, sqe.getMessage());
		}
		
		return count;
	}
	
	public int getMLRecordCount()
	{
		// The count is static and shared by both helpers. An empty table leaves it at zero, so
		// every call then queries again. insert and delete do not change it; only swapInstances
		// resets it.
		if (mManualLoginCount == 0)
		{
			mManualLoginCount = getRecordCount();
		}
		return mManualLoginCount;
	}

	/*
	 * Gets the list of blacklist XML files and passes them to the ManualLoginParser, which
	 * writes the entries to the SQLite DB.  With toLoadBundleFlag the query DB is loaded,
	 * falling back to the policy bundled with the app when there are no files; otherwise
	 * the update DB is reloaded.
	 */	
	public static boolean loadBlacklistNetworkRecords(Context context, boolean toLoadBundleFlag)
	{
	    // The bundle branch writes into the query helper and keeps any rows already in its table.
	    mContext = context;
	    mResources = context.getResources();
	    
	    if(toLoadBundleFlag){
    		ArrayList<String> blackListFileList = new ArrayList<String>();
    
    		try
    		{
    			
    			/*We can only process the files if we already have a valid config */
    			Config	mControllerConfig = Config.getInstance(mContext);
    			// Without a valid Config nothing is parsed and false is returned.
    			if (!mControllerConfig.isValid())
    			{
                    Log.e(TAG, "NO VALID PROFILE/CONFIG FOUND");
    				return(false);
    			}
    			
    			ManualLoginNetworkHelper helper = ManualLoginNetworkHelper.getInstance(mContext);
    			ManualLoginParser mlParser = new ManualLoginParser(helper); 
    			
        		// Files are read in list order. The first failure returns false and leaves the
        		// rows from earlier files in the table.
        		blackListFileList = ManualLoginParser.getBlacklistNetworkFile(mContext,true);
        		
        		if(blackListFileList.size() > 0)
        		{
        			for (int i= 0; i<blackListFileList.size();i++)
        			{
        				InputStream blNetworkInputStream = null;
        				
        				try
        				{
        					blNetworkInputStream  =
        						new FileInputStream(blackListFileList.get(i));

        					mlParser.readXML(blNetworkInputStream);
        				}
        				catch (FileNotFoundException e)
        				{
        					Log.e(TAG, String.format("XML file not found %s %s", 
        							blackListFileList, e.getMessage()));
        					return false;
        				}
        				catch(Exception e)
        				{
        				    Log.e(TAG, String.format("Exception for file:", 
        						blackListFileList, e.getMessage()));
        					return false;
        				}
        				finally
        				{
        					// Runs on success and on each early return, so every opened stream is
        					// closed.
        					close(blNetworkInputStream);
        				}
        			}
        		}
        		else
        		{
        		    // With no files, falls back to the policy bundled in the app; its outcome is
        		    // not checked and true is still returned.
        		    tryAppPackageParsing(mlParser);
        		}
    		}
    		catch (Exception e)
    		{
                Log.e(TAG, e.getMessage());
    			return(false);
    		}
	    }
	    else {
	        
	        /* Reload the update DB from the blacklist files */
	        return loadBlacklistNetworkRecords(mContext);
	    }
		return true;
	}
	
	
	/**
	 * Rebuilds the update copy by emptying the table and then parsing each file from
	 * getBlacklistNetworkFile(context, false) into it. An empty file list leaves the table empty
	 * and still returns true.
	 */
	public static boolean loadBlacklistNetworkRecords(Context context)
	{
	    ArrayList<String> blackListFileList = new ArrayList<String>();
	    
        try
        {
            /*We can only process the files if we already have a valid config */
            Config  mControllerConfig = Config.getUpdateInstance(context);
            if (!mControllerConfig.isValid())
            {
                Log.e(TAG, "NO VALID PROFILE/CONFIG FOUND");
                return(false);
            }
            ManualLoginNetworkHelper helper = ManualLoginNetworkHelper.getUpdateInstance(context);
            
            helper.delete();
            
            ManualLoginParser mlParser = new ManualLoginParser(helper); 
            
            // mContext here is the context just stored by getUpdateInstance.
            blackListFileList = ManualLoginParser.getBlacklistNetworkFile(mContext, false);
            
            if(blackListFileList.size() > 0)
            {
                for (int i= 0; i<blackListFileList.size();i++)
                {
                    InputStream blNetworkInputStream = null;
                    
                    try
                    {
                        blNetworkInputStream  =
                            new FileInputStream(blackListFileList.get(i));

                        mlParser.readXML(blNetworkInputStream);
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, e.getMessage());
                        return false;
                    }
                    finally
                    {
                        close(blNetworkInputStream);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            return(false);
        }
	    
	    return true;
	}
	
	/*
     * Parses the policy bundled with the app (res/raw, res/xml or assets),
     * trying the global CM policy first and then the CM policy.
	 */
	private static void tryAppPackageParsing(ManualLoginParser configFile)
	{
		InputStream inputStream = null;
		
	    try
	    {	
	    	// Both policy names are looked up across res/raw, res/xml and assets through
	    	// Config.findBundledResource.
	    	Config.EnumResLocation allowedLocations []
	    	         = {  Config.EnumResLocation.Res_Raw, 
	             	      Config.EnumResLocation.Res_Xml,
	             		  Config.EnumResLocation.Assets,
	             	  };

	        inputStream = Config.findBundledResource(allowedLocations, FILENAME);
	                        
	        if(inputStream == null)
	        {

	   	     // The CM policy is tried only when the global policy is absent. If neither is found,
	   	     // nothing is parsed and nothing is logged.
	   	     inputStream = Config.findBundledResource(allowedLocations, CM_FILENAME);

	        }
	        
	        if(inputStream != null)
	        {
	        	configFile.readXML(inputStream);
	        }
	    }
	    catch (IOException e) 
	    {
            // An IOException is logged and not passed on to the caller.
            Log.e(TAG, e.getMessage());
	    }
	    finally
	    {
	    	close(inputStream);
	    }
	}

	/**
	 * Opens a separate helper on the current query file, apart from the getInstance singleton, so
	 * that SQLiteOpenHelper runs onCreate or onUpgrade.
	 */
	public static void checkDbUpgrade(Context context) 
	{
        mContext = context;
        UserPref mUserPref = UserPref.getInstance(mContext);
	    String queryDb;
        String updateDb;
        if(mUserPref.isUsingBlacklistDbA())
        {
            queryDb = BLNWRK_A;
            updateDb = BLNWRK_B;
        }
        else
        {
            queryDb = BLNWRK_B;
            updateDb = BLNWRK_A;
        }
        
        Log.i(TAG, String.format("query=%s update=%s", queryDb, updateDb));
	    try 
		{
		    // The count query is only there to open the database; its cursor is closed at once.
		    DbOpenHelper openHelper = new DbOpenHelper(context, queryDb, null, DATABASE_VERSION);
		    
		    // interrogate the table to trigger the create/upgrade logic
            openHelper.getReadableDatabase().query(
                    "blacklist_network",  // table 
                    new String []{"count(*)"},  // columns
                    null, // query
                    null, // selection args
                    null, // group by
                    null, // having
                    null  // order by
            ).close();	    // close the cursor

	        // close the db helper
            if(openHelper.isUpgraded()) {
                // Closing first releases this helper's file before the reload reopens it through
                // getInstance. A fresh install runs only onCreate, so no reload happens then.
                openHelper.close();
                loadBlacklistNetworkRecords(mContext, true);
            }
		} 
		catch (SQLiteException sqe) 
		{
            Log.e(TAG, sqe.getMessage());
		}
	}
	
	/**
	 * Closes the stream; an IOException on close is logged and otherwise ignored.
	 * 
	 * @param inStream
	 */
	private static void close(InputStream inStream)
	{
		if(inStream != null)
		{
			try {
				inStream.close();
			}
			catch (IOException ioe) 
			{
				Log.e(TAG, "IOException: ", ioe.getMessage());
			}
		}
	}

	/**
	 * mIsUpgraded records whether onUpgrade ran during this helper's lifetime; onCreate alone
	 * leaves it false.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper 
	{
		private boolean mIsUpgraded = false;
	    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
		    Log.i(TAG, "onCreate");
			// The id column is an autoincrement key that lookups never read.
			db.execSQL("create table blacklist_network ("
					+ "id integer primary key autoincrement, "
					+ " ssid text, "					
					+ " mac text, "					
					+ " filterAction text, "
					+ " filter text)");
		}

        @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
            Log.i(TAG, String.format("onUpgrade from %d to %d", oldVersion, newVersion));
            
            // Dropping the table discards every row, so the data has to be reloaded after a
            // version change.
            db.execSQL("drop table blacklist_network");
            onCreate(db);
            mIsUpgraded = true;
		}
		
		public boolean isUpgraded() { return mIsUpgraded; }
	}
}
