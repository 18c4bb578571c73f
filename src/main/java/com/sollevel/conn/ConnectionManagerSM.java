package com.sollevel.conn;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.connection.ISMCNetworkConfigStore;
import com.fendatro.smartconnect.connection.speedtest.SMCLatencyTestStats;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.cytaren.aca.AcaDynamicPasswordJni;
import com.sollevel.R;
import com.sollevel.accumulator.DataAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.AuthRecordList;
import com.sollevel.auth.CaptchaNotification;
import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.ICaptchaAuthenticator;
import com.sollevel.auth.ixvirio.DSRegistrar;
import com.sollevel.auth.ixvirio.IDSAuthenticator;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.cmpolicy.AutoRedirectPolicy;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.cmpolicy.TimeoutPolicy;
import com.sollevel.cmpolicy.WifiSessionLimit;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.events.AbortThemisProbeEvent;
import com.sollevel.conn.events.AmIOnFailureEvent;
import com.sollevel.conn.events.CancelConnectionEvent;
import com.sollevel.conn.events.CaptchaLaunchEvent;
import com.sollevel.conn.events.ConnectRequestEvent;
import com.sollevel.conn.events.ConnectionFailedEvent;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.events.DisconnectRequestEvent;
import com.sollevel.conn.events.IPAcquiredEvent;
import com.sollevel.conn.events.LinkLocalEvent;
import com.sollevel.conn.events.LoginEvent;
import com.sollevel.conn.events.LoginFailedEvent;
import com.sollevel.conn.events.LoginSuccessEvent;
import com.sollevel.conn.events.LogoutCompleteEvent;
import com.sollevel.conn.events.LogoutEvent;
import com.sollevel.conn.events.MdsConnectedEvent;
import com.sollevel.conn.events.MdsDisconnectedEvent;
import com.sollevel.conn.events.NetworkAccessSuspendedEvent;
import com.sollevel.conn.events.PreAmIonEvent;
import com.sollevel.conn.events.PreAuthEvent;
import com.sollevel.conn.events.QoECheckEvent;
import com.sollevel.conn.events.ServiceWaitEvent;
import com.sollevel.conn.events.StartThemisProbeEvent;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.conn.events.WaitForThemisStatusEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.events.WifiDisconnectedEvent;
import com.sollevel.conn.events.WifiDisconnectingEvent;
import com.sollevel.conn.events.WifiTransportRequestEvent;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.payload.AssociationFailedPayload;
import com.sollevel.conn.payload.ConnectRequestPayload;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.conn.payload.IPAcquiredPayload;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.payload.PreAuthActionPayload;
import com.sollevel.conn.payload.PreAuthPayload;
import com.sollevel.conn.payload.ServiceCheckPayload;
import com.sollevel.conn.payload.TestAmIOnPayload;
import com.sollevel.conn.payload.WalledGardenPayload;
import com.sollevel.conn.states.AmIOnFailedState;
import com.sollevel.conn.states.ConnectingState;
import com.sollevel.conn.states.ConnectionFailedState;
import com.sollevel.conn.states.ExitState;
import com.sollevel.conn.states.HumanVerifyState;
import com.sollevel.conn.states.IPAcquiredState;
import com.sollevel.conn.states.IdleState;
import com.sollevel.conn.states.LinkLocalState;
import com.sollevel.conn.states.LoggingInState;
import com.sollevel.conn.states.LoggingOutState;
import com.sollevel.conn.states.LoginFailedState;
import com.sollevel.conn.states.LoginSuccessState;
import com.sollevel.conn.states.LogoutDoneState;
import com.sollevel.conn.states.MdsConnectedState;
import com.sollevel.conn.states.MdsDisconnectedState;
import com.sollevel.conn.states.NetworkRequestBlockedState;
import com.sollevel.conn.states.PreAmIonState;
import com.sollevel.conn.states.PreAuthState;
import com.sollevel.conn.states.QoECheckState;
import com.sollevel.conn.states.ServiceWaitState;
import com.sollevel.conn.states.TestAmIOnState;
import com.sollevel.conn.states.ThemisProbingState;
import com.sollevel.conn.states.WaitForThemisStatusState;
import com.sollevel.conn.states.WalledGardenState;
import com.sollevel.conn.states.WifiConnectedState;
import com.sollevel.conn.states.WifiDisconnectedState;
import com.sollevel.conn.states.WifiDisconnectingState;
import com.sollevel.conn.states.WifiTransportRequestState;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.util.LazySsidManager;
import com.sollevel.conn.util.NetLocationHelper;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.OMDhcpInfo;
import com.sollevel.conn.wlan.OMWifiInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.conn.wlan.events.LinkAssociationFailedEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticatingEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticationFailed;
import com.sollevel.conn.wlan.events.LinkConnectedEvent;
import com.sollevel.conn.wlan.events.LinkConnectingEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectedEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectingEvent;
import com.sollevel.conn.wlan.events.LinkIPFailedEvent;
import com.sollevel.conn.wlan.events.LinkInitiatedEvent;
import com.sollevel.conn.wlan.events.ObtainIPAddrEvent;
import com.sollevel.conn.wlan.events.WifiKeyInvalidEvent;
import com.sollevel.conn.wlan.events.WifiKeyRequiredEvent;
import com.sollevel.conn.wlan.events.WifiLinkEvent;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.constants.EnumAssociationFailReason;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.DsPref;
import com.sollevel.data.EventReciverClientHistory;
import com.sollevel.data.IpassNwListStore;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.IpassNwRecordList;
import com.sollevel.data.UserPref;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.data.inflightv2.EnumServiceCategory;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.eventcenter.EventManager;
import com.sollevel.eventcenter.OnActivationEvent;
import com.sollevel.events.AppVisibilityEvent;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.events.OMConnectionEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMIgnoreConnectEvent;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.events.OMLoginEvent;
import com.sollevel.events.OMPoiUpdateEvent;
import com.sollevel.events.OMPreConnectEvent;
import com.sollevel.events.OMProceedConnectEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMRecordConnectionEvent;
import com.sollevel.events.ThemisProbeEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.oaa.OpenAccessAuthenticator;
import com.sollevel.oaa.util.OAAJsonParser;
import com.sollevel.oaa.util.OAAPref;
import com.sollevel.oaa.util.OAAUtil;
import com.sollevel.osplugin.OSUtil;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.receiver.ProvisionReceiver;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.update.ProvisionManager;
import com.sollevel.usage.UsageHelper;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.DozeUtil;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.TimeUtil;
import com.sollevel.util.iPassThread;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both callback interfaces so that WifiStateMachine, created in initialize with this
 * object as its listener, reports link changes through onWifiNotification, and ProvisionReceiver
 * reports provisioning results through onProvisionCallback.
 */
public class ConnectionManagerSM extends StateMachine implements WifiStateMachine.IWifiSMNotification, ProvisionReceiver.Callback
{
	private static final String TAG = "OM.ConnectionManagerSM";
	/**
	 * Timeout given to WaitForThemisStatusState by setStateTimeout in initializeTransitionTable,
	 * in the same unit as the other timeout constants here.
	 */
	private static final int MAX_THEMIS_WAIT_TIME = 10;
	/**
	 * 5 * 60 = 300, the HumanVerifyState timeout, thirty times the Themis wait so a captcha has
	 * time to be solved.
	 */
	private static final int MAX_CAPTCHA_WAIT_TIME = 5 * 60;
	/**
	 * Default WifiDisconnectingState timeout; set in the table and set again by
	 * onDisconnectRequestEvent and onWifiDisconnecting whenever no open-access session start is
	 * recorded.
	 */
	private static final int MAX_DISCONNECT_TIME_SECS = 4;
	/**
	 * Never used alone: it is added to MAX_DISCONNECT_TIME_SECS, so an open-access session with a
	 * recorded start time gets 20 + 4 = 24 for WifiDisconnectingState instead of 4.
	 */
	private static final int MAX_OAA_DISCONNECT_TIME_SECS = 20;
	
	// Handler Messages
	private static final int HMSG_TEST_INTERNET		= 2;
	private static final int HMSG_WAKE_TEST 			= 3;
	/**
	 * Carries a WifiLinkEvent; onWifiNotification queues it so handleWiFiNotification runs on the
	 * handler's looper, one link event at a time in arrival order.
	 */
	private static final int HMSG_WIFI_NOTIFICATION 	= 4;
	/**
	 * Carries a ConnectRequest built by initiateConnection; the handler uses it to rebuild
	 * credentials and start the pre-connect broadcast.
	 */
	private static final int HMSG_PRE_CONNECT_REQUEST = 5;
	/**
	 * Carries a ConnectRequest built from an OMProceedConnectEvent; the handler passes it straight
	 * to startConnection.
	 */
	private static final int HMSG_PROCEED_CONNECT_REQUEST = 6;
	/**
	 * Carries an AuthNotification, sent either by onAuthNotification or by onConnectionFailedEvent
	 * for rejected GIS logins; the handler hands it to processAuthNotification.
	 */
	private static final int HSMG_AUTH_RESULT = 7;
	@SuppressWarnings("unused")
	private static final int HSMG_INTERNET_TEST_RESULT = 8;
	
	
	// Disconnect reason template
	public static final int DISCONNECT_USER_INITIATED = 1;
	//Disconnect reason for OAA
	public static final int DISCONNECT_SESSION_TIMEOUT = 100;
	
	// Disconnect reason template QoE
	public static final int DISCONNECT_QOE_LESS_THAN_THRESHOLD = 21;
	public static final int DISCONNECT_QOE_LESS_THAN_CELLULAR = 22;
	
	
	// Disconnect reason template for RSSI
	public static final int DISCONNECT_RSSI_LESS_THAN_THRESHOLD_AFTER_LAG = 23;
	/**
	 * Reason codes 1, 20 to 24 and 100 are distinct, so a receiver holding the Object reason of a
	 * disconnect broadcast can tell them apart; here DISCONNECT_SESSION_TIMEOUT is attached to the
	 * RE_LOGIN broadcast of a retry.
	 */
	public static final int DISCONNECT_RSSI_LESS_THAN_THRESHOLD_IMMEDIATE = 24;
	
	// Disconnect reason template for Wifi POI
	public static final int DISCONNECT_WIFI_POI_IN_RANGE = 20;	
	
	// Connect QoE decision proceed code
	// Based on below decision, proceed to initiate connection to the network
	public static final int CONNECT_WITHOUT_CHECKING_QOE = 0;
	public static final int CONNECT_WIFI_FIRST_QOE_ABOVE_THRESHOLD = 1;
	public static final int CONNECT_QOE_ABOVE_CELL_AND_THRESHOLD = 2;
	public static final int CONNECT_QOE_BELOW_THRESHOLD_BUT_NO_FALLBACK_NW = 3;
	
	/**
	 * Only recorded: switchNetwork and disconnect pass it into OMRecordConnectionEvent, and
	 * startConnection uses DEMOTE when a new request displaces the active network; no branch in
	 * this class depends on its value.
	 */
	public enum Action
	{
		NONE,
		PROMOTE,
		DEMOTE,
		SUSPEND,
		DISABLE
	}
	
	/**
	 * Returned by the checkQoEofConnection methods; NONE is also what they return when no
	 * IConnectionQoEHandler has been registered.
	 */
	public enum EnumQoESCheckStatusCode
	{
		NONE,
		ABOVE_THRESHOLD,
		ABOVE_CELLULAR,
		LESS_THAN_THRESHOLD,
		LESS_THAN_CELLULAR;
	}
	
	/**
	 * Set through registerConnectionSwitchHandler; notifyConnectionSwitch does nothing while it is
	 * unset.
	 */
	public interface IConnectionSwitchHandler
	{
		void notifyConnectionSwitch();
	}
	
	/**
	 * Plugged in with registerQoEHandler; the delegating methods of the same names on the manager
	 * return NONE when it is absent.
	 */
	public interface IConnectionQoEHandler
	{
		EnumQoESCheckStatusCode checkQoEofConnection(SMCLatencyTestStats latencyTestStats);
		
		EnumQoESCheckStatusCode checkQoEofConnection(SMCSpeedTestStats speedTestStats);
		
		ISMCPreferenceProfile.EnumSpeedTestMode getSpeedTestMode();
	}
	
	/**
	 * Created in initialize on getLooper() after super.start(), so every handler message runs on
	 * the machine's own looper; it is null until initialize has run.
	 */
	private MyHandler mHandler;
	/**
	 * Source of the current session id and of the dialer id and counter; its client-id intent is
	 * unregistered on suspend and registered again on resume.
	 */
	private SessionIdMgr mSessionIdMgr;
	/**
	 * Captured from the session manager at startup and changed only by incrementBaseSessionId, so
	 * it can lag behind getCurrentSessionId after incrementSessionId; status broadcasts carry both
	 * values.
	 */
	private String mBaseSessionId = null;
	/**
	 * Credential source, replaced on every pre-connect message: built from the network's SMC
	 * credential when it has one and from the context alone otherwise, so later credential lookups
	 * follow the network requested last.
	 */
	private OMAuthParamsHelper mAuthParams;
	/**
	 * One-shot geofence flag: set from the pending request in initiatePendingConnection or by
	 * onIPAcquiredEvent, consumed by broadcastPoiUpdateEvent, and cleared on every
	 * WifiDisconnectedEvent.
	 */
	private boolean mShouldCreateGeofence;
	/**
	 * Created in initialize with this object as listener, but set up for scanning only on the
	 * first successful provisioning.
	 */
	private WifiStateMachine mWifiSM;
	/**
	 * Both helpers exist only after a successful provisioning while not suspended; onSuspendState
	 * sets them back to null, so every use checks for null first.
	 */
	private LazySsidManager mLazySsidManager;
	private NetLocationHelper mNetLocationHelper;
	// internal connection states
	private AnyState mAnyState;
	private ExitState mExitState;
	/**
	 * State singletons built in createStates; the is... queries compare getCurrentState() against
	 * them by identity, so each state object must exist exactly once.
	 */
	private IdleState mIdleState;
	private ConnectingState mConnectingState;
	private IPAcquiredState mIPAcquiredState;
	private WifiTransportRequestState mWifiTransportReqState;
	private TestAmIOnState mTestAmIonState;
	private PreAuthState mPreAuthState;
	private WaitForThemisStatusState mWaitForThemisStatusState;
	private ThemisProbingState mThemisProbingState;
	private WalledGardenState mWalledGardenState;
	private LoggingInState mLoggingInState;
	private HumanVerifyState mHumanVerifyState;
	private LoginSuccessState mLoginSuccessState;
	private WifiConnectedState mWifiConnectedState;
	private LoggingOutState mLoggingOutState;
	private LogoutDoneState mLogoutDoneState;
	private LoginFailedState mLoginFailedState;
	private AmIOnFailedState mAmIOnFailedState;
	private MdsConnectedState mMdsConnectedState;
	private MdsDisconnectedState mMdsDisconnectedState;
	private LinkLocalState mLinkLocalState;
	private ServiceWaitState mServiceWaitState;
	private PreAmIonState mPreAmIonState;
	private WifiDisconnectingState mWifiDisconnectingState;
	private WifiDisconnectedState mWifiDisconnectedState;
	private QoECheckState mQoECheckState;
	private ConnectionFailedState mConnectionFailedState;
	private NetworkRequestBlockedState mNetworkRequestBlockedState;
	
