package com.sollevel.usage;

import android.net.TrafficStats;

/**
 * The device's cumulative traffic counters (bytes sent and received since boot), as last read
 * from the OS.
 */
public class DataUsage
{
    /**
     * Protected so TrafficCounter can accumulate interval bytes in the same fields.
     */
    protected long mBytesTx;
    protected long mBytesRx;

    /**
     * Both counters stay 0 until updateFromOs runs.
     */
    public DataUsage()
    {
    }

    /**
     * Reads the device-wide totals. TrafficStats reports UNSUPPORTED (-1) where the device has no
     * counters; that reads as 0.
     */
    public void updateFromOs()
    {
        mBytesTx = Math.max(0, TrafficStats.getTotalTxBytes());
        mBytesRx = Math.max(0, TrafficStats.getTotalRxBytes());
    }

    public long getBytesTx()
    {
        return mBytesTx;
    }

    public long getBytesRx()
    {
        return mBytesRx;
    }
}
