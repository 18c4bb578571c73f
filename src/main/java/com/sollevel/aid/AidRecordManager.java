/*
 * Submits an advertising-id record once the device is online and a valid client id is known.
 * initialize must run first: it stores the context, builds the AidRecordCreator, reads the current
 * connectivity and the stored client id, and subscribes to connection results and the local
 * client-id broadcast. It submits at once only when the activated state is 1 and both conditions
 * hold. Later, a client-id broadcast or a CONNECTED event starts a background upload that gathers
 * the advertising info, client id and device attributes and passes them to the creator. The two
 * flags mIsOnline and mIsValidClientId are the state shared between these paths.
 */
package com.sollevel.aid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendatro.api.ads.IContext;
import com.fendatro.api.ads.IpassAdvertisingIdClient;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.demeter.DemeterManager;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionResultEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;
import com.sollevel.util.iPassThread;

import org.json.JSONObject;

/**
 * A utility class that registers on OpenMobile events like client id received, connection result etc
 * which are pre-requisites for posting AdId record to server
 */
public class AidRecordManager {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static AidRecordManager mAidRecordManager;
    /**
     * Static and null until initialize runs; the upload thread and every preferences lookup read
     * it.
     */
    private static Context sContext;
    private AidRecordCreator mAidRecordCreator;
    private boolean mIsOnline;
    private boolean mIsValidClientId;
    private static String TAG = "iPass.AidRecordManager";
    /**
     * 604,800,000 ms, passed as the interval to getAdvertisingIdInfo.
     */
    private static final long ONE_WEEK_INTERVAL = 7 * 24 * 60 * 60 * 1000; // 7 days
    private static final long ONE_DAY_INTERVAL = 24 * 60 * 60 * 1000; // 24 hr
    private static final long ONE_HOUR_INTERVAL = 60 * 60 * 1000; // 60 min
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A client-id broadcast marks the id valid and submits straight away, without checking
            // mIsOnline or the activated state.
            if (action != null && action.equals("com.iPass.OpenMobile.ClientIDReceived")) {
                Log.i(TAG, "creating record on client id received ");
                mIsValidClientId = true;
                submitAdIdRecord();
            }
        }
    };

    private AidRecordManager() {
    }

    /**
     * Get an instance of the singleton
     *
     * @return the singleton instance
     */
    public static AidRecordManager getInstance() {

        if (mAidRecordManager == null) {
            mAidRecordManager = new AidRecordManager();
        }
        return mAidRecordManager;
    }

    /**
     * Initialize ad id record manager. Register for events to help send record to server
     * after pre-requisites are met
     * - creates instance of creator which takes care of constructing and posting record to server
     *
     * @param context - application context
     */
    public void initialize(Context context) {

        // Must be set before the creator, Config or preferences are used, since each of them takes
        // sContext.
        sContext = context;
        String aidFeedUrl = Config.getInstance(sContext).getAidFeedUrl();
        mAidRecordCreator = new AidRecordCreator(sContext, aidFeedUrl);

        // Counts as online if either the MDS connection or Wi-Fi is up when initialize runs; later
        // changes arrive through ConnectionResultEventReceiver.
        mIsOnline = MdsUtil.isMdsConnected(context) || WifiUtil.getsInstance(context).isConnected();

        // register for ConnectionResultEvent
        EventCenter.getInstance().subscribe(OMConnectionResultEvent.class,
                new ConnectionResultEventReceiver());

        // register for ClientId received
        registerClientIdIntent();

        // submit only if client id is valid and retrieved from server
        String clientId = ApplicationPrefs.getInstance(sContext).getClientID();
        // A missing id, or one equal to the literal "00000", is treated as not valid.
        if (clientId != null && clientId.compareTo("00000") != 0) {
            mIsValidClientId = true;
        } else {
            mIsValidClientId = false;
        }

        // submit only if activated state is activated
        int state = ApplicationPrefs.getInstance(sContext).getAppActivatedState();
        // Only an activated state of 1 triggers an immediate attempt; in every other case
        // submission waits for an event.
        if (state == 1) {
            // submit only if online. can be triggered by a broadcast on connection etc
            if (mIsOnline && mIsValidClientId) {
                submitAdIdRecord();
            } else {
                Log.i(TAG, "not connected or client id not valid, pending submit ");
            }
        }
    }

    /**
     * Fetch advertising Id & limit-ad-tracking flag and submit to server
     */
    private void submitAdIdRecord() {
        // Each call starts a new thread, so several triggers in a row start several independent
        // uploads.
        iPassThread aidRecordThread = new iPassThread(new Runnable() {
            @Override
            public void run() {
                IpassAdvertisingIdClient client = IpassAdvertisingIdClient
                        .getInstance(new IContext() {
                            @Override
                            public Object getContext() {
                                return sContext;
                            }
                        });

                // If the client or its info is null, the thread ends without submitting and logs
                // nothing.
                if (client != null) {
                    IpassAdvertisingIdClient.Info info =
                            client.getAdvertisingIdInfo(ONE_WEEK_INTERVAL);
                    if (info != null) {
                        String clientId = ApplicationPrefs.getInstance(sContext).getClientID();
                        JSONObject dv = DemeterManager.getInstance(sContext).getDeviceRecord()
                                .getJSONObject();
                        // The org.json device record is re-parsed from its string form into a Gson
                        // JsonObject, the type submit takes.
                        JsonParser parser = new JsonParser();
                        JsonObject deviceAttributes = (JsonObject) parser.parse(dv.toString());
                        mAidRecordCreator.submit(info.getId(), info.isLimitAdTrackingEnabled(),
                                clientId, deviceAttributes);
                    }
                }
            }
        }, "iPass.AidRecordUpload");
        aidRecordThread.start();
    }

    private void registerClientIdIntent() {

        Log.i(TAG, "registering for client id intent");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iPass.OpenMobile.ClientIDReceived");
        // Registered with LocalBroadcastManager, so only intents sent inside this app through that
        // manager reach the receiver.
        LocalBroadcastManager.getInstance(sContext).registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * listener for network connectivity
     */
    private class ConnectionResultEventReceiver extends
            OMEventReceiver<OMConnectionResultEvent> {

        @Override
        public void onEvent(OMConnectionResultEvent event) {

            // CONNECTED sets the online flag and submits if the client id is valid; DISCONNECTED
            // or CONNECTION_FAILED clears the flag; any other status leaves it unchanged.
            EnumConnectionStatus status = event.getStatus();
            if (status == EnumConnectionStatus.CONNECTED) {
                mIsOnline = true;
                if (mIsValidClientId) {
                    submitAdIdRecord();
                } else {
                    Log.e(TAG, "valid client id not available to post record");
                }
            } else if (status == EnumConnectionStatus.DISCONNECTED
                    || status == EnumConnectionStatus.CONNECTION_FAILED) {
                mIsOnline = false;
            }
        }
    }
}
