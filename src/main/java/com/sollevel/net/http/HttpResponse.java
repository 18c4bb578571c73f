package com.sollevel.net.http;

import org.apache.http.Header;

import java.util.List;
import java.util.Map;

/**
 * Result of one HTTP request: the URL asked for, the status code and body received, the
 * response headers, and the error (throwable) when no response came.
 */
public class HttpResponse
{
    private final String mUrl;
    /**
     * Stays -1 unless setRequestId is called. AsyncHttpClient never sets it.
     */
    private int mRequestId = -1;
    /**
     * Stays 0 when the request failed before any status arrived.
     */
    private int mResponseCode;
    private String mResponseBody;
    private Throwable mThrowable;
    private Map<String, List<String>> mHeaderFields;
    private Header[] mApacheHeaders;
    private String mTargetUri;

    public HttpResponse(String url)
    {
        mUrl = url;
    }

    public String getURL()
    {
        return mUrl;
    }

    public int getRequestId()
    {
        return mRequestId;
    }

    public void setRequestId(int requestId)
    {
        mRequestId = requestId;
    }

    public int getResponseCode()
    {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode)
    {
        mResponseCode = responseCode;
    }

    public String getResponseBody()
    {
        return mResponseBody;
    }

    public void setResponseBody(String responseBody)
    {
        mResponseBody = responseBody;
    }

    public Throwable getThrowable()
    {
        return mThrowable;
    }

    public void setThrowable(Throwable throwable)
    {
        mThrowable = throwable;
    }

    public Map<String, List<String>> getHeaderFields()
    {
        return mHeaderFields;
    }

    public void setHeaderFields(Map<String, List<String>> headerFields)
    {
        mHeaderFields = headerFields;
    }

    /**
     * The headers as Apache headers; set only by a client told to convert them.
     */
    public Header[] getApacheHeaders()
    {
        return mApacheHeaders;
    }

    /**
     * Package-private: only classes of this package set the headers.
     */
    void setApacheHeaders(Header[] headers)
    {
        mApacheHeaders = headers;
    }

    /**
     * The URL the request finally reached, after redirects.
     */
    public String getTargetUri()
    {
        return mTargetUri;
    }

    void setTargetUri(String targetUri)
    {
        mTargetUri = targetUri;
    }

    /**
     * True when the server answered, whatever its status code; false when the request failed.
     */
    public boolean isSuccess()
    {
        // For example, 404 with no throwable gives true, and code 0 gives false even without a
        // throwable.
        return mThrowable == null && mResponseCode > 0;
    }

    @Override
    public String toString()
    {
        // Contains the whole body and every header, so it can be long.
        return "HttpResponse{url=" + mUrl + ", requestId=" + mRequestId + ", code=" + mResponseCode
                + ", headers=" + mHeaderFields + ", body=" + mResponseBody
                + (mThrowable != null ? ", error=" + mThrowable.getMessage() : "") + "}";
    }
}
