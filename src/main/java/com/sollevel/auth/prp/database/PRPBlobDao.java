package com.sollevel.auth.prp.database;

import androidx.room.Dao;
import androidx.room.Query;

/**
 * DAO Access for PRP Data retrieval from PRP Config.
 */
@Dao
public interface PRPBlobDao {
    /**
     * Shared with PRPBlobData, so the table name used by the entity and by the queries stays in
     * step.
     */
    String TABLE_NAME = "prp_config";

    /**
     * Get the JSON blob string to load the corresponding config
     *
     * @param blB_id - BLOB ID that need to fetches
     * @return - JSON blob String that need to be loaded
     */
    @Query("select blob_val from prp_config where blob_id = :blB_id")
    String getBlobVal(int blB_id);
}
