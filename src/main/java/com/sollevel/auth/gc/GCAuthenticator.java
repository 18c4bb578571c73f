/*
 * Drives captcha-based GIS login as a state machine. It adds captcha launch, captcha polling and
 * authentication polling states to the GIS authenticator and wires their transitions. The GC
 * states post events such as launch, poll, success, failure and close-captcha. onEvent turns those
 * events into notifications for the connection manager, while the transition table moves the
 * machine on. The normal path is idle, lookup, authenticate, captcha launch, captcha poll, auth
 * poll, then done. createStates must have filled the state fields before initializeTransitionTable
 * or resetCaptchaPollCounter use them.
 */
package com.sollevel.auth.gc;

import android.content.Context;

import com.sollevel.auth.CaptchaNotification;
import com.sollevel.auth.ICaptchaAuthenticator;
import com.sollevel.auth.gc.events.GCCaptchaLaunchEvt;
import com.sollevel.auth.gc.events.GCCaptchaPollEvt;
import com.sollevel.auth.gc.events.GCCaptchaSuccessEvt;
import com.sollevel.auth.gc.payload.GCCaptchaPollPayload;
import com.sollevel.auth.gc.states.GCAuthPollState;
import com.sollevel.auth.gc.states.GCAuthenticateState;
import com.sollevel.auth.gc.states.GCCaptchaLaunchState;
import com.sollevel.auth.gc.states.GCCaptchaPollingState;
import com.sollevel.auth.gc.states.GCLookupState;
import com.sollevel.auth.gis.GISAuthenticator;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.auth.gis.events.AuthFailureEvt;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.AuthenticateEvt;
import com.sollevel.auth.gis.events.CaptchaFailureEvt;
import com.sollevel.auth.gis.events.CloseCaptchaEvent;
import com.sollevel.auth.gis.events.ExitEvt;
import com.sollevel.auth.gis.events.LogoffDoneEvt;
import com.sollevel.auth.gis.events.LogoffEvt;
import com.sollevel.auth.gis.events.LookupEvt;
import com.sollevel.auth.gis.events.LookupFailedEvt;
import com.sollevel.auth.gis.states.CaptchaDoneState;
import com.sollevel.data.Config;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Constants;

import java.util.ArrayList;

public class GCAuthenticator extends GISAuthenticator implements ICaptchaAuthenticator
{
    private static final String TAG = "GCAuthenticator";
    /**
     * Static, so all GCAuthenticator instances share one context and each construction replaces
     * it; onCaptchaPoll reads it to load the configuration.
     */
    private static Context mContext;

    /**
     * Extra states filled by createStates; the launch, captcha poll and auth poll states are
     * endpoints in the transition table below.
     */
    protected GCCaptchaLaunchState mCaptchaLaunchState;
    protected GCCaptchaPollingState mCaptchaPollState;
    protected CaptchaDoneState mCaptchaDoneState;
    protected GCAuthPollState mAuthPollState;

    public GCAuthenticator(Context context)
    {
        super(context, TAG, TAG);
        mContext = context;
    }

    /**
     * Locks on this authenticator so the reset cannot interleave with other code synchronized on
     * the same object; the captcha polling state must already exist.
     */
    public void resetCaptchaPollCounter()
    {
        synchronized (this)
        {
            mCaptchaPollState.resetCaptchaPollCounter();
            Log.i(TAG, "GC captcha poll counter reset");
        }
    }

    /**
     * Happy path: LookupEvt to lookup, AuthenticateEvt to authenticate, GCCaptchaLaunchEvt to
     * captcha launch, GCCaptchaPollEvt to captcha poll, GCCaptchaSuccessEvt to auth poll, then
     * AuthSuccessEvt to done. A lookup that already reports success skips the captcha and goes
     * straight to done.
     */
    protected void initializeTransitionTable()
    {
        addTransition(LookupEvt.class, mIdleState, mLookupState);
        addTransition(LookupFailedEvt.class, mLookupState, mIdleState);
        addTransition(AuthenticateEvt.class, mLookupState, mAuthenticateState);
        addTransition(AuthSuccessEvt.class, mLookupState, mDoneAuthenticatingState);

        addTransition(GCCaptchaLaunchEvt.class, mAuthenticateState, mCaptchaLaunchState);
        addTransition(GCCaptchaPollEvt.class, mCaptchaLaunchState, mCaptchaPollState);
        addTransition(CaptchaFailureEvt.class, mCaptchaPollState, mIdleState);
        addTransition(GCCaptchaSuccessEvt.class, mCaptchaPollState, mAuthPollState);
        addTransition(AuthSuccessEvt.class, mAuthPollState, mDoneAuthenticatingState);
        addTransition(AuthFailureEvt.class, mAuthPollState, mIdleState);

        addTransition(LogoffEvt.class, mDoneAuthenticatingState, mLoggingOutState);
        addTransition(LogoffDoneEvt.class, mLoggingOutState, mIdleState);
        // Exit, auth failure and logoff are accepted from any state, so a failure raised in any GC
        // state returns the machine to idle.
        addTransition(ExitEvt.class, mAnyState, mExitState);
        addTransition(AuthFailureEvt.class, mAnyState, mIdleState);
        addTransition(LogoffEvt.class, mAnyState, mLoggingOutState);
        // An AuthSuccessEvt that arrives while the captcha is still being polled goes to idle, not
        // to done; success reaches done only from lookup or auth poll.
        addTransition(AuthSuccessEvt.class, mCaptchaPollState, mIdleState);

        // A timeout in the auth poll state is reported by GCAuthPollState as
        // GIS_AUTH_POLL_TIMEOUT.
        setStateTimeout(mAuthenticateState, Constants.MAX_AUTHENTICATION_TIMEOUT);

        setStateTimeout(mAuthPollState, Constants.MAX_AUTHENTICATION_TIMEOUT);
        // Captcha polling gets a longer timeout than authenticate and auth poll, which both use
        // MAX_AUTHENTICATION_TIMEOUT; on expiry it reports error GIS_CAPTCHA_TIMEOUT.
        setStateTimeout(mCaptchaPollState, Constants.MAX_CAPTCHA_TIMEOUT);
    }

