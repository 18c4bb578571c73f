/*
 * Keeps the list of visible Wi-Fi networks (plus an MDS entry) current and broadcasts it to the
 * rest of the app, driven by events from the event center. Receivers wrap incoming events into
 * private event classes and pass them to postEvent, and onEvent dispatches them to handlers that
 * lock this instance while they change three collections: mNetworkColxn for display,
 * mOMNetworksColxn per access point, and mFilteredNetworksColxn for hidden networks. Each scan is
 * merged into those collections, sorted, handed to the ThemisHandler and reported as an
 * OMAvailableNetworksEvent; Themis responses then set per-SSID rankings and trigger a re-sort.
 * Provisioning, ACA, debug-mode and ranking changes clear the collections and rebuild them from
 * the current scan result. The ThemisHandler and the second group of receivers exist only outside
 * the suspended state, so every use of mThemisHandler is null-checked.
 */
package com.sollevel.networksvc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.sollevel.aca.OMAcaStateChangeEvent;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.mds.MdsUtil;
import com.sollevel.conn.wlan.OMWifiInfo;
import com.sollevel.conn.wlan.OMWifiManager;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiUtil;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwListStore;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.RecentConnectionRecord;
import com.sollevel.database.RecentConnectionHelper;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMConnectionEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMMinThemisRankingChangedEvent;
import com.sollevel.events.OMPreferenceCheckedEvent;
import com.sollevel.events.OMPreferredNetworkEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMRecentConnectionHistoryEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMWiFiNetworkExclusiveChangeEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanRequestEvent;
import com.sollevel.events.wifi.OMWiFiRssiEvent;
import com.sollevel.events.wifi.OMWiFiScanResultEvent;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.jsonlog.network.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.receiver.ProvisionReceiver;
import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisHandler;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Maintains the network collection for the UI and the network
 * characterization for the connection managers.
 * 
 */

public final class NetworkService extends iPassHandlerThread implements ProvisionReceiver.Callback
{
	private static final String TAG = "OM.NetworkService";
	/**
	 * Context given to the first getInstance call; every directory, preference and
	 * connection-manager lookup in this class uses it.
	 */
	private Context sContext;
	/**
	 * Number of bars used when mapping a scan RSSI to the UI signal level, so the stored UI level
	 * falls in 0 to 3.
	 */
	private static final int UI_SIGNAL_LEVELS = 4;
	/**
	 * Singleton instance created lazily by getInstance.
	 */
	private static NetworkService mInstance;

	private NetworkCollection mNetworkColxn;
	private NetworkSorter mNetworkSorter;

	private boolean mInitialized;
	/**
	 * Duration argument passed to getClientHistory when checking GIS and DS networks for recent
	 * failures in isBlackListed.
	 */
	private final static int TEMP_BLACKLIST_DURATION = 1;
	/**
	 * Duration argument passed to getClientHistory for FHIS2 networks in isBlackListed.
	 */
	private final static int TEMP_BLACKLIST_DURATION_FHIS = 8;
	/**
	 * Set while the Wi-Fi radio is disabled, so scan results that still arrive are dropped by
	 * onHandleScanResult instead of refilling the emptied list.
	 */
	private boolean mIgnoreScanResult = false;
	/**
	 * True while the app is in the suspended activation state; it blocks creation of the
	 * ThemisHandler and is passed on when directory records are loaded.
	 */
	private boolean mIsSuspendState = false;
    /**
     * Records that the ThemisHandler and the activated-only receivers were set up; onResumeState
     * clears it so the next successful provision sets them up again.
     */
    private boolean mIsNetworkCharaInit = false;
	
	/**
	 * Null while suspended or before the first successful provisioning when the service starts
	 * suspended.
	 */
	private ThemisHandler mThemisHandler;
    
	private ProvisionReceiver mProvisionReceiver;
	/**
	 * Frequency lookup strategy chosen on each RECEIVED_IP event; recordWifiDetails relies on it
	 * being set first.
	 */
	private OnIPAcquired mOnIpAcquired;
	/**
	 * Combined with OR on every scan, so it turns true once any scan lists a preferred network,
	 * and this class never sets it back to false.
	 */
	private boolean mIsPreferredNetworkInScanList;
	/**
	 * Holds one OMNetwork per distinct SSID plus the extra access points of repeated SSIDs; it
	 * supplies BSSID lists, frequencies and Themis ranking status.
	 */
	private OMNetworkCollection mOMNetworksColxn;
	/**
	 * Networks that filterNetwork hid; getNetwork(ssid, security) skips directory loading for any
	 * network already stored here.
	 */
	private FilteredNetworkCollection mFilteredNetworksColxn;
	private boolean mFhisDebugModeON;
	private boolean mDSDebugModeON;
	/**
	 * Set when the FHIS debug preference is switched off; getNetwork clears the network list cache
	 * once and resets it.
	 */
	private boolean mFhisDebugModeEventOFF;
	private FhisDebugModeStatusReceiver mFhisDebugModeStatusReceiver;
	private ACAStateChangeReceiver mACAStateChangeReceiver;
	private ThemisFindAPsResponseReceiver mThemisFindAPsResponseReceiver;
	private OMMinThemisRankingChangedReceiver mMinThemisRankingChangedReceiver;
	/**
	 * Builds the collections and receivers, reads the debug flags and the activation state, then
	 * calls initialize, which starts the handler thread and subscribes to events, so the instance
	 * is live as soon as it is constructed.
	 */
	private NetworkService(Context context)
	{
		super(TAG);
		super.setEventLoggingEnabled(false);
		this.sContext = context;

		mInitialized = false;
		mNetworkColxn = new NetworkCollection();
		mNetworkSorter = new NetworkSorter();
        mFilteredNetworksColxn = new FilteredNetworkCollection();
        mOMNetworksColxn = new OMNetworkCollection();
		mFhisDebugModeON = ApplicationPrefs.getInstance(context).isFhisDebugModeON();
		mDSDebugModeON = ApplicationPrefs.getInstance(context).isDSDebugModeON();
		mFhisDebugModeStatusReceiver = new FhisDebugModeStatusReceiver();
		mACAStateChangeReceiver = new ACAStateChangeReceiver();
		mThemisFindAPsResponseReceiver = new ThemisFindAPsResponseReceiver();
		mMinThemisRankingChangedReceiver = new OMMinThemisRankingChangedReceiver();
		// 3 is the suspended activation state
		if (ApplicationPrefs.getInstance(sContext).getAppActivatedState() == 3)
		{
			mIsSuspendState = true;
		}
		initialize();
	}

	/**
	 * Only the context from the first call is kept; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static synchronized NetworkService getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new NetworkService(context);
		}
		return mInstance;
	}

	/**
	 * Subscribes the receivers that are needed in every activation state; each one creates a new
	 * receiver object, so calling this twice would subscribe duplicates.
	 */
	private void registerEvents()
	{
		EventCenter eventCenter = EventCenter.getInstance();

		eventCenter.subscribe(OMWiFiScanResultEvent.class, new WiFiScanResultReceiver());
		eventCenter.subscribe(OMConnectionEvent.class, new ConnectionManagerEventReceiver());
		eventCenter.subscribe(OMPreferredNetworkEvent.class, new PreferredWifiNetworkChangeReceiver());
		eventCenter.subscribe(OMRecentConnectionHistoryEvent.class, new RecentConnectionHistoryReceiver());
		eventCenter.subscribe(OMWiFiRssiEvent.class, new WiFiRSSIReceiver());
		eventCenter.subscribe(OMWiFiStateChangeEvent.class, new WiFiRadioEventReceiver());
		eventCenter.subscribe(OMWiFiNetworkExclusiveChangeEvent.class, new WiFiNetworkExclusiveChangeReceiver());
		Log.i(TAG, "registered for events - success");
	}
	
	/**
	 * Subscribes the receivers tied to network characterization; they are held in fields so
	 * unregisterEventsOnActivated can remove the same objects on suspension.
	 */
	private void registerEventsOnActivated()
	{
		EventCenter eventCenter = EventCenter.getInstance();
		eventCenter.subscribe(OMPreferenceCheckedEvent.class, mFhisDebugModeStatusReceiver);
		eventCenter.subscribe(OMAcaStateChangeEvent.class, mACAStateChangeReceiver);
		eventCenter.subscribe(OMThemisFindAPResponseEvent.class, mThemisFindAPsResponseReceiver);
		eventCenter.subscribe(OMMinThemisRankingChangedEvent.class, mMinThemisRankingChangedReceiver);
	}

