/*
 * Runs hotspot searches on a handler thread and reports progress and results to per-request
 * callbacks. Each public call builds a request and posts an event with the inherited postEvent,
 * and onEvent routes each event to a handler by its runtime type. Online nearby searches wait in
 * mRequestList until a location arrives, either taken from the caller's arguments or obtained from
 * the location helper after a permission check with a 30-second timeout. The location is then
 * written into each pending request, which is posted again as a search event. Cluster, offline and
 * download requests skip the location stage and are handed straight to their handlers.
 */
package com.bramevel.hotspotfinder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.bramevel.ILSHotspotFinder;
import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.ILSOfflineDownloadCallback;
import com.bramevel.db.entity.LSOfflineLocationEntity;
import com.bramevel.hotspotfinder.constants.EnumMediaType;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;
import com.bramevel.hotspotfinder.constants.EnumSiteType;
import com.bramevel.location.LSLocationHelper;
import com.bramevel.location.LSLocationListener;
import com.bramevel.permission.ILSPermissionRequestCallback;
import com.bramevel.permission.ILSPermissionResponseCallback;
import com.bramevel.util.Log;
import com.bramevel.util.iPassHandlerThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class LSHotspotFinder extends iPassHandlerThread
        implements ILSHotspotFinder, LSLocationListener, ILSPermissionResponseCallback {

    /**
     * Serves as both the handler thread's name and the log tag.
     */
    private static final String TAG = "iPass.LocationServices.HotspotFinder";
    /**
     * Delay in milliseconds (30 × 1000 = 30000) before a LocationTimeoutEvent fails every pending
     * nearby search.
     */
    private static final int LOCATION_TIMEOUT = 30 * 1000; /* 30 seconds */

    /**
     * Copied into every online nearby and cluster request that this instance builds.
     */
    private final String API_KEY;
    private Context mContext;
    /**
     * Online nearby searches waiting for a location. Callers add to it, and the event handlers
     * drain it; all access holds mSyncLock.
     */
    private List<HotspotRequestWrapper> mRequestList;
    private LSLocationHelper mLocationHelper;
    /**
     * Whether this is null decides what happens when location permission is missing: requests stay
     * pending while a prompt is made, or they fail at once.
     */
    private ILSPermissionRequestCallback mPermissionRequestCallback;
    /**
     * At most one timer is live. It is replaced under mTimerLock by startLocationTimer and cleared
     * by stopLocationTimer.
     */
    private Timer mLocationTimer;

    /**
     * Static, so one lock is shared by every instance. Response callbacks are invoked while it is
     * held.
     */
    private static final Object mSyncLock = new Object();
    private static final Object mTimerLock = new Object();

    /**
     * Host and endpoints come from setUrlData and are read each time a request is built. A request
     * built earlier keeps the values it read then.
     */
    private String mDefaultHSFHostname;
    private String mNearbySearchEndPoint;
    private String mClusterSearchEndPoint;
    private String mCompanyId;

    /**
     * Supplies the AppDatabase for the offline operations. getDatabase may return null, and each
     * direct caller here checks for that.
     */
    private DatabaseCreator mDatabaseCreator;

    public LSHotspotFinder(Context context, String apiKey, String companyId,
                           LSLocationHelper locationHelper) {

        // The tag becomes the thread's name.
        super(TAG);

        API_KEY = apiKey;
        mCompanyId = companyId;
        mContext = context;
        mLocationHelper = locationHelper;

        mRequestList = new ArrayList<>();
        mDatabaseCreator = new DatabaseCreator(context);
        // The database is created before the thread starts, so queued offline and download
        // handlers can ask for it.
        mDatabaseCreator.createDb();

        // Starts the thread last, after the list and database fields are assigned.
        super.start();
    }

    @Override
    public void initiateBoundSearch(double northEastLat, double northEastLong, double southWestLat,
                                    double southWestLong, ILSHotspotResponseCallback responseCallback, int limit) {

        // Derives the search radius from the box's diagonal. A box too large for the 30 cap is cut
        // to 30 later in createNearbyHotspotRequest.
        final float radius = findRadius(northEastLat, northEastLong, southWestLat, southWestLong);

        // Caps the limit here, and createNearbyHotspotRequest caps it again and also maps values
        // of zero or below to 5000.
        limit = limit > 5000 ? 5000 : limit;

        // No site or media type is given, so neither filter is set on the request.
        final NearbyOnlineRequest request = createNearbyHotspotRequest(radius, limit, null, null);

        //Note - synchronized block as this will be accessed via multiple threads.
        synchronized (mSyncLock) {
            // The wrapper is added before the event is posted, so it is already in the list when
            // the location event is handled.
            mRequestList.add(new HotspotRequestWrapper(request, responseCallback));
        }

        // Uses the box's center as the search point and goes straight to a location update. This
        // skips the permission check and the timer.
        final Location location = new Location("");
        location.setLatitude(getCenter(northEastLat, southWestLat));
        location.setLongitude(getCenter(northEastLong, southWestLong));

        // When handled, this location is applied to every wrapper then pending, including those
        // queued by other calls that are waiting for a device fix.
        super.postEvent(new LocationUpdateEvent(location));
    }

    @Override
    public void performClusterQuery(double northEastLat, double northEastLong, double southWestLat,
                                    double southWestLong, ILSHotspotResponseCallback responseCallback) {

        // Cluster searches need no location, so the request bypasses mRequestList and goes
        // directly to a search event.
        final OnlineClusterRequest request =
                createOnlineClusterRequest(northEastLat, northEastLong, southWestLat, southWestLong);

        super.postEvent(new InitiateSearchEvent(request, responseCallback));
    }

    @Override
    public void performNearbyOnlineQuery(int radius, int limit, EnumSiteType enumSiteType,
                                         EnumMediaType enumMediaType, ILSHotspotResponseCallback responseCallback) {

        limit = limit > 5000 ? 5000 : limit;
        final NearbyOnlineRequest request = createNearbyHotspotRequest(radius, limit, enumSiteType, enumMediaType);

        synchronized (mSyncLock) {
            mRequestList.add(new HotspotRequestWrapper(request, responseCallback));
        }

        requestLocation();
    }

    @Override
    public void downloadOfflineLocations(double northEastLat, double northEastLong, double southWestLat, double southWestLong,
                                         String filePath, ILSOfflineDownloadCallback offlineDownloadCallback) {

        // The filePath argument travels in the event's key field and reaches
        // OfflineDownloadHandler as that key.
        super.postEvent(new InitiateDownloadEvent(northEastLat, northEastLong, southWestLat,
                southWestLong, filePath, offlineDownloadCallback));
    }

    @Override
    public void searchOfflineDb(String searchKey, ILSHotspotResponseCallback responseCallback) {
        // Offline searches go straight to OfflineSearchHandler with no location or permission
        // stage.
        final OfflineQueryRequest request = new OfflineQueryRequest(searchKey);
        super.postEvent(new InitiateOfflineSearch(request, responseCallback));
    }

    /**
     * Load the list of offline locations saved to applications local storage
     * for the customer
     *
     * @return List<LSOfflineLocationEntity>
     */
    @Override
    public List<LSOfflineLocationEntity> getSavedOfflineLocations() {
        // Runs on the calling thread rather than through the event queue. It returns an empty list
        // when no database is available.
        List<LSOfflineLocationEntity> entityList = new ArrayList<>();
        final AppDatabase db = mDatabaseCreator.getDatabase();

        if (db != null) {
            entityList = db.LSOfflineLocationDao().loadLSOfflineLocations();
        }
        return entityList;
    }

    /**
     * Delete selected offline database from LS offline db
     *
     * @param dbName
     * @return boolean
     */
    @Override
    public boolean deleteOfflineLocationEntity(String dbName) {
        // Returns true once the DAO delete has been called, and false only when there is no
        // database. It does not report whether a matching row existed.
        boolean status = false;
        final AppDatabase db = mDatabaseCreator.getDatabase();

        if (db != null) {
            db.LSOfflineLocationDao().deleteLSOfflineLocationEntity(dbName);
            status = true;
        }
        return status;
    }

    /**
     * Update selected database name in LS offline db
     *
     * @param dbFilePath
     * @param newNickName
     * @return boolean
     */
    @Override
    public boolean updateOfflineLocationName(String dbFilePath, String newNickName) {
        // As with delete, true means only that a database was present and the DAO update was
        // called.
        boolean status = false;
        final AppDatabase db = mDatabaseCreator.getDatabase();

        if (db != null) {
            db.LSOfflineLocationDao().updateLocationName(dbFilePath, newNickName);
            status = true;
        }
        return status;
    }

    @Override
    public void performOfflineQueryByLocation(double latitude, double longitude, int radius, int limit,
                                              EnumSiteType enumSiteType, EnumMediaType enumMediaType,
                                              ILSHotspotResponseCallback responseCallback) {

        // Uses the caller's coordinates, radius and limit as given; no caps are applied on this
        // offline path.
        final OfflineNearbyRequest request =
                new OfflineNearbyRequest(latitude, longitude, radius, enumMediaType, enumSiteType, limit);
        super.postEvent(new InitiateOfflineSearch(request, responseCallback));
    }

    @Override
    public void performNearbyQueryByLocation(double latitude, double longitude, int radius, int limit,
                                             EnumSiteType enumSiteType, EnumMediaType enumMediaType,
                                             ILSHotspotResponseCallback responseCallback) {

        // The radius is always 30 on this path, which the cap in createNearbyHotspotRequest keeps
        // at 30.
        final float radiusInMiles = 30;
        limit = limit > 5000 ? 5000 : limit;
        final NearbyOnlineRequest request = createNearbyHotspotRequest(radiusInMiles, limit, enumSiteType, enumMediaType);

        synchronized (mSyncLock) {
            mRequestList.add(new HotspotRequestWrapper(request, responseCallback));
        }

        // The location comes from the arguments, so no permission check or timeout is involved.
        final Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        super.postEvent(new LocationUpdateEvent(location));
    }


    @Override
    public void onPermissionResponse(boolean isAllowed) {
        // Moves the permission result onto the event queue, where onPermissionUpdateEvent handles
        // it under mSyncLock.
        super.postEvent(new PermissionUpdateEvent(isAllowed));
    }

    @Override
    public void onLocationChanged(Location location) {

        //Note - It is possible for this to be null, handle appropriately.
        if (location != null) {
            // A null fix is dropped, so a wrapper waiting on the device location can still end by
            // timeout.
            super.postEvent(new LocationUpdateEvent(location));
        }
    }

    @Override
    protected void onEvent(final AbstractEvent event) {

        // Any event of a type not listed here is ignored.
        if (event instanceof RequestLocationEvent) {
            onRequestLocationEvent((RequestLocationEvent) event);
        } else if (event instanceof LocationUpdateEvent) {
            onLocationUpdateEvent((LocationUpdateEvent) event);
        } else if (event instanceof PermissionUpdateEvent) {
            onPermissionUpdateEvent((PermissionUpdateEvent) event);
        } else if (event instanceof LocationTimeoutEvent) {
            onLocationTimeoutEvent((LocationTimeoutEvent) event);
        } else if (event instanceof InitiateSearchEvent) {
            onInitiateSearchEvent((InitiateSearchEvent) event);
        } else if (event instanceof InitiateDownloadEvent) {
            onDownloadEvent((InitiateDownloadEvent) event);
        } else if (event instanceof InitiateOfflineSearch) {
            onOfflineSearchEvent((InitiateOfflineSearch) event);
        }
    }

    private void onRequestLocationEvent(final RequestLocationEvent event) {

        // The permission is checked once before the loop. If it is missing and a request callback
        // is set, that check also makes the prompt.
        final boolean isPermissionAvailable = checkPermission(mContext, mPermissionRequestCallback);

        synchronized (mSyncLock) {
            final Iterator<HotspotRequestWrapper> iterator = mRequestList.iterator();

            while (iterator.hasNext()) {

                final HotspotRequestWrapper requestWrapper = iterator.next();
                final ILSHotspotResponseCallback responseCallback = requestWrapper.mResponseCallback;

                // Wrappers with a null callback are skipped and left in the list. Only a location
                // update or a timeout removes them.
                if (responseCallback != null) {

                    if (isPermissionAvailable) {
                        // Called once per pending wrapper. Each call restarts the timer, so the
                        // 30-second window counts from the last wrapper.
                        initiateLocationRequest(responseCallback);
                        continue;
                    }

                    // A prompt has been made, so the wrapper stays pending until
                    // onPermissionResponse posts a PermissionUpdateEvent.
                    if (mPermissionRequestCallback != null) {
                        responseCallback.onHotspotResponse(EnumSearchStatus.LOCATION_PERMISSION_NOT_AVAILABLE, null, 0);
                        continue;
                    }

                    //Note - No callback provided and permissions not available.
                    responseCallback.onHotspotResponse(EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, 101);
                    // With no way to ask for permission the request can never proceed, so it fails
                    // with code 101 and is dropped.
                    iterator.remove();
                }
            }
        }
    }

    private boolean checkPermission(final Context context, final ILSPermissionRequestCallback permissionRequestCallback) {

        // Only fine location is checked and requested.
        final String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        final boolean isAccessFineLocationAvailable = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;

        if (isAccessFineLocationAvailable) {
            return true;
        }

        if (permissionRequestCallback != null) {
            // Passes this object as the response callback, so the user's answer comes back through
            // onPermissionResponse.
            permissionRequestCallback.onPermissionRequest(new String[]{permission}, this);
        }

        return false;
    }

    //Note - is only executed and valid when state is valid i.e. LOCATION_PERMISSION_OBTAINED.
    private void initiateLocationRequest(final ILSHotspotResponseCallback responseCallback) {

        // Reports the stage to the caller before waiting, and results arrive later through
        // onLocationChanged or the timeout.
        responseCallback.onHotspotResponse(EnumSearchStatus.INITIATING_LOCATION_REQUEST, null, 0);

        // The timer starts before the listener is registered, so even a fix that never arrives
        // ends in a LocationTimeoutEvent.
        startLocationTimer();
        mLocationHelper.registerListener(true, this);
    }

    private void startLocationTimer() {

        try {

            // Cancels any earlier timer first, so restarts never leave two timeouts scheduled.
            stopLocationTimer();

            synchronized (mTimerLock) {

                this.mLocationTimer = new Timer();
                // The task runs on the Timer's own thread. It only posts an event, so mRequestList
                // is touched on the handler thread.
                this.mLocationTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        final LocationTimeoutEvent event = new LocationTimeoutEvent();
                        // Qualified super call from the anonymous class, reaching the outer
                        // instance's postEvent.
                        LSHotspotFinder.super.postEvent(event);
                    }
                }, LOCATION_TIMEOUT);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller continues without a scheduled
            // timeout.
            e.printStackTrace();
        }
    }

    private void stopLocationTimer() {

        try {
            synchronized (mTimerLock) {

                if (this.mLocationTimer != null) {
                    this.mLocationTimer.cancel();
                    // purge drops the cancelled task, and the null lets the next start or stop see
                    // that no timer exists.
                    this.mLocationTimer.purge();
                    this.mLocationTimer = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLocationUpdateEvent(final LocationUpdateEvent event) {

        final Location location = event.mLocation;

        // Cancels the pending timeout, since a location has arrived for the wrappers handled
        // below.
        stopLocationTimer();

        synchronized (mSyncLock) {

            final Iterator<HotspotRequestWrapper> iterator = mRequestList.iterator();

            while (iterator.hasNext()) {

                final HotspotRequestWrapper requestWrapper = iterator.next();
                final ILSHotspotResponseCallback responseCallback = requestWrapper.mResponseCallback;

                if (responseCallback != null) {

                    if (location != null) {
                        // LOCATION_FOUND is sent before the search starts, and the search runs
                        // later as a separate queued event.
                        responseCallback.onHotspotResponse(EnumSearchStatus.LOCATION_FOUND, null, 0);

                        final BaseHotspotRequest baseHotspotRequest = requestWrapper.mBaseHotspotRequest;

                        // Only OnlineHotspotRequest instances get coordinates and a search; any
                        // other request type receives just LOCATION_FOUND.
                        if (baseHotspotRequest != null && baseHotspotRequest instanceof OnlineHotspotRequest) {

                            // Writes the fix into the request object that the wrapper already
                            // holds.
                            final OnlineHotspotRequest onlineHotspotRequest = updateRequest((OnlineHotspotRequest) baseHotspotRequest, location);
                            super.postEvent(new InitiateSearchEvent(onlineHotspotRequest, responseCallback));
                        }
                    } else {
                        //Note - Location could not be provided.
                        responseCallback.onHotspotResponse(EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, 102);
                    }
                }

                // Every wrapper is removed whatever its outcome, including those with a null
                // callback.
                iterator.remove();
            }
        }
    }

    /**
     * Changes the given request in place and returns that same object. For example, a fix at 51.5,
     * -0.12 sets latitude 51.5 and longitude -0.12, and a null location leaves it unchanged.
     */
    private OnlineHotspotRequest updateRequest(final OnlineHotspotRequest request, final Location location) {

        if (request != null) {
            if (location != null) {
                request.setLatitude(location.getLatitude());
                request.setLongitude(location.getLongitude());
            }
        }

        return request;
    }

    private void onPermissionUpdateEvent(final PermissionUpdateEvent event) {

        synchronized (mSyncLock) {

            final Iterator<HotspotRequestWrapper> iterator = mRequestList.iterator();
            while (iterator.hasNext()) {

                final HotspotRequestWrapper requestWrapper = iterator.next();
                final ILSHotspotResponseCallback responseCallback = requestWrapper.mResponseCallback;

                if (responseCallback != null) {
                    // Permission granted: the wrapper stays in the list and enters the same
                    // location flow as onRequestLocationEvent, once per wrapper.
                    if (event.mIsPermissionGranted) {
                        responseCallback.onHotspotResponse(EnumSearchStatus.LOCATION_PERMISSION_OBTAINED, null, 0);
                        initiateLocationRequest(responseCallback);
                        continue;
                    }

                    //Note - permission not granted.
                    responseCallback.onHotspotResponse(EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, 101);
                    // Denial fails the wrapper with code 101, the same code as having no request
                    // callback.
                    iterator.remove();
                }
            }
        }
    }

    //Note - Must be called via parent thread queue.
    private void onLocationTimeoutEvent(final LocationTimeoutEvent event) {

        // Fails every pending wrapper with code 102 and empties the list, including wrappers with
        // a null callback.
        synchronized (mSyncLock) {

            final Iterator<HotspotRequestWrapper> iterator = mRequestList.iterator();
            while (iterator.hasNext()) {

                final HotspotRequestWrapper requestWrapper = iterator.next();
                final ILSHotspotResponseCallback responseCallback = requestWrapper.mResponseCallback;

                if (responseCallback != null) {
                    responseCallback.onHotspotResponse(EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, 102);
                }

                iterator.remove();
            }
        }
    }

    private void onInitiateSearchEvent(final InitiateSearchEvent event) {

        final BaseHotspotRequest request = event.mBaseHotspotRequest;

        if (request != null) {
            // The types are tested in this order, so a request that is an OnlineHotspotRequest
            // always goes to the hotspot handler. A request of any other type is ignored with no
            // callback.
            if (request instanceof OnlineHotspotRequest) {
                final OnlineHotspotSearchHandler handler = new OnlineHotspotSearchHandler(mContext,
                        (OnlineHotspotRequest) request, event.mResponseCallback);

                // The handler is started here, and it reports to the callback itself.
                handler.start();
            } else if (request instanceof OnlineClusterRequest) {
                final OnlineClusterSearchHandler handler = new OnlineClusterSearchHandler(mContext,
                        (OnlineClusterRequest) request, event.mResponseCallback);

                handler.start();
            }
        } else {
            final ILSHotspotResponseCallback callback = event.mResponseCallback;

            if (callback != null) {
                // A null request is reported with code 105 if a callback exists; otherwise it is
                // ignored silently.
                callback.onHotspotResponse(EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, 105);
            }
        }
    }

    private void onDownloadEvent(final InitiateDownloadEvent downloadEvent) {

        // getDatabase may return null here, and it is passed to the handler unchecked.
        final OfflineDownloadHandler handler = new OfflineDownloadHandler(mContext,
                downloadEvent.mNorthEastLat, downloadEvent.mNorthEastLong,
                downloadEvent.mSouthWestLat, downloadEvent.mSouthWestLong,
                downloadEvent.mKey, downloadEvent.mCallback,
                mDatabaseCreator.getDatabase());

        handler.start();
    }

    private void onOfflineSearchEvent(final InitiateOfflineSearch searchEvent) {

        final OfflineSearchHandler handler = new OfflineSearchHandler(
                searchEvent.mOfflineRequest, searchEvent.mCallback, mDatabaseCreator.getDatabase());

        handler.start();
    }

    private void requestLocation() {
        // Carries no data, because the request itself is already in mRequestList.
        super.postEvent(new RequestLocationEvent());
    }

    public void setCompanyId(final String companyId) {
        mCompanyId = companyId;
    }

    public void setPermissionRequestCallback(final ILSPermissionRequestCallback permissionRequestCallback) {
        mPermissionRequestCallback = permissionRequestCallback;
        // Checks at once, so setting the callback may prompt for permission before any search is
        // made.
        checkPermission(mContext, mPermissionRequestCallback);
    }

    private NearbyOnlineRequest createNearbyHotspotRequest(float radius, int limit, EnumSiteType siteType, EnumMediaType mediaType) {

        final NearbyOnlineRequest requestData = new NearbyOnlineRequest();
        // Host, endpoints, key and company id are read now, so later setter calls do not affect
        // this request.
        requestData.setUrl(mDefaultHSFHostname);
        requestData.setEndPoint(mNearbySearchEndPoint);

        Log.i(TAG, "Perform nearby hotspot request:", requestData.getUrl() + requestData.getEndPoint());

        requestData.setApiKey(API_KEY);
        requestData.setCustomerId(mCompanyId);

        // Out-of-range limits become 5000: for example -3 becomes 5000, 7000 becomes 5000, and 100
        // stays 100.
        limit = (limit <= 0 || limit > 5000) ? 5000 : limit;
        // Out-of-range radii become 30: for example 0 becomes 30, 62.4 becomes 30, and 12.5 stays
        // 12.5.
        radius = (radius <= 0 || radius > 30) ? 30f : radius;

        requestData.setRadius(radius);
        requestData.setLimit(limit);
        // A null filter leaves the field unset rather than sending an empty value.
        if (siteType != null) {
            requestData.setSiteType(siteType.toString());
        }
        if (mediaType != null) {
            requestData.setMediaType(mediaType.toString());
        }
        return requestData;
    }

    private OnlineClusterRequest createOnlineClusterRequest(final double northEastLat, final double northEastLong,
                                                            final double southWestLat, final double southWestLong) {

        // Cluster requests carry the box corners unchanged, with no radius or limit.
        final OnlineClusterRequest requestData = new OnlineClusterRequest();
        requestData.setUrl(mDefaultHSFHostname);
        requestData.setEndPoint(mClusterSearchEndPoint);
        requestData.setApiKey(API_KEY);
        requestData.setCustomerId(mCompanyId);

        Log.i(TAG, "Perform online cluster request:", requestData.getUrl() + requestData.getEndPoint());

        requestData.setNorthEastLat(northEastLat);
        requestData.setNorthEastLong(northEastLong);
        requestData.setSouthWestLat(southWestLat);
        requestData.setSouthWestLong(southWestLong);

        return requestData;
    }

    private float findRadius(final double neLatitude, final double neLongitude,
                             final double swLatitude, final double swLongitude) {

        // Measures corner to corner: the second location holds the northeast corner, not the
        // center.
        final Location location = new Location("");
        location.setLatitude(swLatitude);
        location.setLongitude(swLongitude);

        final Location centerLocation = new Location("");
        centerLocation.setLatitude(neLatitude);
        centerLocation.setLongitude(neLongitude);

        // distanceTo gives meters, and halving the diagonal gives the half-width that the variable
        // holds.
        final double diameter = location.distanceTo(centerLocation) / 2f;
        // For example, a 10000-meter diagonal halves to 5000, and dividing by 1603.34 gives about
        // 3.12.
        final double radius = diameter / 1603.34; //value in miles
        return (float) radius;
    }

    private double getCenter(double neLatitude, double swLatitude) {
        // A plain mean of the two values: 10 and 20 give 15. It is used for both latitude and
        // longitude.
        return (neLatitude + swLatitude) / 2f;
    }

    public void setUrlData(final String defaultHostName, final String nearbySearchEndPoint,
                           final String clusterSearchEndPoint) {
        // Logs before assignment. Requests built before this call keep whatever values the fields
        // held then.
        Log.i(TAG, String.format("Hotspot URL Info : Host = %s, Cluster endpoint = %s, Nearby Search endpoint = %s",
                defaultHostName, clusterSearchEndPoint, nearbySearchEndPoint));
        mDefaultHSFHostname = defaultHostName;
        mNearbySearchEndPoint = nearbySearchEndPoint;
        mClusterSearchEndPoint = clusterSearchEndPoint;
    }

    /**
     * Pairs a pending online request with the callback that receives its status updates and
     * results.
     */
    private class HotspotRequestWrapper {

        private final ILSHotspotResponseCallback mResponseCallback;
        private final BaseHotspotRequest mBaseHotspotRequest;

        private HotspotRequestWrapper(final BaseHotspotRequest baseHotspotRequest,
                                      final ILSHotspotResponseCallback responseCallback) {
            mBaseHotspotRequest = baseHotspotRequest;
            mResponseCallback = responseCallback;
        }
    }

    /**
     * Signals the handler thread to check permission and start locating for the pending wrappers.
     */
    private class RequestLocationEvent extends AbstractEvent {

        RequestLocationEvent() {
            super("RequestLocationEvent");
        }
    }

    /**
     * Carries either a device fix or a synthetic point built from the caller's coordinates.
     */
    private class LocationUpdateEvent extends AbstractEvent {

        private final Location mLocation;

        LocationUpdateEvent(final Location location) {
            super("LocationUpdateEvent");
            mLocation = location;
        }
    }

    /**
     * Carries the user's permission decision from onPermissionResponse onto the event queue.
     */
    private class PermissionUpdateEvent extends AbstractEvent {

        private final boolean mIsPermissionGranted;

        PermissionUpdateEvent(final boolean isPermissionGranted) {
            super("PermissionUpdateEvent");
            mIsPermissionGranted = isPermissionGranted;
        }
    }

    /**
     * Posted from the Timer's thread when no location arrives within LOCATION_TIMEOUT.
     */
    private class LocationTimeoutEvent extends AbstractEvent {

        LocationTimeoutEvent() {
            super("LocationTimeoutEvent");
        }
    }

    /**
     * Carries either a located nearby request or a cluster request, which onInitiateSearchEvent
     * routes by type.
     */
    private class InitiateSearchEvent extends AbstractEvent {

        private final BaseHotspotRequest mBaseHotspotRequest;
        private final ILSHotspotResponseCallback mResponseCallback;

        InitiateSearchEvent(final BaseHotspotRequest baseHotspotRequest,
                            final ILSHotspotResponseCallback responseCallback) {
            super("InitiateSearchEvent");

            mBaseHotspotRequest = baseHotspotRequest;
            mResponseCallback = responseCallback;
        }
    }

    /**
     * Holds the download box and key on their way from the calling thread to
     * OfflineDownloadHandler.
     */
    private class InitiateDownloadEvent extends AbstractEvent {

        private final double mNorthEastLat;
        private final double mNorthEastLong;
        private final double mSouthWestLat;
        private final double mSouthWestLong;
        private final String mKey;
        private final ILSOfflineDownloadCallback mCallback;

        InitiateDownloadEvent(final double northEastLat, final double northEastLong,
                              final double southWestLat, final double southWestLong,
                              final String key, final ILSOfflineDownloadCallback callback) {

            super("InitiateDownloadEvent");

            mNorthEastLat = northEastLat;
            mNorthEastLong = northEastLong;
            mSouthWestLat = southWestLat;
            mSouthWestLong = southWestLong;
            mKey = key;
            mCallback = callback;
        }
    }

    /**
     * Used for both keyword and nearby offline searches; both go to OfflineSearchHandler.
     */
    private class InitiateOfflineSearch extends AbstractEvent {

        private final OfflineRequest mOfflineRequest;
        private final ILSHotspotResponseCallback mCallback;

        InitiateOfflineSearch(final OfflineRequest request, final ILSHotspotResponseCallback callback) {
            super("InitiateOfflineSearch");
            mOfflineRequest = request;
            mCallback = callback;
        }
    }
}
