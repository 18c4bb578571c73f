/*
 * Turns connection progress events into SQM record work: on Wi-Fi failures it may create FHIS and
 * false-positive records, and on a successful connection it may create FHIS and auth-check records
 * and then uploads FHIS, ACA migration, false-positive, auth-check and ISEEL diag records. Each
 * create or upload goes to a small worker object started with start(), which calls the per-type
 * helper. A login flag, set on LOGIN_SUCCESS and cleared on DISCONNECTED, carries state between
 * events so a later CONNECTED can decide whether an auth-check record is due. Nothing is handled
 * until initReceiver subscribes the receivers.
 */
package com.sollevel.sqm;

import android.content.Context;

import com.sollevel.aca.OMAcaMigrationRecordingEvent;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthCheckedEvent;
import com.sollevel.events.OMConnectionAnalyticsEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;
import com.sollevel.util.iPassThread;

public class SQMHelper
{
    private static SQMHelper mInstance;
    private static String TAG = "OM.SQMHelper";
    private boolean mIsReceiverRegistered = false;
    /**
     * Static so the ACA migration listener can be registered without an instance; at most one is
     * subscribed at a time because each registration unsubscribes the previous one.
     */
    private static ACAMigrationRecordingListener mAcaMigrationRecordListener;
    private AuthCheckEventListener mAuthCheckEventListener;

    private Context mContext;
    private ConnectionStatusReceiver mConnectionStatusReceiver;
    /**
     * True between a LOGIN_SUCCESS and the next DISCONNECTED progress event; read on CONNECTED to
     * decide whether a GIS auth-check record is created.
     */
    private boolean mIsLoggedIn;

    private SQMHelper(Context context)
    {
        mContext = context;
    }

    public static SQMHelper getInstance(Context context)
    {
        // Lazy creation: a later call with a different Context still gets the first instance, and
        // every worker uses that first Context.
        if (null == mInstance) {
            mInstance = new SQMHelper(context);
        }
        return mInstance;
    }

