package com.sollevel.net.http;

import com.sollevel.http.OMHttpClient;

/**
 * Hands out the engine's HTTP clients.
 */
public class HttpFactory
{
    /**
     * Each call returns a new builder.
     */
    public static IpassHttpClient.IpassHttpClientBuilder getIpassHttpClientBuilder()
    {
        return new IpassHttpClient.IpassHttpClientBuilder();
    }

    /**
     * An Apache-based client sending the given user agent; results go to the AsyncHttpHandler
     * passed with each request.
     */
    public OMHttpClient getApacheInstance(String userAgent)
    {
        // Each call creates a new client, so nothing is shared between callers.
        return new OMHttpClient(null, userAgent);
    }

    /**
     * protocols are passed to the client unchanged.
     */
    public OMHttpClient getApacheInstance(String userAgent, String[] protocols)
    {
        return new OMHttpClient(null, userAgent, protocols);
    }

    /**
     * A new client each time, with header conversion off until set.
     */
    public AsyncHttpClient getURLConnectionInstance()
    {
        return new AsyncHttpClient();
    }
}
