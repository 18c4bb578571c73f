package com.sollevel.net.http;

/**
 * Callback for asynchronous HTTP responses
 */
public interface AsyncHttpCallback
{
    /**
     * Receives the response once the asynchronous request completes.
     */
    public void onResponse(HttpResponse httpResponse);
}
