// Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served by Maven Central). No map tiles are
// reachable, so the view draws a plain graticule (lines every 10 degrees of longitude at the current zoom's scale,
// Web Mercator), the markers at their positions and a centre cross; dragging pans the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xED));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    GoogleMap getMap() {
        return map;
    }

    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private double worldX(double lng) {
        return (lng + 180) / 360 * worldSize();
    }

    private double worldY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LatLng c = map.getCameraPosition().target;
        double ox = worldX(c.longitude) - getWidth() / 2.0, oy = worldY(c.latitude) - getHeight() / 2.0;
        paint.setColor(Color.rgb(0xC0, 0xC4, 0xC8));
        for (int lng = -180; lng <= 180; lng += 10) {
            float x = (float) (worldX(lng) - ox);
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int lat = -80; lat <= 80; lat += 10) {
            float y = (float) (worldY(lat) - oy);
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Marker m : map.markers) {
            if (m.position == null) continue;
            int x = (int) (worldX(m.position.longitude) - ox), y = (int) (worldY(m.position.latitude) - oy);
            Drawable icon = null;
            try {
                if (m.icon != null) icon = getContext().getDrawable(m.icon.resourceId);
            } catch (RuntimeException ignored) {
                // Not a drawable: the default pin below is drawn.
            }
            if (icon != null) {
                int w = Math.max(icon.getIntrinsicWidth(), 1), h = Math.max(icon.getIntrinsicHeight(), 1);
                icon.setBounds(x - w / 2, y - h, x + w / 2, y);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
        paint.setColor(map.myLocationEnabled ? Color.BLUE : Color.DKGRAY);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = 10 * getResources().getDisplayMetrics().density;
        canvas.drawLine(cx - r, cy, cx + r, cy, paint);
        canvas.drawLine(cx, cy - r, cx, cy + r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                CameraPosition cam = map.getCameraPosition();
                double x = worldX(cam.target.longitude) - (event.getX() - lastX);
                double y = worldY(cam.target.latitude) - (event.getY() - lastY);
                double lng = x / worldSize() * 360 - 180;
                double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize()))));
                lastX = event.getX();
                lastY = event.getY();
                map.moveTo(new CameraPosition(new LatLng(lat, lng), cam.zoom, cam.tilt));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
