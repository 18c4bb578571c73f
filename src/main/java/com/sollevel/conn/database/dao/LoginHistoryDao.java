/*
 * Declares the Room data-access contract for login history rows. Inserts replace any row with the
 * same primary key. Rows can be deleted by expiry time, by error code or all at once, and read as
 * a full list, as a count, or filtered by ssid and auth method.
 */
package com.sollevel.conn.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.sollevel.conn.database.entity.LoginHistory;

import java.util.List;

@Dao
public interface LoginHistoryDao {

    /**
     * The entity also uses this constant as its table name, so the table and these queries always
     * name the same table.
     */
    String TABLE_NAME = "amionHistory";

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistory(LoginHistory entry);

    /**
     * Strict less-than: with currentTime 1000, a row with ttl 999 is deleted and a row with ttl
     * 1000 is kept.
     */
    @Query("delete from " + TABLE_NAME + " where ttl < :currentTime")
    void deleteExpiredEntries(long currentTime);

    @Query("delete from " + TABLE_NAME + " where errorCode = :errorCode")
    void deleteLowPrioErrorCodes(int errorCode);

    @Query("delete from " + TABLE_NAME)
    void nukeTable();

    @Query("select * from " + TABLE_NAME)
    List<LoginHistory> getAll();

    @Query("select COUNT(*) from " + TABLE_NAME)
    int getAllCount();

    @Query("select * from " + TABLE_NAME + " where ssid = :ssid and authMethod =:authMethod ")
    List<LoginHistory> getLoginHistory(String ssid, String authMethod);


}
