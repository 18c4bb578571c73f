/*
 * Runs a Wi-Fi login for one SSID as a state machine. Each config from the login data is handed in
 * turn to an FHIS2 activity, and a connectivity check follows. On failure the next config is
 * tried, or a probe activity runs when curation fallback is on. login() seeds the config iterator
 * and calls attemptLogin, which posts LoginEvent or BeginProbeEvent; the states launch activities,
 * wait for completion events from EventCenter, record results and post completion events that
 * onEvent routes back to attemptLogin or to a final notification. Failure reporting dereferences
 * the accumulator field, so setAccumulator is expected before login.
 */
package com.sollevel.auth.fhis2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollevel.R;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.auth.IAuthenticator;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.StringUtil;
import com.sollevel.util.TimeUtil;

import java.util.Iterator;

/**
 * Of the IAuthenticator setters only setAccumulator stores anything; the others are empty, and
 * ssid, configIterator and fhis2LoginData are replaced by each login call.
 */
public class FHIS2Authenticator extends StateMachine implements IAuthenticator
{
    private static final String TAG = "SMC.FHIS2Authenticator";

    /**
     * One instance of each state is built in createStates and reused for every attempt, so
     * per-state fields such as config and ssid persist between entries until onEnter overwrites
     * them.
     */
    private IdleState idleState;
    private FHIS2LoginState loginState;
    private FHIS2ProbingState probeState;
    private FHIS2AmIOnState amionState;
    private ExitState exitState;

    private String ssid;

    /**
     * Shared cursor over the login configs: each attemptLogin call consumes at most one config, so
     * a failed attempt resumes with the next one, and an exhausted iterator ends in a probe or a
     * failure.
     */
    private Iterator<FHISConfig> configIterator;
    private OMAccumulator accumulator;
    private FHIS2LoginData fhis2LoginData;

    /**
     * Broadcast on shutdown to abort a running FHIS2 activity
     */
    public static final String ABORT_FHIS_INTENT = "com.smcore.auth.fhis.ABORT_FHIS2";

    /**
     * Status codes reported back by the FHIS2 activities.
     */
    static final int ID_LOGIN_SUCCESS = 1;
    static final int SSID_LOGIN_SUCCESS = 2;
    static final int OPEN_ACCESS = 3;
    static final int EXPIRED_SSL = 4;
    static final int UNTRUSTED_SSL = 5;
    static final int INVALID_SSL = 6;
    static final int PROBE_SUCCESS = 7;
    static final int PROBE_FAILED = 8;
    /**
     * Statuses 9 and 10, and 11 below, make the login state defer its verdict to the AmIOn check;
     * the other codes are final results mapped directly by getSQMErrorCode.
     */
    static final int ID_ACTIONS_COMPLETE = 9;
    static final int SSID_ACTIONS_COMPLETE = 10;
    /**
     * Also produced internally by FHIS2LoginState.onTimeout, not only reported by an activity.
     */
    static final int LOGIN_TIMEDOUT = 11;

    /**
     * Used as milliseconds by Thread.sleep between AmIOn tries and as the delay passed when
     * AmIOnEvent is posted.
     */
    private static final int AMION_DELAY = 2 * 1000;

    /**
     * Login state timeout is the action count times this value, e.g. a config with 3 actions gets
     * 3 * 40 = 120.
     */
    private static final int TIME_PER_ACTION_SECONDS = 2 * 20;

    /**
     * firstProbe is true only when the first config taken by login() has no actions or there were
     * no configs at all; later probes after failed configs use the shorter fallback limit.
     */
    private static final int MAX_PROBE_TIME_SECONDS = 300;
    private static final int MAX_FALLBACK_PROBE_TIME_SECONDS = 180;

    public FHIS2Authenticator(Context caller)
    {
        super(caller, TAG, TAG);
    }

    @Override
    public void initialize()
    {
        super.start();
    }

    @Override
    public void uninitialize()
    {
        Log.i(TAG, new Object[]{"Shutting the Authenticator down.."});
        // onExit is called directly on the current state so that the login or probing state drops
        // its EventCenter subscription. The broadcast then asks a running FHIS2 activity to stop
        // before the machine shuts down.
        getCurrentState().onExit();

        mContext.sendBroadcast(new Intent(ABORT_FHIS_INTENT));
        super.shutdown();
    }

