package com.sollevel.auth.gis;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.auth.gis.events.AuthFailureEvt;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.AuthenticateEvt;
import com.sollevel.auth.gis.events.ExitEvt;
import com.sollevel.auth.gis.events.LogoffDoneEvt;
import com.sollevel.auth.gis.events.LogoffEvt;
import com.sollevel.auth.gis.events.LookupEvt;
import com.sollevel.auth.gis.events.LookupFailedEvt;
import com.sollevel.auth.gis.payload.LoginPayload;
import com.sollevel.auth.gis.states.AuthenticateState;
import com.sollevel.auth.gis.states.DoneAuthenticatingState;
import com.sollevel.auth.gis.states.ExitState;
import com.sollevel.auth.gis.states.IdleState;
import com.sollevel.auth.gis.states.LoggingOutState;
import com.sollevel.auth.gis.states.LookupState;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.sqm.ISQMDiagnosticsHelper;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;

import java.util.List;

/**
 * GIS Authenticator implementation. This class implements a state machine to control the authentication process.
 */
public class GISAuthenticator extends StateMachine implements IGisAuthenticator
{
    private static final String TAG = "GISAuthenticator";

    protected OMAccumulator mAccumulator;

    private OMAccumulator mLoginInfoAccumulator; // used  for connection flow trace
    
    /**
     * Protected constructor for inheriting classes.
     * 
     * @param context the current application context.
     * @param name state machine name
     * @param eventId state machine event id
     */
    protected GISAuthenticator(Context context, String name, String eventId)
    {
        super(context, name, eventId);
    }

    /**
     * @param context current context
     */
    public GISAuthenticator(Context context)
    {
        this(context, "GISAuthenticator", "GISAuthenticator");
    }

    // ------- IAuthenticator methods -------

    /** {@inheritDoc} */
    public String getOwnerName()
    {
        return TAG;
    }

    /** {@inheritDoc} */
    public void initialize()
    {
        start();
    }

    /** {@inheritDoc} */
    public void uninitialize()
    {     
        shutdown();
    }

    /** {@inheritDoc} 
     * @param info
     */
    public void login(BaseLoginInfo info)
    {
        Log.logDiagInfoEx(TAG, "******** LOGIN ********");
        
        LookupEvt le;
        // Without GisLoginInfo the lookup starts from the first configured AmIOn entry; an empty
        // AmIOn list makes get(0) throw.
        if (info != null && info instanceof GisLoginInfo)
        {
            GisLoginInfo gisLoginInfo = (GisLoginInfo)info;
            le = new LookupEvt(
				gisLoginInfo.getResponse(), 
				gisLoginInfo.getConfigResponse(), 
				mTLSProtocols,
				mAllowedInSecureLogin);
        }
        else
        {
            // otherwise fire a lookup event built from the first AmIOn entry
            List<AmIOnEntry> amIonUrls =  Config.getInstance(mContext).getAmIOnList();
            AmIOnEntry amIonEntry = amIonUrls.get(0); 
            
            le = new LookupEvt(
                amIonEntry.getUrl(), 
                amIonEntry.getResponse(), 
                mTLSProtocols,
                mAllowedInSecureLogin);
        }
        // The accumulator is attached before posting so the lookup states can record their trace
        // into it.
        le.setAccumulator(mAccumulator);
        super.postEvent(le);
    }

    /** {@inheritDoc} 
     * @param logOffURL
     */
    public void logoff(String logOffURL)
    {
        Log.logDiagInfoEx(TAG, "******** LOGOUT ********");
        // Logoff is posted even with a null or empty URL; only the log line differs.
        if (logOffURL != null && logOffURL.length() > 0)
        {
            Log.logDiagInfoEx(TAG, "logOut LogOut URL: " + logOffURL);
        }
        else
        {
            Log.logDiagInfoEx(TAG, "WARNING: logoff URL not available");
        }
        LogoffEvt logoffEvt = new LogoffEvt(logOffURL, mTLSProtocols);
        logoffEvt.setAccumulator(mAccumulator);
        super.postEvent(logoffEvt);
    }

    /** {@inheritDoc} */
    public boolean abort()
    {
        // Nothing is cancelled here; the call only logs and always reports success.
        Log.logDiagInfoEx(TAG, "GISAuthenticator::abort : Sucess ");
         
        return true;
    }

    /** {@inheritDoc} */
    public void setUserCreds(String userName, String encryptedPassword, boolean hasDynamicPwd)
    {
        mUserName = userName;
        mPassword = encryptedPassword;
        mHasDynamicPwd = hasDynamicPwd;
    }


    public String getLogOffURL()
    {
        return mLogOffURL;
    }

    public void setAccumulator(OMAccumulator acc)
    {
        mAccumulator = acc;
    }

