package com.sollevel.auth.cg;

import android.content.Context;

import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.auth.CaptchaNotification;
import com.sollevel.auth.ICaptchaAuthenticator;
import com.sollevel.auth.cg.events.CGCaptchaLaunchEvt;
import com.sollevel.auth.cg.events.CGCaptchaPollEvt;
import com.sollevel.auth.cg.states.CGCaptchaLaunchState;
import com.sollevel.auth.cg.states.CGCaptchaPollingState;
import com.sollevel.auth.cg.states.CGLookupState;
import com.sollevel.auth.gis.GISAuthenticator;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.auth.gis.events.CaptchaFailureEvt;
import com.sollevel.auth.gis.events.CaptchaSuccessEvt;
import com.sollevel.auth.gis.states.CaptchaDoneState;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.Constants;

/**
 * State machine controller for GIS authentication with Captcha group
 */
public class CGAuthenticator extends GISAuthenticator implements ICaptchaAuthenticator
{
    private static final String TAG = "CGAuthenticator";

    //Additional states
    protected CGCaptchaLaunchState mCaptchaLaunchState;
    protected CGCaptchaPollingState mCaptchaPollState;
    protected CaptchaDoneState mCaptchaDoneState;

    // This count is to make sure that we don't get into indefinite loop
    // of continous captcha redirects.
    private int mFailedGatewayRetryCount = 0;
    /**
     * Caps onCaptchaSuccess: the first three successes of a login each start a gateway login, and
     * the fourth and later report failure GIS_CAPTCHA_ERROR_UNKNOWN instead. Each login from the
     * connection manager starts the count again.
     */
    private final int MAX_FAILED_GATEWAY_RETRY_COUNT = 3;
    
    public CGAuthenticator(Context c)
    {
        super(c, TAG, TAG);
    }

    /** A new login (the captcha's own retries call the parent's login) starts a new count. */
    @Override
    public void login(BaseLoginInfo info)
    {
        mFailedGatewayRetryCount = 0;
        super.login(info);
    }

    @Override
    public void resetCaptchaPollCounter()
    {
        // Locks on the authenticator so a reset does not interleave with other code that
        // synchronizes on this instance.
        synchronized (this)
        {
            mCaptchaPollState.resetCaptchaPollCounter();
            Log.i(TAG, new Object[]{"CG captcha poll counter reset"});
        }
    }

    /**
     * Initializes transition table for for CG authentication
     */
    @Override
    protected void initializeTransitionTable()
    {
        // The parent builds its table first; the transitions below reuse the states made in
        // createStates, so createStates must have run before this.
        super.initializeTransitionTable();

        // add CG specific transitions (There is a chain reaction effect to this)
        addTransition(CGCaptchaLaunchEvt.class, mLookupState, mCaptchaLaunchState);
        addTransition(CGCaptchaPollEvt.class, mCaptchaLaunchState, mCaptchaPollState);
        // Success and failure both leave polling for idle. Any login that follows success is
        // started from onCaptchaSuccess, not by a transition here.
        addTransition(CaptchaFailureEvt.class, mCaptchaPollState, mIdleState);
        addTransition(CaptchaSuccessEvt.class, mCaptchaPollState, mIdleState);
        // If polling stays in this state past this limit, onTimeout in the polling state reports
        // failure GIS_CAPTCHA_TIMEOUT.
        setStateTimeout(mCaptchaPollState, Constants.MAX_CAPTCHA_TIMEOUT);
    }

    /**
     * Creates the states for this instance of CGAuthenticator
     */
    @Override
    protected void createStates()
    {
        super.createStates();
        // Replaces the parent's lookup state with one that also recognises CG captcha messages. It
        // must come after super.createStates() or the parent would overwrite it.
        mLookupState = new CGLookupState(this);
        mCaptchaLaunchState = new CGCaptchaLaunchState(this);
        mCaptchaPollState = new CGCaptchaPollingState(this);
        mCaptchaDoneState = new CaptchaDoneState(this); // Not used
    }

