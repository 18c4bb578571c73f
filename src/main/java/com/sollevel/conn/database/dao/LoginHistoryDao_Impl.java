/*
 * Implements the login history DAO directly over a RoomDatabase. The constructor builds one
 * insertion adapter and three shared delete statements, and later calls reuse them. Each write
 * runs inside a transaction that is marked successful only if the statement finishes without
 * throwing; otherwise endTransaction rolls it back. Each read acquires a pooled query, binds any
 * arguments and maps every cursor row into a LoginHistory. It then closes the cursor and releases
 * the query in a finally block. Row mapping and column binding must match the entity's columns, so
 * a schema change touches the insert query, bind, getAll and getLoginHistory together.
 */
package com.sollevel.conn.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollevel.conn.database.entity.LoginHistory;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class LoginHistoryDao_Impl implements LoginHistoryDao {
  /**
   * Database that every statement and query runs against; it also supplies the beginTransaction,
   * setTransactionSuccessful and endTransaction calls used by each write.
   */
  private final RoomDatabase __db;

  /**
   * Built once, with the insert SQL and a bind routine, and reused by every insertHistory call.
   */
  private final EntityInsertionAdapter<LoginHistory> __insertionAdapterOfLoginHistory;

  /**
   * Each shared statement wraps one fixed delete query: acquire hands out a compiled statement and
   * release returns it, so repeated calls avoid recompiling the SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredEntries;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLowPrioErrorCodes;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public LoginHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoginHistory = new EntityInsertionAdapter<LoginHistory>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE applies the interface's REPLACE strategy: inserting a timestamp that
        // already exists (the primary key) removes the old row and writes the new one. The column
        // order here fixes bind indexes 1 to 7 below.
        return "INSERT OR REPLACE INTO `amionHistory`(`timestamp`,`clocHash`,`klocHash`,`authMethod`,`ssid`,`errorCode`,`ttl`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginHistory value) {
        stmt.bindLong(1, value.getTimestamp());
        if (value.getClocHash() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClocHash());
        }
        if (value.getKlocHash() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKlocHash());
        }
        if (value.getAuthMethod() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthMethod());
        }
        if (value.getSsid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSsid());
        }
        // errorCode is an int, widened to long for bindLong; timestamp and ttl are already long.
        stmt.bindLong(6, value.getErrorCode());
        stmt.bindLong(7, value.getTtl());
      }
    };
    this.__preparedStmtOfDeleteExpiredEntries = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound at index 1 by deleteExpiredEntries.
        final String _query = "delete from amionHistory where ttl < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteLowPrioErrorCodes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from amionHistory where errorCode = ?";
        return _query;
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from amionHistory";
        return _query;
      }
    };
  }

  @Override
  public void insertHistory(final LoginHistory entry) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLoginHistory.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExpiredEntries(final long currentTime) {
    // The statement is acquired before the transaction begins and released only after
    // endTransaction, in finally, so it returns to the shared statement even when binding or
    // execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpiredEntries.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, currentTime);
      // The affected-row count returned here is discarded, so callers cannot tell how many rows
      // were removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpiredEntries.release(_stmt);
    }
  }

  @Override
  public void deleteLowPrioErrorCodes(final int errorCode) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLowPrioErrorCodes.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The int code is widened to long; only rows whose errorCode equals it exactly are removed.
      _stmt.bindLong(_argIndex, errorCode);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLowPrioErrorCodes.release(_stmt);
    }
  }

  @Override
  public void nukeTable() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      // There is nothing to bind; every row in the table is deleted inside the transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<LoginHistory> getAll() {
    final String _sql = "select * from amionHistory";
    // The query has zero placeholders; acquire returns a pooled query object that must be released
    // in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once per query so the loop reads by position; a
      // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfClocHash = _cursor.getColumnIndexOrThrow("clocHash");
      final int _cursorIndexOfKlocHash = _cursor.getColumnIndexOrThrow("klocHash");
      final int _cursorIndexOfAuthMethod = _cursor.getColumnIndexOrThrow("authMethod");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
      final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
      // The list is presized to the cursor's row count; an empty table returns an empty list,
      // never null.
      final List<LoginHistory> _result = new ArrayList<LoginHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LoginHistory _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpClocHash;
        // Each nullable text column is checked with isNull first, so SQL NULL maps to a Java null.
        if (_cursor.isNull(_cursorIndexOfClocHash)) {
          _tmpClocHash = null;
        } else {
          _tmpClocHash = _cursor.getString(_cursorIndexOfClocHash);
        }
        final String _tmpKlocHash;
        if (_cursor.isNull(_cursorIndexOfKlocHash)) {
          _tmpKlocHash = null;
        } else {
          _tmpKlocHash = _cursor.getString(_cursorIndexOfKlocHash);
        }
        final String _tmpAuthMethod;
        if (_cursor.isNull(_cursorIndexOfAuthMethod)) {
          _tmpAuthMethod = null;
        } else {
          _tmpAuthMethod = _cursor.getString(_cursorIndexOfAuthMethod);
        }
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        final int _tmpErrorCode;
        // errorCode is read as int, and timestamp and ttl as long, matching how bind wrote them.
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        final long _tmpTtl;
        _tmpTtl = _cursor.getLong(_cursorIndexOfTtl);
        // The constructor order (ssid, authMethod, timestamp, ttl, errorCode, clocHash, klocHash)
        // differs from the column order, so reordering either list means updating this call.
        _item = new LoginHistory(_tmpSsid,_tmpAuthMethod,_tmpTimestamp,_tmpTtl,_tmpErrorCode,_tmpClocHash,_tmpKlocHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is always closed and the pooled query
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getAllCount() {
    final String _sql = "select COUNT(*) from amionHistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields exactly one row, even for an empty table (value 0); the else branch only
      // covers a cursor with no rows at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LoginHistory> getLoginHistory(final String ssid, final String authMethod) {
    final String _sql = "select * from amionHistory where ssid = ? and authMethod =? ";
    // Two placeholders: ssid is bound at index 1 and authMethod at index 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and since "ssid = NULL" is never true in SQL, passing null
    // for either argument returns an empty list rather than rows whose column is null.
    if (ssid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ssid);
    }
    _argIndex = 2;
    if (authMethod == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, authMethod);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfClocHash = _cursor.getColumnIndexOrThrow("clocHash");
      final int _cursorIndexOfKlocHash = _cursor.getColumnIndexOrThrow("klocHash");
      final int _cursorIndexOfAuthMethod = _cursor.getColumnIndexOrThrow("authMethod");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
      final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
      // This mapping repeats getAll's row by row, so any column change must be made in both
      // places.
      final List<LoginHistory> _result = new ArrayList<LoginHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LoginHistory _item;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpClocHash;
        if (_cursor.isNull(_cursorIndexOfClocHash)) {
          _tmpClocHash = null;
        } else {
          _tmpClocHash = _cursor.getString(_cursorIndexOfClocHash);
        }
        final String _tmpKlocHash;
        if (_cursor.isNull(_cursorIndexOfKlocHash)) {
          _tmpKlocHash = null;
        } else {
          _tmpKlocHash = _cursor.getString(_cursorIndexOfKlocHash);
        }
        final String _tmpAuthMethod;
        if (_cursor.isNull(_cursorIndexOfAuthMethod)) {
          _tmpAuthMethod = null;
        } else {
          _tmpAuthMethod = _cursor.getString(_cursorIndexOfAuthMethod);
        }
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        final int _tmpErrorCode;
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        final long _tmpTtl;
        _tmpTtl = _cursor.getLong(_cursorIndexOfTtl);
        _item = new LoginHistory(_tmpSsid,_tmpAuthMethod,_tmpTimestamp,_tmpTtl,_tmpErrorCode,_tmpClocHash,_tmpKlocHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
