/*
 * Gets a Themis assessment for Wi-Fi networks seen in scans, either from the local cache or by
 * querying a server over DNS or REST, and broadcasts the results as events. Scan results arrive
 * through postProcessNetworks and are turned into AP requests by processOMNetworks on this handler
 * thread. They are then posted back to the same thread as a NewNetworksFoundEvent, whose handler
 * picks a transport from the current connection state. DNS answers return through
 * DnsResponseReceiver, and a pending payload comes back as an OnDnsRequestFailedEvent that retries
 * over REST. TTML values and last-call times kept in ApplicationPrefs gate every server call, and
 * static debug settings can switch off DNS, REST or cache use.
 */
package com.sollevel.themis;

import android.content.Context;
import android.location.Location;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMFindThemisStatusEvent;
import com.sollevel.events.OMFindThemisStatusResultEvent;
import com.sollevel.events.OMPolicyLoadedEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMThemisFindCNResponseEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.networksvc.OMNetwork;
import com.sollevel.osplugin.location.LocationHelper;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.cellular.CellularNetworkInfo;
import com.sollevel.themis.cellular.CellularNetworkInfoProvider;
import com.sollevel.themis.cellular.ThemisCNRequest;
import com.sollevel.themis.consts.EnumKronosState;
import com.sollevel.themis.db.CacheManager;
import com.sollevel.themis.dns.ThemisAPQueryResponseProcessor;
import com.sollevel.themis.dns.ThemisDnsHandler;
import com.sollevel.themis.probe.ThemisProbeManager;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;
import com.sollevel.util.iPassThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ThemisHandler extends iPassHandlerThread
{
    /**
     * Tag passed to every log call here and used as the handler thread's name in the constructor.
     */
    private static String TAG = "OM.ThemisHandler";
    private static ThemisHandler mInstance;
    /**
     * Number of offline scan requests counted before the first saved request list is compared with
     * the current one; see the counter branch in processOMNetworks.
     */
    private static int MAX_SCAN_LIST_WAIT = 3;
    /**
     * Minimum percentage of a network's current BSSIDs that must also be in the saved entry for
     * checkBssidMatch to accept it; integer percent, so 3 of 5 (60) passes and 2 of 5 (40) fails.
     */
    private static int MAX_PERCENT_MATCH = 60;
    private Context mContext;
    /* Debug values */
    private static IThemisDebugSettings mThemisSettings;

    /**
     * Supplies the cell information that getCellularNetworksRequestList turns into cellular
     * requests attached to each AP query.
     */
    private CellularNetworkInfoProvider mCellularNetworkInfoProvider;
    private ConnectivityEventListener mConnectivityEventListener;
    private DnsResponseReceiver mDnsResponseReceiver;
    private FindThemisStatusEventHandler mFindThemisStatusEventHandler;
    /**
     * Starts at use and is overwritten with the payload's Kronos state after each successful DNS
     * answer or status lookup.
     */
    private EnumKronosState mKronosState = EnumKronosState.use;
    private ProvisionReceiver mProvisionReceiver;
    private PolicyLoadReceiver mPolicyLoadReceiver;
    private ApplicationPrefs mAppPrefs;
    private ThemisDnsHandler mThemisDnsHelper = null;
    /**
     * Stays null until PolicyLoadReceiver creates it; it is set back to null when policy disables
     * probing, so every use checks for null first.
     */
    private ThemisProbeManager mThemisProbeManager;
    private ThemisRestHelper mThemisRestHelper;
    private CacheManager mCacheManager;
    /**
     * Request list saved from the first offline scan in a counting cycle, compared against the
     * scan at the MAX_SCAN_LIST_WAIT-th count.
     */
    private ArrayList<ThemisAPRequest> mNotProcessedNetworkList;
    /**
     * Counts scan requests that could not be sent; reset to 0 whenever a request is posted, the
     * connectivity check fails, or the comparison at MAX_SCAN_LIST_WAIT runs.
     */
    private int mCounterRequestNotProcessed;

    /**
     * Static, so it applies to every handler; while it has never been set, isDnsDisabled,
     * isRestDisabled and isCacheDisabled all return false.
     */
    public static void initializeThemisDebugSettings(IThemisDebugSettings themisSettings)
    {
        mThemisSettings = themisSettings;
    }

    public ThemisHandler(Context context)
    {
        // The handler thread is named with TAG and started before the helpers are built; the REST,
        // cache and DNS helpers each receive this handler.
        super(TAG);
        this.start();
        mContext = context;
        mThemisRestHelper = new ThemisRestHelper(context,this);
        mCacheManager = new CacheManager(context,this);
        mDnsResponseReceiver = new DnsResponseReceiver();
        // The shared DNS helper reports completions to mDnsResponseReceiver, which drives success
        // broadcasts and the REST fallback for every scan-driven query.
        mThemisDnsHelper = new ThemisDnsHandler(context,this,mDnsResponseReceiver);
        mAppPrefs = ApplicationPrefs.getInstance(context);
        mConnectivityEventListener = new ConnectivityEventListener();
        mFindThemisStatusEventHandler = new FindThemisStatusEventHandler();
        // Subscriptions to the event center: single-network status queries, connection progress,
        // provisioning results and, further down, policy loads.
        EventCenter.getInstance().subscribe(OMFindThemisStatusEvent.class,mFindThemisStatusEventHandler);
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, mConnectivityEventListener);
        mProvisionReceiver = new ProvisionReceiver();
        EventCenter.getInstance().subscribe(OMProvisionEvent.class,mProvisionReceiver);

        mCellularNetworkInfoProvider = new CellularNetworkInfoProvider(context);
        mPolicyLoadReceiver = new PolicyLoadReceiver();
        EventCenter.getInstance().subscribe(OMPolicyLoadedEvent.class, mPolicyLoadReceiver);

    }

    /**
     * Drops the event-center subscriptions for status queries, connectivity and provisioning,
     * stops the probe manager if one was loaded, releases the REST helper and cache, and then
     * shuts the handler thread down.
     */
    public void uninitialize()
    {
        EventCenter.getInstance().unsubscribe(mFindThemisStatusEventHandler);
        EventCenter.getInstance().unsubscribe(mConnectivityEventListener);
        EventCenter.getInstance().unsubscribe(mProvisionReceiver);
        if (mThemisProbeManager != null)
        {
            mThemisProbeManager.uninitialize();
        }
        mThemisRestHelper.uninitialize();
        mCacheManager.uninitialize(mContext);
        super.shutdown();
    }

    @Override
    protected void onEvent(AbstractEvent event)
    {

        // Dispatches only the private event types this class posts to itself, matched by exact
        // class, so a subclass or the base NetworksFoundEvent is ignored. Any exception is logged
        // and swallowed so one bad event does not end processing.
        if (event != null)
        {
            Class<?> eventClass = null;
            try {

                eventClass = event.getClass();

                if (eventClass.equals(NewNetworksFoundEvent.class))
                {
                    onHandleNewNetworksFoundEvent((NewNetworksFoundEvent)event);
                }

                if (eventClass.equals(OMNetworksEvent.class))
                {
                    onHandleOMNetworksEvent((OMNetworksEvent)event);
                }

                if (eventClass.equals(OnDnsRequestFailedEvent.class))
                {
                    onHandleDnsRequestFailedEvent((OnDnsRequestFailedEvent)event);
                }

            } catch (Exception e) {
                Log.e(TAG, "Network AssessHandler raised exception while processing event:", e.getMessage());
            }
        }
    }

    /**
     * Chooses the transport from the connection state. With Wi-Fi connected it goes straight to
     * REST. When only associated or on mobile data, DNS is tried first; if no DNS request goes
     * out, REST over unroamed mobile data is used, otherwise an empty response with code -1 is
     * broadcast. With none of these states, nothing is sent or broadcast.
     */
    private void processNewNetworks(ThemisNetworksPayload networksPayload)
    {
        if (networksPayload != null)
        {
            ConnectionManagerSM connManager = ConnectionManagerSM.getInstance(mContext);
            if (connManager.isWifiConnected())
            {
                // Wi-Fi connected: query over REST
                processNewNetworksOverREST(networksPayload, false, false);

            }
            else if (connManager.isAssociated() || connManager.isMdsConnected())
            {
                // try DNS first, then REST over mobile data if possible
                ThemisAPQueryResponseProcessor processor = mThemisDnsHelper.mResponseProcessor;
                // A false result means the TTMLs, the DNS debug switch or a missing processor
                // blocked the query, or the helper did not send it; a sent query reports back
                // later through DnsResponseReceiver.
                if (!processNewNetworksOverDNS(mThemisDnsHelper, networksPayload, processor))
                {
                    // dns request not sent, fall back to REST over mobile data when not roaming
                    if (!connManager.isMdsRoaming() && connManager.isMdsConnected())
                    {
                        // The third argument carries whether Wi-Fi is associated, so the REST
                        // helper knows about the association while sending over mobile data.
                        processNewNetworksOverREST(networksPayload, true, connManager.isAssociated());
                    }
                    else
                    {
                        // Code -1 with a null response list tells listeners the pending requests
                        // went unanswered; the DNS query time from the payload is passed along.
                        OMThemisFindAPResponseEvent themisEvent = new OMThemisFindAPResponseEvent(
                                networksPayload.getPendingAPRequestList(), null, -1, networksPayload.getDnsQueryTime(),0L,0L,0L);
                        EventCenter.getInstance().broadcast(themisEvent);

                    }
                }

            }
        }
    }



    /**
     * Returns true only when a DNS request was handed off and the helper reports it as sent. The
     * DNS query TTML and key-exchange TTML must both allow a call via
     * ThemisUtil.canInitiateAPICall, and the debug switch must not disable DNS.
     */
    private boolean processNewNetworksOverDNS(ThemisDnsHandler themisDnsHelper, ThemisNetworksPayload networksPayload, ThemisAPQueryResponseProcessor processor)
    {
        long currentTime = System.currentTimeMillis();
        boolean requestOverDnsSent = false;
        long noNetworkQueryTtml = mAppPrefs.getThemisTtml("ThemisDnsAPQueryTtml");
        long noKeyExchangeTtml = mAppPrefs.getThemisTtml("ThemisDnsKeyExchangeTtml");

        // only query when the TTMLs allow an API call and DNS is not disabled
        if(processor != null
                && ThemisUtil.canInitiateAPICall(currentTime,noNetworkQueryTtml,noKeyExchangeTtml)
                && !isDnsDisabled() )
        {
            Log.d(TAG, "processNewNetworks via dns called for networks= ", networksPayload.getPendingAPRequestListString());
            // The last-call time is stored before sending, because DnsResponseReceiver adds the
            // server's TTL to this stored time to compute the next allowed query.
            mAppPrefs.setThemisLastCallTime("ThemisDnsAPQueryLastCallTime", currentTime);
            requestOverDnsSent = themisDnsHelper.processNewNetworks(networksPayload, processor);
        }
        return requestOverDnsSent;
    }

    /**
     * isMobileData and goToCellular are passed through to the REST helper unchanged. When the REST
     * TTMLs block the call, REST is disabled, or the helper is in back-off, the pending list is
     * broadcast with code -1, so callers always get an answer event.
     */
    private void processNewNetworksOverREST(ThemisNetworksPayload networksPayload, boolean isMobileData, boolean goToCellular)
    {
        long currentTime = System.currentTimeMillis();
        long noNetworkQueryRestTtml = mAppPrefs.getThemisTtml("ThemisRestAPQueryTtml");
        long noKeyExchangeRestTtml = mAppPrefs.getThemisTtml("ThemisRestKeyExchangeTtml");
        boolean isrestBackOff = mThemisRestHelper.isBackOffActive();

        if (ThemisUtil.canInitiateAPICall(currentTime,noNetworkQueryRestTtml,noKeyExchangeRestTtml)
                && !isRestDisabled() && !isrestBackOff)
        {
            mAppPrefs.setThemisLastCallTime("ThemisRestAPQueryLastCallTime", System.currentTimeMillis());
            mThemisRestHelper.processNewNetworks(networksPayload, isMobileData,goToCellular);
        }
        else    // always send the event back..
        {
            OMThemisFindAPResponseEvent themisEvent = new OMThemisFindAPResponseEvent(networksPayload.getPendingAPRequestList(),
                    null, -1, networksPayload.getDnsQueryTime(),0L,0L,0L);
            EventCenter.getInstance().broadcast(themisEvent);
        }
    }

    /**
     * Wraps the posted AP and cellular request lists, plus the last known location, in a payload
     * and routes it. A null or empty AP list is only logged, and its cellular requests are dropped
     * too.
     */
    private void onHandleNewNetworksFoundEvent(NewNetworksFoundEvent event)
    {
        if (event != null)
        {
            ArrayList<ThemisAPRequest> apRequestList = event.getNetworkList();

            if (!isEmptyList(apRequestList))
            {
                ThemisNetworksPayload payload = new ThemisNetworksPayload();

                payload.setPendingAPRequestList(apRequestList);
                payload.setLocation(getLocation());
                payload.setPendingCNRequestList(event.getCNsList());
                processNewNetworks(payload);
            }
            else
            {
                Log.i(TAG, "no networks to process");
            }
        }
    }

    /**
     * Null or empty network lists are logged and skipped; the rest go through processOMNetworks on
     * this thread.
     */
    private void onHandleOMNetworksEvent(OMNetworksEvent event)
    {
        if (event != null)
        {
            ArrayList<OMNetwork> networksList = event.getNetworkList();

            if (networksList != null && networksList.size() > 0)
            {
                processOMNetworks(networksList);
            }
            else
            {
                Log.i(TAG, "no networks to process");
            }
        }
    }

    /**
     * Handles a failed DNS request: retries over REST when connected to mobile data and not roaming,
     * otherwise reports the pending requests as unanswered.
     * @param event
     */
    void onHandleDnsRequestFailedEvent(OnDnsRequestFailedEvent event)
    {
        // Unlike processNewNetworks, Wi-Fi state is not considered here; REST over mobile data
        // requires the mobile data connection to be up and not roaming.
        ConnectionManagerSM connManager = ConnectionManagerSM.getInstance(mContext);
        ThemisNetworksPayload networksPayload = event.getNetworksPayload();

        if (connManager.isMdsConnected() && !connManager.isMdsRoaming()) // redirect to right API call
        {
                processNewNetworksOverREST(networksPayload, true, connManager.isAssociated());
        }
        else
        {
            Log.i(TAG, String.format("Dns request failed, not forwarding to REST,"
                    + " MB connected = %s, MB Roaming = %s", 
                    connManager.isMdsConnected(), connManager.isMdsRoaming()));
            OMThemisFindAPResponseEvent themisEvent = new OMThemisFindAPResponseEvent(networksPayload.getPendingAPRequestList(),
                    null, -1, networksPayload.getDnsQueryTime(),0L,0L,0L);
            EventCenter.getInstance().broadcast(themisEvent);
        }
    }

    /**
     * Clears every cache record and zeroes the four stored TTML values together with the stored
     * last-call times under their preference keys.
     */
    public void deleteAllCachedData()
    {
        mCacheManager.deleteAll();

        // Delete and Reset timing
        mAppPrefs.setThemisTtml("ThemisDnsAPQueryTtml", 0);
        mAppPrefs.setThemisTtml("ThemisRestAPQueryTtml", 0);
        mAppPrefs.setThemisTtml("ThemisDnsKeyExchangeTtml", 0);
        mAppPrefs.setThemisTtml("ThemisRestKeyExchangeTtml", 0);

        mAppPrefs.setThemisLastCallTime("ThemisDnsKeyExchangeLastCallTime", 0);
        mAppPrefs.setThemisLastCallTime("ThemisDnsAPQueryLastCallTime", 0);
        mAppPrefs.setThemisLastCallTime("ThemisRestAPQueryLastCallTime", 0);
        mAppPrefs.setThemisLastCallTime("ThemisRestKeyExchangeTtml", 0);
    }

    public void performCacheMaintenance()
    {
        mCacheManager.doCacheMaintenance();
    }

    /**
     * Delegates to the cache manager and does not consult the debug cache switch.
     */
    public boolean isSsidInCache(String ssid)
    {
        return mCacheManager.isSsidPresentInCache(ssid);
    }

    /**
     * Removes every (SSID, BSSID) pair of the given requests from the cache; a null list, or a
     * request with no BSSID list, is skipped.
     */
    public void clearFromCache(ArrayList<ThemisAPRequest> themisNetworks)
    {
        if (themisNetworks != null)
        {
            for (ThemisAPRequest network : themisNetworks)
            {
                if (network.mBSSIDList != null)
                {
                    for (String bssid : network.mBSSIDList)
                        mCacheManager.delete(network.mSsid,bssid);
                }
            }
        }
    }

    /**
     * Treats null and zero-size lists alike as empty.
     */
    private boolean isEmptyList(ArrayList<ThemisAPRequest> list)
    {
        return (list == null || list.size() <= 0);
    }

    /**
     * Queues the lists as an event on this handler, so the actual routing happens in onEvent on
     * the handler thread; a failure to post is only logged.
     */
    public void postNewNetworksFound(ArrayList<ThemisAPRequest> themisAPRequestList, ArrayList<ThemisCNRequest> themisCNRequestList)
    {
        try
        {
            this.postEvent(new NewNetworksFoundEvent(themisAPRequestList, themisCNRequestList));
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception:", e.getMessage());
        }
    }

    public void postProcessNetworks(ArrayList<OMNetwork> networksList)
    {
        try
        {
            this.postEvent(new OMNetworksEvent(networksList));
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception:", e.getMessage());
        }
    }

    /**
     * Counts the current BSSIDs found in the saved set and compares the integer percentage with
     * MAX_PERCENT_MATCH. For example, 2 common BSSIDs out of 3 current gives 200/3 = 66, which
     * passes. The current set must not be empty; processOMNetworks only builds requests with at
     * least one BSSID.
     */
    private boolean checkBssidMatch(Set<String> savedBssidList, Set<String> currentBssidList)
    {
        int numBssidInCommon = 0;
        int numBssid = currentBssidList.size();

        for (String bssid : currentBssidList)
        {
            for (String tmpBssid : savedBssidList)
            {
                if (bssid.equals(tmpBssid))
                {
                    numBssidInCommon ++;
                    break;
                }
            }
        }
        if (((numBssidInCommon * 100)/numBssid) >= MAX_PERCENT_MATCH)
            return true;
        else return false;
    }

    /**
     * A current network matches when some saved request has the same SSID and checkBssidMatch
     * accepts the saved and current BSSID sets; an empty saved list never matches.
     */
    private boolean checkNetworkMatchInNotProcessedNetworkList(ThemisAPRequest network)
    {
        if (mNotProcessedNetworkList.isEmpty())
            return false;

        // go over list to check if there is a reasonable match
        for (ThemisAPRequest tmpNetwork : mNotProcessedNetworkList)
        {
            if (network.mSsid.equals(tmpNetwork.mSsid))
            {
                if (checkBssidMatch(tmpNetwork.mBSSIDList, network.mBSSIDList))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void postThemisRequest(ArrayList<ThemisAPRequest> requestList)
    {
        for (ThemisAPRequest network : requestList)
        {
            // THEMIS_RANK_IN_PROGRESS is set for each SSID before posting, so a repeat scan does
            // not queue the same network again while it is in progress.
            NetworkService.getInstance(mContext).setThemisRankingStatus(network.mSsid, WiFiNetwork.THEMIS_RANK_IN_PROGRESS);
        }
        // Cellular requests are gathered at posting time and only include cells the cache cannot
        // yet answer.
        ArrayList<ThemisCNRequest> requestCNList = getCellularNetworksRequestList();

        Log.i(TAG, "New networks for processing " + ThemisAPRequest.getLogString(requestList));

        postNewNetworksFound(requestList, requestCNList);
    }

    /**
     * For each scanned network whose Themis status is unknown or a known failure, the cache is
     * tried first, accepting expired entries when no connectivity is available. Cache hits are
     * broadcast together with code 200 at the end. Misses become one AP request per network with
     * all its non-empty stripped BSSIDs, and these are posted, dropped, or held for the offline
     * matching cycle.
     */
    private void processOMNetworks(ArrayList<OMNetwork> networksList)
    {
        try
        {
            ArrayList<ThemisAPRequest> apNetworksList = new ArrayList<ThemisAPRequest>();
            ArrayList<ThemisAPResponse> themisAPResponseList = new ArrayList<ThemisAPResponse>();


            boolean isNetworkAvailable = isConnectivityAvailable();

            if (networksList != null && networksList.size() > 0)
            {
                for (OMNetwork currentNetwork : networksList)
                {
                    // No Themis status info available for this network
                    if (!isThemisStatusKnownOrInProgress(currentNetwork))
                    {
                        // The second argument allows expired cache entries exactly when
                        // connectivity is unavailable, so an offline device still gets an older
                        // answer instead of nothing.
                        ThemisAPResponse themisResponse = isCacheDisabled() ? null :
                                                          mCacheManager.getResponse(currentNetwork, !isNetworkAvailable);

                        if (themisResponse != null)
                        {
                            themisAPResponseList.add(themisResponse);
                        }
                        else
                        {
                            List<WiFiNetwork> wifiNetworks = currentNetwork.getWifiNetworks();
                            if (wifiNetworks.size() > 0)
                            {
                                ThemisAPRequest themisAPRequest = new ThemisAPRequest();
                                themisAPRequest.mIsOpen = false;

                                for (WiFiNetwork network : wifiNetworks)
                                {
                                    if (network != null)
                                    {
                                        // Every Wi-Fi entry of one network overwrites the SSID, so
                                        // the request keeps the SSID of the last non-null entry.
                                        themisAPRequest.mSsid = network.mSsid;

                                        // Add each bssid here...
                                        if (!StringUtil.isNullOrEmpty(network.mStrippedBssid))
                                            themisAPRequest.mBSSIDList.add(network.mStrippedBssid);

                                        // OM WiFiNetwork is open if any of its BSSIDs is open
                                        // at least for Themis purpose
                                        if (!themisAPRequest.mIsOpen)
                                        {
                                            themisAPRequest.mIsOpen = !network.hasSecurity();
                                        }
                                    }
                                }
                                // Networks that produced no usable BSSID are left out, which also
                                // keeps checkBssidMatch from dividing by zero.
                                if (themisAPRequest.mBSSIDList.size() > 0)
                                    apNetworksList.add(themisAPRequest);
                            }
                        }
                    }
                }
            }

            if (apNetworksList.size() > 0)
            {
                if (isNetworkAvailable)
                {
                    // A successful post ends any pending offline counting cycle.
                    mCounterRequestNotProcessed = 0;
                    // request to Themis server
                    postThemisRequest(apNetworksList);
                }
                else
                {
                    // Connectivity is checked again here; the counting branch below runs only if
                    // it became available after the check at the start of this method.
                    if (!isConnectivityAvailable())
                    {
                        mCounterRequestNotProcessed = 0;
                        // Unanswerable requests go out with code 0 and no responses, so listeners
                        // are not left waiting.
                        OMThemisFindAPResponseEvent themisEvent = new OMThemisFindAPResponseEvent(apNetworksList,
                                null, 0, 0, 0, 0, 0);
                        EventCenter.getInstance().broadcast(themisEvent);
                    }
                    else
                    {
                        // If request came up when we do not have network, we copy the request in a "tmp" container. The first time it happens,
                        // we keep the networks, we count the number of scan. At the (MAX_SCAN_LIST_WAIT)th occurence of request to process. We
                        // compare networks of the current request list with the saved networks. If reasonnable match, we send those networks for processing
                        mCounterRequestNotProcessed ++;
                        // The first counted scan saves its list; the scan at count
                        // MAX_SCAN_LIST_WAIT (3) is compared against it, and only networks present
                        // in both, by SSID and at least 60 percent of BSSIDs, are posted.
                        if (mCounterRequestNotProcessed == 1)
                            mNotProcessedNetworkList = apNetworksList;
                        if (mCounterRequestNotProcessed == MAX_SCAN_LIST_WAIT)
                        {
                            Log.d(TAG, "Counter for RequestNotProcessed reached maximum");
                            ArrayList<ThemisAPRequest> matchedNetworks = new ArrayList<ThemisAPRequest>();
                            for (ThemisAPRequest network : apNetworksList)
                            {
                                if (checkNetworkMatchInNotProcessedNetworkList(network))
                                {
                                    matchedNetworks.add(network);
                                }
                            }
                            if (matchedNetworks.size() > 0)
                            {
                                Log.i(TAG, "Request to Process moving networks");
                                postThemisRequest(matchedNetworks);
                            }
                            mCounterRequestNotProcessed = 0;
                        }
                    }
                }
            }
            else
            {
                Log.d(TAG, "no networks found to assess using Themis Server");
            }

            // Cache hits are broadcast even when nothing needed a server query.
            if (themisAPResponseList.size() > 0)
            {
                OMThemisFindAPResponseEvent themisEvent = new OMThemisFindAPResponseEvent(null,
                        themisAPResponseList, 200, 0, 0, 0, 0);
                EventCenter.getInstance().broadcast(themisEvent);
            }
        }
	catch (Exception e)
        {
            Log.e(TAG, "Exception:", e.getMessage());
        }
    }


    /**
     * Returns false as soon as any Wi-Fi entry has status UNKNOWN or KNOWN_FAIL, so such networks
     * are assessed again; a network with no Wi-Fi entries counts as known and is skipped.
     */
    private boolean isThemisStatusKnownOrInProgress(OMNetwork network)
    {
        boolean statusKnown = true;
        List<WiFiNetwork> wifiNetworks = network.getWifiNetworks();

        // not known if any of its wifi networks has status THEMIS_RANK_UNKNOWN or
        // THEMIS_RANK_KNOWN_FAIL
        for (WiFiNetwork wifiNetwork : wifiNetworks)
        {
            int themisRankingStatus = wifiNetwork.getThemisRankingStatus();
            if (themisRankingStatus == WiFiNetwork.THEMIS_RANK_UNKNOWN ||
                themisRankingStatus == WiFiNetwork.THEMIS_RANK_KNOWN_FAIL)
            {
                statusKnown = false;
                break;
            }
        }
        return statusKnown;
    }


	// Check if we can use Themis
    private boolean isConnectivityAvailable()
    {
        // Only activation state 2 passes; after that, being associated or online is enough.
        int appActivatedState = mAppPrefs.getAppActivatedState();

        if (appActivatedState != 2)
        {
            Log.i(TAG, "App is not activated, cant process, current state is = " + ApplicationPrefs.getAppActivatedStateString(mAppPrefs.getAppActivatedState()));
            return false;
        }
        ConnectionManagerSM connectionManager = ConnectionManagerSM.getInstance(mContext);
        return connectionManager.isAssociated() || connectionManager.isOnline();
    }


    /**
     * Applies a cached response to one Wi-Fi network, using expired entries too. If no OMNetwork
     * exists for its SSID, a single-BSSID OMNetwork is built from it. Nothing happens when the
     * cache is disabled or holds no entry.
     */
    public void updateThemisResponseFromCache(WiFiNetwork wifiNetwork)
    {
        OMNetwork themisNetwork =
                NetworkService.getInstance(mContext).getOMNetwork(wifiNetwork.mSsid);
        ThemisAPResponse themisResponse;

        if (themisNetwork == null)
        {
            Log.i(TAG, "Couldn't find OMNetwork for ",
                  wifiNetwork.getSSID(), ". Loading single BSSID OMNetwork");

            themisNetwork = new OMNetwork(wifiNetwork);
        }

        if (!isCacheDisabled())
        {
            themisResponse = mCacheManager.getResponse(themisNetwork, true);

            if (themisResponse != null)
            {
                Log.i(TAG, "Response for this network pair is updated", wifiNetwork.getSSID());

                // THEMIS_RANK_RESPONSE_AVAILABLE is set before the response is applied and
                // THEMIS_RANK_KNOWN_SUCCESS after, on both the Wi-Fi network and the service entry.
                wifiNetwork.setThemisRankingStatus(WiFiNetwork.THEMIS_RANK_RESPONSE_AVAILABLE);
                NetworkService.getInstance(mContext).
                        setThemisRankingStatus(wifiNetwork.mSsid, WiFiNetwork.THEMIS_RANK_RESPONSE_AVAILABLE);
                wifiNetwork.setThemisNetworksResponse(mContext,themisResponse);
                // Ends at THEMIS_RANK_KNOWN_SUCCESS, which isThemisStatusKnownOrInProgress treats
                // as known.
                wifiNetwork.setThemisRankingStatus(WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS);
                NetworkService.getInstance(mContext).
                        setThemisRankingStatus(wifiNetwork.mSsid, WiFiNetwork.THEMIS_RANK_KNOWN_SUCCESS);
            }
            else
            {
                Log.i(TAG, "Themis response for this network is not present");
            }
        }
    }

    /**
     * Carries a payload whose DNS query left requests pending, from the DNS callback back onto the
     * handler thread.
     */
    @SuppressWarnings("serial")
    class OnDnsRequestFailedEvent extends AbstractEvent
    {

        private final ThemisNetworksPayload mNetworksPayload;

        public OnDnsRequestFailedEvent(ThemisNetworksPayload networksPayload)
        {
            super("OnDnsRequestFailedEvent");
            mNetworksPayload = networksPayload;
        }

        ThemisNetworksPayload getNetworksPayload()
        {
            return mNetworksPayload;
        }

    }


    /**
     * Base event holding AP and cellular request lists; onEvent dispatches only its
     * NewNetworksFoundEvent subclass.
     */
    @SuppressWarnings("serial")
	class NetworksFoundEvent extends AbstractEvent

    {
        protected ArrayList<ThemisAPRequest> mThemisAPRequestList;
        protected ArrayList<ThemisCNRequest> mThemisCNRequestList;

        protected NetworksFoundEvent(String name)
        {
            super(name);
        }

        public NetworksFoundEvent(ArrayList<ThemisAPRequest> recommendationRequestList, ArrayList<ThemisCNRequest> themisCNRequestList)
        {
            super("NetworksFoundEvent");
            mThemisAPRequestList = recommendationRequestList;
            mThemisCNRequestList = themisCNRequestList;
        }
        public ArrayList<ThemisAPRequest> getNetworkList()
        {
            return mThemisAPRequestList;
        }
        public ArrayList<ThemisCNRequest> getCNsList()
        {
            return mThemisCNRequestList;
        }

    }


    @SuppressWarnings("serial")
	class NewNetworksFoundEvent extends NetworksFoundEvent
    {

        public NewNetworksFoundEvent(ArrayList<ThemisAPRequest> recommendationRequestList, ArrayList<ThemisCNRequest> recommendationCNRequestList)
        {
            // The named constructor of the base class is used so this event carries its own name;
            // the lists are then assigned directly.
            super("NewNetworksFoundEvent");
            mThemisAPRequestList = recommendationRequestList;
            mThemisCNRequestList = recommendationCNRequestList;
        }
    }

    /**
     * Carries scan results from postProcessNetworks to processOMNetworks on the handler thread.
     */
    @SuppressWarnings("serial")
    class OMNetworksEvent extends AbstractEvent
    {
        protected ArrayList<OMNetwork> mOMNetworksList;

        protected OMNetworksEvent(String name)
        {
            super(name);
        }

        public OMNetworksEvent(ArrayList<OMNetwork> networksList)
        {
            super("OMNetworksEvent");
            mOMNetworksList = networksList;
        }

        public ArrayList<OMNetwork> getNetworkList()
        {
            return mOMNetworksList;
        }
    }

    /**
     * Synchronized because callers include the DNS callback and the status lookup result handler,
     * not only the handler thread.
     */
    public synchronized  void setKronosState(EnumKronosState state)
    {
        Log.i(TAG, "Kronos state = ",state);
        mKronosState = state;
    }

    public EnumKronosState getKronosState()
    {
        return mKronosState;
    }

    /**
     * Debug switches read through isDnsDisabled, isRestDisabled and isCacheDisabled; each is
     * consulted at every call, so a change takes effect on the next query.
     */
    public interface IThemisDebugSettings
    {
        /**
         * @return true if this debug flag is enabled
         */
        public boolean isDNSDisabled();

        /**
         * @return true if this debug flag is enabled
         */
        public boolean isRESTDisabled();

        /**
         *
         * @return true if cache usage is disabled
         */
        public boolean cacheUsageDisabled();
    }

    private Location getLocation()
    {
        // May be null when no last location is known; the payload carries whatever is returned.
        Location loc = LocationHelper.getInstance(mContext).getLastLocation();

        return loc;
    }

    /**
     * Only responses that did not come from the cache and report canUse are stored, so cached
     * answers are not written back as new entries.
     */
    public void updateCache(WiFiNetwork wifiNetwork, ThemisAPResponse themisResponse)
    {
        if (themisResponse.getSource() != ThemisAPResponse.Source.CACHE && themisResponse.canUse())
        {
            mCacheManager.add(wifiNetwork, themisResponse);
        }
    }

    /**
     * Returns null when the debug switch disables the cache, otherwise the cache manager's answer
     * for the network.
     */
    public ThemisAPResponse getCachedResponse(OMNetwork network, boolean useExpired)
    {
        if (!isCacheDisabled())
        {
            return mCacheManager.getResponse(network, useExpired);
        }
        return null;
    }

    /**
     * Receives completions from the shared DNS helper. A payload with anything still pending is
     * sent back as a failure for REST fallback; otherwise AP successes, and any cellular
     * successes, are broadcast with code 200. The TTL then updates the stored DNS query TTML.
     */
    private class DnsResponseReceiver implements ThemisAPQueryResponseProcessor.ResponseProcessingCompleted
    {
        @Override
        public void onResponseProcessingCompleted(ThemisNetworksPayload networksPayload, int ttlSeconds)
        {
            // A single pending request sends the whole payload to the failure path, and the
            // successful parts are not broadcast here.
            if(networksPayload.isAnyPending())
            {
                // send dns failed event for this payload
                ThemisHandler.this.postEvent(new OnDnsRequestFailedEvent(networksPayload));
            }
            else // have some success, can send out networks responses if any
            {
                setKronosState(networksPayload.getKronosState());

                OMThemisFindAPResponseEvent themisEvent = new OMThemisFindAPResponseEvent(
                        networksPayload.getSucceededAPRequestList(),
                        networksPayload.getSucceededAPResponseList(), 200,
                        networksPayload.getDnsQueryTime(), 0, networksPayload.getQueryStartTime(),networksPayload.getQueryEndTime());

                EventCenter.getInstance().broadcast(themisEvent);
                if(networksPayload.hasSuccessfulCNResponses())
                {
                    OMThemisFindCNResponseEvent themisCNEvent = new OMThemisFindCNResponseEvent(
                            networksPayload.getSucceededCNRequestList(),
                            networksPayload.getSucceededCNResponseList(), 200);
                    EventCenter.getInstance().broadcast(themisCNEvent);
                }

            }
            // network query ttml
            if(ttlSeconds > 0)
                Log.i(TAG, "DnsResponseReceiver: Received ttmlSeconds of : ",ttlSeconds , " seconds");

            // A TTL of 0 clears the TTML; a positive TTL sets it to the last DNS call time plus
            // the TTL in milliseconds, for example 1,000,000 + 30 * 1000 = 1,030,000. A negative
            // TTL leaves it unchanged.
            if(ttlSeconds == 0)
            {
                mAppPrefs.setThemisTtml("ThemisDnsAPQueryTtml", 0);
            }
            else if(ttlSeconds > 0)
            {
                // ttml is positive
                long apLastCallTime = mAppPrefs.getThemisLastCallTime("ThemisDnsAPQueryLastCallTime");
                mAppPrefs.setThemisTtml("ThemisDnsAPQueryTtml", apLastCallTime + ttlSeconds*1000);
            }
        }
    }

    /**
     * After a successful provisioning that was not part of startup, cache records older than 30
     * days are deleted.
     */
    private class ProvisionReceiver extends OMEventReceiver<OMProvisionEvent>
    {
        @Override
        public void onEvent(OMProvisionEvent event)
        {
            ProvisionManager.ProvisionOperationState op = event.getOperationState();
            ProvisionManager.ProvisionResult result = event.getResult();
            boolean isStartup = event.isStartUp();

            if (op == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED &&
                    result == ProvisionManager.ProvisionResult.SUCCESS &&
                    !isStartup)
            {
                Log.i(TAG, "Profile updated. Reset cached response expiry time");
                mCacheManager.deleteRecordsOlderThan30Days();
            }
        }
    }

    /**
     * Answers a status query for one Wi-Fi network. A non-expired cache entry is applied and
     * broadcast at once. Otherwise, when connectivity is available and the SSID has associated
     * BSSIDs, a one-network query is sent on a background thread with its own DNS helper. Each
     * dead end broadcasts a false result.
     */
    private class FindThemisStatusEventHandler extends OMEventReceiver<OMFindThemisStatusEvent>
    {
        @Override
        public void onEvent(final OMFindThemisStatusEvent event)
        {
            final WiFiNetwork wifiNetwork = event.getNetwork();

            Log.i(TAG, "Finding themis status for ", wifiNetwork.getSSID());

            OMNetwork themisNetwork =
                    NetworkService.getInstance(mContext).getOMNetwork(wifiNetwork.mSsid);

            if (themisNetwork != null)
            {
                ThemisAPResponse themisResponse = isCacheDisabled() ? null :
                                                  mCacheManager.getResponse(themisNetwork, false);

                if (themisResponse != null)
                {
                    // The response is applied before the result event goes out, so listeners see
                    // the updated network.
                    wifiNetwork.setThemisNetworksResponse(mContext,themisResponse);

					// Send after wifinetwork sets themis level...
                    EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(wifiNetwork, true));

                    ArrayList<ThemisAPResponse> list = new ArrayList<ThemisAPResponse>();
                    list.add(themisResponse);

                    OMThemisFindAPResponseEvent themisEvent = new OMThemisFindAPResponseEvent(null, list, 200, 0, 0, 0, 0);
                    EventCenter.getInstance().broadcast(themisEvent);
                    return;
                }
            }
			// local cache returned null, try online
            if (!isConnectivityAvailable())
            {
                EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(wifiNetwork, false));
                return;
            }

            // The request uses the BSSIDs the service has associated with this SSID, stripped by
            // the Wi-Fi network, rather than the scan's BSSIDs.
            ThemisAPRequest apRequest = new ThemisAPRequest();
            apRequest.mSsid = wifiNetwork.mSsid;
            List<String> strippedBssidList =
                    NetworkService.getInstance(mContext).getAssociatedBSSIDs(apRequest.mSsid);

            for (String bssid : strippedBssidList)
            {
                String strippedBssid = wifiNetwork.stripBssid(bssid);
                if (!StringUtil.isNullOrEmpty(strippedBssid))
                {
                    apRequest.mBSSIDList.add(strippedBssid);
                }
            }

            apRequest.mIsOpen = !wifiNetwork.hasSecurity();
            if (apRequest.mBSSIDList.size() == 0)
            {
                EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(wifiNetwork, false));
                return;
            }

            ArrayList<ThemisAPRequest> apRequests = new ArrayList<ThemisAPRequest>();
            apRequests.add(apRequest);

            ThemisNetworksPayload payload = new ThemisNetworksPayload();
            payload.setPendingAPRequestList(apRequests);
            payload.setLocation(getLocation());

            // A separate DNS helper is created so that its completion goes to
            // handleFindThemisStatusResult instead of DnsResponseReceiver.
            ThemisDnsHandler instance = new ThemisDnsHandler(mContext, ThemisHandler.this,
                    new ThemisAPQueryResponseProcessor.ResponseProcessingCompleted()
            {
                @Override
                public void onResponseProcessingCompleted(ThemisNetworksPayload networksPayload, int ttlSeconds)
                {
                    // The TTL is ignored on this path, so the stored DNS TTML is not updated by
                    // status lookups.
                    handleFindThemisStatusResult(wifiNetwork, networksPayload);
                }
            });

            sendAsyncRequestForNetwork(wifiNetwork, payload, instance);
            
        }
        
        /**
         * On success, the first response is applied, the status is set to RESPONSE_AVAILABLE and
         * the response is cached if usable; then a true result and the AP response event are
         * broadcast, and the Kronos state is taken from the payload. Otherwise a false result is
         * broadcast.
         */
        private void handleFindThemisStatusResult(WiFiNetwork wifiNetwork, ThemisNetworksPayload networksPayload)
        {

            if(networksPayload.hasSuccessfulResponses())
            {
                ArrayList<ThemisAPResponse> succededAPs = networksPayload.getSucceededAPResponseList();

                wifiNetwork.setThemisRankingStatus(WiFiNetwork.THEMIS_RANK_RESPONSE_AVAILABLE);

                ThemisAPResponse themisResponse = succededAPs.get(0);
                wifiNetwork.setThemisNetworksResponse(mContext,themisResponse);

                updateCache(wifiNetwork, succededAPs.get(0));

				// send after set the level
                EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(wifiNetwork, true));

                OMThemisFindAPResponseEvent themisEvent = new OMThemisFindAPResponseEvent(
                        networksPayload.getSucceededAPRequestList(),
                        networksPayload.getSucceededAPResponseList(), 200,
                        networksPayload.getDnsQueryTime(), 0, networksPayload.getQueryStartTime(),networksPayload.getQueryEndTime());

                EventCenter.getInstance().broadcast(themisEvent);
                setKronosState(networksPayload.getKronosState());
            }
            else
            {
                EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(wifiNetwork, false));
            }
        }
    }

    /**
     * Adjusts cache entries from Wi-Fi connection outcomes; events with a null status or network,
     * or a non-Wi-Fi network, are ignored.
     */
    private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent>
    {
        @Override
        public void onEvent(OMConnectionProgressEvent event)
        {
            if (event == null || event.getStatus() == null || event.getNetwork() == null)
                return;

            BaseNetwork network = event.getNetwork();

            if (network.getNetworkType() != EnumOMNetworkType.WIFI)
                return;

            WiFiNetwork wifiNetwork = (WiFiNetwork)network;

            switch(event.getStatus())
            {
                case CONNECTED:
                    // Without user probing, a plain connection upgrades the network in the cache;
                    // with user probing, the upgrade waits for LOGIN_SUCCESS below.
                    if (!wifiNetwork.isUserProbeEnabled())
                        mCacheManager.upgradeSuccessfullyConnectedNetwork(wifiNetwork);

                    break;
                case LOGIN_SUCCESS:
                    if (wifiNetwork.isUserProbeEnabled())
                    {
                        Log.i(TAG, "Upgrading TTL for user-probed connection");
                        mCacheManager.upgradeSuccessfulTtl(wifiNetwork.getSSID());
                    }
                    break;
                case LOGIN_FAILED:
                    int statusCode = event.getStatusCode();
                    // Only these three login error codes downgrade the cached entry; other
                    // failures leave it unchanged.
                    if (statusCode == ErrorCode.GIS_LOCATION_NOT_GIS_CAPABLE ||
                        statusCode == ErrorCode.GIS_SERVER_DISABLED ||
                        statusCode == ErrorCode.DS_LOGIN_FAILED)
                        mCacheManager.downgradeFailedNetwork(wifiNetwork.getSSID());
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Runs the one-network query off the handler thread. Mobile data that is not roaming goes to
     * REST first; otherwise DNS is tried, and a false result is broadcast only when no DNS request
     * went out.
     */
    private void sendAsyncRequestForNetwork(final WiFiNetwork wifiNetwork, final ThemisNetworksPayload payload, final ThemisDnsHandler dnsHelper)
    {
        new iPassThread(new Runnable()
        {
            @Override
            public void run()
            {
                ConnectionManagerSM connManager = ConnectionManagerSM.getInstance(mContext);

                if(connManager.isMdsConnected() && !connManager.isMdsRoaming())
                {
                    processNewNetworksOverREST(payload, true, connManager.isAssociated());
                }

                else
                {
                    if(!processNewNetworksOverDNS(dnsHelper, payload, dnsHelper.mResponseProcessor))
                        EventCenter.getInstance().broadcast(new OMFindThemisStatusResultEvent(wifiNetwork, false));
                }
            }
        }).start();
    }

    private boolean isRestDisabled()
    {
        return (mThemisSettings != null && mThemisSettings.isRESTDisabled());
    }

    private boolean isDnsDisabled()
    {
        return (mThemisSettings != null && mThemisSettings.isDNSDisabled());
    }

    private boolean isCacheDisabled()
    {
        return (mThemisSettings != null && mThemisSettings.cacheUsageDisabled());
    }

    /**
     * Returns an empty list when the provider gives null, and also when the cache is disabled,
     * because the condition below requires the cache to be enabled.
     */
    private ArrayList<ThemisCNRequest> getCellularNetworksRequestList()
    {
        ArrayList<ThemisCNRequest> themisCNRequestList = new ArrayList<ThemisCNRequest>();

        ArrayList<CellularNetworkInfo> cellularNetworkInfoArray =
                mCellularNetworkInfoProvider.getCellularNetworkInfo();

        if (cellularNetworkInfoArray != null)
        {
            // Only cells with no cached response are requested, so cells already answered are not
            // queried again.
            for (CellularNetworkInfo cellularNetworkInfo : cellularNetworkInfoArray)
            {
                //Check if cache contains sufficient level of information for this cell network
                if(!isCacheDisabled() && mCacheManager.getResponse(cellularNetworkInfo) == null)
                    themisCNRequestList.add(new ThemisCNRequest(cellularNetworkInfo));
            }
        }

        return themisCNRequestList;
    }

    /**
     * On each policy load, an existing probe manager is torn down if policy now disables probing.
     * Otherwise one is created only when preferences allow probing and policy does not disable it.
     * An existing manager is kept unchanged when policy still allows probing.
     */
    private class PolicyLoadReceiver extends OMEventReceiver<OMPolicyLoadedEvent>
    {
        @Override
        public void onEvent(OMPolicyLoadedEvent event)
        {
        if (mThemisProbeManager != null)
        {
            if (ThemisUtil.isProbeDisabledInPolicy())
            {
                mThemisProbeManager.uninitialize();
                mThemisProbeManager = null;
            }
        }
        else
        {
            if (mAppPrefs.allowThemisProbe())
            {
                if (!ThemisUtil.isProbeDisabledInPolicy())
                {
                    Log.i(TAG, "Loading ThemisProbe");
                    mThemisProbeManager = new ThemisProbeManager(mContext, mCacheManager);
                }
                else
                {
                    Log.e(TAG, "ThemisProbe is disabled through policy");
                }
            }
            else
            {
                Log.e(TAG, "ThemisProbe not allowed by configuration");
            }
        }
        }
    }
}
