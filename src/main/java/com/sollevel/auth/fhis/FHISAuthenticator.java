/*
 * Runs one login attempt as a state machine. login stores the AmIOn list, picks a lookup URL,
 * creates a new per-login accumulator and posts a LookupEvt. The transition table then moves Idle
 * to Lookup, and from there either to Done, to HttpAuth or to TestAmIOn, with an ExitEvt from any
 * state going to Exit. Lookup failures, authentication failures and AmIOn results are each turned
 * into an FHISAuthNotification, which notifyConnectionManager merges and broadcasts.
 * setAccumulator and initialize must both have been called before login, because a notification
 * reads the main accumulator.
 */
package com.sollevel.auth.fhis;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.auth.fhis.events.AuthenticateEvt;
import com.sollevel.auth.fhis.events.AuthenticationFailedEvt;
import com.sollevel.auth.fhis.events.ExitEvt;
import com.sollevel.auth.fhis.events.LookupEvt;
import com.sollevel.auth.fhis.events.LookupFailedEvt;
import com.sollevel.auth.fhis.events.TestAmIOnReqEvt;
import com.sollevel.auth.fhis.events.TestAmIOnResultEvt;
import com.sollevel.auth.fhis.states.DoneState;
import com.sollevel.auth.fhis.states.ExitState;
import com.sollevel.auth.fhis.states.FHISLookupState;
import com.sollevel.auth.fhis.states.HttpAuthState;
import com.sollevel.auth.fhis.states.IdleState;
import com.sollevel.auth.fhis.states.TestAmIOnState;
import com.sollevel.auth.fhis.util.FHISUtil;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.AmIOnEntry;

import java.util.ArrayList;

public class FHISAuthenticator extends StateMachine implements IAuthenticator {
    private static final String TAG = "FHISAuthenticator";

    protected DoneState mDoneState;
    protected ExitState mExitState;
    protected FHISLookupState mLookupState;
    protected HttpAuthState mHttpAuthState;
    protected TestAmIOnState mTestAmIOnState;
    protected IdleState mIdleState;
    protected AnyState mAnyState;

    /**
     * Supplied by the caller through setAccumulator; notifyConnectionManager calls a method on it,
     * so it must be set before any result is reported.
     */
    protected OMAccumulator mAccumulator;
    /**
     * Replaced on every login and null before the first one; each notification adds it to
     * mAccumulator.
     */
    private OMAccumulator mFhisAccumulator;

    private ArrayList<AmIOnEntry> mAmIOnList;

    private String mLookUpUrl;


    public FHISAuthenticator(Context ctx) {
        this(ctx, TAG, TAG);
    }

    /**
     * Lets a subclass pass its own machine and owner names; the public constructor passes TAG for
     * both.
     */
    protected FHISAuthenticator(Context ctx, String name, String ownerName) {
        super(ctx, name, ownerName);
    }

    /**
     * Should be called to initialize the state-machine.
     *
     */
    @Override
    public void initialize() {
        super.start();
    }

    /**
     * Called when state-machine is no longer used.
     */
    @Override
    public void uninitialize() {
        super.shutdown();
    }

    @Override
    public void setUserCreds(String user, String pass, boolean savePasswordForAutoLogon) {
        ; // Not used by FHIS
    }

    @Override
    public void setAccumulator(OMAccumulator acc) {
        mAccumulator = acc;
    }
    
    @Override
    public void setConnectionFlowAccumulator(OMAccumulator aConnFlowAcc)
    {
        // Not used by FHIS
    }
    
    @Override
    public void login(BaseLoginInfo loginInfo) {
        Log.i(TAG, "******** FHISAuthenticator LOGIN ********");
        // Any other BaseLoginInfo subtype throws ClassCastException here, before any state
        // changes.
        FhisLoginInfo fhisLoginInfo = (FhisLoginInfo)loginInfo;
        FhisLoginData fhisData = fhisLoginInfo.getFhisLoginData();
        String ssid = fhisData.getSsid();
        String bssid = fhisData.getBssid();

        mAmIOnList = fhisLoginInfo.getAmIOnList();
        // Derived once per login from the list just stored; see getLookupUrl for the null and
        // empty cases.
        mLookUpUrl = getLookupUrl(mAmIOnList);

        // Create FHIS specific accumulator
        mFhisAccumulator = new OMAccumulator("FhisLoginInfo");

        // The table accepts LookupEvt only from the idle state, so this event starts the flow Idle
        // to Lookup.
        LookupEvt evt = new LookupEvt(ssid, bssid);
        evt.setAccumulator(mFhisAccumulator);

        super.postEvent(evt);
    }

    @Override
    public void logoff(String macAddress) {
        // Only logs the logout request
        Log.i(TAG, "******** LOGOUT ********");
    }

    /**
     * @return whether abort is success/fail
     */
    @Override
    public boolean abort() {
        // Nothing is cancelled here; the call only logs and always reports success.
        Log.i(TAG, "FHISAuthenticator::abort : Sucess ");
        return true;
    }

    @Override
    public void setAuthTimeout(int seconds) {

    }

    @Override
    public void notifyConnectionManager(AuthNotification notification) {
        // addAccumulator runs once per notification, so a login that reports more than once adds
        // the FHIS accumulator each time.
        mAccumulator.addAccumulator(mFhisAccumulator);
        OMAuthenticatorEvent evt = new OMAuthenticatorEvent(notification);
        EventCenter.getInstance().broadcast(evt);
    }

    @Override
    public void setTLSProtocols(String[] protos) {
    }

    @Override
    public void setAuthRetryEnabled(boolean enabled) {
    }

