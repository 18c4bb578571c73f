package com.sollevel.auth.ixvirio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvirio.hotspot.core.SSID;
import com.cytaren.ds.OMDSHotspot;
import com.sollevel.auth.AuthTimeout;
import com.sollevel.auth.AuthTimeoutCallback;
import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.DsPref;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.SimpleStopWatch;
import com.sollevel.util.iPassThread;

/**
 * Singleton class.
 *
 * Helper class for interacting with DS API functionalities.
 * It creates the OMDSHotspot instance.
 * Delegating method calls from Service classes/Activation flow to DS API.
 * Delegating method calls from DS API to Service classes/Activation flow.
 */

public class DSHelper implements AuthTimeoutCallback
{
    public static final String ACTION_LOGIN_STATUS = "com.iPass.intent.DSLoginStatus";
    public static final String ACTION_LOGIN_STARTED = "com.iPass.intent.DS.login_started";
    public static final String EXTRA_LOGIN_RESULT = "results";
    public static final String EXTRA_HOTSPOTLOGIN_SEQUENCE = "sequence";
    public static final String EXTRA_TC_MESSAGE = "tcmessage";

    public static final String ACTION_LOGOUT_STATUS = "com.iPass.intent.DSLogoutStatus";
    public static final String EXTRA_LOGOUT_RESULT = "results";

    public static final String ACTION_DSREGDATA_AVAILABLE = "com.iPass.intent.DSRegData_Available";

    private static final int HMSG_DS_AUTH_RESPONSE = 1;
    private static final int HMSG_DS_INTERNET_TEST_SUCCESS = 2;
    private static final int HMSG_DS_AUTH_TIMED_OUT = 3;
    private static final int MAX_AUTHENTICATION_TIMEOUT = 40;    //in seconds
    private static final String TAG = "OM.DSHelper";

    //used as a flag to prevent duplicate/extra auth result callbacks. Reset
    //when a new login attempt starts
    public static boolean mAuthResultSent = false;

    private Context mContext = null;
    private OMDSHotspot mOMDSHotspot;
    private AuthTimeout mAuthTimeout;
    private iPassThread mThread;
    private HotspotBroadcastReceiver mBroadcastReceiver;
    private int mErrorCode;

    private static Handler mAuthResultHandler;
    private static DSHelper mInstance = null;
    private final int REQUEST_ID = 12;

