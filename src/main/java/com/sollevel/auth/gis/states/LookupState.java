package com.sollevel.auth.gis.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.AuthenticateEvt;
import com.sollevel.auth.gis.events.LookupFailedEvt;
import com.sollevel.auth.gis.payload.LookupPayload;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.auth.gis.util.GISMessageType;
import com.sollevel.auth.gis.util.GISResponseCode;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.data.Config;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpHandler;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

/**
 * Base class for gateway lookup.
 *
 * In this class, any Http error results in a failure.
 */
public class LookupState extends GISState
{
    protected int mCurrentRedirectCount;

    protected String mProxyUrl;

    private String[] mTlsProtocols;

    private String mOriginatingServer;

    // Max Number of retries on 503 by default
    protected static int MAX_RETRIES = 5;
    private String mLastURL;

    public LookupState(StateMachine sm)
    {
        this("LookupState: ", sm);
    }

    public LookupState(String logTag, StateMachine sm)
    {
        super(logTag, sm);
    }

    /**
     * Upon entry, process the HttpResponse directly if one is passed in the payload.
     * Otherwise, start the lookup process.
     */
    @Override
    public void onEnter()
    {
        super.onEnter();
        
        // Per-entry state is reset here so that a re-entered state does not carry redirect counts,
        // the last URL or a proxy URL over from an earlier lookup.
        mCurrentRedirectCount = 0;
        mLastURL = "";
        // Only a default: startLookup always overwrites mOriginatingServer with the response URL
        // or the start URL.
        mOriginatingServer = Config.getInstance(mAppContext).getAmIOnUrl();
        mProxyUrl = "";
        startLookup((LookupPayload)getPayload());
    }

    /**
     * Start the lookup process. If a previous HttpResponse is provided, it is processed directly.
     * Otherwise, start the lookup process from the start URL.
     *
     * @param payload payload from a previous state
     */
    private void startLookup(LookupPayload payload)
    {
        HttpResponse responseData = payload.getHttpResonseData();

        mTlsProtocols = payload.getTLSProtocols();

        if (responseData != null) {
            mOriginatingServer = responseData.getURL();
            // A response handed in by a previous state skips the first request; its URL becomes
            // the originating server passed to AuthenticateEvt and used as the last-resort retry
            // URL.
            handleLookupSuccess(responseData);
        } else {
            mOriginatingServer = payload.getStartUrl();
            continueLookup(mOriginatingServer);
        }
    }

    protected void continueLookup(String url)
    {
        Log.i(TAG, CLASS_NAME, String.format("lookup URL: %s", url));

        super.getAccumulator().updateLeafAccumulator(new OMLeafAccumulator("GISRedirectCount", String.valueOf(mCurrentRedirectCount)));
        super.addLeafAccumulator(new OMLeafAccumulator("LookupURL", url));

        new HttpFactory().getApacheInstance(Constants.USER_AGENT, mTlsProtocols).sendHttpRequest(url, UserRequest.HTTP_GET,  null, new AsyncHttpHandler() {

            /**
             * Handle a successful HTTP response.
             * @param responseData
             */
            @Override
            public void onSuccess(HttpResponse responseData) {

                int httpStatusCode = responseData.getResponseCode();
                // Only 200 and 302 go on to GIS parsing; any other status is either retried as a
                // 503 or reported as failure GIS_REDIRECT_URL_ERROR.
                if ((httpStatusCode == 200) || (httpStatusCode == 302)) {
                    handleLookupSuccess(responseData);
                } else if (!handle503Error(responseData)) {
                    handleLookupFailed(responseData);
                }
            }

            /**
             * Handle a Http error
             *
             * @param responseData
             */
            @Override
            public void onError(HttpResponse responseData) {

                int httpStatusCode = responseData.getResponseCode();
                Log.e(TAG, CLASS_NAME, String.format("Http error. Code = %d", httpStatusCode));

                addGisResponseDataToLoginInfoAccumulator("lookup", responseData);
                // Assumes an error response always carries a throwable; a null one would throw
                // before the failure event is posted.
                addErrorTrace(String.valueOf(httpStatusCode), responseData.getThrowable().getMessage());

                // HTTPINTERFACE_SSL_ERROR is the trust/certificate failure case and maps to
                // SSL_ERROR; every other transport error maps to GIS_REDIRECT_URL_ERROR.
                // handleNoGISTagFailure applies the same mapping.
                if (httpStatusCode != OMHttpClient.HTTPINTERFACE_SSL_ERROR) {
                    // handle all non trust error
                    notifyLookupFailure(ErrorCode.GIS_REDIRECT_URL_ERROR);
                } else {
                    // handle trust error (e.g, cert error)
                    notifyLookupFailure(ErrorCode.SSL_ERROR);
                }
            }
        });

        // Set after the request is dispatched, not when its response arrives. getRetryUrl and the
        // empty-next-URL fallback in processProxyResponse read this as the URL of the request just
        // issued.
        mLastURL = url;
    }

