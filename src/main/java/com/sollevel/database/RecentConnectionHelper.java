/*
 * Keeps a SQLite history of connection attempts, one row per ssid and bssid pair, and serves it
 * back in three ways: a short visible list, a filtered per-ssid history, and a text export.
 * getInstance hands out one shared helper whose OpenHelper creates the table or migrates older
 * versions on first open. Writes go through insert, which reuses one compiled statement and also
 * appends the record to an in-memory per-ssid cache. getClientHistory reads that cache only when
 * the same bssids, period and auth filter were last queried for the ssid; otherwise it queries the
 * table and refills the cache. purge trims the table by age and count and empties the cache, and
 * close releases the statement and database.
 */
package com.sollevel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sollevel.data.RecentConnectionRecord;
import com.sollevel.util.Log;
import com.sollevel.util.StorageUtil;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Helper class for db table recent_connections
 *
 */
public class RecentConnectionHelper {

	private static final String TAG = "OM.RecentConnectionHelper";
	private Context mContext;

	/*
	 * To add a new column, add it to mColumns, create a new
	 * database version and bump DATABASE_VERSION
	 */
	private final static int DATABASE_VERSION = 3;
	private final static String DB_FILENAME = "recent_connections.db";
	private final static String TABLE_NAME = "recent_connections";
	private final static String TABLE_NAME_BACKUP = "recent_connections_bk";

	/**
	 * The order here must match the table's column order after id, because insert binds by
	 * position and getClientHistory reads cursor columns by index from 0 to 14.
	 */
	private final static String[] mColumns = {

			/* Version 1 */

			"ssid", "timestamp", "dirId",
			"systime",

			/* Version 2 */
			"bssid", "connectionstatus",
			"connectionstatuscode", "rtnstatus",
			"latitude", "longitude", "connect_mode", "require_auth",
			"display", // 0=hidden, 1=visible
			"active",

			/* Version 3 */
			"credstatus" // -1=unknown
	};

	/**
	 * getRecentConnections sizes its vector with this value and stops reading the cursor after
	 * this many rows.
	 */
	private static final int MAX_ITEMS = 20;

	private static final String IMPORT_EXPORT_FILE = "recent_connections.txt";
	private OpenHelper mOpenHelper;
	private SQLiteStatement mInsert;
    private static RecentConnectionHelper mInstance;
    /**
     * Used as a number of hours: 2160 / 24 = 90 days.
     */
    private final int NINTY_DAYS_IN_HOURS = 2160;
	private final long DAYIN_MILISECONDS = 1000 * 60 * 60 * 24;

	private final long HOUR_IN_MILISECONDS = 1000 * 60 * 60;

	/**
	 * 2 × 60 × 60 × 1000 = 7,200,000 ms; performMaintenance empties the whole cache once this much
	 * time has passed since the last clear.
	 */
	private static final long CACHE_CLEAR_DURATION = 2 * 60 * 60 * 1000L;
	private long mLastClearedTime = System.currentTimeMillis();

	/**
	 * Maps ssid to the records last loaded for it. Access is guarded by synchronizing on this map
	 * itself.
	 */
	private HashMap<String, List<RecentConnectionRecord>> mRecentConnectionsCache = new HashMap<String, List<RecentConnectionRecord>>();
	/**
	 * Maps ssid to the key of the last query that filled its cache entry, built as
	 * bssids|period|reqAuth.
	 */
	private HashMap<String, String> mRecentConnectionsCacheQuery = new HashMap<String, String>();

	/**
	 * Singleton Class
	 */
	private RecentConnectionHelper(Context context) {
		this.mContext = context;
		this.mOpenHelper = new OpenHelper(context, DB_FILENAME, null,
				DATABASE_VERSION);
	}

