/*
 * Polls the gateway for the captcha result. Each HTTP response is parsed for GC tags; without them
 * the redirect URL is followed, up to a redirect cap. With tags, the login and captcha fields
 * decide the outcome. A known login result or a captcha success posts GCCaptchaSuccessEvt toward
 * auth polling. Gateway and server errors, too many redirects or too many failed answers end in a
 * captcha failure, and anything else waits and polls mNextURL again.
 */
package com.sollevel.auth.gc.states;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.gc.events.GCCaptchaSuccessEvt;
import com.sollevel.auth.gis.payload.CaptchaPollPayload;
import com.sollevel.auth.gis.states.CaptchaPollingState;
import com.sollevel.auth.gis.util.GCMessage;
import com.sollevel.auth.gis.util.GISMessageType;
import com.sollevel.auth.gis.util.GISResponseCode;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

public class GCCaptchaPollingState extends CaptchaPollingState
{
    /**
     * Up to 15 failed captcha answers are allowed; the 16th ends polling with
     * GIS_CAPTCHA_FAILED_MAX_RETRIES.
     */
    protected static final int MAX_CAPTCHA_RETRY = 15;
    /**
     * Response codes read from the GC message: 50 marks success and 100 marks failure, checked
     * against both the login and the captcha response codes.
     */
    protected final int CAPTCHA_SUCCESS_CODE = 50;
    protected final int CAPTCHA_FAILURE_CODE = 100;
    /**
     * Failed captcha answers since the last entry; only onEnter zeroes it.
     */
    protected int mCaptchaRetryCount;
    /**
     * URL for the next poll: it starts as the payload's poll URL and is then replaced by a
     * followed redirect or by a login results URL from a response.
     */
    protected String mNextURL;

    public GCCaptchaPollingState(StateMachine sm)
    {
        super("GCCaptchaPollingState: ", sm);
    }

    public void onEnter()
    {
        // mNextURL is filled before base entry; the periodic AmIOn flag and the retry count are
        // set after it, so both apply on every entry.
        if (getPayload() != null && getPayload() instanceof CaptchaPollPayload)
        {
            mNextURL = ((CaptchaPollPayload)getPayload()).getPollURL();
        }
        super.onEnter();

        mPeriodicAmIOn = true;
        mCaptchaRetryCount = 0;
    }

    protected void continuePolling(String url)
    {
        super.continuePolling(url);
    }

    public void onTimeout()
    {
        super.onTimeout();

        Log.i(TAG, CLASS_NAME, "Captcha timeout");
        notifyCaptchaFailure(ErrorCode.GIS_CAPTCHA_TIMEOUT);
    }

    protected void processHttpResponse(HttpResponse response)
    {
        String respStr = response.getResponseBody();
        Log.i(TAG, CLASS_NAME, "AP/Gateway response: ", Util.getLogFilteredString(respStr,1));

        GisUtil gisUtil = new GisUtil(TAG);
        // A null result means the body had no GC tags, and that case is handled as a redirect hop.
        GCMessage gisInfo = gisUtil.getGCInfo(respStr);
        if (gisInfo == null)
        {
            // More than 6 responses without GC tags end polling with GIS_MAX_REDIRECT_EXCEEDED;
            // the counter is incremented before the check.
            if (++mCurrentRedirectCount > Constants.MAX_GIS_REDIRECT_COUNT)
            {
                Log.logDiagInfo(TAG, CLASS_NAME, "GIS failure, redirect count exceeded while polling for Captcha result!!!");
                notifyCaptchaFailure(ErrorCode.GIS_MAX_REDIRECT_EXCEEDED);
                return;
            }

            Log.i(TAG, CLASS_NAME, "GIS/Captcha lookup tags not found, looking for redirect URL");
            String url = gisUtil.getRedirectURL(response);
            if (StringUtil.isNullOrEmpty(url))
            {
                Log.logDiagInfoEx(TAG, CLASS_NAME, "Protocol error, no redirect or metarefresh URL found");
                notifyCaptchaFailure(ErrorCode.GIS_NO_REDIRECT_URL);
                return;
            }

            // The found URL becomes mNextURL, so later polls continue from the redirect target.
            mNextURL = url;
            continuePolling(mNextURL);
        }
        else
        {
            processGCInfo(gisInfo);
        }
    }

