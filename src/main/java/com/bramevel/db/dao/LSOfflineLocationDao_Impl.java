/*
 * Stores and reads saved offline map areas in the LSOfflineLocation table of a Room database, each
 * row holding a key, a display name and six numeric measurements of the area. The constructor
 * builds one insert adapter and two reusable statements for delete and rename, which the write
 * methods borrow for a single call. Every write runs inside its own database transaction, so a
 * failure before setTransactionSuccessful rolls the change back. The two read methods run plain
 * SELECT queries and close the cursor and release the query object in finally blocks, even when
 * mapping throws.
 */
package com.bramevel.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bramevel.db.entity.LSOfflineLocationEntity;

import java.util.ArrayList;
import java.util.List;

public class LSOfflineLocationDao_Impl implements LSOfflineLocationDao {
  private final RoomDatabase db;
  /**
   * Binds one entity's eight fields into the INSERT OR REPLACE statement; it is shared by the
   * single-row and list inserts.
   */
  private final EntityInsertionAdapter insertionAdapterOfLSOfflineLocationEntity;
  /**
   * These shared statements are compiled once and handed out through acquire, so each caller must
   * hand them back through release when done.
   */
  private final SharedSQLiteStatement preparedStmtOfDeleteLSOfflineLocationEntity;
  private final SharedSQLiteStatement preparedStmtOfUpdateLocationName;

  public LSOfflineLocationDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapterOfLSOfflineLocationEntity = new EntityInsertionAdapter<LSOfflineLocationEntity>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a unique or primary key
        // deletes the old row first, so inserting an existing key overwrites it instead of
        // failing.
        return "INSERT OR REPLACE INTO `LSOfflineLocation`(`key`,`name`,`centerLat`,`centerLong`,`radius`,`size`,`spanLat`,`spanLong`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LSOfflineLocationEntity value) {
        // SQLite has no null string bind, so a null key or name goes through bindNull; this order
        // of placeholders must match the column list above.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // The six measurements are primitive doubles and can never be null, so they are bound
        // directly; an unset one is stored as 0.0.
        stmt.bindDouble(3, value.getCenterLat());
        stmt.bindDouble(4, value.getCenterLong());
        stmt.bindDouble(5, value.getRadius());
        stmt.bindDouble(6, value.getSize());
        stmt.bindDouble(7, value.getSpanLat());
        stmt.bindDouble(8, value.getSpanLong());
      }
    };
    this.preparedStmtOfDeleteLSOfflineLocationEntity = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Key and the column key name the same column, since SQLite matches column names without
        // regard to case.
        final String _query = "DELETE FROM LSOfflineLocation WHERE Key= ?";
        return _query;
      }
    };
    this.preparedStmtOfUpdateLocationName = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE LSOfflineLocation SET name = ? WHERE Key = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(LSOfflineLocationEntity offlineLocation) {
    db.beginTransaction();
    try {
      insertionAdapterOfLSOfflineLocationEntity.insert(offlineLocation);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<LSOfflineLocationEntity> offlineLocations) {
    db.beginTransaction();
    try {
      // All list items go in under one transaction: if the third of five inserts throws, none of
      // the five is kept.
      insertionAdapterOfLSOfflineLocationEntity.insert(offlineLocations);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteLSOfflineLocationEntity(String Key) {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteLSOfflineLocationEntity.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null key binds NULL, and Key = NULL is never true in SQL, so the call then deletes no
      // rows.
      if (Key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, Key);
      }
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // The statement is released only after the transaction ends, so no other caller can rebind
      // it while this one is still in use.
      preparedStmtOfDeleteLSOfflineLocationEntity.release(_stmt);
    }
  }

  @Override
  public void updateLocationName(String locationName, String Key) {
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateLocationName.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      if (locationName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, locationName);
      }
      // Placeholder 1 is the new name and 2 is the key, matching the order of the parameters; a
      // key that matches no row changes nothing.
      _argIndex = 2;
      if (Key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, Key);
      }
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateLocationName.release(_stmt);
    }
  }

  @Override
  public List<LSOfflineLocationEntity> loadLSOfflineLocations() {
    final String _sql = "SELECT * FROM LSOfflineLocation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException here.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfCenterLat = _cursor.getColumnIndexOrThrow("centerLat");
      final int _cursorIndexOfCenterLong = _cursor.getColumnIndexOrThrow("centerLong");
      final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfSpanLat = _cursor.getColumnIndexOrThrow("spanLat");
      final int _cursorIndexOfSpanLong = _cursor.getColumnIndexOrThrow("spanLong");
      // The list is sized from the row count; an empty table gives an empty list, never null.
      final List<LSOfflineLocationEntity> _result = new ArrayList<LSOfflineLocationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LSOfflineLocationEntity _item;
        _item = new LSOfflineLocationEntity();
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        _item.setKey(_tmpKey);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final double _tmpCenterLat;
        _tmpCenterLat = _cursor.getDouble(_cursorIndexOfCenterLat);
        _item.setCenterLat(_tmpCenterLat);
        final double _tmpCenterLong;
        _tmpCenterLong = _cursor.getDouble(_cursorIndexOfCenterLong);
        _item.setCenterLong(_tmpCenterLong);
        final double _tmpRadius;
        _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
        _item.setRadius(_tmpRadius);
        final double _tmpSize;
        _tmpSize = _cursor.getDouble(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final double _tmpSpanLat;
        _tmpSpanLat = _cursor.getDouble(_cursorIndexOfSpanLat);
        _item.setSpanLat(_tmpSpanLat);
        final double _tmpSpanLong;
        _tmpSpanLong = _cursor.getDouble(_cursorIndexOfSpanLong);
        _item.setSpanLong(_tmpSpanLong);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getLSOfflineLocationCount() {
    // COUNT(*) yields exactly one row even on an empty table, so the else branch returning 0
    // covers only a cursor with no rows.
    final String _sql = "select COUNT(*) from LSOfflineLocation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _result;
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
}
