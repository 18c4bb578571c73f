/*
 * Acts as the single per-process connection manager that sits between the lower connection state
 * machine and network service and the SDK-facing listeners and connect or disconnect calls.
 * Event-bus notifications for connection progress, scan results, Wi-Fi radio state and RSSI are
 * caught by inner receivers, wrapped in private event objects and passed to postEvent. onEvent
 * then routes them to handlers that update the cached state and post to registered listeners, each
 * on its own Handler or the main-thread one. Full setup waits for a successful provision callback,
 * which creates the controller and the environment monitor, and suspend and resume calls take
 * parts of that chain down and back up. Connect requests either go straight to the state machine
 * (user connect, preferred networks) or first pass connected, connecting-phase and
 * active-interface checks, and each outcome is broadcast as a no-connect reason together with the
 * processed network collection.
 */
package com.fendatro.smartconnect.connection;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.ISMCRating;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.SMCRatingManager;
import com.fendatro.smartconnect.connection.speedtest.SMCLatencyTestStats;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTest;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.fendatro.smartconnect.controller.SMCController;
import com.sollevel.R;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.ConnectionManagerSM.Action;
import com.sollevel.conn.INetworkSorter;
import com.sollevel.conn.extras.WifiConnectedExtras;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.wlan.OMWifiInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.database.WifiNetworkHelper;
import com.sollevel.demeter.NoConnectReasonConstant;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMAvailableNetworksEvent.EnumUpdateType;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMMinThemisRankingChangedEvent;
import com.sollevel.events.OMNetworksProcessedEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanRequestEvent;
import com.sollevel.events.wifi.OMWiFiRssiEvent;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.networksvc.ActiveNetworkInfo;
import com.sollevel.networksvc.NetworkCollection;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.osplugin.location.LocationUtil;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.receiver.ProvisionReceiver;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Runs on its own named thread from the base class; the receivers below hand work to it through
 * postEvent, and the INetworkSorter methods let other code reorder Wi-Fi lists against
 * mSortedNetworkList.
 */
