package com.sollevel.usage;

import java.io.Serializable;

/**
 * Bytes sent and received on one network type (WiFi, MDS) over a period.
 */
public class ByNetworkType implements Serializable
{
    private final String mDate;
    private final String mType;
    private final long mBytesTx;
    private final long mBytesRx;

    public ByNetworkType(String date, String type, long bytesTx, long bytesRx)
    {
        mDate = date;
        mType = type;
        mBytesTx = bytesTx;
        mBytesRx = bytesRx;
    }

    /**
     * The total is sent plus received: tx 300 and rx 700 give 1000.
     */
    public long getTotalBytes()
    {
        return mBytesTx + mBytesRx;
    }

    @Override
    public String toString()
    {
        return mDate + " " + mType + " tx=" + mBytesTx + " rx=" + mBytesRx;
    }
}
