/*
 * Keeps per-date transmit and receive byte totals for each network type in a SQLite table and
 * answers date-range queries that sum them. Two in-memory TrafficCounter instances, one wifi and
 * one mds, are fed by updateCounters; handleTimeBoundary writes each out as a row and then resets
 * both. Stored rows can be deleted by date, folded into one row per date and type by consolidate,
 * and exported to or imported from a comma-separated file in the external files directory. One
 * lazily created instance is shared, and every insert reuses a single compiled statement that is
 * held until close().
 */
package com.sollevel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sollevel.usage.ByNetworkType;
import com.sollevel.usage.DataUsage;
import com.sollevel.usage.DateHelper;
import com.sollevel.usage.TrafficCounter;
import com.sollevel.util.Log;
import com.sollevel.util.StorageUtil;
import com.sollevel.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class UsageByNetworkTypeHelper
{
    private static final String TAG = "OM.UsageByNetworkTypeHelper";

    private static final String DATABASE_FILE = "usage_by_network_type.db";
    /**
     * Raising this number runs onUpgrade, which drops the table and recreates it empty, so every
     * stored row is lost.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String IMPORT_EXPORT_FILE = "usage_by_network.txt";
    private final SQLiteOpenHelper mOpenHelper;

    /**
     * The date column is text, so every date filter below compares strings, not calendar values;
     * ts holds the insert time or one of the markers IMPORTED or CONSOLIDATED.
     */
    private static final String createStatement = "create table usage_by_network_type ("
            + "id integer primary key autoincrement, "
            + " date text, "
            + " type text, "
            + " bytes_tx integer, "
            + " bytes_rx integer, "
            + " ts text)";

    private static final String dropStatement = "drop table usage_by_network_type";

    private static class OpenHelper extends SQLiteOpenHelper
    {
        public OpenHelper(Context context, String file, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, file, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(createStatement);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Existing rows are not migrated; the table is recreated from createStatement.
            db.execSQL(dropStatement);
            onCreate(db);
        }
    }

    private static UsageByNetworkTypeHelper mInstance;
    private Context mContext;
    private SQLiteStatement mInsert;
    /**
     * Holds the cursor from the latest getNetworkUsage call; it stays open after a result is
     * returned and is closed at the start of the next call.
     */
    private Cursor mCursor;
    /**
     * These counters build up between time boundaries; handleTimeBoundary stores their values and
     * then resets them.
     */
    private final TrafficCounter mIntervalWifiCounter;
    private final TrafficCounter mIntervalMdsCounter;

    private UsageByNetworkTypeHelper(Context context)
    {
        mContext = context;
        mOpenHelper = new OpenHelper(context, DATABASE_FILE, null, DATABASE_VERSION);
        mIntervalWifiCounter = new TrafficCounter(TrafficCounter.TYPE_WIFI, "media");
        mIntervalMdsCounter = new TrafficCounter(TrafficCounter.TYPE_MDS, "media");
    }

    public synchronized static UsageByNetworkTypeHelper getInstance(Context c)
    {
        // Only the context from the first call is kept; later calls return that same instance
        // whatever context they pass.
        if (mInstance == null)
            mInstance = new UsageByNetworkTypeHelper(c);

        return mInstance;
    }

    /**
     * Releases only the compiled insert statement; the database helper stays open and later
     * inserts compile the statement again.
     */
    public void close()
    {
        if (mInsert != null)
            mInsert.close();
        mInsert = null;
    }

    public void delete()
    {
        try {
            mOpenHelper.getWritableDatabase().execSQL("delete from usage_by_network_type");
            // VACUUM rebuilds the file to return the freed space; SQLite refuses VACUUM inside an
            // open transaction, and any exception here is only logged.
            mOpenHelper.getWritableDatabase().execSQL("vacuum");
        } catch (Exception sqe) {
            Log.e(TAG, sqe.getMessage());
        }
    }

    public void purge(int daysOld)
    {
        // The before and after counts are used only for the log line.
        int countBefore = getRecordCount();
        delete(DateHelper.getDateString(daysOld));
        int countAfter = getRecordCount();

        Log.i(TAG, String.format("purge: records before/after %d/%d", countBefore, countAfter));
    }

    public void delete(String date)
    {
        try {
            // Strict less-than, so rows dated exactly on the cutoff are kept.
            mOpenHelper.getWritableDatabase().execSQL(
                    "delete from usage_by_network_type where date < ?", new Object[] {String.valueOf(date)});
            mOpenHelper.getWritableDatabase().execSQL("vacuum");
        } catch (Exception sqe) {
            Log.e(TAG, sqe.getMessage());
        }
    }

    public ByNetworkType getNetworkUsage(String startDate, String endDate, String networkType)
    {
        String where;

        // When both dates are equal, an exact match is used instead of a range.
        if (startDate.equals(endDate))
            where = String.format("date='%s' and type='%s'", startDate, networkType);
        else
            where = String.format("date>='%s' and date<='%s' and type='%s'",
                startDate, endDate, networkType);

        return getNetworkUsage(where, networkType);
    }

	/*
	 * getNetworkUsageIncludeEndOnly
	 * @startDate
	 * @endDate
	 * @networkType
	 *
	 * date range should exclude startDate, but include endDate
	 */
    public ByNetworkType getNetworkUsageIncludeEndOnly(String startDate, String endDate, String networkType)
    {
        String where = String.format("date>'%s' and date<='%s' and type='%s'", startDate, endDate,
            networkType);

        return getNetworkUsage(where, networkType);
    }

	/*
	 * getNetworkUsageIncludeStartOnly
	 * @startDate
	 * @endDate
	 * @networkType
	 *
	 * date range should include startDate, but exclude endDate
	 */
    public ByNetworkType getNetworkUsageIncludeStartOnly(String startDate, String endDate, String networkType)
    {
        String where = String.format("date>='%s' and date<'%s' and type='%s'", startDate,
            endDate, networkType);

        return getNetworkUsage(where, networkType);

    }

    /**
     * The where text goes into the query unchanged, so callers must build complete SQL conditions;
     * the wrappers above produce inclusive or half-open date ranges plus a type filter.
     */
    public synchronized ByNetworkType getNetworkUsage(String where, String networkType)
    {
        ByNetworkType ByNetworkType;

        try {
            String columns[] = new String[]
            {"sum(bytes_tx)", "sum(bytes_rx)"};
            Log.i(TAG, "getNetworkUsage: " + where);

            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();

            // An aggregate query with no grouping returns one row even when no record matches, so
            // the null return below is reached mainly when a SQLiteException is caught.
            mCursor = mOpenHelper.getReadableDatabase().query(true, "usage_by_network_type", columns, where, null, null, null, null, null);

            if (mCursor != null)
            {
                if (mCursor.moveToNext())
                {
                    // Column 0 is the transmit sum and column 1 the receive sum; for example, rows
                    // with tx 100 and 250 give 350 as the transmit total.
                    ByNetworkType = new ByNetworkType("usage", networkType, mCursor.getLong(0), mCursor.getLong(1));
                    return ByNetworkType;
                } else
                    mCursor.close();
            }
        } catch (SQLiteException sqe)
        {
            if (mCursor != null)
                mCursor.close();

            Log.e(TAG, sqe.getMessage());
        }

        return null;
    }

    public int getRecordCount()
    {
        int recordCount = 0;

        try {
            String columns[] = new String[]
            {"count(*)"};
            Cursor cursor = mOpenHelper.getReadableDatabase().query("usage_by_network_type", columns, null, null, null, null, null);

            if (cursor != null)
            {
                // An empty cursor yields 0, and an exception leaves the initial 0, so callers
                // cannot tell an error from an empty table.
                recordCount = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                cursor.close();
            }
        } catch (SQLiteException sqe)
        {
            Log.e(TAG, sqe.getMessage());
        }

        return recordCount;
    }

    public int importDb()
    {
        int count = 0;

        // All imported rows are inserted inside one transaction, so they are committed together
        // only if the whole file is read without an exception reaching the outer catch.
        beginTransaction();

        try {
            String dir = StorageUtil.getDefaultExternalFilesDir(mContext);
            // This ends the transaction begun above before returning.
            if (StringUtil.isNullOrEmpty(dir)) {
                endTransaction();
                return 0;
            }

            String fileName = dir + File.separator + IMPORT_EXPORT_FILE;
            BufferedReader rdr = new BufferedReader(new FileReader(fileName));

            String line;
            String flds[] = new String[4];
            int fldNum;

            while ((line = rdr.readLine()) != null)
            {
                fldNum = 0;
                // Consecutive commas are collapsed by StringTokenizer, so a line such as a,,1,2
                // gives only three tokens and is skipped by the length check below.
                StringTokenizer tokenizer = new StringTokenizer(line, ",\n");

                while (tokenizer.hasMoreTokens() && fldNum < flds.length)
                    flds[fldNum++] = tokenizer.nextToken();

                if (fldNum == flds.length)
                {
                    try {
                        // The dump header line has five tokens, but parsing bytes_tx as a number
                        // throws, so that line is skipped silently; any fifth field is ignored and
                        // ts is always set to IMPORTED.
                        if (insert(flds[0], flds[1], Long.parseLong(flds[2].trim()), Long.parseLong(flds[3].trim()), "IMPORTED"))
                            count++;
                    } catch (NumberFormatException nfe) {
                    }
                }
            }

            setTransactionSuccessful();
        } catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }

        endTransaction();
        return count;
    }

    public int dumpDb()
    {
        int count = 0;

        try {
            String dir = StorageUtil.getDefaultExternalFilesDir(mContext);
            if (StringUtil.isNullOrEmpty(dir))
                return 0;

            String fileName = dir + File.separator + IMPORT_EXPORT_FILE;

            // Passing false truncates any existing file, so each dump replaces the previous one.
            PrintWriter wtr = new PrintWriter(new FileWriter(fileName, false));
            // println adds a line end after the embedded newline, so the header is followed by a
            // blank line, which importDb reads as zero tokens and skips.
            wtr.println("date,type,bytes_tx,bytes_rx,ts\n");

            String columns[] = new String[]
            {"date", "type", "bytes_tx", "bytes_rx", "ts"};
            // Rows are written in date order; the same file name is what importDb reads back.
            Cursor cursor = mOpenHelper.getReadableDatabase().query("usage_by_network_type", columns, null, null, null, null, "date");

            while (cursor.moveToNext()) {
                // Byte counts are read with getLong, so the full stored values are written to the
                // dump.
                String record = String.format("%s,%s,%d,%d,%s", cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4));
                wtr.println(record);
                count++;
            }

            cursor.close();
            wtr.close();
        } catch (SQLiteException sqe) {
            Log.e(TAG, sqe.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return count;
    }

    // Flushes the wifi and mds interval counters to the DB for the
    // given date, then resets them to zero.

    public void handleTimeBoundary(String dateString)
    {
        // A null date skips the inserts but still resets both counters, so the counts gathered
        // since the last boundary are discarded.
        synchronized (this) {
            if (dateString != null)
            {
                insert(dateString, TrafficCounter.TYPE_WIFI, mIntervalWifiCounter);
                insert(dateString, TrafficCounter.TYPE_MDS, mIntervalMdsCounter);
            }

            mIntervalWifiCounter.reset();
            mIntervalMdsCounter.reset();
        }
    }

    public void updateCounters(DataUsage wifiCounters, DataUsage mdsCounters)
    {
        synchronized (this)
        {
            if (wifiCounters != null)
            {
                // Passing null for one network leaves that counter untouched while the other is
                // still updated.
                mIntervalWifiCounter.updateCounters(wifiCounters);
                Log.v(TAG, String.format("updateCounters: mIntervalWifiCounter tx=%d rx=%d",
                    mIntervalWifiCounter.getBytesTx(), mIntervalWifiCounter.getBytesRx()));
            }

            if (mdsCounters != null)
            {
                mIntervalMdsCounter.updateCounters(mdsCounters);
                Log.v(TAG, String.format("updateCounters: mIntervalMdsCounter tx=%d rx=%d",
                    mIntervalMdsCounter.getBytesTx(), mIntervalMdsCounter.getBytesRx()));
            }
        }
    }

    public void resetWifiCounters()
    {
        mIntervalWifiCounter.resetCounters(mIntervalWifiCounter.getNetworkName());
    }

    public void resetMdsCounters()
    {
        mIntervalMdsCounter.resetCounters(mIntervalMdsCounter.getNetworkName());
    }

    public void setLastWifiCounters(DataUsage counters)
    {
        mIntervalWifiCounter.setLastCounters(counters);
    }

    public void setLastMdsCounters(DataUsage counters)
    {
        mIntervalMdsCounter.setLastCounters(counters);
    }

    public void beginTransaction()
    {
        mOpenHelper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful()
    {
        mOpenHelper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction()
    {
        try {
            mOpenHelper.getWritableDatabase().endTransaction();
        } catch (Exception sqe) {
            Log.e(TAG, "Exception:", sqe.getMessage());
        }
    }

    // private methods
    private boolean insert(String dateString, String networkType, DataUsage counter)
    {
        boolean result = false;

        // A counter is stored when either direction is positive: tx 0 and rx 512 inserts a row,
        // while tx 0 and rx 0 is skipped and returns false.
        if (counter.getBytesTx() <= 0 && counter.getBytesRx() <= 0) {
            Log.v(TAG, "insert: counters are zero, skipping db insert");
        } else {
            result = insert(dateString, networkType, counter.getBytesTx(), counter.getBytesRx(), DateHelper.getCurrentTimeString());
        }

        return result;
    }

    private boolean insert(String dateString, String networkType, long bytesTx, long bytesRx, String timeString)
    {
        boolean result = false;

        try {
            // The insert statement is compiled once and reused with new bindings on each call.
            // close() releases it and clears the field, so an insert after close() compiles it again.
            if (mInsert == null) {
                String sql = "insert into usage_by_network_type (date, type, "
                        + "bytes_tx, bytes_rx, ts) values (?,?,?,?,?)";

                mInsert = mOpenHelper.getWritableDatabase().compileStatement(sql);
            }

            mInsert.bindString(1, dateString);
            mInsert.bindString(2, networkType);
            mInsert.bindLong(3, bytesTx);
            mInsert.bindLong(4, bytesRx);
            mInsert.bindString(5, timeString);

            // executeInsert returns -1 when the row could not be inserted, which becomes false
            // here.
            result = mInsert.executeInsert() != -1 ? true : false;

            Log.v(TAG, String.format("RECORDED: %s tx=%d rx=%d", networkType, bytesTx, bytesRx));

            if (!result)
                Log.e(TAG, "DB INSERT FAILED");

        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
        }

        return result;
    }

    public int consolidate(String date)
    {
        Log.i(TAG, String.format("consolidate: %s %d", date, getRecordCount()));

        String columns[] = new String[]
                {"date", "type", "sum(bytes_tx)", "sum(bytes_rx)"};

        int recordCount = 0;

        beginTransaction();
        try
        {
            // Rows already marked CONSOLIDATED are left out of both the grouping query and the
            // delete below.
            String where = "date<? and ts<>?";
            String[] whereArgs = new String[] {String.valueOf(date), "CONSOLIDATED"};
            // Grouping by date and type yields one summed row per pair; for example, three wifi
            // rows for one date with rx 100, 200 and 300 become a single row with rx 600.
            Cursor cursor = mOpenHelper.getReadableDatabase().query(true,
                "usage_by_network_type", columns, where, whereArgs, "date, type", null, null, null);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // A failed insert throws so setTransactionSuccessful is skipped and
                    // endTransaction rolls back every insert made so far.
                    if (!insert(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), "CONSOLIDATED"))
                    {
                        cursor.close();
                        throw new SQLiteException("consolidate insert failed");
                    }
                    recordCount++;
                }

                cursor.close();

                // The delete reuses the same condition, so the new rows survive because their ts
                // is CONSOLIDATED, while the original rows they summarize are removed in the same
                // transaction.
                int deletedCount = mOpenHelper.getWritableDatabase().delete("usage_by_network_type", where, whereArgs);
                Log.i(TAG, String.format("consolidate: %d records consolidated to %d records", deletedCount, recordCount));
            }

            setTransactionSuccessful();

        }
        catch (SQLiteException e)
        {

            Log.e(TAG, e.getMessage());
        }
        finally
        {
            // Runs on both paths; without a prior setTransactionSuccessful it rolls back the
            // inserts and the delete.
            endTransaction();
        }

        // The count is the number of grouped rows inserted, which on failure includes inserts that
        // were rolled back.
        return recordCount;
    }
}
