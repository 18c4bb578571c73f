/*
 * Checks whether a newly joined Wi-Fi network gives real internet access. It fetches a configured
 * test URL asynchronously, compares the body with the expected response, and posts the event that
 * picks the next connection step. onEnter reads the payload and the per-SSID timeout and redirect
 * policies. startAmIOnTest then either posts a suspended event while dozing or sends the request
 * through OMHttpClientHelper. Its callback routes a 200 to postConnectionEvent, other positive
 * statuses to postAuthEvent, and errors or timeouts to handleAmIOnFailure, which retries through
 * retryAmIOnTest until the attempt budget is spent. Callbacks check isCurrentState so a late
 * response does not act on a state the machine has left, and each attempt is recorded as a trace
 * in the accumulator.
 */
package com.sollevel.conn.states;

import android.content.Context;
import android.location.Location;
import android.net.Network;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.cmpolicy.AutoRedirectPolicy;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.cmpolicy.TimeoutPolicy;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.conn.database.LoginHistoryDbCreator;
import com.sollevel.conn.database.dao.LoginHistoryDao;
import com.sollevel.conn.database.entity.LoginHistory;
import com.sollevel.conn.events.AmIOnFailureEvent;
import com.sollevel.conn.events.NetworkAccessSuspendedEvent;
import com.sollevel.conn.events.PreAuthEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.extras.WifiConnectedExtras;
import com.sollevel.conn.payload.AmIOnResult;
import com.sollevel.conn.payload.TestAmIOnPayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.RecentConnectionRecord;
import com.sollevel.database.RecentConnectionHelper;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpCallback;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.osplugin.location.LocationUtil;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;

import javax.net.SocketFactory;

/**
 * TestAmIOnState is the state in which Sniff server (AmIOn) is queried to determine if the
 * device can access a web page.
 *
 * When the sniff test succeeds, a connected event is posted and evaluate is called.
 */

public class TestAmIOnState extends ConnectionState
{
    private AmIOnEntry mAmIOnEntry; // The configured AmIOn entry currently being tested.
    private List<AmIOnEntry> mAmIOnUrlList; // The amION URL list used for verification.
    /**
     * Read from the auto-redirect policy in onEnter. It becomes the HTTP client's follow-redirects
     * setting, and its inverse is logged as manualRedirect in each trace.
     */
    private Boolean mAutoRedirectEnabled = false;
    /**
     * AM_I_ON timeout policy for the SSID, or null when none is configured. When null, the default
     * first timeout and a budget of three attempts apply.
     */
    private TimeoutPolicy.Timeout mTimeout;
    /**
     * Supplies per-retry timeouts from the policy. handleAmIOnFailure draws from it first, and
     * counts against mMaxAmIOnCount only once it is null or exhausted.
     */
    private Iterator<Integer> mRetryTimeoutIterator;
    /**
     * One-based number of the current attempt. It is reset to 1 in onEnter and raised by one on
     * every handled failure.
     */
    private int mAmIOnTestCounter;
    /**
     * Attempt budget: 3 by default, or the policy's retry attempts when a policy exists.
     */
    private int mMaxAmIOnCount;
    /**
     * Position in mAmIOnUrlList of the entry last picked; testConnection(int) advances it before
     * each pick.
     */
    private int mAmIOnIndex;
    private long mAmIOnStartTime;
    /**
     * Trace for the request in flight. It is replaced on every request and attached to the state's
     * accumulator only when endAmIOnTrace runs.
     */
    private OMAccumulator mAmIOnTraceAccumulator;

    /**
     * Compared with the network SSID in retryAmIOnTest. On a match, retries go to the fixed URL in
     * the next constant instead of the configured list.
     */
    private static final String BEZEQ_FREE_SSID = "Bezeq Free";
    private static final String BEZEQ_CAPTIVE_URL = "https://pwcaptive.bezeq.co.il/";
    /**
     * Lower bound for the first attempt's timeout; a smaller policy default is raised to this
     * value.
     */
    private static final int DEFAULT_AMION_ATTEMPT1_TIMEOUT_VAL = 20;
    /**
     * Lower bound for every retry timeout. It is also the retry timeout used when no policy
     * iterator supplies one.
     */
    private static final int DEFAULT_AMION_ATTEMPT2_TIMEOUT_VAL = 20;
    /**
     * Passed as the last argument to every LocationUtil.isWithinVicinity check in getOverrideData,
     * together with the payload's non-portal vicinity.
     */
    private static final double DEFAULT_NON_PORTAL_DETECTION_RANGE = 74000;

    /**
     * Registers under the name TestAmIOnState with the owning state machine; all work starts in
     * onEnter.
     */
    public TestAmIOnState (ConnectionManagerSM connMgrSM) {
        super("TestAmIOnState", connMgrSM);
    }

