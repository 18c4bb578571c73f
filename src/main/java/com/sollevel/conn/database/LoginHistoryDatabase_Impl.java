/*
 * Backs the login-history database with one table, amionHistory: createOpenHelper hands Room a
 * delegate that creates, drops and checks that table at schema version 2, the invalidation tracker
 * watches it, clearAllTables empties it, and getLoginHistoryDao lazily builds one shared DAO. Room
 * calls the delegate hooks when the file is created, opened or migrated, and onOpen must run
 * before queries because it records the open database and starts the tracker.
 */
package com.sollevel.conn.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sollevel.conn.database.dao.LoginHistoryDao;
import com.sollevel.conn.database.dao.LoginHistoryDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class LoginHistoryDatabase_Impl extends LoginHistoryDatabase {
  /**
   * Volatile so the unlocked first read in getLoginHistoryDao sees a fully built DAO published by
   * another thread.
   */
  private volatile LoginHistoryDao _loginHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is the schema version Room compares with the one stored in the file, running a
    // migration when they differ.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Timestamp is the primary key, so two records with the same timestamp collide; errorCode
        // and ttl must be non-null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `amionHistory` (`timestamp` INTEGER NOT NULL, `clocHash` TEXT, `klocHash` TEXT, `authMethod` TEXT, `ssid` TEXT, `errorCode` INTEGER NOT NULL, `ttl` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash handed to RoomOpenHelper below, so later opens can detect
        // a schema that does not match.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e7a1a5adca57cec16ced529f3f29f230\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `amionHistory`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added through the builder, so the loop is
        // skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker starts so tracking and any callback work on
        // the opened instance.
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
        // Capacity seven matches the seven columns in the create statement.
        final HashMap<String, TableInfo.Column> _columnsAmionHistory = new HashMap<String, TableInfo.Column>(7);
        // Position 1 marks timestamp as the only primary key column; every other column passes 0.
        _columnsAmionHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1));
        _columnsAmionHistory.put("clocHash", new TableInfo.Column("clocHash", "TEXT", false, 0));
        _columnsAmionHistory.put("klocHash", new TableInfo.Column("klocHash", "TEXT", false, 0));
        _columnsAmionHistory.put("authMethod", new TableInfo.Column("authMethod", "TEXT", false, 0));
        _columnsAmionHistory.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
        _columnsAmionHistory.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", true, 0));
        _columnsAmionHistory.put("ttl", new TableInfo.Column("ttl", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAmionHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAmionHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAmionHistory = new TableInfo("amionHistory", _columnsAmionHistory, _foreignKeysAmionHistory, _indicesAmionHistory);
        final TableInfo _existingAmionHistory = TableInfo.read(_db, "amionHistory");
        // Any difference in column names, types, nullability or keys stops the open, with both
        // layouts in the message.
        if (! _infoAmionHistory.equals(_existingAmionHistory)) {
          throw new IllegalStateException("Migration didn't properly handle amionHistory(com.sollevel.conn.database.entity.LoginHistory).\n"
                  + " Expected:\n" + _infoAmionHistory + "\n"
                  + " Found:\n" + _existingAmionHistory);
        }
      }
    }, "e7a1a5adca57cec16ced529f3f29f230", "f0d986593ecf6fcf61913d1f93e00593");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "amionHistory");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `amionHistory`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction has ended; the checkpoint flushes the write-ahead log, and
      // VACUUM is skipped while any transaction is open because SQLite refuses it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LoginHistoryDao getLoginHistoryDao() {
    // Double-checked locking: the lock is taken only while the DAO is still null, and the second
    // check stops two threads from each building one.
    if (_loginHistoryDao != null) {
      return _loginHistoryDao;
    } else {
      synchronized(this) {
        if(_loginHistoryDao == null) {
          _loginHistoryDao = new LoginHistoryDao_Impl(this);
        }
        return _loginHistoryDao;
      }
    }
  }
}
