/*
 * Stores and reads MelrerenLSHotspot rows in explore_lshotspot_table through Room, using the
 * RoomDatabase passed to the constructor. Writes go through two objects that the constructor
 * builds once and then reuses: an insertion adapter that maps each of the entity's thirty columns
 * to a numbered placeholder, and a shared delete statement keyed on refKey. Each write runs in its
 * own transaction, which commits only if the statement finishes without throwing. The three reads
 * differ only in their WHERE clause. Each opens a cursor, looks up column positions once, rebuilds
 * one entity per row, and then closes the cursor and releases its query in a finally block.
 */
package co.quadano.sdk.RoomDataBase.InterfaceDB;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.quadano.sdk.RoomDataBase.Model.MelrerenLSHotspot;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IPassLocationDataInterface. It holds no row data, only the database handle and the
 * two reusable statement holders created in the constructor.
 */
public final class IPassLocationDataInterface_Impl implements IPassLocationDataInterface {
  /**
   * Every method uses this database for transactions and queries. It is supplied once and never
   * replaced.
   */
  private final RoomDatabase __db;

  /**
   * Supplies the INSERT OR REPLACE text and the per-entity binding. insertLSHotspot is its only
   * user in this class.
   */
  private final EntityInsertionAdapter<MelrerenLSHotspot> __insertionAdapterOfMelrerenLSHotspot;

