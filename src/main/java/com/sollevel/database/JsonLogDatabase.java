/*
 * Keeps records of activation and connection log uploads in a SQLite database behind one
 * process-wide instance. Each row is keyed by transaction id and tied to a zip file name. Callers
 * insert a row, later set its ticket id and status or bump its upload attempt count, and delete
 * rows by zip file name. Readers rebuild JsonLogInfo objects by column position and tag each with
 * a flow string equal to its table name, which updateUploadAttempt then uses as the table. Every
 * public method is synchronized, and failures become a log line plus a zero or empty result.
 */
package com.sollevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollevel.jsonlog.TicketHelper.ActivationMetaDataInfo;
import com.sollevel.jsonlog.TicketHelper.JsonLogInfo;
import com.sollevel.jsonlog.TicketHelper.LogMetaInfo;
import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.List;

public class JsonLogDatabase {
	private static final String DATABASE_NAME = "jsonlog.db";
	
	// Version 2: Added errorType to connection table
	// Version 3: Added metaInfo to connection table
	// Version 4: Added metaInfo to activation table
	private static final int DATABASE_VERSION = 4;
	
	/**
	 * These values must equal the flow strings set when reading rows, because updateUploadAttempt
	 * passes flow straight to update() as the table name.
	 */
	private static final String TABLE_NAME_CONNECTION = "connection";
	private static final String TABLE_NAME_ACTIVATION = "activation";
	
	private static final String TRANSACTION_ID = "transactionid";
	private static final String SSID = "ssid";
	private static final String BSSID = "bssid";
	private static final String USER_IDENTITY = "userId";
	private static final String TIMESTAMP = "timestamp";
	private static final String TIMESTAMP_UPLOAD = "uploadTimestamp";
	private static final String ATTEMPTS = "attempts";
	private static final String ZIP_FILENAME = "zipfilename";
	private static final String STATUS = "status";
	private static final String TICKET_ID = "ticketId";
	private static final String ERROR_TYPE = "errorType";
	private static final String META_INFO = "metaInfo";
	