    /**
     * onEnter will call broadcastConnectionEvent to be able to send update to the UI.
     *
     * @return nothing.
     */
    @Override
	public void onEnter () {
        int timeoutValue = DEFAULT_AMION_ATTEMPT1_TIMEOUT_VAL;
        super.onEnter();

        TestAmIOnPayload testAmIOnPayload = (TestAmIOnPayload) super.getPayload();
        // Without a payload, no request is sent and no event is posted from this state.
        if (testAmIOnPayload == null) {
            Log.e(TAG, "received null payload in TestAmIOnState");
            return;
        }
        
        // if retry connection, need to set connection accumulator info again
        if (testAmIOnPayload.isRetry()) 
        { 
        	setConnectionInfo(testAmIOnPayload);
        }
        
        // Wall-clock start of the test. onExit adds the matching AmIOnEndMillis.
        super.addLeafAccumulator(new OMLeafAccumulator("AmIOnStartMillis", 
        		Long.toString(System.currentTimeMillis())));

        WiFiNetwork wifiNetwork = (WiFiNetwork) testAmIOnPayload.getNetwork();
        broadcastConnectionEvent(EnumConnectionStatus.CHECKING_CONNECTVITY, wifiNetwork);
        // Resets all retry bookkeeping (no policy iterator, budget 3, index 0, counter 1) so
        // nothing carries over from an earlier visit to this state.
        mRetryTimeoutIterator = null;
        mMaxAmIOnCount = 3;
        mAmIOnIndex = 0;
        mAmIOnTestCounter = 1;

        // The payload's list is used directly. An empty list makes the first testConnection post a
        // failure event without sending a request.
        mAmIOnUrlList = testAmIOnPayload.getAmIOnUrlList();

        mAmIOnStartTime = System.nanoTime();

        // Set am-i-on timeouts.
        mTimeout = CMPolicyManager.getInstance().getTimeout(
                wifiNetwork.mSsid, TimeoutPolicy.Type.AM_I_ON);

        // With a policy, its default timeout replaces the first-attempt value, raised to at least
        // 20, and its retry count and retry timeouts replace the defaults. Example: a policy
        // default of 10 gives a first timeout of 20, while 30 stays 30.
        if (mTimeout != null)
        {
            int timeout = mTimeout.getDefaultTimeout();
            if(timeout < DEFAULT_AMION_ATTEMPT1_TIMEOUT_VAL)
            {
                timeout = DEFAULT_AMION_ATTEMPT1_TIMEOUT_VAL;
            }
            timeoutValue = timeout;

            mMaxAmIOnCount = mTimeout.getRetryAttempts();
            mRetryTimeoutIterator = mTimeout.getRetryAttemptsIterator();
        }
        // Looked up per SSID like the timeout. It must be set before startAmIOnTest, because the
        // request builder reads it.
        mAutoRedirectEnabled = CMPolicyManager.getInstance().
                isAutoRedirectEnabled(wifiNetwork.mSsid, AutoRedirectPolicy.Type.AM_I_ON);
        Log.i(TAG, "AutoRedirectEnabled = " , mAutoRedirectEnabled);
        // Sends the first request, or posts the suspended event when the device is dozing.
        startAmIOnTest(timeoutValue);
    }

    /**
     * Fills in the connection info in the shared accumulator again from the payload's network and
     * mode, tagged with the state machine's current session id. It is called only for retried
     * connections.
     */
    private void setConnectionInfo(TestAmIOnPayload testAmIOnPayload) {
    	WiFiNetwork wifiNetwork = (WiFiNetwork) testAmIOnPayload.getNetwork();
    	ConnectionAccumulatorHelper.getInstance(mAppContext).setConnectionInfo(wifiNetwork, 
    			testAmIOnPayload.getConnectionMode(), mAppContext, getAccumulator(), 
    			mConnectionManagerSM.getCurrentSessionId());
	}

	/**
     * onExit records the AmIOn end time in the accumulator.
     *
     * @return nothing.
     */
    @Override
	public void onExit () {
        super.onExit();
        // Recorded on every exit, whatever event caused it.
        super.addLeafAccumulator(new OMLeafAccumulator("AmIOnEndMillis",
        		Long.toString(System.currentTimeMillis())));
    }

    /**
     * Sends one asynchronous request and opens a new trace for it. The second argument, named
     * responseData, receives the user agent at both call sites. The result comes back through
     * OMHttpClientHelper.onResponse, not through a return value.
     */
    private void testConnection(String url, String responseData, int timeoutValue) {
        // A fresh helper per request. It has no fields and reads the outer state's fields when the
        // response arrives.
        OMHttpClientHelper clientHelper = new OMHttpClientHelper();
        clientHelper.sendHttpRequest(url, responseData, timeoutValue);
        mAmIOnTraceAccumulator = new OMAccumulator("AmIOnTrace");
        startAmIOnTrace(mAmIOnTraceAccumulator, System.currentTimeMillis());
    }

    /*
     * A helper http class that fetches the HTTP response asynchronously
     */
    private class OMHttpClientHelper implements AsyncHttpCallback {

        /**
         * Builds a client on the transport network's socket factory. It uses one value for both
         * connect and read timeouts, follows redirects only when the policy allows, and closes the
         * connection pool. The GET runs asynchronously with this helper as the callback.
         */
        private void sendHttpRequest(String url, String responseData, int timeoutValue) {
            HttpFactory.getIpassHttpClientBuilder().setSocketFactory(getSocketFactory()).
                    setConnectionTimeout(timeoutValue).setReadTimeout(timeoutValue).setFollowRedirects(mAutoRedirectEnabled).setCloseConnectionPool(true).createUnsafeIpassHttpClient().
                    getAsync(url, responseData, this);
        }

        @Override
        public void onResponse(HttpResponse restResponse) {
             // Recorded into connectionFlow before any state check, so even late responses appear
             // in the accumulator.
             addAmIOnResponseToAccumulator(restResponse);
             // Completed responses go to onSuccess. That method still checks the status code
             // itself and treats a code of zero or less as a failure.
             if (restResponse.isSuccess()) {
                 onSuccess(restResponse);
             } else {
                 onFailure(restResponse);
             }
        }

        private void onFailure(HttpResponse restResponse) {
            // ignore delayed responses once this is no longer the current state
            if (!isCurrentState()) {
                Log.e(TAG, "Will not process response as this is not the current state");
                return;
            }
            Throwable throwable = restResponse.getThrowable();
            String throwableMessage = throwable != null ? throwable.getMessage() : "";
            Log.e(TAG, "TestAmIOnCallback : onFailure - ", throwableMessage);
            // Timeouts take a separate path from other errors. FLT1 networks move on to
            // authentication, and other networks retry with timedOut set.
            if (checkTimedOut(throwable)) {
                onAmIOnTimeout();
            } else {
               // Other errors close the trace with status -1 and an empty body before retrying.
               // They pass timedOut false, so a final failure is not reported as a timeout.
               endAmIOnTrace(-1, "", restResponse.getURL());
               handleAmIOnFailure(false);
            }
        }

