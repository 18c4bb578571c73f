/*
 * Measures connection quality after login and then keeps or drops the Wi-Fi connection. onEnter
 * chooses a full, mini or latency-only test from the state machine's speed test mode and starts it
 * with a callback object bound to the payload. Any other mode skips testing and calls processQoE
 * with NONE at once. Each callback turns the finished or failed test stats into a QoE status
 * through checkQoEofConnection and hands it to processQoE, which maps it to an action code and
 * either disconnects with SUSPEND or evaluates and posts WifiConnectedEvent.
 */
package com.sollevel.conn.states;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.speedtest.SMCLatencyTestStats;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTest;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.extras.WifiConnectedExtras;
import com.sollevel.conn.payload.QoECheckPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.jsonlog.connection.Log;

public class QoECheckState extends ConnectionState
{
    /**
     * Created anew on each onEnter and cancelled in onExit, so onExit relies on onEnter having
     * run.
     */
    private SMCSpeedTest mSMCSpeedTest;
    
    public QoECheckState(ConnectionManagerSM connectionManager)
    {
        super(QoECheckState.class.getSimpleName(), connectionManager);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        QoECheckPayload qoEPay = (QoECheckPayload) super.getPayload();
        WiFiNetwork network = (WiFiNetwork)qoEPay.getNetwork();
        int connectionStatus = qoEPay.getConnectionStatus();        
        mSMCSpeedTest = new SMCSpeedTest(mAppContext, false);        
        ISMCPreferenceProfile.EnumSpeedTestMode speedTestConfig = mConnectionManagerSM.getSpeedTestMode();
        // use speed test config to determine type of speed tst
        switch (speedTestConfig)
        {
        case FULL_TEST:
            Log.i(TAG, new Object[]{"Starting Full Speed test for QoE"});
            mSMCSpeedTest.startTest(new PerformQoECheck(qoEPay), ISMCPreferenceProfile.EnumSpeedTestMode.FULL_TEST);                     
            break;
        case MINI_TEST:
            Log.i(TAG, new Object[]{"Starting Mini Speed test for QoE"});
            mSMCSpeedTest.startTest(new PerformQoECheck(qoEPay), ISMCPreferenceProfile.EnumSpeedTestMode.MINI_TEST);      
            break;
        case LATENCY_ONLY:
            mSMCSpeedTest.startLatencyTest(new PerformLatencyQoECheck(qoEPay));  
            break;
        // With no test, processQoE runs, and may post its event, before the CHECKING_QOE broadcast
        // below.
        default:
            // no speed tst
            Log.i("QoE check is not required, processing for connection");
            processQoE(qoEPay, ConnectionManagerSM.EnumQoESCheckStatusCode.NONE);      
        }
        
        // Sent after the test is started or, when no test runs, after processQoE has already
        // finished.
        broadcastConnectionEvent(EnumConnectionStatus.CHECKING_QOE, network, connectionStatus);
    }

    @Override
    public void onExit()
    {
        super.onExit();
        mSMCSpeedTest.cancel();
    }
    
    private class PerformQoECheck implements SMCSpeedTest.ISMCSpeedTestCallback
    {
        /**
         * Payload captured when the test starts, so the result is processed against that network,
         * mode and status.
         */
        QoECheckPayload mPayload;
        PerformQoECheck(QoECheckPayload qoEPay)
        {
            mPayload = qoEPay;
        }
        
        @Override
        public void onNotify(SMCSpeedTestStats s)
        {
            // Only the two state strings below end the test; any other state is ignored.
            String intentAction = s.getState();           
            if(intentAction.equals("com.iPass.OpenMobile.UPLOAD_TEST_COMPLETED"))
            {
                Log.i(TAG, new Object[]{"Speed test completed"});
                onSpeedTestCompleted(s, true);
            }
            else if(intentAction.equals("com.iPass.OpenMobile.CONNECTION_TEST_FAILED"))
            {
                Log.i(TAG, new Object[]{"Speed test failed"});
                // A failed test is still scored through checkQoEofConnection, the same as a
                // completed one.
                onSpeedTestCompleted(s, false);
            }           
        }

        /* This is called both speed test failure and completion cases. */
        private void onSpeedTestCompleted(SMCSpeedTestStats s, boolean speedTestSuccess)
        {
            WiFiNetwork network = (WiFiNetwork)mPayload.getNetwork();
            ConnectionManagerSM.EnumQoESCheckStatusCode qoeState;
            qoeState = mConnectionManagerSM.checkQoEofConnection(s);
            Log.i(TAG, new Object[]{"checkQoEofConnection status ", qoeState.toString()});
            processQoE(mPayload, qoeState);
        }
    }
    
