/*
 * Posts a JSON body in a blocking call and turns the reply into an OAA status for an
 * IHttpCallback. sendHttpRequestSync first writes the request details into instance fields, then
 * posts, then passes the response to handleResponse. handleResponse reads those same fields back
 * to call the callback. Each call overwrites the fields, so one instance keeps only the latest
 * request's values. The caller also gets the raw HttpResponse back.
 */
package com.sollevel.oaa.http;

import com.google.gson.Gson;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.HttpHeaders;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.net.http.IpassHttpClient;
import com.sollevel.oaa.IHttpCallback;
import com.sollevel.oaa.data.OAAResponse;
import com.sollevel.oaa.util.OAAConstants;

import java.net.HttpURLConnection;

/*
 * This class uses the Ipass Http client to do a synchronous Http call. It also
 * translates the http status codes such as 500 internal server error and -1
 * timeout into an OAA status. For a 500 internal server error the status is
 * set to oaaUnknown, while for a timeout, where no response comes back from
 * the server, the status is set to oaaTimeout.
 *
 */
public class IpassHttpClientHelper {

    private static final String TAG = "SMC.OAA";

    /**
     * The response code the client reports when no reply arrives, which is not a real HTTP status.
     */
    private static final int HTTP_TIMEOUT_ERROR = -1;

    /**
     * These hold the current request only, so the callback can report them; they are not needed to
     * send it.
     */
    private int mRequestId;
    private int mRetryCount;
    private int mRetryLimit;
    private String mPostData;
    private String mSessionId;
    private HttpHeaders mHttpHeaders;
    private String mUserAgent;

    private IHttpCallback mCallback;

    public IpassHttpClientHelper(String userAgent, HttpHeaders httpHeaders, IHttpCallback httpCallback) {
        mHttpHeaders = httpHeaders;
        mUserAgent = userAgent;
        mCallback = httpCallback;
    }

    public HttpResponse sendHttpRequestSync(String sessionId, String uri, String json, int requestId, int retryCount,
                                            int retryLimit, int timeOutSec) {

        mSessionId = sessionId;
        mRequestId = requestId;
        mRetryCount = retryCount;
        mRetryLimit = retryLimit;
        mPostData = json;

        // A new client is built for every call. The timeout is passed in seconds, and request and
        // response logging are turned off.
        IpassHttpClient httpClient = new IpassHttpClient.IpassHttpClientBuilder()
                .setConnectionTimeout(timeOutSec)
                .setLogRequest(false)
                .setLogResponse(false)
                .createUnsafeIpassHttpClient();

        HttpResponse httpResponse = httpClient.postSync(requestId, uri, json, "application/json", mUserAgent, mHttpHeaders);
        Log.i(TAG, new Object[]{"Response from HTTP", httpResponse.getResponseBody()});
        handleResponse(httpResponse);

        return httpResponse;
    }

    private void handleResponse(HttpResponse httpResponse) {
        int statusCode = httpResponse.getResponseCode();
        // Only a timeout, 200 and 500 reach the callback. A 401 or any other code is logged, and
        // the callback is never invoked.
        switch (statusCode) {
            case HTTP_TIMEOUT_ERROR:
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                handleResponse(statusCode, httpResponse.getResponseBody(), mSessionId, mPostData, mRequestId, mRetryCount,
                               mRetryLimit);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                Log.e(TAG, new Object[]{"API key not available in the request"});
                break;
            default:
                Log.e(TAG, new Object[]{"Failed due to error:", httpResponse});
                break;
        }
    }

    private void handleResponse(int statusCode, String response, String sessionId, String postData, int requestId,
                                int retryCount, int retryLimit) {

        // For a null body Gson returns null, so status and message stay null. For a 200 with an
        // empty body, the callback therefore gets a null status.
        OAAResponse oaaResponse = new Gson().fromJson(response, OAAResponse.class);
        String oaaStatus = null;
        String oaaMessage = null;
        if (oaaResponse != null) {
            oaaStatus = oaaResponse.getStatus();
            oaaMessage = oaaResponse.getMessage();
        }

        // The HTTP outcome overrides any status parsed from the body. For example, a 500 with body
        // status "accept" is still reported as oaaUnknown, but its message is kept.
        if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            Log.e(TAG, new Object[]{"Server error", sessionId});
            oaaStatus = OAAConstants.OAA_UNKNOWN;
        } else if (statusCode == HTTP_TIMEOUT_ERROR) {
            Log.e(TAG, new Object[]{"Timeout on session ID", sessionId});
            oaaStatus = OAAConstants.OAA_TIMEOUT;
        }

        // Without a callback, the response is parsed and then dropped.
        if (mCallback != null) {
            mCallback.onResponse( oaaStatus, oaaMessage, sessionId, postData, requestId, retryCount, retryLimit);
        }
    }

}
