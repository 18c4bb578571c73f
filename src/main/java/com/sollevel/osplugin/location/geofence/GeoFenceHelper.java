/*
 * Keeps Google Play Services geofences in step with WiFi networks reported through EventCenter, so
 * that a network can be linked to the places where it was seen. initGeofencing connects the
 * GoogleApiClient once, and onConnected then subscribes the location, geofence and POI-update
 * receivers and asks for a location fix. Each location reply can re-register the stored fences
 * near the device once it has moved far enough, and it turns a pending WiFiPoiItem into a new
 * fence at that position. Entry and exit events keep an in-memory set of the fences the device is
 * inside, so a newly reported network is attached to those fences at once and does not wait for a
 * fix. The receivers and the timeout task all read and write the same fields.
 */
package com.sollevel.osplugin.location.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.events.OMPoiGeofenceEvent;
import com.sollevel.events.OMPoiUpdateEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.receiver.OMEventReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own connection callback, so a successful connect drives all setup, and as the result
 * callback that logs the outcome of every geofence add.
 */
public class GeoFenceHelper implements GoogleApiClient.ConnectionCallbacks, ResultCallback<Status> {

    private static final String TAG = "OM.GeoFenceHelper";

    /**
     * Radius in meters, used both for fences built from stored POIs and for fences created at a
     * fresh location.
     */
    private static final int DEFAULT_GEOFENCE_RADIUS = 50;
    /**
     * With a loitering delay of zero, a dwell transition is reported as soon as the device is
     * inside the fence.
     */
    private static final int LOITERING_DELAY = 0;
    /**
     * Given in seconds; startTimer multiplies it by 1000, so the timeout is 30000 ms.
     */
    private static final int LOCATION_TIMEOUT = 30;

    private final Context mContext;

    private GeofenceDBHelper mDBHelper;
    /**
     * The network waiting for a location fix; non-null means pending, and it is cleared once
     * stored or when the timeout fires.
     */
    private WiFiPoiItem mWiFiPoiItem;

    /**
     * Guards the creation, cancelling and nulling of mLocationTimer, which the event receivers do
     * while the timeout task runs on the Timer's own thread.
     */
    private final Object mTimerLock = new Object();
    /**
     * A cancelled Timer cannot be scheduled again, so startTimer always builds a new one.
     */
    private Timer mLocationTimer;

    /**
     * Ids of the fences the device is inside: entry events add to it, and exit events or removed
     * POIs take ids out.
     */
    private HashSet<String> mCurrentlyEnclosedFences = new HashSet<>();

    /**
     * Fences registered by the last refresh plus fences created since; the next refresh removes
     * all of them from Play Services before adding the nearby set.
     */
    private List<GeofencePoiItem> mLastRegisteredPoi = new ArrayList<>();

    /**
     * Position of the last refresh; null forces a refresh on the first fix.
     */
    private Location mLastGeoLocation;

    private LocationReceiver mLocationReceiver;
    private GeofenceEventReceiver mGeofenceEventReceiver;
    private PoiUpdateReceiver mPoiUpdateReceiver;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Makes initGeofencing connect only once, even if it is called repeatedly.
     */
    private boolean mIsInitialized = false;

    /**
     * Builds the client but does not connect; nothing happens until initGeofencing is called with
     * location permission granted.
     */
    public GeoFenceHelper(Context context) {
        mContext = context;
        mDBHelper = new GeofenceDBHelper(context);

        mLocationTimer = new Timer();

        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Receivers are subscribed only after the client connects, so events broadcast earlier are
        // not handled here. Each register method first unsubscribes its previous receiver, so a
        // second onConnected does not subscribe twice.
        registerGeofenceReceiver();
        registerPoiUpdateReceiver();
        registerLocationReceiver();

        // Get lat lon from location transport
        requestLocationUpdate();
    }

