package com.sollevel.data;

/**
 *         <p/>
 *         Network usage information container class
 */
public class NetworkUsageRecord {
    /**
     * The name is the network identifier for its type, such as an SSID for WiFi.
     */
    private String mName;
    // TODO - Should be a Enum
    private String mType;
    /**
     * These are instance fields, not static constants, so they can be read only through an object.
     * The constructor does not check mType against them.
     */
    public final String Mds = "MDS";
    public final String Wifi = "WiFi";
    public final String WiMax = "WiMax";

    /**
     * Byte counts are stored exactly as passed in, with no check for negative values.
     */
    private long mBytesTx;
    private long mBytesRx;

    public NetworkUsageRecord(String name, String type, long bytesTx, long bytesRx) {
        mName = name;
        mType = type;
        mBytesTx = bytesTx;
        mBytesRx = bytesRx;
    }

    /**
     * Get the name of the network of the network.
     * - MDS Name - "MDS"
     * - WiFi SSID - ""
     * - WiMax NAI -
     * @return name of the network
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the network type
     * @return network type can be one of "WiFi" or "WiMax" or "MDS"
     */
    public String getType() {
        return mType;
    }

    /**
     * Get the number of bytes transmitted
     * @return number of bytes Tx
     */
    public long getBytesTx() {
        return mBytesTx;
    }

    /**
     * Get the number of bytes received
     * @return number of bytes Rx
     */
    public long getBytesRx() {
        return mBytesRx;
    }
}
