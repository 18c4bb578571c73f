// Stand-in for Google Maps' GoogleMap (the Maps SDK is not served): holds the camera and the
// markers the code sets, draws them on its MapView and reports camera moves and taps to the
// listeners, as the real map does (idle is posted after each camera change).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraMoveCanceledListener { void onCameraMoveCanceled(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    /** The older camera listener: called after each camera change. */
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraIdleListener mIdleListener;
    private OnCameraMoveStartedListener mMoveStartedListener;
    private OnCameraMoveListener mMoveListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnCameraChangeListener mChangeListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    /** No location source on this machine: no my-location dot to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mMoveListener = listener;
    }

    /**
     * The listener is dropped and never called, unlike the real map.
     */
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.mapWidth(), mView.mapHeight(),
                mView.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(new CameraPosition(update.target, update.zoom), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * Jumps at once like moveCamera; the real map animates the move.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void setCamera(CameraPosition camera, int reason) {
        if (mMoveStartedListener != null) {
            mMoveStartedListener.onCameraMoveStarted(reason);
        }
        mCamera = new CameraPosition(camera.target, Math.max(2f, Math.min(21f, camera.zoom)));
        if (mMoveListener != null) {
            mMoveListener.onCameraMove();
        }
        mView.invalidate();
        mHandler.removeCallbacks(mIdle);
        mHandler.post(mIdle);
    }

    private final Runnable mIdle = new Runnable() {
        @Override
        public void run() {
            if (mIdleListener != null) {
                mIdleListener.onCameraIdle();
            }
            if (mChangeListener != null) {
                mChangeListener.onCameraChange(mCamera);
            }
        }
    };

    /** The first idle, once the map has its size, as the real map reports after loading. */
    void onLoaded() {
        mHandler.post(mIdle);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mRedraw);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mView.invalidate();
    }

    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            for (int i = mMarkers.size() - 1; i >= 0; i--) {
                if (!mMarkers.get(i).isVisible()) {
                    mMarkers.remove(i);
                }
            }
            mView.invalidate();
        }
    };

    /** The markers on the map now, lowest z-index first (the order they are drawn in). */
    public List<Marker> getMarkers() {
        List<Marker> sorted = new ArrayList<>(mMarkers);
        sorted.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return sorted;
    }

    boolean gesturesEnabled() {
        return mUiSettings.mGesturesEnabled;
    }

    /** A tap at a view point: the top marker under it, else the map itself. */
    void onTap(float x, float y, float radius) {
        Projection projection = getProjection();
        List<Marker> markers = getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            android.graphics.Point p = projection.toScreenLocation(markers.get(i).getPosition());
            if (Math.abs(p.x - x) <= radius && y <= p.y + radius / 2 && y >= p.y - 2 * radius) {
                if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(markers.get(i))) {
                    return;
                }
                // An unconsumed marker tap falls through to the map click listener here; the real
                // map instead centres the marker and opens its info window.
                break;
            }
        }
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(projection.fromScreenLocation(new android.graphics.Point((int) x, (int) y)));
        }
    }
}
