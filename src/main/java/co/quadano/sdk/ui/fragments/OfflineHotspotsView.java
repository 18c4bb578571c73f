/*
 * Shows a map and a bottom-sheet list of the stored hotspots for one city, whose id comes from the
 * fragment arguments, and starts a Wi-Fi connect flow when the user picks one. onCreateView reads
 * the city from the Room database, fills the header and runs onCheckLocation. Once both location
 * permissions are held and location is on, displayWifiList starts fused location updates and calls
 * onLoadData. onLoadData calls mapLoad, which calls availableListLoad; that method splits the
 * city's hotspots into an in-range list and a list of the rest, then passes both to initHotspot
 * and addMapLocation. If permission is missing or location is off, the user is taken through alert
 * dialogs, onLoad and system settings screens. A chosen hotspot is kept in the static
 * needOfflineConnectWifi, and onResume starts the session once the device is connected to that
 * SSID.
 */
package co.quadano.sdk.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.RoomDataBase.InterfaceDB.MelrerenCityInterface;
import co.quadano.sdk.RoomDataBase.Model.MelrerenLSCity;
import co.quadano.sdk.RoomDataBase.Model.MelrerenLSHotspot;
import co.quadano.sdk.RoomDataBase.MelrerenDB;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.OfflineHotspotViewAdapter;
import co.quadano.sdk.core.ConnInstanceManager;
import co.quadano.sdk.utils.IPassWiFiAccessNotification;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.OfflineHotspotDirectionListener;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.DataMonitorServiceVpnDataBased;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;

import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.logic.VpnStateService;

