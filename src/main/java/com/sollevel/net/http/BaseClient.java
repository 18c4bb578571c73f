package com.sollevel.net.http;

/**
 * An HTTP client making GET and POST requests, synchronously or with a callback.
 */
public interface BaseClient
{
    /**
     * The async variants return at once, and the result arrives through the callback.
     */
    void getAsync(int id, String url, String userAgent, AsyncHttpCallback callback);

    void getAsync(String url, String userAgent, AsyncHttpCallback callback);

    void getAsync(String url, String userAgent, HttpHeaders headers, AsyncHttpCallback callback);

    void getAsync(int id, String url, String userAgent, HttpHeaders headers, AsyncHttpCallback callback);

    /**
     * The sync variants block the calling thread until there is a response or a failure.
     */
    HttpResponse getSync(String url);

    HttpResponse getSync(int id, String url);

    HttpResponse getSync(int id, String url, String userAgent, HttpHeaders headers);

    void postAsync(int id, String url, String postParam, String mediaType, String userAgent,
            HttpHeaders headers, AsyncHttpCallback callback);

    HttpResponse postSync(int id, String url, String postParam, String mediaType, String userAgent,
            HttpHeaders headers);
}
