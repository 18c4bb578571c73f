package com.bramevel.location;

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
import com.bramevel.util.Log;

/**
 * Major functionalities of provide by {@link GoogleApiClient} have been implemented.
 * <p>Requires 'Android Play Services Library' added using SDK Manager.</p>
 */
@SuppressWarnings("MissingPermission")
class GooglePlayLocationService extends BaseLocationService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "GooglePlayLocationService";
    /**
     * Per instance, so each instance keeps its own client.
     */
    private GoogleApiClient mLocationClient = null;
    private boolean mUpdatesRemoved;

    GooglePlayLocationService(Context context, ILocationUpdater locationUpdater) {
        super(context, locationUpdater);

        // This instance receives connection callbacks and location updates; the client is built
        // here but connected later.
        mLocationClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * GoogleApiClient: Connection callback:
     * Called by Google Play services when the location client is successfully connected.
     * Registers for location updates if an update type has been requested.
     *
     * @param connectionHint can use the connection hint to determine the context of the connection
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (mUpdatesRemoved)
            return;
        // Updates requested before the connection completed are registered here; NONE registers
        // nothing.
        switch (mUpdateType) {
            case ALWAYS:
            case MONO:
                registerLocationUpdate();
                break;
        }
    }

    /**
     * GoogleApiClient: Called by Google Play services when the connection is suspended.
     *
     * @param cause the cause of the disconnection
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(TAG, "onConnectionSuspended() " + cause);
    }

    /**
     * GoogleApiClient: Connection callback:
     * AN UNRESOLVABLE error has occurred while connecting to Google Play services
     *
     * @param result result returning from Google Play services
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stamp the time before notifying so the helper sees the new retrieval time.
        mLastLocationRetrievalMs = System.currentTimeMillis();
        mLocation = location;
        // Forwarded to the helper, which hands delivery to its handler thread.
        mLocationUpdater.onLocationChanged(mLocation);

        // Any type other than ALWAYS removes updates after the first fix.
        if (mUpdateType != EnumUpdateType.ALWAYS)
            unregisterUpdates();
    }

    /**
     * Exceptions are logged rather than thrown, so callers can disconnect in any state.
     */
    @Override
    public void disconnect() {
        try {
            mLocationClient.disconnect();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * In some rare situations, this can be null. For example, if Google Play services is
     * already updating the <a target="_blank" href="{@docRoot}reference/android/location/Location.html">Location</a>
     * in a different app. When this happens in the background, it means your app is unregistered for location
     * updates. To prevent this, re-register for location updates using a PendingIntent.
     *
     * @return instance of {@link Location}, last known location of the user
     */
    @Override
    public Location getLastLocation() {
        // When not connected this starts a connection and returns null; callers must handle null.
        try {
            if (isConnected())
                return LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            else {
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

    @Override
    public boolean isConnected() {
        try {
            // Any exception from the client counts as not connected.
            return mLocationClient.isConnected();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public void connect() {
        try {
            mLocationClient.connect();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void registerUpdates(boolean mono) {
        mUpdatesRemoved = false;

        // Once ALWAYS is set, a later mono request cannot downgrade it, so other listeners keep
        // getting updates.
        if (mUpdateType != EnumUpdateType.ALWAYS)
            setUpdateType(mono);

        // If the client is not yet connected this triggers a connect, and onConnected registers
        // again using the stored type.
        registerLocationUpdate();
    }

    /**
     * Request location updates from Google Play services. {@link LocationListener#onLocationChanged(Location) onLocationChanged}
     * callback method should be called when there is new update.
     */
    private void registerLocationUpdate() {
        try {
            if (isConnected()) {
                LocationRequest mLocationRequest = getLocationRequest();
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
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

    /**
     * Displacement falls back to 100 metres if somehow zero or less, though the setter already
     * prevents that.
     */
    private LocationRequest getLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        if (mSmallDisplacement > 0)
            mLocationRequest.setSmallestDisplacement(mSmallDisplacement);
        else mLocationRequest.setSmallestDisplacement(DEFAULT_DISPLACEMENT_IN_METRES);

        mLocationRequest.setInterval(mInterval);
        mLocationRequest.setFastestInterval(mFastestInterval);
        // Priority is fixed here, so a value given to setPriority is not applied.
        mLocationRequest.setPriority(EnumLocationPriority.PRIORITY_HIGH_ACCURACY.priority());

        return mLocationRequest;
    }

    @Override
    boolean requestLocationEnableDialog(ResultCallback<? super LocationSettingsResult> resultCallback) {
        try {
            // Returns false without connecting when the client is not connected.
            if (mLocationClient.isConnected()) {
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(getLocationRequest());
                // Asks for the settings dialog to be shown even when the user previously declined
                // it.
                builder.setAlwaysShow(true);
                LocationSettingsRequest settingsRequest = builder.build();

                //noinspection unchecked
                PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                        .checkLocationSettings(mLocationClient, settingsRequest);

                result.setResultCallback(resultCallback);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Remove previously registered listener for location updates
     */
    @Override
    public void unregisterUpdates() {
        // When not connected this only reconnects; the flag keeps onConnected from registering
        // updates again.
        try {
            if (isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            else {
                Log.e(TAG, "LocationClient is NOT connected, removeUpdates failed. Try to re-connect it!");
                mUpdatesRemoved = true;
                connect();
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
