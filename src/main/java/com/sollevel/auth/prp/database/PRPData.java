package com.sollevel.auth.prp.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Entity for retrieving PRP data from SQL Lite Db
 * for Authentication methods.
 */

@Entity(
        tableName = PRPDataDao.TABLE_NAME
)
public class PRPData {
    @PrimaryKey
    public int id;
    /**
     * Every column except id and blob_id may be NULL; the two ints read as 0 whenever a column is
     * NULL.
     */
    public String ssid;
    public String uid;
    public String uid_type;
    public String wildcard;
    public int blob_id;
    public String method;
}
