/*
 * Handles a failed internet reachability (AmIOn) check on a Wi-Fi connection. On entry it records
 * failure data in the accumulator and broadcasts AMION_FAILED with a timeout or failure code. It
 * then either demotes an iPass-identified network or schedules a delayed retest for any other
 * network. Retests run through TestAmIOnHandler messages and TestAmIOnCallback results, which
 * share mCurrentCount, and a successful retest posts a WifiConnectedEvent. onExit cancels pending
 * messages and drops the callback, so no retest result acts once the state is left.
 */
package com.sollevel.conn.states;

import android.os.Handler;
import android.os.Message;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.events.DisconnectRequestEvent;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.payload.AmIOnFailedPayload;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.TimeUtil;

public class AmIOnFailedState extends ConnectionState
{
    /**
     * 30 * 1000 = 30000 milliseconds between scheduling a test message and handling it.
     */
    private final static int PERIODIC_AMION_INTERVAL = 30 * 1000; // 30 seconds
    /**
     * With a value of 1 exactly one retest runs: the handler raises mCurrentCount to 1 before
     * testing, and a non-connected result then finds 1 >= 1 and stops.
     */
    private static final int MAX_TRIAL_COUNT = 1;
    private static final int HMSG_TEST_INTERNET = 1;
    private static final int HMSG_INTERNET_SUCCESS = 2;
    /**
     * Trigger id passed to TestAmIOn.testConnection for the periodic checks.
     */
    private static final int PERIODIC_AMION_ID = 119;
    /**
     * Counts the tests run since startPeriodicAmIOn reset it. The handler increments it and the
     * callback compares it against MAX_TRIAL_COUNT.
     */
    private int mCurrentCount = 0;

    private TestAmIOnHandler mAmIOnHandler;
    private TestAmIOn mTestAmIOn;

    public AmIOnFailedState(ConnectionManagerSM connectionManagerSM)
    {
        super("AmIOnFailedState", connectionManagerSM);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // The payload must be an AmIOnFailedPayload, or the cast below throws. It is read through
        // its ConnectivityPayload view for mode and network, and directly for the timeout flag.
        ConnectivityPayload connectPayload = (ConnectivityPayload) super.getPayload();
        EnumConnectionMode connectionMode = connectPayload.getConnectionMode();
        WiFiNetwork wifiNetwork = (WiFiNetwork) connectPayload.getNetwork();
        AmIOnFailedPayload amionFailedPayload = (AmIOnFailedPayload) super.getPayload();
        setAmIOnFailureData(wifiNetwork, connectionMode, amionFailedPayload);

        // Timeouts and other failures share the status AMION_FAILED and differ only in the error
        // code.
        if (amionFailedPayload.isTimeout()) {
            broadcastConnectionEvent(EnumConnectionStatus.AMION_FAILED, wifiNetwork,
                    ErrorCode.AMION_TIMEOUT, getAssociationExtras(false));
        } else {
            broadcastConnectionEvent(EnumConnectionStatus.AMION_FAILED, wifiNetwork,
                    ErrorCode.AMION_FAILURE, getAssociationExtras(false));
        }

        handleAmIOnFailure(connectPayload);
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // Cancels pending test and success messages and unregisters the callback, so a retest
        // scheduled in this state never posts a connected event from another state.
        stopPeriodicAmIOn();
    }

