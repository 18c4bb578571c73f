/*
 * Drives a DS hotspot login through DSHelper and turns the DS status broadcasts into authenticator
 * events. login, logoff and setNetworkTCAcceptance only call into the helper. Results come back as
 * local broadcasts, caught by the receiver that the constructor registers and uninitialize
 * removes. Each final login result is mapped to a connect flag and an SQM code, written to the
 * optional accumulator, and sent as an OMAuthenticatorEvent through EventCenter. The accumulator
 * is the only state shared between the receiver and the setters; while it is null, the recording
 * steps are skipped but events still go out.
 */
package com.sollevel.auth.ixvirio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytaren.ds.OMDSHotspot;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.TimeUtil;

public class DSAuthenticator implements ServiceConnection, IDSAuthenticator {

    private Context mContext = null;
    private DSHelper mDsHelper = null;
    private OMAccumulator mAccumulator = null;

    private static String TAG = "DSAuthenticator";

    public static final String AUTH_METHOD = "DS";

    /**
     * Handles a final login result. The connect flag is "1" for the four DS_CONNECT_OK variants
     * and "0" otherwise, and the SQM code comes from getStatusCode. For example,
     * DS_CONNECT_OK_NO_LOGIN gives "1" with DS_LOGIN_NOT_REQUIRED, so no location update runs.
     * DS_CONNECT_REG_PENDING gives "0" with DS_NOT_REGISTERED_WITH_DS.
     */
    protected void notifyConnectionManager(int result) {
        final String CONNECTION_STATUS_FAIL = "0";
        final String CONNECTION_STATUS_SUCCESS = "1";

        String connectionStatus = (isAuthSucceeded(result)) ? CONNECTION_STATUS_SUCCESS : CONNECTION_STATUS_FAIL;
        int sqmCode = getStatusCode(result);

        // update location info when the sqm code reports a successful login
        if (sqmCode == ErrorCode.DS_LOGIN_SUCCEEDED) {
            mDsHelper.updateLocation();
        }

        // Results are recorded before the event is broadcast, so by then the accumulator already
        // holds the end time and status.
        addAuthenticationResult(sqmCode, connectionStatus);
        notifyConnectionManager(new DSAuthNotification(result));
    }

    /**
     * The two OK codes share one SQM code and the two no-login codes share another. Any value not
     * listed here becomes DS_UNEXPECTED_ERROR.
     */
    private int getStatusCode(int result) {
        int sqmCode;
        switch (result) {
        case OMDSHotspot.DS_CONNECT_LOGIN_FAILED:
            sqmCode = ErrorCode.DS_LOGIN_FAILED;
            break;
        case OMDSHotspot.DS_CONNECT_REG_PENDING:
            sqmCode = ErrorCode.DS_NOT_REGISTERED_WITH_DS;
            break;
        case OMDSHotspot.DS_CONNECT_OK:
            // fallthrough!!!
        case OMDSHotspot.DS_CONNECT_OK_NOTICE:
            sqmCode = ErrorCode.DS_LOGIN_SUCCEEDED;
            break;
        case OMDSHotspot.DS_CONNECT_OK_NO_LOGIN:
            // fallthrough!!!
        case OMDSHotspot.DS_CONNECT_OK_NO_LOGIN_NOTICE:
            sqmCode = ErrorCode.DS_LOGIN_NOT_REQUIRED;
            Log.i(TAG, "User login to network externally");
            break;
        default:
            sqmCode = ErrorCode.DS_UNEXPECTED_ERROR;
            break;
        }
        return sqmCode;
    }

    /**
     * Only these four codes count as success; every other value leaves status false. Keep this
     * switch in step with getStatusCode when codes are added, or the flag and the SQM code will
     * disagree.
     */
    private boolean isAuthSucceeded(int result) {
        boolean status = false;
        switch (result) {
        case OMDSHotspot.DS_CONNECT_OK:
            //fall through!!!
        case OMDSHotspot.DS_CONNECT_OK_NOTICE:
            //fall through!!!
        case OMDSHotspot.DS_CONNECT_OK_NO_LOGIN:
            //fall through!!!
        case OMDSHotspot.DS_CONNECT_OK_NO_LOGIN_NOTICE:
            status = true;
            break;
        default:
            break;
        }// switch ends
        return status;
    }

    private void notifyDisconnect(int result) {
        notifyConnectionManager(new DSAuthNotification(result));
    }

    /**
     * The terms message travels inside the notification. Nothing is written to the accumulator on
     * this path, and the sequence number is not read.
     */
    private void notifyConnectionManagewithTC(int result, String tcMessage) {
        notifyConnectionManager(new DSAuthNotification(result, tcMessage));
    }

