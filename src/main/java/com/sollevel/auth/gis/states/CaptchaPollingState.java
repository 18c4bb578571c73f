/*
 * Polls a captcha URL with asynchronous HTTP GETs and hands 200 or 302 responses to a subclass
 * through processHttpResponse. An empty URL, any other status code or a transport error posts a
 * captcha failure event. onEnter resets the counters and the start clock, takes the AmIOn entry
 * from the CaptchaPollPayload and starts polling. Once a subclass sets mPeriodicAmIOn and an entry
 * exists, continuePolling replaces a poll with an AmIOn check at most once per whole minute since
 * entry. If the check's body contains the expected text, an auth success event is posted;
 * otherwise the code waits and then polls.
 */
package com.sollevel.auth.gis.states;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.CaptchaFailureEvt;
import com.sollevel.auth.gis.payload.CaptchaPollPayload;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpHandler;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;

public abstract class CaptchaPollingState extends GISState {
    protected static final int DEFAULT_MAX_CAPTCHA_TIMEOUT = 60;
    private AmIOnEntry mAmIOnEntry;
    /**
     * Entry time in milliseconds; whole minutes elapsed since then are compared with
     * mTotalAttempts to decide whether an AmIOn check is due.
     */
    private long mStartTime;
    /**
     * Number of AmIOn checks started since entry; it rises by one per check, so at most one check
     * runs per elapsed minute.
     */
    private int mTotalAttempts = 0;
    /**
     * use this value to generate periodic amIOnEntry every minute.
     */
    protected boolean mPeriodicAmIOn = false;

    private int mCaptchaPollCount;  // use this counter to timeout gis auth when max captcha polling attempts is reached.
    /**
     * Written as the GISRedirectCount leaf on every poll and zeroed on entry; this class never
     * increments it.
     */
    protected int mCurrentRedirectCount = 0;
	
    public CaptchaPollingState(String name, StateMachine parent) {
        super(name, parent);
    }

    @Override
    public void onEnter() {
        super.onEnter();

        // reset counter
        reset();

        // The payload must be a CaptchaPollPayload; any other type throws ClassCastException, and
        // a null payload fails on the next line.
        CaptchaPollPayload payload = (CaptchaPollPayload) super.getPayload();
        // A null entry disables periodic AmIOn checks completely, because
        // shouldPerformPeriodicAmIOn requires it.
        mAmIOnEntry = payload.getAmIOnEntry();

        startPolling(payload);
    }

    private void reset() {
        mCaptchaPollCount = 0;
        mCurrentRedirectCount = 0;
        mPeriodicAmIOn = false;
        mTotalAttempts = 0;
        mStartTime = System.currentTimeMillis();
    }

    protected final int getCaptchaPollCount() {
        return mCaptchaPollCount;
    }

	/**
	 * Clears only the poll counter; the start clock and the AmIOn attempt count keep running.
	 */
	public void resetCaptchaPollCounter()
	{
		mCaptchaPollCount = 0;
	}

    /**
     * Poll the captcha URL from the payload to determine if the captcha has been completed.
     */
    protected void startPolling(CaptchaPollPayload payload) {
        String pollURL = payload.getPollURL();
        continuePolling(pollURL);
    }

    protected void continuePolling(final String pollURL) {
        if (shouldPerformPeriodicAmIOn()) {
            // Counting the check before it runs stops a second check in the same minute. Example:
            // 65 s after entry, 1 > 0 so a check runs and the count becomes 1; at 110 s, 1 > 1
            // fails so a poll runs; at 125 s, 2 > 1 so a check runs again.
            mTotalAttempts++;
            // every 1 min, perform am i on.
            performAmIOn(pollURL);
        } else {
            performPolling(pollURL);
        }
    }

