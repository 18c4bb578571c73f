/*
 * Runs authentication as a state machine: login packs the activation APIs, TLS protocols and
 * accumulator into an AuthenticateEvent and posts it, which moves idle to authenticating, where
 * onAuthenticate records the activation URL and copies the stored credentials into the payload.
 * Success and failure events then reach the connection manager as FLT1AuthNotification broadcasts
 * through EventCenter. Credentials, accumulator and TLS protocols live in fields, so their setters
 * must run before login to take effect, and several IAuthenticator setters are ignored.
 */
package com.sollevel.auth.flt1;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.flt1.events.AuthFailureEvt;
import com.sollevel.auth.flt1.events.AuthSuccessEvt;
import com.sollevel.auth.flt1.events.AuthenticateEvent;
import com.sollevel.auth.flt1.events.ExitEvt;
import com.sollevel.auth.flt1.payload.LoginPayload;
import com.sollevel.auth.flt1.states.AuthenticateState;
import com.sollevel.auth.flt1.states.DoneAuthenticatingState;
import com.sollevel.auth.flt1.states.ExitState;
import com.sollevel.auth.flt1.states.IdleState;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.Constants;

public class FLT1Authenticator extends StateMachine implements IAuthenticator{

    private static final String TAG = "FLT1Authenticator";
    protected String mUserName;
    protected String mPassword;

    protected IdleState mIdleState;
    protected AuthenticateState mAuthenticateState;
    protected DoneAuthenticatingState mDoneAuthenticatingState;
    protected ExitState mExitState;
    protected AnyState mAnyState;
    protected OMAccumulator mAccumulator;
    /**
     * Read only when login builds an event; null passes through if setTLSProtocols was never
     * called.
     */
    private String[] mTLSProtocols;

    public FLT1Authenticator(Context context) {
        this(context, TAG, TAG);
    }

    protected FLT1Authenticator(Context context, String name, String ownername) {
        super(context, name, ownername);
    }

    public void initialize() {
        super.start();
    }

    public void uninitialize() {
        super.shutdown();
    }

    public void login(BaseLoginInfo loginInfo) {
        Log.i(TAG, "******** LOGIN ********");
        // The cast throws ClassCastException for any other BaseLoginInfo subtype, so callers must
        // pass FLT1LoginInfo.
        FLT1LoginInfo fltLoginInfo = (FLT1LoginInfo) loginInfo;
        AuthenticateEvent event = new AuthenticateEvent(fltLoginInfo.getActivateDeviceApi(),
                fltLoginInfo.getActivationStateApi(), mTLSProtocols);
        // onAuthenticate adds its URL trace to the mAccumulator field itself, not to the
        // accumulator attached here.
        event.setAccumulator(mAccumulator);
        super.postEvent(event);
    }

    /**
     * Only logs the URL, or a note when it is null or empty; no request is sent.
     */
    public void logoff(String url) {
        if (url!=null && url.length() > 0 ) {
            Log.i(TAG," logOut URL: " ,url);
        } else {
            Log.i(TAG, ": logoff URL not available");
        }
    }

    public boolean abort(){
        Log.i(TAG, "FLT1Authenticator::abort : Sucess ");
        return true;
    }

    /**
     * The session flag is ignored; name and password are copied into the payload when
     * onAuthenticate handles the event, not when login is called.
     */
    public void setUserCreds(String userName, String password, boolean session) {
        mUserName = userName;
        mPassword = password;
    }

    public void setAccumulator(OMAccumulator accumulator) {
        mAccumulator = accumulator;
    }

    /**
     * Idle moves to authenticating on AuthenticateEvent; from there success goes to done and
     * failure back to idle so another login can start, and ExitEvt from any state exits. The state
     * fields are set only in createStates, which must have run first.
     */
    protected void initializeTransitionTable() {
        addTransition(AuthenticateEvent.class, mIdleState,
    mAuthenticateState);
        addTransition(AuthSuccessEvt.class, mAuthenticateState,
    mDoneAuthenticatingState);
        addTransition(AuthFailureEvt.class, mAuthenticateState, mIdleState);
        addTransition(ExitEvt.class, mAnyState, mExitState);
        setStateTimeout(mAuthenticateState, Constants.MAX_AUTHENTICATION_TIMEOUT);
    }

