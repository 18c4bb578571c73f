package com.ixvirio.hotspot.core;

import java.util.HashMap;
import java.util.Locale;

public class EchoResults {

    double mCongestionScore;
    double mBandwidth;
    double mBandwidthScore;
    PingResults mBig = null;
    PingResults mSmall = null;
    int mSent;

    /**
     * Constructor.
     *
     * @param sent the number of packets sent
     * @param congestion network congestion 0.0 - 1.0
     * @param bandwidth estimated available bandwidth in bps
     * @param bandwidthScore scaled available bandwidth 0.0 - 1.0
     */
    public EchoResults(int sent, double congestion, double bandwidth,
        double bandwidthScore) {
        this.mSent = sent;
        this.mCongestionScore = congestion;
        this.mBandwidth = bandwidth;
        this.mBandwidthScore = bandwidthScore;
    }

    /**
     * Constructor.
     *
     * @param big large packet ping results
     * @param small small packet ping results
     * @param sent number of packets sent
     * @param congestion network congestion 0.0 - 1.0
     * @param bandwidth estimated bandwidth in bps
     * @param bandwidthScore scaled available bandwidth 0.0 - 1.0
     */
    public EchoResults(PingResults big, PingResults small, int sent,
            double congestion, double bandwidth, double bandwidthScore) {
        this.mBig = big;
        this.mSmall = small;
        this.mSent = sent;
        this.mCongestionScore = congestion;
        this.mBandwidth = bandwidth;
        this.mBandwidthScore = bandwidthScore;
    }

    /**
     * Valid indicates if echoer completed some pings.
     *
     * @return true if valid
     */
    public boolean valid() {
        // Valid only when at least one small ping answered; big ping results are not considered.
        return mSmall != null && mSmall.mTimes.length > 0;
    }

    private static final String LARGE_PING_MEAN = "lpm";
    private static final String LARGE_PING_STANDARD_DEVIATION = "lpsd";
    private static final String LARGE_PING_REQUESTS = "lprq";
    private static final String LARGE_PING_RESPONSES = "lprs";
    private static final String SMALL_PING_MEAN = "spm";
    private static final String SMALL_PING_STANDARD_DEVIATION = "spsd";
    private static final String SMALL_PING_REQUESTS = "sprq";
    private static final String SMALL_PING_RESPONSES = "sprs";
    private static final String CONGESTION_SCORE = "con";
    private static final String BANDWIDTH_ESTIMATE = "bwe";
    private static final String BANDWIDTH_SCORE = "bws";

    /**
     * setBigPings sets the big ping results, for use with the Hotspot 2 config
     * collector stage.
     *
     * @param mean the mean of the latency of responding pings, in seconds
     * @param stddev the standard deviation of the latency of responding pings,
     *                in seconds
     * @param times the latency of each responding ping, in seconds
     */
    public void setBigPings(double mean, double stddev, double[] times) {
        Hotspot.hotspotLog("EchoResults", String.format(Locale.US,
                "setBigPings(%.3f, %.3f, [%d])", mean, stddev, times.length));
        this.mBig = new PingResults(mean, stddev, times);
    }

    /**
     * setSmallPings sets the small ping results, for use with the Hotspot 2
     * config collector stage.
     *
     * @param mean the mean of the latency of responding pings, in seconds
     * @param stddev the standard deviation of the latency of responding pings,
     *                in seconds
     * @param times the latency of each responding ping, in seconds
     */
    public void setSmallPings(double mean, double stddev, double[] times) {
        Hotspot.hotspotLog("EchoResults", String.format(Locale.US,
                "setSmallPings(%.3f, %.3f, [%d])", mean, stddev, times.length));
        this.mSmall = new PingResults(mean, stddev, times);
    }

    /**
     * congestionScore returns the network congestion.
     *
     * @return double congestion between 0.0 and 1.0
     */
    public double congestionScore() {
        double score = 0;
        // An explicit positive score is clamped to at most 1.0.
        if (mCongestionScore > 0) {
            // Example: a stored 1.4 reports 1.0.
            score = Math.min(mCongestionScore, 1.0);
        } else if (mSmall != null && mSmall.mTimes.length == 0) {
            // Even without having timed pings, a 0 receive count is a
            // definite indication of congestion.
            score = 1.0;
        }
        return score;
    }

    /**
     * bandwidthScore returns a measure of the available bandwidth.
     *
     * @return double bandwidthScore between 0.0 and 1.0
     */
    public double bandwidthScore() {
        // Unknown or non-positive scores count as 1.0, the best bandwidth rather than the worst.
        return mBandwidthScore > 0 ? Math.min(mBandwidthScore, 1.0) : 1.0;
    }

