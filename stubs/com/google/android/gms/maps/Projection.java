// Stand-in for Google Maps' Projection (the Maps SDK is not served): Web Mercator between the
// camera of a map view and its pixels.
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final double mWorld;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mWorld = 256.0 * density * Math.pow(2, camera.zoom);
    }

    private double x(double lng) {
        return (lng + 180.0) / 360.0 * mWorld;
    }

    private double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * mWorld;
    }

    public Point toScreenLocation(LatLng location) {
        double px = x(location.longitude) - x(mCamera.target.longitude) + mWidth / 2.0;
        double py = y(location.latitude) - y(mCamera.target.latitude) + mHeight / 2.0;
        return new Point((int) Math.round(px), (int) Math.round(py));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = x(mCamera.target.longitude) + point.x - mWidth / 2.0;
        double wy = y(mCamera.target.latitude) + point.y - mHeight / 2.0;
        double lng = wx / mWorld * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / mWorld))));
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreenLocation(new Point(0, 0));
        LatLng bottomRight = fromScreenLocation(new Point(mWidth, mHeight));
        return new VisibleRegion(new LatLngBounds(new LatLng(bottomRight.latitude, topLeft.longitude),
                new LatLng(topLeft.latitude, bottomRight.longitude)));
    }
}