    public void setConnectionFlowAccumulator(OMAccumulator accumulator)
    {
        mLoginInfoAccumulator = accumulator;
    }

	// ------- StateMachine methods -------

    /** {@inheritDoc} */
    protected void initializeTransitionTable()
    {
        // Each row reads event, from-state, to-state. AuthSuccessEvt is accepted from both lookup
        // and authenticate, so a lookup can finish login without an authenticate step.
        addTransition(LookupEvt.class, mIdleState, mLookupState);
        addTransition(LookupFailedEvt.class, mLookupState, mIdleState);
        addTransition(AuthenticateEvt.class, mLookupState, mAuthenticateState);
        addTransition(AuthSuccessEvt.class, mLookupState, mDoneAuthenticatingState);
        addTransition(AuthSuccessEvt.class, mAuthenticateState, 
                mDoneAuthenticatingState);
        addTransition(AuthFailureEvt.class, mAuthenticateState, mIdleState);        
        addTransition(LogoffEvt.class, mDoneAuthenticatingState, mLoggingOutState);
        addTransition(LogoffDoneEvt.class, mLoggingOutState, mIdleState);
        // Exit and logoff rows use the wildcard state, so they apply whatever state the machine is
        // in.
        addTransition(ExitEvt.class, mAnyState, mExitState);
        addTransition(LogoffEvt.class, mAnyState, mLoggingOutState);


        // Default timeout for the authenticate state; setAuthTimeout can only raise it above
        // MAX_AUTHENTICATION_TIMEOUT.
        setStateTimeout(mAuthenticateState, Constants.MAX_AUTHENTICATION_TIMEOUT);
    }

    /** {@inheritDoc} */
    protected void createStates()
    {
        mIdleState = new IdleState(this);
        mLookupState = new LookupState(this);
        mAuthenticateState = new AuthenticateState(this);
        mDoneAuthenticatingState = new DoneAuthenticatingState(this);
        mLoggingOutState = new LoggingOutState(this);
        mExitState = new ExitState(this);
        mAnyState = new AnyState(this);
    }

    /** {@inheritDoc} */
    public AbstractState getInitialState()
    {
        return mIdleState;
    }

    /** {@inheritDoc} */
    public AbstractState getFinalState()
    {
        return mExitState;
    }

    /** {@inheritDoc} */
    protected boolean onEvent(StateMachineEvent evt)
    {
        Class c = evt.getClass();
        // Dispatch compares exact classes, so a subclass of an event type is not matched and
        // returns false.
        if (c.equals(LookupEvt.class))
            return onLookup();
        else if (c.equals(LookupFailedEvt.class))
            return onLookupFailed((LookupFailedEvt)evt);
        else if (c.equals(AuthenticateEvt.class))
            return onAuthenticate((AuthenticateEvt)evt);
        else if (c.equals(AuthSuccessEvt.class))
            return onAuthenticationSuccess((AuthSuccessEvt)evt);
        else if (c.equals(AuthFailureEvt.class))
            return onAuthenticationFailure((AuthFailureEvt)evt);
        else if (c.equals(LogoffEvt.class))
            return onLogoff((LogoffEvt)evt);
        else if (c.equals(LogoffDoneEvt.class))
            return onLogoffDone();
        else
            return false;
    }

    /**
     * Lookup has failed. Notify the ConnectMgr of this failure.
     * @param evt
     * @return true if it was able to process the state machine.
     */
    private boolean onLookupFailed(LookupFailedEvt evt)
    {
        GisAuthNotification gisNote = new GisAuthNotification(evt.getErrorCode());
        notifyConnectionManager(gisNote);
        return true;
    }

    /**
     * Callback from the LookupState instance. It is passed a data object for the next state
     * to act on, which will be the AuthProcessor. A quick check is made for valid
     * State Machine instance + State + data sent by the LookupState.
     * 
     * @param evt
     * @return true if there were no problems in proceeding to next state
     */
    private boolean onAuthenticate(AuthenticateEvt evt)
    {
        // Any other payload type returns false and leaves mLoginUrl and the credentials as they
        // were.
        if (evt.getPayload() instanceof LoginPayload)
        {
            LoginPayload loginPayload = (LoginPayload)evt.getPayload();
            
            // Null login URL becomes an empty string, so mLoginUrl is never null after this point.
            mLoginUrl = StringUtil.null2Empty(
                    loginPayload.getLoginURL()).trim(); 
            
            OMAccumulator child = new OMAccumulator("AuthLoginURLTrace");
            child.addLeafAccumulator(new OMLeafAccumulator("URL", mLoginUrl));
            // mAccumulator must be set through setAccumulator before a login reaches this step, or
            // this call fails on null.
            mAccumulator.addAccumulator(child);
            
            // The credentials and retry flag are copied into the payload here, so values set after
            // this event do not reach the current attempt.
            loginPayload.setUserCreds(mUserName, mPassword, mHasDynamicPwd);
            loginPayload.setAuthRetry(mAuthRetryEnabled);
        }
        else
        {
            Log.e(TAG, "invalid payload object received");
            return false;
        }
        return true;
    }

