/*
 * Holds one queued HTTP request: its event type, URL, method, body (a file or post data), sequence
 * id, creation time, retry count and sync flag. The int constants name the allowed values, and
 * nothing here checks that a passed code is one of them.
 */
package com.sollevel.http;

import java.io.File;

public class UserRequest {
    /**
     * Scheme codes; no field in this class stores a scheme.
     */
    public final static int SCHEME_NONE = 0;
    public final static int SCHEME_HTTP = 1;
    public final static int SCHEME_HTTPS = 2;

    /**
     * Method codes kept in requestMethod; HTTP_NONE is both the field default and the value
     * remove() sets.
     */
    public final static int HTTP_GET = 0;
    public final static int HTTP_POST = 1;
    public final static int HTTP_HEAD = 2;
    public final static int HTTP_PUT = 3;
    public final static int HTTP_NONE = 4;

    /**
     * Codes passed as requestType; the numbering doesn't follow declaration order, since
     * STOP_EVENT is 0 and REQUEST_EVENT is 1.
     */
    public final static int REQUEST_EVENT = 1;
    public final static int STOP_EVENT = 0;
    public final static int EXIT_EVENT = 2;
    private File mFile;

    /**
     * File-body form: postData keeps its null default, so getPostData() returns null for requests
     * built here.
     */
    public UserRequest(int requestType, String requestUrl,
                       int requestMethod, File file, int seqNum, boolean sync) {
        this.requestType = requestType;
        this.requestUrl = requestUrl;
        this.requestMethod = requestMethod;
        this.mFile = file;
        this.requestId = seqNum;
        // Stamped at construction, so getTS() reports creation time, not send time.
        this.timeStamp = System.currentTimeMillis();
        this.retryCount = 0;
        this.sync = sync;
    }

    /**
     * String-body form: mFile is never assigned and stays null.
     */
    public UserRequest(int requestType, String requestUrl,
                       int requestMethod, String postData, int seqNum, boolean sync) {
        this.requestType = requestType;
        this.requestUrl = requestUrl;
        this.requestMethod = requestMethod;
        this.postData = postData;
        this.requestId = seqNum;
        this.timeStamp = System.currentTimeMillis();
        this.retryCount = 0;
        this.sync = sync;
    }


    public int getRequestType() {
        return this.requestType;
    }

    public String getRequestUrl() {
        return this.requestUrl;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Blanks the request in place: method becomes HTTP_NONE and the URL null, while id, body,
     * timestamp and retry count keep their values.
     */
    public void remove() {
        this.requestMethod = HTTP_NONE;
        this.requestUrl = null;
    }

    public String getPostData() {
        return postData;
    }

    public long getTS() {
        return timeStamp;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Unbounded; any retry limit has to be checked through getRetryCount().
     */
    public void incrementRetryCount() {
        retryCount++;
    }

    public boolean getSync() {
        return sync;
    }

    public File getFile () {
        return mFile;
    }

    /**
     * Field initializers run before a constructor body, so these defaults only survive for fields
     * a constructor skips.
     */
    private int requestType;
    private String requestUrl = null;
    private int requestMethod = HTTP_NONE;
    private int requestId = 0;
    private String postData = null;
    private long timeStamp;
    private int retryCount;
    private boolean sync = false;
}
