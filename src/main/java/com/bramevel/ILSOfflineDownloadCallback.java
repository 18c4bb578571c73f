package com.bramevel;

import com.bramevel.db.entity.LSOfflineLocationEntity;

/**
 * Status codes: 110 already saved, 111 started, 112 saved, 113 failed, 114 limit reached,
 * 102 locality not found.
 */
public interface ILSOfflineDownloadCallback {
    /**
     * Check status before relying on savedLocation.
     */
    void onDownloadStatus(int status, LSOfflineLocationEntity savedLocation);
}