    @Override
    public void login(BaseLoginInfo loginInfo)
    {
        // A null or wrongly typed loginInfo fails the instanceof check and reports
        // FHIS2_LOGIN_FAILED without touching any field.
        if (loginInfo instanceof FHIS2LoginData)
        {
            Log.i(TAG, new Object[]{"******** FHIS2Authenticator LOGIN ********"});
            fhis2LoginData = (FHIS2LoginData) loginInfo;
            ssid = fhis2LoginData.ssid;
            // A fresh iterator per call means a repeated login starts again from the first config.
            configIterator = fhis2LoginData.configs.iterator();

            // First call passes -1 as the error code so that, with no usable config, the failure
            // is reported as FHIS2_LOGIN_FAILED.
            attemptLogin(true, -1, false);
        }
        else
        {
            Log.e(TAG, new Object[]{"Cannot perform login. Login info not of proper type"});
            notifyConnectionManager(new FHIS2AuthNotification(ErrorCode.FHIS2_LOGIN_FAILED));
        }
    }

    @Override
    public void setAllowedInSecureLogin(boolean isInSecureLoginMode)
    {
    }

    @Override
    public void setTLSProtocols(String[] protocols)
    {
    }

    @Override
    public void setAuthTimeout(int authTimeout)
    {
    }

    @Override
    public void setAuthRetryEnabled(boolean isAuthRetryEnabled)
    {
    }

    @Override
    public void logoff(String reason)
    {
    }

    @Override
    public void setConnectionFlowAccumulator(OMAccumulator accumulator)
    {
    }

    @Override
    public void setAccumulator(OMAccumulator accumulator)
    {
        this.accumulator = accumulator;
    }

    @Override
    public void setUserCreds(String username, String password, boolean usingLogin)
    {
    }

    @Override
    public void setSessionId(String sessionId)
    {
    }

    @Override
    public boolean abort()
    {
        // Always returns false; a running activity is stopped only by the broadcast in
        // uninitialize.
        return false;
    }

    //-----------------------------StateMachine----------------------------------

    @Override
    protected void createStates()
    {
        idleState = new IdleState(this);
        loginState = new FHIS2LoginState(this);
        amionState = new FHIS2AmIOnState(this);
        probeState = new FHIS2ProbingState(this);
        exitState = new ExitState(this);
    }

    @Override
    public AbstractState getFinalState()
    {
        return exitState;
    }

    @Override
    public AbstractState getInitialState()
    {
        return idleState;
    }

    @Override
    protected void initializeTransitionTable()
    {
        // LoginEvent enters the login state from idle on the first attempt or after
        // LoginAttemptCompleteEvent, and from amion when a connectivity check failed.
        // BeginProbeEvent is accepted from idle, login and amion because attemptLogin can start a
        // probe after any of these outcomes. Login and probing both return to idle on their
        // completion events.
        addTransition(LoginEvent.class, idleState, loginState);
        addTransition(AmIOnEvent.class, loginState, amionState);
        addTransition(LoginEvent.class, amionState, loginState);
        addTransition(LoginAttemptCompleteEvent.class, loginState, idleState);

        addTransition(BeginProbeEvent.class, idleState, probeState);
        addTransition(BeginProbeEvent.class, loginState, probeState);
        addTransition(BeginProbeEvent.class, amionState, probeState);
        addTransition(ProbeDoneEvent.class, probeState, idleState);
    }

    @Override
    protected boolean onEvent(StateMachineEvent event)
    {
        // Every event returns true. A ProbeDoneEvent always ends the run with its code, success or
        // not, so no config is tried after a probe.
        if (event instanceof LoginAttemptCompleteEvent)
        {
            onLoginAttemptCompleteEvent((LoginAttemptCompleteEvent) event);
        }
        else if (event instanceof AmIOnCompleteEvent)
        {
            onAmIOnCompleteEvent((AmIOnCompleteEvent) event);
        }
        else if (event instanceof ProbeDoneEvent)
        {
            CompletePayload payload = (CompletePayload) event.getPayload();
            notifyConnectionManager(new FHIS2AuthNotification(payload.sqmErrorCode));
        }

        return true;
    }