    private void handleLookupSuccess(HttpResponse responseData)
    {
        addGisResponseDataToLoginInfoAccumulator("lookup", responseData);
        processHttpResponse(responseData);
    }

    private void handleLookupFailed(HttpResponse responseData)
    {
        int httpStatusCode = responseData.getResponseCode();
        Log.e(TAG, CLASS_NAME, String.format("GIS failure: HTTP code = %d",httpStatusCode));

        addErrorTrace(String.valueOf(responseData.getResponseCode()), responseData.getResponseBody());
        addGisResponseDataToLoginInfoAccumulator("lookup", responseData);
        notifyLookupFailure(ErrorCode.GIS_REDIRECT_URL_ERROR);
    }

    /**
     * Handle a failed lookup.
     *
     */
    protected void handleLookupFailed(HttpResponse responseData, int statusCode)
    {
        Log.e(TAG, CLASS_NAME, String.format("GIS failure: HTTP code = %d", responseData.getResponseCode()));

        addErrorTrace(String.valueOf(responseData.getResponseCode()), responseData.getResponseBody());

        addGisResponseDataToLoginInfoAccumulator("lookup", responseData);
        notifyLookupFailure(statusCode);
    }

    /**
     * A simple handler for when the response received is 503. The default behavior only logs an error.
     */
    protected void handle503Retry(HttpResponse responseData, String retryUrl)
    {
        // Default behavior. Do not retry on the 503
        Log.e(TAG, "Should never come here. Something is wrong!!");
    }

    /**
     * Notify if we failed to get the auth settings.
     */
    protected void notifyLookupFailure(int errorCode)
    {
        // The result is recorded before the event is posted, so listeners receive an accumulator
        // that already holds it.
        addAuthenticationResult(errorCode, "0");
        LookupFailedEvt evt = new LookupFailedEvt(errorCode);
        evt.setAccumulator(mAccumulator);
        super.postEvent(evt);
    }

    /**
     * Process a Http Response.
     *
     * @param responseData
     */
    protected void processHttpResponse(HttpResponse responseData)
    {
        String content = responseData.getResponseBody();
        Log.i(TAG, CLASS_NAME, "AP/Gateway response: ", Util.getLogFilteredString(content, 1));

        // A null message means the body had no GIS tags; the lookup then falls back to HTTP-level
        // handling (meta refresh, Location header, already-logged-in check).
        GISMessage msg = (new GisUtil(TAG)).getGISInfo(content);

        if (msg != null) {
            Log.i(TAG, CLASS_NAME, String.format("Parsed info: %s", msg.toString()));
            processGISInfo(msg, responseData);
        } else {
            addAuthDiscovery(responseData.getURL(), content);
            handleNoGisTags(responseData);
        }
    }

    /**
     * Process the parsed GIS message - next proxy url, or login url.
     *
     * @param msg the parsed message
     * @param responseData the http responsedata
     */
    private void processGISInfo(GISMessage msg, HttpResponse responseData)
    {
        super.addLeafAccumulator(new OMLeafAccumulator("GISMessage", msg.toString()));

        int msgType = msg.getMessageType();
        int msgCode = msg.getResponseCode();
        Log.i(TAG, CLASS_NAME, String.format("message type:%s, responseCode %s", msgType, msgCode));

        switch (msgType) {
            case GISMessageType.PROXY_DETECTED:
                switch (msgCode) {
                    case GISResponseCode.PROXY_DETECTED:
                        Log.logDiagInfoEx(TAG, CLASS_NAME, String.format("message type: PROXY_DETECTED, response code: %d",msgCode));
                        processProxyResponse(msg);
                        break;

                    case GISResponseCode.GATEWAY_ERROR:
                        Log.logDiagInfoEx(TAG, CLASS_NAME, String.format("message type: PROXY_DETECTED, response code: %d", msgCode));
                        notifyLookupFailure(ErrorCode.GIS_GATEWAY_ERROR);
                        break;

                    default:
                        Log.logDiagInfoEx(TAG, CLASS_NAME, String.format("unhandled GIS response code for message PROXY_DETECTED: %d",msgCode));
                        notifyLookupFailure(ErrorCode.GIS_PROTOCOL_ERROR);
                        break;
                }
                break;

            case GISMessageType.INITIAL_REDIRECT:
                switch (msgCode) {
                    // Response code NO_ERROR for INITIAL_REDIRECT is the only success path: it
                    // ends the lookup and hands the login URLs to authentication.
                    case GISResponseCode.NO_ERROR:
                        processFinalResponse(msg, responseData);
                        break;

                    case GISResponseCode.SERVER_DISABLED:
                        Log.logDiagInfoEx(TAG, CLASS_NAME, String.format("message type: INITIAL_REDIRECT, response code: %d", msgCode));
                        notifyLookupFailure(ErrorCode.GIS_SERVER_DISABLED);
                        break;

                    case GISResponseCode.GATEWAY_ERROR:
                        Log.logDiagInfoEx(TAG, CLASS_NAME, String.format("message type: INITIAL_REDIRECT, response code: %d", msgCode));
                        notifyLookupFailure(ErrorCode.GIS_GATEWAY_ERROR);
                        break;

                    default:
                        Log.logDiagInfoEx(TAG, CLASS_NAME, String.format("unhandled GIS response code during INITIAL_REDIRECT: %d",msgCode));
                        notifyLookupFailure(ErrorCode.GIS_PROTOCOL_ERROR);
                        break;
                }
                break;

            default:
                Log.logDiagInfoEx(TAG, CLASS_NAME, String.format("unhandled message type: %s", msgType));
                notifyLookupFailure(ErrorCode.GIS_PROTOCOL_ERROR);
                break;
        }
    }