    // Decides from the captcha poll response whether to finish, fail or keep polling
    private void processGCInfo(GCMessage gisInfo)
    {
        Log.i(TAG, CLASS_NAME, gisInfo.toString());

        // The message is recorded in the accumulator before any decision, so failure paths keep it
        // too.
        super.addLeafAccumulator(new OMLeafAccumulator("GISMessage", gisInfo.toString()));

        boolean loginSuccess = false;
        boolean captchaSuccess = false;

        int msg = gisInfo.getMessageType();
        int resp = gisInfo.getResponseCode();

        int capMsg = gisInfo.getCaptchaMessageType();
        int capResp = gisInfo.getCaptchaResponseCode();

        // A login result of AUTH_POLL_NOTIFICATION with 50 or 100 is treated as finished,
        // whatever the captcha fields say; 100 is treated as finished here as well.
        if (msg == GISMessageType.AUTH_POLL_NOTIFICATION &&
           (resp == CAPTCHA_SUCCESS_CODE ||
            resp == CAPTCHA_FAILURE_CODE))
        {
            // The login results URL, if present, becomes the URL handed to the auth poll state.
            if (gisInfo.getLoginResultsURL() != null) {
                mNextURL = gisInfo.getLoginResultsURL();
            }
            loginSuccess = true;
        }
        else if (capMsg == GISMessageType.AUTH_POLL_NOTIFICATION)
        {
            // The captcha fields are consulted only when the login fields did not already settle
            // the result.
            if (capResp == CAPTCHA_SUCCESS_CODE)
            {
                // Only a flag is set here; the event is posted after the branches, once mNextURL
                // has been updated.
                captchaSuccess = true;
                Log.logDiagInfoEx(TAG, CLASS_NAME, "Captcha validation successful, will proceed with authentication polling.");
            }
            else if (capResp == CAPTCHA_FAILURE_CODE)
            {
                // The count only rises here and is zeroed only by onEnter, so failed answers add
                // up across polls within one captcha session.
                mCaptchaRetryCount++;
                Log.logDiagInfoEx(TAG, CLASS_NAME, "Captcha Failed. Retry Count = " + mCaptchaRetryCount);

                if (mCaptchaRetryCount > MAX_CAPTCHA_RETRY)
                {
                    Log.logDiagInfoEx(TAG, "Max number of captcha attempts exceeded");
                    super.notifyCaptchaFailure(ErrorCode.GIS_CAPTCHA_FAILED_MAX_RETRIES);
                    return;
                }

                // Continue polling until max attempts is exceeded
            }
            else if (capResp == GISResponseCode.GATEWAY_ERROR)
            {
                // Gateway errors and server timeouts end polling at once, each mapped to its own
                // GIS error code.
                Log.e(TAG, CLASS_NAME, String.format("Capthca failed with response code: %d", capResp));
                super.notifyCaptchaFailure(ErrorCode.GIS_GATEWAY_ERROR);
                return;
            }
            else if (capResp == GISResponseCode.SERVER_TIMEOUT)
            {
                Log.e(TAG, CLASS_NAME, String.format("Capthca failed with response code: %d", capResp));
                super.notifyCaptchaFailure(ErrorCode.GIS_SERVER_TIMEOUT);
                return;
            }
            else
            {
                // Any other captcha code is only logged, and polling continues.
                Log.i(TAG, CLASS_NAME, String.format("captcha polling: got captchaResponseCode=%d", capResp));
            }
            // The login results URL, when present, replaces the next poll URL.
            handleDelay(gisInfo.getDelay(),DEFAULT_POLL_TIME_SECS);

            if (gisInfo.getLoginResultsURL() != null) {
                mNextURL = gisInfo.getLoginResultsURL();
            }
        }
        else
        {
            Log.i(TAG, CLASS_NAME, String.format("captcha polling: got captchaMessageType=%d captchaResponseCode=%d", capMsg, capResp));
            // The captcha message type is not a poll notification, so the state waits and polls
            // again, taking a new login results URL if one is given.
            handleDelay(gisInfo.getDelay(),DEFAULT_POLL_TIME_SECS);

            if (gisInfo.getLoginResultsURL() != null) {
                mNextURL = gisInfo.getLoginResultsURL();
            }
        }

        if (loginSuccess)
        {
            GCCaptchaSuccessEvt evt = new GCCaptchaSuccessEvt(mNextURL);
            evt.setAccumulator(mAccumulator);
            // The login result is already known, so the GIS message is attached and
            // GCAuthPollState processes it instead of polling.
            evt.setGISMessage(gisInfo);
            super.postEvent(evt);
        }
        else if (captchaSuccess)
        {
            // Captcha success without a login result: no message is attached, so the auth poll
            // state polls mNextURL.
            GCCaptchaSuccessEvt evt = new GCCaptchaSuccessEvt(mNextURL);
            evt.setAccumulator(mAccumulator);
            super.postEvent(evt);
        }
        else
        {
            // Reached for a failed answer within the limit, an unrecognized captcha code, or a
            // captcha message that is not a poll notification; each case polls mNextURL again.
            continuePolling(mNextURL);
        }
    }
}
