/*
 * Holds one false positive network record as six strings fixed at construction: name, hardware
 * address, insertion and deletion times, latitude and longitude. Each getter returns its field
 * unchanged.
 */
package com.sollevel.conn.wlan;

import java.io.Serializable;

/**
 * A data class that contains the contents of a single false positive network.
 */
public class FalsePositiveNetwork implements Serializable {
    /**
     * The fixed serial version id lets stored instances be read back only while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private String mSSID;
    private String mMacAdress;
    private String mInsertionTime;
    private String mDeletionTime;
    /**
     * Coordinates stay as strings and are never parsed, so no range or format check happens here.
     */
    private String mLat;
    private String mLong;

    public FalsePositiveNetwork(String name, String macAdress, String insertionTime, String deletionTime, String netLat, String netLong) {
        mSSID = name;
        mMacAdress = macAdress;
        mInsertionTime = insertionTime;
        mDeletionTime = deletionTime;
        mLat = netLat;
        mLong = netLong;
    }

    public String getSSID() {
        return mSSID;
    }
    public String getmacAdress() {
        return mMacAdress;
    }
    public String getInsertionTime() {
        return mInsertionTime;
    }
    public String getDeletionTime() {
        return mDeletionTime;
    }
    public String getNetworkLat() {
        return mLat;
    }
    public String GetNetworkLong() {
        return mLong;
    }
}
