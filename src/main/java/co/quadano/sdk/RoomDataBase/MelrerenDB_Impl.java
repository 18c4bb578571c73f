/*
 * Backs MelrerenDB with a SQLite database of three tables (hotspots, cities and key/value pairs)
 * by giving Room the schema, the open helper and the accessors. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops and validates the tables. Its onOpen stores the
 * opened database and starts the invalidation tracker, which watches the same three table names
 * listed in createInvalidationTracker. Each accessor method builds its implementation object once,
 * passes this database to it and caches it in a volatile field. clearAllTables empties all three
 * tables in one transaction, then checkpoints and vacuums the file.
 */
package co.quadano.sdk.RoomDataBase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import co.quadano.sdk.RoomDataBase.InterfaceDB.IPassLocationDataInterface;
import co.quadano.sdk.RoomDataBase.InterfaceDB.IPassLocationDataInterface_Impl;
import co.quadano.sdk.RoomDataBase.InterfaceDB.MelrerenCityInterface;
import co.quadano.sdk.RoomDataBase.InterfaceDB.MelrerenCityInterface_Impl;
import co.quadano.sdk.RoomDataBase.InterfaceDB.MelrerenLocalDataInterface;
import co.quadano.sdk.RoomDataBase.InterfaceDB.MelrerenLocalDataInterface_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class MelrerenDB_Impl extends MelrerenDB {
  /**
   * Cached accessor; volatile so that a thread reading it outside the lock sees a fully built
   * object once another thread has assigned it.
   */
  private volatile IPassLocationDataInterface _iPassLocationDataInterface;

  private volatile MelrerenCityInterface _melrerenCityInterface;

  private volatile MelrerenLocalDataInterface _melrerenLocalDataInterface;

  /**
   * Builds the helper Room uses for connections: the callback carries schema version 4 and two
   * hash strings, and the factory from the configuration turns it, with the configured context and
   * file name, into the actual open helper.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash string equals the one that createAllTables writes into room_master_table, and
    // RoomOpenHelper checks the stored value against it when an existing file is opened, so the
    // two literals have to change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Hotspot rows: id autoincrements, while distance, latitude, longitude, zomGid, refKey and
        // distanceMeter are NOT NULL and must be supplied; the other columns, including the
        // INTEGER flags isIpassNetwork and isWPANetWork, accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `explore_lshotspot_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `city` TEXT, `country` TEXT, `customerId` TEXT, `distance` REAL NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `macAddress` TEXT, `mapSearchName` TEXT, `mediaAccessType` TEXT, `popId` TEXT, `providerName` TEXT, `region` TEXT, `ssid` TEXT, `siteAddress` TEXT, `siteDescription` TEXT, `siteName` TEXT, `siteType` TEXT, `state` TEXT, `zomGid` INTEGER NOT NULL, `subLocality` TEXT, `searchCity` TEXT, `searchCountry` TEXT, `refKey` INTEGER NOT NULL, `distanceMeter` REAL NOT NULL, `isIpassNetwork` INTEGER, `password` TEXT, `isWPANetWork` INTEGER, `bssid` TEXT)");
        // Unlike the hotspot table, city coordinates may be null, but count is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `explore_lscity_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subLocality` TEXT, `city` TEXT, `country` TEXT, `count` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL)");
        // Keyed by a non-null text key, so a second row with an existing key conflicts on the
        // primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `explore_local_data_table` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))");
        // room_master_table keeps the schema's identity hash in one fixed row, and INSERT OR
        // REPLACE keeps it to that single row if creation runs again on a file that already has
        // it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"57979aaca4ff16d4eafb8e3a39a218d5\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three data tables are dropped; room_master_table stays, and a later
        // createAllTables overwrites its row through INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `explore_lshotspot_table`");
        _db.execSQL("DROP TABLE IF EXISTS `explore_lscity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `explore_local_data_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when none were registered, so each hook checks before looping
        // over them in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialised before user callbacks
        // run, so a callback that queries or observes tables already finds both in place.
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
        // Each expected column is given as name, SQLite type, whether it is NOT NULL, and its
        // position in the primary key, 0 meaning not part of it; for example id is INTEGER, not
        // null, position 1, matching the CREATE statement. TableInfo.read then loads the real
        // table's shape from the open database, and any difference throws.
        final HashMap<String, TableInfo.Column> _columnsExploreLshotspotTable = new HashMap<String, TableInfo.Column>(30);
        _columnsExploreLshotspotTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsExploreLshotspotTable.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("customerId", new TableInfo.Column("customerId", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("distance", new TableInfo.Column("distance", "REAL", true, 0));
        _columnsExploreLshotspotTable.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsExploreLshotspotTable.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsExploreLshotspotTable.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("mapSearchName", new TableInfo.Column("mapSearchName", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("mediaAccessType", new TableInfo.Column("mediaAccessType", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("popId", new TableInfo.Column("popId", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("providerName", new TableInfo.Column("providerName", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("region", new TableInfo.Column("region", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("siteAddress", new TableInfo.Column("siteAddress", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("siteDescription", new TableInfo.Column("siteDescription", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("siteName", new TableInfo.Column("siteName", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("siteType", new TableInfo.Column("siteType", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("zomGid", new TableInfo.Column("zomGid", "INTEGER", true, 0));
        _columnsExploreLshotspotTable.put("subLocality", new TableInfo.Column("subLocality", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("searchCity", new TableInfo.Column("searchCity", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("searchCountry", new TableInfo.Column("searchCountry", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("refKey", new TableInfo.Column("refKey", "INTEGER", true, 0));
        _columnsExploreLshotspotTable.put("distanceMeter", new TableInfo.Column("distanceMeter", "REAL", true, 0));
        _columnsExploreLshotspotTable.put("isIpassNetwork", new TableInfo.Column("isIpassNetwork", "INTEGER", false, 0));
        _columnsExploreLshotspotTable.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsExploreLshotspotTable.put("isWPANetWork", new TableInfo.Column("isWPANetWork", "INTEGER", false, 0));
        _columnsExploreLshotspotTable.put("bssid", new TableInfo.Column("bssid", "TEXT", false, 0));
        // No foreign keys or indices are expected, so a table that has gained an index also fails
        // the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysExploreLshotspotTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExploreLshotspotTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExploreLshotspotTable = new TableInfo("explore_lshotspot_table", _columnsExploreLshotspotTable, _foreignKeysExploreLshotspotTable, _indicesExploreLshotspotTable);
        final TableInfo _existingExploreLshotspotTable = TableInfo.read(_db, "explore_lshotspot_table");
        // The message carries both the expected and the found descriptions so the differing column
        // can be located.
        if (! _infoExploreLshotspotTable.equals(_existingExploreLshotspotTable)) {
          throw new IllegalStateException("Migration didn't properly handle explore_lshotspot_table(co.quadano.sdk.RoomDataBase.Model.MelrerenLSHotspot).\n"
                  + " Expected:\n" + _infoExploreLshotspotTable + "\n"
                  + " Found:\n" + _existingExploreLshotspotTable);
        }
        // Same check for the city table; latitude and longitude are marked nullable here to match
        // its CREATE statement, and changing either place alone makes validation fail.
        final HashMap<String, TableInfo.Column> _columnsExploreLscityTable = new HashMap<String, TableInfo.Column>(7);
        _columnsExploreLscityTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsExploreLscityTable.put("subLocality", new TableInfo.Column("subLocality", "TEXT", false, 0));
        _columnsExploreLscityTable.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsExploreLscityTable.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsExploreLscityTable.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsExploreLscityTable.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0));
        _columnsExploreLscityTable.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExploreLscityTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExploreLscityTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExploreLscityTable = new TableInfo("explore_lscity_table", _columnsExploreLscityTable, _foreignKeysExploreLscityTable, _indicesExploreLscityTable);
        final TableInfo _existingExploreLscityTable = TableInfo.read(_db, "explore_lscity_table");
        if (! _infoExploreLscityTable.equals(_existingExploreLscityTable)) {
          throw new IllegalStateException("Migration didn't properly handle explore_lscity_table(co.quadano.sdk.RoomDataBase.Model.MelrerenLSCity).\n"
                  + " Expected:\n" + _infoExploreLscityTable + "\n"
                  + " Found:\n" + _existingExploreLscityTable);
        }
        final HashMap<String, TableInfo.Column> _columnsExploreLocalDataTable = new HashMap<String, TableInfo.Column>(2);
        // key is both NOT NULL and primary-key position 1, mirroring PRIMARY KEY(`key`) in the
        // CREATE statement.
        _columnsExploreLocalDataTable.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsExploreLocalDataTable.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExploreLocalDataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExploreLocalDataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExploreLocalDataTable = new TableInfo("explore_local_data_table", _columnsExploreLocalDataTable, _foreignKeysExploreLocalDataTable, _indicesExploreLocalDataTable);
        final TableInfo _existingExploreLocalDataTable = TableInfo.read(_db, "explore_local_data_table");
        if (! _infoExploreLocalDataTable.equals(_existingExploreLocalDataTable)) {
          throw new IllegalStateException("Migration didn't properly handle explore_local_data_table(co.quadano.sdk.RoomDataBase.Model.MelrerenLocalData).\n"
                  + " Expected:\n" + _infoExploreLocalDataTable + "\n"
                  + " Found:\n" + _existingExploreLocalDataTable);
        }
      }
    }, "57979aaca4ff16d4eafb8e3a39a218d5", "0ce216d0ef1d969058af8b76ff5324f5");
    // Only context, name and callback go into the helper configuration; the open helper itself
    // comes from whatever factory the DatabaseConfiguration carries.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the same three tables created above; a table left out here would not notify observers
    // when it changes.
    return new InvalidationTracker(this, "explore_lshotspot_table","explore_lscity_table","explore_local_data_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below run
    // synchronously on the writable connection.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or, if one
      // fails, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `explore_lshotspot_table`");
      _db.execSQL("DELETE FROM `explore_lscity_table`");
      _db.execSQL("DELETE FROM `explore_local_data_table`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed even when a DELETE throws; the
      // checkpoint then copies WAL pages back into the main file and its cursor is closed at once.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection, for instance when clearAllTables is called from within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public IPassLocationDataInterface iPassLocationDataInterface() {
    // Double-checked locking: the unsynchronized read handles the common case, and the second null
    // check under the lock stops two threads that both saw null from creating two instances.
    if (_iPassLocationDataInterface != null) {
      return _iPassLocationDataInterface;
    } else {
      synchronized(this) {
        if(_iPassLocationDataInterface == null) {
          _iPassLocationDataInterface = new IPassLocationDataInterface_Impl(this);
        }
        return _iPassLocationDataInterface;
      }
    }
  }

  @Override
  public MelrerenCityInterface melrerenCityInterface() {
    // Same lazy, double-checked creation as iPassLocationDataInterface, here for the city
    // accessor.
    if (_melrerenCityInterface != null) {
      return _melrerenCityInterface;
    } else {
      synchronized(this) {
        if(_melrerenCityInterface == null) {
          _melrerenCityInterface = new MelrerenCityInterface_Impl(this);
        }
        return _melrerenCityInterface;
      }
    }
  }

  @Override
  public MelrerenLocalDataInterface melrerenLocalDataInterface() {
    // Same lazy, double-checked creation, here for the key/value accessor backed by
    // explore_local_data_table.
    if (_melrerenLocalDataInterface != null) {
      return _melrerenLocalDataInterface;
    } else {
      synchronized(this) {
        if(_melrerenLocalDataInterface == null) {
          _melrerenLocalDataInterface = new MelrerenLocalDataInterface_Impl(this);
        }
        return _melrerenLocalDataInterface;
      }
    }
  }
}