	private void unregisterEventsOnActivated()
	{
		EventCenter eventCenter = EventCenter.getInstance();
		eventCenter.unsubscribe( mFhisDebugModeStatusReceiver);
		eventCenter.unsubscribe( mACAStateChangeReceiver);
		eventCenter.unsubscribe( mThemisFindAPsResponseReceiver);
		eventCenter.unsubscribe( mMinThemisRankingChangedReceiver);
	}

	/**
	 * Guarded by mInitialized so the thread is started and events subscribed once; when the app is
	 * suspended, the Themis setup is deferred to onProvisionCallback.
	 */
	private void initialize()
	{
		if (!mInitialized)
		{
			super.start();
			if (!mIsNetworkCharaInit && !mIsSuspendState)
			{
				mThemisHandler = new ThemisHandler(sContext);
				registerEventsOnActivated();
				mIsNetworkCharaInit = true ;
			}
			registerEvents();
			mInitialized = true;
			mProvisionReceiver = new ProvisionReceiver();
			mProvisionReceiver.register(this);
		}
	}
	
    /**
     * Does nothing when no ThemisHandler exists, that is, while suspended.
     */
    public void updateThemisResponseFromCache(WiFiNetwork network)
    {
        
        if (mThemisHandler != null)
        {
            mThemisHandler.updateThemisResponseFromCache(network);
        }

    }

	/**
	 * Releases the ThemisHandler and removes the activated-only receivers, so Themis results and
	 * debug, ACA and ranking events stop affecting the network list until the service is set up
	 * again.
	 */
	public synchronized void onSuspendState()
	{
		if (mThemisHandler != null)
		{
			mThemisHandler.uninitialize();
			mThemisHandler = null;
		}
		unregisterEventsOnActivated();
		mIsSuspendState = true;
		Log.d(TAG, "Suspend NetworkService");
	}

	/**
	 * Only resets the flags; the ThemisHandler and receivers come back on the next successful
	 * provision callback, which checks both flags.
	 */
	public synchronized void onResumeState()
	{
		mIsNetworkCharaInit = false;
		mIsSuspendState = false;
		Log.d(TAG, "Resumed NetworkService");
	}

	/**
	 * Stops the handler thread only when it is running, but always unregisters the provision
	 * receiver, which initialize creates.
	 */
	public void unintialize()
	{
		if (mInitialized)
		{
			super.shutdown();
			mInitialized = false;
		}
		mProvisionReceiver.unregister();
	}

	/**
	 * Broadcasts the result of getNetworkCollection, the clone() of the collection, rather than
	 * the mNetworkColxn field itself, together with the reason for the update.
	 */
	private void reportNetworks(OMAvailableNetworksEvent.EnumUpdateType updateType)
	{
		OMAvailableNetworksEvent event = new OMAvailableNetworksEvent(getNetworkCollection(), updateType);
		EventCenter.getInstance().broadcast(event);
	}

	public NetworkCollection getNetworkCollection()
	{
		return mNetworkColxn.clone();
	}

	/**
	 * Returns the field itself, so callers can observe changes made later by the handler thread.
	 */
	public NetworkCollection getNetworkCollectionOriginal()
	{
		return mNetworkColxn;
	}

	/**
	 * @return the networkCount
	 */
	public int getNetworkCount()
	{
        if (mNetworkColxn == null)
        {
            return 0;
        }
		return mNetworkColxn.getNetworkCount();
	}

	/**
	 * Dispatches received events to their handlers
	 * 
	 * @param event
	 */
	@Override
	protected void onEvent(AbstractEvent event)
	{

		// Routes each internal event type posted by the receivers to its handler; event types not
		// listed here are ignored.
		if (event instanceof ScanCompleteEvent)
		{
			onHandleScanResult((ScanCompleteEvent) event);
		}
		else if (event instanceof WiFiRadioEvent)
		{
			onWifiStateChanged((WiFiRadioEvent) event);
		}
		else if (event instanceof WiFiRssiChangeEvent)
		{
			onWiFiRssiChange((WiFiRssiChangeEvent) event);
		}
		else if (event instanceof ConnectionEvent)
		{
			onConnectionEvent((ConnectionEvent) event);
		}
		else if (event instanceof FhisDebugModeChangeEvent)
		{
			onFhisDebugModeChange((FhisDebugModeChangeEvent) event);
		}
		else if (event instanceof ThemisScanListResponseEvent)
		{
			onThemisScanListResponse((ThemisScanListResponseEvent) event);
		}
		else if (event instanceof DSDebugModeChangeEvent)
		{
			onDSDebugModeChange((DSDebugModeChangeEvent) event);
		}
	}
	
	/**
	 * Rebuilds the whole collection so that every network is reloaded with the FHIS or directory
	 * data matching the new debug setting.
	 */
	private void onFhisDebugModeChange(FhisDebugModeChangeEvent event)
	{
		synchronized (this)
		{
			ProvisionCompleteHelper helper = new ProvisionCompleteHelper(); 
			helper.updateNetworks();
		}
	}

	/**
	 * Same rebuild as the FHIS case, triggered only when the DS debug setting actually changed.
	 */
	private void onDSDebugModeChange(DSDebugModeChangeEvent event)
	{
		synchronized (this)
		{
			ProvisionCompleteHelper helper = new ProvisionCompleteHelper();
			helper.updateNetworks();
		}
	}
	
	private void onHandleScanResult(ScanCompleteEvent event)
	{
		synchronized (this)
		{
			// Set while Wi-Fi is disabled; the list was already cleared and reported, so late scan
			// results are dropped.
			if (mIgnoreScanResult)
			{
				return;
			}
			List<ScanResult> scannedNetworks = event.getScannedNetworks();
			updateOMNetworkList(scannedNetworks);
		}
	}

	/**
	 * Keeps the display list in step with connection progress: Wi-Fi events update the active
	 * network, and MDS events add or remove the MDS entry. Every non-null event is then forwarded
	 * as a progress event and followed by a network report, whatever the network type.
	 */
	private void onConnectionEvent(ConnectionEvent event)
	{
		if (event == null)
		{
			Log.e(TAG, "encountered null connection progress event argument");
			return;
		}
		synchronized (this)
		{
			BaseNetwork baseNetwork = event.mNetwork;
			
			if (baseNetwork instanceof WiFiNetwork)
			{
				updateActiveNetwork(event);
				// A walled connection triggers Themis post-processing of all known access points.
				if (event.mConnectionStatus == EnumConnectionStatus.CONNECTED_WALLED
				        && mThemisHandler != null)
				{
					mThemisHandler.postProcessNetworks(mOMNetworksColxn.getAllOMNetworks());
				}
			}
			else if (baseNetwork instanceof MdsNetwork)
			{
				if (event.mConnectionStatus == EnumConnectionStatus.DISCONNECTED)
				{
					mNetworkColxn.removeMdsNetwork();
					Log.i(TAG, "DISCONNECTED - removed MDS network");
				}
				else if (event.mConnectionStatus == EnumConnectionStatus.CONNECTED)
				{
					// The MDS network is added only when a ThemisHandler exists, so in the
					// suspended state a CONNECTED event leaves the list without it.
					if (mThemisHandler != null)
					{
					MdsNetwork mdsConnectedNetwork = (MdsNetwork) baseNetwork;
					mNetworkColxn.add(mdsConnectedNetwork);
					Log.i(TAG, "CONNECTED - added MDS network");
					mThemisHandler.postProcessNetworks(mOMNetworksColxn.getAllOMNetworks());
					}
				}
			}
			broadcastConnectionProgress(event);
			reportNetworks(OMAvailableNetworksEvent.EnumUpdateType.ConnectionStatusUpdate);

		}
	}

	/**
	 * Not synchronized; it clears the collections from the handler thread that also runs the
	 * locked handlers.
	 */
	private void onWifiStateChanged(WiFiRadioEvent event)
	{
		int newWiFiState = event.getRadioState();
		Log.i(TAG, String.format("Wi-Fi status changed: %s", OMWifiManager.getHumanReadableWifiState(newWiFiState)));
		// when Wi-Fi is turned off the whole network list is dropped and
		// scan results are ignored until Wi-Fi is back
		if (newWiFiState == WifiManager.WIFI_STATE_DISABLED)
		{
			Log.i(TAG, "WIFI disabled - removing all networks from list");
			clearAllNetworks();
			mIgnoreScanResult = true;
			// Reported as ScanCompleted so listeners refresh to the now empty list.
			reportNetworks(OMAvailableNetworksEvent.EnumUpdateType.ScanCompleted);
		}
		else
		{
			// Any state other than disabled, including enabling, allows scan results again.
			mIgnoreScanResult = false;
		}
	}

