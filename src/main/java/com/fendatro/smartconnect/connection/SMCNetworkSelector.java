/*
 * Picks the Wi-Fi network to auto-connect to after each scan. A NetworkHistory keyed by SSID keeps
 * a rank and a dwell time for each network. Connection events from RecordConnectionReceiver
 * promote, demote, suspend or disable entries, while scans update dwell times and run maintenance
 * that unsuspends and evicts entries. onUpdateScanList feeds each scan into the history, filters
 * the networks through eligibility, profile-threshold, motion and directory checks, keeps the best
 * survivor via isCandidate and hands it to SMCConnectionManager. Cellular changes raise a flag
 * that the next scan consumes; the constructor subscribes receivers, and onSuspendState
 * unsubscribes them.
 */
package com.fendatro.smartconnect.connection;

import android.content.Context;
import android.os.PowerManager;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.fendatro.smartconnect.ISMCPreferenceProfileManager;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.SMCQoEParams;
import com.sollevel.R;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.demeter.NoConnectReasonConstant;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMRecordConnectionEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.receiver.ProvisionReceiver;
import com.sollevel.themis.QoE;
import com.sollevel.update.AuthorizationManager;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.AccountUtil;
import com.sollevel.util.ActivityDetectionUtil;
import com.sollevel.util.AppParams;
import com.sollevel.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * AutoConnect logic, processed at scan results availability
 * 
 */

class SMCNetworkSelector {

	private static String TAG = "OM." + SMCNetworkSelector.class.getSimpleName();

	private Context mContext;

	/**
	 * Store recent history of connections, ranked network list constructed here
	 */
	private NetworkHistory mNetHistory;

	private SMCConnectionManager mSMCConnectionManager;

	/**
	 * Provides screen active/inactive events
	 */
	private SMCNetworkProcessor.ScreenTracker mScreenTracker;

	/**
	 * Set when the screen comes on and no scan happened within
	 * mMaxInterScanInterval
	 */
	private boolean mScreenOnForcedAutoConnect;

	/**
	 * last scan timestamp
	 */
	private long mLastScanTs;

	/**
	 * maximum interval between scans to qualify for screen on auto connect
	 */
	private long mMaxInterScanInterval;

	/**
	 * whether credentials are set
	 */
	private boolean mCredAvailable;

	/**
	 * AutoConnect paused flag, see pauseAutoConnect and resumeAutoConnect.
	 */
	private boolean mProceedAutoconnect;

	private RecordConnectionReceiver mRecordConnectionReceiver;

	private ConnectivityChangeReceiver mConnectivityChangeReceiver;

	private boolean mIsCellularNetworkChanged;

	private int mCurrentCellularNetwork;

	private ISMCPreferenceProfile mPreferenceProfile;

	SMCNetworkSelector(Context context, SMCConnectionManager smcConnectionManager, SMCNetworkProcessor.ScreenTracker screenTracker) {

		mLastScanTs = System.currentTimeMillis();
		mProceedAutoconnect = true;
		mIsCellularNetworkChanged = false;

		mContext = context;

		// relocation_interval is read in seconds and turned into milliseconds; it is the idle time
		// after which an unseen history entry is evicted, e.g. 300 becomes 300000 ms.
		int networkHistorySize = mContext.getResources().getInteger(R.integer.relocation_interval) * 1000;

		int acSignalLevel = mContext.getResources().getInteger(R.integer.min_ac_signal_level);

		int acDwellInSeconds = mContext.getResources().getInteger(R.integer.min_ac_dwell);
		// convert to msec
		int acDwell = acDwellInSeconds * 1000;
		mSMCConnectionManager = smcConnectionManager;
		mScreenTracker = screenTracker;
		// Read in seconds and stored in milliseconds so onScreenStateChanged can compare it
		// directly with the elapsed time since mLastScanTs.
		mMaxInterScanInterval = mContext.getResources().getInteger(R.integer.max_interscan_interval) * 1000;

		mRecordConnectionReceiver = new RecordConnectionReceiver();
		mConnectivityChangeReceiver = new ConnectivityChangeReceiver();

		mNetHistory = new NetworkHistory(networkHistorySize, acSignalLevel, acDwell);

		// Must come after mLastScanTs and mScreenTracker are set, because onScreenStateChanged
		// reads both; since mLastScanTs is "now", the forced flag normally starts false.
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			onScreenStateChanged(pm.isScreenOn());
		}

		// These subscriptions and the provisioning registration below are undone in
		// onSuspendState.
		EventCenter.getInstance().subscribe(OMRecordConnectionEvent.class, mRecordConnectionReceiver);
		EventCenter.getInstance().subscribe(OMConnectivityEvent.class, mConnectivityChangeReceiver);

		// Runs before mCredAvailable is read, so the credential check sees the state after any
		// password clearing.
		clearCredAvailabilityIfDisabledInProfile();

		mCredAvailable = AccountUtil.areCredentialsSet(mContext);
		Log.i(TAG, "cred available=", mCredAvailable);

