/*
 * Watches the active bearer and keeps a cache of QoE results for each cellular network type. The
 * connection manager uses that cache to judge whether a WiFi test beats cellular or meets the
 * profile's thresholds. The active preference profile decides whether connectivity and screen
 * events are subscribed, whether traffic monitors exist for each bearer, which test runs and how
 * long a cached record stays fresh. Connectivity changes and cache expiry arrive as messages on a
 * background handler, which defers them while the screen is off or cellular traffic is seen. One
 * speed or latency test runs at a time, guarded by a flag, and its callback stores a record under
 * the current network type and schedules the next expiry check.
 */
package com.fendatro.smartconnect.connection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.ISMCPreferenceProfile.EnumPreferenceType;
import com.fendatro.smartconnect.ISMCPreferenceProfile.EnumSpeedTestMode;
import com.fendatro.smartconnect.ISMCPreferenceProfileManager;
import com.fendatro.smartconnect.SMCCellularQoERecord;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.SMCQoEParams;
import com.fendatro.smartconnect.connection.speedtest.SMCLatencyTestStats;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTest;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.sollevel.conn.ConnectionManagerSM.EnumQoESCheckStatusCode;
import com.sollevel.conn.ConnectionManagerSM.IConnectionQoEHandler;
import com.sollevel.conn.ConnectionManagerSM.IConnectionSwitchHandler;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMPreferenceProfileChangeEvent;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.ActiveInterfaceMonitorUtil;
import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

/**
 * Serves the connection manager through two interfaces: the QoE handler methods judge a finished
 * WiFi test against the cached cellular record or the profile, and the switch handler cancels any
 * running test.
 */
class SMCEnvironmentMonitor implements IConnectionQoEHandler, IConnectionSwitchHandler {
    private static final String TAG = "SMCEnvironmentMonitor";
    private final SMCConnectionManager mSMCConnectionManager;
    private final Context mContext;
    private ScreenEventListener mScreenEventListener;
    private ConnectivityChangeReceiver mConnectivityChangeReceiver;
    /**
     * Null when no profile is active or fetching it failed; every decision method then falls back
     * to NONE, no monitors and no tests. The profile-change receiver replaces it on each change
     * event.
     */
    ISMCPreferenceProfile mPreferenceProfile = null;
    /**
     * Set when a test starts and cleared by the test callbacks or by handleMdsDisconnectedEvent.
     * While set, a second test cannot start and checkActiveInterfaceFreeOrNot reports the
     * interface as free.
     */
    private boolean mIsSpeedTestGoingOn = false;
    private SMCSpeedTest mSMCSpeedTest;
    private ActiveInterfaceMonitorUtil mAIMCellular;
    private ActiveInterfaceMonitorUtil mAIMWiFi;
    /**
     * Keyed by the value of getMdsNetworkType. Written when tests complete, read by
     * recordEnvironment and both QoE checks, and cleared only when recordEnvironment finds an
     * entry expired. Hashtable methods are synchronized, since callers arrive from the handler
     * thread and from event callbacks.
     */
    Hashtable<Integer, SMCCellularQoERecord> sCellularQoECheck = new Hashtable<Integer, SMCCellularQoERecord>();
    /**
     * Key for the cache: results are stored under whatever value this holds when the test
     * completes, not when it started.
     */
    int mCurrentCellularNetworkType;
    /**
     * Passed to each new record, so a record's age counts from the start of its test rather than
     * its end.
     */
    private long mSpeedTestStartTime;
    /**
     * Sampling window given to each traffic monitor, in milliseconds.
     */
    private static final long AI_TIME_MONITOR = 3 * 1000; // 3
                                                                                   // seconds
    private static final int ON_CACHE_EXPIRED = 1;
    // This time restriction is for stable connectivity change
    private static final int CONNECTIVITY_CHANGE_DELAY = 10 * 1000;
    /**
     * Starts true so that queued messages are handled until the first screen-off event arrives.
     */
    private boolean mIsScreenON = true;
    /**
     * Holds only the message code last deferred by the handler, and a newer deferral overwrites an
     * older one. Zero means nothing is pending, which works because both message codes are
     * nonzero.
     */
    private static int sLastPendingMessage = 0;
    private static ArrayList<Integer> sPendingMessage;
    private static final int ON_CONNECTIVITY_CHANGE = 2;
    /**
     * Static and replaced on every construction; the connectivity receiver, the expiry scheduling
     * and the screen replay all post to whichever handler was created last.
     */
    static private SMCEnvironmentHandler sQoECheckHandler;
	/**
	 * Multiplies WiFi rates before they are compared with the profile's speed thresholds, e.g. a
	 * raw 1,024,000 becomes about 1000.
	 */
	private static final double BIT_TO_KBITS = 0.000976562;


    private static HandlerThread sHandlerThread;

