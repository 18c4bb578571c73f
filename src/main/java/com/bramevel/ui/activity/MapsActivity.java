/*
 * Hosts a hotspot map screen. It switches between a map fragment and an offline fragment based on
 * connectivity and location providers, draws cluster and hotspot markers for the visible region,
 * feeds a sliding list through UpperFragment, and opens a bottom sheet with details and photos for
 * a tapped hotspot. Each camera idle starts a cluster query and a bound search; their callbacks
 * hold the activity weakly, move to the UI thread, and redraw markers or the list. InternalHandler
 * runs forward and reverse geocoding and the repeated location-enable prompt on a HandlerThread. A
 * marker tap starts a chain driven by mOnCallback messages: the GP basic lookup leads to the
 * detail lookup, which leads to up to five parallel photo downloads guarded by a 20 second timer.
 */
package com.bramevel.ui.activity;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.solravia.wonderlist.slidinglayer.SlidingLayer;
import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.ILSOfflineDownloadCallback;
import com.bramevel.LSCluster;
import com.bramevel.LSCore;
import com.bramevel.LSHotspot;
import com.bramevel.LSHotspotResponse;
import com.bramevel.db.entity.LSOfflineLocationEntity;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;
import com.bramevel.location.LSLocationHelper;
import com.bramevel.location.LSLocationListener;
import com.bramevel.permission.ILSPermissionRequestCallback;
import com.bramevel.permission.ILSPermissionResponseCallback;
import com.bramevel.ui.R;
import com.bramevel.ui.adapter.RecyclerViewAdapter;
import com.bramevel.ui.fragments.OfflineFragment;
import com.bramevel.ui.fragments.PlacesImagesFragment;
import com.bramevel.ui.fragments.UpperFragment;
import com.bramevel.ui.util.IconCreator;
import com.bramevel.ui.util.LSInfoBottomSheetBehavior;
import com.bramevel.ui.util.Utils;
import com.bramevel.util.ConnectionUtil;
import com.bramevel.util.Log;
import com.bramevel.util.StringUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as the map's camera listener for all four camera events, as the location-settings result
 * callback, as the permission-request bridge registered in onCreate, and as the click handler for
 * the toolbar buttons. It also answers list rows through onShowLocationInformation.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraMoveCanceledListener,
    GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, ILSPermissionRequestCallback,
    View.OnClickListener, RecyclerViewAdapter.ILocationInfoHandler, ResultCallback<LocationSettingsResult> {

    private static final String TAG = "MapsActivity";
    private static final String MAP_FRAGMENT_TAG = "MapFragment";
    private static final String OFFLINE_FRAGMENT_TAG = "OfflineFragment";
    /**
     * Compared case-insensitively against a hotspot's site type; a match marks a community
     * hotspot, which gets the private pin, a lower z-index and no selection on tap.
     */
    public static final String COMMUNITY_SP = "community";

    /**
     * The only download type used here. It travels in message arg1 so the timeout handler can tell
     * which kind of download expired.
     */
    private final int PHOTO_TYPE = 0;
    /**
     * Passed to startResolutionForResult in onResult; onActivityResult re-runs the connectivity
     * logic only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 1;
    /**
     * Message codes for InternalHandler, which runs on the background HandlerThread. The
     * location-enable message re-queues itself, and the two geocode codes share one path that
     * differs only in how the retry counter is updated.
     */
    private static final int HMSG_LOCATION_ENABLE = 10;
    private static final int HMSG_INITIAL_GEOCODE_SEARCH = 11;
    private static final int HMSG_RETRY_GEOCODE_SEARCH = 12;
    /**
     * Size requested for each place photo: the full display width and 20% of the display height,
     * set once by getImageDisplaySize during onCreate.
     */
    private int mImageWidth;
    private int mPhotoHeight;
    /**
     * Height in pixels of the most recently built cluster icon. The cluster tap handler uses it to
     * nudge the zoom target upward.
     */
    private int mClusterIconHeight;
    /**
     * The marker shown with the selected icon and its hotspot uid. An empty uid means nothing is
     * selected, and addHotspotMarker compares every new marker against it so the selection
     * survives a full redraw.
     */
    private Marker mSelectedMarker;
    private String mSelectedMarkerUid = "";

    /**
     * Number of photo downloads started for the current hotspot, capped at five. The downloader
     * cancels the timeout once its success counter reaches this value.
     */
    private int mTotalPhotoNumber;
    /**
     * Sum of cluster sizes, or the hotspot count, from the latest successful cluster response. It
     * decides whether the save-locations option is offered and sizes the save dialog text.
     */
    private int mNumberOfHotspots;
    private SupportMapFragment mMapFragment;
    private GoogleMap mMap;

    /**
     * When true, the next camera idle starts a new search. When false, one idle event is skipped
     * and the flag is turned back on.
     */
    private boolean mShouldQueryOnMove = true;
    /**
     * Set once the location-enable prompt has been shown, so onConnectivityChanged does not prompt
     * again. onLocationAvailable clears it once a provider is on.
     */
    private boolean mIsLocationRequestShown = false;

    private UpperFragment mFragment;

    private SlidingLayer mSlidingLayer;
    private OfflineFragment mOfflineFragment;
    FragmentManager mFragmentManager;
    private IconCreator mIconCreator;
    /**
     * Hotspots from the latest HOTSPOT-type cluster response, kept after the markers are drawn.
     */
    private List<LSHotspot> mResponseList;
    private ClusterSearchCallback mClusterMapSearchCallback;
    private NearbyHotspotSearchCallback mNearbyHotspotSearchCallback;
    private OfflineHotspotResponseCallback mOfflineHotspotResponseCallback;
    /**
     * The background thread and its handler. They are created in onCreate before any search can be
     * submitted, and the thread is quit in onDestroy.
     */
    private HandlerThread mHandlerThread;
    private InternalHandler mInternalHandler;
    /**
     * Last fix delivered by LocationCallback. It draws the current-location marker and is passed
     * to the list fragment for distance display.
     */
    private Location mLastLocation;
    private LSInfoBottomSheetBehavior mLsInfoBehavior;
    private ProgressBar mProgressBar;
    /**
     * Stored by onPermissionRequest and invoked from onRequestPermissionsResult. A result arriving
     * before any request would find it null.
     */
    private ILSPermissionResponseCallback mResponseCallback;
    private SearchView mSearchView;
    private View mGetDirectionsAnchor;

    /**
     * Counts successful photo downloads. It is compared with mTotalPhotoNumber to decide when the
     * timeout timer can be cancelled.
     */
    private int photoDownloadFinishCounter = 0;
    private ImageDownloadCountDown mPhotoDownloadCountDown;
    /**
     * Backing list for ImagePagerAdapter. It holds a placeholder bitmap until the first real photo
     * arrives, then the downloaded photos in completion order.
     */
    private List<Bitmap> mPhotosList = new ArrayList<>();
    private ImagePagerAdapter mImagePagerAdapter = new ImagePagerAdapter();
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Every downloader started for the current hotspot, kept so a new search or the timeout can
     * cancel them all.
     */
    private List<HotspotImageDownloader> mPhotoDownloaderList = new ArrayList<>();
    private HotspotSearchGPBasicHandler mHotspotSearchGPBasicHandler;
    private HotspotSearchGPDetailHandler mHotspotSearchGPDetailHandler;

    /**
     * UI-thread handler built in the constructor. It receives the GP lookup results, the photo
     * timeout and the finish requests, and chains one lookup stage to the next.
     */
    private Handler mOnCallback;

    /**
     * Picks the zoom level at which about 1000 m spans the screen width. It takes log2 of (screen
     * width in scaled dp × equator length × cos(latitude)) / (1000 × 640).
     */
    private double getZoomForMetersWide(double latitude) {
        final int metersWide = 1000;
        final int mapPixelWidth = 640;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float densityMultiplier = displayMetrics.scaledDensity;

        // Example: 1080 px at scaledDensity 3 gives 360; at latitude 0 the ratio is 360 × 40075004
        // / 640000 ≈ 22542, and log2 of that ≈ 14.46. At latitude 60, cos is 0.5, so the zoom is
        // about 13.46.
        double equatorLength = 40075004; // in meters
        double latitudeRadians = latitude * (Math.PI / 180);
        return Math.log(((displayMetrics.widthPixels) / densityMultiplier) * equatorLength * Math.cos(latitudeRadians) /
            (metersWide * mapPixelWidth)) / Math.log(2);
    }

    /**
     * Any camera movement, whether from a gesture or from code, slides the list layer closed.
     * Failures are only logged.
     */
    @Override
    public void onCameraMoveStarted(int i) {
        try {
            mSlidingLayer.closeLayer(true);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onCameraMove() {
    }

    @Override
    public void onCameraMoveCanceled() {
    }

    /**
     * Receives cluster query results for the visible region and rebuilds every map marker. It
     * holds the activity through a weak reference, so a destroyed activity is ignored, and it does
     * all map work on the UI thread.
     */
    private static class ClusterSearchCallback implements ILSHotspotResponseCallback {
        private final WeakReference<MapsActivity> mMapsActivityReference;

        private ClusterSearchCallback(MapsActivity mapsActivity) {
            mMapsActivityReference = new WeakReference<>(mapsActivity);
        }

        @Override
        public void onHotspotResponse(final EnumSearchStatus enumSearchStatus,
                                      final LSHotspotResponse smcHotspotResponse, int i) {
            if (mMapsActivityReference != null && mMapsActivityReference.get() != null) {
                final MapsActivity activity = mMapsActivityReference.get();
                Log.i(TAG, "Status : " + enumSearchStatus + " ErrorCode: " + i);
                // Only SUCCESS and FAILED are handled. Any other status returns early without
                // touching the progress bar, so the map stays disabled until a final status
                // arrives.
                if (enumSearchStatus == EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS || enumSearchStatus == EnumSearchStatus.HOTSPOT_SEARCH_FAILED) {
                    if (enumSearchStatus == EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (smcHotspotResponse != null && enumSearchStatus == EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS) {
                                        // Clearing the map also removes the current-location
                                        // marker, so it is added back right away without moving
                                        // the camera.
                                        activity.mMap.clear();
                                        activity.markCurrentLocation(false);
                                        int total = 0;

                                        // Clusters of size 1 become ordinary hotspot markers and
                                        // larger ones become numbered cluster markers. Example:
                                        // sizes 5, 1 and 3 give two cluster markers, one hotspot
                                        // marker and a total of 9.
                                        if (smcHotspotResponse.getResponseType() == LSHotspotResponse.HotspotResponseType.CLUSTER) {
                                            List<LSCluster> clusterList = smcHotspotResponse.getClusters();
                                            if (clusterList.size() > 0) {
                                                for (LSCluster cluster : clusterList) {
                                                    total += cluster.getSize();
                                                    if (cluster.getSize() != 1) {
                                                        activity.addClusterMarker(cluster);
                                                    } else {
                                                        LSHotspot lsHotspot = cluster.getHotspot();
                                                        activity.addHotspotMarker(lsHotspot);
                                                    }
                                                }
                                            }
                                        } else if (smcHotspotResponse.getResponseType() == LSHotspotResponse.HotspotResponseType.HOTSPOT) {
                                            // In a plain hotspot response, each hotspot gets its
                                            // own marker and the total is the list length; an
                                            // empty list leaves the total at 0.
                                            activity.mResponseList = smcHotspotResponse.getHotspots();
                                            if (activity.mResponseList.size() > 0) {
                                                for (LSHotspot lsHotspot : activity.mResponseList) {
                                                    activity.addHotspotMarker(lsHotspot);
                                                }
                                                total = activity.mResponseList.size();
                                            }
                                        }
                                        // The total feeds the list header count and later gates
                                        // the save-locations option in showDownloadPinOptions.
                                        activity.mNumberOfHotspots = total;
                                        activity.mFragment.updateSize(activity.mNumberOfHotspots);
                                    }
                                } catch (NullPointerException ex) {
                                    Log.e(TAG, ex.getMessage());
                                }
                            } // end run
                        });//end runOnUiThread
                    } else {
                        // A failed search shows the error dialog, but only while the activity is
                        // neither destroyed nor finishing, because showing a dialog fragment then
                        // would fail.
                        if (enumSearchStatus == EnumSearchStatus.HOTSPOT_SEARCH_FAILED) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!activity.isActivityDestroyed && !activity.isFinishing()) {
                                        activity.showErrorDialog();
                                    }
                                }
                            });
                        }
                    }
                    // Queued after the success or failure work, so the progress bar hides and
                    // gestures return only after the markers are redrawn.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.disableMapWithProgress(activity, View.GONE, true);
                        }
                    });
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Receives the bound search results that fill the list. It keeps only hotspots inside the
     * bounds recorded when the search started, then hands them to the list on the UI thread.
     */
    private static class NearbyHotspotSearchCallback implements ILSHotspotResponseCallback {

        private final WeakReference<MapsActivity> mMapsActivityReference;
        /**
         * Set by initiateSearch just before each search. If it is still null when results arrive,
         * the filtered list stays empty and the list is cleared.
         */
        private LatLngBounds mLatLngBounds;

        private NearbyHotspotSearchCallback(MapsActivity smcMapsActivity) {
            mMapsActivityReference = new WeakReference<>(smcMapsActivity);
        }

        @Override
        public void onHotspotResponse(EnumSearchStatus enumSearchStatus,
                                      final LSHotspotResponse smcHotspotResponse, int i) {
            if (mMapsActivityReference != null && mMapsActivityReference.get() != null) {
                final MapsActivity activity = mMapsActivityReference.get();
                Log.i(TAG, "Status : " + enumSearchStatus + " ErrorCode: " + i);
                if (enumSearchStatus == EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS && smcHotspotResponse != null) {
                    try {
                        if (enumSearchStatus == EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS && smcHotspotResponse.getResponseType() == LSHotspotResponse.HotspotResponseType.HOTSPOT) {
                            List<LSHotspot> lsFilteredHotspots = new ArrayList<>();
                            // The LinkedHashSet drops duplicates, as judged by LSHotspot's equals
                            // and hashCode, and keeps the first-seen order.
                            Set<LSHotspot> lsComputedHotspots = new LinkedHashSet<>(smcHotspotResponse.getHotspots());

                            if (mLatLngBounds != null) {
                                for (LSHotspot lsHotspot : lsComputedHotspots) {
                                    if (isLSHotspotWithinBound(mLatLngBounds, lsHotspot)) {
                                        lsFilteredHotspots.add(lsHotspot);
                                    }
                                }
                            }

                            // Copied into a final local so the UI-thread runnable can capture it.
                            final List<LSHotspot> finalWithInScreenBoundList = lsFilteredHotspots;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.mFragment.updateDataSet(finalWithInScreenBoundList, activity.mLastLocation);
                                }
                            });
                        } else {
                            return;
                        }
                    } catch (NullPointerException nullPointer) {
                        Log.e(TAG, nullPointer.getMessage());
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        /**
         * A hotspot counts as on screen when its coordinates fall inside the bounds as
         * LatLngBounds.contains defines them, which handles bounds that cross the antimeridian.
         */
        private boolean isLSHotspotWithinBound(LatLngBounds latLngBounds, LSHotspot hotspot) {
            return latLngBounds.contains(new LatLng(hotspot.getLatitude(), hotspot.getLongitude()));
        }

        /**
         * Must be called before the search runs, or the results are filtered against the previous
         * viewport.
         */
        private void setLatLangBounds(LatLngBounds latLangBounds) {
            mLatLngBounds = latLangBounds;
        }
    }

    /**
     * Handles offline hotspot queries around the device location. Unlike the other callbacks it is
     * a non-static inner class, so it also reads the enclosing activity's fields directly.
     */
    private class OfflineHotspotResponseCallback implements ILSHotspotResponseCallback {
        /**
         * Resolved once, when the callback is built in onCreate, and used to check whether any
         * location provider is on.
         */
        LSLocationHelper locationHelper = LSCore.getLocationHelper();
        private final WeakReference<MapsActivity> mActivityReference;

        private OfflineHotspotResponseCallback(MapsActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void onHotspotResponse(EnumSearchStatus status, final LSHotspotResponse hotspotResponse, int errorCode) {
            if (mActivityReference.get() != null) {
                final MapsActivity activity = mActivityReference.get();
                // Only successful offline results of HOTSPOT type update the list. Other outcomes
                // are dropped without any UI change.
                if (status == EnumSearchStatus.OFFLINE_SEARCH_SUCCESS
                    && hotspotResponse.getResponseType() == LSHotspotResponse.HotspotResponseType.HOTSPOT) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Remove duplicates while keeping the order
                                Set<LSHotspot> uniqueHotspots = new LinkedHashSet<>(hotspotResponse.getHotspots());
                                // The deduplicated list drives both the count and the list
                                // contents. The empty check below looks at the raw response list.
                                List<LSHotspot> hotspotList = new ArrayList<>(uniqueHotspots);
                                activity.mFragment.updateSize(hotspotList.size());
                                activity.mFragment.updateDataSet(hotspotList, activity.mLastLocation);
                                if (mSlidingLayer != null) {
                                    // The layer opens in every branch except the last. With no
                                    // saved locations it shows the no-locations message; with a
                                    // provider enabled it just opens the list; otherwise
                                    // displayOfflineMessage both opens it and shows the offline
                                    // hint.
                                    if (hotspotResponse.getHotspots().size() == 0) {
                                        Log.i(TAG, "No saved locations");
                                        mSlidingLayer.openLayer(false);
                                        mFragment.setOfflineMsg(getString(R.string.ls_offline_list_no_locations));
                                    } else if (locationHelper.isAnyProviderEnabled(getApplicationContext())) {
                                        mSlidingLayer.openLayer(false);
                                        Log.i(TAG, "GPS is on and wifi is off with saved locations");
                                    } else {
                                        displayOfflineMessage();
                                    }
                                }
                            } catch (NullPointerException e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles a typed search made while offline against the saved-location database. Results
     * replace the list on the UI thread, and an empty result also explains why and shows the error
     * dialog.
     */
    private static class OfflineSearchCallback implements ILSHotspotResponseCallback {
        private final WeakReference<MapsActivity> mActivityReference;

        private OfflineSearchCallback(MapsActivity activity) {
            mActivityReference = new WeakReference<>(activity);

        }

        @Override
        public void onHotspotResponse(final EnumSearchStatus status, final LSHotspotResponse hotspotResponse, int errorCode) {
            if (mActivityReference != null && mActivityReference.get() != null) {
                final MapsActivity activity = mActivityReference.get();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (status == EnumSearchStatus.OFFLINE_SEARCH_SUCCESS && hotspotResponse != null) {
                                if (hotspotResponse.getResponseType() == LSHotspotResponse.HotspotResponseType.HOTSPOT &&
                                    hotspotResponse.getHotspots() != null) {
                                    if (hotspotResponse.getHotspots().size() > 0) {
                                        // these are all saved locations
                                        activity.mFragment.updateNearbyHotspotContext("");
                                        activity.mFragment.updateSize(hotspotResponse.getHotspots().size());
                                        activity.mFragment.updateDataSet(hotspotResponse.getHotspots(), activity.mLastLocation);
                                    } else {
                                        Log.i(TAG, "No saved locations");
                                        activity.mFragment.updateSize(0);
                                        activity.mFragment.updateDataSet(hotspotResponse.getHotspots(), activity.mLastLocation);
                                        // An empty result picks its hint from whether any offline
                                        // locations are saved at all: one message asks the user to
                                        // search differently, the other says nothing has been
                                        // saved.
                                        if (LSCore.getHotspotFinder().getSavedOfflineLocations().size() > 0) {
                                            activity.mFragment.setOfflineMsg(activity.getString(R.string.ls_offline_list_search_locations));
                                        } else {
                                            activity.mFragment.setOfflineMsg(activity.getString(R.string.ls_offline_list_no_locations));

                                        }
                                        if (!activity.isActivityDestroyed && !activity.isFinishing()) {
                                            activity.showErrorDialog();
                                        }
                                    }
                                }
                            }
                        } catch (NullPointerException ex) {
                            Log.e(TAG, ex.getMessage());
                        }
                    }
                });
            } else {
                return;
            }
        }
    }

    /**
     * Reports progress of an offline download started from the save dialog. It turns the status
     * code into a toast and toggles the map's disabled state to match.
     */
    private static class OfflineDownloadCallback implements ILSOfflineDownloadCallback {
        private final WeakReference<MapsActivity> mActivity;
        /**
         * The name the user typed in the save dialog; it is inserted into the start and failure
         * messages.
         */
        private final String mKey;

        private OfflineDownloadCallback(MapsActivity activity, String key) {
            mActivity = new WeakReference<>(activity);
            mKey = key;
        }

        @Override
        public void onDownloadStatus(final int errorCode, final LSOfflineLocationEntity savedLocation) {
            if (mActivity != null && mActivity.get() != null) {
                final MapsActivity activity = mActivity.get();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "";
                        try {

                            // Code 111 keeps gestures disabled and the progress bar visible. Codes
                            // 112 (only when an entity is supplied), 110 and 114 each pick their
                            // own message, and any other code is treated as a failure. Every
                            // branch except 111 re-enables the map.
                            if (errorCode == 112 && savedLocation != null) {
                                message = activity.getString(R.string.ls_saved_location, savedLocation.getName());
                                activity.disableMapWithProgress(activity, View.GONE, true);
                            } else if (errorCode == 111) {
                                message = activity.getString(R.string.ls_starting_to_download, mKey);
                                activity.disableMapWithProgress(activity, View.VISIBLE, false);
                            } else if (errorCode == 110) {
                                message = activity.getString(R.string.ls_already_saved_location);
                                activity.disableMapWithProgress(activity, View.GONE, true);
                            } else if (errorCode == 114) {
                                message = activity.getString(R.string.ls_saved_location_max_limit_reached);
                                activity.disableMapWithProgress(activity, View.GONE, true);
                            } else {
                                message = activity.getString(R.string.ls_failed_to_save, mKey);
                                activity.disableMapWithProgress(activity, View.GONE, true);
                            }

                            // Every outcome ends with a short toast, including the generic failure
                            // case.
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                        } catch (NullPointerException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            } else {
                return;
            }
        }
    }

    /**
     * Runs on the background HandlerThread's looper, so blocking Geocoder calls stay off the UI
     * thread. The activity is held weakly, and messages are ignored once it is gone or finishing.
     */
    private static class InternalHandler extends Handler {
        /**
         * Counts retries of the current geocode search. It is touched only from this handler's
         * thread, so no locking is needed.
         */
        private int mRetries = 0;
        private final WeakReference<MapsActivity> mActivityRef;

        InternalHandler(Looper looper, MapsActivity activity) {
            super(looper);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final MapsActivity activity = mActivityRef.get();

            // Delayed messages can outlive the activity; this check drops them rather than acting
            // on a finishing screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (message.what == HMSG_LOCATION_ENABLE) {
                // If the prompt cannot be shown yet, the check is posted again every 3 seconds
                // until it succeeds or onPause removes pending messages.
                if (LSCore.getLocationHelper().requestLocationEnable(activity)) {
                    activity.mIsLocationRequestShown = true;
                } else {
                    // See if location is already enabled if not try again later
                    sendEmptyMessageDelayed(HMSG_LOCATION_ENABLE, 3000L);
                }
            } else if ((message.what == HMSG_INITIAL_GEOCODE_SEARCH) || (message.what == HMSG_RETRY_GEOCODE_SEARCH)) {
                // The map is disabled with the progress bar showing before each attempt; every
                // path in searchLocation or showLocationNotFoundError turns it back on.
                activity.disableMapWithProgress(activity, View.VISIBLE, false);

                if (message.what == HMSG_INITIAL_GEOCODE_SEARCH) { // a new search resets the retry count
                    mRetries = 0;
                } else {
                    mRetries++;
                }

                // A new search resets the count to 0. Each retry adds one, and retries 1 to 7
                // still search, so a query gets at most eight attempts. On the eighth retry
                // message the count reaches 8 and the not-found toast is shown instead.
                if (mRetries <= 7) {
                    searchLocation(message, activity);
                } else {
                    showLocationNotFoundError(activity);
                }
            }
        }

        /**
         * Forward-geocodes the submitted text to one address. On success it animates the camera
         * there and sets the list's near text; on an IOException it schedules a retry; when
         * nothing matches it re-enables the map and shows a toast.
         */
        private void searchLocation(Message message, final MapsActivity mapsActivity) {
            // check if string is available
            String locationName = "";
            if (message.obj != null && message.obj instanceof String) {
                locationName = (String) message.obj;
            }

            // A null, non-string or empty payload skips the search entirely. In that case nothing
            // here re-enables the map that handleMessage just disabled.
            if (!locationName.equals("")) {
                Geocoder geocoder = new Geocoder(mapsActivity.getBaseContext());
                List<Address> addressList = null;
                try {
                    // Only the best match is requested, and the camera moves to that first
                    // address.
                    addressList = geocoder.getFromLocationName(locationName, 1);
                } catch (IOException ex) {
                    Log.e(TAG, ex.getMessage());
                    // Send the message again with a delay if there was an exception
                    Message msg = new Message();
                    msg.what = HMSG_RETRY_GEOCODE_SEARCH;
                    msg.obj = locationName;
                    // Retries come 10 seconds apart and carry the same text, so with seven retries
                    // a query that keeps failing with IOException can run for about 70 seconds
                    // before the not-found toast.
                    sendMessageDelayed(msg, 10 * 1000);
                    return;
                }

                if (addressList != null && addressList.size() > 0) {
                    Log.i(TAG, "addressList size ", addressList.size());
                    Address address = addressList.get(0);
                    // Computed on the background thread, then captured by the UI runnable along
                    // with the query text.
                    final LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    final String location = locationName;
                    mapsActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapsActivity.mMap != null) {
                                mapsActivity.disableMapWithProgress(mapsActivity, View.GONE, true);
                                // Zooms so that roughly 1000 m spans the screen at the found
                                // latitude, using the same formula as the current-location button.
                                mapsActivity.mMap.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(latLng, (float) mapsActivity.getZoomForMetersWide(latLng.latitude)));
                            }
                            if (mapsActivity.mFragment != null) {
                                String txtToConcat = String.format(mapsActivity.getString(R.string.ls_near_text), location);
                                mapsActivity.mFragment.updateNearbyHotspotContext(txtToConcat);
                            }
                        }
                    });
                } else {
                    // An empty or null result is final; no retry is scheduled, unlike the
                    // IOException path.
                    Log.i(TAG, "addressList size ",
                        (addressList != null ? addressList.size() : 0));
                    mapsActivity.disableMapWithProgress(mapsActivity, View.GONE, true);
                    Toast.makeText(
                        mapsActivity.getApplicationContext(),
                        mapsActivity
                            .getString(R.string.ls_geocoding_retry_message),
                        Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Ends a search after the retry budget is spent: re-enables gestures, hides the progress
         * bar and shows the retry toast.
         */
        private void showLocationNotFoundError(MapsActivity activity) {
            activity.disableMapWithProgress(activity, View.GONE, true);
            Toast.makeText(activity.getApplicationContext(),
                activity.getString(R.string.ls_geocoding_retry_message),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives fixes from the location helper. It stores each fix on the activity and, depending
     * on its listener type and connectivity, either runs an offline query around the fix or marks
     * the fix on the map.
     */
    private static class LocationCallback implements LSLocationListener {
        private final WeakReference<MapsActivity> mActivityRef;
        private final ListenerType mListenerType;

        /**
         * LOCATION is used when the map is shown and OFFLINE_LOCATION when the offline fragment is
         * shown, so the same listener class drives both screens.
         */
        private enum ListenerType {
            LOCATION,
            OFFLINE_LOCATION
        }

        private LocationCallback(MapsActivity activity,
                                 ListenerType type) {
            mActivityRef = new WeakReference<>(activity);
            mListenerType = type;
        }

        @Override
        public void onLocationChanged(final Location location) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                final MapsActivity activity = mActivityRef.get();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Stored before the fragment check, so the last fix is kept even when
                            // the list fragment is not yet set.
                            activity.mLastLocation = location;
                            if (activity.mFragment != null) {
                                String currentLocationText = activity.getString(R.string.ls_current_location);
                                activity.mFragment.updateNearbyHotspotContext(currentLocationText);
                                // Losing connectivity sends even a LOCATION listener down the
                                // offline path. Only a connected LOCATION listener draws the
                                // marker and recentres the camera.
                                if (mListenerType == ListenerType.OFFLINE_LOCATION || !activity.isConnected()) {
                                    LSCore.getHotspotFinder().performOfflineQueryByLocation(location.getLatitude(), location.getLongitude(),
                                        0, 0, null, null, activity.mOfflineHotspotResponseCallback);


                                } else if (mListenerType == ListenerType.LOCATION) {
                                    activity.markCurrentLocation(true);
                                }
                            }
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * TextView that measures itself as a square and draws its content centred, used as the content
     * of cluster icons so the number sits inside a round badge.
     */
    private static class SquareTextView extends TextView {

        private int mOffsetTop = 0;
        private int mOffsetLeft = 0;


        public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public SquareTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SquareTextView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The super call measures the text normally first; the result is then widened to a
            // square using the larger side.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            final int dimension;
            // Set measured dimensions
            dimension = Math.max(width, height);
            // The offset records how much the short side grew. Example: measured 40×30 gives a
            // 40×40 view with a top offset of 10.
            if (width > height) {
                mOffsetTop = width - height;
                mOffsetLeft = 0;
            } else {
                mOffsetTop = 0;
                mOffsetLeft = height - width;
            }
            setMeasuredDimension(dimension, dimension);

        }

        /**
         * The offsets are halved with integer division, so in the 40×30 example the text moves
         * down 5 px; an odd difference loses one pixel.
         */
        @Override
        public void draw(Canvas canvas) {
            //Draw onto center of canvas
            canvas.translate(mOffsetLeft / 2, mOffsetTop / 2);
            super.draw(canvas);
        }
    }

    /**
     * Configures the map and registers this activity for camera events. It runs again each time
     * displayMap calls getMapAsync, which is why it restores the last camera instead of jumping to
     * the device each time.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraMoveCanceledListener(this);
        mMap.setOnMarkerClickListener(mMarkerClickListener);
        // mLastLatLng is null until the first camera idle, so only the first map load centres on
        // the device location; later loads put back the stored target and zoom.
        if (mLastLatLng == null) {
            moveToCurrentLocation(LocationCallback.ListenerType.LOCATION);
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLastLatLng, mLastZoom));
        }
        // Tapping empty map hides the details sheet, which brings back the list layer through the
        // sheet callback, and clears the selection.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mLsInfoBehavior.setHideable(true);
                // Hiding the sheet also brings back the sliding layer.
                mLsInfoBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                // The deselected marker goes back to the plain pin and the uid is emptied, so the
                // next redraw does not reselect it.
                if (mSelectedMarker != null) {
                    mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                    mSelectedMarker = null;
                    mSelectedMarkerUid = "";
                }
            }
        });

    }

    /**
     * Each call registers a new listener of the given type; the shown code never removes
     * listeners.
     */
    public void getLocation(LocationCallback.ListenerType type) {
        LSCore.getLocationHelper().registerListener(true, new LocationCallback(this, type));
    }

    /**
     * Only a successful return from the location-settings resolution started in onResult re-checks
     * connectivity and location. Cancelled or other requests are ignored.
     */
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        if (request == REQUEST_CODE_LOCATION_SETTINGS && response == RESULT_OK) {
            onConnectivityChanged(isConnected());
        }
    }

    /**
     * @return boolean value of true when there is internet access and false otherwise
     */
    protected boolean isConnected() {
        return ConnectionUtil.isConnected(getApplicationContext());
    }

    /**
     * @param isConnected boolean value whether or not we have internet access
     */
    protected final void onConnectivityChanged(boolean isConnected) {
        // When a provider is on, onLocationAvailable picks the online or offline screen. Otherwise
        // the user may be prompted once, and the screen is still chosen from connectivity alone.
        Log.i(TAG, "isConnected = ", isConnected);
        if (LSCore.getLocationHelper().isAnyProviderEnabled(getApplicationContext())) {
            onLocationAvailable(isConnected);
        } else {
            // A prompt that cannot be shown yet is retried by InternalHandler after 1 second, and
            // every 3 seconds after that.
            if (!mIsLocationRequestShown) { // Location is not enabled request for enabling location
                if (LSCore.getLocationHelper().requestLocationEnable(this)) {
                    mIsLocationRequestShown = true;
                } else {
                    // Delay for a while before checking if location is enabled
                    mInternalHandler.sendEmptyMessageDelayed(HMSG_LOCATION_ENABLE, 1000L);
                }
            }

            // Offline with no provider shows the offline fragment, and adds the offline hint when
            // at least one location has been saved.
            if (isConnected) // DisplayMap
            {
                displayMap();
            } else { // DisplayOfflineMap
                displayOfflineMap();
                if (!LSCore.getHotspotFinder().getSavedOfflineLocations().isEmpty()) {
                    displayOfflineMessage();
                }
            }

        }
        //checking if there is any offline feedBack ready to be deliver.
        if (isConnected) {
            // Runs on every call while connected, whichever screen was chosen, so queued feedback
            // goes out after each resume or settings return.
            HotspotReportHelper hotspotReportHelper = new HotspotReportHelper(getApplicationContext());
            hotspotReportHelper.checkOfflineSavedFeedBack();
        }
    }

    /**
     * Replaces the map with the offline fragment, disables the current-location button, and
     * registers an offline listener whose fixes drive nearby offline queries.
     */
    private void displayOfflineMap() {
        mProgressBar.setVisibility(View.GONE);
        mOfflineFragment.setMessage(getString(R.string.ls_no_map_available));
        mCurrentLocationButton.setClickable(false);
        mFragmentManager.beginTransaction().replace(R.id.mapContainer, mOfflineFragment, OFFLINE_FRAGMENT_TAG).commit();
        // Get location to update the saved locations near by
        LSCore.getLocationHelper().registerListener(true, new LocationCallback(this, LocationCallback.ListenerType.OFFLINE_LOCATION));
    }

    /**
     * Puts the map fragment back and asks for the map asynchronously; onMapReady then restores the
     * camera and listeners.
     */
    private void displayMap() {
        mProgressBar.setVisibility(View.GONE);
        mCurrentLocationButton.setClickable(true);
        mFragmentManager.beginTransaction().replace(R.id.mapContainer, mMapFragment).commit();
        mMapFragment.getMapAsync(this);
    }

    /**
     * Shown when offline without location: the count is zeroed and the near text is formatted with
     * an empty place name.
     */
    private void displayOfflineMessage() {
        // Update list view saying user there is no map available.
        mFragment.updateSize(0);
        String place = "";
        String textToConcat = String.format(getString(R.string.ls_near_text), place);
        mFragment.updateNearbyHotspotContext(textToConcat);

        //GPS off and Wifi off Open Sliding layer
        mSlidingLayer.openLayer(false);
        Log.i(TAG, "GPS is off and wifi is off with saved locations");
        mFragment.setOfflineMsg(getString(R.string.ls_offline_list_search_locations));
    }

    /**
     * Clears the prompt flag so a later loss of location can prompt again.
     */
    private void onLocationAvailable(boolean isConnected) {
        mIsLocationRequestShown = false;

        // The map is shown unless a fragment with MAP_FRAGMENT_TAG is already visible; with no
        // such fragment it is always shown.
        if (isConnected) {
            Fragment prevFragment = mFragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG);
            if (prevFragment != null) {
                if (!prevFragment.isVisible()) {
                    displayMap();
                }
            } else {
                displayMap();
            }
        } else { // isConnected false
            // Offline with location on empties the list before offline fixes repopulate it through
            // OfflineHotspotResponseCallback.
            displayOfflineMap();
            clearHotspotList();
        }
    }

    /**
     * Resets the list to empty: zero count, no rows and no context text.
     */
    private void clearHotspotList() {
        ArrayList<LSHotspot> clusterList = new ArrayList<>();
        mFragment.updateSize(0);
        mFragment.updateDataSet(clusterList, mLastLocation);
        mFragment.updateNearbyHotspotContext("");
    }

    /**
     * A settled camera normally forgets the selection, remembers the target and zoom for
     * onMapReady, and searches the new visible region.
     */
    @Override
    public void onCameraIdle() {
        if (mShouldQueryOnMove) {
            mSelectedMarker = null;
            mSelectedMarkerUid = "";
            mLastLatLng = mMap.getCameraPosition().target;
            mLastZoom = mMap.getCameraPosition().zoom;
            initiateSearch();
        } else {
            // Skips exactly one idle event and re-arms the flag, so any code that clears the flag
            // suppresses only the next search.
            mShouldQueryOnMove = true;
        }
    }

    private ImageView mCurrentLocationButton;

    /**
     * Dispatches the three toolbar buttons registered in onCreate by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.current_location) {
            if (LSCore.getLocationHelper().isAnyProviderEnabled(getApplicationContext())) {
                moveToCurrentLocation(LocationCallback.ListenerType.LOCATION);
            } else {
                // Same prompt-or-retry pattern as onConnectivityChanged: if the prompt cannot be
                // shown now, InternalHandler retries after 1 second.
                boolean isRequestShown = LSCore.getLocationHelper().requestLocationEnable(this);
                if (!isRequestShown) {
                    mInternalHandler.sendEmptyMessageDelayed(HMSG_LOCATION_ENABLE, 1000L);
                }

            }
        } else if (view.getId() == R.id.download_pins) {
            showDownloadPinOptions();
        } else if (view.getId() == R.id.back_arrow) {
            onBackPressed();
        }

    }

    /**
     * Called through the callback registered with LSCore.setPermissionRequestCallback. The
     * response callback is kept until the system result arrives.
     */
    @Override
    public void onPermissionRequest(String[] strings, ILSPermissionResponseCallback responseCallback) {
        mResponseCallback = responseCallback;
        // Request code 1 is the only code onRequestPermissionsResult acts on.
        ActivityCompat.requestPermissions(this, strings, 1);
    }

    /**
     * A list row asking for details opens the sheet half expanded, while a marker tap opens it
     * collapsed.
     */
    @Override
    public void onShowLocationInformation(LSHotspot lsHotspot) {
        popLSInfoUpBottomSheet(lsHotspot, BottomSheetBehavior.STATE_HALF_EXPANDED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            // Only the first permission is checked; an empty result array, as after a cancelled
            // dialog, counts as denied.
            boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            mResponseCallback.onPermissionResponse(isGranted);
            // Runs whether or not the permission was granted; moveToCurrentLocation checks it
            // again, so on denial it only clears the search text.
            moveToCurrentLocation(LocationCallback.ListenerType.LOCATION);
        }
    }

    /**
     * Handles a location-settings check. Only RESOLUTION_REQUIRED acts, by opening the system
     * resolution UI; its outcome returns through onActivityResult. Other codes, including success,
     * fall through.
     */
    @Override
    public void onResult(LocationSettingsResult result) {
        try {
            if (!isFinishing()) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(this, REQUEST_CODE_LOCATION_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Pager adapter over mPhotosList; each page is a centre-cropped ImageView built on demand.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPhotosList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageBitmap(mPhotosList.get(position));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The view is added at index 0 of the container, and the same view is returned as the
            // page key for isViewFromObject.
            container.addView(imageView, 0);
            return imageView;
        }

        /**
         * Page keys are ImageViews, never Bitmaps, so this returns POSITION_NONE for every page
         * and notifyDataSetChanged rebuilds all of them. That is how new photos appear.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof Bitmap) {
                int index = mPhotosList.indexOf(object);
                return index == -1 ? POSITION_NONE : index;
            }
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        /**
         * Clears the backing list only; callers must call notifyDataSetChanged, as updatePhotos
         * does, before the pager sees the change.
         */
        void clear() {
            mPhotosList.clear();
        }

        @Override
        public boolean isViewFromObject(View view, Object item) {
            return view == item;
        }
    }

    /**
     * Fires a timeout for a batch of downloads. searchForGPPhoto builds it with the same total and
     * interval, so it finishes once after the total time.
     */
    private class ImageDownloadCountDown extends CountDownTimer {
        private int mType = PHOTO_TYPE;

        ImageDownloadCountDown(long millisInFuture, long countDownInterval, int type) {
            super(millisInFuture, countDownInterval);
            mType = type;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * The timeout goes through mOnCallback, which cancels the outstanding downloaders on the
         * UI thread; arg1 carries the download type.
         */
        @Override
        public void onFinish() {
            Message message = mOnCallback.obtainMessage();
            message.what = HotspotUtils.MessageType.IMAGEDOWNLOAD_TIMEOUT.ordinal();
            message.arg1 = mType;
            mOnCallback.sendMessage(message);
        }
    }

    /**
     * Downloads one photo URL in the background and, on success, appends it to the pager and
     * updates the completion count.
     */
    private class HotspotImageDownloader extends AsyncTask<String, Integer, Bitmap> {

        private int mType = PHOTO_TYPE;

        HotspotImageDownloader(int type) {
            super();
            mType = type;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on an AsyncTask worker thread. A null bitmap counts as a failed download and is
            // not added.
            Bitmap bitmap;
            bitmap = HotspotUtils.HttpGetImage(params[0]);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (isCancelled())
                return;
            // Only successful photo downloads count toward mTotalPhotoNumber, so with any failure
            // the timer is left to run out.
            if (mType == PHOTO_TYPE && result != null)
                photoDownloadFinishCounter++;
            if (mType == PHOTO_TYPE) {
                synchronized (this) {
                    if (result != null) {
                        // The first real photo replaces the placeholder added by
                        // setParallaxContent. It is found by comparing pixels with a freshly
                        // decoded placeholder, so a list whose single entry is a real photo is
                        // kept.
                        if (mPhotosList.size() == 1 && mPhotosList.get(0).sameAs(BitmapFactory.decodeResource(getResources(), R.drawable.hotelphoto))) {
                            mPhotosList.clear();
                        }
                        mPhotosList.add(result);
                        mPhotoProgressBar.setVisibility(View.GONE);
                        mTabLayout.setVisibility(View.VISIBLE);
                        updatePhotos();
                    }

                    // When every requested photo has arrived, the timer is cancelled and dropped,
                    // so no timeout message follows.
                    if (photoDownloadFinishCounter == mTotalPhotoNumber && mPhotoDownloadCountDown != null) {
                        mPhotoDownloadCountDown.cancel();
                        mPhotoDownloadCountDown = null;
                        Log.d(TAG, "cancel mPhotoDownloadCountDown.");
                    }
                }
            }
        }

    }

    /**
     * Builds mOnCallback here so the handler binds to the thread that constructs the activity,
     * which is the main thread on Android. GP results and timeouts are therefore handled on the UI
     * thread.
     */
    public MapsActivity() {
        mOnCallback = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Each message reads the shared HotspotDataStore record at handling time, so the
                // result always reflects the most recent search stage.
                HotspotGPRecord mHotspotGPRecord = HotspotDataStore.mHotspotGPRecord;
                if (msg.what == HotspotUtils.MessageType.GP_BASIC_RESULT.ordinal()) {

                    // A basic result without an OK status ends the chain; only a REQUEST_DENIED
                    // status with a selected hotspot marker starts the API-key lookup for that
                    // hotspot's map search name.
                    if (mHotspotGPRecord == null || mHotspotGPRecord.getmStatus() == null
                        || !mHotspotGPRecord.getmStatus().equalsIgnoreCase("OK")) {
                        Log.e(TAG, "mHotspotGPRecord status is not OK!");
                        if (mHotspotGPRecord != null && mHotspotGPRecord.getmStatus() != null &&
                            mHotspotGPRecord.getmStatus().equalsIgnoreCase("REQUEST_DENIED")) {
                            if (mSelectedMarker != null && mSelectedMarker.getTag() != null &&
                                mSelectedMarker.getTag() instanceof LSHotspot) {
                                LSHotspot ls = (LSHotspot) mSelectedMarker.getTag();
                                HotspotSearchAPIKeyHandler mHotspotSearchAPIKeyHandler;
                                mHotspotSearchAPIKeyHandler = new HotspotSearchAPIKeyHandler(
                                    MapsActivity.this, mOnCallback, ls.getMapSearchName());
                                mHotspotSearchAPIKeyHandler.setSearchingProgressDialog(false);
                                mHotspotSearchAPIKeyHandler.search();
                            }
                        }
                        // Even on failure the sheet's click handlers are refreshed for the
                        // selected hotspot, and the placeholder pager stays visible.
                        setDisplay();
                        return;
                    }

                    // An OK basic result passes its detail reference to the detail lookup, whose
                    // result comes back as GP_DETAIL_RESULT.
                    String detail = mHotspotGPRecord.getmDetailReference();
                    searchForGPDetail(detail);

                } else if (msg.what == HotspotUtils.MessageType.GP_DETAIL_RESULT.ordinal()) {
                    // Any non-OK detail result is only logged. An OK result fills phone and
                    // website, then starts photo downloads for the record's photo-reference keys
                    // in key-set order.
                    if (mHotspotGPRecord == null || mHotspotGPRecord.getmStatus() == null
                        || !mHotspotGPRecord.getmStatus().equalsIgnoreCase("OK")) {
                        Log.e(TAG, "mHotspotRecord or mHotspotGPRecord is null!!");
                    } else {
                        updateLSContentInfo(mHotspotGPRecord);
                        List<String> photoRefList = new ArrayList<String>();
                        Set<String> set = mHotspotGPRecord.getmPhotoReferenceMap().keySet();
                        for (String s : set) {
                            photoRefList.add(s);
                        }
                        searchForGPPhoto(photoRefList);
                    }
                    setDisplay();
                } else if (msg.what == HotspotUtils.MessageType.IMAGEDOWNLOAD_TIMEOUT.ordinal()) {
                    // The timeout cancels every downloader for the hotspot, hides the pager if no
                    // photo arrived, and stops the progress spinner.
                    if (msg.arg1 == PHOTO_TYPE) {
                        for (int i = 0; i < mPhotoDownloaderList.size(); i++) {
                            if (mPhotoDownloaderList != null && mPhotoDownloaderList.get(i) != null)
                                mPhotoDownloaderList.get(i).cancel(true);
                            if (mPhotosList.size() == 0)
                                mViewPager.setVisibility(View.GONE);
                        }
                        mPhotoProgressBar.setVisibility(View.GONE);

                    }
                } else if (msg.what == HotspotUtils.MessageType.BACKKEY_PRESSED.ordinal()) {
                    finish();

                } else if (msg.what == HotspotUtils.MessageType.ERROR_DIALOG_OK.ordinal()) {
                    finish();

                }
            }
        };
    }

    /**
     * Handles marker taps. Hotspot markers are reselected and open the details sheet; tagless
     * markers, which are clusters, zoom in one level.
     */
    private class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Object object = marker.getTag();

            if (object != null && object instanceof LSHotspot) {
                LSHotspot lsHotspot = (LSHotspot) object;
                // Community hotspots never become selected or open the sheet, but the tap is still
                // consumed.
                if (!isCommunityHotspot(lsHotspot)) { // Unselect previous and select a new marker else do nothing
                    if (mSelectedMarker != null && mSelectedMarker.isVisible()) { // Just in case if selected marker is already removed.
                        // unselect previous marker and select a new one
                        mSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                        mSelectedMarkerUid = "";
                    }

                    // The tapped marker is removed and rebuilt through addHotspotMarker; because
                    // the uid is set first, the rebuilt marker becomes mSelectedMarker with the
                    // selected icon.
                    if (marker.isVisible()) {
                        // Remove the marker and add a selected marker
                        LSHotspot hotspot = (LSHotspot) marker.getTag();
                        marker.remove();
                        mSelectedMarkerUid = hotspot.getUid();
                        addHotspotMarker(hotspot);
                    }
                    hideKeyboard();
                    hideLSInfoPopup();
                    popLSInfoUpBottomSheet(lsHotspot, BottomSheetBehavior.STATE_COLLAPSED);

                } // else do nothing
            } else { // Probably a cluster
                // Zooms in one level around a point a quarter of the cluster icon height above the
                // marker on screen. Example: an 80 px icon moves the target up 20 px, then
                // converts it back to coordinates.
                float zoomLevel = mMap.getCameraPosition().zoom + 1;
                Projection projection = mMap.getProjection();
                Point point = projection.toScreenLocation(marker.getPosition());
                Point offSetPoint = new Point(point.x, point.y - mClusterIconHeight / 4);
                LatLng latLng = projection.fromScreenLocation(offSetPoint);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            }
            // Returning true consumes the tap, so the map's default marker behaviour (info window
            // and recentering) does not run.
            return true;
        }
    }

    /**
     * Builds the square text view used as the cluster icon content, with 12 dp padding on each
     * side (36 px at density 3).
     */
    private SquareTextView makeSquareTextView(final Context context) {
        SquareTextView textView = new SquareTextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setId(R.id.bubble_text);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Builds a two-layer oval: the border colour behind and the fill colour on top. The fill is
     * inset by 7 dp, so a ring of border shows around it; at density 3 that is 21 px.
     */
    private LayerDrawable makeClusterBackground() {
        ShapeDrawable shapeDrawable1 = new ShapeDrawable(new OvalShape());
        shapeDrawable1.getPaint().setColor(getResources().getColor(R.color.lsClusterColor));
        ShapeDrawable shapeDrawable2 = new ShapeDrawable(new OvalShape());
        shapeDrawable2.getPaint().setColor(getResources().getColor(R.color.lsClusterBorderColor));
        Drawable[] layers = new Drawable[]{
            shapeDrawable2,
            shapeDrawable1,
        };

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (7 * density);
        layerDrawable.setLayerInset(1, padding, padding, padding, padding);
        return layerDrawable;
    }

    private LayerDrawable makePrivateHSFBackground() {
        Drawable drawable = getResources().getDrawable(R.drawable.private_hs_pin);
        Drawable[] layers = new Drawable[]{
            drawable,
        };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (7 * density);
        layerDrawable.setLayerInset(1, padding, padding, padding, padding);
        return layerDrawable;
    }

    // Renders the private location pin into a bitmap icon
    private BitmapDescriptor getPrivateLocationIcon() {
        // Renders the private pin drawable at its intrinsic size into an ARGB_8888 bitmap, because
        // marker icons need a bitmap rather than a drawable.
        Canvas canvas = new Canvas();
        Drawable privateLocationIcon = getResources().getDrawable(R.drawable.private_hs_pin);
        Bitmap privateLocationIconBitmap = Bitmap.createBitmap(privateLocationIcon.getIntrinsicWidth(),
            privateLocationIcon.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888);
        canvas.setBitmap(privateLocationIconBitmap);
        privateLocationIcon.setBounds(0, 0,
            privateLocationIcon.getIntrinsicWidth(),
            privateLocationIcon.getIntrinsicHeight());
        privateLocationIcon.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(privateLocationIconBitmap);
    }

    /**
     * A new IconCreator is built for each cluster and the count is drawn as text. The icon height
     * is stored for the cluster tap offset.
     */
    private BitmapDescriptor getClusterIcon(int clusterSize) {
        mIconCreator = new IconCreator(this);
        mIconCreator.setContentView(makeSquareTextView(this));
        mIconCreator.setTextAppearance(R.style.icon_Appearance);
        mIconCreator.setBackground(makeClusterBackground());
        Bitmap iconBitmap = mIconCreator.makeIcon(String.valueOf(clusterSize));
        mClusterIconHeight = iconBitmap.getHeight();
        return BitmapDescriptorFactory.fromBitmap(iconBitmap);
    }

    /**
     * Skips empty clusters and clusters without a centroid. The marker carries no tag, which is
     * how the click handler recognises it as a cluster.
     */
    private void addClusterMarker(LSCluster cluster) {
        if (cluster.getSize() > 0 && cluster.getCentroid() != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(getClusterIcon(cluster.getSize()));
            markerOptions.position(new LatLng(cluster.getCentroid().getLatitude(), cluster.getCentroid().getLongitude()));
            mMap.addMarker(markerOptions);
        }
    }

    /**
     * Adds one hotspot marker tagged with its LSHotspot so taps can find the data. Null hotspots
     * are skipped.
     */
    private void addHotspotMarker(LSHotspot lsHotspot) {
        Marker marker;
        if (lsHotspot != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(lsHotspot.getMapSearchName());
            markerOptions.snippet(lsHotspot.getSiteAddress());
            // The z-order is community 1, regular 2 and current location 3, so the device marker
            // sits above hotspots and regular pins above community ones.
            if (isCommunityHotspot(lsHotspot)) {
                // Make it a private HSF icon
                markerOptions.icon(getPrivateLocationIcon());
                markerOptions.zIndex(1.0f);
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                markerOptions.zIndex(2.0f);
            }
            markerOptions.position(new LatLng(lsHotspot.getLatitude(), lsHotspot.getLongitude()));
            marker = mMap.addMarker(markerOptions);
            marker.setTag(lsHotspot);

            // Check to see if you should be the selected marker
            if (mSelectedMarkerUid.equals(lsHotspot.getUid())) {
                // This is the only place mSelectedMarker is set, so the selection is restored
                // whenever markers are redrawn with a matching uid.
                mSelectedMarker = marker;
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.selected_marker));
            }
        }
    }

    /**
     * Disables the map, folds the details sheet one step, and starts two searches on the visible
     * region: a cluster query for markers and a bound search for the list.
     */
    private void initiateSearch() {
        disableMapWithProgress(this, View.VISIBLE, false);
        hideLSInfoPopup();
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        LatLngBounds bounds = visibleRegion.latLngBounds;
        // The bounds must be stored before the search starts, because the nearby callback filters
        // its results against them.
        mNearbyHotspotSearchCallback.setLatLangBounds(bounds);
        LSCore.getHotspotFinder().performClusterQuery(bounds.northeast.latitude, bounds.northeast.longitude,
            bounds.southwest.latitude, bounds.southwest.longitude, mClusterMapSearchCallback);
        // The nearby search reuses the same corner coordinates; the final 200 is passed through
        // unchanged.
        LSCore.getHotspotFinder().initiateBoundSearch(bounds.northeast.latitude, bounds.northeast.longitude,
            bounds.southwest.latitude, bounds.southwest.longitude, mNearbyHotspotSearchCallback, 200);
    }

    /**
     * Folds the sheet one step: collapsed becomes hidden (hideable is turned on first) and half
     * expanded becomes collapsed. Other states are left alone and report false.
     */
    private boolean hideLSInfoPopup() {
        // Return true if we consumed the event and false otherwise
        if (mLsInfoBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mLsInfoBehavior.setHideable(true);
            mLsInfoBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        } else if (mLsInfoBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            mLsInfoBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Distance in metres between two points using Location.distanceTo; callers pass the viewport's
     * corners, so the result is its diagonal.
     */
    private double computeDistanceBetween(LatLng start, LatLng end) {
        Location startLocation = new Location("");
        startLocation.setLatitude(start.latitude);
        startLocation.setLongitude(start.longitude);
        Location destinationLocation = new Location("");
        destinationLocation.setLatitude(end.latitude);
        destinationLocation.setLongitude(end.longitude);
        return startLocation.distanceTo(destinationLocation);
    }

    /**
     * Draws the device marker only when both the map and a fix exist, titled and raised above all
     * hotspot pins.
     */
    private void markCurrentLocation(boolean shouldMoveToCurrent) {
        if (mMap != null && mLastLocation != null) {
            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.zIndex(3.0f);
            markerOptions.title("Current Location");
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_marker));
            mMap.addMarker(markerOptions);
            // Center it to the screen
            if (shouldMoveToCurrent) {
                // Recentres at the ~1000 m-wide zoom only on request; redraws after a cluster
                // response leave the camera alone.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) getZoomForMetersWide(mLastLocation.getLatitude())));
            }
        }
    }

    /**
     * Registers a location listener only when fine location is granted; the search text is cleared
     * either way.
     */
    private void moveToCurrentLocation(LocationCallback.ListenerType type) {
        int result = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            getLocation(type);
        }
        resetSearchView();
    }

    /**
     * Finds the SearchView's internal text field through the platform id name, because SearchView
     * does not expose it. A null lookup is skipped.
     */
    private void resetSearchView() {
        int textViewId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) mSearchView.findViewById(textViewId);
        if (textView != null) {
            textView.setText("");
        }
    }

    /**
     * Clears focus from the same internal field so the keyboard and cursor leave the search box
     * when the sheet opens.
     */
    private void removeSearchViewFocus() {
        int textViewId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) mSearchView.findViewById(textViewId);
        if (textView != null) {
            textView.clearFocus();
        }
    }

    /**
     * Shown with the framework fragment manager, under the activity tag.
     */
    private void showErrorDialog() {
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Builds every view, handler and callback before onResume runs onConnectivityChanged. Searches
     * and location fixes depend on these fields being set.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hsf_activity_main);

        // The thread must be started before getLooper, which blocks until the looper exists.
        mHandlerThread = new HandlerThread("InternalHandler");
        mHandlerThread.start();
        mInternalHandler = new InternalHandler(mHandlerThread.getLooper(), this);
        // All three response callbacks exist before the first camera idle or location fix can use
        // them.
        mClusterMapSearchCallback = new ClusterSearchCallback(this);
        mNearbyHotspotSearchCallback = new NearbyHotspotSearchCallback(this);
        mOfflineHotspotResponseCallback = new OfflineHotspotResponseCallback(this);
        mFragmentManager = getSupportFragmentManager();
        mMapFragment = SupportMapFragment.newInstance();
        isActivityDestroyed = false;
        mOfflineFragment = new OfflineFragment();
        mProgressBar = (ProgressBar) findViewById(R.id.hsf_progress_bar);
        mProgressBar.setIndeterminate(true);
        ViewCompat.setElevation(mProgressBar, 5.0f);
        mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
        int offSetDistance = getResources().getDimensionPixelOffset(R.dimen.offset_distance);
        int stickToInteger = getResources().getInteger(R.integer.slider_side);
        mSlidingLayer.setStickTo(stickToInteger);
        // When the layer sticks to the left, its touches go first to the list fragment and then to
        // the layer itself, and every touch is consumed so nothing reaches the map underneath.
        if (stickToInteger == SlidingLayer.STICK_TO_LEFT) {
            mSlidingLayer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        mFragment.onTouchEvent(event);
                    } else if (action == MotionEvent.ACTION_UP) {
                        mFragment.onTouchEvent(event);
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        mFragment.onTouchEvent(event);
                    }
                    mSlidingLayer.onTouchEvent(event);
                    return true;
                }
            });

        }
        mSlidingLayer.setOffsetDistance(offSetDistance);
        mSearchView = (SearchView) findViewById(R.id.searchView);
        // Makes the SearchView's internal plate transparent and restyles its text field, both
        // looked up by platform id name; either lookup may return null and is then skipped.
        int plateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = mSearchView.findViewById(plateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
        int searchTextId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) mSearchView.findViewById(searchTextId);
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.lsSearchTextColor));
            textView.setHintTextColor(getResources().getColor(R.color.lsSearchTextColor));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0, 5, 0, 0);
            textView.setLayoutParams(layoutParams);

        }
        // Submitting geocodes the text when online and searches saved locations when offline.
        // Returning false leaves the default submit handling to SearchView.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                // check if there is a connection or search should be done locally

                if (isConnected()) {
                    onMapSearch(query);
                } else {
                    onOfflineDbSearch(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // The toolbar buttons are optional in the layout; a missing view is skipped and no
        // listener is set.
        mCurrentLocationButton = (ImageView) findViewById(R.id.current_location);
        if (mCurrentLocationButton != null) {
            mCurrentLocationButton.setOnClickListener(this);
        }
        mImageDownloadPins = (ImageView) findViewById(R.id.download_pins);
        if (mImageDownloadPins != null) {
            mImageDownloadPins.setOnClickListener(this);
        }
        ImageView view = (ImageView) findViewById(R.id.back_arrow);
        if (view != null) {
            view.setOnClickListener(this);
        }
        // The list fragment goes into the sliding layer through the framework fragment manager,
        // while the map, offline and image fragments use the support manager.
        mFragment = new UpperFragment();
        mFragment.setContext(getApplicationContext());
        mFragment.setGetDirectionListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.slidingLayer, mFragment);
        transaction.commit();
        // The sheet behaviour is taken from the bottomsheet view and given its collapsed and
        // anchor colours here.
        mLsInfoBehavior = LSInfoBottomSheetBehavior.from(findViewById(R.id.bottomsheet));
        mLsInfoBehavior.setCollapsedColor(getResources().getColor(R.color.lsPrimaryBackground));
        mLsInfoBehavior.setCollapsedTextColor(getResources().getColor(R.color.lsPrimaryTextColor));
        mLsInfoBehavior.setAnchorColor(getResources().getColor(R.color.lsPrimaryBackground));
        mLsInfoBehavior.setAnchorTextColor(getResources().getColor(R.color.lsPrimaryTextColor));
        DisplayMetrics metrics = new DisplayMetrics();
        MapsActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The anchor sits at half the screen height; on a 2000 px tall display that is 1000 px,
        // and the parallax header fills the other 1000 px.
        int anchorViewHeight = metrics.heightPixels / 2;
        mLsInfoBehavior.setAnchorHeight(anchorViewHeight);
        offSetDistance = getResources().getDimensionPixelOffset(R.dimen.ls_info_offset_distance);
        mLsInfoBehavior.setPeekHeight(offSetDistance);

        PlacesImagesFragment imagesFragment = new PlacesImagesFragment();
        mFragmentManager.beginTransaction().add(R.id.parallax, imagesFragment).commit();
        View parallaxView = findViewById(R.id.parallax);
        mLsInfoBehavior.setParallax(parallaxView);
        if (parallaxView != null) {
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels - anchorViewHeight);
            parallaxView.setLayoutParams(params);
        }

        mGetDirectionsAnchor = findViewById(R.id.get_directions);
        mLsInfoBehavior.setAnchor(mGetDirectionsAnchor);
        getImageDisplaySize();

        // Ties the list layer to the sheet: only the hidden state shows the layer, and every other
        // state hides it. The collapsed state also makes the header visible.
        mLsInfoBehavior.setBottomSheetCallback(new LSInfoBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                View headerLayout = mLsInfoBehavior.getHeaderLayout();
                // Show the Sliding Layer
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mSlidingLayer.setVisibility(View.VISIBLE);
                } else if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    mSlidingLayer.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (headerLayout != null) {
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                    mSlidingLayer.setVisibility(View.GONE);
                } else {
                    mSlidingLayer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        // Routes LSCore permission requests through this activity so onRequestPermissionsResult
        // can answer them.
        LSCore.setPermissionRequestCallback(this);
    }

    /**
     * Sends the query to InternalHandler as a fresh search, which resets its retry count.
     */
    private void onMapSearch(String query) {
        Message m = new Message();
        m.what = HMSG_INITIAL_GEOCODE_SEARCH;
        m.obj = query;
        mInternalHandler.sendMessage(m);
    }

    /**
     * Each offline search gets its own callback holding the activity weakly.
     */
    private void onOfflineDbSearch(String query) {
        LSCore.getHotspotFinder().searchOfflineDb(query, new OfflineSearchCallback(this));
    }


    /**
     * Connectivity and location are re-evaluated on every resume, which also re-runs the map setup
     * and the offline feedback check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onConnectivityChanged(isConnected());
    }

    private ImageView mImageDownloadPins;

    /**
     * Shows a full-screen dialog at the top with save and manage options. Whether saving is
     * offered depends on the viewport size, connectivity and the current hotspot count.
     */
    private void showDownloadPinOptions() {
        final Dialog dialog = new Dialog(MapsActivity.this, R.style.downloadPinsDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.setContentView(view);
            window.setGravity(Gravity.TOP);
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.img_download_pins_close);
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // we need to get the region so we can show save options or not
            double mWidth = 0;
            // The width stays 0 without a map, so the offline screen relies on the connectivity
            // check to hide saving.
            if (mMap != null) {
                VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
                if (visibleRegion != null) {
                    LatLngBounds latLngBounds = visibleRegion.latLngBounds;
                    mWidth = computeDistanceBetween(latLngBounds.northeast, latLngBounds.southwest);
                }

            }
            // Get to view the saved locations and the save current location
            boolean hideSaveLocations;
            // Width converted from meters to miles
            hideSaveLocations = mWidth * 0.000621371 >= 60 || !ConnectionUtil.isConnected(getApplicationContext()) || mNumberOfHotspots <= 0;
            TextView textView = (TextView) dialog.findViewById(R.id.txtSaveLocations);
            final ImageView imageView = (ImageView) dialog.findViewById(R.id.img_save_offline_locations);
            if (imageView != null && textView != null) {
                if (hideSaveLocations) {
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLocationPrompt(dialog);
                        }
                    });
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showLocationPrompt(dialog);
                        }
                    });

                }

                // Manage saved locations

                ImageView managedImageView = (ImageView) dialog.findViewById(R.id.img_manage_saved_locations);
                TextView mangeText = (TextView) dialog.findViewById(R.id.txtManageLocations);
                // With saved locations the manage entries open the manage screen. Without any,
                // they are only tinted with the hint colour and given no click handler.
                if (LSCore.getHotspotFinder().getSavedOfflineLocations().size() > 0) {
                    if (managedImageView != null) {
                        managedImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                launchManageSavedLocation();
                            }
                        });
                    }
                    if (mangeText != null) {
                        mangeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                launchManageSavedLocation();
                            }
                        });
                    }

                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        managedImageView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.lsSearchHintTextColor)));
                    }
                    mangeText.setTextColor((getResources().getColor(R.color.lsSearchHintTextColor)));
                }

                dialog.show();
            }
        }
    }

    /**
     * Captures the camera target on the UI thread, reverse-geocodes it on the handler thread into
     * a default name, then opens the save dialog back on the UI thread.
     */
    private void showLocationPrompt(final Dialog dialog) {
        final double latitude = mMap.getCameraPosition().target.latitude;
        final double longitude = mMap.getCameraPosition().target.longitude;
        // Posted to the background handler because getFromLocation blocks.
        mInternalHandler.post(new Runnable() {
            @Override
            public void run() {
                // Get the address
                Geocoder geocoder = new Geocoder(getBaseContext());
                List<Address> addressList = null;
                Address address = null;
                String sublocality = null;
                String locality = null;
                try {
                    // Reverse geocoding runs on the background handler thread here. On failure the
                    // default name stays empty.
                    addressList = geocoder.getFromLocation(latitude, longitude, 1);
                } catch (IOException io) {
                    Log.e(TAG, io.getMessage());
                }
                if (addressList != null && addressList.size() > 0) {
                    address = addressList.get(0);
                }

                String defaultName = "";
                if (address != null) {
                    sublocality = address.getSubLocality();
                    locality = address.getLocality();
                    defaultName = normalizeLocalityString(sublocality, locality);
                }
                // The name is empty when geocoding fails or finds nothing, and null when the
                // address has neither sublocality nor locality.
                final String promptName = defaultName;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The geocode may finish after the screen closed; the dialog is skipped
                        // then.
                        if (isActivityDestroyed || isFinishing()) {
                            return;
                        }
                        SaveDialog saveDialog = new SaveDialog();
                        saveDialog.setActivity(MapsActivity.this);
                        saveDialog.setDialogClickListener(new SaveDialog.IDialogClickListener() {
                            @Override
                            public boolean onClickOk(String name) {
                                // The downloaded area is the visible region when OK is pressed,
                                // which can differ from the target used for the default name if
                                // the map moved since.
                                VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
                                LatLngBounds bounds = visibleRegion.latLngBounds;
                                LSCore.getHotspotFinder().downloadOfflineLocations(bounds.northeast.latitude, bounds.northeast.longitude,
                                    bounds.southwest.latitude, bounds.southwest.longitude, name, new OfflineDownloadCallback(MapsActivity.this, name));
                                return true;
                            }

                            @Override
                            public boolean onCancelClick() {
                                return false;
                            }
                        });

                        // The dialog shows a size text derived from the current hotspot count
                        // alongside the suggested name.
                        saveDialog.setInfo(HotspotUtils.getSizeText(getApplicationContext(), mNumberOfHotspots), promptName);
                        saveDialog.show(getFragmentManager(), TAG);
                        // The options dialog is dismissed only after the save dialog has been
                        // shown.
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    // result may be a combination of sublocality and locality or either one
    // separate by comma or return whatever is available
    private String normalizeLocalityString(String sublocality, String locality) {
        String result;
        // Examples: ("Soho", "London") gives "Soho, London"; ("", "London") gives "London";
        // ("Soho", null) gives "Soho"; and (null, null) returns null.
        if (sublocality != null && sublocality.length() > 0 && locality != null && locality.length() > 0) {
            result = sublocality + ", " + locality;
        } else if (sublocality != null && sublocality.length() > 0) {
            result = sublocality;
        } else {
            result = locality;
        }

        return result;
    }

    /**
     * Empty and without the super call, so neither view nor fragment state is written to the
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    //Launching ManageSavedLocations Activity
    private void launchManageSavedLocation() {
        // Opens the saved-locations screen in manage mode through the "mode" extra.
        Intent intent = new Intent(getApplicationContext(), SavedLocationsActivity.class);
        intent.putExtra("mode", "manage");
        startActivity(intent);
    }


    /**
     * Hides the soft keyboard only when some view holds focus; otherwise there is no window token
     * to use.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager =
            (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Compares the site type to COMMUNITY_SP ignoring case.
     */
    private boolean isCommunityHotspot(LSHotspot lsHotspot) {
        return lsHotspot.getSiteType().equalsIgnoreCase(COMMUNITY_SP);
    }

    /**
     * Builds a navigation URI from the hotspot's latitude and longitude and limits it to the maps
     * app package; if no app resolves it, the intent is only logged.
     */
    private void onShowDirection(LSHotspot lsHotspot) {
        Uri gmmIntentUri = Uri.parse("google.navigation:q="
            + String.valueOf(lsHotspot.getLatitude()) + "," + String.valueOf(lsHotspot.getLongitude()));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            Log.e(TAG, "could not resolve intent " + mapIntent);
        }
    }


    /**
     * Opens the details sheet in the given state, then locks it against swiping away; map clicks
     * and hideLSInfoPopup turn hideable back on before hiding it.
     */
    private void popLSInfoUpBottomSheet(LSHotspot lsHotspot, int state) {
        // Need to shift the focus from the search view
        removeSearchViewFocus();
        mLsInfoBehavior.setState(state);
        mLsInfoBehavior.setHideable(false);
        View headerLayout = mLsInfoBehavior.getHeaderLayout();
        if (headerLayout != null) {
            setLSInfoHeader(lsHotspot, headerLayout);
            setParallaxContent(lsHotspot);
            // Set the content click
            View contentLayout = mLsInfoBehavior.getContentLayout();
            if (contentLayout != null) {
                setLSInfoContentClickHandler(contentLayout, lsHotspot);
            }
            // The GP lookup chain starts only when the sheet has a header layout, so without one
            // no details or photos are requested.
            searchForGPBasic(lsHotspot);
        }
    }

    /**
     * Fills the sheet header with name, network, address and site-type icon, and points the
     * directions button at this hotspot.
     */
    private void setLSInfoHeader(final LSHotspot lsHotspot, View headerLayout) {
        TextView siteName = (TextView) headerLayout.findViewById(R.id.txtHeaderSiteName);
        siteName.setText(lsHotspot.getSiteName());
        TextView ssid = (TextView) headerLayout.findViewById(R.id.txtHeaderSsid);
        ssid.setText(String.format(getResources().getString(R.string.ls_network_ssid),
            lsHotspot.getSsid()));
        TextView address = (TextView) headerLayout.findViewById(R.id.txtHeaderAddress);
        String addr = lsHotspot.getSiteAddress();
        if (!StringUtil.isNullOrEmpty(addr)) {
            // Community hotspots show the address as "near" text.
            if (lsHotspot.getSiteType().equalsIgnoreCase(COMMUNITY_SP)) {
                // Locale.US keeps the number formatting fixed regardless of the device locale.
                address.setText(String.format(Locale.US,
                    getString(R.string.ls_near_text),
                    lsHotspot.getSiteAddress()));
            } else {
                address.setText(addr);
            }
        }
        // The listener is replaced on every call, so directions always go to the most recently
        // shown hotspot.
        if (mGetDirectionsAnchor != null) {
            mGetDirectionsAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShowDirection(lsHotspot);
                }
            });
        }

        ImageView siteTypeIcon = (ImageView) findViewById(R.id.imgHeaderVenue);
        siteTypeIcon.setImageResource(Utils.getSiteTypeIcon(lsHotspot.getSiteType()));
    }

    /**
     * Resets the photo header for a new hotspot: the pager is rebuilt over a cleared list holding
     * one placeholder, and the tabs stay hidden until a real photo arrives.
     */
    private void setParallaxContent(final LSHotspot lsHotspot) {
        View parallaxLayout = mLsInfoBehavior.getParallax();
        if (parallaxLayout == null || lsHotspot == null) {
            return;
        } else {
            parallaxLayout.setVisibility(View.VISIBLE);
            // Prepare header
            final Toolbar parallaxHeader = (Toolbar) findViewById(R.id.parallax_toolbar);
            if (parallaxHeader != null) {
                ViewCompat.setElevation(parallaxHeader, 5.0f);
            }
            ImageView imgBack = (ImageView) parallaxLayout.findViewById(R.id.imgParallaxBack);
            if (imgBack != null) {
                imgBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }
            TextView txtParallaxLocation = (TextView) parallaxLayout.findViewById(R.id.txtParallaxLocation);
            if (txtParallaxLocation != null) {
                txtParallaxLocation.setText(lsHotspot.getSiteName());
            }

            mPhotoProgressBar = (ProgressBar) parallaxLayout.findViewById(R.id.progressbar_photo);
            mViewPager = (ViewPager) parallaxLayout.findViewById(R.id.view_pager);
            // The old photos must be cleared before the placeholder is added, or the downloader's
            // placeholder check would not match a single-item list.
            mImagePagerAdapter.clear();
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(mImagePagerAdapter);
            mTabLayout = (TabLayout) parallaxLayout.findViewById(R.id.tab_layout);
            mTabLayout.setupWithViewPager(mViewPager, true);
            mTabLayout.setVisibility(View.GONE);
            mPhotosList.add(BitmapFactory.decodeResource(getResources(), R.drawable.hotelphoto));
            updatePhotos();
        }
    }

    /**
     * Always posts to the UI thread, so callers on the background handler can use it. A null map,
     * as on the offline screen, is caught and logged, and the progress bar is then left unchanged.
     */
    private void disableMapWithProgress(final MapsActivity activity, final int progressState, final boolean enableMap) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.mMap.getUiSettings().setAllGesturesEnabled(enableMap);
                    activity.mProgressBar.setVisibility(progressState);
                } catch (NullPointerException nullPointer) {
                    Log.e(TAG, nullPointer.getMessage());
                }
            }
        });
    }

    /**
     * Starts the GP basic lookup for the hotspot with its name-and-address query and coordinates;
     * the result returns to mOnCallback, which drives the later stages.
     */
    private void searchForGPBasic(LSHotspot lsHotspot) {
        Log.d(TAG, "start GPBasic query.");
        String query = getSearchedSiteName(lsHotspot);
        double latitude = lsHotspot.getLatitude();
        double longitude = lsHotspot.getLongitude();

        // Make sure the content info is clear
        if (HotspotDataStore.mHotspotGPRecord != null) {
            // Replacing the record with an empty one and rendering it clears the previous
            // hotspot's phone and website before the new lookup finishes.
            HotspotDataStore.mHotspotGPRecord = new HotspotGPRecord();
            updateLSContentInfo(HotspotDataStore.mHotspotGPRecord);
        }
        mHotspotSearchGPBasicHandler = new HotspotSearchGPBasicHandler(
            this, mOnCallback, String.valueOf(latitude), String.valueOf(longitude), query);
        mHotspotSearchGPBasicHandler.setSearchingProgressDialog(false);
        mHotspotSearchGPBasicHandler.search();
    }

    /**
     * Shows the record's phone, or a not-available text, and a website label that depends only on
     * whether a website exists.
     */
    private void updateLSContentInfo(HotspotGPRecord hotspotGPRecord) {
        View contentLayout = mLsInfoBehavior.getContentLayout();
        if (contentLayout != null) {
            TextView phoneNumber = (TextView) contentLayout.findViewById(R.id.call);
            if (phoneNumber != null) {
                if (!StringUtil.isNullOrEmpty(hotspotGPRecord.getmPhone())) {
                    phoneNumber.setText(hotspotGPRecord.getmPhone());
                } else {
                    phoneNumber.setText(R.string.ls_phone_not_available);
                }
            }

            TextView website = (TextView) contentLayout.findViewById(R.id.visitWebsite);
            if (website != null) {
                if (!StringUtil.isNullOrEmpty(hotspotGPRecord.getmWebsite())) {
                    website.setText(R.string.ls_weblink);
                } else {
                    website.setText(R.string.ls_weblink_not_available);
                }
            }

        }
    }

    /**
     * Starts the detail lookup for a reference taken from the basic result; its result also comes
     * back through mOnCallback.
     */
    private void searchForGPDetail(String detail) {
        Log.d(TAG, "start GPDetail query.");
        mHotspotSearchGPDetailHandler = new HotspotSearchGPDetailHandler(this, mOnCallback, detail);
        mHotspotSearchGPDetailHandler.setSearchingProgressDialog(false);
        mHotspotSearchGPDetailHandler.search();
    }

    /**
     * Cancels the previous hotspot's downloads, then starts up to five new ones with a shared
     * timeout.
     */
    private void searchForGPPhoto(List<String> photoRefList) {
        Log.d(TAG, "start GPPhoto query.");
        for (HotspotImageDownloader downloader : mPhotoDownloaderList) {
            downloader.cancel(true);
        }
        mPhotoDownloaderList.clear();
        if (mLsInfoBehavior.getParallax() != null) {
            if (photoRefList == null || photoRefList.size() == 0) {
                return;
            }
            // At most 5 photos are requested
            mTotalPhotoNumber = photoRefList.size() < 5 ? photoRefList.size() : 5;

            Log.i(TAG, "The total number of photos is: " + mTotalPhotoNumber);
            // Example: eight references start five downloads under a 20000 ms timer that fires
            // once.
            int totalTime = 20000;
            if (mPhotoDownloadCountDown != null) {
                mPhotoDownloadCountDown.cancel();
            }
            // Any earlier timer is cancelled first so a stale timeout cannot cancel the new
            // downloads.
            mPhotoDownloadCountDown = new ImageDownloadCountDown(totalTime, totalTime, PHOTO_TYPE);
            mPhotoDownloadCountDown.start();
            for (int count = 0; count < mTotalPhotoNumber; count++) {
                HotspotSearchGPPhotoHandler mHotspotSearchGPPhotoHandler = new HotspotSearchGPPhotoHandler(
                    this, mOnCallback, String.valueOf(mPhotoHeight), String.valueOf(mImageWidth),
                    photoRefList.get(count));
                String str = mHotspotSearchGPPhotoHandler.getUrlString();
                HotspotImageDownloader mHotspotImageDownloader = new HotspotImageDownloader(PHOTO_TYPE);
                mPhotoDownloaderList.add(mHotspotImageDownloader);
                // The spinner shows as soon as one download actually starts; empty URLs and tasks
                // that fail to start leave it hidden.
                if (requestImage(mHotspotImageDownloader, str)) {
                    mPhotoProgressBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.i(TAG, "photoReference list is zero, display the default photo.");
            mViewPager.setVisibility(View.VISIBLE);

        }
    }

    private ProgressBar mPhotoProgressBar;

    /**
     * Example: a 1080×1920 display requests 1080 px wide by 384 px high photos.
     */
    private void getImageDisplaySize() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        mImageWidth = width;
        mPhotoHeight = (int) (height * 0.2);
    }

    /**
     * Joins the map search name and site address with one space; by Java concatenation rules a
     * null address becomes the text "null".
     */
    private static String getSearchedSiteName(LSHotspot lsHotspot) {
        String s = lsHotspot.getMapSearchName();
        s += " ";
        s += lsHotspot.getSiteAddress();
        return s;
    }

    /**
     * Drops pending location prompts and geocode retries so nothing fires while paused. A search
     * in progress is not resumed later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mInternalHandler.removeMessages(HMSG_LOCATION_ENABLE);
        mInternalHandler.removeMessages(HMSG_INITIAL_GEOCODE_SEARCH);
        mInternalHandler.removeMessages(HMSG_RETRY_GEOCODE_SEARCH);
        closeExistingHandlers();
    }

    /**
     * Also tells the GP handlers that the activity closed, as onPause does.
     */
    @Override
    protected void onStop() {
        closeExistingHandlers();
        super.onStop();
    }

    private boolean isActivityDestroyed = false;

    /**
     * The destroyed flag is checked by posted callbacks before showing dialogs; quitting the
     * thread ends InternalHandler's looper.
     */
    @Override
    protected void onDestroy() {
        isActivityDestroyed = true;
        closeExistingHandlers();
        mHandlerThread.quit();
        super.onDestroy();
        System.gc();
    }

    /**
     * Tells the basic and detail handlers, if any were created, that the activity has closed.
     */
    private void closeExistingHandlers() {
        if (mHotspotSearchGPBasicHandler != null) {
            mHotspotSearchGPBasicHandler.activityClosed();
        }

        if (mHotspotSearchGPDetailHandler != null) {
            mHotspotSearchGPDetailHandler.activityClosed();
        }
    }

    /**
     * Starts a download on the shared thread pool so the photos load in parallel. It returns false
     * for a null or empty URL, or when the task was already started, which makes AsyncTask throw
     * IllegalStateException.
     */
    private boolean requestImage(HotspotImageDownloader downloader, String urlString) {
        if (urlString != null && urlString.length() > 0) {
            try {
                downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
                return true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Refreshes the sheet content for the hotspot of the selected marker; with no selected hotspot
     * marker nothing changes.
     */
    private void setDisplay() {
        LSHotspot lsHotspot = null;
        if (mSelectedMarker != null && mSelectedMarker.getTag() != null && mSelectedMarker.getTag() instanceof LSHotspot) {
            lsHotspot = (LSHotspot) mSelectedMarker.getTag();
        }
        setLsInfoContent(lsHotspot);
    }


    /**
     * Re-binds the content click handlers, and when the GP record is not OK keeps the pager
     * visible so the placeholder photo stays on screen.
     */
    private void setLsInfoContent(final LSHotspot lsHotspot) {
        View contentLayout = mLsInfoBehavior.getContentLayout();
        if (lsHotspot == null || contentLayout == null) {
            return;
        }

        setLSInfoContentClickHandler(contentLayout, lsHotspot);
        HotspotGPRecord mHotspotGPRecord = HotspotDataStore.mHotspotGPRecord;
        if (mHotspotGPRecord != null) {
            if (mHotspotGPRecord.getmStatus() != null && mHotspotGPRecord.getmStatus().equalsIgnoreCase("OK")) {

            } else if (mViewPager != null) {
                mViewPager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds call, website and report actions. Call and website read the shared record when
     * clicked, so they use whatever the latest lookup stored.
     */
    private void setLSInfoContentClickHandler(View contentLayout, final LSHotspot lsHotspot) {
        TextView call = (TextView) contentLayout.findViewById(R.id.call);
        TextView report = (TextView) contentLayout.findViewById(R.id.report);
        TextView visitWebsite = (TextView) contentLayout.findViewById(R.id.visitWebsite);

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HotspotDataStore.mHotspotGPRecord != null) {
                    String phoneNumber = HotspotDataStore.mHotspotGPRecord.getmPhone();
                    if (!StringUtil.isNullOrEmpty(phoneNumber)) {
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call, and it starts only when some app resolves the intent.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                        if (callIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                            startActivity(callIntent);
                        }
                    }
                }
            }
        });

        visitWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HotspotDataStore.mHotspotGPRecord != null) {
                    String website = HotspotDataStore.mHotspotGPRecord.getmWebsite();
                    if (!StringUtil.isNullOrEmpty(website)) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        webIntent.setData(Uri.parse(website));
                        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (webIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                            startActivity(webIntent);
                        }
                    }
                }
            }
        });

        // The report screen receives the hotspot serialised as JSON under the "LSHOTSPOT" extra.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ReportProblemActivity.class);
                intent.putExtra("LSHOTSPOT", lsHotspot.toJsonString());
                startActivity(intent);
            }
        });
    }

    /**
     * Hides the pager, rebuilds its pages, and shows it again so the new photo list is drawn from
     * scratch.
     */
    private void updatePhotos() {
        mViewPager.setVisibility(View.GONE);
        mImagePagerAdapter.notifyDataSetChanged();
        mViewPager.invalidate();
        mViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Camera target and zoom saved on each idle. onMapReady restores them when the map fragment is
     * shown again.
     */
    private float mLastZoom = 0.0f;
    private LatLng mLastLatLng = null;

    /**
     * A single listener instance is reused each time onMapReady installs it.
     */
    private MarkerClickListener mMarkerClickListener = new MarkerClickListener();
}
