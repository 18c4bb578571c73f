/*
 * Drives a GIS login: on entry it checks the LoginPayload, form-posts the credentials
 * asynchronously, then follows redirects, meta refreshes or poll URLs until a GIS response code
 * settles the outcome. Responses flow from postUserdata or postHttpRequest into
 * processHttpResponse, processGISInfo and processAuthResponse, and pending replies loop back
 * through continuePolling. The outcome is posted as an AuthSuccessEvt or AuthFailureEvt. Once
 * credentials are posted, most failures sent to handleAuthFailure are only stored, and onTimeout
 * reports the stored code. AuthRetry allows one re-post when the first rejection arrives within
 * three seconds of posting.
 */
package com.sollevel.auth.gis.states;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.flt2.payload.AuthenticationPayload;
import com.sollevel.auth.gc.payload.GCAuthPollPayload;
import com.sollevel.auth.gis.events.AuthFailureEvt;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.payload.LoginPayload;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.auth.gis.util.GISMessageType;
import com.sollevel.auth.gis.util.GISResponseCode;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.data.ApplicationPrefs;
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
import com.sollevel.util.SimpleStopWatch;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * To authenticate to GIS, a http post needs to be done with the username,
 * password. However, GIS server takes some time to respond back. So, a polling
 * mechanism--either fixed poll url or redirect/meta refresh url is received in
 * the GIS response.
 *
 * Overall authentication flow is like below: 1. user name, password are
 * collected, along with the originating server, 2. these are sent to
 * the gis server as a form post request. 3. accept the response, and try to parse the GIS subset which
 * contains message type, responsecode etc. 4. if successfully parsed, then we
 * have a valid gis info which has a response code. This response code signifies
 * whether it is successful login, pending, failure etc., 5. if successful
 * (LOGIN_SUCCESS response code), then login is successful and we are done with
 * AuthenticateState.
 *
 */
public class AuthenticateState extends GISState
{
    /**
     * Set to true when an AUTH_PENDING reply starts polling a results URL; reset clears it.
     */
    protected boolean mPolling;
    /**
     * Poll URL from the last AUTH_PENDING reply that carried one; reset sets it to an empty
     * string, not null.
     */
    protected String mPollUrl;
    /**
     * Counts responses without GIS tags across the credential post and every poll, so the
     * MAX_GIS_REDIRECT_COUNT limit covers the whole attempt and not each URL.
     */
    private int mCurrentRedirectCount;
    private AuthRetry mAuthRetry;
    /**
     * Set by onExit and onTimeout; the poll callbacks check it so that no further requests are
     * issued after the state is left.
     */
    private boolean mIsStateExited;
    /**
     * When true, handleAuthFailure stores the error code instead of posting a failure, and
     * onTimeout posts it later.
     */
    private boolean mShouldWaitForTimeoutIfAuthError;
    /**
     * A value of -1 means no error is stored, so onTimeout falls back to GIS_AUTH_POLL_TIMEOUT.
     */
    private int mAuthErrorCode;
    /**
     * Taken from the payload in startAuthentication and passed to every HTTP client built for the
     * post and for the polls.
     */
    private String[] mTlsProtocol;

    /**
     * Until credentials are posted, failures are reported at once and no error code is stored;
     * reset restores the same values on every entry.
     */
    public AuthenticateState(String name, StateMachine parent)
    {
        super(name, parent);

        mAuthRetry = new AuthRetry();
        mShouldWaitForTimeoutIfAuthError = false;
        mAuthErrorCode = -1;
    }

    public AuthenticateState(StateMachine parent)
    {
        this("AuthenticateState: ", parent);
    }

    /**
     * reset runs before startAuthentication so that a re-entered state does not carry redirect
     * counts, poll URLs, a stored error or retry timing from an earlier attempt.
     */
    @Override
    public void onEnter()
    {
        super.onEnter();
        reset();
        startAuthentication();
    }

    /**
     * Marking the exit stops any poll callback that is still in flight from scheduling another
     * request.
     */
    @Override
    public void onExit()
    {
        super.onExit();
        mIsStateExited = true;
    }


    /**
     * Also restarts AuthRetry, which clears its failure count and replaces its stopwatch.
     */
    protected void reset()
    {
        mAuthRetry.reset();
        mCurrentRedirectCount = 0;
        mPollUrl = "";
        mPolling = false;
        mShouldWaitForTimeoutIfAuthError = false;
        mAuthErrorCode = -1;
        mIsStateExited = false;
    }

