package com.sollevel.conn.states;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.conn.extras.AssociationExtras;
import com.sollevel.conn.payload.TestAmIOnPayload;
import com.sollevel.conn.util.DeferredJobService;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.DozeUtil;
import com.sollevel.util.TimeUtil;

/**
 * @class  NetworkRequestBlockedState
 * Entered when a network request may be blocked because the device is dozing
 * or the app is in standby. Otherwise the AmIOn test is started directly.
 */
public class NetworkRequestBlockedState extends ConnectionState
{
    public NetworkRequestBlockedState(ConnectionManagerSM connectionManager)
    {
        super(NetworkRequestBlockedState.class.getSimpleName(), connectionManager);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // Records whether the device is in power saving mode on the association extras, so the
        // blocked event broadcast below carries it.
        boolean isPowerSaveMode = DozeUtil.isPowerSavingModeEnabled(mAppContext);
        AssociationExtras extras = getAssociationExtras(false);
        extras.setPowerSaveMode(isPowerSaveMode);
        //register listener jobCompletedListener
        IntentFilter filter = new IntentFilter("smc.intent.action.DEFERREDJOB");
        // Registered on every entry and unregistered only in onReceive, so the receiver stays
        // registered until a deferred job broadcast arrives; with no broadcast it outlives this
        // state.
        LocalBroadcastManager.getInstance(mAppContext).registerReceiver(jobCompletedListener, filter);

        TestAmIOnPayload payload = (TestAmIOnPayload) getPayload();
        EnumConnectionMode origConnMode = payload.getConnectionMode();
        WiFiNetwork network = (WiFiNetwork)payload.getNetwork();
        // Dozing is checked before standby, so a device that is both is reported with
        // NETWORK_ACCESS_BLOCKED_DOZE and gets a deferred job; standby alone reports
        // NETWORK_ACCESS_BLOCKED_STANDBY and schedules no job.
        if(isDozing())
        {
            // The job only waits for any network to become available; the retry itself happens in
            // jobCompletedListener when the job broadcasts back.
            scheduleAmIOnJob();
            addAuthAccumulator(network);
            broadcastConnectionEvent(EnumConnectionStatus.NETWORK_REQUEST_BLOCKED, network, 
                        ErrorCode.NETWORK_ACCESS_BLOCKED_DOZE, extras);
        }
        else if(isStandBy())
        {
            addAuthAccumulator(network);
            broadcastConnectionEvent(EnumConnectionStatus.NETWORK_REQUEST_BLOCKED, network,
                    ErrorCode.NETWORK_ACCESS_BLOCKED_STANDBY, extras);
        }
        else
        {
            // Neither doze nor standby applies, so the AmIOn test goes ahead without any blocked
            // status being recorded.
            postAmIOnEvent();
        }
    }
    
    @Override
    public void onExit()
    {
        super.onExit();
    }

    /*
     * Creates a JobInfo Object with parameters and passes it to a scheduler schedule() method.
     * once the schedule() method is executed, it will return either success(1) or failure(0)
     */
    private void scheduleAmIOnJob()
    {
        JobScheduler jobScheduler = (JobScheduler) mAppContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The fixed job id 9107 means a new schedule call for the same id replaces a pending job
        // rather than queueing a second one.
        JobInfo.Builder builder = new JobInfo.Builder(9107,
                new ComponentName(mAppContext.getPackageName(), DeferredJobService.class.getName()));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        int result = 0;
        if(jobScheduler != null)
        {
            result = jobScheduler.schedule(builder.build());
        }
        // JobScheduler.schedule returns 0 on failure; a null scheduler also leaves result at 0 and
        // is logged as "fail".
        Log.i(TAG, new Object[]{"job schedule status:", result==0?"fail":"success"});
    }

    private void postAmIOnEvent()
    {
        Log.i(TAG, new Object[]{"postAmIOnEvent"});
        TestAmIOnPayload payload = (TestAmIOnPayload) getPayload();
        EnumConnectionMode origConnMode = payload.getConnectionMode();
        WiFiNetwork network = (WiFiNetwork)payload.getNetwork();

        TestAmIOnEvent evt = new TestAmIOnEvent(payload.getAmIOnUrlList(), origConnMode, network);
        evt.setAccumulator(getAccumulator());
        super.postEvent(evt);
    }

    /*
     * Records the connection end time and the blocked status in the
     * authentication accumulator and the connection accumulator.
     */
    private void addAuthAccumulator(WiFiNetwork network)
    {
        // Must match the code passed to broadcastConnectionEvent in onEnter:
        // NETWORK_ACCESS_BLOCKED_DOZE for doze and NETWORK_ACCESS_BLOCKED_STANDBY for standby.
        int statusCode = ErrorCode.NETWORK_ACCESS_BLOCKED_DOZE;
        if(isStandBy())
        {
            statusCode = ErrorCode.NETWORK_ACCESS_BLOCKED_STANDBY;
        }

        OMLeafAccumulator connectionEndTime = new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime());
        OMLeafAccumulator connectionEndTimeMillis = new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis()));

        // The auth accumulator is always set up with an empty bssid here.
        String bssid = "";
        String sessionId = mConnectionManagerSM.getCurrentSessionId();

        // The same end time leaves are added to both the auth accumulator and the state
        // accumulator, so both report an identical end time.
        OMAccumulator authAccumulator = setupAuthenticationAccumulator(network.getCurrentAuthRecord(), bssid, sessionId);
        if(authAccumulator != null)
        {
            // fail, REQUEST_BLOCKED
            setConnectionStatus(authAccumulator, Integer.parseInt("0"), statusCode);
            // store the connection end time in authAccumulator
            authAccumulator.addLeafAccumulator(connectionEndTime);
            authAccumulator.addLeafAccumulator(connectionEndTimeMillis);
        }
        
        setConnectionStatus(Integer.parseInt("0"), statusCode);
        super.addLeafAccumulator(connectionEndTime);
        super.addLeafAccumulator(connectionEndTimeMillis);
    }

    /**
     * broadcast receiver for the deferred job result,
     * retries the connection once the job has run
     */
    private BroadcastReceiver jobCompletedListener = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            TestAmIOnPayload payload = (TestAmIOnPayload) getPayload();
            EnumConnectionMode origConnMode = payload.getConnectionMode();
            // Retries with the connection mode of the payload that was current when the broadcast
            // arrived.
            ConnectionManagerSM.getInstance(mAppContext).retryConnection(origConnMode);
            // Unregisters itself so one registration triggers at most one retry.
            LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(this);
        }
    };
}
