/*
 * Runs the two prp_data queries for PRPDataDao against the database passed in. Each method
 * acquires a pooled RoomSQLiteQuery, binds its arguments by 1-based position, and walks the
 * cursor. In a finally block it closes the cursor and releases the statement. getPRPData builds
 * one PRPData per row, while getAuthMethods collects the distinct method strings.
 */
package com.sollevel.auth.prp.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public class PRPDataDao_Impl implements PRPDataDao {
  private final RoomDatabase __db;

  public PRPDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<PRPData> getPRPData(String ssid, String method) {
    final String _sql = "select * from prp_data where ssid = ? and method = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument is bound as NULL. In SQL, ssid = NULL is never true, so a null ssid or
    // method yields an empty list rather than the rows whose column is null.
    if (ssid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ssid);
    }
    _argIndex = 2;
    if (method == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, method);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, and a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfUidType = _cursor.getColumnIndexOrThrow("uid_type");
      final int _cursorIndexOfWildcard = _cursor.getColumnIndexOrThrow("wildcard");
      final int _cursorIndexOfBlobId = _cursor.getColumnIndexOrThrow("blob_id");
      final int _cursorIndexOfMethod = _cursor.getColumnIndexOrThrow("method");
      // The list is sized from the row count. When no row matches, the method returns an empty
      // list, never null.
      final List<PRPData> _result = new ArrayList<PRPData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PRPData _item;
        _item = new PRPData();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.ssid = _cursor.getString(_cursorIndexOfSsid);
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.uid_type = _cursor.getString(_cursorIndexOfUidType);
        _item.wildcard = _cursor.getString(_cursorIndexOfWildcard);
        _item.blob_id = _cursor.getInt(_cursorIndexOfBlobId);
        _item.method = _cursor.getString(_cursorIndexOfMethod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getAuthMethods(String ssid) {
    final String _sql = "select distinct method from prp_data where ssid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ssid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ssid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // A NULL method value is kept as one null entry, because DISTINCT groups NULLs together. For
      // example, rows with methods A, A and NULL give a two-element list holding A and null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