    /**
     * The order of steps matters. The profile is read first because both monitor factories depend
     * on it. The handler thread starts before any subscription, because the connectivity receiver
     * posts to its handler. A test may start at once if cellular is already active.
     */
    SMCEnvironmentMonitor(Context context, SMCConnectionManager mgr) {
        mContext = context;
        mSMCConnectionManager = mgr;
        // Fetch the currently active preference profile, if any
        try {
            // If the manager is null or getActive throws, the profile stays null and everything
            // stays off, though the profile-change subscription below can still enable it later.
            ISMCPreferenceProfileManager profileManager = SolleVel.getSMCPreferenceProfileManager();
            if (profileManager != null) mPreferenceProfile = profileManager.getActive();
        } catch (SMCException e) {
            Log.w(TAG, "Error in fetching preference profile", e.toString());
        }

        mAIMCellular = startAIMCellular();
        mAIMWiFi = startAIMWiFi();

        mSMCSpeedTest = new SMCSpeedTest(mContext, false);
        mConnectivityChangeReceiver = new ConnectivityChangeReceiver();
        mScreenEventListener = new ScreenEventListener();
        sHandlerThread = new HandlerThread("SMCEnvironment_handler");
        sHandlerThread.start();
        // The handler runs on its own looper, so handleMessage and the recordEnvironment calls it
        // makes run off the caller's thread.
        sQoECheckHandler = new SMCEnvironmentHandler(sHandlerThread.getLooper());

        // Connectivity and screen events matter only when the profile asks for tests on bearer
        // change; without that flag, bearer changes trigger nothing here.
        if (mPreferenceProfile != null && mPreferenceProfile.getPerformSpeedTestOnBearerChangeFlag()) {
            EventCenter.getInstance().subscribe(OMConnectivityEvent.class, mConnectivityChangeReceiver);
            EventCenter.getInstance().subscribe(OMScreenEvent.class, mScreenEventListener);
            // If mds connector is created on active mobile network start SMCSpeedTest on that
            SMCNetwork activeNetwork = mSMCConnectionManager.getActiveNetwork();
            if (activeNetwork instanceof SMCMobileNetwork) {
                SMCMobileNetwork mobileNet = (SMCMobileNetwork) activeNetwork;
                recordEnvironment(mobileNet);
            }
        }

        // Subscribed whatever the profile says, so a later profile can switch the other
        // subscriptions on or off.
        EventCenter.getInstance().subscribe(OMPreferenceProfileChangeEvent.class,
            new PreferenceProfileChangeReceiver());
    }

    /**
     * Drops only the connectivity and screen subscriptions; the profile-change receiver, queued
     * handler messages and any running test are left alone, and the next profile change can
     * subscribe again.
     */
    void onSuspendState() {
        EventCenter.getInstance().unsubscribe(mConnectivityChangeReceiver);
        EventCenter.getInstance().unsubscribe(mScreenEventListener);
    }

    /**
     * Start Active Interface Monitoring for cellular Interface only if it enabled in profile
     * @return ActiveInterfaceMonitorUtil object if AIM for cellular is enabled else it returns null
     * object
     */
    private ActiveInterfaceMonitorUtil startAIMCellular() {
        // Start Active Interface Monitoring for cellular interface if
        // it is enabled
        if (mPreferenceProfile != null && mPreferenceProfile.getIsActiveInterfaceMonitoring()
            && mPreferenceProfile.getAIMForCellular().isEnabled()) {
            // A new monitor is built on every call, so each profile change swaps in fresh monitors
            // with the new thresholds.
            return new ActiveInterfaceMonitorUtil(
                    mPreferenceProfile.getAIMForCellular().getInBytesThreshold(),
                    mPreferenceProfile.getAIMForCellular().getOutBytesThreshold(),
                    AI_TIME_MONITOR);
        }
        return null;
    }

    /**
     * Start Active Interface Monitoring for WiFi Interface only if it enabled in profile
     * @return ActiveInterfaceMonitorUtil object if AIM for WiFi is enabled else it returns null
     * object
     */
    private ActiveInterfaceMonitorUtil startAIMWiFi() {
        // Start Active Interface Monitoring for WiFi interface if
        // it is enabled
        if (mPreferenceProfile != null && mPreferenceProfile.getIsActiveInterfaceMonitoring()
            && mPreferenceProfile.getAIMForWiFi().isEnabled()) {
            return new ActiveInterfaceMonitorUtil(
                    mPreferenceProfile.getAIMForWiFi().getInBytesThreshold(),
                    mPreferenceProfile.getAIMForWiFi().getOutBytesThreshold(),
                    AI_TIME_MONITOR);
        }
        return null;
    }