	/**
	 * Updates only the active network's RSSI; no report is broadcast, so listeners see the new
	 * value on the next update.
	 */
	private void onWiFiRssiChange(WiFiRssiChangeEvent event)
	{
		mNetworkColxn.updateRssiForActiveNetwork(event.getRssi());
	}
	
	/**
	 * Applies a batch Themis response. Success requires HTTP 200 and a non-empty list; anything
	 * else goes to the failure path, which ranks the requested networks from cached data. For
	 * example, a 200 response that arrives after the list was emptied takes the failure path over
	 * an empty collection and changes nothing.
	 */
	private void onThemisScanListResponse(ThemisScanListResponseEvent event)
	{
		if (event != null)
		{
			if (event.getResponseCode() == HttpURLConnection.HTTP_OK && this.mNetworkColxn.getNetworkCount() > 0)
			{
				Log.d(TAG, "onThemisScanListResponse for networks Success");
				updateNetworksFromThemisSuccesResponse(sContext, event.getScanListResponse());
			}
			else
			{
				// Recharacterize the requested networks on failure
				updateNetworksFromThemisFailedResponse(event.getNetworkRequestList());
			}

			// Sorting and reporting happen only when networks exist, so an empty list produces no
			// AssessmentUpdate.
			if (this.mNetworkColxn.getNetworkCount() > 0)
			{
				mNetworkSorter.sortNetworks(this.mNetworkColxn.getAllNetworks());
				reportNetworks(OMAvailableNetworksEvent.EnumUpdateType.AssessmentUpdate);
			}
		}
	}
	

