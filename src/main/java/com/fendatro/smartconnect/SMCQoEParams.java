/*
 * Immutable holder for four integer QoE thresholds set once in the constructor: latency, packet
 * loss, download speed and upload speed. toString joins them in that order as labelled pairs.
 */
package com.fendatro.smartconnect;

public class SMCQoEParams {
    private final int mLatency;

    private final int mPacketLoss;

    private final int mDownloadSpeed;

    private final int mUploadSpeed;

    /**
     * Arguments are taken by position; for example, new SMCQoEParams(50, 2, 10, 5) gives latency
     * 50, packet loss 2, download 10 and upload 5.
     */
    public SMCQoEParams(int latency, int packetloss, int downloadSpeed, int uploadSpeed) {
        mLatency = latency;
        mPacketLoss = packetloss;
        mDownloadSpeed = downloadSpeed;
        mUploadSpeed = uploadSpeed;
    }

    public int getLatencyThreshold() {
        return mLatency;
    }

    public int getUploadSpeedThreshold() {
        return mUploadSpeed;
    }

    public int getDownloadSpeedThreshold() {
        return mDownloadSpeed;
    }

    public int getPacketLossThreshold() {
        return mPacketLoss;
    }

    @Override
    public String toString() {
        return "Latency:" + Integer.toString(mLatency)
                + ", PacketLoss:" + Integer.toString(mPacketLoss)
                + ", DownloadSpeed:" + Integer.toString(mDownloadSpeed)
                + ", UploadSpeed:" + Integer.toString(mUploadSpeed);
    }
}
