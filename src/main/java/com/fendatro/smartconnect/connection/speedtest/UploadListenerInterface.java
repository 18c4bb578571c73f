package com.fendatro.smartconnect.connection.speedtest;

/**
 * Interface for upload test listeners to implement.
 */
interface UploadListenerInterface {
    /**
     * Bytes transferred so far and elapsed time in nanoseconds, plus progress as a percentage.
     */
    void onUploadProgress(long bytes, long timeNs, int percent);
    void onUploadTestComplete(long bytes, long timeNs, boolean bSuccess);
}
