/*
 * Turns connection-progress events into SQM connection records on its own handler thread.
 * Event-center receivers copy each progress event into a ConnectionProgressEvent and post it, and
 * onEvent dispatches it alongside counter ticks and migration requests, so the connection state
 * machine runs on that one thread. Location updates are the exception: they write mLocation and
 * mLocationSource straight from the receiver. A CONNECTED or failure status writes a start record,
 * and mCreateStopRecordNext then decides whether a later disconnect writes the matching stop
 * record. While a session is active, a ticker refreshes a pending stop record in preferences so
 * the next start record can flush it if no disconnect was ever handled; initialize must be called
 * before progress events arrive, and uninitialize stops them and the ticker.
 */
package com.sollevel.sqm.connection;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.cmpolicy.WifiSessionLimit;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.extras.AssociationExtras;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.sqm.SQMHelper.SQMRecordType;
import com.sollevel.usageV2.WifiUsageCounter;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Class to manage SQM Connection metrics on the Non-UI thread using separate handler thread infrastructre.
 */
public class SQMConnectionHelper extends iPassHandlerThread
{
    private static final String TAG = "SMC.SQMConnectionHelper";
    /**
     * Lazily created singleton; the context passed on the first getInstance call is kept, and
     * later contexts are ignored.
     */
    private static SQMConnectionHelper mInstance = null;
    /**
     * True while a start record still owes a stop record; it blocks a second CONNECTED start
     * record and gates stop-record creation on RE_LOGIN and DISCONNECTED.
     */
    private boolean mCreateStopRecordNext = false;
    /**
     * Byte counter for the current session, created on RECEIVED_IP or CONNECTED and cleared after
     * a stop record; while it is null, a disconnect writes no stop record.
     */
    private WifiUsageCounter mUsageCounter;
    private ConnectionProgressReceiver mConnectionProgressReceiver;
    private SQMConnectionUploader mSQMConnectionUploader;
    /**
     * Set by DISCONNECTING and reset by the next RE_LOGIN or DISCONNECTED, so it only marks the
     * disconnect that immediately follows.
     */
    private boolean mIsClientInitiatedDisconnect = false;
    /**
     * Accumulator and network of the active session, read by handleCounterIncrement to rebuild the
     * pending stop record; cleared on disconnect.
     */
    private OMAccumulator mAccumulator;
    private WiFiNetwork mNetwork;
    private LocationEventReceiver mLocationEventReceiver;
    /**
     * Last known position as "lat,long" with source "GPS" or "Other", written by
     * LocationEventReceiver and stamped into every start record.
     */
    private String mLocation;
    private String mLocationSource;

    private Context mContext;

    /**
     * Delay passed to postDelayedEvent between counter ticks.
     */
    private static final int COUNTER_INCREMENT_DELAY = 15000;