    @Override
    public void onConnectionSuspended(int errorCode) {
        // Only logged; the receivers stay subscribed while the connection is suspended.
        Log.i(TAG, "Connection suspended. Error Code : ", errorCode);
    }

    @Override
    public void onResult(Status status) {

        try {
            // Called for each addGeofences result; only the outcome is logged, so a failed
            // registration leaves no other trace.
            Log.i(TAG, "Status : ", status.isSuccess(), " ,StatusCode : ", status.getStatusCode());
        } catch (Exception e ) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Records a reported network in one of two ways. If the device is already inside known fences,
     * the network is stored against all of them at once and an ENTRY broadcast goes out. Otherwise
     * it is kept pending and a fix is requested. Nothing happens without a connected client, a
     * network and location permission.
     */
    private void createGeofence(WiFiNetwork network) {

        if (mGoogleApiClient.isConnected() && network != null &&
                RuntimePermissionHelper.getInstance(mContext).hasLocationPermission()) {

            mWiFiPoiItem = new WiFiPoiItem();
            mWiFiPoiItem.setSsid(network.getSSID());
            mWiFiPoiItem.setSecure(network.isSecured());
            // The weight depends only on whether the network is secured, through
            // PoiUtils.getWeight.
            mWiFiPoiItem.incrementWeight(PoiUtils.getWeight(network.isSecured()));

            if (mCurrentlyEnclosedFences.size() > 0) {
                String[] currentGeofences = mCurrentlyEnclosedFences.toArray(
                        new String[mCurrentlyEnclosedFences.size()]);

                if (mDBHelper != null) {
                    mDBHelper.insertPoiItem(mWiFiPoiItem, currentGeofences);
                    // Re-broadcasts ENTRY for the current fences so that listeners also see the
                    // network that was just added.
                    broadcastGeofenceTransition(currentGeofences, GeofenceTransitionType.ENTRY);
                    mWiFiPoiItem = null;
                }
            } else {
                // start a timer so if we don't receive a location reply within a preset time we can stop this process.
                startTimer();
                // The reply comes back as an OMLocationEvent, and LocationReceiver then turns the
                // pending item into a fence.
                requestLocationUpdate();
            }

        }

    }

    /**
     * Loads the WiFi POIs stored for the given fence ids and removes duplicates through a HashSet,
     * so a network stored under two of the ids is sent once. No event is sent if the lookup
     * returns null or nothing.
     */
    private void broadcastGeofenceTransition(String[] geofenceIds, GeofenceTransitionType transitionType) {

        if (mDBHelper != null) {
            List<WiFiPoiItem> wifiPoiList = mDBHelper.getWifiPois(geofenceIds);
            if (wifiPoiList != null) {
                HashSet<WiFiPoiItem> wifiPoiItems = new HashSet<>();
                wifiPoiItems.addAll(wifiPoiList);
                if (wifiPoiItems.size() > 0) {
                    OMPoiGeofenceEvent poiGeofenceEvent =
                            new OMPoiGeofenceEvent(transitionType, new ArrayList<WiFiPoiItem>(wifiPoiItems));
                    EventCenter.getInstance().broadcast(poiGeofenceEvent);
                }
            }
        }
    }


    /**
     * Starts a timer for request timeout.
     */
    private void startTimer() {

        /*
           Reset any previous timer
         */
        resetTimer();

        // Cancels the old timer first, so only one timeout is ever pending; a second network
        // reported before a fix restarts the 30 s window.
        synchronized (mTimerLock) {

            mLocationTimer = new Timer();

            mLocationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Drop the pending item so that a late location reply
                    // doesn't create a geofence for it.
                    mWiFiPoiItem = null;
                }
            }, LOCATION_TIMEOUT * 1000);
        }
    }

    /**
     * Cancels any scheduled timeout without running it. Every location reply calls this, so a fix
     * that arrives in time is not undone by the timeout.
     */
    private void resetTimer() {
        synchronized (mTimerLock) {
            if (mLocationTimer != null) {
                mLocationTimer.cancel();
                mLocationTimer.purge();
                mLocationTimer = null;
            }
        }
    }


    private void requestLocationUpdate() {

        // The request is marked as forced; whatever answers it replies with an OMLocationEvent
        // that LocationReceiver handles.
        OMLocationRequestEvent reportLocationRequest = new OMLocationRequestEvent(0, 0, true);
        reportLocationRequest.setForceUpdate(true);
        EventCenter.getInstance().broadcast(reportLocationRequest);
    }


    /**
     * With INITIAL_TRIGGER_ENTER, Play Services sends an enter transition right away if the device
     * is already inside the new fence.
     */
    private GeofencingRequest createGeofenceRequest(Geofence geofence) {
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so every
     * fence reports its transitions to the GeofenceReceiver service.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(mContext, GeofenceReceiver.class);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Turns stored POIs into one batch registration, each centred on the POI's coordinates; a null
     * or empty list registers nothing.
     */
    private void createPoiGeofenceRequest(List<GeofencePoiItem> geofencePoiItems) {

        if (geofencePoiItems != null) {
            List<Geofence> geofences = new ArrayList<>();
            for (GeofencePoiItem poiItem : geofencePoiItems) {
                geofences.add(createGeofence(poiItem.getId(), poiItem.getLatitude(), poiItem.getLongitude(),
                        DEFAULT_GEOFENCE_RADIUS));
            }
            if (geofences.size() > 0) {
                GeofencingRequest request = createGeofenceRequest(geofences);
                registerGeofenceRequest(request);
            }
        }
    }

    /**
     * Builds a circular fence that never expires and reports enter, exit and dwell transitions.
     */
    private Geofence createGeofence(String id, double lat, double lon, float radius) {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(lat, lon, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT |
                        Geofence.GEOFENCE_TRANSITION_DWELL)
                .setLoiteringDelay(LOITERING_DELAY)
                .build();
    }

    private GeofencingRequest createGeofenceRequest(List<Geofence> geofenceList) {
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofenceList)
                .build();
    }

    /**
     * Without permission or a connected client the request is dropped silently; thrown exceptions
     * are logged and not passed on.
     */
    private void registerGeofenceRequest(GeofencingRequest geofencingRequest) {

        if (RuntimePermissionHelper.getInstance(mContext).hasLocationPermission() &&
                mGoogleApiClient.isConnected()) {
            try {
                LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, geofencingRequest,
                        createPendingIntent()).setResultCallback(this);
            } catch (SecurityException e) {
                Log.e(TAG, "Security Exception!");
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Must be called after construction for geofencing to start; without permission it does
     * nothing and can be called again later.
     */
    public void initGeofencing() {

        if (RuntimePermissionHelper.getInstance(mContext).hasLocationPermission()
                && !mIsInitialized) {
            mGoogleApiClient.connect();
            mIsInitialized = true;
        }
    }

    /**
     * Subscribes to the geofence events that carry the transitions Play Services reports.
     */
    private void registerGeofenceReceiver() {
        unregisterGeofenceEventReceiver();
        mGeofenceEventReceiver = new GeofenceEventReceiver();
        EventCenter.getInstance().subscribe(OMGeofenceEvent.class, mGeofenceEventReceiver);
    }

    private void unregisterGeofenceEventReceiver() {
        if (mGeofenceEventReceiver != null)
            EventCenter.getInstance().unsubscribe(mGeofenceEventReceiver);
        mGeofenceEventReceiver = null;
    }

    private void registerLocationReceiver() {
        unregisterLocationReceiver();
        mLocationReceiver = new LocationReceiver();
        EventCenter.getInstance().subscribe(OMLocationEvent.class, mLocationReceiver);
    }

    private void unregisterLocationReceiver() {
        if (mLocationReceiver != null)
            EventCenter.getInstance().unsubscribe(mLocationReceiver);
        mLocationReceiver = null;
    }

    private void registerPoiUpdateReceiver() {
        unregisterPoiUpdateReceiver();
        mPoiUpdateReceiver = new PoiUpdateReceiver();
        EventCenter.getInstance().subscribe(OMPoiUpdateEvent.class, mPoiUpdateReceiver);
    }

    private void unregisterPoiUpdateReceiver() {
        if (mPoiUpdateReceiver != null)
            EventCenter.getInstance().unsubscribe(mPoiUpdateReceiver);
        mPoiUpdateReceiver = null;
    }

    /**
     * Collects the ids of the given fences and removes them in one call; an empty list makes no
     * call.
     */
    private void removeOldGeofences(List<GeofencePoiItem> poiItems) {

        List<String> geofenceIds = new ArrayList<>();
        for (GeofencePoiItem item : poiItems) {
            geofenceIds.add(item.getId());
        }

        if (geofenceIds.size() > 0) {
            removeGeofences(geofenceIds);
        }
    }

    /**
     * Unlike adds, removals set no result callback, so their outcome is not logged.
     */
    private void removeGeofences(List<String> geofenceIds) {
        if (RuntimePermissionHelper.getInstance(mContext).hasLocationPermission() &&
                mGoogleApiClient.isConnected()) {
            try {
                LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, geofenceIds);
            } catch (SecurityException e) {
                Log.e(TAG, "Security Exception!");
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }


    }

    /**
     * Keeps mCurrentlyEnclosedFences up to date and re-broadcasts each entry or exit together with
     * the WiFi POIs stored for those fences.
     */
    private class GeofenceEventReceiver extends OMEventReceiver<OMGeofenceEvent> {

        @Override
        public void onEvent(OMGeofenceEvent event) {

            String[] geofenceIds = event.getGeofenceIds();
            GeofenceTransitionType transitionType = event.getTransitionType();

            if (geofenceIds != null) {

                // Dwell and any other transition types are ignored here, so they neither change
                // the enclosed set nor cause a broadcast.
                if (transitionType == GeofenceTransitionType.ENTRY) {
                    Log.i(TAG, "Entered geofences : ", Arrays.toString(geofenceIds));
                    mCurrentlyEnclosedFences.addAll(Arrays.asList(geofenceIds));
                    Log.i(TAG, "Current geofences : ", mCurrentlyEnclosedFences);
                    broadcastGeofenceTransition(geofenceIds, GeofenceTransitionType.ENTRY);
                } else if (transitionType == GeofenceTransitionType.EXIT) {
                    Log.i(TAG, "Exited geofences : ", Arrays.toString(geofenceIds));
                    mCurrentlyEnclosedFences.removeAll(Arrays.asList(geofenceIds));
                    Log.i(TAG, "Current geofences : ", mCurrentlyEnclosedFences);
                    broadcastGeofenceTransition(geofenceIds, GeofenceTransitionType.EXIT);
                }

            }

        }
    }

    private class PoiUpdateReceiver extends OMEventReceiver<OMPoiUpdateEvent> {

        @Override
        public void onEvent(OMPoiUpdateEvent poiUpdateEvent) {
            // An update event stores a newly seen network, while any other event deletes a
            // network's POI.
            if (poiUpdateEvent.isUpdate()) {
                createGeofence(poiUpdateEvent.getWiFiNetwork());
            } else {
                // remove geofences that belong to this wifi item from db, mCurrentlyEnclosedFences
                WiFiPoiItem wiFiPoiItem = poiUpdateEvent.getWifiPoiItem();
                // removePoi returns only the fences left with no POI; they are dropped from the
                // enclosed set and from Play Services, and fences that still hold other networks
                // stay.
                List<String> geofencesWithNoPoi = mDBHelper.removePoi(wiFiPoiItem);
                mCurrentlyEnclosedFences.removeAll(geofencesWithNoPoi);
                removeGeofences(geofencesWithNoPoi);
            }

        }
    }


    /**
     * Handles every location reply, whether or not this class asked for it, so any fix can trigger
     * a refresh of nearby fences.
     */
    private class LocationReceiver extends OMEventReceiver<OMLocationEvent> {

        @Override
        public void onEvent(OMLocationEvent event) {

            try {

                // Runs first so that the timeout cannot clear a pending item while this reply is
                // handled.
                resetTimer();

                // An unparsable coordinate throws, and the catch below ends the handling, leaving
                // any pending item to the timeout.
                double lat = Double.parseDouble(event.getLat());
                double lon = Double.parseDouble(event.getLong());

                // check if 5 km has passed or we have not performed a refresh yet.
                checkGeoLocationUpdate(lat, lon);

                if (mWiFiPoiItem != null) {
                    // A millisecond timestamp serves as the fence id, both for Play Services and
                    // for the database row.
                    String id = Long.toString(System.currentTimeMillis());
                    Geofence geofence = createGeofence(id, lat, lon, DEFAULT_GEOFENCE_RADIUS);

                    Log.i(TAG, "Creating a geofence for ", mWiFiPoiItem.getSsid(), " with id : ", id);

                    GeofencingRequest request = createGeofenceRequest(geofence);
                    registerGeofenceRequest(request);

                    // Saves the new fence with its network to the database, so that later
                    // refreshes can find it by distance.
                    GeofencePoiItem pendingGeofence = new GeofencePoiItem(id, lat, lon);
                    pendingGeofence.addWifiPoiItem(mWiFiPoiItem);

                    // create pending geofence in db
                    if (mDBHelper != null) {
                        mDBHelper.createGeofence(pendingGeofence);

                        // store this in last registered poi in memory for comparision with future set
                        mLastRegisteredPoi.add(pendingGeofence);

                        // Cleared only after the save, so the same network is not fenced twice by
                        // a later fix.
                        mWiFiPoiItem = null;
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        }

        /**
         * Refreshes the registered fences on the first fix, or when the device is farther than
         * FENCES_REREGISTER_BOUND meters (distanceTo works in meters) from the last refresh point.
         * The old set is removed, then fences within FENCE_REGISTRATION_MAX_BOUND of the new point
         * are added.
         */
        private void checkGeoLocationUpdate(double lat, double lon) {

            Location location = new Location("");
            location.setLatitude(lat);
            location.setLongitude(lon);

            // The refresh point only moves when a refresh happens, so many small moves that add up
            // to more than the bound still cause one.
            if (mLastGeoLocation == null || mLastGeoLocation.distanceTo(location) > PoiUtils.FENCES_REREGISTER_BOUND) {
                mLastGeoLocation = location;
                // remove old geofences
                logGeofences(mLastRegisteredPoi, false);
                removeOldGeofences(mLastRegisteredPoi);

                // get nearby geo fences within 10 km
                if (mDBHelper != null) {
                    // mLastRegisteredPoi is replaced only when the database helper exists;
                    // otherwise the old fences are removed but the list is not reset.
                    List<GeofencePoiItem> nearbyGeofencePois = mDBHelper.getNearbyPois(lat, lon, PoiUtils.FENCE_REGISTRATION_MAX_BOUND);
                    logGeofences(nearbyGeofencePois, true);

                    createPoiGeofenceRequest(nearbyGeofencePois);

                    // keep it in memory
                    mLastRegisteredPoi = nearbyGeofencePois;
                }
            }
        }

        /**
         * Logs the fence ids on one line, marked as creating or removing; an empty list logs
         * nothing.
         */
        private void logGeofences(List<GeofencePoiItem> geofences, boolean create) {
            if (geofences.size() > 0) {
                StringBuilder geofenceLog = new StringBuilder();
                for (GeofencePoiItem item : geofences) {
                    geofenceLog.append(item.getId()).append(" ");
                }
                Log.i(TAG, String.format("%s geofences : %s", create ? "Creating" : "Removing", geofenceLog.toString()));
            }
        }

    }



}
