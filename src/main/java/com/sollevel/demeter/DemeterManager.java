/*
 * Turns Wi-Fi, cellular, scan, location, speed-test, VPN, rating, flight and heartbeat signals
 * into usage records, writes them as encoded files through a recorder, and starts uploads.
 * Event-bus receivers mostly copy each incoming event into a private event object and post it to
 * this handler thread, where onEvent dispatches it by type. A few receivers (location, activity,
 * rating, probe, preference profile) update shared state directly on the calling thread. Wi-Fi
 * progress drives a record-type state (INACTIVE, ACTIVE, SESSION) that decides whether gathered
 * scans go into inactive, active or session records. A five-minute self-reposting usage tick and
 * an hourly heartbeat chain run once initialize has been called after getInstance.
 */
package com.sollevel.demeter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.ISMCPreferenceProfileManager;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.reporting.SMCVpnInfo;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.extras.AssociationExtras;
import com.sollevel.conn.extras.WifiConnectedExtras;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.util.inflight.FlightInfo;
import com.sollevel.conn.util.inflight.GogoFlightInfo;
import com.sollevel.conn.util.inflight.UnitedFlightInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.DsPref;
import com.sollevel.data.PreferenceProfile;
import com.sollevel.demeter.RecordContextBuilder.ActiveRecordContext;
import com.sollevel.demeter.RecordContextBuilder.DeviceRecordContext;
import com.sollevel.demeter.RecordContextBuilder.GeoRecordContext;
import com.sollevel.demeter.RecordContextBuilder.VpnRecordContext;
import com.sollevel.demeter.record.AccessPointRecord;
import com.sollevel.demeter.record.ActiveRecord;
import com.sollevel.demeter.record.ActivityRecognitionRecord;
import com.sollevel.demeter.record.CellUsageRecord;
import com.sollevel.demeter.record.DeviceRecord;
import com.sollevel.demeter.record.FlightInfoRecord;
import com.sollevel.demeter.record.GeoRecord;
import com.sollevel.demeter.record.GogoFlightInfoRecord;
import com.sollevel.demeter.record.HeartBeatRecord;
import com.sollevel.demeter.record.InActiveRecord;
import com.sollevel.demeter.record.MotionActivityRecord;
import com.sollevel.demeter.record.NetworkRecord;
import com.sollevel.demeter.record.RecordFactory;
import com.sollevel.demeter.record.RecordType;
import com.sollevel.demeter.record.ScanListRecord;
import com.sollevel.demeter.record.ScanRecord;
import com.sollevel.demeter.record.SessionRecord;
import com.sollevel.demeter.record.SpeedRecord;
import com.sollevel.demeter.record.UnitedInflightInfoRecord;
import com.sollevel.demeter.record.VpnRecord;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.FlightInfoAvailableEvent;
import com.sollevel.events.OMActivityUpdateEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMDemeterPerceptronEvent;
import com.sollevel.events.OMHeartBeatRecordEvent;
import com.sollevel.events.OMLocaleEvent;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.events.OMPreferenceProfileChangeEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.events.OMVpnActionEvent;
import com.sollevel.events.UserRatingEvent;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.receiver.ProvisionReceiver;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.ActivityDetectionUtil;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.OMDetectedActivity;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;
import com.sollevel.util.iPassHandlerThread;
import com.sollevel.util.iPassThread;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * This class creates demeter records and initiates their upload
 */
public class DemeterManager extends iPassHandlerThread {
    /**
     * Size threshold for a batch of scan records: 700 * 1024 = 716,800 bytes of UTF-8 JSON.
     * isRecordSizeReached only compares against it once more than 10 scan records have piled up.
     */
    private static final int OPTIMUM_REC_SIZE = 700 * 1024;
    /**
     * 5 * 60 * 1000 = 300,000 ms between usage ticks; onCounterIncrementEvent posts the next tick
     * with this delay, so the loop runs every five minutes from initialize onward.
     */
    private static final long USAGE_COUNTER_INCREMENT_INTERVAL = 1000 * 60 * 5L;
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms; an inactive record carries stored cell usage at most
     * once per four hours unless the heartbeat check forces it (see canDumpCellData).
     */
    private static final long USAGE_DUMP_INTERVAL = 1000 * 60 * 60 * 4L;
    private static final String TAG = "DemeterManager";

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static DemeterManager mInstance = null;
    private Context mContext;

    // ISessionUsage
    private final SessionUsageHelper mSessionUsageHelper;

    /**
     * Product name and version; the constructor fills them from Util, then replaces them with the
     * package label and versionName when the package lookup succeeds.
     */
    private String mPackageName;
    private String mAppName, mAppVersionName;

    /**
     * Scan records gathered since the last record was written; active, inactive and session
     * records each copy this list and then clear it.
     */
    private List<ScanRecord> mScanRecordList = new ArrayList<ScanRecord>();
    /**
     * One access-point record per BSSID the session hopped onto, added by createHopOnApRecord and
     * emptied when the session record is written.
     */
    private List<AccessPointRecord> mAPRecordList = new ArrayList<AccessPointRecord>();
    /**
     * Speed-test records waiting for the next active, inactive or session record; on cellular
     * while inactive they are moved to storage right away instead.
     */
    private List<SpeedRecord> mSpeedRecords = new ArrayList<SpeedRecord>();
    /**
     * Shared device-record builder; getDeviceRecord and onLocaleEvent both build through it, so it
     * must exist (set in initialize) before either runs.
     */
    private DeviceRecord.Builder mDeviceRecordBuilder;
    /**
     * Device record placed into start, session and inactive records; refreshed on provisioning
     * success, preference-profile change, locale change and updateDeviceRecord.
     */
    private DeviceRecord mDeviceRecord;

    private SessionRecord mSessionRecord;
    /**
     * Non-null only while a Wi-Fi session is open: set at CONNECTED and nulled after DISCONNECTED
     * or RE_LOGIN writes the session record.
     */
    private SessionRecord.Builder mSessionRecordBuilder;

    /**
     * Latest activity-recognition result; attached to every scan record built afterwards, and null
     * until the first activity update.
     */
    private ActivityRecognitionRecord mActivityRecognitionRecord;
    private ActivityRecognitionRecord.Builder mActivityRecognitionRecordBuilder;

    /**
     * Builder for the latest flight info; its built record is attached to mAuthContext only when a
     * connection attempt is in progress.
     */
    private FlightInfoRecord.Builder mFlightInfoRecordBuilder;

    private MobileRecordHelper mMobileRecordHelper;
    private DemeterRecorder mDemeterRecorder;
    private DemeterUploader mUploader;
    private ProvisionReceiver mProvisionReceiver;
    private iPassThread mUploadThread;

    /**
     * Last known location; created in initialize and updated in place by setLastKnownLocation, so
     * callers of getLastKnownLocation see later changes.
     */
    private Location mLocation;
    /**
     * Promiscuous-mode start time as a formatted local time string; null until
     * setPromiscuousStartTime runs.
     */
    private String mTimeStamp;
    /**
     * Copy of the last known coordinates taken by setPromiscuousStartLocation.
     */
    private Location mPromiscuousLoc;
    /**
     * Read and written only through setDemeterMode and isPromiscuousMode.
     */
    private boolean mIsPromiscuous;
    private DemeterPerceptronController mDemeterPerceptronController;
    // Rating value default will be -1
    private RatingRecord mRatingRecord;

    /**
     * Latest location fields from a location event; null until the first event, which makes
     * createGeoRecord return null.
     */
    private GeoRecordContext mGeoRecordContext;
    /**
     * Contexts of the Wi-Fi attempt in progress. handleLinkConnectingAndIPObtainingState replaces
     * them at the start of each attempt, and the status cases fill them step by step until an
     * active record is built.
     */
    private RecordContextBuilder.ActiveRecordContext mActiveRecContext = new ActiveRecordContext();
    private ActiveRecordContext.AssociateContext mAssocContext = mActiveRecContext.new AssociateContext();
    private ActiveRecordContext.StartContext mStartRecordContext = mActiveRecContext.new StartContext();
    /**
     * Auth outcome of the attempt in progress; null between attempts (after CONNECTED or an
     * ACTIVE-state DISCONNECTED). Several status cases use it without a null check and so expect
     * an attempt to have been started.
     */
    private ActiveRecordContext.AuthContext mAuthContext;
    private ActiveRecordContext.AmIOnContext mAmIOnContext = mActiveRecContext.new AmIOnContext();
    /**
     * VPN session context filled by START and UPDATE/END events; replaced with a fresh one each
     * time a VPN record is finalized.
     */
    private VpnRecordContext mVpnRecordContext = new VpnRecordContext();

    /**
     * Latest network list from a perceptron event; recordCurrentCacheWiFiNetworks turns it into
     * one scan record and empties it.
     */
    private List<WiFiNetwork> mCachedWifiNetworks = new ArrayList<>();
    /**
     * Record-type state: INACTIVE with no Wi-Fi attempt, ACTIVE while an attempt is in progress,
     * SESSION after CONNECTED. The constructor replaces -1 with ACTIVE or INACTIVE.
     */
    private int mCurrentRecordType = -1;

    /**
     * Record type names, passed both to toEncoded and as the file type to createRecordFile.
     */
    public static String RECORD_ACTIVE = "active";
    public static String RECORD_INACTIVE = "inactive";
    public static String RECORD_SESSION = "session";
    public static String HEARTBEAT = "hb";

    /**
     * True between an MDS CONNECTED and the next MDS DISCONNECTED or Wi-Fi IP acquisition; speed
     * tests and the closing of cell usage check it.
     */
    private boolean mIsCellularConnected;

    /**
     * Time of the last cell-usage dump into a record; 0 means never, which lets the first inactive
     * record dump at once.
     */
    private long mLastUsageRecordDump;
    /**
     * Heartbeat window: the job runs no sooner than 3,600,000 ms (60 min) and by a deadline of
     * 3,900,000 ms (65 min) after scheduling; the alarm fallback uses only the 60-minute value.
     */
    private static final long HEARTBEAT_RECORDED_MIN_INTERVAL = 1000 * 60 * 60L;
    private static final long HEARTBEAT_RECORDED_MAX_INTERVAL = 1000 * 60 * 65L;
    /**
     * Charging flag and battery percent from the power broadcasts; mBatteryLevel is overwritten
     * with the capacity property on API 21+ whenever a heartbeat is built.
     */
    private boolean mIsCharging;
    private int mBatteryLevel;
    /**
     * Fixed job id, so each schedule call replaces the pending heartbeat job and cancel targets
     * the same one.
     */
    private static final int HEARTBEAT_JOB_ID = 100;
    /**
     * Alarm-based heartbeat used below API 21; both stay null on newer devices.
     */
    private AlarmManager mAlarmMgr = null;
    private PendingIntent mAlarmIntent = null;

    /**
     * Status codes held as strings because CONNECTED compares them with the string from
     * getConnStatusCode; all four inherited codes map to AmIOn type inherited.
     */
    private static String INHERITED_CONNECTION_CODE = Integer.toString(ErrorCode.INHERITED_CONNECTION);
    private static String GIS_INHERITED_CONNECTION_CODE = Integer.toString(ErrorCode.GIS_INHERITED_HISTORY_CONNECTION);
    private static String DS_INHERITED_CONNECTION_CODE = Integer.toString(ErrorCode.DS_INHERITED_HISTORY_CONNECTION);
    private static String DS_INHERITED_NOT_REQUIRED_CODE = Integer.toString(ErrorCode.DS_LOGIN_NOT_REQUIRED);     //ds inherit

    /**
     * Codes that map to AmIOn types personal and 8021x at CONNECTED.
     */
    private static String PERSONAL_CONNECTION_CODE = Integer.toString(ErrorCode.PERSONAL_CONNECTION);
    private static String EAP_CONNECTION_SUCCESS = Integer.toString(ErrorCode.EAP_AUTHENTICATION_SUCCESS);

    /**
     * Exposes the usage helper whose Wi-Fi and cell counters feed the usage records.
     */
    public ISessionUsage getSessionUsageInstance() {
        return mSessionUsageHelper;
    }

