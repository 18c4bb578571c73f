package com.sollevel.usage;

/**
 * Traffic of one app process: its cumulative bytes (live readings) or the bytes it used on a date
 * (database rows).
 */
public class ByApp
{
    private final String mDate;
    private final String mAppName;
    private final String mPackageName;
    private final int mPid;
    private long mBytesTx;
    private long mBytesRx;

    public ByApp(String date, String appName, String packageName, int pid, long bytesTx, long bytesRx)
    {
        mDate = date;
        mAppName = appName;
        mPackageName = packageName;
        mPid = pid;
        mBytesTx = bytesTx;
        mBytesRx = bytesRx;
    }

    public ByApp(ByApp other)
    {
        // Copies every field, so changing the byte counts on the copy leaves the original alone.
        this(other.mDate, other.mAppName, other.mPackageName, other.mPid, other.mBytesTx, other.mBytesRx);
    }

    /** One process of one package. */
    public String getKey()
    {
        // The date is not part of the key, so rows of one process on different dates share it.
        // Example: package p with pid 1234 gives "p:1234".
        return mPackageName + ":" + mPid;
    }

    public String getAppName()
    {
        return mAppName;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public int getPid()
    {
        return mPid;
    }

    public long getBytesTx()
    {
        return mBytesTx;
    }

    /**
     * Only the byte counts can change; date, names and pid are fixed at construction.
     */
    public void setBytesTx(long bytesTx)
    {
        mBytesTx = bytesTx;
    }

    public long getBytesRx()
    {
        return mBytesRx;
    }

    public void setBytesRx(long bytesRx)
    {
        mBytesRx = bytesRx;
    }

    public long getTotalBytes()
    {
        return mBytesTx + mBytesRx;
    }

    @Override
    public String toString()
    {
        return String.format("%s %s (%s:%d) tx=%d rx=%d", mDate, mAppName, mPackageName, mPid, mBytesTx, mBytesRx);
    }
}
