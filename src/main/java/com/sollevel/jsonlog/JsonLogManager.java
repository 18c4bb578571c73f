/*
 * Decides when device logs are collected and uploaded by subscribing receivers to the event center
 * and reacting to provisioning, connectivity, connection-progress, battery and forced-upload
 * events. The constructor picks a receiver set from the activated state: an unprovisioned app
 * uploads on WiFi connectivity events and waits for a successful provision event, which swaps in
 * the connection-progress receiver. That receiver collects logs for failed WiFi attempts and, once
 * connected, uploads an amount chosen by getUploadType from battery state and a resource
 * threshold. When the battery rules out an upload, a battery receiver stays subscribed until a
 * charging event retries it.
 */
package com.sollevel.jsonlog;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.conn.extras.LoginFailedExtras;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMBatteryStatusEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMForceCollectLogsEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMUploadLogsEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.oaa.util.OAAUtil;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.BatteryStatus;
import com.sollevel.util.BatteryUtil;
import com.sollevel.util.iPassThread;

import java.util.List;

public class JsonLogManager {
    private static final String TAG = "SMC.JsonLogManager";
    private JsonLogUploader mLogUploader;
    private Context mContext;
    private ConnectivityEventReceiver mConnectivityEventReceiver;
    private ConnectionProgressReceiver mConnectionProgressReceiver;
    private BatteryUpdateReceiver mBatteryUpdateReceiver;
    private ForceLogUploadReceiver mForceLogUploadReceiver;
    private ProvisionEventReceiver mProvisionReceiver;

    /**
     * Battery percent the device must strictly exceed, while not charging, for a limited upload.
     */
    private float mUploadBatteryThreshold;

    public JsonLogManager(Context context) {
        mContext = context;
        mLogUploader = JsonLogUploader.getInstance(context);
        // Float.parseFloat throws NumberFormatException if the resource string isn't a number,
        // which would abort construction.
        mUploadBatteryThreshold = Float.parseFloat(context.getString(R.string.log_upload_battery_threshold));
        // activated state 2 means the app is provisioned
        boolean isProvisioned = ApplicationPrefs.getInstance(context).getAppActivatedState() == 2;
        // Subscribed without keeping a reference, so this receiver stays subscribed for the life
        // of the event center.
        EventCenter.getInstance().subscribe(OMUploadLogsEvent.class, new UploadLogsReceiver());
        registerConnectionReceivers(isProvisioned);
        registerLogUploadCallback();
    }

    private void registerLogUploadCallback() {
        mForceLogUploadReceiver = new ForceLogUploadReceiver();
        EventCenter.getInstance().subscribe(OMForceCollectLogsEvent.class, mForceLogUploadReceiver);
    }

    /**
     * The two states are exclusive: provisioned swaps the connectivity receiver for the progress
     * receiver, unprovisioned does the reverse and also waits for provisioning. Each register
     * method unsubscribes its own previous receiver first, so repeated calls don't
     * double-subscribe.
     */
    private void registerConnectionReceivers(boolean isProvisioned) {
        if (isProvisioned) {
            unregisterConnectivityEventReceiver();
            registerConnectionProgressReceiver();
        } else {
            unregisterConnectionProgressReceiver();
            registerConnectivityEventReceiver();
            registerProvisionReceiver();
        }
    }

    private void registerProvisionReceiver() {
        Log.i(TAG, "Registering ProvisionEventReceiver!");
        mProvisionReceiver = new ProvisionEventReceiver();
        EventCenter.getInstance().subscribe(OMProvisionEvent.class, mProvisionReceiver);
    }

    private class ProvisionEventReceiver extends OMEventReceiver<OMProvisionEvent> {
        @Override
        public void onEvent(OMProvisionEvent event) {
            // Only a completed and successful provision acts; any other event leaves this receiver
            // subscribed to wait for the next one.
            if (event.getOperationState() == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED
                    && event.getResult() == ProvisionManager.ProvisionResult.SUCCESS) {
                Log.i(TAG, String.format("Provision event received. ProvisionOperationState : %s, ProvisionResult : %s",
                        event.getOperationState(), event.getResult()));
                // Unsubscribes itself before switching, so later provision events don't repeat the
                // switch; registerConnectionReceivers(true) then drops the connectivity receiver.
                EventCenter.getInstance().unsubscribe(this);
                registerConnectionReceivers(true);
            }
        }
    }

    /**
     * Skip the logs based on Error Code in the skip list
     */
    private boolean shouldCollectLogs(int errorCode) {
        // Starts false, so with no policy manager logs are skipped. Example: skip list [7] and
        // code 7 gives false; code 8 or a null list gives true.
        boolean shouldCollectLogs = false;
        CMPolicyManager cmPolicyManager = CMPolicyManager.getInstance();
        if (cmPolicyManager != null) {
            List<Integer> errorCodes = CMPolicyManager.getInstance().getLogUploadPolicyErrors();
            if (errorCodes == null || !errorCodes.contains(errorCode)) {
                shouldCollectLogs = true;
            }
        }
        return shouldCollectLogs;
    }