    // listen for connection status and create/upload records
    public void initReceiver()
    {
        // The auth-check listener is replaced on every call, even when the progress receiver is
        // already registered, so calling initReceiver twice leaves one auth-check subscription,
        // not two.
        registerAuthCheckEventListener();
        if (!mIsReceiverRegistered) {
            mConnectionStatusReceiver = new ConnectionStatusReceiver();
            // register listeners with the event center
            EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectionStatusReceiver);
            // Only one progress receiver is created and subscribed per init; a second call without
            // uninitReceiver only logs.
            mIsReceiverRegistered = true;
        } else {
            Log.e(TAG, "Receiver is already registered");
        }
    }

    /**
     * Unsubscribes only the progress receiver; the auth-check listener from initReceiver stays
     * subscribed until a later initReceiver replaces it.
     */
    public void uninitReceiver()
    {
        if (mIsReceiverRegistered) {
            EventCenter.getInstance().unsubscribe(mConnectionStatusReceiver);
            mConnectionStatusReceiver = null;
            mIsReceiverRegistered = false;
        }
    }

    public static void registerAcaMigrationListener(Context context)
    {
        // Dropping the old listener first means a repeated registration does not leave two
        // listeners subscribed for the same migration events.
        if ( mAcaMigrationRecordListener != null) {
            EventCenter.getInstance().unsubscribe(mAcaMigrationRecordListener);
        }
        mAcaMigrationRecordListener = new ACAMigrationRecordingListener(context);
        EventCenter.getInstance().subscribe(OMAcaMigrationRecordingEvent.class, mAcaMigrationRecordListener);
    }

    void registerAuthCheckEventListener()
    {
        if (mAuthCheckEventListener != null) {
            EventCenter.getInstance().unsubscribe(mAuthCheckEventListener);
        }
        mAuthCheckEventListener = new AuthCheckEventListener();
        EventCenter.getInstance().subscribe(OMAuthCheckedEvent.class, mAuthCheckEventListener);
    }

    // sqm record types
    public enum SQMRecordType {
        CANCEL,
        SUCCESS,
        FAILURE,
        STOP
    }

    /**
     * Tells each worker whether to build a new record from event data or to send the records
     * already stored for its type.
     */
    enum EnumAction
    {
        CREATE,
        UPLOAD
    }


    /**
     * Receives connection progress events and decides per status which records to create or
     * upload; onEvent catches and logs any exception, so a failure in record handling does not
     * propagate out of onEvent.
     */
    private class ConnectionStatusReceiver
            extends OMEventReceiver<OMConnectionProgressEvent>
    {
        @Override
        public void onEvent(OMConnectionProgressEvent evt)
        {
            try {
                handleConnectionEvents(evt);
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }

        private void handleConnectionEvents(OMConnectionProgressEvent evt)
        {
            EnumConnectionStatus status = evt.getStatus();
            EnumOMNetworkType netType = evt.getNetworkType();
            EnumConnectionMode connMode = evt.getConnectionMode();
            OMAccumulator accum = evt.getAccumulator();

            /*
             * Only wifi events are handled (i.e. no records
             * are created for mobile data)
             */
            if (netType.equals(EnumOMNetworkType.WIFI)) {
                // The cast relies on every WIFI event carrying a WiFiNetwork; a null network type
                // or status throws before this point and is logged by onEvent.
                WiFiNetwork wifiNet = (WiFiNetwork) evt.getNetwork();
                switch (status) {
                case ASSOCIATION_FAILED:
                case LOGIN_FAILED:
                case IP_CONFIG_FAILED:
                case CERTIFICATE_EXPIRED:
                case AMION_FAILED:
                    // User-probe connections return before any record is made, for every failure
                    // status in this group.
                    if (wifiNet.isUserProbeEnabled()) {
                        // do not create records for userprobe connections
                        Log.i(TAG, "UserProbe connection found not creating SQM record");
                        return;
                    } else if (connMode == EnumConnectionMode.OS_CONN && status != EnumConnectionStatus.LOGIN_FAILED) {
                        // for OS connections only login failures create records
                        Log.i(TAG, "Not creating SQM Records for " + status.toString() + " since connection mode is "
                                + connMode.toString());
                        // In OS_CONN mode only LOGIN_FAILED falls through to record creation; for
                        // example ASSOCIATION_FAILED in OS_CONN breaks here, while LOGIN_FAILED in
                        // OS_CONN continues to the FHIS check below.
                        break;
                    }
                    // An FHIS failure on a non-exclusive network broadcasts an FHIS analytics
                    // event carrying the accumulator, then creates an FHIS record tagged with the
                    // current session id; exclusive networks get neither.
                    if (wifiNet.getAccessType().equals(EnumAuthenticationMethod.FHIS) && !wifiNet.isExclusive()) {
                        OMConnectionAnalyticsEvent aEvt = new OMConnectionAnalyticsEvent(
                                OMConnectionAnalyticsEvent.AnalyticType.FHIS, accum);
                        EventCenter.getInstance().broadcast(aEvt);

                        new FhisRecordCreator(EnumAction.CREATE, accum, evt.getCurrentSessionId()).start();
                    }

                    // The false-positive record is only created here, on a failure, and is sent by
                    // the upload on a later CONNECTED; clearing the flag keeps one flag setting
                    // from producing a record on every following failure.
                    if (wifiNet.getSendFalsePositiveRecord()) {
                        //create false positive record and send in the next
                        //connection
                        new FalsePositiveRecordCreator(EnumAction.CREATE, accum, evt.getCurrentSessionId()).start();
                        //reset the boolean flag
                        wifiNet.setSendFalsePositiveRecord(false);
                    }
                    break;

                case CONNECTED:
                    // Status code INHERITED_CONNECTION skips FHIS record creation on connect, but
                    // the uploads below still run.
                    if (wifiNet.getAccessType().equals(EnumAuthenticationMethod.FHIS)
                        && (!(evt.getStatusCode() == ErrorCode.INHERITED_CONNECTION))) {
                            // An exclusive FHIS network also skips creation here, but like the
                            // inherited case it still reaches the uploads below.
                            if (!wifiNet.isExclusive()) {
                                OMConnectionAnalyticsEvent aEvt = new OMConnectionAnalyticsEvent(
                                        OMConnectionAnalyticsEvent.AnalyticType.FHIS, accum);
                                EventCenter.getInstance().broadcast(aEvt);
                                new FhisRecordCreator(EnumAction.CREATE, accum, evt.getCurrentSessionId()).start();
                            }
                        }

                    // Uploads start on every Wi-Fi CONNECTED regardless of access type, so records
                    // stored by earlier failures are sent once a connection succeeds.
                    new FhisRecordCreator(EnumAction.UPLOAD, accum, evt.getCurrentSessionId()).start();
                    new AcaMigrationRecordCreator(EnumAction.UPLOAD, mContext).start();
                    new FalsePositiveRecordCreator(EnumAction.UPLOAD, accum, evt.getCurrentSessionId()).start();

                    // send authentication check records, since connection is successful
                    if (Config.getInstance(mContext).isCheckCredEnabled() && !(UserPref.getInstance(mContext).canDoDynamicPasswordAuth())){
                        // A new auth-check record needs a GIS network and a LOGIN_SUCCESS seen
                        // since the last DISCONNECTED, on top of credential checking being enabled
                        // and dynamic-password auth not being possible.
                        if ((wifiNet.getAccessType().equals(EnumAuthenticationMethod.GIS))
                                && mIsLoggedIn){
                            // Storing AUTHENTICATED before creating the record means repeated
                            // CONNECTED events create it only once, until the stored result holds
                            // a different value again.
                            if (!UserPref.getInstance(mContext).getAuthCheckResult().equals("AUTHENTICATED")) {
                                UserPref.getInstance(mContext).setAuthCheckResult("AUTHENTICATED");
                                new AuthCheckRecordCreator(EnumAction.CREATE, mContext).start();
                            }
                        }
                        // The upload starts even when no new record was created, so stored
                        // auth-check records are sent too.
                        new AuthCheckRecordCreator(EnumAction.UPLOAD, mContext).start();
                    }
                    //send iseel related diagnostic records
                    new ISEELDiagRecordSender(EnumAction.UPLOAD).start();
                    break;

                case DISCONNECTED:
                	// Clearing the flag here means a reconnect without a fresh login creates no
                	// new auth-check record.
                	mIsLoggedIn = false;
                	break;

                case LOGIN_SUCCESS:
                	mIsLoggedIn = true;
                	break;

                default:
                    break;
                }
            }
        }

    }

    /**
     * Worker that either creates one FHIS record from the accumulator and session id or sends
     * stored FHIS records, depending on its action; run catches and logs any exception.
     */
    private class FhisRecordCreator extends iPassThread
    {

        final EnumAction action;
        final OMAccumulator accumulator;
        final String mSessionId;
        public FhisRecordCreator(EnumAction action, OMAccumulator accumulator, String sessionId)
        {
            super("OM.FhisRecordCreator");
            this.action = action;
            this.accumulator = accumulator;
            this.mSessionId = sessionId;
        }

        @Override
        public void run()
        {
            try {
                writeRecords();
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }

        private void writeRecords()
        {
            if (action == EnumAction.CREATE) {
                SQMFhisHelper.getInstance(mContext).createFhisRecord(accumulator, mSessionId);
            } else if (action == EnumAction.UPLOAD) {
                SQMFhisHelper.getInstance(mContext).sendFhisRecords();
            }
        }
    }

    /**
     * Same create-or-send split as FhisRecordCreator, delegating to the false-positive helper; the
     * accumulator and session id matter only for CREATE.
     */
    private class FalsePositiveRecordCreator extends iPassThread
    {
        final EnumAction action;
        final OMAccumulator accumulator;
        final String mSessionId;

        public FalsePositiveRecordCreator(EnumAction action, OMAccumulator accumulator, String sessionId)
        {
            super("OM.FPRecordCreator");
            this.action = action;
            this.accumulator = accumulator;
            this.mSessionId = sessionId;
        }

        @Override
        public void run()
        {
            try {
                writeRecords();
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }

        private void writeRecords()
        {
            if (action == EnumAction.CREATE) {
                SQMFalsePositiveHelper.getInstance(mContext).createFalsePositiveRecord(accumulator, mSessionId);
            } else if (action == EnumAction.UPLOAD) {
                SQMFalsePositiveHelper.getInstance(mContext).sendFalsePositiveRecords();
            }
        }

    }

    /**
     * Creates or sends auth-check records through the auth-check helper for the Context given at
     * construction.
     */
    private class AuthCheckRecordCreator extends iPassThread
    {
        final EnumAction action;
        final Context context;

        public AuthCheckRecordCreator(EnumAction action, Context context)
        {
            super("OM.AuthCheckRecordCreator");
            this.action = action;
            this.context = context;
        }

        @Override
        public void run()
        {
            if (action == EnumAction.CREATE) {
                SQMAuthCheckHelper.getInstance(context).createAuthCheckRecord();
            } else if (action == EnumAction.UPLOAD) {
                SQMAuthCheckHelper.getInstance(context).sendAuthCheckRecord();
            }
        }

    }

    /**
     * Only UPLOAD does anything; any other action makes run return without work.
     */
    private class ISEELDiagRecordSender extends iPassThread
    {
        final EnumAction mAction;
        public ISEELDiagRecordSender(EnumAction action)
        {
            super("OM.ISEELDiagRecordSender");
            mAction = action;
        }

        @Override
        public void run()
        {
            if (mAction == EnumAction.UPLOAD) {
                SQMIseelDiagHelper.getInstance(mContext).sendDiagRecords();
            }
        }
    }

    /**
     * Every auth-checked event leads to a CREATE, independent of the event's content; the
     * CONNECTED branch of the progress receiver later uploads these records.
     */
    private class AuthCheckEventListener extends OMEventReceiver<OMAuthCheckedEvent>
    {
        @Override
        public void onEvent(OMAuthCheckedEvent event)
        {
            // do not bother about the return value of authentication check receiver.
            // a diag record is created for every authentication check event
            new AuthCheckRecordCreator(EnumAction.CREATE, mContext).start();
        }
    }

}