    /**
     * Process the final response.
     *
     * @param msg the parsed GIS message
     */
    protected void processFinalResponse(GISMessage msg, HttpResponse responseData)
    {
        super.addLeafAccumulator(new OMLeafAccumulator("loginUrl", msg.getLoginURL()));
        super.addLeafAccumulator(new OMLeafAccumulator("locationId", msg.getAccessLocation()));
        super.addLeafAccumulator(new OMLeafAccumulator("locationDescription", msg.getLocationName()));

        LookupPayload payload = (LookupPayload)getPayload();

        AuthenticateEvt evt = new AuthenticateEvt(
                mOriginatingServer,
                msg.getLoginURL(),
                msg.getAbortLoginURL(),
                mTlsProtocols,
                payload.getAllowedInSecureLogin()
                );
        evt.setAccumulator(mAccumulator);
        super.postEvent(evt);
    }

    /**
     * Process the response from a proxy.
     *
     * @param message
     */
    private void processProxyResponse(GISMessage message)
    {
        // The delay the proxy requests is applied before the next URL is fetched.
        super.handleDelay(message.getDelay());

        String url = message.getNextURL();
        Log.logDiagInfoEx(TAG, CLASS_NAME, "processing next url from proxy: ", StringUtil.isNullOrEmpty(url) ? "empty next url" : url);

        // Take the URL of last request if the url from AP is empty.
        if (StringUtil.isNullOrEmpty(url)) {
        	// An empty next URL from the proxy makes the lookup re-request the last URL, so a
        	// proxy that keeps answering this way keeps the lookup looping.
        	url = mLastURL;
        }

        OMAccumulator accumulator = new OMAccumulator("AuthLoginURLTrace");
        accumulator.addLeafAccumulator(new OMLeafAccumulator("URL", url));
        super.addAccumulator(accumulator);

        mProxyUrl = url;

        Log.i(TAG, String.format("Proxy URL = %s", mProxyUrl));

        continueLookup(url);
    }

