/*
 * Keeps saved Wi-Fi configurations in Android's WifiManager (add, look up, enable, prioritise,
 * delete) and turns platform Wi-Fi, network and supplicant state events into link events for one
 * callback. initialize() subscribes three receivers to EventCenter; they feed onWifiStateChanged,
 * onNetworkStateChanged and onSupplicantStateChanged. Those handlers share mLastConnectingNetwork,
 * mLastDetailedState, mLastSupplicantState, mIsConnecting and mAssociated to decide which event to
 * raise. connect() seeds that shared state and arms a handler timeout, which reports an
 * association or IP failure unless a connected or disconnected state cancels it first.
 * uninitialize() stops event delivery.
 */
package com.sollevel.conn.wlan;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.fendatro.smartconnect.connection.ISMCNetworkConfigStore;
import com.sollevel.R;
import com.sollevel.conn.Credentials;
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
import com.sollevel.constants.EnumSupplicantState;
import com.sollevel.constants.EnumWifiNetworkDetailedState;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.wifi.OMWiFiNetworkChangedEvent;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.events.wifi.OMWiFiSupplicantStateEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OMWifiManager
{

	private static final String	TAG		= "OM.WifiManager";
	/**
	 * Receives every link event built here; the single instance is passed to the constructor and
	 * may be null, in which case events are dropped.
	 */
	interface IWifiLinkNotification
	{
		public void onWifiLinkNotification(WifiLinkEvent wifiLinkEvent);
	}

	/**
	 * Non-static inner class because it creates its lock from the outer mWifiManager; instances
	 * are built in initialize(), so the public lock fields stay null until then.
	 */
	public class WifiLockManager
	{
		private final String TAG = "OM.WifiLockManager";
		private WifiManager.WifiLock mWifiLock;

		/**
		 * The lock tag is this class's TAG, so both locks created in initialize() carry the same
		 * tag.
		 */
		public WifiLockManager(int lockType)
		{
			mWifiLock = mWifiManager.createWifiLock(lockType, TAG);
		}

		public boolean acquire()
		{
			boolean bLockAcquired = false;

			// A null lock makes both acquire and release report false without touching the
			// platform.
			if (mWifiLock != null)
			{
				Log.i(TAG, "Lock :" + mWifiLock.toString());

				// WifiManager locks are reference counted by default, so acquiring only when not
				// held keeps the count at one and a single release frees it.
				if (!mWifiLock.isHeld())
				{
					Log.i(TAG, "Acquiring lock");

					mWifiLock.acquire();
				}

				// Reports the lock's actual held state after the call, not whether this call
				// acquired it; a lock already held returns true.
				bLockAcquired = mWifiLock.isHeld();
			}

			Log.i(TAG, "Lock Acquired? " + bLockAcquired);

			return bLockAcquired;
		}

		public boolean release()
		{
			boolean bLockReleased = false;
			if (mWifiLock != null)
			{
				Log.i(TAG, "Lock :" + mWifiLock.toString());

				// Only releases a held lock, because releasing an unheld reference-counted
				// WifiLock throws.
				if (mWifiLock.isHeld())
				{
					Log.i(TAG, "Releasing lock");

					mWifiLock.release();
				}

				// True means the lock is no longer held, including when it was never held.
				bLockReleased = !(mWifiLock.isHeld());
			}

			Log.i(TAG, "Lock Released? " + bLockReleased);

			return bLockReleased;
		}
	}

	/**
	 * Text the platform returns from WifiInfo.getSSID when no SSID is known; checkSsidChange
	 * treats it like an empty SSID.
	 */
	public static final String				UNKNOWN_SSID				= "<unknown ssid>";
	public static final int					MAX_SIGNAL_LEVELS			= 4;
	private static final String				INVALID_BSSID				= "00:00:00:00:00:00";
	/**
	 * Delay before MESSAGE_CONNECTION_TIMEOUT fires for an ordinary connection;
	 * setConnectionTimeOut doubles it for 802.1X directory networks.
	 */
	private final static int MAX_CONNECT_TIMEOUT = 30000; // 30 secs
	private final static int MAX_EAP_CONNECT_TIMEOUT = 2 * MAX_CONNECT_TIMEOUT; // 60 secs
	/**
	 * Ceiling for mNextHighestPriority; once the counter passes it, getNextHighestPriority
	 * renumbers networks from zero.
	 */
	private static final int				HIGHEST_PRIORITY_MAX_VALUE	= 99999;

	/**
	 * Bit flags for addConfiguration's options argument; they can be OR-ed, and 0 adds the network
	 * without enabling or saving it.
	 */
	private static final int ADD_CONFIGURATION_ENABLE = 1;
	private static final int ADD_CONFIGURATION_SAVE = 2;
	/**
	 * Set on the first LINK_CONNECTED and cleared on LINK_DISCONNECTED or LINK_FAILED;
	 * isAssociated also consults WifiUtil.
	 */
	private boolean							mAssociated					= false;
	/**
	 * Set by the timeout handler and cleared whenever a new timeout is armed; it stops a later
	 * disconnect from raising a second IP-failure event after the timeout already reported one.
	 */
	private boolean mIsConnectionTimeout = false;
	private boolean mIsConnecting = false;
	/**
	 * Reset to LINK_IDLE by connect() and on SSID change, so a fresh connection's LINK_CONNECTED
	 * is not dropped as a duplicate.
	 */
	private EnumWifiNetworkDetailedState	mLastDetailedState			= EnumWifiNetworkDetailedState.LINK_IDLE;

	/**
	 * Holds the previous supplicant state while a new one is handled; onSupplicantDisconnected
	 * reads it to tell a bad key from other disconnects.
	 */
	private EnumSupplicantState				mLastSupplicantState		= EnumSupplicantState.UNINITIALIZED;
	/**
	 * Starts as WIFI_STATE_UNKNOWN so the first WIFI_STATE_DISABLED report after startup does not
	 * raise a disconnect event.
	 */
	private int								mLastWifiState				= WifiManager.WIFI_STATE_UNKNOWN;

	private WifiManager mWifiManager;
	private Context							mContext;

	private ISMCNetworkConfigStore			mNetworkConfigStore;

	/**
	 * A no-argument Handler binds to the Looper of the thread running the constructor, so the
	 * object must be built on a Looper thread; timeout messages are handled there.
	 */
	private Handler							mHandler					= new MyHandler();
	/**
	 * Time of the last connect() call in milliseconds; isConnectedOrConnecting counts the 10
	 * seconds after it as connecting.
	 */
	private long							mLastConnectTime			= 0;

	private WiFiStateChangeReceiver			mWiFiStateChangeReceiver	= null;
	private WiFiNetworkChangeReceiver		mWiFiNetworkChangeReceiver	= null;
	private WiFiSupplicantStateChangeReceiver mSupplicantStateChangeReceiver = null;

	private EventCenter						mEventCenter				= null;

	/**
	 * Never null: the constructor gives it an empty network, clear() empties it and
	 * checkSsidChange replaces it. Every emitted event carries a clone, so receivers cannot alter
	 * it.
	 */
	private WiFiNetwork						mLastConnectingNetwork;
	/**
	 * Source list that shiftPriorities sorts and renumbers.
	 */
	private List<WiFiNetwork>				mApScanList					= new ArrayList<WiFiNetwork>();
	private int								mNextHighestPriority;
	/**
	 * Configuration most recently added or found by connect(); setHighestPriority writes the
	 * updated id and priority into it, and isAddedConfigurationFound compares against it.
	 */
	private WifiConfiguration				mAddedConfiguration;
	private IWifiLinkNotification			mNotifyCallback;

	public WifiLockManager					mWifiFullPowerLock;
	public WifiLockManager					mWifiScanOnlyLock;

	@SuppressWarnings("deprecation")
	public OMWifiManager(Context context, IWifiLinkNotification notifyCallback)
	{
		Log.i(TAG, String.format("constructor %d", hashCode()));

		mContext = context;
		mNotifyCallback = notifyCallback;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// Empty placeholder so the state handlers can read mSsid and mNwRec before any connect
		// without null checks.
		mLastConnectingNetwork = new WiFiNetwork("", "", "", 0, 0, "");

		mEventCenter = EventCenter.getInstance();
		mWiFiStateChangeReceiver = new WiFiStateChangeReceiver();
		mWiFiNetworkChangeReceiver = new WiFiNetworkChangeReceiver();
		mSupplicantStateChangeReceiver = new WiFiSupplicantStateChangeReceiver();
	}

	/**
	 * Single exit for all link events: a null event is logged and dropped, and nothing is sent
	 * when no callback was given.
	 */
	private void notifyWifiStateMachine(WifiLinkEvent wifiLinkEvent)
	{
		if (wifiLinkEvent == null)
		{
			Log.e(TAG, "error... received null WifiStateEvent");
			return;
		}

		if (mNotifyCallback != null)
			mNotifyCallback.onWifiLinkNotification(wifiLinkEvent);
	}

	/**
	 * Runs checkSsidChange first so a roam to a different SSID is reported (disconnect of the old,
	 * connecting to the new) before the state-specific event. mLastSupplicantState is written last
	 * so onSupplicantDisconnected still sees the state before this one.
	 */
	public void onSupplicantStateChanged(OMWiFiSupplicantStateEvent event)
	{
		EnumSupplicantState supState;
		int error;

		error = event.getErrorCode();
		supState = event.getSupplicantState();

		Log.i(TAG, "onSupplicantStateChanged:",
				"SupplicantState:", supState.toString(), "EXTRA_SUPPLICANT_ERROR=", error);

		// Called with an empty BSSID and no NetworkInfo, so checkSsidChange's fallback that
		// replaces an unknown SSID from NetworkInfo never applies on this path.
		if (!isDisconnectedOrDisconnecting(supState))
			checkSsidChange("", null);

		switch (supState)
		{
			case AUTHENTICATING:
				notifyWifiStateMachine(new LinkAuthenticatingEvent(mLastConnectingNetwork.clone()));
				mIsConnecting = true;
				break;
			case ASSOCIATING:
				// ASSOCIATING is reported only while a network is tracked; otherwise it is ignored
				// but still recorded as the last supplicant state.
				if (!StringUtil.isNullOrEmpty(mLastConnectingNetwork.mSsid))
				{
					notifyWifiStateMachine(new LinkConnectingEvent(mLastConnectingNetwork.clone()));
					mIsConnecting = true;
				}
				break;
			case DISCONNECTED:
				onSupplicantDisconnected(error);
				break;

		}
		mLastSupplicantState = supState;
	}

	/**
	 * Picks the cause of a supplicant disconnect from the previous state. Example: previous
	 * FOUR_WAY_HANDSHAKE on a WPA2 record that is not 802.1X gives WifiKeyInvalid; previous
	 * ASSOCIATED on an 802.1X record with error 1 gives LinkAuthenticationFailed. Any other
	 * disconnect on an 802.1X network from Lollipop up gives LinkDisconnected here, because
	 * onNetworkStateChanged skips its own disconnect event for exactly those networks. All
	 * remaining cases raise nothing here.
	 */
	private void onSupplicantDisconnected(int error)
	{
		Log.i(TAG, "Last Supplicant state:", mLastSupplicantState);

		boolean is8021x = (mLastConnectingNetwork.mNwRec != null &&
				mLastConnectingNetwork.mNwRec.is8021X());

		// A handshake disconnect with no network record, or on an 802.1X record, raises nothing
		// and leaves the timeout running.
		if (mLastSupplicantState == EnumSupplicantState.FOUR_WAY_HANDSHAKE)
		{
			if (mLastConnectingNetwork.mNwRec != null && !is8021x)
			{
				// disconnected during the 4 way handshake on a non-802.1x network: the key is invalid
				notifyWifiStateMachine(new WifiKeyInvalidEvent(mLastConnectingNetwork.clone()));
				removeConnectionTimeout();
				mIsConnecting = false;
			}
		}
		else
		{
			// supplicant error 1 is an authentication failure
			if (is8021x && error == 1)
			{
				Log.e(TAG, "8021x authentication failed");
				notifyWifiStateMachine(new LinkAuthenticationFailed(mLastConnectingNetwork.clone()));
				removeConnectionTimeout();
				mIsConnecting = false;
			}
			else if (isLollipopAnd8021x(mLastConnectingNetwork) && !isSsidEmpty(mLastConnectingNetwork.mSsid)) {
				Log.i(TAG, "disconnected from 8021x network - ", mLastConnectingNetwork.mSsid, mLastConnectingNetwork.mBssid);
				//we receive either no state change or link failed, link disconnected for disconnecting
				//from network with wrong password, notify statemachine on supplicant is disconnected
				notifyWifiStateMachine(new LinkDisconnectedEvent(mLastConnectingNetwork.clone()));
				mLastConnectingNetwork.clear();
				mIsConnecting = false; // Clear this flag as network is disconnected.
			}
		}
	}

	/**
	 * Only one timeout is ever pending because any earlier one is removed first. Directory-sourced
	 * 802.1X records get MAX_EAP_CONNECT_TIMEOUT (60 s); all others, including networks with no
	 * record, get MAX_CONNECT_TIMEOUT (30 s).
	 */
	private void setConnectionTimeOut(WiFiNetwork connectingNetwork)
	{
		removeConnectionTimeout();
		if (connectingNetwork.mNwRec != null &&
				connectingNetwork.mNwRec.getSource() == IpassNwRecord.Source.DIRECTORY
				&& connectingNetwork.mNwRec.is8021X())
		{
			mHandler.sendEmptyMessageDelayed(MESSAGE_CONNECTION_TIMEOUT,
					MAX_EAP_CONNECT_TIMEOUT);
		}
		else
			mHandler.sendEmptyMessageDelayed(MESSAGE_CONNECTION_TIMEOUT,
					MAX_CONNECT_TIMEOUT);

		mIsConnectionTimeout = false;
	}

	public int getWifiState()
	{
		return mWifiManager.getWifiState();
	}

	/**
	 * Must run before the lock fields are used and before any state events arrive; until then no
	 * receiver is subscribed and nothing is tracked.
	 */
	public void initialize() {
		Log.i(TAG, "initialize");
		mWifiFullPowerLock = new WifiLockManager(WifiManager.WIFI_MODE_FULL);
		mWifiScanOnlyLock = new WifiLockManager(WifiManager.WIFI_MODE_SCAN_ONLY);
		mEventCenter.subscribe(OMWiFiStateChangeEvent.class, mWiFiStateChangeReceiver);
		mEventCenter.subscribe(OMWiFiNetworkChangedEvent.class, mWiFiNetworkChangeReceiver);
		mEventCenter.subscribe(OMWiFiSupplicantStateEvent.class, mSupplicantStateChangeReceiver);
	}

	/**
	 * Only unsubscribes; the locks keep their held state, and a pending timeout message can still
	 * fire afterwards.
	 */
	public void uninitialize() {
		Log.i(TAG, "uninitialize");
		mEventCenter.unsubscribe(mWiFiStateChangeReceiver);
		mEventCenter.unsubscribe(mWiFiNetworkChangeReceiver);
		mEventCenter.unsubscribe(mSupplicantStateChangeReceiver);
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		Log.i(TAG, String.format("finalize %d", hashCode()));
	}

	public boolean isWifiEnabled()
	{
		return mWifiManager.isWifiEnabled();
	}

	/**
	* Enable/Disable Wi-Fi
	*/
	public boolean enableWiFi(boolean enabled)
	{
		boolean success = mWifiManager.setWifiEnabled(enabled);
		Log.i(TAG, String.format("%s Wi-Fi returned: %s", enabled
				? "Enable"
				: "Disable",
				success
						? "success"
						: "failed - maybe in same state"));

		return success;
	}

	public WifiInfo getConnectionInfo() {
		return mWifiManager.getConnectionInfo();
	}

	public DhcpInfo getDhcpInfo() {
		return mWifiManager.getDhcpInfo();
	}

	/**
	 * True only when Wi-Fi is on, the current SSID (quotes stripped) is non-empty and equals ssid,
	 * and the last detailed state is authenticating, connecting or obtaining an address. A null
	 * ssid is replaced by the current SSID, so the check reduces to the state test.
	 */
	public boolean isConnecting(String ssid)
	{
		boolean isConnecting = false;

		// bypass process if wifi is not enabled
		if (!mWifiManager.isWifiEnabled()) {
			return isConnecting;
		}

		WifiInfo info = mWifiManager.getConnectionInfo();
		String infoSsid = null;

		if (info == null)
		{
			Log.e(TAG, "getConnectionInfo() is null!");
		}
		else
			infoSsid = WiFiNetwork.stripSsidQuotes(info.getSSID());

		if (ssid == null)
			ssid = infoSsid;

		if (info != null && infoSsid != null && infoSsid.length() > 0 && infoSsid.equals(ssid) &&
				(mLastDetailedState == EnumWifiNetworkDetailedState.LINK_AUTHENTICATING
						|| mLastDetailedState == EnumWifiNetworkDetailedState.LINK_CONNECTING
						|| mLastDetailedState == EnumWifiNetworkDetailedState.LINK_OBTAINING_IPADDR))
			isConnecting = true;

		return isConnecting;
	}

	public boolean isConnecting()
	{
		return isConnecting(null);
	}

	/**
	 * First asks ConnectivityManager for the Wi-Fi NetworkInfo; from M up it scans all networks
	 * and takes the first of TYPE_WIFI. It then also returns true for 10 seconds after connect().
	 * Example: connect() at time t and a query at t+4000 ms gives 4000 < 10000, so true; with
	 * mLastConnectTime still 0 the difference is huge and adds nothing.
	 */
	public boolean isConnectedOrConnecting()
	{
		boolean isConnectedOrConnecting = false;

		// bypass process if wifi is not enabled
		if (!mWifiManager.isWifiEnabled())
			return isConnectedOrConnecting;

		ConnectivityManager connectivityManager =
				(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;

		if (connectivityManager != null)
		{
			if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.M) {
				Network[] networks = connectivityManager.getAllNetworks();

				for (Network network : networks) {
					NetworkInfo ni = connectivityManager.getNetworkInfo(network);
					if (ni != null) {
						if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
							info = ni;
							break;
						}
					}
				}
			} else
				info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (info != null)
				isConnectedOrConnecting = info.isConnectedOrConnecting();
		}

		isConnectedOrConnecting |=
				((System.currentTimeMillis() - mLastConnectTime) < ((10 * DateUtils.SECOND_IN_MILLIS)));

		return isConnectedOrConnecting;
	}

	/**
	 * True when this class saw a connect that has not since dropped, or when WifiUtil reports a
	 * connection.
	 */
	public boolean isAssociated()
	{
		return mAssociated || WifiUtil.getsInstance(mContext).isConnected();
	}


	public int calculateSignalLevel(int rssi, int numLevels)
	{
		return WifiManager.calculateSignalLevel(rssi, numLevels);
	}


	/**
	 * Stores a changed key. With no saved config for the SSID and security, it adds one with the
	 * enable flag only; otherwise it writes the key into the existing config through
	 * updateNetwork. Either way it then saves. The network id is reset to NETWORK_ID_ANY and
	 * looked up again, so it stays ANY if the lookup fails after a successful save.
	 */
	public boolean updatekey(WiFiNetwork network)
	{
		WifiConfiguration config1 = null;

		config1 = findWifiConfiguration(network.getSSID(), network.getSecurity());

		if (config1 == null)
		{
			if (addConfiguration(network, ADD_CONFIGURATION_ENABLE, null) == null)
			{
				Log.e(TAG, "Could not save configuration, call to addConfiguration failed.");
				return false;
			}
		}
		else
		{
			network.updateWifiKey(mContext, config1);
			int netid = mWifiManager.updateNetwork(config1);
			if (netid == -1)
			{
				Log.e(TAG, "Could not update configuration, call to WifiManager failed.");
				return false;
			}
		}
		boolean save = managerSaveConfiguration();

		if (!save)
		{
			Log.e(TAG, "Could not save configuration, call to WifiManager failed.");
			return false;
		}

		network.setNetworkId(WiFiNetwork.NETWORK_ID_ANY);
		config1 = findWifiConfiguration(network.getSSID(), network.getSecurity());
		if (config1 != null)
			network.setNetworkId(config1.networkId);

		return true;
	}

	/**
	 * False only when no saved config matches and the network needs a pre-shared key it does not
	 * hold; a null network or an existing config returns true.
	 */
	public boolean isPskAvailable(WiFiNetwork configNetwork) {
		boolean isPskAvailable = true;
		if (configNetwork != null)
		{
			WifiConfiguration config = findWifiConfiguration(configNetwork.getSSID(), configNetwork.getSecurity());

			if (config == null)
			{
				if (configNetwork.requiresPsk() && !configNetwork.pskDefined())
				{
					Log.i(TAG, configNetwork.mSsid, "requires preshared key");
					isPskAvailable = false;
				}
			}
			else
				Log.i(TAG, "Found configured network ", toString(config));
		}
		return isPskAvailable;
	}

	private void removeConnectionTimeout() {
		if (mHandler.hasMessages(MESSAGE_CONNECTION_TIMEOUT)) {
			Log.i(TAG, "remove timeout message");
			mHandler.removeMessages(MESSAGE_CONNECTION_TIMEOUT);
		}
	}

	/**
	 * Order matters: cancel any old timeout, announce the attempt, record the network and time,
	 * and reset the detailed state before any platform call, so state events that arrive during
	 * the call are matched to this network. Returns true when a key is missing, because
	 * WifiKeyRequiredEvent is sent instead of connecting. Returns false with
	 * LinkAssociationFailedEvent when adding or the first enable fails.
	 */
	public boolean connect(WiFiNetwork configNetwork, Credentials credentials)
	{
		boolean success = true;
		String ssid = configNetwork.getSSID();
		String security = configNetwork.getSecurity();
		WifiConfiguration config = null;

		Log.logDiagInfoEx(TAG, "Association to " + configNetwork.toString() + " started");

		removeConnectionTimeout();

		notifyWifiStateMachine(new LinkInitiatedEvent(configNetwork));

		// update the last connecting network
		mLastConnectingNetwork = configNetwork.clone();

		mLastConnectTime = System.currentTimeMillis();

		resetLastDetailedState();


		config = findWifiConfiguration(ssid, security);

		if (config != null)
			Log.v(TAG, " WiFiManager::connectToNetwork. Found configured network " + toString(config));

		// For broadcast directory networks, remove the existing configuration
		// and re-add it with the correct properties.

		if (configNetwork.mNwRec != null &&
				configNetwork.mNwRec.getSource() == IpassNwRecord.Source.DIRECTORY &&
				configNetwork.mNwRec.getBroadcast())
		{

			// For broadcast directory networks the old config is re-added: always below M, and
			// from M up only when delete removed it and saved. A removal vetoed by the config
			// store keeps the existing config.
			if (delete(configNetwork, false) ||
					DeviceInfo.getAndroidSdkVersion() < Build.VERSION_CODES.M)
			{
				config = null;
			}
		}

		if (config == null)
		{
			if (!isPskAvailable(configNetwork))
			{
				notifyWifiStateMachine(new WifiKeyRequiredEvent(configNetwork));
				return true;
			}

			// Options 0: the added network is neither enabled nor saved here; both happen in the
			// steps below.
			config = addConfiguration(configNetwork, 0, credentials);

			if (config == null)
			{
				Log.e(TAG, "WiFiManager::connectToNetwork. Config is still null, even after attempting to add configuration.");

				sendAssociationFailedEvent(mLastConnectingNetwork.clone());

				return false;
			}
		}
		else
			configNetwork.mNetworkID = config.networkId;

		// The first enable does not disable other networks, so the config becomes usable before
		// priority and save.
		if (!managerEnableAcessPt(configNetwork, false))
		{
			Log.e(TAG, "WiFiManager::connectToNetwork. Could not enable network ID "
					+ configNetwork.mNetworkID);

			sendAssociationFailedEvent(mLastConnectingNetwork.clone());
			return false;
		}

		// Assigned before setHighestPriority, which writes into mAddedConfiguration and needs it
		// non-null.
		mAddedConfiguration = config;
		setConnectionTimeOut(configNetwork);

		// Priority is raised only on devices below O.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			setHighestPriority(configNetwork);

		Log.i(TAG, "Configuration got : " + toString(config));

		managerSaveConfiguration();

		// The second enable disables all other networks, which pushes the device to join this one.
		// From M up this always reports success, and its result never changes the return value.
		success = managerEnableAcessPt(configNetwork, true);

		if (!success)
			Log.e(TAG, "Could not enable network ID " + configNetwork.mNetworkID);

		Log.i(TAG, " Enabled network " + configNetwork.mNetworkID);
		// Set even if the enable failed; the armed timeout then reports the failure.
		mIsConnecting = true;
		return true;
	}

	private void sendAssociationFailedEvent(WiFiNetwork association) {
		notifyWifiStateMachine(new LinkAssociationFailedEvent(association));
	}

	/** Replaces any saved configuration for the network with a new one, without connecting to it **/
	public boolean saveConfiguration(WiFiNetwork configNetwork, Credentials credentials)
	{
		String ssid = configNetwork.getSSID();
		String security = configNetwork.getSecurity();
		WifiConfiguration config = findWifiConfiguration(ssid, security);

		if (config != null)
		{
			Log.v(TAG, "saveConfiguration. Found configured network " + toString(config));
			delete(configNetwork, false);
		}

		if (!isPskAvailable(configNetwork))
		{
			notifyWifiStateMachine(new WifiKeyRequiredEvent(configNetwork));
			return true;
		}

		config = addConfiguration(configNetwork, 0, credentials);

		if (config == null)
		{
			Log.e(TAG, "saveConfiguration. Config is still null, even after attempting to add configuration.");
			return false;
		}

		// enable without disabling other networks, so association is not forced here
		if (!managerEnableAcessPt(configNetwork, false))
		{
			Log.e(TAG, "saveConfiguration. Could not enable network ID ", configNetwork.mNetworkID);
			return false;
		}

		managerSaveConfiguration();
		return true;
	}

	/**
	 * Serialised on this object, the same monitor shiftPriorities holds.
	 */
	public boolean disconnect()
	{
		synchronized (this)
		{
			return mWifiManager.disconnect();
		}
	}

	/**
	 * Looks up the saved config for the current network id; when none is found,
	 * removeNetworkConfig receives null and returns false. Any exception is logged and yields
	 * false.
	 */
	public boolean removeActiveNetworkConfig()
	{
		boolean success = false;
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info != null) {
			try {
				WifiConfiguration config = getWifiConfig(info.getNetworkId());
				success = removeNetworkConfig(config);
			} catch (Exception iex) {
				Log.e(TAG, iex.getMessage());
				if (!(info instanceof WifiInfo) && info != null) {
					Log.e(TAG, info.toString());
				} else if (info == null) {
					Log.e(TAG, "info Object is null");
				}

			}
		} else {
			Log.i(TAG, "disconnect: getConnectionInfo() returned null");
		}
		return success;
	}

	/**
	 * False when no saved config matches the SSID and security; otherwise the platform's result.
	 */
	public boolean disableNetwork(WiFiNetwork configNetwork)
	{
		boolean success = false;

		WifiConfiguration config = findWifiConfiguration(configNetwork.getSSID(), configNetwork.getSecurity());
		if (config != null)
		{
			success = mWifiManager.disableNetwork(config.networkId);
		}
		return success;
	}

	public boolean removeNetworkConfig(WiFiNetwork configNetwork)
	{
		boolean success = false;

		WifiConfiguration config = findWifiConfiguration(configNetwork.getSSID(), configNetwork.getSecurity());
		if (config != null)
		{
			success = removeNetworkConfig(config);
		}
		else
		{
			Log.i(TAG, "no saved configuration found for ssid", configNetwork.mSsid);
		}
		return success;
	}

	/**
	 * Removal is not forced, so the config store can veto it. Success needs both the removal and
	 * the save; the save is attempted even after a failed removal.
	 */
	private boolean removeNetworkConfig(WifiConfiguration config)
	{
		boolean success = false;
		boolean bRemoved = false;
		boolean bSaved = false;

		if (config != null)
		{
			Log.i(TAG, String.format("removeNetworkConfig WiFiNetwork %s (%d)", config.SSID, config.networkId));
			bRemoved = delete(config, false);
			Log.i(TAG, String.format("removeNetworkConfig WiFiNetwork: removeNetwork returned %b %s (%d)",
					bRemoved, config.SSID, config.networkId));
			bSaved = mWifiManager.saveConfiguration();
			Log.i(TAG, String.format("disconnect WiFiNetwork: saveConfiguration returned %b", bSaved));
			success = bRemoved && bSaved;
		}

		return success;
	}

	/**
	 * Linear search of the saved configs by id; null when the platform list is null or has no
	 * match.
	 */
	private WifiConfiguration getWifiConfig(int networkId)
	{
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		WifiConfiguration configuration;

		if (configs != null)
		{
			for (Iterator<WifiConfiguration> i = configs.iterator(); i.hasNext();)
			{
				configuration = i.next();
				if (configuration.networkId == networkId)
					return configuration;
			}
		}
		return null;
	}

	/**
	 * Reconciles mLastConnectingNetwork with what the platform reports. Only a valid network id
	 * counts. An unknown SSID is replaced by the NetworkInfo extra info only once the supplicant
	 * is COMPLETED. Example: tracked "Cafe" while the platform reports "\"Home\"" gives the
	 * stripped "Home"; since it differs, LinkDisconnected(Cafe) is sent, then a fresh network
	 * "Home" is tracked with a new timeout and LinkConnecting(Home). When the SSID matches, only
	 * the BSSID, hop and signal are refreshed.
	 */
	private void checkSsidChange(String bssid, NetworkInfo netInfo)
	{
		WifiInfo info = mWifiManager.getConnectionInfo();

		if (info == null)
		{
			Log.e(TAG, "getConnectionInfo() is null!");
			return;
		}

		String infoStr = info.toString();
		if (info.getMacAddress() != null)
			infoStr = Util.obfuscateParam(infoStr, info.getMacAddress().toString(),
					1, true);

		Log.i(TAG, "Current Connection Info: ", infoStr);

		if (info.getNetworkId() != -1)
		{

			String SSID = StringUtil.null2Empty(info.getSSID());
			String BSSID = StringUtil.null2Empty(info.getBSSID());

			if (SSID.equals(UNKNOWN_SSID) || SSID.isEmpty()) {//we have no ESS
				Log.i(TAG, "SSID is <unknown ssid> or empty.");
				//update BSSID and ESSID for non associating states.
				if (info.getSupplicantState() == SupplicantState.COMPLETED && netInfo != null) {
					Log.i(TAG, "current ssid:", netInfo.getExtraInfo());
					SSID = StringUtil.null2Empty(netInfo.getExtraInfo());
					BSSID = StringUtil.null2Empty(bssid);
				}
			}
			int rssi = info.getRssi();
			String strippedSSID = SSID;
			// From API 17 up, WifiInfo.getSSID returns a UTF-8 SSID wrapped in quotes, so they are
			// stripped before comparing with the tracked unquoted SSID.
			if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				strippedSSID = WiFiNetwork.stripSsidQuotes(strippedSSID);

			if (strippedSSID != null && strippedSSID.length() > 0 && !strippedSSID.equals(UNKNOWN_SSID))
			{
				if (!strippedSSID.equals(mLastConnectingNetwork.mSsid))
				{
					//we have a valid SSID and it has changed,
					Log.i(TAG, "connecting ssid changed,", "Previous:",
							mLastConnectingNetwork.mSsid, "Current:", strippedSSID);
					// An old network is reported as disconnected only if one was tracked; after
					// connect() this is the network being joined.
					if (!isSsidEmpty(mLastConnectingNetwork.mSsid)) {
						notifyWifiStateMachine(
								new LinkDisconnectedEvent(mLastConnectingNetwork.clone()));
						mIsConnecting = false; // Clear this flag as network is disconnected.
						mLastConnectingNetwork.clear();
					}
					// it's changed, so do our normal stuff
					mLastConnectingNetwork = new WiFiNetwork(strippedSSID, "",
							getCapabilities(), 0 /* use unspecified here */,
							0.0,
							getSecurity());

					mLastConnectingNetwork.setBssid(BSSID);
					mLastConnectingNetwork.setSignal(rssi);

					resetLastDetailedState();
					setConnectionTimeOut(mLastConnectingNetwork);
					notifyWifiStateMachine(
							new LinkConnectingEvent(mLastConnectingNetwork.clone()));
					mIsConnecting = true;
				}
				else
				{
					// An empty or all-zero BSSID never overwrites the stored one, though the
					// signal is still updated.
					if (BSSID != null && BSSID.length() > 0 && !BSSID.equals(INVALID_BSSID))
					{
						mLastConnectingNetwork.setBssid(BSSID);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// A hop is recorded only from Lollipop up, and only with a positive
							// frequency and an RSSI above -127.
							if (info.getFrequency() > 0 && info.getRssi() > -127)
								mLastConnectingNetwork.addHopOnAccessPoint(BSSID, info.getRssi(),
										info.getFrequency());
						}
					}
					mLastConnectingNetwork.setSignal(rssi);
				}
			}
		}
	}

	private boolean isSsidEmpty(String ssid) {
		return StringUtil.isNullOrEmpty(ssid);
	}

	/**
	 * Detailed states for which checkSsidChange is skipped, so a dropping link does not start
	 * tracking a new SSID.
	 */
	private boolean isDisconnectedOrDisconnecting(EnumWifiNetworkDetailedState state)
	{
		switch (state)
		{
			case LINK_FAILED:
			case LINK_DISCONNECTED:
			case LINK_DISCONNECTING:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Supplicant states for which checkSsidChange is skipped; DISCONNECTED is still handled in the
	 * switch afterwards.
	 */
	private boolean isDisconnectedOrDisconnecting(EnumSupplicantState state)
	{
		switch (state)
		{
			case DISCONNECTED:
			case DORMANT:
			case INACTIVE:
			case INTERFACE_DISABLED:
			case INVALID:
			case UNINITIALIZED:
				return true;
			default:
				return false;
		}

	}

	/**
	 * True only for 802.1X records from Lollipop up; it selects whether the supplicant handler or
	 * the network-state handler reports a disconnect.
	 */
	public boolean isLollipopAnd8021x(WiFiNetwork connectingToNetwork) {
		boolean is8021x = connectingToNetwork.mNwRec != null &&
				connectingToNetwork.mNwRec.is8021X();
		boolean isLlpAbove = DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP;
		return is8021x && isLlpAbove;
	}

	/**
	 * Turns a detailed network state into a link event after checkSsidChange has updated the
	 * tracked network. mLastDetailedState is written at the end, so each case compares against the
	 * previous state.
	 */
	private void onNetworkStateChanged(EnumWifiNetworkDetailedState detailedState, String bssid, NetworkInfo info)
	{
		Log.i(TAG, "onNetworkStateChanged", " BSSID: ", bssid, " detailed state: ", detailedState);

		if (!isDisconnectedOrDisconnecting(detailedState))
			checkSsidChange(bssid, info);

		switch (detailedState)
		{
			case LINK_CONNECTING:
				if (!isSsidEmpty(mLastConnectingNetwork.getSSID()))
				{
					notifyWifiStateMachine(new LinkConnectingEvent(mLastConnectingNetwork.clone()));
					mIsConnecting = true;
				}
				break;
			case LINK_CONNECTED:
				mIsConnecting = false;
				// The platform can repeat CONNECTED, so only the first one after a reset marks the
				// link associated, cancels the timeout and notifies.
				if (mLastDetailedState == EnumWifiNetworkDetailedState.LINK_CONNECTED)
				{
					Log.i(TAG, "ignoring duplicate CONNECTED state");
				}
				else
				{
					mAssociated = true;
					removeConnectionTimeout();

					notifyWifiStateMachine(new LinkConnectedEvent(mLastConnectingNetwork.clone()));
				}
				break;
			case LINK_DISCONNECTED:
			case LINK_FAILED:

				removeConnectionTimeout();

				// An IP failure is reported here only if the timeout has not already reported it.
				// Example: OBTAINING_IPADDR then DISCONNECTED before the timer gives LinkIPFailed;
				// after the timer fired, mIsConnectionTimeout suppresses it.
				if (mLastDetailedState == EnumWifiNetworkDetailedState.LINK_OBTAINING_IPADDR &&
						!mIsConnectionTimeout)
				{
					Log.e(TAG, "failed to obtain ip!");
					notifyWifiStateMachine(new LinkIPFailedEvent(mLastConnectingNetwork.clone()));
				}

				// Lollipop-and-up 802.1X networks are excluded here because
				// onSupplicantDisconnected reports their disconnect.
				if ((mIsConnecting || mAssociated) && !isLollipopAnd8021x(mLastConnectingNetwork)) {
					Log.i(TAG, "disconnected from", mLastConnectingNetwork.mSsid, mLastConnectingNetwork.mBssid);
					//we receive either no state change or link failed, link disconnected for disconnecting
					//from network with wrong password, notify statemachine on supplicant is disconnected
					notifyWifiStateMachine(new LinkDisconnectedEvent(mLastConnectingNetwork.clone()));
					mLastConnectingNetwork.clear();
					mIsConnecting = false; // Clear this flag as network is disconnected.
				}
				mLastDetailedState = EnumWifiNetworkDetailedState.LINK_IDLE;
				mAssociated = false;
				break;
			case LINK_DISCONNECTING:
				notifyWifiStateMachine(new LinkDisconnectingEvent(mLastConnectingNetwork.clone()));
				break;
			case LINK_AUTHENTICATING:
				notifyWifiStateMachine(new LinkAuthenticatingEvent(mLastConnectingNetwork.clone()));
				break;
			case LINK_OBTAINING_IPADDR:

				Log.i(TAG, "obtaining ip address");

				if (!isSsidEmpty(mLastConnectingNetwork.getSSID()))
				{
					notifyWifiStateMachine(new ObtainIPAddrEvent(mLastConnectingNetwork.clone()));
				}
				break;
			// While obtaining an address, these states return before the final write, so
			// mLastDetailedState stays OBTAINING_IPADDR and a later disconnect or timeout still
			// reports an IP failure.
			case VERIFYING_POOR_LINK:
			case LINK_SCANNING:
			case UNKNOWN:
			{
				if (mLastDetailedState == EnumWifiNetworkDetailedState.LINK_OBTAINING_IPADDR)
				{
					// ignore this so we don't reset to idle
					return;
				}
				break;
			}
		}

		mLastDetailedState = detailedState;
	}

	/**
	 * Labels the current network's saved config and defaults to "Open". WEP is chosen here by the
	 * SHARED auth algorithm, whereas getWifiConfigurationSecurity uses group ciphers, so the two
	 * can label the same config differently. WPA_PSK with neither RSN nor WPA also stays "Open".
	 */
	private String getSecurity()
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		String security = "Open";
		WifiConfiguration config = null;
		if (info != null && info.getNetworkId() != -1)
			config = getWifiConfig(info.getNetworkId());

		if (config != null)
		{
			if (config.allowedKeyManagement.get(KeyMgmt.NONE)) {

				if (config.allowedAuthAlgorithms.get(AuthAlgorithm.SHARED))
					security = "WEP";
				else
					security = "Open";

			} else if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {

				if (config.allowedProtocols.get(Protocol.RSN))
					security = "WPA2";
				else if (config.allowedProtocols.get(Protocol.WPA))
					security = "WPA";

			} else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP))
				security = "EAP";
			else if (config.allowedKeyManagement.get(KeyMgmt.IEEE8021X))
				security = "8021X";
		}
		return security;
	}

	/**
	 * Builds a scan-result style string that always starts with "[ESS]" and adds one tag per
	 * key-management flag; for example a config with WPA_PSK and RSN gives "[ESS][WPA2-PSK]". With
	 * no saved config it is just "[ESS]".
	 */
	private String getCapabilities()
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		StringBuffer capabilities = new StringBuffer("[ESS]");
		WifiConfiguration config = null;

		if (info != null && info.getNetworkId() != -1)
			config = getWifiConfig(info.getNetworkId());

		if (config != null)
		{

			if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
				// WPA-PSK - Wi-Fi Protected Access pre-shared key
				if (config.allowedProtocols.get(Protocol.RSN))
				{
					capabilities.append("[WPA2-PSK]");
				}
				else
				{
					capabilities.append("[WPA-PSK]");
				}
			}

			if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP))
			{
				// WPA Enterprise
				if (config.allowedProtocols.get(2))
					capabilities.append("[WPA-EAP-CCMP]");
				else if (config.allowedProtocols.get(Protocol.RSN))
					capabilities.append("[WPA-EAP-TKIP]");
				else
					capabilities.append("[WPA-EAP]");
			}

			if (config.allowedKeyManagement.get(KeyMgmt.IEEE8021X))
			{
				if (config.allowedProtocols.get(2))
					capabilities.append("[IEEE8021X-CCMP]");
				else if (config.allowedProtocols.get(Protocol.RSN))
					capabilities.append("[IEEE8021X-TKIP]");
				else
					capabilities.append("[IEEE8021X]");
			}
		}
		return capabilities.toString();
	}


	/**
	 * Only WIFI_STATE_DISABLED is acted on: it raises LinkDisconnected for the tracked network
	 * unless this is the first state seen, and cancels a notification. Every state is stored in
	 * mLastWifiState.
	 */
	private void onWifiStateChanged(int state, int previousState)
	{
		Log.i(TAG, "Received Wi-Fi status changed from " + getHumanReadableWifiState(previousState)
				+ " to " + getHumanReadableWifiState(state));

		if (state == WifiManager.WIFI_STATE_DISABLED)
		{
			Log.i(TAG, "WIFI disabled - sending LinkDisconnected");
			if (mLastWifiState != WifiManager.WIFI_STATE_UNKNOWN)
			{
				LinkDisconnectedEvent dis_event =
						new LinkDisconnectedEvent(mLastConnectingNetwork.clone());
				mIsConnecting = false; // Clear this flag as network is disconnected.
				notifyWifiStateMachine(dis_event);
			}
			Log.i(TAG, "WIFI disabled");
			((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(0);
		}

		mLastWifiState = state;
	}

	/**
	 * Deletes every saved config whose SSID matches, whatever its security, then saves. The
	 * removal flag reflects only the last match and stays true when nothing matches, so the result
	 * then depends only on the save.
	 */
	public boolean delete(WiFiNetwork configWithSSID, boolean force)
	{
		boolean ret = false;
		boolean removedNetwork = true;

		List<WifiConfiguration> configs = getConfiguredAccessPt();
		for (WifiConfiguration config : configs)
		{
			if (isSsidSame(config, configWithSSID.getSSID()))
			{
				Log.i(TAG, "Found configured accessPt - " + config.SSID);
				removedNetwork = delete(config, force);
				if (removedNetwork)
					Log.i(TAG, String.format("Removed network ID %d %s", config.networkId, config.SSID));
				else
					Log.e(TAG, String.format("FAILED TO REMOVE NETWORK ID %d %s", config.networkId, config.SSID));
			}
		}

		boolean savedConfig = mWifiManager.saveConfiguration();

		Log.i(TAG, "Removed Config = " + removedNetwork + " ," + "Saved Config = " + savedConfig);

		ret = savedConfig && removedNetwork;

		return ret;
	}

	/**
	 * Unless forced, the config store is asked with the quote-stripped SSID and the config's BSSID
	 * and can veto the removal; with no store set, removal always proceeds. A NullPointerException
	 * from the platform is logged and returns false.
	 */
	public boolean delete(WifiConfiguration config, boolean force)
	{
		boolean success = false;
		boolean canRemove = true;

		if (mNetworkConfigStore != null && !force) {
			String ssid = config.SSID;
			ssid = WiFiNetwork.stripSsidQuotes(ssid);

			canRemove = mNetworkConfigStore.canRemoveNetworkConfig(ssid, config.BSSID);
		}

		try {
			if (canRemove) {
				if (mWifiManager.removeNetwork(config.networkId))
					success = true;

			}
		}
		catch (NullPointerException e)
		{
			Log.e(TAG, "Exception : " + e.getMessage());
		}

		return success;
	}

	void setNetworkConfigStore(ISMCNetworkConfigStore networkConfigStore)
	{
		mNetworkConfigStore = networkConfigStore;
	}

	/**
	 * Walks the saved list from the end, so the last-listed config matching both SSID and security
	 * label wins; null when none match.
	 */
	WifiConfiguration findWifiConfiguration(String ssid, String security)
	{
		List<WifiConfiguration> configs = getConfiguredAccessPt();
		WifiConfiguration config = null;

		for (int i = configs.size() - 1; i >= 0; i--) {
			config = configs.get(i);
			if (matchesWifiConfiguration(config, ssid, security))
				return config;
		}

		return null;
	}

	/**
	 * Security is compared with equals on the given label, so a null security throws.
	 */
	private boolean matchesWifiConfiguration(WifiConfiguration config, String ssid, String security)
	{
		String configSecurity = getWifiConfigurationSecurity(config);
		return isSsidSame(config, ssid) &&
				security.equals(configSecurity);
	}

	/**
	 * Saved SSIDs are stored quoted, so "Home" matches config.SSID "\"Home\"". An SSID stored
	 * without quotes never matches.
	 */
	private boolean isSsidSame(WifiConfiguration config, String ssid) {
		if (config == null || config.SSID == null) {
			Log.e(TAG, "config/ssid is null");
			return false;
		}

		return config.SSID.equals("\"" + ssid + "\"");
	}

	/**
	 * Order of checks sets the label: NONE first, then EAP before 8021X, then RSN before WPA.
	 * Example: KeyMgmt NONE with WEP40 and no CCMP gives "WEP"; NONE with no WEP cipher gives
	 * "Open".
	 */
	String getWifiConfigurationSecurity(WifiConfiguration wifiConfig)
	{
		if (wifiConfig.allowedKeyManagement.get(KeyMgmt.NONE))
		{
			// If we never set group ciphers, wpa_supplicant puts all of them.
			// For open, we don't set group ciphers.
			// For WEP, we specifically only set WEP40 and WEP104, so CCMP
			// and TKIP should not be there.
			if (!wifiConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP)
					&& (wifiConfig.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40) || wifiConfig.allowedGroupCiphers
					.get(WifiConfiguration.GroupCipher.WEP104)))
			{
				return "WEP";
			} else
			{
				return "Open";
			}
		}
		else if (wifiConfig.allowedKeyManagement.get(KeyMgmt.WPA_EAP))
		{
			return "EAP";
		}
		else if (wifiConfig.allowedKeyManagement.get(KeyMgmt.IEEE8021X))
		{
			return "8021X";
		}
		else if (wifiConfig.allowedProtocols.get(Protocol.RSN))
		{
			return "WPA2";
		}
		else if (wifiConfig.allowedProtocols.get(Protocol.WPA))
		{
			return "WPA";
		}
		else
		{
			// Unknown security type: fall back on open.
			Log.w(TAG, "Unknown security type from WifiConfiguration, falling back on open.");
			return "Open";
		}
	}

	/**
	 * Status is printed as its name when the index is inside Status.strings, otherwise as the raw
	 * number.
	 */
	private String toString(WifiConfiguration config)
	{
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("ID: ").append(config.networkId).append(" SSID: ")
				.append(config.SSID).append(" BSSID: ").append(config.BSSID)
				.append(" PRIO: ").append(config.priority).append(" STATUS: ")
				.append(
						config.status < WifiConfiguration.Status.strings.length ?
								WifiConfiguration.Status.strings[config.status] :
								config.status);
		return sbuf.toString();
	}

	private String toString(List<WifiConfiguration> configs)
	{
		StringBuffer sbuf = new StringBuffer(5000); // preallocate
		sbuf.append("WifiConfigurations count=" + configs.size() + "\n");
		for (WifiConfiguration config : configs)
			sbuf.append(toString(config));

		return sbuf.toString();
	}

	/**
	 * Never returns null: an exception or a null platform list gives an empty list, so callers can
	 * iterate without checks.
	 */
	public List<WifiConfiguration> getConfiguredAccessPt()
	{
		List<WifiConfiguration> configs = null;
		try
		{
			configs = mWifiManager.getConfiguredNetworks();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Exception:", ex.getMessage());

		}
		if (configs != null)
			return configs;

		return new ArrayList<WifiConfiguration>();
	}


	/**
	 * Sets the network's priority one above the first enabled, non-negative saved config with the
	 * same SSID; for example a match at priority 5 gives 6, and no match gives 0. The update sends
	 * a bare config carrying only id and priority. mAddedConfiguration must be non-null and
	 * receives the returned id, -1 on failure, while configNetwork keeps its old id.
	 */
	private boolean setHighestPriority(WiFiNetwork configNetwork) {
		boolean success = true;
		List<WifiConfiguration> allNetworks = mWifiManager.getConfiguredNetworks();
		int highestPriority = 0;
		if (allNetworks != null) {
			for (WifiConfiguration config : allNetworks) {
				if (config.status == WifiConfiguration.Status.DISABLED)
					continue;

				if (config.priority < 0)
					continue;
				if (isSsidSame(config, configNetwork.getSSID())) {
					highestPriority = config.priority + 1; // one above the matching saved configuration
					break;
				}
			}
			WifiConfiguration cfg = new WifiConfiguration();
			cfg.networkId = configNetwork.mNetworkID;
			cfg.priority = highestPriority;
			int netid = mWifiManager.updateNetwork(cfg);
			mAddedConfiguration.networkId = netid;
			mAddedConfiguration.priority = highestPriority;
			if (netid == -1) {
				Log.e(TAG, String.format("FAILED TO UPDATE NETWORK ID %d TO WITH PRIORITY %d",
						cfg.networkId, cfg.priority));
				success = false;
			}
			configNetwork.mNetworkID = cfg.networkId;
		}

		return success;
	}

	/**
	 * Takes the next counter value before updating, so the counter advances even when the update
	 * or save fails; on failure the config's old priority is restored and the network's mPriority
	 * is left unchanged.
	 */
	private boolean setHighestPriorityStateAndSave(WiFiNetwork network, WifiConfiguration config) {
		if (!isConsideredForHighestPriority(network)) {
			Log.e(TAG, "Could not set highest priority on state because state is not being considered.");
			return false;
		}

		if (config == null) {
			config = new WifiConfiguration();
		}

		int oldPriority = config.priority;
		int newPriority = getNextHighestPriority();
		config.priority = newPriority;

		config.networkId = network.mNetworkID;

		Log.e(TAG, "Got new priority."+String.valueOf(network.mNetworkID));

		int netId = mWifiManager.updateNetwork(config);
		if (netId == -1) {
			config.priority = oldPriority;
			Log.e(TAG, "Could not set highest priority on state " +
					"because updating the supplicant network failed.");
			return false;
		} else if (!managerSaveConfiguration()) {
			config.priority = oldPriority;
			Log.e(TAG, "Could not set highest priority on state because saving config failed.");
			return false;
		} else {
			network.mPriority = config.priority;
			Log.i(TAG, " Set highest priority to " + network.mPriority + " from " + oldPriority);
			return true;
		}
	}


	private boolean managerSaveConfiguration()
	{
		return mWifiManager.saveConfiguration();
	}

	/**
	 * From M up the enable runs on another thread and true is returned at once; below M the
	 * platform's synchronous result is returned.
	 */
	private boolean managerEnableAcessPt(WiFiNetwork network, boolean enable)
	{
		boolean success = false;

		Log.i(TAG, "NEtwork Id" + network.mNetworkID);
		if (DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.M)
		{
			// Asynchronous call. Treat this as success.
			enableNetworkAsync(network.mNetworkID, enable);
			success = true;
		}
		else
		{
			success = mWifiManager.enableNetwork(network.mNetworkID, enable);
			if (success)
				Log.i(TAG, "Enabled Network Id = " + network.mNetworkID);
		}
		return success;
	}

	/**
	 * Runs enableNetwork on a new thread and, three seconds later, interrupts it if still alive;
	 * an interrupt only ends a blocking call that responds to interruption. The delayed Handler
	 * needs a Looper on the calling thread; any failure to set this up is logged and swallowed.
	 */
	private void enableNetworkAsync(final int netId, final boolean disableOthers) {
		try {
			final Runnable enableRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						Log.i(TAG, "Calling enableNetwork");
						mWifiManager.enableNetwork(netId, disableOthers);
						Log.i(TAG, "Network is enabled successfully!");
					} catch (Exception iex) {
						Log.e(TAG, iex.getMessage());
					}
				}
			};

			final Thread enableThread = new Thread(enableRunnable);
			enableThread.start();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (enableThread.isAlive()) {
							Log.i(TAG, "Killing enableNetwork thread!");
							enableThread.interrupt();
						}
					} catch (Exception iex) {
						Log.e(TAG, iex.getMessage());
					}
				}
			}, 3000);
		} catch (Exception iex) {
			Log.e(TAG, iex.getMessage());
		}
	}

	/**
	 * Only configured networks with a real id take part; ANY and NOT_SET mark networks between
	 * steps.
	 */
	private boolean isConsideredForHighestPriority(WiFiNetwork network) {
		return (network.mConfigured
				&& network.mNetworkID != WiFiNetwork.NETWORK_ID_ANY /* updateKey */
				&& network.mNetworkID != WiFiNetwork.NETWORK_ID_NOT_SET /* in between add & enable */);
	}

	/**
	 * Post-increment returns the current value and then advances. Example: at 100000 the counter
	 * exceeds 99999, so shiftPriorities resets it to 0 and renumbers the eligible networks 0, 1, 2
	 * and so on in their old order, and the next free value is returned.
	 */
	private int getNextHighestPriority() {
		if (mNextHighestPriority > HIGHEST_PRIORITY_MAX_VALUE) {
			// just in case we go out of bounds, lets shift everything to correct for this.
			shiftPriorities();
		}
		return mNextHighestPriority++;
	}

	/**
	 * Holds this object's monitor while renumbering; one WifiConfiguration is reused for every
	 * network, and the first failure stops the shift and returns false with the rest left
	 * unchanged.
	 */
	private boolean shiftPriorities() {
		synchronized (this) {
			ArrayList<WiFiNetwork> apsByPriority = getApsSortedByPrioritySync();
			WifiConfiguration cfg = new WifiConfiguration();
			mNextHighestPriority = 0;
			for (int i = 0, max = apsByPriority.size(); i < max; i++) {
				WiFiNetwork aap = apsByPriority.get(i);
				if (isConsideredForHighestPriority(aap)) {
					if (!setHighestPriorityStateAndSave(aap, cfg)) {
						Log.e(TAG, "Could not shift priorities because setting the new priority " +
								"failed.");
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Sorts a copy of mApScanList by ascending mPriority, so renumbering keeps the existing
	 * relative order.
	 */
	private ArrayList<WiFiNetwork> getApsSortedByPrioritySync() {
		ArrayList<WiFiNetwork> sorted = new ArrayList<WiFiNetwork>(mApScanList.size());
		sorted.addAll(mApScanList);
		Collections.sort(sorted, new Comparator<WiFiNetwork>() {
			@Override
			public int compare(WiFiNetwork lhs, WiFiNetwork rhs) {
				return (lhs.mPriority - rhs.mPriority);
			}
		});
		return sorted;
	}

	/**
	 * Builds a loggable form of the config. Records that are not 802.1X are returned unchanged,
	 * but a missing record still gets masking. The password is replaced by as many asterisks
	 * ("abc" becomes "***") unless bypassUCDScan is set. The username is replaced by its filtered
	 * form. In production builds from API 18 up, the anonymous identity is also masked.
	 */
	private String wifiConfigToString(WifiConfiguration config,
									  WiFiNetwork configNetwork,
									  Credentials credentials,
									  boolean bypassUCDScan) {
		StringBuilder modString = new StringBuilder();

		/**
		 * Masks the 802.1x password and username; production builds also mask the
		 * anonymous identity.
		 */

		if (config == null || configNetwork == null)
			return "config or accessPt is null";

		String origString = config.toString();

		if (configNetwork.mNwRec != null) {
			if (!configNetwork.mNwRec.is8021X()) {
				Log.i(TAG, "wifiConfigToString(): Not an 802.1x network. Returning WifiConfiguration.toString() AS IS");
				return origString;
			}
		}

		String password = credentials != null ? credentials.getPassword() : "";

		if (password == null)
			password = "";

		// Convert password to all asterisk

		for (int i = 0; i < password.length(); i++)
			modString.append('*');

		try {
			if (!bypassUCDScan && password.length() > 0)
			{
				Log.i(TAG, "wifiConfigToString(): Modifying WifiConfiguration.toString() for 802.1x");
				origString = origString.replace(password, modString.toString());
			}

			if (credentials != null && !StringUtil.isNullOrEmpty(credentials.getUsername())) {
				String userName = Util.addEncDelimiter(Util.getLogFilteredString(credentials.getUsername(), 2));
				origString = origString.replace(credentials.getUsername(), userName);
			}

			if (mContext.getResources().getBoolean(R.bool.production_build)) {
				// Anonymous identity
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					String identity = config.enterpriseConfig.getAnonymousIdentity();
					if (!StringUtil.isNullOrEmpty(identity))
						origString = origString.replace(identity, "*****");
				}
			}
		}
		catch (Exception iex)
		{
			Log.e(TAG, iex.getMessage());
		}
		return origString;
	}

	/**
	 * Builds a new config from the network and credentials and adds it. The id and configured flag
	 * are written back to the network before the optional enable and save, so a null return from
	 * those steps still leaves the network added on the platform and the WiFiNetwork holding its
	 * id. Example: updatekey passes 1 (enable only); connect and saveConfiguration pass 0.
	 */
	private WifiConfiguration addConfiguration(WiFiNetwork config,
											   int options,
											   Credentials credentials) {
		WifiConfiguration newConfig = new WifiConfiguration();
		config.updateWifiConfiguration(mContext, newConfig, credentials);

		Log.i(TAG, "addConfiguration:Updated Configuration " +
				wifiConfigToString(newConfig, config, credentials, false));

		int netId = mWifiManager.addNetwork(newConfig);
		if (netId == -1)
			return null;

		newConfig.networkId = netId;
		Log.i(TAG, "addConfiguration:Network Id from addNetwork " + String.valueOf(newConfig.networkId));
		config.setNetworkId(netId);
		config.setConfigured(true);

		if ((options & ADD_CONFIGURATION_ENABLE) != 0) {
			boolean enabled = managerEnableAcessPt(config, false);
			if (!enabled) {
				return null;
			}
		}

		if ((options & ADD_CONFIGURATION_SAVE) != 0) {
			boolean saved = managerSaveConfiguration();
			if (!saved) {
				return null;
			}
		}

		Log.i(TAG, "addConfiguration:Returned config " +
				wifiConfigToString(newConfig, config, credentials, false));
		return newConfig;
	}

	private void resetLastDetailedState()
	{
		mLastDetailedState = EnumWifiNetworkDetailedState.LINK_IDLE;
	}

	/**
	 * Compares only SSID and security label against the last config from connect(); false before
	 * any connect.
	 */
	public boolean isAddedConfigurationFound(WiFiNetwork configNetwork)
	{
		if (mAddedConfiguration != null &&
				matchesWifiConfiguration(mAddedConfiguration, configNetwork.getSSID(),
						configNetwork.getSecurity()))
		{
			Log.i(TAG, "added configuration found for " + configNetwork.mSsid);
			return true;
		}
		Log.i(TAG, "no added configuration found for " + configNetwork.mSsid);
		return false;
	}

	/**
	 * Combines the last recorded Wi-Fi, detailed and supplicant states with the live connection
	 * info; it may differ from the platform if events are pending.
	 */
	@Override
	public String toString()
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		String infoStr = "";

		if (info == null)
		{
			Log.e(TAG, "getConnectionInfo() is null!");
		}
		else
			infoStr = info.toString();

		StringBuilder sb = new StringBuilder();

		sb.append("### WiFiManager\n");
		sb.append("wifiState=" + OMWifiManager.getHumanReadableWifiState(mLastWifiState) + '\n');
		sb.append("detailedState=" + mLastDetailedState.toString() + '\n');
		sb.append("supState=" + mLastSupplicantState.toString() + '\n');
		sb.append(infoStr + '\n');

		return sb.toString();
	}

	/**
	 * Maps WifiManager Wi-Fi state constants to their names for logs; any other value gives the
	 * fallback text.
	 */
	public static String getHumanReadableWifiState(int state)
	{
		String stateString = "Some other state!";
		switch (state)
		{
			case WifiManager.WIFI_STATE_ENABLING:
			{
				stateString = "WIFI_STATE_ENABLING";
				break;
			}
			case WifiManager.WIFI_STATE_DISABLING:
			{
				stateString = "WIFI_STATE_DISABLING";
				break;
			}
			case WifiManager.WIFI_STATE_DISABLED:
			{
				stateString = "WIFI_STATE_DISABLED";
				break;
			}
			case WifiManager.WIFI_STATE_ENABLED:
			{
				stateString = "WIFI_STATE_ENABLED";
				break;
			}
			case WifiManager.WIFI_STATE_UNKNOWN:
			{
				stateString = "WIFI_STATE_UNKNOWN";
				break;
			}
			default:
			{
				stateString = "Some other state!";
				break;
			}
		}

		return stateString;
	}

	/**
	 * Message code scheduled by setConnectionTimeOut and cancelled by removeConnectionTimeout.
	 */
	static final int MESSAGE_CONNECTION_TIMEOUT = 2;

	/**
	 * Handles the connection timeout on the constructor's Looper thread. If the last detailed
	 * state was OBTAINING_IPADDR it reports an IP failure, otherwise an association failure. It
	 * then sets mIsConnectionTimeout so a following disconnect does not report the IP failure
	 * again.
	 */
	private class MyHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case MESSAGE_CONNECTION_TIMEOUT:

					if (mLastDetailedState == EnumWifiNetworkDetailedState.LINK_OBTAINING_IPADDR)
					{
						Log.e(TAG, "timeout, failed to obtain ip!");
						notifyWifiStateMachine(
								new LinkIPFailedEvent(mLastConnectingNetwork.clone()));
					} else {
						Log.e(TAG, "timeout, failed to associate!");
						// this seems to be the only way to find out about association failed.
						notifyWifiStateMachine(
								new LinkAssociationFailedEvent(mLastConnectingNetwork.clone()));
					}
					mIsConnectionTimeout = true;
					break;
			}
		}
	}


	/**
	 * Forwards non-null Wi-Fi enable-state events from EventCenter to onWifiStateChanged.
	 */
	private class WiFiStateChangeReceiver extends OMEventReceiver<OMWiFiStateChangeEvent>
	{

		@Override
		public void onEvent(OMWiFiStateChangeEvent event)
		{
			if (event != null)
			{
				int previous = event.getPreviousWiFiState();
				int current = event.getCurrentWiFiState();

				onWifiStateChanged(current, previous);

			}
		}
	}

	/**
	 * Forwards non-null network-change events, with their BSSID and NetworkInfo, to
	 * onNetworkStateChanged.
	 */
	private class WiFiNetworkChangeReceiver extends OMEventReceiver<OMWiFiNetworkChangedEvent>
	{

		@Override
		public void onEvent(OMWiFiNetworkChangedEvent event)
		{
			if (event != null)
			{
				EnumWifiNetworkDetailedState detailedState = event.getDetailedState();
				String bssid = event.getBssid();
				NetworkInfo netInfo = event.getNetworkInfo();

				onNetworkStateChanged(detailedState, bssid, netInfo);

			}
		}
	}

	/**
	 * Forwards non-null supplicant events to onSupplicantStateChanged.
	 */
	private class WiFiSupplicantStateChangeReceiver extends OMEventReceiver<OMWiFiSupplicantStateEvent>
	{

		@Override
		public void onEvent(OMWiFiSupplicantStateEvent event)
		{
			if (event != null)
				onSupplicantStateChanged(event);
		}
	}
}