	/**
	 * Returns the first non-null network whose stripped BSSID equals the given one ignoring case.
	 * Any exception, such as a null BSSID reaching compareToIgnoreCase, is logged and results in
	 * null.
	 */
	private WiFiNetwork findMatchingWiFiNetwork(ArrayList<WiFiNetwork> collection, String searchBSSID)
	{
		try
		{
			for (WiFiNetwork wiFiNetwork : collection)
			{
				if (wiFiNetwork != null)
				{
					if (wiFiNetwork.mStrippedBssid.compareToIgnoreCase(searchBSSID) == 0)
					{
						return wiFiNetwork;
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception:", e.getMessage());
		}
		return null;
	}

	/**
	 * check if ssid matches any of the networks in the networks collection
	 * 
	 * @param apRequestCollection
	 *            - all the networks for which themis response was requested
	 * @param ssid
	 * @return - true if themis response was requested for given ssid, else
	 *         false.
	 */
	private boolean isMatchFound(ArrayList<ThemisAPRequest> apRequestCollection, String ssid)
	{
		try
		{
			for (ThemisAPRequest apRequest : apRequestCollection)
			{
				if (apRequest != null)
				{
					if (apRequest.mSsid.compareToIgnoreCase(ssid) == 0)
					{
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception:", e.getMessage());
		}
		return false;
	}

	/**
	 * Only networks whose SSID was in the failed request are changed. An exception on one network
	 * is logged and ends the loop, leaving later networks unchanged.
	 */
	public void updateNetworksFromThemisFailedResponse(ArrayList<ThemisAPRequest> apRequestCollection)
	{
		Log.i(TAG, "set networks on failed themis response");

		try
		{
			for (WiFiNetwork wifiNetwork : mNetworkColxn.getAllNetworks())
			{
				// If themis response was requested for the same network
				if (wifiNetwork != null && isMatchFound(apRequestCollection, wifiNetwork.mSsid) == true)
				{
					// Load directory information if not loaded yet
					if (wifiNetwork.isDirectoryInformationLoaded() == false)
					{
						loadDirectoryRecord(wifiNetwork);
					}
					// Ranking THEMIS_RANK_KNOWN_FAIL goes to networks whose Themis response is
					// empty and THEMIS_RANK_KNOWN_SUCCESS to the rest; a blacklisted network is
					// forced to THEMIS_RANK_KNOWN_FAIL below, whatever was set here.
					if (wifiNetwork.hasEmptyThemisNetworksResponse() == true)
                    {
                        setThemisRankingStatus(wifiNetwork.mSsid, WiFiNetwork.THEMIS_RANK_KNOWN_FAIL);
                    }
                    else
                    {
                        setThemisRankingStatus(wifiNetwork.mSsid, WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS);   
                    }
					Log.i(TAG, "updateNetworksFromThemisFailedResponse : Setting themis ranking status = ", wifiNetwork.getThemisRankingStatus());

					if (isBlackListed(sContext, wifiNetwork) == true)
					{
						// load personal directory
						loadPersonalDirectory(wifiNetwork);
						wifiNetwork.setThemisRankingStatus(WiFiNetwork.THEMIS_RANK_KNOWN_FAIL);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception:", e.getMessage());
		}
	}

	/**
	 * Returns the first non-null response whose SSID matches ignoring case; if several responses
	 * share an SSID, only the first is applied.
	 */
	private ThemisAPResponse findMatchingAP(ArrayList<ThemisAPResponse> scanListResponse, String searchSSID)
	{
		try
		{
			for (ThemisAPResponse apResponse : scanListResponse)
			{
				if (apResponse != null)
				{
					if (apResponse.mSSID.compareToIgnoreCase(searchSSID) == 0)
					{
						return apResponse;
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception:", e.getMessage());
		}
		return null;
	}

	/**
	 * Applies each matching response to its network and stores it in the Themis cache. Nothing is
	 * changed when mThemisHandler is null, and networks without a matching response keep their
	 * current ranking.
	 */
	private void updateNetworksFromThemisSuccesResponse(Context context, ArrayList<ThemisAPResponse> scanListResponse)
	{
		Log.i(TAG, "recharacterize networks on themis response");

		try
		{
			for (WiFiNetwork wifiNetwork : mNetworkColxn.getAllNetworks())
			{
				if (wifiNetwork != null && mThemisHandler != null)
				{
					ThemisAPResponse apResponse = findMatchingAP(scanListResponse, wifiNetwork.mSsid);

					if (apResponse != null)
					{
						// Load information in case there wasn't any
						if (wifiNetwork.isTempBlacklisted() || wifiNetwork.isDirectoryInformationLoaded() == false)
						{
							loadDirectoryRecord(wifiNetwork);
						}

						// The cache is updated before the response is applied. The ranking is set
						// to THEMIS_RANK_RESPONSE_AVAILABLE and then to THEMIS_RANK_KNOWN_SUCCESS,
						// so THEMIS_RANK_KNOWN_SUCCESS is the stored value unless the blacklist
						// check raises it to THEMIS_RANK_KNOWN_FAIL.
						mThemisHandler.updateCache(wifiNetwork, apResponse);
						setThemisRankingStatus(wifiNetwork.mSsid, WiFiNetwork.THEMIS_RANK_RESPONSE_AVAILABLE);
						wifiNetwork.setThemisMinSignalLevel(apResponse.mMinSignalStrength);
						wifiNetwork.setThemisNetworksResponse(context, apResponse);
						setThemisRankingStatus(wifiNetwork.mSsid, WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS);
						Log.i(TAG, "updateNetworksFromThemisSuccesResponse : Setting themis ranking status = ", wifiNetwork.getThemisRankingStatus());

						if (isBlackListed(sContext, wifiNetwork) == true)
						{
							// load personal directory
							loadPersonalDirectory(wifiNetwork);
							wifiNetwork.setThemisRankingStatus(WiFiNetwork.THEMIS_RANK_KNOWN_FAIL);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Exception:", e.getMessage());
		}
	}

	/**
	 * Reports whether recent connection history for this SSID and its known BSSIDs holds a record
	 * with one of the listed status codes. GIS and DS networks use the short history window and
	 * four codes; FHIS2 networks use the longer window and five codes. Other access types return
	 * false without querying the history.
	 */
	public boolean isBlackListed(Context context, WiFiNetwork network)
	{
		// The BSSIDs come from mOMNetworksColxn, so they reflect the access points seen in the
		// latest scan for this SSID.
		List<String> bssidStrings = getAssociatedBSSIDs(network.mSsid);
		
		if (network.getAccessType() == EnumAuthenticationMethod.GIS || (network.getAccessType() == EnumAuthenticationMethod.DS))
		{
			RecentConnectionHelper recentConnectionHelper = RecentConnectionHelper.getInstance(context);

			List<RecentConnectionRecord> arrConnRecords = recentConnectionHelper.getClientHistory(network.getSSID(),
			        bssidStrings, TEMP_BLACKLIST_DURATION, false);

			for (RecentConnectionRecord ConnectionRecord : arrConnRecords)
			{
				int status_code = ConnectionRecord.getConnectionStatusCode();
				if (status_code == Integer.parseInt("17103") ||
				    status_code == Integer.parseInt("17105") ||
				    status_code == Integer.parseInt("17300") ||
				    status_code == Integer.parseInt("18100"))
				{
					// One matching record is enough, whatever the other records say.
					return true;
				}
			}
		} else if (network.getAccessType() == EnumAuthenticationMethod.FHIS2)
			{
			    RecentConnectionHelper recentConnectionHelper = RecentConnectionHelper.getInstance(context);
	
			    List<RecentConnectionRecord> arrConnRecords = recentConnectionHelper.getClientHistory(network.getSSID(),
			            bssidStrings, TEMP_BLACKLIST_DURATION_FHIS, false);
	
			    for (RecentConnectionRecord ConnectionRecord : arrConnRecords)
			    {
			        int status_code = ConnectionRecord.getConnectionStatusCode();
					if (status_code == Integer.parseInt("27100") ||
							status_code == Integer.parseInt("27101") ||
							status_code == Integer.parseInt("27012") ||
							status_code == Integer.parseInt("27013") ||
							status_code == Integer.parseInt("27014")) {
	            return true;
					}
		    }
		}
		return false;
	}

	private boolean isEmptyList(ArrayList<WiFiNetwork> arrNetworks)
	{
		if (arrNetworks == null || arrNetworks.size() <= 0)
			return true;

		return false;
	}

	/**
	 * Ranking is stored per SSID in the OM collection, not on the WiFiNetwork objects, except
	 * where the code calls the network's own setter.
	 */
	public void setThemisRankingStatus(String ssid, int ranking)
	{
	    mOMNetworksColxn.setThemisRankingStatus(ssid, ranking);
	}

	public boolean isThemisRankingStatusKnown(String ssid)
	{
	    return mOMNetworksColxn.isThemisRankingStatusKnown(ssid);
	}

	/**
	 * NOTE: Returns a clone of the the network
	 * 
	 * @param ssid
	 * @return
	 */
	public WiFiNetwork getNetwork(String ssid, String security)
	{
		synchronized (this)
		{

			WiFiNetwork wiFiNetwork = mNetworkColxn.getNetwork(ssid, security);

			if (wiFiNetwork == null)
			{
				Log.i(TAG, "Creating ", ssid);

				// Placeholder with empty BSSID and capabilities and zero signal and frequency;
				// scan data fills it later.
				wiFiNetwork = new WiFiNetwork(ssid, "", "", 0, 0, security);
				
				// A network already filtered is not reloaded or re-added; the unloaded placeholder
				// is cloned and returned.
				if (mFilteredNetworksColxn.getNetwork(ssid, security) == null)
				{  
					if (mFhisDebugModeON == true)
					{
						loadFhisRecord(wiFiNetwork);
					}
					else
					{
						// Clear FHIS cache in case FHIS debug mode OFF event was received
						if (mFhisDebugModeEventOFF == true)
						{
							Log.i(TAG, "Clearing networks cache - Fhis debug mode event OFF");
							IpassNwListStore.getInstance(sContext).clearCache();
							mFhisDebugModeEventOFF = false;
						}

						loadDirectoryRecord(wiFiNetwork);
					}

					if (filterNetwork(wiFiNetwork) != true)
					{
						mNetworkColxn.add(wiFiNetwork);
					}
					else
					{
						mFilteredNetworksColxn.add(wiFiNetwork);
						Log.i(TAG, "***Filtered network:", wiFiNetwork.mSsid);
					}

					// Prefers the instance held by the collection, so the returned clone matches
					// what later lookups find.
					WiFiNetwork retrievedNetwork = mNetworkColxn.getNetwork(ssid, security);
                    if (retrievedNetwork != null)
                    {
                        wiFiNetwork = retrievedNetwork;
                    }  
				}
			}
			return wiFiNetwork.clone();
		}
	}

	/**
	 * Retrieve a cloned copy of the network from the collection.
	 * 
	 * @param ssid
	 * @return
	 */
	public WiFiNetwork fetchNetwork(String ssid, String security)
	{
		synchronized (this)
		{
			WiFiNetwork wiFiNetwork = null;
			try
			{
				wiFiNetwork = mNetworkColxn.getNetwork(ssid, security);
				if (wiFiNetwork == null)
				{
					wiFiNetwork = getActiveNetwork();
					if ((wiFiNetwork != null) && (ssid.compareTo(wiFiNetwork.mSsid) == 0)
					        && (security.compareTo(wiFiNetwork.mSecurity) == 0))
					{
						// the network has not been added into the network list
						// yet, but returns the active
						wiFiNetwork = wiFiNetwork.clone();
					}
					else
					{
						// the network cannot be found, do nothing
						// all users of the method will check null anyway.
						wiFiNetwork = null;
					}
				}
				else
				{
					wiFiNetwork = wiFiNetwork.clone();
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "error while fetching network: ", e.getMessage());
			}
			return wiFiNetwork;
		}
	}

	/**
	 * Returns the network based on the ssid provided.
	 * 
	 * @param: ssid
	 * @return
	 */
	public WiFiNetwork getNetwork(String ssid)
	{
		if (StringUtil.isNullOrEmpty(ssid) == true)
		{
			return null;
		}

		synchronized (this)
		{
			WiFiNetwork wiFiNetwork = null;
			try
			{
				wiFiNetwork = mNetworkColxn.getNetwork(ssid);
				if (wiFiNetwork == null)
				{
					wiFiNetwork = getActiveNetwork();
					if ((wiFiNetwork != null) && (ssid.compareTo(wiFiNetwork.getSSID()) == 0))
					{
						// the network has not been added into the network list
						// yet, but returns the active
						wiFiNetwork = wiFiNetwork.clone();
					}
					else
					{
						// the network cannot be found, do nothing
						// all users of the method will check null anyway.
						wiFiNetwork = null;
					}
				}
				else
				{
					wiFiNetwork = wiFiNetwork.clone();
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "error while fetching network: ", e.getMessage());
			}
			return wiFiNetwork;

		}
	}
	
	/**
	 * Return frequency of 1st found bssid in the specified bssid group
	 * @param ssid
	 * @param bssidGroup
	 * @return
	 */
	public double getFrequencyValue(String ssid, String bssidGroup)
    {
		return mOMNetworksColxn.getFrequencyValue(ssid, bssidGroup);
    }

	/**
	 * Drops the active network info as well as all three collections, so nothing survives in the
	 * display list.
	 */
	private void clearAllNetworks()
	{
		mNetworkColxn.removeActiveNetworkInfo();
		mNetworkColxn.clear();
		mOMNetworksColxn.clear();
		mFilteredNetworksColxn.clear();
	}

	/**
	 * Used when a scan comes back empty. On SDK 23 and above the active network stays in all three
	 * collections, so an empty scan does not remove the connected network from the UI.
	 */
	private void clearNetworks()
	{
		int sdkVersion = DeviceInfo.getAndroidSdkVersion();
		if (sdkVersion >= 23)
		{
			// keep the active network on android 6 or newer
			WiFiNetwork activeWiFi = getActiveNetwork();
			mNetworkColxn.clearExcept(activeWiFi);
			mOMNetworksColxn.clearExcept(activeWiFi);
			mFilteredNetworksColxn.clearExcept(activeWiFi);
		}
		else
		{
			clearAllNetworks();
		}
	}

	/**
	 * Loads the directory record and then the CM policy for the SSID; filterNetwork reads that
	 * policy, so this must run before filtering.
	 */
	private void loadDirectoryRecord(WiFiNetwork wiFiNetwork)
	{
		if (wiFiNetwork != null)
		{
			Log.i(TAG, "loadDirectoryRecord for Network=", wiFiNetwork.mSsid);
			wiFiNetwork.loadDirectoryRecord(sContext, mIsSuspendState);
			wiFiNetwork.setCmPolicy(Config.getInstance(sContext).getCMPolicy(wiFiNetwork.mSsid));
		}
	}

	private void loadPersonalDirectory(WiFiNetwork wiFiNetwork)
	{
		if (wiFiNetwork != null)
		{
			Log.i(TAG, "loadPersonalDirectoryRecord for Network=", wiFiNetwork.mSsid);
			wiFiNetwork.loadPersonalDirectoryRecord(sContext);
		}
	}
	
	/**
	 * Fills FHIS fields in debug mode; unlike loadDirectoryRecord it does not set the CM policy.
	 */
	private void loadFhisRecord(WiFiNetwork wiFiNetwork)
	{
		if (wiFiNetwork != null)
		{
			Log.i(TAG, "loadFhisRecord for Network=", wiFiNetwork.mSsid);
			wiFiNetwork.initFhisNetworkFields(sContext);
		}
	}

	private void loadDSRecord(WiFiNetwork wiFiNetwork)
	{
		if (wiFiNetwork != null)
		{
			Log.i(TAG, "loadDSRecord for Network=", wiFiNetwork.mSsid);
			wiFiNetwork.initDSNetworkFields(sContext);
		}
	}

	/**
	 * Populates mNetworkColxn from the scanResultlist. NOTE: We also work fine if
	 * the scanResultList is empty
	 * 
	 * @param scanResultList
	 */
	private void updateOMNetworkList(List<ScanResult> scanResultList)
	{
		Log.d(TAG, "updating network list - start");
		Log.incrementCounter();

		// Act only if there is something to process
		if (scanResultList == null || scanResultList.size() == 0)
		{
			Log.v(TAG, "received empty scan list");
			// An empty or null scan clears the collections but still reaches the report below.
			clearNetworks();
		}
		else
		{
			WiFiNetwork wiFiNetwork;
			HashMap<String, WiFiNetwork> newNetworks = new HashMap<String, WiFiNetwork>();
			HashMap<String, WiFiNetwork> updatedNetworks = new HashMap<String, WiFiNetwork>();
			ArrayList<OMNetwork> newOMNetworks = new ArrayList<OMNetwork>();
			ArrayList<OMNetwork> updatedOMNetworks = new ArrayList<OMNetwork>();
			List<String> displayedSsids = new ArrayList<String>();
			List<WiFiNetwork> iterationDuplicates = new ArrayList<WiFiNetwork>();
			
            // Existing networks are looked up in this copy rather than in mNetworkColxn, which is
            // cleared and refilled after the loop.
            NetworkCollection cloneNetworkColxn = mNetworkColxn.cloneWithoutBssidInfo();
			for (ScanResult scanResult : scanResultList)
			{
				// Hidden networks with no SSID are skipped entirely.
				if (StringUtil.isNullOrEmpty(scanResult.SSID))
				{
					continue;
				}
				wiFiNetwork = new WiFiNetwork();
				wiFiNetwork.updateFromScanResult(scanResult);

				// If the ssid is new
				if (!displayedSsids.contains(scanResult.SSID) )
				{
			        displayedSsids.add(scanResult.SSID);
					
					// retrieve ssid and security to check if the network existed before.
					WiFiNetwork existingNetwork = cloneNetworkColxn.getNetwork(wiFiNetwork.mSsid,
							wiFiNetwork.mSecurity);
					if (existingNetwork == null)
					{
						newNetworks.put(wiFiNetwork.getSSID(), wiFiNetwork);
						// The network's own BSSID is recorded as its first access point so later
						// duplicates add to the same list.
						wiFiNetwork.addAccessPoint(wiFiNetwork.mBssid, wiFiNetwork.mSignalLevel, wiFiNetwork.mFrequency);
						OMNetwork newOMnetwork = new OMNetwork(wiFiNetwork);
						newOMNetworks.add(newOMnetwork);
						mIsPreferredNetworkInScanList = mIsPreferredNetworkInScanList || (wiFiNetwork.isPreferred());
                        existingNetwork = wiFiNetwork;
					}
					else
					{
					    // Not new Network Update it
						existingNetwork.setSignal(scanResult.level);
						existingNetwork.setFrequency(scanResult.frequency);
						existingNetwork.setBssid(scanResult.BSSID);
	                    existingNetwork.addAccessPoint(existingNetwork.mBssid, existingNetwork.mSignalLevel, existingNetwork.mFrequency);			                     
	                    updatedNetworks.put(existingNetwork.getSSID(), existingNetwork);  
						OMNetwork updatedOMNetwork = new OMNetwork(existingNetwork);
						updatedOMNetworks.add(updatedOMNetwork);
						mIsPreferredNetworkInScanList = mIsPreferredNetworkInScanList || (existingNetwork.isPreferred());
					}
					// Computed from the first entry's signal only; signals of duplicate access
					// points do not change the UI level.
					existingNetwork.setUISignalLevel(calculateSignalLevel(existingNetwork.mSignalLevel, UI_SIGNAL_LEVELS));
				}
				else
	            {
	                // Manage duplicates
	                // those duplicates will be skipped during the normal update process
	                // and must be managed explicitly after it
				    WiFiNetwork baseNetwork = null;
                    // Duplicates attach to whichever map holds the first entry of this SSID; when
                    // neither has it, no access point is added, but the duplicate is still kept
                    // below.
                    if(newNetworks.containsKey(wiFiNetwork.getSSID()))
                    {
                        baseNetwork = newNetworks.get(wiFiNetwork.getSSID());
                    }
                    else
                    {
                        baseNetwork = updatedNetworks.get(wiFiNetwork.getSSID());
                    }
                    
                    if(baseNetwork != null)
                    {
                        baseNetwork.addAccessPoint(wiFiNetwork.mBssid, wiFiNetwork.mSignalLevel, wiFiNetwork.mFrequency);
                    }
                    // Duplicated list
                    // Check if wifi network is already present in OMNetworksColxn
                    WiFiNetwork duplicateNetwork = mOMNetworksColxn.getWiFiNetwork(wiFiNetwork.mSsid, wiFiNetwork.mBssid);
                    if (duplicateNetwork != null)
                    {
                        duplicateNetwork.setSignal(scanResult.level);
                        duplicateNetwork.setFrequency(scanResult.frequency);
                    }
                    else
                    {
                        duplicateNetwork = wiFiNetwork;
                    }
					iterationDuplicates.add(duplicateNetwork);
				}
			}
			// Merge the network collections
			ArrayList<WiFiNetwork> updatedCollection = new ArrayList<WiFiNetwork>();
			updatedCollection.addAll(updatedNetworks.values());
			updatedCollection.addAll(newNetworks.values());

			// sort network collection
			mNetworkSorter.sortNetworks(updatedCollection);

			// clear and add the network
			mNetworkColxn.clear();
			mNetworkColxn.add(updatedCollection);
			mOMNetworksColxn.clear();
			mOMNetworksColxn.add(updatedOMNetworks);
			mOMNetworksColxn.add(newOMNetworks);
			// Added after the OM networks so each repeated access point keeps its own entry for
			// BSSID and frequency lookups.
			mOMNetworksColxn.addWiFiNetworks(iterationDuplicates);
			Log.i(TAG, "Received", mNetworkColxn.toString());
			if (mThemisHandler != null)
			{
				mThemisHandler.postProcessNetworks(mOMNetworksColxn.getAllOMNetworks());
			}
		}

		reportNetworks(OMAvailableNetworksEvent.EnumUpdateType.ScanCompleted);
		
	}
	
	/**
	 * Returns true when the network must be hidden: for a null network, for a CM policy marked
	 * do-not-show, or for an 802.1X record that does not come from the directory or is exclusive.
	 * A network without a directory record is never hidden.
	 */
	private boolean filterNetwork(WiFiNetwork wiFiNetwork)
	{
		if (wiFiNetwork == null)
			return true;

		// Filter DONOSHOW networks
		if (wiFiNetwork.getCmPolicy() != null && wiFiNetwork.getCmPolicy().getDoNoShow() == true)
			return true;
		
		if (wiFiNetwork.mNwRec == null)
			return false;

		// Hide 802.1x networks that are not from the directory or are exclusive
		if(wiFiNetwork.mNwRec.is8021X() == true)
		{
			if(wiFiNetwork.mNwRec.getSource() != IpassNwRecord.Source.DIRECTORY || wiFiNetwork.isExclusive()) 
			{
				Log.d(TAG, String.format("Filtered network: %s(%s-%s)", wiFiNetwork.mSsid, wiFiNetwork.mSecurity, wiFiNetwork.mBssid));
				return true;	
			}
			else
			{
				return false;
			}
		}
		return false;
	}
	
	

	/**
	 * Updates the active network from a connection event
	 * 
	 * @param event
	 */
	private void updateActiveNetwork(ConnectionEvent event)
	{
		WiFiNetwork wiFiNetworkEventArgument = (WiFiNetwork) event.mNetwork;
		EnumConnectionStatus connectionStatus = event.mConnectionStatus;
		OMAccumulator netLog = event.mAccumulator;
		
		Log.d(TAG, String.format("Network=%s Status=%s", wiFiNetworkEventArgument.mSsid, connectionStatus.toString()));

		mNetworkColxn.updateActiveNetwork(event.mConnectionMode, (WiFiNetwork) event.mNetwork, connectionStatus, event.mStatusCode, event.mExtras);

		if (connectionStatus == EnumConnectionStatus.DISCONNECTED)
		{
			// Runs after updateActiveNetwork so the disconnected state is applied before the
			// active info is removed.
			mNetworkColxn.removeActiveNetworkInfo();
		}
		else if (connectionStatus == EnumConnectionStatus.RECEIVED_IP)
		{
			// choose the correct level of API to assess frequency information 
	        if ( DeviceInfo.getAndroidSdkVersion() < 21)
	        {
	        	mOnIpAcquired = new IPAcquired();
	        }
	        else
	        {
				mOnIpAcquired = new IPAcquired_API21();
	        }
			
			// Must follow the strategy choice above, because recordWifiDetails calls
			// mOnIpAcquired.
			recordWifiDetails(wiFiNetworkEventArgument, netLog);
			// An IP on Wi-Fi while MDS is not connected removes any stale MDS entry.
			if (!MdsUtil.isMdsConnected(sContext))
			{
				mNetworkColxn.removeMdsNetwork();
			}
		}
	}

	/**
	 * Adds link speed and frequency to the event's accumulator. Example: link speed 72 and
	 * frequency 2412.0 give "72Mbps" and "2412.0MHz"; without connection info the speed is logged
	 * as just "Mbps", and a frequency of -1 is left out.
	 */
	private void recordWifiDetails(WiFiNetwork wiFiNetMsg, OMAccumulator accumulator)
	{
		ConnectionManagerSM connectionManager = ConnectionManagerSM.getInstance(sContext);
		OMWifiInfo wifiInfo = connectionManager.getWifiConnectionInfo();
		String linkSpeedStr = "";

		if (wifiInfo != null)
		{
			int linkSpeed = wifiInfo.getLinkSpeed();
			linkSpeedStr += linkSpeed;
		}
		accumulator.addLeafAccumulator(new OMLeafAccumulator("linkSpeed", linkSpeedStr + "Mbps"));
		
		double frequency = mOnIpAcquired.getFrequency(wiFiNetMsg);
		if (frequency != -1)
		{
			accumulator.addLeafAccumulator(new OMLeafAccumulator("frequency", String.valueOf((frequency) + "MHz")));
		}
	}

	/**
	 * Calculates the signal level for the given number of levels from the rssi.
	 * @param rssi
	 * @param numLevels
	 * @return
	 */
	public int calculateSignalLevel(int rssi, int numLevels)
	{
		// Returns a level from 0 to numLevels - 1.
		return WifiManager.calculateSignalLevel(rssi,numLevels);
	}

	/**
	 * Active network may be null
	 * 
	 * @return the active WiFiNetwork.
	 */
	public WiFiNetwork getActiveNetwork()
	{
		WiFiNetwork wiFiNetwork = null;
		ActiveNetworkInfo networkInfo = mNetworkColxn.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			wiFiNetwork = networkInfo.getNetwork();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
	            if (wiFiNetwork != null)
	            {
					if (StringUtil.isNullOrEmpty(wiFiNetwork.getSSID()) || wiFiNetwork.getSSID().equals("<unknown ssid>")) {
						if (ContextCompat.checkSelfPermission(sContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
						{
							ConnectionManagerSM connMgr = ConnectionManagerSM.getInstance(sContext);
		
							OMWifiInfo wifiConnectionInfo = connMgr.getWifiConnectionInfo();
							if (wifiConnectionInfo != null)
			                {
			                    String bssid = wifiConnectionInfo.getBssid();
			                    String ssid = wifiConnectionInfo.getSSID();


			                    wiFiNetwork.setBssid(bssid);
			                    wiFiNetwork.setSsid(WiFiNetwork.stripSsidQuotes(ssid));
			                    connMgr.assessNetwork(wiFiNetwork);
							}
			            }
						else
						{
							wiFiNetwork.setSsid("<unknown ssid>");
						}
					}
	            }
			}
			// The returned value is read again from the active info after the adjustment above.
			wiFiNetwork = networkInfo.getNetwork();
		}
		return wiFiNetwork;
	}
	
	public ActiveNetworkInfo getActiveNetworkInfo()
	{
	    return mNetworkColxn.getActiveNetworkInfo();
	}

	public MdsNetwork getMdsNetwork()
	{
		return mNetworkColxn.getMdsNetwork();
	}

	public List<String> getAssociatedBSSIDs(String ssid)
	{
		return mOMNetworksColxn.getAssociatedBSSIDs(ssid);
	}

	@Override
	public void onProvisionCallback(OMProvisionEvent event)
	{
		ProvisionManager.ProvisionOperationState operationState = event.getOperationState();
		ProvisionManager.ProvisionResult result = event.getResult();

		if (operationState == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED)
		{
			if (result == ProvisionManager.ProvisionResult.SUCCESS)
			{
				Log.i(TAG, "provision completed event received, will update network collection");
				ProvisionCompleteHelper helper = new ProvisionCompleteHelper();
				helper.updateNetworks();
				
				if (!mIsNetworkCharaInit && !mIsSuspendState)
				{
					mThemisHandler = new ThemisHandler(sContext);
					registerEventsOnActivated();
					mIsNetworkCharaInit = true;
				}
			}
		}
	}

	/**
	 * Returns false whenever no ThemisHandler exists.
	 */
	public boolean isSsidInCache(String ssid)
	{
        if (mThemisHandler != null)
        {
            return mThemisHandler.isSsidInCache(ssid);
        }
        return false;
	}

	public void deleteAllCachedData()
	{
        if (mThemisHandler != null)
        {
        	Log.i(TAG, "Deleting Themis cached data");
            mThemisHandler.deleteAllCachedData();
        }
    }

	/**
	 * Broadcasts the connection progress on the main thread
	 * 
	 * @param event
	 */
	private void broadcastConnectionProgress(ConnectionEvent event)
	{
		OMConnectionProgressEvent progressEvent = new OMConnectionProgressEvent(event.mConnectionStatus,
		        event.mNetwork, event.mConnectionMode, event.mStatusCode, event.mAccumulator, event.mCurrentSessionId,
                event.mBaseSessionId, event.mExtras);
		EventCenter.getInstance().broadcastOnMainThread(progressEvent);
	}

	public boolean isPreferredNetworkInScanList()
	{
		return mIsPreferredNetworkInScanList;
	}
	
	/**
	 * Retrieve the omnetwork from omnetworks collection
	 * @param ssid
	 * @return
	 */
	public OMNetwork getOMNetwork(String ssid)
	{
		return mOMNetworksColxn.getOMNetwork(ssid);
	}
	
	/**
	 * @return a list of both filtered/unfiltered networks
	 */
	public synchronized List<WiFiNetwork> getAllWiFiNetworks() 
	{
		List<WiFiNetwork> allwifiNetworks = new ArrayList<WiFiNetwork>();

		if (mNetworkColxn != null) 
		{
			ArrayList<WiFiNetwork> unfilteredSu = mNetworkColxn.getAllNetworks();
			if (unfilteredSu != null) 
			{
				allwifiNetworks.addAll(unfilteredSu);
			}
		}

		if (mFilteredNetworksColxn != null)
		{
			ArrayList<WiFiNetwork> filteredOm = mFilteredNetworksColxn.getAllFilteredNetwork();
			if (filteredOm != null)
			{
				allwifiNetworks.addAll(filteredOm);
			}
		}
		return allwifiNetworks;
	}

	/**
	 * Shared rebuild used after provisioning, debug-mode, ACA and ranking changes, so every
	 * network is reloaded with the current configuration.
	 */
	private class ProvisionCompleteHelper
	{

		/**
		 * Empties all three collections and re-runs scan processing on the latest scan result,
		 * then points the active network info at the rebuilt object. Listeners receive a
		 * ScanCompleted report from the scan processing and then a ProvisionCompleted report.
		 */
		void updateNetworks()
		{
			Log.i(TAG, "updating networks after profile/DB update");
			synchronized (NetworkService.this)
			{
				mNetworkColxn.clear();
				mFilteredNetworksColxn.clear();
				mOMNetworksColxn.clear();
                updateOMNetworkList(WifiUtil.getsInstance(sContext).getScanResult());
				ActiveNetworkInfo activeNetworkInfo = mNetworkColxn.getActiveNetworkInfo();
				if (activeNetworkInfo != null)
				{
					updateActiveNetwork(activeNetworkInfo);
				}
				reportNetworks(OMAvailableNetworksEvent.EnumUpdateType.ProvisionCompleted);
			}
			Log.i(TAG, "networks updated after profile/DB update");
		}

		/**
		 * Finds the rebuilt object for the active network, first in the display list by SSID, then
		 * among filtered networks by SSID and security, and otherwise keeps the old object. Its
		 * connection status is copied over so the rebuild does not reset it.
		 */
		private void updateActiveNetwork(ActiveNetworkInfo activeNetworkInfo)
		{
			WiFiNetwork activeNetwork = activeNetworkInfo.getNetwork();
			WiFiNetwork updatedNetwork = mNetworkColxn.getNetwork(activeNetwork.mSsid);
			if (updatedNetwork == null)
			{
				Log.i(TAG, "network not found in scanned collection, looking in filtered list");
				updatedNetwork = mFilteredNetworksColxn.getNetwork(activeNetwork.mSsid, activeNetwork.mSecurity);
			}
			if (updatedNetwork == null)
			{
				Log.e(TAG, "network not found in filtered collection, will use older active network");
				updatedNetwork = activeNetwork;
			}

			// Persist the connection status from the active network
			updatedNetwork.setConnectionStatus(activeNetwork.getConnectionStatus());
			activeNetworkInfo.resetNetwork(updatedNetwork);
			Log.i(TAG, "updated active network information with new configuration");
		}

	}

	/**
	 * Wraps the radio state and posts it, so the state change is handled in onEvent rather than in
	 * the event center callback.
	 */
	private class WiFiRadioEventReceiver extends OMEventReceiver<OMWiFiStateChangeEvent>
	{

		@Override
		public void onEvent(OMWiFiStateChangeEvent omwiFiRadioEvent)
		{
			WiFiRadioEvent wiFiRadioEvent = new WiFiRadioEvent(omwiFiRadioEvent.getCurrentWiFiState());
			postEvent(wiFiRadioEvent);
		}
	}

	private class WiFiRSSIReceiver extends OMEventReceiver<OMWiFiRssiEvent>
	{

		@Override
		public void onEvent(OMWiFiRssiEvent omwiFiRssiEvent)
		{
			WiFiRssiChangeEvent wiFiRssiChangeEvent = new WiFiRssiChangeEvent(omwiFiRssiEvent.getRssi());
			postEvent(wiFiRssiChangeEvent);
		}
	}

	/**
	 * Unlike most receivers here, this changes the network directly in its callback without
	 * posting. A record carrying one of the listed status codes marks the network with the same
	 * SSID as having logged in successfully.
	 */
	private class RecentConnectionHistoryReceiver extends OMEventReceiver<OMRecentConnectionHistoryEvent>
	{
		@Override
		public void onEvent(OMRecentConnectionHistoryEvent omrecentConnectionHistoryEvent)
		{
			if (omrecentConnectionHistoryEvent != null){
				Log.i(TAG, "received recent history event");
				WiFiNetwork updatedNetwork = mNetworkColxn
						.getNetwork(omrecentConnectionHistoryEvent.getConnectionRecord().getSsid());

				if (updatedNetwork != null)
				{
					// if login was successful record that
					int status_code = omrecentConnectionHistoryEvent.getConnectionRecord().getConnectionStatusCode();
					if (status_code == Integer.parseInt("18050") || status_code == Integer.parseInt("17050")
					        || status_code == Integer.parseInt("22000") || status_code == Integer.parseInt("26050") || status_code == Integer.parseInt("27050") || status_code == Integer.parseInt("27051")
					        || status_code == Integer.parseInt("27056"))
					{
						updatedNetwork.OnLoginSuccess();
					}
				}
			}
		}
	}

	private class ConnectionManagerEventReceiver extends OMEventReceiver<OMConnectionEvent>
	{
		@Override
		public void onEvent(OMConnectionEvent omConnectionEvent)
		{
			ConnectionEvent connectionEvent = new ConnectionEvent(omConnectionEvent.getStatus(),
					omConnectionEvent.getNetwork(), omConnectionEvent.getConnectionMode(),
                    omConnectionEvent.getStatusCode(), omConnectionEvent.getAccumulator(),
                    omConnectionEvent.getCurrentSessionId(), omConnectionEvent.getBaseSessionId(),
                    omConnectionEvent.getExtras());
			postEvent(connectionEvent);
		}
	}

	private class WiFiScanResultReceiver extends OMEventReceiver<OMWiFiScanResultEvent>
	{
		@Override
		public void onEvent(OMWiFiScanResultEvent omWifiScanResultEvent)
		{
			List<ScanResult> scanResultList = omWifiScanResultEvent.getNetworkScanList();

			ScanCompleteEvent scanCompleteEvent = new ScanCompleteEvent(scanResultList);
			postEvent(scanCompleteEvent);
		}
	}
	
	/**
	 * Updates the exclusive flag, then requests a scan with argument 0L so the list is rebuilt
	 * under the new setting.
	 */
	private class WiFiNetworkExclusiveChangeReceiver extends OMEventReceiver<OMWiFiNetworkExclusiveChangeEvent>
	{
		@Override
		public void onEvent(OMWiFiNetworkExclusiveChangeEvent event)
		{
			if (event != null)
			{
				String ssid = event.getSsid();
				boolean isExclusiveOn = event.isExclusiveOn();
				Log.d(TAG, "exclusive ssid: ", ssid, ", isExclusiveOn: ", isExclusiveOn);

				WiFiNetwork wiFiNetwork = mNetworkColxn.getNetworkCaseInsensitive(ssid);

				if (wiFiNetwork != null)
				{
					wiFiNetwork.setExclusive(isExclusiveOn);
				}

				// Clear filtered network list
				if (!isExclusiveOn)
				{
					mFilteredNetworksColxn.clear();
				}

				OMActiveWiFiScanRequestEvent scanRequestEvent = new OMActiveWiFiScanRequestEvent(0L);
				EventCenter.getInstance().broadcast(scanRequestEvent);
			}
		}
	}

	// Implemented the preferred network change event receiver
	private class PreferredWifiNetworkChangeReceiver extends OMEventReceiver<OMPreferredNetworkEvent>
	{
		@Override
		public void onEvent(OMPreferredNetworkEvent event)
		{
			if (event != null)
			{
				String ssid = event.getSsid();
				boolean isPreferred = event.isPreferred();
				Log.d(TAG, "ssid:", ssid, ", isPreferred:", isPreferred);

				WiFiNetwork wiFiNetwork = mNetworkColxn.getNetworkCaseInsensitive(ssid);

				if (wiFiNetwork != null)
				{
					wiFiNetwork.setPreferred(isPreferred);
				}
			}
		}
	}
	
	/**
	 * Runs the rebuild directly in the receiver callback rather than posting it; updateNetworks
	 * takes the service lock itself.
	 */
	private class OMMinThemisRankingChangedReceiver extends OMEventReceiver<OMMinThemisRankingChangedEvent>
	{
		@Override
		public void onEvent(OMMinThemisRankingChangedEvent event)
		{
			Log.i(TAG, "received minimum ranking changed event, updating networks.");
			ProvisionCompleteHelper helper = new ProvisionCompleteHelper();
			helper.updateNetworks();
		}
	}
	
	private class ACAStateChangeReceiver extends OMEventReceiver<OMAcaStateChangeEvent>
	{
		@Override
		public void onEvent(OMAcaStateChangeEvent event)
		{
			if (event != null)
			{
				OMAcaStateChangeEvent.AcaStateType stateChange = event.getAcaState();
				// Each listed state first clears the network list store cache so the rebuild reads
				// fresh records.
				if (stateChange == OMAcaStateChangeEvent.AcaStateType.aca_success
						//Update networks on failure to issue ACA certificate (revert to manually assigned).
						|| stateChange == OMAcaStateChangeEvent.AcaStateType.reverted_to_manual_assigned
						//Update networks for successful ACA re-issue
						|| stateChange == OMAcaStateChangeEvent.AcaStateType.aca_reissue_success)
				{
					Log.i(TAG, "received OMAcaStateChangeEvent AcaStateType = ", stateChange, " , update networks");
					IpassNwListStore.getInstance(sContext).clearCache();
					ProvisionCompleteHelper helper = new ProvisionCompleteHelper();
					helper.updateNetworks();
				}
			}
		}
	}
	
	/**
	 * The FHIS preference always posts a rebuild, even when the value did not change, while the DS
	 * preference posts one only on a real change.
	 */
	private class FhisDebugModeStatusReceiver extends OMEventReceiver<OMPreferenceCheckedEvent>
	{
		@Override
		public void onEvent(OMPreferenceCheckedEvent event)
		{
			if (event.getPreferenceType().equals(OMPreferenceCheckedEvent.PreferenceType.FHIS_DEBUG_MODE)) {
				mFhisDebugModeON = event.isEnabled();					
				if (mFhisDebugModeON == false)
				{
					// Consumed by getNetwork, which clears the network list cache once after debug
					// mode is turned off.
					mFhisDebugModeEventOFF = true;
				}
				FhisDebugModeChangeEvent fhisDebugModeChangeEvent = new FhisDebugModeChangeEvent();
				
				postEvent(fhisDebugModeChangeEvent);
			}
			else if (event.getPreferenceType().equals(OMPreferenceCheckedEvent.PreferenceType.DS_DEBUG_MODE))
			{
				boolean dsDebugModeON = event.isEnabled();
				
				if (mDSDebugModeON != dsDebugModeON)
				{
					mDSDebugModeON = dsDebugModeON;
					DSDebugModeChangeEvent dsDebugModeChangeEvent = new DSDebugModeChangeEvent();
					
					postEvent(dsDebugModeChangeEvent);
				}
			}
		}
	}

	/**
	 * Copies the request list, the response list and the HTTP code into an internal event so
	 * onThemisScanListResponse runs through onEvent.
	 */
	private class ThemisFindAPsResponseReceiver extends OMEventReceiver<OMThemisFindAPResponseEvent>
	{
		@Override
		public void onEvent(OMThemisFindAPResponseEvent event)
		{
			if (event != null)
			{
				Log.i(TAG, "OMThemisFindAPResponseEvent received ");

				ThemisScanListResponseEvent scanListResponseEvent = new ThemisScanListResponseEvent(
				        event.getNetworkRequestList(), event.getScanListResponse(), event.getResponseCode());
				postEvent(scanListResponseEvent);
			}
		}
	}

	/**
	 * Strategy for reading the connected network's frequency; recordWifiDetails treats -1 as
	 * unknown.
	 */
	private interface OnIPAcquired
	{
		public double getFrequency(WiFiNetwork network);
	}

	private class IPAcquired implements OnIPAcquired
	{
		/**
		 * Returns whatever mOMNetworksColxn reports for the network's SSID and BSSID, using the
		 * access points from the latest scan.
		 */
		public double getFrequency(WiFiNetwork network)
		{
			return getFrequencyValue(network.getSSID(), network.getBSSID());
		}	
	}

	/*
	 * Android 21+ side
	 */
	private class IPAcquired_API21 implements OnIPAcquired
	{
		@Override
		public double getFrequency(WiFiNetwork network)
		{
			double value = -1;
	        // Retrieve current frequency from WifiInfo at IP level
	        ConnectionManagerSM connectionManager = ConnectionManagerSM.getInstance(sContext);

	        OMWifiInfo wifiInfo = connectionManager.getWifiConnectionInfo();

	        if (wifiInfo != null)
	        {
	            value = wifiInfo.getFrequency();
	        }
	        return value;
	    }	
	
	}

	/**
	 * Immutable copy of an OMConnectionEvent; the service reads its fields directly and copies
	 * them again into the main-thread progress event.
	 */
	private class ConnectionEvent extends AbstractEvent
	{
		private final EnumConnectionStatus mConnectionStatus;
		private final BaseNetwork mNetwork;
		private final EnumConnectionMode mConnectionMode;
        private final int mStatusCode;
		private final OMAccumulator mAccumulator;
		private final String mCurrentSessionId;
		private final String mBaseSessionId;
		private final Object mExtras;

		public ConnectionEvent(EnumConnectionStatus status, BaseNetwork baseNetwork,
		        EnumConnectionMode connectionMode, int statusCode, OMAccumulator accumulator, 
		        String currentSessionId, String baseSessionId, Object extras)
		{
			super("ConnectionEvent");
			this.mConnectionStatus = status;
			this.mNetwork = baseNetwork;
			this.mConnectionMode = connectionMode;
            this.mStatusCode = statusCode;
			this.mAccumulator = accumulator;
			this.mCurrentSessionId = currentSessionId;
			this.mBaseSessionId = baseSessionId;
			this.mExtras = extras;
		}
	}

	private class WiFiRadioEvent extends AbstractEvent
	{
		private final int mWiFiState;

		public WiFiRadioEvent(int wifiState)
		{
			super("WiFiRadioEvent");
			this.mWiFiState = wifiState;
		}

		public int getRadioState()
		{
			return mWiFiState;
		}
	}

	/**
	 * Carries the raw scan list from the receiver to onHandleScanResult; the list may be null or
	 * empty, and updateOMNetworkList handles both.
	 */
	private class ScanCompleteEvent extends AbstractEvent
	{
		private final List<ScanResult> mRawNetwors;

		public ScanCompleteEvent(List<ScanResult> scanResult)
		{
			super("ScanCompleteEvent");
			this.mRawNetwors = scanResult;
		}

		public List<ScanResult> getScannedNetworks()
		{
			return this.mRawNetwors;
		}
	}

	private class WiFiRssiChangeEvent extends AbstractEvent
	{
		private final int mRssi;

		public WiFiRssiChangeEvent(int rssi)
		{
			super("WiFiRssiChangeEvent");
			this.mRssi = rssi;
		}

		public int getRssi()
		{
			return this.mRssi;
		}
	}
	
	/**
	 * The -1 set first is always overwritten by responseCode, and the two lists are the ones
	 * passed in.
	 */
	private class ThemisScanListResponseEvent extends AbstractEvent
	{
		ArrayList<ThemisAPResponse> mAPsResponseList = new ArrayList<ThemisAPResponse>();
		ArrayList<ThemisAPRequest> mNetworkRequestList = new ArrayList<ThemisAPRequest>();
		int mResponseCode;

		public ThemisScanListResponseEvent(ArrayList<ThemisAPRequest> networkRequestList, ArrayList<ThemisAPResponse> APsResponseList, int responseCode)
		{
			super("ThemisScanListResponseEvent");
			mResponseCode = -1;
			this.mNetworkRequestList = networkRequestList;
			this.mAPsResponseList = APsResponseList;
			this.mResponseCode = responseCode;
		}

		public ArrayList<ThemisAPRequest> getNetworkRequestList()
		{
			return this.mNetworkRequestList;
		}
		
		public ArrayList<ThemisAPResponse> getScanListResponse()
		{
			return this.mAPsResponseList;
		}
		
		public int getResponseCode()
		{
			return this.mResponseCode;
		}
	}
	
	/**
	 * Carries no data; the new debug setting is already stored in mFhisDebugModeON by the receiver
	 * before posting.
	 */
	private class FhisDebugModeChangeEvent extends AbstractEvent
	{
		public FhisDebugModeChangeEvent()
		{
			super("FhisDebugModeChangeEvent");
		}
	}

	private class DSDebugModeChangeEvent extends AbstractEvent
	{
		public DSDebugModeChangeEvent()
		{
			super("DSDebugModeChangeEvent");
		}
	}
}
