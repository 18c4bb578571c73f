/*
 * Runs the blob lookup for PRPBlobDao. It binds the id into a pooled query, reads the first column
 * of the first row, and returns null when no row has that blob_id.
 */
package com.sollevel.auth.prp.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public class PRPBlobDao_Impl implements PRPBlobDao {
  private final RoomDatabase __db;

  public PRPBlobDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public String getBlobVal(int blB_id) {
    final String _sql = "select blob_val from prp_config where blob_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, blB_id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // A row whose blob_val is NULL also yields null, so null alone does not show that the row
        // is missing.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to Room's pool even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
