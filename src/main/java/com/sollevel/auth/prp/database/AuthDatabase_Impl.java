/*
 * Implements the database class that Room opens: it creates, drops and checks the two tables and
 * hands out the DAO implementations. createOpenHelper wraps a RoomOpenHelper delegate in the
 * SQLite open helper from Room's configuration. The delegate's onOpen records the open connection
 * and starts invalidation tracking before any registered callbacks run. Each DAO getter creates
 * its DAO once, bound to this database, and caches it in a volatile field.
 */
package com.sollevel.auth.prp.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class AuthDatabase_Impl extends AuthDatabase {
  private volatile PRPDataDao _pRPDataDao;

  private volatile PRPBlobDao _pRPBlobDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 1, and the hash strings passed after it let
    // RoomOpenHelper compare the identity stored in room_master_table against this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column names, types and NOT NULL flags must stay in step with validateMigration
        // below and with the PRPData and PRPBlobData fields: int fields become INTEGER NOT NULL
        // and String fields become nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `prp_data` (`id` INTEGER NOT NULL, `ssid` TEXT, `uid` TEXT, `uid_type` TEXT, `wildcard` TEXT, `blob_id` INTEGER NOT NULL, `method` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `prp_config` (`blob_id` INTEGER NOT NULL, `blob_val` TEXT, PRIMARY KEY(`blob_id`))");
        // room_master_table holds the identity hash that later opens check against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d1f96352a0d3aa06116e68ccb7d5c69e\")");
      }

      // Only the two entity tables are dropped; room_master_table stays in place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `prp_data`");
        _db.execSQL("DROP TABLE IF EXISTS `prp_config`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored in the base class and change tracking is set up before user
        // callbacks see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of prp_data and compares it with what TableInfo.read finds in
        // the file. Any difference throws IllegalStateException, so the file's schema must match
        // exactly. The last Column argument is the primary-key position: 1 for id and 0 for every
        // other column.
        final HashMap<String, TableInfo.Column> _columnsPrpData = new HashMap<String, TableInfo.Column>(7);
        _columnsPrpData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPrpData.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
        _columnsPrpData.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsPrpData.put("uid_type", new TableInfo.Column("uid_type", "TEXT", false, 0));
        _columnsPrpData.put("wildcard", new TableInfo.Column("wildcard", "TEXT", false, 0));
        _columnsPrpData.put("blob_id", new TableInfo.Column("blob_id", "INTEGER", true, 0));
        _columnsPrpData.put("method", new TableInfo.Column("method", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrpData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrpData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrpData = new TableInfo("prp_data", _columnsPrpData, _foreignKeysPrpData, _indicesPrpData);
        final TableInfo _existingPrpData = TableInfo.read(_db, "prp_data");
        if (! _infoPrpData.equals(_existingPrpData)) {
          throw new IllegalStateException("Migration didn't properly handle prp_data(com.sollevel.auth.prp.database.PRPData).\n"
                  + " Expected:\n" + _infoPrpData + "\n"
                  + " Found:\n" + _existingPrpData);
        }
        // The same check runs for prp_config, whose only key column is blob_id.
        final HashMap<String, TableInfo.Column> _columnsPrpConfig = new HashMap<String, TableInfo.Column>(2);
        _columnsPrpConfig.put("blob_id", new TableInfo.Column("blob_id", "INTEGER", true, 1));
        _columnsPrpConfig.put("blob_val", new TableInfo.Column("blob_val", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrpConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrpConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrpConfig = new TableInfo("prp_config", _columnsPrpConfig, _foreignKeysPrpConfig, _indicesPrpConfig);
        final TableInfo _existingPrpConfig = TableInfo.read(_db, "prp_config");
        if (! _infoPrpConfig.equals(_existingPrpConfig)) {
          throw new IllegalStateException("Migration didn't properly handle prp_config(com.sollevel.auth.prp.database.PRPBlobData).\n"
                  + " Expected:\n" + _infoPrpConfig + "\n"
                  + " Found:\n" + _existingPrpConfig);
        }
      }
    }, "d1f96352a0d3aa06116e68ccb7d5c69e", "7336fc1c79f3a4f6c93146777d2e95c6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the tables whose changes Room reports to observers.
    return new InvalidationTracker(this, "prp_data","prp_config");
  }

  @Override
  public void clearAllTables() {
    // Both deletes run in one transaction, so either both tables are emptied or neither is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `prp_data`");
      _db.execSQL("DELETE FROM `prp_config`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint is run. VACUUM then reclaims the freed
      // space, but only when no outer transaction is still open, because VACUUM cannot run inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PRPBlobDao getPRPBlobDao() {
    // Uses double-checked locking. The volatile read skips the lock once the DAO exists, and the
    // second null check under the lock stops two threads from each creating one.
    if (_pRPBlobDao != null) {
      return _pRPBlobDao;
    } else {
      synchronized(this) {
        if(_pRPBlobDao == null) {
          _pRPBlobDao = new PRPBlobDao_Impl(this);
        }
        return _pRPBlobDao;
      }
    }
  }

  @Override
  public PRPDataDao getPRPDataDao() {
    if (_pRPDataDao != null) {
      return _pRPDataDao;
    } else {
      synchronized(this) {
        if(_pRPDataDao == null) {
          _pRPDataDao = new PRPDataDao_Impl(this);
        }
        return _pRPDataDao;
      }
    }
  }
}
