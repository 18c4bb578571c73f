/*
 * Holds the state and helpers shared by location services. The get/set helpers copy the last fix's
 * fields out of an Android Location. Subclasses read the request settings kept here (intervals,
 * displacement, priority, update type) when they register for updates. Subclasses implement
 * registration, last-location lookup and the settings dialog. connect, disconnect and isConnected
 * do nothing here and matter only to a client-backed subclass.
 */
package com.sollevel.osplugin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResult;

/**
 * This is an abstract class for any location service.
 * 
 */
abstract class BaseLocationService {

    protected String mLatitude;
    protected String mLongitude;
    protected String mProvider;
    protected long mElapsedRealTime;
    protected double mAltitude;
    protected float mBearing;
    protected float mSpeed;
    
    /**
     * Defaults in milliseconds, 60,000 for the fastest interval and 1,800,000 for the interval;
     * the setters fall back to these when given zero or less.
     */
    private final int DEFAULT_FASTEST_INTERVAL = 60 * 1000; // 1 mins
    private final int DEFAULT_INTERVAL = 30 * 60 * 1000; // 30 mins
    private final int DEFAULT_DISPLACEMENT_IN_METRES = 100;
    protected long mFastestInterval = DEFAULT_FASTEST_INTERVAL;
    protected long mInterval = DEFAULT_INTERVAL;
    /**
     * Starts at 0, meaning no displacement filter, but setSmallDisplacement never stores 0 because
     * zero or less becomes 100 metres.
     */
    protected float mSmallDisplacement = 0;
    
    protected int mPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    protected long mLastLocationRetrievalms = 0;
    
    /**
     * Stays -1 until a non-null fix is stored; setAccuracy leaves it unchanged for a null
     * location.
     */
    protected float mAccuracy = -1;
    
    protected LocationManager mLocationManager;
    
    /**
     * NONE until setUpdateType runs; a subclass reads it to decide whether to keep receiving
     * updates after a fix.
     */
    protected EnumUpdateType mUpdateType = EnumUpdateType.NONE;
    
    protected enum EnumUpdateType {
        NONE, MONO, ALWAYS;
    }
    
    public abstract void registerUpdates(boolean isMonoUpdate);
    public abstract void unregisterUpdates();
    public abstract Location getLastLocation();
    abstract void requestLocationEnableDialog(ResultCallback<? super LocationSettingsResult> callback);
    
    // Only Google Play Location Service needs an implementation
    protected void connect() {
    }
    protected void disconnect() {
    }
    /**
     * The base version always reports not connected.
     */
    protected boolean isConnected() {
        return false;
    }
    
    public BaseLocationService(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    
    /**
     * Rounds to five decimal places and stores the result as text; for example, 12.3456789 becomes
     * 1234567.89, rounds to 1234568, then gives 12.34568. A null location stores "0".
     */
    protected void getLat(Location loc) {
        if (loc != null) {
            double lat = loc.getLatitude();
            // Get this to 5 decimal places.
            lat *= 100000.0;
            lat = Math.round(lat);
            lat /= 100000.0;
            mLatitude = String.valueOf(lat);
        } else
            mLatitude = String.valueOf(0);
    }

    /**
     * Same rounding as getLat; a null location stores "0".
     */
    protected void getLong(Location loc) {
        if (loc != null) {
            double lng = loc.getLongitude();
            // Get this to 5 decimal places.
            lng *= 100000.0;
            lng = Math.round(lng);
            lng /= 100000.0;
            mLongitude = String.valueOf(lng);
        } else
            mLongitude = String.valueOf(0);
    }
    
    protected void getProvider(Location loc) {
        if (loc != null) {
            mProvider = loc.getProvider();
        } else {
            mProvider = "unknown";
        }
    }
    
    protected void setAccuracy(Location loc) {
        if (loc != null) {
            mAccuracy = loc.getAccuracy();
        }
    }
    
    /**
     * Above API level 17 this stores elapsed-realtime nanoseconds, otherwise wall-clock
     * milliseconds, so the unit of the field depends on the device.
     */
    protected void getElapsedRealTimeNanos(Location loc) {
    	if (loc != null) {
    		if (Build.VERSION.SDK_INT > 17) {
    			mElapsedRealTime = loc.getElapsedRealtimeNanos();
    		} else {
    			mElapsedRealTime = loc.getTime();
    		}
    	}
    }
    
    /**
     * Altitude, bearing and speed keep their previous values when the fix is null or lacks that
     * field.
     */
    protected void getAltitude(Location loc) {
        if (loc != null && loc.hasAltitude()) {
            mAltitude = loc.getAltitude();
        }
    }
    
    protected void getBearing(Location loc) {
        if (loc != null && loc.hasBearing()) {
            mBearing = loc.getBearing();
        }
    }
    
    protected void getSpeed(Location loc) {
        if (loc != null && loc.hasSpeed()) {
            mSpeed = loc.getSpeed();
        }
    }
    
    public long getLocationRetrievalTime() {
        return mLastLocationRetrievalms;
    }
    private boolean isNetworkProviderEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    private boolean isGPSProviderEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // Check to see if any location provider is enabled,
    // return true if any of the location provider is enabled,
    // false if none is enabled. 
    public boolean isAnyProviderEnabled() {
        // GPS is checked first; the network provider is queried only when GPS is off.
        return (isGPSProviderEnabled() || isNetworkProviderEnabled());
    }

    // Set the fastest interval for updating the location
    public void setFastestInterval(long fastestInterval) {
        // Zero or negative restores the one-minute default rather than being rejected.
        if(fastestInterval <= 0){
            mFastestInterval = DEFAULT_FASTEST_INTERVAL;
            return;
        }
        mFastestInterval = fastestInterval;
    }
    
    // set the interval for updating the location
    public void setInterval(long interval) {
        if(interval <= 0){
            mInterval = DEFAULT_INTERVAL;
            return;
        }
        mInterval = interval;
    }
    
    //Set the smallest displacement (in metres) the user must move between location updates.
    public void setSmallDisplacement(float smallDisplacement) {
        if(smallDisplacement <= 0){
            mSmallDisplacement = DEFAULT_DISPLACEMENT_IN_METRES;
            return;
        }
        mSmallDisplacement = smallDisplacement;
    }
    
    public void setPriority(int priority) {
        mPriority = priority;
    }
    
    /**
     * Any call sets MONO or ALWAYS, so NONE occurs only before the first call.
     */
    public void setUpdateType(boolean isMonoUpdate) {
        if (isMonoUpdate) {
            mUpdateType = EnumUpdateType.MONO;
        } else {
            mUpdateType = EnumUpdateType.ALWAYS;
        }
    }
}
