package com.fendatro.smartconnect.connection;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.ISMCPreferenceProfileManager;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.sollevel.R;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.extras.LoginFailedExtras;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.demeter.NoConnectReasonConstant;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.eventcenter.EventManager;
import com.sollevel.eventcenter.OMEventListener;
import com.sollevel.eventcenter.OnAccountInfoChangedEvent;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMPreferenceProfileChangeEvent;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.events.OMThemisProbeStarted;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.networksvc.NetworkCollection;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.AccountUtil;
import com.sollevel.util.ActivityDetectionUtil;
import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.List;

class SMCNetworkProcessor
{
	private static final String TAG = SMCNetworkProcessor.class.getSimpleName();

	private final Context mContext;
	private final SMCConnectionManager mSMCConnectionManager;
	private SMCNetworkSelector mSMCNetworkSelector;
	private SMCPOIHandler mSMCPOIHandler;
	private final long mUserSuspendInterval;
	private final long mDisconnectLagInterval;
	private boolean mIsSDKManagedDisconnect = true;

	private NetworkCollection mNetworkCollection;
	private SMCConnectionManager.ISMCNetworkProcessor mISMCNetworksProcessor;
	private boolean mIsWiFiEnabled;
	private long mSuspendTime;
	private OMEventListener< OnAccountInfoChangedEvent > mAccountChangedEvent;

	private AvailableNetworksEventReceiver mAvailableNetworksEventReceiver;
	private ConnectionProgressReceiver mConnectionProgressReceiver;
	private ThemisProbeStartReceiver mThemisProbeStartReceiver;
	private WiFiRadioEventReceiver mWiFiRadioEventReceiver;
	private ScreenTracker mScreenTracker;
	private ScreenEventListener mScreenEventListener;
	private PreferenceProfileChangeReceiver mPreferenceProfileChangeReceiver;

	private boolean mHasAuthFailed;
	private ISMCPreferenceProfile mPreferenceProfile;

	SMCNetworkProcessor(Context context, SMCConnectionManager scm)
	{
		// Starting the deadline at construction time means auto connect is not suspended at all on
		// the first scan.
		mSuspendTime = System.currentTimeMillis();
		mHasAuthFailed = false;

		this.mContext = context;
		this.mSMCConnectionManager = scm;

		int userSuspend = mContext.getResources().getInteger( R.integer.autoconnect_user_suspend_interval );
		// The resource holds seconds, and the multiplication is done in int before widening to
		// long, so very large resource values would overflow before being stored.
		mUserSuspendInterval = userSuspend * 1000;

		int disconnectLagInterval = mContext.getResources().getInteger( R.integer.autoconnect_disconnect_lag_interval );
		mDisconnectLagInterval = disconnectLagInterval * 1000;

		mAvailableNetworksEventReceiver = new AvailableNetworksEventReceiver();
		mConnectionProgressReceiver = new ConnectionProgressReceiver();
        mThemisProbeStartReceiver = new ThemisProbeStartReceiver();
		mWiFiRadioEventReceiver = new WiFiRadioEventReceiver();
		mScreenEventListener = new ScreenEventListener();
		mScreenTracker = new ScreenTracker();
		mPreferenceProfileChangeReceiver = new PreferenceProfileChangeReceiver();
		mISMCNetworksProcessor = null; // initialize mISMCNetworksProcessor to null

		registerAccountChangedEvent(); // In case the user log's in with a different account/user.

		EventCenter.getInstance().subscribe( OMAvailableNetworksEvent.class, mAvailableNetworksEventReceiver );
		EventCenter.getInstance().subscribe( OMConnectionProgressEvent.class, mConnectionProgressReceiver );
		EventCenter.getInstance().subscribe( OMWiFiStateChangeEvent.class, mWiFiRadioEventReceiver );
		EventCenter.getInstance().subscribe( OMScreenEvent.class, mScreenEventListener );
		EventCenter.getInstance().subscribe( OMThemisProbeStarted.class, mThemisProbeStartReceiver );
		EventCenter.getInstance().subscribe( OMPreferenceProfileChangeEvent.class, mPreferenceProfileChangeReceiver );
	}