		mProvisionCbHandler.register();

		Log.i(TAG, "AutoConnect initialized");
		printAutoConnectStatus();
	}

	/**
	 * Only detaches receivers and callbacks; the network history stays in memory and is not
	 * flushed here.
	 */
	void onSuspendState() {

		EventCenter.getInstance().unsubscribe(mRecordConnectionReceiver);
		EventCenter.getInstance().unsubscribe(mConnectivityChangeReceiver);

		mProvisionCbHandler.unregister();

		Log.i(TAG, "AutoConnect uninitialized");
		printAutoConnectStatus();
	}

	/**
	 * A network with no directory-level setting, including a null network, counts as enabled.
	 */
	private boolean isDirAutoConnectEnabled(WiFiNetwork network) {
		if (isDirAutoConnectDefined(network)) {
			return Config.getInstance(mContext).isAutoConnectEnabledinDir(network.getDirID());
		}

		return true;
	}

	private boolean isDirAutoConnectDefined(WiFiNetwork network) {
		if (network != null)
			return Config.getInstance(mContext).isDirAutoConnectDefined(network);

		return false;
	}

	/**
	 * Clears the stored password only when credentials were not auto-assigned, remember-password
	 * is off and account settings are enabled.
	 */
	private void clearCredAvailabilityIfDisabledInProfile() {

		boolean accSettingsFlag = ApplicationPrefs.getInstance(mContext).isAccountSettingsEnabled();
		if (!UserPref.getInstance(mContext).isAutoAssignedCredentials()) {
			if (!UserPref.getInstance(mContext).getRememberpwd() && accSettingsFlag) {
				UserPref.getInstance(mContext).clearPassword();
			}
		}
	}

	/**
	 * Field initializer, so the handler exists before the constructor body calls register on it.
	 */
	private ProvisionCallbackHandler mProvisionCbHandler = new ProvisionCallbackHandler();

	private class ProvisionCallbackHandler implements ProvisionReceiver.Callback {

		ProvisionReceiver mReceiver = new ProvisionReceiver();

		/**
		 * Only a completed, successful provisioning refreshes mCredAvailable; all other states and
		 * results are ignored.
		 */
		@Override
		public void onProvisionCallback(OMProvisionEvent provisionEvent) {

			ProvisionManager.ProvisionOperationState state = provisionEvent.getOperationState();
			ProvisionManager.ProvisionResult result = provisionEvent.getResult();

			// update Provision status in local cached variable

			if (state == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED
					&& result == ProvisionManager.ProvisionResult.SUCCESS) {
				Log.i(TAG, "provision completed event received, will use latest AutoConnect properties");
				mCredAvailable = AccountUtil.areCredentialsSet(mContext);
				Log.i(TAG, "cred available=", mCredAvailable);
				printAutoConnectStatus();
			}
		}

		private void register() {
			mReceiver.register(this);
		}

		private void unregister() {
			mReceiver.unregister();
		}
	}

	/**
	 * Keep track of active and inactive events
	 */
	private class NetworkHistory {

		public NetworkHistory(long historyDuration, int acSignalLevel, long acDwellTime) {
			mNetworkHistory = new HashMap<String, NetworkInfo>();
			// minimum signal level for a network to count as being in AC range
			mAcSignalLevel = acSignalLevel;
			// minimum time that an AC needs to be dwelling to qualify as being
			// in-range
			mAcDwellDuration = acDwellTime;

			// all events older than the relocation duration are thrown away
			mRelocationInterval = historyDuration;
		}

		/**
		 * Guards lookups, insertions, clearing and iterator removal on mNetworkHistory; scans,
		 * connection events and flush all reach the map through it.
		 */
		private final Object mNetHistoryLock = new Object();

		private HashMap<String, NetworkInfo> mNetworkHistory;
		private long mRelocationInterval;
		private int mAcSignalLevel;
		private long mAcDwellDuration;

		/**
		 * Creates a missing entry at READY (3), so any SSID asked about, by a scan, an event,
		 * isDwelling or rankNetwork, gets an entry and ranks as ready until told otherwise.
		 */
		private NetworkInfo getNetworkInfo(String ssid) {
			NetworkInfo ni;
			synchronized (mNetHistoryLock) {
				ni = mNetworkHistory.get(ssid);

				if (ni == null) {
					ni = new NetworkInfo(ssid, NetworkInfo.READY);
					mNetworkHistory.put(ssid, ni);
				}
			}
			return ni;
		}

		/**
		 * The entry is created or fetched before the switch, so even actions with no case leave an
		 * entry behind and are logged with its current rank.
		 */
		private void recordConnectionEvent(WiFiNetwork network, ConnectionManagerSM.Action action, Object extra) {
			if (!network.ssidDefined()) {
				Log.w(TAG, "recordConnectionEvent: ssid not defined");
				return;
			}

			NetworkInfo ni = getNetworkInfo(network.mSsid);
			switch (action) {
			case PROMOTE:
				ni.promote();
				break;
			case DEMOTE:
				ni.demote();
				break;
			case DISABLE:
				ni.disable();
				break;
			case SUSPEND:
				// Only an Integer extra equal to QOE_LESS_THAN_CELLULAR sets the low-QoE mark; the
				// network is suspended either way.
				if (extra != null && extra instanceof Integer) {
					int reason = (Integer) extra;
					if (reason == SMCStatusCode.QoEActionCode.QOE_LESS_THAN_CELLULAR) {
						ni.lowQoEDemote();
						Log.i(TAG, "Mark the network as low performing because of QoE less than cellular");
					}

				}
				ni.suspend();
				break;

			default:
				break;
			}
			Log.i(TAG, "Network:  " + network.mSsid + " Action:  " + action.toString() + " New Rank:  " + ni.mRanking);
		}

		/**
		 * Every network in this scan is stamped with the same current time, which doMaintenance
		 * later compares against mLastScannedTs to tell which entries were absent from this scan.
		 */
		private void onScanResultAvailable(List<WiFiNetwork> networks, long suspendInterval, boolean mConnectivityChanged) {

			long current = System.currentTimeMillis();
			for (WiFiNetwork network : networks) {
				String ssid = network.mSsid;

				NetworkInfo ni = getNetworkInfo(ssid);
				// A network counts toward AC dwelling only when its signal is strictly above
				// mAcSignalLevel. If an SSID appears twice in a list, a later weak entry resets
				// the dwell set by an earlier strong one.
				ni.onScanResultAvailable(current, network.mSignalLevel > mAcSignalLevel);
			}

			synchronized (mNetHistoryLock) {
				// visit each history item and let it do maintenance & removal
				Iterator<NetworkInfo> it = mNetworkHistory.values().iterator();
				while (it.hasNext()) {
					NetworkInfo ni = it.next();
					// Applied before doMaintenance, so a low-QoE suspended entry is lifted to rank
					// 2 in the same pass, whatever its suspension timer says.
					if(mConnectivityChanged) {
						ni.onConnectivityChange();
					}
					if (ni.doMaintenance(current, suspendInterval, mRelocationInterval)) {
						// Removal goes through the iterator because the map is being walked; only
						// entries idle longer than mRelocationInterval are dropped.
						it.remove();
					}
				}
			}
		}

		private boolean isDwelling(WiFiNetwork network) {

			NetworkInfo ni = getNetworkInfo(network.mSsid);
			return ni.isDwelling(mAcDwellDuration);
		}

		/**
		 * A network passes only if it has dwelled long enough and is auto-connectable itself. If
		 * it needs a username and password, credentials must also be available and
		 * excludePreviouslySuccessful false; the caller passes userInitiated for that flag.
		 */
		private boolean isAutoConnectable(WiFiNetwork network, boolean excludePreviouslySuccessful, StringBuffer x) {

			boolean autoConnectable = true;

			// check dwelling period
			boolean dwelling = isDwelling(network);
			boolean autoConnectableNw = network.isAutoConnectable();
			boolean reqUserNamePwd = network.requiresUsernamePassword();

			autoConnectable = (dwelling && autoConnectableNw);

			if (autoConnectable) {
				// Evaluates as not-required OR (credentials available AND not excluding), since &&
				// binds tighter than ||.
				autoConnectable = !reqUserNamePwd || mCredAvailable && !excludePreviouslySuccessful;
			}

			// For non-preferred networks the Themis gate passes only on known success, known fail,
			// or in-progress with a non-empty networks response; any other status fails with
			// THEMIS_RESPONSE_NOT_AVAILABLE.
			if(autoConnectable && !network.isPreferred()) {
				int themisStatus = network.getThemisRankingStatus();
				// skip the themis check for preferred networks
				if(themisStatus != WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS && themisStatus != WiFiNetwork.THEMIS_RANK_KNOWN_FAIL
						&& !(themisStatus == WiFiNetwork.THEMIS_RANK_IN_PROGRESS && !network.hasEmptyThemisNetworksResponse())) {
					autoConnectable = false;
					network.setNoConnectReason(NoConnectReasonConstant.THEMIS_RESPONSE_NOT_AVAILABLE);
				}
				
				// A known-success status with a usable response must also have a non-empty,
				// autoconnectable Themis answer.
				if(autoConnectable && themisStatus == WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS && network.canUseThemisResponse()) {
					autoConnectable = !network.hasEmptyThemisNetworksResponse()
							&& network.hasAutoConnectableThemisResponse();
					
					if (!network.isIpassIdentifiedNetwork()) {
						network.setNoConnectReason(NoConnectReasonConstant.NOT_IPASS_NETWORK);
					}
				}
			}

			// Builds the status line "ssid = result(dwelling, nw autoconnectable, signal, supports
			// auth, preferred, creds, requires user/pwd, exclude, themis status)", with booleans
			// as t/f, for identified networks only.
			if (x != null && network.isIpassIdentifiedNetwork()) {
				x.append(String.format(" %s = %s(%s,%s,%s,%s,%s,%s,%s,%s,%s)", network.getSSID(), autoConnectable, getShortChar(dwelling),
						getShortChar(autoConnectableNw), network.mSignalLevel, getShortChar(network.supportsAuthentication()),
						getShortChar(network.isPreferred()), getShortChar(mCredAvailable), getShortChar(reqUserNamePwd),
						getShortChar(excludePreviouslySuccessful), network.getThemisRankingStatus()));
			}
			return autoConnectable;

		}

		/**
		 * Copies the history rank onto the WiFiNetwork; isCandidate compares getRank values, so
		 * this must run first for each network being compared.
		 */
		private void rankNetwork(WiFiNetwork network) {

			NetworkInfo ni = getNetworkInfo(network.mSsid);
			network.setRank(ni.mRanking);
		}

		/**
		 * Drops every rank, suspension and dwell time, so after Wi-Fi is enabled all networks
		 * restart at READY and must dwell again before qualifying.
		 */
		private void flush() {
			synchronized (mNetHistoryLock) {
				Log.i(TAG, "flushing NetworkInfo cache");
				mNetworkHistory.clear();
			}
		}

		public String toString() {
			StringBuffer tx = new StringBuffer(512);
			tx.append("### SMCNetworkSelector history\n");

			Collection<NetworkInfo> allEntries;
			synchronized (mNetHistoryLock) {
				allEntries = mNetworkHistory.values();
			}

			Iterator<NetworkInfo> it = allEntries.iterator();
			while (it.hasNext()) {
				tx.append(it.next().toString() + "\n");
			}
			return tx.toString();
		}
	}

	/**
	 * Ranks run READY 3, 2 after one demote, SUSPENDED 1 and DISABLED 0; isCandidate accepts only
	 * ranks above 1.
	 */
	private class NetworkInfo {

		/**
		 * Negative sentinel, so isDwelling fails for any non-negative required duration until a
		 * strong scan sets the dwell to 0.
		 */
		private final long NOT_DWELLING = -1000;
		public static final int READY = 3;
		public static final int DISABLED = 0;
		public static final int SUSPENDED = 1;

		private String mSsid; // ssid of this wlan
		private int mRanking;

		private long mLastScannedTs; // msec timestamp when this wlan was last
										// scanned
		private long mAcDwell; // msec duration that AC signal was maintained
		private long mFacDwell; // msec duration that FAC signal was maintained
		/**
		 * Time of the last rank change; the suspension timer in doMaintenance is measured from it.
		 */
		private long mRankingTs;
		/**
		 * Set when a suspension is caused by QoE below cellular; lets onConnectivityChange lift
		 * that suspension when cellular changes.
		 */
		private boolean mIsLowQoEDemote;

		public NetworkInfo(String ssid, int initRank) {
			mSsid = ssid;
			mAcDwell = NOT_DWELLING;
			mFacDwell = NOT_DWELLING;
			mRanking = initRank;
			mIsLowQoEDemote = false;
			mRankingTs = System.currentTimeMillis();
		}

		/**
		 * A DISABLED (0) entry stays at 0 here, because the decrement needs a rank above 1.
		 */
		public void demote() {
			mRankingTs = System.currentTimeMillis();
			// 3 -> 2 -> 1 -> 1.., rank 1 is not auto-connected until the
			// network is promoted or unsuspended
			if (mRanking > SUSPENDED) {
				mRanking--;
			}
			Log.i(TAG, "demote " + mSsid + " " + Integer.toString(mRanking));
		}
		
		public void lowQoEDemote() {
			mIsLowQoEDemote = true;
		}
		
		/**
		 * Restores READY from any rank, including DISABLED and SUSPENDED.
		 */
		public void promote() {
			mRankingTs = System.currentTimeMillis();
			mRanking = READY;
			Log.i(TAG, "promote " + mSsid + " " + Integer.toString(mRanking));
		}

		public void suspend() {
			mRankingTs = System.currentTimeMillis();
			mRanking = SUSPENDED;
			Log.i(TAG, "suspend " + mSsid + " " + Integer.toString(mRanking));
		}

		public void disable() {
			mRankingTs = System.currentTimeMillis();
			mRanking = DISABLED;
			Log.i(TAG, "disable " + mSsid + " " + Integer.toString(mRanking));
		}

		/**
		 * Example: strong scans at 0, 10000 and 25000 ms give dwell 0, 10000 and 25000; with a
		 * 20000 ms requirement the third scan qualifies. One weak scan resets to NOT_DWELLING, and
		 * the next strong scan restarts at 0.
		 */
		void onScanResultAvailable(long currentTs, boolean dwellingAC) {
			if (dwellingAC) {
				if (mAcDwell == NOT_DWELLING) {
					mAcDwell = 0;
				} else {
					// still dwelling, add the time since the last scan
					mAcDwell += currentTs - mLastScannedTs;
				}
			} else {
				// not dwelling, the NW may have gone down in between scans,
				// forget it
				mAcDwell = NOT_DWELLING;
			}

			mLastScannedTs = currentTs;
		}

		boolean isDwelling(long dwellDuration) {
			return mAcDwell >= dwellDuration;
		}

		/**
		 * Example: suspended at 0 with a 600000 ms interval, a scan at 600001 lifts the rank to 2,
		 * not READY, and mRankingTs is not updated. Networks seen in this scan have idle 0, so
		 * only absent ones can be evicted. Entries created without a scan keep mLastScannedTs 0
		 * and are evicted at the next maintenance unless seen in that scan.
		 */
		boolean doMaintenance(long currentTs, long unsuspendInterval, long maxIdleInterval) {
			// if the network was not observed in the last scan, assume it has
			// left the building :(
			if (mLastScannedTs != currentTs) {
				mAcDwell = NOT_DWELLING;
				mFacDwell = NOT_DWELLING;
			}

			if (mRanking == SUSPENDED) {
				long suspendDuration = currentTs - mRankingTs;
				if (suspendDuration > unsuspendInterval) {
					Log.i(TAG, "unsuspending " + mSsid);
					mRanking++;
				}
			}

			long nIdleTs = currentTs - mLastScannedTs;
			return nIdleTs > maxIdleInterval;
		}
		
		public void onConnectivityChange() {
			if(mIsLowQoEDemote && mRanking == SUSPENDED) {
				Log.i(TAG, "unsuspending because of connectivity change" + mSsid);
				mRanking++;
			}
		}

		/**
		 * Fields: rank, last scan and last rank change as mm:ss, then AC and FAC dwell in whole
		 * seconds, then the SSID.
		 */
		public String toString() {
			return String.format("%d s=%s r=%s dac=%d dfac=%d %s", mRanking, ts(mLastScannedTs), ts(mRankingTs), mAcDwell / 1000, mFacDwell / 1000, mSsid);
		}

		/**
		 * Formats epoch milliseconds in the default time zone with minutes and seconds only; hours
		 * are dropped.
		 */
		private String ts(long msecValue) {
			SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
			return sdf.format(msecValue);
		}
	}

	void onWifiStateEnabled() {
		mNetHistory.flush();
	}

	/**
	 * mCredAvailable is otherwise refreshed only at construction and after successful
	 * provisioning.
	 */
	void onAccountChange() {
		// re-calculate mCredAvailable
		mCredAvailable = AccountUtil.areCredentialsSet(mContext);
	}

	/**
	 * Runs under the same monitor as updateCurrentNetworkStatus, so the cellular-change flag
	 * cannot be set between being read and cleared. The unsuspend interval defaults to the
	 * resource value in seconds; an active profile replaces it with its blacklist period, also in
	 * seconds.
	 */
	int onUpdateScanList(List<WiFiNetwork> networks, ISMCPreferenceProfile smcPreferenceProfile, boolean userInitiated) {
		synchronized (this) {
			mPreferenceProfile = smcPreferenceProfile;
			long unsuspendInterval = mContext.getResources().getInteger(R.integer.autoconnect_user_suspend_interval) * 1000;

			if (mPreferenceProfile != null) {
				unsuspendInterval = mPreferenceProfile.getBlackListPeriod() * 1000;
				if (mPreferenceProfile.getIsMotionTrackingEnabled()) {
					ActivityDetectionUtil.isMoving();
				}
			}
			mNetHistory.onScanResultAvailable(networks, unsuspendInterval, mIsCellularNetworkChanged);
			// Cleared right after use, so one cellular change unsuspends low-QoE networks in one
			// scan only.
			mIsCellularNetworkChanged = false;

			WiFiNetwork autoConnectCandidate = getAutoConnectableNetwork(networks, userInitiated);
			if (autoConnectCandidate == null) {
				// Returns NO_NETWORK_QUALIFY when no candidate was found. Returns
				// GOING_FOR_CONNECTION below once autoconnect was called, even if autoconnect then
				// stopped because it was paused or authorization was rejected.
				mLastScanTs = System.currentTimeMillis();
				return NoConnectReasonConstant.NO_NETWORK_QUALIFY;
			}

			autoconnect(autoConnectCandidate, EnumConnectionMode.AUTO_CONN);
		}

		mLastScanTs = System.currentTimeMillis();
		return NoConnectReasonConstant.GOING_FOR_CONNECTION;
	}

	/**
	 * A null active network always flags a change and resets the stored type to 0; a mobile
	 * network flags one only when its type differs from the stored one. Example: the same type
	 * twice flags once; after a reset to 0, the next mobile network of a non-zero type flags
	 * again. Other active network kinds leave both fields alone.
	 */
	private void updateCurrentNetworkStatus() {
		synchronized (this) {
			SMCNetwork activeNw = mSMCConnectionManager.getActiveNetwork();

			if (activeNw == null) {
				// no active network any more, the low QoE networks are reevaluated
				mIsCellularNetworkChanged = true;
				mCurrentCellularNetwork = 0;
				Log.i(TAG, "Received cellular connectivity change to nothing, will unsuspend the low QoE networks");
				return;
			}

			if (activeNw instanceof SMCMobileNetwork) {
				SMCMobileNetwork lteNw = (SMCMobileNetwork) activeNw;
				if (mCurrentCellularNetwork != lteNw.getMdsNetworkType()) {
					mIsCellularNetworkChanged = true;
					mCurrentCellularNetwork = lteNw.getMdsNetworkType();
					Log.i(TAG, String.format("Received cellular connectivity change to %d, will unsuspend the low QoE networks", mCurrentCellularNetwork));
				}
			}
		}
	}
	
	/**
	 * Returns true when n1 should replace the current best n2. A null or rank 1 or lower n1 never
	 * wins; a higher rank always wins, e.g. 3 over 2. If n2 alone is a known success, the method
	 * falls through to false. Equal signals keep n2, so the earlier network in the list stays
	 * best.
	 */
	private boolean isCandidate(WiFiNetwork n1, WiFiNetwork n2) {
		if (n1 == null) {
			Log.d(TAG, "the network to be compared is null");
			return false;
		} else if (n1.getRank() <= NetworkInfo.SUSPENDED)
			return false;

		/*
		 * if the current best network is not initialized or if we have a higher
		 * ranked network
		 */
		if (n2 == null || n1.getRank() > n2.getRank())
			return true;

		// if we have an equally ranked network and it has a higher priority,
		// use me instead
		else if (n1.getRank() == n2.getRank()) {
			// Ties at equal rank are broken by Themis status. A known success beats any other
			// status. Two known successes, or two in-progress statuses, go to predicted success.
			// Otherwise the lower priority number wins, and then the stronger signal.
			if (n1.getThemisRankingStatus() == WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS || n2.getThemisRankingStatus() == WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS) {
				if (n1.getThemisRankingStatus() == WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS && n2.getThemisRankingStatus() == WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS)
					return compareNetworksForBestPredSuccess(n1, n2);
				// a known-success themis status has a higher chance of being selected
				else if (n1.getThemisRankingStatus() == WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS)
					return true;
			} else {
				if (n1.getThemisRankingStatus() == WiFiNetwork.THEMIS_RANK_IN_PROGRESS && n2.getThemisRankingStatus() == WiFiNetwork.THEMIS_RANK_IN_PROGRESS)
					return compareNetworksForBestPredSuccess(n1, n2);
				if (n1.mNwRec.getPriority() == n2.mNwRec.getPriority())
					return n1.mSignalLevel > n2.mSignalLevel;
				// otherwise pick the higher priority one
				else
					return n1.mNwRec.getPriority() < n2.mNwRec.getPriority();
			}
		}

		return false;
	}

	/*
	 * For equally ranked networks, give preference to the one with the best predicted
	 * success. If both have same predicted success, give
	 * preference by network priority and signal level
	 */
	private boolean compareNetworksForBestPredSuccess(WiFiNetwork n1, WiFiNetwork n2) {
		int predSuccess1 = n1.getBestThemisPredictedSuccess();
		int predSuccess2 = n2.getBestThemisPredictedSuccess();

		if (predSuccess1 == predSuccess2) {
			if (n1.mNwRec.getPriority() == n2.mNwRec.getPriority())
				return n1.mSignalLevel > n2.mSignalLevel;
			return n1.mNwRec.getPriority() < n2.mNwRec.getPriority();
		}

		return predSuccess1 > predSuccess2;
	}

	/**
	 * Each identified network goes through the checks in this order: history eligibility, profile
	 * thresholds, motion, the directory auto-connect flag, and finally ranking and comparison.
	 * Unidentified networks are skipped, and a null list yields null.
	 */
	private WiFiNetwork getAutoConnectableNetwork(List<WiFiNetwork> networks, boolean userInitiated) {

		StringBuffer x = new StringBuffer();
		boolean call = false;
		WiFiNetwork bestNode = null;

		if (networks != null) {
			for (WiFiNetwork node : networks) {
				if (!node.isIpassIdentifiedNetwork()) {
					node.setNoConnectReason(NoConnectReasonConstant.NOT_IPASS_NETWORK);
					continue;
				}
				// Detection is started once per identified network and stopped at the end only
				// when no identified network was seen.
				ActivityDetectionUtil.startDetection(mContext);
				call = true;
				if (mNetHistory.isAutoConnectable(node, userInitiated, x)) {
					if (checkNetworkWRTPreferenceThreshold(node, AppParams.getMinAcSignalLevel())) {
						if (ActivityDetectionUtil.isMoving()) {
							if(node.isMovingNetwork()) {
								// the device and the network are both moving,
								// so proceed to eval
								if (isDirAutoConnectEnabled(node)) {
									mNetHistory.rankNetwork(node);
									if (isCandidate(node, bestNode)) {
										bestNode = node;
									}
								} else {
									node.setNoConnectReason(NoConnectReasonConstant.DIR_AUTO_CONNECT_DISABLE);
								}
							} else {
								Log.i(TAG, "Device is moving but network is not moving with device");
								node.setNoConnectReason(NoConnectReasonConstant.USER_MOVING);
							}
						} else {
							// device is NOT moving, proceed to eval
							if (isDirAutoConnectEnabled(node)) {
								mNetHistory.rankNetwork(node);
								if (isCandidate(node, bestNode)) {
									bestNode = node;
								}
							} else {
								node.setNoConnectReason(NoConnectReasonConstant.DIR_AUTO_CONNECT_DISABLE);
							}
						}
					}
				} else {
					node.setNoConnectReason(NoConnectReasonConstant.SUSPENDED_NETWORK);
				}

			}
		}

		// The collected status line is logged only when no network was chosen.
		if (bestNode == null) {
			String s = x.toString();
			if (!StringUtil.isNullOrEmpty(s)) {
				Log.i(TAG, String.format("AutoConnect status :%s",s));
			}
		}

		if (!call) {
			ActivityDetectionUtil.stopDetection(mContext);
		}
		return bestNode;
	}

	/**
	 * Returns silently while paused or when authorization was rejected. The QoE flag uses the
	 * profile stored by onUpdateScanList, whereas the threshold checks read the manager's active
	 * profile.
	 */
	private void autoconnect(WiFiNetwork bestNode, EnumConnectionMode mode) {

		if (!mProceedAutoconnect) {
			Log.d(TAG, "not AutoConnecting (paused)");
			return;
		}

		if (AuthorizationManager.getInstance(mContext).getAuthorizationResult() == AuthorizationManager.AuthorizationResult.Rejected) {
			Log.d(TAG, "authorization failed, not AutoConnecting");
			return;
		}

		Log.i(TAG, String.format("initiating AutoConnect to %s rank=%d", bestNode, bestNode.getRank()));

		if(mPreferenceProfile != null && mPreferenceProfile.getIsQoECheckWiFi())
			bestNode.setManagedQoEFlag(true);
		mSMCConnectionManager.checkEnvironmentAndProceedConnection(mode, bestNode);
	}

	/**
	 * Fails only when historic latency is at or above its threshold and download or upload is at
	 * or below its own. Example: thresholds 100/5/1 and history 150/10/0.5 fail on upload; latency
	 * 90 passes whatever the speeds. A missing QoE or parameter set passes.
	 */
	private boolean checkHistoricQoE(ISMCPreferenceProfile preferenceProfile, WiFiNetwork network) {
		boolean retCode = true;
		SMCQoEParams smcQoEParams = preferenceProfile.getQoEWiFiParam();
		QoE smcQoE = network.getThemisQoE();
		if (smcQoE != null && smcQoEParams != null) {
			if (smcQoE.getLatency() >= smcQoEParams.getLatencyThreshold()
					&& (smcQoE.getDownloadSpeed() <= smcQoEParams.getDownloadSpeedThreshold() | smcQoE.getUploadSpeed() <= smcQoEParams.getUploadSpeedThreshold())) {
				Log.i(TAG, String.format("Historic QoE check failed because required latency= %d, downloadRate=%d, uploadRate=%d  is better quality than historic latency= %d, downloadRate=%d, uploadRate=%d of network= %s", smcQoEParams.getLatencyThreshold(),
						smcQoEParams.getDownloadSpeedThreshold(), smcQoEParams.getUploadSpeedThreshold(), smcQoE.getLatency(), smcQoE.getDownloadSpeed(), smcQoE.getUploadSpeed(), network.getSSID()));
				retCode = false;
				network.setNoConnectReason(NoConnectReasonConstant.QOE_BELOW_THRESHOLD);
			}
		}
		return retCode;
	}

	/**
	 * Checks run in this order: connect RSSI, then minimum predicted success (skipped when the
	 * Themis networks response is empty), then historic QoE if enabled. A manager with no active
	 * profile passes every network. With no manager, only minAcSignalLevel applies and no reason
	 * is set. An SMCException rejects the network.
	 */
	private boolean checkNetworkWRTPreferenceThreshold(WiFiNetwork node, int minAcSignalLevel) {

		ISMCPreferenceProfileManager smcPreferenceProfileManager;
		ISMCPreferenceProfile smcPreferenceProfile;

		try {
			smcPreferenceProfileManager = SolleVel.getSMCPreferenceProfileManager();
			if (smcPreferenceProfileManager != null) {
				smcPreferenceProfile = smcPreferenceProfileManager.getActive();
				if (smcPreferenceProfile != null) {
					// Check if the current network has the minimum required
					// connect RSSI
					if (node.getSignalLevel() < smcPreferenceProfile.getDefaultConnectRSSIThreshold()) {
						Log.i(TAG, String.format("Network signal level =%d is lower than minimum connect signal level", node.getSignalLevel()));
						node.setNoConnectReason(NoConnectReasonConstant.LOW_RSSI);
						return false;
					}

					// Check if the current network has the minimum required
					// connect ranking
					if (!node.hasEmptyThemisNetworksResponse() && smcPreferenceProfile.getMinConnectRanking() > node.getBestThemisPredictedSuccess()) {
						Log.w(TAG, String.format("For current network predicted success =%d is lower than minimum connect ranking", node.getBestThemisPredictedSuccess()));
						node.setNoConnectReason(NoConnectReasonConstant.PS_BELLOW_MINCONNECT);
						return false;
					}

					if (smcPreferenceProfile.getIsQoECheckWiFi()) {
						if (!checkHistoricQoE(smcPreferenceProfile, node)) {
							return false;
						}
					}

				}
			} else {
				// smcPreferenceProfileManager is null, hence following only
				// minimum signal level
				if (node.getSignalLevel() < minAcSignalLevel) {
					Log.i(TAG, String.format("Network signal level =%d is lower than minimum connect signal level of %d", node.getSignalLevel(), minAcSignalLevel));
					return false;
				}
			}
		} catch (SMCException smcEx) {
			Log.e(TAG, "Exception occurred: ", smcEx.toString());
			return false;
		}
		return true;
	}

	/*
	 * Tracks cellular connectivity changes reported by the OS, so that networks
	 * suspended because of lower QoE than cellular can be reconsidered
	 */
	private class ConnectivityChangeReceiver extends OMEventReceiver<OMConnectivityEvent> {
		@Override
		public void onEvent(OMConnectivityEvent event) {
			// Handling only change in mobile network type or change to something else
			if (event != null && event.getSource() == OMConnectivityEvent.EventSource.OS && NetworkUtil.isMobileType(event.getNetworkType())) {
				updateCurrentNetworkStatus();
			}
		}
	}

	private class RecordConnectionReceiver extends OMEventReceiver<OMRecordConnectionEvent> {
		@Override
		public void onEvent(OMRecordConnectionEvent RecordConnectionEvent) {
			// Events are forwarded straight into the history, so ranks change between scans and
			// are read at the next rankNetwork.
			recordConnectionEvent(RecordConnectionEvent.getNetwork(), RecordConnectionEvent.getAction(), RecordConnectionEvent.getExtra());
		}
	}

	private void recordConnectionEvent(WiFiNetwork network, ConnectionManagerSM.Action action, Object extra) {
		mNetHistory.recordConnectionEvent(network, action, extra);
	}

	/**
	 * short "t"/"f" form of a boolean for the status log
	 */
	private String getShortChar(boolean boolVal) {
		return boolVal == true ? "t" : "f";
	}

	@Override
	public String toString() {

		StringBuffer ups = new StringBuffer(mNetHistory.toString());
		ups.append(String.format("mScreenOnForcedAutoConnect=%s\n", mScreenOnForcedAutoConnect));
		return ups.toString();
	}

	/**
	 * print AutoConnect status
	 */
	private void printAutoConnectStatus() {

		// Reading the config may throw; the error is logged and construction or suspension
		// continues.
		try {
			// Log current auto connect state
			boolean ac = Config.getInstance(mContext).isAutoConnect();
			Log.i(TAG, String.format("AutoConnect = %s", (ac ? "enabled" : "disabled")));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * The tracker is always told first. Only a screen-on event recomputes the forced flag;
	 * screen-off leaves it as it was. Example: with a 60000 ms limit and the last scan 90000 ms
	 * ago, the flag becomes true.
	 */
	void onScreenStateChanged(boolean screenOn) {
		mScreenTracker.onScreenStateChanged(screenOn);

		if (screenOn) {
			// if we have exceeded the max interscan interval, then we may need
			// to start a scan
			mScreenOnForcedAutoConnect = (System.currentTimeMillis() - mLastScanTs) > mMaxInterScanInterval;
			Log.i(TAG, "ScreenOnForcedAutoConnect: ", (mScreenOnForcedAutoConnect ? "enabled" : "disabled"));
		}
	}

	/**
	 * Only autoconnect reads this flag, so scans keep updating the history and ranking networks
	 * while paused. The log line appears only when auto-connect is enabled in Config.
	 */
	protected void pauseAutoConnect() {
		if (Config.getInstance(mContext).isAutoConnect()) {
			Log.i(TAG, "AutoConnect Paused.");
		}
		mProceedAutoconnect = false;
	}

	/**
	 * Takes effect at the next scan that picks a candidate; no connection is started here.
	 */
	protected void resumeAutoConnect() {
		if (Config.getInstance(mContext).isAutoConnect()) {
			Log.i(TAG, "AutoConnect Resumed.");
		}
		mProceedAutoconnect = true;
	}
}
