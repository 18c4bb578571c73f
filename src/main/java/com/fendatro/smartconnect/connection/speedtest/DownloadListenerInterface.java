package com.fendatro.smartconnect.connection.speedtest;

/**
 * Progress callbacks carry a streamId so parallel streams can be told apart. The completion
 * callback reports only the aggregate.
 */
interface DownloadListenerInterface {
    
    /**
     * handler will be invoked when part of data is downloaded
     * @param timeTaken
     * @param dataBytes
     * @param streamId
     */
    public void onDownloadProgress(long timeTaken, long dataBytes, int streamId);
    
    
    /**
     * handler will be invoked when all the data downloaded
     * if the execution of the task is cancelled or got exception,
     * then status will be false for this callback
     * @param timeTaken
     * @param dataBytes
     * @param status
     */
    public void onDownloadTestComplete(long timeTaken, long dataBytes, boolean status);
}