    /**
     * Returns true when the caller may go ahead. While a test is running it answers true without
     * sampling traffic. A null monitor also counts as free.
     */
    public boolean checkActiveInterfaceFreeOrNot() {
        boolean isActiveInterfaceFree = false;
        // First check speed test is running or not, if it is running then do not perform
        // AIM of next Interface until current Interface test is completed
        if (mIsSpeedTestGoingOn) return true;

        // Each case takes a different path. On a mobile bearer the network type is updated, and
        // the call may start a test or post a cached result. On WiFi only traffic is checked. With
        // no active network it answers true.
        SMCNetwork mActiveNetwork = mSMCConnectionManager.getActiveNetwork();

        if (mActiveNetwork instanceof SMCMobileNetwork) {
            SMCMobileNetwork mobileNet = (SMCMobileNetwork) mActiveNetwork;
            // Updated before the traffic check, so later QoE checks look up the record for this
            // network even when the interface is busy.
            mCurrentCellularNetworkType = mobileNet.getMdsNetworkType();
            // Do AIM only if there is no activity on
            // current interface
            isActiveInterfaceFree = isCellularActiveInterfaceFree();
            // Only when cellular is idle does it go on to testing, so an auto-connect check never
            // adds test traffic on top of the user's.
            if (isActiveInterfaceFree) {
                // Record environment if the profile is always best connected
                // or speed test on bearer change is set
                if (mPreferenceProfile != null
                        && (mPreferenceProfile.getType() == EnumPreferenceType.ALWAYS_BEST_CONNECTED ||
                                mPreferenceProfile.getPerformSpeedTestOnBearerChangeFlag())) {
                    recordEnvironment(mobileNet);
                }
            } else {
                Log.i(TAG, "Active interface is use, will not auto-connect now");
            }
        } else if (mActiveNetwork instanceof SMCWiFiNetwork) {
            // Unlike the cellular branch, a free WiFi interface triggers no test or cache lookup.
            isActiveInterfaceFree = isWiFiActiveInterfaceFree();
            if (!isActiveInterfaceFree) {
                // Do not connect to other network if any interface is active
                Log.i(TAG, "Active interface in use, will not auto-connect now");
            }
        } else {
            // This case will not happen if there is a cellular SIM
            // avialble or
            // WiFi is ON, in all other cases, we will not perform AIM and
            // return true
            Log.i(TAG, "No active network currently");
            // no need to perform active monitoring
            isActiveInterfaceFree = true;
        }
        // The value stays false only when the monitor of the active bearer reports traffic in use.
        return isActiveInterfaceFree;
    }

    /**
     * FULL_TEST and MINI_TEST run the full speed test in that mode; every other mode, whichever it
     * is, runs the latency-only test.
     */
    private void runSpeedTest(EnumSpeedTestMode speedTestMode) {
        switch (speedTestMode) {
        case FULL_TEST:
        case MINI_TEST:
            startSpeedTest(speedTestMode);
            break;
        default:
            startLatencySpeedTest();
            break;
        }
    }
    
    /**
     * Post the SMCSpeedTest result to all connection listeners
     * @param cellularQoERecord
     */
    private void postCacheSpeedRecord(SMCCellularQoERecord cellularQoERecord) {
        // Records from the latency path hold latency stats and those from full tests hold speed
        // stats. The instanceof check picks the overload, so listeners receive the richer type
        // when one exists.
        SMCLatencyTestStats latencyTestStats = cellularQoERecord.getTestStats();
        if (latencyTestStats instanceof SMCSpeedTestStats) {
            // If cellular QoE is SMCSpeedTestStats then post notification by passing SMCSpeedTestStats
            mSMCConnectionManager.postConnectionQualityResult((SMCSpeedTestStats)latencyTestStats);
        } else {
            mSMCConnectionManager.postConnectionQualityResult(latencyTestStats);
        }
    }



    /**
     * Starts speed test on mobile network
     */
    private void recordEnvironment(SMCMobileNetwork mobNet) {
        // Read once into a local, so the rest of the method works with one profile even if a
        // change event replaces the field meanwhile.
        ISMCPreferenceProfile profile = mPreferenceProfile;
        if (profile == null) return;
        mCurrentCellularNetworkType = mobNet.getMdsNetworkType();
        Log.d(TAG, String.format("Current mdsNetworkType network %d", mCurrentCellularNetworkType));
        // Check cache, if QoE cache expired or not available perform speed test
        SMCCellularQoERecord currentCellularQoERecord =
                sCellularQoECheck.get(mCurrentCellularNetworkType);
        // A fresh record is posted instead of testing. With a 2-hour interval (7,200,000 ms), a
        // record stamped at T is reused while now < T + 7,200,000, and exactly at that sum it
        // counts as expired. An interval of 0 makes every record expired.
        if (currentCellularQoERecord != null) {
            // check if Cellular record exist for this network type QoE and it is
            // younger than the cache interval of the preference profile
            if (currentCellularQoERecord.getTimeStamp() + TimeUnit.HOURS
                    .toMillis(profile.getQoECacheIntervalCellular()) > System
                    .currentTimeMillis()) {
                // This path posts the cached result only; it neither starts a test nor schedules
                // an expiry message.
                Log.i(TAG, "For this network Cellular QoE exist");
                // Put cached result as a speedtest completed
                postCacheSpeedRecord(currentCellularQoERecord);
                return;
            } else {
                // Cache expired remove existing records for this network type and perform speed
                // test
                Log.i(TAG, "Cellular QoE expired for network %d", mCurrentCellularNetworkType);
                // Removing the record before testing leaves no entry until the test completes.
                // During that gap an ALWAYS_BEST_CONNECTED QoE check returns ABOVE_CELLULAR.
                sCellularQoECheck.remove(mCurrentCellularNetworkType);
            }
        }
        // If no cached value present then perform speed test so that we should have a value of its
        // QoE
        runSpeedTest(profile.getSpeedTestModeOnCellular());
    }

