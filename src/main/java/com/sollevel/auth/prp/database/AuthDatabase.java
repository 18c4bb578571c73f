/*
 * Room database at schema version 1 over the prp_data and prp_config tables, with one DAO for
 * each.
 */
package com.sollevel.auth.prp.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(version = 1, entities = {PRPData.class, PRPBlobData.class})
public abstract class AuthDatabase extends RoomDatabase {
    abstract public PRPDataDao getPRPDataDao();
    abstract public PRPBlobDao getPRPBlobDao();
}
