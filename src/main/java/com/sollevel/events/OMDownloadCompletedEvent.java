/*
 * Reports a finished download by directory, file name and content type, plus flags for completion
 * and for the blacklist database type; values are set in the constructor and read through getters.
 */
package com.sollevel.events;

public class OMDownloadCompletedEvent extends OMEvent {
    
    /**
     * Fields are package-private and not final, so other classes in com.sollevel.events can change
     * them after construction.
     */
    String mDirectory;
    String mFileName;
    String mContentType;
    boolean mDownloadCompleted;
    boolean mIsDBTypeBlacklist;
    
    /**
     * Both booleans are positional, so swapping isDownloadCompleted and isDbTypeBlackList at a
     * call site still compiles but reverses what isdownloadCompleted and isBlacklist return.
     */
    public OMDownloadCompletedEvent(String directory, String fileName,  String contentType, boolean isDownloadCompleted, boolean isDbTypeBlackList) {
        mDirectory = directory;
        mFileName = fileName;
        mContentType = contentType;
        mDownloadCompleted =isDownloadCompleted;
        mIsDBTypeBlacklist = isDbTypeBlackList;
    }
    public String getDirectory() {
        return mDirectory;
    }
    public String getFileName() {
        return mFileName;
    }
    public String getContentType() {
        return mContentType;
    }
    public boolean isdownloadCompleted() {
      return mDownloadCompleted;
    }
    
    public boolean isBlacklist() {
        return mIsDBTypeBlacklist;
    }
}
