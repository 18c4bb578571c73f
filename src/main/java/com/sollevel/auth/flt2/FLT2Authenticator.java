/*
 * Drives a login through a CAPTCHA step on a state machine. login stores the CAPTCHA service APIs,
 * the network name and the first amIOn URL from the login info, then posts a lookup event that
 * moves the machine from idle to lookup. The transition table then steps through CAPTCHA display,
 * CAPTCHA validation and authentication, and returns to idle on success or on any of the three
 * failure events. A logoff event from any state passes through logging out and back to idle. As
 * events arrive, onEvent either fills their payloads with values held on this object (network
 * name, CAPTCHA APIs, credentials, TLS protocols, session ID, dynamic password flag) or turns them
 * into FLT2AuthNotification objects for the connection manager.
 */
package com.sollevel.auth.flt2;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.auth.flt2.events.AuthenticationEvent;
import com.sollevel.auth.flt2.events.CaptchaLaunchEvent;
import com.sollevel.auth.flt2.events.CaptchaValidationEvent;
import com.sollevel.auth.flt2.events.CaptchaValidationFailedEvent;
import com.sollevel.auth.flt2.payload.AuthResponsePayload;
import com.sollevel.auth.flt2.states.AuthenticationState;
import com.sollevel.auth.flt2.states.CaptchaDisplayState;
import com.sollevel.auth.flt2.states.CaptchaValidationState;
import com.sollevel.auth.flt2.states.FLT2LookupState;
import com.sollevel.auth.gis.GISAuthenticator;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.auth.gis.GisLoginInfo;
import com.sollevel.auth.gis.events.AuthFailureEvt;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.LogoffDoneEvt;
import com.sollevel.auth.gis.events.LogoffEvt;
import com.sollevel.auth.gis.events.LookupEvt;
import com.sollevel.auth.gis.events.LookupFailedEvt;
import com.sollevel.auth.gis.states.ExitState;
import com.sollevel.auth.gis.states.IdleState;
import com.sollevel.auth.gis.states.LoggingOutState;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Constants;

import java.util.ArrayList;

public class FLT2Authenticator extends GISAuthenticator implements IFLT2Authenticator
{
    /**
     * Serves as both names passed to the superclass constructor and as the owner name from
     * getOwnerName.
     */
    private static final String TAG = "FLT2Authenticator";
    /**
     * Captured by login and copied into each CaptchaLaunchEvent payload.
     */
    private String mNetworkName;
    /**
     * These three flags are only stored by setForegroundInfo and read back through their getters;
     * no logic here depends on them.
     */
    private boolean mIsVisibilityListenerRegistered;
    private boolean mIsForeground;
    private boolean mIsUserInitiatedConnection;

    /**
     * CAPTCHA request and validate endpoints from the last GisLoginInfo; they are handed to every
     * CaptchaValidationEvent.
     */
    private AuthService.Api mCaptchaRequestApi;
    private AuthService.Api mCaptchaValidateApi;

    /**
     * URL of the first amIOn entry from login; each lookup event is aimed at it.
     */
    private String mOriginatingServer;

    /**
     * States specific to this class, built in createStates; the idle, any and exit states use
     * inherited fields.
     */
    private FLT2LookupState mLookupState;
    private CaptchaValidationState mCaptchaValidationState;
    private CaptchaDisplayState mCaptchaDisplayState;
    private AuthenticationState mAuthenticationState;
    private LoggingOutState mLoggingOutState;


    public FLT2Authenticator(Context context) {
        super(context, TAG, TAG);
    }