    /**
     * bandwidth returns the available bandwidth in bits per second.
     *
     * @return double bandwidth in bps or 0.0 if unknown
     */
    public double bandwidth() {
        double score = 0;
        if (mBandwidth > 0) {
            // A measured bandwidth wins over the ping-based guess.
            score = mBandwidth;
        } else if (mBig != null && mSmall != null
            && mBig.mAverage <= mSmall.mAverage) {
            // Round trip for larger packet was as fast as smaller one,
            // which counts as a strong indication that the small packet
            // was affected by latency, rather than bandwidth, and so this
            // is a much better than average connection.
            score = 100000000.0;
        }
        return score;
    }

    /**
     * getLegacyAvg returns the average of the pings results when we have some;
     * 0 otherwise.
     *
     * @return double value in seconds
     */
    public double getLegacyAvg() {
        return mSmall != null ? mSmall.mAverage : 0.0;
    }

    /**
     * getLegacyStddev returns the standard deviation of the pings results when
     * we have some; 0 otherwise.
     *
     * @return double value in seconds
     */
    public double getLegacyStddev() {
        return mSmall != null ? mSmall.mStddev : 0.0;
    }

    /**
     * getLegacyPings returns the requested number of pings.
     *
     * @return number of pings requested
     */
    public int getLegacyPings() {
        return mSent;
    }

    /**
     * getLegacySuccess returns the responding number of pings, based on when we
     * have some; 0 otherwise.
     *
     * @return number of responding pings
     */
    public int getLegacySuccess() {
        return mSmall != null ? mSmall.mTimes.length : 0;
    }

    /**
     * String returns a basic description of the stats generated.
     *
     * @return description of stats
     */
    public String toString() {
        int small = 0;
        if (mSmall != null) {
            small = mSmall.mTimes.length;
        }
        int big = 0;
        if (mBig != null) {
            big = mBig.mTimes.length;
        }
        return String.format(Locale.US,
            "Sent: %d; Received big/small: %d/%d" + "; Congestion: %.3f"
                + "; Bandwidth Kbps/score: %.1f/%.3f",
            mSent, big, small, mCongestionScore, mBandwidth/1024.0,
            mBandwidthScore);
    }

    /**
     * HashMap makes a map of stats suitable for adding to an existing JSON
     * object.
     *
     * @return map of stats
     */
    public HashMap<String, Object> map() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Uses the derived accessors, so defaults such as bandwidth score 1.0 appear in the map.
        map.put(BANDWIDTH_ESTIMATE, this.bandwidth());
        map.put(BANDWIDTH_SCORE, this.bandwidthScore());
        map.put(CONGESTION_SCORE, this.congestionScore());
        map.put(SMALL_PING_MEAN,
                mSmall != null ? Math.round(mSmall.mAverage * 10000.0) / 10000.0 : 0.0);
        map.put(SMALL_PING_STANDARD_DEVIATION,
                mSmall != null ? Math.round(mSmall.mStddev * 10000.0) / 10000.0 : 0.0);
        map.put(SMALL_PING_REQUESTS, mSent);
        map.put(SMALL_PING_RESPONSES, mSmall != null ? mSmall.mTimes.length : 0);
        map.put(LARGE_PING_MEAN,
                mBig != null ? Math.round(mBig.mAverage * 10000.0) / 10000.0 : 0.0);
        map.put(LARGE_PING_STANDARD_DEVIATION,
                mBig != null ? Math.round(mBig.mStddev * 10000.0) / 10000.0: 0.0);
        // Both request counts are mSent; no separate count of big pings is kept.
        map.put(LARGE_PING_REQUESTS, mSent);
        map.put(LARGE_PING_RESPONSES, mBig != null ? mBig.mTimes.length : 0);
        return map;
    }

    /**
     * PingResults holds stats about pings sent to the gateway.
     *
     * @param mAverage the average round trip time in seconds
     * @param mStddev the standard deviation in round trip time in seconds
     * @param mTimes the round trip times for each reply received, in seconds
     */
    public class PingResults {
        /**
         * Seconds, like mStddev and each entry of mTimes; mTimes.length is the response count.
         */
        double mAverage;
        double mStddev;
        double[] mTimes;

        public PingResults(double mAverage, double mStddev, double[] mTimes) {
            this.mAverage = mAverage;
            this.mStddev = mStddev;
            this.mTimes = mTimes;
        }
    }

}
