/*
 * Reacts to a failed login once the state machine enters with a LoginResultPayload. It first
 * records the failure: a connection-result broadcast, a history row, a DEMOTE action, and status 0
 * with the failure code. It then picks a handler by error code and connection mode. Each handler
 * broadcasts LOGIN_FAILED with LoginFailedExtras and may post a DisconnectRequestEvent back to the
 * machine. For an auth rejection in AUTO_CONN mode the disconnect is deferred: a
 * UserNotifiedListener and a two-minute Timer race, and onExit tears both down.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.DisconnectRequestEvent;
import com.sollevel.conn.extras.LoginFailedExtras;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.UserPref;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMUserNotifiedEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.statemachine.OMPayload;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Login failed state
 */
public class LoginFailedState extends ConnectionState {

    private static final String TAG = "LoginFailedState";
    /**
     * Non-null only while a login timeout is pending; created by startLoginTimer and cancelled and
     * nulled by resetTimer.
     */
    private Timer mLoginTimer;
    /**
     * Both startLoginTimer and resetTimer touch mLoginTimer only inside this lock, so a cancel
     * from the listener callback cannot interleave with a new timer being created.
     */
    private final Object mTimerLock = new Object();
    /**
     * Set by registerNotifiedListener only in the AUTO_CONN auth-rejected case, and cleared by
     * unregisterNotifiedListener on timeout or exit.
     */
    private UserNotifiedListener mNotifiedListener;
    /**
     * Timer.schedule takes milliseconds, so this is 120 * 1000 = 120000 ms.
     */
    private static final long LOGIN_TIMEOUT = 120 * 1000; // 2 minutes

    public LoginFailedState(ConnectionManagerSM sm)
    {
        super("LoginFailedState", sm);
    }

    /**
     * Only a LoginResultPayload starts processing; a null or other payload fails the instanceof
     * test, so entering the state then broadcasts nothing.
     */
    @Override
    public void onEnter()
    {
        super.onEnter();
        Log.d(TAG, getName(), " enter");
        OMPayload payload = super.getPayload();

        if (payload instanceof LoginResultPayload)
        {
            processLoginFailed((LoginResultPayload)payload);
        }
    }

    /**
     * Dropping the listener and cancelling the timer here keeps a timeout armed in this state from
     * posting a disconnect after the machine has moved to another state.
     */
    @Override
    public void onExit()
    {
        super.onExit();

        unregisterNotifiedListener();
        resetTimer();
    }

