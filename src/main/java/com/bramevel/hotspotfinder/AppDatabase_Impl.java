/*
 * Implements the Room database for schema version 2. createOpenHelper wires a delegate into the
 * open helper: it creates both tables on a new file, turns on foreign keys at each open, and
 * checks the tables after a migration against the expected columns, foreign key and index. Any
 * difference throws. The DAOs are created lazily, one per database instance. clearAllTables
 * empties both tables in one transaction, child table first, then checkpoints and vacuums the
 * file.
 */
package com.bramevel.hotspotfinder;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bramevel.db.dao.LSHotspotDao;
import com.bramevel.db.dao.LSHotspotDao_Impl;
import com.bramevel.db.dao.LSOfflineLocationDao;
import com.bramevel.db.dao.LSOfflineLocationDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile lets the unlocked fast path in the getters see a fully built DAO published by another
   * thread.
   */
  private volatile LSHotspotDao _lSHotspotDao;

  private volatile LSOfflineLocationDao _lSOfflineLocationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) declares version 2, so a file at version 1 goes through MIGRATION_1_2 and then
    // validateMigration. The first hash string equals the one createAllTables stores in
    // room_master_table, which the helper compares on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LSHotspot` (`uid` TEXT NOT NULL, `city` TEXT, `country` TEXT, `customerId` TEXT, `macAddress` TEXT, `mapSearchName` TEXT, `mediaAccessType` TEXT, `offlineEntryKey` TEXT, `popId` TEXT, `providerName` TEXT, `region` TEXT, `siteAddress` TEXT, `siteDescription` TEXT, `siteName` TEXT, `siteType` TEXT, `ssid` TEXT, `state` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `zomGid` INTEGER NOT NULL, `distance` REAL NOT NULL, PRIMARY KEY(`uid`), FOREIGN KEY(`offlineEntryKey`) REFERENCES `LSOfflineLocation`(`key`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The index lets cascades find child rows without a table scan. Its name must match
        // validateMigration and the index MIGRATION_1_2 recreates.
        _db.execSQL("CREATE  INDEX `index_LSHotspot_offlineEntryKey` ON `LSHotspot` (`offlineEntryKey`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LSOfflineLocation` (`key` TEXT NOT NULL, `name` TEXT, `centerLat` REAL NOT NULL, `centerLong` REAL NOT NULL, `radius` REAL NOT NULL, `size` REAL NOT NULL, `spanLat` REAL NOT NULL, `spanLong` REAL NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single fixed row holding the schema hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9f06c564b3cc5b1c8c68915c6f5d0d52\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The child is dropped first, so dropping LSOfflineLocation finds no referencing rows to
        // cascade into.
        _db.execSQL("DROP TABLE IF EXISTS `LSHotspot`");
        _db.execSQL("DROP TABLE IF EXISTS `LSOfflineLocation`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This runs only for a newly created file. DatabaseCreator registers no callbacks, so
        // mCallbacks may be null.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite starts each connection with enforcement off, so without this the cascade on
        // LSHotspot would never fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds each table's expected shape and compares it with TableInfo.read of the file.
        // Column arguments are name, type, not-null and primary-key position. For example, a
        // migration that left latitude nullable makes equals fail, and the message prints both
        // shapes.
        final HashMap<String, TableInfo.Column> _columnsLSHotspot = new HashMap<String, TableInfo.Column>(21);
        _columnsLSHotspot.put("uid", new TableInfo.Column("uid", "TEXT", true, 1));
        _columnsLSHotspot.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsLSHotspot.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsLSHotspot.put("customerId", new TableInfo.Column("customerId", "TEXT", false, 0));
        _columnsLSHotspot.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0));
        _columnsLSHotspot.put("mapSearchName", new TableInfo.Column("mapSearchName", "TEXT", false, 0));
        _columnsLSHotspot.put("mediaAccessType", new TableInfo.Column("mediaAccessType", "TEXT", false, 0));
        _columnsLSHotspot.put("offlineEntryKey", new TableInfo.Column("offlineEntryKey", "TEXT", false, 0));
        _columnsLSHotspot.put("popId", new TableInfo.Column("popId", "TEXT", false, 0));
        _columnsLSHotspot.put("providerName", new TableInfo.Column("providerName", "TEXT", false, 0));
        _columnsLSHotspot.put("region", new TableInfo.Column("region", "TEXT", false, 0));
        _columnsLSHotspot.put("siteAddress", new TableInfo.Column("siteAddress", "TEXT", false, 0));
        _columnsLSHotspot.put("siteDescription", new TableInfo.Column("siteDescription", "TEXT", false, 0));
        _columnsLSHotspot.put("siteName", new TableInfo.Column("siteName", "TEXT", false, 0));
        _columnsLSHotspot.put("siteType", new TableInfo.Column("siteType", "TEXT", false, 0));
        _columnsLSHotspot.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
        _columnsLSHotspot.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        _columnsLSHotspot.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsLSHotspot.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsLSHotspot.put("zomGid", new TableInfo.Column("zomGid", "INTEGER", true, 0));
        _columnsLSHotspot.put("distance", new TableInfo.Column("distance", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLSHotspot = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are parent table, ON DELETE, ON UPDATE, child columns and parent columns.
        // All must match the FOREIGN KEY clauses in createAllTables and MIGRATION_1_2.
        _foreignKeysLSHotspot.add(new TableInfo.ForeignKey("LSOfflineLocation", "CASCADE", "NO ACTION", Arrays.asList("offlineEntryKey"), Arrays.asList("key")));
        final HashSet<TableInfo.Index> _indicesLSHotspot = new HashSet<TableInfo.Index>(1);
        _indicesLSHotspot.add(new TableInfo.Index("index_LSHotspot_offlineEntryKey", false, Arrays.asList("offlineEntryKey")));
        final TableInfo _infoLSHotspot = new TableInfo("LSHotspot", _columnsLSHotspot, _foreignKeysLSHotspot, _indicesLSHotspot);
        final TableInfo _existingLSHotspot = TableInfo.read(_db, "LSHotspot");
        if (! _infoLSHotspot.equals(_existingLSHotspot)) {
          throw new IllegalStateException("Migration didn't properly handle LSHotspot(com.bramevel.db.entity.LSHotspotEntity).\n"
                  + " Expected:\n" + _infoLSHotspot + "\n"
                  + " Found:\n" + _existingLSHotspot);
        }
        final HashMap<String, TableInfo.Column> _columnsLSOfflineLocation = new HashMap<String, TableInfo.Column>(8);
        _columnsLSOfflineLocation.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsLSOfflineLocation.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsLSOfflineLocation.put("centerLat", new TableInfo.Column("centerLat", "REAL", true, 0));
        _columnsLSOfflineLocation.put("centerLong", new TableInfo.Column("centerLong", "REAL", true, 0));
        _columnsLSOfflineLocation.put("radius", new TableInfo.Column("radius", "REAL", true, 0));
        _columnsLSOfflineLocation.put("size", new TableInfo.Column("size", "REAL", true, 0));
        _columnsLSOfflineLocation.put("spanLat", new TableInfo.Column("spanLat", "REAL", true, 0));
        _columnsLSOfflineLocation.put("spanLong", new TableInfo.Column("spanLong", "REAL", true, 0));
        // LSOfflineLocation is expected to have no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLSOfflineLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLSOfflineLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLSOfflineLocation = new TableInfo("LSOfflineLocation", _columnsLSOfflineLocation, _foreignKeysLSOfflineLocation, _indicesLSOfflineLocation);
        final TableInfo _existingLSOfflineLocation = TableInfo.read(_db, "LSOfflineLocation");
        if (! _infoLSOfflineLocation.equals(_existingLSOfflineLocation)) {
          throw new IllegalStateException("Migration didn't properly handle LSOfflineLocation(com.bramevel.db.entity.LSOfflineLocationEntity).\n"
                  + " Expected:\n" + _infoLSOfflineLocation + "\n"
                  + " Found:\n" + _existingLSOfflineLocation);
        }
      }
    }, "9f06c564b3cc5b1c8c68915c6f5d0d52", "bfe9e78bb232606b129e4ca3a1d140c8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Opening is deferred to the first readable or writable database request, which is when the
    // callback above runs.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "LSHotspot","LSOfflineLocation");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread unless the builder allowed main-thread queries, as
    // DatabaseCreator does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Child rows go first, so deleting the parents afterwards has nothing left to cascade.
      _db.execSQL("DELETE FROM `LSHotspot`");
      _db.execSQL("DELETE FROM `LSOfflineLocation`");
      super.setTransactionSuccessful();
    } finally {
      // This commits only if setTransactionSuccessful ran. If a DELETE threw, both tables keep
      // their rows.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // The checkpoint writes WAL pages into the main file so VACUUM can shrink it. VACUUM cannot
      // run inside a transaction, so it is skipped while an outer one is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LSHotspotDao LSHotspotDao() {
    // The second null check under the lock means two racing threads still end up sharing one DAO.
    if (_lSHotspotDao != null) {
      return _lSHotspotDao;
    } else {
      synchronized(this) {
        if(_lSHotspotDao == null) {
          _lSHotspotDao = new LSHotspotDao_Impl(this);
        }
        return _lSHotspotDao;
      }
    }
  }

  @Override
  public LSOfflineLocationDao LSOfflineLocationDao() {
    if (_lSOfflineLocationDao != null) {
      return _lSOfflineLocationDao;
    } else {
      synchronized(this) {
        if(_lSOfflineLocationDao == null) {
          _lSOfflineLocationDao = new LSOfflineLocationDao_Impl(this);
        }
        return _lSOfflineLocationDao;
      }
    }
  }
}