    /**
     * Called for connectivity events other than a connected mobile bearer and on connection
     * switches. It cancels only a test this class marked as running; clearing the flag lets the
     * next test start.
     */
    private void handleMdsDisconnectedEvent() {
        if (mIsSpeedTestGoingOn) {
            // Stop SMCSpeedTest if it running
            mSMCSpeedTest.cancel();

            // With this flag we are ensuring only one SMCSpeedTest is running
            mIsSpeedTestGoingOn = false;
        }
    }

    /**
     * Called when cellular speed test completed.
     */
    private void postCellularMonitoring() {
        // Now onwards perform SMCSpeedTest periodically, replacing any
        // previously scheduled check
        if (mPreferenceProfile != null && mPreferenceProfile.getPerformSpeedTestOnBearerChangeFlag()) {
            // Scheduling happens only when the profile asks for tests on bearer change, so
            // profiles without that flag get no periodic retest.
            Log.i(TAG,
                String.format("CellularMonitoring will be again performed after %d hours",
                    mPreferenceProfile.getQoECacheIntervalCellular()));
            // Removing first keeps a single expiry pending, so each completion restarts the
            // countdown; with 4 hours it fires 14,400,000 ms later and re-enters recordEnvironment
            // through the handler.
            sQoECheckHandler.removeMessages(ON_CACHE_EXPIRED);
            sQoECheckHandler.sendEmptyMessageDelayed(ON_CACHE_EXPIRED, TimeUnit.HOURS
                    .toMillis(mPreferenceProfile.getQoECacheIntervalCellular()));
        }
    }

    /**
     * put replaces any earlier record for this type. During a full test this runs once per stage
     * that completes, overwriting the record and restarting the expiry each time.
     */
    private void onSpeedTestCompleted(SMCSpeedTestStats speedTestStats) {

        sCellularQoECheck.put(mCurrentCellularNetworkType,
            new SMCCellularQoERecord(speedTestStats, mSpeedTestStartTime));
        postCellularMonitoring();
    }

    private void onLatencySpeedTestCompleted(SMCLatencyTestStats latencyTestStats) {
        sCellularQoECheck.put(mCurrentCellularNetworkType, new SMCCellularQoERecord(latencyTestStats, mSpeedTestStartTime));
        postCellularMonitoring();
    }

    /**
     * Completion reported by an event rather than by this class's own callbacks. The start time
     * and network type are taken from the event and the given network before the record is stored.
     * The running flag is left untouched.
     */
    void onSuccessfulSpeedTestEvent(OMSpeedTestCompleteEvent event, SMCMobileNetwork mobNet) {
        mSpeedTestStartTime = event.getStartTime(); // Get Speed test start time
        mCurrentCellularNetworkType = mobNet.getMdsNetworkType();
        // LATENCY_ONLY results go through the latency path, while any other mode is stored as full
        // speed stats.
        if (event.getTestMode() == EnumSpeedTestMode.LATENCY_ONLY) {
            onLatencySpeedTestCompleted(event.getSMCSpeedTestStats());
        } else {
            onSpeedTestCompleted(event.getSMCSpeedTestStats());
        }
    }

    /**
     * A null monitor, meaning monitoring is disabled or no profile is active, counts as free.
     */
    private boolean isCellularActiveInterfaceFree() {
        return (mAIMCellular == null || !mAIMCellular.isActiveInterfaceInUse());
    }

    private boolean isWiFiActiveInterfaceFree() {
        return (mAIMWiFi == null || !mAIMWiFi.isActiveInterfaceInUse());
    }