    @Override
    public void login(BaseLoginInfo loginInfo) {
        GisLoginInfo gisLoginInfo = null;
        // Anything other than a non-null GisLoginInfo is ignored: no lookup is posted and no
        // notification is sent.
        if (loginInfo != null && loginInfo instanceof GisLoginInfo) {
            gisLoginInfo = (GisLoginInfo) loginInfo;
            // These fields are updated even when no lookup follows, for example when the amIOn
            // list is empty.
            mCaptchaRequestApi = gisLoginInfo.getCaptchaRequestApi();
            mCaptchaValidateApi = gisLoginInfo.getCaptchaValidateApi();
            mNetworkName = gisLoginInfo.getNetworkName();
            ArrayList<AmIOnEntry> amIOnList = gisLoginInfo.getAmIOnList();
            if (amIOnList != null && amIOnList.size() > 0) {
                // Consider first URL
                AmIOnEntry amIOnEntry = amIOnList.get(0);
                // A lookup starts only when the list is non-empty and its first entry is non-null;
                // later entries are never tried.
                if (amIOnEntry != null) {
                    mOriginatingServer = amIOnEntry.getUrl();
                    // The config response becomes postLookupEvent's tandcStatus argument, and
                    // mOriginatingServer is already set for it.
                    postLookupEvent(gisLoginInfo.getConfigResponse());
                }
            }
        }
    }

    @Override
    public void logoff(String originatingServer) {
        // The logoff targets the server passed in, not mOriginatingServer.
        LogoffEvt logoffEvt= new LogoffEvt(originatingServer, getTLSProtocols());
        logoffEvt.setAccumulator(mAccumulator); // assoc AxAccumulator with
        // current diag session
        super.postEvent(logoffEvt);
    }

    @Override
    public void setAuthTimeout(int authTimeout) {
        // Timeouts of MAX_AUTHENTICATION_TIMEOUT or less are ignored and the authentication state
        // keeps whatever timeout it already had.
        if(authTimeout > Constants.MAX_AUTHENTICATION_TIMEOUT) {
            // Only the authentication state gets the new timeout; the CAPTCHA display timeout set
            // in initializeTransitionTable is left as it was.
            setStateTimeout(mAuthenticationState, authTimeout);
        }
    }

    @Override
    protected void createStates() {
        // add new FLT2 specific states
        mAnyState = new AnyState(this);
        // The any, idle and exit state fields are inherited, and the table and the initial and
        // final state getters use these same objects.
        mIdleState = new IdleState(this);
        mLookupState = new FLT2LookupState(this);
        mCaptchaValidationState = new CaptchaValidationState(this);
        mCaptchaDisplayState = new CaptchaDisplayState(this);
        mAuthenticationState = new AuthenticationState(this);
        mLoggingOutState = new LoggingOutState(this);
        mExitState = new ExitState(this);
    }

    @Override
    public AbstractState getFinalState() {
        return mExitState;
    }

    @Override
    public AbstractState getInitialState() {
        return mIdleState;
    }

    @Override
    protected void initializeTransitionTable() {

        // A successful run goes idle, lookup, CAPTCHA display, CAPTCHA validation, authentication,
        // idle, driven in turn by LookupEvt, CaptchaLaunchEvent, CaptchaValidationEvent,
        // AuthenticationEvent and AuthSuccessEvt.
        addTransition(LookupEvt.class, mIdleState, mLookupState);
        addTransition(LookupFailedEvt.class, mLookupState, mIdleState);
        addTransition(CaptchaLaunchEvent.class, mLookupState, mCaptchaDisplayState);
        addTransition(CaptchaValidationEvent.class, mCaptchaDisplayState, mCaptchaValidationState);
        // The same failure event is registered from both CAPTCHA states, so a failure while
        // displaying or while validating ends at idle.
        addTransition(CaptchaValidationFailedEvent.class, mCaptchaDisplayState, mIdleState);
        addTransition(CaptchaValidationFailedEvent.class, mCaptchaValidationState, mIdleState);
        addTransition(AuthenticationEvent.class, mCaptchaValidationState, mAuthenticationState);
        addTransition(AuthSuccessEvt.class, mAuthenticationState, mIdleState);
        addTransition(AuthFailureEvt.class, mAuthenticationState, mIdleState);

        // With the any state as the source, a logoff is accepted whatever state the machine is in.
        addTransition(LogoffEvt.class, mAnyState, mLoggingOutState);
        addTransition(LogoffDoneEvt.class, mLoggingOutState, mIdleState);

        // 5mins timeout for the CAPTCHA display state
        setStateTimeout(mCaptchaDisplayState, Constants.MAX_CAPTCHA_TIMEOUT);
    }