    /**
     * Records four string entries: the SQM code, the flag, and the end time twice, once formatted
     * by TimeUtil and once as epoch milliseconds.
     */
    private void addAuthenticationResult(int sqmCode, String status) {
        if (mAccumulator != null) {
            mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String.valueOf(sqmCode)));
            Log.i(TAG, "SQM_CODE: ", sqmCode);
            mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", status));
            mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
            mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", String
              .valueOf(System.currentTimeMillis())));
        }
    }

    private void addSequenceNumber(String sequence) {
        if(mAccumulator != null && sequence != null) {
            mAccumulator.addLeafAccumulator(new OMLeafAccumulator("dsLoginSequence", sequence));
        }
    }

    /**
     * Because it is registered with LocalBroadcastManager, it only receives broadcasts sent within
     * this app process. login_started only stores the sequence number, so a login may record it
     * twice: once at the start and again with the result.
     */
    private BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            Log.i(TAG, "onReceive: ", intent.getAction());

            if (action.equals("com.iPass.intent.DSLoginStatus")) {
                int resultCode = intent.getIntExtra("results", 0);
                Log.i(TAG, "EXTRA_LOGIN_RESULT: " + resultCode);
                // A terms-and-conditions request bypasses notifyConnectionManager(int), so no SQM
                // code or end time is recorded for it.
                if(resultCode == OMDSHotspot.DS_CONNECT_NEED_TC_ACCEPT){
                    String tcMessage = intent.getStringExtra("tcmessage");
                    Log.i(TAG, "EXTRA_TC_MESSAGE: " + tcMessage);
                    notifyConnectionManagewithTC(resultCode, tcMessage);
                }else {
                    setSequenceNumber(intent);
                    notifyConnectionManager(resultCode);
                }
            } else if (action.equals("com.iPass.intent.DSLogoutStatus")) {
                int resultCode = intent.getIntExtra("results", 0);
                Log.i(TAG, "EXTRA_LOGOUT_RESULT: " + resultCode);
                // The logout notification always carries 20; the received result code is only
                // logged.
                notifyDisconnect(20);
            }else if (action.equals("com.iPass.intent.DS.login_started")) {
                setSequenceNumber(intent);
            }
        }
        // The extra defaults to -1 when it is missing, and only positive values are stored, so a
        // missing or zero sequence adds nothing. For example, 42 is stored as the string "42".
        private void setSequenceNumber(Intent intent){
            long sequenceNumber = intent.getLongExtra("sequence", -1);
            Log.i(TAG, "EXTRA_HOTSPOTLOGIN_SEQUENCE: " + sequenceNumber);
            if(sequenceNumber > 0L){
                String number =  String.valueOf(sequenceNumber);
                addSequenceNumber(number);
            }
        }
    };

    @Override
    public void notifyConnectionManager(AuthNotification notification) {
        OMAuthenticatorEvent authEvent = new OMAuthenticatorEvent(notification);
        EventCenter.getInstance().broadcast(authEvent);
    }

    /**
     * Status broadcasts are handled from construction onward, even before initialize is called.
     * uninitialize must be called to unregister the receiver, otherwise LocalBroadcastManager
     * keeps a reference to this object.
     */
    public DSAuthenticator(Context context) {
        mContext = context;
        mDsHelper = DSHelper.getInstance(mContext);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iPass.intent.DSLoginStatus");
        filter.addAction("com.iPass.intent.DSLogoutStatus");
        filter.addAction("com.iPass.intent.DS.login_started");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(_receiver,
                filter);
    }

    /**
     * Reports the abort as done without calling DSHelper, so nothing here stops a DS login that is
     * in progress.
     */
    public boolean abort() {
        return true;
    }

    public void initialize() {
        Log.i(TAG, "initialized DSAuthenticator");
    }

    /**
     * loginInfo is not used. The outcome is not returned here; it arrives later as a DSLoginStatus
     * broadcast.
     */
    public void login(BaseLoginInfo loginInfo) {
        Log.i(TAG, "DS login entry");
        mDsHelper.login();
        Log.i(TAG, "DS login exit");
    }

    public void logoff(String reason) {
        Log.i(TAG, "DS logout entry");
        mDsHelper.logout();
        Log.i(TAG, "DS logout exit");
    }

    public void setAccumulator(OMAccumulator accumulator) {
        mAccumulator = accumulator;
    }

    @Override
    public void uninitialize() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(_receiver);
        Log.i(TAG, "uninitialized DSAuthenticator");

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "service connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "service disconnected");
    }

    /*
     * Delegates acceptance of the network terms and conditions to DS.
     */
    @Override
    public void setNetworkTCAcceptance() {
        Log.i(TAG, "DS NetworkTC Acceptance entry");
        mDsHelper.setNetworkTCAccepted();
        Log.i(TAG, "DS NetworkTC Acceptance exit");
    }

    /**
     * These setters are empty, so credentials, timeouts, TLS settings, session id and the
     * connection flow accumulator have no effect here. Only setAccumulator feeds the recording.
     */
    @Override
    public void setUserCreds(String username, String password,
            boolean boolInBroadCastMessage) {

    }

    @Override
    public void setAllowedInSecureLogin(boolean allow) {

    }

    @Override
    public void setAuthRetryEnabled(boolean enabled) {

    }

    @Override
    public void setAuthTimeout(int timeout) {
    }

    @Override
    public void setTLSProtocols(String[] tlsProtocols) {

    }

    @Override
    public void setSessionId(String sessionId) {

    }

    @Override
    public void setConnectionFlowAccumulator(OMAccumulator accumulator) {
    }
}