    protected void createStates() {
        mIdleState = new IdleState(this);
        mAuthenticateState = new AuthenticateState(this);
        mDoneAuthenticatingState = new DoneAuthenticatingState(this);
        mExitState = new ExitState(this);
        mAnyState = new AnyState(this);
    }

    public AbstractState getInitialState() {
        return (mIdleState);
    }

    public AbstractState getFinalState() {
        return (mExitState);
    }

    /**
     * Dispatch uses exact class equality, so subclasses of these events are not matched; ExitEvt
     * and any other event return false.
     */
    protected boolean onEvent(StateMachineEvent evt) {
        Class eventClass = evt.getClass();
        boolean dispatched = true;

        if (eventClass.equals(AuthenticateEvent.class)) {
            dispatched = onAuthenticate((AuthenticateEvent)evt);
        } else if(eventClass.equals(AuthSuccessEvt.class)) {
            dispatched = onAuthenticationSuccess((AuthSuccessEvt) evt);
        } else if(eventClass.equals(AuthFailureEvt.class)) {
            dispatched = onAuthenticationFailure((AuthFailureEvt)evt);
        } else {
            dispatched = false;
        }

        return dispatched;
    }

    private boolean onAuthenticate(AuthenticateEvent authenticateEvent) {

        // Assumes the payload is the LoginPayload built by AuthenticateEvent's constructor.
        LoginPayload loginPayload = (LoginPayload) authenticateEvent.getPayload();

        AuthService.Api api = loginPayload.getActivateDeviceApi();
        // With a null activate-device API no trace is made; with a null accumulator the trace is
        // built but dropped. Example: a URL u yields an AuthLoginURLTrace accumulator holding one
        // leaf URL=u.
        if (api != null) {
            String url = api.url;
            String tagName = "AuthLoginURLTrace";
            OMAccumulator urlAcc = new OMAccumulator(tagName);
            urlAcc.addLeafAccumulator(new OMLeafAccumulator("URL", url));
            if (mAccumulator != null) {
                mAccumulator.addAccumulator(urlAcc);
            }
        }

        //Set userName and password
        loginPayload.setUserCreds(mUserName, mPassword);

        return true;
    }

    /**
     * Passes the event's connect code through as the notification code, the same path failures
     * take with their error code.
     */
    protected boolean onAuthenticationSuccess(AuthSuccessEvt successEvent) {
        notifyConnectionManager(new FLT1AuthNotification(successEvent.getConnectCode()));
        return true;
    }

    protected boolean onAuthenticationFailure(AuthFailureEvt failureEvent) {
        notifyConnectionManager(new FLT1AuthNotification(failureEvent.getErrorCode()));
        return true;
    }

    public void notifyConnectionManager(AuthNotification authnotification) {
        OMAuthenticatorEvent event = new OMAuthenticatorEvent(authnotification);
        EventCenter.getInstance().broadcast(event);
    }

    public void setAuthTimeout(int maxWaitTime) {
        // Values up to MAX_AUTHENTICATION_TIMEOUT are ignored, keeping the default timeout.
        if (maxWaitTime>Constants.MAX_AUTHENTICATION_TIMEOUT)
            setStateTimeout(mAuthenticateState, maxWaitTime);
    }

    /**
     * Returns the fixed tag even when the protected constructor was given another owner name.
     */
    public String getOwnerName() {
        return TAG;
    }

    /**
     * This and the next three setters are no-ops.
     */
    @Override
    public void setSessionId(String sessionId) {
        // Do nothing
    }

    @Override
    public void setConnectionFlowAccumulator(OMAccumulator connectionFlowAccumulator) {
        // Do nothing
    }

    @Override
    public void setAllowedInSecureLogin(boolean allowedInSecureLogin) {
        // Do nothing
    }

    @Override
    public void setAuthRetryEnabled(boolean retryEnabled) {
        // Do nothing.
    }

    @Override
    public void setTLSProtocols(String[] tlsProtocols) {
        mTLSProtocols = tlsProtocols;
    }
}