	/**
	 * Listener for Model/Data changes
	 */
	private class AvailableNetworksEventReceiver extends OMEventReceiver< OMAvailableNetworksEvent >
	{
		@Override
		public void onEvent( OMAvailableNetworksEvent event )
		{
			OMAvailableNetworksEvent.EnumUpdateType updateType = event.getUpdateType();
			// Only ScanCompleted updates drive selection; AssessmentUpdate may retry a pending
			// login when auto connect is on, and every other update type is ignored.
			if ( updateType != OMAvailableNetworksEvent.EnumUpdateType.ScanCompleted )
			{
				if ( Config.getInstance( mContext ).isAutoConnect() && updateType == OMAvailableNetworksEvent.EnumUpdateType.AssessmentUpdate )
				{
					onAssessmentCompletedRetryLogin( event );
				}

				return;
			}

			mNetworkCollection = event.getNetworkList();
			List< WiFiNetwork > networkObjs = mNetworkCollection.getAllNetworks();

			// When the custom processor returns true, none of the later steps run, including the
			// POI check, the reason report and the selector.
			if ( mISMCNetworksProcessor != null ) // a custom network processor may take over the scan results
			{
				ArrayList< SMCWiFiNetwork > smcNetworks = new ArrayList< SMCWiFiNetwork >();

				// send the available network objects to the Client app.
				if ( mNetworkCollection != null )
				{
					for ( WiFiNetwork wifinetwork : networkObjs )
					{
						if ( wifinetwork != null )
							smcNetworks.add( new SMCWiFiNetwork( wifinetwork ) );
					}
				}

				if ( mISMCNetworksProcessor.onNetworksAvailable( smcNetworks ) )
				{
					// SDK Consumer overrides handling via SMC and therefore no further processing required
					return;
				}
			}

			// The selector exists only between onProvisioned and onSuspendState, so a null
			// selector means scans are reported with reason 15 and go no further.
			if ( mSMCNetworkSelector == null )
			{
				reportNetworks( 15, true );
				Log.i( TAG, "SDK is not in Activated state, don't process networks for selection" );

				return;
			}

			if ( mSMCPOIHandler != null )
			{
				int errorCode = mSMCPOIHandler.onUpdateScanList( networkObjs );
				if ( errorCode != 0 )
				{
					Log.d( TAG, String.format( "NoConnectReasonConstant from Network Selector = %d", errorCode ) );
					reportNetworks( errorCode, true );
					return;
				}
			}

			// The checks below run in a fixed order, so when several conditions hold at once the
			// reported reason is the first one met: POI error, connecting (ALREADY_CONNECT), auto
			// connect off (AUTO_CONNECT_DISABLED), then suspension (USER_ACTIVE).
			if ( mSMCConnectionManager.isConnectingPhase() )
			{
				Log.d( TAG, "Device is in connecting phase or already connected" );
				reportNetworks( NoConnectReasonConstant.ALREADY_CONNECT, true );
				return;
			}

			if ( !Config.getInstance( mContext ).isAutoConnect() )
			{
				Log.d( TAG, "AutoConnect is disabled, don't do any action for selecting the network" );
				reportNetworks( NoConnectReasonConstant.AUTO_CONNECT_DISABLED, true );
				return;
			}

			final long currentTime = System.currentTimeMillis();
			// mSuspendTime is an absolute wall-clock deadline; scans arriving before it are
			// reported with reason USER_ACTIVE and never reach the selector. A zero-length
			// suspension sets it to now, so the next scan passes.
			if ( currentTime < mSuspendTime )
			{
				Log.d( TAG, "AutoConnect is suspend because of user interaction" );
				reportNetworks( NoConnectReasonConstant.USER_ACTIVE, true );
				return;
			}
			// Send the new list of visible networks to network selector for further processing
			int errorCode = mSMCNetworkSelector.onUpdateScanList( networkObjs, mPreferenceProfile, mHasAuthFailed );

			// Negative codes from the selector mean nothing is reported; zero and above are passed
			// on as the no-connect reason, without stopping activity detection, unlike every
			// earlier exit.
			if ( errorCode > -1 )
			{
				Log.d( TAG, String.format( "NoConnectReasonConstant from Network Selector %d", errorCode ) );
				reportNetworks( errorCode, false );
			}
		}

		private void reportNetworks( int reason, boolean stopActivityDetection )
		{
			if ( stopActivityDetection )
			{
				stopActivityDetection();
			}

			mSMCConnectionManager.reportNetworks( reason );
		}

