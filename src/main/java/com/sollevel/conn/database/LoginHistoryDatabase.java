/*
 * Declares a Room database for login history whose single DAO is reached through
 * getLoginHistoryDao, stored in login-history.db.
 */
package com.sollevel.conn.database;

import androidx.room.RoomDatabase;

import com.sollevel.conn.database.dao.LoginHistoryDao;

/**
 * Database class for login history records
 */
public abstract class LoginHistoryDatabase extends RoomDatabase
{
   public static final String DATABASE_NAME = "login-history.db";
   public abstract LoginHistoryDao getLoginHistoryDao();
}
