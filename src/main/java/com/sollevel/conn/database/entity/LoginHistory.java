package com.sollevel.conn.database.entity;

import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.sollevel.conn.database.dao.LoginHistoryDao;

/**
 * Stored in the table named by LoginHistoryDao; timestamp is both the key and indexed.
 */
@Entity(tableName = LoginHistoryDao.TABLE_NAME, indices = {@Index(value = "timestamp")})
public class LoginHistory {
    // The timestamp is the primary key, so two attempts at the same timestamp collapse into one
    // row on insert.
    @PrimaryKey
    private long timestamp;

    // The TTL value will be used to determine the expiry of this login history entry.
    private long ttl;

    // The CLOC hash.
    @Nullable
    @SerializedName("cloc")
    private String clocHash;

    // The KLOC hash.
    @Nullable
    @SerializedName("kloc")
    private String klocHash;

    // The authentication method used for the login attempt.
    private String authMethod;

    // The SSID on which this login attempt took place.
    private String ssid;

    // The error code is an indication of the response status from AMIOn service.
    private int errorCode;

    // Parameter order differs from the field order; callers must pass ssid and authMethod first
    // and the two hashes last.
    public LoginHistory(String ssid,
                        String authMethod,
                        long timestamp,
                        long ttl,
                        int errorCode,
                        String clocHash,
                        String klocHash) {
        this.ssid = ssid;
        this.timestamp = timestamp;
        this.ttl = ttl;
        this.errorCode = errorCode;
        this.clocHash = clocHash;
        this.klocHash = klocHash;
        this.authMethod = authMethod;
    }

    @Override
    public String toString() {
        // The timestamp is not part of this text, so two entries can print identically.
        return "LoginHistory{" +
                "ttl=" + ttl +
                ", clocHash=\"" + clocHash + "\"" +
                ", klocHash=\"" + klocHash + "\"" +
                ", ssid=\"" + ssid + "\"" +
                ", errorCode=" + errorCode +
                ", authMethod=\"" + authMethod + "\"" +
                '}';
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public String getClocHash() {
        return clocHash;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getKlocHash() {
        return klocHash;
    }

    public String getSsid() {
        return ssid;
    }

    public long getTtl() {
        return ttl;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