  /**
   * Holds the delete-by-refKey statement. deleteAllLSHotspot borrows it with acquire and must
   * return it with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllStatement;

  /**
   * Only stores the database and builds the two holders. The anonymous classes supply query text
   * and binding for later calls, so no SQL statement is executed here.
   */
  public IPassLocationDataInterface_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMelrerenLSHotspot = new EntityInsertionAdapter<MelrerenLSHotspot>(__db) {
      @Override
      public String createQuery() {
        // The statement lists thirty columns and thirty placeholders, in the same order as the
        // bind indices below. Adding or moving a column means changing the list, the placeholder
        // count and every later index together. nullif(?, 0) stores an id of 0 as NULL, while any
        // other id, such as 12, is stored as given. OR REPLACE means a row that clashes on a
        // unique or primary key replaces the stored row instead of making the insert fail.
        return "INSERT OR REPLACE INTO `explore_lshotspot_table`(`id`,`uid`,`city`,`country`,`customerId`,`distance`,`latitude`,`longitude`,`macAddress`,`mapSearchName`,`mediaAccessType`,`popId`,`providerName`,`region`,`ssid`,`siteAddress`,`siteDescription`,`siteName`,`siteType`,`state`,`zomGid`,`subLocality`,`searchCity`,`searchCountry`,`refKey`,`distanceMeter`,`isIpassNetwork`,`password`,`isWPANetWork`,`bssid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per inserted entity. Each index passed to a bind call is the 1-based position
      // of the matching placeholder in the query above.
      @Override
      public void bind(SupportSQLiteStatement stmt, MelrerenLSHotspot value) {
        // id, distance, latitude, longitude, zomGid, refKey and distanceMeter are bound directly
        // with no null test. Every String field is tested first, so a null value is stored as SQL
        // NULL.
        stmt.bindLong(1, value.id);
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
        if (value.city == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.city);
        }
        if (value.country == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.country);
        }
        if (value.customerId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.customerId);
        }
        // distance, latitude and longitude fill indices 6 to 8, straight after customerId at 5,
        // matching the column list.
        stmt.bindDouble(6, value.distance);
        stmt.bindDouble(7, value.latitude);
        stmt.bindDouble(8, value.longitude);
        if (value.macAddress == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.macAddress);
        }
        if (value.mapSearchName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.mapSearchName);
        }
        if (value.mediaAccessType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.mediaAccessType);
        }
        if (value.popId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.popId);
        }
        if (value.providerName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.providerName);
        }
        if (value.region == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.region);
        }
        if (value.ssid == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.ssid);
        }
        if (value.siteAddress == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.siteAddress);
        }
        if (value.siteDescription == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.siteDescription);
        }
        if (value.siteName == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.siteName);
        }
        if (value.siteType == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.siteType);
        }
        if (value.state == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.state);
        }
        // zomGid is bound at index 21, between state and subLocality, as in the column list.
        stmt.bindLong(21, value.zomGid);
        if (value.subLocality == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.subLocality);
        }
        if (value.searchCity == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.searchCity);
        }
        if (value.searchCountry == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.searchCountry);
        }
        // refKey at index 25 is the value that deleteAllLSHotspot and the refKey reader later
        // compare against.
        stmt.bindLong(25, value.refKey);
        stmt.bindDouble(26, value.distanceMeter);
        final Integer _tmp;
        // Boolean columns are stored as integers with three states: true binds 1, false binds 0,
        // and a null Boolean binds SQL NULL. This lets the readers tell an unset value apart from
        // false.
        if (value.isIpassNetwork == null) {
          _tmp = null;
        } else {
          _tmp = value.isIpassNetwork ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, _tmp);
        }
        if (value.password == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.password);
        }
        final Integer _tmp_1;
        // isWPANetWork uses the same three-way encoding, at index 29.
        if (value.isWPANetWork == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isWPANetWork ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, _tmp_1);
        }
        // bssid fills the last placeholder, index 30, so a newly added column would be bound after
        // it.
        if (value.bssid == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.bssid);
        }
      }
    };
    // Built once and reused by deleteAllLSHotspot. Its single placeholder takes the refKey.
    this.__preparedStmtOfDeleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IN with one placeholder behaves like equality, so only rows whose refKey equals the
        // bound value are removed. For example, refKey 3 deletes every row stored with refKey 3
        // and leaves all others.
        final String _query = "DELETE FROM explore_lshotspot_table where refKey IN(?)";
        return _query;
      }
    };
  }

  @Override
  public void insertLSHotspot(final MelrerenLSHotspot melrerenLSHotspot) {
    // Wrapping the single insert in a transaction makes the write atomic. If insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      // The adapter binds melrerenLSHotspot through the bind method above and executes the insert
      // on the shared statement.
      __insertionAdapterOfMelrerenLSHotspot.insert(melrerenLSHotspot);
      // Must run after the insert and before endTransaction; otherwise the finally block ends the
      // transaction without committing.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure and commits only when the flag above was set, so the
      // transaction is never left open.
      __db.endTransaction();
    }
  }

  /**
   * Removes every row with the given refKey. A refKey that matches nothing deletes zero rows and
   * raises no error.
   */
  @Override
  public void deleteAllLSHotspot(final int refKey) {
    // Acquired outside the try, so the release in the finally block always has a statement to
    // return.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The int is widened to long for binding and compared with the stored refKey value.
      _stmt.bindLong(_argIndex, refKey);
      // The number of deleted rows returned by executeUpdateDelete is discarded, so callers cannot
      // tell how many rows were removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction ends before the statement is released, and both happen whether or not the
      // delete threw.
      __db.endTransaction();
      __preparedStmtOfDeleteAllStatement.release(_stmt);
    }
  }

  /**
   * Returns the rows whose subLocality equals the argument exactly, with no ORDER BY. A null
   * argument binds NULL, and IN(NULL) is never true in SQL, so the list is then empty, even for
   * rows whose subLocality is NULL.
   */
  @Override
  public List<MelrerenLSHotspot> getExploreLSHotspot(final String subLocality) {
    final String _sql = "SELECT * from explore_lshotspot_table where subLocality IN(?)";
    // Takes a pooled query object sized for one argument. It must go back through release in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (subLocality == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subLocality);
    }
    // The query runs outside any transaction opened by this method. The cursor holds the matching
    // rows until it is closed.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException when a column is missing, so a renamed column fails here instead
      // of producing misread rows.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("macAddress");
      final int _cursorIndexOfMapSearchName = _cursor.getColumnIndexOrThrow("mapSearchName");
      final int _cursorIndexOfMediaAccessType = _cursor.getColumnIndexOrThrow("mediaAccessType");
      final int _cursorIndexOfPopId = _cursor.getColumnIndexOrThrow("popId");
      final int _cursorIndexOfProviderName = _cursor.getColumnIndexOrThrow("providerName");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfSiteAddress = _cursor.getColumnIndexOrThrow("siteAddress");
      final int _cursorIndexOfSiteDescription = _cursor.getColumnIndexOrThrow("siteDescription");
      final int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
      final int _cursorIndexOfSiteType = _cursor.getColumnIndexOrThrow("siteType");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfZomGid = _cursor.getColumnIndexOrThrow("zomGid");
      final int _cursorIndexOfSubLocality = _cursor.getColumnIndexOrThrow("subLocality");
      final int _cursorIndexOfSearchCity = _cursor.getColumnIndexOrThrow("searchCity");
      final int _cursorIndexOfSearchCountry = _cursor.getColumnIndexOrThrow("searchCountry");
      final int _cursorIndexOfRefKey = _cursor.getColumnIndexOrThrow("refKey");
      final int _cursorIndexOfDistanceMeter = _cursor.getColumnIndexOrThrow("distanceMeter");
      final int _cursorIndexOfIsIpassNetwork = _cursor.getColumnIndexOrThrow("isIpassNetwork");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfIsWPANetWork = _cursor.getColumnIndexOrThrow("isWPANetWork");
      final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
      // Presized to the cursor's row count. A query with no matches returns an empty list, not
      // null.
      final List<MelrerenLSHotspot> _result = new ArrayList<MelrerenLSHotspot>(_cursor.getCount());
      // moveToNext starts before the first row, so each pass reads exactly one row and the loop
      // stops after the last one.
      while(_cursor.moveToNext()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        final String _tmpMapSearchName;
        _tmpMapSearchName = _cursor.getString(_cursorIndexOfMapSearchName);
        final String _tmpMediaAccessType;
        _tmpMediaAccessType = _cursor.getString(_cursorIndexOfMediaAccessType);
        final String _tmpPopId;
        _tmpPopId = _cursor.getString(_cursorIndexOfPopId);
        final String _tmpProviderName;
        _tmpProviderName = _cursor.getString(_cursorIndexOfProviderName);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        final String _tmpSsid;
        _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        final String _tmpSiteAddress;
        _tmpSiteAddress = _cursor.getString(_cursorIndexOfSiteAddress);
        final String _tmpSiteDescription;
        _tmpSiteDescription = _cursor.getString(_cursorIndexOfSiteDescription);
        final String _tmpSiteName;
        _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
        final String _tmpSiteType;
        _tmpSiteType = _cursor.getString(_cursorIndexOfSiteType);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        final int _tmpZomGid;
        _tmpZomGid = _cursor.getInt(_cursorIndexOfZomGid);
        final double _tmpDistanceMeter;
        _tmpDistanceMeter = _cursor.getDouble(_cursorIndexOfDistanceMeter);
        final Boolean _tmpIsIpassNetwork;
        final Integer _tmp;
        // isNull is checked before getInt because an int cannot hold NULL. The decode mirrors the
        // insert: NULL gives null, 0 gives false, and any non-zero value gives true, so both 1 and
        // 2 become true.
        if (_cursor.isNull(_cursorIndexOfIsIpassNetwork)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsIpassNetwork);
        }
        if (_tmp == null) {
          _tmpIsIpassNetwork = null;
        } else {
          _tmpIsIpassNetwork = _tmp != 0;
        }
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final Boolean _tmpIsWPANetWork;
        final Integer _tmp_1;
        // isWPANetWork is decoded the same way: NULL stays null, 0 is false, anything else is
        // true.
        if (_cursor.isNull(_cursorIndexOfIsWPANetWork)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsWPANetWork);
        }
        if (_tmp_1 == null) {
          _tmpIsWPANetWork = null;
        } else {
          _tmpIsWPANetWork = _tmp_1 != 0;
        }
        final String _tmpBssid;
        _tmpBssid = _cursor.getString(_cursorIndexOfBssid);
        final MelrerenLSHotspot _item;
        // Twenty-four values are passed in the constructor's own parameter order, which differs
        // from the column order; for example, uid is the eighteenth argument. Many arguments are
        // Strings, so swapping two of them would still compile but would silently mix up fields.
        _item = new MelrerenLSHotspot(_tmpCity,_tmpCountry,_tmpDistance,_tmpLatitude,_tmpLongitude,_tmpMacAddress,_tmpMapSearchName,_tmpMediaAccessType,_tmpPopId,_tmpProviderName,_tmpRegion,_tmpSsid,_tmpSiteAddress,_tmpSiteDescription,_tmpSiteName,_tmpSiteType,_tmpState,_tmpUid,_tmpZomGid,_tmpIsIpassNetwork,_tmpPassword,_tmpDistanceMeter,_tmpIsWPANetWork,_tmpBssid);
        // The six columns the constructor does not take (id, customerId, subLocality, searchCity,
        // searchCountry and refKey) are assigned to the public fields after construction.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.customerId = _cursor.getString(_cursorIndexOfCustomerId);
        _item.subLocality = _cursor.getString(_cursorIndexOfSubLocality);
        _item.searchCity = _cursor.getString(_cursorIndexOfSearchCity);
        _item.searchCountry = _cursor.getString(_cursorIndexOfSearchCountry);
        _item.refKey = _cursor.getInt(_cursorIndexOfRefKey);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, on both the normal
      // return path and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same row mapping as the subLocality lookup but filters by refKey. The int argument
   * cannot be null, so there is no NULL branch.
   */
  @Override
  public List<MelrerenLSHotspot> getExploreLSHotspot(final int refKey) {
    // Uses the same WHERE form as the delete statement, so it returns exactly the rows that
    // deleteAllLSHotspot would remove for the same refKey, provided nothing is written between the
    // two calls.
    final String _sql = "SELECT * from explore_lshotspot_table where refKey IN(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refKey);
    final Cursor _cursor = __db.query(_statement);
    try {
      // From here on the body matches the subLocality version line for line. Any change to the
      // column set must be made in all three readers and in the insert binding.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("macAddress");
      final int _cursorIndexOfMapSearchName = _cursor.getColumnIndexOrThrow("mapSearchName");
      final int _cursorIndexOfMediaAccessType = _cursor.getColumnIndexOrThrow("mediaAccessType");
      final int _cursorIndexOfPopId = _cursor.getColumnIndexOrThrow("popId");
      final int _cursorIndexOfProviderName = _cursor.getColumnIndexOrThrow("providerName");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfSiteAddress = _cursor.getColumnIndexOrThrow("siteAddress");
      final int _cursorIndexOfSiteDescription = _cursor.getColumnIndexOrThrow("siteDescription");
      final int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
      final int _cursorIndexOfSiteType = _cursor.getColumnIndexOrThrow("siteType");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfZomGid = _cursor.getColumnIndexOrThrow("zomGid");
      final int _cursorIndexOfSubLocality = _cursor.getColumnIndexOrThrow("subLocality");
      final int _cursorIndexOfSearchCity = _cursor.getColumnIndexOrThrow("searchCity");
      final int _cursorIndexOfSearchCountry = _cursor.getColumnIndexOrThrow("searchCountry");
      final int _cursorIndexOfRefKey = _cursor.getColumnIndexOrThrow("refKey");
      final int _cursorIndexOfDistanceMeter = _cursor.getColumnIndexOrThrow("distanceMeter");
      final int _cursorIndexOfIsIpassNetwork = _cursor.getColumnIndexOrThrow("isIpassNetwork");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfIsWPANetWork = _cursor.getColumnIndexOrThrow("isWPANetWork");
      final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
      // Presized to the match count. An unknown refKey yields an empty list.
      final List<MelrerenLSHotspot> _result = new ArrayList<MelrerenLSHotspot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        final String _tmpMapSearchName;
        _tmpMapSearchName = _cursor.getString(_cursorIndexOfMapSearchName);
        final String _tmpMediaAccessType;
        _tmpMediaAccessType = _cursor.getString(_cursorIndexOfMediaAccessType);
        final String _tmpPopId;
        _tmpPopId = _cursor.getString(_cursorIndexOfPopId);
        final String _tmpProviderName;
        _tmpProviderName = _cursor.getString(_cursorIndexOfProviderName);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        final String _tmpSsid;
        _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        final String _tmpSiteAddress;
        _tmpSiteAddress = _cursor.getString(_cursorIndexOfSiteAddress);
        final String _tmpSiteDescription;
        _tmpSiteDescription = _cursor.getString(_cursorIndexOfSiteDescription);
        final String _tmpSiteName;
        _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
        final String _tmpSiteType;
        _tmpSiteType = _cursor.getString(_cursorIndexOfSiteType);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        final int _tmpZomGid;
        _tmpZomGid = _cursor.getInt(_cursorIndexOfZomGid);
        final double _tmpDistanceMeter;
        _tmpDistanceMeter = _cursor.getDouble(_cursorIndexOfDistanceMeter);
        final Boolean _tmpIsIpassNetwork;
        final Integer _tmp;
        // Uses the same NULL-aware Boolean decode as the other readers: NULL stays null, 0 becomes
        // false, and anything else becomes true.
        if (_cursor.isNull(_cursorIndexOfIsIpassNetwork)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsIpassNetwork);
        }
        if (_tmp == null) {
          _tmpIsIpassNetwork = null;
        } else {
          _tmpIsIpassNetwork = _tmp != 0;
        }
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final Boolean _tmpIsWPANetWork;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsWPANetWork)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsWPANetWork);
        }
        if (_tmp_1 == null) {
          _tmpIsWPANetWork = null;
        } else {
          _tmpIsWPANetWork = _tmp_1 != 0;
        }
        final String _tmpBssid;
        _tmpBssid = _cursor.getString(_cursorIndexOfBssid);
        final MelrerenLSHotspot _item;
        // The argument order must stay identical to the constructor call in the other two readers.
        _item = new MelrerenLSHotspot(_tmpCity,_tmpCountry,_tmpDistance,_tmpLatitude,_tmpLongitude,_tmpMacAddress,_tmpMapSearchName,_tmpMediaAccessType,_tmpPopId,_tmpProviderName,_tmpRegion,_tmpSsid,_tmpSiteAddress,_tmpSiteDescription,_tmpSiteName,_tmpSiteType,_tmpState,_tmpUid,_tmpZomGid,_tmpIsIpassNetwork,_tmpPassword,_tmpDistanceMeter,_tmpIsWPANetWork,_tmpBssid);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.customerId = _cursor.getString(_cursorIndexOfCustomerId);
        _item.subLocality = _cursor.getString(_cursorIndexOfSubLocality);
        _item.searchCity = _cursor.getString(_cursorIndexOfSearchCity);
        _item.searchCountry = _cursor.getString(_cursorIndexOfSearchCountry);
        // Every returned row carries the requested refKey, because only matching rows reach the
        // loop.
        _item.refKey = _cursor.getInt(_cursorIndexOfRefKey);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query even if a column lookup threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row in the table, with no filter and no ordering. An empty table gives an empty
   * list.
   */
  @Override
  public List<MelrerenLSHotspot> getExploreLSHotspot() {
    final String _sql = "SELECT * from explore_lshotspot_table";
    // Sized for zero arguments because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column lookups and row mapping are the same as in the two filtered readers.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("macAddress");
      final int _cursorIndexOfMapSearchName = _cursor.getColumnIndexOrThrow("mapSearchName");
      final int _cursorIndexOfMediaAccessType = _cursor.getColumnIndexOrThrow("mediaAccessType");
      final int _cursorIndexOfPopId = _cursor.getColumnIndexOrThrow("popId");
      final int _cursorIndexOfProviderName = _cursor.getColumnIndexOrThrow("providerName");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfSiteAddress = _cursor.getColumnIndexOrThrow("siteAddress");
      final int _cursorIndexOfSiteDescription = _cursor.getColumnIndexOrThrow("siteDescription");
      final int _cursorIndexOfSiteName = _cursor.getColumnIndexOrThrow("siteName");
      final int _cursorIndexOfSiteType = _cursor.getColumnIndexOrThrow("siteType");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfZomGid = _cursor.getColumnIndexOrThrow("zomGid");
      final int _cursorIndexOfSubLocality = _cursor.getColumnIndexOrThrow("subLocality");
      final int _cursorIndexOfSearchCity = _cursor.getColumnIndexOrThrow("searchCity");
      final int _cursorIndexOfSearchCountry = _cursor.getColumnIndexOrThrow("searchCountry");
      final int _cursorIndexOfRefKey = _cursor.getColumnIndexOrThrow("refKey");
      final int _cursorIndexOfDistanceMeter = _cursor.getColumnIndexOrThrow("distanceMeter");
      final int _cursorIndexOfIsIpassNetwork = _cursor.getColumnIndexOrThrow("isIpassNetwork");
      final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
      final int _cursorIndexOfIsWPANetWork = _cursor.getColumnIndexOrThrow("isWPANetWork");
      final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
      // With no filter, the list holds one entity per stored row, so its size equals the table's
      // row count at query time.
      final List<MelrerenLSHotspot> _result = new ArrayList<MelrerenLSHotspot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        final String _tmpMapSearchName;
        _tmpMapSearchName = _cursor.getString(_cursorIndexOfMapSearchName);
        final String _tmpMediaAccessType;
        _tmpMediaAccessType = _cursor.getString(_cursorIndexOfMediaAccessType);
        final String _tmpPopId;
        _tmpPopId = _cursor.getString(_cursorIndexOfPopId);
        final String _tmpProviderName;
        _tmpProviderName = _cursor.getString(_cursorIndexOfProviderName);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        final String _tmpSsid;
        _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        final String _tmpSiteAddress;
        _tmpSiteAddress = _cursor.getString(_cursorIndexOfSiteAddress);
        final String _tmpSiteDescription;
        _tmpSiteDescription = _cursor.getString(_cursorIndexOfSiteDescription);
        final String _tmpSiteName;
        _tmpSiteName = _cursor.getString(_cursorIndexOfSiteName);
        final String _tmpSiteType;
        _tmpSiteType = _cursor.getString(_cursorIndexOfSiteType);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        final int _tmpZomGid;
        _tmpZomGid = _cursor.getInt(_cursorIndexOfZomGid);
        final double _tmpDistanceMeter;
        _tmpDistanceMeter = _cursor.getDouble(_cursorIndexOfDistanceMeter);
        final Boolean _tmpIsIpassNetwork;
        final Integer _tmp;
        // Uses the same three-way decode: NULL gives null, 0 gives false, any other integer gives
        // true.
        if (_cursor.isNull(_cursorIndexOfIsIpassNetwork)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsIpassNetwork);
        }
        if (_tmp == null) {
          _tmpIsIpassNetwork = null;
        } else {
          _tmpIsIpassNetwork = _tmp != 0;
        }
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final Boolean _tmpIsWPANetWork;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsWPANetWork)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsWPANetWork);
        }
        if (_tmp_1 == null) {
          _tmpIsWPANetWork = null;
        } else {
          _tmpIsWPANetWork = _tmp_1 != 0;
        }
        final String _tmpBssid;
        _tmpBssid = _cursor.getString(_cursorIndexOfBssid);
        final MelrerenLSHotspot _item;
        // The same six fields are assigned after construction, as in the other readers.
        _item = new MelrerenLSHotspot(_tmpCity,_tmpCountry,_tmpDistance,_tmpLatitude,_tmpLongitude,_tmpMacAddress,_tmpMapSearchName,_tmpMediaAccessType,_tmpPopId,_tmpProviderName,_tmpRegion,_tmpSsid,_tmpSiteAddress,_tmpSiteDescription,_tmpSiteName,_tmpSiteType,_tmpState,_tmpUid,_tmpZomGid,_tmpIsIpassNetwork,_tmpPassword,_tmpDistanceMeter,_tmpIsWPANetWork,_tmpBssid);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.customerId = _cursor.getString(_cursorIndexOfCustomerId);
        _item.subLocality = _cursor.getString(_cursorIndexOfSubLocality);
        _item.searchCity = _cursor.getString(_cursorIndexOfSearchCity);
        _item.searchCountry = _cursor.getString(_cursorIndexOfSearchCountry);
        _item.refKey = _cursor.getInt(_cursorIndexOfRefKey);
        _result.add(_item);
      }
      // The list is fully built before the cursor closes, so callers never touch the cursor.
      return _result;
    } finally {
      // The cleanup order (cursor first, then the pooled query) matches the other two readers.
      _cursor.close();
      _statement.release();
    }
  }
}