		private void stopActivityDetection()
		{
			ActivityDetectionUtil.stopDetection( mContext );
		}
	}

	private class ConnectionProgressReceiver extends OMEventReceiver< OMConnectionProgressEvent >
	{
		@Override
		public void onEvent( final OMConnectionProgressEvent event )
		{
			EnumConnectionStatus status = event.getStatus();
			// The POI timer is reset on every progress event, whatever its status.
			if ( mSMCPOIHandler != null )
				mSMCPOIHandler.resetTimer();

			switch (status) {
				case LOGIN_SUCCESS:
					// Only credential-based WiFi logins with user-entered credentials clear the
					// auth failure, because only those could have set it.
					if (!UserPref.getInstance(mContext).isAutoAssignedCredentials()) {
						if (event.getNetwork() != null && event.getNetwork() instanceof WiFiNetwork) {
							final WiFiNetwork wifiNetwork = (WiFiNetwork) event.getNetwork();
							if (wifiNetwork.requiresUsernamePassword()) {
								mHasAuthFailed = false;
							}
						}
					}
					break;
				case RECEIVED_IP:
					mIsSDKManagedDisconnect = false;
					break;

				case AUTO_DISCONNECT:
				case DISCONNECTING:
					mIsSDKManagedDisconnect = true;
					break;

				case DISCONNECTED:
					if( event.getNetwork() != null && event.getNetwork() instanceof WiFiNetwork ) {
						final WiFiNetwork wNetwork = (WiFiNetwork)event.getNetwork();

						// only disconnects not initiated by the SDK suspend auto connect
						if( !mIsSDKManagedDisconnect ) {
							// A network with no saved configuration gets the longer user
							// suspension and the flag is reset so one disconnect suspends only
							// once; a saved network gets the short lag interval, without resetting
							// the flag.
							if( !mSMCConnectionManager.hasSavedWifiConfigurations( wNetwork.getSSID(), wNetwork.getSecurity() ) ) {
								Log.i( TAG, "User initiated native disconnect. Suspending AutoConnect ", wNetwork.getSSID() );
								suspendAutoConnect( true ); // User initiated disconnect from this app
								// for the network suspend autoconnect
								mIsSDKManagedDisconnect = true;
							} else {
								Log.i( TAG, "Device has lost association to the network. Suspending AutoConnect for a short interval" );
								suspendAutoConnect( mDisconnectLagInterval ); // for a configured network, suspend autoconnect for
								// short interval to prevent flapping
							}
						}
					}
					break;

				case LOGIN_FAILED:
					if ( mSMCPOIHandler != null )
						mSMCPOIHandler.updatePoiItem( event.getNetwork() );
					int error = event.getStatusCode();
					// This code sets mHasAuthFailed, which is passed to the selector on every
					// scan, for user-entered credentials; it stays set until an account change or
					// a successful credential login clears it.
					if( error == ErrorCode.GIS_LOGIN_AUTH_REJECTED ) {
						if( !UserPref.getInstance( mContext ).isAutoAssignedCredentials() ) {
							Log.i( TAG, "Login failed. Disabling AutoConnect for credential based networks" );
							mHasAuthFailed = true; // Disable auto connect for credentials based network
						}
					} else if( error == ErrorCode.EAP_AUTHENTICATION_FAILURE ) {
						if ( UserPref.getInstance( mContext ).isAutoAssignedCredentials()
								&& isClientInitiated( event.getConnectionMode() ) ) {
							mIsSDKManagedDisconnect = true;
						}
					} else {
						checkFailoverLoginReject( event.getExtras(), UserPref.getInstance( mContext ).isAutoAssignedCredentials() );
					}
					break;

				case ASSOCIATION_FAILED:
				case CERTIFICATE_EXPIRED:
				case CONNECTION_FAILED:
				case IP_CONFIG_FAILED:
				case WIFI_KEY_INVALID:
					if( mSMCPOIHandler != null )
						mSMCPOIHandler.updatePoiItem( event.getNetwork() );
					// Failures during other connection modes leave the flag unchanged.
					if( isClientInitiated( event.getConnectionMode() ) )
						mIsSDKManagedDisconnect = true;     // Connection failed with one of the WiFi network so
					// setting the flag to true
					break;

				default:
					break;
			}
		}