	/**
	 * Starts true when the stored activation state is 3; onSuspendState and onResumeState flip it,
	 * and while it is true the ignore, login and authenticator listeners stay unsubscribed.
	 */
	private boolean mIsSuspendedState = false;
	/**
	 * True from the pre-connect broadcast until doConnect posts the request, an ignore event drops
	 * it, or a cancel or suspend clears it; IgnoreConnectEventListener uses it to tell a
	 * pre-connect to drop from a login to cancel.
	 */
	private boolean mIsPreConnectPhase = false;
	/**
	 * Set when a TestAmIOnEvent is handled, that is when the internet check of a new link starts,
	 * not when the connected state is reached.
	 */
	private Date mWifiConnectedTime = new Date();
	/**
	 * Set when doConnect starts a connection and again on every LinkConnectingEvent, so a
	 * connection the OS starts also gets a start time.
	 */
	private Date mWifiConnectingTime = new Date();
	/**
	 * Single slot: a newer request replaces an older one, and initiatePendingConnection empties
	 * it.
	 */
	private PendingConnectionRequest mPendingConnRequest = null;
	/**
	 * The timer and its task are replaced together under mTimerLock by startTimer and resetTimer.
	 */
	private Timer mTimer;
	private CustomTimerTask mTimerTask;
	/**
	 * Length of the POI window: 60 * 1000L = 60000 ms before CustomTimerTask clears the marker.
	 */
	private static final int NEXT_CONNECTION_POI_MARK_TIMER = 60; //in seconds
    /**
     * Guards the swap of mTimer and mTimerTask so a cancel and a reschedule never interleave.
     */
    private static final Object mTimerLock = new Object();
	private static ConnectionManagerSM sConnectionMgr;
	/**
	 * Set once the first successful provisioning has set up the Wi-Fi machine; onResumeState
	 * clears it so the next successful provisioning repeats that setup.
	 */
	private boolean mIsInitialized = false;
	/**
	 * Reloaded on each successful provisioning and handed to every LoginEvent; the other hooks
	 * read the list straight from Config instead.
	 */
	private ArrayList<AmIOnEntry> mAmIOnList = new ArrayList<AmIOnEntry>();
	/**
	 * Read from Config on provisioning; handleWifiScanLock acquires the Wi-Fi scan lock when it is
	 * true and releases it when false.
	 */
	private boolean mHasForceAutoConnectDir = false;
	private ProvisionReceiver mProvisionReceiver;
	/**
	 * The three ISEEL values and the profile id start empty and are filled from Config on each
	 * successful provisioning; the ISEEL values are copied into every LoginEvent.
	 */
	private String mISEELPublicKey = "";
	private String mISEELKeyVersion = "";
	private String mISEELAlgorithm = "";
	private String mProfileId = "";
	/**
	 * Static but written only through the instance: getInstance seeds a blank network, and
	 * doConnect, startConnection, onConnectRequestEvent, onLinkConnectingEvent and
	 * updateConnectingNetwork replace it; every cancel targets this network.
	 */
	private static WiFiNetwork mConnectingNetwork;
	/**
	 * Mode reported by getConnectMode outside idle and probing; set from each ConnectRequestEvent,
	 * set to OS_CONN for a link the app did not start, and reset to UNINITIALIZED when a Wi-Fi
	 * DisconnectDoneEvent arrives.
	 */
	private EnumConnectionMode mPreviousWiFiConnectionMode = EnumConnectionMode.UNINITIALIZED;
	/**
	 * Exposed by getCaptchaMessage only while the machine is in the logging-in state.
	 */
	private CaptchaNotification mCaptchaMessage = null;
	/**
	 * Taken from the TestAmIOn payload and reused for login URLs in onLogInEvent and for failure
	 * payloads in onLoginFailedEvent; it keeps its value until the next TestAmIOnEvent.
	 */
	private AuthService mAuthService;
	/**
	 * Created when a strong auto connection drops; lives 60 seconds through CustomTimerTask or
	 * until the next IP acquisition, which reads and clears it.
	 */
	private PoiMarkerForNextConnection mPoiMarkerForNextConnection = null;
	/**
	 * Holds the active ConnectionInfo accumulator that hooks, cancels and broadcasts add leaves
	 * to.
	 */
	private ConnectionAccumulatorHelper mConnectionAccumulatorHelper;
	/**
	 * Listener instances are kept in fields so the same objects can be unsubscribed in
	 * onSuspendState and subscribed again in onResumeState.
	 */
	private AppVisibilityHandler mAppVisibilityHandler;
	private ProceedConnectEventListener mProceedConnectEventListener;
	private IgnoreConnectEventListener mIgnoreConnectEventListener;
	private OMAuthenticatorEventReceiver mOMAuthenticatorEventReceiver;
	private ConnectivityChangeReceiver mConnectivityChangeReceiver;
	private LocationReceiver mLocationReceiver;
	private LoginListener mLoginListener;
	/**
	 * Last fix from a LocationReceiver event; cleared when a link starts connecting, when an
	 * inherited connection is first seen and when a Wi-Fi DisconnectDoneEvent arrives, so it only
	 * holds a fix taken during the current connection.
	 */
	private Location mLocation;
	
	/**
	 * Both handlers are optional; the methods that use them fall back to a logged no-op or NONE.
	 */
	private IConnectionQoEHandler mIConnectionQoEHandler;
	private IConnectionSwitchHandler mIConnectionSwitchHandler;
	/**
	 * Private so getInstance is the only way in; it builds the listener objects and reads the
	 * activation state, but subscribes nothing, which waits for initialize.
	 */
	private ConnectionManagerSM(Context context) 
	{
		super(context, TAG, TAG);
		mConnectionAccumulatorHelper = ConnectionAccumulatorHelper.getInstance(context);
		mAppVisibilityHandler = new AppVisibilityHandler();
		mProceedConnectEventListener = new ProceedConnectEventListener();
		mIgnoreConnectEventListener = new IgnoreConnectEventListener();
		mOMAuthenticatorEventReceiver = new OMAuthenticatorEventReceiver();
		mConnectivityChangeReceiver = new ConnectivityChangeReceiver();
		mLocationReceiver = new LocationReceiver();
		mLoginListener = new LoginListener();
		// 3 = suspended activation state
		if (ApplicationPrefs.getInstance(context).getAppActivatedState() == 3)
			mIsSuspendedState = true;
		Log.i(TAG, String.format("constructor %d", hashCode()));
	}
	
	/**
	 * Synchronized on the class so only one instance is built; the context of the first call is
	 * the one kept and later contexts are ignored. initialize runs before the blank connecting
	 * network is assigned.
	 */
	public static synchronized ConnectionManagerSM getInstance(Context context) 
	{
		if (sConnectionMgr == null) 
		{
			Log.i(TAG, "Created a new instance of Connection Manager");
			sConnectionMgr = new ConnectionManagerSM(context);
			sConnectionMgr.initialize();
			mConnectingNetwork = new WiFiNetwork();
		}
		return sConnectionMgr;
	}
	
	/**
	 * The session manager and Wi-Fi machine are created first, super.start() runs before the
	 * handler is made on getLooper(), and event subscriptions come last so no listener can use
	 * mHandler before it exists. When suspended, only the visibility, connectivity, location and
	 * proceed-connect listeners are subscribed.
	 */
	private void initialize() 
	{
		Log.i(TAG, "initialize: ", super.toString());		
		EventReciverClientHistory.getInstance(mContext);
		mSessionIdMgr = new SessionIdMgr(mContext);
		mBaseSessionId = mSessionIdMgr.getCurrentSessionId();
		mWifiSM = new WifiStateMachine(mContext, this);
		super.start();
		mHandler = new MyHandler(getLooper());
		mAuthParams = new OMAuthParamsHelper(mContext);
		mProvisionReceiver = new ProvisionReceiver();
		mProvisionReceiver.register(this);
		EventCenter eventCenter = EventCenter.getInstance();
		eventCenter.subscribe(AppVisibilityEvent.class, mAppVisibilityHandler);
		eventCenter.subscribe(OMConnectivityEvent.class, mConnectivityChangeReceiver);
		eventCenter.subscribe(OMLocationEvent.class, mLocationReceiver);
		eventCenter.subscribe(OMProceedConnectEvent.class, mProceedConnectEventListener);
		
		if (!mIsSuspendedState)
		{
			eventCenter.subscribe(OMIgnoreConnectEvent.class, mIgnoreConnectEventListener);
			eventCenter.subscribe(OMLoginEvent.class, mLoginListener);
			eventCenter.subscribe(OMAuthenticatorEvent.class, mOMAuthenticatorEventReceiver);
		}
		
	}

	/**
	 * Acts only on PROVISION_COMPLETED with SUCCESS. The first such callback, and the first after
	 * a resume, sets up the Wi-Fi machine with the persistent scan flag and, when not suspended,
	 * creates the SSID and location helpers; every successful callback then reloads the config
	 * fields, tries DS registration, starts the stale-entry cleanup, updates the scan lock and
	 * dispatches OnActivationEvent.
	 */
	@Override
	public void onProvisionCallback(OMProvisionEvent omProvisionEvent) {
			
		ProvisionManager.ProvisionOperationState enumOperationState = omProvisionEvent.getOperationState();
		ProvisionManager.ProvisionResult result = omProvisionEvent.getResult();
		boolean persistentWifiScan = omProvisionEvent.isPersistentWifiScan();
		if(isProvisionSuccessful(enumOperationState, result))
		{
			Log.i(TAG, "on provisioned mIsInitialized" + mIsInitialized);
			if (!mIsInitialized)
			{
				mWifiSM.initialize(mContext, persistentWifiScan, mIsSuspendedState);
				if (!mIsSuspendedState)
				{
					mLazySsidManager = new LazySsidManager(mContext);
					mNetLocationHelper = new NetLocationHelper(mContext);
				}
				mIsInitialized = true;
			}
			mAmIOnList = Config.getInstance(mContext).getAmIOnList();
			mHasForceAutoConnectDir = 	Config.getInstance(mContext).hasForceAutoConnectDir();
			mISEELAlgorithm = Config.getInstance(mContext).getISEELAlgorithm();
			mISEELKeyVersion = Config.getInstance(mContext).getISEELKeyVersion();
			mISEELPublicKey = Config.getInstance(mContext).getISEELPublicKey();	
			mProfileId = Config.getInstance(mContext).getProfileID();
			
			registerDS();

			// Remove stale iPass Wifi network entries in the background
			new iPassThread(new Runnable() 
			{
	    		public void run() 
	    		{
	    			try {
	    				removeiPassEntries();
	    			} catch(Exception e) 
	    			{
	    				Log.e(TAG, "Exception:", e.getMessage());
	    			}
	    		}
			}, "SMC.CleariPassEntries").start();
			
			// Runs after the config reload so the lock follows the value of
			// mHasForceAutoConnectDir just read.
			handleWifiScanLock();

			EventManager.getInstance().dispatchEvent(new OnActivationEvent(), 4);
		}
	}
	
	public void setNetworkConfigStore(ISMCNetworkConfigStore networkConfigStore)
	{
		if (mWifiSM != null)
			mWifiSM.setNetworkConfigStore(networkConfigStore);
	}
	
	/**
	 * Saves only when no configuration with the same SSID and security exists, using the
	 * non-802.1X credentials; the log shows saved = false both for an existing entry and for a
	 * failed save.
	 */
	public void saveNetwork(WiFiNetwork nwGood)
	{
		boolean saved = false;
		if (findWifiConfiguration(nwGood.getSSID(), nwGood.getSecurity()) == null)
		{
			Credentials cred = mAuthParams.getCredentials(false);
			saved = mWifiSM.saveNetwork(nwGood, cred);
		}
		Log.i(TAG, String.format("NB %s event, saved = %b", nwGood.getSSID(), saved));
	}
	
	/**
	 * Runs an on-demand internet test only in the connected, walled-garden or login-failed state;
	 * the result arrives later in TestAmIOnCallback, which decides whether to retry, report
	 * success or fall back to the walled garden.
	 */
	public void testConnectivity()
	{
		if (isWifiConnected() || isWifiRequiresLogin() || isLoginFailedState())
		{
			TestAmIOn testAmIOn = new TestAmIOn();
			testAmIOn.registerCallback(new TestAmIOnCallback());
			testAmIOn.testConnection(mContext, 1);
		}
	}
	
	/**
	 * Passes the verdict on when a NetworkTransportHelper instance is available; TestAmIOnCallback
	 * calls it with true on a passed check and with false before falling back to the walled
	 * garden.
	 */
	public final void evaluate(boolean good)
	{
		NetworkTransportHelper networkTransportHelper = NetworkTransportHelper.getInstance(mContext);
		if(networkTransportHelper != null)
			 networkTransportHelper.evaluate(good);
	}

