package com.sollevel.net.http;

import com.sollevel.http.UserRequest;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings shared by the engine's HTTP clients (timeouts in milliseconds, redirects), the headers
 * of the last response, and the hand-over of a finished request to an AsyncHttpHandler.
 */
public abstract class BaseHttpClient
{
    /**
     * The defaults are 30000 ms (30 s) each. Redirects are not followed unless enabled.
     */
    protected int mConnectTimeOut = 30000;
    protected int mReadTimeOut = 30000;
    protected boolean mIsFollowHttpRedirects = false;
    /**
     * Null leaves both the header fields and the Apache headers of the response unset.
     */
    protected Header[] mResponseHeader;
    protected AsyncHttpHandler mAsyncHttpHandler;

    public abstract int getStatusCode();

    public abstract String getResponseData();

    public abstract String getTargetUri();

    public abstract String getExceptionMessage();

    public void setConnectTimeout(int timeOutMillis)
    {
        mConnectTimeOut = timeOutMillis;
    }

    public void setReadTimeout(int timeOutMillis)
    {
        mReadTimeOut = timeOutMillis;
    }

    public void setFollowHttpRedirects(boolean follow)
    {
        mIsFollowHttpRedirects = follow;
    }

    public void setHandler(AsyncHttpHandler handler)
    {
        mAsyncHttpHandler = handler;
    }

    /**
     * The response to the request just finished, as this client holds it: status code, body,
     * final URL, headers, and the exception message when the status is negative (no response).
     */
    public HttpResponse getHttpResponse(UserRequest request)
    {
        HttpResponse response = new HttpResponse(request.getRequestUrl());
        response.setRequestId(request.getRequestId());
        response.setResponseCode(getStatusCode());
        response.setResponseBody(getResponseData());
        response.setTargetUri(getTargetUri());
        if (mResponseHeader != null)
        {
            // Repeated names are merged in arrival order. For example, two Set-Cookie headers a
            // and b give "Set-Cookie" → [a, b].
            Map<String, List<String>> fields = new LinkedHashMap<>();
            for (Header header : mResponseHeader)
            {
                List<String> values = fields.get(header.getName());
                if (values == null)
                {
                    values = new ArrayList<>();
                    fields.put(header.getName(), values);
                }
                values.add(header.getValue());
            }
            response.setHeaderFields(fields);
            response.setApacheHeaders(mResponseHeader);
        }
        // Zero counts as no response as well, not only negative codes.
        if (getStatusCode() <= 0)
        {
            response.setThrowable(new Throwable(getExceptionMessage()));
        }
        return response;
    }

    /**
     * Passes the finished request to the handler: onSuccess when the server answered, onError
     * (with the exception message) when the client reported a negative status.
     */
    protected void onResponsehandler(UserRequest request)
    {
        // The field is read once, so a setHandler between the check and the call cannot clear it.
        AsyncHttpHandler handler = mAsyncHttpHandler;
        if (handler == null)
        {
            // With no handler the result is dropped.
            return;
        }
        HttpResponse response = getHttpResponse(request);
        // A throwable is present exactly when the status was zero or below.
        if (response.getThrowable() != null)
        {
            handler.onError(response);
        }
        else
        {
            handler.onSuccess(response);
        }
    }
}