    /**
     * ALWAYS_BEST_CONNECTED profiles report the cellular test mode, and any other profile type
     * reports the WiFi mode.
     */
    @Override
    public EnumSpeedTestMode getSpeedTestMode() {
        return mPreferenceProfile == null ? EnumSpeedTestMode.NONE
                : mPreferenceProfile.getType() == EnumPreferenceType.ALWAYS_BEST_CONNECTED
                ? mPreferenceProfile.getSpeedTestModeOnCellular()
                        : mPreferenceProfile.getSpeedTestModeOnWiFi();
    }

    /**
     * Judges a WiFi latency-only result against the cached record for the current cellular type,
     * or against the profile's WiFi threshold for other profile types.
     */
    @Override
    public EnumQoESCheckStatusCode checkQoEofConnection(SMCLatencyTestStats latencyTestStats) {
        if (mPreferenceProfile == null) {
            return EnumQoESCheckStatusCode.NONE;
        } else {
            SMCCellularQoERecord cellularQoERecord = sCellularQoECheck.get(mCurrentCellularNetworkType);
            // A record with latency 0 counts as missing, and then WiFi wins.
            if (mPreferenceProfile.getType() == EnumPreferenceType.ALWAYS_BEST_CONNECTED) {
                // Cellular latency is scaled by the profile percentage: 200 ms at 80 gives 160.
                // WiFi at 150 ms (160 ≥ 150) returns ABOVE_CELLULAR, while WiFi at 170 ms returns
                // LESS_THAN_CELLULAR.
                if (cellularQoERecord != null && cellularQoERecord.getLatency() != 0) {
                    // If we only have latency value then check only latency,
                    // scaled by the configurable percentage from the preference profile
                    float actualCellularLatency = (cellularQoERecord.getLatency()
                            * mPreferenceProfile.getCellularLatencyPercentage()) / 100;
                    if (actualCellularLatency >= latencyTestStats.getLatency()) {
                            Log.i(TAG, "WiFi Network have better QoE, switching primary interface to WiFi");
                        return EnumQoESCheckStatusCode.ABOVE_CELLULAR;
                    } else  {
                        Log.i(TAG,
                                String.format("Cellular network %d " +
                                        " latency= %.01f has better quality than wifi network latency= %.01f",
                                        mCurrentCellularNetworkType,
                                        actualCellularLatency,
                                        latencyTestStats.getLatency()));
                        return EnumQoESCheckStatusCode.LESS_THAN_CELLULAR;
                    }
                } else {
                    Log.i(TAG, "Cellular QoE doesn't exist");
                    return EnumQoESCheckStatusCode.ABOVE_CELLULAR;
                }
            } else {
                // With the WiFi QoE check off, control falls through to NONE at the end.
                if (mPreferenceProfile.getIsQoECheckWiFi()) {
                    SMCQoEParams qoEWiFiParam = mPreferenceProfile.getQoEWiFiParam();
                    // This branch is entered when WiFi latency is at or above the threshold. With
                    // a threshold of 100 and WiFi at 120, a cellular record of 150 gives
                    // ABOVE_CELLULAR and one of 90 gives LESS_THAN_THRESHOLD. WiFi at 80 goes to
                    // the else branch.
                    if (qoEWiFiParam != null
                            && qoEWiFiParam.getLatencyThreshold() <= latencyTestStats.getLatency()) {
                        // If QoE check is enabled for WiFi then we should perform QoE check
                        // on basis of Threshold parameter and QoE check for Cellular network
                        if ((cellularQoERecord != null) && (cellularQoERecord.getLatency() != 0)
                                && cellularQoERecord.getLatency() >= latencyTestStats.getLatency()) {
                                Log.i(TAG, "WiFi latency is lower than threshold but it's better than cellular "
                                        + "network, switching primary interface to WiFi");
                            return EnumQoESCheckStatusCode.ABOVE_CELLULAR;
                        } else {
                            Log.i(TAG,
                                    String.format("QoE failed on current network because required latency= %d is quality "
                                                    + "than actual latency= %.01f and current cellular latency",
                                            qoEWiFiParam.getLatencyThreshold(),
                                            latencyTestStats.getLatency()));

                            return EnumQoESCheckStatusCode.LESS_THAN_THRESHOLD;
                        }
                    } else {
                        Log.w(TAG, "QoE check is enabled but QoE WiFi params are not set");
                        // Covers both null params and WiFi latency below the threshold.
                        return EnumQoESCheckStatusCode.ABOVE_THRESHOLD;
                    }
                }
            }
        }
        // Reached only for profiles other than ALWAYS_BEST_CONNECTED that have the WiFi QoE check
        // off.
        return EnumQoESCheckStatusCode.NONE;
    }

