package com.fendatro.smartconnect.connection.speedtest;

import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Class returned as callback result to SMC listeners for speed tests.
 */
public class SMCSpeedTestStats extends SMCLatencyTestStats implements Comparable<SMCSpeedTestStats> {
    private static String       TAG = SMCSpeedTestStats.class.getSimpleName();
    public enum SPEED_QUALITY   {FAIR,  GOOD,   VERY_GOOD,  EXCELLENT};
    /**
     * Rates are stored in bytes per unit time and multiplied by this on read, so the rate getters
     * report bits; a stored 125000 reads as 1000000.
     */
    private final static int    BYTE_TO_BIT = 8;

    protected double            mDownloadRate = 0;
    protected int               mDownloadPercent = 0;
    protected double            mAverageDownloadRate = 0;
    protected double            mUploadRate = 0;
    protected int               mUploadPercent = 0;
    protected double            mAverageUploadRate = 0;
    protected long              mDownloadDataBytes = 0, mDownloadPGDataBytes = 0;
    protected long              mDownloadTimeTaken = 0, mDownloadPGTimeTaken = 0;
    protected long              mUploadDataBytes = 0;
    protected long              mUploadTimeTaken = 0;
    protected SPEED_QUALITY     mSpeedQuality = SPEED_QUALITY.FAIR;
    protected URL               mUploadServer;

    SMCSpeedTestStats (String state) {
        super(state);
        // This re-zeroes the counters. The mDownloadPG fields are not in this list and keep their
        // field initializers.
        mAverageDownloadRate = mAverageUploadRate = mDownloadRate = mUploadRate = 0;
        mUploadPercent       = mDownloadPercent   = 0;
        mDownloadDataBytes   = mDownloadTimeTaken = mUploadDataBytes = mUploadTimeTaken = 0;
    }

    /**
     * @return  latency state.
     */
    @Override
    public String getState () {
        return mState;
    }

    /**
     * @return the speed quality reported by last speed test.
     */
    public SPEED_QUALITY    getSpeedQuality () {
        return mSpeedQuality;
    }

    /**
     * @return  URL of latency server to be used for latency test.
     */
    @Override
    public URL getLatencyServer () {
        return mLatencyServer;
    }

    /**
     * @return  URL of server to be used for upload test.
     */
    public URL getUploadServer () {
        return  mUploadServer;
    }

    /**
     * @return  count of packets received during latency test.
     */
    @Override
    public int getPacketsRx () {
        return mPacketsRx;
    }

    /**
     * @return  count of packets sent during latency test.
     */
    @Override
    public int getPacketsTx () {
        return mPacketsTx;
    }

    /**
     * @return  current download progress during a speed test.
     */
    public int          getDownloadProgress () {
        return mDownloadPercent;
    }

    /**
     * @return  current download rate during a speed test.
     */
    public double       getDownloadRate () {
        return mDownloadRate*BYTE_TO_BIT;
    }

    /**
     * @return  average download rate during a speed test.
     */
    public double       getAverageDownloadRate () {
        return mAverageDownloadRate*BYTE_TO_BIT;
    }

    /**
     * @return  current upload progress during a speed test.
     */
    public int          getUploadProgress () {
        return mUploadPercent;
    }

    /**
     * @return  current upload rate during a speed test.
     */
    public double       getUploadRate () {
        return  mUploadRate*BYTE_TO_BIT;
    }

    /**
     * @return  average upload rate during a speed test.
     */
    public double       getAverageUploadRate () {
        return  mAverageUploadRate*BYTE_TO_BIT;
    }

    /**
     * @return  data received in download test during speed test.
     */
    public long         getDownloadDataBytes () {
        return  mDownloadDataBytes;
    }

    /**
     * @return  time taken for download test during speed test.
     */
    public long         getDownloadTimeTaken () {
        // Time fields hold nanoseconds and are truncated to whole milliseconds here; 1,500,000 ns
        // reads as 1 ms.
        return        TimeUnit.NANOSECONDS.toMillis(mDownloadTimeTaken);
    }

    /**
     * @return  data uploaded in upload test during speed test.
     */
    public long         getUploadDataBytes () {
        return  mUploadDataBytes;
    }

    /**
     * @return  time taken for upload test during speed test.
     */
    public long         getUploadTimeTaken () {
        return        TimeUnit.NANOSECONDS.toMillis(mUploadTimeTaken);
    }

    @Override
    public int compareTo(SMCSpeedTestStats stats) {
        if (equals(stats))
            return 0;
        else if (mAverageRTT < stats.mAverageRTT)
            return -1;
        else if (mAverageRTT > stats.mAverageRTT)
            return 1;
        else
            return 0;
    }

    @Override
    public String toString () {
        // Stays empty if building the summary throws, so callers get "" rather than an exception.
        String res = "";

        try {
            // Rates and data sizes are multiplied by 8 here, so the summary shows bits, while
            // getDownloadDataBytes and getUploadDataBytes return bytes.
            res = "--- " +
                (mLatencyServer != null ? StringUtil.null2Empty(mLatencyServer.getHost()) : "")+
                    " statistics --- " +
                    Integer.toString(mPacketsTx)+" packets transmitted, "+
                    Integer.toString(mPacketsRx)+" packets received, "+
                    Integer.toString(mPacketsLossPercent)+"% packet loss, time "+
                    Integer.toString(mTotalRttTime)+"ms round-trip Time(RTT): min/avg/max "+
                    Float.toString(mMinRttTime)+"/"+Float.toString(mAverageRTT)+"/"+Float.toString(mMaxRttTime)+
                    " download/upload rate: "+
                    Double.toString(mAverageDownloadRate*8)+"/"+Double.toString(mAverageUploadRate*8)+
                    " download/upload data"+Long.toString(8*mDownloadDataBytes)+"/"+Long.toString(8*mUploadDataBytes);
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e.getMessage());
        }

        return res;
    }
}
