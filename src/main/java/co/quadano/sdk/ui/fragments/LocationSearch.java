package co.quadano.sdk.ui.fragments;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.RoomDataBase.MelrerenDB;
import co.quadano.sdk.RoomDataBase.Model.MelrerenLSHotspot;
import co.quadano.sdk.adapters.SearchLocationAdapter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Search for hotspots near a place: the typed place is geocoded and the downloaded (offline)
 * hotspots are listed nearest first, each with directions from the place.
 */
public class LocationSearch extends AppCompatActivity {
    private SearchLocationAdapter adapter;
    private TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_search);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        noData = findViewById(R.id.no_data);
        RecyclerView list = findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchLocationAdapter(new ArrayList<>(), this, this::showDirection);
        list.setAdapter(adapter);
        EditText search = findViewById(R.id.search_location);
        search.setOnEditorActionListener((v, actionId, event) -> {
            // Trimmed, so text made only of spaces starts no search.
            search(v.getText().toString().trim());
            // Every editor action is consumed here, not only the search key.
            return true;
        });
    }

    private void search(String place) {
        if (place.isEmpty()) {
            return;
        }
        // Geocoding and the Room query block, so both run off the main thread. The UI is touched
        // only in runOnUiThread.
        new Thread(() -> {
            List<MelrerenLSHotspot> hotspots = new ArrayList<>();
            LatLng latLng = null;
            try {
                // Only the single best match for the place is used.
                List<Address> addresses = new Geocoder(this, Locale.ENGLISH).getFromLocationName(place, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    latLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                    // Hotspots are loaded only once the place is found; otherwise the empty list
                    // shows "no data".
                    hotspots = MelrerenDB.getDatabase(getApplicationContext()).iPassLocationDataInterface().getExploreLSHotspot();
                    // A single array is reused; distanceBetween writes the distance in meters to
                    // index 0.
                    float[] meters = new float[1];
                    for (MelrerenLSHotspot hotspot : hotspots) {
                        Location.distanceBetween(latLng.latitude, latLng.longitude, hotspot.latitude, hotspot.longitude, meters);
                        hotspot.distanceMeter = meters[0];
                    }
                    // Nearest first. For example, hotspots at 1200 m and 300 m are listed as 300
                    // m, then 1200 m.
                    Collections.sort(hotspots, Comparator.comparingDouble(h -> h.distanceMeter));
                }
            } catch (Exception e) {
                // A failed lookup, for example with no network, ends with an empty list and "no
                // data".
                e.printStackTrace();
            }
            List<MelrerenLSHotspot> found = hotspots;
            LatLng where = latLng;
            runOnUiThread(() -> {
                // A search that finds no place keeps the location of the previous search for
                // directions.
                if (where != null) {
                    adapter.setLocation(where);
                }
                adapter.addAllItems(found);
                noData.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }).start();
    }

    private void showDirection(MelrerenLSHotspot hotspot) {
        Location from = adapter.searchLocation;
        // No directions are offered until a place has been found.
        if (from != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + from.getLatitude() + ","
                    + from.getLongitude() + "&daddr=" + hotspot.latitude + "," + hotspot.longitude)));
        }
    }
}