    private void registerConnectivityEventReceiver() {
        unregisterConnectivityEventReceiver();
        mConnectivityEventReceiver = new ConnectivityEventReceiver();
        EventCenter.getInstance().subscribe(OMConnectivityEvent.class, mConnectivityEventReceiver);
    }

    private void unregisterConnectivityEventReceiver() {
        if (mConnectivityEventReceiver != null) {
            EventCenter.getInstance().unsubscribe(mConnectivityEventReceiver);
            mConnectivityEventReceiver = null;
        }
    }

    private void registerConnectionProgressReceiver() {
        unregisterConnectionProgressReceiver();
        mConnectionProgressReceiver = new ConnectionProgressReceiver();
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectionProgressReceiver);
    }

    private void unregisterConnectionProgressReceiver() {
        if (mConnectionProgressReceiver != null) {
            EventCenter.getInstance().unsubscribe(mConnectionProgressReceiver);
            mConnectionProgressReceiver = null;
        }
    }

    private void registerBatteryUpdateReceiver() {
        // Unsubscribing first keeps at most one battery receiver live, however often connection
        // events ask for one.
        unregisterBatteryUpdateReceiver();
        mBatteryUpdateReceiver = new BatteryUpdateReceiver();
        EventCenter.getInstance().subscribe(OMBatteryStatusEvent.class, mBatteryUpdateReceiver);
    }

    private void unregisterBatteryUpdateReceiver() {
        if (mBatteryUpdateReceiver != null) {
            EventCenter.getInstance().unsubscribe(mBatteryUpdateReceiver);
            mBatteryUpdateReceiver = null;
        }
    }

    /**
     * upload type depends on what the current level of the battery is
     * @return upload type: none, all or limited
     */
    private int getUploadType() {

        // Example with a threshold of 20: charging gives ALL at any percent; not charging at 50
        // gives LIMITED; at 20 or 15 gives NONE, as does a null status.
        int uploadType = JsonLogConstants.UPLOAD_NONE;

        BatteryStatus mBatteryStatus =  BatteryUtil.getCurrentBatteryStatus();
        if (mBatteryStatus == null) {
            return uploadType;
        }

        float batteryPercent = mBatteryStatus.getBatteryPercent();
        boolean isCharging = mBatteryStatus.isCharging();

        if (isCharging) {
            uploadType = JsonLogConstants.UPLOAD_ALL;
        } else if (batteryPercent > mUploadBatteryThreshold) {
            uploadType = JsonLogConstants.UPLOAD_LIMITED;
        }

        Log.i(TAG, "BatteryPercent = ",batteryPercent,", Charging = ",isCharging);
        return uploadType;
    }

    private class ForceLogUploadReceiver extends OMEventReceiver<OMForceCollectLogsEvent> {

        @Override
        public void onEvent(final OMForceCollectLogsEvent event) {
            // Runs on its own thread, since the collect calls are synchronous and must finish
            // before the upload starts.
            new iPassThread(new Runnable() {
                @Override
                public void run() {
                    // Types other than CONNECTION and ACTIVATION skip collection but still reach
                    // the upload below.
                    switch (event.getLogType()) {
                        case JsonLogConstants.CONNECTION:
                            // Counter, collect and reset in this order: collection uses the
                            // transaction id read after incrementing, and the id is reset only
                            // once the synchronous collection returns.
                            com.sollevel.jsonlog.connection.Log.incrementCounter();
                            JsonLogCollector.getInstance(mContext).collectConnectionLogsInSync(
                                    com.sollevel.jsonlog.connection.Log.getTransactionId(), "", "", null, false);
                            com.sollevel.jsonlog.connection.Log.resetTransactionId();
                            break;
                        case JsonLogConstants.ACTIVATION:
                            com.sollevel.jsonlog.activation.Log.incrementCounter();
                            JsonLogCollector.getInstance(mContext).collectActivationLogsInSync(
                                    com.sollevel.jsonlog.activation.Log.getTransactionId(), event.getReason());
                            com.sollevel.jsonlog.activation.Log.resetTransactionId();
                            break;
                    }
                    // Uses the callback overload, not the battery-based upload type, so a forced
                    // upload ignores battery level.
                    mLogUploader.uploadLogs(event.getLogUploadCallback());
                }
            }).start();
        }
    }

   /**
     * Log Collection and Upload should happen based on
     * the following rules:
     * 1) When user manually starts a connection or auto
     *    connects to a wifi network and the connection attempt
     *    fails, we collect logs.
     *
     *  2) When the login succeeds with failovers in it, we collect logs.
     *
     *  3) When user is connected to a wifi network
     *     * depending on battery status we upload all or a limited set of logs
     *     * if battery status is too low, we register for battery status event
     *       to attempt upload when the battery is charging
     *  Connectivity events are only registered for Non-provisioned cases.
     *  Connection events are only registered for provisioned cases.
     */

    private class UploadLogsReceiver extends OMEventReceiver<OMUploadLogsEvent> {

        @Override
        public void onEvent(OMUploadLogsEvent event) {
            // Uploads on request with no network-type check, only the battery-based mode.
            mLogUploader.uploadLogs(getUploadType());
        }

    }


    private class ConnectivityEventReceiver extends OMEventReceiver<OMConnectivityEvent> {

        @Override
        public void onEvent(OMConnectivityEvent event) {

            // Non-WiFi connectivity events are ignored.
            if (NetworkUtil.isWiFiType(event.getNetworkType())) {
                mLogUploader.uploadLogs(getUploadType());
            }
        }
    }

    private class BatteryUpdateReceiver extends OMEventReceiver<OMBatteryStatusEvent> {

        @Override
        public void onEvent(OMBatteryStatusEvent event) {

            // Acts only on charging events, where getUploadType yields ALL unless the status
            // lookup fails; the receiver stays subscribed afterwards.
            if (event.isCharging()) {
                mLogUploader.uploadLogs(getUploadType());
            }
        }
    }

    private class ConnectionProgressReceiver extends OMEventReceiver<OMConnectionProgressEvent> {

        @Override
        public void onEvent(OMConnectionProgressEvent event)
        {
            // Only WiFi progress events are handled; the network is cast to WiFiNetwork on that
            // basis.
            if(event.getNetworkType() == EnumOMNetworkType.WIFI)
            {
                EnumConnectionStatus status = event.getStatus();
                EnumConnectionMode connectionMode = event.getConnectionMode();
                WiFiNetwork network = (WiFiNetwork) event.getNetwork();
                // The skip-list check covers every status, so a listed code also suppresses the
                // CONNECTED branch's maintenance and upload.
                if (!shouldCollectLogs(event.getStatusCode())) {
                    Log.i(TAG, "Error Code ", event.getStatusCode(), " present in the skip list of GlobalCMPolicy.Not generating logs");
                } else {
                    switch (status) {

                        case LOGIN_FAILED:
                        case AMION_FAILED:
                        case PRE_AUTH_RESULT_ACTION:
                        case SERVICE_CHECK_EXCEPTION:
                            // Any status other than CONNECTED drops a pending battery-triggered
                            // upload.
                            unregisterBatteryUpdateReceiver();
                            collectLogs(event, network);
                            break;

                        case LOGIN_SUCCESS:
                            unregisterBatteryUpdateReceiver();
                            // Collects only when the extras are LoginFailedExtras with at least
                            // one failover error; a plain success collects nothing.
                            if (event.getExtras() != null && event.getExtras() instanceof LoginFailedExtras &&
                                    ((LoginFailedExtras) event.getExtras()).getFailoverErrorList().size() > 0)
                                collectLogs(event, network);
                            break;

                        case IP_CONFIG_FAILED:
                        case ASSOCIATION_FAILED:
                        case CONNECTION_FAILED:
                            unregisterBatteryUpdateReceiver();
                            // Failures from other connection modes are not collected.
                            if (isClientInitiatedConnection(connectionMode)) {
                                collectLogs(event, network);
                            }
                            break;

                        case CONNECTED:
                        {
                            // Maintenance runs on every connection, before and independent of the
                            // upload decision.
                            JsonLogCollector.getInstance(mContext).performMaintenance();

                            // Skip upload on iPass identified networks unless they are open access
                            if (!network.isIpassIdentifiedNetwork() || OAAUtil.isOpenAccess(network.getCurrentAuthRecord()))
                            {
                                int uploadType = getUploadType();
                                // With no upload allowed now, a battery receiver is left
                                // subscribed so a later charging event retries the upload.
                                if (uploadType == JsonLogConstants.UPLOAD_NONE)
                                    registerBatteryUpdateReceiver();
                                else {
                                    unregisterBatteryUpdateReceiver();
                                    mLogUploader.uploadLogs(uploadType);
                                }
                            }
                        }
                        break;

                        default:
                            unregisterBatteryUpdateReceiver();
                            break;
                    }
                }
            }
        }

        private void collectLogs (OMConnectionProgressEvent event, WiFiNetwork network) {
            // Collects only for networks the WiFiNetwork reports as identified, or for the error
            // codes in isFalsePositiveError; otherwise does nothing.
            if (network.isIpassIdentifiedNetwork() || isFalsePositiveError(event.getStatusCode())) {
                Log.collectLog(network.getSSID(), network.getBSSID(), event.getAccumulator(), event.getStatus(),
                        event.getStatusCode());
            }

        }
        private boolean isClientInitiatedConnection(EnumConnectionMode connectionMode) {
            // True only for user-started and automatic connections.
            return (connectionMode == EnumConnectionMode.USER_CONN ||
                    connectionMode == EnumConnectionMode.AUTO_CONN);
        }

        /**
         * Error codes for which logs are collected even on networks not identified by iPass
         */
        private boolean isFalsePositiveError(int errorCode) {
            // Exactly these four codes qualify; any other code on an unidentified network yields
            // no collection.
            return errorCode == ErrorCode.GIS_LOCATION_NOT_GIS_CAPABLE
                    || errorCode == ErrorCode.GIS_SERVER_DISABLED
                    || errorCode == ErrorCode.GIS_NO_LOGIN_URL
                    || errorCode == ErrorCode.DS_LOGIN_FAILED;
        }
    }

}