        private void onSuccess(HttpResponse restResponse) {
            int httpStatusCode = restResponse.getResponseCode();
            String responseData = restResponse.getResponseBody();
            // A response reaching a state the machine has already left is only logged while the
            // attempt counter is still below mMaxAmIOnCount.
            if (!maxAmIOnCountExceeded() && !isCurrentState()) { // ignore delayed responses
                Log.i(TAG, "ignoring delayed AmIOn test responses");
                Log.i(TAG, "HttpStatusCode: ", httpStatusCode);
                Log.i(TAG, "ResponseData: ", responseData);
            } else {
                Log.i(TAG, String.format("AmIOn test returned Http status code: %d",
                            httpStatusCode));
                // Closes this attempt's trace with the real status code before any event is
                // posted.
                endAmIOnTrace(httpStatusCode, responseData, restResponse.getURL());

                TestAmIOnPayload testAmIOnPayload = (TestAmIOnPayload) getPayload();
                WiFiNetwork network = (WiFiNetwork) testAmIOnPayload.getNetwork();
                EnumAuthenticationMethod accessType = network.getAccessType();

                LoginHistoryDao loginHistoryDao = LoginHistoryDbCreator.getInstance(mAppContext).getDb().getLoginHistoryDao();
                // The expected body comes from the entry last picked from the configured list.
                String expectedResponse = (mAmIOnEntry != null) ? mAmIOnEntry.getResponse() : null;
                Location clientLocation =  mConnectionManagerSM.getLocation();
                // Returns null unless the body proves connectivity and the access type takes part
                // in inherited-login overrides.
                LoginOverrideData overrideData = getOverrideData(network, restResponse, loginHistoryDao, expectedResponse , clientLocation, testAmIOnPayload.getNonPortalVicinity());
                // Only a 200 can count as connected, and postConnectionEvent still falls back to
                // authentication when the body does not match. Any other positive status, or an
                // FLT1 network with no status at all, goes to authentication.
                if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                    postConnectionEvent(restResponse, overrideData);
                } else if (httpStatusCode > 0 || accessType.equals(EnumAuthenticationMethod.FLT1)) {
                    /* We get here on a successful AmIOn test where we have a non '200' response,
                       or non-intercepted FLT collections.
                    */
                    postAuthEvent(restResponse);
                } else {
                    /* We get here when we have no http response at all.
                    */
                    Log.e(TAG, "amion failed, http status code: " + httpStatusCode);
                    // Reached for a status of zero or less on a non-FLT1 network. It is treated
                    // like an error and retried with timedOut false.
                    handleAmIOnFailure(false);
                }
            }
        }
        private void endAmIOnTrace(int httpStatusCode, String responseData, String requestURL) {
            // Delegates to the outer method with proxy fixed at false and manualRedirect as the
            // inverse of the redirect policy. mAmIOnEntry supplies the user agent.
            TestAmIOnState.this.endAmIOnTrace(requestURL, mAmIOnEntry.getUserAgent(),
                    responseData, httpStatusCode, false,
                    !mAutoRedirectEnabled,
                    System.currentTimeMillis(), mAmIOnTraceAccumulator);

        }

        private boolean maxAmIOnCountExceeded() {
            // Example: with the default budget of 3, this is true from the third attempt on.
            return mAmIOnTestCounter >= mMaxAmIOnCount;
        }

