package co.quadano.sdk.ui.fragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;

/**
 * Shows the downloaded hotspots of one offline city (the "id" extra) with their directions: the
 * screen OfflineHotspotsView, hosted full screen. Its back action ends this activity.
 */
public class OfflineHotspotDirectionView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_hotspot_direction_view);
        // On recreation the fragment manager restores the fragment itself; replacing it again
        // would lose its restored state.
        if (savedInstanceState == null) {
            Fragment fragment = new OfflineHotspotsView();
            Bundle args = new Bundle();
            // A missing extra is passed on as 0.
            args.putInt("id", getIntent().getIntExtra("id", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.offline_hotspot_container, fragment).commit();
        }
    }
}