    @Override
    protected boolean onEvent(StateMachineEvent evt) {
        // Event types that need no payload filling or notification still count as consumed. Only
        // types not listed here return false.
        boolean consumed = true;
        if (evt instanceof LookupEvt) {
            // consumed without further handling
        } else if (evt instanceof LookupFailedEvt) {
            consumed = onLookupFailedEvent((LookupFailedEvt) evt);
        } else if (evt instanceof CaptchaLaunchEvent) {
            consumed = onCaptchaLaunchEvent((CaptchaLaunchEvent) evt);
        } else if (evt instanceof CaptchaValidationEvent) {
            consumed = onCaptchaValidationEvent((CaptchaValidationEvent) evt);
        } else if (evt instanceof CaptchaValidationFailedEvent) {
            consumed = onCaptchaValidationFailedEvent((CaptchaValidationFailedEvent) evt);
        } else if (evt instanceof AuthenticationEvent) {
            consumed = onAuthenticationEvent((AuthenticationEvent) evt);
        } else if (evt instanceof AuthSuccessEvt) {
            consumed = onAuthSuccessEvent((AuthSuccessEvt) evt);
        } else if (evt instanceof AuthFailureEvt) {
            consumed = onAuthFailureEvent((AuthFailureEvt) evt);
        } else if (evt instanceof LogoffDoneEvt) {
            consumed = onLogoffDoneEvt();
        } else if (evt instanceof LogoffEvt) {
            // consumed without further handling
        } else {
            consumed = false;
        }
        return consumed;
    }

    private boolean onLookupFailedEvent(LookupFailedEvt evt) {
        // The lookup error code is passed on unchanged, and post-auth amIOn stays at its default
        // of false.
        FLT2AuthNotification authNotification = new FLT2AuthNotification(evt.getErrorCode());
        notifyConnectionManager(authNotification);
        return true;
    }
    
    private boolean onCaptchaLaunchEvent(CaptchaLaunchEvent evt) {
        // set the network name obtained from 'login' to the payload
        evt.setNetworkName(mNetworkName);
        return true;
    }

    private boolean onCaptchaValidationEvent(CaptchaValidationEvent evt) {
        // set the CAPTCHA service params and creds obtained from 'login' to the payload
        evt.setCaptchaValidationParams(mCaptchaRequestApi, mCaptchaValidateApi);
        // The user name, password and session ID are inherited fields; their values when this
        // event is handled are what go into the payload.
        evt.setCreds(mUserName, mPassword);
        evt.setTlsProtocols(getTLSProtocols());
        evt.setSessionId(mSessionId);
        return true;
    }

    /**
     * Notify CM of authentication failure and pass the error code as is.
     * No error handling will be done by the authenticator.
     * @param evt event carrying the AuthResponsePayload with the error code
     * @return true
     */
    private boolean onCaptchaValidationFailedEvent(CaptchaValidationFailedEvent evt) {
        // extract the error code and notify CM
        final AuthResponsePayload payload = (AuthResponsePayload) evt.getPayload();
        // PostAuth amIOn is requested for the CAPTCHA validation failure use case.
        final FLT2AuthNotification authNotification = new FLT2AuthNotification(payload.getErrorCode());
        authNotification.performPostAuthAmIOn(true);
        notifyConnectionManager(authNotification);
        return true;
    }

