package com.sollevel.update;

/**
 * Implement to receive notification from the download process.
 *
 */
public interface DownloadCallback {
    /**
     * Result passed to onDownloadStatusNotify. Implementers should handle all three values.
     */
    enum DownloadResult {
        DOWNLOAD_SUCCESSFUL,
        DOWNLOAD_FAILED,
        DOWNLOAD_INTERNAL_ERROR
    }

    /**
     * Callback for the download status.
     * @param result of download
     */
    public void onDownloadStatusNotify(DownloadResult result);
}
