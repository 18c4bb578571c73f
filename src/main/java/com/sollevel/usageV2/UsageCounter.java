package com.sollevel.usageV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

/**
 * Accumulates the deltas between successive readings of a cumulative counter. A baseline of -1
 * means no reading has been recorded yet.
 */
class UsageCounter implements Serializable {


    Source mSource = Source.DEFAULT;
    private long mBytesTx = 0;
    private long mBytesRx = 0;
    private long mLastBytesTxCounter = -1;
    private long mLastBytesRxCounter = -1;

    private long mStartTimeStamp = System.currentTimeMillis();
    private long mEndTimeStamp;


    protected void updateInitial(long txCount, long rxCount) {
        mLastBytesTxCounter = txCount;
        mLastBytesRxCounter = rxCount;
    }

    protected long getBytesTx() {
        return mBytesTx;
    }

    protected long getBytesRx(){
        return mBytesRx;
    }

    public Source getSource() {
        return mSource;
    }

    void addBytesRx(long rxCount) {
        mBytesRx += rxCount;
    }

    void addBytesTx(long txCount) {
        mBytesTx += txCount;
    }


    /**
     * Only the start time and the accumulated bytes restart. The baselines and the end time are
     * kept.
     */
    protected void reset(){
        mStartTimeStamp = System.currentTimeMillis();
        mBytesTx = 0;
        mBytesRx = 0;
    }

    /**
     * Returns the number on the first line of the file, or -1 if the file is missing, empty or not
     * a plain long.
     */
    long updateFromInternalFile(String fName) {

        long byteUsage;
        File inputFile = new File(fName);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(inputFile));

            byteUsage = Long.parseLong(reader.readLine());
        } catch (Exception e) {
            return -1;
        } finally {
            if(reader != null)
                try { reader.close(); } catch (IOException ignore) {}
        }
        return byteUsage;
    }

    public long getStartTimeStamp() {
        return mStartTimeStamp;
    }

    public long getEndTimeStamp() {
        return mEndTimeStamp;
    }

    /**
     * A delta is added only when both baselines exist and neither counter went down, since a drop
     * is taken as a counter restart. For example, with a baseline of 1000, a reading of 1500 adds
     * 500, while a reading of 200 adds nothing and becomes the new baseline.
     */
    protected void updateUsages(long currTxCount, long currRxCount) {

        long diffTxCount = currTxCount - mLastBytesTxCounter;
        long diffRxCount = currRxCount - mLastBytesRxCounter;

        /*
        If the TX and RX counts has been cleared to zero, then we do not add bytes to the mBytesTx and mBytesRx
        counts, since that will affect the usage counts returned.
        */
        if (mLastBytesTxCounter != -1 && mLastBytesRxCounter != -1 && diffRxCount >= 0 && diffTxCount >= 0) {
            addBytesRx(diffRxCount);
            addBytesTx(diffTxCount);
        }
        /*
         * Update only if there is a valid usage count.
         * This is because the initialization values were set to -1. If the getTrafficStats returns non positive val, then
         * last values should retain.
         */
        if(currTxCount > 0 && currRxCount > 0) {
            // The baseline moves only when both readings are positive, so a zero or failed read
            // keeps the previous one.
            mLastBytesTxCounter = currTxCount;
            mLastBytesRxCounter = currRxCount;
        }
        mEndTimeStamp = System.currentTimeMillis();
    }
    /*
    TRAFFIC_STATS is used for both Wifi and Cell usages
    NETWORK_STATS is used for both Wifi and Cell usages
    INTERNAL_FILE is used for Wifi usages
     */
    enum Source {
        DEFAULT,
        NETWORK_STATS,
        INTERNAL_FILE,
        TRAFFIC_STATS
    }

}