	private boolean isNetworkRequestBlockedState()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mNetworkRequestBlockedState);
	}

	/**
	 * Result handler for testConnectivity; it locks the manager so the state it reads cannot
	 * change under a concurrent onEvent.
	 */
	private class TestAmIOnCallback implements TestAmIOn.IAmIOnCallback
	{
		@Override
		public void onTestAmIOnCallback(TestAmIOn.INTERNET_STATUS rc, int responseCode)
		{
			synchronized(ConnectionManagerSM.this)
			{
				AbstractState currentState = getCurrentState();
				EnumConnectionMode connectionMode = getConnectMode();
				if (rc == TestAmIOn.INTERNET_STATUS.CONNECTED)
				{
					Log.i(TAG, "Random internet connectivity result: CONNECTED");
					evaluate(true);
					WiFiNetwork fetchedNetwork = getActiveNetwork();
					// A passed check from a waiting state restarts the flow through
					// retryConnection, which re-checks the state itself; in the connected state it
					// only reports CONNECTIVITY_CHECK_PASSED.
					if (currentState == mWalledGardenState || currentState == mLoginFailedState || currentState == mAmIOnFailedState)
						retryConnection(getConnectMode());
					else if (currentState == mWifiConnectedState)
						broadcastConnectionEvent(EnumConnectionStatus.CONNECTIVITY_CHECK_PASSED, fetchedNetwork, null);
				} 
				else
				{
					WiFiNetwork fetchedNetwork = getActiveNetwork();
					// A lost internet path on a connected, auto-connect, identified network with
					// no session-limit timeout triggers a fresh login; otherwise, unless a
					// connection is under way, the check falls over to the walled garden.
					if (isWifiConnected() && isAutoConnecEnabled() && fetchedNetwork != null && fetchedNetwork.isIpassIdentifiedNetwork()
							&& !WifiSessionLimit.getInstance(mContext).isTimeoutEnabled()) {
						// Retry connection because we have logout or don't have internet connectivity anymore
						Log.i(TAG, "Retry connection because logout or don't have internet connectivity anymore");
						// The open-access stop record is collected under the old session id,
						// before retryConnectionInternal increments it.
						if (OAAUtil.isOpenAccess(fetchedNetwork.getCurrentAuthRecord())) {
							OpenAccessAuthenticator oa = OpenAccessAuthenticator.getInstance(mContext);
							oa.collectSessionStopRecord(fetchedNetwork, getCurrentSessionId(), true);
						}
						retryConnectionInternal(EnumConnectionMode.AUTO_CONN);
					} else if(!isWifiConnecting()) {
						Log.i(TAG, "Internet connectivity check failed, will fall to associated state");
						evaluate(false);
						WalledGardenEvent event = new WalledGardenEvent(true, connectionMode, fetchedNetwork);
						// The flag is true when AmIOn saw a walled garden or when the OS marks the
						// network as a captive portal.
						event.setBehindCaptivePortal(hasCaptivePortalCapabilities(rc));
						event.setAccumulator(mConnectionAccumulatorHelper.getActiveAccumulator());			
						postEvent(event);
					} else {
						Log.d(TAG, "Ignoring AmIOn callback because connection process is underway. CurrentState = ", currentState);
					}
				}
			}
		}
	}
	
	private boolean hasCaptivePortalCapabilities(TestAmIOn.INTERNET_STATUS rc)
	{
		if (rc == TestAmIOn.INTERNET_STATUS.WALLED_GARDEN)
		{
			return true;
		}
		// NET_CAPABILITY_CAPTIVE_PORTAL is checked only on API 23 and later; on older releases
		// only the AmIOn result counts.
		NetworkCapabilities nwCapabilities = NetworkTransportHelper.getInstance(mContext).getNetworkCapabilities();
		if (Build.VERSION.SDK_INT >=23 && nwCapabilities != null && nwCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Every message is processed on the machine's looper, which serializes pre-connect, proceed,
	 * Wi-Fi link and auth-result work.
	 */
	private class MyHandler extends Handler
	{
		MyHandler(Looper looper)
		{
			super(looper);
		}
		
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{	
			
				case HMSG_TEST_INTERNET :
				{
					break;
				}
				
				case HMSG_WIFI_NOTIFICATION:
				{
					handleWiFiNotification((WifiLinkEvent) msg.obj);
					break;
				}
					
				case HMSG_PRE_CONNECT_REQUEST:
				{
					Log.i(TAG, "received pre-connect connect request msg");
					ConnectRequest mConnectRequest = (ConnectRequest) msg.obj;
					WiFiNetwork wifiNetwork = mConnectRequest.mWifiNetwork;
					EnumConnectionMode mode = mConnectRequest.mConnectionMode;
					// A request without an SSID is dropped here and leaves the pre-connect flag
					// unchanged.
					if (wifiNetwork != null && wifiNetwork.ssidDefined())
					{
						// Credentials are rebuilt per request, and the network's own SMC
						// credential wins over the context default.
						if (wifiNetwork.getSMCCredential() != null)
						{
							mAuthParams = new OMAuthParamsHelper(mContext, wifiNetwork.getSMCCredential());
						}						
						else
						{
							mAuthParams = new OMAuthParamsHelper(mContext);
						}
						Log.i(TAG,"initiating preconnect request for: ", wifiNetwork.mSsid);
						// The flag is set before the broadcast so an ignore event sent in reply
						// finds the pre-connect phase active.
						setPreConnectPhase(true);
						EventCenter.getInstance().broadcast(new OMPreConnectEvent(wifiNetwork, mode));
					}
					else
					{
						Log.i(TAG, "not initiating preconnect request as SSID is empty");
					}
					break;	
				}
				
				case HMSG_PROCEED_CONNECT_REQUEST:
				{
					Log.i(TAG, "received proceed connect request msg");
					ConnectRequest mConnectRequest = (ConnectRequest) msg.obj;
					WiFiNetwork wifiNetwork = mConnectRequest.mWifiNetwork;
					EnumConnectionMode mode = mConnectRequest.mConnectionMode;
					// startConnection decides between connecting now and parking the request.
					startConnection(mode, wifiNetwork);
					break;
				}
				
				case HSMG_AUTH_RESULT:
					processAuthNotification((AuthNotification) msg.obj);
					break;
					
							
				default:
					break;
			}
		}
		
		/**
		 * FLAG_ACTIVITY_NEW_TASK is needed because mContext is not necessarily an Activity.
		 */
		private void launchUrl(Uri uri)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		
		private boolean validateURl(String url)
		{
			boolean result = true;
			try 
			{
				URL u = new URL(url);
				if (u.getProtocol() == null)
				{
					Log.e(TAG, "no protocol");
					return false;
				}
				if (!"http".equals(u.getProtocol()) && !"https".equals(u.getProtocol()))
				{
					return false;
				}
			} catch (MalformedURLException e)
			{
				Log.e(TAG, "invalid url exception: ", e.getMessage());
				result = false;
				
			} 
			return result;
		}
		
		/**
		 * When the record has its gateway-returned-URL flag, the browser opens the redirection URL
		 * from the GIS result; otherwise it opens the record's local content URL. Nothing opens
		 * without an active network and record, or when the chosen URL is empty or not http(s).
		 */
		private void doPostGisSuccessTasks(GisAuthNotification result)
		{
			WiFiNetwork fetchedNetwork = getActiveNetwork();
			if (fetchedNetwork == null)
			{
				Log.e(TAG, "no active network to doPostGisSuccessTasks");
				return;
			}
			if (fetchedNetwork.mNwRec == null)
			{
				Log.e(TAG, "network record is null");
				return;
			}
			if (fetchedNetwork.mNwRec.getGatewayReturnedURLFlag())
			{
				if (result == null)
				{
					Log.e(TAG, "no auth result");
					return;
				}
				String url = null;
				Uri uri = null;
				url = result.getRedirectionUrl();
				if (StringUtil.isNullOrEmpty(url) || !validateURl(url))
				{
					Log.i(TAG, "invalid/missing gateway redirect url");
					return;
				}
				Log.i(TAG, "redirection url is ", url);
				uri = Uri.parse(url);
				if (uri != null)
					launchUrl(uri);
				else
					Log.i(TAG, "gateway URI is null");
			}
			else
			{
				String localContent = fetchedNetwork.mNwRec.getLocalContentURL();
				if (StringUtil.isNullOrEmpty(localContent) || !validateURl(localContent))
				{
					Log.i(TAG, "invalid/missing local content url");
					return;
				}
				Log.i(TAG, " redirection url is set to  " + localContent);
				Uri uri = Uri.parse(localContent);
				if (uri != null)
					launchUrl(uri);
				else
					Log.i(TAG, "local content uri is null");
			}
		}
		
		private void processAuthNotification(AuthNotification result)
		{
			if (result == null)
			{
				Log.e(TAG, "error processing auth result");
			}
			
			// Only GisAuthNotification results are acted on; other notification types fall through
			// with no effect.
			if (result instanceof GisAuthNotification)
			{
				onGisAuthNotification((GisAuthNotification) result);
			}			
		}

		/**
		 * Response codes GIS_ALREADY_LOGGED_IN and GIS_CONNECTION_SUCCESS lead to the post-login
		 * redirect; all others are only logged.
		 */
		private void onGisAuthNotification(GisAuthNotification result)
		{
			if (result == null)
			{
				Log.e(TAG, "error in gis auth result");
				return;
			}

			int gisResponseCode = result.getResponseCode();
			switch (gisResponseCode) 
			{
			case ErrorCode.GIS_ALREADY_LOGGED_IN:
			case ErrorCode.GIS_CONNECTION_SUCCESS:
				doPostGisSuccessTasks(result);
				break;
				
			default:
				if (gisResponseCode == ErrorCode.GIS_CAPTCHA_FAILED_MAX_RETRIES)
				Log.i(TAG, "onGisAuthNotification ", gisResponseCode);				
				break;
			}
		}
	}
	
	public final WifiStateMachine getWifiSM()
	{
		return mWifiSM;
	}
	
	/**
	 * Unsubscribes only the ignore, login and authenticator listeners, so visibility,
	 * connectivity, location and proceed-connect events keep arriving. An IllegalStateException
	 * from unregistering the client-id intent is logged rather than thrown, and the SSID and
	 * location helpers are dropped so they can be rebuilt after a resume.
	 */
	public void onSuspendState()
	{
		mIsSuspendedState = true;
		EventCenter eventCenter = EventCenter.getInstance();
		eventCenter.unsubscribe(mIgnoreConnectEventListener);
		eventCenter.unsubscribe(mLoginListener);
		eventCenter.unsubscribe(mOMAuthenticatorEventReceiver);
		try
		{
			mSessionIdMgr.unregisterClientIdIntent();
		} catch (IllegalStateException e)
		{
			Log.e(TAG, e.getMessage());
		}
		setPreConnectPhase(false);
		if (mNetLocationHelper != null)
		{
			mNetLocationHelper.unregisterEvents();
			mNetLocationHelper = null;
		}
		
		if (mLazySsidManager != null)
		{
			mLazySsidManager.unregisterReceiver();
			mLazySsidManager = null;
		}
		
		if (mWifiSM != null)
			mWifiSM.onSuspendState();
		Log.d(TAG,"Suspended ConnectionManager");
	}
	
	/**
	 * Mirror of onSuspendState; clearing mIsInitialized makes the next successful provisioning
	 * rebuild the helpers that suspend set to null and set up the Wi-Fi machine again.
	 */
	public void onResumeState()
	{
		mIsSuspendedState = false;
		EventCenter eventCenter = EventCenter.getInstance();
		eventCenter.subscribe(OMIgnoreConnectEvent.class, mIgnoreConnectEventListener);
		eventCenter.subscribe(OMLoginEvent.class, mLoginListener);
		eventCenter.subscribe(OMAuthenticatorEvent.class, mOMAuthenticatorEventReceiver);
		mSessionIdMgr.registerClientIdIntent();
		if (mWifiSM != null)
			mWifiSM.onResumeState();
		mIsInitialized = false;
		Log.d(TAG,"Resumed ConnectionManager");
	}
	
	public Date getWifiConnectedTime()
	{
		return mWifiConnectedTime;
	}
	
	public Date getWifiConnectingTime()
	{
		return mWifiConnectingTime;
	}
	
	public int getWifiState()
	{
		return mWifiSM.getWifiState();
	}	

	/**
	 * Null when the SSID helper is absent, that is before provisioning has created it or after a
	 * suspend.
	 */
	public LazySsidManager.LazySsidInfo getLazyInfo(String bssid) 
	{
		if (mLazySsidManager != null)
		{
			return mLazySsidManager.getLazyInfo(bssid);
		}
        return null;	
	}
	
	public boolean isInitialized()
	{
		return mIsInitialized;
	}
	
	/**
	 * Returns whether the pre-connect message was queued, not whether the connection succeeded;
	 * the real work happens later on the handler's looper.
	 */
	public boolean initiateConnection(EnumConnectionMode connectionMode, WiFiNetwork wifiNetwork)
	{
		synchronized (this) {
			Message msg = Message.obtain(mHandler, HMSG_PRE_CONNECT_REQUEST, new ConnectRequest(wifiNetwork, connectionMode));
			return mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Empties the slot even when its network is null and returns true whenever a request was
	 * stored. The saved geofence flag is restored first, then an OMProceedConnectEvent sends the
	 * request back through the handler into startConnection.
	 */
	public boolean initiatePendingConnection()
	{
		if (mPendingConnRequest != null) 
		{
			WiFiNetwork pendingNetwork = mPendingConnRequest.getNetwork();
			if (pendingNetwork != null) {
				Log.i(TAG, "initiating ", mPendingConnRequest.toString());
				EnumConnectionMode connMode = mPendingConnRequest.getConnectionMode();
				mShouldCreateGeofence = mPendingConnRequest.shouldCreateGeofence();
				EventCenter.getInstance().broadcast(new OMProceedConnectEvent(pendingNetwork, connMode));	
			}
			mPendingConnRequest = null;			
			return true;
		} 
		else 
		{
			Log.i(TAG, "no pending connection requests to process");
			return false;
		}		
	}
	
	/**
	 * Looks at the OS's active network and, when it is mobile data, posts MdsConnectedEvent and
	 * tries DS registration; a cancel on a network that needed a key calls this so the MDS state
	 * comes back.
	 */
	public boolean checkAndNotifyMDSConnection() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null) {
            	Log.i(TAG, "currently active NetworkInfo from OS:", info);
    			String mdsNetworkType = OSUtil.getNetworkType(info.getType());
    			if (NetworkUtil.isMobileType(mdsNetworkType)) {
    				handleMDSConnectedEvent(mdsNetworkType);
    				return true;
    			}    			
            }
		}	
		return false;
	}
	
	/**
	 * Decides by current state. Connected, walled garden, AmIOn-failed or login-failed: park the
	 * request and demote the active network, which disconnects it. Themis probing: keep the probe
	 * from disconnecting, remove the probed network's config, park the request and post the abort
	 * with a delay of 1000. Connecting: park and cancel the attempt. Disconnecting: park only.
	 * Otherwise clear the slot and connect now.
	 */
	private void startConnection(EnumConnectionMode connectionMode, WiFiNetwork wifiNetwork)
	{
		synchronized (this) {
			if (isWifiConnected() || isWifiRequiresLogin() || isAmIOnFailed() || isLoginFailedState()) {
				// The geofence decision is made now, from the mode of the connection being
				// replaced, because getConnectMode reports UNINITIALIZED once the demotion has
				// ended in idle.
				addPendingRequest(connectionMode, wifiNetwork, checkPoiCondition(wifiNetwork, connectionMode));
				switchNetwork(Action.DEMOTE);
			} else if (getCurrentState() == mThemisProbingState) {
				mThemisProbingState.shouldDisconnect(false);		
				mWifiSM.removeNetworkConfigOrDisable(mThemisProbingState.getProbingNetwork());
				// A request that interrupts a probe never creates a geofence.
				addPendingRequest(connectionMode, wifiNetwork, false);
				mThemisProbingState.setAbortingThemisProbe();
				postEvent(new AbortThemisProbeEvent(), 1000);
			} else if (isWifiConnecting())
			{
				addPendingRequest(connectionMode, wifiNetwork, checkPoiCondition(wifiNetwork, connectionMode));
				connectionAttemptRejected();
			} else if (isWifiDisconnecting())
			{
				addPendingRequest(connectionMode, wifiNetwork, checkPoiCondition(wifiNetwork, connectionMode));
			} else {
				Log.i(TAG, "preconnect Success, initiating connection to network:", wifiNetwork.mSsid);
				mPendingConnRequest = null;
				mConnectingNetwork = wifiNetwork;
				doConnect(wifiNetwork, connectionMode);		
			}
		}
	}
	
	/**
	 * Returns true only when a user request replaces an active auto connection, or replaces an OS
	 * connection on an identified network: AUTO_CONN active with a USER_CONN request gives true,
	 * OS_CONN on an unidentified network gives false, and no active Wi-Fi always gives false.
	 */
	private boolean checkPoiCondition(WiFiNetwork network, EnumConnectionMode connMode) 
	{
		boolean shouldCreateGeofence = false;
		WiFiNetwork fetchedNetwork = getActiveNetwork();
		if (!isWifiActive()) {
			shouldCreateGeofence = false;
		} else if (getConnectMode() == EnumConnectionMode.AUTO_CONN) {
			if (connMode == EnumConnectionMode.USER_CONN) {
				shouldCreateGeofence = true;
			}
		} else if (getConnectMode() == EnumConnectionMode.OS_CONN) {
			if (fetchedNetwork != null && fetchedNetwork.isIpassIdentifiedNetwork() && connMode == EnumConnectionMode.USER_CONN) {
				shouldCreateGeofence = true;
			}
		}
		return shouldCreateGeofence;
	}
	
	/**
	 * Fires at most once per flag set: the flag is cleared right after the OMPoiUpdateEvent is
	 * broadcast.
	 */
	public void broadcastPoiUpdateEvent(WiFiNetwork network) {
		if (mShouldCreateGeofence) {
			Log.i(TAG, "Creating geofence for ", network.getSSID());
			OMPoiUpdateEvent event = new OMPoiUpdateEvent(network);
			EventCenter.getInstance().broadcast(event);
			mShouldCreateGeofence = false;
		}
	}
	
	/**
	 * Overwrites any request parked earlier.
	 */
	private void addPendingRequest(EnumConnectionMode connectionMode, WiFiNetwork wifiNetwork, boolean shouldCreateGeofence)
	{
		Log.i(TAG, "Active connection exists, Adding ", wifiNetwork.mSsid, " to the pending queue");
		mPendingConnRequest = new PendingConnectionRequest(wifiNetwork, connectionMode, shouldCreateGeofence);		
	}
	private class IgnoreConnectEventListener extends OMEventReceiver<OMIgnoreConnectEvent> 
	{
		/**
		 * In the pre-connect phase the request is dropped by clearing the flag; during login the
		 * attempt is cancelled through connectionAttemptRejected; in any other state the event has
		 * no effect.
		 */
		public void onEvent(OMIgnoreConnectEvent ignoreConnectEvent)
		{
			synchronized (this)
			{
				WiFiNetwork ignoredNetwork = ignoreConnectEvent.getNetwork();
				if (isPreConnectPhase())
				{
					Log.i(TAG, "ignoring connect request for network: " + ignoredNetwork.mSsid);
					setPreConnectPhase(false);
				} else if (isLoggingIn())
				{
					Log.i(TAG, "ignoring login request for network: " + ignoredNetwork.mSsid);
					connectionAttemptRejected();
				}
			}
		}
	}
	
	private class ProceedConnectEventListener extends OMEventReceiver<OMProceedConnectEvent> 
	{
		/**
		 * Hops onto the handler so startConnection always runs on the machine's looper, whichever
		 * thread broadcast the event.
		 */
		public void onEvent(OMProceedConnectEvent proceedConnectEvent)
		{
			synchronized (this)
			{
				ConnectRequest connectReq = new ConnectRequest(
						proceedConnectEvent.getWifiNetwork(), 
						proceedConnectEvent.getConnectionMode());
				Message msg = Message.obtain(mHandler, HMSG_PROCEED_CONNECT_REQUEST, connectReq);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * With a usable key, builds a fresh ConnectionInfo accumulator, assesses the network, picks
	 * credentials by access type and posts ConnectRequestEvent, which the table accepts from any
	 * state into connecting. Without a key the network is marked WIFI_KEY_REQUIRED and only a
	 * status broadcast goes out.
	 */
	private void doConnect(WiFiNetwork wifiNetwork, EnumConnectionMode connectionMode)
	{		
		mConnectingNetwork = wifiNetwork;
		// The connection log counter is bumped once per attempt; retries and inherited connections
		// bump it too.
		com.sollevel.jsonlog.connection.Log.incrementCounter();

		if (!wifiNetwork.requiresPsk() || mWifiSM.isPskAvailable(wifiNetwork))
		{
			// A new connection cancels any pending session-limit alert before timing starts.
			WifiSessionLimit.getInstance(mContext).cancelAlert();
			mWifiConnectingTime = new Date();

			Log.i(TAG, String.format("Starting connection to %s - %s(%s) as %s", 
					mConnectingNetwork.getSSID(), mConnectingNetwork.getBSSID(), mConnectingNetwork.getAccessType(), connectionMode));

			OMAccumulator mainConnectionAccumulator = new OMAccumulator("ConnectionInfo");
			mainConnectionAccumulator.addLeafAccumulator(new OMLeafAccumulator("loginStartTimeMillis", Long.toString(System.currentTimeMillis())));
			
			// Assessment runs before the event is built so the blacklist and Themis status are
			// already on the network it carries.
			assessNetwork(mConnectingNetwork);
			Credentials credFromSysUtil = getCredentials(mConnectingNetwork);
			ConnectRequestEvent event = new ConnectRequestEvent(connectionMode, mConnectingNetwork, credFromSysUtil);
			
			event.setAccumulator(mainConnectionAccumulator);
			postEvent(event);
			// Cleared only after the event is posted, so an ignore event until then still sees the
			// pre-connect phase.
			setPreConnectPhase(false);
		} 
		else
		{
			mConnectingNetwork.setConnectionStatus(EnumConnectionStatus.WIFI_KEY_REQUIRED);
			broadcastConnectionEvent(EnumConnectionStatus.WIFI_KEY_REQUIRED, mConnectingNetwork, null);
		}
	}	
	
	/**
	 * 802.1X networks get the 802.1X credential set and every other access type the plain set,
	 * from whichever OMAuthParamsHelper the last pre-connect built.
	 */
	public Credentials getCredentials(WiFiNetwork wifiNetwork)
	{
		boolean is8021x = wifiNetwork.getAccessType() == EnumAuthenticationMethod.X8021;
		Credentials credFromSysUtil = mAuthParams.getCredentials(is8021x);
		return credFromSysUtil;
	}
	
	// -------------------- APIs available to NetworkBinding Activities ---------------------------
	public boolean updateNetworkKey(WiFiNetwork wifiNetwork) 
	{
		Log.i(TAG, "updateNetworkKey for network: " + wifiNetwork.mSsid);
		return mWifiSM.updateKey(wifiNetwork);
	}
	
	public boolean delete(WiFiNetwork wifiNetwork, boolean removeConfig) 
	{		
		Log.i(TAG, "delete: " + wifiNetwork.mSsid);
		return mWifiSM.delete(wifiNetwork, removeConfig);
	}
	
	public void disconnect(WiFiNetwork network)
	{
		disconnect(network, false);
	}	
	
	/**
	 * Only posts DisconnectRequestEvent; onDisconnectRequestEvent later sets the disconnect
	 * timeout and refuses the transition when nothing is connected.
	 */
	public void disconnect(WiFiNetwork network, boolean disableNetwork)
	{
		synchronized (this)
		{
			Log.i(TAG, "disconnect called for ", network.mSsid);

			// The mode is read now, before any transition, so the event carries the mode of the
			// connection being ended.
			DisconnectRequestEvent event = new DisconnectRequestEvent(getConnectMode(), network);
			event.setDisableNetwork(disableNetwork);
			event.setAccumulator(ConnectionAccumulatorHelper.getInstance(mContext).getActiveAccumulator());
			postEvent(event);
		}
	}
	
	public void switchNetwork(Action action)
	{
		switchNetwork(action, null);
	}	
	
	/**
	 * Unlike disconnect(Action, ...) this never logs out first: it records the action and
	 * disconnects directly, and broadcasts AUTO_DISCONNECT only when a reason is given. A null
	 * active network makes it a logged no-op.
	 */
	public void switchNetwork(Action action, Object reason) 
	{
		synchronized (this)
		{
			Log.i(TAG, "switchNetwork called with ", action.toString());

			WiFiNetwork fetchedNetwork = getActiveNetwork();
			if (fetchedNetwork == null)
			{
				Log.e(TAG, "no active network to disconnect");
				return;
			}
			
			if (reason != null)
				broadcastConnectionEvent(EnumConnectionStatus.AUTO_DISCONNECT, fetchedNetwork, reason);
			
			// The disconnect start time is stamped before the disconnect is posted, so the
			// measured duration covers the whole teardown.
			mConnectionAccumulatorHelper.setDisconnectStartTime();
			recordConnectionEvent(fetchedNetwork, action, reason);
			disconnect(fetchedNetwork);
		}
	}
	
	private void recordConnectionEvent(WiFiNetwork fetchedNetwork, Action action, Object reason)
	{
		OMRecordConnectionEvent event = new OMRecordConnectionEvent(fetchedNetwork, action, reason);
		EventCenter.getInstance().broadcast(event);
	}
	
	/**
	 * Logs out of or disconnects the active network, or cancels the connection attempt in progress.
	 * 
	 * @param fromAlert If true, the disconnect is reported as automatic, otherwise as user initiated.
	 * @return false if there is no active network
	 */
	public boolean disconnect(Action action, boolean fromAlert, Object reason)
	{
		return disconnect(action, fromAlert, false, reason);
	}
	
	/**
	 * Connected: log out first. Walled garden: disconnect without a logout. Any other state:
	 * cancel the attempt in progress. fromAlert only chooses between AUTO_DISCONNECT and
	 * USER_DISCONNECT, and a DisconnectStartTime leaf is added only when an accumulator is active.
	 */
	public boolean disconnect(Action action, boolean fromAlert, boolean computeTrafficStats, Object reason) 
	{
		synchronized (this) {
			Log.i(TAG, "disconnect called with ", action.toString());

			WiFiNetwork fetchedNetwork = getActiveNetwork();
			if (fetchedNetwork == null) {
				Log.e(TAG, "no active network to disconnect!!");
				return false;
			}
			
			if (fromAlert)
				broadcastConnectionEvent(EnumConnectionStatus.AUTO_DISCONNECT, fetchedNetwork, reason);
			else
				broadcastConnectionEvent(EnumConnectionStatus.USER_DISCONNECT, fetchedNetwork, reason);
			
			OMAccumulator mainConnectionAccumulator = mConnectionAccumulatorHelper.getActiveAccumulator();
			
			if (mainConnectionAccumulator != null)
			{
				mainConnectionAccumulator.addLeafAccumulator(new OMLeafAccumulator("DisconnectStartTime", TimeUtil.getCurrentTime()));
			}
			
			recordConnectionEvent(fetchedNetwork, action, reason);
			// The broadcast and the record happen before this branch, so every path reports the
			// disconnect even when it only cancels an attempt.
			if (isWifiConnected()) 
			{
				Log.i(TAG, "Will try logout and then issue disconnect");
				logout(fetchedNetwork, computeTrafficStats);
			} else if (isWifiRequiresLogin()) {
				Log.i(TAG, "connected network is behind gateway, issuing disconnect");
				disconnect(fetchedNetwork, computeTrafficStats);
			} else {						
				Log.i(TAG, "connection is in progress, cancelling connection attempt.");
				connectionAttemptRejected(computeTrafficStats);
			}
			return true;
		}
	}
	
	/**
	 * GIS, GC, CG, FLT2 and DS post LogoutEvent, which the table accepts only from the connected
	 * state; 802.1X disconnects only identified networks; any other type disconnects only when its
	 * configuration may be removed or traffic stats are requested, and otherwise the call does
	 * nothing.
	 */
	private void logout(WiFiNetwork network, boolean computeTrafficStats) 
	{
		EnumAuthenticationMethod accessType = network.getAccessType();
		
		switch (accessType)
		{
		case GIS:			
		case GC:
		case CG:
		case FLT2:
		case DS:
			// The active accumulator travels with the logout so its stats land in the same
			// connection record.
			LogoutEvent event = new LogoutEvent(accessType, getConnectMode(), network);
			event.setAccumulator(ConnectionAccumulatorHelper.getInstance(mContext).getActiveAccumulator());
			postEvent(event);
			Log.i(TAG, "posted LogOutEvent to start logout session");
			break;

		case X8021:	
			if (network.isIpassIdentifiedNetwork()) {
				Log.i(TAG, "logout not required, initiating WiFi disconnect");
				disconnect(network, computeTrafficStats);
			}			
			break;
		
		default:
			if (removeNetworkConfigAllowed(network) || computeTrafficStats) {
				Log.i(TAG, "logout not required, initiating WiFi disconnect");
				disconnect(network);
			}			
			break;
		}			
	}
	
    public void registerConnectionSwitchHandler (IConnectionSwitchHandler connectionSwitchHandler)
    {
    	mIConnectionSwitchHandler = connectionSwitchHandler;
    }    
    
	public void notifyConnectionSwitch ()
	{
		if (mIConnectionSwitchHandler != null)
			mIConnectionSwitchHandler.notifyConnectionSwitch();    		
	}
	
	//--------------------------------QOE---------------------------------------------	
	public void registerQoEHandler (IConnectionQoEHandler connectionQoEHandler)
	{
		mIConnectionQoEHandler = connectionQoEHandler;
	}
	
	public EnumQoESCheckStatusCode checkQoEofConnection(SMCLatencyTestStats sMLatencyTestStats)
	{
		if (mIConnectionQoEHandler != null)
			return mIConnectionQoEHandler.checkQoEofConnection(sMLatencyTestStats);	
		else
			Log.i(TAG, "Checking QoE Handler is not registered");
		return EnumQoESCheckStatusCode.NONE;
		
	}
	
	public EnumQoESCheckStatusCode checkQoEofConnection(SMCSpeedTestStats sMSpeedTestStats)
	{
		if (mIConnectionQoEHandler != null)
			return mIConnectionQoEHandler.checkQoEofConnection(sMSpeedTestStats);	
		else
			Log.i(TAG, "Checking QoE Handler is not registered");
		return EnumQoESCheckStatusCode.NONE;
		
	}
	
	/**
	 * NONE tells the caller to skip the speed test when no handler is registered.
	 */
	public ISMCPreferenceProfile.EnumSpeedTestMode getSpeedTestMode() {
		if (mIConnectionQoEHandler != null)
			return mIConnectionQoEHandler.getSpeedTestMode();	
		else
			Log.i(TAG, "Check QoE handler is null, will not perform Test");
		return ISMCPreferenceProfile.EnumSpeedTestMode.NONE;
	}
	
	/**
	 * Moves the notification onto the handler's looper; a null notification is logged and dropped.
	 */
	public void onAuthNotification(AuthNotification result)
	{
		if (result == null)
		{
			Log.e(TAG, "invalid auth notification");
			return;
		}
		int responseCode = result.getResponseCode();
		Log.i(TAG, "received auth response: ", responseCode);
		// Response codes GIS_LOGIN_AUTH_REJECTED and GIS_ACA_CRED_AUTH_REJECTED are not forwarded;
		// onConnectionFailedEvent posts those itself from the login result.
		if (ErrorCode.GIS_LOGIN_AUTH_REJECTED == responseCode || ErrorCode.GIS_ACA_CRED_AUTH_REJECTED == responseCode) 
		{
			return;
		} 
		else 
		{
			Message m = Message.obtain(mHandler, HSMG_AUTH_RESULT, result);
			mHandler.sendMessage(m);
		}
	}
	
	/**
	 * Reacts only to changes between foreground and background; a repeated state is ignored.
	 */
	private class AppVisibilityHandler extends OMEventReceiver<AppVisibilityEvent>
	{
		boolean mIsInForeground = false;
		long mBackgroundTime= 0;
		final int TEN_SECS = 10000;
		
		@Override
		public void onEvent(AppVisibilityEvent event) 
		{
			boolean isForeground = event.isInForeground();
			Log.i(TAG, String.format("Current:%s Previous:%s", 
					isForeground?"foreground":"background",
					mIsInForeground?"foreground":"background"));
			if (mIsInForeground == isForeground)
			{
				return;
			}
			
			mIsInForeground = isForeground;
			long currentTime = 0;
			if (mIsInForeground)
			{
				currentTime = SystemClock.elapsedRealtime();
				long lastBackGroundTime = mBackgroundTime;
				mBackgroundTime = 0;
				// A return to foreground at least 10000 ms after going to background reruns the
				// internet test: background at 50000 and foreground at 58000 gives 8000 and no
				// test, foreground at 61000 gives 11000 and a test. On the first change
				// mBackgroundTime is 0, so the gap is the whole time since boot.
				if (currentTime - lastBackGroundTime >= TEN_SECS)
				{
					testConnectivity();
				}
			}
			else
				mBackgroundTime = SystemClock.elapsedRealtime();

		}
	}

	/**
	 * Any exception from the Wi-Fi machine is logged and turned into a null result.
	 */
	public OMWifiInfo getWifiConnectionInfo() 
	{
		OMWifiInfo ret = null;
		try
		{
			ret = mWifiSM.getConnectionInfo();
		} catch (Exception e) 
		{
			Log.e(TAG, e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Counts every state between a connect request and a settled result, including
	 * ConnectionFailed and LoginFailed, so a flow that has just failed but not yet moved on still
	 * counts as connecting.
	 */
	public boolean isWifiConnecting()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mConnectingState ||
				currentState == mIPAcquiredState ||
				currentState == mTestAmIonState ||				
				currentState == mWifiTransportReqState ||
				currentState == mPreAuthState ||
				currentState == mLoggingInState || 
				currentState == mConnectionFailedState ||
				currentState == mLoginFailedState ||
				currentState == mLoginSuccessState ||
				currentState == mQoECheckState ||
				currentState == mPreAmIonState ||
				currentState == mWaitForThemisStatusState);
	}
	
	/**
	 * True when the Wi-Fi machine is not idle and the machine is not probing, so a probe link does
	 * not count as active Wi-Fi.
	 */
	public boolean isWifiActive() {
		return !isThemisProbeInProgress() && !mWifiSM.isIdle();
	}
	
	public boolean isWifiConnected()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mWifiConnectedState);
	}
	
	private boolean isWifiTransportRequestState()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mWifiTransportReqState);
	}
	
	public boolean isWifiRequiresLogin()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mWalledGardenState);
	}
	
	public boolean isLoggingIn()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mLoggingInState);
	}
	
	public boolean isAmIOnFailed()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mAmIOnFailedState);
	}
	
	public boolean isThemisProbeInProgress() {
		AbstractState currentState = getCurrentState();
		return (currentState == mThemisProbingState);
	}
		
	public boolean isConnectionFailedState() {
		AbstractState currentState = getCurrentState();
		return (currentState == mConnectionFailedState);		
	}
	
	public boolean isLoginFailedState()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mLoginFailedState);		
	}
	
	public boolean isQoECheckState()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mQoECheckState);		
	}
	
	/**
	 * Idle, Wi-Fi-disconnected and MDS-disconnected count as disconnected; MDS-connected does not.
	 */
	public boolean isDisconnected() {
		AbstractState currentState = getCurrentState();		
		return (currentState == mIdleState || 
				currentState == mWifiDisconnectedState ||
				currentState == mMdsDisconnectedState);
	}
	
	/**
	 * Logging out counts as disconnecting, so startConnection only parks requests during a logout.
	 */
	public boolean isWifiDisconnecting()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mWifiDisconnectingState ||
				isLoggingOut());
	}
	
	public boolean isWifiDisconnectedState() {
		AbstractState currentState = getCurrentState();		
		return (currentState == mWifiDisconnectedState);
	}

	/**
	 * A retry is possible when AmIOn failed, when access is blocked while the device is
	 * interactive, or when an authenticating network waits in walled garden, association or
	 * login-failed; a false-positive or pre-auth-blacklisted network is always refused, so an
	 * AmIOn-failed blacklisted network returns false.
	 */
	public boolean canRetryConnection() {
		WiFiNetwork activeNetwork = getActiveNetwork();
		if (activeNetwork == null)
			return false;
		boolean retry = false;
		if (isAmIOnFailed() || (isNetworkRequestBlockedState() && DozeUtil.isInteractive(mContext))) {
			retry = true;}
		else if(activeNetwork.supportsAuthentication() && 
			(isWifiRequiresLogin() || isAssociated() || isLoginFailedState())) {
			retry = true;
		}
		if(activeNetwork.isFalsePostiveNetwork() || activeNetwork.isBlackListedInPreAuth()){
			retry = false;
		}
		return retry;
	}
	
	/**
	 * Wider than canRetryConnection: walled garden, login failed and plain association qualify
	 * without a supportsAuthentication check, and no blacklist check is made.
	 */
	public boolean retryConnection(EnumConnectionMode mConnMode) {
		boolean retry = false;
		if (isAmIOnFailed() || isWifiRequiresLogin() || isLoginFailedState() || (isNetworkRequestBlockedState() && DozeUtil.isInteractive(mContext))
				|| (isAssociated()))  {
			retry = true;
		}
		
		if (retry) {
			retry = retryConnectionInternal(mConnMode);
		} else {
			Log.e(TAG, "Cannot retry connection in " + getCurrentState());
		}
		return retry;
	}
	
	/**
	 * Re-runs the AmIOn flow on the active network under a new session id. The auth record
	 * iteration is reset and the stale Authentication accumulator removed, so the retry starts
	 * from the first auth record with clean stats. At log level VERBOSE a null active network
	 * throws, otherwise the call returns false.
	 */
	private boolean retryConnectionInternal(EnumConnectionMode mConnMode) {
		Log.i(TAG, "retry connection, mode="+mConnMode);
		boolean retry = true;
		
		WiFiNetwork fetchedNetwork = getActiveNetwork();
		if (fetchedNetwork == null) {
			// log level VERBOSE is the development level
			if (Log.getLogLevel() == android.util.Log.VERBOSE) {
				throw new NullPointerException("Cannot retry connection as Active network is null");
			} else {
				return false;
			}
		}
		
		com.sollevel.jsonlog.connection.Log.incrementCounter();
		// Receivers see RE_LOGIN with DISCONNECT_SESSION_TIMEOUT as the reason before the new
		// session starts.
		broadcastConnectionEvent(EnumConnectionStatus.RE_LOGIN, fetchedNetwork, DISCONNECT_SESSION_TIMEOUT);
		
		OMAccumulator mainConnectionAccumulator = mConnectionAccumulatorHelper.getActiveAccumulator();
		// The old Authentication child is dropped so the retry's login stats start empty.
		mainConnectionAccumulator.removeAccumulator("Authentication");
		
		OMAccumulator amionAccumulator = mConnectionAccumulatorHelper.getAccumulator(ConnectionAccumulatorHelper.AccumulatorState.AMION_RETRY);
		// Resetting the iteration first makes the new session id belong to the first auth record.
		fetchedNetwork.resetAuthRecordIteration();
		incrementSessionId(fetchedNetwork.getCurrentAuthRecord());
		ConnectionAccumulatorHelper.getInstance(mContext).setConnectionInfo(fetchedNetwork, mConnMode, mContext, amionAccumulator, getCurrentSessionId());
				
		// OS-started or uninitialized connections also get the new session id written into their
		// connectionFlow accumulator.
		if (mConnMode == EnumConnectionMode.OS_CONN || mConnMode == EnumConnectionMode.UNINITIALIZED)
		{
			OMAccumulator flowAccumulator = amionAccumulator.getAccumulator("connectionFlow");
			ConnectionAccumulatorHelper.getInstance(mContext).addSessionId(amionAccumulator, flowAccumulator, getCurrentSessionId());
		}
		// The table accepts PreAmIonEvent from the walled-garden, login-failed, AmIOn-failed,
		// blocked and connected states, which covers every state a retry is started from.
		PreAmIonEvent pamevent = new PreAmIonEvent(mConnMode, fetchedNetwork, true);
		pamevent.setAccumulator(amionAccumulator);
		postEvent(pamevent);		
		return retry;
	}
	
	/** Checks whether a logout is in progress */
	public boolean isLoggingOut()
	{
		AbstractState currentState = getCurrentState();

		return (currentState == mLoggingOutState);
	}
	
	public boolean isMdsConnected() {
		if (MdsUtil.isMdsConnected(mContext))
			return true;
		
		return false;
	}
	
	/**
	 * True on mobile data or in the Wi-Fi connected state; a walled-garden Wi-Fi link does not
	 * count.
	 */
	public boolean isOnline() {
		return MdsUtil.isMdsConnected(mContext) || isWifiConnected();
	}
	
	public boolean isMdsRoaming() {
		if (MdsUtil.isMdsConnected(mContext) && MdsUtil.isMdsRoaming(mContext))
			return true;
		
		return false;
	}

	/**
	 * Only captcha-capable authenticators for the active access type are reset; any other
	 * authenticator is ignored.
	 */
	public void resetPollTime()
	{
		Log.i(TAG, "resetPollTime");
		IAuthenticator auth = AuthenticatorFactory.getAuthenticator(getCurrentAccessType(), mContext);
		if (auth == null || !(auth instanceof ICaptchaAuthenticator))
		{
			return;
		}
		ICaptchaAuthenticator captchaAuth = (ICaptchaAuthenticator) auth;
		captchaAuth.resetCaptchaPollCounter();
	}
	
	/**
	 * Same lookup as resetPollTime, but only DS authenticators are told about the acceptance.
	 */
	public void setNetworkTCAcceptance() {
		Log.i(TAG, "setNetworkTCAcceptance");
		IAuthenticator auth = AuthenticatorFactory.getAuthenticator(getCurrentAccessType(), mContext);
		if (auth == null || !(auth instanceof IDSAuthenticator))
		{
			return;
		}
		IDSAuthenticator dsAuth = (IDSAuthenticator) auth;
		dsAuth.setNetworkTCAcceptance();
	}
	
	/**
	 * Deletes open, directory-sourced network configurations while sparing the SSID of a link that
	 * is connected or connecting; only the first record for each SSID decides, and networks
	 * without a record are left alone.
	 */
	public void removeiPassEntries()
	{
		List<WifiConfiguration> configuredIPassList = mWifiSM.getConfiguredAccessPts();
		IpassNwListStore nlStore = IpassNwListStore.getInstance(mContext);
		// Empty when no link is up, so then no configuration is spared as the active one.
		String currActiveSsid = (mWifiSM.isConnectedOrConnecting()) ? mWifiSM.getConnectionInfo().getSSID() : "";

		if (configuredIPassList != null) {
			WifiConfiguration tempWc = null;
			Log.i(TAG, "removing stale Wifi network entries");
			// Removes open networks that come from the directory, except the active one
			Iterator<WifiConfiguration> iterator = configuredIPassList.iterator();
			String secType;
			IpassNwRecordList ilist;
			IpassNwRecord irec;

			while (iterator.hasNext()) {
				tempWc = iterator.next();
				if (tempWc == null) {
					Log.i(TAG, "No valid Wifi configuration found");
					return;
				}
				secType = mWifiSM.getWifiConfigurationSecurity(tempWc);
				if (secType.equals("Open")) {
					ilist = nlStore.getNetworkRecord(WiFiNetwork.stripSsidQuotes(tempWc.SSID), secType);
					if (ilist != null) {
						irec = ilist.get(0);
						// Entries added from any other source, or matching the active SSID, are
						// kept.
						if ((irec.getSource() != IpassNwRecord.Source.DIRECTORY) || (irec.getSsid().equals(currActiveSsid))) 
							continue;
						Log.i(TAG, String.format("flushing : %s (%d)", tempWc.SSID, tempWc.networkId));
						mWifiSM.delete(tempWc, false);
					}
				}
			}
		}
		
		return;
	}
	
	public WifiConfiguration findWifiConfiguration(String ssid, String sec)
	{
		return mWifiSM.findWifiConfiguration(ssid, sec);
	}
	
	/**
	 * Idle reports UNINITIALIZED and Themis probing reports THEMIS_PROBE whatever was stored; in
	 * every other state the mode of the last connect or inherited connection is returned, e.g.
	 * USER_CONN throughout a user connection until DisconnectDone resets it.
	 */
	public EnumConnectionMode getConnectMode() {
		synchronized (this) {
			EnumConnectionMode retval = mPreviousWiFiConnectionMode; 
			AbstractState currentState = getCurrentState();
			if(currentState == mIdleState) {
				retval = EnumConnectionMode.UNINITIALIZED; 
			} else if(currentState == mThemisProbingState) {
				retval = EnumConnectionMode.THEMIS_PROBE;
			}
			Log.v(TAG,"connect_mode:",retval, currentState.getName());
			return retval;
		}
	}
	
	public CaptchaNotification getCaptchaMessage()
	{
		AbstractState curState = getCurrentState();
		if (curState == mLoggingInState)
			return  mCaptchaMessage;
		return null;		
	}
	
	/**
	 * Refuses removal for an empty SSID, for a secured network whose removeConfig() is false, and
	 * for a network whose record has broadcast disabled; an open network with a non-empty SSID and
	 * no record, or a broadcasting one, is always removable.
	 */
	public boolean removeNetworkConfigAllowed(WiFiNetwork wifiNetwork)
	{
		boolean ret = true;
		boolean is8021XBroadcastDisabled = (wifiNetwork.mNwRec != null) && !wifiNetwork.mNwRec.getBroadcast(); 
		if((StringUtil.isNullOrEmpty(wifiNetwork.mSsid)) || (!wifiNetwork.removeConfig() && wifiNetwork.hasSecurity()) || is8021XBroadcastDisabled)
		{
			ret = false;
		}
		
		if (ret)
			Log.i(TAG, "removeNetworkConfigAllowed returns true");
		return ret;
	}
	
	
	/**
	 * mIsTimerQueued stays true from creation until run, letting startTimer skip rescheduling
	 * while a 60-second window is still open.
	 */
	private class CustomTimerTask extends TimerTask {
		
		private boolean mIsTimerQueued = true;

		@Override
		public void run() {
			Log.i(TAG, "Reset Wifi POI mark flag");
			mPoiMarkerForNextConnection = null;
			mIsTimerQueued = false;
		}
		
		private boolean isQueued() {
			return mIsTimerQueued;
		}
	}
	
	/**
	 * Immutable pair of a flag and the SSID that dropped; onIPAcquiredEvent plans a geofence only
	 * for a different SSID.
	 */
	private class PoiMarkerForNextConnection 
	{
		private final boolean mMarkNextConnectionForPoi;
		private final String mSsid;
		private PoiMarkerForNextConnection(boolean markConnection, String ssid) {
			mMarkNextConnectionForPoi = markConnection;
			mSsid = ssid;
		}
		public boolean shouldMarkConnectionForPoi() {
			return mMarkNextConnectionForPoi;
		}
		public String getSsid() {
			return mSsid;
		}
	}
	
	
	private void setPreConnectPhase(boolean flag)
	{
		mIsPreConnectPhase = flag;
	}
	
	public boolean isPreConnectPhase()
	{
		return mIsPreConnectPhase;
	}	
	/**
	 * Link-level association as the Wi-Fi machine sees it, independent of this machine's
	 * connection state.
	 */
	public boolean isAssociated()
	{
		return mWifiSM.isAssociated();	
	}
	public boolean isIdle()
	{
		AbstractState currentState = getCurrentState();
		return (currentState == mIdleState);
	}
	
	public boolean isConnectedToiPassNetwork(){
		WiFiNetwork network = getActiveNetwork();
		if(network!= null){
			return network.supportsAuthentication();			
		}else{
			return false;
		}
	}
	/**
	 * True for AUTO_CONN and USER_CONN; false for OS, probe and uninitialized modes.
	 */
	public boolean isClientInitiatedConnection()
	{
		EnumConnectionMode connMode = getConnectMode();
		return (connMode == EnumConnectionMode.AUTO_CONN || connMode == EnumConnectionMode.USER_CONN);
	}
	
	// The number of buckets in signal level calculation
	public int getSignalLevel(int rssi)
	{
		return mWifiSM.calculateSignalLevel(rssi, 4);
	}

	public void connectionAttemptRejected()
	{		
		connectionAttemptRejected(false);
	}
	
	/**
	 * Posts CancelConnectionEvent for mConnectingNetwork, which the table accepts from any state
	 * into disconnecting; onCancelConnectionEvent refuses it when idle, and the disable flag
	 * travels with the event.
	 */
	private void connectionAttemptRejected(boolean disableNetwork)
	{
		setPreConnectPhase(false);
		Log.i(TAG, "cancelling connection attempt in progress");
		
		CancelConnectionEvent evt = new CancelConnectionEvent(getConnectMode(), mConnectingNetwork); 
		evt.setDisableNetwork(disableNetwork);
		evt.setAccumulator(mConnectionAccumulatorHelper.getActiveAccumulator());
		postEvent(evt);
	}
	
	/**
	 * Asks the handler for an internet test only when the login event names a network and Wi-Fi is
	 * connected.
	 */
	private void handleProceedLoginEvent(OMLoginEvent loginEvent)
	{
		WiFiNetwork wifiNetwork  = loginEvent.getWifiNetwork();
		AbstractState currentState = getCurrentState();
		if(wifiNetwork != null && currentState == mWifiConnectedState) {
			mHandler.sendEmptyMessage(HMSG_TEST_INTERNET); 
		} 
	}


	/**
	 * Each row maps an event type and a source state to a target state, and rows from mAnyState
	 * apply in every state; the timeouts at the end bound the states a flow can wait in.
	 */
	@Override
	protected void initializeTransitionTable() {
		
		// Connect, disconnect, cancel and Wi-Fi-disconnected events leave any state, so a flow can
		// always be interrupted.
		addTransition(ConnectRequestEvent.class, mAnyState, mConnectingState); 				
		addTransition(DisconnectRequestEvent.class, mAnyState, mWifiDisconnectingState);		
		addTransition(CancelConnectionEvent.class, mAnyState, mWifiDisconnectingState);
		addTransition(WifiDisconnectedEvent.class, mAnyState, mWifiDisconnectedState);
		// Link connecting from idle or MDS covers connections the OS starts on its own.
		addTransition(LinkConnectingEvent.class, mIdleState, mConnectingState);
		addTransition(LinkConnectingEvent.class, mMdsConnectedState, mConnectingState);
		addTransition(ConnectionFailedEvent.class, mConnectingState, mConnectionFailedState);
		addTransition(IPAcquiredEvent.class, mIdleState, mIPAcquiredState);
		addTransition(MdsConnectedEvent.class, mIdleState, mMdsConnectedState);
		addTransition(LinkConnectingEvent.class, mConnectingState, mConnectingState);
		addTransition(LinkLocalEvent.class, mConnectingState, mLinkLocalState);
		addTransition(IPAcquiredEvent.class, mMdsConnectedState, mIPAcquiredState);		
		addTransition(IPAcquiredEvent.class, mConnectingState, mIPAcquiredState);
		// After an IP, the flow goes either through a transport request or straight to the
		// pre-AmIOn check.
		addTransition(WifiTransportRequestEvent.class, mIPAcquiredState, mWifiTransportReqState);
		addTransition(PreAmIonEvent.class, mIPAcquiredState, mPreAmIonState);
		addTransition(AmIOnFailureEvent.class, mTestAmIonState, mAmIOnFailedState);
		addTransition(PreAmIonEvent.class, mIPAcquiredState, mPreAmIonState);
		addTransition(PreAmIonEvent.class, mWifiTransportReqState, mPreAmIonState);
		// Pre-AmIOn branches to walled garden, the AmIOn test, blocked access, login failure or
		// service wait; blocked access and service wait can come back to it.
		addTransition(WalledGardenEvent.class, mPreAmIonState, mWalledGardenState);
		addTransition(TestAmIOnEvent.class, mPreAmIonState, mTestAmIonState);
		addTransition(NetworkAccessSuspendedEvent.class, mPreAmIonState, mNetworkRequestBlockedState);
		addTransition(PreAmIonEvent.class, mNetworkRequestBlockedState, mPreAmIonState);
		addTransition(NetworkAccessSuspendedEvent.class, mTestAmIonState, mNetworkRequestBlockedState);
		addTransition(NetworkAccessSuspendedEvent.class, mWalledGardenState, mNetworkRequestBlockedState);
		addTransition(TestAmIOnEvent.class, mNetworkRequestBlockedState, mTestAmIonState);
		addTransition(PreAmIonEvent.class, mAmIOnFailedState, mPreAmIonState);
		addTransition(PreAmIonEvent.class, mLoginFailedState, mPreAmIonState);
		addTransition(PreAmIonEvent.class, mAmIOnFailedState, mPreAmIonState);
		addTransition(PreAmIonEvent.class, mWalledGardenState, mPreAmIonState);
		
		addTransition(LinkConnectingEvent.class, mAmIOnFailedState, mConnectingState);
		addTransition(WifiConnectedEvent.class, mAmIOnFailedState, mWifiConnectedState);
		addTransition(PreAmIonEvent.class, mLoginFailedState, mPreAmIonState);				
		// Portal path: AmIOn test, pre-auth, Themis wait, an optional captcha, login, success, an
		// optional QoE check and finally connected.
		addTransition(PreAuthEvent.class, mTestAmIonState, mPreAuthState);
		addTransition(ConnectionFailedEvent.class, mPreAuthState, mConnectionFailedState);
		addTransition(WifiConnectedEvent.class, mTestAmIonState, mWifiConnectedState);				
		addTransition(WaitForThemisStatusEvent.class, mPreAuthState, mWaitForThemisStatusState);				
        
		addTransition(CaptchaLaunchEvent.class, mWaitForThemisStatusState, mHumanVerifyState);
		addTransition(LoginEvent.class, mWaitForThemisStatusState, mLoggingInState);
		addTransition(LoginEvent.class, mHumanVerifyState, mLoggingInState);

		addTransition(WalledGardenEvent.class, mWaitForThemisStatusState, mWalledGardenState);		
		addTransition(LoginSuccessEvent.class, mLoggingInState, mLoginSuccessState);
		addTransition(ConnectionFailedEvent.class, mLoggingInState, mConnectionFailedState);		
		addTransition(WifiConnectedEvent.class, mLoginSuccessState, mWifiConnectedState);
		addTransition(QoECheckEvent.class, mLoginSuccessState, mQoECheckState);
		addTransition(WifiConnectedEvent.class, mQoECheckState, mWifiConnectedState);
		
		// Walled garden is reachable from the test, login, pre-auth, failure and connected states,
		// and is left by a new pre-AmIOn run or a successful connection.
		addTransition(WalledGardenEvent.class, mTestAmIonState, mWalledGardenState);
		addTransition(WalledGardenEvent.class, mLoggingInState, mWalledGardenState);
		addTransition(WalledGardenEvent.class, mPreAuthState, mWalledGardenState);
		addTransition(WalledGardenEvent.class, mConnectionFailedState, mWalledGardenState);
		addTransition(WalledGardenEvent.class, mWifiConnectedState, mWalledGardenState);
		addTransition(PreAmIonEvent.class, mWalledGardenState, mPreAmIonState);
		addTransition(WifiConnectedEvent.class, mWalledGardenState, mWifiConnectedState);
		addTransition(WifiConnectedEvent.class, mLoginFailedState, mWifiConnectedState);
		
		// From connected, a new check restarts at pre-AmIOn, while a logout runs logging out,
		// logout done and disconnecting in turn.
		addTransition(PreAmIonEvent.class, mWifiConnectedState, mPreAmIonState);		
		addTransition(LogoutEvent.class, mWifiConnectedState, mLoggingOutState);
		addTransition(LogoutCompleteEvent.class, mLoggingOutState, mLogoutDoneState);
		addTransition(WifiDisconnectingEvent.class, mLogoutDoneState, mWifiDisconnectingState);
		
		
		// Every disconnect path ends in idle on DisconnectDoneEvent.
		addTransition(MdsDisconnectedEvent.class, mMdsConnectedState, mMdsDisconnectedState);
		addTransition(DisconnectDoneEvent.class, mMdsDisconnectedState, mIdleState);
		addTransition(DisconnectDoneEvent.class, mWifiDisconnectedState, mIdleState);
		addTransition(DisconnectDoneEvent.class, mConnectionFailedState, mIdleState);
		
		// A probe starts from idle and returns to idle on failure or abort.
		addTransition(StartThemisProbeEvent.class, mIdleState, mThemisProbingState);
		addTransition(ConnectionFailedEvent.class, mThemisProbingState, mIdleState);
		addTransition(AbortThemisProbeEvent.class, mThemisProbingState, mIdleState);
		
		addTransition(LoginFailedEvent.class, mPreAmIonState, mLoginFailedState);
		addTransition(LoginFailedEvent.class, mLoggingInState, mLoginFailedState);
		addTransition(LoginFailedEvent.class, mHumanVerifyState, mLoginFailedState);
		
		addTransition(ServiceWaitEvent.class, mPreAmIonState, mServiceWaitState);
		addTransition(PreAmIonEvent.class, mServiceWaitState, mPreAmIonState);
		addTransition(TestAmIOnEvent.class, mServiceWaitState, mTestAmIonState);
		
		// Probing from mobile data is allowed only on API 21 and later.
		if(DeviceInfo.getAndroidSdkVersion() >= 21)
		{
			addTransition(StartThemisProbeEvent.class, mMdsConnectedState, mThemisProbingState);
		}	
		
		// Timeouts of 4 for disconnecting, 10 for the Themis wait and 300 for captcha; the
		// disconnecting value is reset per request and the service-wait value is set per event in
		// onWaitForServiceEvent.
		setStateTimeout(mWifiDisconnectingState, MAX_DISCONNECT_TIME_SECS);
		setStateTimeout(mWaitForThemisStatusState, MAX_THEMIS_WAIT_TIME);
		setStateTimeout(mHumanVerifyState, MAX_CAPTCHA_WAIT_TIME);
	}

	@Override
	protected void createStates() 
	{
		// mAnyState stands for every state in the transition rows; each state object gets this
		// manager as owner.
		mAnyState = new AnyState(this);
		mIdleState = new IdleState(this);
		mConnectingState = new ConnectingState(this);
		mConnectionFailedState = new ConnectionFailedState(this);
		mIPAcquiredState = new IPAcquiredState(this);		
		mTestAmIonState = new TestAmIOnState(this);
		mWifiTransportReqState = new WifiTransportRequestState(this);
		mAmIOnFailedState = new AmIOnFailedState(this);
		mPreAuthState = new PreAuthState(this);
		mWaitForThemisStatusState = new WaitForThemisStatusState(this);
		mThemisProbingState = new ThemisProbingState(this);
		mLoggingInState = new LoggingInState(this);
		mLoginSuccessState = new LoginSuccessState(this);
		mQoECheckState = new QoECheckState(this);
		mWifiConnectedState = new WifiConnectedState(this);
		mWalledGardenState = new WalledGardenState(this);
		mLinkLocalState = new LinkLocalState(this);
		mLoggingOutState = new LoggingOutState(this);		
		mLogoutDoneState = new LogoutDoneState(this);		
		mLoginFailedState = new LoginFailedState(this);
		mPreAmIonState = new PreAmIonState(this);
		mHumanVerifyState = new HumanVerifyState(this);
		mServiceWaitState = new ServiceWaitState(this);
		mNetworkRequestBlockedState = new NetworkRequestBlockedState(this);
		mWifiDisconnectingState = new WifiDisconnectingState(this);
		mWifiDisconnectedState = new WifiDisconnectedState(this);
		mMdsConnectedState = new MdsConnectedState(this);
		mMdsDisconnectedState = new MdsDisconnectedState(this);	
	}

	@Override
	public AbstractState getInitialState() 
	{		
		return mIdleState;
	}

	@Override
	public AbstractState getFinalState() 
	{	
		return mExitState;
	}
		
	/**
	 * Called for each posted event under the manager's lock; types that need no preparation are
	 * accepted with true, hooks decide for the rest, and an unlisted type returns false.
	 */
	@Override
	protected boolean onEvent(StateMachineEvent event)
	{
		synchronized(this)
		{
			boolean ret = false;
			Class<?> eventName = event.getClass();
			if (eventName.equals(ConnectRequestEvent.class))
			{
				ret = onConnectRequestEvent((ConnectRequestEvent) event);
			} 
			else if (eventName.equals(CancelConnectionEvent.class))
			{
				ret = onCancelConnectionEvent((CancelConnectionEvent) event);
			} 
			else if (eventName.equals(LinkConnectingEvent.class))
			{
				ret = onLinkConnectingEvent((LinkConnectingEvent) event);
			} 
			else if (eventName.equals(ObtainIPAddrEvent.class))
			{
				ret = true;
			}
			else if (eventName.equals(ConnectionFailedEvent.class))
			{
				return onConnectionFailedEvent((ConnectionFailedEvent) event);
			} 
			else if (eventName.equals(WifiKeyRequiredEvent.class)) 
			{				
				ret = true;				
			} 
			else if (eventName.equals(WifiKeyInvalidEvent.class))
			{				
				ret = true;
			}	
			else if (eventName.equals(LinkLocalEvent.class))
			{
				return onLinkLocal((LinkLocalEvent) event);
			}
			else if (eventName.equals(LogoutCompleteEvent.class))
			{
				return onLogoutCompleteEvent((LogoutCompleteEvent) event);
			}
			else if (eventName.equals(LogoutEvent.class))
			{
				return onLogoutEvent((LogoutEvent) event);
			}
			else if (eventName.equals(IPAcquiredEvent.class))
			{
				return onIPAcquiredEvent((IPAcquiredEvent) event);
			}
			else if(eventName.equals(WifiTransportRequestEvent.class))
			{
				return onWifiTransportRequestEvent((WifiTransportRequestEvent) event);
			}
			else if (eventName.equals(TestAmIOnEvent.class))
			{
				return onTestAmIOnEvent((TestAmIOnEvent)event);
			}			
			else if (eventName.equals(AmIOnFailureEvent.class))
			{
				ret = true;
			}
			else if (eventName.equals(PreAuthEvent.class))
			{
				return onPreAuthEvent((PreAuthEvent)event);
			}
			else if (eventName.equals(WalledGardenEvent.class))
			{
				return onWalledGardenEvent((WalledGardenEvent)event);
			}
			else if (eventName.equals(WaitForThemisStatusEvent.class))
			{
				ret = true;
			}
			else if (eventName.equals(PreAmIonEvent.class))
			{
				return onPreAmIOnEvent((PreAmIonEvent)event);
			}			
			else if (eventName.equals(LoginEvent.class))
			{
				return onLogInEvent((LoginEvent)event);
			}
			else if (eventName.equals(LoginSuccessEvent.class))
			{
				return onLoginSuccessEvent((LoginSuccessEvent)event);
			}
			else if (eventName.equals(QoECheckEvent.class))
			{
				return onQoECheckEvent((QoECheckEvent)event);
			}
			else if (eventName.equals(LinkDisconnectedEvent.class))
			{
				return onLinkDisconnectedEvent((LinkDisconnectedEvent)event);
			}	
			else if (eventName.equals(WifiConnectedEvent.class))
			{
				return onWifiConnected((WifiConnectedEvent)event);
			}
			else if (eventName.equals(WifiDisconnectingEvent.class))
			{
				return onWifiDisconnecting((WifiDisconnectingEvent)event);
			}
			else if (eventName.equals(WifiDisconnectedEvent.class))
			{
				return onWifiDisconnected((WifiDisconnectedEvent)event);
			}
			else if (eventName.equals(DisconnectRequestEvent.class))
			{
				return onDisconnectRequestEvent((DisconnectRequestEvent)event);
			}
			else if (eventName.equals(MdsConnectedEvent.class))
			{
				return onMdsConnectedEvent((MdsConnectedEvent)event);
			}
			else if (eventName.equals(MdsDisconnectedEvent.class))
			{
				ret = true;
			}
			else if (eventName.equals(DisconnectDoneEvent.class))
			{
				// Only a Wi-Fi disconnect clears the location and the connection mode; an MDS
				// disconnect keeps them.
				if (event.getPayload() instanceof DisconnectPayload)
				{
					if (((DisconnectPayload) event.getPayload()).getNetwork() instanceof WiFiNetwork)
					{
						mLocation = null;
						mPreviousWiFiConnectionMode = EnumConnectionMode.UNINITIALIZED;
					}
				}						
				return true;
			}
			else if (eventName.equals(StartThemisProbeEvent.class) || eventName.equals(AbortThemisProbeEvent.class))
			{
				ret = true;
			}
			else if (eventName.equals(LoginFailedEvent.class))
			{
				return onLoginFailedEvent((LoginFailedEvent)event);
			}
			else if (eventName.equals(CaptchaLaunchEvent.class))
			{
				ret = true;
			}
			else if (eventName.equals(ServiceWaitEvent.class))
			{
				return onWaitForServiceEvent((ServiceWaitEvent) event);									
			}
			else if (eventName.equals(NetworkAccessSuspendedEvent.class)) {
				return true;
			}
			return ret;
		}
	}

	/**
	 * Attaches the in-flight service found by the last AmIOn test to the failure result.
	 */
	private boolean onLoginFailedEvent(LoginFailedEvent event)
	{
		LoginResultPayload resultPayload = (LoginResultPayload) event.getPayload();
		resultPayload.setInflightService(mAuthService);
		return true;
	}
	
	/**
	 * The service-wait timeout comes from the payload's retry interval, so each wait can use a
	 * different length.
	 */
	private boolean onWaitForServiceEvent(ServiceWaitEvent event)
	{
		ServiceCheckPayload scPayload  = (ServiceCheckPayload) event.getPayload();
		setStateTimeout(mServiceWaitState, scPayload.getRetryInterval());
		return true;
	}

	/**
	 * Service-check payloads get the policy's auth services for the SSID, and every event gets the
	 * current AmIOn list from Config.
	 */
	private boolean onPreAmIOnEvent(PreAmIonEvent event) 
	{
		OMPayload payload = event.getPayload();
		if (payload != null && payload instanceof ServiceCheckPayload)
		{
			// Update Authservices information
			ServiceCheckPayload scPayload = (ServiceCheckPayload) payload;
			WiFiNetwork fetchedNetwork = (WiFiNetwork) scPayload.getNetwork();
			List<AuthService> mAuthServices = CMPolicyManager.getInstance().getAuthServices(fetchedNetwork.getSSID());
			scPayload.setAuthServices(mAuthServices);			
		}
		event.setAmIOnConfig(Config.getInstance(mContext).getAmIOnList());
		return true;
	}

	public boolean isAutoConnecEnabled() {
		return mAuthParams.isAutoConnectEnabled();
	}
		
	/**
	 * Pre-auth runs with credentials chosen by the network's access type.
	 */
	private boolean onPreAuthEvent(PreAuthEvent event) 
	{
		PreAuthPayload payload = (PreAuthPayload) event.getPayload();
		WiFiNetwork fetchedNetwork = (WiFiNetwork) payload.getNetwork();
		event.setCredentials(getCredentials(fetchedNetwork));
		return true;
	}
	
	private void broadcastConnectionEvent(EnumConnectionStatus status, BaseNetwork network, Object reason) 
	{
		broadcastConnectionEvent(status, network, 0, reason);
	}
	
	/**
	 * Broadcast on the main thread with the mode, active accumulator, current and base session ids
	 * read at this moment, so listeners see the values at the time of the status change.
	 */
	private void broadcastConnectionEvent(EnumConnectionStatus status, BaseNetwork network, int statusCode, Object reason)
	{
		OMConnectionEvent connectionStatusUpdateEvent = new OMConnectionEvent(status, network, getConnectMode(), statusCode, 
																				mConnectionAccumulatorHelper.getActiveAccumulator(), getCurrentSessionId(),
																				getBaseSessionId(), reason);
		EventCenter.getInstance().broadcastOnMainThread(connectionStatusUpdateEvent);
	}
	
	/**
	 * Stores the request's mode so getConnectMode reports it for the rest of the connection; a
	 * payload of another type is logged and the transition refused.
	 */
	private boolean onConnectRequestEvent(ConnectRequestEvent event) 
	{
		boolean retVal = false;
		if (event.getPayload() instanceof ConnectRequestPayload)
		{
			ConnectRequestPayload payload = (ConnectRequestPayload) event.getPayload();
			mConnectingNetwork = (WiFiNetwork) payload.getNetwork();
			mConnectingNetwork.setConnectionStatus(EnumConnectionStatus.CONNECTING);
			mPreviousWiFiConnectionMode = payload.getConnectionMode();
			retVal = true;
		} 
		else
		{
			Log.e(TAG, "invalid event instance");
		}		
		return retVal;
	}
	
	/**
	 * A cancel from idle returns false, so no transition happens. Key-required cancels record no
	 * failure stats and end as DISCONNECTED, then check for mobile data so the MDS state can be
	 * restored. Other cancels store status code USER_CANCELLED_OPERATION.
	 */
	private boolean onCancelConnectionEvent(CancelConnectionEvent event) 
	{
		AbstractState currentState = super.getCurrentState();
		boolean ret = (currentState != mIdleState);
		DisconnectPayload payload = (DisconnectPayload) event.getPayload();
		WiFiNetwork network = (WiFiNetwork) payload.getNetwork();
		boolean isKeyRequired = (network.getConnectionStatus() == EnumConnectionStatus.WIFI_KEY_REQUIRED); 
		int connectionStatusCode = 0;
		OMAccumulator mainAcc = mConnectionAccumulatorHelper.getActiveAccumulator();
		if (network.getConnectionStatus() != EnumConnectionStatus.WIFI_KEY_REQUIRED)
		{
			// Cancel stats are written only when the network did not stop at the key prompt,
			// because doConnect builds no accumulator and posts no request for a network that
			// needs a key.
			mainAcc.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", "0"));
			connectionStatusCode = ErrorCode.USER_CANCELLED_OPERATION;
			mainAcc.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String.valueOf(connectionStatusCode)));

			
			mainAcc.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
			mainAcc.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
		}
		network.setConnectionStatus(EnumConnectionStatus.CONNECTION_CANCELLED);
		
				
		// This three-argument overload takes the status code as its reason, so key-required
		// cancels send 0.
		broadcastConnectionEvent(EnumConnectionStatus.CONNECTION_CANCELLED, network, connectionStatusCode);
		if ( isKeyRequired ) // for wifi key required scenario connction status should be disconnect
		{       
			network.setConnectionStatus(EnumConnectionStatus.DISCONNECTED);		
			broadcastConnectionEvent(EnumConnectionStatus.DISCONNECTED, network, null);
			checkAndNotifyMDSConnection();
		}		
		return ret;
	}	
	
	/**
	 * Every link-connecting event restarts the timestamp, drops the old location and requests a
	 * new one, and clears the pre-auth blacklist flag; a network without an SSID does not replace
	 * mConnectingNetwork.
	 */
	private boolean onLinkConnectingEvent(LinkConnectingEvent event) 
	{
		mWifiConnectingTime = new Date();
		boolean ret = true;
		if (event.getPayload() instanceof WifiLinkPayload)
		{
			mLocation = null;
			EventCenter.getInstance().broadcast(new OMLocationRequestEvent(0, 0, true));
			WifiLinkPayload payload = (WifiLinkPayload) event.getPayload();
			WiFiNetwork wifiNetwork = payload.getWifiNetwork();
			wifiNetwork.setBlackListedInPreAuth(false);
			if (wifiNetwork.ssidDefined())
			{
				mConnectingNetwork = wifiNetwork;
			}
		} 
		else
		{
			Log.e(TAG, "invalid event instance");
			ret = false;
		}		
		return ret;
	}
	
	public Location getLocation() {
		return mLocation;
	}
	
	private boolean onLinkDisconnectedEvent(WifiLinkEvent event)
	{
		WifiLinkPayload payload = (WifiLinkPayload) event.getPayload();
		WiFiNetwork wifiNetwork = payload.getWifiNetwork();
		// An authenticating network that drops before reaching connected in auto mode has its
		// profile deleted, keeping the stored configuration.
		if(wifiNetwork.supportsAuthentication() && !isWifiConnected() && getConnectMode() == EnumConnectionMode.AUTO_CONN) {
			Log.i(TAG, "LinkDisconnectedEvent occurred before successful connection, removing the profile for network ",wifiNetwork.getSSID());
			this.delete(wifiNetwork, false);
		}
		
		// A connected auto connection with a signal above the inherited_geofence_signal_level
		// resource marks the next connection for a Wi-Fi POI and opens the 60-second window.
		if (isWifiConnected() && getConnectMode() == EnumConnectionMode.AUTO_CONN && 
				wifiNetwork.isIpassIdentifiedNetwork() && wifiNetwork.getSignalLevel() > mContext.getResources().getInteger(R.integer.inherited_geofence_signal_level)) {
			Log.i(TAG, "Marking next connection for Wifi POI.");
			mPoiMarkerForNextConnection = new PoiMarkerForNextConnection(true, wifiNetwork.getSSID());
			startTimer();
		}
		
		// The disconnect is always forwarded as WifiDisconnectedEvent, which the table accepts
		// from any state.
		WifiDisconnectedEvent event1 = new WifiDisconnectedEvent(wifiNetwork, getConnectMode());
		event1.setAccumulator(mConnectionAccumulatorHelper.getActiveAccumulator());		
		postEvent(event1);
		return true;
	}
	
	/**
	 * An open window is kept rather than restarted, so a second drop within 60 seconds does not
	 * extend it.
	 */
	private void startTimer() {
		if (mTimerTask != null && mTimerTask.isQueued()) {
			return;
		}
		resetTimer();
		synchronized (mTimerLock) {
			mTimer = new Timer();
			mTimerTask = new CustomTimerTask();
			mTimer.schedule(mTimerTask, NEXT_CONNECTION_POI_MARK_TIMER * 1000L);
		}
	}
	
	/**
	 * Also called from onIPAcquiredEvent, which ends the window early; a null mTimer makes it a
	 * no-op.
	 */
	void resetTimer() {
		synchronized (mTimerLock) {
			if (mTimer != null) {
				mTimerTask = null;
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
		}
	}

	/**
	 * Stamps mWifiConnectedTime, remembers the auth service and fills the event with the SSID's
	 * auto-redirect flag, AmIOn timeout policy and non-portal curation vicinity from
	 * CMPolicyManager.
	 */
	private boolean onTestAmIOnEvent(TestAmIOnEvent event) {
		synchronized(this) {
			
			mWifiConnectedTime = new Date();
			boolean ret = true;
			if (event.getPayload() instanceof TestAmIOnPayload)
			{
				TestAmIOnPayload payload = (TestAmIOnPayload) event.getPayload();
				
				WiFiNetwork fetchedNetwork = (WiFiNetwork)payload.getNetwork();					
				mAuthService = payload.getAuthService();		
				
				event.setAutoRedirectEnabled(CMPolicyManager.getInstance().isAutoRedirectEnabled(fetchedNetwork.mSsid, AutoRedirectPolicy.Type.AM_I_ON));
				
				TimeoutPolicy.Timeout timeoutPolicy = CMPolicyManager.getInstance().getTimeout(fetchedNetwork.mSsid, TimeoutPolicy.Type.AM_I_ON);
				event.setTimeoutPolicy(timeoutPolicy);
				
				double networkCurationVicinity = CMPolicyManager.getInstance().getNonPortalCurationVicinity();
				event.setNonPortalVicinity(networkCurationVicinity);
			} 
			else
			{
				ret = false;
				Log.e(TAG, "invalid event instance");
			}
			return ret;
		}
	}
	
	/**
	 * Either payload type gets the current AmIOn list.
	 */
	private boolean onWalledGardenEvent(WalledGardenEvent event)
	{
		if (event.getPayload() instanceof WalledGardenPayload)
		{
			WalledGardenPayload payload = (WalledGardenPayload) event.getPayload();
			payload.setAmIOnEntries(Config.getInstance(mContext).getAmIOnList());
		}
		else if (event.getPayload() instanceof ServiceCheckPayload)
		{
			ServiceCheckPayload payload = (ServiceCheckPayload) event.getPayload();
			payload.setAmIOnEntries(Config.getInstance(mContext).getAmIOnList());
		}
		// Every walled garden result records status 0 with code WALLED_GARDEN_FAILED_NO_ACTION on
		// the active accumulator.
		mConnectionAccumulatorHelper.getActiveAccumulator().addLeafAccumulator(new OMLeafAccumulator("connectionStatus", "0"));
		mConnectionAccumulatorHelper.getActiveAccumulator().addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", String.valueOf(ErrorCode.WALLED_GARDEN_FAILED_NO_ACTION)));
		Log.i(TAG, "current network in associated, posssibly no internet");
		return true;
	}

	/**
	 * Fills the login event with the AmIOn list, ISEEL values and credentials, then adds data per
	 * auth record: FHIS records with a network record get BSSID and SSID, FLT1 gets activation
	 * URLs, FLT2 gets captcha and flight-info URLs, and PRP1 or GC get the flight-info URL; the
	 * last three need an auth service.
	 */
	private boolean onLogInEvent(LoginEvent event)
	{
		LoginPayload payload = (LoginPayload) event.getPayload();
		WiFiNetwork fetchedNetwork = (WiFiNetwork) payload.getNetwork();

		event.setAmIOnList(mAmIOnList);
		event.setISEELPublicKey(mISEELPublicKey);
		event.setISEELAlgorithm(mISEELAlgorithm);
		event.setISEELKeyVersion(mISEELKeyVersion);
		Credentials cred = getCredentials(
				fetchedNetwork);
		event.setCredentials(cred);

		AuthRecordList records = fetchedNetwork.getAuthRecords();
		if (records != null) {
			List<AuthNetworkRecord> recList = records.getAllRecords();
			if (recList != null) {
				// Every record is visited, so a network listing several methods gets the data for
				// each of them.
				for (AuthNetworkRecord rec : recList) {
					if (rec.getAuthMethod().equals(EnumAuthenticationMethod.FHIS)) {
						if (rec.getNwRecord() != null) {
							FhisLoginData fhisData = new FhisLoginData();
							fhisData.setBssid(fetchedNetwork.getBSSID());
							fhisData.setSsid(fetchedNetwork.getSSID());
							event.setFhisData(fhisData);
						}
					}
					else if (rec.getAuthMethod().equals(EnumAuthenticationMethod.FLT1)) {
						if (mAuthService != null) {
							event.setInflightAuthUrl(
									mAuthService
											.getApi(EnumServiceCategory.ActivateDevice),
									mAuthService
											.getApi(EnumServiceCategory.ActivationState));
						}
					}
					else if (rec.getAuthMethod().equals(EnumAuthenticationMethod.FLT2)) {
						if (mAuthService != null) {
							event.setInflightCaptchaUrl(
									mAuthService.getApi(EnumServiceCategory.CaptchaURL),
									mAuthService
											.getApi(EnumServiceCategory.ValidateCaptchaURL));
							event.setFlightInfoApi(
									mAuthService
											.getApi(EnumServiceCategory.FlightInformation));
						}
					}
					else if (rec.getAuthMethod().equals(EnumAuthenticationMethod.PRP1)
							|| rec.getAuthMethod().equals(EnumAuthenticationMethod.GC)) {
						if (mAuthService != null) {
							event.setFlightInfoApi(
									mAuthService
											.getApi(EnumServiceCategory.FlightInformation));
						}
					}
				}
			}
		}
		return true;
	}
	
	private boolean onLoginSuccessEvent(LoginSuccessEvent event)
	{
		LoginResultPayload payload = (LoginResultPayload) event.getPayload();	
		payload.getLoginResult();
		return true;
	}
	
	/**
	 * GIS demotion is recorded for codes GIS_SERVER_DISABLED or GIS_LOCATION_NOT_GIS_CAPABLE on
	 * user connections, or for any failure of a connection the client did not start.
	 */
	private boolean onConnectionFailedEvent(ConnectionFailedEvent event) 
	{
		ConnectivityPayload payload = (ConnectivityPayload) event.getPayload();
		boolean ret = false;
		if (payload instanceof AssociationFailedPayload)
		{
			ret = true;
		}
		else if (payload instanceof LoginResultPayload) 
		{
			ret = true;
			LoginResultPayload loginResultPayload = (LoginResultPayload) payload;
			WiFiNetwork fetchedNetwork = (WiFiNetwork) loginResultPayload.getNetwork();
			
			int loginResult = loginResultPayload.getLoginResult();
			// Because && binds tighter than ||, this reads GIS and (a disabled or non-capable
			// server on a user connection, or any connection the client did not start).
			if (loginResultPayload.getAuthMethod() == EnumAuthenticationMethod.GIS &&
					(( loginResult == ErrorCode.GIS_SERVER_DISABLED || loginResult == ErrorCode.GIS_LOCATION_NOT_GIS_CAPABLE )
					&& loginResultPayload.getConnectionMode() == EnumConnectionMode.USER_CONN
					|| !isClientInitiatedConnection()))
				recordConnectionEvent(fetchedNetwork, Action.DEMOTE, null);
			
			if (ErrorCode.GIS_LOGIN_AUTH_REJECTED == loginResult || ErrorCode.GIS_ACA_CRED_AUTH_REJECTED == loginResult)
			{
				// The notification is rebuilt from the code alone and queued like any other auth
				// result.
				Message m = Message.obtain(mHandler, HSMG_AUTH_RESULT, new GisAuthNotification(loginResult));
				mHandler.sendMessage(m);
			}
		}
		else if (payload instanceof PreAuthActionPayload) 
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * Each arrival at connected retries DS registration, which is skipped when a valid one exists.
	 */
	private boolean onWifiConnected(WifiConnectedEvent connectedEvent) 
	{
		Log.i(TAG, "onWifiConnected , calling DSRegister");
		registerDS();
		return true;
	}

	/**
	 * Sets the disconnect timeout by session kind: an open-access network with a recorded start
	 * for the current session id gets 24 instead of 4. The transition is accepted only while the
	 * Wi-Fi machine is connected or connecting.
	 */
	private boolean onWifiDisconnecting(WifiDisconnectingEvent disconnectingEvent) 
	{
		//	set the disconnect time out variable based on whether or not we have logged out session for open access network
		boolean ret = false;
		String sessionId = getCurrentSessionId();
 
		DisconnectPayload payload = (DisconnectPayload) disconnectingEvent.getPayload();
		WiFiNetwork fetchedNetwork = (WiFiNetwork) payload.getNetwork();
		AuthNetworkRecord authNetworkRecord = fetchedNetwork.getCurrentAuthRecord();
		long startTime = -1L;
		if(OAAUtil.isOpenAccess(authNetworkRecord)){
			OAAJsonParser parser = OAAJsonParser.getInstance();
			startTime = parser.getStartTime(OAAPref.getSessionStartData(mContext), sessionId);
		}
		if(OAAUtil.isOpenAccess(authNetworkRecord) && startTime != -1L ){
			setStateTimeout(mWifiDisconnectingState, MAX_OAA_DISCONNECT_TIME_SECS + MAX_DISCONNECT_TIME_SECS);
		}else{
			setStateTimeout(mWifiDisconnectingState, MAX_DISCONNECT_TIME_SECS);
		}

		if ( mWifiSM.isConnectedOrConnecting())
		{
			ret = true;
		}
		else
			Log.i(TAG, "no active connection found to disconnect");
		
		return ret;
	}
	
	/**
	 * Any Wi-Fi disconnect ends the geofence plan and stamps the disconnect end time; the
	 * transition needs a DisconnectPayload.
	 */
	private boolean onWifiDisconnected(WifiDisconnectedEvent event) 
	{
		boolean ret = event.getPayload() instanceof DisconnectPayload;
		
		mShouldCreateGeofence = false;
		mConnectionAccumulatorHelper.setDisconnectEndTime();
		return ret;
	}
	
	/**
	 * Same timeout rule as onWifiDisconnecting; the request is refused in idle or MDS-connected,
	 * where no Wi-Fi session exists.
	 */
	private boolean onDisconnectRequestEvent(DisconnectRequestEvent event) 
	{
		String sessionId = getCurrentSessionId();

		DisconnectPayload payload = (DisconnectPayload) event.getPayload();
		WiFiNetwork fetchedNetwork = (WiFiNetwork) payload.getNetwork();
		
		//	set the disconnect time out variable based on whether or not we have logged out session for open access network
		AuthNetworkRecord authNetworkRecord = fetchedNetwork.getCurrentAuthRecord();
		long startTime = -1L;
		if(OAAUtil.isOpenAccess(authNetworkRecord)){
			OAAJsonParser parser = OAAJsonParser.getInstance();
			startTime = parser.getStartTime(OAAPref.getSessionStartData(mContext), sessionId);
		}
		if(OAAUtil.isOpenAccess(authNetworkRecord) && startTime != -1L){
			setStateTimeout(mWifiDisconnectingState, MAX_OAA_DISCONNECT_TIME_SECS + MAX_DISCONNECT_TIME_SECS);
		}else{
			setStateTimeout(mWifiDisconnectingState, MAX_DISCONNECT_TIME_SECS);
		}
		
		boolean isConnected = false;
		
		AbstractState currentState = super.getCurrentState();
		if ( currentState != mIdleState && currentState != mMdsConnectedState)
		{
			isConnected = true;
		}
	
		return isConnected;
	}
	
	
	/**
	 * Ends the POI window. A geofence is planned only when the marker names a non-empty SSID
	 * different from the new one and the OS started this connection: a drop on SSID A then an OS
	 * connect to B within 60 seconds qualifies, reconnecting to A does not.
	 */
	private boolean onIPAcquiredEvent(IPAcquiredEvent event) 
	{
		IPAcquiredPayload payload = (IPAcquiredPayload) event.getPayload();
		WiFiNetwork fetchedNetwork = (WiFiNetwork) payload.getNetwork();
		resetTimer();
		if ( mPoiMarkerForNextConnection != null && 
				mPoiMarkerForNextConnection.shouldMarkConnectionForPoi() &&
				!StringUtil.isNullOrEmpty(mPoiMarkerForNextConnection.getSsid()) &&
				!mPoiMarkerForNextConnection.getSsid().equals(fetchedNetwork.getSSID()) &&
				getConnectMode() == EnumConnectionMode.OS_CONN) {
			// should mark this connection for POI creation since initiated by OS connection
			Log.i(TAG, "Will create Wifi POI if this connection is successful");
			mShouldCreateGeofence = true;
		}
		mPoiMarkerForNextConnection = null;
		Log.i(TAG, "RECEIVED_IP: ", mWifiSM.getDhcpInfo(), " SSID: ", mWifiSM.getConnectionInfo().getSSID(), " AccessType: ", getCurrentAccessType());
		return true;
	}
	
	private boolean onWifiTransportRequestEvent(WifiTransportRequestEvent event)
	{
		Log.i(TAG, "onWifiTransportRequestEvent");
		return true;
	}
	
	/**
	 * MDS events get the accumulator kept for the MDS connection request.
	 */
	private boolean onMdsConnectedEvent(MdsConnectedEvent event) 
	{
		Log.i(TAG, "MDS connected");
		OMAccumulator mdsConnectionAccumulator = mConnectionAccumulatorHelper.getAccumulator(ConnectionAccumulatorHelper.AccumulatorState.MDS_CONNECTION_REQUEST);
		event.setAccumulator(mdsConnectionAccumulator);
		return true;
	}

	/**
	 * Turns one WifiLinkEvent into an optional status broadcast and an optional state machine
	 * event. Failure events first try fetchNetwork; other events, and a failed fetch, use
	 * getFromNetworkService.
	 */
	private void handleWiFiNotification(WifiLinkEvent wifiLinkEvent)
	{
		WifiLinkPayload wifiPayload = (WifiLinkPayload) wifiLinkEvent.getPayload();
		WiFiNetwork wifiNetwork = wifiPayload.getWifiNetwork();
		EnumConnectionStatus connectionStatus = EnumConnectionStatus.DISCONNECTED;
		StateMachineEvent evt = null;
		
		Log.i(TAG, "received Wifi event: ", wifiLinkEvent.getName(), " network: ", wifiNetwork.toString());
		
		WiFiNetwork fetchedNetwork = null;
		if (wifiLinkEvent instanceof LinkAssociationFailedEvent || wifiLinkEvent instanceof LinkIPFailedEvent
				|| wifiLinkEvent instanceof WifiKeyInvalidEvent)
		{
			fetchedNetwork = NetworkService.getInstance(mContext).fetchNetwork(wifiNetwork.mSsid, wifiNetwork.mSecurity);
		}
		
		if (fetchedNetwork == null)
		{
			fetchedNetwork = getFromNetworkService(wifiNetwork);
		}
		OMAccumulator mainConnectionAccumulator = mConnectionAccumulatorHelper.getActiveAccumulator();
		EnumConnectionMode connectionMode = getConnectMode();
		// No active accumulator or an UNINITIALIZED mode gets a fresh accumulator. An
		// UNINITIALIZED mode means the link was started outside the app: the network is assessed,
		// the mode becomes OS_CONN and the previous accumulator is serialized before it is
		// replaced.
		if (mainConnectionAccumulator == null || getConnectMode() == EnumConnectionMode.UNINITIALIZED)
		{
			if (getConnectMode() == EnumConnectionMode.UNINITIALIZED)
			{
				com.sollevel.jsonlog.connection.Log.incrementCounter();
				assessNetwork(fetchedNetwork);
				Log.i(TAG, "Possible inherited connection to: ", fetchedNetwork.mSsid);
				mLocation = null;
				mPreviousWiFiConnectionMode = EnumConnectionMode.OS_CONN;

				DataAccumulator.getInstance().serializeAccumulator(mContext, mainConnectionAccumulator);
				fetchedNetwork.setRoamingAlertShown(false);
			}
			
			mainConnectionAccumulator = new OMAccumulator("ConnectionInfo");
			mainConnectionAccumulator.addLeafAccumulator(new OMLeafAccumulator("loginStartTimeMillis", Long.toString(System.currentTimeMillis())));
			mConnectionAccumulatorHelper.setActiveAccumulator(mainConnectionAccumulator);
		}
		// Network info is written once per accumulator, along with whether the current auth record
		// enables user probing.
		if (!mainConnectionAccumulator.hasChildAccumulator("NetworkInfo"))
		{
			Log.i(TAG, "Network Info accumulator not found, creating one..");
			mConnectionAccumulatorHelper.setConnectionInfo(fetchedNetwork, mPreviousWiFiConnectionMode , mContext, mainConnectionAccumulator, getCurrentSessionId());
			if (fetchedNetwork.getCurrentAuthRecord() != null) {
				if (fetchedNetwork.getCurrentAuthRecord().isThemisUserProbe())
					fetchedNetwork.setUserProbeEnabled(true);
				else
					fetchedNetwork.setUserProbeEnabled(false);
			}
		}
		
		Log.d(TAG, "fetched from NetworkService: ", fetchedNetwork.mSsid);
		
		// Initiated and connecting become LinkConnectingEvent; obtaining IP passes through; IP,
		// association, 802.1X and key failures become ConnectionFailedEvent with a reason;
		// connected becomes IPAcquiredEvent; authenticating and key-required post nothing.
		if (wifiLinkEvent instanceof LinkInitiatedEvent)
		{
			connectionStatus = EnumConnectionStatus.LINK_CONNECTING;
			evt = new LinkConnectingEvent(fetchedNetwork);
		}
		else if (wifiLinkEvent instanceof LinkConnectingEvent)
		{
			connectionStatus = EnumConnectionStatus.LINK_CONNECTING;
			evt = new LinkConnectingEvent(fetchedNetwork);
		} 
		else if (wifiLinkEvent instanceof LinkAuthenticatingEvent)
		{
			// skip
		}
		else if (wifiLinkEvent instanceof ObtainIPAddrEvent)
		{
			Log.i(TAG, "Obtaining IP: ", fetchedNetwork.mSsid);
			connectionStatus = EnumConnectionStatus.OBTAINING_IP;
			evt = new ObtainIPAddrEvent(fetchedNetwork);
		} 
		else if (wifiLinkEvent instanceof LinkIPFailedEvent) 
		{
			Log.i(TAG, "IP acquisition failed for network: ", fetchedNetwork.mSsid);
			connectionStatus = EnumConnectionStatus.IP_CONFIG_FAILED;
			evt = new ConnectionFailedEvent(EnumAssociationFailReason.FAILED_TO_OBTAIN_IP, connectionMode, fetchedNetwork);
		} 
		else if (wifiLinkEvent instanceof LinkAssociationFailedEvent) 
		{
			Log.i(TAG, "Association failed: ", fetchedNetwork.mSsid);
			connectionStatus  = EnumConnectionStatus.ASSOCIATION_FAILED;
			evt = new ConnectionFailedEvent(EnumAssociationFailReason.ASSOCIATION_FAILED, connectionMode, fetchedNetwork);
		}
		else if (wifiLinkEvent instanceof LinkConnectedEvent) 
		{
			connectionStatus = EnumConnectionStatus.LINK_CONNECTED;
			String ipAddress = mWifiSM.getIpAddress();
			OMDhcpInfo dhcpinfo = mWifiSM.getDhcpInfo();
			// A link without DHCP info is reported as an IP failure.
			if (dhcpinfo != null)
				evt = new IPAcquiredEvent(connectionMode, fetchedNetwork, ipAddress, dhcpinfo);
			else
				evt = new ConnectionFailedEvent(EnumAssociationFailReason.FAILED_TO_OBTAIN_IP, connectionMode, fetchedNetwork);
		}
		else if (wifiLinkEvent instanceof LinkAuthenticationFailed) 
		{
			connectionStatus = EnumConnectionStatus.LOGIN_FAILED;
			boolean usrProbedCreds = fetchedNetwork.getSMCCredential() != null;
			boolean autoProvisionedCreds = UserPref.getInstance(mContext).isAutoAssignedCredentials();
			evt = new ConnectionFailedEvent(EnumAssociationFailReason.EAP_AUTHENTICATION_FAILURE, connectionMode, fetchedNetwork, usrProbedCreds, autoProvisionedCreds);			
		}
		else if (wifiLinkEvent instanceof WifiKeyRequiredEvent) 
		{
			connectionStatus = EnumConnectionStatus.WIFI_KEY_REQUIRED;	
		}
		else if (wifiLinkEvent instanceof WifiKeyInvalidEvent) 
		{
			Log.i(TAG, "Association failed (******): ", fetchedNetwork.mSsid);
			connectionStatus = EnumConnectionStatus.WIFI_KEY_INVALID;
			evt = new ConnectionFailedEvent(EnumAssociationFailReason.WIFI_KEY_INVALID, connectionMode, fetchedNetwork);
		}
		else if (wifiLinkEvent instanceof LinkDisconnectingEvent) 
		{
			Log.i(TAG, "disassociating: ", fetchedNetwork.mSsid);
			connectionStatus = EnumConnectionStatus.DISCONNECTING;
			evt = new LinkDisconnectingEvent(fetchedNetwork);
		} 
		else if (wifiLinkEvent instanceof LinkDisconnectedEvent) 
		{
			AbstractState currentState = getCurrentState();
			// A disconnect the probe can process keeps probing instead of counting as a loss.
			if (currentState == mThemisProbingState && mThemisProbingState.canProcessDisconnect()) {
				connectionStatus = EnumConnectionStatus.THEMIS_CONTINUE_PROBING;
			}
			evt = new LinkDisconnectedEvent(fetchedNetwork);
		}				
		printNetworkProperties(connectionStatus, fetchedNetwork);
		
		// While probing, every status goes to probe listeners; THEMIS_CONTINUE_PROBING stops here
		// and posts no event.
		if ( getCurrentState().getClass().equals(ThemisProbingState.class))
		{
			broadcastThemisProbeEvent(connectionStatus, fetchedNetwork);
			if (connectionStatus == EnumConnectionStatus.THEMIS_CONTINUE_PROBING)
				return;
		}			
		// Failures, a plain disconnect and anything during probing are not broadcast as connection
		// status; the DISCONNECTED default also covers authenticating events, which set no status.
		if ((connectionStatus == EnumConnectionStatus.DISCONNECTED ||
				connectionStatus == EnumConnectionStatus.IP_CONFIG_FAILED || connectionStatus == EnumConnectionStatus.ASSOCIATION_FAILED 
				|| connectionStatus == EnumConnectionStatus.WIFI_KEY_INVALID) || connectionStatus == EnumConnectionStatus.LOGIN_FAILED
				|| getCurrentState().getClass().equals(ThemisProbingState.class)) 
		{
			// no connection event is broadcast for these statuses or while probing
		} 
		else 
		{
			fetchedNetwork.setConnectionStatus(connectionStatus);
			broadcastConnectionEvent(connectionStatus, fetchedNetwork, null);
		}
		if (evt != null) 
		{
			// The posted event carries the same accumulator chosen above.
			evt.setAccumulator(mainConnectionAccumulator);				
			postEvent(evt);
		}
	}
	
	/**
	 * Runs at most once per network instance; once the Themis status is known it returns without
	 * changes. A blacklisted network gets its personal record and ranking status
	 * THEMIS_RANK_KNOWN_FAIL before the updated network is written back to the collection.
	 */
	public void assessNetwork(WiFiNetwork wnw) 
	{
		if (wnw.isThemisStatusKnown())
			return; // Do not update network with themis status again.
		Log.i(TAG, "Assessing network ", wnw.getSSID());
		// Directory data is loaded on demand, honouring the app's suspended flag.
		if(!wnw.isDirectoryInformationLoaded()) {
			ApplicationPrefs prefs = ApplicationPrefs.getInstance(mContext);
			boolean isAppSuspended = prefs.isSuspended();
			wnw.loadDirectoryRecord(mContext, isAppSuspended);
		}
		NetworkService nwSvc = NetworkService.getInstance(mContext);	
		// Cached Themis responses are applied before the blacklist check.
		nwSvc.updateThemisResponseFromCache(wnw);
		if (nwSvc.isBlackListed(mContext, wnw)) {
			wnw.loadPersonalDirectoryRecord(mContext);
			// blacklisted ranking status
			wnw.setThemisRankingStatus(WiFiNetwork.THEMIS_RANK_KNOWN_FAIL);
		}
		// Written back so the stored collection holds the assessed copy.
		nwSvc.getNetworkCollectionOriginal().updateNetwork(wnw);
	}

	/**
	 * Called by the Wi-Fi machine; it only queues the event so handling happens on the handler's
	 * looper in order.
	 */
	@Override
	public void onWifiNotification(WifiLinkEvent wle) 
	{
		synchronized (this)
		{
			Message msg = Message.obtain(mHandler, HMSG_WIFI_NOTIFICATION , wle);
			mHandler.sendMessage(msg);
		}

	}
	
	private void broadcastThemisProbeEvent(EnumConnectionStatus status, WiFiNetwork wiFiNetwork) {
		ThemisProbeEvent evt = new ThemisProbeEvent(status, wiFiNetwork, EnumConnectionMode.THEMIS_PROBE);
		EventCenter.getInstance().broadcast(evt);
	}
	
	public final void printNetworkProperties(EnumConnectionStatus state, WiFiNetwork fetchedNetwork)
	{
		if (fetchedNetwork == null)
		{
			Log.e(TAG, "cannot print network properties - network instance is null");
		}
		else
		{
			Log.i(TAG,String.format("state: %s network properties: %s instance=%x", 
				state, fetchedNetwork.toString(), fetchedNetwork.hashCode()));
		}
		
	}
	
	/**
	 * Function to fetch all the properties for the network scanned using Wifi Machine
	 * @param wnw
	 * @return
	 */
	private WiFiNetwork getFromNetworkService(WiFiNetwork wnw)
	{
		WiFiNetwork fetchedNetwork = NetworkService.getInstance(mContext).getNetwork(wnw.mSsid, wnw.mSecurity);
		
		Log.i(TAG, String.format("Request network = %s, Fetched network = %s", wnw.getLogString(), fetchedNetwork.getLogString()));
		
		// Only real values overwrite the stored network: an empty or all-zero BSSID and a level at
		// or below -99 are ignored, so -99 keeps the stored level while -70 replaces it.
		if ( wnw.mBssid != null && wnw.mBssid.length() > 0 && !wnw.mBssid.equals("00:00:00:00:00:00"))
			fetchedNetwork.setBssid(wnw.mBssid);
		if (wnw.mSignalLevel > -99)
			fetchedNetwork.setSignal(wnw.mSignalLevel);		
		
		ArrayList<WiFiNetwork.AccessPoint> hopOnAccessPointList = wnw.getHopOnAccessPointList();
		// A non-empty hop-on list from the scan replaces the stored one; an empty list leaves it
		// as it was.
		if (!hopOnAccessPointList.isEmpty())
		{
			fetchedNetwork.clearHopOnAccessPoints();
			for (WiFiNetwork.AccessPoint awp : hopOnAccessPointList)
				fetchedNetwork.addHopOnAccessPoint(awp);
		}

		// Capabilities are filled in only when the stored network has none.
		if (StringUtil.isNullOrEmpty(fetchedNetwork.mCapabilities))
			fetchedNetwork.setCapabilities(wnw.getCapabilities());
		return fetchedNetwork; 
	}

	/**
	 * Always asks NetworkService, so the answer can differ from mConnectingNetwork during a
	 * connect.
	 */
	public WiFiNetwork getActiveNetwork() 
	{
		return NetworkService.getInstance(mContext).getActiveNetwork();
	}
	
	@Override
	public String toString()
	{
		String ret = "### ConnectionMgr\n";
		return ret + "mConnectingNetwork="+mConnectingNetwork+"\nAccessType="+mConnectingNetwork.getAccessType()+"\nmNaiString= \n" + (mWifiSM != null?mWifiSM.toString() : "mWiFiManager==null\n" ); 
	}

	/**
	 * Advances the session id and adopts it as the base; incrementSessionId advances without
	 * touching the base.
	 */
	public String incrementBaseSessionId(AuthNetworkRecord authNetworkRecord)
	{
		mBaseSessionId = mSessionIdMgr.increment(authNetworkRecord);
		return mBaseSessionId;
	}
	
	public String incrementSessionId(AuthNetworkRecord authNetworkRecord)
	{
		String sessionId = mSessionIdMgr.increment(authNetworkRecord);
		return sessionId;
	}
	
	public String getCurrentSessionId()
	{
		return mSessionIdMgr.getCurrentSessionId();
	}
	
	public String getBaseSessionId()
	{
		return mBaseSessionId;
	}
	
	/**
	 * The session manager computes the new id from the context and the record.
	 */
	public String updateSessionId(AuthNetworkRecord authNetworkRecord)
	{
		return mSessionIdMgr.updateSessionId(mContext, authNetworkRecord);
	}

	public String getDialerId()
	{
		return mSessionIdMgr.getDialerId();
	}
	
	public String getDialerCounter()
	{
		return mSessionIdMgr.getDialerCounter();
	}

	public WiFiNetwork getConnectingNetwork()
	{
		return mConnectingNetwork;
	}
	
	/**
	 * Unknown when no network is active.
	 */
	private EnumAuthenticationMethod getCurrentAccessType() {
		WiFiNetwork activeNetwork = getActiveNetwork();
		if(activeNetwork != null)
			return activeNetwork.getAccessType();
		return EnumAuthenticationMethod.Unknown;
	}

	/**
	 * Supplies the record with the dialer id and counter from the session manager plus config and
	 * user preferences; a new AcaDynamicPasswordJni is created per call and the record's boolean
	 * result is returned.
	 */
	public boolean getAuthCreds(AuthNetworkRecord authNetworkRecord, String ssid,
			Credentials credentials, Map<String, String> digestCredentials,
			String iSEELPublicKey, String iSEELAlgorithm, String iSEELKeyVersion) {
		String dialAccessNumber = getDialerId();
		String dialCounter = getDialerCounter();

		boolean ret = authNetworkRecord.getAuthCreds(new AcaDynamicPasswordJni(),
				mContext,
				Config.getInstance(mContext), 
				UserPref.getInstance(mContext),
				ssid,
				dialAccessNumber,
				dialCounter, 
				credentials,
				digestCredentials,
				iSEELPublicKey,
				iSEELAlgorithm,
				iSEELKeyVersion);
		return ret;
	}

	public String getISEELPublicKey() {
		return mISEELPublicKey;
	}

	public String getISEELKeyVersion() {
		return mISEELKeyVersion;
	}

	public String getISEELAlgorithm() {
		return mISEELAlgorithm;
	}

	public void updateConnectingNetwork(WiFiNetwork fetchedNetwork) {
		mConnectingNetwork = fetchedNetwork;		
	}
	
	/**
	 * These hooks accept their events with no extra work, leaving the target state to the table.
	 */
	private boolean onLinkLocal(LinkLocalEvent event)
	{
		return true;
	}
	
	private boolean onLogoutCompleteEvent(LogoutCompleteEvent event)
	{
		return true;
	}
	
	private boolean onLogoutEvent(LogoutEvent event)
	{
		return true;
	}
	
	private boolean onQoECheckEvent(QoECheckEvent event)
	{
		return true;
	}
	
	@Override
	public String getOwnerName() {
		return null;
	}
	
	private class LoginListener extends OMEventReceiver<OMLoginEvent> 
	{
		public void onEvent(OMLoginEvent loginEvent)
		{
			synchronized (this)
			{
				handleProceedLoginEvent(loginEvent);
			}
		}
	}
	
	// Class used to store a pending user/auto connect request
	private class ConnectRequest 
	{		
		/**
		 * Set once in the constructor and read by MyHandler.
		 */
		private WiFiNetwork mWifiNetwork;
		private EnumConnectionMode mConnectionMode;
		
		ConnectRequest(WiFiNetwork wifiNetwork, EnumConnectionMode connectionMode)
		{
			mWifiNetwork = wifiNetwork;
			mConnectionMode = connectionMode;
		}
	}
	
	/**
	 * Builds mLocation from string coordinates; an empty latitude or longitude is rejected, and a
	 * parse error is caught and logged.
	 */
	private class LocationReceiver extends OMEventReceiver<OMLocationEvent> 
	{
		@Override
		public void onEvent(OMLocationEvent loc)
		{
			try
			{
				if (loc != null)
				{
					String latStr = loc.getLat();
					String lngStr = loc.getLong();
					if ((StringUtil.isNullOrEmpty(latStr) ||
						 StringUtil.isNullOrEmpty(lngStr) ))
					{
						Log.e(TAG, "Invalid location! Latlng null.");
						return; 
					}
					mLocation = new Location("");
					mLocation.setLatitude(Double.parseDouble(loc.getLat().trim()));
					mLocation.setLongitude(Double.parseDouble(loc.getLong().trim()));
					mLocation.setTime(loc.getLastLocationTime());
				}
				else
					Log.e(TAG, "Event null!!!");
			} catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	private class OMAuthenticatorEventReceiver extends OMEventReceiver<OMAuthenticatorEvent>
	{
		/**
		 * Only GIS notifications outside a Themis probe reach onAuthNotification; any other
		 * notification is ignored.
		 */
		@Override
		public void onEvent(OMAuthenticatorEvent omAuthenticatorEvent)
		{
			AuthNotification notification = omAuthenticatorEvent.getAuthNotification();
			if (!isThemisProbeInProgress() && notification instanceof GisAuthNotification)
				onAuthNotification(notification);
		}
	}

	private class ConnectivityChangeReceiver extends OMEventReceiver<OMConnectivityEvent> 
	{
		@Override
		public void onEvent(OMConnectivityEvent data) 
		{
			if (data != null) 
			{
				if (data.getSource() == OMConnectivityEvent.EventSource.OS)
				{
					Log.i(TAG, "received OS connectivity change event");
					EnumConnectionState connState = data.getConnectionState();
					String networkType = data.getNetworkType();
							
					if (isConnected(connState) && NetworkUtil.isMobileType(networkType))
					{
						handleMDSConnectedEvent(networkType);
					} 
					else 
					{
						handleDisconnectedEvent(networkType);
					}					
				}				
			}
		}		
	}
	
	private void handleMDSConnectedEvent(String networkType) 
	{
		// Posting is followed by a DS registration attempt, which is skipped when a valid one
		// exists.
		postEvent(new MdsConnectedEvent(getConnectMode(), new MdsNetwork(mContext, networkType)));
		registerDS();
	}
	
	/**
	 * Registration runs on a new thread with the stored valid client id; a failure to create the
	 * thread is only logged.
	 */
	public void registerDS()
	{		
		if (!isDSRegistered())
		{
			try 
			{
				new iPassThread(new Runnable() 
				{
		    		public void run() 
		    		{
		    			DSRegistrar dsRegistrar = new DSRegistrar(mContext);
		    			dsRegistrar.register(ApplicationPrefs.getInstance(mContext).getValidClientId());
		    		}
				}).start();
			} catch (Exception e) 
			{
				Log.e(TAG, "Failed to create iPassThread", e.getMessage());
			}			
		}
	}
	/**
	 * A stored registration with an invalid device id is wiped, flag and id together, so the next
	 * registerDS registers again.
	 */
	private boolean isDSRegistered() {
		boolean ret = true;
		boolean isDsRegistered = DsPref.getInstance(mContext).isDsRegistered();
		
		if (!isDsRegistered)
			ret = false;
		else if (!DsPref.isValidDeviceId(mContext))
		{
			Log.i(TAG, "Invalid DS device id detected");
			DsPref.setPrefDeviceId(mContext, null);
			DsPref.getInstance(mContext).setDsRegistered(false);
			ret = false;
		}
		return ret;
	}
	/**
	 * Wi-Fi changes update traffic stats, mobile changes post MdsDisconnectedEvent with the known
	 * MDS network or a new one, and any other type is ignored.
	 */
	private void handleDisconnectedEvent(String networkType) 
	{
		boolean isWiFi = NetworkUtil.isWiFiType(networkType);
		boolean isMds = NetworkUtil.isMobileType(networkType);
		if (isWiFi)
		{
			UsageHelper.getInstance(mContext).updateTrafficStats();
		}
		else if (isMds)
		{
			MdsNetwork nw = NetworkService.getInstance(mContext).getMdsNetwork();
			if (nw == null)
			{
				Log.e(TAG, "MDS network null, creating MDS network");
				nw = new MdsNetwork(mContext, networkType);
			}
			
			MdsDisconnectedEvent mde = new MdsDisconnectedEvent(getConnectMode(), nw);
			mde.setAccumulator(ConnectionAccumulatorHelper.getInstance(mContext).getActiveAccumulator());
			postEvent(mde);
		}
	}
	/**
	 * CONNECTED and ONLINE both count as connected; every other state is treated as disconnected.
	 */
	private boolean isConnected(EnumConnectionState connState) 
	{
		boolean ret = false;
		if (connState == EnumConnectionState.CONNECTED || connState == EnumConnectionState.ONLINE)
		{
			ret = true;
			Log.d(TAG, "connected");
		}
		return ret;
	}
	
	private boolean isProvisionSuccessful(ProvisionManager.ProvisionOperationState operationState,
			ProvisionManager.ProvisionResult result)
	{
		return operationState == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED
				&& result == ProvisionManager.ProvisionResult.SUCCESS;
	}
	
	/**
	 * Called on each successful provisioning, so the scan lock follows the latest config value.
	 */
	private void handleWifiScanLock() {
		Log.i(TAG, "forced ac Dir?", mHasForceAutoConnectDir);
		if (mHasForceAutoConnectDir)
			mWifiSM.acquireLock(WifiStateMachine.WifiLock.WIFI_SCAN_LOCK);
		else
			mWifiSM.releaseLock(WifiStateMachine.WifiLock.WIFI_SCAN_LOCK);
	}
}