    private void onLoginAttemptCompleteEvent(LoginAttemptCompleteEvent event)
    {
        // Payloads that are not CompletePayload are ignored. A failure passes this attempt's SQM
        // code on, so if nothing is left to try, that code is what gets reported.
        if (event.getPayload() instanceof CompletePayload)
        {
            CompletePayload result = (CompletePayload) event.getPayload();
            if (result.isSuccess)
            {
                // Notify the auth result to the clients
                notifyConnectionManager(new FHIS2AuthNotification(result.sqmErrorCode));
            }
            else
            {
                attemptLogin(false, result.sqmErrorCode, result.isSuccess);
            }
        }
    }

    private void attemptLogin(boolean firstProbe, int sqmErrorCode, boolean isSuccess)
    {
        // Example with configs [A with 2 actions, B with 0] and fallback off: A posts a LoginEvent
        // with timeout 80. If A fails, B has no actions, so A's failure code is reported.
        if (configIterator.hasNext())
        {
            FHISConfig config = configIterator.next();
            Log.i(TAG, new Object[]{"Attempting login with ", config.toString()});

            int duration = config.allActions.size() * TIME_PER_ACTION_SECONDS;
            if (duration > 0)
            {
                // When this timeout expires the login state reports LOGIN_TIMEDOUT, which still
                // goes through the AmIOn check.
                setStateTimeout(loginState, duration);
                LoginEvent loginEvent = new LoginEvent(ssid, config);
                loginEvent.setAccumulator(accumulator);
                super.postEvent(loginEvent);
            }
            else
            {
                Log.i(TAG, new Object[]{"No actions present in config!!!"});
                // An empty config stops the run even if more configs follow: it either probes or
                // fails.
                if (fhis2LoginData.curationFallback)
                {
                    probe(firstProbe);
                }
                else
                {
                    // There are no actions to perform for this config.
                    notifyConnectionFailure(sqmErrorCode);
                }
            }
        }
        else if (fhis2LoginData.curationFallback)
        {
            Log.i(TAG, new Object[]{"Curation fallback enabled. Probing..."});
            probe(firstProbe);
        }
        else
        {
            Log.i(TAG, new Object[]{"Auth failed!"});
            notifyConnectionFailure(sqmErrorCode);
        }
    }

    private void notifyConnectionFailure(int sqmErrorCode)
    {
        // -1 only arrives from login()'s first call, e.g. an empty config list with fallback off;
        // it is replaced by FHIS2_LOGIN_FAILED. Any real code from a failed attempt is recorded
        // and sent unchanged.
        if (sqmErrorCode == -1)
        {
            sqmErrorCode = ErrorCode.FHIS2_LOGIN_FAILED;
        }
        addAuthenticationResult(false, sqmErrorCode);
        notifyConnectionManager(new FHIS2AuthNotification(sqmErrorCode));
    }

    private void probe(boolean firstProbe)
    {
        Log.i(TAG, new Object[]{"Starting probe.."});
        // firstProbe true gives 300, otherwise 180.
        setStateTimeout(probeState, firstProbe ? MAX_PROBE_TIME_SECONDS : MAX_FALLBACK_PROBE_TIME_SECONDS);
        // The payload carries a null config; the probing state reads only the ssid from it.
        BeginProbeEvent beginProbeEvent = new BeginProbeEvent(ssid);
        beginProbeEvent.setAccumulator(accumulator);
        super.postEvent(beginProbeEvent);
    }

    private void onAmIOnCompleteEvent(AmIOnCompleteEvent event)
    {
        // After the AmIOn tries run out, the code comes from getSQMErrorCode(status, false), e.g.
        // status 9 becomes FHIS2_ID_LOGIN_FAILED, and the next config is tried with it.
        if (event.getPayload() instanceof CompletePayload)
        {
            CompletePayload result = (CompletePayload) event.getPayload();

            if (result.isSuccess)
            {
                // Notify the auth result to the clients
                notifyConnectionManager(new FHIS2AuthNotification(result.sqmErrorCode));
            }
            else
            {
                attemptLogin(false, result.sqmErrorCode, result.isSuccess);
            }
        }
    }

