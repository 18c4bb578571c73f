/*
 * Checks the current connection state and reports whether a log upload can go ahead, through a
 * callback set beforehand. With no active network, or a status other than CONNECTED, it reports
 * status 1. On a cellular network with ignoreDataSettings set, it asks the callback to allow
 * cellular use. Otherwise it reports status 0 and broadcasts a forced log-collection event that
 * carries the callback.
 */
package com.fendatro.smartconnect;

import android.content.Context;

import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCConnectionState;
import com.fendatro.smartconnect.connection.SMCMobileNetwork;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.log.ISMCLogUploadCallback;
import com.fendatro.smartconnect.log.ISMCLogUploader;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMForceCollectLogsEvent;

class SMCLogUploader implements ISMCLogUploader {
    private ISMCLogUploadCallback mLogUploadCallback;
    private ISMCConnectionManager mConnectionManager;
    private Context mContext;

    SMCLogUploader(ISMCConnectionManager connectionManager, Context context) {
        mConnectionManager = connectionManager;
        mContext = context;
    }

    /**
     * Request an upload of the log files when online
     */
    @Override
    public void uploadLogs() {
        // Passing false means a cellular connection goes to the upload branch instead of asking
        // the callback.
        uploadLogs(false);
    }

    void setLogUploadCallback(ISMCLogUploadCallback logUploadCallback) {
        mLogUploadCallback = logUploadCallback;
    }

    /**
     * setLogUploadCallback must be called first, because every branch calls the callback.
     */
    void uploadLogs(boolean ignoreDataSettings) {
        SMCConnectionState connectionState = mConnectionManager.getConnectionState();
        SMCNetwork activeNetwork = connectionState.getActiveNetwork();

        if (activeNetwork == null || connectionState.getConnectionStatusCode() != SMCStatusCode.ConnectionStatusCode.CONNECTED) {
            mLogUploadCallback.onUploadStatus(1, null);
        } else if (activeNetwork instanceof SMCMobileNetwork && ignoreDataSettings) {
            mLogUploadCallback.allowOverCellular(this);
        } else {
            mLogUploadCallback.onUploadStatus(0, null);
            String trigger = "connection";
            // Any activated state other than 2 labels the trigger as activation instead of
            // connection.
            if (ApplicationPrefs.getInstance(mContext).getAppActivatedState() != 2) {
                trigger = "activation";
            }
            EventCenter.getInstance().broadcast(new OMForceCollectLogsEvent(mLogUploadCallback, trigger, "FORCED"));
        }
    }
}