    /**
     * Same decision tree as the latency overload, but download and upload rates also take part.
     */
    @Override
    public EnumQoESCheckStatusCode checkQoEofConnection(SMCSpeedTestStats speedTestStats) {
        if (mPreferenceProfile == null) {
            return EnumQoESCheckStatusCode.NONE;
        } else {
            // Rates are compared here as the tests report them, with no unit conversion.
            if (mPreferenceProfile.getType() == EnumPreferenceType.ALWAYS_BEST_CONNECTED) {
                SMCCellularQoERecord cellularQoERecord = sCellularQoECheck.get(mCurrentCellularNetworkType);
                double actualDownRate = speedTestStats.getAverageDownloadRate();
                double actualUpRate = speedTestStats.getAverageUploadRate();
                // There is no zero-latency guard on this path: a record with latency 0 scales to
                // 0, so WiFi wins only with latency 0 or less.
                if (cellularQoERecord != null) {
                    float cellularLatencyPercentageValue = (cellularQoERecord.getLatency()
                            * mPreferenceProfile.getCellularLatencyPercentage()) / 100;
                    // WiFi needs both a latency at or below the scaled cellular latency and a
                    // better download or upload rate. For example, cellular at 200 ms with 80
                    // gives 160, and WiFi at 140 ms with a higher download rate returns
                    // ABOVE_CELLULAR. The same latency with both rates lower returns
                    // LESS_THAN_CELLULAR.
                    if (cellularLatencyPercentageValue >= speedTestStats.getLatency()
                            && (cellularQoERecord.getDownloadRate() < actualDownRate
                                || cellularQoERecord.getUploadRate() < actualUpRate)) {
                                Log.i(TAG, "WiFi Network has better QoE than cellular, switching " + "primary interface to WiFi");
                            return EnumQoESCheckStatusCode.ABOVE_CELLULAR;
                    } else {
                            Log.i(TAG,
                                    String.format("Cellular network %d "
                                            + " latency= %.01f, downloadRate= %.01f, uploadRate= %.01f has better quality than"
                                            + "wifi network latency= %.01f downloadRate= %.01f, uploadRate= %.01f",
                                            mCurrentCellularNetworkType, cellularLatencyPercentageValue,
                                            cellularQoERecord.getDownloadRate(), cellularQoERecord.getUploadRate(),
                                            speedTestStats.getLatency(), actualDownRate, actualUpRate));
                            return EnumQoESCheckStatusCode.LESS_THAN_CELLULAR;
                    }
                } else {
                        Log.i(TAG, "Cellular Network QoE doesn't exist");
                    return EnumQoESCheckStatusCode.ABOVE_CELLULAR;
                }
            } else {
                // With the WiFi QoE check off, this method also returns NONE at the end.
                if (mPreferenceProfile.getIsQoECheckWiFi()) {
                    SMCQoEParams qoEWiFiParam = mPreferenceProfile.getQoEWiFiParam();
                    if (qoEWiFiParam != null) {
                        double actualDownRate = speedTestStats.getAverageDownloadRate();
                        double actualUpRate = speedTestStats.getAverageUploadRate();
                        // convert to kbps
                        actualDownRate *= BIT_TO_KBITS;
                        // Converted so both rates match the units of the profile thresholds.
                        actualUpRate *= BIT_TO_KBITS;
                        // Passing needs latency at or below the threshold and either converted
                        // rate above its threshold. With 100 ms and 1000, WiFi at 90 ms and a raw
                        // 2,048,000 download (about 2000) returns ABOVE_THRESHOLD.
                        if (qoEWiFiParam.getLatencyThreshold() >= speedTestStats.getLatency()
                                && (qoEWiFiParam.getDownloadSpeedThreshold() < actualDownRate
                                        || qoEWiFiParam.getUploadSpeedThreshold() < actualUpRate)) {
                                Log.i(TAG,
                                        "WiFi Network has better QoE than threshold, switching "
                                                + "primary interface to WiFi");
                            return EnumQoESCheckStatusCode.ABOVE_THRESHOLD;
                        } else {
                                Log.i(TAG,
                                        String.format("QoE failed on current network because required latency= %d, "
                                                + "downloadRate=%d, uploadRate=%d "
                                                + " is better quality than actual latency= %.01f, downloadRate=%.01f, "
                                                + "uploadRate=%.01f",
                                                qoEWiFiParam.getLatencyThreshold(),
                                                qoEWiFiParam.getDownloadSpeedThreshold(),
                                                qoEWiFiParam.getUploadSpeedThreshold(),
                                                speedTestStats.getLatency(), actualDownRate, actualUpRate));
                            return EnumQoESCheckStatusCode.LESS_THAN_THRESHOLD;
                        }
                    } else {
                            Log.w(TAG, "QoE check is enabled but QoE WiFi params are not set");
                        // Missing params are treated as a pass, the same as on the latency path.
                        return EnumQoESCheckStatusCode.ABOVE_THRESHOLD;
                    }
                }
            }
        }
        return EnumQoESCheckStatusCode.NONE;
    }

