package com.sollevel.auth.prp.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Entity for retrieving PRP Configuration data from SQL Lite Db
 * for Authentication methods.
 */

@Entity(tableName = PRPBlobDao.TABLE_NAME)
public class PRPBlobData {
    /**
     * blob_id is the key that PRPData.blob_id points to, so each id holds at most one blob.
     */
    @PrimaryKey public int blob_id;
    @ColumnInfo(name = "blob_val")
    public String blob_val;
}