		/**
		 * Disables auto connect for credential based networks when an authorization
		 * failure occurred during failover and the credentials are not auto assigned.
		 *
		 * @param extras the extras of the login failed event
		 * @param isAutoAssignedCredential whether the credentials are auto assigned
		 */
		private void checkFailoverLoginReject( Object extras, boolean isAutoAssignedCredential )
		{
			// The same rule as a direct GIS_LOGIN_AUTH_REJECTED failure, applied when that code
			// shows up only in the failover error list.
			boolean isAAAFailover = (extras != null && extras instanceof LoginFailedExtras
					&& ( (LoginFailedExtras) extras ).getFailoverErrorList() != null )
					&& ( (LoginFailedExtras) extras )
					.getFailoverErrorList().contains( ErrorCode.GIS_LOGIN_AUTH_REJECTED );

			if( isAAAFailover && !isAutoAssignedCredential ) {
				com.sollevel.jsonlog.connection.Log.i( TAG, "Login failed during failover. Disabling AutoConnect for credential based networks" );
				mHasAuthFailed = true;
			}
		}

		private boolean isClientInitiated( EnumConnectionMode mode )
		{
			return ( ( mode == EnumConnectionMode.AUTO_CONN ) || ( mode == EnumConnectionMode.USER_CONN ) );
		}
	}

	private class WiFiRadioEventReceiver extends OMEventReceiver< OMWiFiStateChangeEvent >
	{
		@Override
		public void onEvent( OMWiFiStateChangeEvent event )
		{
			// A null event is treated as WiFi enabled.
			int state = WifiManager.WIFI_STATE_ENABLED;
			if ( event != null )
			{
				state = event.getCurrentWiFiState();
			}

			mIsWiFiEnabled = ( state == WifiManager.WIFI_STATE_ENABLED );
			onWifiStateChange( mIsWiFiEnabled );
		}
	}

	private class ScreenEventListener extends OMEventReceiver< OMScreenEvent >
	{
		@Override
		public void onEvent( OMScreenEvent event )
		{
			if ( event != null )
			{
				boolean isScreenOn = event.isScreenOn();
				if ( mSMCNetworkSelector != null )
				{
					mSMCNetworkSelector.onScreenStateChanged( isScreenOn );
				}
			}
		}
	}

	private class PreferenceProfileChangeReceiver extends OMEventReceiver<OMPreferenceProfileChangeEvent>
	{
		@Override
		public void onEvent( OMPreferenceProfileChangeEvent event )
		{
			Log.i( TAG, "Preference profile is changed" );
			onPreferenceProfileChanged();
		}
	}

	private class ThemisProbeStartReceiver extends OMEventReceiver< OMThemisProbeStarted >
    {
        @Override
        public void onEvent( OMThemisProbeStarted event )
        {
            // Disconnects following a Themis probe are treated as SDK managed
            mIsSDKManagedDisconnect = true;
        }
    }

	/**
	 * Reloads the active preference profile and applies its motion tracking
	 * and WiFi POI settings.
	 */
	private void onPreferenceProfileChanged()
	{
		try
		{
			ISMCPreferenceProfileManager profileManager = SolleVel.getSMCPreferenceProfileManager();
			if ( profileManager != null )
			{
				// mPreferenceProfile is passed to the selector on every scan and may be null when
				// there is no active profile.
				mPreferenceProfile = profileManager.getActive();
				if ( mPreferenceProfile != null )
				{
					if ( mPreferenceProfile.getIsMotionTrackingEnabled() )
					{
						ActivityDetectionUtil.setMovingConfigFlag( mPreferenceProfile.getMotionFlag() );
					}

					if ( mPreferenceProfile.getIsWiFiPOIEnable() )
					{
						// A new POI handler replaces the old one on every profile change with POI
						// enabled, but a profile with POI disabled leaves the previous handler in
						// place.
						mSMCPOIHandler = new SMCPOIHandler( mContext, mSMCConnectionManager, this );
					}
				}
			}
		}
		catch ( SMCException e )
		{
			Log.e( TAG, "Exception in PreferenceProfileChangeReceiver" + e.toString() );
		}
	}

