/*
 * Starts the client's long-lived services once provisioning succeeds. The single instance
 * registers for provisioning events when it is built, and each successful provisioning event calls
 * activate. activate creates and initializes a set of singletons only on its first run. On every
 * run where the activated state is 2, it also starts SQM reporting and sends a client record.
 * getInstance(Context, ICoreCallback) must be called before the no-argument getInstance, which
 * throws otherwise.
 */
package com.sollevel.update;

import android.content.Context;

import com.sollevel.aca.AcaMigrationManager;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwListStore;
import com.sollevel.database.RecentConnectionHelper;
import com.sollevel.demeter.DemeterManager;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.jsonlog.JsonLogManager;
import com.sollevel.receiver.ProvisionReceiver;
import com.sollevel.sqm.SQMClientHelper;
import com.sollevel.sqm.SQMHelper;
import com.sollevel.sqm.connection.SQMConnectionHelper;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.util.ActivityDetectionUtil;
import com.sollevel.util.DeviceEventLog;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

public class ClientInitializer extends OMObject
{
    private String TAG = "OM.ClientInitializer";

    /**
     * Created only once, so later getInstance calls with other arguments still get the first
     * instance and its callback.
     */
    private static ClientInitializer mInitializer;
    private Context mContext;
    private ProvisionReceiver mProvisionReceiver = new ProvisionReceiver();
    private ICoreCallback mCMPolicyAlertCallback;
    private CMPolicyManager mCMPolicyManager;
    private JsonLogManager mJsonLogManager;
    private SQMClientHelper mSQMClientHelper;

    /**
     * Guards the one-time singleton setup in activate. Once it is true, later activations run only
     * the SQM part.
     */
    boolean mIsInitialized = false;

    /*
     * There can only be one ClientInitializer.
     */
    private ClientInitializer(Context ctx, ICoreCallback cmPolicyAlertCallback)
    {
        mContext = ctx;
        // Registering in the constructor means provisioning events are delivered from the moment
        // the instance exists.
        mProvisionReceiver.register(this);
        mCMPolicyAlertCallback = cmPolicyAlertCallback;
        mCMPolicyManager = CMPolicyManager.getInstance();
        mCMPolicyManager.setContext(ctx);
        mJsonLogManager = new JsonLogManager(mContext);
    }

    public static ClientInitializer getInstance(Context ctx, ICoreCallback cmPolicyAlertCallback)
    {
        if (mInitializer == null)
        {
            mInitializer = new ClientInitializer(ctx, cmPolicyAlertCallback);
        }

        return mInitializer;
    }

    public static ClientInitializer getInstance() throws Exception
    {
        if (mInitializer == null)
        {
            throw new Exception("ClientInitializer is not initialized");
        }

        return mInitializer;
    }

    @Override
    public void onProvisionCallback(OMProvisionEvent provisionEvent)
    {
        // isProvisionSuccessful decides from the operation state and result. Unsuccessful events
        // skip activation but still reach the base class below.
        if (isProvisionSuccessful(provisionEvent.getOperationState(), provisionEvent.getResult()))
        {
            // Startup events activate without writing the profile ID and version to the device
            // event log. Null values are logged as empty strings.
            if (!provisionEvent.isStartUp())
            {
                String profileId = StringUtil.null2Empty(Config.getInstance(mContext).getProfileID());
                String profileVersion = StringUtil.null2Empty(Config.getInstance(mContext).getProfileVersion());
                DeviceEventLog.log(TAG, "Provision Completed. ProfileId :  ", profileId,
                                   " Profile Version : ", profileVersion);
            }
            activate();
        }

        super.onProvisionCallback(provisionEvent);
    }

    private void activate()
    {
        // create the rest of singletons that we need.
        // SQM is only sent when the application is in the activated state (2)
        boolean sendSQM = (ApplicationPrefs.getInstance(mContext).getAppActivatedState() == 2);
        // sendSQM is read before the setup block on each call. For example, state 1 skips every
        // SQM step, while state 2 runs them each time activate is called.
        if (!mIsInitialized)
        {
            Log.i(TAG, "activate");
            // The null check keeps a single SQMClientHelper across activations.
            if (mSQMClientHelper == null)
                mSQMClientHelper = new SQMClientHelper(mContext);
            SQMHelper.getInstance(mContext);
            //instance of recent connections table
            RecentConnectionHelper.getInstance(mContext);
            AcaMigrationManager.getInstance(mContext);
            IpassNwListStore.getInstance(mContext).initialize();
            // The alert callback given to the first getInstance call is handed on to
            // CMPolicyManager here.
            CMPolicyManager.getInstance().initialize(mContext, mCMPolicyAlertCallback);
            DemeterManager.getInstance(mContext).initialize(false);

            mIsInitialized = true;
        }
        Log.i(TAG, String.format("sendSQM=%s", sendSQM));
        Log.i(TAG, "SDK version:", Util.getSDKVersion());

        if (sendSQM)
        {
            // When the pre-suspension state is 2, the SQM receivers still start but activity
            // detection does not.
            if (ApplicationPrefs.getInstance(mContext).getPreSuspensionState() != 2)
                ActivityDetectionUtil.init(mContext);

            SQMHelper.getInstance(mContext).initReceiver();
            SQMConnectionHelper.getInstance(mContext).initialize();
            if (mSQMClientHelper != null)
            {
                // A client record is sent on every activation with state 2, not only the first.
                mSQMClientHelper.sendClientRecord();
            }
        }
    }

    /**
     * Call this when user enters suspension.
     */
    public void onSuspendState()
    {
        // Only the SQM receiver is stopped. The singletons created in activate stay alive, and
        // mIsInitialized is unchanged.
        SQMHelper.getInstance(mContext).uninitReceiver();
    }

    /**
     * Call this when user leaves suspension.
     */
    public void onResumeState()
    {
        // Restarts the receiver without running activate again or repeating its activated-state
        // check.
        SQMHelper.getInstance(mContext).initReceiver();
    }

    private void uninitialize()
    {
        mProvisionReceiver.unregister();

        mIsInitialized = false;
    }
}