	/**
	 * @param context
	 * @return An instance of the helper
	 */
	public static synchronized RecentConnectionHelper getInstance(Context context) {
		// The Context from the first call is kept for the life of the process, and later calls
		// return the same instance whatever they pass.
		if (mInstance == null) {
			mInstance = new RecentConnectionHelper(context);
		}
		return mInstance;
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		private void migrateFromVersion1(SQLiteDatabase d) {
			Log.i(TAG, "Migarting from version 1");

			// 1. rename recent_connections to recent_connections_bk
			try {
				d.execSQL("alter table " + TABLE_NAME + " rename to "
						+ TABLE_NAME_BACKUP);
			} catch (SQLiteException se) {
				Log.e(TAG, se.getMessage());
			}
			// 2. create new recent_connections table
			onCreate(d);

			// 3. select from bk into recent_connections
			try {
				// Copies only the four version 1 columns and fills connectionstatus=1,
				// rtnstatus=0, display=1, active=1, credstatus=-1. id is not copied, so rows get
				// new autoincrement ids.
				d.execSQL(String
						.format("insert into %s ( %s,%s,%s,%s,%s,%s ,%s,%s,%s) "
								+ "select %s,%s,%s,%s,1,0,1,1, %s from %s",

								TABLE_NAME,

								// columns

								mColumns[0], mColumns[1], mColumns[2],
								mColumns[3], mColumns[5], mColumns[7],
								mColumns[12], mColumns[13], mColumns[14],

								mColumns[0], mColumns[1], mColumns[2],
								mColumns[3],

								-1, // credstatus value

								TABLE_NAME_BACKUP));

				// drop the backup table
				d.execSQL("drop table " + TABLE_NAME_BACKUP);

			} catch (SQLiteException se) {
				Log.e(TAG, se.getMessage());
			}
		}

		private void migratefromVerison2(SQLiteDatabase d) {
			Log.i(TAG, "Migarting from version 2");

			// 1. rename recent_connections to recent_connections_bk
			try {
				d.execSQL("alter table " + TABLE_NAME + " rename to "
						+ TABLE_NAME_BACKUP);
			} catch (SQLiteException se) {
				Log.e(TAG, se.getMessage());
			}
			// 2. create new recent_connections table
			onCreate(d);

			// 3. select from bk into recent_connections
			try {
				// The version 2 table has id plus 14 columns. select * appends -1 as a sixteenth
				// value, and that value lands in the new credstatus column.
				d.execSQL(String.format("insert into %s select *, %s from %s",
						TABLE_NAME, -1, TABLE_NAME_BACKUP));

				// drop the backup table
				d.execSQL("drop table " + TABLE_NAME_BACKUP);

			} catch (SQLiteException se) {
				Log.e(TAG, se.getMessage());
			}
		}

		@Override
		public void onCreate(SQLiteDatabase d) {
			Log.i(TAG, "Creating Table ", TABLE_NAME);
			try {
				// Failures such as the table already existing are only logged, so the migrations
				// can call this after the rename without an extra check.
				d.execSQL("create table  " // create table
						+ TABLE_NAME // table name
						+ " ("
						+ "id integer primary key autoincrement, "
						+ " ssid text, " // 1
						+ " timestamp text, " // 2
						+ " dirId text , " // 3
						+ "systime long , " // 4
						+ "bssid text , " // 5
						+ "connectionstatus integer , " // 6
						+ "connectionstatuscode integer , " // 7
						+ "rtnstatus integer , " // 8
						+ "latitude real , " // 9
						+ "longitude real , " // 10 
						+ "connect_mode integer , " // 11
						+ " require_auth integer , " // 12
						+ "display integer , " // 13
						+ "active integer , " // 14
						+ "credstatus integer " // 15
						+ ")");
			} catch (SQLiteException se) {
				Log.e(TAG, se.getMessage());
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			switch (oldVersion) {
			case 1:
				migrateFromVersion1(d);
				break;
			case 2:
				migratefromVerison2(d);
				break;
			// Any other old version loses its rows: the table is dropped and recreated empty.
			default:
				try {
					d.execSQL("drop table " + TABLE_NAME);
					onCreate(d);
				} catch (SQLiteException se) {
					Log.e(TAG, se.getMessage());
				}
			}

		}
	}

	/**
	 * @return List: A List of SSIDs that are visible
	 */
	public Vector<RecentConnectionRecord> getRecentConnections() {

		Vector<RecentConnectionRecord> recentHistoryList = new Vector<RecentConnectionRecord>(
				MAX_ITEMS);

		Cursor c = null;
		try {
			SQLiteDatabase d = mOpenHelper.getReadableDatabase();
			// Only rows with connectionstatus=1 and display=1 come back, newest systime first.
			// Distinct applies across all columns, so rows that differ only in, for example, bssid
			// still appear separately.
			c = d.query(true, 
					TABLE_NAME, 
					mColumns,
					"connectionstatus=1 and display=1", 
					null, 
					null, 
					null,
					"systime desc", 
					null);

			if (c != null) {
				// moveToNext runs before the bound check. With 30 matching rows, the loop reads 20
				// and stops.
				for (int i = 0; c.moveToNext() && i < MAX_ITEMS; i++) {
					// Only the first three columns are used here.
					String ssid = c.getString(0);
					String timestamp = c.getString(1);
					String dirId = c.getString(2);
					RecentConnectionRecord recentHistoryRecord = new RecentConnectionRecord(ssid, timestamp, dirId);
				    recentHistoryList.add(recentHistoryRecord);
				}
				c.close();
			}
		} catch (SQLiteException se) {
			Log.e(TAG, se.getMessage());
		}
		return recentHistoryList;
	}

	/*
	 * subtract back days from current time, return timestamp
	 */
	private String getbackDate(int backDays) {
		// Multiplying the int by the long constant is done in long, so 2160 days gives
		// 186,624,000,000 ms without overflow.
		long backTime = System.currentTimeMillis() - (backDays * DAYIN_MILISECONDS) ;
		return StringUtil.getTimeSqlInUTC(backTime);
	}
	
	private long getbackDateinMilli(int backDays) {
		long backTime = System.currentTimeMillis() - (backDays * DAYIN_MILISECONDS) ;
		return backTime;
	}
	
	private long getBackDateInMs(int hours){
		// For hours = 2160, this subtracts 2160 × 3,600,000 = 7,776,000,000 ms, which is 90 days.
		return System.currentTimeMillis() - (hours * HOUR_IN_MILISECONDS);
	}

	/*
	 * @see getClientHistory
	 */
	public synchronized void recordRecentConnection(RecentConnectionRecord recentConnectionRecord, int status){
		// Synchronized on the helper, like getClientHistory, so an insert and its cache update
		// never interleave with a history lookup.
		insert(recentConnectionRecord, status);
	}
	
	/*
	 * returns the records of the given ssid and bssids from the last period hours
	 * (90 days when period is 0), served from the cache when available
	 */
	public synchronized List<RecentConnectionRecord> getClientHistory(String ssid, List<String> bssids, int period, boolean reqAuth) {
		if (period == 0)
			period = NINTY_DAYS_IN_HOURS;

		// period is in hours, so the cutoff compares against systime values in milliseconds.
		long timestamp = getBackDateInMs(period);
		// A non-null cached list is returned even when it is empty after pruning, so the database
		// is only queried for an ssid not cached with the same bssids, period and filter since the last clear.
		String cacheQuery = String.valueOf(bssids) + "|" + period + "|" + reqAuth;
		// When maintenance has emptied the cache since the key was stored, getRecordsFromCache
		// returns null and the query runs anyway.
		List<RecentConnectionRecord> recordsFromCache = cacheQuery.equals(mRecentConnectionsCacheQuery.get(ssid))
				? getRecordsFromCache(ssid, bssids, timestamp) : null;
		if (recordsFromCache != null){
			return recordsFromCache;
		}
		
		List<RecentConnectionRecord> result = new ArrayList<RecentConnectionRecord>();
		String encodedSsid = DatabaseUtils.sqlEscapeString(ssid);
		
		StringBuilder whereCondition = new StringBuilder();
		whereCondition.append("(");
		int i = 1;
		// Each bssid is quoted with sqlEscapeString and joined with commas, so [a, b] becomes
		// ('a','b'). A null entry becomes the text 'null'.
		for (String bssid : bssids){
			whereCondition.append(DatabaseUtils.sqlEscapeString(String.valueOf(bssid)));
			if (i != bssids.size())
				whereCondition.append(",");
			i++;
		}
		whereCondition.append(")");

		try {
			StringBuilder sb = new StringBuilder();
			// getColumns lists the columns in mColumns order, which fixes the cursor indexes read
			// below.
			sb.append("select distinct ").append(getColumns()).append(" from ").append(TABLE_NAME);
			sb.append(" where ssid = ").append(encodedSsid);
			sb.append(" and bssid in ").append(whereCondition.toString());
			// filter records between now and the given number of hours back
			sb.append(" and systime >= ").append(timestamp);
			if (reqAuth)
				sb.append(" and require_auth=1");
			sb.append(" order by ").append("systime desc");
			
			String sql = sb.toString();

			Cursor c = mOpenHelper.getReadableDatabase().rawQuery(sql, null);
			if (c != null) {
				while (c.moveToNext()) {
					long sysTime = c.getLong(3);
					// The returned timestamp is rebuilt from systime rather than read from the
					// stored timestamp column.
					String timestampSql = StringUtil.getTimeSqlInUTC(sysTime);
					RecentConnectionRecord recentRecord = new RecentConnectionRecord(
							c.getString(0), // ssid
							timestampSql, // timestamp
							c.getString(2), // dir id
							c.getString(4), // bssid
							c.getInt(5), // old connection status
							c.getInt(6), // new connection status
							c.getDouble(8), // latitude
							c.getDouble(9), // longitude
							c.getInt(10), // connect mode
							c.getInt(11), // require_auth
							c.getInt(7), // rtnstatus
							c.getInt(14), // credstatus
							sysTime);

					result.add(recentRecord);
				}

				c.close();
			}
		} catch (SQLiteException se) {
			Log.e(TAG, se.getMessage());
		}
		
		// add recent connection records to cache
		synchronized (mRecentConnectionsCache) {
			// Removing the entry first makes addRecentConnectionRecordsToCache store result as a
			// fresh list instead of appending it to stale records.
			mRecentConnectionsCache.remove(ssid);
		}
		addRecentConnectionRecordsToCache(ssid, result);
		// The key is stored even when the query failed and result is empty, so that empty list is
		// served until the cache is cleared or the key changes.
		mRecentConnectionsCacheQuery.put(ssid, cacheQuery);
		return result;
	}

	/**
	 * @return comma separated list of the columns
	 */
	private String getColumns() {
		// Arrays.toString gives "[ssid, timestamp, …, credstatus]"; stripping the brackets leaves
		// "ssid, timestamp, …, credstatus", which is valid in a select list.
		String columns = Arrays.toString(mColumns);
		if (columns.startsWith("["))
			columns = columns.replaceFirst("\\[", "");
		if (columns.endsWith("]"))
			columns = columns.replaceFirst("\\]", "");

		return columns;
	}
	
	private void addRecentConnectionRecordsToCache(String ssid, List<RecentConnectionRecord> records){
		synchronized (mRecentConnectionsCache) {
			
			// clear old records first
			performMaintenance();
		
			List<RecentConnectionRecord> rcrs = mRecentConnectionsCache.get(ssid);
			// A null or empty records list replaces any existing entry. With 5 cached records and
			// 0 new ones, the entry becomes the empty list.
			if (rcrs == null || records == null || records.size() <= 0){
				mRecentConnectionsCache.put(ssid, records);
			} else {
				rcrs.addAll(records);
			}
		}
	}
	
	private void addRecentConnectionRecordToCache(RecentConnectionRecord crr){
		synchronized (mRecentConnectionsCache) {
			// only an ssid already loaded from the database is extended
			performMaintenance();
			if (mRecentConnectionsCache.get(crr.getSsid()) == null)
				return;
			List<RecentConnectionRecord> rcrs =  new ArrayList<RecentConnectionRecord>();
			rcrs.add(crr);
			addRecentConnectionRecordsToCache(crr.getSsid(), rcrs);
		}
	}
	
	/**
	 * Pruning happens in place, so the list returned is the cached list itself, with older records
	 * and records for other bssids removed.
	 */
	private List<RecentConnectionRecord> getRecordsFromCache(String ssid, List<String> bssids, long timestamp){
		synchronized (mRecentConnectionsCache) {
			List<RecentConnectionRecord> rcrs = mRecentConnectionsCache.get(ssid);

			// remove records older than timestamp or not part of bssids
			if (rcrs != null && rcrs.size() > 0){
				Iterator<RecentConnectionRecord> rcrItr = rcrs.iterator();
				while (rcrItr.hasNext()){
					RecentConnectionRecord rcr = rcrItr.next();
					// For example, with bssids [a] and a cutoff of 1000, a record at systime 900
					// or with bssid b is removed.
					if (rcr.getSysTime() < timestamp
							|| !bssids.contains(rcr.getBssid())){
						rcrItr.remove();
					}
				}
			}
			
			return rcrs;
		}
	}

	/**
	 * Callers hold the cache lock. The total counts records across all ssids.
	 */
	private void performMaintenance() {
		int size = 0;

		for (List<RecentConnectionRecord> rcrs : mRecentConnectionsCache.values()) {
			size += rcrs.size();
		}

		// The cache is cleared when it holds 200 or more records, or when it is smaller but more
		// than two hours have passed. For example, 150 records after three hours are cleared, and
		// 150 records after one hour are kept.
		if (size < 200) // more records are ok as they will be pruned at 2hrs
			if (isClearDurationElapsed() == false)
				return;

		mLastClearedTime = System.currentTimeMillis();
		mRecentConnectionsCache.clear();
	}

	private boolean isClearDurationElapsed() {
		return ((System.currentTimeMillis() - mLastClearedTime) > CACHE_CLEAR_DURATION);
	}
	
	/*
	 * insert a new recent connection record
	 * @record[in]: recent connection record
	 * @status[in]: value stored in both the display and active columns
	 * @return: true if success, else false 
	 */
	private boolean insert(RecentConnectionRecord record, int status) {
		
		// add record to cache
		addRecentConnectionRecordToCache(record);
		boolean bSuccess = false;
		try {
			// The statement is compiled once and reused; close sets it to null, so the next insert
			// compiles it again.
			if (mInsert == null) {
				String sql = String.format(
						"insert into %s (%s,%s,%s "
						+",%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) "
						+ "values(?,?,?,?, ?,?,?,?, ?,?,?,? ,?,?,?)",

						TABLE_NAME, 
						mColumns[0],
						mColumns[1], 
						mColumns[2], 
						mColumns[3], 
						mColumns[4], 
						mColumns[5],
						mColumns[6], 
						mColumns[7], 
						mColumns[8], 
						mColumns[9], 
						mColumns[10], 
						mColumns[11], 
						mColumns[12],
						mColumns[13],
						mColumns[14] 
				);
				mInsert = mOpenHelper.getWritableDatabase().compileStatement(sql);
			}
			// null2Empty binds null strings as empty text.
			mInsert.bindString(1, StringUtil.null2Empty(record.getSsid()));
			mInsert.bindString(2, StringUtil.null2Empty(record.getTimeStamp()));
			mInsert.bindString(3, StringUtil.null2Empty(record.getDirId()));
			mInsert.bindLong(4, record.getSysTime());
			mInsert.bindString(5, StringUtil.null2Empty(record.getBssid()));
			mInsert.bindLong(6, record.getConnectionStatus());
			mInsert.bindLong(7, record.getConnectionStatusCode());
			mInsert.bindDouble(8, record.getRtnStatus());
			mInsert.bindDouble(9, record.getLatitude());
			mInsert.bindDouble(10, record.getLongitude());
			mInsert.bindLong(11, record.getConnect_mode());
			mInsert.bindLong(12, record.getRequreAuth());
			mInsert.bindLong(13,
					status/* display */);
			mInsert.bindLong(14, status/* active */);
			mInsert.bindLong(15, record.getCredStatus());
			
			long id = mInsert.executeInsert();

			Log.i(TAG, "inserted client connection history record :", id,",ssid:",StringUtil.null2Empty(record.getSsid()),",BSSID:",StringUtil.null2Empty(record.getBssid()));
			// executeInsert returns the new row id, or -1 when no row was inserted.
			bSuccess = (id != -1L);
		} catch (SQLiteException se) {
			Log.e(TAG, se.getMessage());
		} catch(Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return bSuccess;
	}
	
	/*
	 * marks display = 0 for all rows with display = 1 ( as not visible to the user)
	 */

	public void clear() {
		try {
			// Rows are kept and only hidden from getRecentConnections. The update is skipped when
			// the table is empty.
			if (getRecordCount() > 0)
				mOpenHelper
						.getWritableDatabase()
						.execSQL(
								"update " + TABLE_NAME
										+ " set display=0 where display=1");
		} catch (SQLiteException se) {
			Log.e(TAG, se.getMessage());
		}
	}

	public void delete(String dirId) {
	}

	public void close() {
		if (mInsert != null)
			mInsert.close();
		// Only the statement and database are released; getInstance keeps returning this helper
		// afterwards.
		mInsert = null;
		if (mOpenHelper != null)
			mOpenHelper.close();
	}

	/**
	 * @return Count of the records
	 */
	public int getRecordCount() {
		int count = 0;
		try {
			SQLiteDatabase d = mOpenHelper.getReadableDatabase();
			Cursor c = d.query(TABLE_NAME, 
					new String[] { "count(*)" }, 
					null,
					null, 
					null, 
					null, 
					null);

			if (c != null) {
				if (c.moveToFirst())
					count = c.getInt(0);
				c.close();
			}
		} catch (SQLiteException se) {
			Log.e(TAG, se.getMessage());
			// A query error is reported as 0, the same value as an empty table.
			return 0;
		}
		return count;
	}
	
	/*
	 * Call this method periodically to keep table small. Only the newest
	 * retainedRecords records are kept.
	 */
	public void purge(int retainedRecords) {
		
		//clear cache
		synchronized (mRecentConnectionsCache) {
			// The cache is emptied first so that no cached list outlives rows deleted below.
			mRecentConnectionsCache.clear();
		}
		
		// 2160 is passed here as a day count, so the cutoff is 2160 × 86,400,000 ms before now.
		long backDays = getbackDateinMilli(2160);
		Log.i(TAG, String.format("Purging records older than timestamp %s", getbackDate(2160)));
		try {
			mOpenHelper
					.getWritableDatabase()
					.execSQL("delete from " + TABLE_NAME 
							 + " where systime < " + Long.toString(backDays));
			mOpenHelper.getWritableDatabase().execSQL("vacuum");
		} catch (Exception se) {
			Log.e(TAG, se.getMessage());
		} 
		
		int recordCount = getRecordCount();
		// Use SQL statements to delete records faster.
		if (recordCount > retainedRecords) {
			String[] columns = { "systime" };

			// The query takes the newest retainedRecords rows, and moveToLast lands on the oldest
			// of them. Rows older than that systime are then deleted.
			Cursor cursor = mOpenHelper.getReadableDatabase().query(false,
					TABLE_NAME, columns, null, null, null, null, "systime desc",
					Integer.toString(retainedRecords));
			if (cursor != null && cursor.moveToLast()) {
				long sysTime = cursor.getLong(0);
				try {
					// Rows with the same systime as the boundary all survive. For example, with
					// retainedRecords = 3 and systimes 50, 40, 30, 30, 20, the boundary is 30 and
					// 4 rows remain.
					mOpenHelper.getWritableDatabase().execSQL(
							"delete from " + TABLE_NAME + " where "
									+  "systime" + " < "
									+ Long.toString(sysTime));
					mOpenHelper.getWritableDatabase().execSQL("vacuum");
				} catch (Exception se) {
					Log.e(TAG, se.getMessage());
				} finally {
					cursor.close();
				}

				int recordCountFinal = getRecordCount();
				Log.i(TAG, String.format(
						"purge: records before/after %d/%d", recordCount,
						recordCountFinal));
			} else {
				// This branch also runs when retainedRecords is 0 or less while rows exist,
				// because the limit returns no row to move to.
				Log.e(TAG, "Unable to purge records");
			}
		} else {
			Log.i(TAG, String.format("%d entries, skipping purge",
					recordCount));
		}
	}

	/*
	 * export db to a file in the external files dir
	 * @return: count of records exported
	 */
	public int dumpDb() {
		int count = 0;
		try {
			String externalPath = StorageUtil.getDefaultExternalFilesDir(mContext);
			if (StringUtil.isNullOrEmpty(externalPath))
				return 0;
			// The file is overwritten on each call, not appended to.
			PrintWriter out = new PrintWriter(new FileWriter(externalPath +
					File.separator+IMPORT_EXPORT_FILE, false));
			// Only the first four columns are exported, and they are written in the same order as
			// this header.
			out.println(mColumns[0] + "," + mColumns[1] + "," + mColumns[2]
					+ "," + mColumns[3]);

			SQLiteDatabase d = this.mOpenHelper.getReadableDatabase();
			Cursor c = d.query(TABLE_NAME, mColumns, null, null, null, null,
					mColumns[3] + " desc");

			count = 0;
			// Rows are written newest systime first. If an exception is thrown partway, the count
			// of rows already written is returned.
			while (c.moveToNext()) {
				out.println(String.format("%s,%s,%s,%d", c.getString(0),
						c.getString(1), c.getString(2), c.getLong(3)));
				count++;
			}
			c.close();
			out.close();
		} catch (SQLiteException se) {
			Log.e(TAG, se.getMessage());
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return count;
	}



}