public class SMCConnectionManager extends iPassHandlerThread
        implements ISMCConnectionManager, ProvisionReceiver.Callback, INetworkSorter {

    private static final String TAG = "SMCConnectionManager";

    /**
     * Created lazily by getInstance. The first Context passed is the one kept, and later calls
     * ignore theirs.
     */
    private static SMCConnectionManager mInstance = null;

    private Context mContext = null;
    private Handler mUiThreadHandler = null;
    private ProvisionReceiver mProvisionReceiver = null;
    private ConnectionManagerSM mConnectionManagerSM;
    private NetworkService mNetworkService;
    private SMCEnvironmentMonitor mSMCEnvironmentMonitor;
    private SMCNetworkProcessor mSMCNetworkProcessor;
    private SMCController mSMCController;
    /**
     * The four event-bus receivers are created along with the instance, so the same objects can be
     * passed to subscribe in registerListeners and to unsubscribe in unregisterListeners.
     */
    private ConnectionProgressListener mConnectionProgressListener = new ConnectionProgressListener();
    private AvailableNetworksReceiver mAvailableNetworksReceiver = new AvailableNetworksReceiver();
    private WiFiStateChangedReceiver mWiFiStateChangedReceiver = new WiFiStateChangedReceiver();
    private RssiChangedReceiver mRssiChangedReceiver = new RssiChangedReceiver();

    /**
     * The cached status fields start at -1 or null, meaning no update has been seen yet.
     * updateCurrentStatus rewrites them, and getConnectionState and getReachabilityState report
     * them.
     */
    private int mCurrentConnectionState = -1;
    private int mCurrentErrorCode = -1;
    private int mCurrentConnectionMode = -1;
    private Object mCurrentExtras = null;
    /**
     * Rebuilt in place on every scan result; getNetworks and the networks listeners receive
     * clone() of it, never this instance.
     */
    private SMCNetworkList mCurrentNetworkList = new SMCNetworkList();
    /**
     * Set by updateCurrentStatus and getActiveNetwork, and cleared to null once a DISCONNECTED
     * status has been handled.
     */
    private SMCNetwork mCurrentActiveNetwork = null;
    private int mCurrentWifiState = -1;

    /**
     * Consulted by getSortedNetworks and getNetwork. While it is null both return their input
     * unchanged; otherwise its list is read under mSyncLock.
     */
    private SMCNetworkList mSortedNetworkList = null;
    private final Object mSyncLock = new Object();

    /**
     * Each listener map ties a callback to the Handler its calls are posted on, and a null Handler
     * means the main-thread handler. LinkedHashMap notifies in registration order, and registering
     * the same listener again only replaces its Handler without adding a second entry. Every read
     * and write locks on the map itself.
     */
    private final LinkedHashMap<ISMCConnectionAvailableListener, Handler> mConnectionAvailableListeners
            = new LinkedHashMap<>();
    private final LinkedHashMap<ISMCConnectionListener, Handler> mConnectionStatusListeners
            = new LinkedHashMap<>();
    private final LinkedHashMap<ISMCNetworksListener, Handler> mNetworksListeners
            = new LinkedHashMap<>();
    private final LinkedHashMap<ISMCWifiStateListener, Handler> mWifiStateListeners
            = new LinkedHashMap<>();
    private final LinkedHashMap<ISMCSignalLevelListener, Handler> mSignalLevelListeners
            = new LinkedHashMap<>();
    private final LinkedHashMap<ISMCConnectionQualityListener, Handler> mConnectionQualityListeners
            = new LinkedHashMap<>();

    /**
     * True while the app is suspended. It blocks the post-provision setup in onProvisionCallback
     * and makes the teardown in onSuspendState run once per suspension.
     */
    private boolean mIsSuspendedState = false;

    /**
     * Mode of the last connection started through connect or
     * checkActiveInterfaceAndProceedConnection; getConnectMode returns it, and it starts as
     * UNINITIALIZED.
     */
    private EnumConnectionMode mEnumConnectionMode = EnumConnectionMode.UNINITIALIZED;

    /**
     * Starts the worker thread first, then reads the suspended flag from stored preferences, wires
     * the provision receiver and the speed-test subscription, and subscribes the four event
     * receivers last, so none of them can post work before the context, handler and state machine
     * references are set.
     */
    private SMCConnectionManager(Context ctx) {
        super("SMCConnectionManager");

        super.start();

        setEventLoggingEnabled(false);

        mContext = ctx;
        // Listener callbacks registered without a Handler of their own are posted through this
        // main-looper handler.
        mUiThreadHandler = new Handler(mContext.getMainLooper());
        mConnectionManagerSM = ConnectionManagerSM.getInstance(mContext);
        mNetworkService = NetworkService.getInstance(mContext);

        // Activation state 3 means the app is suspended
        if (ApplicationPrefs.getInstance(mContext).getAppActivatedState() == 3) {
            mIsSuspendedState = true;
        }

        // The network processor exists from construction, so onSuspendState, disconnect and
        // registerNetworkProcessor can reach it before any provision; the controller and the
        // environment monitor stay null until provisioning succeeds.
        mSMCNetworkProcessor = new SMCNetworkProcessor(mContext, this);
        mProvisionReceiver = new ProvisionReceiver();
        mProvisionReceiver.register(this);

        // Speed-test results are subscribed here rather than in registerListeners, so
        // unregisterListeners leaves this receiver subscribed.
        EventCenter.getInstance().subscribe(
                OMSpeedTestCompleteEvent.class, new SpeedTestCompleteReceiver());

        registerListeners();
    }

    /**
     * The first call builds the instance, which also starts its thread and subscribes its
     * receivers; later calls return that same instance.
     */
    public static SMCConnectionManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new SMCConnectionManager(ctx);
        }

        return mInstance;
    }

    /**
     * Only a completed and successful provision matters. Any other state or result, or a suspended
     * app, leaves the manager without a controller or environment monitor. On success it
     * optionally re-saves non-broadcast networks, builds the controller and a new environment
     * monitor, notifies the processor, registers the monitor with the state machine for QoE and
     * connection-switch handling, and then loads the current connection without notifying status
     * listeners.
     */
    @Override
    public void onProvisionCallback(OMProvisionEvent provisionEvent) {

        ProvisionManager.ProvisionOperationState operationState =
                provisionEvent.getOperationState();
        ProvisionManager.ProvisionResult result = provisionEvent.getResult();

        if (operationState == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED
                && result == ProvisionManager.ProvisionResult.SUCCESS) {
            //Initialize connection manager only if app is not suspended
            if (!mIsSuspendedState) {

                //Save Non-broadcast networks
                if (mContext.getResources().getBoolean(R.bool.save_nb_networks)) {
                    // Runs before the controller and the monitor exist, and only when the boolean
                    // resource enables it.
                    saveNBNetworks();
                }

                mSMCController = SMCController.getInstance(mContext, this);
                // A fresh monitor is built on every successful provision, and this is also how one
                // returns after onSuspendState has cleared it.
                mSMCEnvironmentMonitor = new SMCEnvironmentMonitor(mContext, this);
                mSMCNetworkProcessor.onProvisioned();
                mConnectionManagerSM.registerQoEHandler(mSMCEnvironmentMonitor);
                mConnectionManagerSM.registerConnectionSwitchHandler(mSMCEnvironmentMonitor);

                //Initialize with current status of connection
                updateCurrentStatus();
            }
        }
    }

    @Override
    public boolean isWifiEnabled() {
        return WifiUtil.getsInstance(mContext).isWifiEnabled();
    }

    /**
     * Asks WifiUtil to start a scan and passes its boolean back; no cached state changes here.
     */
    @Override
    public boolean checkNetworks() {
        return WifiUtil.getsInstance(mContext).startScan();
    }

    /**
     * Pulls the live connection from the network service when Wi-Fi is active, or the mobile data
     * network when MDS reports connected, and feeds it to the full updateCurrentStatus with
     * posting off. If neither applies, or the service returns null, the cached fields keep their
     * old values.
     */
    private void updateCurrentStatus() {

        if (mConnectionManagerSM.isWifiActive()) {

            ActiveNetworkInfo activeNetworkInfo =
                    NetworkService.getInstance(mContext).getActiveNetworkInfo();

            if (activeNetworkInfo != null && activeNetworkInfo.getNetwork() != null) {
                updateCurrentStatus(
                        activeNetworkInfo.getNetwork(),
                        activeNetworkInfo.getNetwork().getConnectionStatus(),
                        activeNetworkInfo.getConnectionMode(),
                        activeNetworkInfo.getStatusCode(),
                        activeNetworkInfo.getExtras(),
                        false);
            }

        } else if (MdsUtil.isMdsConnected(mContext)) {
            MdsNetwork mdsNetwork = NetworkService.getInstance(mContext).getMdsNetwork();
            if (mdsNetwork != null) {
                // The mobile path has no status detail, so it is reported as CONNECTED with
                // UNINITIALIZED mode, status code -1 and no extras.
                updateCurrentStatus(
                        mdsNetwork,
                        EnumConnectionStatus.CONNECTED,
                        EnumConnectionMode.UNINITIALIZED,
                        -1,
                        null,
                        false);
            }
        }
    }

    /**
     * The flag check makes repeat calls do nothing until onResumeState clears it. The processor,
     * state machine and network service are always told, while the controller and monitor are
     * skipped if provisioning never created them.
     */
    public void onSuspendState() {
        if (!mIsSuspendedState) {
            mIsSuspendedState = true;
            mSMCNetworkProcessor.onSuspendState();
            mConnectionManagerSM.onSuspendState();
            mNetworkService.onSuspendState();

            if (mSMCController != null) {
                mSMCController.onSuspendState();
            }

            if (mSMCEnvironmentMonitor != null) {
                mSMCEnvironmentMonitor.onSuspendState();
                // Nulling the monitor makes checkActiveInterfaceAndProceedConnection skip the
                // interface check and makes the speed-test receiver skip forwarding until a new
                // provision builds one.
                mSMCEnvironmentMonitor = null;
            }
        }
    }

    /**
     * Does not recreate the environment monitor or restart the network processor. The monitor
     * comes back with the next successful provision; until then the auto-connect check skips it.
     */
    public void onResumeState() {
        // Clears the flag even if onSuspendState was never called, so the next successful
        // provision callback runs the full setup again.
        mIsSuspendedState = false;
        mConnectionManagerSM.onResumeState();
        mNetworkService.onResumeState();

        if (mSMCController != null) {
            mSMCController.onResumeState();
        }
    }

    @Override
    public synchronized void registerConnectionListener(
            ISMCConnectionAvailableListener connectionListener) throws SMCException {
        registerConnectionListener(connectionListener, null);
    }

    /**
     * A null listener is ignored. A null handler is stored as it is and replaced by the
     * main-thread handler only when posting. The method holds both the instance lock and the map
     * lock.
     */
    @Override
    public synchronized void registerConnectionListener(
            ISMCConnectionAvailableListener connectionListener, Handler handler)
            throws SMCException {
        if (connectionListener != null) {
            synchronized (mConnectionAvailableListeners) {
                mConnectionAvailableListeners.put(connectionListener, handler);
            }
        }
    }

    @Override
    public synchronized void unregisterConnectionListener(
            ISMCConnectionAvailableListener connectionListener) throws SMCException {
        synchronized (mConnectionAvailableListeners) {
            mConnectionAvailableListeners.remove(connectionListener);
        }
    }

    /**
     * The set variants add to the listener map like the register variants and do not replace
     * listeners added earlier.
     */
    @Override
    public void setConnectionStateListener(ISMCConnectionListener connectionListener)
            throws SMCException {
        registerConnectionStatusListener(connectionListener, null);
    }

    @Override
    public void registerConnectionStatusListener(ISMCConnectionListener connectionListener) {
        registerConnectionStatusListener(connectionListener, null);
    }

    @Override
    public void registerConnectionStatusListener(ISMCConnectionListener connectionListener,
                                                 Handler handler) {
        if (connectionListener != null) {
            synchronized (mConnectionStatusListeners) {
                mConnectionStatusListeners.put(connectionListener, handler);
            }
        }
    }

    @Override
    public void setAvailableNetworksListener(ISMCNetworksListener networksListener)
            throws SMCException {
        registerNetworksListener(networksListener, null);
    }

    @Override
    public void registerNetworksListener(ISMCNetworksListener networksListener) {
        registerNetworksListener(networksListener, null);
    }

    @Override
    public void registerNetworksListener(ISMCNetworksListener networksListener,
                                         Handler handler) {
        if (networksListener != null) {
            synchronized (mNetworksListeners) {
                mNetworksListeners.put(networksListener, handler);
            }
        }
    }

    /**
     * Hands the callback straight to SMCNetworkProcessor; nothing is stored in this class.
     */
    @Override
    public void registerNetworkProcessor(ISMCNetworkProcessor networkProcessor) {
        mSMCNetworkProcessor.setISMCNetworksProcessor(networkProcessor);
    }

    @Override
    public void setWifiStateListener(ISMCWifiStateListener wifiStateListener)
            throws SMCException {
        registerWifiStateListener(wifiStateListener, null);
    }

    @Override
    public void registerWifiStateListener(ISMCWifiStateListener wifiStateListener) {
        registerWifiStateListener(wifiStateListener, null);
    }

    @Override
    public void registerWifiStateListener(ISMCWifiStateListener wifiStateListener,
                                          Handler handler) {
        if (wifiStateListener != null) {
            synchronized (mWifiStateListeners) {
                mWifiStateListeners.put(wifiStateListener, handler);
            }
        }
    }

    @Override
    public void setSignalLevelListener(ISMCSignalLevelListener signalLevelListener)
            throws SMCException {
        registerSignalLevelListener(signalLevelListener, null);
    }

    @Override
    public void registerSignalLevelListener(ISMCSignalLevelListener signalLevelListener) {
        registerSignalLevelListener(signalLevelListener, null);
    }

    @Override
    public void registerSignalLevelListener(ISMCSignalLevelListener signalLevelListener,
                                            Handler handler) {
        if (signalLevelListener != null) {
            synchronized (mSignalLevelListeners) {
                mSignalLevelListeners.put(signalLevelListener, handler);
            }
        }
    }

    /**
     * Quality listeners have only this two-argument form; pass null to get callbacks on the main
     * thread.
     */
    @Override
    public void registerConnectionQualityListener(
            ISMCConnectionQualityListener connectionQualityListener, Handler handler) {
        if (connectionQualityListener != null) {
            synchronized (mConnectionQualityListeners) {
                mConnectionQualityListeners.put(connectionQualityListener, handler);
            }
        }
    }

    @Override
    public void removeConnectionListener() {

    }

    @Override
    public void removeConnectionQualityListener(ISMCConnectionQualityListener connectionQualityListener) {
        // Null is ignored, and removing a listener that was never registered leaves the map
        // unchanged.
        if (connectionQualityListener != null) {
            synchronized (mConnectionQualityListeners) {
                mConnectionQualityListeners.remove(connectionQualityListener);
            }
        }
    }

    @Override
    public void removeConnectionListener(ISMCConnectionListener connectionListener) {
        if (connectionListener != null) {
            synchronized (mConnectionStatusListeners) {
                mConnectionStatusListeners.remove(connectionListener);
            }
        }
    }

    @Override
    public void removeNetworksListener() {

    }

    @Override
    public void removeNetworksListener(ISMCNetworksListener networksListener) {
        if (networksListener != null) {
            synchronized (mNetworksListeners) {
                mNetworksListeners.remove(networksListener);
            }
        }
    }

    @Override
    public void removeWifiStateListener() {

    }

    @Override
    public void removeWifiStateListener(ISMCWifiStateListener wifiStateListener) {
        if (wifiStateListener != null) {
            synchronized (mWifiStateListeners) {
                mWifiStateListeners.remove(wifiStateListener);
            }
        }
    }

    @Override
    public void removeSignalLevelListener() {

    }

    @Override
    public void removeSignalLevelListener(ISMCSignalLevelListener signalLevelListener) {
        if (signalLevelListener != null) {
            synchronized (mSignalLevelListeners) {
                mSignalLevelListeners.remove(signalLevelListener);
            }
        }
    }

    @Override
    public void triggerQoECheck() {
        // getActiveNetwork returns clone(), so the managed-QoE flag is set on that returned
        // object, which is the one handed to the controller, not on mCurrentActiveNetwork. Before
        // provisioning the controller is null and only the flag is set.
        SMCNetwork currentNetwork = getActiveNetwork();
        if (currentNetwork != null && (currentNetwork instanceof SMCWiFiNetwork)) {
            SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) currentNetwork;
            smcWiFiNetwork.setManagedQoEFlag(true);
            if (mSMCController != null) {
                mSMCController.triggerQoECheck(smcWiFiNetwork);
            }
        } else {
            Log.i(TAG, new Object[] { "Current network is not WiFi network" });
        }
    }

    public synchronized ISMCRating getSMCRatingManager() {
        // Every call returns a new SMCRatingManager bound to this manager.
        return new SMCRatingManager(mContext, this);
    }

    private void registerListeners() {
        // Subscribes the four receivers whose events are re-posted to this thread;
        // unregisterListeners undoes exactly these four.
        EventCenter eventCenter = EventCenter.getInstance();
        eventCenter.subscribe(OMConnectionProgressEvent.class,
                mConnectionProgressListener);
        eventCenter.subscribe(OMAvailableNetworksEvent.class,
                mAvailableNetworksReceiver);
        eventCenter.subscribe(OMWiFiStateChangeEvent.class,
                mWiFiStateChangedReceiver);
        eventCenter.subscribe(OMWiFiRssiEvent.class,
                mRssiChangedReceiver);
    }

    /**
     * Stops event-bus delivery first, then drops client listeners, then shuts down the thread, so
     * the receivers stop feeding the queue before the thread ends.
     */
    void uninitialize() {
        unregisterListeners();
        removeListeners();
        super.shutdown();
    }

    private void removeListeners() {
        // Clears the status, networks, Wi-Fi state and signal maps; the connection-available and
        // connection-quality maps keep their entries.
        synchronized (mConnectionStatusListeners) {
            mConnectionStatusListeners.clear();
        }
        synchronized (mNetworksListeners) {
            mNetworksListeners.clear();
        }
        synchronized (mWifiStateListeners) {
            mWifiStateListeners.clear();
        }
        synchronized (mSignalLevelListeners) {
            mSignalLevelListeners.clear();
        }
    }

    private void unregisterListeners() {
        EventCenter eventCenter = EventCenter.getInstance();
        eventCenter.unsubscribe(mConnectionProgressListener);
        eventCenter.unsubscribe(mAvailableNetworksReceiver);
        eventCenter.unsubscribe(mWiFiStateChangedReceiver);
        eventCenter.unsubscribe(mRssiChangedReceiver);
    }

    @Override
    protected void onEvent(AbstractEvent event) {
        // Routes each wrapper event posted by the inner receivers to its handler by runtime type,
        // and any other event type is dropped.
        if (event instanceof ConnectionEvent) {
            onConnectionEvent((ConnectionEvent) event);
        } else if (event instanceof AvailableNetworksEvent) {
            onAvailableNetworksEvent((AvailableNetworksEvent) event);
        } else if (event instanceof WiFiStateChangedEvent) {
            onWiFiStateChangedEvent((WiFiStateChangedEvent) event);
        } else if (event instanceof RssiChangedEvent) {
            onRssiChangedEvent((RssiChangedEvent) event);
        }
    }

    private void onConnectionEvent(ConnectionEvent connectionEvent) {
        // Progress events always notify status listeners, unlike the refreshes done at provision
        // time and in getConnectionState.
        updateCurrentStatus(connectionEvent.mNetwork,
                connectionEvent.mConnectionStatus,
                connectionEvent.mConnectionMode,
                connectionEvent.mStatusCode,
                connectionEvent.mExtras,
                true);
    }

    /**
     * Central state update. It wraps the network as mobile or Wi-Fi and maps the library status
     * and mode to SDK codes. When the status maps to a code, it stores the detailed error code and
     * the state and optionally posts them. Availability listeners are then told whenever the
     * stored state is online or disconnected, whatever shouldPostStatus says. A null network
     * returns before any field changes.
     */
    private synchronized void updateCurrentStatus(
            BaseNetwork network, EnumConnectionStatus connStatus,
            EnumConnectionMode connMode, int statusCode, Object extras,
            boolean shouldPostStatus) {

        if (network == null) {
            Log.e(TAG, "Network is null!");
            return;
        }

        // A network that is neither MdsNetwork nor WiFiNetwork leaves mCurrentActiveNetwork as it
        // was, while the codes below are still updated.
        if (network instanceof MdsNetwork) {
            mCurrentActiveNetwork = new SMCMobileNetwork((MdsNetwork) network);
        } else if (network instanceof WiFiNetwork) {
            mCurrentActiveNetwork = new SMCWiFiNetwork((WiFiNetwork) network);
            // The same object as mCurrentActiveNetwork, cast for the SSID repair below.
            SMCWiFiNetwork oldWiFiNetwork = (SMCWiFiNetwork) mCurrentActiveNetwork;
            // From Android P the reported SSID can be empty or WifiManager.UNKNOWN_SSID. With fine
            // location permission, the SSID and BSSID are re-read from the current connection
            // info, written to both the wrapper and the library network, and the state machine
            // assesses that network again. Without the permission an empty SSID becomes
            // UNKNOWN_SSID.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    (StringUtil.isNullOrEmpty(oldWiFiNetwork.getSsid())||
                            oldWiFiNetwork.getSsid().equals(WifiManager.UNKNOWN_SSID))){
                if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    ConnectionManagerSM cmSM = ConnectionManagerSM.getInstance(mContext);
                    OMWifiInfo wifiInfo = cmSM.getWifiConnectionInfo();
                    // With no connection info available, the SSID stays as it came in.
                    if (wifiInfo != null) {
                        String bssid = wifiInfo.getBssid();
                        String ssid = wifiInfo.getSSID();
                        oldWiFiNetwork.setBssid(bssid);
                        // stripSsidQuotes removes any surrounding quotes so that both objects hold
                        // the unquoted form.
                        oldWiFiNetwork.setSsid(WiFiNetwork.stripSsidQuotes(ssid));
                        ((WiFiNetwork) network).setSsid(WiFiNetwork.stripSsidQuotes(ssid));
                        ((WiFiNetwork) network).setBssid(bssid);
                        cmSM.assessNetwork((WiFiNetwork)network);
                    }
                }else{
                    oldWiFiNetwork.setSsid(WifiManager.UNKNOWN_SSID);
                }
            }
        }

        // getConnectionStatusCode gives -1 for a status with no SDK mapping. In that case the
        // state, the error code and the status post are skipped, but the mode and extras are still
        // replaced.
        int connectionStatusCode = SMCConnectionUtil.getConnectionStatusCode(connStatus);
        mCurrentConnectionMode = SMCConnectionUtil.getConnectionMode(connMode);
        mCurrentExtras = extras;

        // Listeners receive this clone. For example, the CONNECTED timestamp below is written on
        // it only, so mCurrentActiveNetwork does not carry it.
        SMCNetwork networkClone = getNetworkClone(mCurrentActiveNetwork);

        if (connectionStatusCode != -1) {
            mCurrentErrorCode = SMCConnectionUtil.getDetailedErrorCode(connectionStatusCode,
                    statusCode, mCurrentExtras);
            mCurrentConnectionState = connectionStatusCode;

            if (mCurrentConnectionState == SMCStatusCode.ConnectionStatusCode.CONNECTED
                    && (networkClone instanceof SMCWiFiNetwork)) {
                ((SMCWiFiNetwork) networkClone).setConnectionTimeStamp(System.currentTimeMillis());
            }

            // Stays 0 unless the extras are WifiConnectedExtras, in which case their QoE action
            // code is passed on.
            int qoeActionCode = 0;
            if (mCurrentExtras != null
                    && mCurrentExtras instanceof WifiConnectedExtras) {
                WifiConnectedExtras connectedExtras = (WifiConnectedExtras) mCurrentExtras;
                qoeActionCode = connectedExtras.getQoeActionCode();
            }

            if (shouldPostStatus) {
                postConnectionStatus(mCurrentConnectionState, mCurrentErrorCode,
                        networkClone, mCurrentConnectionMode, qoeActionCode, mCurrentExtras);
            }
        }

        // Uses the stored state, which may be left over from an earlier update when this one had
        // no mapped code. Example: a refresh from getConnectionState while online posts
        // onConnection(true, clone) even though status listeners are not told.
        if (SMCConnectionUtil.isOnline(mCurrentConnectionState)
                || SMCConnectionUtil.isDisconnected(mCurrentConnectionState)) {
            postConnectionAvailable(SMCConnectionUtil.isOnline(mCurrentConnectionState),
                    networkClone);
        }

        // Cleared only after both posts, so listeners still receive the network that just dropped.
        if (connStatus == EnumConnectionStatus.DISCONNECTED) {
            mCurrentActiveNetwork = null;
        }
    }

    /**
     * The parameters are copied into final locals because the anonymous Runnable may only capture
     * final or effectively final variables; each callback then runs later with the values of this
     * update.
     */
    private void postConnectionStatus(int connectionState, int connectionStatus,
                                      SMCNetwork currentNetwork, int connectionMode, int qoeActionCode, Object extras) {

        Log.i(TAG, new Object[] {"Connection status update : ConnectionState = ", connectionState,
                " ConnectionStatusCode = ", connectionStatus,
                " CurrentNetwork = ", currentNetwork == null ? "" : currentNetwork.toString(),
                " ConnectionMode = ", connectionMode});

        // The lock is held only while posting. Each callback runs later from its handler's queue,
        // after the lock has been released.
        synchronized (mConnectionStatusListeners) {
            for (final ISMCConnectionListener listener : mConnectionStatusListeners.keySet()) {

                Handler listenerClientHandler = mConnectionStatusListeners.get(listener);
                if (listenerClientHandler == null) {
                    listenerClientHandler = mUiThreadHandler;
                }

                final int finalConnectionState = connectionState;
                final int finalConnectionStatus = connectionStatus;
                final int finalConnectionMode = connectionMode;
                final SMCNetwork finalNetwork = currentNetwork;
                final int finalQoeActionCode = qoeActionCode;
                final Object finalExtras = extras;
                listenerClientHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnectionStatusChanged(finalConnectionState,
                                finalConnectionStatus, finalNetwork, finalConnectionMode, finalQoeActionCode, finalExtras);
                    }
                });
            }
        }
    }

    private void postConnectionAvailable(final boolean connectionAvailable,
                                         final SMCNetwork network) {

        // The network may be null when there is no active network, and the log then shows an empty
        // string.
        Log.i(TAG,
              new Object[] { String.format("Connection Available = %s, Network = %s",
                                            connectionAvailable, network == null ? "" : network.toString())});

        synchronized (mConnectionAvailableListeners) {
            for (final ISMCConnectionAvailableListener listener : mConnectionAvailableListeners.keySet()) {
                Handler listenerClientHandler = mConnectionAvailableListeners.get(listener);
                if (listenerClientHandler == null) {
                    listenerClientHandler = mUiThreadHandler;
                }

                listenerClientHandler.post(new Runnable() {
                    @Override
                    public void run() {
                       listener.onConnection(connectionAvailable, network);
                    }
                });
            }
        }
    }

    /**
     * Posts full speed-test stats to every quality listener. The latency overload below does the
     * same, and the static type of the argument decides which listener method is called.
     */
    void postConnectionQualityResult(final SMCSpeedTestStats smcSpeedTestStats) {
        synchronized (mConnectionQualityListeners) {
            for (final ISMCConnectionQualityListener listener : mConnectionQualityListeners.keySet()) {
                Handler listenerClientHandler = mConnectionQualityListeners.get(listener);
                if (listenerClientHandler == null) {
                    listenerClientHandler = mUiThreadHandler;
                }

                listenerClientHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnectionQualityUpdate(smcSpeedTestStats);
                    }
                });
            }
        }
    }

    void  postConnectionQualityResult(final SMCLatencyTestStats smcLatencyTestStats) {
        synchronized (mConnectionQualityListeners) {
            for (final ISMCConnectionQualityListener listener : mConnectionQualityListeners.keySet()) {
                Handler listenerClientHandler = mConnectionQualityListeners.get(listener);
                if (listenerClientHandler == null) {
                    listenerClientHandler = mUiThreadHandler;
                }

                listenerClientHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnectionQualityUpdate(smcLatencyTestStats);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the cached list from a scan snapshot: the active network, wrapped or null; every
     * non-null cold network, wrapped as SMCWiFiNetwork; and, on API 23 and up, an error code when
     * location permission is missing or, if it is granted, when no location provider is enabled.
     * Permission is checked first, so when both problems exist the list reports
     * LOCATION_PERMISSION_NOT_AVAILABLE.
     */
    private void onAvailableNetworksEvent(AvailableNetworksEvent availNetworksEvent) {

        mCurrentNetworkList.clearNetworks();

        ActiveNetworkInfo activeNetworkInfo = availNetworksEvent.mNetworkCollection.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            WiFiNetwork network = activeNetworkInfo.getNetwork();
            // The active info can hold a null network, and that is stored as no active network as
            // well.
            SMCWiFiNetwork smcWiFiNetwork = network == null ? null : new SMCWiFiNetwork(network);
            mCurrentNetworkList.setActiveNetwork(smcWiFiNetwork);
        } else {
            mCurrentNetworkList.setActiveNetwork(null);
        }

        ArrayList<WiFiNetwork> coldNetworks = availNetworksEvent.mNetworkCollection.getColdNetworks();
        ArrayList<SMCWiFiNetwork> smcColdNetworks = new ArrayList<>();
        // A null cold list gives an empty network list rather than a null one.
        if (coldNetworks != null) {
            for (WiFiNetwork coldNetwork : coldNetworks) {
                if(coldNetwork != null) {
                    smcColdNetworks.add(new SMCWiFiNetwork(coldNetwork));
                }
            }
        }
        mCurrentNetworkList.setNetworkList(smcColdNetworks);

        if (DeviceInfo.getAndroidSdkVersion() >= 23) {
            if (!RuntimePermissionHelper.getInstance(mContext).hasLocationPermission()) {
                mCurrentNetworkList.setErrorCode(SMCStatusCode.ScanResultErrorCode.LOCATION_PERMISSION_NOT_AVAILABLE);
            } else if (!LocationUtil.isAnyProviderEnabled(mContext)) {
                mCurrentNetworkList.setErrorCode(SMCStatusCode.ScanResultErrorCode.LOCATION_DISABLED);
            }
        }

        // Listeners get clone() of the cached list, so the next scan can rebuild the cache while
        // they read theirs.
        postNetworksAvailable(mCurrentNetworkList.clone(),
                SMCConnectionUtil.getScanUpdateType(availNetworksEvent.mUpdateType));
    }

    private void postNetworksAvailable(final SMCNetworkList smcNetworkList,
                                       int currentUpdateType) {

        synchronized (mNetworksListeners) {
            for (final ISMCNetworksListener listener : mNetworksListeners.keySet()) {

                Handler listenerClientHandler = mNetworksListeners.get(listener);
                if (listenerClientHandler == null) {
                    listenerClientHandler = mUiThreadHandler;
                }

                final int finalCurrentUpdateType = currentUpdateType;
                listenerClientHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworksAvailable(smcNetworkList, finalCurrentUpdateType);
                    }
                });
            }
        }
    }

    private void onWiFiStateChangedEvent(WiFiStateChangedEvent wiFiStateChangedEvent) {

        // Stores the new radio state, logs it in readable form and posts it to each Wi-Fi state
        // listener.
        mCurrentWifiState = wiFiStateChangedEvent.mCurrentState;

        Log.i(TAG, new Object[] { String.format("Wifi State Change update : CurrentWifiState = %s",
                                         SMCConnectionUtil.getHumanReadableWifiState(mCurrentWifiState))});

        synchronized (mWifiStateListeners) {
            for (final ISMCWifiStateListener listener : mWifiStateListeners.keySet()) {

                Handler listenerClientHandler = mWifiStateListeners.get(listener);
                if (listenerClientHandler == null) {
                    listenerClientHandler = mUiThreadHandler;
                }

                listenerClientHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWiFiRadioStateChanged(mCurrentWifiState);
                    }
                });
            }
        }
    }

    private void onRssiChangedEvent(RssiChangedEvent rssiChangedEvent) {

        int rssi = rssiChangedEvent.mRssi;
        // Converts the raw RSSI to a signal level once through the state machine, then posts that
        // same level to every signal listener.
        final int signalLevel = mConnectionManagerSM.getSignalLevel(rssi);

        synchronized (mSignalLevelListeners) {
            for (final ISMCSignalLevelListener listener : mSignalLevelListeners.keySet()) {

                Handler listenerClientHandler = mSignalLevelListeners.get(listener);
                if (listenerClientHandler == null) {
                    listenerClientHandler = mUiThreadHandler;
                }

                listenerClientHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSignalLevelChanged(signalLevel);
                    }
                });
            }
        }
    }

    /**
     * Returns clone() as the concrete type for Wi-Fi and mobile networks; null, or any other
     * SMCNetwork subtype, gives null.
     */
    private SMCNetwork getNetworkClone(SMCNetwork smcNetwork) {
        if (smcNetwork != null) {
            if (smcNetwork instanceof SMCWiFiNetwork) {
                return ((SMCWiFiNetwork) smcNetwork).clone();
            } else if (smcNetwork instanceof SMCMobileNetwork){
                return ((SMCMobileNetwork) smcNetwork).clone();
            }
        }

        return null;
    }

    /**
     * Reorders the given list by mSortedNetworkList through SMCConnectionUtil; with no sorted list
     * the input list object itself is returned.
     */
    @Override
    public List<WiFiNetwork> getSortedNetworks(List<WiFiNetwork> networkList) {
        if (mSortedNetworkList == null) {
            return networkList;
        }

        synchronized (mSyncLock) {
            List<WiFiNetwork> sortedNetworkList =
                    SMCConnectionUtil.getWifiNetworks(mSortedNetworkList.getNetworkList(), networkList);
            return sortedNetworkList;
        }
    }

    /**
     * Looks the network up in mSortedNetworkList through SMCConnectionUtil; with no sorted list
     * the argument is returned as it is.
     */
    @Override
    public WiFiNetwork getNetwork(WiFiNetwork network) {
        if (mSortedNetworkList == null) {
            return network;
        }

        synchronized (mSyncLock) {
            WiFiNetwork sortedWiFiNetwork =
                    SMCConnectionUtil.getWiFiNetwork(mSortedNetworkList.getNetworkList(), network);
            return sortedWiFiNetwork;
        }
    }

    /**
     * Set to USER_CONN by connect and to the given mode by
     * checkActiveInterfaceAndProceedConnection.
     */
    EnumConnectionMode getConnectMode() {
        return mEnumConnectionMode;
    }

    @Override
    public boolean hasSavedWifiConfigurations(String ssid, String security) {
        // True when the state machine finds a saved configuration for this SSID and security pair.
        return mConnectionManagerSM.findWifiConfiguration(ssid, security) != null;
    }

    /**
     * Treats both an active Wi-Fi link and the state machine's pre-connect phase as busy.
     * checkEnvironmentAndProceedConnection tests isWiFiConnected first, so a connected link
     * reports ALREADY_CONNECT rather than this case.
     */
    boolean isConnectingPhase() {
        return mConnectionManagerSM.isWifiActive()
                || mConnectionManagerSM.isPreConnectPhase();
    }

    boolean isWiFiConnected() {
        return mConnectionManagerSM.isWifiConnected();
    }

    /**
     * Initiate connection only if the active interface is free
     */
    synchronized boolean checkActiveInterfaceAndProceedConnection(EnumConnectionMode connectMode,
                                                                  WiFiNetwork wiFiNetwork) {
        // With no environment monitor, before provisioning or after a suspend, the interface check
        // is skipped and the connection goes ahead. When the monitor reports the interface busy,
        // the reason is recorded on the network and broadcast, and nothing is started.
        if (mSMCEnvironmentMonitor != null && !mSMCEnvironmentMonitor.checkActiveInterfaceFreeOrNot()) {
            Log.i(TAG, new Object[] { "Active interface in use, will not auto-connect now" });
            wiFiNetwork.setNoConnectReason(NoConnectReasonConstant.INTERFACE_ACTIVE);
            reportNetworks(NoConnectReasonConstant.INTERFACE_ACTIVE);
            return false;
        }
        // The mode and the GOING_FOR_CONNECTION report are set before the state machine is called,
        // so both hold even when initiateConnection returns false.
        mEnumConnectionMode = connectMode;
        reportNetworks(NoConnectReasonConstant.GOING_FOR_CONNECTION);
        Log.i(TAG, new Object[] {String.format("InitiateConnection to network %s", wiFiNetwork.getSSID()) });
        return mConnectionManagerSM.initiateConnection(connectMode, wiFiNetwork);
    }

    /**
     * Initiate connection only after environment check is performed
     */
    synchronized boolean checkEnvironmentAndProceedConnection(EnumConnectionMode connectMode,
                                                              WiFiNetwork wiFiNetwork) {

        // The checks run in order: connected, then connecting phase, then the active interface.
        // The first that fails decides the reported reason and returns false.
        if (isWiFiConnected()) {
            Log.d(TAG, new Object[] { "Already connected, connection to this network can't be initiated" });
            reportNetworks(NoConnectReasonConstant.ALREADY_CONNECT);
            return false;
        } else if (isConnectingPhase()) {
            Log.d(TAG, new Object[] { "In connecting phase, connection to this network can't be initiated" });
            // A connection already in progress is also reported with the GOING_FOR_CONNECTION
            // reason.
            reportNetworks(NoConnectReasonConstant.GOING_FOR_CONNECTION);
            return false;
        }
        return checkActiveInterfaceAndProceedConnection(connectMode, wiFiNetwork);
    }

    @Override
    public synchronized boolean connect(SMCWiFiNetwork smcWiFiNetwork) throws SMCException {
        if (smcWiFiNetwork == null) {
            Log.e(TAG, "Cannot connect to null network!");
            return false;
        }

        Log.i(TAG, new Object[] {"Connect called for " + smcWiFiNetwork.toString()});

        WiFiNetwork wiFiNetwork = mNetworkService.getNetwork(
                smcWiFiNetwork.getSsid(), smcWiFiNetwork.getSecurity());
        // A null credential keeps whatever credential the library network already has.
        if(smcWiFiNetwork.getCredential() != null) {
            wiFiNetwork.setSMCCredential(smcWiFiNetwork.getCredential());
        }

        mEnumConnectionMode = EnumConnectionMode.USER_CONN;
        reportNetworks(NoConnectReasonConstant.GOING_FOR_CONNECTION);
        //This API will not go through Environment Monitor
        if (mSMCNetworkProcessor != null) {
            mSMCNetworkProcessor.suspendAutoConnect(true);
        }

        wiFiNetwork.setManagedQoEFlag(false);

        return mConnectionManagerSM.initiateConnection(EnumConnectionMode.USER_CONN, wiFiNetwork);
    }

    @Override
    public synchronized boolean onNetworkAssessmentCompleted(SMCWiFiNetwork smcWiFiNetwork) throws SMCException {

        if (ApplicationPrefs.getInstance(mContext).getAppActivatedState() != 2) {
            Log.e(TAG, "SDK is not activated, activate the SDK before making connection");
            throw new SMCException("SDK is not activated");
        }

        if (smcWiFiNetwork == null) {
            Log.w(TAG, "Cannot connect to null network!");
            return false;
        }

        Log.i(TAG, new Object[] {"Connect called : onNetworkAssessmentCompleted. Network = " + smcWiFiNetwork.toString()});

        WiFiNetwork wiFiNetwork = mNetworkService.getNetwork(
                smcWiFiNetwork.getSsid(), smcWiFiNetwork.getSecurity());
        if (smcWiFiNetwork.getCredential() != null) {
            wiFiNetwork.setSMCCredential(smcWiFiNetwork.getCredential());
        }
        wiFiNetwork.setManagedQoEFlag(smcWiFiNetwork.getManagedQoEFlag());

        if (smcWiFiNetwork.getPreferredFlag()) {
            //Connect immediately to preferred network
            reportNetworks(NoConnectReasonConstant.GOING_FOR_CONNECTION);
            Log.i(TAG, new Object[] { "Initiate Connection to preferred network without going through environment check" });
            return mConnectionManagerSM.initiateConnection(EnumConnectionMode.AUTO_CONN, wiFiNetwork);
        }
        return checkEnvironmentAndProceedConnection(EnumConnectionMode.AUTO_CONN, wiFiNetwork);
    }

    @Override
    public synchronized boolean disconnect(SMCWiFiNetwork smcWiFiNetwork) throws SMCException {
        // The network argument is only null-checked and logged; the state machine disconnects with
        // DISABLE, false and 1, and the result is true whenever the argument is not null.
        boolean isDisconnected = true;

        if (smcWiFiNetwork == null) {
            Log.e(TAG, "Cannot disconnect from null network!");
            return false;
        }

        // Auto-connect is suspended before the state machine disconnects, as in connect.
        mSMCNetworkProcessor.suspendAutoConnect(true);

        Log.i(TAG, new Object[] { "Disconnect called for " + smcWiFiNetwork.toString() });
        mConnectionManagerSM.disconnect(Action.DISABLE, false, Integer.valueOf(1));

        return isDisconnected;
    }

    /*Used for suspend scenarios*/
    public synchronized boolean disconnect(SMCWiFiNetwork smcWiFiNetwork, boolean isSuspendDisconnect, Object extra) throws SMCException {
        // Disconnects with Action.SUSPEND and passes isSuspendDisconnect and extra through.
        // Auto-connect is suspended only when this is not a suspend disconnect, so a disconnect
        // made for app suspension leaves the processor's auto-connect alone.
        if (smcWiFiNetwork == null) {
            Log.e(TAG, "Cannot disconnect from null network!");
            return false;
        }

        if(!isSuspendDisconnect) {
            mSMCNetworkProcessor.suspendAutoConnect(true);
        }

        Log.i(TAG, new Object[]{"Disconnect called form internal " + smcWiFiNetwork.toString()});
        mConnectionManagerSM.disconnect(Action.SUSPEND, isSuspendDisconnect, extra);

        return true;
    }

    /*Used to switch away from the current WiFi network*/
    public synchronized boolean switchNetwork(Action switchAction, Object currentWiFiStatus) throws SMCException {

        // Passes the action and status object to the state machine and returns true whatever the
        // state machine does.
        Log.i(TAG, new Object[]{"Switch from current network called"});
        mConnectionManagerSM.switchNetwork(switchAction, currentWiFiStatus);

        return true;
    }

    @Override
    public synchronized boolean disconnect() throws SMCException {
        // The same DISABLE disconnect as the one-argument form, with no network to check; it
        // returns true.
        boolean isDisconnected = true;
        Log.i(TAG, new Object[] { "Disconnect called" });
        mSMCNetworkProcessor.suspendAutoConnect(true);
        mConnectionManagerSM.disconnect(Action.DISABLE, false, Integer.valueOf(1));

        return isDisconnected;
    }

    public synchronized boolean disconnect(boolean isSuspendDisconnect, Object extra) throws SMCException {
        // Form of the suspend disconnect above that takes no network, with the same rule for
        // suspending auto-connect.
        Log.i(TAG, new Object[] { "Disconnect called" });
        if(!isSuspendDisconnect) {
            mSMCNetworkProcessor.suspendAutoConnect(true);
        }
        mConnectionManagerSM.disconnect(Action.SUSPEND, isSuspendDisconnect, extra);
        return true;
    }

    @Override
    public synchronized SMCConnectionState getConnectionState() {
        // Refreshes the cache from live services before building the snapshot. Because the refresh
        // goes through updateCurrentStatus, availability listeners may be posted as a side effect.
        updateCurrentStatus();

        SMCNetwork activeNetworkClone = null;
        if(mCurrentActiveNetwork != null) {
            activeNetworkClone = mCurrentActiveNetwork.clone();
        }

        SMCConnectionState connectionState = new SMCConnectionState(
                activeNetworkClone,
                mCurrentConnectionState,
                mCurrentConnectionMode,
                mCurrentErrorCode,
                mCurrentExtras);

        Log.d(TAG, new Object[] { String.format("Current Connection state : ActiveNetwork = %s , ConnectionState = %s, ErrorCode = %s",
                connectionState.getActiveNetwork() == null ? "" : connectionState.getActiveNetwork(),
                mCurrentConnectionState,
                mCurrentErrorCode)});

        return connectionState;
    }

    @Override
    public synchronized SMCReachabilityState getReachabilityState() {

        // Uses the cached state without a refresh, so it can lag behind what getConnectionState
        // would report.
        boolean isReachable = SMCConnectionUtil.isOnline(mCurrentConnectionState);
        SMCNetwork activeNetworkClone = null;
        if(mCurrentActiveNetwork != null) {
            activeNetworkClone = mCurrentActiveNetwork.clone();
        }

        SMCReachabilityState reachabilityState = new SMCReachabilityState(activeNetworkClone, isReachable);

        Log.i(TAG, new Object[] { String.format("Current Reachability state : ActiveNetwork = %s , IsReachable = %s",
                reachabilityState.getActiveNetwork() == null ? "" : reachabilityState.getActiveNetwork(),
                isReachable)});

        return reachabilityState;
    }

    @Override
    public synchronized SMCNetworkList getNetworks() {
        return mCurrentNetworkList.clone();
    }

    @Override
    public synchronized void startScanForNetworks() {
        Log.i(TAG, new Object[] { "Network scan initiated!" });

        // Queries the network service's active network before broadcasting an active Wi-Fi scan
        // request event built with 0L.
        NetworkService networkService = NetworkService.getInstance(mContext);
        networkService.getActiveNetwork();

        EventCenter.getInstance().broadcast(new OMActiveWiFiScanRequestEvent(0L));
    }

    @Override
    public synchronized boolean enableWiFi(boolean enable) {
        Log.i(TAG, new Object[] { "EnableWifi called with enable = ", enable });
        return WifiUtil.getsInstance(mContext).enableWiFi(enable);
    }

    @Override
    public synchronized int getWiFiState() {
        // Reads the live state and also updates the cached field that onWiFiStateChangedEvent
        // maintains.
        mCurrentWifiState = WifiUtil.getsInstance(mContext).getWifiState();
        Log.i(TAG, new Object[] { String.format("Current WiFi state = %s (%s)",
                mCurrentWifiState,
                SMCConnectionUtil.getHumanReadableWifiState(mCurrentWifiState))});
        return mCurrentWifiState;
    }

    @Override
    public synchronized boolean enableAutoConnect(boolean enable) {
        Log.i(TAG, new Object[] { String.format("Enable AutoConnect = %s", enable) });
        // Stores the user preference and returns true; isAutoConnectEnabled reads Config instead.
        UserPref.getInstance(mContext).setAutoconnect(enable);
        return true;
    }

    @Override
    public synchronized boolean updateNetworkKey(SMCWiFiNetwork smcWiFiNetwork) {
        if (smcWiFiNetwork == null) {
            Log.e(TAG, "Cannot update null network!");
            return false;
        }

        Log.i(TAG, new Object[] { String.format("Update network key called for : Ssid = %s , Security = %s",
                smcWiFiNetwork.getSsid(),
                smcWiFiNetwork.getSecurity())});
        // An empty SSID or security value returns false before any lookup.
        if (StringUtil.isNullOrEmpty(smcWiFiNetwork.getSsid())
                || StringUtil.isNullOrEmpty(smcWiFiNetwork.getSecurity())) {
            return false;
        }

        WiFiNetwork wiFiNetwork = mNetworkService.getNetwork(
                smcWiFiNetwork.getSsid(), smcWiFiNetwork.getSecurity());
        wiFiNetwork.setPassword(smcWiFiNetwork.getWifiKey());

        boolean updateRet = mConnectionManagerSM.updateNetworkKey(wiFiNetwork);

        Log.i(TAG, new Object[] { "Update network returned " + updateRet });
        return updateRet;
    }

    @Override
    public synchronized boolean deleteNetworkKey(SMCWiFiNetwork smcWiFiNetwork) {
        if (smcWiFiNetwork == null) {
            Log.e(TAG, "Cannot delete null network!");
            return false;
        }

        Log.i(TAG, new Object[] { String.format("Delete network key called for : Ssid = %s , Security = %s",
                smcWiFiNetwork.getSsid(),
                smcWiFiNetwork.getSecurity())});
        if (StringUtil.isNullOrEmpty(smcWiFiNetwork.getSsid())
                || StringUtil.isNullOrEmpty(smcWiFiNetwork.getSecurity())) {
            return false;
        }

        WiFiNetwork wiFiNetwork = mNetworkService.getNetwork(
                smcWiFiNetwork.getSsid(), smcWiFiNetwork.getSecurity());

        boolean delRet = mConnectionManagerSM.delete(wiFiNetwork, true);

        Log.i(TAG, new Object[] { "Delete network key returned " + delRet });
        return delRet;
    }

    @Override
    public synchronized boolean retryConnection(int extra){
        boolean retVal = false;

        Log.i(TAG, new Object[] {"called retryConnection, connectionMode=", extra});
        // A retry is attempted only when the state machine allows one, and the int is mapped to a
        // connection mode first.
        if(mConnectionManagerSM.canRetryConnection()) {
            retVal = mConnectionManagerSM.retryConnection(SMCConnectionUtil.getConnectionMode(extra));
        } else {
            Log.i(TAG, new Object[] { "Cannot retry connection. Retry connection will only work if network is in an Associated state or behind a Walled garden" });
        }
        return retVal;
    }

    @Override
    public boolean canRetryConnection(){
        return mConnectionManagerSM.canRetryConnection();
    }

    @Override
    public synchronized void testConnectivity() {
        mConnectionManagerSM.testConnectivity();
    }

    @Override
    public synchronized boolean getAutoConnectEligibility() {
        // Eligible only when the config both shows auto-connect and allows remembering passwords.
        Config oiConfig = Config.getInstance(mContext);
        boolean showAutoConnectStatus = oiConfig.showAutoConnect();
        boolean savePasswordAllowed = oiConfig.getRememberPassword();
        Log.i(TAG, new Object[] { "showAutoConnect:", showAutoConnectStatus,
                "savePasswordAllowed", savePasswordAllowed });
        return (showAutoConnectStatus && savePasswordAllowed);
    }

    @Override
    public boolean isAutoConnectEnabled() {
        return Config.getInstance(mContext).isAutoConnect();
    }

    @Override
    public SMCNetwork getActiveNetwork() {
        // Wi-Fi takes precedence over mobile data. If the service reports neither, the field is
        // not cleared and the last known network is returned.
        WiFiNetwork wiFiNetwork = mNetworkService.getActiveNetwork();
        if (wiFiNetwork != null) {
            mCurrentActiveNetwork = new SMCWiFiNetwork(wiFiNetwork);
        } else {
            MdsNetwork mdsNetwork = mNetworkService.getMdsNetwork();
            if (mdsNetwork != null) {
                mCurrentActiveNetwork = new SMCMobileNetwork(mdsNetwork);
            }
        }

        return mCurrentActiveNetwork != null ? mCurrentActiveNetwork.clone() : null;
    }

    @Override
    public void setTncAccepted(boolean isTncAccepted) {
        Log.i(TAG, new Object[] { "User has accepted T&C : ", isTncAccepted });
        // Declining disconnects with DISABLE, flag true and no extra, unlike the user disconnect,
        // which passes false and 1.
        if (isTncAccepted) {
            mConnectionManagerSM.setNetworkTCAcceptance();
        } else {
            mConnectionManagerSM.disconnect(Action.DISABLE, true, null);
        }
    }

    @Override
    public synchronized void resetCaptchaPollingTime() {
        ConnectionManagerSM.getInstance(mContext).resetPollTime();
    }

    @Override
    public synchronized void setNetworkConfigStore(ISMCNetworkConfigStore smcNetworkConfigStore) {
        mConnectionManagerSM.setNetworkConfigStore(smcNetworkConfigStore);
    }

    @Override
    public void setMinimumRankingThreshold(int minThemisRankingThreshold) {
        // The preference is written before the change event goes out, so subscribers that read it
        // see the new threshold.
        UserPref.getInstance(mContext).setMinimumRankingThreshold(minThemisRankingThreshold);
        EventCenter.getInstance().broadcast(new OMMinThemisRankingChangedEvent());
    }

    @Override
    public int getMinimumRankingThreshold() {
        return UserPref.getInstance(mContext).getMinimumRankingThreshold();
    }

    /**
     * Takes clone() of the collection when the event arrives and defers all handling to
     * onAvailableNetworksEvent through postEvent.
     */
    private class AvailableNetworksReceiver extends OMEventReceiver<OMAvailableNetworksEvent> {

        @Override
        public void onEvent(OMAvailableNetworksEvent availableNetworksEvent) {
            NetworkCollection networkCollection = availableNetworksEvent.getNetworkList().clone();
            AvailableNetworksEvent event = new AvailableNetworksEvent(
                    availableNetworksEvent.getUpdateType(), networkCollection);
            postEvent(event);
        }


    }

    /**
     * Immutable carrier of one progress update; onConnectionEvent reads every field except the
     * accumulator.
     */
    private class ConnectionEvent extends AbstractEvent {
        final BaseNetwork mNetwork;
        final EnumConnectionStatus mConnectionStatus;
        final EnumConnectionMode mConnectionMode;
        final int mStatusCode;
        final OMAccumulator mAccumulator;
        final Object mExtras;

        ConnectionEvent(EnumConnectionStatus connectionStatus,
                        BaseNetwork network,
                        EnumConnectionMode connectionMode,
                        int statusCode, OMAccumulator accumulator, Object extras) {
            super("ConnectionEvent");
            mConnectionStatus = connectionStatus;
            mNetwork = network;
            mConnectionMode = connectionMode;
            mStatusCode = statusCode;
            mAccumulator = accumulator;
            mExtras = extras;
        }
    }

    /**
     * Copies every field of the progress event into a ConnectionEvent, so handling goes through
     * onEvent rather than running in the publisher's call.
     */
    private class ConnectionProgressListener extends OMEventReceiver<OMConnectionProgressEvent> {

        @Override
        public void onEvent(OMConnectionProgressEvent omConnectionProgressEvent) {
            ConnectionEvent event = new ConnectionEvent(
                    omConnectionProgressEvent.getStatus(),
                    omConnectionProgressEvent.getNetwork(),
                    omConnectionProgressEvent.getConnectionMode(),
                    omConnectionProgressEvent.getStatusCode(),
                    omConnectionProgressEvent.getAccumulator(),
                    omConnectionProgressEvent.getExtras());
            postEvent(event);
        }
    }

    private class AvailableNetworksEvent extends AbstractEvent {
        final EnumUpdateType mUpdateType;
        final NetworkCollection mNetworkCollection;


        AvailableNetworksEvent(EnumUpdateType updateType,
                               NetworkCollection networkCollection) {
            super("AvailableNetworksEvent");
            mUpdateType = updateType;
            mNetworkCollection = networkCollection;
        }
    }

    /**
     * Carries both the previous and the current state, and listeners are given only the current
     * one.
     */
    private class WiFiStateChangedReceiver extends OMEventReceiver<OMWiFiStateChangeEvent> {

        @Override
        public void onEvent(OMWiFiStateChangeEvent omWiFiStateChangeEvent) {
            WiFiStateChangedEvent event = new WiFiStateChangedEvent(
                    omWiFiStateChangeEvent.getPreviousWiFiState(),
                    omWiFiStateChangeEvent.getCurrentWiFiState()
            );
            postEvent(event);
        }
    }

    private class WiFiStateChangedEvent extends AbstractEvent {
        final int mPreviousState;
        final int mCurrentState;

        WiFiStateChangedEvent(int prevState, int currState) {
            super("WiFiStateChangedEvent");
            mPreviousState = prevState;
            mCurrentState = currState;
        }
    }

    /**
     * Wraps only the RSSI value; the conversion to a signal level happens in onRssiChangedEvent.
     */
    private class RssiChangedReceiver extends OMEventReceiver<OMWiFiRssiEvent> {

        @Override
        public void onEvent(OMWiFiRssiEvent omWiFiRssiEvent) {
            RssiChangedEvent event = new RssiChangedEvent(omWiFiRssiEvent.getRssi());
            postEvent(event);
        }
    }

    private class RssiChangedEvent extends AbstractEvent {
        final int mRssi;

        RssiChangedEvent(int rssi) {
            super("RssiChangedEvent");
            mRssi = rssi;
        }
    }

    /**
     * Broadcasts the processor's current network collection, tagged with why a connection was or
     * was not started; every connect decision path calls it.
     */
    void reportNetworks(int noConnectReason) {
        Log.i(TAG, new Object[] {String.format("NoConnectReasonConstant status %d", noConnectReason) });
        OMNetworksProcessedEvent event = new OMNetworksProcessedEvent(
                mSMCNetworkProcessor.getCurrentNetworkCollection(), noConnectReason);


        EventCenter.getInstance().broadcast(event);
    }


    /**
     * Handled directly in onEvent and not re-posted. Only successful tests count. On a mobile
     * network the stats also go to the environment monitor when one exists, and in every
     * successful case they are posted to quality listeners, with latency-only tests cast to
     * SMCLatencyTestStats so that the latency overload is chosen.
     */
    private class SpeedTestCompleteReceiver extends OMEventReceiver<OMSpeedTestCompleteEvent> {

        @Override
        public void onEvent(OMSpeedTestCompleteEvent speedTestCompleteEvent) {

            if (speedTestCompleteEvent != null
                    && speedTestCompleteEvent.getStatusCode() == SMCSpeedTest.TEST_STATUS_SUCCESS) {
                SMCNetwork network = getActiveNetwork();
                if (network != null && network instanceof SMCMobileNetwork) {
                    if (mSMCEnvironmentMonitor != null) {
                        mSMCEnvironmentMonitor.onSuccessfulSpeedTestEvent(speedTestCompleteEvent,
                                (SMCMobileNetwork) network);
                    }
                }
                Log.i(TAG, new Object[] { "Received successful test completed posting Connection Quality Result" });
                if (speedTestCompleteEvent.getTestMode() == ISMCPreferenceProfile.EnumSpeedTestMode.LATENCY_ONLY) {
                    postConnectionQualityResult((SMCLatencyTestStats)speedTestCompleteEvent.getSMCSpeedTestStats());
                } else {
                    postConnectionQualityResult(speedTestCompleteEvent.getSMCSpeedTestStats());
                }
            }
        }
    }

    /**
     * Saves each stored non-broadcast network again with the state machine, converting its stored
     * security value with ipass2AndroidWifiEncryption before looking the network up by SSID. A
     * null list saves nothing.
     */
    private void saveNBNetworks() {
        WifiNetworkHelper wifiNetworkHelper = WifiNetworkHelper.getInstance(mContext);
        List<WifiNetworkHelper.NonBroadcastNetwork> nbNetworkList = wifiNetworkHelper.getNonBroadcastNetworks();

        if (nbNetworkList != null) {
            for (int index = 0; index < nbNetworkList.size(); index++) {
                WifiNetworkHelper.NonBroadcastNetwork nbNetwork = nbNetworkList.get(index);
                String encryption = WiFiNetwork.ipass2AndroidWifiEncryption(nbNetwork.getSecurity());
                WiFiNetwork savedNetwork = mNetworkService.getNetwork(nbNetwork.getSSID(), encryption);
                mConnectionManagerSM.saveNetwork(savedNetwork);
            }
        }
    }

    /**
     * Receives true when the stored state is online and false when disconnected, and the network
     * may be null.
     */
    public interface ISMCConnectionAvailableListener {
        void onConnection(boolean isConnectionAvailable, SMCNetwork smcNetwork);
    }

    /**
     * Receives the SDK state and the detailed error code from SMCConnectionUtil, the network
     * clone, the mode, the QoE action code (0 when there is none) and the raw extras.
     */
    public interface ISMCConnectionListener {
        void onConnectionStatusChanged(int connectionState,
                                       int connectionStatus,
                                       SMCNetwork currentNetwork,
                                       int connectionMode,
                                       int qoeActionCode,
                                       Object extras);
    }

    /**
     * Receives a cloned network list and the SDK update type mapped from the scan event.
     */
    public interface ISMCNetworksListener {
        void onNetworksAvailable(SMCNetworkList networkList, int currentUpdateType);
    }

    /**
     * Passed to SMCNetworkProcessor by registerNetworkProcessor and takes the wrapped Wi-Fi
     * networks.
     */
    public interface ISMCNetworkProcessor {
        boolean onNetworksAvailable(ArrayList<SMCWiFiNetwork> availableSMCWiFiNetworks);
    }

    public interface ISMCWifiStateListener {
        void onWiFiRadioStateChanged(int currentWiFiState);
    }

    /**
     * Receives the level computed by the state machine's getSignalLevel from the RSSI.
     */
    public interface ISMCSignalLevelListener {
        void onSignalLevelChanged(int signalLevel);
    }

    /**
     * Speed-test results arrive through the first overload and latency-only results through the
     * second.
     */
    public interface ISMCConnectionQualityListener {

        void onConnectionQualityUpdate(SMCSpeedTestStats smcSpeedTestStats);
        void onConnectionQualityUpdate(SMCLatencyTestStats latencyTestStats);
    }
}
