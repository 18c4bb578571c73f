package co.quadano.sdk.RoomDataBase.InterfaceDB;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import co.quadano.sdk.RoomDataBase.Model.MelrerenLocalData;

/**
 * Data access for explore_local_data_table, on the calling thread. A second insert under the same
 * key replaces the first.
 */
public final class MelrerenLocalDataInterface_Impl implements MelrerenLocalDataInterface {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MelrerenLocalData> __insertionAdapterOfMelrerenLocalData;

  public MelrerenLocalDataInterface_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMelrerenLocalData = new EntityInsertionAdapter<MelrerenLocalData>(__db) {
      @Override
      public String createQuery() {
        // On a key conflict, REPLACE deletes the old row and inserts this one.
        return "INSERT OR REPLACE INTO `explore_local_data_table`(`key`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MelrerenLocalData value) {
        // bindString takes no null, so a null field is bound as SQL NULL.
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
      }
    };
  }

  @Override
  public void insertLocalData(final MelrerenLocalData melrerenLocalData) {
    // The insert commits only when it completes. An exception rolls it back at endTransaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMelrerenLocalData.insert(melrerenLocalData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String getLocalData(final String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT value from explore_local_data_table where `key` = ?", 1);
    // A null key binds NULL, and `key` = NULL is never true in SQL, so a null key always gives
    // null.
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Only the first row is read. A row whose stored value is NULL also gives null.
      return _cursor.moveToFirst() ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
