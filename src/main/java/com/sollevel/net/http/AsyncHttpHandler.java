package com.sollevel.net.http;

/**
 * Receives the result of an asynchronous request: onSuccess when the server answered (any status
 * code), onError when the request failed.
 */
public abstract class AsyncHttpHandler
{
    /**
     * Also called for 4xx and 5xx, so check the code before using the body.
     */
    public abstract void onSuccess(HttpResponse httpResponse);

    public abstract void onError(HttpResponse httpResponse);
}
