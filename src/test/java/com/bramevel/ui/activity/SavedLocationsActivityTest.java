package com.bramevel.ui.activity;

import static com.bramevel.ui.activity.MapsActivityTest.mapOf;
import static com.bramevel.ui.activity.MapsActivityTest.startFinder;
import static com.bramevel.ui.activity.MapsActivityTest.waitFor;
import static com.bramevel.ui.activity.MapsActivityTest.zoomTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.bramevel.ui.R;
import com.google.android.gms.maps.model.LatLng;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationsActivityTest {
    @Before
    public void setUp() throws Exception {
        startFinder();
    }

    @Test
    public void anAreaSavedFromTheMapIsListedInSavedLocations() throws Exception {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        zoomTo(maps, mapOf(maps), new LatLng(37.7890, -122.4010), 13f);

        maps.findViewById(R.id.download_pins).performClick();
        Dialog pins = ShadowDialog.getLatestDialog();
        pins.findViewById(R.id.txtSaveLocations).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != pins);
        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.location_name);
        Button ok = save.findViewById(R.id.btnOk);
        name.setText("");
        assertFalse("an empty name cannot be saved", ok.isEnabled());
        name.setText("Downtown SF");
        ok.performClick();
        waitFor(() -> "Downtown SF saved for offline use".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Downtown SF saved for offline use", ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedLocationsActivity.class).putExtra("mode", "manage");
        SavedLocationsActivity saved = Robolectric.buildActivity(SavedLocationsActivity.class, intent).setup().get();
        ListView list = saved.findViewById(R.id.listSavedLocation);
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Downtown SF", ((TextView) row.findViewById(R.id.txtViewLocationName)).getText().toString());
        assertEquals("Map size: 2.79 KB", ((TextView) row.findViewById(R.id.textDownloadStatus)).getText().toString());
    }
}
