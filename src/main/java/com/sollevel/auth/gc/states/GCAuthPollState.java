/*
 * Polls for the authentication result after the captcha is solved. On entry it either processes a
 * GIS message that captcha polling already found, or starts polling the URL in its
 * GCAuthPollPayload. Failures post a CloseCaptchaEvent ahead of the base failure handling, and
 * GCAuthenticator turns that event into a window-close notification.
 */
package com.sollevel.auth.gc.states;

import com.sollevel.auth.CaptchaNotification;
import com.sollevel.auth.gc.payload.GCAuthPollPayload;
import com.sollevel.auth.gis.events.CloseCaptchaEvent;
import com.sollevel.auth.gis.states.AuthenticateState;
import com.sollevel.auth.gis.util.GISMessage;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.StateMachine;

public class GCAuthPollState extends AuthenticateState
{
    public GCAuthPollState(StateMachine sm)
    {
        super("GCAuthPollState: ", sm);
    }

    /**
     * The same state object is entered on every pass, so base state is reset first.
     */
    public void onEnter()
    {
        super.reset();

        GISMessage gisInfo = null;

        if (getPayload() != null && getPayload() instanceof GCAuthPollPayload)
        {
            gisInfo = ((GCAuthPollPayload)getPayload()).getGISMessage();
        }

        // A message means captcha polling already saw the login result, so no further request is
        // made.
        if (gisInfo != null)
        {
            Log.i(TAG, CLASS_NAME, "Processing GISMessage from CaptchaPoll state");

            super.processGISInfo(gisInfo);
        }
        else
        {
            startPolling();
        }
    }

    public void onTimeout()
    {
        super.onTimeout();

        Log.e(TAG, CLASS_NAME, "GIS authentication timeout occurred!");
        // GIS_AUTH_POLL_TIMEOUT goes through handleAuthFailure, which first closes the captcha
        // window.
        handleAuthFailure(ErrorCode.GIS_AUTH_POLL_TIMEOUT);
    }

    /**
     * Assumes the payload is a GCAuthPollPayload; the URL is kept in mPollUrl for the base class's
     * polling.
     */
    private void startPolling()
    {
        mPolling = true;
        mPollUrl = ((GCAuthPollPayload)(getPayload())).getPollURL();

        super.continuePolling(mPollUrl);
    }

    protected void handleAuthFailure(int errorCode)
    {
        // Close the captcha window on auth failure
        super.postEvent(new CloseCaptchaEvent(CaptchaNotification.CaptchaState.CloseCaptchaLoginFail));

        super.handleAuthFailure(errorCode);
    }
}