    /**
     * Chooses the code to report. For example, after posting, a SERVER_TIMEOUT reply stores
     * GIS_SERVER_TIMEOUT, so the event carries that code with performPostAuthAmIOn true. If
     * nothing was stored (-1), or the flag is still false, GIS_AUTH_POLL_TIMEOUT is sent instead.
     */
    @Override
    public void onTimeout()
    {
        super.onTimeout();
        Log.e(TAG, CLASS_NAME, "GIS authentication timeout occurred!");
        Log.i(TAG, CLASS_NAME, "Waiting for timeout after Auth error = ",
                mShouldWaitForTimeoutIfAuthError,
                ", ErrorCode = ",
                mAuthErrorCode);

        // Send failure event.
        int err = mShouldWaitForTimeoutIfAuthError && (mAuthErrorCode != -1)
                ? mAuthErrorCode : ErrorCode.GIS_AUTH_POLL_TIMEOUT;
        notifyAuthFailure(err, mShouldWaitForTimeoutIfAuthError);
        // Any poll callback that arrives after the timeout must not start another request.
        mIsStateExited = true;
    }

    /**
     * The checks run in a fixed order: a LoginPayload is required, then a valid client id when the
     * network offers a dynamic password, then a non-empty login URL, then https unless insecure
     * login is allowed. On the first attempt these checks run before the wait flag is set, so
     * their failures are posted at once. On a retry from processAuthResponse the flag is still
     * true, so they are stored until timeout.
     */
    private void startAuthentication()
    {
        if (getPayload() != null && getPayload() instanceof LoginPayload)
        {
            LoginPayload loginPayload = (LoginPayload) getPayload();

            if (loginPayload.hasDynPassword() &&
                ApplicationPrefs.getInstance(mAppContext).getValidClientId() == null)
            {
                Log.e(TAG, CLASS_NAME, "Network can do dynamic password, but client has invalid dialer id");
                handleAuthFailure(ErrorCode.INVALID_CLIENT_ID_ON_DYN_PWD_ATTEMPT);
                return;
            }

            if (StringUtil.isNullOrEmpty(loginPayload.getLoginURL()))
            {
                Log.logDiagInfoEx(TAG, CLASS_NAME, "LoginUrl is null/empty, so aborting login attempt");
                // Records the empty URL in the accumulator so that the failure shows up in the
                // diagnostics.
                super.addLeafAccumulator(new OMLeafAccumulator("LoginURL", "empty"));
                handleAuthFailure(ErrorCode.GIS_NO_LOGIN_URL);
                return;
            }

            // trim off any leading/trailing white spaces
            String loginURL = loginPayload.getLoginURL().trim();
            // These protocols are also used by every later poll request.
            mTlsProtocol = loginPayload.getTLSProtocols();

            // Lower-casing with Locale.US keeps the scheme check independent of the device locale;
            // for example, in a Turkish locale "HTTPS" would not lower-case to "https".
            boolean isSecure = loginURL.toLowerCase(Locale.US).startsWith("https://");
            boolean isSecureAllowed = loginPayload.getAllowedInSecureLogin();

            // A plain http URL goes ahead only when the payload explicitly allows insecure login.
            if (isSecure || isSecureAllowed)
            {
                String username = loginPayload.getUsername();
                String password = loginPayload.getPassword();
                String clientid = loginPayload.getOriginatingServer();
                // The payload's retry setting replaces the default of enabled.
                mAuthRetry.setRetryEnabled(loginPayload.getAuthRetry());
                Log.i(TAG, CLASS_NAME, "Logging in with NAI = ", Util.obfuscateUsername(username, 2, true, mAppContext));
                mShouldWaitForTimeoutIfAuthError = true; //From this point onwards wait for timeout incase of auth errors.
                postUserdata(clientid, loginURL, username, password, loginPayload.hasDynPassword()); // This will make an async http request
                // The post is asynchronous, so the stopwatch starts right after the request is
                // issued and measures the time until a LOGIN_FAILED reply.
                mAuthRetry.onUserDataPosted();
            }
            else
            {
                Log.logDiagInfoEx(TAG, CLASS_NAME, "Non-https protocol being used, aborting login attempt");
                handleAuthFailure(ErrorCode.GIS_INSECURE_LOGIN_URL);
                return;
            }
        }
        else
        {
            Log.e(TAG, CLASS_NAME, "GIS failure, unexpected information during authentication.");
            handleAuthFailure(ErrorCode.GIS_PROTOCOL_ERROR);
        }
    }