    @Override
    public void setSessionId(String sid) {
    }

    @Override
    public void setAllowedInSecureLogin(boolean isSecureProfileMeafEnabled) {
    }

    public String getOwnerName() {
        return TAG;
    }

    /**
     * initializeTransitionTable
     */
    @Override
    protected void initializeTransitionTable() {

        // A successful path runs Idle, Lookup, optionally HttpAuth, then TestAmIOn and Done;
        // Lookup and HttpAuth can also go straight to Done on failure.
        addTransition(LookupEvt.class, mIdleState, mLookupState);
        addTransition(LookupFailedEvt.class, mLookupState, mDoneState);
        addTransition(TestAmIOnReqEvt.class, mLookupState, mTestAmIOnState);
        addTransition(AuthenticateEvt.class, mLookupState, mHttpAuthState);
        addTransition(AuthenticationFailedEvt.class, mHttpAuthState, mDoneState);
        addTransition(TestAmIOnReqEvt.class, mHttpAuthState, mTestAmIOnState);
        addTransition(TestAmIOnResultEvt.class, mTestAmIOnState, mDoneState);
        addTransition(ExitEvt.class, mAnyState, mExitState);

        // A lookup left in the lookup state longer than MAX_LOOKUP_TIMEOUT times out; the unit is
        // set by the StateMachine.
        setStateTimeout(mLookupState, FHISUtil.MAX_LOOKUP_TIMEOUT);
    }

    @Override
    protected void createStates() {
        // Must run before initializeTransitionTable, which passes these fields to addTransition.
        mIdleState = new IdleState(this);
        mLookupState = new FHISLookupState(mContext, this);
        mHttpAuthState = new HttpAuthState(this);
        mTestAmIOnState = new TestAmIOnState(this);
        mDoneState = new DoneState(this);
        mExitState = new ExitState(this);
        mAnyState = new AnyState(this);
    }

    /**
     * getInitialState
     * @return AbstractState

     */
    @Override
    public AbstractState getInitialState() {
        return mIdleState;
    }

    /**
     * getFinalState
     * @return AbstractState

     */
    @Override
    public AbstractState getFinalState() {
        return mExitState;
    }

    /**
     * onEvent
     * @param evt the state machine event
     * @return boolean

     */
    @Override
    protected boolean onEvent(StateMachineEvent evt) {
        Class<? extends StateMachineEvent> cls = evt.getClass();

        // Matching uses exact class equality, so a subclass of one of these events is not
        // dispatched. ExitEvt and unknown events fall through to false.
        if (cls.equals(LookupEvt.class)) {
            return onLookup();
        } else if (cls.equals(LookupFailedEvt.class)) {
            return onLookupFailed((LookupFailedEvt)evt);
        } else if (cls.equals(TestAmIOnReqEvt.class)) {
            return onTestAmIOnReq();
        } else if(cls.equals(TestAmIOnResultEvt.class)) {
            return onTestAmIOnResult((TestAmIOnResultEvt) evt);
        } else if(cls.equals(AuthenticateEvt.class)) {
            return onAuthenticateEvt((AuthenticateEvt) evt);
        } else if(cls.equals(AuthenticationFailedEvt.class)) {
            return onAuthenticationFailedEvt((AuthenticationFailedEvt) evt);
        }
    
        return false;
    }
    
    private boolean onAuthenticationFailedEvt(AuthenticationFailedEvt evt)
    {
        // Turns the failure event's code into a notification for listeners of
        // OMAuthenticatorEvent.
        notifyConnectionManager(new FHISAuthNotification(evt.getErrorCode()));
        return true;
    }
    
    protected boolean onLookupFailed(LookupFailedEvt evt) {
        notifyConnectionManager(new FHISAuthNotification(evt.getErrorCode()));
        return true;
    }
    
    /**
     * Only acknowledges the event. It is protected, so a subclass can override it to add work on
     * entry to lookup.
     */
    protected boolean onLookup() {
        return true;
    }
    
    protected boolean onTestAmIOnReq() {
        return true;
    }
    
    protected boolean onTestAmIOnResult(TestAmIOnResultEvt evt) {
        // The AmIOn result code becomes the login outcome; FHISAuthNotification.isLoginSucceeded
        // tells success codes from failures.
        notifyConnectionManager(new FHISAuthNotification(evt.getCode()));
        return true;
    }
    
    private boolean onAuthenticateEvt(AuthenticateEvt evt) {
        return true;
    }

    /**
     * Starts from the configured AmIOn URL and keeps it for a null or empty list, logging an
     * error. For a list of two entries, the URL of the first is returned and the second is
     * ignored.
     */
    private String getLookupUrl(ArrayList<AmIOnEntry> entries) {
        String defaultAmIOnUrl = Config.getInstance(mContext).getAmIOnUrl();
        if (entries != null) {
            if (entries.size() == 0) {
                Log.e(TAG, String.format("No sniff URL configured, using default: %s", defaultAmIOnUrl));
            }else {
                defaultAmIOnUrl = entries.get(0).getUrl();
            }
        } else {
            Log.e(TAG, "AmIOnList is null. So returning DEFAULT_SNIFF_URL");
        }
        return defaultAmIOnUrl;
    }


    public ArrayList<AmIOnEntry> getAmIOnList() {
        return mAmIOnList;
    }

    public String getLookUpUrl() {
        return mLookUpUrl;
    }

    public final OMAccumulator getFhisAccumulator() {
        return mFhisAccumulator;
    }

    public final OMAccumulator getMainAccumulator() {
        return mAccumulator;
    }
}
