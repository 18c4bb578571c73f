/*
 * Turns cumulative per-app network byte counters into per-period deltas and stores them in the
 * SQLite table usage_by_app. updateCounters keeps the latest counters per ByApp key in mUsageMap.
 * handleTimeBoundary writes one row per key that also has a start reading, holding the latest
 * minus start values under the given date. It then makes the passed counters the new starting
 * point and drops usage entries for keys no longer present. The other methods sum rows by app over
 * a date range, collapse older rows into one summary row per date, app and package, and copy rows
 * to or from a comma-separated file in the external files directory. getInstance shares one
 * Context-built helper, while the constructor taking an open helper sets no Context.
 */
package com.sollevel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sollevel.usage.ByApp;
import com.sollevel.usage.DateHelper;
import com.sollevel.util.Log;
import com.sollevel.util.StorageUtil;
import com.sollevel.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class UsageByAppHelper
{
    private static final String TAG = "OM.UsageByAppHelper";
    private static final String DATABASE_FILE = "usage_by_app.db";
    private static final String IMPORT_EXPORT_FILE = "usage_by_app.txt";
    private static final int DATABASE_VERSION = 2;
    /**
     * Compiled by the first insert and reused after that; close() releases it, and the next insert
     * compiles it again.
     */
    private SQLiteStatement mInsert;
    private static UsageByAppHelper mInstance = null;
    private Context mContext;
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Counters at the start of the current period, keyed by ByApp.getKey(). It stays null until
     * the first handleTimeBoundary, and while it is null updateCounters adds no start entries.
     */
    private HashMap<String, ByApp> mStartMap;
    /**
     * Latest counters per key. The entries are copies made by updateCounters and are then updated
     * in place.
     */
    private HashMap<String, ByApp> mUsageMap = new HashMap<String, ByApp>();

    /**
     * onUpgrade drops the table and creates it again, so every stored row is lost when
     * DATABASE_VERSION changes.
     */
    private static class OpenHelper extends SQLiteOpenHelper
    {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(createStatement);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL(dropStatement);
            onCreate(db);
        }
    }

    private UsageByAppHelper(Context context)
    {
        mContext = context;
        mOpenHelper = new OpenHelper(context, DATABASE_FILE, null, DATABASE_VERSION);
    }

    /**
     * Uses the supplied open helper as is and leaves mContext unset.
     */
    public UsageByAppHelper(SQLiteOpenHelper helper) 
    {
        mOpenHelper = helper;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized UsageByAppHelper getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new UsageByAppHelper(context);
        return mInstance;
    }

    /**
     * date and ts are text, so the range and cutoff filters below compare dates as strings.
     */
    private static final String createStatement = "create table usage_by_app (" +
    "id integer primary key autoincrement, " +
    " date text, " +
    " app text, " +
    " package text, " +
    " pid integer, " +
    " bytes_tx integer, " +
    " bytes_rx integer, " +
    " ts text)";
    private static final String dropStatement = "drop table usage_by_app";

    /**
     * importDb and consolidate wrap their work in these three calls, which all go through
     * getWritableDatabase on the same helper.
     */
    public void beginTransaction() {
        mOpenHelper.getWritableDatabase().beginTransaction();
    }
    
    public void setTransactionSuccessful() {
        mOpenHelper.getWritableDatabase().setTransactionSuccessful();
    }
    
    public void endTransaction() {
        mOpenHelper.getWritableDatabase().endTransaction();
    }

    
    /**
     * Binds all seven values and returns false on a SQLiteException or when executeInsert gives
     * row id -1.
     */
    private boolean insert(String date, String appName, String packageName, long pid, long bytesTx, long bytesRx, String ts)
    {
        boolean recorded = false;
        
        try {
            if (mInsert == null)
            {
                mInsert = mOpenHelper.getWritableDatabase().compileStatement(
                        "insert into usage_by_app (date, app, package, pid, bytes_tx, bytes_rx, ts) values (?,?,?,?,?,?,?)");
            }

            mInsert.bindString(1, date);
            mInsert.bindString(2, appName);
            mInsert.bindString(3, packageName);
            mInsert.bindLong(4, pid);
            mInsert.bindLong(5, bytesTx);
            mInsert.bindLong(6, bytesRx);
            mInsert.bindString(7, ts);

            // Avoid recording strings of zeros
            if (bytesTx == 0 && bytesRx == 0)
            {
                // An all-zero row is reported as recorded even though nothing is written, so
                // consolidate does not abort on a group whose sums are zero.
                recorded = true;
            }
            else
            {
                long rowId = mInsert.executeInsert();
                recorded = (rowId != -1);
                
                Log.v(TAG, String.format("RECORDED: %s:%d %s tx=%d rx=%d", appName, pid, date, bytesTx, bytesRx));
                if (!recorded)
                    Log.e(TAG, "DB INSERT FAILED");
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, e.getMessage());
        }
        return recorded;
    }

    /**
     * Stores the change since the start reading, stamped with the current time. For example, start
     * tx=1000 rx=500 and last tx=1800 rx=500 store tx=800 rx=0. If either counter went below its
     * start, the row is skipped with a warning and false is returned.
     */
    private boolean insert(String date, ByApp lastUsage, ByApp startUsage)
    {
        long bytesTxDelta = lastUsage.getBytesTx() - startUsage.getBytesTx();
        long bytesRxDelta = lastUsage.getBytesRx() - startUsage.getBytesRx();
        boolean recorded = false;

        if (bytesTxDelta >= 0 && bytesRxDelta >= 0)
            recorded = insert(date, lastUsage.getAppName(), lastUsage.getPackageName(), lastUsage.getPid(), bytesTxDelta, bytesRxDelta, DateHelper.getCurrentTimeString());
        else
            Log.w(TAG, String.format("ignoring negative values lastTx=%d lastRx%d startTx=%d startRx=%d", lastUsage.getBytesTx(), lastUsage.getBytesRx(), startUsage.getBytesTx(), startUsage.getBytesRx()));

        return recorded;
    }
    
    /**
     * The order matters: usage is recorded before mStartMap is replaced, because the deltas must
     * use the old starts. A null date skips recording but still resets the starts and purges.
     */
    public void handleTimeBoundary(String date, ArrayList<ByApp> lastCounters)
    {
        synchronized (this)
        {
            // Record using start counters and lastUsage (prior to updates)
            if ((mStartMap != null) && (date != null))
                recordUsage(date);
            
            Log.v(TAG, "=== handleTimeBoundary ===");
    
            // New counters become new start counters.
            mStartMap = new HashMap<String, ByApp>();
            for (ByApp l : lastCounters)
            {
                mStartMap.put(l.getKey(), l);
                Log.v(TAG, "new start: " + l);
            }
            
            // Purge old clients from usage map.
            if (mUsageMap.values() != null)
            {
                Iterator<ByApp> iterator = mUsageMap.values().iterator();
                while(iterator.hasNext())
                {
                    ByApp u = iterator.next();
                    if (!mStartMap.containsKey(u.getKey()))
                    {
                        Log.v(TAG, "purging: " + u.toString());
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns true whatever happens; a failed insert is only logged. Keys without a start entry
     * produce no row.
     */
    public boolean recordUsage(String date)
    {
        boolean success = true;

        Log.v(TAG, "== recordUsage ==");
        
        synchronized (this)
        {
            if (mUsageMap.values() != null)
            {
                for (ByApp usage : mUsageMap.values())
                {
                    ByApp start = mStartMap.get(usage.getKey());
                    // Skip clients which are not already in the mStartMap
                    if (start != null)
                    {
                        insert(date, usage, start);
                    }
                }
            }
        }

        return success;
    }

    // updateCounters() is called regularly to update the usage map
    // including new clients. At the time boundary handleTimeBoundary
    // is called, with the latest usage map and updateCounters will
    // then switch over to the new start map.
    public boolean updateCounters(ArrayList<ByApp> currentUsage)
    {
        boolean success = true;

        synchronized (this)
        {
            for (ByApp current : currentUsage)
            {
                ByApp usage = mUsageMap.get(current.getKey());

                // New clients get a new start setting.
                if (mStartMap != null && mStartMap.get(current.getKey()) == null)
                {
                    mStartMap.put(current.getKey(), new ByApp(current));
                    Log.v(TAG, "recordUsage (new start): " + current.toString());
                }
                
                // An existing entry gets only its tx and rx updated, so its name, package and pid
                // stay as they were first seen.
                if (usage == null)
                {
                    mUsageMap.put(current.getKey(), new ByApp(current));
                    Log.v(TAG, "recordUsage (new): " + current.toString());
                }
                else
                {
                    usage.setBytesTx(current.getBytesTx());
                    usage.setBytesRx(current.getBytesRx());
                    Log.v(TAG, "recordUsage (existing): " + usage.toString());
                }
            }
        }

        return success;
    }

    /**
     * Releases only the compiled insert; the database itself stays open.
     */
    public void close()
    {
        if (mInsert != null)
            mInsert.close();
        mInsert = null;
    }

    /**
     * Sums the rows within the inclusive date range per app, largest total first. Because the
     * query groups only by app, its date, package and pid values come from one row of each group
     * as SQLite picks them.
     */
    public ArrayList<ByApp> getAppUsage(String lowDate, String highDate)
    {
       
        ArrayList<ByApp> usage = new ArrayList<ByApp>();
        String[] columns = new String [] {
                "date",
                "app",
                "package",
                "pid",
                "sum(bytes_tx)",
                "sum(bytes_rx)",
                "sum(bytes_tx+bytes_rx)"};

        try {
            String selection = String.format("date>='%s' and date<='%s'", lowDate, highDate);
            Log.i(TAG, "getAppUsage: " + selection);
            Cursor c = mOpenHelper.getReadableDatabase()
                    .query(
                            true,
                            "usage_by_app",
                            columns,
                            selection,
                            null,
                            "app",
                            null,
                            "sum(bytes_tx+bytes_rx) desc",
                            null);
            if (c != null)
            {
            	while (c.moveToNext())
            		usage.add(new ByApp(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4), c.getLong(5)));
            	c.close();
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, e.getMessage());
        }

        return usage;
    }
    
    /**
     * Returns 0 when the query fails or yields no row.
     */
    public int getRecordCount()
    {
        int rowsFound = 0;
        try
        {
            String[] columns = new String [] { "count(*)" };
            String selection = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;

            Cursor c = mOpenHelper.getReadableDatabase().query(
                    "usage_by_app",
                    columns,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy);

            if (c != null)
            {
                if (c.moveToFirst())
                    rowsFound = c.getInt(0);
                c.close();
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, e.getMessage());
        }
        return rowsFound;
    }

    /**
     * Vacuum runs after deleting all rows so that the database file shrinks.
     */
    public void delete()
    {
        try
        {
            mOpenHelper.getWritableDatabase().execSQL("delete from usage_by_app");
            mOpenHelper.getWritableDatabase().execSQL("vacuum");
        }
        catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Keeps rows whose date equals beforeDate, since the comparison is strict.
     */
    public void delete(String beforeDate)
    {
        try {
            mOpenHelper.getWritableDatabase().execSQL(String.format("delete from usage_by_app where date < '%s'", beforeDate));
            mOpenHelper.getWritableDatabase().execSQL("vacuum");
        }
        catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Replays the export file into the table inside one transaction. The counter includes all-zero
     * lines that insert skips. Any exception leaves the transaction unmarked, so endTransaction
     * rolls back every line read so far.
     */
    public int importDb() {
        int rowsImported = 0;
        String date = null;
        String appName = null;
        String packageName = null;
        long pid = -1;
        long lastTxBytes = 0;
        long lastRxBytes = 0;
        String ts = null;

        beginTransaction();
        try
        {
            final String externalDataDir = StorageUtil.getDefaultExternalFilesDir(mContext);
            if (StringUtil.isNullOrEmpty(externalDataDir))
            {
                // The transaction is already open, so it has to be ended before this early return.
                endTransaction();
                return 0;
            }
            String filePath = externalDataDir + File.separator + IMPORT_EXPORT_FILE;
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line = "";
          
            /*
             * We read 7 tokens per line -
             *    0 - date
             *    1 - app
             *    2 - package
             *    3 - pid
             *    4 - bytes_tx
             *    5 - bytes_rx
             *    6 - ts
             */
            
            final int EXPECTED_TOKEN_COUNT = 7;
            String[] tokens = new String[EXPECTED_TOKEN_COUNT];
            
            while ((line = reader.readLine()) != null) {
                // StringTokenizer drops empty fields, so a blank field shifts every later value
                // one place to the left.
                StringTokenizer st = new StringTokenizer(line, ",\n");
                int i = 0;
                
                // Only the first seven tokens are used; a line with fewer is skipped, and any
                // extra ones are ignored.
                while (st.hasMoreTokens() && i < EXPECTED_TOKEN_COUNT)
                    tokens[i++] = st.nextToken();

                if (i == EXPECTED_TOKEN_COUNT) {
                    try {
                        date = tokens[0];
                        appName = tokens[1];
                        packageName = tokens[2];
                        pid = Long.parseLong(tokens[3]);
                        lastTxBytes = Long.parseLong(tokens[4]);
                        lastRxBytes = Long.parseLong(tokens[5]);
                        ts = tokens[6];
                    }
                    catch(NumberFormatException e) { continue; }
                    
                    insert(date, appName, packageName, pid, lastTxBytes, lastRxBytes, ts);
                    rowsImported++;
                }
            }
            setTransactionSuccessful();
        } 
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        endTransaction();
        return rowsImported;
    }
    
    /**
     * Overwrites the export file with every row in date order and returns the number of rows
     * written. Returns 0 without writing when no external directory is available.
     */
    public int dumpDb() {
        int rowsExported = 0;
        try
        {
            final String externalDataDir = StorageUtil.getDefaultExternalFilesDir(mContext);
            if (StringUtil.isNullOrEmpty(externalDataDir))
                return 0;

            String filePath = externalDataDir + File.separator + IMPORT_EXPORT_FILE;
            PrintWriter out = new PrintWriter(new FileWriter(filePath, false));
            // The embedded newline plus println leave a blank line after the header; importDb
            // skips both lines.
            out.println("date,app,package,pid,bytes_tx,bytes_rx,ts\n");
            
            String[] columns = new String [] {
                    "date",
                    "app",
                    "package",
                    "pid",
                    "bytes_tx",
                    "bytes_rx",
                    "ts"};
            String orderBy = "date";

            Cursor c = mOpenHelper.getReadableDatabase().query(
                    "usage_by_app",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    orderBy);

            while (c.moveToNext())
            {
                String row = String.format("%s,%s,%s,%d,%d,%d,%s", c.getString(0), c.getString(1), c.getString(2),
                                            c.getInt(3), c.getLong(4), c.getLong(5), c.getString(6));
                out.println(row);
                rowsExported++;
            }
            c.close();
            out.close();
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, e.getMessage());
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
        
        return rowsExported;
    }

    /**
     * Replaces all rows dated before beforeDate with one summary row per date, app and package,
     * whose ts is CONSOLIDATED. For example, three rows with tx 100, 200 and 0 become one row with
     * tx 300. Rows already marked CONSOLIDATED are left out, so running it again does not merge
     * summaries. The delete uses the same filter, so the summaries just inserted survive it.
     */
    public int consolidate(String beforeDate)
    {
        Log.i(TAG, String.format("consolidate: %s %d", beforeDate, getRecordCount()));

        final String consolidated = "CONSOLIDATED";
        final String where = "date<'%s' and ts<>'%s'";
        final String groupBy = "date, app, package";
        final String sum = "sum(bytes_tx)";
        final String[] columns = new String [] { "date", "app", "package", "pid", sum, "sum(bytes_rx)"};
        int rowsConsolidated = 0;
        int rowsDeleted = 0;
    
        beginTransaction();
        try
        {
            Cursor c = mOpenHelper.getReadableDatabase().query(
                true,
                "usage_by_app",
                columns,
                String.format(where, beforeDate, consolidated),
                null,
                groupBy,
                null,
                null,
                null);

            if (c != null)
            {
                while (c.moveToNext())
                {
                    // The pid stored with each summary row is taken from one row of its group.
                    if (!insert(c.getString(0), c.getString(1), c.getString(2), c.getLong(3), c.getLong(4), c.getLong(5), consolidated))
                    {
                        c.close();
                        // Throwing skips setTransactionSuccessful, so endTransaction in the
                        // finally block rolls back both the inserted summaries and the deletes.
                        throw new SQLiteException("consolidate insert failed");
                    }
                    rowsConsolidated++;
                }
                c.close();
            }
            
            // The originals of all-zero groups are deleted too, even though insert stored no
            // summary for them.
            rowsDeleted = mOpenHelper.getWritableDatabase().delete(
                    "usage_by_app",
                    String.format(where, beforeDate, consolidated),
                    null);
            
            setTransactionSuccessful();
            
            // The first number is the count of rows removed and the second is the count of summary
            // rows added.
            Log.i(TAG, String.format("consolidate: %d records consolidated to %d records", rowsDeleted, rowsConsolidated));
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, e.getMessage());
        }
        finally
        {
            endTransaction();
        }
        
        return rowsConsolidated;
    }
    
    /**
     * Deletes rows dated before the string DateHelper.getDateString returns for daysToPurge, and
     * logs the row count before and after.
     */
    public void purge(int daysToPurge) {
        int beforePurge = getRecordCount();

        String beforePurgeDate = DateHelper.getDateString(daysToPurge);
        delete(beforePurgeDate);

        int afterPurge = getRecordCount();

        Log.i(TAG, String.format("purge: records before/after %d/%d", beforePurge, afterPurge));
    }
}