    private void setAmIOnFailureData(WiFiNetwork wiFiNetwork, EnumConnectionMode connectionMode, AmIOnFailedPayload amionFailedPayload)
    {
        // Only OS-initiated or uninitialized connections record the current session id as
        // baseSessionId. It is stored on this state's accumulator, and on its connectionFlow child
        // when that child exists.
        if (connectionMode == EnumConnectionMode.OS_CONN || connectionMode == EnumConnectionMode.UNINITIALIZED) {
            String osBaseSID = mConnectionManagerSM.getCurrentSessionId();
            OMLeafAccumulator baseSessionIdAcc = new OMLeafAccumulator("baseSessionId", osBaseSID);
            super.addLeafAccumulator(baseSessionIdAcc);

            OMAccumulator connflowAcc = super.getAccumulator().getAccumulator("connectionFlow");
            if (connflowAcc != null)
                connflowAcc.addLeafAccumulator(baseSessionIdAcc);
        }

        // Status code 0, paired with AMION_TIMEOUT or AMION_FAILURE, matching the error code that
        // onEnter broadcasts.
        if (amionFailedPayload.isTimeout()) {
            setConnectionStatus(Integer.parseInt("0"),
                    ErrorCode.AMION_TIMEOUT);
        } else {
            setConnectionStatus(Integer.parseInt("0"),
                    ErrorCode.AMION_FAILURE);
        }
        // The end time is recorded twice: once in formatted form and once as epoch milliseconds.
        super.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
        super.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));

        super.evaluatePossibleFalsePositive(wiFiNetwork);
    }

    /**
     * handle the amion failure case
     * 1. record a demote event for an iPass identified network, disconnecting it in AUTO_CONN mode
     * 2. if the network is non-ipass then re-check amion periodically, up to MAX_TRIAL_COUNT times
     * @param connectPayload connectionPayload including the wifi network object
     */
    private void handleAmIOnFailure(ConnectivityPayload connectPayload)
    {
        WiFiNetwork activeNetwork = (WiFiNetwork) connectPayload.getNetwork();
        Log.i(TAG,"AmIOn failed for network: ", activeNetwork.mSsid);
        EnumConnectionMode connectionMode = connectPayload.getConnectionMode();

        // A demote is recorded for every iPass-identified network. The disconnect event, which
        // carries this state's accumulator, is posted only in AUTO_CONN mode, so other modes keep
        // the connection.
        if (activeNetwork.isIpassIdentifiedNetwork()) {
            boolean disconnectRequired = false;
            // only disconnect when the connection mode is AUTO_CONN
            if (connectionMode == EnumConnectionMode.AUTO_CONN)
                disconnectRequired = true;

            recordConnectionEvent(activeNetwork, ConnectionManagerSM.Action.DEMOTE);
            if (disconnectRequired) {
                Log.i(TAG,"Initiating disconnect as connectionMode= ", connectionMode);
                DisconnectRequestEvent disconnectEvent = new DisconnectRequestEvent(connectionMode,
                        (WiFiNetwork) connectPayload.getNetwork());
                disconnectEvent.setAccumulator(mAccumulator);
                super.postEvent(disconnectEvent);
            }
        } else { // is non-ipass network
            startPeriodicAmIOn();
        }
    }

    /**
     * check amion every 30 seconds until it succeeds or MAX_TRIAL_COUNT is reached. Pending
     * requests are cancelled on exit
     */
    protected void startPeriodicAmIOn()
    {
        // Reset so each call allows a fresh run of tests. The tester and handler are created
        // lazily and reused when they already exist.
        mCurrentCount = 0;
        if (mTestAmIOn == null) {
            mTestAmIOn = new TestAmIOn();
            mTestAmIOn.registerCallback(new TestAmIOnCallback());
        }

        if (mAmIOnHandler == null) {
            // The no-argument Handler constructor binds to the calling thread's Looper, so test
            // and success messages are handled on that thread.
            mAmIOnHandler = new TestAmIOnHandler();
        }

        // The first retest runs 30000 ms after entry, not immediately.
        mAmIOnHandler.sendEmptyMessageDelayed(HMSG_TEST_INTERNET, PERIODIC_AMION_INTERVAL);
        Log.i(TAG,"initiated periodic AmIOn check...");
    }

    private void stopPeriodicAmIOn()
    {
        if (mAmIOnHandler != null) {
            // Removing both message kinds drops a scheduled test as well as a success that has not
            // yet been handled.
            mAmIOnHandler.removeMessages(HMSG_TEST_INTERNET);
            mAmIOnHandler.removeMessages(HMSG_INTERNET_SUCCESS);
            mAmIOnHandler = null;
        }

        if (mTestAmIOn != null) {
            mTestAmIOn.unregistercallback();
            mTestAmIOn = null;
        }
    }

    // triggers SendConnectedEvent
    private class TestAmIOnCallback implements TestAmIOn.IAmIOnCallback
    {
        @Override
        public void onTestAmIOnCallback(TestAmIOn.INTERNET_STATUS internetStatus, int triggerData)
        {
            if (internetStatus == TestAmIOn.INTERNET_STATUS.CONNECTED) {
                Log.i(TAG,"AmIOn is true, sending connected event");
                // mAmIOnHandler is null after stopPeriodicAmIOn, so a result that arrives after
                // exit is ignored.
                if (mAmIOnHandler != null) {
                    mAmIOnHandler.sendEmptyMessage(HMSG_INTERNET_SUCCESS);
                }
            } else {
                // Example with MAX_TRIAL_COUNT 1: the first test set mCurrentCount to 1, so a
                // failed result stops here instead of scheduling another test.
                if (mCurrentCount >= MAX_TRIAL_COUNT) {
                    Log.i(TAG,"maximum AmIOn trials elapsed, will not test AmIOn further");
                } else {
                    Log.i(TAG,"AmIOn is false, will check after 30 seconds, current test counter:",
                            mCurrentCount);
                    if (mAmIOnHandler != null) {
                        mAmIOnHandler.sendEmptyMessageDelayed(HMSG_TEST_INTERNET, PERIODIC_AMION_INTERVAL);
                    }
                }
            }
        }
    }

    // runs the periodic amion test and sends the connected event once amion succeeds
    private class TestAmIOnHandler extends Handler
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what) {
                case HMSG_TEST_INTERNET:
                    // The count rises before the test starts, so the callback sees the number of
                    // tests already run, including this one.
                    mCurrentCount++;
                    Log.i(TAG,"testing AmIOn start...");
                    mTestAmIOn.testConnection(mAppContext, PERIODIC_AMION_ID);
                    break;
                case HMSG_INTERNET_SUCCESS:
                    // The connected event is built on the handler's thread rather than inside the
                    // tester callback.
                    sendConnectedEvent();
                    break;
                default :
                    break;
            }
        }
    }

    private void sendConnectedEvent()
    {
        // Any exception is logged and swallowed, so nothing propagates out of handleMessage and no
        // connected event is posted.
        try {
            ConnectivityPayload connectPayload = (ConnectivityPayload) super.getPayload();
            EnumConnectionMode connectionMode = connectPayload.getConnectionMode();
            WiFiNetwork wifiNetwork = (WiFiNetwork) connectPayload.getNetwork();
            EnumAuthenticationMethod authMethod = wifiNetwork.getAccessType();
            // Uses the AMION_RETRY accumulator instead of this state's own. It is filled with
            // connection info and the current session id before being attached to the event.
            OMAccumulator connectedAccumulator = ConnectionAccumulatorHelper.getInstance
                    (mAppContext).getAccumulator(ConnectionAccumulatorHelper.AccumulatorState.AMION_RETRY);
            setupConnectionInfo(connectPayload, connectedAccumulator);
            wifiNetwork.resetAuthRecordIteration();

            // OS-initiated or uninitialized modes report INHERITED_CONNECTION; all other modes
            // report PERSONAL_CONNECTION.
            int connectStatusCode = (connectionMode == EnumConnectionMode.OS_CONN || connectionMode == EnumConnectionMode .UNINITIALIZED)? ErrorCode.INHERITED_CONNECTION : ErrorCode.PERSONAL_CONNECTION;
            // The process is bound to the network and the state machine is re-evaluated before the
            // connected event is posted.
            NetworkTransportHelper.getInstance(mAppContext).bindProcessToNetwork();
            mConnectionManagerSM.evaluate(true);

            // Reason AM_I_ON marks a connection confirmed by the retest, and the extra is null.
            WifiConnectedEvent wifiConnectedEvent = new WifiConnectedEvent(
                    connectStatusCode, connectionMode, authMethod, wifiNetwork, EnumConnectSuccessReason.AM_I_ON, null);
            wifiConnectedEvent.setAccumulator(connectedAccumulator);
            super.postEvent(wifiConnectedEvent);
        } catch (Exception exp) {
            Log.e(TAG,"error while sending connected event: ", exp.getMessage());
        }
    }

    private void setupConnectionInfo(ConnectivityPayload payload, OMAccumulator accumulator)
    {
        ConnectionAccumulatorHelper.getInstance(mAppContext).setConnectionInfo((WiFiNetwork) payload.getNetwork(),
                payload.getConnectionMode(), mAppContext, accumulator, mConnectionManagerSM.getCurrentSessionId());
    }

}
