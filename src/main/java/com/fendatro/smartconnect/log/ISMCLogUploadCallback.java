package com.fendatro.smartconnect.log;

/**
 * ISMCLogUploadCallback is interface used by the SDK to notify other manager of log uploading
 * status and also receive response from other
 * manager about uploading logs over cellular.
 */
public interface ISMCLogUploadCallback
{
    /**
     * onUploadStatus API will give notification about log uploading status.
     * @param status
     *  Integer value representing upload status.
     * @param info
     *  Object of SMCLogInfo.
     */
    public void onUploadStatus ( int status, SMCLogInfo info);

    /**
     * allowOverCellular API is used for setting uploading over cellular status.
     * @param logUploader
     *  ISMCLogUploader Interface Object, can used for calling uploadLogs() API.
     */
    public void allowOverCellular (ISMCLogUploader logUploader);
}
