/*
 * Shows the cities saved in the local database as a list where the user can open a city's detail
 * screen or delete it after a confirmation dialog, and a toolbar add item opens LocationSearch.
 * The adapter gets the field list once in onCreate. hotspotsItems then re-queries the city table
 * and passes the result to the adapter's addAllItems; it runs once at start and again after each
 * confirmed delete. Two listener fields carry row actions from the adapter back to this activity:
 * view starts the detail screen and delete opens the dialog.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.RoomDataBase.InterfaceDB.IPassLocationDataInterface;
import co.quadano.sdk.RoomDataBase.Model.MelrerenLSCity;
import co.quadano.sdk.RoomDataBase.MelrerenDB;
import co.quadano.sdk.adapters.OfflineHotspotAdapter;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.OfflineDeleteLocationListener;
import co.quadano.sdk.utils.OfflineViewLocationListener;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;

public class OfflineHotspotList extends AppCompatActivity {

    ImageView iv_back;
    TextView top_header, no_data;
    RecyclerView recyclerView;
    OfflineHotspotAdapter offlineHotspotAdapter;

    /**
     * Empty list handed to the adapter at construction. hotspotsItems never writes to it, because
     * a local variable of the same name shadows it there and that query result goes to addAllItems
     * instead.
     */
    List<MelrerenLSCity> melrerenLSCities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_hotspot_list);
        iv_back = findViewById(R.id.iv_back);
        top_header = findViewById(R.id.top_header);
        no_data = findViewById(R.id.no_data);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // The listener fields are non-null here because field initializers run when the activity
        // object is constructed, before onCreate.
        offlineHotspotAdapter = new OfflineHotspotAdapter(melrerenLSCities, offlineDeleteLocationListener
                , offlineViewLocationListener,OfflineHotspotList.this);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        recyclerView.setAdapter(offlineHotspotAdapter);

        // Must run after the adapter is created, since hotspotsItems calls addAllItems on
        // offlineHotspotAdapter, which is null before that point.
        hotspotsItems();

        iv_back.setOnClickListener(v -> {
            finish();
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        Typeface typeface;

        // The same typeface is applied to the collapsed and expanded titles, so the font stays the
        // same while the toolbar collapses.
        typeface = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");
        collapsingToolbar.setCollapsedTitleTypeface(typeface);
        collapsingToolbar.setExpandedTitleTypeface(typeface);

        toolbar.inflateMenu(R.menu.add_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the add item starts a screen, yet every click is reported as handled by
                // returning true.
                if (item.getItemId() == R.id.iv_add) {

                    Intent intent = new Intent(OfflineHotspotList.this, LocationSearch.class);
                    // With CLEAR_TOP, if LocationSearch is already in the task, the activities
                    // above it are finished and that instance is reused instead of stacking a new
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    /**
     * Called by the adapter for a row's delete action; nothing is removed until the user confirms
     * in the dialog.
     */
    OfflineDeleteLocationListener offlineDeleteLocationListener = new OfflineDeleteLocationListener() {
        @Override
        public void deleteOfflineCity(MelrerenLSCity melrerenLSCity) {
            deleteCfm(melrerenLSCity);
        }
    };

    OfflineViewLocationListener offlineViewLocationListener = new OfflineViewLocationListener() {
        @Override
        public void viewOfflineCity(MelrerenLSCity melrerenLSCity) {
            // Only the row id is passed, under the key "id".
            Intent intent = new Intent(OfflineHotspotList.this, OfflineHotspotDirectionView.class);
            intent.putExtra("id", melrerenLSCity.id);
            startActivity(intent);
        }
    };

    /**
     * The dialog is non-cancelable, so back and outside touches do nothing; it closes only through
     * the cancel or yes control.
     */
    private void deleteCfm(MelrerenLSCity melrerenLSCity) {

        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.alert_dialog);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setCancelable(false);
        String confirmation = getResources().getString(R.string.confirmation);
        TextView textView_title = dialog.findViewById(R.id.textView_title);
        TextView line_1 = dialog.findViewById(R.id.line_1);
        TextView alert_cancel = dialog.findViewById(R.id.alert_cancel);
        Button alert_yes = dialog.findViewById(R.id.alert_yes);
        textView_title.setText(confirmation);
        line_1.setText("Are you sure you want to delete?");

        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Uses the application context, which stays valid after the dialog closes.
                MelrerenDB db = MelrerenDB.getDatabase(getApplicationContext());

                IPassLocationDataInterface iPassLocationDataInterface = db.iPassLocationDataInterface();
                // Removes the city row first and then its hotspots by the same id. hotspotsItems
                // then re-queries the table, so the deleted city drops out of the list.
                db.melrerenCityInterface().deleteOneLSCity(melrerenLSCity.id);
                iPassLocationDataInterface.deleteAllLSHotspot(melrerenLSCity.id);
                hotspotsItems();
            }
        });

        alert_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void hotspotsItems() {

        MelrerenDB db = MelrerenDB.getDatabase(this);
        List<MelrerenLSCity> melrerenLSCities = db.melrerenCityInterface().getExploreLSCity();

        offlineHotspotAdapter.addAllItems(melrerenLSCities);

    }

}
