package com.sollevel.auth.prp.database;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * DAO Access for PRP Data retrieval from PRP Data table.
 */
@Dao
public interface PRPDataDao {
    /**
     * Shared with PRPData, so the entity and the queries name the same table.
     */
    String TABLE_NAME = "prp_data";
    /**
     * Get all methods matching the ssid - return authentication method names
     *
     * @param ssid - SSID that need to register
     * @return Authentication Methods names matching the requested SSID
     */
    @Query("select distinct method from prp_data where ssid = :ssid")
    List<String> getAuthMethods(String ssid);

    /**
     * Get all PRP data matching the ssid and Auth method
     *
     * @param ssid   - SSID that need to register
     * @param method - Authentication Method Name
     * @return List containing PRP data matching the requests
     */
    @Query("select * from prp_data where ssid = :ssid and method = :method")
    List<PRPData> getPRPData(String ssid, String method);
}
