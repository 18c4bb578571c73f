/*
 * Gets location from Google Play services' fused provider. The constructor builds a client that is
 * held in a static field. registerUpdates records the update type and requests updates if
 * connected; otherwise it starts a connection, and onConnected then repeats the request. Each fix
 * is copied through the base-class helpers, written to the locationInfo accumulator and broadcast
 * as an OM location event. In any mode other than ALWAYS, the first fix removes updates again.
 * Connection failures are broadcast as events, and geofencing is initialized on each registration.
 */
package com.sollevel.osplugin.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.sollevel.accumulator.DataAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationConnFailedEvent;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.osplugin.location.geofence.GeoFenceHelper;
import com.sollevel.util.Log;
import com.sollevel.util.Util;

/**
 * GooglePlayLocationService class that holds any info
 * that's associated with GooglePlayLocationService.
 * GooglePlayLocationService employs GooglePlayService to get location updates
 * and fused location provider for accuracy and battery saving
 *
 */
class GooglePlayLocationService extends BaseLocationService implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private String TAG = "OM.GooglePlayLocationService";
    /**
     * Static, so all instances share the client built by the most recently constructed one,
     * together with that instance's callbacks.
     */
    private static GoogleApiClient mLocationClient;
    private GeoFenceHelper mGeoFenceHelper;
    /**
     * Set when a removal has to wait for a reconnect; onConnected then returns without
     * registering, and registerUpdates clears it.
     */
    private boolean mUpdatesRemoved;

    GooglePlayLocationService(Context context) {
        super(context);
        mLocationClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGeoFenceHelper = new GeoFenceHelper(context);
    }
    
    @Override
    public void connect() {
        try {
            mLocationClient.connect();
            Log.i(TAG, "connect");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    @Override
    public void disconnect() {
        try {
            mLocationClient.disconnect();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    @Override
    public boolean isConnected() {
        try {
            return mLocationClient.isConnected();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public void registerUpdates(boolean isMonoUpdate) {
        mUpdatesRemoved = false;
        // Once ALWAYS is set, a later mono request does not downgrade it.
        if (mUpdateType != EnumUpdateType.ALWAYS) {
            setUpdateType(isMonoUpdate);
        }
        registerLocationUpdate();

        mGeoFenceHelper.initGeofencing();
    }

    private void registerLocationUpdate() {
        try {
            // When not connected, the request is deferred: connect leads to onConnected, which
            // calls this method again.
            if (isConnected()) {
                Log.i(TAG, "registerUpdates.");
                LocationRequest request = getLocationRequest();
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient,
                        request, this);
            } else {
                Log.e(TAG, "LocationClient is NOT connected, registration failed. Try to re-connect it!");
                connect();
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    private LocationRequest getLocationRequest() {
        LocationRequest request = LocationRequest.create();

        // The smallest displacement in meters the user must move between
        // location updates (float).
        if (mSmallDisplacement > 0) {
            request.setSmallestDisplacement(mSmallDisplacement);
        }

        // The interval in milliseconds at which location updates are requested (long).
        request.setInterval(mInterval);

        // The fastest interval in milliseconds at which location updates are accepted (long).
        request.setFastestInterval(mFastestInterval);

        // The priority of the request (int).
        request.setPriority(mPriority);

        return request;        
    }

    @Override
    public void unregisterUpdates() {
        try {
            // Removal needs a connected client; after the reconnect below, the removal itself is
            // not retried.
            if (isConnected()) {
                Log.i(TAG, "removeUpdates.");
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            } else {
                Log.e(TAG, "LocationClient is NOT connected, removeUpdates failed. Try to re-connect it!");
                // The flag keeps onConnected from registering updates again after this reconnect.
                mUpdatesRemoved = true;
                connect();
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    @Override
    public void onConnected(Bundle connectionHint) {

        Log.d(TAG, "onConnected()");
        if (mUpdatesRemoved) {
            return;
        }

        // NONE, reached when a connection completes before any registerUpdates call, is treated as
        // MONO, so one fix is taken and updates then stop.
        switch (mUpdateType) {
        case ALWAYS:
        case MONO:
            // Register for location updates
            registerLocationUpdate();
            break;
        default:
            mUpdateType = EnumUpdateType.MONO;
            registerLocationUpdate();
            break;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(TAG, "onConnectionSuspended() " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Nothing is retried here; listeners of the event receive the ConnectionResult and decide
        // what to do.
        EventCenter.getInstance().broadcast(new OMLocationConnFailedEvent(result));
    }

    // Location Listener callback
    @Override
    public void onLocationChanged(Location location) {
        // Wall-clock time of receipt, kept apart from the fix's own elapsed-realtime stamp.
        mLastLocationRetrievalms = System.currentTimeMillis();

        // These helpers must run first, since populateAccumulator and the event below read the
        // fields they set.
        getLat(location);
        getLong(location);
        getProvider(location);
        setAccuracy(location);
        getElapsedRealTimeNanos(location);
        getAltitude(location);
        getBearing(location);
        getSpeed(location);
        
        populateAccumulator();
        EventCenter.getInstance().broadcast(
                new OMLocationEvent(mLatitude, mLongitude, mProvider, mLastLocationRetrievalms, mAccuracy, mElapsedRealTime, mAltitude, mBearing, mSpeed));
        Log.i(1, TAG, "onLocationChanged, Latitude:", Util.addEncDelimiter(mLatitude),
                ", Longitude: ", Util.addEncDelimiter(mLongitude),
                ", mProvider: ", mProvider);
        
        // if we want to only capture the location once (mono-mode), remove updates
        if (mUpdateType != EnumUpdateType.ALWAYS) {
            // If the client has disconnected, this sets mUpdatesRemoved and reconnects instead of
            // removing right away.
            unregisterUpdates();
        }
    }
    
    
    private void populateAccumulator() {
        // A new accumulator is built on each fix and passed to replaceAccumulator under the same
        // locationInfo key.
        OMAccumulator locationInfoAccumulator = new OMAccumulator("locationInfo");
        OMLeafAccumulator leafAccum1 = new OMLeafAccumulator("latitude", mLatitude);
        locationInfoAccumulator.addLeafAccumulator(leafAccum1);
        OMLeafAccumulator leafAccum2 = new OMLeafAccumulator("longitude", mLongitude);
        locationInfoAccumulator.addLeafAccumulator(leafAccum2);
        OMLeafAccumulator leafAccum3 = new OMLeafAccumulator("locationSource", mProvider);
        locationInfoAccumulator.addLeafAccumulator(leafAccum3);
        DataAccumulator.getInstance().replaceAccumulator("locationInfo", locationInfoAccumulator);
    }


    @Override
    public Location getLastLocation() {
        try {
            if (isConnected()) {
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
                return lastLocation;
            } else {
                Log.e(TAG, "LocationClient is NOT connected, getLastLocation failed. Try to re-connect it!");
                connect();
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    void requestLocationEnableDialog(ResultCallback<? super LocationSettingsResult> callback) {
        try {
            // Checks the client directly; when it is disconnected, the callback is never invoked
            // and no connection is started.
            if (mLocationClient.isConnected()) {
                LocationSettingsRequest.Builder builder =
                        new LocationSettingsRequest.Builder().addLocationRequest(getLocationRequest());
                // Marks location as required, which changes how the settings dialog is presented.
                builder.setAlwaysShow(true);
                PendingResult<LocationSettingsResult> result =
                        LocationServices.SettingsApi.checkLocationSettings(mLocationClient, builder.build());
                result.setResultCallback(callback);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