    /**
     * Captures and logs events relevant to this state machine.
     * Routes expected events to their relevant handlers
     */
    @Override
    protected boolean onEvent(StateMachineEvent e)
    {
        boolean val = false;

        // Matches the exact class, so a subclass of one of these events falls through to the
        // parent's handling.
        Class type = e.getClass();
        if (type.equals(CGCaptchaLaunchEvt.class))
        {
            val = onCaptchaLaunch((CGCaptchaLaunchEvt) e);
        }
        else if (type.equals(CGCaptchaPollEvt.class))
        {
            val = onCaptchaPoll((CGCaptchaPollEvt) e);
        }
        else if (type.equals(CaptchaSuccessEvt.class))
        {
            val = onCaptchaSuccess((CaptchaSuccessEvt)e);
        }
        else if (type.equals(CaptchaFailureEvt.class))
        {
            val = onCaptchaFailure((CaptchaFailureEvt)e);
        }
        else
        {
            val = super.onEvent(e);
        }
        return val;
    }

    /**
     * Notifies the connection manager to display the captcha landing page.
     * @param event
     */
    protected boolean onCaptchaLaunch(CGCaptchaLaunchEvt event)
    {
        String[] logData =
        {
            String.format("Captcha landing page: %s", event.getCaptchaURL())
        };
        Log.logDiagInfoEx(TAG, logData);

        // notify CM to display the wifi captcha page
        CaptchaNotification n = new CaptchaNotification(CaptchaNotification.CaptchaState.DisplayCaptcha);
        n.setCaptchaUrl(event.getCaptchaURL());
        notifyConnectionManager(n);

        return true;
    }

    protected boolean onCaptchaPoll(CGCaptchaPollEvt event)
    {
        Log.logDiagInfoEx(TAG, new Object[]{"Starting Captcha poll"});
        return true;
    }

    /**
     * If we have received this event it means that the captcha page validation was successful
     * and thus we should now start the login process with our gateway since it now has credentials.
     *
     * What is in fact happening is we are moving to our parent class GisAuthenticator login state
     */
    protected boolean onCaptchaSuccess(CaptchaSuccessEvt e)
    {
        String[] logData =
        {
            "Captcha page validation success"
        };
        Log.logDiagInfoEx(TAG, logData);
        CaptchaNotification captchaNotification = new CaptchaNotification(CaptchaNotification.CaptchaState.CaptchaSuccess);
        notifyConnectionManager(captchaNotification);

        // Counted before the check, so the values 1 to 3 log in and 4 onward is reported as too
        // many redirects.
        mFailedGatewayRetryCount++;
        if (mFailedGatewayRetryCount <= MAX_FAILED_GATEWAY_RETRY_COUNT)
        {
           // Passing null leaves the parent to log in with whatever credentials it already holds.
           super.login(null);
        }
        else
        {
            Log.logDiagInfoEx(TAG, new String[] { "Exceeded captcha redirects" });
            GisAuthNotification authNot = new GisAuthNotification(ErrorCode.GIS_CAPTCHA_ERROR_UNKNOWN);
            notifyConnectionManager(authNot);
        }

        return true;
    }

    /**
     * If the captcha page has not been successfully validated we should inform connection
     * manager to close the captcha screen.
     */
    protected boolean onCaptchaFailure(CaptchaFailureEvt e)
    {
        CaptchaNotification.CaptchaState captchastate = CaptchaNotification.CaptchaState.CloseCaptcha;
        // GIS_CAPTCHA_FAILED_MAX_RETRIES and GIS_CAPTCHA_TIMEOUT are raised by the polling state
        // for a rejected login and a poll timeout. Any other code just closes the captcha screen.
        if (e.getErrorCode() == ErrorCode.GIS_CAPTCHA_FAILED_MAX_RETRIES) // (gateway has rejected the login attempt)
        {
            captchastate = CaptchaNotification.CaptchaState.GatewayReject;
        }
        else if(e.getErrorCode() == ErrorCode.GIS_CAPTCHA_TIMEOUT)
        {
            captchastate = CaptchaNotification.CaptchaState.Timeout;
        }

        CaptchaNotification n = new CaptchaNotification(captchastate);
        notifyConnectionManager(n);

        //Propagate failure through to the CM
        GisAuthNotification notification = new GisAuthNotification(e.getErrorCode());
        notifyConnectionManager(notification);

        return true;
    }

    @Override
    public String getOwnerName()
    {
        return TAG;
    }
}