public class OfflineHotspotsView extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set to the instance whose view was most recently created in onCreateView, so other code can
     * reach the running screen through a static reference.
     */
    public static OfflineHotspotsView offlineHotspotsView;
    /**
     * Prompt asking the user to allow location. It is a field so that onLoad can dismiss it once
     * permission and location are both available. showLocationDenyAlert builds a separate local
     * dialog instead of using this one.
     */
    public Dialog locationAlertDialog;
    LinearLayout notification_lay;
    /**
     * The single loading dialog. showLocationProgress checks isShowing first, so repeated calls do
     * not stack a second dialog on top.
     */
    Dialog progressDialog;
    /**
     * Dialog asking for VPN consent and notification permission, built in showVPNInstall. onResume
     * refreshes it while it is still showing, because the user comes back to it from system
     * screens.
     */
    Dialog vpnInstallDialog;
    /**
     * These views belong to vpnInstallDialog, not to the fragment layout. They are assigned in
     * showVPNInstall, so vpnInstallDialogInvalidate may only run after showVPNInstall has bound
     * them.
     */
    TextView notification_header, notification_msg, vpn_header, vpn_msg;
    ImageView notification_img, vpn_img;
    Button start_session;
    ImageView iv_close;
    LinearLayout vpn_lay;
    /**
     * hasPermissions requires every entry in this array to be granted, and the same array is
     * passed to requestPermissions.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult continues only when
     * the result comes back under this code.
     */
    public static int PERMISSION_ALL = 23;
    /**
     * Stays null until getMapAsync calls back. Until then, mapLoad does not move the camera and
     * addMapLocation does not draw any markers.
     */
    GoogleMap map;
    TextView sub_locality, address;
    ImageView iv_back;
    /**
     * City id read from the "id" argument, with 0 as the default. The same id selects both the
     * city row and its hotspots.
     */
    int id_2;
    public LinearLayout layoutBottomSheet;
    public BottomSheetBehavior sheetBehavior;
    public LinearLayout hotspot_close;
    public TextView hotspotCount;
    public RecyclerView hotspotList;
    MelrerenDB database;
    /**
     * The latest fix from mLocationCallback, or a location rebuilt from stored coordinates by
     * getLocationFromGPSorDB. While it is null, onLoadData and availableListLoad do nothing.
     */
    Location location;
    OfflineHotspotViewAdapter hotspotAdapter;
    MelrerenCityInterface mDao1;
    /**
     * The hotspot the user chose to join. It is static, reset to null in onCreateView, and set
     * just before OfflineConnectToWifi is shown. onResume and startSession compare it against the
     * active SSID.
     */
    public static MelrerenLSHotspot needOfflineConnectWifi;
    ISMCConnectionManager smcConnMgr;
    /**
     * Makes only the first location fix call onLoadData. It is set to true there and is not reset
     * anywhere in this class.
     */
    Boolean isLoadingData = false;
    /**
     * Hotspots outside the in-range group. availableListLoad replaces this list on each run, and
     * it holds the latest split.
     */
    List<MelrerenLSHotspot> wifiRangeApiList = new ArrayList<>();

    /* Paginated**/
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 0;
    private static final int PAGE_START = 0;
    private int currentPage = PAGE_START;
    /* Paginated**/

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Built only once, together with mFusedLocationClient, in displayWifiList.
     */
    private LocationRequest mLocationRequest;

    /**
     * Receives fused location updates. Each fix replaces location and is stored for later runs,
     * but only the first fix triggers loading.
     */
    public LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Updates can still arrive after the fragment has been detached. With no activity
            // there is no context for the stored values, so the fix is dropped.
            if (getActivity() == null) return;
            try {
                location = locationResult.getLastLocation();
                if (!isLoadingData) {
                    isLoadingData = true;
                    onLoadData();
                }
                // Stored as strings so getLocationFromGPSorDB can rebuild a starting location on a
                // later visit, before a live fix arrives.
                UserInterface.setLocalDataValue(getActivity(), "last_current_latitude", String.valueOf(location.getLatitude()));
                UserInterface.setLocalDataValue(getActivity(), "last_current_longitude", String.valueOf(location.getLongitude()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        try {

            // The user may be returning from the VPN consent screen or the notification settings,
            // so the ticks and the start button are recomputed.
            if (vpnInstallDialog != null && vpnInstallDialog.isShowing()) vpnInstallDialogInvalidate();

            // Handles coming back after joining the chosen network. For example, if the chosen
            // SSID is "Lobby" and the active Wi-Fi SSID is also "Lobby", the session starts and
            // this screen is popped. Any other active network leaves the screen as it is.
            if (needOfflineConnectWifi != null) {
                SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
                if(activeNetwork instanceof SMCWiFiNetwork) {
                    if (((SMCWiFiNetwork) activeNetwork).getSsid().equals(needOfflineConnectWifi.ssid)) {
                        if (getActivity() != null) {
                            startSession();
                            getFragmentManager().popBackStack();
                            Log.d("OM.DSRegistrationHelper", "BackPressed");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The client is only created in displayWifiList, so it is null if location was never
            // granted. Removing the callback stops fixes from arriving after the fragment is gone.
            if (mFusedLocationClient != null)
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startSession() {
        // The offline-connect flag is set even when no hotspot was chosen or the SSIDs differ. The
        // Wi-Fi list is only loaded for a matching network that is neither a melreren network nor
        // an iPass network.
        ShareGApplication.setIsOfflineConnect(true);
        if (needOfflineConnectWifi != null) {
            SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
            if (activeNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork cNetwork = (SMCWiFiNetwork) activeNetwork;
                if (cNetwork.getSsid().equals(needOfflineConnectWifi.ssid)
                        && !UserInterface.isMelreRenNetwork(cNetwork)
                        && !cNetwork.isIpassNetwork()) {
                    // The listener is a static hook that may be unset. In that case only the
                    // offline-connect flag changes.
                    if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                        IPassWiFiAccessNotification.iPassWiFiAccessNotification.onLoadWifiList(cNetwork);
                    }
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Warm up the map components in the background
        new Thread(() -> {
            // Any failure while creating or tearing down the throwaway MapView is swallowed, so
            // the warm-up cannot affect the fragment.
            try {
                MapView mv = new MapView(getActivity());
                mv.onCreate(null);
                mv.onPause();
                mv.onDestroy();
            }catch (Exception ignored){

            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offline_hotspot_view, null);
        iv_back = view.findViewById(R.id.iv_back);
        hotspot_close = view.findViewById(R.id.hotspot_close);
        sub_locality = view.findViewById(R.id.sub_locality);
        address = view.findViewById(R.id.address);
        // The static reference is published and any pending hotspot from an earlier instance is
        // cleared. Otherwise a stale selection could trigger onResume's automatic session start.
        offlineHotspotsView = this;
        needOfflineConnectWifi = null;
        hotspot_close = view.findViewById(R.id.hotspot_close);
        hotspotCount = view.findViewById(R.id.hotspot_count);
        layoutBottomSheet = view.findViewById(R.id.bottom_sheet);
        hotspotList = view.findViewById(R.id.hotspot_list);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        iv_back.setOnClickListener(v -> getActivity().onBackPressed());
        // Fetched before onCheckLocation runs, because that call can reach mapLoad and
        // availableListLoad, which both read smcConnMgr.
        smcConnMgr = ConnInstanceManager.getInstance().getSMCConnManager();
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_hotspot);
        // The adapter starts empty, and initHotspot fills it. The first listener handles
        // connecting and the second opens directions, even though both have the same listener
        // type.
        hotspotAdapter = new OfflineHotspotViewAdapter(new ArrayList<>(), getActivity(), searchHotspotConnectListener, searchHotspotDirectionListener);
        DividerItemDecoration dividerLine = new DividerItemDecoration(hotspotList.getContext(), DividerItemDecoration.VERTICAL);
        dividerLine.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
        hotspotList.addItemDecoration(dividerLine);
        hotspotList.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
        hotspotList.setAdapter(hotspotAdapter);
        layoutBottomSheet.setVisibility(View.VISIBLE);
        // getArguments() has to be non-null here. If the key is absent, city id 0 is used.
        id_2 = getArguments().getInt("id", 0);
        database = MelrerenDB.getDatabase(getActivity());
        mDao1 = database.melrerenCityInterface();
        // Runs the query on the calling thread. Only the first row feeds the header; with no row
        // the header keeps the texts from the layout.
        List<MelrerenLSCity> melrerenCitysList = mDao1.getExploreLSCity(id_2);
        if (melrerenCitysList.size() > 0) {
            sub_locality.setText(melrerenCitysList.get(0).subLocality);
            address.setText(melrerenCitysList.get(0).city + ", " + melrerenCitysList.get(0).country);
        }
        // The map arrives asynchronously. If the data loads first, that load skips the camera move
        // and the markers.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });

        // Starts the permission and location checks that end in displayWifiList.
        onCheckLocation();

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Only the two resting states matter. Dragging and settling leave the list
                // unchanged.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        // The flag passed to the adapter matches whether the sheet is expanded;
                        // initHotspot passes the same flag. Collapsing also scrolls back to the
                        // first row, but only when the list has items.
                        hotspotAdapter.refresh(false);
                        if (hotspotAdapter.getItemCount() > 0) {
                            hotspotList.scrollToPosition(0);
                        }
                        break;
                    }
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        hotspotAdapter.refresh(true);
                        break;
                    }
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        hotspot_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header acts as a toggle. Expanded goes to collapsed, and every other state,
                // including one still moving, goes to expanded.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return view;
    }

    /**
     * The dialog cannot be cancelled, and its only button reruns onLoad. The dialog stays open
     * until onLoad reaches the branch where both permission and location are available.
     */
    private void showLocationAlert() {
        locationAlertDialog = new Dialog(getActivity(), R.style.CustomDialog);
        locationAlertDialog.setContentView(R.layout.allow_location_alert);
        ColorDrawable dialogColor = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        locationAlertDialog.getWindow().setBackgroundDrawable(dialogColor);
        locationAlertDialog.setCancelable(false);
        Button enableButton = (Button) locationAlertDialog.findViewById(R.id.button_enable);
        enableButton.setOnClickListener(view -> onLoad());
        locationAlertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both location permissions have to be held to continue. Any other outcome, including
        // an empty result after a cancelled request, shows the deny alert pointing to app settings.
        if (requestCode == PERMISSION_ALL && grantResults.length > 0 && hasPermissions(getActivity(), PERMISSIONS)) {

            onLoad();

        } else {

            showLocationDenyAlert(true);

        }
    }

    /**
     * Returns false at the first permission that is not granted. Below API 23, or with a null
     * context or array, it returns true without checking. Runtime permissions do not exist below
     * API 23.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * From KitKat on, the location mode setting is read. If the setting is missing, the mode stays
     * OFF and location counts as disabled. Older releases count location as on when the
     * allowed-providers string is not empty.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Checks without prompting. When both conditions hold it goes straight to displayWifiList.
     * Otherwise it shows the alert, whose button leads to onLoad, and onLoad decides what to
     * request.
     */
    private void onCheckLocation() {

        try {

            if (!hasPermissions(getActivity(), PERMISSIONS)) {

                showLocationAlert();

            } else if (!isLocationEnabled(getActivity())) {

                showLocationAlert();

            } else {

                displayWifiList();
            }

        } catch (Exception e) {

            Log.e("OM.DSRegistrationHelper", "Error while Activate the IPass" + e.toString());
        }
    }


    /**
     * Resolves the first unmet condition. Missing permission opens the app details screen in
     * airplane mode; otherwise it raises the runtime request. Disabled location opens the location
     * settings screen in airplane mode; otherwise it shows the Play services resolution dialog.
     * With both in place, it dismisses the alert and loads the list.
     */
    private void onLoad() {

        try {

            if (!hasPermissions(getActivity(), PERMISSIONS)) {

                if (UserInterface.isAirplaneModeOn(getActivity())) {
                    Intent appSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettings.addCategory(Intent.CATEGORY_DEFAULT);
                    appSettings.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    appSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivityForResult(appSettings, 500);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(PERMISSIONS, PERMISSION_ALL);
                    }
                }
            } else if (!isLocationEnabled(getActivity())) {

                if (UserInterface.isAirplaneModeOn(getActivity())) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 500);
                } else {
                    displayLocationSettingsRequest(getActivity());
                }

            } else {
                if (locationAlertDialog != null && locationAlertDialog.isShowing()) {
                    locationAlertDialog.dismiss();
                }
                displayWifiList();
            }

        } catch (Exception e) {

            Log.e("OM.DSRegistrationHelper", "Error while Activate the IPass" + e.toString());
        }
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy request. setAlwaysShow
     * makes the resolution dialog appear even when the user has refused it before. On SUCCESS it
     * only logs, so loading waits for the next onLoad.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // These values only describe the settings check: 10000 ms, with a fastest rate of 10000 /
        // 2 = 5000 ms. The actual updates use mLocationRequest from displayWifiList.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(10000 / 2);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(result1 -> {
            final Status status = result1.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.i("HOMElocation", "All location settings are satisfied.");
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                    Log.i("HOMElocation", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                    try {
                        // The resolution is started from the activity, so its result reaches the
                        // activity rather than this fragment. onActivityResultValue handles it
                        // under the same code 53.
                        status.startResolutionForResult(getActivity(), 53);
                    } catch (IntentSender.SendIntentException e) {
                        Log.i("HOMElocation", "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.i("HOMElocation", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                    break;
            }
        });
    }

    /**
     * Takes the outcome of the resolution dialog. On agreement it reruns onLoad, which now finds
     * location enabled and loads the list. On refusal it shows the deny alert that points to the
     * location settings. Other request codes and results are ignored.
     */
    public void onActivityResultValue(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 53:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Log.i("OM.DSRegistrationHelper", "User agreed to make required location settings changes.");
                        onLoad();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i("OM.DSRegistrationHelper", "User chose not to make required location settings changes.");
                        showLocationDenyAlert(false);
                        break;
                }
                break;
        }
    }

    /**
     * A local dialog that shadows the field, so onLoad cannot dismiss it; it closes itself when
     * tapped. If isAppLocaion is true it opens the app details screen, for a refused permission.
     * If false it opens the system location settings. Both use request code 110.
     */
    private void showLocationDenyAlert(boolean isAppLocaion) {
        Dialog locationAlertDialog;
        locationAlertDialog = new Dialog(getActivity(), R.style.CustomDialog);
        locationAlertDialog.setContentView(R.layout.location_deny_alert);
        ColorDrawable dialogColor = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        locationAlertDialog.getWindow().setBackgroundDrawable(dialogColor);
        locationAlertDialog.setCancelable(false);
        Button enableButton = (Button) locationAlertDialog.findViewById(R.id.button_enable);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationAlertDialog.dismiss();

                if (!isAppLocaion) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 110);
                } else {

                    Intent appSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettings.addCategory(Intent.CATEGORY_DEFAULT);
                    appSettings.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    appSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    startActivityForResult(appSettings, 110);
                }
            }
        });
        locationAlertDialog.show();
    }

    /**
     * Prefers the live fix. Otherwise it rebuilds a location from the coordinates stored by
     * mLocationCallback. If those strings cannot be parsed, the exception is caught and null is
     * returned.
     */
    public Location getLocationFromGPSorDB() {
        try {
            if (location != null) {
                return location;
            } else {

                String cgpsLat = UserInterface.getLocalDataValue(getActivity(), "last_current_latitude");
                String cgpsLog = UserInterface.getLocalDataValue(getActivity(), "last_current_longitude");

                Location lastLocation = new Location("");
                lastLocation.setLatitude(Double.parseDouble(cgpsLat));
                lastLocation.setLongitude(Double.parseDouble(cgpsLog));

                return lastLocation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void displayWifiList() {
        // Checks both permissions again directly. If either one is missing, the method does
        // nothing at all, not even showing the progress dialog.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            showLocationProgress("Looking for hotspots...", getActivity());
            // The null check keeps updates from being registered twice when this runs again from
            // onLoad after onCheckLocation.
            if (mFusedLocationClient == null) {
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                mLocationRequest = new LocationRequest();
                // An interval of 0 asks for fixes as often as they are available. The 10 m
                // smallest displacement suppresses fixes until the device has moved at least that
                // far. Callbacks arrive on the calling thread's looper, which is the main thread
                // for the calls made in this class.
                mLocationRequest.setInterval(0);
                mLocationRequest.setFastestInterval(0);
                mLocationRequest.setSmallestDisplacement(10);
                mLocationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            }
            // Loads right away with the best known location instead of waiting for a fix. With a
            // stored location, the list loads here and loads again on the first live fix. With
            // none, the progress dialog stays up until that fix arrives.
            location = getLocationFromGPSorDB();
            onLoadData();
        }
    }

    /**
     * Centres the map on the city's coordinates, not on the user. The progress dialog is hidden
     * even when the city row is missing. While location is null, the dialog stays open.
     */
    public void onLoadData() {
        if(location != null){
            List<MelrerenLSCity> melrerenCitysList = mDao1.getExploreLSCity(id_2);
            if (melrerenCitysList.size() > 0) {
                mapLoad(melrerenCitysList.get(0).latitude, melrerenCitysList.get(0).longitude, id_2);
            }
            hideLocationProgress();
        }
    }

    public void showLocationProgress(String msg, Context context) {
        try {
            // A new dialog is created only when none is showing, so a second call with a different
            // message keeps the first dialog and its text.
            if (context != null && !isShowing()) {
                progressDialog = new Dialog(context, R.style.CustomDialog);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                ColorDrawable dialogColor = new ColorDrawable(android.graphics.Color.TRANSPARENT);
                progressDialog.getWindow().setBackgroundDrawable(dialogColor);
                progressDialog.setCancelable(true);
                TextView loadingMsg = (TextView) progressDialog.findViewById(R.id.msg);
                loadingMsg.setText(msg);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        boolean status = false;
        if (progressDialog != null) status = progressDialog.isShowing();
        return status;
    }

    public void hideLocationProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Zoom level 14 is street scale around the city centre. The camera is only moved once
     * onMapReady has run; the hotspot lists load either way.
     */
    public void mapLoad(Double lat, Double lon, int id) {
        // Runs on the UI thread, including the hotspot query. If getNetworks throws, the exception
        // is logged and the previous list and markers stay as they were.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 14);
                if (map != null) map.animateCamera(camera);
                List<MelrerenLSHotspot> melrerenCityListLSHotspot = database.iPassLocationDataInterface().getExploreLSHotspot(id);
                if (smcConnMgr != null) {
                    try {
                        Log.d("UpdateWifiParams", "SMC Initialized");
                        availableListLoad(smcConnMgr.getNetworks(), melrerenCityListLSHotspot);
                    } catch (SMCException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void availableListLoad(SMCNetworkList smcNetworkList, List<MelrerenLSHotspot> melrerenCityListLSHotspot) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is recomputed unless SolleVel.isActivated() is true, so the sheet
                    // keeps whatever it showed before.
                    if (SolleVel.isActivated()) {

                        List<MelrerenLSHotspot> inRangeNetworkList = new ArrayList<>();
                        wifiRangeApiList = new ArrayList<>();
                        List<MelrerenLSHotspot> mergedList = new ArrayList<>();
                        // SSIDs considered visible: the active Wi-Fi network first, then each
                        // scanned network. An SSID can appear twice if it is both active and
                        // scanned.
                        ArrayList<String> ssidList = new ArrayList<String>();

                        ArrayList<SMCWiFiNetwork> networkList = smcNetworkList.getNetworkList();
                        SMCNetwork activeNetwork = smcConnMgr.getConnectionState().getActiveNetwork();
                        // Returning here leaves wifiRangeApiList freshly emptied and updates
                        // neither the adapter nor the map.
                        if (location == null) return;
                        if (activeNetwork instanceof SMCWiFiNetwork) {
                            SMCWiFiNetwork cNetwork = (SMCWiFiNetwork) activeNetwork;
                            ssidList.add(cNetwork.getSsid());
                        }
                        for (SMCWiFiNetwork network : networkList) {
                            ssidList.add(network.getSsid());
                        }

                        for (MelrerenLSHotspot wifiLocation : melrerenCityListLSHotspot) {
                            Location wifiRangeLocation = new Location("");
                            wifiRangeLocation.setLatitude(wifiLocation.latitude);
                            wifiRangeLocation.setLongitude(wifiLocation.longitude);
                            // distanceTo gives metres. For example, a hotspot 25 m away is tagged
                            // 1 and goes in range, while one 120 m away is tagged 2 and goes to
                            // the other list.
                            if (location.distanceTo(wifiRangeLocation) <= 40) {
                                wifiLocation.setZomGid(1);
                                inRangeNetworkList.add(wifiLocation);
                            } else {
                                wifiLocation.setZomGid(2);
                                wifiRangeApiList.add(wifiLocation);
                            }
                        }

                        // In-range entries come first, so the SSID pass below checks them first.
                        mergedList.addAll(inRangeNetworkList);
                        mergedList.addAll(wifiRangeApiList);

                        // When the Wi-Fi state reported by the connection manager is enabled, the
                        // distance split is discarded and the merged list is re-partitioned by
                        // whether the hotspot's SSID was actually seen in the scan or is the
                        // active network. The zom tags set above are left as they were, so a tag
                        // can disagree with the list an entry ends up in.
                        if (smcConnMgr.getWiFiState() == WifiManager.WIFI_STATE_ENABLED) {
                            inRangeNetworkList = new ArrayList<>();
                            wifiRangeApiList = new ArrayList<>();
                            for (MelrerenLSHotspot loopValue : mergedList) {
                                if (ssidList.contains(loopValue.ssid)) {
                                    inRangeNetworkList.add(loopValue);
                                    // Each matched SSID is removed, so it can claim only one
                                    // stored hotspot. With two stored "Lobby" entries and one
                                    // "Lobby" in ssidList, the first goes in range and the second
                                    // does not. If "Lobby" was both active and scanned, both
                                    // entries go in range.
                                    ssidList.remove(loopValue.ssid);
                                } else {
                                    wifiRangeApiList.add(loopValue);
                                }
                            }
                        }
                        // With both lists empty, the adapter and the count text keep their
                        // previous contents. addMapLocation still runs and clears the old markers.
                        if (inRangeNetworkList.size() > 0 || wifiRangeApiList.size() > 0) {
                            initHotspot(inRangeNetworkList.size(), wifiRangeApiList.size(), inRangeNetworkList, wifiRangeApiList);
                        }
                        addMapLocation(inRangeNetworkList, wifiRangeApiList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the session before leaving, so the offline-connect flag is set even if the activity
     * is already gone.
     */
    public void dismissScreen() {
        startSession();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
    public void unableToConnect() {
        // Requires needOfflineConnectWifi to be set, which happens in showWifiAlert or through the
        // start button of the VPN dialog.
        UserInterface.showOKAlert(getActivity(), "Unable to join the network " + "\"" + needOfflineConnectWifi.ssid + "\"", false, null);
    }


    OfflineHotspotDirectionListener searchHotspotConnectListener = new OfflineHotspotDirectionListener() {
        @Override
        public void directionForHotspot(MelrerenLSHotspot melrerenLSHotspot) {
            try {
                int CVState = smcConnMgr.getWiFiState();
                // With airplane mode on and Wi-Fi not enabled, the user is sent to Wi-Fi settings
                // instead of connecting. The connect flow runs only when no VPN monitor exists or
                // its state is not CONNECTED; a monitor whose service is null does nothing.
                if (UserInterface.isAirplaneModeOn(getActivity()) && CVState != WifiManager.WIFI_STATE_ENABLED) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                } else {
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null) {
                        if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null) {
                            if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null) {
                                if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != VpnStateService.State.CONNECTED) {
                                    showWifiAlert(melrerenLSHotspot);
                                }
                            } else {
                                showWifiAlert(melrerenLSHotspot);
                            }
                        }
                    } else {
                        showWifiAlert(melrerenLSHotspot);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * VpnService.prepare returns an Intent while VPN consent is still needed and null once it is
     * granted. If consent is missing or notifications are off, the consent dialog is shown. With
     * both in place, the hotspot is stored and the non-cancellable connect dialog opens as a child
     * fragment. Without a connection manager nothing happens.
     */
    public void showWifiAlert(MelrerenLSHotspot melrerenLSHotspot) {
        if (smcConnMgr != null) {
            Intent intent = VpnService.prepare(getActivity());
            if (intent != null || !NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                showVPNInstall(melrerenLSHotspot);
            } else {
                needOfflineConnectWifi = melrerenLSHotspot;
                OfflineConnectToWifi c = OfflineConnectToWifi.getInstance();
                c.setCancelable(false);
                c.show(getChildFragmentManager(), null);
            }
        }
    }

    /**
     * The dialog is bound into the fields before vpnInstallDialogInvalidate runs, and refreshed
     * before show so it opens with the current state. The start button repeats the direct path of
     * showWifiAlert.
     */
    public void showVPNInstall(MelrerenLSHotspot melrerenLSHotspot) {
        vpnInstallDialog = new Dialog(getActivity(), R.style.CustomDialog);
        vpnInstallDialog.setContentView(R.layout.vpn_notification_activate_alert);
        ColorDrawable dialogColor = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        vpnInstallDialog.getWindow().setBackgroundDrawable(dialogColor);
        vpnInstallDialog.setCancelable(false);
        vpn_header = vpnInstallDialog.findViewById(R.id.vpn_header);
        vpn_msg = vpnInstallDialog.findViewById(R.id.vpn_msg);
        notification_header = vpnInstallDialog.findViewById(R.id.notification_header);
        notification_msg = vpnInstallDialog.findViewById(R.id.notification_msg);
        start_session = vpnInstallDialog.findViewById(R.id.start_session);
        vpn_img = vpnInstallDialog.findViewById(R.id.vpn_img);
        notification_img = vpnInstallDialog.findViewById(R.id.notification_img);
        iv_close = vpnInstallDialog.findViewById(R.id.iv_close);
        vpn_lay = vpnInstallDialog.findViewById(R.id.vpn_lay);
        notification_lay = vpnInstallDialog.findViewById(R.id.notification_lay);
        start_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpnInstallDialog.dismiss();
                needOfflineConnectWifi = melrerenLSHotspot;
                OfflineConnectToWifi c = OfflineConnectToWifi.getInstance();
                c.setCancelable(false);
                c.show(getChildFragmentManager(), null);
            }
        });
        vpnInstallDialogInvalidate();
        vpnInstallDialog.show();
    }

    /**
     * Rebuilds both rows from a fresh check. Each row shows a white tick once its permission
     * exists, and the start button is enabled only when both rows are ticked. For example, VPN
     * consent granted with notifications off leaves the button disabled.
     */
    public void vpnInstallDialogInvalidate() {
        final Intent serviceIntent = VpnService.prepare(getActivity());
        boolean shouldForceActivation = false;
        boolean shouldForceActivation1 = false;
        if (serviceIntent != null) {
            shouldForceActivation = false;
            vpn_header.setText(getResources().getString(R.string.vpn_header));
            vpn_header.setTextColor(getResources().getColor(R.color.header_color));
            vpn_msg.setTextColor(getResources().getColor(R.color.header_color));
            vpn_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_off));
            vpn_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg));
        } else {
            shouldForceActivation = true;
            vpn_header.setText(getResources().getString(R.string.vpn_header_allowed));
            vpn_header.setTextColor(getResources().getColor(R.color.white));
            vpn_msg.setTextColor(getResources().getColor(R.color.white));
            vpn_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white));
            vpn_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg));
        }
        if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
            shouldForceActivation1 = true;
            notification_header.setText(getResources().getString(R.string.notification_header_allowed));
            notification_header.setTextColor(getResources().getColor(R.color.white));
            notification_msg.setTextColor(getResources().getColor(R.color.white));
            notification_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white));
            notification_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg));
        } else {
            shouldForceActivation1 = false;
            notification_header.setText(getResources().getString(R.string.notification_header));
            notification_header.setTextColor(getResources().getColor(R.color.header_color));
            notification_msg.setTextColor(getResources().getColor(R.color.header_color));
            notification_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification_black));
            notification_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg));
        }
        if (shouldForceActivation && shouldForceActivation1) {
            start_session.setEnabled(true);
        } else {
            start_session.setEnabled(false);
        }
        // Closing only dismisses the dialog. needOfflineConnectWifi is not changed.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpnInstallDialog.dismiss();
            }
        });
        vpn_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // serviceIntent is the one captured at the last refresh. onResume refreshes again
                // after the user returns, so a tap uses a current value.
                if (serviceIntent != null) {
                    UserInterface.addMixPanelProperty(getActivity(), "Home", "Clicked on", "Install VPN Profile");
                    startActivityForResult(serviceIntent, 0);
                } else {
                    // With consent already present, this reports a successful result directly,
                    // using the same request code 0 as the real consent flow.
                    onActivityResult(0, Activity.RESULT_OK, null);
                }
            }
        });
        notification_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once notifications are enabled, tapping this row does nothing. From Android O
                // the documented package extra is used. From Lollipop up to O the "app_package"
                // and "app_uid" extras are used. Older releases open the app details screen.
                if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", getActivity().getPackageName());
                        intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                    } else {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    }
                    UserInterface.addMixPanelProperty(getActivity(), "Home", "Clicked on", "Allow Push Notifications");
                    // Uses the same request code 0 as the VPN consent request.
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * Opens a maps directions URL from the current location to the hotspot, with saddr set to the
     * user's latitude and longitude and daddr set to the hotspot's. With no known location, a tap
     * does nothing.
     */
    OfflineHotspotDirectionListener searchHotspotDirectionListener = new OfflineHotspotDirectionListener() {
        @Override
        public void directionForHotspot(MelrerenLSHotspot melrerenLSHotspot) {
            if (location != null) {
                Intent go = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + melrerenLSHotspot.latitude + "," + melrerenLSHotspot.longitude));
                startActivity(go);
            }
        }
    };

    private void addMapLocation(List<MelrerenLSHotspot> inRangeNetworkList, List<MelrerenLSHotspot> wifiRangeApiList) {
        if (map == null) {
            return;
        }
        // Clears everything the map has drawn, so markers from an earlier split do not remain.
        map.clear();
        if (location != null) {
            // Returns only when neither location permission is granted, and in that case no
            // markers are drawn at all. Holding one permission is enough to enable the my-location
            // layer.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            map.setMyLocationEnabled(true);
        }
        // Both groups use the same pin icon. Each marker has its own try block, so a bad entry
        // does not stop the remaining markers.
        for (MelrerenLSHotspot wifiLocation : inRangeNetworkList) {
            try {
                LatLng latLng = new LatLng(wifiLocation.latitude, wifiLocation.longitude);
                map.addMarker(new MarkerOptions().position(latLng).title(wifiLocation.ssid).snippet(wifiLocation.siteAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (MelrerenLSHotspot wifiLocation : wifiRangeApiList) {
            try {
                LatLng latLng = new LatLng(wifiLocation.latitude, wifiLocation.longitude);
                map.addMarker(new MarkerOptions().position(latLng).title(wifiLocation.ssid).snippet(wifiLocation.siteAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initHotspot(int inRangeCount, int nonRangeCount, List<MelrerenLSHotspot> inRangeApiData, List<MelrerenLSHotspot> nonRangeApiData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter gets the same location used for the split. The refresh flag follows
                // the sheet state, just as the bottom-sheet callback does.
                hotspotAdapter.addAllItems(inRangeApiData, nonRangeApiData);
                hotspotAdapter.setLocation(location);
                hotspotAdapter.refresh((sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED));
                // The header prefers the in-range count. For example, in-range 0 with 1 other
                // gives "Nearest Hotspot", in-range 0 with 5 gives "5 HOTSPOTS IN THIS AREA", and
                // in-range 3 gives "3 Hotspots In Range".
                if (inRangeCount == 0) {
                    if (nonRangeCount == 1) {
                        hotspotCount.setText("Nearest Hotspot");
                    } else if (nonRangeCount > 1) {
                        hotspotCount.setText(nonRangeCount + " HOTSPOTS IN THIS AREA");
                    } else {
                        hotspotCount.setText("No Hotspot");
                    }
                } else {
                    if (inRangeCount == 1) {
                        hotspotCount.setText(inRangeCount + " Hotspot In Range");
                    } else {
                        hotspotCount.setText(inRangeCount + " Hotspots In Range");
                    }
                }
            }
        });
    }

    /**
     * No-op implementations of the GoogleApiClient callback interfaces. The client built in
     * displayLocationSettingsRequest is not registered with this fragment.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