    /**
     * On Authentication event populate payload params available at this point.
     * @param evt AuthenticationEvent
     * @return true
     */
    private boolean onAuthenticationEvent(AuthenticationEvent evt) {
        // Copies the inherited dynamic password flag into the authentication payload.
        evt.setHasDynPassword(mHasDynamicPwd);
        return true;
    }

    private boolean onAuthSuccessEvent(AuthSuccessEvt evt) {
        // The logoff URL is stored for a later logoff. The notification carries the response code,
        // not an error code.
        mLogOffURL = evt.getLogoffURL();
        final FLT2AuthNotification authNotification = new FLT2AuthNotification(evt.getResponseCode());
        // The redirection URL is the only success detail passed to the connection manager.
        authNotification.setRedirectionUrl(evt.getRedirectionURL());
        notifyConnectionManager(authNotification);
        return true;
    }

    private boolean onAuthFailureEvent(AuthFailureEvt evt) {
        // notify authentication failure with specified error code
        final FLT2AuthNotification authNotification = new FLT2AuthNotification(evt.getErrorCode());
        // PostAuth amIOn is requested for authentication failure cases.
        authNotification.performPostAuthAmIOn(true);
        notifyConnectionManager(authNotification);
        return true;
    }

    private boolean onLogoffDoneEvt() {
        com.sollevel.jsonlog.connection.Log.i(TAG, "LogOff Success");
        com.sollevel.jsonlog.connection.Log
                .i(TAG, "***************************** LOGOFF END *****************************\n");
        // Logoff completion is reported with the GIS logoff success code, wrapped in an FLT2
        // notification.
        notifyConnectionManager(new FLT2AuthNotification(GisAuthNotification.GIS_LOGOFF_SUCCESS));
        return true;
    }

    /**
     * Send message to Authenticator State Machine to do LookupEvt.
     * Travel from idle to lookup state.
     */
    private void postLookupEvent(final String tandcStatus) {
        com.sollevel.jsonlog.connection.Log.logDiagInfoEx(TAG, "******** LOGIN ********");
        // Built from mOriginatingServer, which login sets just before calling here, plus the TLS
        // protocols and the secure-login flag.
        final LookupEvt lookupEvt = new LookupEvt(mOriginatingServer, tandcStatus, super.getTLSProtocols(), isAllowedInSecureLogin());
        lookupEvt.setAccumulator(mAccumulator); // assoc AxAccumulator with
        // current diag session
        super.postEvent(lookupEvt);
    }

    public boolean isVisibilityListenerRegistered()
    {
        return mIsVisibilityListenerRegistered;
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    public boolean isUserInitiatedConnection() {
        return mIsUserInitiatedConnection;
    }

    @Override
    public void setForegroundInfo(boolean isVisibilityListenerRegistered, boolean isForeground, boolean isUserInitiatedConnection)
    {
        // Stored exactly as given, with no checks.
        mIsVisibilityListenerRegistered = isVisibilityListenerRegistered;
        mIsForeground = isForeground;
        mIsUserInitiatedConnection = isUserInitiatedConnection;
    }

    @Override
    public void uninitialize() {
        // The superclass is torn down first; then any CAPTCHA screen is asked to close.
        super.uninitialize();
        // notify cui dismiss
        notifyCaptchaDismiss();
    }

    /**
     * Notifies the CAPTCHA UI to dismiss
     */
    private void notifyCaptchaDismiss() {
        // send a local broadcast with the specified intent action
        // upon receiving if the cui is up and running, it will dismiss the captcha
        final Intent captchaDismiss = new Intent("com.renberen.DISMISS_CAPTCHA");
        // The broadcast is sent only when the package manager's receiver query returns a non-null
        // result.
        boolean isDismisserNotExist = mContext.getPackageManager().queryBroadcastReceivers(captchaDismiss, 0) == null;
        if (!isDismisserNotExist) {
            // A local broadcast stays within the app's own process.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(captchaDismiss);
        }
    }

    @Override
    public String getOwnerName() {
        return TAG;
    }
}
