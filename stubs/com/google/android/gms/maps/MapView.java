// Stand-in for Google Maps' map view (the Maps SDK is not served): a plain View that draws a
// grid background and the markers of its GoogleMap; a drag pans the camera, a tap picks a marker,
// a double tap zooms in one level on the tapped point.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {
    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mLoaded;
    private long mLastTapTime;
    private float mLastTapX;
    private float mLastTapY;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(232, 236, 226));
    }

    // The real view's lifecycle calls; this stand-in holds nothing to create or release.
    public void onCreate(android.os.Bundle savedInstanceState) {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    GoogleMap getMap() {
        return mMap;
    }

    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mLoaded && right > left && bottom > top) {
            mLoaded = true;
            mMap.onLoaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(Color.rgb(200, 206, 192));
        float step = 64 * getResources().getDisplayMetrics().density;
        for (float x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
        for (float y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }
        Projection projection = mMap.getProjection();
        for (Marker marker : mMap.getMarkers()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            if (marker.getIcon() != null) {
                Bitmap icon = marker.getIcon().getBitmap(getContext());
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled gestures drop taps too here; the real map still reports marker and map clicks.
        if (!mMap.gesturesEnabled()) {
            return true;
        }
        float slop = 8 * getResources().getDisplayMetrics().density;
        // No pinch, rotate or tilt here, which the real map supports.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop) {
                    mDragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The camera moves once, on release; the real map pans during the drag.
                if (mDragging) {
                    Projection projection = mMap.getProjection();
                    Point centre = new Point(mapWidth() / 2 - (int) (event.getX() - mDownX),
                            mapHeight() / 2 - (int) (event.getY() - mDownY));
                    CameraPosition camera = mMap.getCameraPosition();
                    mMap.setCamera(new CameraPosition(projection.fromScreenLocation(centre), camera.zoom),
                            GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                } else if (event.getEventTime() - mLastTapTime < 300
                        && Math.hypot(event.getX() - mLastTapX, event.getY() - mLastTapY) < 4 * slop) {
                    mLastTapTime = 0;
                    CameraPosition camera = mMap.getCameraPosition();
                    Point tapped = new Point((int) event.getX(), (int) event.getY());
                    mMap.setCamera(new CameraPosition(mMap.getProjection().fromScreenLocation(tapped), camera.zoom + 1),
                            GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                } else {
                    mLastTapTime = event.getEventTime();
                    mLastTapX = event.getX();
                    mLastTapY = event.getY();
                    mMap.onTap(event.getX(), event.getY(), 24 * getResources().getDisplayMetrics().density);
                }
                return true;
            default:
                return true;
        }
    }
}