        /**
         * Treats as a timeout any SocketTimeoutException, or any throwable whose lowercased
         * message contains one of four timeout phrases. A null throwable or null message gives
         * false. Example: the message "Connect Timed Out" lowercases to "connect timed out" and
         * matches.
         */
        private boolean checkTimedOut(Throwable throwable) {
            boolean timedOut = false;
            if (throwable != null) {
                if (throwable instanceof SocketTimeoutException) {
                    timedOut = true;
                } else {
                    String exceptionMessage = throwable.getMessage() != null ? throwable.getMessage().toLowerCase() : null;
                    if (exceptionMessage != null && (exceptionMessage.contains("timed out") ||
                            exceptionMessage.contains("time out") ||
                            exceptionMessage.contains("timedout") ||
                            exceptionMessage.contains("timeout"))) {
                        timedOut = true;
                    }
                }
            }
            return timedOut;
        }

    }

    /**
     * Builds an amion node with the request URL, the status code and the body wrapped in CDATA.
     * The node is attached only if the accumulator already has a connectionFlow child; otherwise
     * it is dropped.
     */
    private void addAmIOnResponseToAccumulator(HttpResponse httpResponse) {
        OMAccumulator amionAccumulator = new OMAccumulator("amion");
        amionAccumulator.addLeafAccumulator(new OMLeafAccumulator("requestURL", httpResponse.getURL()));
        amionAccumulator.addLeafAccumulator(new OMLeafAccumulator("httpResponseCode", httpResponse.getResponseCode()));
        amionAccumulator.addLeafAccumulator(new OMLeafAccumulator("response", StringUtil.encloseWithinCData(httpResponse.getResponseBody())));
        OMAccumulator connFlowAccumulator = getAccumulator().getAccumulator("connectionFlow");
        if (connFlowAccumulator != null) connFlowAccumulator.addAccumulator(amionAccumulator);
    }

    /**
     * Result of the login-history lookup. It holds an error code to report instead of the computed
     * one, where -1 means no override, and a flag recording how the match was made (0, 1, 2 or 3,
     * as set in getOverrideData).
     */
    static class LoginOverrideData {
        int mOverrideErrorCode = -1;
        int mDemeterFlag = 0;
        LoginOverrideData(int overrideErrorCode, int demeterFlag) {
            mOverrideErrorCode = overrideErrorCode;
            mDemeterFlag = demeterFlag;
        }
        public String toString() {
            return "LoginOverrideData" + "{, " + "mOverrideErrorCode=" + mOverrideErrorCode + ", mDemeterFlag=" + mDemeterFlag + "}";
        }
    }

    /**
     * Decides whether a connected result should be reported as an inherited login, based on login
     * history for the same SSID and access procedure. It needs a positive status, one of the
     * listed access types and a 200 whose body contains expectedResponse; otherwise it returns
     * null.
     */
    LoginOverrideData getOverrideData(WiFiNetwork network, HttpResponse httpResponse, LoginHistoryDao loginHistoryDao, String expectedResponse, Location clientLocation, double nonPortalVicinity) {
        LoginOverrideData overrideData = null;
        int status = httpResponse.getResponseCode();
        if (status > 0) {
            EnumAuthenticationMethod accessType = network.getAccessType();
            // Only these access types read login history; any other returns null without touching
            // the database.
            boolean applyConnectOverride = (accessType == EnumAuthenticationMethod.DS || accessType == EnumAuthenticationMethod.GIS || accessType == EnumAuthenticationMethod.GC || accessType == EnumAuthenticationMethod.CG || accessType == EnumAuthenticationMethod.FLT2 || accessType == EnumAuthenticationMethod.FLT1 || accessType == EnumAuthenticationMethod.FHIS2);
            if (applyConnectOverride) {
                // Removes expired rows, using the current time as the cut-off, before the history
                // is queried.
                clearExpiredEntries(loginHistoryDao);
                List<LoginHistory> loginHistoryList = loginHistoryDao.getLoginHistory(network.getSSID(), NetworkUtil.getAccessProcedure(accessType));
                boolean foundSuccessful = false;

                // Connectivity is judged by the body. A 200 that lacks the expected text yields
                // null, even for a listed access type.
                if (isConnected(httpResponse.getResponseCode(), httpResponse.getResponseBody(), expectedResponse)) {
                    // Default when connected. With no history, or with history that neither
                    // matches a location nor meets the fallback below, INHERITED_CONNECTION is
                    // kept. Because it is not -1, it then replaces the computed code in
                    // postConnectionEvent.
                    int overrideErrorCode = ErrorCode.INHERITED_CONNECTION;
                    int inheritSourceFlag = 0;
                    if (loginHistoryList != null && loginHistoryList.size() > 0) {
                        Log.i(TAG, "isConnected = true, loginHistory = ", loginHistoryList);
                        Log.i(TAG, "clientLocation = ", clientLocation, " themisLoc = ", network.getThemisLocation());
                        // Missing client and network locations together set the flag to 1 before
                        // the loop; a vicinity match below replaces it with 3 or 2.
                        boolean nonPortalExists = (clientLocation == null) && (network.getThemisLocation() == null);
                        // flag used when no history entry matches a location
                        inheritSourceFlag = nonPortalExists ? 1 : 0;
                        Iterator<LoginHistory> iterator = loginHistoryList.iterator();
                        LoginHistory matchedLogin = null;
                        // Walks the history in list order and stops at the first entry near the
                        // client location (flag 3) or near the network location (flag 2).
                        // foundSuccessful covers only the entries seen up to that point.
                        while (iterator.hasNext()) {
                            LoginHistory tmpHistory = iterator.next();
                            if (!foundSuccessful) {
                                foundSuccessful = isSuccessfulLogin(tmpHistory);
                            }
                            if (LocationUtil.isWithinVicinity(clientLocation, tmpHistory.getClocHash(), nonPortalVicinity, DEFAULT_NON_PORTAL_DETECTION_RANGE)) {
                                matchedLogin = tmpHistory;
                                inheritSourceFlag = 3;
                                break;
                            } else if (LocationUtil.isWithinVicinity(network.getThemisLocation(), tmpHistory.getKlocHash(), nonPortalVicinity, DEFAULT_NON_PORTAL_DETECTION_RANGE)) {
                                matchedLogin = tmpHistory;
                                inheritSourceFlag = 2;
                                break;
                            }
                        }
                        // A matched entry's stored error code is mapped through the two-argument
                        // getOverrideErrorCode, which can return -1 and so cancel the override.
                        // With no match, the one-argument form is used only when both locations
                        // are missing and some entry was a successful login.
                        if (matchedLogin != null) {
                            overrideErrorCode = getOverrideErrorCode(network, matchedLogin.getErrorCode());
                        } else if ((clientLocation == null) && (network.getThemisLocation() == null) && foundSuccessful) {
                            overrideErrorCode = getOverrideErrorCode(network);
                        }
                    }
                    // The flag stays 0 when history was empty, or when at least one location was
                    // known and nothing matched.
                    overrideData = new LoginOverrideData(overrideErrorCode, inheritSourceFlag);
                    Log.i(TAG, "LoginOverride = ", overrideData);
                }
            }
        }
        return overrideData;
    }

    /**
     * True for the success codes of DS, GIS, FLT1 and the three FHIS2 login kinds; used only to
     * set foundSuccessful.
     */
    private boolean isSuccessfulLogin(LoginHistory loginHistory) {
        return (loginHistory.getErrorCode() == ErrorCode.DS_LOGIN_SUCCEEDED || loginHistory.getErrorCode() == ErrorCode.GIS_CONNECTION_SUCCESS ||
                loginHistory.getErrorCode() == ErrorCode.FLT1_LOGIN_SUCCESS || loginHistory.getErrorCode() == ErrorCode.FHIS2_ID_LOGIN_SUCCEEDED ||
                loginHistory.getErrorCode() == ErrorCode.FHIS2_SSID_LOGIN_SUCCEEDED || loginHistory.getErrorCode() == ErrorCode.FHIS2_PROBE_LOGIN_SUCCEEDED);
    }

    /**
     * Maps the access type alone to its inherited-connection code. Types outside the four groups
     * give -1, meaning no override.
     */
    private int getOverrideErrorCode(WiFiNetwork network) {
        int errorCode = -1;
        EnumAuthenticationMethod accessType = network.getAccessType();
        if (accessType == EnumAuthenticationMethod.CG || accessType == EnumAuthenticationMethod.GIS || accessType == EnumAuthenticationMethod.GC || accessType == EnumAuthenticationMethod.FLT2) {
            errorCode = ErrorCode.GIS_INHERITED_HISTORY_CONNECTION;
        } else if (accessType == EnumAuthenticationMethod.FLT1) {
            errorCode = ErrorCode.FLT1_LOGIN_INHERITED;
        } else if (accessType == EnumAuthenticationMethod.DS) {
            errorCode = ErrorCode.DS_INHERITED_HISTORY_CONNECTION;
        } else if (accessType == EnumAuthenticationMethod.FHIS2) {
            errorCode = ErrorCode.FHIS2_INHERITED_CONNECTION;
        }
        return errorCode;
    }

    /**
     * Passes the current wall-clock millis as the expiry cut-off.
     */
    private void clearExpiredEntries(LoginHistoryDao loginHistoryDao) {
        loginHistoryDao.deleteExpiredEntries(System.currentTimeMillis());
    }

    /**
     * Maps the access type and the matched entry's error code to an override. Success or
     * already-logged-in codes give the group's inherited code, as does any code at or above
     * Constants.ERRORCODE_9XXXXXX outside DS. DS failure or not-required gives
     * DS_LOGIN_NOT_REQUIRED, FHIS2 open-access or failures give FHIS2_OPEN_ACCESS_NETWORK, and
     * anything else stays -1.
     */
    private int getOverrideErrorCode(WiFiNetwork network, int lastLoginStatus) {
        int errorCode = -1;
        EnumAuthenticationMethod accessType = network.getAccessType();
        if (accessType == EnumAuthenticationMethod.CG || accessType == EnumAuthenticationMethod.GC || accessType == EnumAuthenticationMethod.GIS || accessType == EnumAuthenticationMethod.FLT2) {
            if (lastLoginStatus == ErrorCode.GIS_CONNECTION_SUCCESS || lastLoginStatus == ErrorCode.GIS_ALREADY_LOGGED_IN || lastLoginStatus >= Constants.ERRORCODE_9XXXXXX) {
                errorCode = ErrorCode.GIS_INHERITED_HISTORY_CONNECTION;
            }
        } else if (accessType == EnumAuthenticationMethod.FLT1) {
            if (lastLoginStatus == ErrorCode.FLT1_LOGIN_SUCCESS || lastLoginStatus == ErrorCode.FLT1_DEVICE_ALREADY_ACTIVATED || lastLoginStatus >= Constants.ERRORCODE_9XXXXXX) {
                errorCode = ErrorCode.FLT1_LOGIN_INHERITED;
            }
        } else if (accessType == EnumAuthenticationMethod.DS) {
            if (lastLoginStatus == ErrorCode.DS_LOGIN_SUCCEEDED) {
                errorCode = ErrorCode.DS_INHERITED_HISTORY_CONNECTION;
            } else if (lastLoginStatus == ErrorCode.DS_LOGIN_FAILED || lastLoginStatus == ErrorCode.DS_LOGIN_NOT_REQUIRED) {
                errorCode = ErrorCode.DS_LOGIN_NOT_REQUIRED;
            }
        } else if (accessType == EnumAuthenticationMethod.FHIS2) {
            if (lastLoginStatus == ErrorCode.FHIS2_ID_LOGIN_SUCCEEDED || lastLoginStatus == ErrorCode.FHIS2_SSID_LOGIN_SUCCEEDED || lastLoginStatus == ErrorCode.FHIS2_PROBE_LOGIN_SUCCEEDED || lastLoginStatus >= Constants.ERRORCODE_9XXXXXX) {
                errorCode = ErrorCode.FHIS2_INHERITED_CONNECTION;
            } else if (lastLoginStatus == ErrorCode.FHIS2_OPEN_ACCESS_NETWORK || lastLoginStatus == ErrorCode.FHIS2_ID_LOGIN_FAILED || lastLoginStatus == ErrorCode.FHIS2_SSID_LOGIN_FAILED || lastLoginStatus == ErrorCode.FHIS2_PROBE_LOGIN_FAILED) {
                errorCode = ErrorCode.FHIS2_OPEN_ACCESS_NETWORK;
            }
        }
        return errorCode;
    }

    /**
     * True only for a 200 whose non-empty body contains the non-empty expected text. A missing
     * expected response always gives false.
     */
    private boolean isConnected(int httpStatusCode, String responseData, String expectedResponse) {

        boolean IsConnected = false;
        if(httpStatusCode == HttpURLConnection.HTTP_OK &&
                !(StringUtil.isNullOrEmpty(responseData) || StringUtil.isNullOrEmpty(expectedResponse)))
        {
            if(responseData.contains(expectedResponse))
            {
                IsConnected = true;
            }
        }
        return IsConnected;
    }

    private boolean isRedirected(int httpStatusCode, String responseData, String expectedResponse) {

        boolean IsRedirected = true;
        if (httpStatusCode == HttpURLConnection.HTTP_OK) {

            // if HTTP status is HTTP_OK, then the contents of response body should
            // contain the expected data
            if (!((StringUtil.isNullOrEmpty(responseData) || StringUtil.isNullOrEmpty(expectedResponse)))) {
                IsRedirected = responseData.contains(expectedResponse) ? false : true;
            }
        } else {
            if (!isRedirectErrorCode(httpStatusCode)) {
                IsRedirected = false;
            }
        }
        return IsRedirected;
    }

    /**
     * The request is asynchronous and can finish after the machine has moved on, so callbacks
     * compare against the machine's current state.
     */
    private boolean isCurrentState() {
        // check if the current state is still TestAmIOnState
        return mConnectionManagerSM.getCurrentState() == this;
    }

    /**
     * The sniff server is not responding. Retry or timeout.
     * @return nothing.
     */
    private void onAmIOnTimeout (){

        Log.i(TAG, "AmIOn timeout for attempt=", mAmIOnTestCounter);

        TestAmIOnPayload testAmIOnPayload = (TestAmIOnPayload) super.getPayload();
        WiFiNetwork network = (WiFiNetwork) testAmIOnPayload.getNetwork();
        EnumAuthenticationMethod accessType = network.getAccessType();
        // FLT1 networks go straight to authentication on timeout.
        if (accessType == EnumAuthenticationMethod.FLT1) {
            Log.i(TAG, "posting auth for", accessType);
            // Passing null means sendPreAuthEvent builds its AmIOnResult without a response.
            postAuthEvent(null);
        } else {
            // Other networks retry, and a final failure is reported with timedOut true.
            handleAmIOnFailure(true);
        }
    }

    /**
     * Start the AmIOn test, or post a suspended event while dozing.
     * @return nothing.
     */
    private void startAmIOnTest(int timeoutValue) {
        // isDozing comes from the base state. While dozing, no request is sent and the attempt
        // counter is left unchanged.
        if (isDozing())
        {
            postNetworkAccessSuspendedEvent();
        } else {
            Log.i(TAG, String.format("starting AmIOn test: AmIOn test no:%d, timeout: %d seconds",
                   mAmIOnTestCounter, timeoutValue));

            // The overload without a URL advances through the configured list before sending.
            testConnection(timeoutValue);
        }
    }

    /**
     * The sniff server is not responding. Retry or timeout.
     * @return nothing.
     */
    private void retryAmIOnTest(int timeoutValue) {
        // Example: a policy retry timeout of 5 is raised to 20, while 45 is kept.
        if(timeoutValue < DEFAULT_AMION_ATTEMPT2_TIMEOUT_VAL) {
            timeoutValue = DEFAULT_AMION_ATTEMPT2_TIMEOUT_VAL;
        }
        TestAmIOnPayload testAmIOnPayload = (TestAmIOnPayload) getPayload();
        String network = null;
        if(testAmIOnPayload != null) {
            WiFiNetwork wifiNetwork = (WiFiNetwork) testAmIOnPayload.getNetwork();
            if(wifiNetwork!=null) {
                network = wifiNetwork.getSSID();
            }
        }
        // One SSID, held in the class constant, is retried against the fixed captive URL with the
        // default user agent instead of the next list entry. This path does not check for doze.
        if(!StringUtil.isNullOrEmpty(network) && network.equals(BEZEQ_FREE_SSID)) {
            Log.i(TAG, "retry amion for", network, "using", BEZEQ_CAPTIVE_URL);
            testConnection(BEZEQ_CAPTIVE_URL, Constants.USER_AGENT, timeoutValue);
        } else {
            startAmIOnTest(timeoutValue);
        }
    }

    /*
    * Test connection and start the am-i-on trace
    *
    */
    private void testConnection(int timeout)
    {
        // Rotates through the list on each call by pre-incrementing the index modulo the size.
        // Example: with three entries, successive calls pick entries 1, 2, 0, 1; with one entry,
        // it is always entry 0.
        if (mAmIOnUrlList.size() > 0)
        {
            mAmIOnIndex = ++mAmIOnIndex % mAmIOnUrlList.size();
            mAmIOnEntry = mAmIOnUrlList.get(mAmIOnIndex);
            Log.i(TAG, String.format("starting connectivity test url: %s", mAmIOnEntry.getUrl()));
        }
        else
        {
            Log.e(TAG, "AmIOn entry configured is empty/null");
            // An empty list ends the test at once with a non-timeout failure event.
            postAmIOnFailureEvent(false);
            return;
        }

        testConnection(mAmIOnEntry.getUrl(), mAmIOnEntry.getUserAgent(), timeout);
    }

    /**
     * Add an end of accumulator to the AmION trace accumulator
     *
     * @param urlString     The URL
     * @param userAgent     The user agent string
     * @param responseData  The response data
     * @param statusCode    The status code returned
     * @param isProxy       True if a proxy was used
     * @param disableRedirect True if we should disable redirect
     * @param endMillis     The end time in epoch since
     * @param accumulator   The accumulator to attached the am-i-on trace to
     */
    private void endAmIOnTrace(String urlString, String userAgent,
                             String responseData, int statusCode, boolean isProxy,
                             boolean disableRedirect,
                             long endMillis, OMAccumulator accumulator) {
        // A null accumulator skips the whole trace, so nothing is added to the state's
        // accumulator.
        if (accumulator != null) {
            accumulator.addLeafAccumulator(new OMLeafAccumulator("URL", urlString));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("UserAgent", userAgent));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("ResponseData", responseData));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("StatusCode", String.valueOf(statusCode)));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("ProxyUsed", String.valueOf(isProxy)));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("manualRedirect", String.valueOf(disableRedirect)));
            accumulator.addLeafAccumulator(new OMLeafAccumulator("traceEndMillis", String.valueOf(endMillis)));
            super.addAccumulator(accumulator);
        }
    }

    /**
     * Start the trace for an AmION test.
     *
     * @param accumulator   The amionTrace OM accumulator
     * @param startMillis   The start time in millis since epoch
     */
    private void startAmIOnTrace(OMAccumulator accumulator, long startMillis){
        // The caller must pass a non-null accumulator; testConnection always creates a new one
        // just before calling.
        accumulator.addLeafAccumulator(new OMLeafAccumulator("traceStartMillis", String.valueOf(startMillis)));
    }

    /**
     * Chooses between another attempt and giving up. Policy retry timeouts are used first; once
     * none remain, the counter is raised and compared with mMaxAmIOnCount. Example with no policy
     * and a budget of 3: failures on attempts 1 and 2 retry with a timeout of 20. The failure on
     * attempt 3 raises the counter to 4 and posts AmIOnFailureEvent.
     */
    private void handleAmIOnFailure(boolean timedOut){
        if(mRetryTimeoutIterator != null && mRetryTimeoutIterator.hasNext()){
        	int timeout = mRetryTimeoutIterator.next();
            Log.i(TAG, "Unable to contact sniff server, retrying");
            // Counted here too, so the log and maxAmIOnCountExceeded see the new attempt number.
            mAmIOnTestCounter++;
            retryAmIOnTest(timeout);
        } else{
            if (++mAmIOnTestCounter > mMaxAmIOnCount){
                Log.i(TAG, "am-i-on max attempts exceeded, internet test failed");
                postAmIOnFailureEvent(timedOut);
            } else {
                Log.i(TAG, "unable to contact sniff server, retrying");
                // if RetryTimeoutPolicy is not defined then use the default retry timeout.
                retryAmIOnTest(DEFAULT_AMION_ATTEMPT2_TIMEOUT_VAL);
            }
        }
    }

    /**
     * Wraps the tested entry's URL and expected response with the raw response (null on the FLT1
     * timeout path) into a PreAuthEvent carrying the shared accumulator.
     */
    private void sendPreAuthEvent(HttpResponse amionResult) {
        TestAmIOnPayload testAmIOnPayload = (TestAmIOnPayload) super.getPayload();
        WiFiNetwork network = (WiFiNetwork) testAmIOnPayload.getNetwork();
        EnumConnectionMode connectionMode = testAmIOnPayload.getConnectionMode();
        Log.i(TAG, "Raising PreAuthEvent for Network=", network);
        PreAuthEvent preAuthEvent = new PreAuthEvent(network, connectionMode,
                new AmIOnResult(mAmIOnEntry.getUrl(), mAmIOnEntry.getResponse(), amionResult));
        preAuthEvent.setAccumulator(mAccumulator);
        super.postEvent(preAuthEvent);
    }

    /**
     * Reports the network as connected only when the body contains the tested entry's expected
     * response; otherwise it hands off to postAuthEvent.
     */
    private void postConnectionEvent(HttpResponse amionResult, LoginOverrideData overrideData){
        String responseData = amionResult.getResponseBody();
        if (responseData == null || mAmIOnEntry == null) {
            Log.e(TAG, "failed to determine connectivity as AmIOn config is missing/invalid");
            postAuthEvent(amionResult);

        } else if (!responseData.contains(mAmIOnEntry.getResponse())) {
            Log.e(TAG, "response data does not contain configured response data, AmIOn is false");
            postAuthEvent(amionResult);

        } else {
            Log.i(TAG, "found configured response data, AmIOn is true");

            // Error code choice, in order: first, an override that is not -1. Next, for an
            // identified EAP network, INHERITED_CONNECTION when the connection was OS-made or
            // uninitialized and no past EAP success exists, else EAP_AUTHENTICATION_SUCCESS. Then
            // INHERITED_CONNECTION for other identified networks or for OS-made or uninitialized
            // connections. Otherwise PERSONAL_CONNECTION.
            int errorCode = ErrorCode.PERSONAL_CONNECTION;
            TestAmIOnPayload testAmIOnPayload = (TestAmIOnPayload) super.getPayload();
            EnumConnectionMode connectionMode = testAmIOnPayload.getConnectionMode();
            WiFiNetwork network = (WiFiNetwork) testAmIOnPayload.getNetwork();
            EnumAuthenticationMethod accessType = network.getAccessType();
            if (overrideData != null && overrideData.mOverrideErrorCode != -1) {
                errorCode = overrideData.mOverrideErrorCode;
            } else if (network.supportsEap() && network.isIpassIdentifiedNetwork()) {
                boolean loginSuccess = is802_1xPastLoginSuccess(mAppContext, network);
                errorCode = (((connectionMode == EnumConnectionMode.OS_CONN) || (connectionMode == EnumConnectionMode.UNINITIALIZED)) &&
                        !loginSuccess) ? ErrorCode.INHERITED_CONNECTION : ErrorCode.EAP_AUTHENTICATION_SUCCESS;
            } else if (network.isIpassIdentifiedNetwork() ||
                    (connectionMode == EnumConnectionMode.OS_CONN) ||
                    (connectionMode == EnumConnectionMode.UNINITIALIZED)) {
                errorCode = ErrorCode.INHERITED_CONNECTION;
            }
            // The inherit-source flag from the override data goes into the event extras, or 0 when
            // there was no override data.
            WifiConnectedExtras extras = new WifiConnectedExtras();
            if (overrideData != null) {
                extras.setInheritSource(overrideData.mDemeterFlag);
            } else {
                extras.setInheritSource(0);
            }
            // The process is bound to the network and evaluate(true) runs before the event is
            // posted.
            NetworkTransportHelper.getInstance(mAppContext).bindProcessToNetwork();
            mConnectionManagerSM.evaluate(true);
            WifiConnectedEvent wifiConnectedEvent = new WifiConnectedEvent(errorCode,
                    connectionMode, accessType, network, EnumConnectSuccessReason.AM_I_ON, extras);
            wifiConnectedEvent.setAccumulator(mAccumulator);
            super.postEvent(wifiConnectedEvent);
        }
    }

    /**
     * Looks for a recent connection record, for this SSID and its associated BSSIDs, whose status
     * is EAP_AUTHENTICATION_SUCCESS, and stops at the first one. An empty history gives false.
     */
    private boolean is802_1xPastLoginSuccess(Context context, WiFiNetwork network) {
        boolean exists = false;
        RecentConnectionRecord eapRecentConn;
        List<String> bssids = NetworkService.getInstance(mAppContext).getAssociatedBSSIDs(network.getSSID());
        List<RecentConnectionRecord> eapRecentConns = RecentConnectionHelper.getInstance(context).getClientHistory(network.getSSID(), bssids, 0, true);
        for (Iterator<RecentConnectionRecord> it = eapRecentConns.iterator(); it.hasNext(); ) {
            eapRecentConn = it.next();
            if (eapRecentConn.getConnectionStatusCode() == ErrorCode.EAP_AUTHENTICATION_SUCCESS) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Used whenever connectivity is not proven. The process is bound to the network and
     * evaluate(false) runs before either a PreAuthEvent or a WalledGardenEvent is posted.
     */
    private void postAuthEvent(HttpResponse amionResult){
        NetworkTransportHelper.getInstance(mAppContext).bindProcessToNetwork();

        TestAmIOnPayload testAmIOnPayload = (TestAmIOnPayload) super.getPayload();
        EnumConnectionMode connectionMode = testAmIOnPayload.getConnectionMode();
        WiFiNetwork network = (WiFiNetwork) testAmIOnPayload.getNetwork();
        boolean isAuthRequired = network.supportsAuthentication();
        boolean mAutoConnectEnabled = mConnectionManagerSM.isAutoConnecEnabled();
        mConnectionManagerSM.evaluate(false);

        // only auth if network requires it; an OS initiated connection
        // additionally needs auto connect enabled, otherwise
        // show walled garden
        if (isAuthRequired && (connectionMode != EnumConnectionMode.OS_CONN || mAutoConnectEnabled)) {
            sendPreAuthEvent(amionResult);
        } else {
            Log.i(TAG,
                    "Posting walled garden, Auth required: ", isAuthRequired,
                    " AutoConnect: ", mAutoConnectEnabled, " ConnectionMode : ", connectionMode);
            // The walled-garden event is always marked as behind a captive portal.
            WalledGardenEvent walledGardenEvent = new WalledGardenEvent(connectionMode, network);
            walledGardenEvent.setAccumulator(mAccumulator);
            walledGardenEvent.setBehindCaptivePortal(true);
            super.postEvent(walledGardenEvent);
        }
    }

    /**
     * Runs evaluate(false) and posts the failure event. The timed-out flag is passed to the
     * constructor and set again through setIsTimedOut.
     */
    private void postAmIOnFailureEvent(boolean isTimedOut){
        TestAmIOnPayload testAmIOnPayload = (TestAmIOnPayload) super.getPayload();
        EnumConnectionMode connectionMode = testAmIOnPayload.getConnectionMode();
        WiFiNetwork network = (WiFiNetwork) testAmIOnPayload.getNetwork();
        mConnectionManagerSM.evaluate(false);
        AmIOnFailureEvent amIOnFailureEvent = new AmIOnFailureEvent(isTimedOut, connectionMode,
                network);
        amIOnFailureEvent.setAccumulator(mAccumulator);
        amIOnFailureEvent.setIsTimedOut(isTimedOut);
        super.postEvent(amIOnFailureEvent);
    }

    /**
     * Posts the whole configured list rather than the current entry, along with mode and network;
     * no request has been sent and no counters change.
     */
    private void postNetworkAccessSuspendedEvent(){
        Log.i(TAG, "posting network suspended event");

        TestAmIOnPayload testAmIOnPayload = (TestAmIOnPayload) super.getPayload();
        List<AmIOnEntry> amionEntries = testAmIOnPayload.getAmIOnUrlList();
        EnumConnectionMode connectionMode = testAmIOnPayload.getConnectionMode();
        WiFiNetwork network = (WiFiNetwork) testAmIOnPayload.getNetwork();

        NetworkAccessSuspendedEvent walledGardenEvent = new NetworkAccessSuspendedEvent(amionEntries,
                connectionMode, network);
        walledGardenEvent.setAccumulator(mAccumulator);
        super.postEvent(walledGardenEvent);
    }

       /**
        * Returns the transport network's socket factory so the request goes out on that network,
        * or null when no transport network is known.
        */
       private SocketFactory getSocketFactory() {
        SocketFactory knownNetworkSocketFactory = null;
        Network knownNetwork =  NetworkTransportHelper.getInstance(mAppContext).getTransportNetwork();
        if (knownNetwork != null)
        {
            knownNetworkSocketFactory = knownNetwork.getSocketFactory();
        }
        return knownNetworkSocketFactory;
    }

    private boolean isRedirectErrorCode(int httpStatusCode) {

        boolean isRedirectErrorCode = true;
        switch (httpStatusCode) {

            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
                isRedirectErrorCode = true;
                break;
            default:
                isRedirectErrorCode = false;
                break;
        }
        return isRedirectErrorCode;
    }
}
