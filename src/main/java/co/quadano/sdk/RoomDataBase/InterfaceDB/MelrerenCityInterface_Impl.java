package co.quadano.sdk.RoomDataBase.InterfaceDB;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.quadano.sdk.RoomDataBase.Model.MelrerenLSCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for explore_lscity_table, on the calling thread; each query returns a new list.
 */
public final class MelrerenCityInterface_Impl implements MelrerenCityInterface {
  private final RoomDatabase __db;

  /**
   * One compiled DELETE is shared across calls. acquire() hands it out and release() returns it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOneLSCity;

  public MelrerenCityInterface_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteOneLSCity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IN(?) with one bound value matches exactly like id = ?.
        final String _query = "DELETE FROM explore_lscity_table where id IN(?)";
        return _query;
      }
    };
  }

  @Override
  public void deleteOneLSCity(final int id) {
    // The statement is released in the finally block, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOneLSCity.acquire();
    // The delete commits only if setTransactionSuccessful ran. An exception rolls it back at
    // endTransaction.
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOneLSCity.release(_stmt);
    }
  }

  @Override
  public List<MelrerenLSCity> getExploreLSCity() {
    // The second argument is the number of placeholders, so it must match the SQL: 0 here and 1
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from explore_lscity_table", 0);
    return query(_statement);
  }

  @Override
  public List<MelrerenLSCity> getExploreLSCity(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from explore_lscity_table where id IN(?)", 1);
    _statement.bindLong(1, id);
    return query(_statement);
  }

  private List<MelrerenLSCity> query(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // A column missing from the table throws here, before any row is read, instead of misreading
      // columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSubLocality = _cursor.getColumnIndexOrThrow("subLocality");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      // The capacity is the row count, so filling the list never grows it.
      final List<MelrerenLSCity> _result = new ArrayList<MelrerenLSCity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // SQL NULL stays null. getDouble would read NULL as 0.0, which is a real coordinate.
        final Double _tmpLatitude = _cursor.isNull(_cursorIndexOfLatitude) ? null : _cursor.getDouble(_cursorIndexOfLatitude);
        final Double _tmpLongitude = _cursor.isNull(_cursorIndexOfLongitude) ? null : _cursor.getDouble(_cursorIndexOfLongitude);
        final MelrerenLSCity _item = new MelrerenLSCity(_cursor.getString(_cursorIndexOfSubLocality), _cursor.getString(_cursorIndexOfCity), _cursor.getString(_cursorIndexOfCountry), _cursor.getInt(_cursorIndexOfCount), _tmpLatitude, _tmpLongitude);
        // The constructor takes no id, so the row id is set afterwards.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when reading throws. A released query
      // must not be used again.
      _cursor.close();
      _statement.release();
    }
  }
}
