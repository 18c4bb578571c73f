/*
 * Fans out location fixes from a Google Play services location client to any number of registered
 * listeners. initialize checks that Play services is available, starts a worker HandlerThread,
 * builds a GooglePlayLocationService that reports back to this helper, and posts a connect
 * request. Connect, register and unregister requests, along with incoming fixes, are all sent as
 * messages to that worker, so service calls and listener callbacks run on one thread in the order
 * they were posted. The listener list is shared between caller threads and the worker and is
 * guarded by mSyncLock. When initialize has not run or Play services is missing, the handler and
 * service stay null, so listeners are stored but no updates are ever requested.
 */
package com.bramevel.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;
import com.bramevel.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LSLocationHelper implements ILocationUpdater {

    private static final String TAG = "LS.LocationHelper";
    private Context mContext;

    /**
     * A location retrieved within this amount of time (milliseconds) counts as recent.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Message codes for the worker handler; the only requirement is that the four values differ.
     */
    private static final int HMSG_UPDATE = 4;
    private static final int HMSG_CONNECT = 1;
    private static final int HMSG_REGISTER = 2;
    private static final int HMSG_UNREGISTER = 3;
    /**
     * Static, so this one lock serialises listener-list access across every helper instance.
     */
    private static final Object mSyncLock = new Object();

    private Handler mLocationHandler;
    private BaseLocationService mLocationService;
    /**
     * Holds each listener with its mono flag; written by caller threads and read and pruned on the
     * worker, always under mSyncLock.
     */
    private List<LocationListenerWrapper> mLocationListeners;

    /**
     * Pairs a listener with whether it should be dropped after its first delivered fix.
     */
    private class LocationListenerWrapper {
        private final boolean mIsMonoUpdate;
        private final LSLocationListener mLocationListener;

        private LocationListenerWrapper(boolean mMonoUpdate, LSLocationListener mLocationListener) {
            this.mIsMonoUpdate = mMonoUpdate;
            this.mLocationListener = mLocationListener;
        }
    }

    public LSLocationHelper(Context context) {
        mContext = context;
        mLocationListeners = new ArrayList<LocationListenerWrapper>();
    }

    /**
     * Receive updated location and pass it on the handler thread to the registered listeners.
     *
     * @param location instance of {@code Location}
     * @see #registerListener(boolean, LSLocationListener)
     */
    @Override
    public void onLocationChanged(Location location) {
        if (mLocationHandler != null) {
            // Posting hands delivery to the worker thread instead of notifying listeners on the
            // service's callback thread.
            Message msg = Message.obtain(mLocationHandler, HMSG_UPDATE, location);
            mLocationHandler.sendMessage(msg);
        }
    }

    public Location getLastLocation() {

        try {
            // With no service this returns null; the service itself also returns null while
            // disconnected and starts a reconnect.
            if (mLocationService != null)
                return mLocationService.getLastLocation();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    public void initialize(Context context) {
        if (isGooglePlayServicesAvailable(context)) {
            createLocationHandler();
            mLocationService = new GooglePlayLocationService(context, this);
            // Connecting runs on the worker; once connected, the service's onConnected registers
            // updates if a register request has already set its update type.
            mLocationHandler.sendEmptyMessage(HMSG_CONNECT);
        }
    }

    private boolean isGooglePlayServicesAvailable(Context context) {
        int code = GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(context);

        if (code == ConnectionResult.SUCCESS)
            return true;
        else {
            Log.e(TAG, "play services not available");
            return false;
        }
    }

    private void createLocationHandler() {
        HandlerThread worker = new HandlerThread("LS.Location_Handler");
        worker.start();

        mLocationHandler = new Handler(worker.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case HMSG_CONNECT:
                        if (mLocationService != null)
                            mLocationService.connect();
                        break;
                    case HMSG_REGISTER:
                        // The object here is the boxed Boolean posted by registerListener.
                        boolean monoUpdate = (boolean) msg.obj;
                        if (mLocationService != null)
                            mLocationService.registerUpdates(monoUpdate);

                        break;
                    case HMSG_UNREGISTER:
                        if (mLocationService != null)
                            mLocationService.unregisterUpdates();
                        break;
                    case HMSG_UPDATE:
                        Location location = (Location) msg.obj;
                        updateLocationToListeners(location);
                        break;
                    default:
                        Log.e(TAG, "received:", msg.what);
                        break;
                }
            }
        };
    }

    private void updateLocationToListeners(Location location) {
        synchronized (mSyncLock) {
            // Iterating over a copy lets mono wrappers be removed from the live list mid-loop.
            // Example: with [A mono, B always], both are notified once and the list becomes [B].
            Iterator<LocationListenerWrapper> iterator = new ArrayList<LocationListenerWrapper>(mLocationListeners).iterator();
            while (iterator.hasNext()) {
                LocationListenerWrapper wrapper = iterator.next();
                // A wrapper with a null listener is skipped for delivery but still removed if it
                // is mono.
                if (wrapper.mLocationListener != null)
                    wrapper.mLocationListener.onLocationChanged(location);

                if (wrapper.mIsMonoUpdate)
                    mLocationListeners.remove(wrapper);
            }
        }
    }

    /**
     * To receive location updates we need to call this method with a valid implementation of
     * {@link LSLocationListener}
     *
     * @param isMonoUpdate:      TRUE for the single request of location update
     * @param locationListener instance of {@link LSLocationListener}
     */
    public void registerListener(boolean isMonoUpdate, LSLocationListener locationListener) {

        if (mLocationService != null) {
            final long last = mLocationService.getLocationRetrievalTime();
            if (System.currentTimeMillis() - last < TWO_MINUTES) {
            }
        }

        // Each call adds a new wrapper, so a listener registered twice is notified twice per fix.
        LocationListenerWrapper wrapper = new LocationListenerWrapper(isMonoUpdate, locationListener);
        synchronized (mSyncLock) {
            mLocationListeners.add(wrapper);
        }
        if (mLocationHandler != null) {
            // Every registration asks the service to register; once the service is in ALWAYS mode,
            // later mono requests leave it there, so updates keep arriving.
            Message msg = Message.obtain(mLocationHandler, HMSG_REGISTER, isMonoUpdate);
            mLocationHandler.sendMessage(msg);
        }
    }

    /**
     * Stops location updates from the location service.
     */
    public void unregister() {
        // Only stops service updates; registered listeners stay in the list and receive fixes
        // again after the next registration.
        if (mLocationHandler != null)
            mLocationHandler.sendEmptyMessage(HMSG_UNREGISTER);
    }

    public void unregisterListener(LSLocationListener listener) {
        synchronized (mSyncLock) {
            Iterator<LocationListenerWrapper> iterator = mLocationListeners.iterator();
            while (iterator.hasNext())
                if (iterator.next().mLocationListener.equals(listener)) {
                    iterator.remove();
                    break;
                }
        }
    }

    public boolean requestLocationEnable(ResultCallback<? super LocationSettingsResult> resultCallback) {
        // False when there is no service or its client is not connected; true means the callback
        // will later receive the settings check result.
        return mLocationService != null && mLocationService.requestLocationEnableDialog(resultCallback);
    }

    /**
     * @return true if the network provider is turned on/enabled
     */
    @SuppressWarnings("MissingPermission")
    public boolean isNetworkProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return true if the GPS is turned on/enabled
     */
    @SuppressWarnings("MissingPermission")
    public boolean isGPSProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * @return true if either GPS or network provider is turned on/enabled
     */
    public boolean isAnyProviderEnabled(Context context) {
        // GPS is queried first, and the network provider is only checked when GPS is off.
        return isGPSProviderEnabled(context) || isNetworkProviderEnabled(context);
    }
}