    /**
     * Only CONNECTED and ONLINE count; every other state leads the receiver to cancel tests.
     */
    private boolean isConnected(EnumConnectionState connectionState) {
        if (connectionState == EnumConnectionState.CONNECTED
                || connectionState == EnumConnectionState.ONLINE) {
            Log.d(TAG, "connected");
            return true;
        }
        return false;
    }

    /**
     * The connection manager calls this on a switch, and any running test is cancelled with its
     * flag cleared.
     */
    @Override
    public void notifyConnectionSwitch() {
        handleMdsDisconnectedEvent();

    }

    /**
     * Subscribed only while the profile asks for tests on bearer change.
     */
    private class ConnectivityChangeReceiver extends OMEventReceiver<OMConnectivityEvent> {
        @Override
        public void onEvent(OMConnectivityEvent event) {
            if (event != null) {
                // Events from other sources are ignored.
                if (event.getSource() == OMConnectivityEvent.EventSource.OS) {
                    Log.i(TAG, "received OS connectivity change event");
                    String networkType = event.getNetworkType();
                    EnumConnectionState connectionState = event.getConnectionState();
                    // Each connected mobile event queues another delayed message without removing
                    // earlier ones. Repeats end up in recordEnvironment, where a fresh record or a
                    // running test keeps a duplicate test from starting.
                    if (isConnected(connectionState) && NetworkUtil.isMobileType(networkType)) {
                        // Delay the QoE check until the connectivity change is stable
                        sQoECheckHandler.sendEmptyMessageDelayed(ON_CONNECTIVITY_CHANGE,
                            CONNECTIVITY_CHANGE_DELAY);
                    } else {
                        // A WiFi connection, a disconnection or any other state cancels the
                        // running cellular test.
                        handleMdsDisconnectedEvent();
                    }
                }
            }
        }
    }

    /**
     * Runs on every profile change, including deletion.
     */
    private class PreferenceProfileChangeReceiver extends OMEventReceiver<OMPreferenceProfileChangeEvent> {
        @Override
        public void onEvent(OMPreferenceProfileChangeEvent event) {
            // If profile got deleted then also we should come here.
            // Unsubscribe ConnectivityChange and Screen Event receiver
            // in that case
            // Subscribe if required
            try {
                ISMCPreferenceProfileManager profileMgr = SolleVel.getSMCPreferenceProfileManager();
                if (profileMgr != null) {
                    // The cache is left as is, so existing records are judged by the new profile's
                    // interval.
                    mPreferenceProfile = profileMgr.getActive();

                    // Monitors are rebuilt for the new profile and become null when it disables
                    // them.
                    mAIMCellular = startAIMCellular();
                    mAIMWiFi = startAIMWiFi();

                    if (mPreferenceProfile != null && mPreferenceProfile.getPerformSpeedTestOnBearerChangeFlag()) {
                        EventCenter.getInstance().subscribe(OMConnectivityEvent.class, mConnectivityChangeReceiver);
                        EventCenter.getInstance().subscribe(OMScreenEvent.class, mScreenEventListener);
                        // If mds connector is created on active mobile network start SMCSpeedTest on
                        // that
                        SMCNetwork activeNetwork = mSMCConnectionManager.getActiveNetwork();
                        if (activeNetwork instanceof SMCMobileNetwork) {
                            SMCMobileNetwork mobileNet = (SMCMobileNetwork) activeNetwork;
                            recordEnvironment(mobileNet);
                        }
                        // Skips the teardown below, which is reached when the manager is null, no
                        // profile is active or the flag is off.
                        return;
                    }
                }
                        Log.i(TAG, "Updated profile doesn't required performing cellular QoE ");
                    EventCenter.getInstance().unsubscribe(mConnectivityChangeReceiver);
                    EventCenter.getInstance().unsubscribe(mScreenEventListener);
                    // Only the expiry message is removed. A queued connectivity message still
                    // runs, and recordEnvironment then requires only a non-null profile.
                    sQoECheckHandler.removeMessages(ON_CACHE_EXPIRED);
            } catch (SMCException e) {
                Log.w(TAG, "Error in PreferenceProfileChangeReceiver", e.toString());
            }
        }
    }

    /**
     * Forwards each screen state change to onScreenEvent.
     */
    private class ScreenEventListener extends OMEventReceiver<OMScreenEvent> {
        @Override
        public void onEvent(OMScreenEvent event) {
            if (event != null) onScreenEvent(event.isScreenOn());
        }
    }

    /**
     * Messages are handled on the background thread created in the constructor.
     */
    class SMCEnvironmentHandler extends Handler {
        SMCEnvironmentHandler(Looper looper) { super(looper); }