    private void performAmIOn(final String pollURL) {
        Log.i(TAG, "Checking AmIOn");
        // Blocks the calling thread for DEFAULT_POLL_TIME_SECS (4 s) before the request; the
        // one-argument handleDelay applies no minimum.
        handleDelay(DEFAULT_POLL_TIME_SECS);
        HttpFactory factory = new HttpFactory();
        // The check uses the entry's own user agent, while captcha polls use Constants.USER_AGENT.
        OMHttpClient client = factory.getApacheInstance(mAmIOnEntry.getUserAgent());
        client.sendHttpRequest(mAmIOnEntry.getUrl(), UserRequest.HTTP_GET, null, new AsyncHttpHandler() {
            @Override
            public void onSuccess(HttpResponse response) {
                boolean amIOnSuccess = false;
                // 5. Determine if periodic amIOn is successful
                if (!StringUtil.isNullOrEmpty(mAmIOnEntry.getResponse()) && !StringUtil.isNullOrEmpty(response.getResponseBody())) {
                    if (response.getResponseBody().contains(mAmIOnEntry.getResponse())) {
                        // periodic amIOn successful, handle AmIOn success
                        amIOnSuccess = true;
                    }
                }

                // 6. Notify success or continue polling
                if (amIOnSuccess) {
                    // 7. Periodic am i on successful. Fire AuthSuccess event
                    Log.i(TAG, "Periodic AmIOn successful! Aborting auth");
                    // Passing CAPTCHA_POLL_TIMEOUT gives code 920004.
                    notifyAuthSuccessEvt(get9SeriesErrorCode(ErrorCode.CAPTCHA_POLL_TIMEOUT));
                } else {
                    // 7. Periodic amIOn has not provided proper results. Delay and continue periodic polling
                    Log.i(TAG, "Periodic amIOn has not provided proper results. Continuing polling");
                    // delayAndPoll goes straight to performPolling and skips
                    // shouldPerformPeriodicAmIOn, so each AmIOn check is followed by a captcha
                    // poll after another 4 s wait.
                    delayAndPoll(pollURL);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // 5.  Periodic amIOn has not provided proper results. Delay and continue periodic polling
                Log.i(TAG, "Periodic amIOn has not provided proper results. Continuing polling");
                delayAndPoll(pollURL);
            }
        });
    }

    private void delayAndPoll(String pollUrl) {
        handleDelay(DEFAULT_POLL_TIME_SECS);
        performPolling(pollUrl);
    }

    private void notifyAuthSuccessEvt(int authSuccessCode) {
        Log.i(TAG, "Auth success with ", authSuccessCode);
        // Status "1" marks success here, in contrast to "0" in notifyCaptchaFailure.
        addAuthenticationResult(authSuccessCode, "1");
        AuthSuccessEvt authSuccessEvt = new AuthSuccessEvt(null, authSuccessCode, null);
        authSuccessEvt.setAccumulator(mAccumulator);
        super.postEvent(authSuccessEvt);
    }

    private void performPolling(final String pollURL) {
        // 4. Perform polling
        if (StringUtil.isNullOrEmpty(pollURL)) {
            Log.logDiagInfoEx(TAG, "Error!!! No captcha polling url");
            notifyCaptchaFailure(ErrorCode.NO_CAPTCHA_POLL_URL);
            return;
        } else {
            Log.logDiagInfoEx(TAG, "Captcha polling url: ", pollURL);
        }
        super.addLeafAccumulator(new OMLeafAccumulator("GISRedirectCount", String.valueOf(mCurrentRedirectCount)));
        super.addLeafAccumulator(new OMLeafAccumulator("CapthcaPollURL", pollURL));

        // Invoke the poll URL as is.
        HttpFactory factory = new HttpFactory();
        OMHttpClient client = factory.getApacheInstance(Constants.USER_AGENT);
        client.sendHttpRequest(pollURL, UserRequest.HTTP_GET, null, new AsyncHttpHandler() {

            @Override
            public void onSuccess(HttpResponse response) {
                int responseCode = response.getResponseCode();

                Log.i(TAG, "HTTP code returned(captcha polling): ", responseCode);

                // Only 200 and 302 reach the subclass. Codes from 400 to 600 inclusive map to
                // GIS_HTTP_RESPONSE_ERROR and any other code maps to GIS_PROTOCOL_ERROR.
                if (responseCode == 200 || responseCode == 302)	{
                    processHttpResponse(response);
                } else {
                    Log.e(TAG, String.format("GIS failure: HTTP code = %d", responseCode));
                    addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
                    if (responseCode >= 400 && responseCode <= 600) {
                        notifyCaptchaFailure(ErrorCode.GIS_HTTP_RESPONSE_ERROR);
                    } else {
                        notifyCaptchaFailure(ErrorCode.GIS_PROTOCOL_ERROR);
                    }
                }

            }

            @Override
            public void onError(HttpResponse response) {
                int statusCode = response.getResponseCode();

                Log.e(TAG, String.format("Captcha polling error: URL=%s HttpStatusCode=%d", pollURL, statusCode));
                // Assumes every error response carries a throwable; its message becomes the trace
                // detail.
                addErrorTrace(String.valueOf(statusCode), response.getThrowable().getMessage());

                // Only the SSL transport code maps to SSL_ERROR; every other transport failure is
                // reported as GIS_REDIRECT_URL_ERROR.
                if (statusCode != OMHttpClient.HTTPINTERFACE_SSL_ERROR) {
                    notifyCaptchaFailure(ErrorCode.GIS_REDIRECT_URL_ERROR);
                } else {
                    notifyCaptchaFailure(ErrorCode.SSL_ERROR);
                }
            }
        });
        // The count goes up once sendHttpRequest returns, whatever the response later turns out to
        // be.
        mCaptchaPollCount++;
        Log.i(TAG, String.format("Captcha polling URL=%s PollCount=%d", pollURL, mCaptchaPollCount));
    }

    /**
     * Called only with responses whose status code is 200 or 302.
     */
    abstract protected void processHttpResponse(HttpResponse response);

    private boolean shouldPerformPeriodicAmIOn() {
        // Integer division floors to whole minutes, so 119 999 ms counts as 1.
        int currentTotalAttempts = (int) ((System.currentTimeMillis() - mStartTime) / 60000L);
        boolean amIOnAttemptsElapsed = currentTotalAttempts > mTotalAttempts;

        return mAmIOnEntry != null && mPeriodicAmIOn && amIOnAttemptsElapsed;
    }

    /**
     * Records the code with status "0" and posts a failure event that carries the same code and
     * the state's accumulator.
     */
    protected void notifyCaptchaFailure(int statusCode) {
        addAuthenticationResult(statusCode, "0");
        CaptchaFailureEvt captchaFailureEvt = new CaptchaFailureEvt(statusCode);
        captchaFailureEvt.setAccumulator(mAccumulator);
        super.postEvent(captchaFailureEvt);
    }

}