    private DSHelper(Context context)
    {
        mContext = context;
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class,
                new ConnectivityEventListener());
        mOMDSHotspot = new OMDSHotspot(mContext);
        // The handler runs on the main looper, so result handling, the timer stop and the
        // broadcasts are serialized on the UI thread whether the message came from a broadcast, a
        // worker thread or the timeout.
        mAuthResultHandler = new Handler(Looper.getMainLooper(), new DSAuthResultCallBack());
        mBroadcastReceiver = new HotspotBroadcastReceiver();
        mBroadcastReceiver.register();
        com.sollevel.jsonlog.activation.Log.i(TAG, "initialized DSHelper");
    }

    /**
     * The instance is created from the first caller's context and kept for the process lifetime.
     * Later context arguments are ignored.
     */
    public static synchronized DSHelper getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new DSHelper(context);
        return mInstance;
    }

    public void onConnectionEvent(OMConnectionProgressEvent event)
    {
        switch(event.getStatus())
        {
            case CONNECTED:
                // check if it is WIFI network and do upload logs from  DS service
                if (event.getNetworkType() == EnumOMNetworkType.WIFI)
                {
                    com.sollevel.jsonlog.activation.Log.i(TAG, "connected to WIFI network, calling DSService uploadlog");
                    hotspotUploadLogs();
                }
                else
                    com.sollevel.jsonlog.activation.Log.i(TAG, "connected to network type other than Wi-Fi");
                break;

            default:
                break ;
        }
    }

    /**
     * Checks if TC accept is required after login.
     *
     * @param result login result (response) from IxviRio
     */
    private boolean isLoginResultNeedTCAccept(int result)
    {
        boolean ret =  result == OMDSHotspot.DS_CONNECT_NEED_TC_ACCEPT ? true : false;
        Log.i(TAG, "isLoginResultNeedTCAccept=",ret);
        return ret;
    }

    /**
     * Broadcasts the login result
     * @param status login result code
     * @param sequence hotspot login sequence
     */
    void sendResult(int status, long sequence)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOGIN_STATUS);
        intent.putExtra(EXTRA_LOGIN_RESULT, status);
        intent.putExtra(EXTRA_HOTSPOTLOGIN_SEQUENCE, sequence);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    private void sendLoginStarted(long sequence)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOGIN_STARTED);
        intent.putExtra(EXTRA_HOTSPOTLOGIN_SEQUENCE, sequence);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Upload locally stored logs to DS server
     */
    void hotspotUploadLogs()
    {
        if(!isHotSpotInitialized())
        {
            Log.i(TAG, "HotSpot is not initialized");
            return;
        }

        new iPassThread
       (new Runnable()
        {
            public void run()
            {
                Log.i(TAG, "Calling hotspotUploadLogs");
                if(mOMDSHotspot != null)
                    mOMDSHotspot.hotspotUploadLogs();
            }
        }
       ).start();
    }

    /**
     * logs in to a hotspot
     */
    int login()
    {
        if (!isHotSpotInitialized())
        {
            Log.i(TAG, "HotSpot is not initialized");
            // DS_CONNECT_REG_UNKNOWN is both broadcast and returned, so listeners see the failure
            // even when the caller ignores the return value.
            sendResult(OMDSHotspot.DS_CONNECT_REG_UNKNOWN, 0L);
            return OMDSHotspot.DS_CONNECT_REG_UNKNOWN;
        }

        // DS is neither registered nor in its first connection:
        // don't attempt to perform any call to DS API.
        if (!DsPref.getInstance(mContext).isDsRegistered() &&
                !DsPref.getInstance(mContext).isDsFirstConnection()) {
            Log.e(TAG, "DSService registration pending, login aborted");
            sendResult(OMDSHotspot.DS_CONNECT_REG_PENDING, 0L);
            return OMDSHotspot.DS_CONNECT_REG_PENDING;
        }

        //a previous login/logout thread is still running
        if(mThread != null && mThread.isAlive())
        {
            Log.e (TAG, "DSService thread in use, login aborted");
            return OMDSHotspot.DS_CONNECT_ERROR;
        }

        mThread = new iPassThread(
                new Runnable() {
                    public void run() {
                        // pass the DNS servers of the transport network to DS lib.
                        if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                            Network net = NetworkTransportHelper.getInstance(mContext).getTransportNetwork();
                            if (net == null) {
                                Log.e(TAG, "Wifi TransportNetwork not Available");
                                // Failure is posted through the auth result handler rather than
                                // broadcast directly. It then follows the same path as any failed
                                // login, including the duplicate guard and the internet check.
                                reportTransportNotAvailable();
                                return;
                            }

                            ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                            LinkProperties props = manager.getLinkProperties(net);
                            if (props == null) {
                                Log.e(TAG, "LinkProperties not available");
                                reportTransportNotAvailable();
                                return;
                            }

                            boolean status = mOMDSHotspot.hotspotSetDnsServers(props.getDnsServers());
                            Log.i(TAG, "hotspotSetDnsServers status=", status);
                        }

                        doHotspotLogin();
                    }

                    private void reportTransportNotAvailable() {
                        // report the login as failed through the auth result handler
                        Message msg = new Message();
                        msg.what = DSHelper.HMSG_DS_AUTH_RESPONSE;
                        msg.arg1 = OMDSHotspot.DS_CONNECT_ERROR;
                        mAuthResultSent = false;
                        DSHelper.mAuthResultHandler.sendMessage(msg);
                    }
                }
        );
        mThread.start();

        // DS_CONNECT_OK here means only that the worker thread started. The real outcome arrives
        // later as an ACTION_LOGIN_STATUS broadcast.
        return OMDSHotspot.DS_CONNECT_OK;
    }



    private int doHotspotLogin()
    {
        int result = -1;
        try {
            Log.d(TAG, "doHotspotLogin entry");
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

            // The duplicate-result guard is reset here, on the worker thread, just before the new
            // timer starts, so that any result arriving during this attempt is delivered once.
            mAuthResultSent = false;
            //reset authentication timer
            startAuthenticationTimer();

            SimpleStopWatch stopwatch = new SimpleStopWatch();
            stopwatch.start();

            // This return value is not used by the thread that calls this method. Results reach
            // listeners only through the hotspot broadcasts handled below.
            result = mOMDSHotspot.hotspotLogin(wm);

            Log.d(TAG, "doHotspotLogin Exit");
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return result;
    }

    /**
     * Provides your current location to DS.
     */
    void updateLocation()
    {
        WifiUtil wifiUtil = WifiUtil.getsInstance(mContext);
        if(wifiUtil.isConnected())
        {
            mOMDSHotspot.hotspotLocationUpdate();
        }
    }

    /**
     * logs out of a hotspot
     */
    int logout()
    {
        if (!isHotSpotInitialized())
        {
            Log.i(TAG, "HotSpot is not initialized");
            sendResult(OMDSHotspot.DS_CONNECT_REG_UNKNOWN, 0L);
            return OMDSHotspot.DS_CONNECT_REG_UNKNOWN;
        }

        int result;
        try
        {
            result = doLogout();

        }
        catch(Exception e)
        {
            Log.e(TAG, "exception in logout:", e.getMessage());
            result = OMDSHotspot.DS_CONNECT_ERROR;
        }

        return result;
    }

    private int doLogout()
    {
        int result;
        // These checks repeat logout's initialization check, so doLogout can be called on its own
        // and still reports DS_CONNECT_REG_UNKNOWN or DS_CONNECT_REG_PENDING.
        if(!isHotSpotInitialized())
        {
           Log.e(TAG, "_dsHotspot not initialized, login aborted");
           sendResult(OMDSHotspot.DS_CONNECT_REG_UNKNOWN,0L);
           return OMDSHotspot.DS_CONNECT_REG_UNKNOWN;
        }
        // DS is neither registered nor in its first connection:
        // don't attempt to perform any call to DS API.
        if (!DsPref.getInstance(mContext).isDsRegistered() &&
                !DsPref.getInstance(mContext).isDsFirstConnection()) {
            Log.e(TAG, "DSService registration pending, logout aborted");
            sendResult(OMDSHotspot.DS_CONNECT_REG_PENDING, 0L);
            return OMDSHotspot.DS_CONNECT_REG_PENDING;
        }
        //a previous login/logout thread is still running
        if(mThread != null && mThread.isAlive())
        {
            Log.e (TAG, "DSService thread in use, logout aborted");
            return OMDSHotspot.DS_CONNECT_ERROR;
        }

        mThread = new iPassThread
        (
           new Runnable()
           {
               public void run()
               {
                   try
                   {
                       int result = mOMDSHotspot.hotspotDisconnect();
                       Log.i(TAG, "hotspotDisconnect result=", result);
                       sendLogoutResult(result);
                   }
                   catch (Exception e)
                   {
                       Log.e(TAG, e.getMessage());
                   }
               }
           }
        );
        mThread.start();
        // 20 means only that the disconnect thread started. The result comes later through
        // ACTION_LOGOUT_STATUS.
        result = 20;

        return result;
    }

    /**
     * Start authetication timer
     */
    protected void startAuthenticationTimer()
    {
        // No timer runs before DS registration, so during a first connection a login that never
        // reports back gets no timeout result.
        if (!DsPref.getInstance(mContext).isDsRegistered()) {
            Log.i(TAG, "not starting auth timeout as DS is not yet registered");
            return;
        }
        
        // Any running timer is stopped before a new one starts, so an earlier attempt's timeout
        // cannot fire during this attempt.
        if (mAuthTimeout != null)
        {
            mAuthTimeout.stop();
            mAuthTimeout = null;
        }
        mAuthTimeout = new AuthTimeout(this, MAX_AUTHENTICATION_TIMEOUT);
        mAuthTimeout.start();
    }

    /**
     * stop authetication timer
     */
    protected  void stopAuthenticationTimer()
    {
        // Mirrors startAuthenticationTimer. Before registration no timer was started, so there is
        // nothing to stop.
        if (!DsPref.getInstance(mContext).isDsRegistered()) {
            Log.i(TAG, "auth timeout timer stop not required as DS is not yet registered");
            return;
        }

        if (mAuthTimeout == null)
        {
            return;
        }

        mAuthTimeout.stop();
        mAuthTimeout = null;
        Log.i(TAG, "stopped authetication timeout timer");
    }

    private void performAmIonTest()
    {
        TestAmIOn test = new TestAmIOn();
        test.registerCallback(new TestAmIOnCallback());
        // The callback reuses mErrorCode, so a second failure arriving before this check returns
        // changes the code that gets reported.
        test.testConnection(mContext, REQUEST_ID);
    }

    private class TestAmIOnCallback implements TestAmIOn.IAmIOnCallback
    {
        public void onTestAmIOnCallback(TestAmIOn.INTERNET_STATUS status, int requestId)
        {
            if (status == TestAmIOn.INTERNET_STATUS.CONNECTED)
            {
                // A failed login still counts as success (DS_CONNECT_OK) when the internet is
                // reachable, since the device is online anyway. The sequence is sent as 0 because
                // none is available here.
                Log.i(TAG, "login fail connectivity check amIon result: CONNECTED");
                sendResult(OMDSHotspot.DS_CONNECT_OK, 0L);
            }
            else
            {
                Log.i(TAG, "login fail connectivity check amIon result: Not connected");
                sendResult(mErrorCode, 0L);
            }
        }
    }

    class DSAuthResultCallBack implements Handler.Callback
    {
        public boolean handleMessage(Message msg)
        {
            // check if already sent
            if(mAuthResultSent)
                return true;
            mAuthResultSent = true;

            try
            {
                Log.i(TAG, "DSAuthResultCallBack enter");
                int result = msg.arg1;
                switch (msg.what)
                {
                    case HMSG_DS_AUTH_RESPONSE:
                        stopAuthenticationTimer();
                        break;
                    case HMSG_DS_AUTH_TIMED_OUT:
                        // A timeout carries no result from the library, so it is reported as
                        // DS_AUTHENICATION_TIMEOUT. That code is not in isLoginResultSuccess, so it
                        // always leads to the internet check below.
                        result = ErrorCode.DS_AUTHENICATION_TIMEOUT;
                        break;
                    default:
                        Log.i(TAG, String.format("unknown message received = %d", msg.what));
                        break;
                }

                if(isLoginResultSuccess(result))
                {
                    // get the sequence
                    long sequence = getSequence(msg);
                    sendResult(result, sequence);
                }
                else
                {
                    // The failure code is kept in a field because the internet check reports back
                    // asynchronously. The code is broadcast only if that check does not find the
                    // device connected.
                    mErrorCode = result;
                    performAmIonTest();
                }
                // The first-connection flag is cleared only after a successful result. After that,
                // login is refused with DS_CONNECT_REG_PENDING unless DS is registered.
                if (isLoginResultSuccess(result) &&
                        DsPref.getInstance(mContext).isDsFirstConnection()) {
                    Log.i(TAG, "DS first connect attempt done with SUCCESS");
                    DsPref.getInstance(mContext).setFirstConnectionDone();
                }
                Log.i(TAG, String.format("DSAuthResultCallBack exit message=%d result=%d", msg.what, result));
            }
            catch (Exception e)
            {
                Log.e(TAG,e);
            }

            return true;
        }

        private long getSequence(Message msg) {
            long sequence = 0;
            try {
                // Messages posted without a Long in obj, such as timeouts and transport failures,
                // report sequence 0.
                if (msg.obj != null && msg.obj instanceof Long) {
                    sequence = (Long) msg.obj;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return sequence;
        }
    }

    boolean isHotSpotInitialized()
    {
        return mOMDSHotspot != null ? mOMDSHotspot.isHotSpotInitialized() : false;
    }

    /**
     * Marks the DS registration as done and stores the DS UUID.
     *
     * @return 1 on success, -1 if the hotspot is not initialized
     */
    int setDSRegistered()
    {
        if(!isHotSpotInitialized())
        {
            Log.e(TAG, "SetDSRegistered: _dsHotspot not initialized, set tc aborted");
            sendResult(OMDSHotspot.DS_CONNECT_REG_UNKNOWN,0L);
            return -1;
        }

        mOMDSHotspot.hotspotSetDSRegistered();
        String uuid = mOMDSHotspot.hotspotUuid();

        DsPref.getInstance(mContext).setUUID(uuid);
        Log.i(TAG, "HotspotRegistration set to Registered, uuid:", uuid);

        return 1;
    }

    int setNetworkTCAccepted()
    {
        try
        {
            if(!isHotSpotInitialized())
            {
                Log.e(TAG, "_dsHotspot not initialized, set tc aborted");
                sendResult(OMDSHotspot.DS_CONNECT_REG_UNKNOWN,0L);
                return OMDSHotspot.DS_CONNECT_REG_UNKNOWN;
            }

            // DS is neither registered nor in its first connection:
            // don't attempt to perform any call to DS API.
            if (!DsPref.getInstance(mContext).isDsRegistered() &&
                    !DsPref.getInstance(mContext).isDsFirstConnection()) {
                Log.e(TAG, "DSService registration pending, setNetworkTCAccepted aborted");
                sendResult(OMDSHotspot.DS_CONNECT_REG_PENDING, 0L);
                return OMDSHotspot.DS_CONNECT_REG_PENDING;
            }


            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if(wifiInfo != null)
            {
                SSID ssid = new SSID(wifiInfo);
                Log.i(TAG, "accepting TC for SSID=", wifiInfo.getSSID(), " and bssid=", wifiInfo.getBSSID());

                // After the terms are accepted, login runs again and its result comes through the
                // usual broadcasts.
                boolean result = mOMDSHotspot._acceptTC(ssid);
                if(result)
                {
                    Log.i(TAG, "accepting TC Succeeded, calling Login Again.");
                    login();
                }
                else
                {
                    Log.e(TAG, "accepting TC Failed!!");
                    sendResult(OMDSHotspot.DS_CONNECT_LOGIN_FAILED, 0L);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,e.getMessage());
        }

        // DS_CONNECT_OK is returned on every path past the checks, including a missing WifiInfo and
        // exceptions. Only the broadcasts say whether acceptance worked.
        return OMDSHotspot.DS_CONNECT_OK;
    }

    private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent>
    {
        public void onEvent(OMConnectionProgressEvent event)
        {
            if (event != null)
                onConnectionEvent(event);
        }
    }

    /**
     * Fetches the TC of the connected network and broadcasts it
     */
    private void sendTCAcceptRequest(int result)
    {
        String tcMessage = null;

        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null)
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo != null)
            {
                SSID ssid = new SSID(wifiInfo);
                Log.i(TAG, "Getting TC for SSID=",wifiInfo.getSSID()," and bssid=", wifiInfo.getBSSID());

                tcMessage = _getTC(ssid);
                if (tcMessage != null)
                {
                    Log.i(TAG, "TC =",tcMessage);

                    // notify activity to present user to accept TC here
                    Intent intent = new Intent();
                    intent.setAction(ACTION_LOGIN_STATUS);
                    intent.putExtra(EXTRA_LOGIN_RESULT, result);
                    intent.putExtra(EXTRA_TC_MESSAGE, tcMessage);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    // The timer is stopped while the user reads the terms, so waiting on the user
                    // is not reported as timeout DS_AUTHENICATION_TIMEOUT. If no terms text is
                    // found, the timer keeps running and the attempt can still time out.
                    stopAuthenticationTimer();
                }
            }
        }
    }

    public String _getTC(SSID ssid)
    {
        String tcMessage = mOMDSHotspot.hotspotGetTC(ssid.getBytes(), ssid.getBssid());
        Log.i(TAG, "TCMessage=",tcMessage);
        return tcMessage;
    }

    public class HotspotBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            try {
                handleIntent(context, intent);
            }
            catch (Exception e) {
                Log.e(TAG,"Exception trying to queue intent in HotspotBroadcastReceiver.onReceive()");
            }
        }

        private void handleIntent(Context context, Intent intent)
        {
            try{
                Log.i(TAG, "recieved intent:" + intent.getAction());
                processIntent(context, intent);

            }
            catch (Exception e) {
                Log.e(TAG,"Exception trying to process intent in HotspotBroadcastReceiver.onReceive()");
                Log.e(TAG, e.getMessage());
            }
        }

        private void processIntent(Context context, Intent intent)
        {
            String packageName = intent.getPackage();

            // Broadcasts are ignored unless they are addressed to this app's package.
            // ACTION_SCREEN_ON is exempt, though it is not in the registered filter.
            if( ! intent.getAction().equals(Intent.ACTION_SCREEN_ON)   // Don't filter screen event.
             && (packageName == null || ! packageName.equals(context.getPackageName())) ) {
                Log.i(TAG, String.format("HotspotBroadcastReceiver: foreign intent (%s), returning", intent.getAction()));
                return;
            }

            String action = intent.getAction();

            if( action.equals("com.ixvirio.hotspot.LOGIN_STARTED") )
            	handleHotspotState(OMDSHotspot.DS_CONNECT_LOGIN_STARTED, intent);

            else if( action.equals("com.ixvirio.hotspot.LOGIN_FAILED") )
            	handleHotspotState(OMDSHotspot.DS_CONNECT_LOGIN_FAILED, intent);

            else if( action.equals("com.ixvirio.hotspot.LOGIN_NO_ACCOUNT") )
            	handleHotspotState(OMDSHotspot.DS_CONNECT_NO_CREDENTIALS, intent);

            else if( action.equals("com.ixvirio.hotspot.LOGIN_NONE_REQUIRED") )
            	handleHotspotState(OMDSHotspot.DS_CONNECT_OK_NO_LOGIN, intent);

            else if( action.equals("com.ixvirio.hotspot.LOGIN_SUCCESSFUL") )
                handleHotspotState(OMDSHotspot.DS_CONNECT_OK, intent);

            else if( action.equals("com.ixvirio.hotspot.LOGIN_NEED_TC_ACCEPT") )
                handleHotspotState(OMDSHotspot.DS_CONNECT_NEED_TC_ACCEPT, intent);

        }

        /**
         * Handle a hotspot login state reported by DS
         */
        private void handleHotspotState(int result, Intent intent)
        {
            try
            {
                String ssidString = intent.getStringExtra("ssid");
                String bssidString = intent.getStringExtra("bssid");
                SSID ssid = null;
                if(ssidString != null && bssidString != null)
                {
                    ssid = new SSID(ssidString);
                    ssid.toString();
                }
                long sequence = 0;
                Log.i(TAG, "handleHotspotState: ssid=" + ssidString + "; bssid=" + bssidString);

                switch (result)
                {
                    case OMDSHotspot.DS_CONNECT_OK:
                        sequence = mOMDSHotspot.hotspotGetSequence();
                        Log.i(TAG, "LOGIN_SUCCESSFUL", ssid, mContext);
                        break;
                    case OMDSHotspot.DS_CONNECT_LOGIN_STARTED:
                        sequence = mOMDSHotspot.hotspotGetSequence();
                        break;
                    case OMDSHotspot.DS_CONNECT_LOGIN_FAILED:
                        Log.i(TAG, "LOGIN_FAILED", ssid,mContext);
                        break;
                    case OMDSHotspot.DS_CONNECT_OK_NO_LOGIN:
                        sequence = mOMDSHotspot.hotspotGetSequence();
                        Log.i(TAG, "LOGIN_NONE_REQUIRED", ssid, mContext);
                        break;
                    case OMDSHotspot.DS_CONNECT_NEED_TC_ACCEPT:
                        Log.i(TAG, "DS_CONNECT_NEED_TC_ACCEPT", ssid, mContext);
                        break;
                    case OMDSHotspot.DS_CONNECT_NO_CREDENTIALS:
                        sequence = mOMDSHotspot.hotspotGetSequence();
                        Log.i(TAG, "LOGIN_NO_ACCOUNT", ssid, mContext);
                        break;
                }

    	        // DS_CONNECT_LOGIN_STARTED is only a progress notice and DS_CONNECT_NEED_TC_ACCEPT
    	        // waits for the user, so neither goes through the result handler or sets
    	        // mAuthResultSent. All other codes end the attempt.
    	        if(result == OMDSHotspot.DS_CONNECT_LOGIN_STARTED)
                {
    		          sendLoginStarted(sequence);
    	        }
                else if (result == OMDSHotspot.DS_CONNECT_NEED_TC_ACCEPT)
                {
                    sendTCAcceptRequest(result);
                }
    	        else
                {
    		        Message msg = new Message();
    		        msg.what = DSHelper.HMSG_DS_AUTH_RESPONSE;
    		        msg.arg1 = result;
                    // msg.obj is a boxed Long, which getSequence reads back. It stays 0 for
                    // failures, where no sequence is fetched.
                    msg.obj = sequence;
    		        mAuthResultHandler.sendMessage(msg);
    		    }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        public void register()
        {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("com.ixvirio.hotspot.LOGIN_STARTED");
            intentFilter.addAction("com.ixvirio.hotspot.LOGIN_FAILED");
            intentFilter.addAction("com.ixvirio.hotspot.LOGIN_NO_ACCOUNT");
            intentFilter.addAction("com.ixvirio.hotspot.LOGIN_NONE_REQUIRED");
            intentFilter.addAction("com.ixvirio.hotspot.LOGIN_SUCCESSFUL");
            intentFilter.addAction("com.ixvirio.hotspot.LOGIN_NEED_TC_ACCEPT");

            // The receiver is registered with LocalBroadcastManager, so it gets only in-process
            // broadcasts.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(this, intentFilter);
        }

        public void unregister()
        {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
        }
    }

    int asyncGetRegData()
    {
        if (!isHotSpotInitialized())
        {
            Log.i(TAG, "HotSpot is not initialized");
            sendResult(OMDSHotspot.DS_CONNECT_REG_UNKNOWN, 0L);
            return OMDSHotspot.DS_CONNECT_REG_UNKNOWN;
        }

        iPassThread registrationThread = new iPassThread(
                new Runnable()
                {

                    public void run()
                    {
                        try
                        {
                            retrieveRegData();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
        registrationThread.start();

        // DS_CONNECT_REG_PENDING is returned even though the work has started. The data arrives
        // later through ACTION_DSREGDATA_AVAILABLE, and nothing is broadcast if reading it throws.
        return OMDSHotspot.DS_CONNECT_REG_PENDING;
    }

    private void retrieveRegData()
    {
        Log.i(TAG, "retrieveRegData called");
        boolean bLibInitialized = isHotSpotInitialized();
        if(!bLibInitialized)
        {
            Log.e(TAG,"retrieveRegData: DS library was not initialized");
            return;
        }

        if(mOMDSHotspot.is64Bit())
            Log.i(TAG, "retrieving DS registration data on 64bit device.");

        // reinitialize the hotspot library before reading the registration data
        mOMDSHotspot.reinitHotspot(mContext);

        String uuid = mOMDSHotspot.hotspotUuidEncoded();
        String sig = mOMDSHotspot.hotspotSigEncoded();
        String enckey = mOMDSHotspot.hotspotEncKeyStrEncoded();
        String key = mOMDSHotspot.hotspotKeyStrEncoded();
        String type = mOMDSHotspot.hotspotTypeStrEncoded();
        String model = mOMDSHotspot.hotspotModelEncoded();
        String country = mOMDSHotspot.hotspotCountryCodeEncoded();
        String locale = mOMDSHotspot.hotspotLocaleEncoded();

        Bundle b = new Bundle();
        b.putString("uuid", uuid);
        b.putString("sig", sig);
        b.putString("enckey", enckey);
        b.putString("key", key);
        b.putString("type", type);
        b.putString("model", model);
        b.putString("country", country);
        b.putString("locale", locale);

        sendDSRegDataResult(b);
        Log.i(TAG, "retrieveRegData Done");
    }

    

    /**
     * Broadcasts the DS registration data
     * @param b registration data
     */
    private void sendDSRegDataResult(Bundle b)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_DSREGDATA_AVAILABLE);
        intent.putExtras(b);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Broadcasts the logout result
     * @param status logout result code
     */
    private void sendLogoutResult(int status)
    {
        // cancel the timer.
        if (mAuthTimeout != null)
        {
            mAuthTimeout.stop();
            mAuthTimeout = null;
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_LOGOUT_STATUS);
        intent.putExtra(EXTRA_LOGOUT_RESULT, status);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    //Not supported by DSHelper.  Use the Activation server version instead
    int registerUsingDS(Intent requestIntent)
    {
        Log.e(TAG, "register using DS API not supported. Use Activation Server API instead.");
        return 0;
    }

    @Override
    public void onAuthTimeout() {
        Log.i(TAG, "DS AuthenticationTimeout triggered");

        //send the error back to activity
        Message msg = new Message();
        msg.what = DSHelper.HMSG_DS_AUTH_TIMED_OUT;
        msg.arg1 = ErrorCode.DS_AUTHENICATION_TIMEOUT;
        mAuthResultHandler.sendMessage(msg);
    }

    private boolean isLoginResultSuccess(int result)
    {
        // DS_CONNECT_OK, DS_CONNECT_OK_NOTICE, DS_CONNECT_OK_NO_LOGIN and
        // DS_CONNECT_OK_NO_LOGIN_NOTICE count as success. Every other code, including
        // DS_AUTHENICATION_TIMEOUT and DS_CONNECT_ERROR, counts as failure.
        return (result == OMDSHotspot.DS_CONNECT_OK || result == OMDSHotspot.DS_CONNECT_OK_NO_LOGIN ||
                result == OMDSHotspot.DS_CONNECT_OK_NO_LOGIN_NOTICE || result == OMDSHotspot.DS_CONNECT_OK_NOTICE) ? true : false;
    }
}
