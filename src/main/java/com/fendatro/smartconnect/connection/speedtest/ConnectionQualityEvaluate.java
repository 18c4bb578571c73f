/*
 * Scores a measured speed test against a connections profiler configuration. getNetScore converts
 * download and upload rates from bits to bytes, gets each parameter's score from getScore and
 * combines them as a weight-normalised average, which getQualityType maps to a SPEED_QUALITY value
 * using the profile's ranges. hasQuality instead checks the raw measurements against the hard
 * limits configured for one application type.
 */
package com.fendatro.smartconnect.connection.speedtest;

import com.sollevel.data.Application;
import com.sollevel.data.ConnectionsProfilerXml;
import com.sollevel.data.ConnectionsProfilerXml.QosUnit;
import com.sollevel.data.Grade;
import com.sollevel.data.Param;
import com.sollevel.data.Param.QosParamType;
import com.sollevel.data.Range;
import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class ConnectionQualityEvaluate {

    private static String TAG = "OM.ConnectionQualityEvaluate";
    private ConnectionsProfilerXml mConnectionsProfiler;
    /**
     * Multiplying a bit rate by 0.125 gives bytes, the unit the configured speed limits and
     * thresholds are compared in.
     */
    private static final double BIT_TO_BYTE = 0.125;
    /**
     * Bytes in one megabit taken as 1024 * 1024 / 8, so a 2 Mbps threshold becomes 262144 bytes.
     */
    private static final int MEGABITTOBYTE = 131072;

    public ConnectionQualityEvaluate(ConnectionsProfilerXml quality) {
        mConnectionsProfiler = quality;
    }

    /**
     * returns weighted score for individual parameter
     * 
     * @param type
     * @param value measured value for each individual parameter
     * @return weighted score
     */
    private float getWeightedScore(QosParamType type, double value) {
        // Only the weight is applied here; getNetScore divides the sum of these products by the
        // sum of the weights.
        float weightScore = getWeight(type) * getScore(type, value);
        Log.d(TAG, new Object[]{
                type.toString(), "weight score: ", Float.toString(weightScore)
        });
        return weightScore;
    }

    /**
     * returns weight of parameter type
     * 
     * @param type
     * @return weight assigned to the {@link QosParamType}
     */
    public float getWeight(QosParamType type) {
        return mConnectionsProfiler.getParameter(type).getWeight();
    }

    /**
     * checks to see if the network qualifies for min link quality requirement
     * specified in application qos profile configuration
     * 
     * @param appType the {@code Application} type
     * @param result {@code SMCSpeedTestStats}
     * @return {@code true} if network qualifies
     */
    public boolean hasQuality(ConnectionsProfilerXml.ApplicationType appType, SMCSpeedTestStats result) {
        if (result == null) {
            Log.e(TAG, "stats instance is null");
            return false;
        }
        ArrayList<Application> appList = mConnectionsProfiler.getQualityProfile()
            .getApplicationList();
        int latency = (int) result.getAverageRttTime();
        int packetLoss = result.getPacketLossPercentage();
        double dwnSpeed = result.getAverageDownloadRate() * BIT_TO_BYTE;
        double upSpeed = result.getAverageUploadRate() * BIT_TO_BYTE;
        // Starts true and is only ever cleared, so every entry of the requested type must pass; if
        // no entry has that type, the network qualifies.
        boolean doesQualify = true;
        int appListSize = appList.size();
        for (int idx = 0; idx < appListSize; ++idx) {
            Application app = appList.get(idx);
            if (app.getAppType() == appType) {
                int maxLatency = app.getMaxLatency();
                long minBytesDwnSpeed = app.getMinDownloadBytesPerSecond();
                long minBytesUpSpeed = app.getMinUploadBytesPerSecond();
                int minPacketLossPercent = app.getPacketLossPercent();
                // A limit equal to NOT_CONFIGURED is skipped, so only configured limits can
                // disqualify.
                if (minBytesDwnSpeed != Application.NOT_CONFIGURED) {
                    doesQualify = doesQualify && (minBytesDwnSpeed <= dwnSpeed);
                }
                if (minBytesUpSpeed != Application.NOT_CONFIGURED) {
                    doesQualify = doesQualify && (minBytesUpSpeed <= upSpeed);
                }
                if (maxLatency != Application.NOT_CONFIGURED) {
                    // Latency was truncated to whole units above; qualifying needs latency at or
                    // below the maximum and packet loss at or below the configured percent.
                    doesQualify = doesQualify && (maxLatency >= latency);
                }
                if (minPacketLossPercent != Application.NOT_CONFIGURED) {
                    doesQualify = doesQualify && (minPacketLossPercent >= packetLoss);
                }
            }
        }
        return doesQualify;
    }

    /**
     * returns score of particular param type from connection profiler
     * configuration
     * 
     * @param type
     * @param value
     * @return score
     */
    private int getScore(QosParamType type, double value) {
        ArrayList<Grade> gradeList = mConnectionsProfiler.getParameter(type).getGradeList();
        int netScore = 0;

        if (type == QosParamType.DOWNLOAD || type == QosParamType.UPLOAD) {
            // Sorts the profile's own list in place, in reverse of Grade's natural order, and the
            // first grade whose threshold the value reaches wins; latency and packet-loss grades
            // are walked in stored order.
            Collections.sort(gradeList, Collections.reverseOrder());
        }
        for (int idx = 0; idx < gradeList.size(); ++idx) {
            Grade grade = gradeList.get(idx);
            ConnectionsProfilerXml.QosUnit unit = grade.getUnit();
            float threshold = grade.getMinThreshold();

            /* convert config units to bytes for download and upload speeds */
            if (unit == QosUnit.MEGABITSPERSEC) {
                threshold *= MEGABITTOBYTE;
            }
            // If no threshold is reached the score stays 0. E.g. grades visited as 10, 5 and 1
            // Mbps with 800000 bytes/s: 1310720 fails, 655360 matches, so the 5 Mbps grade's score
            // is returned.
            if (value >= threshold) {
                netScore = grade.getMinScore();
                break;
            }
        }
        Log.i(TAG, new Object[]{
                type.toString(), "Score:", Long.toString(netScore)
        });
        return netScore;
    }

    /**
     * evaluate the net quality of the measured network against the range
     * configuration
     * 
     * @param result connection quality results
     * @return SPEED_QUALITY
     */
    public SMCSpeedTestStats.SPEED_QUALITY getQualityType(SMCSpeedTestStats result) {
        int netScore = getNetScore(result);
        ArrayList<Range> rangeList = mConnectionsProfiler.getQualityProfile().getRangeList();
        // Also sorts the shared range list in place; the default is the last range after sorting,
        // kept when the score reaches no minimum, and an empty range list throws on the get below.
        Collections.sort(rangeList, Collections.reverseOrder());
        String connectionQuality = rangeList.get(rangeList.size() - 1).getRangeValue();
        for (int idx = 0; idx < rangeList.size(); ++idx) {
            if (netScore >= rangeList.get(idx).getMinimumScore()) {
                connectionQuality = rangeList.get(idx).getRangeValue();
                break;
            }
        }
        Log.i(TAG, new Object[]{
                "connection quality:", connectionQuality
        });

        // Labels are matched ignoring case: Excellent maps to EXCELLENT, Good to VERY_GOOD, Fair
        // to GOOD, and any other label to FAIR.
        if (connectionQuality.equalsIgnoreCase("Excellent")) {
            return SMCSpeedTestStats.SPEED_QUALITY.EXCELLENT;
        }
        else if (connectionQuality.equalsIgnoreCase("Good")) {
            return SMCSpeedTestStats.SPEED_QUALITY.VERY_GOOD;
        }
        else if (connectionQuality.equalsIgnoreCase("Fair")) {
            return SMCSpeedTestStats.SPEED_QUALITY.GOOD;
        }
        return SMCSpeedTestStats.SPEED_QUALITY.FAIR;
    }

    /**
     * get the aggregate score based on the measured results and profiler
     * configuration
     * 
     * @param result
     * @return {@code total score}
     */
    private int getNetScore(SMCSpeedTestStats result) {
        if (result == null) {
            Log.e(TAG, "stats instance is null");
            return 0;
        }
        double dwnSpeed = result.getAverageDownloadRate() * BIT_TO_BYTE;
        double upSpeed = result.getAverageUploadRate() * BIT_TO_BYTE;
        float latency = result.getAverageRttTime();
        int packetLoss = result.getPacketLossPercentage();
        float dwnScore = getWeightedScore(QosParamType.DOWNLOAD, dwnSpeed);
        float upScore = getWeightedScore(QosParamType.UPLOAD, upSpeed);
        float latencyScore = getWeightedScore(QosParamType.LATENCY, latency);
        float packetLossScore = getWeightedScore(QosParamType.PACKETLOSS, packetLoss);
        // Dividing by the weight sum gives a weighted average; e.g. download weight 2, others 1,
        // with scores download 80, upload 60, latency 40, packet loss 100 give (160 + 60 + 40 +
        // 100) / 5 = 72.
        float weightAverage = (getWeight(QosParamType.DOWNLOAD) + getWeight(QosParamType.LATENCY)
            + getWeight(QosParamType.UPLOAD) + getWeight(QosParamType.PACKETLOSS));

        // The cast truncates toward zero; all-zero weights make the float division NaN, which
        // casts to 0.
        return (int) ((dwnScore + upScore + latencyScore + packetLossScore) / weightAverage);
    }
}