    private Integer getQoEStatusCode(ConnectionManagerSM.EnumQoESCheckStatusCode qoECheckStatus)
    {
        // NONE, and any status without a case, returns null, which processQoE passes on as the
        // action code.
        Integer qoEProbeResult = null;
        switch(qoECheckStatus)
        {
            case ABOVE_THRESHOLD:
                qoEProbeResult = new Integer(SMCStatusCode.QoEActionCode.WIFI_FIRST_QOE_ABOVE_THRESHOLD);
                break;
            case LESS_THAN_THRESHOLD:
                qoEProbeResult = new Integer(SMCStatusCode.QoEActionCode.QOE_LESS_THAN_THRESHOLD);
                break;
            case ABOVE_CELLULAR:
                qoEProbeResult = new Integer(SMCStatusCode.QoEActionCode.QOE_ABOVE_CELLULAR);
                break;
            case LESS_THAN_CELLULAR:
                qoEProbeResult = new Integer(SMCStatusCode.QoEActionCode.QOE_LESS_THAN_CELLULAR);
                break;
            case NONE:
                break;               
        }  
        return qoEProbeResult;
    }
    
    protected void processQoE(QoECheckPayload mPayload, ConnectionManagerSM.EnumQoESCheckStatusCode qoeState)
    {        
        WiFiNetwork network = (WiFiNetwork)mPayload.getNetwork();
        int connectionStatus = mPayload.getConnectionStatus();
        EnumConnectionMode connMode = mPayload.getConnectionMode();
        EnumAuthenticationMethod authMethod = mPayload.getAuthMethod();
        Integer qoeActionCode = getQoEStatusCode(qoeState);
        // True for a below-cellular or below-threshold result; the single | gives the same answer
        // as || here since both sides are plain comparisons.
        boolean disconnectNetwork = (qoeState == ConnectionManagerSM.EnumQoESCheckStatusCode.LESS_THAN_CELLULAR |
                qoeState == ConnectionManagerSM.EnumQoESCheckStatusCode.LESS_THAN_THRESHOLD);
        // low QoE disconnects unless the user started the connection
        if (connMode != EnumConnectionMode.USER_CONN && disconnectNetwork)
        {
            // Example: an AUTO_CONN result of LESS_THAN_THRESHOLD suspends the connection with
            // QOE_LESS_THAN_THRESHOLD, while the same result on USER_CONN still posts
            // WifiConnectedEvent carrying that code.
            Log.i(TAG, new Object[] {"Disconnecting the network because of low QoE : ", network.mSsid});
            mConnectionManagerSM.disconnect(ConnectionManagerSM.Action.SUSPEND, false, qoeActionCode); 
        }
        else
        {
            WifiConnectedExtras extras = new WifiConnectedExtras();
            // The extras carry the action code, which is null when no test ran.
            extras.setQoeActionCode(qoeActionCode);   
            mConnectionManagerSM.evaluate(true);                     
            // The connected event always uses LOGIN_SUCCESS, so a low score on a user connection
            // still reports success along with its QoE code.
            WifiConnectedEvent wcEvt = new WifiConnectedEvent(connectionStatus, connMode, 
                    authMethod, network, EnumConnectSuccessReason.LOGIN_SUCCESS, qoeActionCode);
            wcEvt.setAccumulator(mAccumulator);
            super.postEvent(wcEvt);
        }
    }
    
    private class PerformLatencyQoECheck implements SMCSpeedTest.ISMCLatencyTestCallback
    {
        /**
         * Mirrors PerformQoECheck for latency-only tests; only the completion state string and the
         * stats type differ.
         */
        QoECheckPayload mPayload;
        PerformLatencyQoECheck(QoECheckPayload qoEPay)
        {
            mPayload = qoEPay;
        }
        
        @Override
        public void onNotify(SMCLatencyTestStats s)
        {
            String intentAction = s.getState();           
            if(intentAction.equals("com.iPass.OpenMobile.LATENCY_TEST_COMPLETED"))
            {
                Log.i(TAG, new Object[]{"Speed test completed"});
                onSpeedTestCompleted(s, true);
            }
            else if(intentAction.equals("com.iPass.OpenMobile.CONNECTION_TEST_FAILED"))
            {
                Log.i(TAG, new Object[]{"Speed test failed"});
                onSpeedTestCompleted(s, false);
            }           
        }

        /* This is called both speed test failure and completion cases. */
        private void onSpeedTestCompleted(SMCLatencyTestStats s, boolean speedTestSuccess)
        {
            WiFiNetwork network = (WiFiNetwork)mPayload.getNetwork();
            ConnectionManagerSM.EnumQoESCheckStatusCode qoeState;
            qoeState = mConnectionManagerSM.checkQoEofConnection(s);
            Log.i(TAG, new Object[]{"checkQoEofConnection status ", qoeState.toString()});
            processQoE(mPayload, qoeState);            
        }
    }    
}
