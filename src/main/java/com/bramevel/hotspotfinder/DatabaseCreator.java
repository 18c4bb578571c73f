/*
 * Builds the Room database once and forces it open, supplying a migration from version 1 to 2. The
 * migration sets the old tables aside and recreates them exactly as the generated validation
 * expects. migrateData then copies qualifying rows on the same connection and drops the temporary
 * tables. mMigratingDb carries that connection from migrate to migrateData, so it is assigned
 * first.
 */
package com.bramevel.hotspotfinder;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.bramevel.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

class DatabaseCreator {

    private static final String TAG = "DatabaseCreator";
    /**
     * This starts true and the first createDb flips it to false, so every later call returns
     * before building another database.
     */
    private final AtomicBoolean mInitializing = new AtomicBoolean(true);
    private DatabaseCreator mInstance;
    private Context mContext;
    private AppDatabase mDb;
    private SupportSQLiteDatabase mMigratingDb;



    DatabaseCreator(Context context) {
        mContext = context;
    }

    void createDb() {
        Log.d(TAG, "Creating DB from " + Thread.currentThread().getName());

        // compareAndSet is atomic, so only one of several concurrent callers proceeds. The others
        // return at once, and getDatabase gives them null until mDb is assigned.
        if (!mInitializing.compareAndSet(true, false)) {
            return; // Already initializing
        }
        //DATABASE VERSION UPGRADE
        Migration MIGRATION_1_2 = new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                try {
                    Log.i(TAG, "Migration started from 1 to 2");
                    //LSOfflineLocation MIGRATION
                    database.execSQL("ALTER TABLE LSOfflineLocation RENAME TO LSOfflineLocationTemp");
                    Log.i(TAG, "Rename table to LSOfflineLocationTemp");
                    database.execSQL("CREATE TABLE IF NOT EXISTS LSOfflineLocation ("
                            + "'key' TEXT NOT NULL,"
                            + "'name' TEXT,"
                            + "'centerLat' REAL NOT NULL,"
                            + "'centerLong' REAL NOT NULL,"
                            + "'radius' REAL NOT NULL,"
                            + "'size' REAL NOT NULL,"
                            + "'spanLat' REAL NOT NULL,"
                            + "'spanLong' REAL NOT NULL,"
                            + "Primary Key ('key'))");
                    Log.i(TAG, "Create data to LSOfflineLocationTemp");

                    //LSHotspot MIGRATION
                    database.execSQL("ALTER TABLE LSHotspot RENAME TO LSHotspotTemp");
                    Log.i(TAG, "Rename table to LSHotspotTemp");
                    // SQLite index names are database-wide, and the index moved with the renamed
                    // table. It is dropped to free its name for the recreated index.
                    database.execSQL("DROP INDEX index_LSHotspot_offlineEntryKey");
                    Log.i(TAG, "Deleted index");
                    database.execSQL("CREATE TABLE IF NOT EXISTS LSHotspot ("
                            + "'uid' TEXT NOT NULL,"
                            + "'city' TEXT,"
                            + "'country' TEXT ,"
                            + "'customerId' TEXT,"
                            + "'macAddress' TEXT ,"
                            + "'mapSearchName' TEXT,"
                            + "'mediaAccessType' TEXT,"
                            + "'offlineEntryKey' TEXT ,"
                            + "'popId' TEXT,"
                            + "'providerName' TEXT,"
                            + "'region' TEXT,"
                            + "'siteAddress' TEXT ,"
                            + "'siteDescription' TEXT,"
                            + "'siteName' TEXT,"
                            + "'siteType' TEXT ,"
                            + "'ssid' TEXT,"
                            + "'state' TEXT,"
                            + "'latitude' REAL NOT NULL ,"
                            + "'longitude' REAL NOT NULL,"
                            + "'zomGid' INTEGER NOT NULL,"
                            + "'distance' REAL NOT NULL,"
                            + "Primary Key ('uid'),"
                            + "Foreign Key ('offlineEntryKey') REFERENCES LSOfflineLocation('key')"
                            + "ON UPDATE NO ACTION ON DELETE CASCADE)");
                    Log.i(TAG, "Create data to LSHotspot");
                    database.execSQL("CREATE INDEX index_LSHotspot_offlineEntryKey ON LSHotspot (`offlineEntryKey`)");
                    // The row copy runs on the migration connection before migrate returns, so
                    // Room validates after the copy and a failure leaves the version at 1.
                    mMigratingDb = database;
                    migrateData();
                } catch (Exception e) {
                    Log.e(TAG, "Migration failed from 1 to 2 :" + e);
                    // The rethrow aborts the open, so the count query in createDb throws instead
                    // of using a half-migrated file.
                    throw new IllegalStateException(e);
                }

            }
        };
        // build only configures Room; the file is opened and migrated at the first query.
        final AppDatabase db = Room.databaseBuilder(mContext, AppDatabase.class, AppDatabase.DATABASE_NAME)
                .allowMainThreadQueries().addMigrations(MIGRATION_1_2)
                .build();

        Log.i(TAG, "DB was populated in thread " + Thread.currentThread().getName());
        // mDb is assigned before the forcing query, so getDatabase returns it even if that query
        // throws.
        mDb = db;
        //Call getCount to force DB data creation or updation on app startup if changes.
        mDb.LSOfflineLocationDao().getLSOfflineLocationCount();
    }

    private void migrateData() {
        Thread t = new Thread() {

            public void run() {
                try {
                    // The copy uses the connection Room passes to migrate, since the database
                    // is still being opened.
                    if (mMigratingDb != null) {
                        SupportSQLiteDatabase supportSQLiteDatabase = mMigratingDb;
                        // SELECT * maps columns by position, so the temp table's column order must
                        // match this list. The WHERE clause skips rows with NULL in a column now
                        // declared NOT NULL; for example, a location with a NULL radius is left
                        // out instead of failing the insert.
                        supportSQLiteDatabase.execSQL("INSERT INTO LSOfflineLocation ("
                                + "'key',"
                                + "'name',"
                                + "'centerLat',"
                                + "'centerLong',"
                                + "'radius' ,"
                                + "'size' ,"
                                + "'spanLat',"
                                + "'spanLong') "
                                + "SELECT * FROM LSOfflineLocationTemp "
                                + "WHERE "
                                + "`key` IS NOT NULL AND "
                                + "`centerLat` IS NOT NULL AND "
                                + "`centerLong` IS NOT NULL AND "
                                + "`radius` IS NOT NULL AND "
                                + "`size` IS NOT NULL AND "
                                + "`spanLat` IS NOT NULL AND "
                                + "`spanLong` IS NOT NULL");
                        Log.i(TAG, "Inserted data to LSOfflineLocation");
                        // Each temporary table is dropped only after its rows were inserted; a
                        // failure rolls back the whole migration.
                        supportSQLiteDatabase.execSQL("DROP TABLE LSOfflineLocationTemp");
                        Log.i(TAG, "Drop table LSOfflineLocationTemp");
                        // Only uid, latitude, longitude, zomGid and distance are filtered, because
                        // the other columns accept NULL.
                        supportSQLiteDatabase.execSQL("INSERT INTO LSHotspot ("
                                + "'uid',"
                                + "'city',"
                                + "'country',"
                                + "'customerId',"
                                + "'macAddress' ,"
                                + "'mapSearchName',"
                                + "'mediaAccessType',"
                                + "'offlineEntryKey' ,"
                                + "'popId',"
                                + "'providerName',"
                                + "'region',"
                                + "'siteAddress' ,"
                                + "'siteDescription',"
                                + "'siteName',"
                                + "'siteType' ,"
                                + "'ssid',"
                                + "'state',"
                                + "'latitude' ,"
                                + "'longitude',"
                                + "'zomGid' ,"
                                + "'distance') "
                                + "SELECT * FROM LSHotspotTemp "
                                + "WHERE "
                                + "`uid` IS NOT NULL AND "
                                + " `latitude` IS NOT NULL AND "
                                + "`longitude` IS NOT NULL AND "
                                + "`zomGid` IS NOT NULL AND "
                                + "`distance` IS NOT NULL");
                        Log.i(TAG, "Inserted data to LSHotspot");
                        supportSQLiteDatabase.execSQL("DROP TABLE LSHotspotTemp");
                        Log.i(TAG, "LSHotspotTemp Deleted");
                        Log.i(TAG, "Migration completed from 1 to 2");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Migration failed from 1 to 2 :" + e);
                    throw new IllegalStateException(e);
                }

            }
        };
        // Calling run instead of start executes the body on the current thread. The copy therefore
        // finishes before migrate returns, and a thrown exception reaches migrate's catch.
        t.run();

    }


    /**
     * This is null until the first createDb assigns mDb, and later calls return that same
     * instance.
     */
    AppDatabase getDatabase() {
        return mDb;
    }

}
