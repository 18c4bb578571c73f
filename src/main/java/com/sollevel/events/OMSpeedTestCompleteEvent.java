/*
 * Reports a finished speed test. It holds the test statistics, the test mode, whether a user
 * started it, the network tested, start and end times, and a status code, all final. getTestType
 * turns the mode into a small integer for consumers that want a number instead of the enum.
 */
package com.sollevel.events;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.sollevel.conn.BaseNetwork;

public class OMSpeedTestCompleteEvent extends OMEvent {
    private final SMCSpeedTestStats mSMCSpeedTestStats;
    private final ISMCPreferenceProfile.EnumSpeedTestMode mTestMode;
    private final boolean mIsUserTriggered;
    private final BaseNetwork mBaseNetwork;
    private final long mEndTime;
    private final int mStatusCode;
    private final long mStartTime;

    /**
     * The parameter order differs from the field order: userTriggered comes before testMode, and
     * startTime comes before endTime.
     */
    public OMSpeedTestCompleteEvent(SMCSpeedTestStats stats, boolean userTriggered, ISMCPreferenceProfile.EnumSpeedTestMode testMode,
                                    BaseNetwork baseNetwork, long startTime, long endTime, int statusCode) {
        mSMCSpeedTestStats = stats;
        mTestMode = testMode;
        mIsUserTriggered = userTriggered;
        mBaseNetwork = baseNetwork;
        mEndTime = endTime;
        mStatusCode = statusCode;
        mStartTime = startTime;
    }

    public SMCSpeedTestStats getSMCSpeedTestStats() {
        return mSMCSpeedTestStats;
    }

    /**
     * Maps LATENCY_ONLY to 0 and MINI_TEST to 1. Every other mode, including null, falls to 2, so
     * a new enum value would also report 2.
     */
    public int getTestType() {
        if (mTestMode == ISMCPreferenceProfile.EnumSpeedTestMode.LATENCY_ONLY)
            return 0;
        else if (mTestMode == ISMCPreferenceProfile.EnumSpeedTestMode.MINI_TEST)
            return 1;
        else
            return 2;
    }

    public ISMCPreferenceProfile.EnumSpeedTestMode getTestMode() {
        return mTestMode;
    }

    public boolean getIsUserTriggered() {
        return mIsUserTriggered;
    }

    public BaseNetwork getNetwork() {
        return mBaseNetwork;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getStartTime() { return mStartTime; }

    public int getStatusCode() {
        return mStatusCode;
    }

}
