/*
 * Lets the user pick a hotspot's address by panning a map, then sends that address and the map
 * center to the server. The device location is read before the map is ready; once `onMapReady`
 * runs, `mapLoad` centers the camera either on the hotspot's stored location or on the device.
 * Each camera move clears the shown address and starts a reverse-geocoding task whose result fills
 * `updateAddress`. The update button calls `hotspotAddressChange`, which sends the address only
 * when `updateAddress` is non-null. On success it replaces the static `hotspotDataDetails` held by
 * `EnterpriseWPAHotspotDetailsFragment`, sets its `isReload` flag and closes the activity.
 */
package co.quadano.sdk.ui.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.quadano.sdk.R;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.utils.GPSTracker;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UserInterface;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WPAEnterpriseHotspotAddressPickerMap extends AppCompatActivity {
    /**
     * Latest geocoder result, replaced by each background task and read in its `onPostExecute`; an
     * empty list means no address was found.
     */
    List<Address> addresses = new ArrayList<>();
    LinearLayout root_view;
    ImageView iv_back;
    Button update;
    Marker marker;
    GoogleMap map;
    TextView address_value;
    Location location;
    /**
     * Null whenever no address is known for the current map center, and `hotspotAddressChange`
     * refuses to send while it is null.
     */
    String updateAddress;
    /**
     * Coordinates sent with the update: either the stored hotspot location or the last camera
     * target, and omitted from the request while null.
     */
    LatLng hotspotLatLng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_address_picker);
        iv_back = findViewById(R.id.iv_back);
        update = findViewById(R.id.update);
        root_view = findViewById(R.id.root_view);
        address_value = findViewById(R.id.address_value);
        iv_back.setOnClickListener(v -> finish());
        update.setOnClickListener(v -> {
            // Passes the address as it stands at click time, and a later retry resends that same
            // string.
            hotspotAddressChange(updateAddress);
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_hotspot);
        // Read synchronously here so `onMapReady` can center on it; if it is null, `mapLoad` is
        // never called and the map keeps its default camera.
        location = getLocation();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (location != null) {
                    mapLoad(location.getLatitude(), location.getLongitude());
                }
                // The button is shown again but `updateAddress` is reset, so pressing it before
                // geocoding finishes shows the error snack instead of sending.
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        address_value.setText("");
                        updateAddress = null;
                        update.setVisibility(View.VISIBLE);
                        LatLng midLatLng = map.getCameraPosition().target;
                        hotspotLatLng=midLatLng;
                        try {
                            // The center is copied into the task now, so each task geocodes the
                            // point where the camera stopped even if it moves again later.
                            GetLocationAsync reverseGeocodingTask = new GetLocationAsync(midLatLng.latitude, midLatLng.longitude);
                            reverseGeocodingTask.execute();
                        } catch (Exception e) {

                        }

                    }
                });
            }
        });
    }

    /**
     * Prefers the hotspot's stored coordinates and address and falls back to the given device
     * coordinates if any step throws. The fallback covers null details, a null location, or text
     * that does not parse as a number. Because the catch reassigns `latLng`, a failure after
     * parsing, such as missing address details, still centers on the device. The camera then
     * animates to zoom 19 with a 70 degree tilt.
     */
    public void mapLoad(Double latitude, Double longtitude) {
        map.setMyLocationEnabled(true);
        LatLng latLng=null;
        try {
           latLng = new LatLng(
                    Double.parseDouble(EnterpriseWPAHotspotDetailsFragment.hotspotDataDetails.getLocation().getLatitude()),
                    Double.parseDouble(EnterpriseWPAHotspotDetailsFragment.hotspotDataDetails.getLocation().getLongitute())
            );
             // On this path the saved address and coordinates are loaded at once, so the update
             // can be sent without moving the map.
             updateAddress = EnterpriseWPAHotspotDetailsFragment.hotspotDataDetails.getLocation().getDetails().getAddress();
             address_value.setText(updateAddress);
             update.setVisibility(View.VISIBLE);
             hotspotLatLng=latLng;
        } catch (Exception e) {
            e.printStackTrace();
            latLng = new LatLng(latitude, longtitude);
        }
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(19).tilt(70).build();
        map.setMyLocationEnabled(true);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Returns the tracker's location only when GPS tracking is enabled, and null otherwise or on
     * any exception; the latitude is read only for the debug log.
     */
    public Location getLocation() {
        Location location = null;
        try {
            GPSTracker gpsTracker = new GPSTracker(this);
            if (gpsTracker.getIsGPSTrackingEnabled()) {
                location = gpsTracker.getLocation();
                String stringLatitude = String.valueOf(gpsTracker.getLatitude());
                Log.d("Locationdata", "" + stringLatitude + " f");
            }
            return location;
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverse-geocodes one point off the main thread; `onPostExecute` runs on the UI thread and
     * writes the shared `updateAddress` and label.
     */
    private class GetLocationAsync extends AsyncTask<String, Void, String> {

        StringBuilder builder;
        double x;
        double y;

        public GetLocationAsync(double latitude, double longitude) {
            x = latitude;
            y = longitude;
        }

        @Override
        protected void onPreExecute() {
            address_value.setText("");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A fixed English locale keeps the address lines in English whatever the device
                // language is.
                Geocoder coder = new Geocoder(WPAEnterpriseHotspotAddressPickerMap.this, Locale.ENGLISH);
                // Asks for at most one match; on IOException the list is emptied, so no address
                // is shown for this point.
                addresses = coder.getFromLocation(x, y, 1);
            } catch (IOException e) {
                addresses = new ArrayList<>();
                Log.e("tag", e.getMessage());

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Resetting first means that an empty result list, which makes `get(0)` throw into the
            // catch, leaves no address selected and the label blank.
            updateAddress = null;

            try {
                updateAddress = "" + addresses.get(0).getAddressLine(0);
                address_value.setText(updateAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The null check uses the `updateAddress` field rather than the argument, so a retry after the
     * map has moved on is refused if the new center has no address yet.
     */
    public void hotspotAddressChange(String address) {
        if (getApplicationContext() == null) {
            return;
        }
        if(updateAddress==null){
            UserInterface.showSnack("Something went wrong...", false, root_view, "", null);
            return;
        }
        JSONObject json = new JSONObject();

        try {

            json.put("hotSpotId", EnterpriseWPAHotspotDetailsFragment.hotspotDataDetails.getId());
            json.put("ssid", EnterpriseWPAHotspotDetailsFragment.hotspotDataDetails.getSSID());
            json.put("address", address);
            // Latitude and longitude are added only when known; hotspot id, SSID and address are
            // always put.
            if(hotspotLatLng!=null){
                json.put("latitude",hotspotLatLng.latitude);
                json.put("longitude",hotspotLatLng.longitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        Log.d("wifi", "params--> " + json.toString());
        NetworkTask task = new NetworkTask(this, body, true, NetworkTask.POST);
        task.setCallbackListener((result, error) -> {
            try {
                if (getApplicationContext() == null) {
                    return;
                }
                // Success parses the response into a new `HotspotDataDetails` that replaces the
                // static instance other screens read, then closes this activity.
                if (result != null && error == null) {
                    EnterpriseWPAHotspotDetailsFragment.hotspotDataDetails = GsonUtils.getInstance().fromJson(result, HotspotDataDetails.class);
                    UserInterface.addMixPanelProperty(this, "Network Detail", "Clicked on", "Update Address");
                    EnterpriseWPAHotspotDetailsFragment.isReload = true;
                    finish();
                } else {
                    // A 401 just closes the screen; any other error shows its message with a retry
                    // action that repeats the call with the same address.
                    if (error.getResponseCode() == 401) {
                        finish();
                    } else {
                        UserInterface.showSnack(error.getResponseMessage(), true, root_view, getApplicationContext().getResources().getString(R.string.retry), v -> {
                            if (getApplicationContext() == null) {
                                return;
                            }
                            hotspotAddressChange(address);
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        task.execute("melreRenHotSpot/updateAddress");


    }
}
