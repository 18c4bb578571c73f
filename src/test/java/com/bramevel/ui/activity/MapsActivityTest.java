package com.bramevel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import bramevelstub.HotspotServer;
import com.bramevel.LSCore;
import com.bramevel.ui.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * Static and shared by the other test classes through static imports. One server serves the
     * whole run.
     */
    static HotspotServer server;

    /** The hotspot search server stand-in, once per run, and the SDK pointed at it. */
    public static void startFinder() throws Exception {
        // Only the first call starts a server and sets the URL property. Later calls reuse both.
        if (server == null) {
            server = HotspotServer.startDefault();
            System.setProperty("bramevel.server.url", server.getUrl());
        }
        // Runs on every call, unlike the server start.
        LSCore.initialize("test-sdk-key", "", RuntimeEnvironment.getApplication(), null, "Hotspot Finder");
    }

    /**
     * At most 200 rounds of 25 ms of looper time plus 25 ms of real time, about 5 s. A timeout is
     * not reported here, so the caller's assertions must catch it. The final idle runs whatever is
     * still queued.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool and must not be touched after this.
        event.recycle();
    }

    public static GoogleMap mapOf(MapsActivity activity) throws InterruptedException {
        // One-element array because the lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapContainer))
                .getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Pans and double-taps the map, as a user would, until the place fills the screen. */
    public static void zoomTo(MapsActivity activity, GoogleMap map, LatLng place, float zoom) throws InterruptedException {
        View mapView = ((ViewGroup) activity.findViewById(R.id.mapContainer)).getChildAt(0);
        int w = mapView.getWidth();
        int h = mapView.getHeight();
        // Repeats gestures until the camera reaches the target zoom. Each double tap raises the
        // zoom, and each drag only brings the place on screen.
        while (map.getCameraPosition().zoom < zoom) {
            Point p = map.getProjection().toScreenLocation(place);
            long t = SystemClock.uptimeMillis();
            // A place off screen cannot be tapped, so the map is first dragged towards it.
            if (p.x < 0 || p.x >= w || p.y < 0 || p.y >= h) {
                // The drag is the place's distance from the centre, clamped to just under half the
                // view so the finger stays inside. With w = 1080 and p.x = 2000: 540 − 2000 =
                // −1460, clamped to −539.
                float dx = Math.max(-w / 2f + 1, Math.min(w / 2f - 1, w / 2f - p.x));
                float dy = Math.max(-h / 2f + 1, Math.min(h / 2f - 1, h / 2f - p.y));
                touch(mapView, MotionEvent.ACTION_DOWN, w / 2f, h / 2f, t);
                touch(mapView, MotionEvent.ACTION_MOVE, w / 2f + dx, h / 2f + dy, t + 50);
                touch(mapView, MotionEvent.ACTION_UP, w / 2f + dx, h / 2f + dy, t + 100);
            } else {
                // Two taps 120 ms apart at the place, inside the system double-tap timeout, so
                // they count as one double tap.
                touch(mapView, MotionEvent.ACTION_DOWN, p.x, p.y, t);
                touch(mapView, MotionEvent.ACTION_UP, p.x, p.y, t + 50);
                touch(mapView, MotionEvent.ACTION_DOWN, p.x, p.y, t + 120);
                touch(mapView, MotionEvent.ACTION_UP, p.x, p.y, t + 170);
            }
            View progress = activity.findViewById(R.id.hsf_progress_bar);
            shadowOf(Looper.getMainLooper()).idle();
            // Waits for the progress bar to hide so the search for the new area ends before the
            // next gesture.
            waitFor(() -> progress.getVisibility() == View.GONE);
        }
    }

    @Before
    public void setUp() throws Exception {
        startFinder();
    }

    @Test
    public void zoomingTheMapToAPlaceShowsTheHotspotsNearItAndSavesTheAreaForOfflineUse() throws Exception {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GoogleMap map = mapOf(activity);
        zoomTo(activity, map, new LatLng(37.7890, -122.4010), 13f);

        TextView count = activity.findViewById(R.id.hotspot_count_text);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // the eight San Francisco hotspots of the data file are on screen; New York's are not
        assertEquals("8 hotspots", count.getText().toString());
        assertEquals(8, map.getMarkers().size());
        assertEquals(8, list.getAdapter().getItemCount());

        // the area on screen is saved for offline use and listed in the saved locations
        activity.findViewById(R.id.download_pins).performClick();
        Dialog pins = ShadowDialog.getLatestDialog();
        pins.findViewById(R.id.txtSaveLocations).performClick();
        // The save dialog is recognised as soon as the latest dialog is no longer the pins dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != pins);
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.location_name);
        Button ok = save.findViewById(R.id.btnOk);
        // With an empty name the OK button must be disabled.
        name.setText("");
        assertFalse("an empty name cannot be saved", ok.isEnabled());
        name.setText("Downtown SF");
        ok.performClick();
        waitFor(() -> "Downtown SF saved for offline use".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Downtown SF saved for offline use", ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedLocationsActivity.class).putExtra("mode", "manage");
        SavedLocationsActivity saved = Robolectric.buildActivity(SavedLocationsActivity.class, intent).setup().get();
        ListView savedList = saved.findViewById(R.id.listSavedLocation);
        // Measured and laid out by hand with a fixed 320×480 size before its rows are read.
        savedList.measure(0, 0);
        savedList.layout(0, 0, 320, 480);
        assertEquals(1, savedList.getAdapter().getCount());
        View row = savedList.getAdapter().getView(0, null, savedList);
        assertEquals("Downtown SF", ((TextView) row.findViewById(R.id.txtViewLocationName)).getText().toString());
        assertEquals("Map size: 2.79 KB", ((TextView) row.findViewById(R.id.textDownloadStatus)).getText().toString());
    }
}