    /**
     * Authentication is complete successfully.  Notify ConnectionMgr.
     * @param evt
     * @return true if it was able to process the state machine.
     */
    private boolean onAuthenticationSuccess(AuthSuccessEvt evt)
    {
        // Kept so a later logoff can be sent to the URL returned by the lookup.
        mLogOffURL = evt.getLogoffURL();

        GisAuthNotification gisNote = new GisAuthNotification(evt.getResponseCode());
        gisNote.setRedirectionUrl(evt.getRedirectionURL());
        notifyConnectionManager(gisNote);
        return true;   
    }

    /**
     * the authentication has failed.  notify ConnectionMgr.
     * @param evt
     * @return true if it was able to process the state machine.
     */
    private boolean onAuthenticationFailure(AuthFailureEvt evt)
    {
        GisAuthNotification gisNote = new GisAuthNotification(evt.getErrorCode());
        gisNote.setPerformPostAuthAmIOn(evt.isPerformPostAuthAmIOn());
        // Credentials travel with the failure so the connection manager can retry without asking
        // for them again.
        gisNote.setCreds(mUserName, mPassword);
        notifyConnectionManager(gisNote);
        
        return true;
    }

    /**
     * Logoff event received; nothing to do here.
     * @param evt
     * @return true
     */
    private boolean onLogoff(LogoffEvt evt)
    {
        return true;
    }

    /**
     * The logoff attempt has completed.  notify ConnectionMgr.
     * @return true if it was able to process the state machine.
     */
    private boolean onLogoffDone()
    {
        Log.logDiagInfoEx(TAG, "LogOff Success");
        Log.logDiagInfoEx(TAG, "***************************** LOGOFF END *****************************\n");
        GisAuthNotification gisNote = new GisAuthNotification(GisAuthNotification.GIS_LOGOFF_SUCCESS);
        notifyConnectionManager(gisNote);        
        return true;
    }

    /**
     * Lookup event received; nothing to do here.
     * @return true
     */
    private boolean onLookup()
    {
        return true;
    }
    
    /** {@inheritDoc} */
    public void notifyConnectionManager(AuthNotification authNote)
    {
        OMAuthenticatorEvent omAuthEvent = new OMAuthenticatorEvent(authNote);
        EventCenter.getInstance().broadcast(omAuthEvent);
    }
    
    private boolean mAuthRetryEnabled;

    /** {@inheritDoc} */
    public void setAuthRetryEnabled(boolean enable)
    {
        mAuthRetryEnabled = enable;        
    }

    /** {@inheritDoc} */
    public void setAuthTimeout(int timeout)
    {
        // Values up to MAX_AUTHENTICATION_TIMEOUT are ignored and the current timeout stays.
        if (timeout > Constants.MAX_AUTHENTICATION_TIMEOUT)
            setStateTimeout(mAuthenticateState, timeout);
    }

    private String[] mTLSProtocols;

    /** {@inheritDoc} */    
    public void setTLSProtocols(String[] protocols)
    {
        mTLSProtocols = protocols;
    }

    private boolean mAllowedInSecureLogin;

    /** {@inheritDoc} */
    public void setAllowedInSecureLogin(boolean allowed)
    {
        mAllowedInSecureLogin = allowed;
    }

    public boolean isAllowedInSecureLogin()
    {
        return mAllowedInSecureLogin;
    }

    public String[] getTLSProtocols()
    {
        return mTLSProtocols;
    }

    protected String mLoginUrl;

    public String getLoginUrl()
    {
        return mLoginUrl;
    }

    protected String mUserName;
    protected String mPassword;
    protected boolean mHasDynamicPwd;
    protected String mLogOffURL;
    protected String mSessionId;

    /** {@inheritDoc} */
    public void setSessionId(String id)
    {
        mSessionId = id;
    }

    protected ISQMDiagnosticsHelper mSQMDiagHelper = null;

    /**
     * Returns Connection Flow OMAccumulator instance
     * @return the connection flow OMAccumulator
     */
    public OMAccumulator getLoginInfoAccumulator()
    {
        return mLoginInfoAccumulator;
    }

    protected IdleState mIdleState;
    protected LookupState mLookupState;
    protected AuthenticateState mAuthenticateState;
    protected DoneAuthenticatingState mDoneAuthenticatingState;
    protected LoggingOutState mLoggingOutState;
    protected ExitState mExitState;
    protected AnyState mAnyState;
}
