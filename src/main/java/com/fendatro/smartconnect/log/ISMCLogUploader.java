package com.fendatro.smartconnect.log;

/**
 * ISMCLogUploader is an interface use by other manager to control log uploading using the SDK.
 */
public interface ISMCLogUploader
{
    /**
     * Upload status codes. Each has a distinct value so callers can switch on them.
     */
    public static final int UPLOAD_STARTED = 0;
    public static final int INTERNET_NOT_AVAILABLE = 1;
    public static final int UPLOAD_ERROR = 2;
    public static final int UPLOAD_COMPLETE = 3;

    /**
     * This API will receive request for uploading log and will upload available logs.
     */
    public void uploadLogs();
}