	private static final String TAG = "OM.JsonLogDatabase";
	private Context mContext;
	private DatabaseHelper mDatabaseHelper;
	private static JsonLogDatabase mInstance;
	/**
	 * Reads use column positions from this order, 0 for transactionid through 11 for metaInfo.
	 * Upgrades append errorType and then metaInfo at the end, which puts them at the same
	 * positions 10 and 11 a fresh table has.
	 */
	private static final String CREATE_CONNECTION_TABLE = 
			"create table " + TABLE_NAME_CONNECTION + "("
			+ TRANSACTION_ID + " char(100)" + " primary key, "
			+ SSID + " char(100), "
			+ BSSID + " char(100), "
			+ USER_IDENTITY + " char(100), "
			+ TIMESTAMP + " long, "
			+ TIMESTAMP_UPLOAD + " long, "
			+ ATTEMPTS + " int, "
			+ ZIP_FILENAME + " char(100), "
			+ STATUS + " char(100),"
			+ TICKET_ID + " char(100), "
			+ ERROR_TYPE + " int, "
			+ META_INFO + " text"
			+ ");";
	/**
	 * Activation rows are read by position 0 through 7, and the version 3 upgrade appends metaInfo
	 * as the last column, matching position 7 here.
	 */
	private static final String CREATE_ACTIVATION_TABLE = 
			"create table " + TABLE_NAME_ACTIVATION + "("
			+ TRANSACTION_ID + " char(100)" + " primary key, "
			+ TIMESTAMP + " long, "
			+ TIMESTAMP_UPLOAD + " long, "
			+ ATTEMPTS + " int, "
			+ ZIP_FILENAME + " char(100), "
			+ STATUS + " char(100),"
			+ TICKET_ID + " char(100),"
			+ META_INFO + " text"
			+ ");";
	private static class DatabaseHelper extends SQLiteOpenHelper {
	
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// This runs only when the database file does not yet exist; existing files go
				// through onUpgrade instead.
				db.execSQL(CREATE_ACTIVATION_TABLE);
				db.execSQL(CREATE_CONNECTION_TABLE);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int currentVersion) {
			
			// There are no breaks, so cases fall through and an old version runs every later
			// migration in order. From version 1, all three ALTERs run; from version 3, only the
			// activation metaInfo column is added.
			switch (oldVersion) {
				case 1:
					// Adding new column for version 2
					db.execSQL("ALTER TABLE "+TABLE_NAME_CONNECTION+" ADD COLUMN "+ERROR_TYPE+" int");

				case 2:
					// Adding new column for version 3
					db.execSQL("ALTER TABLE "+TABLE_NAME_CONNECTION+" ADD COLUMN "+META_INFO+" text");
				case 3:
					// Adding new column for version 4
					db.execSQL("ALTER TABLE "+TABLE_NAME_ACTIVATION+" ADD COLUMN "+META_INFO+" text");
					
				default:
					break;
			}
		}
	}
	
	/**
	 * The instance is created lazily under the class lock, so concurrent first calls share one
	 * instance, and the first caller's Context is the one kept.
	 */
	public static synchronized JsonLogDatabase getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new JsonLogDatabase(ctx);
		}
		return mInstance;
	}
	
	private JsonLogDatabase(Context ctx) {
		mContext = ctx;
		mDatabaseHelper = new DatabaseHelper(ctx);
	}
	
	public synchronized long insertActivationData(String transactionId, String timestamp, String zipfilename, String status, ActivationMetaDataInfo metaInfo) {
		// Returns the new row id, or 0 when insertOrThrow throws. A duplicate transactionId breaks
		// the primary key, and that constraint error is a SQLiteException, so it is logged and 0
		// is returned.
		long id = 0;
		try {
			SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(TRANSACTION_ID, transactionId);
			values.put(TIMESTAMP, timestamp);
			values.put(ZIP_FILENAME, zipfilename);
			values.put(STATUS, status);
			// Without metaInfo the column stays NULL, and that NULL is later passed to
			// ActivationMetaDataInfo.parseJson.
			if(metaInfo!=null)
				values.put(META_INFO, metaInfo.toJsonString());
			id = mSQLiteDatabase.insertOrThrow(TABLE_NAME_ACTIVATION, null,
					values);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		}
		return id;
	}
	
	public synchronized int deleteActivationData(String zipfilename) {
		// Every row with this zip file name is removed, and the count is 0 on no match or on
		// error.
		int successfullyDeleted = 0;
		try {
			SQLiteDatabase mSQLiteDatabase = mDatabaseHelper
					.getWritableDatabase();
			successfullyDeleted = mSQLiteDatabase.delete(
					TABLE_NAME_ACTIVATION, ZIP_FILENAME + "=?",
					new String[] { zipfilename });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return successfullyDeleted;
	}
	
	public synchronized int updateActivationTicketIdAndStatus(String ticketId, String status, String transactionid) {
		int successfullyUpdated=0;
		try {
			SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			Log.i(TAG, new Object[] { "updating activation data to mSQLiteDatabase : ", ticketId, status, transactionid });
			ContentValues values = new ContentValues();
			values.put(TICKET_ID, ticketId);
			values.put(STATUS, status);
			// Matching is by transaction id, the primary key, so the count is at most 1.
			successfullyUpdated = mSQLiteDatabase.update(TABLE_NAME_ACTIVATION,
					values, TRANSACTION_ID + "=?", new String[] { transactionid });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} 
		return successfullyUpdated;
	}
	
	/**
	 * Get all the activation data from the database
	 * @return List<TicketHelper.JsonLogInfo>
	 */
	public synchronized List<JsonLogInfo> getAllActivationData() {
		List<JsonLogInfo> jsonLogList = new ArrayList<JsonLogInfo>();
		Cursor cursor = null;
		try {
			SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.getReadableDatabase();
			cursor = mSQLiteDatabase.query(TABLE_NAME_ACTIVATION, null,
					null, null, null, null, null);
			// The null projection returns all columns, so the indexes follow
			// CREATE_ACTIVATION_TABLE; userId and the connection-only columns do not exist here.
			while (cursor.moveToNext()) {
				JsonLogInfo jsonLogInfo = new JsonLogInfo(mContext);
				jsonLogInfo.transactionid = cursor.getString(0);
				jsonLogInfo.timestamp = cursor.getString(1);
				jsonLogInfo.uploadTimestamp = cursor.getLong(2);
				jsonLogInfo.attempts = cursor.getInt(3);
				jsonLogInfo.zipfilename = cursor.getString(4);
				jsonLogInfo.status = cursor.getString(5);
				jsonLogInfo.ticketId = cursor.getString(6);
				jsonLogInfo.activationMetaInfo = ActivationMetaDataInfo.parseJson(cursor.getString(7));
				// The flow value equals the activation table name, so updateUploadAttempt can
				// target this table from the object alone.
				jsonLogInfo.flow = "activation";
				jsonLogList.add(jsonLogInfo);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return jsonLogList;
	}
	
	/**
	 * Get Auth errors - 
	 * 
	 * @param limit	
	 * 			Number of errors to be returned
	 * @param increase 
	 * 			Whether the list should contain the oldest (with smaller timestamps) first.
	 * @param getOnlyAuthFailures
	 * 			Only authentication failures(if true), or non-auth errors(if false)
	 * 
	 * @return List<TicketHelper.JsonLogInfo>
	 */
	private synchronized List<JsonLogInfo>  getAuthErrors (int limit, boolean increase, boolean getOnlyAuthFailures) {
		List<JsonLogInfo> jsonLogList = new ArrayList<JsonLogInfo>();
		Cursor cursor = null;
		// An errorType of 1 counts as an auth failure: the filter becomes "errorType = ?" or
		// "errorType != ?" with argument "1". Under SQL comparison rules, rows whose errorType is
		// NULL match neither filter.
		String selection = getOnlyAuthFailures ? "%s = ?" : "%s != ?";
		// An empty suffix sorts by timestamp in ascending order, oldest first, while " DESC" puts
		// the newest first.
		String order = increase ? "" : " DESC"; 
		String strLimit = null;
		// A limit of 0 or less leaves strLimit null, and then every matching row is returned.
		if (limit>0)
			strLimit = String.valueOf(limit);
		try {
			SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.getReadableDatabase();
			// For example, getLatestAuthErrors(5) runs WHERE errorType = 1 ORDER BY timestamp DESC
			// LIMIT 5, which yields the five newest auth failures.
			cursor = mSQLiteDatabase.query(TABLE_NAME_CONNECTION, null,
					String.format(selection, ERROR_TYPE), new String[]{String.valueOf(1)}, null, null, 
					TIMESTAMP + order, strLimit);
			
			if(cursor!=null){
				while (cursor.moveToNext()) {
					JsonLogInfo info = getJsonLogInfo(cursor);
					jsonLogList.add(info);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return jsonLogList;
	}
	
	public synchronized List<JsonLogInfo>  getLatestAuthErrors(int limit) {
		return getAuthErrors(limit, false, true);
	}
	
	public synchronized List<JsonLogInfo>  getNonAuthFailures(int limit) {
		return getAuthErrors(limit, true, false);
	}

	/**
	 * This expects a cursor over all connection columns in CREATE_CONNECTION_TABLE order, and the
	 * userId column lands in nai.
	 */
	private JsonLogInfo getJsonLogInfo(Cursor cursor) {
		
		JsonLogInfo jsonLogInfo = new JsonLogInfo(mContext);
		jsonLogInfo.transactionid = cursor.getString(0);
		jsonLogInfo.ssid = cursor.getString(1);
		jsonLogInfo.bssid = cursor.getString(2);
		jsonLogInfo.nai = cursor.getString(3);
		jsonLogInfo.timestamp = cursor.getString(4);
		jsonLogInfo.uploadTimestamp = cursor.getLong(5);
		jsonLogInfo.attempts = cursor.getInt(6);
		jsonLogInfo.zipfilename = cursor.getString(7);
		jsonLogInfo.status = cursor.getString(8);
		jsonLogInfo.ticketId = cursor.getString(9);
		jsonLogInfo.errorType = cursor.getInt(10);
		jsonLogInfo.metaInfo = LogMetaInfo.parseJson(cursor.getString(11));
		jsonLogInfo.flow = "connection";
		
		return jsonLogInfo;
	}
	
	public synchronized long insertConnectionData(String transactionId, String ssid,
			String bssid, String userIdentity, String timestamp,
			String zipfilename, String status, int errorType, String metaInfoJson) {
		long id = 0;
		try {
			SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			Log.i(TAG, new Object[] { "inserting connection data to mSQLiteDatabase : ", transactionId, ssid, bssid, timestamp, zipfilename, status });
			ContentValues values = new ContentValues();
			values.put(TRANSACTION_ID, transactionId);
			values.put(SSID, ssid);
			values.put(BSSID, bssid);
			values.put(USER_IDENTITY, userIdentity);
			values.put(TIMESTAMP, timestamp);
			values.put(ZIP_FILENAME, zipfilename);
			values.put(STATUS, status);
			// errorType is always written, so rows inserted here match exactly one of the two
			// getAuthErrors filters.
			values.put(ERROR_TYPE, errorType);
			values.put(META_INFO, metaInfoJson);
			id = mSQLiteDatabase.insertOrThrow(TABLE_NAME_CONNECTION, null, values);
		} catch (SQLiteException e) {
			Log.e(TAG, e.getMessage());
		} 
		return id;
	}
	
	public synchronized int deleteConnectionData(String zipfilename) {
		int successfullyDeleted = 0;
		try {
			SQLiteDatabase mSQLiteDatabase = mDatabaseHelper
					.getWritableDatabase();
			successfullyDeleted = mSQLiteDatabase.delete(
					TABLE_NAME_CONNECTION, ZIP_FILENAME + "=?",
					new String[] { zipfilename });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} 
		return successfullyDeleted;
	}
	
	public synchronized int updateConnectionTicketIdAndStatus(String ticketId, String status, String transactionid) {
		int successfullyUpdated=0;
		try {
			SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			Log.i(TAG, new Object[] { "updating connection data to mSQLiteDatabase : ", ticketId, status, transactionid });
			ContentValues values = new ContentValues();
			values.put(TICKET_ID, ticketId);
			values.put(STATUS, status);
			successfullyUpdated = mSQLiteDatabase.update(TABLE_NAME_CONNECTION,
					values, TRANSACTION_ID + "=?", new String[] { transactionid });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} 
		return successfullyUpdated;
	}
	
	public synchronized List<JsonLogInfo> getAllConnectionData() {
		List<JsonLogInfo> jsonLogList = new ArrayList<JsonLogInfo>();
		Cursor cursor = null;
		try {
			SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.getReadableDatabase();
			cursor = mSQLiteDatabase.query(TABLE_NAME_CONNECTION, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				JsonLogInfo info = getJsonLogInfo(cursor);
				jsonLogList.add(info);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		} 
		return jsonLogList;
	}
	
	/**
	 * The new count is the caller's attempts plus 1, not the stored value plus 1, so jsonLogInfo
	 * should reflect the current row. The in-memory attempts field is not changed, and the result
	 * is the number of rows updated.
	 */
	public synchronized long updateUploadAttempt(JsonLogInfo jsonLogInfo) {
		long id=0;
		try {
			SQLiteDatabase mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(ATTEMPTS, jsonLogInfo.attempts + 1);
			values.put(TIMESTAMP_UPLOAD, System.currentTimeMillis());
			// flow selects the table, "activation" or "connection", as set by the read methods.
			id = mSQLiteDatabase.update(jsonLogInfo.flow, values, TRANSACTION_ID + "=?", new String[] {jsonLogInfo.transactionid });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} 
		return id;
	}
	
	/**
	 * Delete the entry from corresponding table based on tablename and zipfilename
	 * @param tableName
	 * @param zipfilename
	 * @return success long value
	 */
	public synchronized long deleteEntry(String tableName, String zipfilename) {
		// A switch on a null String throws NullPointerException, and any name other than the two
		// table names returns 0.
		switch (tableName) {
			case TABLE_NAME_ACTIVATION:
				return deleteActivationData(zipfilename);
				
			case TABLE_NAME_CONNECTION:
				return deleteConnectionData(zipfilename);
				
		}
		
		return 0;
	}
	
	/**
	 * Get the oldest entries from both activation and connection tables
	 * @return List<TicketHelper.JsonLogInfo> entries older than the specified age
	 */
	public synchronized List<JsonLogInfo>  getOldestEntries(long cutoff) {
		// cutoff is a minimum age in milliseconds. Connection entries come first, then activation
		// entries, each in the order the table query returned them.
		List<JsonLogInfo> jsonLogList = new ArrayList<JsonLogInfo>();
		
		List<JsonLogInfo> connectionEntries = getAllConnectionData();
		for (JsonLogInfo entry : connectionEntries) {
			if (isOlder(entry, cutoff))
				jsonLogList.add(entry);
		}
		
		List<JsonLogInfo> activationEntries = getAllActivationData();
		for (JsonLogInfo entry : activationEntries) {
			if (isOlder(entry, cutoff))
				jsonLogList.add(entry);
		}
		
		return jsonLogList;
	}
	
	/**
	 * A null or non-numeric timestamp makes parseLong throw NumberFormatException, leaving 0, so
	 * such entries are never reported as older.
	 */
	private boolean isOlder(JsonLogInfo entry, long cutoff) {
		long timestamp = 0;
		try {timestamp = Long.parseLong(entry.timestamp);}
		catch (NumberFormatException e) {Log.e(TAG, e.getMessage());}
		
		// For example, with a cutoff of 86400000 and a timestamp two days old, the age exceeds the
		// cutoff and the entry is included; an age exactly equal to the cutoff also counts.
		return timestamp != 0 && (System.currentTimeMillis()-timestamp >= cutoff);
	}
}
