/*
 * Requests log collection, carrying the callback for whoever handles the request together with a
 * log type and a reason string; all three are stored at construction and returned by getters.
 */
package com.sollevel.events;

import com.fendatro.smartconnect.log.ISMCLogUploadCallback;

/**
 * This is used for forcefully collecting the log files
 *
 */
public class OMForceCollectLogsEvent extends OMEvent {

    private ISMCLogUploadCallback  mLogUploadCallback;
    private String mLogType;
    private String mReason;

    public OMForceCollectLogsEvent(ISMCLogUploadCallback logUploadCallback, String logType, String reason) {
        mLogUploadCallback = logUploadCallback;
        mLogType = logType;
        mReason = reason;
    }

    public ISMCLogUploadCallback getLogUploadCallback() {
        return mLogUploadCallback;
    }

    public String getLogType() {
        return mLogType;
    }

    public String getReason() {
        return mReason;
    }
}