	/**
	 * The following will suspend the AutoConnect module, essentially rendering the
	 * AutoConnect feature inactive.
	 */
	void onSuspendState()
	{
		// Does nothing unless provisioned. The profile change receiver stays subscribed, and
		// available network events stay subscribed too, so scans still arrive and are reported
		// with reason 15 while suspended.
		if ( mSMCNetworkSelector != null )
		{
			mSMCNetworkSelector.pauseAutoConnect(); // Call to AutoConnect module
			EventManager.getInstance().detachListener( mAccountChangedEvent );
			EventCenter.getInstance().unsubscribe( mConnectionProgressReceiver );
			EventCenter.getInstance().unsubscribe( mWiFiRadioEventReceiver );
			EventCenter.getInstance().unsubscribe( mScreenEventListener );
			EventCenter.getInstance().unsubscribe( mThemisProbeStartReceiver );

			mSMCNetworkSelector.onSuspendState();

			if ( mSMCPOIHandler != null )
			{
				mSMCPOIHandler.onSuspendState();
			}

			// Dropping both references is what makes the scan handler and other receivers treat
			// the processor as not activated.
			mSMCNetworkSelector = null;
			mSMCPOIHandler = null;
		}
		else
			Log.i( TAG, "Auto Connect is not initialized" );
	}

	/**
	 * Subscribes again to the events dropped in onSuspendState. The profile is reloaded first so a
	 * POI handler can be created before the new selector starts.
	 */
	void onProvisioned()
	{
		onPreferenceProfileChanged();

		// Creates a fresh listener each time; the previous one is detached only by onSuspendState.
		registerAccountChangedEvent(); // restart all event listern for Connect Module

		mSMCNetworkSelector = new SMCNetworkSelector( mContext, mSMCConnectionManager, mScreenTracker );
		EventCenter.getInstance().subscribe( OMConnectionProgressEvent.class, mConnectionProgressReceiver );
		EventCenter.getInstance().subscribe( OMWiFiStateChangeEvent.class, mWiFiRadioEventReceiver );
		EventCenter.getInstance().subscribe( OMScreenEvent.class, mScreenEventListener );
		EventCenter.getInstance().subscribe( OMThemisProbeStarted.class, mThemisProbeStartReceiver );
		EventCenter.getInstance().subscribe( OMPreferenceProfileChangeEvent.class, mPreferenceProfileChangeReceiver );
	}

	/**
	 * Retries the login of the active WiFi network when an assessment update arrives
	 * while authentication is required.
	 *
	 * @param event the assessment update event
	 */
	private void onAssessmentCompletedRetryLogin( OMAvailableNetworksEvent event )
	{
		final SMCConnectionState connectionState = mSMCConnectionManager.getConnectionState();
		final SMCNetwork smcNetwork = mSMCConnectionManager.getActiveNetwork();

		// A retry happens only for this connection status code and only when the active network is
		// still in the new scan list with the same SSID and security.
		if ( connectionState.getConnectionStatusCode() == SMCStatusCode.ConnectionStatusCode.WALLED_GARDEN )
		{
			if ( smcNetwork != null && smcNetwork instanceof SMCWiFiNetwork )
			{
				mNetworkCollection = event.getNetworkList();
				final WiFiNetwork network = mNetworkCollection.getNetwork( ( (SMCWiFiNetwork) smcNetwork ).getSsid(),
						( (SMCWiFiNetwork) smcNetwork ).getSecurity() );
				if ( network != null )
				{
					Credentials credentials = ConnectionManagerSM.getInstance( mContext ).getCredentials(
							network );
					// An empty Themis networks response blocks the retry even when credentials are
					// present.
					if ( !network.hasEmptyThemisNetworksResponse() && canProceedForLogin( network, credentials ) )
					{
						mSMCConnectionManager.retryConnection( connectionState.getConnectionMode() );
					}
				}
			}
		}
	}

	private boolean canProceedForLogin( WiFiNetwork network, Credentials credentials )
	{
		boolean proceed = true;
		// Login is refused only when all three hold: the network needs a username and password,
		// none are set, and they did not come through the API.
		if ( network.requiresUsernamePassword()
				&& !AccountUtil.areCredentialsSet( mContext, credentials )
				&& !credentials.isCredentialsFromAPI() )
		{
			Log.d( TAG, "Will not proceed to login as credentials are missing" );
			proceed = false;
		}

		return proceed;
	}