        @Override
        public void handleMessage(Message msg) {
        	// If screen off or Cellular AIM is in use ignore and store
        	// pending message  
            if (!mIsScreenON || !isCellularActiveInterfaceFree()) {
                // A message deferred because of cellular traffic is replayed only by a later
                // screen-on event.
                sLastPendingMessage = msg.what;
            } else {
                // Both codes do the same work; they differ only in what posted them.
                switch (msg.what) {
                case ON_CONNECTIVITY_CHANGE:
                case ON_CACHE_EXPIRED:
                    SMCNetwork activeNetwork = mSMCConnectionManager.getActiveNetwork();
                    // When the active network is not mobile, the message is dropped without a
                    // retry.
                    if (activeNetwork != null && activeNetwork instanceof SMCMobileNetwork) {
                        SMCMobileNetwork mobileNet = (SMCMobileNetwork) activeNetwork;
                        recordEnvironment(mobileNet);
                    }
                    break;
                // Any other code is only logged.
                default:
                    Log.e(TAG, "received:", msg.what);
                    break;
                }
            }
        }
    };

    /**
     * Callback for full and mini tests. Latency and download stage completions store interim
     * records while the flag stays set, and upload completion clears the flag and stores the final
     * record. A failure clears the flag, stores nothing and schedules no expiry.
     */
    private class ComputeSpeedTestResult implements SMCSpeedTest.ISMCSpeedTestCallback {
        ComputeSpeedTestResult() {}

        @Override
        public void onNotify(SMCSpeedTestStats stats) {
            // The stage is identified by comparing its state string with fixed values.
            String testStatus = stats.getState();

            if (testStatus.equals("com.iPass.OpenMobile.LATENCY_TEST_COMPLETED")) {
                onSpeedTestCompleted(stats);
            } else if (testStatus.equals("com.iPass.OpenMobile.DOWNLOAD_TEST_COMPLETED")) {
                onSpeedTestCompleted(stats);
            } else if (testStatus.equals("com.iPass.OpenMobile.UPLOAD_TEST_COMPLETED")) {
                mIsSpeedTestGoingOn = false;
                Log.i(TAG, "Speed test completed");
                onSpeedTestCompleted(stats);
            } else if (testStatus.equals("com.iPass.OpenMobile.CONNECTION_TEST_FAILED")) {
                mIsSpeedTestGoingOn = false;
                Log.i(TAG, "Speed test failed");
            }
        }
    }

    /**
     * Does nothing if a test is already running, and returns true either way.
     */
    private boolean startSpeedTest(EnumSpeedTestMode speedTestMode) {
        // Check if SMCSpeedTest is not in running state
        if (!mIsSpeedTestGoingOn) {
            mIsSpeedTestGoingOn = true;
            mSpeedTestStartTime = System.currentTimeMillis();
            // A fresh callback object per test; it reports through the shared fields of this
            // class.
            mSMCSpeedTest.startTest(new ComputeSpeedTestResult(), speedTestMode);
            Log.i(TAG, "Start auto speed test on cellular");
        }
        return true;
    }

    /**
     * Callback for latency-only tests. Completion clears the flag and stores the record, while
     * failure only clears the flag.
     */
    private class ComputeLatencySpeedTestResult implements SMCSpeedTest.ISMCLatencyTestCallback {
        ComputeLatencySpeedTestResult() {}

        @Override
        public void onNotify(SMCLatencyTestStats latencyTestStats) {
            String testStatus = latencyTestStats.getState();
            if (testStatus.equals("com.iPass.OpenMobile.LATENCY_TEST_COMPLETED")) {
                mIsSpeedTestGoingOn = false;
                Log.i(TAG, "latency Speed test completed");
                onLatencySpeedTestCompleted(latencyTestStats);
            } else if (testStatus.equals("com.iPass.OpenMobile.CONNECTION_TEST_FAILED")) {
                mIsSpeedTestGoingOn = false;
                Log.i(TAG, "Speed test failed");
            }
        }
    }

    /**
     * Same guard and start-time rule as startSpeedTest, but runs only the latency test.
     */
    private boolean startLatencySpeedTest() {
        if (!mIsSpeedTestGoingOn) {
            mIsSpeedTestGoingOn = true;
            mSpeedTestStartTime = System.currentTimeMillis();
            mSMCSpeedTest.startLatencyTest(new ComputeLatencySpeedTestResult());
            Log.i(TAG, "Start auto latency speed test on cellular");
        }
        return true;
    }

    /**
     * Screen-off only records the state. Screen-on replays the stored message at once, so a check
     * deferred while the screen was off runs then.
     */
    private void onScreenEvent(boolean isScreenOn) {
        mIsScreenON = isScreenOn;
        if (mIsScreenON) {
            // The replayed message goes through handleMessage again; if cellular is still busy it
            // is stored again.
            if (sLastPendingMessage != 0) {
                sQoECheckHandler.sendEmptyMessage(sLastPendingMessage);
                sLastPendingMessage = 0;
            }
        }
    }
}
