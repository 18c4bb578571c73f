/*
 * Holds the network requirements of one application type: a latency figure, minimum download and
 * upload rates and a packet-loss percentage, fixed at construction with no setters.
 */
package com.sollevel.data;

/**
 * A class to hold data for a particular application within a profile
 *
 */
public class Application {
    public static int NOT_CONFIGURED = -1;
    
    private ConnectionsProfilerXml.ApplicationType mAppType;
    private int mLatency;
    private long mMinDownloadBytes;
    private long mMinUploadBytes;
    private int mPacketLossPercent;
    
    /**
     * Package-private, so only code in com.sollevel.data creates instances; the int rates are
     * widened to long when stored, so the getters return long although only int-range values can
     * come in.
     */
    Application(ConnectionsProfilerXml.ApplicationType appType, int latency, int minDownload, int minUpload, int packetLossPercent) {
        mAppType = appType;
        mLatency = latency;
        mMinDownloadBytes = minDownload;
        mMinUploadBytes = minUpload;
        mPacketLossPercent = packetLossPercent;
    }
    
    
    public ConnectionsProfilerXml.ApplicationType getAppType() {
        return mAppType;
    }
    
    public int getMaxLatency() {
        return mLatency;
    }
    
    public long getMinDownloadBytesPerSecond() {
        return mMinDownloadBytes;
    }
    
    public long getMinUploadBytesPerSecond() {
        return mMinUploadBytes;
    }
    
       
    public int getPacketLossPercent() {
        return mPacketLossPercent;
    }
}
