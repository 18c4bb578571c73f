/*
 * Declares the callback through which an HTTP request's result, echoed parameters and attempt
 * counts are delivered.
 */
package com.sollevel.oaa;

public interface IHttpCallback {
    public void onResponse(String result, String responseBody, String sessionId, String requestParams, int requestId, int currentAttempt, int maxAttempts);
}