    public synchronized static SQMConnectionHelper getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new SQMConnectionHelper(context);
        }
        return mInstance;
    }

    /**
     * Constructor.
     * @param context the application context.
     */
    private SQMConnectionHelper(Context context)
    {
        // super(TAG) names the handler thread; location events are subscribed here at
        // construction, while progress events wait for initialize.
        super(TAG);
        setEventLoggingEnabled(false);
        mContext = context;
        mSQMConnectionUploader = new SQMConnectionUploader(mContext);

        mLocationEventReceiver = new LocationEventReceiver();
        //subscribe to events and wait on the delivery thread for the delivery
        EventCenter.getInstance().subscribe(OMLocationEvent.class, mLocationEventReceiver);

        // Start the thread
        super.start();
    }

    public void initialize()
    {
        // Unregistering first makes initialize repeatable without leaving two receivers
        // subscribed, which would post every progress event twice.
        unregisterConnectionProgressReceiver();
        mConnectionProgressReceiver = new ConnectionProgressReceiver();
        //subscribe to events and wait on the delivery thread for the delivery
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectionProgressReceiver);
    }

    private void unregisterConnectionProgressReceiver()
    {
        if (mConnectionProgressReceiver != null)
        {
            //unsubscribe to events
            EventCenter.getInstance().unsubscribe(mConnectionProgressReceiver);
            mConnectionProgressReceiver = null;
        }
    }

    public void migrateRecords()
    {
        // Migration is posted to the worker thread so the file I/O in migrateRecord runs off the
        // caller's thread.
        super.postEvent(new MigrateRecordEvent());
    }

    // Process delayed events from the delivery thread.
    @Override
    protected void onEvent(AbstractEvent evt)
    {
        // Dispatch by event type; any other event type is ignored.
        if (evt instanceof ConnectionProgressEvent)
            handleConnectionProgressEvent((ConnectionProgressEvent) evt);
        else if (evt instanceof CounterIncrementEvent)
            handleCounterIncrement();
        else if (evt instanceof MigrateRecordEvent)
            migrateRecord();        
    }    

    /**
     * Main state machine: maps each WiFi status to start or stop records and keeps
     * mCreateStopRecordNext, mUsageCounter and the pending stop record consistent.
     */
    private void handleConnectionProgressEvent(ConnectionProgressEvent evt)
    {
        // remove any delayed events if present
        if(super.hasDelayedEvent())
        {
            // Any progress event cancels the pending tick and drops mAccumulator; only CONNECTED
            // and the walled FAILURE branch set the accumulator again and restart the ticker.
            super.removeDelayedEvent();
            mAccumulator=null;
        }
        // Get the extras from the Event Object
        EnumConnectionStatus status = evt.mCurrentStatus;
        EnumOMNetworkType networkType = evt.mNetworkType;
        EnumConnectionMode connectionMode = evt.mConnectionMode;
        int statusCode = evt.mStatusCode;
        OMAccumulator accumulator = evt.mAccumulator;

        // While suspended, only CONNECTED and DISCONNECTED events are handled
        if (isSuspended() && !isConnectedOrDisconnected(status))
        {
             // While suspended, every status other than CONNECTED or DISCONNECTED is dropped,
             // including RE_LOGIN and DISCONNECTING.
             return;
        }

        // For WiFi events, evt.mNetwork is cast to WiFiNetwork, so a WiFi event must carry a
        // WiFiNetwork.
        if (networkType.equals(EnumOMNetworkType.WIFI))
        {
            // Handle the relevant states and ignore all the rest            
            WiFiNetwork wiFiNetwork = (WiFiNetwork) evt.mNetwork;

            switch(status)
            {
                case CONNECTED:
                    // A repeated CONNECTED while a stop record is still owed writes nothing and
                    // leaves the session state as it was.
                    if (mCreateStopRecordNext)
                    {
                        Log.i(TAG, "Cannot create start record as stop record is next");
                        break;
                    }

                    mAccumulator = accumulator;
                    mNetwork = wiFiNetwork;

                    // set this boolean to true to use the state machine
                    mCreateStopRecordNext = true;

                    Log.i(TAG, "creating SQM record for state: ", status.toString());

                    // if we are connected, post an SQM start record
                    createStartRecord(accumulator, wiFiNetwork, SQMRecordType.SUCCESS);

                    // upload any recently batched SQM records
                    mSQMConnectionUploader.uploadRecords();
                    
                    // A provisional stop record with zero bytes is saved at once, so if the
                    // process ends before any tick or disconnect, the next createStartRecord still
                    // flushes a stop record for this session.
                    String pendingRec = new SQMConnectionRecordWriter(mContext).getWifiStopRecord(1, accumulator, wiFiNetwork, 0.0, 0.0);
                    SQMConnectionPrefs.saveSQMStopRecord(pendingRec, mContext);
                    
                    // The counter is normally created on RECEIVED_IP; here it is created only if
                    // that status was never seen.
                    if(mUsageCounter == null)
                        mUsageCounter = new WifiUsageCounter(mContext);

                    // start incremental ticker
                    super.postDelayedEvent(new CounterIncrementEvent(), COUNTER_INCREMENT_DELAY);
                    
                    break;

                // These failure statuses write a FAILURE start record and clear the flag, so no
                // stop record follows.
                case ASSOCIATION_FAILED:
                case LOGIN_FAILED:
                case IP_CONFIG_FAILED:
                case CERTIFICATE_EXPIRED:
                case AMION_FAILED:
                    // do not generate failure for UserProbe Connections
                    if(wiFiNetwork.isUserProbeEnabled())
                    {
                        Log.i(TAG, "UserProbe connection found. Not creating SQM record");
                        break;
                    }
                    // In OS_CONN mode only LOGIN_FAILED is recorded; for example, IP_CONFIG_FAILED
                    // with OS_CONN is only logged.
                    if(connectionMode == EnumConnectionMode.OS_CONN && status != EnumConnectionStatus.LOGIN_FAILED)
                    {
                        Log.i(TAG, "Not creating SQM Records for " + status.toString() + " since connection mode is " + connectionMode.toString());
                        break;
                    }

                    Log.i(TAG, "creating SQM record for state: ", status.toString());
                    createStartRecord(accumulator, wiFiNetwork, SQMRecordType.FAILURE);
                    
                    mCreateStopRecordNext = false;

                    break;

                case RECEIVED_IP:
                    // A fresh counter replaces any existing one, so byte counts are taken from the
                    // counter built at this point.
                    mUsageCounter = new WifiUsageCounter(mContext);
                    break; 

                case RE_LOGIN:
                case DISCONNECTED:  

                    // Cancel the SQM uploading
                    mSQMConnectionUploader.stopUpload();

                    // stop reason: POLICY_INITIATED_DISCONNECT when the session limit ended the
                    // session, USER_INITIATED_DISCONNECT for a client-initiated disconnect
                    int disconnectReason = ErrorCode.UNKNOWN_DISCONNECT_REASON;
                    // The session-limit check takes precedence over a client-initiated disconnect;
                    // if neither applies, UNKNOWN_DISCONNECT_REASON is kept.
                    if (WifiSessionLimit.getInstance(mContext).isSessionEnded())
                    {
                        disconnectReason = ErrorCode.POLICY_INITIATED_DISCONNECT;
                    }
                    else if (mIsClientInitiatedDisconnect)
                    {
                       	disconnectReason = ErrorCode.USER_INITIATED_DISCONNECT;
                    }

                    mIsClientInitiatedDisconnect = false;

                    mAccumulator = null;
                    mNetwork = null;

                    // A stop record is written only when one is owed and a counter exists;
                    // otherwise any pending stop record stays in preferences and is flushed by the
                    // next start record.
                    if (mCreateStopRecordNext)
                    {
                        if (mUsageCounter != null)
                        {
                            // The counter is refreshed before its totals are read, so the stop
                            // record carries bytes up to this disconnect.
                            mUsageCounter.updateIncremental();

                            Log.i(TAG, "creating SQM record for state: ", status.toString());
                            SQMConnectionRecordWriter wrtr = new SQMConnectionRecordWriter(mContext);
                            // This uses the accumulator and network from the event itself, because
                            // the fields were cleared just above.
                            wrtr.createWifiStopRecord(disconnectReason, accumulator, wiFiNetwork, mUsageCounter.getBytesTx(), mUsageCounter.getBytesRx());

                            // Delete any pending SQM stop record
                            SQMConnectionPrefs.clearSQMStopRecord(mContext);
                        }
                    }

                    // Reset unconditionally, so after any disconnect the next CONNECTED can write
                    // a start record.
                    mCreateStopRecordNext = false;
                    mUsageCounter = null;

                    break;

                case DISCONNECTING:
                    // Marks the disconnect that follows as client initiated.
                    mIsClientInitiatedDisconnect = true;
                    break;

                case NETWORK_REQUEST_BLOCKED:

                    Log.i(TAG, "creating SQM record for state: ", status.toString());

                    // Unlike the other failure statuses, this one writes a FAILURE record without
                    // the UserProbe or OS_CONN checks.
                    createStartRecord(accumulator, wiFiNetwork, SQMRecordType.FAILURE);

                    mCreateStopRecordNext = false;
                    break;

                case CONNECTION_CANCELLED:
                    // do not generate cancel record for UserProbeConnections
                    if(wiFiNetwork.isUserProbeEnabled())
                    {
                        Log.i(TAG, "UserProbe connection found. Not creating SQM record");
                        break;
                    }

                    // only status code USER_CANCELLED_OPERATION produces a cancel record
                    if (statusCode == ErrorCode.USER_CANCELLED_OPERATION)
                    {
                        createStartRecord(accumulator, wiFiNetwork, SQMRecordType.CANCEL);

                        mCreateStopRecordNext = false;
                    }

                    break;

                case CONNECTED_WALLED:
                    // AssociationExtras report whether internet connectivity was lost
                    if(evt.mExtras != null && evt.mExtras instanceof AssociationExtras)
                    {
                        AssociationExtras extras = (AssociationExtras) evt.mExtras;
                        if(extras.isInternetConnectivityLost())
                        {
                            if(mUsageCounter != null)
                            {
	                            //1. Update the counter before using it
	                            mUsageCounter.updateIncremental();
	
	                            SQMConnectionRecordWriter wrtr = new SQMConnectionRecordWriter(mContext);
	                            //2. Record the stop record with reason INTERNET_CONNECTIVITY_LOST
	                            //   when connectivity is lost
	                            wrtr.createWifiStopRecord(ErrorCode.INTERNET_CONNECTIVITY_LOST, accumulator, 
	                                    wiFiNetwork, mUsageCounter.getBytesTx(), mUsageCounter.getBytesRx());
                                SQMConnectionPrefs.clearSQMStopRecord(mContext);
                            }
                            // The flag is cleared even when no counter existed, so a later
                            // DISCONNECTED writes no second stop record.
                            mCreateStopRecordNext = false;
                            mUsageCounter = null;
                        }
                    }
                    else if(!wiFiNetwork.isIpassIdentifiedNetwork() && 
                            connectionMode != EnumConnectionMode.OS_CONN)
                    {
                        // no SQM record for UserProbe connections
                        if(wiFiNetwork.isUserProbeEnabled())
                        {
                            Log.i(TAG, "UserProbe connection found not creating SQM record");
                        }
                        else
                        {
                            // create FAILURE record and expect a stop record next
                            createStartRecord(accumulator, wiFiNetwork, SQMRecordType.FAILURE);
                            mAccumulator = accumulator;
                            mCreateStopRecordNext = true;

                            // start incremental ticker
                            super.postDelayedEvent(new CounterIncrementEvent(), COUNTER_INCREMENT_DELAY);
                        }
                    }
                    break;
                case PRE_AUTH_RESULT_ACTION:
                    // Writes a FAILURE start record that expects no stop record.
                    createStartRecord(accumulator, wiFiNetwork, SQMRecordType.FAILURE);
                    mCreateStopRecordNext = false;
                    break;
                default:
                    // ignore
                    break;
            }
        }
        else if (networkType.equals(EnumOMNetworkType.MDS))
        {
            switch(status)
            {
                case CONNECTED:

                    // Cancel the SQM uploading
                    mSQMConnectionUploader.stopUpload();
                    break;

                default:
                     // ignore
                 break;
            }
        }
    }

    /**
     * Flushes any pending stop record before writing the new start record, so a previous session's
     * stop is written ahead of the next start.
     */
    private void createStartRecord(OMAccumulator accumulator, WiFiNetwork wiFiNetwork, SQMRecordType eSQMRecType)
    {
        createPendingSQMStopRecord();
        SQMConnectionRecordWriter wrtr = new SQMConnectionRecordWriter(mContext);
        wrtr.createWifiStartRecord(accumulator, wiFiNetwork, eSQMRecType, mLocation, mLocationSource);
    }

    private void createPendingSQMStopRecord()
    {
        // The pending record, saved at CONNECTED and on each tick, is written as a stop record and
        // then removed; null or empty means there is nothing to flush.
        String pendingRec = SQMConnectionPrefs.getSQMStopRecord(mContext);
        if(!StringUtil.isNullOrEmpty(pendingRec))
        {
            Log.i(TAG,"Creating pending stop record");
            new SQMConnectionRecordWriter(mContext).createWifiStopRecord(pendingRec);
            SQMConnectionPrefs.clearSQMStopRecord(mContext);
        }
    }
    /**
     * Each tick runs only while accumulator, network and counter are all set; it refreshes the
     * counter, rebuilds the pending stop record with the current bytes, stores it and schedules
     * the next tick. For example, with ticks at 15000 and 30000 and the process ending at 40000,
     * the flushed record carries bytes as of the 30000 tick. A null or empty rebuilt record ends
     * the ticker.
     */
    private void handleCounterIncrement()
    {
        if (mAccumulator != null && mNetwork != null && mUsageCounter != null)
        {
            mUsageCounter.updateIncremental();
            
            SQMConnectionRecordWriter wrtr = new SQMConnectionRecordWriter(mContext);
            String pendingRec = wrtr.getWifiStopRecord(1, mAccumulator, mNetwork, mUsageCounter.getBytesTx(), mUsageCounter.getBytesRx());
           
            if(!StringUtil.isNullOrEmpty(pendingRec))
            {
                SQMConnectionPrefs.clearSQMStopRecord(mContext);
                SQMConnectionPrefs.saveSQMStopRecord(pendingRec, mContext);

                // continue incremental ticker
                super.postDelayedEvent(new CounterIncrementEvent(), COUNTER_INCREMENT_DELAY);
            }            
        }
    }

    /**
     * Moves the contents of the SQM connection log file into a new queued
     * connection file wrapped in the XML header and footer.
     */
    private void migrateRecord()
    {
        try
        {
            SQMConnectionRecord connectionRec = new SQMWifiConnectionRecord();
            File sqmLogFile = new File(connectionRec.getSQMLogFileName(mContext));
            File migrateFile = new File(connectionRec.getFileName(mContext));
            //Try migrating the file
            if(sqmLogFile.exists())
            {
                Log.i(TAG, "SQM Migrating File " + sqmLogFile.getName() + " To " + migrateFile);
                //Ensure the file is not corrupted ignore files > 750KBytes
                long fileLength = sqmLogFile.length();
                if (fileLength > 750000L || fileLength == 0)
                {
                    sqmLogFile.delete();
                    Log.e(TAG, sqmLogFile.getName() + " SQM file  is too large, ignoring  and deleting existing contents");
                    return;
                }
                FileReader reader = new FileReader(sqmLogFile);
                FileWriter writer = new FileWriter(migrateFile, true);
                BufferedWriter bWriter = new BufferedWriter(writer);
                // The extra 100 characters cover "<connectionList>" and "</connectionList>", 33
                // characters in total.
                StringBuilder sb = new StringBuilder((int) sqmLogFile.length() + 100); // put an extra 100 bytes for the xml header and footer
                sb.append(connectionRec.getXMLHeader());
                char [] reader_buffer = new char[1024];
                int readChars = 0;
                // Read & construct all SQM Log Data & migrate
                while( (readChars = reader.read(reader_buffer)) > 0)
                {
                    sb.append(reader_buffer, 0, readChars);
                }
                sb.append(connectionRec.getXMLFooter());
                bWriter.write(sb.toString());
                bWriter.flush();
                bWriter.close();
                reader.close();
                // Delete Old File
                sqmLogFile.delete();
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }
    
    /**
     * Stops progress events and cancels a pending tick; the location receiver stays subscribed and
     * the thread keeps running.
     */
    public void uninitialize()
    {
        unregisterConnectionProgressReceiver();
        super.removeDelayedEvent();
    }

    /**
     * Immutable copy of a delivered progress event, so the worker thread handles the values as
     * they were at delivery.
     */
    private class ConnectionProgressEvent extends AbstractEvent
    {
        private final EnumConnectionStatus mCurrentStatus;
        private final EnumOMNetworkType mNetworkType;
        private final EnumConnectionMode mConnectionMode;
        private final BaseNetwork mNetwork;
        private final int mStatusCode;
        private final OMAccumulator mAccumulator;
        private final Object mExtras;

        private ConnectionProgressEvent(EnumConnectionStatus currentStatus,
                EnumOMNetworkType networkType, EnumConnectionMode mode, BaseNetwork wiFiNetwork, int statusCode, OMAccumulator accumulator, Object extras)
        {
                super("ConnectionProgressEvent");
                mCurrentStatus = currentStatus;
                mNetworkType = networkType;
                mConnectionMode = mode;
                mNetwork = wiFiNetwork;
                mStatusCode = statusCode;
                mAccumulator = accumulator;
                mExtras = extras;
        }
    }

    private class ConnectionProgressReceiver extends OMEventReceiver<OMConnectionProgressEvent>
    {
        @Override
        public void onEvent(OMConnectionProgressEvent event)
        {
            // Runs on the event-center delivery thread; it only copies the getters and posts, so
            // all state changes happen on the worker thread.
            ConnectionProgressEvent evt = new ConnectionProgressEvent(event.getStatus(), event.getNetworkType(), event.getConnectionMode(), event.getNetwork(),event.getStatusCode(), event.getAccumulator(), event.getExtras());           
            //post it for SQM worker thread
            SQMConnectionHelper.super.postEvent(evt);
        }
    }
    
    private class LocationEventReceiver extends OMEventReceiver<OMLocationEvent>
    {
        @Override
        public void onEvent(OMLocationEvent event)
        {
        	// A provider equal to "GPS" in any letter case gives "GPS"; null, empty or any other
        	// provider gives "Other". A latitude of 12.5 and longitude of -3.25 give "12.5,-3.25".
        	mLocationSource = StringUtil.isNullOrEmpty(event.getProvider()) || !event.getProvider().equalsIgnoreCase("GPS")? "Other" : "GPS";
    		mLocation = event.getLat()+","+event.getLong();         
        }
    }
    
    /**
     * Marker event for one tick of the usage counter.
     */
    private class CounterIncrementEvent extends AbstractEvent
    {
        private CounterIncrementEvent()
        {
            super("CounterIncrementEvent");
        }
    }

    private class MigrateRecordEvent extends AbstractEvent
    {
        private MigrateRecordEvent()
        {
            super("MigrateRecordEvent");
        }
    }

     /**
      * Reads the suspended flag from ApplicationPrefs on every call, so a change takes effect with
      * the next event.
      */
     private boolean isSuspended()
    {
        return ApplicationPrefs.getInstance(mContext).isSuspended();
    }  

    /**
     * Defines the two statuses still handled while suspended.
     */
    private boolean isConnectedOrDisconnected(EnumConnectionStatus status)
    {
        return (status == EnumConnectionStatus.CONNECTED ||
                status == EnumConnectionStatus.DISCONNECTED) ? true : false;
    }
}