    /**
     * The flag is captured by the anonymous task and handed to onLoginTimeOut when it fires;
     * resetTimer runs first, so each call replaces any earlier pending timer.
     */
    private void startLoginTimer(final boolean shouldDisconnectAfterTimeOut)
    {
        try {
            resetTimer();

            Log.i(TAG, String.format("Starting login timer for %s ms", LOGIN_TIMEOUT));
            synchronized (mTimerLock)
            {
                // A fresh Timer is built each time because a java.util.Timer that has been
                // cancelled cannot schedule further tasks.
                mLoginTimer = new Timer();
                mLoginTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        onLoginTimeOut(shouldDisconnectAfterTimeOut);
                    }
                }, LOGIN_TIMEOUT);

            }

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Does nothing when no timer is pending, so onExit, startLoginTimer and the listener can each
     * call it in any order. cancel discards the scheduled task, purge clears it from the queue,
     * and null marks that no timer is pending.
     */
    private void resetTimer()
    {
        try {

            synchronized (mTimerLock)
            {
                if (mLoginTimer != null)
                {
                    mLoginTimer.cancel();
                    mLoginTimer.purge();
                    mLoginTimer = null;
                }
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Runs on the Timer's own thread once 120000 ms pass with no user-notified event. The listener
     * goes first so a late notification finds nothing subscribed. Network and mode are read from
     * the state's payload at fire time.
     */
    private void onLoginTimeOut(final boolean shouldDisconnectAfterTimeOut)
    {
        try {

            unregisterNotifiedListener();
            LoginResultPayload LRP = (LoginResultPayload)super.getPayload();
            WiFiNetwork retryNetwork = (WiFiNetwork)LRP.getNetwork();

            Log.i(TAG, String.format("Login timer timed out.. ShouldDisconnectAfterTimeout = %s", shouldDisconnectAfterTimeOut));

            if (shouldDisconnectAfterTimeOut)
            {
                sendDisconnectRequestEvent(retryNetwork, LRP.getConnectionMode());
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The bookkeeping steps run for every failure before the dispatch. Only the handler calls sit
     * inside the try, so an exception in a handler is logged and the history, demote and status
     * are already recorded.
     */
    private void processLoginFailed(LoginResultPayload LRP)
    {
        WiFiNetwork failedNetwork = (WiFiNetwork) LRP.getNetwork();
        final int failureReason = LRP.getLoginResult();
        EnumConnectionMode connectionMode = LRP.getConnectionMode();
        
        super.evaluatePossibleFalsePositive(failedNetwork);
        // Passes false, the counterpart of the evaluate(true) call made on a successful login
        // without a QoE check.
        mConnectionManagerSM.evaluate(false);
        
        // True only for the two codes that also have their own handlers below; it travels to
        // listeners inside LoginFailedExtras.
        final boolean isAuthRejectError = (failureReason == ErrorCode.GIS_LOGIN_AUTH_REJECTED || failureReason == ErrorCode.GIS_ACA_CRED_AUTH_REJECTED);
        final List<Integer> failoverErrorList = LRP.getFailoverErrorList();
        
        final boolean isCredFromApi = LRP.IsCredFromApi();
        // Credentials count as auto-assigned only when the user preference says so and this
        // login's credentials did not come from the API.
        boolean isAutoAssignedCred = UserPref.getInstance(mAppContext).isAutoAssignedCredentials() && !isCredFromApi;

        // Handlers may call setFinalState(true) on this object before broadcasting it.
        LoginFailedExtras extras = new LoginFailedExtras(isAuthRejectError, isAutoAssignedCred, failoverErrorList);

        broadcastConnectionResultEvent(EnumConnectionStatus.CONNECTION_FAILED, failedNetwork, failureReason);

        insertHistory(failedNetwork.getThemisLocation(),
                mConnectionManagerSM.getLocation(), failedNetwork.getAccessType(),
                failureReason, failedNetwork.getSSID());

        recordConnectionEvent(failedNetwork, ConnectionManagerSM.Action.DEMOTE);

        // Status 0 pairs with the failure code; the connected mobile state uses 1 with
        // INHERITED_CONNECTION.
        super.setConnectionStatus(0, failureReason);

        try
        {
            switch(failureReason)
            {
            // event dependent on connection mode, this is handled in handleAuthRejected
            case ErrorCode.GIS_LOGIN_AUTH_REJECTED:
                handleAuthRejected(failedNetwork, failureReason, connectionMode, isAutoAssignedCred, extras);
                break;

            // event dependent on connection mode, this is handled in handleACAAuthRejected
            case ErrorCode.GIS_ACA_CRED_AUTH_REJECTED:
                handleACAAuthRejected(failedNetwork, failureReason, connectionMode, isAutoAssignedCred, extras);
                break;

            // errors that blacklist GIS, DS and FHIS2 networks
            case ErrorCode.GIS_LOCATION_NOT_GIS_CAPABLE:
            case ErrorCode.GIS_SERVER_DISABLED:
            case ErrorCode.GIS_NO_LOGIN_URL:
            case ErrorCode.DS_LOGIN_FAILED:
            case ErrorCode.FHIS2_ID_LOGIN_FAILED:
            case ErrorCode.FHIS2_SSID_LOGIN_FAILED:
            case ErrorCode.FHIS2_UNTRUSTED_SSL:
            case ErrorCode.FHIS2_EXPIRED_SSL:
            case ErrorCode.FHIS2_INVALID_SSL:
                if (failedNetwork.getAccessType() == EnumAuthenticationMethod.GIS ||
                        failedNetwork.getAccessType() == EnumAuthenticationMethod.DS ||
                        failedNetwork.getAccessType() == EnumAuthenticationMethod.FHIS2)
                {
                    // For example, DS_LOGIN_FAILED on a DS network comes here, while
                    // DS_LOGIN_FAILED on a network of any other access type goes to
                    // handleLoginFailed.
                    handleBlackListedNetwork(failedNetwork, failureReason, connectionMode, extras);
                }

                else
                {
                    // if not GIS, DS or FHIS2, then process like other errors
                    handleLoginFailed(failedNetwork, failureReason, connectionMode, isAutoAssignedCred, extras);
                }
                break;

            // default handling for all other errors
            default:
                handleLoginFailed(failedNetwork, failureReason, connectionMode, isAutoAssignedCred, extras);
                break;
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The failure is marked final in every mode; only AUTO_CONN goes on to post a disconnect
     * request, while OS_CONN, USER_CONN and any other mode post nothing more.
     */
    @SuppressWarnings("fallthrough")
    private void handleBlackListedNetwork(WiFiNetwork failedNetwork, final int failureReason,
            EnumConnectionMode connectionMode, LoginFailedExtras extras)
    {
        Log.i(TAG, "Blacklisting network : ", failedNetwork.toString(), " authMethod = ",
                failedNetwork.getAuthMethod());

        // Load the missing values from Personal Directory and then blacklist
        failedNetwork.loadPersonalDirectoryRecord(mAppContext);
        // Setting the ranking status to THEMIS_RANK_KNOWN_FAIL is what blacklists the network,
        // and it is pushed to the state machine on the next line.
        failedNetwork.setThemisRankingStatus(WiFiNetwork.THEMIS_RANK_KNOWN_FAIL);

        mConnectionManagerSM.updateConnectingNetwork(failedNetwork);

        Log.i(TAG, "Successfully blacklisted network : ", failedNetwork.toString(), " authMethod = ",
                failedNetwork.getAuthMethod());

        // Set before the broadcast so listeners receive the blacklisting failure already flagged
        // as final.
        extras.setFinalState(true);
        broadcastConnectionEvent(EnumConnectionStatus.LOGIN_FAILED, failedNetwork, failureReason, extras);

        boolean sendDisconnectRequestEvent = false;

        switch (connectionMode)
        {
        case AUTO_CONN:
            sendDisconnectRequestEvent = true;
            break;

        case OS_CONN:
        case USER_CONN:
        default:
            break;
        }

        if (sendDisconnectRequestEvent)
            sendDisconnectRequestEvent(failedNetwork, connectionMode);
    }

    /**
     * AUTO_CONN broadcasts and disconnects. USER_CONN broadcasts and disconnects only when no
     * inflight config exists for the payload's inflight service. OS_CONN broadcasts as final
     * without a disconnect. Any other mode broadcasts and disconnects. Only OS_CONN marks the
     * extras final.
     */
    private void handleACAAuthRejected(WiFiNetwork failedNetwork, final int failureReason,
            EnumConnectionMode connectionMode, boolean isAutoAssignedCred, LoginFailedExtras extras)
    {
        boolean sendDisconnectRequestEvent = false;

        switch (connectionMode)
        {
        case AUTO_CONN:
            sendDisconnectRequestEvent = true;
            broadcastConnectionEvent(EnumConnectionStatus.LOGIN_FAILED, failedNetwork, failureReason, extras);
            break;

        case USER_CONN:
            broadcastConnectionEvent(EnumConnectionStatus.LOGIN_FAILED, failedNetwork, failureReason, extras);

            // This is the same payload onEnter passed to processLoginFailed, read again from the
            // state to reach its inflight service.
            LoginResultPayload LRP = (LoginResultPayload)getPayload();
            if (!isInflightConfigAvailable(LRP.getInflightService()))
            {
                sendDisconnectRequestEvent = true;
            }
            break;

        case OS_CONN:
            extras.setFinalState(true);
            broadcastConnectionEvent(EnumConnectionStatus.LOGIN_FAILED, failedNetwork, failureReason, extras);
            break;

        default:
            broadcastConnectionEvent(EnumConnectionStatus.LOGIN_FAILED, failedNetwork, failureReason, extras);
            sendDisconnectRequestEvent = true;
            break;
        }

        if (sendDisconnectRequestEvent)
            sendDisconnectRequestEvent(failedNetwork, connectionMode);
    }

    /**
     * Every mode marks the failure final; USER_CONN and OS_CONN stop after the broadcast, and any
     * other mode, such as AUTO_CONN, also requests a disconnect.
     */
    private void handleLoginFailed(WiFiNetwork failedNetwork, final int failureReason,
            EnumConnectionMode connectionMode, boolean isAutoAssignedCred, LoginFailedExtras extras)
    {
        switch (connectionMode)
        {
        case USER_CONN: // -- fall through
        case OS_CONN:
            extras.setFinalState(true);
            broadcastConnectionEvent(EnumConnectionStatus.LOGIN_FAILED, failedNetwork, failureReason, extras);
            break;

        default:
            extras.setFinalState(true);
            broadcastConnectionEvent(EnumConnectionStatus.LOGIN_FAILED, failedNetwork, failureReason, extras);
            sendDisconnectRequestEvent(failedNetwork, connectionMode);
            break;
        }
    }

    /**
     * AUTO_CONN broadcasts as final but waits up to LOGIN_TIMEOUT, disconnecting only if no
     * user-notified event arrives first. USER_CONN and OS_CONN broadcast as final with no
     * disconnect. Any other mode broadcasts without the final flag and disconnects at once.
     */
    private void handleAuthRejected(WiFiNetwork failedNetwork, final int failureReason,
            EnumConnectionMode connectionMode, boolean isAutoAssignedCred, LoginFailedExtras extras)
    {
        boolean sendDisconnectRequestEvent = false;

        switch (connectionMode)
        {
        case AUTO_CONN:
            // wait for user interaction, disconnect if the login timer runs out first
            registerNotifiedListener();

            // The listener and timer are both in place before LOGIN_FAILED goes out; true tells
            // onLoginTimeOut to post the disconnect.
            startLoginTimer(true);
            extras.setFinalState(true);
            broadcastConnectionEvent(EnumConnectionStatus.LOGIN_FAILED, failedNetwork, failureReason, extras);
            break;

        case USER_CONN: // -- fall through
        case OS_CONN:
            extras.setFinalState(true);
            broadcastConnectionEvent(EnumConnectionStatus.LOGIN_FAILED, failedNetwork, failureReason, extras);
            break;

        default:
            broadcastConnectionEvent(EnumConnectionStatus.LOGIN_FAILED, failedNetwork, failureReason, extras);
            sendDisconnectRequestEvent = true;
            break;
        }

        if (sendDisconnectRequestEvent)
            sendDisconnectRequestEvent(failedNetwork, connectionMode);
    }

    /**
     * Any earlier subscription is removed first, so repeated calls leave one listener receiving
     * OMUserNotifiedEvent.
     */
    private void registerNotifiedListener()
    {
        try
        {
            if (mNotifiedListener != null)
            {
                EventCenter.getInstance().unsubscribe(mNotifiedListener);
            }

            mNotifiedListener = new UserNotifiedListener();
            EventCenter.getInstance().subscribe(OMUserNotifiedEvent.class, mNotifiedListener);

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    private void unregisterNotifiedListener()
    {
        try
        {
            if (mNotifiedListener != null)
            {
                EventCenter.getInstance().unsubscribe(mNotifiedListener);
            }

            // Nulled even when nothing was subscribed, so a later register starts clean.
            mNotifiedListener = null;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Attaching this state's accumulator lets the data gathered here travel with the event to the
     * next state.
     */
    private void sendDisconnectRequestEvent(WiFiNetwork failedNetwork, EnumConnectionMode connectionMode)
    {
        DisconnectRequestEvent DRE = new DisconnectRequestEvent(connectionMode, failedNetwork);
        DRE.setAccumulator(mAccumulator);
        super.postEvent(DRE);
    }

    /**
     * The first user-notified event ends the wait: it unsubscribes the listener held in
     * mNotifiedListener and cancels the timer, so no timeout disconnect is posted.
     */
    private class UserNotifiedListener extends OMEventReceiver<OMUserNotifiedEvent>
    {
        @Override
        public void onEvent(final OMUserNotifiedEvent event)
        {
            EventCenter.getInstance().unsubscribe(mNotifiedListener);

            Log.i(TAG, "Received user interaction event. Cancelling timer");
            resetTimer();
        }
    }
}
