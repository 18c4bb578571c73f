package com.bramevel.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResult;

/**
 * Given the lack of an abstract class or base implementation for Location services (both
 * play service and android.location), an interface has been laid out for the core functionality.
 * Functionality product specific should be implemented in each location service.
 */
abstract class BaseLocationService {
    /**
     * Defaults in milliseconds: 1800000 ms is 30 minutes between updates, 60000 ms caps the rate
     * at one per minute.
     */
    private static final int DEFAULT_INTERVAL = 1800000;
    private static final int DEFAULT_FASTEST_INTERVAL = 60000;
    /**
     * Fallback when a displacement of zero or less is set, and also used by the request builder.
     */
    static final int DEFAULT_DISPLACEMENT_IN_METRES = 100;

    /**
     * NONE until a registration happens; MONO stops after one fix, ALWAYS keeps updates running.
     */
    enum EnumUpdateType {NONE, MONO, ALWAYS}

    ILocationUpdater mLocationUpdater;
    /**
     * Stays null until the first update arrives.
     */
    Location mLocation = null;
    EnumUpdateType mUpdateType = EnumUpdateType.NONE;
    private String mProvider;
    private Context mContext;
    /**
     * Minimal distance to move from the last know position in order to trigger onLocationChanged
     */
    float mSmallDisplacement = DEFAULT_DISPLACEMENT_IN_METRES;
    /**
     * Kept by setPriority, but the request builder in the Play services subclass always asks for
     * high accuracy instead.
     */
    private int mPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * Set the fastest location interval desired. If client is unable to update lesser than
     * this time span then this parameter is useless.
     * Setting value should be in milliseconds
     */
    protected long mFastestInterval = DEFAULT_FASTEST_INTERVAL;
    /**
     * Set the desired interval for active location updates, in milliseconds.
     */
    protected long mInterval = DEFAULT_INTERVAL;
    private LocationManager mLocationManager;
    /**
     * Wall-clock time of the last received fix; zero means no fix has arrived yet.
     */
    long mLastLocationRetrievalMs = 0;

    /**
     * The location manager is taken from the context here, so the provider checks need a context
     * that returns the location system service.
     */
    BaseLocationService(Context context, ILocationUpdater locationUpdater) {
        this.mContext = context;
        this.mLocationUpdater = locationUpdater;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Establish connection to the location service
     * <p>
     * Implement this if required
     */
    protected void connect() {
    }

    /**
     * Disconnect the location service
     * <p>
     * Implement this if required
     */
    protected void disconnect() {
    }

    /**
     * @return true: if the connection to the location service is established
     * false: the connection is not established
     * </p> Implement this if required
     */
    @SuppressWarnings("EmptyMethod")
    protected boolean isConnected() {
        // Base default reports no connection; subclasses that hold a client override it.
        return false;
    }

    /**
     * Start the location updater
     *
     * @param mono: if true Location updates will be unregister after a location fetched.
     *              if false Location updates will never be unregister unless quit the application.
     */
    public abstract void registerUpdates(boolean mono);

    /**
     * Close location updates
     */
    public abstract void unregisterUpdates();

    /**
     * @return instance of {@link Location}, last known location of the user
     */
    public abstract Location getLastLocation();

    /**
     * Returns whether the settings check was started; the result itself arrives through the
     * callback.
     */
    abstract boolean requestLocationEnableDialog(ResultCallback<? super LocationSettingsResult> resultCallback);

    /**
     * Read by the helper to judge how recent the last fix is.
     */
    long getLocationRetrievalTime() {
        return mLastLocationRetrievalMs;
    }

    /**
     * Retrieve provider from the location object that is being return
     *
     * @param location valid instance of {@link Location}
     */
    protected void getProvider(Location location) {
        // A null location records the provider as "unknown" rather than leaving the previous
        // value.
        if (location != null)
            mProvider = location.getProvider();
        else mProvider = "unknown";
    }

    /**
     * Check whether location provider from android.location framework is enabled
     * or not.
     * Generally use this method before you need location updates
     *
     * @return true: if one of the location providers GPS or network is enabled
     * false: both location providers are disabled
     */
    public boolean isAnyProviderEnabled() {
        // GPS is checked first; the network check runs only when GPS is off.
        return isGPSProviderEnabled() || isNetworkProviderEnabled();
    }

    /**
     * Check if Gps provider is enabled or not
     *
     * @return true: if gps provider is enabled
     * false: the gps provider is disabled
     */
    private boolean isGPSProviderEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Check if network provider is enabled or not.
     * Generally location services switches to network provider when Gps is disabled
     *
     * @return true: if location provider is enabled
     * false: the location provider is disabled
     */
    private boolean isNetworkProviderEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Set the fastest location; interval desired. If client is unable to update lesser than
     * this time span then this parameter is useless.
     * <p>
     * A value of zero or less restores the default.
     * <p>
     * Setting value should be in milliseconds
     *
     * @param time it can be any value in milliseconds
     */
    public void setFastestInterval(long time) {
        // Zero or negative resets to the default instead of being passed to the location request.
        if (time <= 0)
            mFastestInterval = DEFAULT_FASTEST_INTERVAL;
        else mFastestInterval = time;
    }

    /**
     * Set the desired interval for active location updates, in milliseconds.
     * <p>
     * A value of zero or less restores the default.
     *
     * @param time it can be any value in milliseconds
     */
    public void setInterval(long time) {
        // Zero or negative resets to the 30 minute default.
        if (time <= 0)
            mInterval = DEFAULT_INTERVAL;
        else mInterval = time;
    }

    /**
     * Sets the priority of the request.
     * <p>
     * The priority of the request is a strong hint to the LocationClient for which location sources
     * to use. For example, {@link EnumLocationPriority#PRIORITY_HIGH_ACCURACY}
     * is more likely to use GPS, and {@link EnumLocationPriority#PRIORITY_BALANCED_POWER_ACCURACY}
     * is more likely to use WIFI & Cell tower positioning, but it also depends on many other
     * factors (such as which sources are available) and is implementation dependent.
     * </p>
     *
     * @param priority a location request priority
     */
    public void setPriority(int priority) {
        // Stored without validation, unlike the interval and displacement setters.
        this.mPriority = priority;
    }

    /**
     * Set the minimum displacement between location updates in meters
     *
     * @param smallestDisplacement any value in float
     */
    public void setSmallDisplacement(float smallestDisplacement) {
        // Zero or negative resets to 100 metres.
        if (smallestDisplacement <= 0)
            mSmallDisplacement = DEFAULT_DISPLACEMENT_IN_METRES;
        else mSmallDisplacement = smallestDisplacement;
    }

    /**
     * Only MONO or ALWAYS can be set here; nothing in this class returns the type to NONE.
     */
    void setUpdateType(boolean isMono) {
        if (isMono) {
            mUpdateType = EnumUpdateType.MONO;
        } else {
            mUpdateType = EnumUpdateType.ALWAYS;
        }
    }
}
