package com.sollevel.osplugin.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;
import com.sollevel.accumulator.DataAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.util.Log;
import com.sollevel.util.Util;

/**
 * This service pass the configured location updates to registered
 * services through broadcast. It uses the legacy location mechanism
 * (LocationManager) to fetch the location updates.
 */
class LegacyLocationService extends BaseLocationService implements LocationListener
{
    private final static String TAG = "OM.LegacyLocationService";

    public LegacyLocationService(Context context)
    {
        super(context);
    }

    /**
     * Registers the location update requests with location manager.
     * @param fromAlarmMgr
     *            Indicate whether this is invoked from alarm manager or not.
     */
    @Override
    public void registerUpdates(boolean fromAlarmMgr)
    {
        // Unless updates were requested as continuous, the update type is recomputed on every
        // registration from whether the alarm manager triggered it.
        if (mUpdateType != EnumUpdateType.ALWAYS) {
            setUpdateType(fromAlarmMgr);
        }

        try {
            Log.i(TAG, "registerUpdates.");
            // Both the network and GPS providers report to this same listener with the same
            // interval and displacement, so whichever fixes first triggers onLocationChanged. Each
            // request is made separately, so an exception from one, such as a missing permission
            // or provider, is only printed and does not prevent the other.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mInterval, mSmallDisplacement,
                    this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mInterval, mSmallDisplacement, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the register for location update requests.
     */
    @Override
    public void unregisterUpdates()
    {
        try {
            mLocationManager.removeUpdates(this);
            Log.i(TAG, "removeUpdates.");
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * When location changes, it broadcasts OMLocationEvent.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        // The retrieval time is recorded before the fields are read, and LocationHelper.register
        // compares it against two minutes to decide whether to reuse these cached fields.
        mLastLocationRetrievalms = System.currentTimeMillis();
        getLat(location);
        getLong(location);
        getProvider(location);
        setAccuracy(location);
        getElapsedRealTimeNanos(location);
        getAltitude(location);
        getBearing(location);
        getSpeed(location);
        // The accumulator entry is replaced, not merged, so it always reflects only the latest
        // fix.
        populateAccumlator();

        EventCenter.getInstance().broadcast(new OMLocationEvent(mLatitude, mLongitude, mProvider, mLastLocationRetrievalms, mAccuracy, mElapsedRealTime, mAltitude, mBearing, mSpeed));
        Log.i(1, TAG, "onLocationChanged, Latitude:", Util.addEncDelimiter(mLatitude), ", Longitude: ", Util.addEncDelimiter(mLongitude),", mProvider: ", mProvider);

        // For one-shot registrations, the first fix from either provider removes both requests. A
        // later fix from the other provider is therefore not delivered.
        if (mUpdateType != EnumUpdateType.ALWAYS) {
            unregisterUpdates();
        }

    }

    private void populateAccumlator()
    {
        OMAccumulator accumulator = new OMAccumulator("locationInfo");
        accumulator.addLeafAccumulator(new OMLeafAccumulator("latitude", mLatitude));
        accumulator.addLeafAccumulator(new OMLeafAccumulator("longitude", mLongitude));
        accumulator.addLeafAccumulator(new OMLeafAccumulator("locationSource", mProvider));
        DataAccumulator.getInstance().replaceAccumulator("locationInfo", accumulator);
    }

    /**
     * Gets the best location provider.
     * @return the location provider used to fetch the location updates.
     */
    public String getBestProvider()
    {
        Criteria criteria = new Criteria();
        // Neither power nor accuracy is constrained, so any provider may be chosen. Passing true
        // restricts the choice to enabled providers, and the result is null when none is enabled.
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);

        String bestProvider = mLocationManager.getBestProvider(criteria, true);
        Log.i(TAG, "getBestProvider() = " + bestProvider);
        return bestProvider;
    }

    /**
     * Gets the last location retrieved by the Location Manager.
     */
    @Override
    public Location getLastLocation(){
        Location location = null;
        String bestProvider =getBestProvider();
        // With no enabled provider this returns null instead of querying the manager.
        if(bestProvider!=null) {
            try {
                location = mLocationManager.getLastKnownLocation(bestProvider);
            } catch (Exception e) {
                Log.i(TAG, "getLastLocation " + e.getMessage());
            }
        }
        return location;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(String provider)
    {
        // Implementation not required now.
    }

    /*
     * (non-Javadoc)
     * @see
     * android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(String provider)
    {
        // Implementation not required now.
    }

    /*
     * (non-Javadoc)
     * @see android.location.LocationListener#onStatusChanged(java.lang.String,
     * int, android.os.Bundle)
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // Implementation not required now.
    }

    /**
     * This service has no settings dialog to offer, so the callback is never invoked.
     */
    @Override
    void requestLocationEnableDialog(ResultCallback<? super LocationSettingsResult> resultCallback) {

    }
}
