/*
 * Runs on its own handler thread and decides when to ask the connection manager to probe networks
 * that THEMIS AP responses mark with mProbe 1. EventCenter receivers wrap find-AP responses,
 * probe-eligibility changes and probe progress into private events, so onEvent handles them one at
 * a time on this thread. Responses are queued by SSID unless a BSSID is already in the done set
 * loaded from CacheManager. A delayed SendProbeEvent picks up to two visible networks and posts
 * them to ConnectionManagerSM. STARTED events spend retries, and ASSOCIATED or exhausted entries
 * move into the done cache.
 */
package com.sollevel.themis.probe;

import android.content.Context;
import android.os.Message;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.StartThemisProbeEvent;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMProbeEligibleEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.ThemisNetworksResponse;
import com.sollevel.themis.ThemisUtil;
import com.sollevel.themis.db.CacheManager;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class ThemisProbeManager extends iPassHandlerThread
{
    /**
     * Retries each queue entry starts with. They are reset to this value when a queued SSID is
     * replaced by a response with no overlapping BSSIDs.
     */
    private final static int MAX_PROBE_RETRIES = 3;

    private static final String TAG = "SMC.ThemisProbeManager";
    private static final int HMSG_THEMIS_PROBE_CHECK = 100;
    /**
     * 24 h x 60 min x 60 s x 1000 ms = 86,400,000 ms. Used for both the cache reload interval and
     * the cache clear interval.
     */
    private static final long ONE_DAY_IN_MILI = 86400000L;
    private Context mContext;

    /**
     * Ids built by CacheManager.createId(ssid, bssid) for networks already probed or given up on.
     * Compound updates synchronize on this set so a reload or a multi-BSSID add is seen as one
     * step.
     */
    ConcurrentSkipListSet<String> mProbeDoneNetworks;
    /**
     * Pending probes keyed by SSID, so one SSID holds at most one entry whose BSSID set grows as
     * overlapping responses arrive.
     */
    ConcurrentHashMap<String, ProbeQueueObject> mProbeQueue;

    private CacheManager mCacheManager;
    private OMConMgrIdleReceiver mConMgrIdleReceiver;
    private ThemisFindAPsResponseReceiver mThemisFindAPsResponseReceiver;
    private ThemisProbeReceiver mThemisProbeReceiver;
    /**
     * False until the first reload, which forces loadNetworksFromCache to read the database once
     * regardless of the stored timestamp.
     */
    private boolean mIsCacheLoaded = false;

    public ThemisProbeManager(Context ctx, CacheManager cacheManager)
    {
        super("SMC.ThemisProbeManager");
        mContext = ctx;
        mProbeQueue = new ConcurrentHashMap<String, ProbeQueueObject>();
        mCacheManager = cacheManager;
        mProbeDoneNetworks = new ConcurrentSkipListSet<String>();
        mThemisFindAPsResponseReceiver = new ThemisFindAPsResponseReceiver();
        mConMgrIdleReceiver = new OMConMgrIdleReceiver();
        mThemisProbeReceiver = new ThemisProbeReceiver();

        // Each receiver only reposts onto this handler thread, so the queue and cache are changed
        // from onEvent, except where the synchronized helpers guard them.
        EventCenter.getInstance().subscribe(OMThemisFindAPResponseEvent.class, mThemisFindAPsResponseReceiver);
        EventCenter.getInstance().subscribe(OMProbeEligibleEvent.class, mConMgrIdleReceiver);
        EventCenter.getInstance().subscribe(OMThemisProbeEvent.class, mThemisProbeReceiver);
        super.setEventLoggingEnabled(false);
        // Starting the thread in the constructor means events posted by the receivers above can be
        // handled as soon as construction returns.
        super.start();
    }

    public void uninitialize()
    {
        EventCenter center = EventCenter.getInstance();
        // Unsubscribing before dropping the delayed event stops receivers from posting new work
        // after the pending probe check is removed and the thread shuts down.
        center.unsubscribe(mThemisFindAPsResponseReceiver);
        center.unsubscribe(mConMgrIdleReceiver);
        center.unsubscribe(mThemisProbeReceiver);

        if (super.hasDelayedEvent())
            super.removeDelayedEvent();

        super.shutdown();
    }

    @Override
    protected void onEvent(AbstractEvent event)
    {
        // Dispatches each private event type to its handler. Any other event is ignored.
        if (event instanceof  SendProbeEvent)
            onSendProbeEvent((SendProbeEvent)event);
        else if (event instanceof FindApResponseEvent)
            onFindApResponse((FindApResponseEvent) event);
        else if (event instanceof ConnectionManagerIdleEvent)
            onConnectionManagerIdle((ConnectionManagerIdleEvent) event);
        else if (event instanceof  ThemisProbeEvent)
            onProbeEvent((ThemisProbeEvent)event);
    }

    private void onFindApResponse(FindApResponseEvent event)
    {
        // The list may be null when the find-AP event carried no scan list, and then nothing is
        // queued or scheduled.
        List<ThemisAPResponse> themisAPResponses = event.mThemisAPResponses;
        if (themisAPResponses != null && themisAPResponses.size() > 0)
        {
            // check if we need to load cache, if so, load the cache
            loadNetworksFromCache();
            for (ThemisAPResponse themisAPResponse : themisAPResponses)
            {
                // check for eligible networks to probe
                if (themisAPResponse != null && themisAPResponse.canUse() &&
                        themisAPResponse.mThemisNetworksResponse.size() > 0)
                {
                    // Skips the whole AP when any of its SSID/BSSID ids is already in the done
                    // set, so a recently probed AP is not queued again even if it reports new
                    // BSSIDs.
                    if (!isProbeDone(themisAPResponse))
                    {
                        int numberOfNetworks = themisAPResponse.mThemisNetworksResponse.size();
                        // iterate through the network response to find any eligible probes
                        for (int i = 0; i < numberOfNetworks; i++)
                        {
                            // Only the first network entry with mProbe 1 matters. Each branch ends
                            // with a break, so each AP response changes the queue at most once.
                            if (themisAPResponse.mThemisNetworksResponse.get(i).mProbe == 1)
                            {
                                // if ssid is already in the queue, update the queue, else, create a new entry in the queue
                                if (mProbeQueue.containsKey(themisAPResponse.mSSID))
                                {
                                    ProbeQueueObject object = mProbeQueue.get(themisAPResponse.mSSID);
                                    // Overlap means the same physical APs were seen again. For
                                    // example, queued {a,b} plus response {b,c} gives {a,b,c} with
                                    // retries and stored response unchanged.
                                    if (ThemisProbeUtil.hasOverlappingBssids(object.mBssidList, themisAPResponse.mBSSIDList))
                                    {
                                        // if the bssids overlap, merge the new bssids into the existing entry
                                        object.mBssidList.addAll(themisAPResponse.mBSSIDList);
                                        break;
                                    } else
                                    {
                                        // No overlap is treated as a different set of APs under
                                        // the same SSID. The new response replaces the old one and
                                        // the retry budget starts over.
                                        object.mThemisAPResponse = themisAPResponse;
                                        object.mBssidList = new HashSet<String>(themisAPResponse.mBSSIDList);
                                        object.mRetriesLeft = MAX_PROBE_RETRIES;
                                    }
                                } else
                                {
                                    mProbeQueue.put(themisAPResponse.mSSID,
                                            new ProbeQueueObject(themisAPResponse));
                                }
                                break;
                            }
                        }
                    }
                }

                // try to check if we can send a probe
                if (canSendThemisProbe() && !mProbeQueue.isEmpty())
                    checkAndSendThemisProbe();
            }
        }
    }

    private void onConnectionManagerIdle(ConnectionManagerIdleEvent event)
    {
        // schedule probe if we are moving to idle, or unschedule if we have been active
        if(event.mIsIdle)
            checkAndSendThemisProbe();
        else
            removeProbeMessageInQueue();
    }

    private void onSendProbeEvent(SendProbeEvent event)
    {
        try
        {
            // Exceptions are caught and logged so a failure while building the probe list does not
            // propagate out of onEvent.
            checkAndSendProbe();
        } catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    private void onProbeEvent(ThemisProbeEvent event)
    {
        // STARTED spends one retry per probe attempt. A new entry goes 3, 2, 1, 0, and a STARTED
        // event arriving at 0 drops the entry without caching it.
        if (event.mCompletionType == OMThemisProbeEvent.ProbeCompletionType.STARTED)
        {
            // The entry may already be gone, for example dropped as not visible or exhausted, so a
            // null lookup is ignored.
            ProbeQueueObject object = mProbeQueue.get(event.mThemisAPResponse.mSSID);
            if (object != null)
            {
                if (object.mRetriesLeft > 0)
                {
                    Log.i(TAG, String.format("Decrementing retries for %s", event.mThemisAPResponse.mSSID));
                    object.mRetriesLeft--;
                } else
                    mProbeQueue.remove(event.mThemisAPResponse.mSSID);
            }

        } else if (event.mCompletionType == OMThemisProbeEvent.ProbeCompletionType.ASSOCIATED)
        {
            Log.i(TAG, String.format("Removing %s from probeQueue because association is complete",
                    event.mThemisAPResponse.mSSID));
            mProbeQueue.remove(event.mThemisAPResponse.mSSID);
            // Caching marks every BSSID of the response as done, so later responses containing any
            // of them fail isProbeDone and are not queued again.
            putNetworkIntoCache(event.mThemisAPResponse);
        }
    }

    private void loadNetworksFromCache()
    {
        // Load the cache only if it is the first time or if it is more than a day since we loaded it
        if (loadFromCache())
        {
            // delete expired rows
            mCacheManager.deleteExpiredProbeRows();
            // Rows past their expiry are deleted first so they are not copied into the in-memory
            // set.
            List<String> cachedList = mCacheManager.getCachedSsids();
            synchronized (mProbeDoneNetworks)
            {
                // The set is cleared and refilled under its own lock so isProbeDone never sees a
                // half-loaded cache.
                mProbeDoneNetworks.clear();
                if (cachedList.size() > 0)
                {
                    for (String id : cachedList)
                        mProbeDoneNetworks.add(id);
                }

                Log.i(TAG, String.format("Loaded networks from cache.. NetworkCache = %s",
                        getPrintableNetworkCache()));
            }
            // Stamping the reload time makes the next reload happen only after more than a day,
            // per loadFromCache.
            ApplicationPrefs.getInstance(mContext).setThemisProbeCacheTs(System.currentTimeMillis());
            mIsCacheLoaded = true;
        }
    }

    private String getPrintableNetworkCache()
    {
        synchronized (mProbeDoneNetworks)
        {
            StringBuilder networkCache = new StringBuilder();
            if (mProbeDoneNetworks != null)
            {
                for (String network : mProbeDoneNetworks)
                {
                    networkCache.append(network);
                    networkCache.append(" ");
                }
            }
            return networkCache.toString();
        }
    }

    private boolean loadFromCache()
    {
        long currentTs = System.currentTimeMillis();
        long cacheTs = ApplicationPrefs.getInstance(mContext).getThemisProbeCacheTs();
        // True on first use, or when more than a full day has passed. For example, a stored ts of
        // 1,000 reloads at 86,401,001, because 86,401,001 > 86,401,000.
        return !mIsCacheLoaded || currentTs > (cacheTs + ONE_DAY_IN_MILI);
    }

    /**
     * To decide if we have already probed this AP recently.
     *
     * @param apResponse
     *  - THEMIS response for the AP
     * @return true if any BSSID in the response was already probed recently.
     */
    private boolean isProbeDone(ThemisAPResponse apResponse)
    {
        synchronized (mProbeDoneNetworks)
        {
            for (String bssid : apResponse.mBSSIDList)
            {
                // Ids use the same createId(ssid, bssid) format that addToDoneQueue writes, so one
                // matching BSSID is enough.
                if (mProbeDoneNetworks.contains(mCacheManager.createId(apResponse.mSSID, bssid)))
                    return true;
            }

            return false;
        }
    }

    /**
     * Clear the probe cache if no timestamp is stored or it was more than 24 hours
     * after we cached/started caching the last probe.
     */
    private void checkAndClearThemisProbeCache()
    {
        // An empty set is left alone and its timestamp is not touched. Here the boundary is
        // inclusive: exactly 86,400,000 ms after the stored time already clears.
        if (!mProbeDoneNetworks.isEmpty())
        {
            ApplicationPrefs prefs = ApplicationPrefs.getInstance(mContext);
            long storedTs = prefs.getThemisProbeCacheTs();
            long currentTs = System.currentTimeMillis();
            if (storedTs == 0 || ((currentTs - storedTs) >= ONE_DAY_IN_MILI))
            {
                mProbeDoneNetworks.clear();
                // Restamping after the clear starts a new one-day window from now.
                prefs.setThemisProbeCacheTs(System.currentTimeMillis());
                Log.i(TAG, "Cleared themis probe cache");
            }
        }
    }

    private synchronized void checkAndSendThemisProbe()
    {
        try
        {
            // only schedule a probe when none is pending in the handler
            if(!super.hasDelayedEvent())
            {
                boolean recoveryProbe = false;
                boolean probeAuth = false;
                // Both scans read the live values view of the concurrent map, which tolerates
                // concurrent removals without throwing.
                Collection<ProbeQueueObject> collection = mProbeQueue.values();
                // check to see if there are recovery probes in the probe queue
                Iterator<ProbeQueueObject> iterator = collection.iterator();
                while (iterator.hasNext())
                {
                    ProbeQueueObject object = iterator.next();
                    // A single recovery probe is enough to choose the recovery delay below.
                    if (object.mThemisAPResponse != null && object.mThemisAPResponse.getRecoveryProbe() != null)
                    {
                       recoveryProbe = true;
                       break;
                    }
                }

                // check to see if there are probeAuth probes in the probe queue
                Iterator<ProbeQueueObject> queueObjectIterator = collection.iterator();
                while(queueObjectIterator.hasNext())
                {
                    ProbeQueueObject object = queueObjectIterator.next();
                    if (object.mThemisAPResponse != null && object.mThemisAPResponse.getProbeAuthEntry() != null)
                    {
                        probeAuth = true;
                        break;
                    }
                }

                // if any of them are available, add a message to the handler, else do nothing
                if(recoveryProbe || probeAuth)
                {
                    Message msg = new Message();
                    msg.what = HMSG_THEMIS_PROBE_CHECK;
                    // The delay is chosen by ThemisProbeScheduler based on whether any queued
                    // response carries a recovery probe.
                    long mDelay = ThemisProbeScheduler.getProbeDelay(recoveryProbe);

                    Log.i(TAG, String.format("Adding probe message to queue with delay = %s, recoveryProbe = %s",
                            mDelay, recoveryProbe));
                    // When the delay elapses, onEvent routes the SendProbeEvent to
                    // checkAndSendProbe on this thread.
                    super.postDelayedEvent(new SendProbeEvent(), mDelay);
                }
            }
        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    private synchronized void removeProbeMessageInQueue()
    {
        try
        {
            if (super.hasDelayedEvent())
            {
                Log.i(TAG, "Removing pending messages from handler..");
                super.removeDelayedEvent();
                // The scheduler is reset only when a pending check was actually removed.
                ThemisProbeScheduler.resetSchedule();
            }
        } catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    private synchronized void checkAndSendProbe()
    {
        // The state is rechecked at send time because the connection manager may have become busy
        // during the delay.
        if (canSendThemisProbe())
        {
            if (!mProbeQueue.isEmpty())
            {
                // Exhausted entries are removed and cached before sorting, so they are neither
                // sorted nor probed again.
                cleanProbeQueue(mProbeQueue);
                // Recovery responses come first, each group ordered by its best predicted success,
                // highest first.
                LinkedHashSet<ThemisAPResponse> themisAPResponses = getSortedApResponses(mProbeQueue);
                LinkedHashSet<ThemisProbeObject> probeList = new LinkedHashSet<ThemisProbeObject>();
                for (ThemisAPResponse responses : themisAPResponses)
                {
                    String ssid = responses.mSSID;
                    // A response without a probe-auth entry cannot be probed, so it is dropped
                    // from the queue.
                    if (responses.getProbeAuthEntry() == null)
                    {
                        Log.i(TAG, String.format("Removing %s from probeQueue because it has no probe auth entry", ssid));
                        mProbeQueue.remove(responses.mSSID);
                        continue;
                    }
                    // The entry's type string is upper-cased before NetworkUtil maps it to an
                    // authentication method.
                    EnumAuthenticationMethod authenticationMethod = NetworkUtil.getAccessType(responses.getProbeAuthEntry().mType.
                            toUpperCase());

                    WiFiNetwork network = NetworkService.getInstance(mContext).getNetwork(ssid, "Open");
                    // if our network is null or if it is not in range, we shouldn't do anything. Network will be probed when in range
                    if (network != null && !StringUtil.isNullOrEmpty(network.getBSSID()))
                    {
                        // we only want to probe the networks if the bssid list of the network and the themis response has some overlapping bssids
                        if (ThemisProbeUtil.hasOverlappingBssids(NetworkService.getInstance(mContext).getAssociatedBSSIDs(ssid),
                                responses.mBSSIDList))
                        {
                            // A LinkedHashSet keeps the sorted order, so the first two accepted
                            // networks are the highest-priority ones.
                            probeList.add(new ThemisProbeObject(network, authenticationMethod, responses));
                            Log.i(TAG, String.format("Adding network %s to be probed with %s authMethod", network.getSSID(), authenticationMethod));
                        } else
                        {
                            // if there are no overlapping bssids, we should clear the entry from the queue
                            Log.i(TAG, String.format("Removing %s from probeQueue because no overlapping BSSIDs are present", ssid));
                            mProbeQueue.remove(responses.mSSID);
                        }
                    } else
                    {
                        Log.i(TAG, String.format("Removing %s from probeQueue because network is not visible", ssid));
                        mProbeQueue.remove(responses.mSSID);
                    }

                    // limit the probe list size to 2.
                    if (probeList.size() >= 2)
                        break;
                }

                if (probeList.size() > 0)
                {
                    StartThemisProbeEvent startThemisProbeEvent = new StartThemisProbeEvent(probeList);
                    // Up to two networks go to the connection manager in one event. Retries are
                    // spent later, when STARTED events come back.
                    ConnectionManagerSM.getInstance(mContext).postEvent(startThemisProbeEvent);
                } else
                {
                    // When every candidate was dropped or skipped, a new check is scheduled only
                    // if the remaining queue still holds a recovery or probe-auth entry. Otherwise
                    // the cycle stops until the next find-AP response or idle event.
                    checkAndSendThemisProbe();
                }
            }
        } else
            Log.i(TAG, "probe queue is empty");
    }

    private void cleanProbeQueue(ConcurrentHashMap<String, ProbeQueueObject> map)
    {
        Iterator<ProbeQueueObject> iterator = map.values().iterator();
        while (iterator.hasNext())
        {
            ProbeQueueObject mapObject = iterator.next();
            if (mapObject != null)
            {
                // Zero is reached through STARTED events. Entries given up on are cached as done,
                // unlike the ones dropped as not visible or lacking a probe-auth entry.
                if (mapObject.mRetriesLeft <= 0)
                {
                    // Removing through the values-view iterator removes the mapping from the
                    // backing map itself.
                    iterator.remove();
                    putNetworkIntoCache(mapObject.mThemisAPResponse);
                    Log.i(TAG, "Removing ", mapObject.mThemisAPResponse.mSSID,
                            " from the probe queue because it has reached max retries");
                }
            }
        }
    }

    //non-recovery probes should be processed only when all recovery probes are processed
    private LinkedHashSet<ThemisAPResponse> getSortedApResponses(ConcurrentHashMap<String, ProbeQueueObject> map)
    {
        // The LinkedHashSet keeps insertion order, so all recovery responses precede all
        // non-recovery ones.
        LinkedHashSet<ThemisAPResponse> sortedResponses = new LinkedHashSet<ThemisAPResponse>();
        List<ThemisAPResponse> recoveryList = new ArrayList<ThemisAPResponse>();
        List<ThemisAPResponse> nonRecoveryList = new ArrayList<ThemisAPResponse>();

        for (ProbeQueueObject queueObject : map.values())
        {
            if (queueObject.mThemisAPResponse != null)
            {
                if (queueObject.mThemisAPResponse.getRecoveryProbe() != null)
                    recoveryList.add(queueObject.mThemisAPResponse);
                else
                    nonRecoveryList.add(queueObject.mThemisAPResponse);
            }
        }

        sortedResponses.addAll(sortListByPsValue(recoveryList));
        sortedResponses.addAll(sortListByPsValue(nonRecoveryList));

        return sortedResponses;
    }

    private synchronized void putNetworkIntoCache(ThemisAPResponse apResponse)
    {
        synchronized (mProbeDoneNetworks)
        {
            // Both the database write and the in-memory add happen under the set's lock, so
            // readers synchronized on the set see them as one change.
            mCacheManager.addProbeResponse(apResponse);
            addToDoneQueue(apResponse);
        }
    }

    private void addToDoneQueue(ThemisAPResponse apResponse)
    {
        synchronized (mProbeDoneNetworks)
        {
            // Update the in-memory map as well with all the BSSIDs
            for (String bssid : apResponse.mBSSIDList)
                mProbeDoneNetworks.add(mCacheManager.createId(apResponse.mSSID, bssid));
        }
    }

    // get the probe-eligible entry with the highest predicted success, or null if none
    private ThemisNetworksResponse getBestAuthForProbe(ThemisAPResponse response)
    {
        Iterator<ThemisNetworksResponse> iterator = response.mThemisNetworksResponse.iterator();
        ThemisNetworksResponse temporaryResponse = null;
        // The first entry is read before the loop, so the list must be non-empty. Only responses
        // with at least one network entry are ever queued.
        ThemisNetworksResponse bestResponse = iterator.next();
        if (bestResponse.mProbe == 1)
            temporaryResponse = bestResponse;
        while (iterator.hasNext())
        {
            ThemisNetworksResponse networksResponse = iterator.next();
            // Only mProbe 1 entries compete. For example, entries (0, 0.9), (1, 0.4) and (1, 0.7)
            // yield the 0.7 entry, and with no mProbe 1 entry the result is null.
            if (networksResponse.mProbe == 1)
                if (temporaryResponse == null || networksResponse.mPredictedSuccess > temporaryResponse.mPredictedSuccess)
                    temporaryResponse = networksResponse;
        }
        return temporaryResponse;
    }
    private List<ThemisAPResponse> sortListByPsValue(List<ThemisAPResponse> list)
    {
        Collections.sort(list, new Comparator<ThemisAPResponse>()
        {
            @Override
            public int compare(ThemisAPResponse themisAPResponse, ThemisAPResponse themisAPResponse2)
            {
                // always reverse it to start from max to min
                if (getBestAuthForProbe(themisAPResponse).mPredictedSuccess < getBestAuthForProbe(themisAPResponse2).mPredictedSuccess)
                    return 1;
                else if (getBestAuthForProbe(themisAPResponse).mPredictedSuccess > getBestAuthForProbe(themisAPResponse2).mPredictedSuccess)
                    return -1;
                return 0;
            }
        });

        return list;
    }


    /**
     * ConnectionManager is idle or MDS is connected
     */
    private boolean canSendThemisProbe()
    {
        ConnectionManagerSM connectionManagerSM = ConnectionManagerSM.getInstance(mContext);
        // Eligible when idle, or when MDS is connected on Android API level 21 or later. For
        // example, API 19 with MDS connected but not idle returns false.
        return (connectionManagerSM.isIdle() || (
                ThemisUtil.getAndroidSdkVersion() >= 21 &&
                connectionManagerSM.isMdsConnected()));
    }

    private class SendProbeEvent extends AbstractEvent
    {
        public SendProbeEvent()
        {
            super("SendProveEvent");
        }
    }

    private class OMConMgrIdleReceiver extends OMEventReceiver<OMProbeEligibleEvent>
    {
        @Override
        public void onEvent(OMProbeEligibleEvent event)
        {
            ConnectionManagerIdleEvent idleEvent = new ConnectionManagerIdleEvent(event.isEntered());
            // Reposts onto the handler thread so the idle or active change is handled in order
            // with the other events.
            ThemisProbeManager.super.postEvent(idleEvent);
        }
    }

    private class ConnectionManagerIdleEvent extends AbstractEvent
    {
        private final boolean mIsIdle;
        private ConnectionManagerIdleEvent(boolean isIdle)
        {
            super("ConnectionManagerIdleEvent");
            mIsIdle = isIdle;
        }
    }

    private class ThemisProbeEvent extends AbstractEvent
    {
        private final WiFiNetwork mWiFiNetwork;
        private final ThemisAPResponse mThemisAPResponse;
        private final OMThemisProbeEvent.ProbeCompletionType mCompletionType;

        /**
         * Copies the fields out of the public event so the handler thread reads them after the
         * publisher has returned.
         */
        private ThemisProbeEvent(WiFiNetwork wiFiNetwork, ThemisAPResponse response, OMThemisProbeEvent.ProbeCompletionType completionType)
        {
            super("ThemisProbeEvent");
            mWiFiNetwork = wiFiNetwork;
            mThemisAPResponse = response;
            mCompletionType = completionType;
        }
    }

    private class FindApResponseEvent extends AbstractEvent
    {
        private final List<ThemisAPResponse> mThemisAPResponses;
        private FindApResponseEvent(List<ThemisAPResponse> themisAPResponses)
        {
            super("FindApResponseEvent");
            mThemisAPResponses = themisAPResponses;
        }
    }

    private class ThemisFindAPsResponseReceiver extends OMEventReceiver<OMThemisFindAPResponseEvent>
    {
        @Override
        public void onEvent(OMThemisFindAPResponseEvent event)
        {
            // A null event is ignored. A null scan list is still posted and then ignored by
            // onFindApResponse.
            if (event != null)
            {
                FindApResponseEvent findApResponseEvent = new FindApResponseEvent(event.getScanListResponse());
                ThemisProbeManager.super.postEvent(findApResponseEvent);
            }
        }
    }

    private class ProbeQueueObject
    {
        private ThemisAPResponse mThemisAPResponse;
        /**
         * A copy of the response's BSSIDs, so later merges add to this set without changing the
         * response's own list.
         */
        private HashSet<String> mBssidList;
        private int mRetriesLeft = MAX_PROBE_RETRIES;
        private ProbeQueueObject(ThemisAPResponse response)
        {
            mThemisAPResponse = response;
            mBssidList = new HashSet<String>(response.mBSSIDList);
        }
    }

    private class ThemisProbeReceiver extends OMEventReceiver<OMThemisProbeEvent>
    {
        @Override
        public void onEvent(OMThemisProbeEvent event)
        {
            // Only ASSOCIATED and STARTED affect the queue. Every other completion type is dropped
            // here without reaching the handler thread.
            if (event.getCompletionType() == OMThemisProbeEvent.ProbeCompletionType.ASSOCIATED ||
                    event.getCompletionType() == OMThemisProbeEvent.ProbeCompletionType.STARTED)
            {
                ThemisProbeEvent probeEvent = new ThemisProbeEvent(event.getProbingNetwork(),
                        event.getThemisAPResponse(), event.getCompletionType());
                ThemisProbeManager.super.postEvent(probeEvent);
            }
        }
    }
}
