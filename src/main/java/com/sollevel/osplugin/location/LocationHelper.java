package com.sollevel.osplugin.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;
import com.sollevel.accumulator.DataAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.constants.EnumLocationPriority;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.permissions.PermissionResponseCallback;
import com.sollevel.permissions.RuntimePermissionHelper;
import com.sollevel.util.Log;
import com.sollevel.util.Util;

/**
 * This class creates the corresponding Location service based on whether Google Play
 * services are available. It acts as service locator for getting the location updates.
 */
public class LocationHelper
{
    /**
     * A single background thread is shared by all instances and is started once in the static
     * block. The handler below therefore runs connect, register and unregister in the order they
     * were sent.
     */
    private static HandlerThread mLocationHandlerThread = new HandlerThread("OM.Location_handler");

    private BaseLocationService mLocationService;
    /**
     * Location Handler messages.
     */
    private static final int HMSG_CONNECT = 1;
    private static final int HMSG_REGISTER = 2;
    private static final int HMSG_UNREGISTER = 3;
    private static final String TAG = "OM.LocationHelper";
    // 2 minutes
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * The handler is bound to the shared thread's looper at construction, which requires that
     * thread to have started. Each case catches its own exceptions so that one failure does not
     * stop later messages.
     */
    private Handler mLocationHandler = new Handler(mLocationHandlerThread.getLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case HMSG_CONNECT:
                    try {
                        mLocationService.connect();
                    }
                    catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case HMSG_REGISTER:
                    Log.i(TAG, "register");
                    try {
                        // msg.obj must be the Boolean posted by register; any other type throws
                        // and is only logged.
                        boolean alarmManagerInvoked = (Boolean)msg.obj;
                        mLocationService.registerUpdates(alarmManagerInvoked);
                    }
                    catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case HMSG_UNREGISTER:
                    Log.i(TAG, "unregister");
                    try {
                        mLocationService.unregisterUpdates();
                    }
                    catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                default:
                    Log.e(TAG, "received:", msg.what);
                    break;
            }
        }
    };

    private Context mContext;
    private static LocationHelper sLocationHelper;

    static {
        try {
            mLocationHandlerThread.start();
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: ", e.getMessage());
        }
    }

    private LocationHelper(Context context)
    {
        mContext = context;

        // The implementation is fixed once per process. The Play services variant is used only
        // when availability returns SUCCESS; otherwise the LocationManager-based service is used.
        if (isGooglePlayServicesAvailable(context)) {
            mLocationService = new GooglePlayLocationService(context);
            // this connect needs to be done only once, when the instance is created
            mLocationHandler.sendEmptyMessage(HMSG_CONNECT);
        }
        else {
            mLocationService = new LegacyLocationService(context);
        }

    }

    /**
     * This singleton is not synchronized, so concurrent first calls could each build an instance.
     * Later calls ignore their context argument and return the first instance.
     */
    public static LocationHelper getInstance(Context context)
    {
        if (sLocationHelper == null) {
            sLocationHelper = new LocationHelper(context);
        }
        return sLocationHelper;
    }

    /**
     * Checks whether Google Play services are available on the device.
     * Logs a message if they are not.
     */
    private boolean isGooglePlayServicesAvailable(Context context)
    {
        // Check that Google Play services is available
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // If Google Play services is available
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        else {
            Log.i(TAG, "play services not available");
        }
        return false;
    }

    /**
     * Sets the smallest displacement which results in the service triggering location updates.
     * @param displacement
     *          Minimum displacement between location updates in meters.
     */
    public void setSmallestDisplacement(float displacement)
    {
        mLocationService.setSmallDisplacement(displacement);
    }

    /**
     * Sets the fastest rate for active location updates.
     * @param fastestInterval The fastest interval for updates in milliseconds
     */
    public void setFastestInterval(long fastestInterval)
    {
        mLocationService.setFastestInterval(fastestInterval);
    }

    /**
     * Sets the rate in at which you would like to receive updates.
     * @param interval The Interval for periodic updates in milliseconds.
     */
    public void setInterval(long interval)
    {
        mLocationService.setInterval(interval);
    }

    /**
     * Sets the priority of the request.
     *
     * The API uses the priority to determine the location sources used to the
     * get the location. Following priorities are supported:
     *
     * PRIORITY_HIGH_ACCURACY - Location with the most accuracy.
     * PRIORITY_BALANCED_POWER_ACCURACY - Location with "block" level accuracy.
     * Any other value is mapped to the no-power priority.
     *
     * @param locationPriority
     *            The priority of the request.
     */
    public void setPriority(EnumLocationPriority locationPriority)
    {
        int priority = LocationUtil.getLocationPriority(locationPriority);
        mLocationService.setPriority(priority);
    }

    /**
     * Registers the location provider to receive the updates.
     * @param fromAlarmMgr
     *            Indicate whether this is invoked from alarm manager or not.
     *            If this "register" is invoked from LocationProvider (by
     *            AlarmManager), need to de-register after the first location
     *            update is received, as the registration for location updates
     *            should just be for a one-time.
     * @param lastKnownLocationRequest
     *            If true, always registers for a new location update instead of
     *            reusing a recently retrieved location.
     */
    public void register(boolean fromAlarmMgr, boolean lastKnownLocationRequest)
    {
        //check if permission is granted to get location, if so register
        if (RuntimePermissionHelper.getInstance(mContext).hasLocationPermission()) {
            // The retrieval time is zero until the first fix, so the elapsed time is then large
            // and a fresh registration always follows. For example, a fix 90000 ms ago is reused,
            // while one 130000 ms ago is not, because TWO_MINUTES is 120000.
            long lastLocationRetrivalTime = mLocationService.getLocationRetrievalTime();
            // Unless a new update is requested, reuse a location retrieved less than two minutes ago
            if (((System.currentTimeMillis() - lastLocationRetrivalTime) <= TWO_MINUTES) && !lastKnownLocationRequest) {
                String latitude = mLocationService.mLatitude;
                String longitude = mLocationService.mLongitude;
                String provider = mLocationService.mProvider;
                float accuracy = mLocationService.mAccuracy;
                long elapsedRealTime = mLocationService.mElapsedRealTime;
                double altitude = mLocationService.mAltitude;
                float bearing = mLocationService.mBearing;
                float speed = mLocationService.mSpeed;

                populateAccumulator(latitude, longitude, provider);
                Log.i(1, TAG, String.format("Sending last known location : Lat:%s, Long:%s, Provider:%s", Util.addEncDelimiter(latitude),Util.addEncDelimiter(longitude),provider));
                // A reused fix carries its original retrieval time instead of the current time.
                EventCenter.getInstance().broadcast(new OMLocationEvent(latitude,
                        longitude, provider, lastLocationRetrivalTime, accuracy,
                        elapsedRealTime, altitude, bearing, speed));
            } else {
                // fromAlarmMgr is autoboxed into msg.obj and unboxed by the handler.
                Message msg = Message.obtain(mLocationHandler, HMSG_REGISTER, fromAlarmMgr);
                mLocationHandler.sendMessage(msg);
            }
        } else if (mLocationPermissionCallback == null) {
            mLocationPermissionCallback = new LocationPermissionCallback();
            RuntimePermissionHelper.getInstance(mContext).registerResponseCallback(
                    Manifest.permission.ACCESS_FINE_LOCATION, mLocationPermissionCallback);
        }
    }

    private void populateAccumulator(String latitude, String longitude, String provider)
    {
        OMAccumulator accumulator = new OMAccumulator("locationInfo");
        accumulator.addLeafAccumulator(new OMLeafAccumulator("latitude", latitude));
        accumulator.addLeafAccumulator(new OMLeafAccumulator("longitude", longitude));
        accumulator.addLeafAccumulator(new OMLeafAccumulator("locationSource", provider));
        DataAccumulator.getInstance().replaceAccumulator("locationInfo", accumulator);
    }

    /**
     * Unregisters the location listener so that it won't get any more location updates.
     */
    public void unregister()
    {
        Log.i(TAG, "unregister");
        mLocationHandler.sendEmptyMessage(HMSG_UNREGISTER);
    }

    public Location getLastLocation()
    {
        try {
            return mLocationService.getLastLocation();
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    public void requestLocationEnable(ResultCallback<? super LocationSettingsResult> resultCallback) {
        mLocationService.requestLocationEnableDialog(resultCallback);
    }

    private class LocationPermissionCallback implements PermissionResponseCallback {
        @Override
        public void onPermissionResponse(String permission, int grantState) {
            // Only a grant of fine location re-registers. It is treated as alarm-triggered, so the
            // registration is one-shot unless the type is continuous, and a recent cached fix may
            // be reused.
            if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantState == PackageManager.PERMISSION_GRANTED){
                register(true,false);
            }
        }
    }
    private LocationPermissionCallback mLocationPermissionCallback;
}
