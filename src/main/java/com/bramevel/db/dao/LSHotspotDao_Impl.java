/*
 * Stores and reads hotspot records in the LSHotspot table of a Room database, converting between
 * table rows and LSHotspotEntity objects. Writes go through insertAll, which binds each entity's
 * 21 fields into an INSERT OR REPLACE statement inside one transaction. Reads borrow a pooled
 * query, bind any arguments, walk the resulting cursor and copy every column into a new entity per
 * row, then close the cursor and hand the statement back to the pool. The read methods differ only
 * in their WHERE clause: none, a five-column text match, or a latitude/longitude box with two type
 * filters and a row cap. All methods share the one RoomDatabase given to the constructor and run
 * synchronously on the calling thread.
 */
package com.bramevel.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bramevel.db.entity.LSHotspotEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class LSHotspotDao_Impl implements LSHotspotDao {
  /**
   * Shared by every method: the write transaction and all four queries go through this one handle.
   */
  private final RoomDatabase db;

  /**
   * Created once in the constructor and reused for every insertAll call. It is held as a raw type,
   * so the compiler checks element types only through the interface signature.
   */
  private final EntityInsertionAdapter insertionAdapterOfLSHotspotEntity;

  /**
   * The database passed here is the one every later call reads from and writes to. Only the insert
   * adapter is built at this point; no query runs.
   */
  public LSHotspotDao_Impl(RoomDatabase db) {
    this.db = db;
    // The adapter asks createQuery for its SQL when it prepares its statement and calls bind once
    // per entity before each execute. The two methods must therefore agree on column order.
    this.insertionAdapterOfLSHotspotEntity = new EntityInsertionAdapter<LSHotspotEntity>(db) {
      @Override
      public String createQuery() {
        // The 21 placeholders are 1-based and follow this column list in order: uid is 1, city is
        // 2, and so on through distance at 21. With OR REPLACE, a new row that collides with an
        // existing one on a primary-key or unique constraint replaces the old row instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `LSHotspot`(`uid`,`city`,`country`,`customerId`,`macAddress`,`mapSearchName`,`mediaAccessType`,`offlineEntryKey`,`popId`,`providerName`,`region`,`siteAddress`,`siteDescription`,`siteName`,`siteType`,`ssid`,`state`,`latitude`,`longitude`,`zomGid`,`distance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LSHotspotEntity value) {
        // Each of the 17 text columns is bound the same way. A null getter result becomes SQL
        // NULL, because bindString rejects null. Any other value is bound as text at the index of
        // its position in the column list.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUid());
        }
        if (value.getCity() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCity());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountry());
        }
        if (value.getCustomerId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCustomerId());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMacAddress());
        }
        if (value.getMapSearchName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMapSearchName());
        }
        if (value.getMediaAccessType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMediaAccessType());
        }
        if (value.getOfflineEntryKey() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOfflineEntryKey());
        }
        if (value.getPopId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPopId());
        }
        if (value.getProviderName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProviderName());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRegion());
        }
        if (value.getSiteAddress() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSiteAddress());
        }
        if (value.getSiteDescription() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSiteDescription());
        }
        if (value.getSiteName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSiteName());
        }
        if (value.getSiteType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSiteType());
        }
        if (value.getSsid() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSsid());
        }
        if (value.getState() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getState());
        }
        // The last four columns come from primitive getters, so they are never stored as NULL.
        // Whatever number the entity holds is written, even if it was never set.
        stmt.bindDouble(18, value.getLatitude());
        stmt.bindDouble(19, value.getLongitude());
        // Bound as an SQL integer through bindLong. The read methods take it back with getInt.
        stmt.bindLong(20, value.getZomGid());
        stmt.bindDouble(21, value.getDistance());
      }
    };
  }

  @Override
  public void insertAll(List<LSHotspotEntity> hotspots) {
    // One transaction makes the whole list all-or-nothing. If any row fails,
    // setTransactionSuccessful is never reached and endTransaction rolls back every row already
    // inserted in this call. An empty list commits a transaction that changes nothing.
    db.beginTransaction();
    try {
      // Binds and executes the adapter's statement once per list element, in list order. Because
      // of OR REPLACE, when two elements in the same list collide on a key, the later one is the
      // row that remains.
      insertionAdapterOfLSHotspotEntity.insert(hotspots);
      db.setTransactionSuccessful();
    } finally {
      // Runs on success and on exception alike, so the shared database is never left inside an
      // open transaction. It commits only if the success flag was set.
      db.endTransaction();
    }
  }

  /**
   * Returns every row where any of five text columns matches searchText under SQLite LIKE. The
   * text is used as the whole pattern, so the caller must supply any wildcards. For example,
   * "cafe" matches only a column equal to cafe (ASCII case ignored), while "%cafe%" also matches
   * "Main St Cafe". A null searchText is bound as NULL, and LIKE NULL is never true, so the result
   * is an empty list, not an error.
   */
  @Override
  public List<LSHotspotEntity> getSelectOfflineLSHotSpots(String searchText) {
    final String _sql = "select * FROM LSHotspot WHERE ssid LIKE ? OR mapSearchName LIKE ? OR siteName LIKE ? OR city LIKE ? OR siteAddress LIKE ?";
    // Borrows a statement object from Room's shared pool, sized for five arguments. It must be
    // given back with release, which the finally block does after the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    // The same searchText is bound to all five placeholders, 1 through 5, one for each OR-ed
    // column in SQL order: ssid, mapSearchName, siteName, city, siteAddress. Adding or removing a
    // column means changing the acquire count, the SQL and these bindings together.
    int _argIndex = 1;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 2;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 3;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 4;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    _argIndex = 5;
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    // Runs the query now, on the calling thread. The cursor must be closed, and the finally block
    // does this even if mapping a row throws.
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are resolved by name once, before the loop, not once per row.
      // getColumnIndexOrThrow throws IllegalArgumentException if any of these 21 columns is
      // absent, so a schema mismatch fails here instead of leaving fields silently unset.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("macAddress");
      final int _cursorIndexOfMapSearchName = _cursor.getColumnIndexOrThrow("mapSearchName");
      final int _cursorIndexOfMediaAccessType = _cursor.getColumnIndexOrThrow("mediaAccessType");
      final int _cursorIndexOfOfflineEntryKey = _cursor.getColumnIndexOrThrow("offlineEntryKey");
      final int _cursorIndexOfPopId = _cursor.getColumnIndexOrThrow("popId");
      final int _cursorIndexOfProviderName = _cursor.getColumnIndexOrThrow("providerName");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfSiteAddress = _cursor.getColumnIndexOrThrow("siteAddress");
      final int _cursorIndexOfSiteDescription = _cursor.getColumnIndexOrThrow("siteDescription");
      final int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
      final int _cursorIndexOfSiteType = _cursor.getColumnIndexOrThrow("siteType");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfZomGid = _cursor.getColumnIndexOrThrow("zomGid");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      // Presized to the row count so the list does not grow while it fills. A search with no
      // matches yields an empty list, never null.
      final List<LSHotspotEntity> _result = new ArrayList<LSHotspotEntity>(_cursor.getCount());
      // Each row becomes a fresh entity, so the returned objects do not depend on the cursor and
      // stay valid after it closes. getString yields null for a NULL text column, and that null is
      // passed to the setter as is.
      while(_cursor.moveToNext()) {
        final LSHotspotEntity _item;
        _item = new LSHotspotEntity();
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _item.setCity(_tmpCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        _item.setCountry(_tmpCountry);
        final String _tmpCustomerId;
        _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
        _item.setCustomerId(_tmpCustomerId);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _item.setMacAddress(_tmpMacAddress);
        final String _tmpMapSearchName;
        _tmpMapSearchName = _cursor.getString(_cursorIndexOfMapSearchName);
        _item.setMapSearchName(_tmpMapSearchName);
        final String _tmpMediaAccessType;
        _tmpMediaAccessType = _cursor.getString(_cursorIndexOfMediaAccessType);
        _item.setMediaAccessType(_tmpMediaAccessType);
        final String _tmpOfflineEntryKey;
        _tmpOfflineEntryKey = _cursor.getString(_cursorIndexOfOfflineEntryKey);
        _item.setOfflineEntryKey(_tmpOfflineEntryKey);
        final String _tmpPopId;
        _tmpPopId = _cursor.getString(_cursorIndexOfPopId);
        _item.setPopId(_tmpPopId);
        final String _tmpProviderName;
        _tmpProviderName = _cursor.getString(_cursorIndexOfProviderName);
        _item.setProviderName(_tmpProviderName);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item.setRegion(_tmpRegion);
        final String _tmpSiteAddress;
        _tmpSiteAddress = _cursor.getString(_cursorIndexOfSiteAddress);
        _item.setSiteAddress(_tmpSiteAddress);
        final String _tmpSiteDescription;
        _tmpSiteDescription = _cursor.getString(_cursorIndexOfSiteDescription);
        _item.setSiteDescription(_tmpSiteDescription);
        final String _tmpSiteName;
        _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
        _item.setSiteName(_tmpSiteName);
        final String _tmpSiteType;
        _tmpSiteType = _cursor.getString(_cursorIndexOfSiteType);
        _item.setSiteType(_tmpSiteType);
        final String _tmpSsid;
        _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        _item.setSsid(_tmpSsid);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        _item.setState(_tmpState);
        // Latitude, longitude, zomGid and distance pass through primitive locals. Unlike the text
        // fields, they never reach the entity as null.
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpZomGid;
        _tmpZomGid = _cursor.getInt(_cursorIndexOfZomGid);
        _item.setZomGid(_tmpZomGid);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        _result.add(_item);
      }
      // The list is complete before the finally block closes the cursor, so the caller receives
      // plain objects with no open database resources behind them.
      return _result;
    } finally {
      // The cursor is closed and the pooled statement is handed back on every exit path. After
      // release, the pool may give the statement object to another query, so it must not be used
      // again here.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the entire table with no filter and no ORDER BY, so row order is whatever SQLite returns
   * and is not guaranteed to match insert order. The row-to-entity mapping is the same as in the
   * search above.
   */
  @Override
  public List<LSHotspotEntity> loadAllLSHotspots() {
    final String _sql = "select * FROM LSHotspot";
    // No arguments are bound, but the statement still comes from the pool and is released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("macAddress");
      final int _cursorIndexOfMapSearchName = _cursor.getColumnIndexOrThrow("mapSearchName");
      final int _cursorIndexOfMediaAccessType = _cursor.getColumnIndexOrThrow("mediaAccessType");
      final int _cursorIndexOfOfflineEntryKey = _cursor.getColumnIndexOrThrow("offlineEntryKey");
      final int _cursorIndexOfPopId = _cursor.getColumnIndexOrThrow("popId");
      final int _cursorIndexOfProviderName = _cursor.getColumnIndexOrThrow("providerName");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfSiteAddress = _cursor.getColumnIndexOrThrow("siteAddress");
      final int _cursorIndexOfSiteDescription = _cursor.getColumnIndexOrThrow("siteDescription");
      final int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
      final int _cursorIndexOfSiteType = _cursor.getColumnIndexOrThrow("siteType");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfZomGid = _cursor.getColumnIndexOrThrow("zomGid");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      // For an empty table, getCount is 0 and the method returns an empty, non-null list.
      final List<LSHotspotEntity> _result = new ArrayList<LSHotspotEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LSHotspotEntity _item;
        _item = new LSHotspotEntity();
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _item.setCity(_tmpCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        _item.setCountry(_tmpCountry);
        final String _tmpCustomerId;
        _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
        _item.setCustomerId(_tmpCustomerId);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _item.setMacAddress(_tmpMacAddress);
        final String _tmpMapSearchName;
        _tmpMapSearchName = _cursor.getString(_cursorIndexOfMapSearchName);
        _item.setMapSearchName(_tmpMapSearchName);
        final String _tmpMediaAccessType;
        _tmpMediaAccessType = _cursor.getString(_cursorIndexOfMediaAccessType);
        _item.setMediaAccessType(_tmpMediaAccessType);
        final String _tmpOfflineEntryKey;
        _tmpOfflineEntryKey = _cursor.getString(_cursorIndexOfOfflineEntryKey);
        _item.setOfflineEntryKey(_tmpOfflineEntryKey);
        final String _tmpPopId;
        _tmpPopId = _cursor.getString(_cursorIndexOfPopId);
        _item.setPopId(_tmpPopId);
        final String _tmpProviderName;
        _tmpProviderName = _cursor.getString(_cursorIndexOfProviderName);
        _item.setProviderName(_tmpProviderName);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item.setRegion(_tmpRegion);
        final String _tmpSiteAddress;
        _tmpSiteAddress = _cursor.getString(_cursorIndexOfSiteAddress);
        _item.setSiteAddress(_tmpSiteAddress);
        final String _tmpSiteDescription;
        _tmpSiteDescription = _cursor.getString(_cursorIndexOfSiteDescription);
        _item.setSiteDescription(_tmpSiteDescription);
        final String _tmpSiteName;
        _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
        _item.setSiteName(_tmpSiteName);
        final String _tmpSiteType;
        _tmpSiteType = _cursor.getString(_cursorIndexOfSiteType);
        _item.setSiteType(_tmpSiteType);
        final String _tmpSsid;
        _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        _item.setSsid(_tmpSsid);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        _item.setState(_tmpState);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpZomGid;
        _tmpZomGid = _cursor.getInt(_cursorIndexOfZomGid);
        _item.setZomGid(_tmpZomGid);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same unfiltered select as loadAllLSHotspots, since SQL keywords ignore case, so both
   * return every row with the same mapping. Each method has its own copy of that mapping, so a
   * change to one does not reach the other.
   */
  @Override
  public List<LSHotspotEntity> loadLSHotspot() {
    final String _sql = "select * from LSHotspot";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("macAddress");
      final int _cursorIndexOfMapSearchName = _cursor.getColumnIndexOrThrow("mapSearchName");
      final int _cursorIndexOfMediaAccessType = _cursor.getColumnIndexOrThrow("mediaAccessType");
      final int _cursorIndexOfOfflineEntryKey = _cursor.getColumnIndexOrThrow("offlineEntryKey");
      final int _cursorIndexOfPopId = _cursor.getColumnIndexOrThrow("popId");
      final int _cursorIndexOfProviderName = _cursor.getColumnIndexOrThrow("providerName");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfSiteAddress = _cursor.getColumnIndexOrThrow("siteAddress");
      final int _cursorIndexOfSiteDescription = _cursor.getColumnIndexOrThrow("siteDescription");
      final int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
      final int _cursorIndexOfSiteType = _cursor.getColumnIndexOrThrow("siteType");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfZomGid = _cursor.getColumnIndexOrThrow("zomGid");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      // As in the other reads, a table with no rows gives an empty list rather than null.
      final List<LSHotspotEntity> _result = new ArrayList<LSHotspotEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LSHotspotEntity _item;
        _item = new LSHotspotEntity();
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _item.setCity(_tmpCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        _item.setCountry(_tmpCountry);
        final String _tmpCustomerId;
        _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
        _item.setCustomerId(_tmpCustomerId);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _item.setMacAddress(_tmpMacAddress);
        final String _tmpMapSearchName;
        _tmpMapSearchName = _cursor.getString(_cursorIndexOfMapSearchName);
        _item.setMapSearchName(_tmpMapSearchName);
        final String _tmpMediaAccessType;
        _tmpMediaAccessType = _cursor.getString(_cursorIndexOfMediaAccessType);
        _item.setMediaAccessType(_tmpMediaAccessType);
        final String _tmpOfflineEntryKey;
        _tmpOfflineEntryKey = _cursor.getString(_cursorIndexOfOfflineEntryKey);
        _item.setOfflineEntryKey(_tmpOfflineEntryKey);
        final String _tmpPopId;
        _tmpPopId = _cursor.getString(_cursorIndexOfPopId);
        _item.setPopId(_tmpPopId);
        final String _tmpProviderName;
        _tmpProviderName = _cursor.getString(_cursorIndexOfProviderName);
        _item.setProviderName(_tmpProviderName);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item.setRegion(_tmpRegion);
        final String _tmpSiteAddress;
        _tmpSiteAddress = _cursor.getString(_cursorIndexOfSiteAddress);
        _item.setSiteAddress(_tmpSiteAddress);
        final String _tmpSiteDescription;
        _tmpSiteDescription = _cursor.getString(_cursorIndexOfSiteDescription);
        _item.setSiteDescription(_tmpSiteDescription);
        final String _tmpSiteName;
        _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
        _item.setSiteName(_tmpSiteName);
        final String _tmpSiteType;
        _tmpSiteType = _cursor.getString(_cursorIndexOfSiteType);
        _item.setSiteType(_tmpSiteType);
        final String _tmpSsid;
        _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        _item.setSsid(_tmpSsid);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        _item.setState(_tmpState);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpZomGid;
        _tmpZomGid = _cursor.getInt(_cursorIndexOfZomGid);
        _item.setZomGid(_tmpZomGid);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        _result.add(_item);
      }
      // The returned list belongs to the caller; this class keeps no reference to it.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to limit rows inside an open latitude/longitude box whose type columns match two
   * LIKE patterns. Bounds are strict, so a point exactly on an edge is excluded: with latMin 10.0
   * and latMax 11.0, a row at 10.5 passes but one at 11.0 does not. The parameters come in the
   * order latMax, lonMin, latMin, lonMax, which matches the placeholder order in the SQL, not
   * min-before-max.
   */
  @Override
  public List<LSHotspotEntity> getNearbyHotspots(double latMax, double lonMin, double latMin,
      double lonMax, String accessType, String siteType, int limit) {
    final String _sql = "select * from LSHotspot WHERE latitude < ? AND longitude > ? AND latitude > ? AND longitude < ? AND mediaAccessType LIKE ? AND siteType LIKE ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    // Each value must line up with its placeholder: 1 is latitude < latMax, 2 is longitude >
    // lonMin, 3 is latitude > latMin, and 4 is longitude < lonMax. If lonMin is not below lonMax,
    // for example lonMin 179.0 and lonMax -179.0, no longitude passes both tests and the list is
    // empty.
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, latMax);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, lonMin);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, latMin);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, lonMax);
    _argIndex = 5;
    // A null type filter binds NULL, which makes that LIKE test never true and the whole result
    // empty. A caller who wants any type passes "%". That pattern still skips rows whose column is
    // NULL, because NULL LIKE anything is not true.
    if (accessType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accessType);
    }
    _argIndex = 6;
    if (siteType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteType);
    }
    _argIndex = 7;
    // Under SQLite, LIMIT 0 returns no rows and a negative limit removes the cap. There is no
    // ORDER BY, so which rows survive the cap is not specified, and they are not chosen by
    // distance.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("macAddress");
      final int _cursorIndexOfMapSearchName = _cursor.getColumnIndexOrThrow("mapSearchName");
      final int _cursorIndexOfMediaAccessType = _cursor.getColumnIndexOrThrow("mediaAccessType");
      final int _cursorIndexOfOfflineEntryKey = _cursor.getColumnIndexOrThrow("offlineEntryKey");
      final int _cursorIndexOfPopId = _cursor.getColumnIndexOrThrow("popId");
      final int _cursorIndexOfProviderName = _cursor.getColumnIndexOrThrow("providerName");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfSiteAddress = _cursor.getColumnIndexOrThrow("siteAddress");
      final int _cursorIndexOfSiteDescription = _cursor.getColumnIndexOrThrow("siteDescription");
      final int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
      final int _cursorIndexOfSiteType = _cursor.getColumnIndexOrThrow("siteType");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfZomGid = _cursor.getColumnIndexOrThrow("zomGid");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      // With a positive limit, getCount is at most limit, because the LIMIT clause is applied
      // inside the query.
      final List<LSHotspotEntity> _result = new ArrayList<LSHotspotEntity>(_cursor.getCount());
      // Each row maps to a new entity the same way as in the other reads. The stored distance
      // column is copied as is; it is not recomputed from the box the caller passed.
      while(_cursor.moveToNext()) {
        final LSHotspotEntity _item;
        _item = new LSHotspotEntity();
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _item.setCity(_tmpCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        _item.setCountry(_tmpCountry);
        final String _tmpCustomerId;
        _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
        _item.setCustomerId(_tmpCustomerId);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _item.setMacAddress(_tmpMacAddress);
        final String _tmpMapSearchName;
        _tmpMapSearchName = _cursor.getString(_cursorIndexOfMapSearchName);
        _item.setMapSearchName(_tmpMapSearchName);
        final String _tmpMediaAccessType;
        _tmpMediaAccessType = _cursor.getString(_cursorIndexOfMediaAccessType);
        _item.setMediaAccessType(_tmpMediaAccessType);
        final String _tmpOfflineEntryKey;
        _tmpOfflineEntryKey = _cursor.getString(_cursorIndexOfOfflineEntryKey);
        _item.setOfflineEntryKey(_tmpOfflineEntryKey);
        final String _tmpPopId;
        _tmpPopId = _cursor.getString(_cursorIndexOfPopId);
        _item.setPopId(_tmpPopId);
        final String _tmpProviderName;
        _tmpProviderName = _cursor.getString(_cursorIndexOfProviderName);
        _item.setProviderName(_tmpProviderName);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        _item.setRegion(_tmpRegion);
        final String _tmpSiteAddress;
        _tmpSiteAddress = _cursor.getString(_cursorIndexOfSiteAddress);
        _item.setSiteAddress(_tmpSiteAddress);
        final String _tmpSiteDescription;
        _tmpSiteDescription = _cursor.getString(_cursorIndexOfSiteDescription);
        _item.setSiteDescription(_tmpSiteDescription);
        final String _tmpSiteName;
        _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
        _item.setSiteName(_tmpSiteName);
        final String _tmpSiteType;
        _tmpSiteType = _cursor.getString(_cursorIndexOfSiteType);
        _item.setSiteType(_tmpSiteType);
        final String _tmpSsid;
        _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        _item.setSsid(_tmpSsid);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        _item.setState(_tmpState);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final int _tmpZomGid;
        _tmpZomGid = _cursor.getInt(_cursorIndexOfZomGid);
        _item.setZomGid(_tmpZomGid);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        _result.add(_item);
      }
      // Rows arrive in whatever order SQLite produced them for this box; callers that need
      // nearest-first must sort the list themselves.
      return _result;
    } finally {
      // The cursor and pooled statement are released whether mapping succeeds or throws, the same
      // as in the other three reads.
      _cursor.close();
      _statement.release();
    }
  }
}
