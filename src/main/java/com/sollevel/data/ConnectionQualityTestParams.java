/*
 * Carries one test's type, its maximum download and upload times, its transfer sizes in bytes and
 * an optional download resource, all read back through getters.
 */
package com.sollevel.data;

public  class ConnectionQualityTestParams
{
    private ConnectionsProfilerXml.TestType mType;
    private long            mMaxDownloadTime;     //max time to allow a download resource to be downloaded.
    private long            mMaxUploadTime;
    private int             mDownloadSizeBytes;
    private int             mUploadSizeBytes;
    private String          mResource;

    /**
     * Leaves both sizes at 0 and the resource null; use the five-argument form when sizes are
     * needed.
     */
    public ConnectionQualityTestParams(ConnectionsProfilerXml.TestType type, long downloadTime, long uploadTime) {
        mType = type;
        mMaxDownloadTime = downloadTime;
        mMaxUploadTime = uploadTime;
    }

    /**
     * Sizes are stored as given, with no range check, and the resource still has to be set through
     * setDownloadResource.
     */
    public ConnectionQualityTestParams(ConnectionsProfilerXml.TestType type, long downloadTime, long uploadTime, int downloadResourceSize, int uploadSize) {
        mType = type;
        mMaxDownloadTime = downloadTime;
        mMaxUploadTime = uploadTime;
        mDownloadSizeBytes = downloadResourceSize;
        mUploadSizeBytes = uploadSize;
    }
    public void setDownloadResource(String resource) {
        mResource = resource;
    }

    //getters
    public ConnectionsProfilerXml.TestType getType() {
        return mType;
    }
    /**
     * Returns the maximum download time given to the constructor, in whatever unit the caller
     * passed.
     */
    public long getDownloadTimeout() {
        return mMaxDownloadTime;
    }
    public long getUploadTimeout() {
        return mMaxUploadTime;
    }
    public int getDownloadSize() {
        return mDownloadSizeBytes;
    }
    public int getUploadSize() {
        return mUploadSizeBytes;
    }
    public String getDownloadResource() {
        return mResource;
    }
}
