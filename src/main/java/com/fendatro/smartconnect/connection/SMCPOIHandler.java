/*
 * Picks Wi-Fi networks to prefer while the device is inside Wi-Fi POI geofences, and starts
 * automatic connections to them. Geofence entry and exit events add and remove POI items in
 * mPrioritySsids, keyed by SSID. Each scan update from onUpdateScanList then matches those SSIDs
 * against the scan list and ranks the matches. The best match goes through attemptPriorityConnect,
 * which may switch an ongoing connect away from a non-POI network. A one-shot Timer can also defer
 * an attempt by 300 seconds, and DelayTimerTask runs that same connect path.
 */
package com.fendatro.smartconnect.connection;

import android.content.Context;

import com.fendatro.smartconnect.SMCException;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.demeter.NoConnectReasonConstant;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMPoiGeofenceEvent;
import com.sollevel.events.OMPoiUpdateEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.osplugin.location.geofence.GeofenceTransitionType;
import com.sollevel.osplugin.location.geofence.WiFiPoiItem;
import com.sollevel.receiver.OMEventReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SMCPOIHandler {

    /**
     * Static, so every instance of this handler shares one lock for the POI map.
     */
    private static final Object mPrioritySsidSyncLock = new Object();

    private static final String TAG = "SMCPOIHandler";
    /**
     * Seconds: startTimer multiplies by 1000L, so the delay is 300000 ms, or five minutes.
     */
    private static final int AUTO_CONNECT_DELAY_TIMEOUT = 300;
    private final Context mContext;
    private SMCNetworkProcessor mSMCNetworkProcessor;
    private SMCConnectionManager mSMCConnectionManager;
    //SSID from POI key  and value is Poi item
    private HashMap<String, WiFiPoiItem> mPrioritySsids = new HashMap<>();
    /**
     * This task and timer pair is replaced or cleared only under mTimerLock, in startTimer and
     * resetTimer.
     */
    private DelayTimerTask mDelayTimerTask;
    private Timer mDelayTimer;
    private GeofenceTransitionReceiver mGeofenceTransitionReceiver;
    private final Object mTimerLock = new Object();


    /**
     * Subscribes to geofence events right away, so the map can fill before any scan arrives;
     * onSuspendState undoes the subscription.
     */
    SMCPOIHandler(Context context, SMCConnectionManager smcConnectionManager, SMCNetworkProcessor smcNetworkProcessor) {

        mContext = context;
        mSMCConnectionManager = smcConnectionManager;
        mSMCNetworkProcessor = smcNetworkProcessor;
        mGeofenceTransitionReceiver = new GeofenceTransitionReceiver();
        EventCenter.getInstance().subscribe(OMPoiGeofenceEvent.class, mGeofenceTransitionReceiver);
    }

    public void onSuspendState() {
        EventCenter.getInstance().unsubscribe(mGeofenceTransitionReceiver);
    }

    /**
     * True while at least one entered POI geofence has not had its exit event yet.
     */
    private boolean inGeofence() {
        return mPrioritySsids != null && mPrioritySsids.size() > 0;
    }

    /**
     * Returns GOING_FOR_CONNECTION when a priority network was found and a connect was started,
     * INSIDE_WIFI_POI when POIs are active but none is in this scan, and 0 otherwise, including
     * when the connect conditions fail.
     */
    int onUpdateScanList(List<WiFiNetwork> wiFiNetworkList) {
        synchronized (this) {
            WiFiNetwork priorityNetwork = getPriorityNetwork(wiFiNetworkList);
            if (priorityNetwork != null) {
                //Connection to the priority network is being attempted
                if (attemptPriorityConnect(priorityNetwork)) {
                    return NoConnectReasonConstant.GOING_FOR_CONNECTION;
                }
            } else if (inGeofence()) { //One of the POI geofence still active and not exited yet
                return NoConnectReasonConstant.INSIDE_WIFI_POI;
            }
            return 0;
        }
    }

    private void broadcastPoiCleanupEvent(WiFiPoiItem poiItem) {
        //notify listeners that this poi item is to be cleaned up
        OMPoiUpdateEvent event = new OMPoiUpdateEvent(poiItem);
        EventCenter.getInstance().broadcast(event);
    }

    /**
     * increment the attempt count of the POI matching the specified base network
     */
    void updatePoiItem(BaseNetwork baseNetwork) {
        // Networks that are not Wi-Fi, or SSIDs with no POI entry, are ignored.
        synchronized (mPrioritySsidSyncLock) {
            if (baseNetwork instanceof WiFiNetwork) {
                WiFiNetwork wiFiNetwork = (WiFiNetwork) baseNetwork;
                if (mPrioritySsids.containsKey(wiFiNetwork.getSSID())) {
                    mPrioritySsids.get(wiFiNetwork.getSSID()).incrementAttempts();
                }
            }
        }
    }

    /**
     * Builds one PoiNetwork for each POI whose SSID is in the scan list, ranks them, and returns
     * the top one's scan entry, or null when the map is empty or no POI SSID is visible.
     */
    private WiFiNetwork getPriorityNetwork(List<WiFiNetwork> networkList) {
        synchronized (mPrioritySsidSyncLock) {
            List<PoiNetwork> poi_networks = new ArrayList<>();
            WiFiNetwork wiFiNetwork = null;
            if (mPrioritySsids != null && mPrioritySsids.size() > 0) {
                for (WiFiPoiItem poiItem : mPrioritySsids.values()) {
                    WiFiNetwork currentNetwork = getNetwork(networkList, poiItem);
                    if (currentNetwork != null) {
                        poi_networks.add(new PoiNetwork(currentNetwork, poiItem));
                    }
                }

                // The comparator sorts ascending, so reversing puts the highest weight first; for
                // example, weights 2 and 5 become [2, 5], then [5, 2], and weight 5 wins, with
                // equal weights ordered by stronger signal.
                Collections.sort(poi_networks, new PoiComparator());
                Collections.reverse(poi_networks);
                if (poi_networks.size() > 0) {
                    PoiNetwork poi_network = poi_networks.get(0);
                    if (poi_network == null || poi_network.network == null) {
                        PoiNetwork availableNetwork = null;
                        for (int i=1; i <  poi_networks.size();i++) {
                            if (poi_networks.get(i) != null) {
                                availableNetwork = poi_networks.get(i);
                                break;
                            }
                        }
                        if (availableNetwork != null && mSMCNetworkProcessor.canConnectToNetwork(availableNetwork.network)) {
                            startTimer(availableNetwork.network);
                        }
                    } else {
                        wiFiNetwork = poi_network.network;
                    }

                }
            }
            return wiFiNetwork;
        }
    }

    /**
     * Timer to check if Priority network stays Visible for AUTO_CONNECT_DELAY_TIMEOUT seconds.
     */
    private void startTimer(WiFiNetwork wiFiNetwork) {
        // If a timer is still pending for the same SSID, it is left running, so repeated scans do
        // not push the five-minute deadline back.
        if (mDelayTimerTask != null
                && mDelayTimerTask.isTimerQueued()
                && mDelayTimerTask.getWiFiNetwork().isSsidSame(wiFiNetwork.getSSID())) {
            return;
        }
        // Cancels any pending timer for a different network, so at most one delayed attempt
        // exists.
        resetTimer();
        synchronized (mTimerLock) {
            // A new Timer is created each time because resetTimer cancels the old one, and a
            // cancelled java.util.Timer cannot schedule again.
            mDelayTimer = new Timer();
            mDelayTimerTask = new DelayTimerTask(wiFiNetwork);
            Log.i(TAG, "Starting timer for ", wiFiNetwork.getSSID());
            mDelayTimer.schedule(mDelayTimerTask, 1000L * AUTO_CONNECT_DELAY_TIMEOUT);
        }

    }

    /**
     * Dropping mDelayTimerTask also makes startTimer's same-SSID check fail, so the next call
     * schedules afresh.
     */
    void resetTimer() {
        synchronized (mTimerLock) {
            if (mDelayTimer != null) {
                Log.i(TAG, "Resetting timer");
                mDelayTimerTask = null;
                mDelayTimer.cancel();
                mDelayTimer.purge(); //best effort
                mDelayTimer = null;
            }
        }


    }

    /**
     * Returns the first scan entry whose SSID matches the POI, or null for a null list or no
     * match.
     */
    private WiFiNetwork getNetwork(List<WiFiNetwork> networkList, WiFiPoiItem wiFiPoiItem) {
        if (networkList != null) {
            for (WiFiNetwork wiFiNetwork : networkList) {
                if (wiFiNetwork.isSsidSame(wiFiPoiItem.getSsid())) {
                    return wiFiNetwork;
                }
            }
        }
        return null;
    }

    private boolean isNetworkInPriorityList(String ssid) {
        boolean result = false;
        synchronized (mPrioritySsidSyncLock) {
            result = mPrioritySsids.containsKey(ssid);
        }
        return result;
    }

    private void removePoi(String ssid) {
        synchronized (mPrioritySsidSyncLock) {
            if (mPrioritySsids.containsKey(ssid)) {
                mPrioritySsids.remove(ssid);
            }
        }
    }

    private WiFiPoiItem getPoi(String ssid) {
        synchronized (mPrioritySsidSyncLock) {
            return mPrioritySsids.get(ssid);
        }
    }

    /**
     * attempt an auto connection to the given priority network
     */
    private boolean attemptPriorityConnect(WiFiNetwork priorityNetwork) {
        /*
            If the network has no saved configuration, the poi is cleaned up and removed.
        ------------------------------
        1. if we are connecting to a non priority network and then we connect with priority network,
         then we move to priority network.
        2.Ignore priority network if we are already connected to one of the priority network
        3.Only move to priority network if we are connecting to non priority network.
         */
        boolean isConnectionAttempted = false;

        // Read before the checks, so the decision below uses the network that is active at the
        // start of the call.
        SMCNetwork activeNetwork = mSMCConnectionManager.getActiveNetwork();


        // A POI with no saved configuration cannot be auto-joined, so listeners are told to clean
        // it up and it leaves the map; the method then returns false.
        if(!mSMCConnectionManager.hasSavedWifiConfigurations(priorityNetwork.getSSID(), priorityNetwork.getSecurity())){
            broadcastPoiCleanupEvent(getPoi(priorityNetwork.getSSID()));
            removePoi(priorityNetwork.getSSID());
        }else {
            // Every condition must hold: a connect is in progress on a Wi-Fi network, the
            // processor allows the priority network, and the mode is not a user connect. In
            // addition, either the active SSID is not a POI or the priority network is secured
            // with a saved configuration.
            if (mSMCConnectionManager.isConnectingPhase() &&
                    priorityNetwork != null &&
                    activeNetwork != null &&
                    activeNetwork instanceof SMCWiFiNetwork &&
                    mSMCNetworkProcessor.canConnectToNetwork(priorityNetwork) &&
                    mSMCConnectionManager.getConnectMode() != EnumConnectionMode.USER_CONN &&
                    (!isNetworkInPriorityList(((SMCWiFiNetwork) activeNetwork).getSsid())  || (priorityNetwork.isSecured() && mSMCConnectionManager.hasSavedWifiConfigurations(priorityNetwork.getSSID(), priorityNetwork.getSecurity())))) {
                isConnectionAttempted = true;
            }

        }

        if (isConnectionAttempted) {
            Log.i(TAG, "Priority network : ", priorityNetwork.toString());
            // The final result is whatever the connection manager reports, so passing the checks
            // alone does not make this return true.
            isConnectionAttempted = mSMCConnectionManager.checkActiveInterfaceAndProceedConnection(EnumConnectionMode.AUTO_CONN, priorityNetwork);
        }
        return isConnectionAttempted;
    }

    /**
     * Runs on geofence entry: it aborts an automatic connect to a non-POI Wi-Fi network, so a
     * later scan can choose the POI network instead.
     */
    private void disconnectActiveAutoConnectAttempt() {
        SMCNetwork activeNetwork = mSMCConnectionManager.getActiveNetwork();
        if (activeNetwork instanceof SMCWiFiNetwork
                && mSMCConnectionManager.isConnectingPhase() &&
                !isNetworkInPriorityList(((SMCWiFiNetwork) activeNetwork).getSsid())
                && mSMCConnectionManager.getConnectMode() == EnumConnectionMode.AUTO_CONN) {
            try {
                // Tags the disconnect with the POI-in-range action code; a failure is only logged.
                mSMCConnectionManager.disconnect(true, new Integer(SMCStatusCode.QoEActionCode.WIFI_POI_IN_RANGE));
            }
            catch (SMCException e) {
                Log.e(TAG, "Exception ", e.toString());
            }
        }

    }

    private class PoiNetwork {
        private final WiFiNetwork network;
        private final WiFiPoiItem poi;

        private PoiNetwork(WiFiNetwork network, WiFiPoiItem poi) {
            this.network = network;
            this.poi = poi;
        }
    }

    /**
     * Orders by POI weight, then by signal level; an entry with a network ranks above one without.
     */
    private class PoiComparator implements Comparator<PoiNetwork> {
        @Override
        public int compare(PoiNetwork lhs, PoiNetwork rhs) {
            if (lhs.poi.getWeight() < rhs.poi.getWeight()) {
                return -1;
            } else if (lhs.poi.getWeight() > rhs.poi.getWeight()) {
                return 1;
            } else {
                if (lhs.network != null && rhs.network != null) {
                    if (lhs.network.getSignalLevel() < rhs.network.getSignalLevel()) {
                        return -1;
                    } else if (lhs.network.getSignalLevel() > rhs.network.getSignalLevel()) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (lhs.network != null) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }

    private class GeofenceTransitionReceiver extends OMEventReceiver<OMPoiGeofenceEvent> {

        @Override
        public void onEvent(OMPoiGeofenceEvent event) {
            // Transition types other than ENTRY and EXIT leave the map unchanged, but are still
            // logged.
            if (event.getTransitionType() == GeofenceTransitionType.ENTRY) {
                addItemsToMap(event.getPoiItems());
                disconnectActiveAutoConnectAttempt();
            } else if (event.getTransitionType() == GeofenceTransitionType.EXIT) {
                removeItemsFromMap(event.getPoiItems());
            }
            Log.i(TAG, "Priority List ", mPrioritySsids.values().toString());
        }

        /**
         * An SSID that is already present is replaced by the newly received item.
         */
        private void addItemsToMap(List<WiFiPoiItem> poiItems) {
            synchronized (mPrioritySsidSyncLock) {
                for (WiFiPoiItem poiItem : poiItems) {
                    if (mPrioritySsids.containsKey(poiItem.getSsid())) {
                        mPrioritySsids.remove(poiItem.getSsid());
                    }
                    mPrioritySsids.put(poiItem.getSsid(), poiItem);
                }
            }
        }

        private void removeItemsFromMap(List<WiFiPoiItem> poiItems) {
            synchronized (mPrioritySsidSyncLock) {
                for (WiFiPoiItem poiItem : poiItems) {
                    if (mPrioritySsids.containsKey(poiItem.getSsid())) {
                        mPrioritySsids.remove(poiItem.getSsid());
                    }
                }
            }
        }
    }

    /**
     * One-shot task that tries the priority connect once the delay expires.
     */
    private class DelayTimerTask extends TimerTask {

        private final static String TAG = "AutoConnectMgr.DelayTimerTask";

        private final WiFiNetwork mWiFiNetwork;
        private boolean mIsTimerQueued = true;

        DelayTimerTask(WiFiNetwork wiFiNetwork) {
            mWiFiNetwork = wiFiNetwork;
        }

        public void run() {
            if (mWiFiNetwork != null) {
                Log.i(TAG, "Timed out! Attempting connection to ", mWiFiNetwork.getSSID());
                // Looks the network up again by SSID and security, so the attempt uses current
                // data; nothing happens if it is no longer known.
                WiFiNetwork fetchedNetwork = NetworkService.getInstance(mContext).fetchNetwork(mWiFiNetwork.getSSID(), mWiFiNetwork.getSecurity());
                if (fetchedNetwork != null) {
                    attemptPriorityConnect(fetchedNetwork);
                }
            }
            // Cleared after the run, so startTimer will schedule a new timer for this SSID.
            mIsTimerQueued = false;
        }

        boolean isTimerQueued() {
            return mIsTimerQueued;
        }

        WiFiNetwork getWiFiNetwork() {
            return mWiFiNetwork;
        }
    }

}
