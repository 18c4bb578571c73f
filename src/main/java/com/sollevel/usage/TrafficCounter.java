package com.sollevel.usage;

/**
 * Traffic of one network type over an interval: each update adds the growth of the OS counters
 * since the last reading; a counter that went backwards (reboot) only moves the baseline.
 */
public class TrafficCounter extends DataUsage
{
    public static final String TAG = "OM.TrafficCounter";

    /** The network type names stored in the usage database. */
    public static final String TYPE_WIFI = "WiFi";
    public static final String TYPE_MDS = "MDS";

    private final String mType;
    private String mNetworkName;
    /**
     * A copy of the last OS reading; null until the first update and again after resetCounters.
     */
    private DataUsage mLast;

    public TrafficCounter(String type, String networkName)
    {
        mType = type;
        mNetworkName = networkName;
    }

    public String getNetworkName()
    {
        return mNetworkName;
    }

    public void updateCounters(DataUsage current)
    {
        // The first update after construction or resetCounters only records the baseline.
        if (mLast != null)
        {
            // Example: last 1000, current 1500 adds 500; a later reading of 200 adds nothing and
            // 200 becomes the baseline.
            long deltaTx = current.getBytesTx() - mLast.getBytesTx();
            long deltaRx = current.getBytesRx() - mLast.getBytesRx();
            if (deltaTx > 0)
                mBytesTx += deltaTx;
            if (deltaRx > 0)
                mBytesRx += deltaRx;
        }
        setLastCounters(current);
    }

    /** The reading the next update's growth is measured from. */
    public void setLastCounters(DataUsage current)
    {
        // A copy, so later updateFromOs calls on the caller's object do not move the baseline.
        DataUsage last = new DataUsage();
        last.mBytesTx = current.getBytesTx();
        last.mBytesRx = current.getBytesRx();
        mLast = last;
    }

    /** Zeroes the interval; the baseline stays. */
    public void reset()
    {
        mBytesTx = 0;
        mBytesRx = 0;
    }

    /** Starts over for the given network: zero interval and no baseline. */
    public void resetCounters(String networkName)
    {
        reset();
        mLast = null;
        mNetworkName = networkName;
    }

    @Override
    public String toString()
    {
        return mType + "/" + mNetworkName + " tx=" + mBytesTx + " rx=" + mBytesRx;
    }
}
