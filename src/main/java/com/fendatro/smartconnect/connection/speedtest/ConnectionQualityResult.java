/*
 * Holds the outcome of one measurement task: either a byte count transferred over a time, or raw
 * ping output, each with a success flag.
 */
package com.fendatro.smartconnect.connection.speedtest;

import java.net.URL;

final class ConnectionQualityResult {
    private long mDataBytes;
    private long mTimeTaken;
    private boolean mStatus;
    private URL mServerUrl; /* the server name to which the connection made */
    private String mPingOutput; /* raw ping command output */

    public ConnectionQualityResult(long dataBytes, long timeTaken, boolean status) {
        mDataBytes = dataBytes;
        mTimeTaken = timeTaken;
        mStatus = status;
    }

    /**
     * Fields belonging to the other constructor keep their defaults of 0 or null, and the server
     * is recorded only through setServer.
     */
    public ConnectionQualityResult(String pingOutput, boolean status) {
        mPingOutput = pingOutput;
        mStatus = status;
    }

    public void setServer(URL serverUrl) {
        mServerUrl = serverUrl;
    }

    public String getPingOutput() {
        return mPingOutput;
    }

    public long getDataBytes() {
        return mDataBytes;
    }

    public long getTimeTaken() {
        return mTimeTaken;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public URL getServer() {
        return mServerUrl;
    }
}