    /**
     * Called when there are no gis tags detected. We'll check for redirects and if so, continue.
     * If not, we've hit an error condition.
     *
     * @param responseData
     */
    protected void handleNoGisTags(HttpResponse responseData)
    {
        int httpStatusCode = responseData.getResponseCode();

        String metaRefreshURL;

        switch (httpStatusCode) {
            case 200:
                // first check whether we are already logged in
                String body = responseData.getResponseBody();
                String amionresponse = ((LookupPayload) super.getPayload()).getAmIOnresponse();

                // An empty expected response is skipped so that it cannot count as already logged
                // in. This check runs before the meta-refresh search, so a matching page ends the
                // lookup with success GIS_ALREADY_LOGGED_IN.
                if (!StringUtil.isNullOrEmpty(amionresponse) && body != null && body.contains(amionresponse)) {
                    // broadcast success
                    Log.logDiagInfoEx(TAG, CLASS_NAME, "GIS already logged in");
                    AuthSuccessEvt evt = new AuthSuccessEvt(null, ErrorCode.GIS_ALREADY_LOGGED_IN, null);
                    evt.setAccumulator(mAccumulator);
                    super.postEvent(evt);
                    return;
                }
                metaRefreshURL = new GisUtil(TAG).getMetarefreshURL(responseData.getResponseBody());

                if (StringUtil.isNullOrEmpty(metaRefreshURL)) {
                	// Check empty first and then check 503 error
                	if (StringUtil.isNullOrEmpty(responseData.getResponseBody())) {
                		Log.logDiagInfoEx(TAG, CLASS_NAME, "Error: Empty page.");
                		notifyLookupFailure(ErrorCode.GIS_EMPTY_RESPONSE_BODY);
                		return;
                	}
                	
                    if (handle503Error(responseData)) {
                    	return;
                    }
                    
                    Log.logDiagInfoEx(TAG, CLASS_NAME, "Error: no gis tags found");
                    notifyLookupFailure(ErrorCode.GIS_LOCATION_NOT_GIS_CAPABLE);
                    return;
                }

                // meta refresh redirects count toward the same maximum as 302 redirects
                if (++mCurrentRedirectCount > Constants.MAX_GIS_REDIRECT_COUNT) {
                    Log.logDiagInfoEx(TAG, CLASS_NAME, "GIS failure, redirect count exceeded!!!");
                    notifyLookupFailure(ErrorCode.GIS_MAX_REDIRECT_EXCEEDED);
                    return;
                }

                Log.i(TAG, CLASS_NAME, "got metarefresh URL: " + metaRefreshURL);
                break;

            case 302:
                // check if number of redirects exceed the max
                if (++mCurrentRedirectCount > Constants.MAX_GIS_REDIRECT_COUNT) {
                    Log.logDiagInfoEx(TAG, CLASS_NAME, "GIS failure, redirect count exceeded!!!");
                    notifyLookupFailure(ErrorCode.GIS_MAX_REDIRECT_EXCEEDED);
                    return;
                }

                // Get the redirect URL from HTTP header
                metaRefreshURL = (new GisUtil(TAG)).getRedirectURL(responseData);
                // A 302 with no usable Location header may still be a 503-style page; otherwise it
                // fails with GIS_NO_REDIRECT_URL.
                if (StringUtil.isNullOrEmpty(metaRefreshURL)) {
                    if (handle503Error(responseData)) {
                    	return;
                    }
                    Log.logDiagInfoEx(TAG, CLASS_NAME, "Error: 302 Location header not found");
                    notifyLookupFailure(ErrorCode.GIS_NO_REDIRECT_URL);
                    return;
                }
                Log.i(TAG, CLASS_NAME, "got redirect URL: " + metaRefreshURL);
                break;
            // No break here on purpose: when handle503Error returns false, control falls through
            // to default and the 503 is reported as an unhandled status code.
            case 503:
                if (handle503Error(responseData)) {
                    return;
            	}
            default:
                handleNoGISTagFailure(responseData, httpStatusCode);
                return;
        }

        continueLookup(metaRefreshURL);
    }

    private void handleNoGISTagFailure(HttpResponse responseData, int httpStatusCode) {

        int errorCode = ErrorCode.GIS_REDIRECT_URL_ERROR;
        if (httpStatusCode == OMHttpClient.HTTPINTERFACE_SSL_ERROR) {
            errorCode = ErrorCode.SSL_ERROR;
        }

        Log.logDiagInfoEx(TAG, CLASS_NAME, String.format("unhandled Http status code: %d", httpStatusCode));

        super.addErrorTrace(String.valueOf(httpStatusCode), responseData
                .getResponseBody());
        notifyLookupFailure(errorCode);
    }

    /**
     * Returns true only when a subclass enables 503 handling and recognizes the response; the
     * retry itself is then left to handle503Retry. Callers must stop processing on true and report
     * failure on false.
     */
    private boolean handle503Error(HttpResponse response) {
        // If the response contains 503 and the client can handle 503s,
        // then retry on the last retryable URL
        if (!canHandle503Errors() || !responseContains503(response)) {
            // With the defaults below this path is always taken, so the base class never retries
            // and a 503 ends in failure.
            Log.i(TAG, CLASS_NAME, "Will not handle 503");
            return false;
        }
        Log.i(TAG, CLASS_NAME, "Handling 503 error for response : ",
                response.getResponseBody());
        handle503Retry(response, getRetryUrl(response));
        return true;
    }

    private String getRetryUrl(HttpResponse responseData) {
        // Assumes responseData.getURL() is non-null; a null URL here would throw. mProxyUrl is ""
        // after onEnter, so this branch matches only once a proxy URL has been recorded.
        if (mProxyUrl != null && responseData.getURL().equals(mProxyUrl)) {
            return mProxyUrl;
        } else if (!StringUtil.isNullOrEmpty(mLastURL)) {
            return mLastURL;
        } else {
        	// fall back to the originating server with fewer retries
        	MAX_RETRIES = 2;
            return mOriginatingServer;
        }
    }

	/**
	 * Subclasses return true together with overriding responseContains503 and handle503Retry to
	 * enable 503 retries.
	 */
	protected boolean canHandle503Errors() {
		return false;
	}

	protected boolean responseContains503(HttpResponse response) {
		return false;
	}
}