	/**
	 * Sets the processor that is offered the available networks before the internal selection.
	 *
	 * @param mNetworkProcessor the custom network processor
	 */
	void setISMCNetworksProcessor( SMCConnectionManager.ISMCNetworkProcessor mNetworkProcessor )
	{
		mISMCNetworksProcessor = mNetworkProcessor;
	}

	/**
	 * Make the list of currently visiable networks available to sdk consumers
	 */
	NetworkCollection getCurrentNetworkCollection()
	{
		return mNetworkCollection;
	}

	/**
	 * Watch for change in Credentials.
	 */
	private void registerAccountChangedEvent()
	{
		mAccountChangedEvent = new OMEventListener< OnAccountInfoChangedEvent >( OnAccountInfoChangedEvent.class )
		{
			@Override
			public void onEvent( OnAccountInfoChangedEvent event )
			{
				com.sollevel.jsonlog.connection.Log.i( TAG, "account changed" );

				// A new account gets a fresh chance for credential-based networks.
				mHasAuthFailed = false;

				if ( mSMCNetworkSelector != null )
				{
					mSMCNetworkSelector.onAccountChange();
				}
			}
		};

		EventManager.getInstance().attachListener( mAccountChangedEvent );
	}

	/**
	 * Respond to WiFi state change events
	 *
	 * @param enabled whether WiFi is enabled
	 */
	private void onWifiStateChange( boolean enabled )
	{
		if ( enabled )
		{
			if ( mSMCNetworkSelector != null )
			{
				mSMCNetworkSelector.onWifiStateEnabled();
			}

			// Turning WiFi on clears any pending suspension by setting the deadline to now.
			suspendAutoConnect(); // clear any pending suspension
		}
	}

	void suspendAutoConnect( boolean userSuspend )
	{
		if ( userSuspend )
			suspendAutoConnect( mUserSuspendInterval );
		else
			suspendAutoConnect();
	}

	private void suspendAutoConnect()
	{
		suspendAutoConnect( 0 );
	}

	/**
	 * Suspend auto connect for the given interval.
	 *
	 * @param interval the suspension interval in milliseconds
	 */
	private void suspendAutoConnect( long interval )
	{
		// Overwrites any earlier deadline rather than extending it, so a shorter suspension (such
		// as the zero one on WiFi enable or screen on) cancels a longer pending one. Example: a 30
		// s interval at time T gives a deadline of T+30000 ms.
		mSuspendTime = System.currentTimeMillis() + interval;
	}

	/**
	 * Under certain circumstances suspend auto connect behavior
	 *
	 * @return true if we can connect; false otherwise
	 */
	boolean canConnectToNetwork( WiFiNetwork network )
	{
		// Suspension and the same-SSID check only apply while a WiFi network is active; with no
		// active WiFi network, connecting is always allowed.
		SMCNetwork conn = mSMCConnectionManager.getActiveNetwork();
		if ( conn != null && conn instanceof SMCWiFiNetwork )
		{
			final long currentTime = System.currentTimeMillis();
			if ( currentTime < mSuspendTime )
			{
				return false; // too soon
			}
			else
			{
				SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) conn;
				if ( network.isSsidSame( wiFiNetwork.getSsid() ) )
				{
					return false; // connected to the same network...
				}
			}

			return true;

		}

		return true;
	}

    /**
     * Keeps the last screen state and when it changed, for the network selector.
     */
    class ScreenTracker
	{
		private boolean mScreenOn;
		private long mLastScreenEventTs;
		private final long DARK_PERIOD;

        ScreenTracker()
        {
            mLastScreenEventTs = System.currentTimeMillis();
            DARK_PERIOD = 120000L;
        }

        public void onScreenStateChanged( boolean isOn )
        {
            mScreenOn = isOn;
            mLastScreenEventTs = System.currentTimeMillis();
            if ( isOn )
            {
                // Turning the screen on clears any pending auto connect suspension.
                suspendAutoConnect( false );
            }
        }

        /**
         * Dark means the screen has been off for more than 120000 ms (2 minutes). Before any
         * screen event the screen counts as off, measured from construction.
         */
        public boolean isDark()
        {
            // current time - last known time stamp > 2 minutes
            return !mScreenOn && ( System.currentTimeMillis() - mLastScreenEventTs ) > DARK_PERIOD;
        }

        public boolean isScreenOn()
        {
            return mScreenOn;
        }
    }
}