    /**
     * Creates the instance on the first call with the given context; later calls ignore the
     * argument and return the same instance.
     */
    public static DemeterManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DemeterManager(context);
        }
        return mInstance;
    }

    /**
     * Sets only identity fields and the usage helper and starts the handler thread; receivers,
     * recorder, uploader and schedules come from initialize.
     */
    private DemeterManager(Context context) {
        super(TAG);
        mContext = context;

        // The starting state follows the current Wi-Fi link.
        if (WifiUtil.getsInstance(mContext).isConnected()) {
            mCurrentRecordType = RecordType.ACTIVE;
        } else {
            mCurrentRecordType = RecordType.INACTIVE;
        }

        // The Util values act as fallback: the package lookup below overwrites them, and on
        // NameNotFoundException they stay.
        mPackageName = context.getPackageName();
        mAppName = Util.getProductName(mContext);
        mAppVersionName = Util.getProductVersion(mContext);
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mPackageName, 0);
            mAppVersionName = pi.versionName;
            ApplicationInfo ai = pm.getApplicationInfo(mPackageName, 0);
            // getApplicationLabel returns a CharSequence, cast to String here; a null
            // ApplicationInfo gives unknown.
            mAppName = (String) (ai != null ? pm.getApplicationLabel(ai) : "unknown");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException", e.getMessage());
        }

        mSessionUsageHelper = new SessionUsageHelper(mContext);
        // Starts the handler thread so that posted events reach onEvent.
        start();
    }

    /**
     * Must be called once before records are produced: it builds the recorder, uploader and
     * helpers, subscribes the receivers, moves leftover cell usage into storage, and starts the
     * five-minute usage loop and the heartbeat schedule.
     */
    public void initialize(boolean isPromiscuousMode) {
        mDemeterRecorder = new DemeterRecorder(isPromiscuousMode, mContext);
        mProvisionReceiver = new ProvisionReceiver();
        mUploader = new DemeterUploader(mContext);
        mDemeterPerceptronController = new DemeterPerceptronController(mContext);
        // Empty-provider Location objects; setLastKnownLocation and setPromiscuousStartLocation
        // later write coordinates into them.
        mLocation = new Location("");

        mPromiscuousLoc = new Location("");
        // Must exist before getDeviceRecord below, which builds through it.
        mDeviceRecordBuilder = (DeviceRecord.Builder) RecordFactory.createBuilder(RecordType.DEVICE);

        registerEvents();
        mDeviceRecord = getDeviceRecord();
        mMobileRecordHelper = new MobileRecordHelper(mContext);

        // A current cell usage record left in storage is moved into the stored list so it gets
        // reported, and the current slot is emptied.
        CellUsageRecord usgRec = DemeterPrefs.getCurrentCellRecord(mContext);
        if (usgRec != null) {
            DemeterPrefs.addCellUsageRecord(mContext, usgRec);
            DemeterPrefs.clearCurrentCellRecord(mContext);
        }
        registerPowerReceiver();
        // Starts the usage loop; the first tick comes 5 minutes later.
        postDelayedCounterIncrementEvent();
        scheduleHeartbeatRecordJob();
    }

    /**
     * Charging state and level come from these broadcasts; ACTION_BATTERY_CHANGED is sticky, so
     * registering also delivers the current battery state at once.
     */
    private void registerPowerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(new PowerConnectionReceiver(), filter);
    }

    /**
     * Used only with the alarm fallback below API 21.
     */
    private void registerHeartBeatReceiver() {
        IntentFilter filter = new IntentFilter();

        mContext.registerReceiver(new HeartBeatServiceEventReceiver(), filter);
    }

    /**
     * Cancels the pending heartbeat; below API 21 it does nothing if no alarm was ever set.
     */
    public void cancelHeartBeatJob() {

        if (DeviceInfo.getAndroidSdkVersion() >= 21) {
            JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(HEARTBEAT_JOB_ID);
        } else {
            if (mAlarmMgr != null) {
                mAlarmMgr.cancel(mAlarmIntent);
            }
        }
    }

    /**
     * Schedules a single heartbeat; onHeartBeatRecordEvent schedules the next, so heartbeats form
     * a chain about an hour apart. CONNECTED and a pending-attempt DISCONNECTED also call this,
     * which pushes the next heartbeat out again.
     */
    private void scheduleHeartbeatRecordJob() {
        if (DeviceInfo.getAndroidSdkVersion() >= 21) {

            ComponentName serviceName = new ComponentName(mContext, HeartbeatRecordService.class);
            JobInfo.Builder builder = new JobInfo.Builder(HEARTBEAT_JOB_ID, serviceName);
            // Persisted jobs survive a reboot; the platform requires the boot-completed permission
            // for this.
            builder.setPersisted(true);
            builder.setMinimumLatency(HEARTBEAT_RECORDED_MIN_INTERVAL);
            builder.setOverrideDeadline(HEARTBEAT_RECORDED_MAX_INTERVAL);
            builder.setRequiresCharging(false);

            JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // Scheduling again with the same job id replaces the earlier job.
            int resultCode = jobScheduler.schedule(builder.build());
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                Log.i(TAG, "HeartBeatRecord job scheduled!");
            } else {
                Log.e(TAG, "Fail to Schedule HeartBeatRecord job!");
            }
        } else {
            // One-shot wakeup alarm 60 minutes from now on the elapsed-realtime clock; it does not
            // repeat, so the chain depends on it being set again after each heartbeat.
            mAlarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(mContext, HeartbeatRecordReceiver.class);
            mAlarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
            mAlarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() +
                            HEARTBEAT_RECORDED_MIN_INTERVAL, mAlarmIntent);
            registerHeartBeatReceiver();
        }
    }

    /**
     * Wires each event type to one receiver below; most receivers only copy the event and post it
     * to this thread.
     */
    private void registerEvents() {
        mProvisionReceiver.register(new ProvisionEventReceiver());
        EventCenter center = EventCenter.getInstance();
        center.subscribe(OMPreferenceProfileChangeEvent.class, new PreferenceProfileChangeReceiver());
        center.subscribe(OMConnectionProgressEvent.class, new ConnectionProgressReceiver());
        center.subscribe(OMLocaleEvent.class, new LocaleChangeReceiver());
        center.subscribe(OMDemeterPerceptronEvent.class, new DemeterPerceptronEventReceiver());
        center.subscribe(OMLocationEvent.class, new LocationEventReceiver());
        center.subscribe(OMThemisProbeEvent.class, new ThemisProbeDoneEventReceiver());
        center.subscribe(OMSpeedTestCompleteEvent.class, new SpeedTestCompleteReceiver());
        center.subscribe(OMActivityUpdateEvent.class, new ActivityReceiver());
        center.subscribe(UserRatingEvent.class, new UserRatingEventReceiver());
        center.subscribe(OMVpnActionEvent.class, new VpnActionReceiver());
        center.subscribe(FlightInfoAvailableEvent.class, new FlightInfoReceiver());
        center.subscribe(OMHeartBeatRecordEvent.class, new HeartBeatServiceEventReceiver());
    }

    /**
     * Forwards provisioning results; onProvisionEvent refreshes the device record only for a
     * successful completed provisioning.
     */
    private class ProvisionEventReceiver implements ProvisionReceiver.Callback {
        public void onProvisionCallback(OMProvisionEvent event) {
            Log.i(TAG, "onProvisionCallback");
            if (event == null) return;
            ProvisionManager.ProvisionOperationState state = event.getOperationState();
            ProvisionManager.ProvisionResult result = event.getResult();
            postEvent(new ProvisionEvent(state, result));
        }
    }

    /**
     * The locale is read from the JVM default when the event arrives, not from the event itself.
     */
    private class LocaleChangeReceiver extends OMEventReceiver<OMLocaleEvent> {
        @Override
        public void onEvent(OMLocaleEvent event) {
            Log.i(TAG, "received locale change event");
            if (event == null) {
                return;
            }
            String locale = Locale.getDefault().toString();
            postEvent(new LocaleEvent(locale));
        }
    }

    /**
     * Copies the perceptron event for collectNetworks; the network list itself is passed along,
     * not copied.
     */
    private class DemeterPerceptronEventReceiver extends OMEventReceiver<OMDemeterPerceptronEvent> {
        @Override
        public void onEvent(OMDemeterPerceptronEvent event) {
            DemeterPerceptronEvent demeterEvent = new DemeterPerceptronEvent(event.getWifiNetworkList(),
                    event.getCurrentSessionId(), event.getBaseSessionId(), event.getEventType(),
                    event.getNoConnectReason());
            postEvent(demeterEvent);
        }
    }

    /**
     * Stores the location on the calling thread, parsing latitude and longitude strings to
     * doubles; createGeoRecord reads this context whenever a record needs location.
     */
    private class LocationEventReceiver extends OMEventReceiver<OMLocationEvent> {
        @Override
        public void onEvent(OMLocationEvent event) {
            if (event == null) {
                return;
            }
            mGeoRecordContext = new GeoRecordContext();

            mGeoRecordContext.mLatitude = Double.parseDouble(event.getLat());
            mGeoRecordContext.mLongitude = Double.parseDouble(event.getLong());
            mGeoRecordContext.mSource = event.getProvider();
            mGeoRecordContext.mAccuracy = event.getAccuracy();
            mGeoRecordContext.mElapsedRealTime = event.getElapsedRealTime();
            mGeoRecordContext.mAltitude = event.getAltitude();
            mGeoRecordContext.mBearing = event.getBearing();
            mGeoRecordContext.mSpeed = event.getSpeed();
        }
    }

    /**
     * Builds and writes a complete active record for a successful probe in one go, on the calling
     * thread under the instance lock. It uses its own fresh contexts rather than the
     * attempt-in-progress fields, so it shares only the scan list and cached networks with a
     * running connection. Anything thrown is logged and dropped.
     */
    private class ThemisProbeDoneEventReceiver extends OMEventReceiver<OMThemisProbeEvent> {
        @Override
        public void onEvent(OMThemisProbeEvent event) {
            synchronized (DemeterManager.this) {
                try {
                    if (event != null) {
                        if (event.getCompletionType() == OMThemisProbeEvent.ProbeCompletionType.SUCCESSFUL) {
                            Log.d(TAG, "OMThemisProbeDoneEvent received ");
                            OMAccumulator accumulator = event.getAccumulator();
                            WiFiNetwork network = event.getProbingNetwork();
                            // The same session id serves as both base and current id for the probe
                            // record.
                            String baseSessionId = event.getSessionId();
                            String currentSesionId = event.getSessionId();
                            String authType = NetworkUtil.getAccessProcedure(event.getAuthMethod());

                            RecordContextBuilder.ActiveRecordContext activeRecordContext =
                                    new RecordContextBuilder.ActiveRecordContext();
                            ActiveRecordContext.StartContext startContext =
                                    activeRecordContext.new StartContext();
                            startContext.timeStamp = System.currentTimeMillis();
                            startContext.connectionSource = "probe";
                            startContext.baseSesionId = baseSessionId;
                            startContext.signalStrength = network.getSignalLevel();
                            // The network record is built from the same network and accumulator
                            // twice: once as the start record's active network, once as the
                            // record's own network record below.
                            startContext.activeNetworkRecord =
                                    RecordContextBuilder.buildNetworkRecord(network, accumulator);
                            List<NetworkRecord> recordList =
                                    RecordContextBuilder.getNetworkRecordList(mContext);
                            ScanListRecord scanListRecord =
                                    RecordContextBuilder.buildScanListRecord(recordList);
                            startContext.scanRecord = RecordContextBuilder.buildScanRecord(scanListRecord,
                                    createGeoRecord(), mMobileRecordHelper.getMobileRecord(),
                                    mActivityRecognitionRecord);
                            startContext.deviceRecord = mDeviceRecord;
                            startContext.authType = authType;
                            startContext.decisionSource = getDecisionSource(network);

                            RecordContextBuilder.ActiveRecordContext.AssociateContext associateContext =
                                    activeRecordContext.new AssociateContext();
                            // Association spans connection start to DHCP acquisition, both read
                            // from the accumulator; a probed network counts as having a valid IP.
                            associateContext.startTimeStamp = DemeterUtil.getConnectionStartTime(accumulator);

                            activeRecordContext.startRecord = RecordContextBuilder.buildActiveStartRecord(startContext);
                            associateContext.result = "ValidIP";
                            associateContext.ipStackRecord = RecordContextBuilder.buildIPStackRecord(
                                    accumulator, ApplicationPrefs.getInstance(mContext).reportWiFiIP());
                            associateContext.endTimeStamp = DemeterUtil.getDhcpAcquiredTime(accumulator);
                            ActiveRecordContext.AuthContext authContext = activeRecordContext.new AuthContext();
                            authContext.result = DemeterUtil.getLoginResult(accumulator);
                            activeRecordContext.authRecord =
                                    RecordContextBuilder.buildAuthRecord(authContext, accumulator);
                            // The status code from the accumulator is written onto the auth record
                            // after buildAuthRecord.
                            activeRecordContext.authRecord.mConnectionStatusCode =
                                    DemeterUtil.getConnectionStatusCode(accumulator);
                            associateContext.signalStrength = network.getSignalLevel();
                            activeRecordContext.authRecord.mAssociationRecord =
                                    RecordContextBuilder.buildAssociationRecord(associateContext);
                            activeRecordContext.networkRecord =
                                    RecordContextBuilder.buildNetworkRecord(network, accumulator);

                            ActiveRecordContext.AmIOnContext amionContext = activeRecordContext.new AmIOnContext();
                            // The probe AmIOn step is recorded as a captive-portal check that
                            // succeeded, with start and end from the accumulator.
                            amionContext.startTimeStamp = DemeterUtil.getAmIOnTime(accumulator, true);
                            amionContext.type = "captiveportal";
                            amionContext.result = DemeterConstants.SUCCESS;
                            amionContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);
                            activeRecordContext.authRecord.mAmIOnRecord =
                                    RecordContextBuilder.buildAmIOnRecord(amionContext, true, accumulator);

                            // A ProbeEndTime of zero or less falls back to now; e.g. 0 gives the
                            // current time.
                            long probeEndTime = NumberUtil.getLong(accumulator.getValue("ProbeEndTime"));
                            activeRecordContext.endTimeStamp =
                                    probeEndTime <= 0 ? System.currentTimeMillis() : probeEndTime;

                            createActiveRecord(activeRecordContext, baseSessionId, currentSesionId);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
            }
        }
    }

    /**
     * Runs on each power or battery broadcast. An intent without EXTRA_STATUS gives -1, which
     * counts as not charging; a missing level gives -1.
     */
    public class PowerConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            mIsCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL);
            mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
    }

    /**
     * A user rating; -1 marks none. Wi-Fi ratings keep SSID and BSSID and stay in memory until the
     * session record; other network types go straight to storage.
     */
    private class RatingRecord {
        private String bssid;
        private String ssid;
        private int rating = -1;
        private EnumOMNetworkType networkType;

        RatingRecord(EnumOMNetworkType networkType, int rating) {
            this.networkType = networkType;
            this.rating = rating;
        }
    }

    /**
     * Copies the speed-test result for handling on this thread.
     */
    private class SpeedTestCompleteReceiver extends OMEventReceiver<OMSpeedTestCompleteEvent> {
        @Override
        public void onEvent(OMSpeedTestCompleteEvent event) {
            if (event == null) {
                return;
            }
            SpeedTestEvent speedTestEvent = new SpeedTestEvent(event.getSMCSpeedTestStats(), event.getTestType(),
                    event.getIsUserTriggered(), event.getNetwork(), event.getEndTime(), event.getStatusCode());
            postEvent(speedTestEvent);
        }
    }

    /**
     * Rebuilds the activity record from scratch on each update, under the instance lock, so scan
     * records built afterwards carry the newest activity.
     */
    private class ActivityReceiver extends OMEventReceiver<OMActivityUpdateEvent> {
        @Override
        public void onEvent(OMActivityUpdateEvent event) {

            synchronized (DemeterManager.this) {
                List<OMDetectedActivity> probableActivities = event.getProbableActivities();
                // Iterate through the list of probable activities
                boolean isMoving = ActivityDetectionUtil.isMoving();
                mActivityRecognitionRecordBuilder = new ActivityRecognitionRecord.Builder();
                mActivityRecognitionRecordBuilder =
                        mActivityRecognitionRecordBuilder.addMoving(isMoving);
                for (int i = 0; i < probableActivities.size(); i++) {
                    OMDetectedActivity activity = probableActivities.get(i);
                    // Each probable activity becomes one motion record, with type and confidence
                    // converted by DemeterUtil.
                    int detectedActivity = DemeterUtil.getDetectedActivity(activity.getActivityType());
                    int confidence = DemeterUtil.getActivityRank(activity.getConfidence());

                    MotionActivityRecord record = new MotionActivityRecord.Builder().addConfidence(confidence)
                            .addDetectedActivity(detectedActivity).build();
                    mActivityRecognitionRecordBuilder.addRecord(record);
                }
                // Start is the detection time and end is the elapsed realtime carried by the
                // event.
                mActivityRecognitionRecordBuilder.addTimeStamp(event.getDetectionTime());
                mActivityRecognitionRecordBuilder.addEndTimeStamp(event.getElapsedRealTimeMillis());
                mActivityRecognitionRecord = mActivityRecognitionRecordBuilder.build();
            }
        }
    }

    private class UserRatingEventReceiver extends OMEventReceiver<UserRatingEvent> {

        @Override
        public void onEvent(UserRatingEvent event) {
            synchronized (DemeterManager.this) {
                Log.i(TAG, "onRatingEvent");
                if (event != null && event.getNetworkType() != null) {
                    mRatingRecord = new RatingRecord(event.getNetworkType(), event.getRating());
                    // A Wi-Fi rating waits for the session record; any other type replaces the
                    // stored cellular rating, which the next inactive record carries, and the
                    // in-memory record is dropped.
                    if (mRatingRecord.networkType == EnumOMNetworkType.WIFI) {
                        mRatingRecord.ssid = event.getSsid();
                        mRatingRecord.bssid = event.getBssid();
                    } else {
                        DemeterPrefs.clearCurrentCellularRating(mContext);
                        DemeterPrefs.addCellularRating(mContext, mRatingRecord.rating);
                        mRatingRecord = null;
                    }
                }
            }
        }
    }

    /**
     * Passes flight info to onFlightInfoEvent on this thread.
     */
    private class FlightInfoReceiver extends OMEventReceiver<FlightInfoAvailableEvent> {
        @Override
        public void onEvent(FlightInfoAvailableEvent msg) {
            postEvent(new FlightInfoEvent(msg.getFlightInfo()));
        }
    }

    /**
     * Copies the VPN action and posts it under the instance lock.
     */
    private class VpnActionReceiver extends OMEventReceiver<OMVpnActionEvent> {
        @Override
        public void onEvent(OMVpnActionEvent event) {
            synchronized (DemeterManager.this) {
                VpnActionEvent vpnActionEvent = new VpnActionEvent(event.getActionType(), event.getVpnInfo(),
                        event.isConnectionSuccess(), event.getFailureReason(), event.getDuration(), event.getBytesTx(),
                        event.getBytesRx());

                postEvent(vpnActionEvent);
            }
        }
    }

    /**
     * Every connection progress event, Wi-Fi or mobile, is posted for onConnectionEvents.
     */
    private class ConnectionProgressReceiver extends OMEventReceiver<OMConnectionProgressEvent> {
        @Override
        public void onEvent(OMConnectionProgressEvent event) {
            if (event == null) {
                return;
            }
            ConnectionEvent connectionEvent =
                    new ConnectionEvent(event.getStatus(), event.getNetwork(), event.getConnectionMode(),
                            event.getNetworkType(), event.getStatusCode(), event.getAccumulator(),
                            event.getCurrentSessionId(), event.getBaseSessionId(), event.getExtras());
            postEvent(connectionEvent);
        }
    }

    /**
     * Turns a heartbeat trigger into a HeartBeatRecordEvent so the heartbeat is built on this
     * thread.
     */
    private class HeartBeatServiceEventReceiver extends OMEventReceiver<OMHeartBeatRecordEvent> {
        @Override
        public void onEvent(OMHeartBeatRecordEvent event) {
            postEvent(new HeartBeatRecordEvent());
        }
    }

    /**
     * Refreshes the device record only when an active preference profile exists; manager errors
     * are logged.
     */
    private class PreferenceProfileChangeReceiver extends OMEventReceiver<OMPreferenceProfileChangeEvent> {
        @Override
        public void onEvent(OMPreferenceProfileChangeEvent event) {
            try {
                ISMCPreferenceProfileManager spm = SolleVel.getSMCPreferenceProfileManager();
                if (spm == null || spm.getActive() == null) return;

                mDeviceRecord = getDeviceRecord();

            } catch (SMCException e) {
                Log.w(TAG, "Error in PreferenceProfileChangeReceiver", e.toString());
            }
        }
    }

    /**
     * Dispatches posted events on this thread by type. An exception from any handler is logged
     * with its stack trace and does not stop later events; unknown event types are ignored.
     */
    @Override
    protected void onEvent(iPassHandlerThread.AbstractEvent event) {
        if (event == null) return;

        try {
            Log.v(TAG, "onEvent:", event.getName());
            if (event instanceof ConnectionEvent) {
                onConnectionEvents((ConnectionEvent) event);
            } else if (event instanceof LocaleEvent) {
                onLocaleEvent((LocaleEvent) event);
            } else if (event instanceof ProvisionEvent) {
                onProvisionEvent((ProvisionEvent) event);
            } else if (event instanceof SpeedTestEvent) {
                onSpeedTestEvent((SpeedTestEvent) event);
            } else if (event instanceof UsageCounterIncrementEvent) {
                onCounterIncrementEvent((UsageCounterIncrementEvent) event);
            } else if (event instanceof VpnActionEvent) {
                onVpnActionEvent((VpnActionEvent) event);
            } else if (event instanceof DemeterPerceptronEvent) {
                onPerceptronEvent((DemeterPerceptronEvent) event);
            } else if (event instanceof HeartBeatRecordEvent) {
                onHeartBeatRecordEvent((HeartBeatRecordEvent) event);
            } else if (event instanceof FlightInfoEvent)
                onFlightInfoEvent((FlightInfoEvent) event);
        } catch (Exception e) {
            Log.e(TAG, "Exception:", e.getMessage());
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Maps the auth method name to a branch: GC.1 gives 0, FLT.2 gives 1, FLT.1 gives 2, anything
     * else -1 and only a log line. The flight info is cast to the branch's type, so a mismatched
     * object throws ClassCastException, which onEvent logs.
     */
    private void onFlightInfoEvent(FlightInfoEvent event) {
        FlightInfo flightInfo = event.mFlightInfo;
        // A fresh builder per event; the built record only goes into the auth context of the
        // attempt in progress.
        mFlightInfoRecordBuilder = (FlightInfoRecord.Builder) RecordFactory.createBuilder(RecordType.FLIGHT_INFO_RECORD);
        int authMethod;
        String authMethodName = DemeterUtil.getAuthType(flightInfo.getAuthenticationMethod());
        switch (authMethodName) {
            case "GC.1":
                authMethod = 0;
                break;
            case "FLT.2":
                authMethod = 1;
                break;
            case "FLT.1":
                authMethod = 2;
                break;
            default:
                authMethod = -1;
        }
        switch (authMethod) {
            case 0:
            case 1:
                GogoFlightInfo gogoFlightInfo = (GogoFlightInfo) flightInfo;
                // GC.1 and FLT.2 share one record type, with the method name kept as the provider
                // id.
                GogoFlightInfoRecord gogoFlightInfoRecord = ((GogoFlightInfoRecord.Builder) RecordFactory.createBuilder(RecordType.GOGO_FLIGHT_RECORD))
                        .addAbpVersion(gogoFlightInfo.getAbpVersion())
                        .addAirlineCode(gogoFlightInfo.getAirlineCode())
                        .addAirlineCodeIata(gogoFlightInfo.getAirlineCodeIata())
                        .addAirlineName(gogoFlightInfo.getAirlineName())
                        .addAbpVersion(gogoFlightInfo.getAbpVersion())
                        .addTailNumber(gogoFlightInfo.getTailNumber())
                        .addFlightNumberInfo(gogoFlightInfo.getFlightNumber())
                        .addServiceStatus(gogoFlightInfo.getServiceStatus()).build();
                mFlightInfoRecordBuilder.addProviderId(authMethodName)
                        .addGogoFlightInfoRecord(gogoFlightInfoRecord);
                // With no attempt in progress mAuthContext is null and the flight record is not
                // attached anywhere.
                if (mAuthContext != null) {
                    mAuthContext.flightInfoRecord = mFlightInfoRecordBuilder.build();
                }
                break;
            case 2:
                // FLT.1 uses the other flight info type and is attached the same way.
                UnitedFlightInfo unitedFlightInfo = (UnitedFlightInfo) flightInfo;
                UnitedInflightInfoRecord.Builder builder = new UnitedInflightInfoRecord.Builder()
                        .setFlightGUID(unitedFlightInfo.getFlightGUID())
                        .setFlightNumber(unitedFlightInfo.getFlightNumber())
                        .setNoseNumber(unitedFlightInfo.getNoseNumber())
                        .setOriginIATA(unitedFlightInfo.getOriginIATA())
                        .setArrivalIATA(unitedFlightInfo.getArrivalIATA())
                        .setDepartureTime(unitedFlightInfo.getDepartureTime())
                        .setSynthetic(unitedFlightInfo.isSynthetic());

                mFlightInfoRecordBuilder.addProviderId(authMethodName)
                        .addUnitedFlightInfoRecord(builder.build());
                if (mAuthContext != null) {
                    mAuthContext.flightInfoRecord = mFlightInfoRecordBuilder.build();
                }
                break;
            default:
                Log.i(TAG, "Invalid Auth method! - ", authMethodName);
        }
    }

    /**
     * Only the event type, network list and ids reach collectNetworks; the no-connect reason is
     * not used here.
     */
    private void onPerceptronEvent(DemeterPerceptronEvent event) {
        collectNetworks(event.mEventType, event.mWiFiNetworkList, event.mSessionId, event.mBaseSessionId);
    }

    /**
     * Writes a heartbeat now and schedules the next one, keeping the hourly chain going.
     */
    private void onHeartBeatRecordEvent(HeartBeatRecordEvent event) {
        Log.i(TAG, "onHeartBeatRecordEvent..");
        createHeartBeatRecord();
        scheduleHeartbeatRecordJob();
    }

    private class HeartBeatRecordEvent extends iPassHandlerThread.AbstractEvent {

        HeartBeatRecordEvent() {
            super("HeartBeatRecordEvent");
        }
    }

    /**
     * START stores host, tunnel, provider and source, and a failed start is finalized at once.
     * UPDATE and END both store duration and byte counts; END finalizes the record while UPDATE
     * only refreshes the stored current one.
     */
    private void onVpnActionEvent(VpnActionEvent event) {
        switch (event.mActionType) {
            case START:
                mVpnRecordContext.mStartTimStamp = System.currentTimeMillis();
                SMCVpnInfo vpnInfo = event.mVpnInfo;
                if (vpnInfo != null) {
                    mVpnRecordContext.mHostName = vpnInfo.getHost();
                    mVpnRecordContext.mTunnelName = vpnInfo.getVpnName();
                    mVpnRecordContext.mProvider = vpnInfo.getProvider();
                    // The source is stored as the lowercased enum name.
                    mVpnRecordContext.mConnectionSource = vpnInfo.getVpnSource().toString().toLowerCase();
                }
                mVpnRecordContext.mIsConnectionSuccess = event.mIsConnectionSuccess;
                // A null or empty failure reason is stored as an empty string.
                mVpnRecordContext.mFailureReason = StringUtil.isNullOrEmpty(event.mFailureReason) ? "" : event.mFailureReason;
                if (!event.mIsConnectionSuccess) {
                    performVpnActionEnd();
                }
                break;
            case UPDATE:
            case END:
                mVpnRecordContext.mDuration = event.mDuration;
                mVpnRecordContext.mBytesRx = event.mBytesRx;
                mVpnRecordContext.mBytesTx = event.mBytesTx;
                if (event.mActionType == OMVpnActionEvent.VpnActionType.END) {
                    performVpnActionEnd();
                } else {
                    updateCurrentVpnData();
                }
                break;
        }
    }

    /**
     * Finalizes the VPN session when host or tunnel name is set: clears the stored current record,
     * stamps the end, appends the built record to stored VPN records and starts a fresh context.
     * With both empty nothing happens and the context keeps its values.
     */
    private void performVpnActionEnd() {
        if (!StringUtil.isNullOrEmpty(mVpnRecordContext.mHostName) ||
                !StringUtil.isNullOrEmpty(mVpnRecordContext.mTunnelName)) {
            DemeterPrefs.clearCurrentVpnRecord(mContext);
            mVpnRecordContext.mEndTimeStamp = System.currentTimeMillis();
            VpnRecord vpnRecord = RecordContextBuilder.buildVpnRecord(mVpnRecordContext);
            DemeterPrefs.addVpnRecord(vpnRecord, mContext);
            mVpnRecordContext = new VpnRecordContext();
        }
    }

    /**
     * Stores a running snapshot of the VPN session as the current record; needs both tunnel and
     * host name, unlike performVpnActionEnd, which needs either.
     */
    private void updateCurrentVpnData() {
        if (!StringUtil.isNullOrEmpty(mVpnRecordContext.mTunnelName) &&
                !StringUtil.isNullOrEmpty(mVpnRecordContext.mHostName)) {
            mVpnRecordContext.mEndTimeStamp = System.currentTimeMillis();
            VpnRecord vpnRecord = RecordContextBuilder.buildVpnRecord(mVpnRecordContext);
            DemeterPrefs.updateCurrentVpnRecord(vpnRecord, mContext);
        }
    }

    /**
     * Five-minute tick: the cell counter is read and the cell usage so far is stored as the
     * current record before the next tick is posted.
     */
    private void onCounterIncrementEvent(UsageCounterIncrementEvent event) {
        mSessionUsageHelper.updateCellTrafficCounter();
        CellUsageRecord usgRec = RecordContextBuilder.buildCellUsageRecord(mContext, mSessionUsageHelper);
        DemeterPrefs.addCurrentCellUsageRecord(mContext, usgRec);
        // Wi-Fi usage and the stored session record are refreshed only while a session is open.
        if (mCurrentRecordType == RecordType.SESSION) {
            mSessionUsageHelper.updateWifiTrafficCounter();
            buildIncrementalSessionRecord();
        }
        // Posting comes last, so the next tick is posted only when the steps above complete.
        postDelayedCounterIncrementEvent();
    }

    private void postDelayedCounterIncrementEvent() {
        UsageCounterIncrementEvent event = new UsageCounterIncrementEvent();
        postDelayedEvent(event, USAGE_COUNTER_INCREMENT_INTERVAL);
    }

    /**
     * Holds a provisioning state and result for handling on this thread.
     */
    private class ProvisionEvent extends iPassHandlerThread.AbstractEvent {
        ProvisionManager.ProvisionOperationState mProvisionState;
        ProvisionManager.ProvisionResult mResult;

        public ProvisionEvent(ProvisionManager.ProvisionOperationState state,
                              ProvisionManager.ProvisionResult result) {
            super("ProvisionEvent");
            mProvisionState = state;
            mResult = result;
        }
    }

    /**
     * Immutable copy of a speed-test result; test type 0 yields only latency and packet loss in
     * onSpeedTestEvent.
     */
    private class SpeedTestEvent extends iPassHandlerThread.AbstractEvent {
        private final SMCSpeedTestStats mSMCSpeedTestStats;
        private final int mTestType;
        private final boolean mIsUserTriggered;
        private final int mStatusCode;
        private final BaseNetwork mBaseNetwork;
        private final long mEndTime;

        SpeedTestEvent(SMCSpeedTestStats stats, int testType,
                       boolean isUserTriggered, BaseNetwork network, long endTime, int statusCode) {
            super("SpeedTestEvent");
            mSMCSpeedTestStats = stats;
            mTestType = testType;
            mIsUserTriggered = isUserTriggered;
            mStatusCode = statusCode;
            mBaseNetwork = network;
            mEndTime = endTime;

        }
    }

    private class LocaleEvent extends iPassHandlerThread.AbstractEvent {
        private String mLocale;

        public LocaleEvent(String locale) {
            super("LocaleEvent");
            mLocale = locale;
        }
    }

    private class DemeterPerceptronEvent extends iPassHandlerThread.AbstractEvent {
        private final List<WiFiNetwork> mWiFiNetworkList;
        private final String mSessionId;
        private final String mBaseSessionId;
        private final int mNoConnectReason;
        private final EnumDemeterEventType mEventType;

        public DemeterPerceptronEvent(List<WiFiNetwork> networkList, String sessionId,
                                      String baseSessionId, EnumDemeterEventType eventType,
                                      int noConnectReason) {
            super("DemeterPerceptronEvent");
            mWiFiNetworkList = networkList;
            mSessionId = sessionId;
            mBaseSessionId = baseSessionId;
            mEventType = eventType;
            mNoConnectReason = noConnectReason;
        }
    }

    private class VpnActionEvent extends iPassHandlerThread.AbstractEvent {
        private OMVpnActionEvent.VpnActionType mActionType;
        private SMCVpnInfo mVpnInfo;
        private double mBytesTx;
        private double mBytesRx;
        private double mDuration;
        private String mFailureReason;
        private boolean mIsConnectionSuccess;

        private VpnActionEvent(OMVpnActionEvent.VpnActionType actionType, SMCVpnInfo vpnInfo,
                               boolean isConnectionSuccess, String failureReason, double duration,
                               double bytesTx,
                               double bytesRx) {
            super("VpnActionEvent");
            mActionType = actionType;
            mVpnInfo = vpnInfo;
            mIsConnectionSuccess = isConnectionSuccess;
            mFailureReason = failureReason;
            mDuration = duration;
            mBytesTx = bytesTx;
            mBytesRx = bytesRx;
        }
    }

    private class FlightInfoEvent extends iPassHandlerThread.AbstractEvent {
        private final FlightInfo mFlightInfo;

        FlightInfoEvent(FlightInfo flightInfo) {
            super("FlightInfoEvent");
            mFlightInfo = flightInfo;
        }
    }

    private class UsageCounterIncrementEvent extends iPassHandlerThread.AbstractEvent {
        UsageCounterIncrementEvent() {
            super("UsageCounterIncrementEvent");
        }
    }

    /**
     * Connection progress snapshot; depending on status, extras may be AssociationExtras,
     * WifiConnectedExtras or an Integer disconnect reason.
     */
    private class ConnectionEvent extends iPassHandlerThread.AbstractEvent {
        private final EnumConnectionStatus mConnectionStatus;
        private final BaseNetwork mNetwork;
        private final EnumConnectionMode mConnectionMode;
        private final EnumOMNetworkType mNetworkType;
        private final int mStatusCode;
        private final OMAccumulator mAccumulator;
        private final String mCurrentSessionId;
        private final String mBaseSessionId;
        private final Object mExtras;


        ConnectionEvent(EnumConnectionStatus connectionStatus, BaseNetwork network,
                        EnumConnectionMode connectionMode, EnumOMNetworkType networkType, int statusCode,
                        OMAccumulator accumulator, String currentSessionId, String baseSessionId, Object extras) {
            super("ConnectionEvent");
            mConnectionStatus = connectionStatus;
            mNetwork = network;
            mConnectionMode = connectionMode;
            mNetworkType = networkType;
            mStatusCode = statusCode;
            mAccumulator = accumulator;
            mCurrentSessionId = currentSessionId;
            mBaseSessionId = baseSessionId;
            mExtras = extras;
        }

    }

    /**
     * Only a completed and successful provisioning refreshes the device record; other states are
     * ignored.
     */
    private void onProvisionEvent(ProvisionEvent event) {
        synchronized (this) {

            ProvisionManager.ProvisionOperationState state = event.mProvisionState;
            ProvisionManager.ProvisionResult result = event.mResult;
            if (state == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED &&
                    result == ProvisionManager.ProvisionResult.SUCCESS) {
                mDeviceRecord = getDeviceRecord();
            }
        }
    }

    /**
     * Builds one speed record: Wi-Fi media with a network record when the tested network is a
     * WiFiNetwork, otherwise Cellular with the mobile record, null network included. A test type
     * above 0 adds rates, byte counts and durations.
     */
    private void onSpeedTestEvent(SpeedTestEvent event) {
        synchronized (this) {

            SpeedRecord.Builder builder = (SpeedRecord.Builder)
                    RecordFactory.createBuilder(RecordType.SPEED_TEST);
            builder.addTimeStamp(System.currentTimeMillis());
            builder.addStartTimeStamp(event.mSMCSpeedTestStats.getStartTime());
            String media = "";
            if (event.mBaseNetwork != null && event.mBaseNetwork instanceof WiFiNetwork) {
                media = "Wi-Fi";
                builder.addMedia(media);
                NetworkRecord networkRecord = RecordContextBuilder.buildNetworkRecord((WiFiNetwork) event.mBaseNetwork, null);
                builder.addNetworkRecord(networkRecord);
            } else {
                media = "Cellular";
                builder.addMedia(media);
                builder.addMobileRecord(mMobileRecordHelper.getMobileRecord());
            }

            GeoRecord geoRecord = createGeoRecord();
            builder.addGeoRecord(geoRecord);
            // Mode 1 for user-triggered tests, 0 otherwise.
            builder.addMode(event.mIsUserTriggered ? 1 : 0);
            URL latencyServer = event.mSMCSpeedTestStats.getLatencyServer();
            builder.addServerURL(latencyServer != null ? latencyServer.toString() : "");
            builder.addLatency(event.mSMCSpeedTestStats.getLatency());
            builder.addPacketLoss(event.mSMCSpeedTestStats.getPacketLossPercentage());
            builder.addTestType(event.mTestType);
            builder.addStatusCode(event.mStatusCode);
            if (event.mTestType > 0) {
                builder.addDownloadSpeed(event.mSMCSpeedTestStats.getAverageDownloadRate());
                builder.addUploadSpeed(event.mSMCSpeedTestStats.getAverageUploadRate());
                // upload
                builder.addUploadDataBytes(event.mSMCSpeedTestStats.getUploadDataBytes());
                builder.addUploadTimeTaken(event.mSMCSpeedTestStats.getUploadTimeTaken());

                // download
                builder.addDownloadDataBytes(event.mSMCSpeedTestStats.getDownloadDataBytes());
                builder.addDownloadTimeTaken(event.mSMCSpeedTestStats.getDownloadTimeTaken());
            }
            builder.addEndTimeStamp(event.mEndTime);

            Log.i(TAG, "SpeedTest:", media, "Stats = ",
                    event.mSMCSpeedTestStats.toString(), ", ",
                    "Mode = ", event.mIsUserTriggered, ", TestType = ", event.mTestType);
            mSpeedRecords.add(builder.build());

            // On cellular while inactive, pending speed records go straight to storage for the
            // next inactive record; otherwise they wait in memory for an active or session record.
            if (mIsCellularConnected) {
                if (mCurrentRecordType == RecordType.INACTIVE) {
                    DemeterPrefs.addInactiveSpeedRecords(mContext, mSpeedRecords);
                    mSpeedRecords.clear();
                }
                return;
            }
        }

    }

    /**
     * Writes one heartbeat file with fresh device, geo and mobile data, battery state and the cell
     * usage gathered since the previous heartbeat.
     */
    private void createHeartBeatRecord() {
        if (DeviceInfo.getAndroidSdkVersion() >= 21) {
            BatteryManager bm = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
            // On API 21+ the capacity property replaces the broadcast level; older devices use the
            // last broadcast value.
            mBatteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        HeartBeatRecord.Builder builder = (HeartBeatRecord.Builder) RecordFactory
                .createBuilder(RecordType.HEARTBEAT_RECORD);
        DeviceRecord deviceRecord = getDeviceRecord();
        builder.addTimeStamp(System.currentTimeMillis());
        builder.addDeviceRecord(deviceRecord);
        builder.addGeoRecord(createGeoRecord());
        builder.addMobileRecord(mMobileRecordHelper.getMobileRecord());
        builder.addBatteryLevel(mBatteryLevel);
        builder.addPlugIn(mIsCharging);
        // for collating the whole heart beat record
        List<CellUsageRecord> cellUsageRecords = getCellUsageRecordsForHeartBeat();

        if (cellUsageRecords != null && cellUsageRecords.size() > 0) {
            builder.addCellUsageRecord(cellUsageRecords);
        }

        HeartBeatRecord hbRecord = builder.build();
        if (hbRecord != null) {
            String fileStr = hbRecord.toEncoded(HEARTBEAT);
            mDemeterRecorder.createRecordFile(mContext, HEARTBEAT,
                    fileStr);
        }
    }

    /**
     * Closes the running cell usage into storage, then returns stored records whose start time is
     * later than the saved heartbeat mark, moving the mark to each selected start. E.g. mark 100
     * and starts 90, 150, 200 in list order select 150 and 200 and leave the mark at 200. Stored
     * records are not removed here.
     */
    private List<CellUsageRecord> getCellUsageRecordsForHeartBeat() {
        long recordedTime = DemeterPrefs.getHeartBeatCellUsagesTimeStamp(mContext);
        List<CellUsageRecord> heartBeatUsageRecords = new ArrayList<>();
        // Must run before the read below so usage up to now is in the stored list; it also resets
        // the cell counter.
        performFinalCellRecordActions();

        List<CellUsageRecord> cellUsageRecords = DemeterPrefs.getCellUsageRecords(mContext);

        if (cellUsageRecords != null && cellUsageRecords.size() > 0) {
            for (CellUsageRecord cellUsageRecord: cellUsageRecords) {
                if (cellUsageRecord.getStartTimeStamp() > recordedTime) {
                    heartBeatUsageRecords.add(cellUsageRecord);
                    DemeterPrefs.addHeartBeatCellUsagesTimeStamp(mContext,
                            cellUsageRecord.getStartTimeStamp());
                }
            }
        }

        return heartBeatUsageRecords;
    }

    /**
     * Updates only the language on the shared builder and rebuilds, without re-reading the other
     * device fields.
     */
    private void onLocaleEvent(LocaleEvent event) {
        synchronized (this) {

            mDeviceRecordBuilder.addLanguage(event.mLocale);
            mDeviceRecord = mDeviceRecordBuilder.build();
        }
    }

    /**
     * Starts a fresh set of contexts for a Wi-Fi attempt and fills the start context: source,
     * start time, active network, a scan snapshot, device record, auth type and decision source.
     */
    private void handleLinkConnectingAndIPObtainingState(ConnectionEvent event, WiFiNetwork network,
                                                         boolean isNewSession) {
        // The first Wi-Fi link of a new session while inactive first closes cellular usage, then
        // writes a heartbeat. It then writes an inactive record with the heartbeat check set, so
        // stored cell usage is sent even when no scans were gathered.
        if (isNewSession && mCurrentRecordType == RecordType.INACTIVE) {
            endExistingCellRecords();
            cancelHeartBeatJob();
            createHeartBeatRecord();
            createInActiveRecord(event.mCurrentSessionId, event.mBaseSessionId, true);
        }

        EnumConnectionMode connectionMode = event.mConnectionMode;
        OMAccumulator accumulator = event.mAccumulator;

        // ACTIVE marks a Wi-Fi connection in progress. DISCONNECTED and RE_LOGIN use it to decide
        // whether an unfinished active record must still be written.
        mCurrentRecordType = RecordType.ACTIVE;

        String connectionSource = DemeterUtil.getConnectionSource(connectionMode, network);
        long connectionStartTime = DemeterUtil.getConnectionStartTime(accumulator);
        // The auth type comes from the network's stored record when present, otherwise empty.
        String authType = network.mNwRec != null ?
                RecordContextBuilder.getAuthMethodFromNwRecord(network.mNwRec) : "";

        mActiveRecContext = new ActiveRecordContext();
        mStartRecordContext = mActiveRecContext.new StartContext();

        mAuthContext = mActiveRecContext.new AuthContext();
        // UNKNOWN means no auth outcome has been decided yet. CONNECTED turns it into SUCCESS,
        // and a disconnect before connecting turns it into FAILED.
        mAuthContext.result = DemeterConstants.UNKNOWN;

        mStartRecordContext.timeStamp = connectionStartTime;
        mStartRecordContext.connectionSource = connectionSource;
        mStartRecordContext.activeNetworkRecord = RecordContextBuilder.buildNetworkRecord(network, accumulator);

        // If the scan list is empty, add the active network to it
        List<NetworkRecord> recordList = RecordContextBuilder.getNetworkRecordList(mContext);
        if (recordList == null || recordList.size() == 0) {
            recordList = new ArrayList<>();
            recordList.add(mStartRecordContext.activeNetworkRecord);
        }
        ScanListRecord scanListRecord = RecordContextBuilder.buildScanListRecord(recordList);
        // The scan record taken at attempt start includes current geo, mobile and activity data.
        mStartRecordContext.scanRecord = RecordContextBuilder.buildScanRecord(
                scanListRecord, createGeoRecord(),
                mMobileRecordHelper.getMobileRecord(), mActivityRecognitionRecord);
        mStartRecordContext.deviceRecord = mDeviceRecord;
        mStartRecordContext.authType = authType;
        mStartRecordContext.decisionSource = getDecisionSource(network);

        mAssocContext = mActiveRecContext.new AssociateContext();
        // The association shares the connection start time; its end is set on IP acquisition or
        // failure.
        mAssocContext.startTimeStamp = connectionStartTime;
    }

    /**
     * State machine for connection progress, run on this thread under the instance lock. Wi-Fi
     * statuses fill the attempt contexts and write active or session records; MDS statuses track
     * cellular use. Other network types are ignored.
     */
    private void onConnectionEvents(ConnectionEvent event) {
        synchronized (this) {

            EnumConnectionStatus connectionStatus = event.mConnectionStatus;
            EnumOMNetworkType networkType = event.mNetworkType;
            EnumConnectionMode connectionMode = event.mConnectionMode;
            OMAccumulator accumulator = event.mAccumulator;
            if (networkType == EnumOMNetworkType.WIFI) {
                // Wi-Fi events must carry a WiFiNetwork, since it is cast before the switch.
                WiFiNetwork network = (WiFiNetwork) event.mNetwork;
                switch (connectionStatus) {
                    case RECEIVED_IP:
                        // OS and uninitialized connections get no attempt setup at
                        // LINK_CONNECTING, so theirs starts here; other modes started it there.
                        // Every mode then fills the association.
                        if (connectionMode == EnumConnectionMode.OS_CONN ||
                                connectionMode == EnumConnectionMode.UNINITIALIZED) {
                            handleLinkConnectingAndIPObtainingState(event, network, true);
                        }
                        requestLocationUpdate();
                        handleIPAcquiredState(accumulator, network);
                        break;

                    case LINK_CONNECTING:
                        // Writes any session snapshot still in storage from a session that was
                        // never closed, before the new attempt begins.
                        createPendingSessionRecord(); //To clear any unfilled session record
                        if (connectionMode != EnumConnectionMode.OS_CONN &&
                                connectionMode != EnumConnectionMode.UNINITIALIZED) {
                            handleLinkConnectingAndIPObtainingState(event, network, true);
                        }
                        break;

                    case ASSOCIATION_FAILED:
                    case IP_CONFIG_FAILED:
                        // A failed association records FailedIP with the connection end time; the
                        // attempt stays ACTIVE until a disconnect writes the active record.
                        mAssocContext.result = "FailedIP";
                        mAssocContext.endTimeStamp = DemeterUtil.getConnectionEndTime(accumulator);
                        boolean isIPStackDataIncluded = ApplicationPrefs
                                .getInstance(mContext)
                                .reportWiFiIP();
                        mAssocContext.signalStrength = network.getSignalLevel();
                        mAssocContext.ipStackRecord = RecordContextBuilder.buildIPStackRecord(accumulator,
                                isIPStackDataIncluded);
                        mAuthContext.associationRecord = RecordContextBuilder.buildAssociationRecord(mAssocContext);

                        Log.i(TAG, network.toString());
                        mActiveRecContext.networkRecord = RecordContextBuilder.buildNetworkRecord(network, accumulator);
                        break;

                    case CHECKING_CONNECTVITY:
                        // A new AmIOn context per connectivity check, so an earlier check's result
                        // does not carry over.
                        mAmIOnContext = mActiveRecContext.new AmIOnContext();
                        mAmIOnContext.startTimeStamp = DemeterUtil.getAmIOnTime(accumulator, true);

                        break;

                    case LOGGING_IN:
                        // Reaching login means the check found a captive portal, recorded as a
                        // successful check with flag true.
                        mAmIOnContext.type = "captiveportal";
                        mAmIOnContext.result = DemeterConstants.SUCCESS;
                        mAmIOnContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);
                        mAuthContext.amionRecord = RecordContextBuilder.buildAmIOnRecord(mAmIOnContext, true,
                                accumulator);
                        break;

                    case LOGIN_SUCCESS:
                        // UNKNOWN lets CONNECTED turn the outcome into SUCCESS.
                        mAuthContext.result = DemeterConstants.UNKNOWN;
                        break;

                    case CONNECTED_WALLED:
                        Log.i(TAG, "connection walled");
                        // Without AssociationExtras, walled is treated as a captive portal with
                        // result SUCCESS. With them, the AmIOn result is set to FAILED only when
                        // internet connectivity was reported lost.
                        if (event.mExtras == null || ((!(event.mExtras instanceof AssociationExtras)))) {
                            //the connection is walled garden when no internet lost event is sent through
                            mAmIOnContext.type = "captiveportal";
                            mAmIOnContext.result = DemeterConstants.SUCCESS;
                            mAmIOnContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);
                        } else {
                            AssociationExtras extra = (AssociationExtras) event.mExtras;

                            if (extra.isInternetConnectivityLost()) {
                                mAmIOnContext.type = "captiveportal";
                                mAmIOnContext.result = DemeterConstants.FAILED;
                                mAmIOnContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);
                            }
                        }
                        mAuthContext.result = DemeterConstants.UNKNOWN;
                        break;

                    // FAILED stays: CONNECTED only replaces UNKNOWN, so the auth record built here
                    // is kept.
                    case LOGIN_FAILED:
                        if (mAuthContext == null) {
                            mAuthContext = mActiveRecContext.new AuthContext();
                        }
                        mAuthContext.result = DemeterConstants.FAILED;
                        mActiveRecContext.authRecord = RecordContextBuilder.buildAuthRecord(mAuthContext, accumulator);
                        break;

                    case AMION_FAILED:
                        // Only the AmIOn record fails; the auth outcome is left as it was.
                        mAmIOnContext.result = DemeterConstants.FAILED;
                        mAmIOnContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);
                        mAuthContext.amionRecord = RecordContextBuilder.buildAmIOnRecord(mAmIOnContext, false,
                                accumulator);
                        break;

                    case NETWORK_REQUEST_BLOCKED:
                        mAuthContext.result = DemeterConstants.UNKNOWN;
                        break;

                    case CONNECTED:
                        // The source is recomputed because the connection mode may differ from the
                        // one at attempt start.
                        mStartRecordContext.connectionSource = DemeterUtil.getConnectionSource(connectionMode, network);
                        if (event.mExtras != null && event.mExtras instanceof WifiConnectedExtras) {
                            mStartRecordContext.connectReason = ((WifiConnectedExtras) event
                                    .mExtras).getQoeActionCode();
                            mAuthContext.inheritSource = ((WifiConnectedExtras) event.mExtras).getInheritSource();
                        }

                        boolean needRecord = false;
                        String statusCode = RecordContextBuilder.getConnStatusCode(accumulator);
                        if (statusCode != null) {

                            // Inherited, personal and 802.1X status codes each get their own AmIOn
                            // type and record. Any other non-null code still sets result SUCCESS
                            // and the end time, but builds no AmIOn record.
                            if (statusCode.equals(INHERITED_CONNECTION_CODE)
                                    || statusCode.equals(GIS_INHERITED_CONNECTION_CODE)
                                    || statusCode.equals(DS_INHERITED_CONNECTION_CODE)
                                    || statusCode.equals(DS_INHERITED_NOT_REQUIRED_CODE)) {
                                mAmIOnContext.type = "inherited";
                                needRecord = true;

                            } else if (statusCode.equals(PERSONAL_CONNECTION_CODE)) {
                                mAmIOnContext.type = "personal";
                                needRecord = true;

                            } else if (statusCode.equals(EAP_CONNECTION_SUCCESS)) {
                                mAmIOnContext.type = "8021x";
                                needRecord = true;
                            }
                            mAmIOnContext.result = DemeterConstants.SUCCESS;
                            mAmIOnContext.endTimeStamp = DemeterUtil.getAmIOnTime(accumulator, false);

                            if (needRecord) {
                                mAuthContext.amionRecord = RecordContextBuilder.buildAmIOnRecord(mAmIOnContext,
                                        false, accumulator);
                            }
                        }

                        // Only an undecided outcome becomes SUCCESS; a FAILED from LOGIN_FAILED
                        // keeps its earlier auth record.
                        if (mAuthContext.result == DemeterConstants.UNKNOWN) {
                            mAuthContext.result = DemeterConstants.SUCCESS;
                            mActiveRecContext.authRecord = RecordContextBuilder.buildAuthRecord(mAuthContext, accumulator);
                        }
                        // The active record is written before the context is dropped; nulling
                        // mAuthContext marks that no attempt is in progress.
                        createActiveRecord(accumulator, event.mCurrentSessionId, event.mBaseSessionId, network);
                        mAuthContext = null;

                        // Rescheduling pushes the next heartbeat to 60 to 65 minutes after this
                        // connection.
                        scheduleHeartbeatRecordJob();
                        // Starts an upload only if more than an hour passed since the last one, or
                        // always in activated state 2.
                        uploadRecords();
                        // Building the session record switches the record type to SESSION, so
                        // the 5-minute loop starts refreshing the stored session record.
                        buildInitialSessionRecord(network, accumulator, event.mCurrentSessionId, event.mBaseSessionId);
                        break;

                    case USER_DISCONNECT:
                    case AUTO_DISCONNECT:
                        // Network details are refreshed only while a connection attempt is still
                        // pending (ACTIVE). An established session keeps its own network record.
                        if (mCurrentRecordType == RecordType.ACTIVE) {
                            if (mAuthContext == null) {
                                mAuthContext = mActiveRecContext.new AuthContext();
                            }

                            mAuthContext.result = DemeterConstants.UNKNOWN;
                            Log.i(TAG, network.toString());
                            mActiveRecContext.networkRecord =
                                    RecordContextBuilder.buildNetworkRecord(network, accumulator);
                        }

                        // Disconnect reason
                        if (event.mExtras != null && event.mExtras instanceof Integer) {
                            // An Integer extra carries the disconnect reason, kept on the active
                            // context and, during a session, on the session builder.
                            mActiveRecContext.disconnectReason = (Integer) event.mExtras;
                            if (mSessionRecordBuilder != null) {
                                mSessionRecordBuilder.addWiFiDisconnectReason((Integer) event.mExtras);
                            }
                        }
                        break;


                    // Basically RE_LOGIN is a DISCONNECT followed by CONNECT
                    case RE_LOGIN:
                        // Cancels any running upload before records change.
                        if (mUploader != null) {
                            mUploader.cancelUpload();
                        }

                        // Final Wi-Fi counters plus closed VPN and cell usage go into the session
                        // record written next.
                        mSessionUsageHelper.updateWifiTrafficCounter();
                        performFinalCellRecordActions();
                        performVpnActionEnd();

                        // An open session is written and closed; the Wi-Fi counter is reset so the
                        // next session starts at zero.
                        if (mSessionRecordBuilder != null) {
                            Log.i(TAG, "HopOn Bssid size ", network
                                    .getHopOnAccessPointList().size());
                            createHopOnApRecord(network);
                            createSessionRecord(accumulator, event.mCurrentSessionId,
                                    event.mBaseSessionId);
                            network.clearHopOnAccessPoints();
                            mSessionRecordBuilder = null;
                            mSessionUsageHelper.resetWiFiCounter();
                        } else if (mCurrentRecordType == RecordType.ACTIVE) {
                            // A pending outcome at re-login means the attempt never finished, so
                            // it is recorded as failed. Result is then set back to UNKNOWN
                            // because the setup below replaces the context anyway.
                            if (mAuthContext.result == DemeterConstants.UNKNOWN) {
                                mAuthContext.result = DemeterConstants.FAILED;
                                mActiveRecContext.authRecord =
                                        RecordContextBuilder.buildAuthRecord(mAuthContext, accumulator);
                            }
                            createActiveRecord(accumulator, event.mCurrentSessionId, event.mBaseSessionId, network);
                            mAuthContext.result = DemeterConstants.UNKNOWN;
                        }

                        // isNewSession false skips the heartbeat and inactive record; the new
                        // attempt starts, its IP is taken at once, and the state stays ACTIVE.
                        handleLinkConnectingAndIPObtainingState(event, network, false);
                        handleIPAcquiredState(accumulator, network);
                        break;

                    case DISCONNECTED:
                        if (mUploader != null) {
                            mUploader.cancelUpload();
                        }
                        mSessionUsageHelper.updateWifiTrafficCounter();
                        performFinalCellRecordActions();
                        performVpnActionEnd();

                        // Same closing steps as RE_LOGIN except the Wi-Fi counter reset;
                        // handleIPAcquiredState resets it on the next IP.
                        if (mSessionRecordBuilder != null) {
                            Log.i(TAG, "HopOn Bssid size ", network
                                    .getHopOnAccessPointList().size());
                            createHopOnApRecord(network);
                            createSessionRecord(accumulator, event.mCurrentSessionId, event.mBaseSessionId);
                            network.clearHopOnAccessPoints();
                            mSessionRecordBuilder = null;
                        } else if (mCurrentRecordType == RecordType.ACTIVE) {
                            // An attempt that never reached CONNECTED is written as failed and the
                            // heartbeat is rescheduled.
                            if (mAuthContext.result == DemeterConstants.UNKNOWN) {
                                mAuthContext.result = DemeterConstants.FAILED;
                                mActiveRecContext.authRecord =
                                        RecordContextBuilder.buildAuthRecord(mAuthContext, accumulator);
                            }
                            createActiveRecord(accumulator, event.mCurrentSessionId, event.mBaseSessionId,
                                    network);
                            mAuthContext = null;
                            scheduleHeartbeatRecordJob();
                        }
                        // After any Wi-Fi disconnect the state returns to inactive, which makes
                        // perceptron STOP events write inactive records.
                        mCurrentRecordType = RecordType.INACTIVE;
                        break;

                }
            } else if (networkType == EnumOMNetworkType.MDS) {
                // For Mobile network connected and disconnected
                switch (connectionStatus) {
                    // A cellular connection cancels any running upload and marks cellular in use.
                    case CONNECTED:
                        if (mUploader != null) {
                            mUploader.cancelUpload();
                        }
                        mIsCellularConnected = true;
                        break;

                    // Closes the cellular usage into storage and resets the counter.
                    case DISCONNECTED:
                        mIsCellularConnected = false;
                        performFinalCellRecordActions();
                        break;
                }
            }
        }
    }

    /**
     * One access-point record per hop-on BSSID, all with the network's SSID; frequency is stored
     * as a decimal string, e.g. 2437 becomes "2437.0".
     */
    private void createHopOnApRecord(WiFiNetwork network) {
        List<WiFiNetwork.AccessPoint> hopOnApList = network.getHopOnAccessPointList();
        for (WiFiNetwork.AccessPoint ap : hopOnApList) {
            AccessPointRecord.Builder builder = new AccessPointRecord.Builder();
            builder.addSSID(network.getSSID());
            builder.addBSSID(ap.getBssid());
            builder.addFrequency(Double.toString(ap.getFrequency()));
            builder.addSignalStrength(ap.getSignalLevel());
            mAPRecordList.add(builder.build());
        }
    }

    /**
     * Fills the association as ValidIP ending at DHCP time and builds the network record; needs
     * the mAuthContext set by handleLinkConnectingAndIPObtainingState. A Wi-Fi IP clears the
     * cellular flag without closing cell usage.
     */
    private void handleIPAcquiredState(OMAccumulator accumulator, WiFiNetwork network) {

        boolean isIPStackDataIncluded = ApplicationPrefs
                .getInstance(mContext)
                .reportWiFiIP();
        mIsCellularConnected = false;
        mAssocContext.result = "ValidIP";
        mAssocContext.signalStrength = network.getSignalLevel();
        mAssocContext.ipStackRecord = RecordContextBuilder.buildIPStackRecord(accumulator, isIPStackDataIncluded);
        mAssocContext.endTimeStamp = DemeterUtil.getDhcpAcquiredTime(accumulator);
        mAuthContext.associationRecord = RecordContextBuilder.buildAssociationRecord(mAssocContext);

        Log.i(TAG, network.toString());
        mActiveRecContext.networkRecord = RecordContextBuilder.buildNetworkRecord(network, accumulator);
        // Reset the counter for current Wifi session
        mSessionUsageHelper.resetWiFiCounter();
    }

    /**
     * Closes cell usage only when cellular is marked connected, then clears the flag.
     */
    private void endExistingCellRecords() {
        if (mIsCellularConnected) {
            performFinalCellRecordActions();
            mIsCellularConnected = false;
        }
    }

    /**
     * Reads the cell counter, stores the usage as a finished record, empties the current slot and
     * resets the counter so the next record starts from zero.
     */
    private void performFinalCellRecordActions() {
        mSessionUsageHelper.updateCellTrafficCounter();
        CellUsageRecord cellUsgRecord = RecordContextBuilder.buildCellUsageRecord(mContext, mSessionUsageHelper);
        DemeterPrefs.addCellUsageRecord(mContext, cellUsgRecord);
        DemeterPrefs.clearCurrentCellRecord(mContext);
        mSessionUsageHelper.resetCellCounter();
    }

    /**
     * Decision source codes: 0 for defined networks with DNS or REST data, 1 for cached data, 2
     * for directory networks, -1 otherwise, including a defined network with any other source.
     */
    private int getDecisionSource(WiFiNetwork network) {
        int decisionSource = -1;
        if (network.isThemisDefinedNetwork()) {
            ThemisAPResponse.Source dataSource = network.getThemisDataSource();
            if (dataSource == ThemisAPResponse.Source.DNS ||
                    dataSource == ThemisAPResponse.Source.REST) {
                decisionSource = 0;
            } else if (dataSource == ThemisAPResponse.Source.CACHE) {
                decisionSource = 1;
            }
        } else if (network.isDirectoryNetwork()) {
            decisionSource = 2;
        }

        return decisionSource;
    }

    /**
     * Asks for a forced location update; any resulting location event refreshes mGeoRecordContext
     * through LocationEventReceiver.
     */
    private void requestLocationUpdate() {
        OMLocationRequestEvent event = new OMLocationRequestEvent(0, 0, true);
        event.setForceUpdate(true);
        EventCenter.getInstance().broadcast(event);
    }

    /**
     * Finalizes the attempt: the cached networks become one more scan record, the start record
     * gets ids, decision source and signal, pending scan and speed records are copied in, and both
     * lists are cleared after the file is written.
     */
    private void createActiveRecord(OMAccumulator accumulator, String currentSessionId,
                                    String baseSesionId, WiFiNetwork network) {
        Log.v(TAG, "createActiveRecord");
        recordCurrentCacheWiFiNetworks();
        mStartRecordContext.baseSesionId = baseSesionId;
        mStartRecordContext.decisionSource = getDecisionSource(network);
        mStartRecordContext.signalStrength = network.getSignalLevel();
        mActiveRecContext.startRecord = RecordContextBuilder.buildActiveStartRecord(mStartRecordContext);
        mActiveRecContext.scanRecordList = new ArrayList<>(mScanRecordList);
        mActiveRecContext.speedRecordList = new ArrayList<>(mSpeedRecords);
        mActiveRecContext.geoRecord = createGeoRecord();
        mActiveRecContext.endTimeStamp = DemeterUtil.getConnectionEndTime(accumulator);
        // An attempt that never reached IP or a failure has no network record yet, so one is built
        // here.
        if (mActiveRecContext.networkRecord == null) {
            mActiveRecContext.networkRecord = RecordContextBuilder.buildNetworkRecord(network, accumulator);
        }
        ActiveRecord activeRecord = RecordContextBuilder.buildActiveRecord(mActiveRecContext);
        if (activeRecord != null) {
            String fileStr = activeRecord.toEncoded(RECORD_ACTIVE);
            // File ids go in order current, then base.
            mDemeterRecorder.createRecordFile(mContext, RECORD_ACTIVE,
                    fileStr, currentSessionId, baseSesionId);
        }
        mScanRecordList.clear();
        mSpeedRecords.clear();
    }

    /* Creates an active record for a Themis probe */
    private void createActiveRecord(ActiveRecordContext activeRecContext,
                                    String baseSessionId, String currentSessionId) {
        // Probe variant: the context arrives fully built, so only scans and geo are added here.
        Log.v(TAG, "createActiveRecord for Probe");
        recordCurrentCacheWiFiNetworks();
        activeRecContext.scanRecordList = new ArrayList<>(mScanRecordList);
        activeRecContext.geoRecord = createGeoRecord();
        ActiveRecord activeRecord = RecordContextBuilder.buildActiveRecord(activeRecContext);
        if (activeRecord != null) {
            String fileStr = activeRecord.toEncoded(RECORD_ACTIVE);
            mDemeterRecorder.createRecordFile(mContext, RECORD_ACTIVE,
                    fileStr, baseSessionId, currentSessionId);
        }
        mScanRecordList.clear();
        mSpeedRecords.clear();
    }

    /**
     * Turns the latest perceptron list into one scan record with geo, mobile and activity data,
     * then clears it; an empty cache does nothing, so two calls in a row add the list once.
     */
    private void recordCurrentCacheWiFiNetworks() {
        if (mCachedWifiNetworks.isEmpty()) {
            Log.i(TAG, "CachedWifiNetworks list is empty");
            return;
        }
        ScanListRecord listRecord = RecordContextBuilder.buildScanListRecord(
                RecordContextBuilder.buildNetworkRecordList(
                        new ArrayList<>(mCachedWifiNetworks)));
        ScanRecord scanRecord = RecordContextBuilder.buildScanRecord(listRecord, createGeoRecord(),
                mMobileRecordHelper.getMobileRecord(), mActivityRecognitionRecord);
        if (mScanRecordList != null) {
            mScanRecordList.add(scanRecord);
        }
        mCachedWifiNetworks.clear();
    }

    /**
     * RESTART flushes the previous list as a scan record and, while inactive, writes an inactive
     * record once the batch is large enough; the new list is then cached. STOP flushes it at once
     * and, while inactive, writes whatever scans exist. Other types only cache the list; a null
     * type is logged and ignored.
     */
    private void collectNetworks(EnumDemeterEventType eventType,
                                 List<WiFiNetwork> wifiNetworkList,
                                 String currentSessionId,
                                 String baseSessionId) {

        if (eventType == null) {
            Log.e(TAG, "event type cannot be null");
            return;
        }

        if (eventType == EnumDemeterEventType.RESTART) {
            recordCurrentCacheWiFiNetworks();    // Take care of newly added list
            if (mCurrentRecordType == RecordType.INACTIVE) {
                if (isRecordSizeReached(mScanRecordList)) {
                    createInActiveRecord(currentSessionId, baseSessionId, false);
                }
            }
        }

        // The new list replaces the cache without being copied.
        mCachedWifiNetworks = wifiNetworkList;

        // If the event type is stop, collect all network info to mScanRecordList collection
        if (eventType == EnumDemeterEventType.STOP) {
            recordCurrentCacheWiFiNetworks();
            if (mCurrentRecordType == RecordType.INACTIVE) {
                createInActiveRecord(currentSessionId, baseSessionId, false);
            }
        }
    }

    /**
     * True only when there are more than 10 records and their JSON exceeds 716,800 UTF-8 bytes;
     * e.g. 11 records of 70 KB each (770 KB) give true, while 10 records never do.
     */
    private boolean isRecordSizeReached(List<ScanRecord> scanRecordList) {
        if (scanRecordList.size() > 10) {
            JSONArray jsonArr = new JSONArray();
            for (int i = 0; i < scanRecordList.size(); i++) {
                jsonArr.put(scanRecordList.get(i).getJSONObject());
            }
            String jsonStr = jsonArr.toString();
            int jsonSize = 0;
            if (jsonStr != null) {
                try {
                    jsonSize = jsonStr.getBytes("UTF-8").length;
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "UnsupportedEncodingException:", e.getMessage());
                    jsonSize = OPTIMUM_REC_SIZE + 1; // Assume the json size to be more
                }
            }
            if (jsonSize > OPTIMUM_REC_SIZE) { // 700KB
                return true;
            }
        }

        return false;
    }

    private void clearScanRecordList() {
        if (mScanRecordList != null && mScanRecordList.size() > 0) {
            mScanRecordList.clear();
        }
    }

    /**
     * Create a in-active record with all the information gathered.
     */
    private void createInActiveRecord(String currentSessionId, String baseSessionId,
                                      boolean isHeartBeatCheck) {
        // Writes an inactive record when scans are pending or, for the heartbeat check, when
        // stored cell usage exists. It attaches scans, the stored cellular rating, device record,
        // memory and stored speed records, cell usage when due, and stored VPN records, clearing
        // each source.
        List<CellUsageRecord> cellUsageRecords = DemeterPrefs.getCellUsageRecords(mContext);
        if (!mScanRecordList.isEmpty() || (isHeartBeatCheck && cellUsageRecords != null &&
                cellUsageRecords.size() > 0)) {
            InActiveRecord.Builder builder = (InActiveRecord.Builder)
                    RecordFactory.createBuilder(RecordType.INACTIVE);
            // Scans are copied before clearScanRecordList empties the shared list.
            builder.addScanRecords(new ArrayList<>(mScanRecordList));
            updateCellularRating(builder);
            builder.addDeviceRecord(mDeviceRecord);
            updateInactiveSpeedRecords(builder, mSpeedRecords);
            clearScanRecordList();
            mSpeedRecords.clear();
            // Uses the stored list read at the top of this method.
            updateCellUsageData(builder, isHeartBeatCheck, cellUsageRecords);
            updateVpnData(builder);

            InActiveRecord inActiveRecord = builder.build();
            String fileStr = inActiveRecord.toEncoded(RECORD_INACTIVE);
            mDemeterRecorder.createRecordFile(mContext, RECORD_INACTIVE, fileStr,
                    currentSessionId, baseSessionId);
        }
    }

    /**
     * Stored VPN records move into the record and storage is cleared; the running current VPN
     * snapshot is not included.
     */
    private void updateVpnData(InActiveRecord.Builder builder) {
        List<VpnRecord> vpnUsageRecords = DemeterPrefs.getVpnRecords(mContext);
        if (vpnUsageRecords != null && vpnUsageRecords.size() > 0) {
            builder.addVpnRecords(vpnUsageRecords);
            DemeterPrefs.clearVpnRecords(mContext);
        }
    }

    /**
     * Merges memory speed records with stored inactive ones, memory first, and clears the stored
     * ones; the caller clears the memory list.
     */
    private void updateInactiveSpeedRecords(InActiveRecord.Builder builder, List<SpeedRecord> speedRecords) {
        List<SpeedRecord> allRecords = new ArrayList<>();
        if (speedRecords != null && speedRecords.size() > 0) {
            allRecords = new ArrayList<>(speedRecords);
        }

        List<SpeedRecord> infoSpeedRecord = DemeterPrefs.getInActiveSpeedRecords(mContext);
        if (infoSpeedRecord != null && infoSpeedRecord.size() > 0) {
            allRecords.addAll(infoSpeedRecord);
            DemeterPrefs.clearInactiveSpeedRecords(mContext);
        }

        if (allRecords.size() > 0) {
            builder.addSpeedRecords(allRecords);
        }
    }

    /**
     * A stored cellular rating other than -1 is attached once and then cleared.
     */
    private void updateCellularRating(InActiveRecord.Builder builder) {
        int cellularRating = DemeterPrefs.getCellularRating(mContext);
        if (cellularRating != -1) {
            builder.addRating(cellularRating);
            DemeterPrefs.clearCurrentCellularRating(mContext);
        }
    }

    /**
     * Dumps cell usage when the heartbeat check forces it or four hours after the last dump: the
     * current running record is appended, stored records are cleared and the dump time updated. A
     * null stored list adds nothing, even with a current record.
     */
    private void updateCellUsageData(InActiveRecord.Builder builder,
                                     boolean isHeartBeatCheck,
                                     List<CellUsageRecord> cellUsageRecords) {
        if (isHeartBeatCheck || canDumpCellData()) {
            if (cellUsageRecords != null) {
                CellUsageRecord currentUsage = DemeterPrefs.getCurrentCellRecord(mContext);
                if (currentUsage != null) {
                    cellUsageRecords.add(currentUsage);
                }
                builder.addUsageRecords(cellUsageRecords);
                DemeterPrefs.clearCellUsageRecords(mContext);
                mLastUsageRecordDump = System.currentTimeMillis();
            }
        }
    }

    /**
     * Example: last dump at t gives false at t+14,400,000 ms and true one ms later; never dumped
     * (0) gives true.
     */
    private boolean canDumpCellData() {
        return (mLastUsageRecordDump == 0 ||
                (System.currentTimeMillis() - mLastUsageRecordDump) > USAGE_DUMP_INTERVAL);
    }

    /**
     * Opens the session after CONNECTED: creates the builder, switches to SESSION and stores a
     * first snapshot with start at connection end plus current scans and Wi-Fi usage. The scan
     * list is passed as is, not cleared. The stored snapshot and ids let
     * createPendingSessionRecord write it if the session is never closed.
     */
    private void buildInitialSessionRecord(WiFiNetwork wifiNetwork, OMAccumulator accumulator,
                                           String currentSessionId, String baseSessionId) {
        mSessionRecordBuilder = (SessionRecord.Builder) RecordFactory.createBuilder(RecordType.SESSION);
        // The Wi-Fi counter is updated before the type becomes SESSION, so the first usage
        // record reflects traffic so far.
        mSessionUsageHelper.updateWifiTrafficCounter();
        mCurrentRecordType = RecordType.SESSION;
        long startTime = DemeterUtil.getConnectionEndTime(accumulator);
        NetworkRecord networkRecord = RecordContextBuilder.buildNetworkRecord(wifiNetwork, accumulator);
        mSessionRecordBuilder.addStartTimeStamp(startTime);
        mSessionRecordBuilder.addNetworkRecord(networkRecord);
        // The base session id field takes the current session id; the base id only goes to the
        // stored session ids below.
        mSessionRecordBuilder.addBaseSessionId(currentSessionId);
        mSessionRecordBuilder.addDeviceRecord(mDeviceRecord);
        mSessionRecordBuilder.addGeoRecord(createGeoRecord());
        long endTime = System.currentTimeMillis();
        mSessionRecordBuilder.addEndTimeStamp(endTime);

        // Add incremental record
        mSessionRecordBuilder.addScanRecords(mScanRecordList)
                .addWiFiUsageRecord(RecordContextBuilder.buildWifiUsageRecord(mSessionUsageHelper))
                .addEndTimeStamp(endTime);
        SessionRecord sessionRecord = mSessionRecordBuilder.build();
        if (sessionRecord != null) {
            DemeterPrefs.updateCurrentSessionID(mContext, currentSessionId,
                    baseSessionId);
            DemeterPrefs.updateSessionRecord(mContext, sessionRecord);
        }
    }

    /**
     * Assembles a device record from current settings and system services on every call. Activated
     * state 0 uses a fixed device id instead of the secured one. Missing telephony gives -1 names;
     * location-permission and battery-optimization flags are 1 or 0 on API 23+ and -1 below.
     */
    public DeviceRecord getDeviceRecord() {
        int activatedState = ApplicationPrefs.getInstance(mContext).getAppActivatedState();
        Log.i(TAG, "applicationState = ", activatedState);
        String deviceId;

        if (activatedState != 0) {
            deviceId = DeviceInfo.getSecuredDeviceId(mContext);
        } else {
            deviceId = "123456789";
        }
        String locale = Locale.getDefault().toString();
        String osRel = DeviceInfo.getAndroidRelease();
        Config config = Config.getInstance(mContext);
        String profile = config.getProfileID();
        String profVer = config.getProfileVersion();

        if (!StringUtil.isNullOrEmpty(profVer)) {
            // "V%1s" has width 1, so a non-empty version gets no padding: 3 gives V3; null or
            // empty gives V0.
            profVer = String.format("V%1s", profVer);
        } else {
            profVer = "V0";
        }

        TelephonyManager tm = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
        DeviceRecordContext deviceRecordContext = new DeviceRecordContext();
        if (tm != null) {
            deviceRecordContext.networkName = tm.getNetworkOperatorName();
            deviceRecordContext.mobCarrierNum = tm.getSimOperator();
        } else {
            deviceRecordContext.networkName = "-1";
            deviceRecordContext.mobCarrierNum = "-1";
        }

        RuntimePermissionHelper runtimePermissionHelper =
                RuntimePermissionHelper.getInstance(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (runtimePermissionHelper.hasLocationPermission()) {
                deviceRecordContext.locationPermission = 1;
            } else {
                deviceRecordContext.locationPermission = 0;
            }
        } else {
            deviceRecordContext.locationPermission = -1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = mPackageName;
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                deviceRecordContext.whiteBatteryOptimization = 1;
            } else {
                deviceRecordContext.whiteBatteryOptimization = 0;
            }
        } else {
            deviceRecordContext.whiteBatteryOptimization = -1;
        }

        deviceRecordContext.deviceId = deviceId;
        deviceRecordContext.productName = mAppName;
        deviceRecordContext.productVersion = mAppVersionName;
        deviceRecordContext.locale = locale;
        deviceRecordContext.osVer = osRel;
        deviceRecordContext.profileId = profile;
        deviceRecordContext.profileVersion = profVer;
        deviceRecordContext.mManufacturerName = Build.MANUFACTURER;
        deviceRecordContext.mModelName = Build.MODEL;
        deviceRecordContext.sdkVersion = "1.12.1.813";
        deviceRecordContext.applicationId = mPackageName;

        DsPref dsPref = DsPref.getInstance(mContext);
        final String hotspotUUID = dsPref.getUuid();
        // The hotspot UUID is set only when non-empty.
        if (!StringUtil.isNullOrEmpty(hotspotUUID)) {
            deviceRecordContext.hotspotUUID = hotspotUUID;
        }

        try {
            ISMCPreferenceProfileManager spm = SolleVel.getSMCPreferenceProfileManager();
            if (spm != null) {
                ISMCPreferenceProfile activeProfile = spm.getActive();
                if (activeProfile != null) {
                    deviceRecordContext.preferenceProfileId = activeProfile.getID();
                    deviceRecordContext.preferenceProfileVersion = activeProfile.getVersion();
                    deviceRecordContext.preferenceProfileName = activeProfile.getName();

                    // The active profile is cast to PreferenceProfile for its type string.
                    deviceRecordContext.preferenceProfileType = ((PreferenceProfile) activeProfile).getStrType();
                }
            }
        } catch (SMCException sme) {
            Log.e(TAG, "SMCException:", sme.getMessage());
        }

        return RecordContextBuilder.buildDeviceRecord(mDeviceRecordBuilder, deviceRecordContext);
    }

    /**
     * Five-minute session snapshot: updates end time, speed, scans, Wi-Fi usage, rating, device
     * and geo, and stores the result as the pending session record. The lists are not cleared, so
     * the final record still gets them. Does nothing without an open session.
     */
    private void buildIncrementalSessionRecord() {
        if (mSessionRecordBuilder == null) {
            return;
        }
        long endTime = System.currentTimeMillis();

        mSessionRecordBuilder.addEndTimeStamp(endTime);
        mSessionRecordBuilder.addSpeedRecords(mSpeedRecords);
        mSessionRecordBuilder.addScanRecords(mScanRecordList);
        mSessionRecordBuilder.addWiFiUsageRecord(RecordContextBuilder
                .buildWifiUsageRecord(mSessionUsageHelper));

        mSessionRecordBuilder.addEndTimeStamp(endTime);
        if (mRatingRecord != null) {
            mSessionRecordBuilder.addRating(mRatingRecord.rating);
        }

        mSessionRecordBuilder.addDeviceRecord(mDeviceRecord);
        mSessionRecordBuilder.addGeoRecord(createGeoRecord());

        SessionRecord sessionRecord = mSessionRecordBuilder.build();
        if (sessionRecord != null) {
            DemeterPrefs.updateSessionRecord(mContext, sessionRecord);
        }
    }

    /**
     * Writes out a session record left pending from an earlier session,
     * together with the pending cell usage and VPN records.
     */
    private void createPendingSessionRecord() {
        // Runs at LINK_CONNECTING. The stored snapshot is merged with pending cell and VPN
        // records; only when a snapshot exists is it written and the VPN and pending entries
        // cleared. Without one, stored cell and VPN records stay for later records.
        List<CellUsageRecord> gatheredCellUsageRecords = getPendingCellUsageRecords();
        List<VpnRecord> gatheredVpnRecords = getPendingVpnRecords();
        SessionRecord gatheredSessionRecord = DemeterPrefs.getSessionRecord(mContext, gatheredCellUsageRecords, gatheredVpnRecords);
        String currentSessionId = DemeterPrefs.getCurrentSessionID(mContext);
        String baseSessionId = DemeterPrefs.getBaseSessionID(mContext);

        if (gatheredSessionRecord != null) {
            DemeterPrefs.clearCurrentVpnRecord(mContext);
            DemeterPrefs.clearVpnRecords(mContext);
            DemeterPrefs.clearPendingSessionRecord(mContext);
            DemeterPrefs.clearPendingSessionID(mContext);
            String fileStr = gatheredSessionRecord.toEncoded(RECORD_SESSION);
            mDemeterRecorder.createRecordFile(mContext, RECORD_SESSION,
                    fileStr, currentSessionId, baseSessionId);
        }
    }

    /**
     * Collects the stored cell usage records together with the current one.
     *
     * @return List<CellUsageRecord> list of usageRecords, or null if there are none
     */
    private List<CellUsageRecord> getPendingCellUsageRecords() {
        // Stored plus current: both present gives the stored list plus current, only current gives
        // a one-item list, none gives null. A non-null stored list also sets the dump time,
        // whether or not the caller uses it. Nothing is cleared here.
        List<CellUsageRecord> cellUsageRecords = DemeterPrefs.getCellUsageRecords(mContext);
        CellUsageRecord currentCellUsageRecord = DemeterPrefs.getCurrentCellRecord(mContext);
        List<CellUsageRecord> usageRecords;
        if (cellUsageRecords != null) {
            usageRecords = cellUsageRecords;
            if (currentCellUsageRecord != null) {
                usageRecords.add(currentCellUsageRecord);
            }
            mLastUsageRecordDump = System.currentTimeMillis();
        } else {
            if (currentCellUsageRecord != null) {
                usageRecords = new ArrayList<CellUsageRecord>();
                usageRecords.add(currentCellUsageRecord);
            } else {
                usageRecords = null;
            }
        }

        return usageRecords;
    }

    /**
     * Same combination for VPN records: stored plus current, current alone, or null; nothing is
     * cleared here.
     */
    private List<VpnRecord> getPendingVpnRecords() {
        List<VpnRecord> vpnRecords = DemeterPrefs.getVpnRecords(mContext);
        VpnRecord currentVpnRecord = DemeterPrefs.getCurrentVpnRecord(mContext);
        List<VpnRecord> vpnUsageRecords;
        if (vpnRecords != null) {
            vpnUsageRecords = vpnRecords;
            if (currentVpnRecord != null) {
                vpnUsageRecords.add(currentVpnRecord);
            }
        } else {
            if (currentVpnRecord != null) {
                vpnUsageRecords = new ArrayList<>();
                vpnUsageRecords.add(currentVpnRecord);
            } else {
                vpnUsageRecords = null;
            }
        }

        return vpnUsageRecords;
    }

    /**
     * Closes the session and needs mSessionRecordBuilder. Attaches rating, flushed scans, Wi-Fi
     * usage, speed and access-point records, the disconnect end time, pending cell usage and
     * stored VPN records, device and geo, clears each source and the stored snapshot, then writes
     * the file.
     */
    private void createSessionRecord(OMAccumulator accumulator,
                                     String currentSessionId, String baseSessionId) {

        long endTime = DemeterUtil.getDisconnectEndTime(accumulator);
        // The rating is consumed; -1 when none was given.
        int rating = mRatingRecord != null ? mRatingRecord.rating : -1;
        mRatingRecord = null;

        recordCurrentCacheWiFiNetworks();
        mSessionRecordBuilder.addRating(rating)
                .addScanRecords(new ArrayList<>(mScanRecordList))
                .addWiFiUsageRecord(RecordContextBuilder
                        .buildWifiUsageRecord(mSessionUsageHelper))
                .addSpeedRecords(new ArrayList<>(mSpeedRecords))
                .addAPRecords(new ArrayList<>(mAPRecordList))
                .addEndTimeStamp(endTime);

        mSpeedRecords.clear();
        mScanRecordList.clear();
        mAPRecordList.clear();

        // The caller has already closed the running cell usage, so this collects every finished
        // record for the session.
        List<CellUsageRecord> usageRecords = getPendingCellUsageRecords();
        if (usageRecords != null && usageRecords.size() > 0) {
            mSessionRecordBuilder.addCellUsageRecord(usageRecords);
            DemeterPrefs.clearCellUsageRecords(mContext);
        }

        List<VpnRecord> vpnRecords = DemeterPrefs.getVpnRecords(mContext);
        if (vpnRecords != null && vpnRecords.size() > 0) {
            mSessionRecordBuilder.addVpnRecord(vpnRecords);
            DemeterPrefs.clearVpnRecords(mContext);
        }

        mSessionRecordBuilder.addDeviceRecord(mDeviceRecord);
        mSessionRecordBuilder.addGeoRecord(createGeoRecord());
        // The pending snapshot is cleared here so createPendingSessionRecord does not write this
        // session a second time.
        DemeterPrefs.clearPendingSessionRecord(mContext);
        DemeterPrefs.clearPendingSessionID(mContext);
        SessionRecord sessionRecord = mSessionRecordBuilder.build();
        if (sessionRecord != null) {
            String fileStr = sessionRecord.toEncoded(RECORD_SESSION);
            mDemeterRecorder.createRecordFile(mContext, RECORD_SESSION,
                    fileStr, currentSessionId, baseSessionId);
        }
    }

    /**
     * Builds a location record from the last received location.
     */
    private GeoRecord createGeoRecord() {
        // With no location yet this returns null, and callers pass that null on as their geo
        // record.
        if (mGeoRecordContext == null) {
            return null;
        }
        synchronized (this) {

            GeoRecord.Builder builder = (GeoRecord.Builder)
                    RecordFactory.createBuilder(RecordType.GEOPOINT);
            builder.addTimeStamp(System.currentTimeMillis());
            builder.addLatitude(mGeoRecordContext.mLatitude);
            builder.addLongitude(mGeoRecordContext.mLongitude);
            builder.addSource(mGeoRecordContext.mSource);
            builder.addAccuracy(mGeoRecordContext.mAccuracy);
            long age;
            // API 18+ subtracts from elapsedRealtimeNanos, reading the stored value as
            // nanoseconds: stored 3,000,000,000 and now 5,000,000,000 give an age of
            // 2,000,000,000. Older devices subtract in milliseconds and convert the difference to
            // nanoseconds.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                age = SystemClock.elapsedRealtimeNanos() - mGeoRecordContext.mElapsedRealTime;
            } else {
                age = TimeUnit.NANOSECONDS.convert(SystemClock.currentThreadTimeMillis()
                        - mGeoRecordContext.mElapsedRealTime, TimeUnit.MILLISECONDS);
            }
            builder.addAge(age);
            builder.addAltitude(mGeoRecordContext.mAltitude);
            builder.addBearing(mGeoRecordContext.mBearing);
            builder.addSpeed(mGeoRecordContext.mSpeed);

            Log.i(TAG, "Location:", "Age=", age, ", Altitude=", mGeoRecordContext.mAltitude, ", Bearing=",
                    mGeoRecordContext.mBearing, ", Speed=", mGeoRecordContext.mSpeed);
            // Also updates the shared last known location.
            setLastKnownLocation(mGeoRecordContext.mLatitude, mGeoRecordContext.mLongitude);

            return builder.build();
        }
    }

    /**
     * Runs at most one upload thread at a time; a call while the previous thread is alive does
     * nothing. The last upload time is set when the thread starts running, before the upload
     * itself.
     */
    private void uploadRecords() {
        if (!hasUploadTimeElapsed()) {
            return;
        }

        if (mUploadThread == null || !mUploadThread.isAlive()) {
            mUploadThread = new iPassThread(new Runnable() {
                public void run() {
                    ApplicationPrefs.getInstance(mContext)
                            .setLastDemeterUploadTime(System.currentTimeMillis());
                    mUploader.uploadRecords("Demeter", "Queued/Records");
                }
            }, "OM.demeter.uploadThread");

            mUploadThread.start();
            Log.i(TAG, "uploadRecords");
        }
    }

    /**
     * Activated state 2 always uploads. Otherwise more than 3,600,000 ms must have passed: last
     * upload at t gives false at t+3,600,000 and true at t+3,600,001.
     */
    private boolean hasUploadTimeElapsed() {
        int activatedState = ApplicationPrefs.getInstance(mContext).getAppActivatedState();
        if (activatedState == 2) {
            return true;
        }
        long uploadTime = ApplicationPrefs.getInstance(mContext).getLastDemeterUploadTime();
        long polInt = 3600000L;
        return !((System.currentTimeMillis() - uploadTime <= polInt));

    }

    public void setDemeterMode(boolean mode) {
        mIsPromiscuous = mode;
    }

    public boolean isPromiscuousMode() {
        return mIsPromiscuous;
    }

    /**
     * Returns the live object; setLastKnownLocation changes it in place.
     */
    public Location getLastKnownLocation() {
        return mLocation;
    }

    public void setLastKnownLocation(double lat, double lon) {
        mLocation.setLatitude(lat);
        mLocation.setLongitude(lon);
    }

    /**
     * Local time in pattern yyyy/MM/dd HH:mm:ss, formatted with the US locale so the digits are
     * ASCII.
     */
    public void setPromiscuousStartTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Calendar cal = Calendar.getInstance();
        mTimeStamp = dateFormat.format(cal.getTime());
    }

    public String getPromiscuousStartTime() {
        return mTimeStamp;
    }

    /**
     * Copies only latitude and longitude from the last known location; both objects come from
     * initialize.
     */
    public void setPromiscuousStartLocation() {
        if (mLocation != null) {
            mPromiscuousLoc.setLatitude(mLocation.getLatitude());
            mPromiscuousLoc.setLongitude(mLocation.getLongitude());
        }
    }

    public Location getPromiscuousStartLoc() {
        return mPromiscuousLoc;
    }

    /**
     * Public refresh that rebuilds the device record from current settings.
     */
    public void updateDeviceRecord() {
        Log.i(TAG, "Updating device record");
        mDeviceRecord = getDeviceRecord();
    }
}