    /**
     * Before credentials are posted, the failure is posted at once with performPostAuthAmIOn
     * false. After that, the code is only stored, so a later failure overwrites an earlier one and
     * the last stored code is the one onTimeout reports.
     */
    protected void handleAuthFailure(int errorCode)
    {
        if (mShouldWaitForTimeoutIfAuthError)
        {
            Log.i(TAG, CLASS_NAME, "Will wait for state timeout. Saving ", errorCode, " and waiting for timeout"); 
            mAuthErrorCode = errorCode;
        }
        else
        {
            notifyAuthFailure(errorCode, false);
        }
    }

    /**
     * Records the result with the "0" flag, attaches the accumulator and posts the event;
     * performPostAuthAmIOn is passed through to the receiver unchanged.
     */
    protected void notifyAuthFailure(int error, boolean performPostAuthAmIOn)
    {
        Log.i(TAG, CLASS_NAME, "Notifying authFailure with ", error);
        addAuthenticationResult(error, "0");
        AuthFailureEvt authFailureEvt = new AuthFailureEvt(error);
        authFailureEvt.setPerformPostAuthAmIOn(performPostAuthAmIOn);
        authFailureEvt.setAccumulator(mAccumulator);
        super.postEvent(authFailureEvt);
    }

    /**
     * Builds the form body in the order Password, FNAME=0, button=Login, OriginatingServer,
     * UserName. If the password or username is empty, it only logs and returns an empty string,
     * and the POST is still sent with that empty body. The username is trimmed before encoding,
     * but the password is not.
     */
    private String getPostData(String clientid, String username, String password)
    {
        StringBuilder p = new StringBuilder();

        if (password == null || password.length() == 0)
            Log.e(TAG, CLASS_NAME, "Password is empty!!");
        else
        {
            if (username == null || username.length() == 0)
                Log.e(TAG, CLASS_NAME, "Username is empty!!");
            else
            {
                // The one-argument URLEncoder.encode uses the platform default charset.
                String encodedUsername = URLEncoder.encode(username.trim());
                String encodedPassword = URLEncoder.encode(password);

                p.append("Password=");
                p.append(encodedPassword);
                p.append("&FNAME=0");
                p.append("&button=Login");
                p.append("&OriginatingServer=");
                p.append(URLEncoder.encode(clientid));
                p.append("&UserName=");
                p.append(encodedUsername);

                // The mask length tells only whether the password is longer than 10 characters;
                // for example, a 12-character password is shown as "****" and an 8-character one
                // as "***".
                String passwordForDisplay = (password.length() > 10) ? "****" : "***";
                String postDataForLogging = p.toString().replace(encodedPassword,
                                                                 passwordForDisplay);

                putPostDataInAcc(username, encodedUsername, postDataForLogging);
            }
        }
        return p.toString();
    }

    /**
     * Puts the readable username back into a copy of the masked post data before it goes to the
     * accumulator. Pattern.quote makes the encoded name match literally, but replaceAll still
     * treats '$' and '\' in the username as special. Any exception is logged, and no PostData
     * entry is added.
     */
    private void putPostDataInAcc(String username, String encodedUsername, String postData)
    {
        try
        {
            String postDataForAcc = postData.replaceAll(Pattern.quote(encodedUsername), username);

            super.addLeafAccumulator(new OMLeafAccumulator("PostData", postDataForAcc));
        }
        catch (Exception e)
        {
            Log.e(TAG, CLASS_NAME, e.getMessage());
        }
    }

