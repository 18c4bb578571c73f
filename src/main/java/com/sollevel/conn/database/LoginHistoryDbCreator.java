package com.sollevel.conn.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sollevel.R;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.util.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Creates the DB for storing the amion history records
 */
public class LoginHistoryDbCreator
{
   private static LoginHistoryDbCreator mInstance;
   private final AtomicBoolean mInitializing = new AtomicBoolean(true);

   private static Context mContext;
   private LoginHistoryDatabase mDb;

   private static final String TAG = "SMC.AmIOnDatabaseCreator";

   private LoginHistoryDbCreator(Context context)
   {
      mContext = context;
      createDb();
   }

   /*
    * Creates the AmIOn Database by acquiring the instance through the builder and
    * adding the migrations.
    */
   private void createDb()
   {
      // Guards against building the database twice; only the first call switches the flag and
      // continues.
      if(!mInitializing.compareAndSet(true, false)) {
         return;
      }
      mDb = Room.databaseBuilder(mContext, LoginHistoryDatabase.class, LoginHistoryDatabase.DATABASE_NAME)
            .addMigrations(MIGRATION_1_2).allowMainThreadQueries().build();
      Log.i(TAG, new Object[]{"Login history table count : " + mDb.getLoginHistoryDao().getAllCount()});
   }

   /*
     * Migration:SQLite doesn't support altering constraints of an existing column.
     * The table needs to be recreated and the data migrated to the new one
     */
   private final Migration MIGRATION_1_2 = new Migration(1, 2)
   {
      @Override
      public void migrate(SupportSQLiteDatabase database)
      {
         try
         {
            Log.i(TAG, new Object[]{"Migration started from 1 to 2"});
            database.execSQL("ALTER TABLE amionHistory RENAME TO amionHistoryTemp");
            Log.i(TAG, new Object[]{"Rename table to " + "amionHistoryTemp"});
            // Same columns and constraints as createAllTables, so validateMigration accepts the
            // rebuilt table.
            database.execSQL("CREATE TABLE amionHistory ('timestamp' INTEGER NOT NULL,'clocHash' TEXT,'klocHash' TEXT,'authMethod' TEXT,'ssid' TEXT,'errorCode' INTEGER NOT NULL,'ttl' INTEGER NOT NULL,Primary Key ('timestamp'))");
            Log.i(TAG, new Object[]{"Created table amionHistory"});
            // Exceptions are logged and swallowed, so a failed migration surfaces later as the
            // IllegalStateException from validateMigration.
            migrateData(database);
         } catch (Exception e)
         {
            Log.e(TAG, "Migration failed from 1 to 2 " + e);
         }
      }
   };

   private void migrateData(SupportSQLiteDatabase database)
   {
      try
      {
         // Rows with null in a NOT NULL column are dropped instead of failing the copy. SELECT *
         // relies on the old table having these seven columns in this order.
         database.execSQL("INSERT INTO amionHistory ('timestamp','clocHash','klocHash','authMethod','ssid','errorCode','ttl') " +
               "SELECT * FROM amionHistoryTemp WHERE `timestamp` IS NOT NULL AND `errorCode` IS NOT NULL AND `ttl` IS NOT NULL");
         Log.i(TAG, new Object[]{"Inserted data to amionHistory"});

         database.execSQL("DROP TABLE amionHistoryTemp");
         Log.i(TAG, new Object[]{"Drop table amionHistory"});

         Log.i(TAG, new Object[]{"Migration completed from 1 to 2"});
      } catch (Exception e)
      {
         Log.e(TAG, "Migration failed from 1 to 2 :" + e);
      }
   }

   public static LoginHistoryDbCreator getInstance(Context context)
   {
      // Not synchronized; concurrent first calls can build two creators. The context passed later
      // is ignored.
      if (mInstance == null)
      {
         mInstance = new LoginHistoryDbCreator(context);
      }
      return mInstance;
   }

   public LoginHistoryDatabase getDb()
   {
      return mDb;
   }

   /*
    * Performs any database maintenance needed after a write operation
    */
   public void performMaintenance()
   {
      final String dbPath = mContext.getDatabasePath(LoginHistoryDatabase.DATABASE_NAME).getAbsolutePath();
      File dbFile = new File(dbPath);

      // If the db size is too big, trim only low priority errors to avoid further growth
      if (dbFile.length() >= mContext.getResources().getInteger(R.integer.amion_db_max_size))
      {
         // DS_LOGIN_FAILED is passed unchanged to the DAO's low-priority delete.
         mDb.getLoginHistoryDao().deleteLowPrioErrorCodes(ErrorCode.DS_LOGIN_FAILED);
      }
   }
}