    /**
     * Writes the five status leaves to the accumulator given by setAccumulator; the states write
     * the same leaves to their own mAccumulator instead.
     */
    private void addAuthenticationResult(boolean isSuccess, int errorCode)
    {
        Log.i(TAG, new Object[]{"SQM_CODE: ", Integer.valueOf(errorCode)});
        accumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String.valueOf(errorCode)));
        accumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", isSuccess ? "1" : "0"));
        accumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
        accumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
        accumulator.addLeafAccumulator(new OMLeafAccumulator("sqmFhisErrorCode", Integer.toString(errorCode)));
    }

    @Override
    public void notifyConnectionManager(AuthNotification notification)
    {
        // Clients learn results only through this EventCenter broadcast.
        OMAuthenticatorEvent e = new OMAuthenticatorEvent(notification);
        EventCenter.getInstance().broadcast(e);
    }

    @Override
    public String getOwnerName()
    {
        return TAG;
    }

    /**
     * Holds the helpers shared by the login, AmIOn and probing states. ssid and config are set per
     * instance in onEnter or by launchFHIS2Activity.
     */
    private abstract static class BaseFHIS2State extends AbstractState
    {
        protected final String TAG;

        protected String ssid;
        protected FHISConfig config;

        BaseFHIS2State(String name, StateMachine stateMachine)
        {
            super(name, stateMachine);
            this.TAG = name;
        }

        void accumulateResult(FHIS2Info info, int errorCode)
        {
            // The fhis2LoginInfo child is created on first use and reused afterwards, so repeated
            // attempts on the same mAccumulator append one fhis2Attempt each under it.
            OMAccumulator fhisInfo = mAccumulator.getAccumulator("fhis2LoginInfo");
            if (fhisInfo == null)
            {
                fhisInfo = new OMAccumulator("fhis2LoginInfo");
                mAccumulator.addAccumulator(fhisInfo);
            }

            OMAccumulator attempt = new OMAccumulator("fhis2Attempt");
            fhisInfo.addAccumulator(attempt);

            // A probe runs with config null, so its attempt is recorded with blobID 0.
            long blobId = config != null ? config.blobId : 0;

            String blobIdString = blobId == 0 ?  "0" : Long.toString(blobId);

            attempt.addLeafAccumulator(new OMLeafAccumulator("blobID", blobIdString));
            // The blob leaf is omitted when StringUtil reports executedActions null or empty, e.g.
            // for the empty FHIS2Info built on a timeout.
            if (!StringUtil.isNullOrEmpty(info.executedActions))
            {
                attempt.addLeafAccumulator(new OMLeafAccumulator("blob", info.executedActions));
            }
            attempt.addLeafAccumulator(new OMLeafAccumulator("errorCode", String.valueOf(errorCode)));

            addPagesToAccumulator(info, fhisInfo);
        }

        void addPagesToAccumulator(FHIS2Info info, OMAccumulator fhisInfo)
        {
            // Pages come out in insertion order because FHIS2Info stores them in a LinkedHashMap;
            // their integer keys are dropped. Pages and forms are attached to fhis2LoginInfo, not
            // to the individual attempt.
            for (String page : info.pages.values())
                fhisInfo.addLeafAccumulator(new OMLeafAccumulator("pages", page));

            for (String form : info.forms)
                fhisInfo.addLeafAccumulator(new OMLeafAccumulator("forms", form));
        }

        protected void addAuthenticationResult(boolean isSuccess, int errorCode)
        {
            Log.i(TAG, new Object[]{"SQM_CODE: ", Integer.valueOf(errorCode)});

            mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String.valueOf(errorCode)));
            mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", isSuccess ? "1" : "0"));
            mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
            mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
            mAccumulator.addLeafAccumulator(new OMLeafAccumulator("sqmFhisErrorCode", Integer.toString(errorCode)));
        }


        /**
         * A null success uses only the detailed status. Completion statuses 9 and 10 map to
         * FHIS2_ID_LOGIN_SUCCEEDED/FHIS2_SSID_LOGIN_SUCCEEDED on success and
         * FHIS2_ID_LOGIN_FAILED/FHIS2_SSID_LOGIN_FAILED on failure; other statuses fall through
         * to the detailed mapping.
         */
        int getSQMErrorCode(int config, Boolean success)
        {
            if (success == null)
            {
                return getSQMErrorCode(config);
            }

            if (success)
            {
                // Example: AmIOn success after status 9 gives FHIS2_ID_LOGIN_SUCCEEDED, while
                // status 11 with success true or false falls through to
                // FHIS2_AUTHENTICATION_TIMEOUT.
                if (config == ID_ACTIONS_COMPLETE)
                {
                    return ErrorCode.FHIS2_ID_LOGIN_SUCCEEDED;
                }
                else if (config == SSID_ACTIONS_COMPLETE)
                {
                    return ErrorCode.FHIS2_SSID_LOGIN_SUCCEEDED;
                }
                else
                {
                    return getSQMErrorCode(config);
                }
            }
            else
            {
                if (config == ID_ACTIONS_COMPLETE)
                {
                    return ErrorCode.FHIS2_ID_LOGIN_FAILED;
                }
                else if (config == SSID_ACTIONS_COMPLETE)
                {
                    return ErrorCode.FHIS2_SSID_LOGIN_FAILED;
                }
                else
                {
                    return getSQMErrorCode(config);
                }
            }
        }


        private int getSQMErrorCode(int detailedErrorCode)
        {
            // Any status without a case, including 9, 10 and -1, maps to 0; e.g. 7 maps to
            // FHIS2_PROBE_LOGIN_SUCCEEDED.
            switch (detailedErrorCode)
            {
                case ID_LOGIN_SUCCESS:
                    return ErrorCode.FHIS2_ID_LOGIN_SUCCEEDED;
                case SSID_LOGIN_SUCCESS:
                    return ErrorCode.FHIS2_SSID_LOGIN_SUCCEEDED;
                case OPEN_ACCESS:
                    return ErrorCode.FHIS2_OPEN_ACCESS_NETWORK;
                case EXPIRED_SSL:
                    return ErrorCode.FHIS2_EXPIRED_SSL;
                case UNTRUSTED_SSL:
                    return ErrorCode.FHIS2_UNTRUSTED_SSL;
                case INVALID_SSL:
                    return ErrorCode.FHIS2_INVALID_SSL;
                case PROBE_SUCCESS:
                    return ErrorCode.FHIS2_PROBE_LOGIN_SUCCEEDED;
                case PROBE_FAILED:
                    return ErrorCode.FHIS2_PROBE_LOGIN_FAILED;
                case LOGIN_TIMEDOUT:
                    return ErrorCode.FHIS2_AUTHENTICATION_TIMEOUT;
                default:
                    return 0;
            }
        }


        boolean isSuccess(int detailedCode)
        {
            // Only statuses 1, 2 and 3 count as success. The SSL, probe and timeout codes count as
            // failure; this is used for login statuses that skip the AmIOn check.
            return detailedCode == ID_LOGIN_SUCCESS || detailedCode == SSID_LOGIN_SUCCESS || detailedCode == OPEN_ACCESS;
        }

        void launchFHIS2Activity(FHISConfig config)
        {
            // Stores the config used later by accumulateResult; passing null for a probe also
            // clears any earlier value, so the probe records blobID 0.
            this.config = config;

            Bundle extras = new Bundle();
            extras.putParcelable("config", config);
            extras.putString("ssid", ssid);
            // The activity starts from the connectivity-check URL resource as its initial page.
            extras.putString("initialUrl", mAppContext.getString(R.string.am_i_on_url));

            // Without a config only a probe is run
            Class activitySource = (config == null) ? FHIS2ProbeActivity.class : FHIS2ActionActivity.class;
            Intent intent = new Intent(mAppContext, activitySource);
            intent.putExtras(extras);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context. CLEAR_TOP brings an existing instance forward and clears
            // activities above it.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.startActivity(intent);
        }

        protected void delay(long delayTime)
        {
            try
            {
                // Blocks whichever thread calls it; an interruption is only logged and the method
                // returns early.
                Thread.sleep(delayTime);
            }
            catch (InterruptedException e)
            {
                Log.e(TAG, new Object[]{e.getMessage()});
            }
        }
    }

    private static class FHIS2LoginState extends BaseFHIS2State
    {
        private final static String TAG = "FHIS2BlobExecutionState";

        /**
         * Subscribed only while the state is active, between onEnter and onExit.
         */
        private final ConfigExecutionCompleteReceiver configCompleteReceiver = new ConfigExecutionCompleteReceiver();

        FHIS2LoginState(StateMachine stateMachine)
        {
            super(TAG, stateMachine);
        }

        @Override
        public void onEnter()
        {
            super.onEnter();
            // The subscription is made before the activity is launched, so the completion event
            // can be received.
            EventCenter.getInstance().subscribe(FHIS2ActionsCompleteEvent.class, configCompleteReceiver);

            // The transition table enters this state only through LoginEvent, so the payload is a
            // LoginPayload.
            LoginPayload payload = (LoginPayload) getPayload();
            ssid = payload.ssid;
            config = payload.config;

            launchFHIS2Activity(config);
        }

        @Override
        public void onExit()
        {
            super.onExit();
            EventCenter.getInstance().unsubscribe(configCompleteReceiver);
        }

        @Override
        public void onTimeout()
        {
            super.onTimeout();
            // A timeout is treated as a completion with empty info, so connectivity is still
            // checked before the attempt is judged failed.
            onConfigExecutionComplete(new FHIS2Info(), LOGIN_TIMEDOUT);
        }

        void onConfigExecutionComplete(FHIS2Info info, int result)
        {
            Log.i(TAG, new Object[]{"Received actions complete with ", result});

            boolean success;
            // For statuses 9, 10 and 11 the info, status and config travel in the AmIOnEvent so
            // the AmIOn state can record the attempt. Any other status is final, e.g. 5
            // (UNTRUSTED_SSL) becomes FHIS2_UNTRUSTED_SSL with success false, and the
            // authenticator moves on to the next config.
            if (result == ID_ACTIONS_COMPLETE || result == SSID_ACTIONS_COMPLETE
                || result == LOGIN_TIMEDOUT)
            {
                // Both ID and SSID executions both complete for sure.
                // Or, the login process has timed out.
                AmIOnEvent event = new AmIOnEvent(info, result, config);
                event.setAccumulator(mAccumulator);
                super.postEvent(event, AMION_DELAY);
            }
            else
            {
                int errorCode = getSQMErrorCode(result, null);
                success = isSuccess(result);
                accumulateResult(info, errorCode);
                addAuthenticationResult(success, errorCode);
                LoginAttemptCompleteEvent loginAttemptCompleteEvent = new LoginAttemptCompleteEvent(
                        success, errorCode);
                loginAttemptCompleteEvent.setAccumulator(mAccumulator);
                super.postEvent(loginAttemptCompleteEvent);
            }
        }

        private class ConfigExecutionCompleteReceiver extends OMEventReceiver<FHIS2ActionsCompleteEvent>
        {
            @Override
            public void onEvent(FHIS2ActionsCompleteEvent event)
            {
                onConfigExecutionComplete(event.info, event.status);
            }
        }
    }

    private static class FHIS2AmIOnState extends BaseFHIS2State implements TestAmIOn.IAmIOnCallback
    {
        /**
         * Reset in onEnter so each check gets MAX_AMION_TRIES tries.
         */
        private int mAmIOnCounter = 0;
        private static final int MAX_AMION_TIMEOUT = 20;
        private static final int MAX_AMION_TRIES = 2;
        private static final int AMION_TIMER_DECREMENT_STEP = 5;

        private final static String TAG = "FHIS2AmIOnState";

        FHIS2AmIOnState(StateMachine stateMachine)
        {
            super(TAG, stateMachine);
        }

        @Override
        public void onEnter()
        {
            super.onEnter();
            mAmIOnCounter = 0;

            Object payload = getPayload();
            if (payload != null && payload instanceof AmIOnPayload)
            {
                // The config is kept only so accumulateResult can record its blobID.
                config = ((AmIOnPayload) payload).config;
            }

            attemptAmIOn();
        }

        private void attemptAmIOn()
        {
            if (mAmIOnCounter < MAX_AMION_TRIES)
            {
                mAmIOnCounter++;
                // First try uses 20 - 1 * 5 = 15, second try 20 - 2 * 5 = 10; a third call finds
                // the counter at 2 and fails the attempt.
                int networkTimer = MAX_AMION_TIMEOUT - (mAmIOnCounter * AMION_TIMER_DECREMENT_STEP);

                TestAmIOn amIOn = new TestAmIOn();
                amIOn.registerCallback(this);
                amIOn.testConnection(mAppContext, 1, networkTimer, true);
            }
            else
            {
                Log.i(TAG, new Object[]{"Max tries exceeded. Failing this attempt"});
                onAttemptComplete(false);
            }
        }

        private void onAttemptComplete(boolean success)
        {
            // status is the login state's original status (9, 10 or 11), not a connectivity
            // result.
            AmIOnPayload payload = (AmIOnPayload) getPayload();
            int errorCode = getSQMErrorCode(payload.status, success);
            accumulateResult(payload.info, errorCode);

            // Only success is recorded here; a failure is recorded by the authenticator in
            // notifyConnectionFailure once nothing is left to try.
            if (success)
            {
                addAuthenticationResult(success, errorCode);
            }

            AmIOnCompleteEvent event = new AmIOnCompleteEvent(success, errorCode);
            event.setAccumulator(mAccumulator);
            super.postEvent(event);
        }

        @Override
        public void onTestAmIOnCallback(TestAmIOn.INTERNET_STATUS internetStatus, int networkTransport)
        {
            switch (internetStatus)
            {
                // Any status other than CONNECTED waits AMION_DELAY and tries again until the
                // tries run out.
                case CONNECTED:
                    onAttemptComplete(true);
                    break;
                default:
                    delay(FHIS2Authenticator.AMION_DELAY);
                    attemptAmIOn();
            }
        }
    }

    private static class FHIS2ProbingState extends BaseFHIS2State
    {
        private ProbeCompleteReceiver probeCompleteReceiver = new ProbeCompleteReceiver();

        private final static String TAG = "FHIS2ProbingState";

        FHIS2ProbingState(StateMachine stateMachine)
        {
            super(TAG, stateMachine);
        }

        @Override
        public void onEnter()
        {
            super.onEnter();
            EventCenter.getInstance().subscribe(FHIS2ProbeCompleteEvent.class, probeCompleteReceiver);

            // BeginProbeEvent carries a LoginPayload whose config is null;
            // launchFHIS2Activity(null) selects FHIS2ProbeActivity.
            LoginPayload payload = (LoginPayload) getPayload();
            ssid = payload.ssid;

            launchFHIS2Activity(null);
        }

        @Override
        public void onExit()
        {
            EventCenter.getInstance().unsubscribe(probeCompleteReceiver);
            super.onExit();
        }

        @Override
        public void onTimeout()
        {
            super.onTimeout();
            // A timeout maps PROBE_FAILED with success false to FHIS2_PROBE_LOGIN_FAILED.
            onProbeComplete(new FHIS2Info(), PROBE_FAILED, false);
        }

        private void onProbeComplete(FHIS2Info info, int result, boolean success)
        {
            // success is never null here, so statuses 9 and 10 get the ID or SSID codes and all
            // others use the detailed mapping.
            int errorCode = getSQMErrorCode(result, success);
            accumulateResult(info, errorCode);
            addAuthenticationResult(success, errorCode);

            ProbeDoneEvent event = new ProbeDoneEvent(success, errorCode);
            event.setAccumulator(mAccumulator);
            super.postEvent(event);
        }

        private class ProbeCompleteReceiver extends OMEventReceiver<FHIS2ProbeCompleteEvent>
        {
            @Override
            public void onEvent(FHIS2ProbeCompleteEvent event)
            {
                Log.i(TAG, new Object[]{String.format("Received probe result : %s with %d status code", event.success, event.status)});
                onProbeComplete(event.result, event.status, event.success);
            }
        }
    }

    private static class BeginProbeEvent extends StateMachineEvent
    {
        BeginProbeEvent(String ssid)
        {
            super("CurationEvent");
            mPayload = new LoginPayload(ssid, null);
        }
    }

    private static class ProbeDoneEvent extends StateMachineEvent
    {
        ProbeDoneEvent(boolean success, int errorCode)
        {
            super("ProbeDoneEvent");
            mPayload = new CompletePayload(success, errorCode);
        }
    }

    private static class LoginEvent extends StateMachineEvent
    {
        LoginEvent(String ssid, FHISConfig config)
        {
            super("LoginEvent");
            mPayload = new LoginPayload(ssid, config);
        }
    }

    private static class AmIOnEvent extends StateMachineEvent
    {
        AmIOnEvent(FHIS2Info info, int status, FHISConfig config)
        {
            super("AmIOnEvent");
            mPayload = new AmIOnPayload(info, status, config);
        }
    }

    private static class LoginPayload extends OMPayload
    {
        private final String ssid;
        private final FHISConfig config;

        public LoginPayload(String ssid, FHISConfig config)
        {
            this.ssid = ssid;
            this.config = config;
        }
    }

    private static class AmIOnPayload extends OMPayload
    {
        private final FHIS2Info info;
        private final int status;
        private final FHISConfig config;

        private AmIOnPayload(FHIS2Info info, int status, FHISConfig config)
        {
            this.info = info;
            this.status = status;
            this.config = config;
        }
    }

    private static class LoginAttemptCompleteEvent extends StateMachineEvent
    {
        LoginAttemptCompleteEvent(boolean success, int errorCode)
        {
            super("LoginAttemptCompleteEvent");
            mPayload = new CompletePayload(success, errorCode);
        }
    }

    private static class AmIOnCompleteEvent extends StateMachineEvent
    {
        /**
         * Callers pass the SQM code from getSQMErrorCode here.
         */
        AmIOnCompleteEvent(boolean success, int redirectUrlStatus)
        {
            super("AmIOnCompleteEvent");
            mPayload = new CompletePayload(success, redirectUrlStatus);
        }
    }

    /**
     * Shared by the three completion events; onEvent reads isSuccess and sqmErrorCode from it for
     * all of them.
     */
    private static class CompletePayload extends OMPayload
    {
        private final boolean isSuccess;
        private final int sqmErrorCode;

        private CompletePayload(boolean isSuccess, int sqmErrorCode)
        {
            this.isSuccess = isSuccess;
            this.sqmErrorCode = sqmErrorCode;
        }
    }

    private static class IdleState extends AbstractState
    {
        public IdleState(StateMachine stateMachine)
        {
            super("IdleState", stateMachine);
        }
    }

    private static class ExitState extends AbstractState
    {
        public ExitState(StateMachine stateMachine)
        {
            super("ExitState", stateMachine);
        }
    }

    /**
     * The constructor is package-private, so only code in this package can create this event.
     * ConfigExecutionCompleteReceiver passes status and info to onConfigExecutionComplete.
     */
    static class FHIS2ActionsCompleteEvent extends OMEvent
    {
        private final FHIS2Info info;
        private final int status;

        FHIS2ActionsCompleteEvent(int status, FHIS2Info info)
        {
            this.status = status;
            this.info = info;
        }
    }

    /**
     * success is supplied by the sender rather than derived from status, and getSQMErrorCode uses
     * it to choose between the ID/SSID codes and the detailed mapping.
     */
    static class FHIS2ProbeCompleteEvent extends OMEvent
    {
        private final FHIS2Info result;
        private final int status;
        private final boolean success;

        FHIS2ProbeCompleteEvent(int status, FHIS2Info result, boolean success)
        {
            this.status = status;
            this.result = result;
            this.success = success;
        }
    }
}