    /**
     * Records the login URL, builds the body, logs it only for beta customers using a dynamic
     * password, then issues an asynchronous POST whose result arrives in the handler below.
     */
    private void postUserdata(String clientid, final String url, String username, String password, boolean isDynamicAuth)
    {
        super.addLeafAccumulator(new OMLeafAccumulator("LoginURL", url));

        // prepare for the post request
        String data = getPostData(clientid, username, password);

        if (isDynamicAuth && Config.getInstance(mAppContext).isBetaCustomer())
        {
            // the password is masked before the post data is logged
            String dataForLog = (password == null || password.length() == 0)
                    ? data : data.replace(URLEncoder.encode(password), "***");
            Log.i(TAG, CLASS_NAME, "Login PostData: ", dataForLog);
        }

        HttpFactory httpFactory = new HttpFactory();
        OMHttpClient omhc = httpFactory.getApacheInstance(Constants.USER_AGENT, mTlsProtocol);

        omhc.setConnectTimeout(0);
        omhc.setReadTimeout(0);

        // asynchronous. handlers are called in onsuccess and onerror.
        omhc.sendHttpRequest(url, UserRequest.HTTP_POST, data, new AsyncHttpHandler()
        {
            // Only 200 and 302 are parsed. A 302 body without GIS tags leads processHttpResponse
            // to look for the redirect URL; any other status is a post failure.
            @Override
            public void onSuccess(HttpResponse httpResponse)
            {
                int code = httpResponse.getResponseCode();
                Log.i(TAG, CLASS_NAME, "HTTP code returned(post user data): ", code);
                addGisResponseDataToLoginInfoAccumulator("auth", httpResponse);

                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_MOVED_TEMP)
                    processHttpResponse(httpResponse);
                else
                {
                    Log.e(TAG, CLASS_NAME, String.format("GIS failure: HTTP code = %d", code));
                    // Add error trace to accumulator to help us debug issues.
                    addErrorTrace(String.valueOf(httpResponse.getResponseCode()), httpResponse.getResponseBody());
                    handleAuthFailure(ErrorCode.GIS_LOGIN_POST_FAILURE);
                }
            }

            // The wait flag is already true when this handler runs, so timeouts and other errors
            // are stored until the state times out.
            @Override
            public void onError(HttpResponse httpResponse)
            {
                int code = httpResponse.getResponseCode();
                Log.e(TAG, CLASS_NAME, String.format("Http error. Code = %d", code));
                addGisResponseDataToLoginInfoAccumulator("auth", httpResponse);
                addErrorTrace(String.valueOf(code), httpResponse.getThrowable().getMessage());

                switch (code)
                {
                    case OMHttpClient.HTTPINTERFACE_TIMEDOUT:
                        handleAuthFailure(ErrorCode.GIS_LOGIN_POST_TIMEOUT);
                        break;
                    case OMHttpClient.HTTPINTERFACE_SSL_ERROR:
                        // An SSL error is reported at once, even when failures are otherwise
                        // deferred to timeout.
                        notifyAuthFailure(ErrorCode.SSL_ERROR, false);
                        break;
                    default:
                        handleAuthFailure(ErrorCode.GIS_LOGIN_POST_FAILURE);
                }
            }
        });
    }

    /**
     * Parses the GIS block out of the body. If there is none, the response is treated as a
     * redirect or meta refresh and counted; if there is one, it goes to processGISInfo.
     */
    protected void processHttpResponse(HttpResponse httpResponse)
    {
        String response = httpResponse.getResponseBody();
        Log.i(TAG, CLASS_NAME, "AP/Gateway response: ", Util.getLogFilteredString(response, 1));

        String gisResponse = response;

        GisUtil gisUtil = new GisUtil(TAG);
        GISMessage gisInfo = gisUtil.getGISInfo(gisResponse);

        if (gisInfo == null) // this could be a redirect URL?
        {
            // The trace is recorded before the count check, so even the response that exceeds the
            // limit is kept.
            addAuthLoginPollTrace(httpResponse, response, mCurrentRedirectCount);
            // check the count
            if (++mCurrentRedirectCount > Constants.MAX_GIS_REDIRECT_COUNT)
            {
                Log.logDiagInfo(TAG, CLASS_NAME, "GIS failure, redirect count exceeded after posting user data!!!");
                handleAuthFailure(ErrorCode.GIS_MAX_REDIRECT_EXCEEDED);
                return;
            }

            Log.e(TAG, "GIS protocol error. GIS tags not found after posting credentials, will look for redirect/metarefresh");

            // find out whether this is a redirect or meta-refresh
            String redirectURL = gisUtil.getRedirectURL(httpResponse);

            if (StringUtil.isNullOrEmpty(redirectURL))
            {
                Log.i(TAG, CLASS_NAME, "Protocol error, no redirect/metarefresh URL found after posting user data");
                handleAuthFailure(ErrorCode.GIS_PROTOCOL_ERROR);
                return;
            }
            else
            {
                Log.i(TAG, CLASS_NAME, "got redirect URL: " + redirectURL);
                // perform the next request
                continuePolling(redirectURL);
            }
        }
        else
            processGISInfo(gisInfo);
    }

    /**
     * Adds an AuthPollURL entry to the accumulator for every request, including repeated polls of
     * the same URL, then issues a GET.
     */
    protected void continuePolling(String pollUrl)
    {
        if (StringUtil.isNullOrEmpty(pollUrl))
        {
            Log.logDiagInfoEx(TAG, CLASS_NAME, "Error!!! No polling url.");
            handleAuthFailure(ErrorCode.GIS_NO_AUTH_POLL_URL);
            return;
        }

        Log.logDiagInfoEx(TAG, CLASS_NAME, "Polling url: ", pollUrl);
        super.addLeafAccumulator(new OMLeafAccumulator("AuthPollURL", pollUrl));
        postHttpRequest(pollUrl, Constants.USER_AGENT);
    }

    /**
     * Sends a bodiless GET with the client's default timeouts. On a non-200/302 status or a
     * connection-type error, the same URL is polled again after handleDelay. The only limit on
     * this loop is mIsStateExited, which is set by onExit or onTimeout.
     */
    protected void postHttpRequest(final String nextUrl, String userAgent)
    {
        Log.logDiagInfoEx(TAG, CLASS_NAME, String.format("Performing HTTP request to %s", nextUrl));
        HttpFactory httpFactory = new HttpFactory();
        OMHttpClient omhc = httpFactory.getApacheInstance(userAgent, mTlsProtocol);
        omhc.sendHttpRequest(nextUrl, UserRequest.HTTP_GET, null, new AsyncHttpHandler()
        {
            @Override
            public void onSuccess(HttpResponse httpResponse)
            {
                int code = httpResponse.getResponseCode();
                Log.i(TAG, CLASS_NAME, "HTTP code returned(continue auth polling): ", code);
                addGisResponseDataToLoginInfoAccumulator("authpoll", httpResponse);

                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_MOVED_TEMP)
                    processHttpResponse(httpResponse);
                else
                {
                    // Add error trace to accumulator to help us debug issues.
                    Log.e(TAG, CLASS_NAME, String.format("GIS failure: HTTP code = %d", code));
                    addErrorTrace(String.valueOf(httpResponse.getResponseCode()), httpResponse.getResponseBody());
                    // Negative codes from the client are not HTTP statuses, so they are treated as
                    // a protocol error rather than polled again.
                    if (code < 0)
                        handleAuthFailure(ErrorCode.GIS_PROTOCOL_ERROR);
                    else if (mIsStateExited == false)
                    {
                        // various possible HTTP status codes, so we need to continue with delay, and time out to do further debugging.
                        handleDelay(DEFAULT_POLL_TIME_SECS, DEFAULT_POLL_TIME_SECS);
                        Log.i(TAG, CLASS_NAME, "continuing polling");
                        continuePolling(nextUrl);
                    }
                }
            }

            @Override
            public void onError(HttpResponse httpResponse)
            {
                // Unlike the credential post, an SSL error during polling goes through
                // handleAuthFailure, so it is stored until timeout and not posted at once.
                int code = httpResponse.getResponseCode();
                Log.e(TAG, CLASS_NAME, String.format("Http error. Code = %d", code));
                addGisResponseDataToLoginInfoAccumulator("authpoll", httpResponse);
                addErrorTrace(String.valueOf(code), httpResponse.getThrowable().getMessage());
                switch (code)
                {
                    case OMHttpClient.HTTPINTERFACE_TIMEDOUT:
                    // Timeouts, aborts and connection errors are retried after a delay, polling
                    // the URL that failed.
                    case OMHttpClient.HTTPINTERFACE_ABORTED:
                    case OMHttpClient.HTTPINTERFACE_CONNERROR:
                        if (mIsStateExited == false)
                        {
                            handleDelay(DEFAULT_POLL_TIME_SECS, DEFAULT_POLL_TIME_SECS);
                            Log.i(TAG, CLASS_NAME, "Continuing polling");
                            continuePolling(nextUrl);
                        }
                        break;
                    case OMHttpClient.HTTPINTERFACE_SSL_ERROR:
                        handleAuthFailure(ErrorCode.SSL_ERROR);
                        break;
                    default:
                        handleAuthFailure(ErrorCode.GIS_PROTOCOL_ERROR);
                }
            }
        });
    }

    /**
     * Maps the GIS response code to an outcome. LOGIN_SUCCESS and a final LOGIN_FAILED post their
     * events at once, whatever the wait flag says. AUTH_PENDING keeps polling. All other codes go
     * through handleAuthFailure and are therefore held until the state times out.
     */
    private void processAuthResponse(GISMessage gisinfo)
    {
        int responseCode = gisinfo.getResponseCode();

        switch (responseCode)
        {
        // if login is successful
        case GISResponseCode.LOGIN_SUCCESS:
            printLoginFinish("Login Success");
            notifyAuthSuccess(gisinfo);
            break;

        case GISResponseCode.LOGIN_FAILED:

            printLoginFinish("GIS Login Failed. Error Desc: Invalid credentials.");

            // A retry happens only if retry is enabled, no earlier rejection was counted, and the
            // rejection came no more than MAX_AUTH_RETRY_TIME_INTERVAL seconds after posting.
            if (mAuthRetry.isRetryRequired())
            {
                Log.i(TAG, CLASS_NAME, "authentication failed within 3 seconds, retrying..");
                super.addLeafAccumulator(new OMLeafAccumulator("DiagMessage",
                        "authentication failed within 3 seconds, retrying authentication"));

                // Re-posts the credentials; the payload must still be a LoginPayload, or this ends
                // in GIS_PROTOCOL_ERROR.
                startAuthentication();
            }
            else
            {
                int errorType = ErrorCode.GIS_LOGIN_AUTH_REJECTED;
                boolean hasDynUpd = false;
               
                // Any of three payload types may carry the dynamic-password flag; other types keep
                // GIS_LOGIN_AUTH_REJECTED.
                if (getPayload() instanceof LoginPayload)
                hasDynUpd = ((LoginPayload) getPayload()).hasDynPassword();
                else if (getPayload() instanceof GCAuthPollPayload)
                hasDynUpd = ((GCAuthPollPayload) getPayload()).hasDynPassword();
                else if (getPayload() instanceof AuthenticationPayload)
                hasDynUpd = ((AuthenticationPayload) getPayload()).hasDynPassword();
               
                // A rejection on a dynamic-password login is reported as
                // GIS_ACA_CRED_AUTH_REJECTED instead of the plain credential rejection.
                if (hasDynUpd)
                errorType = ErrorCode.GIS_ACA_CRED_AUTH_REJECTED;
                // The event asks for a post-authentication check via performPostAuthAmIOn true.
                notifyAuthFailure(errorType, true);
            }
            break;

        case GISResponseCode.AUTH_PENDING:
            // if authentication is pending, then we need to wait for
            // sometime and then poll the network to see whether
            // authentication is successful.
            processAuthPending(gisinfo);
            break;

        case GISResponseCode.SERVER_TIMEOUT:
            printLoginFinish("GIS login failed. Error Code: 102. Error Desc: Authentication server error/timeout.");
            handleAuthFailure(ErrorCode.GIS_SERVER_TIMEOUT);
            break;

        case GISResponseCode.SERVER_DISABLED:
            printLoginFinish("GIS login failed. Error Code: 105. Error Desc: Network Administrator Error: No authentication server enabled.");
            handleAuthFailure(ErrorCode.GIS_SERVER_DISABLED);
            break; // authentication failure

        // A zero response code is not a login result for a credential reply, so it is treated as
        // an unexpected response.
        case GISResponseCode.NO_ERROR:
            printLoginFinish("GIS login failed. Unexpected responseCode:0");
            handleAuthFailure(ErrorCode.GIS_UNEXPECTED_RESPONSE_TO_LOGIN_POST);
            break;

        case GISResponseCode.GATEWAY_ERROR:
            printLoginFinish("gis gateway error");
            handleAuthFailure(ErrorCode.GIS_GATEWAY_ERROR);
            break;

        // Unknown codes are logged with their value and handled as a protocol error.
        default: // unknown error,
            Log.logDiagInfoEx(TAG, CLASS_NAME, "unknown response code", responseCode);
            handleAuthFailure(ErrorCode.GIS_PROTOCOL_ERROR);
        }
    }

    /**
     * First waits for the number of seconds the message asks for, blocking the thread that runs
     * the HTTP callback; for example, a delay of 5 becomes Thread.sleep(5000). If the sleep is
     * interrupted, this is logged and processing continues. Polling then uses the new results URL
     * if there is one, else the stored one.
     */
    private void processAuthPending(GISMessage gisinfo)
    {
        int sleepValue = gisinfo.getDelay();
        if (sleepValue > 0)
        {
            Log.i(TAG, CLASS_NAME, "auth pending sleep value:", sleepValue);
            sleepValue *= 1000;
            try
            {
                Thread.sleep(sleepValue);
            }
            catch (InterruptedException e)
            {
                Log.logDiagInfoEx(TAG, CLASS_NAME, "processAuthResponse Auth pending sleep interrupted");
            }

        }

        if (gisinfo.getLoginResultsURL() != null)
        {
            Log.logDiagInfoEx(TAG, CLASS_NAME, "processAuthResponse: Auth poll reply");

            mPollUrl = gisinfo.getLoginResultsURL();
            mPolling = true;

            continuePolling(mPollUrl);
        }
        else if (mPollUrl != null)
        {
            Log.logDiagInfoEx(TAG, CLASS_NAME,
                    "processAuthResponse: LoginResultsURL is null using URL from first Captcha poll for GIS Authentication result.");

            mPolling = true; // mPollUrl is already set.

            continuePolling(mPollUrl);
        }
        else
        {
            Log.logDiagInfoEx(TAG, CLASS_NAME, "processAuthResponse: LoginResultsURL not found");
            // if result URL is not found then waitForTimeout, since we can not
            // poll again
            Log.i(TAG, CLASS_NAME, "Waiting for state timeout");
            // With no URL to poll, the failure is left to the state timeout with code
            // GIS_NO_AUTH_POLL_URL.
            mShouldWaitForTimeoutIfAuthError = true;
            mAuthErrorCode = ErrorCode.GIS_NO_AUTH_POLL_URL;
        }

    }

    /**
     * Logs the notification and leaves all outcome handling to processAuthResponse.
     */
    private void processAuthNotification(GISMessage gisinfo)
    {
        Log.i(TAG, CLASS_NAME, "processing auth notification");
        processAuthResponse(gisinfo);
    }

    /**
     * Handled exactly like an auth notification; only the log line differs.
     */
    private void processAuthPollNotification(GISMessage gisinfo)
    {
        Log.i(TAG, CLASS_NAME, "processing auth polling");
        processAuthResponse(gisinfo);
    }

    /**
     * Records a DiagMessage with the type and code, then still handles the response code normally.
     * For example, an INITIAL_REDIRECT that carries LOGIN_SUCCESS still ends in success.
     */
    private void processUnexpectedResponse(GISMessage gisinfo)
    {
        String errorString = String.format("Unexpected GIS messageType:%d responseCode:%d after posting credentials",
                gisinfo.getMessageType(),
                gisinfo.getResponseCode());
        Log.i(TAG, CLASS_NAME, errorString);
        super.addLeafAccumulator(new OMLeafAccumulator("DiagMessage", errorString));
        processAuthResponse(gisinfo);
    }

    /**
     * Records the full message in the accumulator before dispatching on its type, so even
     * unhandled types leave a trace.
     */
    protected void processGISInfo(GISMessage gisinfo)
    {
        super.addLeafAccumulator(new OMLeafAccumulator("GISMessage", gisinfo.toString()));

        Log.i(TAG, CLASS_NAME, "received: ", gisinfo.toString());

        // get the messageType
        int messageType = gisinfo.getMessageType();
        int responseCode = gisinfo.getResponseCode();

        Log.i(TAG, CLASS_NAME, String.format("got GIS response code: %d", responseCode));

        // The message type selects the path: INITIAL_REDIRECT is logged as unexpected, and it,
        // AUTH_NOTIFICATION and AUTH_POLL_NOTIFICATION all go through the same response-code
        // handling.
        switch (messageType)
        {

        case GISMessageType.INITIAL_REDIRECT:
            processUnexpectedResponse(gisinfo);
            break;

        case GISMessageType.AUTH_NOTIFICATION:
            processAuthNotification(gisinfo);
            break;

        case GISMessageType.AUTH_POLL_NOTIFICATION:
            processAuthPollNotification(gisinfo);
            break;

        // An unknown message type gets an error trace and a closing log entry, and is then handled
        // as a protocol error.
        default:
            addErrorTrace("GIS Error", String.format("Unknown GIS messageType:%d responseCode:%d",
                    messageType,
                    responseCode));
            printLoginFinish(String.format("GIS login failed, unhandled messageType:%d responseCode:%d",
                                           messageType,
                                           responseCode));            
            handleAuthFailure(ErrorCode.GIS_PROTOCOL_ERROR);
        }

    }

    /**
     * The event carries the logoff and redirection URLs from the GIS message, with
     * GIS_CONNECTION_SUCCESS as its code.
     */
    protected void notifyAuthSuccess(GISMessage gisinfo)
    {
        String signOffUrl = gisinfo.getLogoffURL();
        String redirectUrl = gisinfo.getRedirectionURL();

        // The success code is recorded together with the "1" result flag.
        addAuthenticationResult(ErrorCode.GIS_CONNECTION_SUCCESS, "1");
        AuthSuccessEvt authSuccessEvt = new AuthSuccessEvt(signOffUrl, ErrorCode.GIS_CONNECTION_SUCCESS, redirectUrl);
        authSuccessEvt.setAccumulator(mAccumulator);
        super.postEvent(authSuccessEvt);

    }

    /**
     * Utility function to output log message when complete the login Process
     */
    private void printLoginFinish(String logMsg)
    {

        Log.logDiagInfoEx(TAG, CLASS_NAME, logMsg);
        Log.logDiagInfoEx(TAG, CLASS_NAME,
                "***************************** LOGIN END *****************************\n");
    } // printLoginFinish

    /**
     * Allows at most one re-post of credentials. For example, a post at 0 s followed by
     * LOGIN_FAILED at 2 s counts one failure, and 2 ≤ 3, so a retry is made. If the failure came
     * at 4 s instead, the count still becomes 1 but there is no retry, and because the count has
     * reached MAX_RETRY, every later rejection also returns false.
     */
    private class AuthRetry
    {
        // max retry auth after authentication fail
        static final int MAX_RETRY = 1;

        // max seconds between posting and failure for a retry to be made
        static final int MAX_AUTH_RETRY_TIME_INTERVAL = 3;

        /**
         * Incremented only by isRetryRequired, and cleared by reset.
         */
        int mAuthFailureCount;

        SimpleStopWatch mStopWatch = new SimpleStopWatch();

        // Authentication retry might be required in cases where
        // erroneous authentication failures occur within three seconds
        private boolean mRetryEnabled;

        /**
         * Retry stays enabled by default until startAuthentication applies the payload's setting.
         */
        public AuthRetry()
        {
            mRetryEnabled = true;
        }

        /**
         * A fresh stopwatch is created so that no timing from a previous attempt carries over.
         */
        public void reset()
        {
            mAuthFailureCount = 0;
            mStopWatch = null;
            mStopWatch = new SimpleStopWatch();
        }

        void setRetryEnabled(boolean isEnabled)
        {
            mRetryEnabled = isEnabled;
        }

        /**
         * Once a failure has been counted, the stopwatch is not restarted, so only the first post
         * is ever timed.
         */
        void onUserDataPosted()
        {
            if (mAuthFailureCount >= MAX_RETRY)
                return;

            mStopWatch.start();
        }

        /**
         * Has side effects: it stops the stopwatch and counts a failure, so it must be called only
         * once per LOGIN_FAILED. When retry is disabled, it returns before counting anything.
         */
        boolean isRetryRequired()
        {
            if (!mRetryEnabled)
                return false;

            if (mAuthFailureCount >= MAX_RETRY)
                return false;

            mStopWatch.stop();

            mAuthFailureCount++;

            // With MAX_RETRY at 1, this check passes only on the first counted failure.
            if (mAuthFailureCount == MAX_RETRY
                    && mStopWatch.getElapsedTimeSecs() <= MAX_AUTH_RETRY_TIME_INTERVAL)
                return true;
            else
                return false;
        }
    }
}
