package com.fendatro.smartconnect.connection.speedtest;

import java.net.URL;

/**
 * Class returned to SMC listeners for latency tests
 */
public class SMCLatencyTestStats {
    private static String        TAG = SMCLatencyTestStats.class.getSimpleName();
    protected        URL         mLatencyServer;
    protected        int         mPacketsTx, mPacketsRx, mPacketsLossPercent, mTotalRttTime;

    /**
     * mLatencyUpdate starts at 0, so no latency update is reported until one is written.
     */
    protected        float       mMinRttTime, mMaxRttTime, mLatencyUpdate = 0.f, mAverageRTT;
    protected        long        mStartTime;
    protected        String      mState;

    /**
     * Only the state is set here. All other fields keep Java defaults (null server, zero counts
     * and times) until package code fills them in.
     */
    protected SMCLatencyTestStats (String state){
        mState = state;
        mAverageRTT = 0;
    }

    /**
     * @return  latency test state.
     */
    public String getState () {
        return mState;
    }

    /**
     * @return  URL of latency test server.
     */
    public URL getLatencyServer () {
        return mLatencyServer;
    }

    /**
     * @return  count of packets received during latency test.
     */
    public int getPacketsRx () {
        return mPacketsRx;
    }

    /**
     * @return  count of send packets during latency test.
     */
    public int getPacketsTx () {
        return mPacketsTx;
    }

    /**
     * @return  percentage of packet loss during latency test.
     */
    public int getPacketLossPercentage () {
        return mPacketsLossPercent;
    }

    /**
     * @return  average round trip time for latency test.
     */
    public float getAverageRttTime () {
        return  mAverageRTT;
    }

    /**
     * @return  latency reported by latency test.
     */
    public float getLatency () {
        // Reports the minimum round-trip time as the latency, not the average. Use
        // getAverageRttTime for the mean.
        return  mMinRttTime;
    }

    /**
     * @return  latency update on current latency test.
     */
    public float getLatencyUpdate() {
        return mLatencyUpdate;
    }

    /**
     * @return  time when latency test started.
     */
    public long getStartTime () {
        return mStartTime;
    }
}