    protected void createStates()
    {
        // The base states are built first, and the lookup and authenticate fields are then
        // overwritten with GC versions, so this call must stay before those assignments.
        super.createStates();

        mLookupState = new GCLookupState(this);
        mAuthenticateState = new GCAuthenticateState(this);
        mCaptchaLaunchState = new GCCaptchaLaunchState(this);
        mCaptchaPollState = new GCCaptchaPollingState(this);
        mCaptchaDoneState = new CaptchaDoneState(this);
        mAuthPollState = new GCAuthPollState(this);
    }

    /**
     * Dispatch compares exact classes with equals, so a subclass of these events is not matched
     * here and goes to the base handler; every GC branch returns true.
     */
    protected boolean onEvent(StateMachineEvent evt)
    {
        Class eventClass = evt.getClass();

        if (eventClass.equals(GCCaptchaLaunchEvt.class))
        {
            return(onCaptchaLaunch((GCCaptchaLaunchEvt)evt));
        }
        else if (eventClass.equals(GCCaptchaPollEvt.class))
        {
            return(onCaptchaPoll((GCCaptchaPollEvt)evt));
        }
        else if (eventClass.equals(GCCaptchaSuccessEvt.class))
        {
            return(onCaptchaSuccess((GCCaptchaSuccessEvt)evt));
        }
        else if (eventClass.equals(CaptchaFailureEvt.class))
        {
            return(onCaptchaFailure((CaptchaFailureEvt)evt));
        }
        else if (eventClass.equals(CloseCaptchaEvent.class))
        {
            return(onCloseCaptchaEvent((CloseCaptchaEvent)evt));
        }
        else
            return super.onEvent(evt);
    }

    /**
     * Sends a DisplayCaptcha notification carrying the captcha URL, which GCAuthenticateState took
     * from the GIS redirection URL.
     */
    private boolean onCaptchaLaunch(GCCaptchaLaunchEvt evt)
    {
        Log.logDiagInfoEx(TAG, String.format("Captcha landing page: %s", evt.getCaptchaURL()));

        CaptchaNotification notification = new CaptchaNotification(CaptchaNotification.CaptchaState.DisplayCaptcha);
        notification.setCaptchaUrl(evt.getCaptchaURL());
        notifyConnectionManager(notification);

        return(true);
    }

    private boolean onCaptchaPoll(GCCaptchaPollEvt evt)
    {
        // Copies the first configured AmIOn entry into the poll payload; if the list is empty, the
        // payload is left without one.
        GCCaptchaPollPayload payload = (GCCaptchaPollPayload)evt.getPayload();
        ArrayList<AmIOnEntry> entries = Config.getInstance(mContext).getAmIOnList();
        if(entries.size() > 0)
        {
            payload.setAmIOnEntry(entries.get(0));
        }
        Log.logDiagInfoEx(TAG, "Starting Captcha poll");
        return(true);
    }

    private boolean onCaptchaSuccess(GCCaptchaSuccessEvt evt)
    {
        Log.logDiagInfoEx(TAG, "Captcha page validation success");

        // Stores the authenticator's dynamic-password flag on the GCAuthPollPayload that the event
        // carries into the auth poll state, then tells the connection manager the captcha passed.
        evt.setHasDynPassword(mHasDynamicPwd);
        notifyConnectionManager(new CaptchaNotification(CaptchaNotification.CaptchaState.CaptchaSuccess));

        return(true);
    }

    private boolean onCaptchaFailure(CaptchaFailureEvt evt)
    {
        // Any code other than GIS_CAPTCHA_TIMEOUT closes the captcha window; GIS_CAPTCHA_TIMEOUT
        // reports a timeout instead.
        CaptchaNotification.CaptchaState err = CaptchaNotification.CaptchaState.CloseCaptcha;

        if (evt.getErrorCode() == ErrorCode.GIS_CAPTCHA_TIMEOUT)
        {
            err = CaptchaNotification.CaptchaState.Timeout;
        }

        // Two notifications go out in order: first the captcha window state, then an auth failure
        // with the same error code and post-auth AmIOn turned on.
        notifyConnectionManager(new CaptchaNotification(err));

        GisAuthNotification authFailNotification = new GisAuthNotification(evt.getErrorCode());
        authFailNotification.setPerformPostAuthAmIOn(true);
        notifyConnectionManager(authFailNotification);

        return(true);
    }

    /**
     * Forwards whatever captcha state the event carries; GCAuthPollState posts one with
     * CloseCaptchaLoginFail when authentication fails.
     */
    private boolean onCloseCaptchaEvent(CloseCaptchaEvent evt)
    {
        CaptchaNotification notification = new CaptchaNotification(evt.getCaptchaState());
        notifyConnectionManager(notification);

        return(true);
    }

    /**
     * Returns the same tag that the constructor passes as both names to the base class.
     */
    public String getOwnerName()
    {
        return(TAG);
    }
}
