/*
 * Shows the hotspots the server holds for this device and lets the user add a Wi-Fi or personal
 * hotspot, delete one, or switch a personal hotspot on or off. On creation the view starts
 * hotspotsItems(), which fetches the list, fills the CreatedHotspot adapter and recomputes
 * isPersonalHotspot, the flag that decides which add dialog addNewHotspot() opens. An add goes
 * from a dialog through onLoad(), which asks for permission and location settings in turn, to
 * hotspotCreate() or personalHotspotCreate(); these get a location, polling through
 * fetchLocation() when none is ready, POST it, and open a details screen. The choice of type is
 * held in isWifiClicked between the dialog, onLoad() and the polling. Adapter rows report back
 * through the three listener fields, which open details, ask to delete, or toggle a personal
 * hotspot.
 */
package co.quadano.sdk.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.CreatedHotspot;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.ui.HotspotEditActivity;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GPSTracker;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.HotspotEnableClickListener;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.LocationPermissionListener;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.utils.WifiDetailsListener;
import co.quadano.sdk.utils.deleteListener;
import co.quadano.sdk.vpn.HomeVpn;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.fendatro.smartconnect.SolleVel;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotsList extends Fragment implements LocationListener {

    /**
     * Points at the most recently created instance, since onCreateView assigns it on every call,
     * so other classes can reach the live fragment through the class.
     */
    public static HotspotsList hotspotsList;
    /**
     * Another screen sets this to true; the next onResume clears it and reloads the list once, so
     * a single request causes a single reload.
     */
    public static Boolean isReload = false;
    /**
     * Kept across view recreation so the null check in onCreateView can read the arguments and
     * send the notification analytics only on first creation, while the layout itself is inflated
     * again every time.
     */
    View view;

    RecyclerView recyclerView;
    LinearLayout no_data;
    TextView total_earned_credits;
    ImageView iv_back, iv_edit, iv_add;
    RelativeLayout locationAlertBanner;
    TextView allowLocation;

    CreatedHotspot createdHotspot;
    /**
     * Request code for the permission prompt raised by onLoad(); a grant under this code makes
     * onRequestPermissionsResult run onLoad() again so the add flow continues.
     */
    public static int PERMISSION_ALL = 23;
    /**
     * Request code for the prompt raised from the location banner via onLoadPermission(); a grant
     * under this code is logged and then leads back into onLoadPermission() to check the device
     * location setting, without creating anything.
     */
    public static int PERMISSION_ALL_1 = 300;
    /**
     * hasPermissions() needs every entry granted, so both coarse and fine location must be allowed
     * before the add flow moves past the permission step.
     */
    public static String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    String TAG = "HotspotsList";
    /**
     * Number of one-second polls fetchLocation() has made; each create method resets it to 0
     * before it starts a new polling run.
     */
    int fetchingCount = 0;

    private ShimmerFrameLayout mShimmerViewContainer;
    Button add_hotspot;

    RelativeLayout notificationAlertBanner;
    TextView allowNotification;
    /**
     * Last count of available hotspots sent to analytics. Starting at -1 makes the first
     * successful load always send, since a real count is never below 0.
     */
    int lastAvailableCount = -1;

    /**
     * Replaced by a new list on every successful load; the adapter receives the contents through
     * addAllItems.
     */
    ArrayList<HotspotDataDetails> dataDetails = new ArrayList<>();

    /**
     * True when the user picked Wi-Fi and false for a personal hotspot. The add dialogs set it,
     * and onLoad() and fetchLocation() read it to pick hotspotCreate() or personalHotspotCreate().
     */
    boolean isWifiClicked = false;
    /**
     * Recomputed on each successful load as "any listed hotspot is personal". When true,
     * addNewHotspot() offers only the Wi-Fi confirmation; otherwise it offers the choice. It
     * starts true, so before the first load completes an add through the add_hotspot button shows
     * the Wi-Fi confirmation.
     */
    boolean isPersonalHotspot = true;
    /**
     * SSID passed in the "ssidName" argument. A list load scrolls to and highlights the matching
     * row, and opening that row's details clears it so later reloads stop highlighting it.
     */
    String notificationSSID;
    /**
     * Token read from default preferences under Constants.DESKTOP_AUTH_TOKEN. When it is non-null
     * the add and edit icons are hidden and the empty-list placeholder is never shown.
     */
    String desktop_id = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives activity results from the hosting code. Only request code 51, the one
     * displayLocationSettingsRequest() passes to the resolution dialog, is handled: OK re-runs
     * onLoad() so the pending add continues, and cancel shows a warning. Other codes, such as 900
     * and 500 used elsewhere in this class, are ignored here.
     */
    public void onActivityResultValue(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 51:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        onLoad();
                        break;
                    case Activity.RESULT_CANCELED:
                        UserInterface.showOKTitleAlert(getActivity(), "Warning", "Can't get the hotspot Location, need to be enable device location.", false, null);
                        break;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Runs on every resume because the user may have changed permissions or location
            // settings in system screens while the fragment was paused; this keeps the location
            // banner current.
            checkPermissions();

            // Cleared before reloading so one request triggers one reload even if onResume runs
            // again soon after.
            if (isReload) {
                isReload = false;
                hotspotsItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sends one analytics event recording whether app notifications are currently enabled. Any
     * failure, for instance with no attached activity, is printed and ignored so it never blocks
     * view creation.
     */
    private void allowNotificationSegment() {
        try {
            Properties props = new Properties();
            Properties eventPropertiesJson = new Properties();
            eventPropertiesJson.put("Build Type", "production");
            eventPropertiesJson.put("Version", ShareGApplication.getVersion());
            eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
            if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                eventPropertiesJson.put("notifications_allowed", "yes");
            } else {
                eventPropertiesJson.put("notifications_allowed", "no");
            }
            props.put("Event Properties", eventPropertiesJson);
            props.put("Event Description", "Push Notifications Permission");
            props.put("Screen Name", "Push Notification Permission");
            UserInterface.addSegmentSceenProperties("Allow Push Notifications", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // True only on first creation, because view keeps the previous layout after that.
        if (view == null) {
            try {
                // getArguments() can be null when the fragment was added without a bundle; the
                // NullPointerException is caught and notificationSSID stays null, so no row gets
                // highlighted.
                if (getArguments().getString("ssidName") != null) {
                    notificationSSID = getArguments().getString("ssidName");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            allowNotificationSegment();
        }

        // Inflated on every call, so all view fields below are rebound to the new layout and
        // listeners are attached again.
        view = inflater.inflate(R.layout.create_hotspot_list, container, false);

        iv_add = view.findViewById(R.id.iv_add);
        iv_back = view.findViewById(R.id.iv_back);
        total_earned_credits = view.findViewById(R.id.total_earned_credits);
        iv_edit = view.findViewById(R.id.iv_edit);
        recyclerView = view.findViewById(R.id.recycler_view);
        no_data = view.findViewById(R.id.no_data);
        add_hotspot = view.findViewById(R.id.add_hotspot);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        notificationAlertBanner = view.findViewById(R.id.notification_alert_banner);
        allowNotification = view.findViewById(R.id.allow_notification);

        locationAlertBanner = view.findViewById(R.id.location_alert_banner);
        allowLocation = view.findViewById(R.id.allow_location_permission);

        // Updated on each view creation so the static field tracks the instance whose views are
        // current.
        hotspotsList = this;

        // Starts the list request before the adapter is built below. The success callback calls
        // createdHotspot.addAllItems, so it must not run before the adapter assignment further
        // down in this method.
        hotspotsItems();

        // The add icon stays disabled until a list load succeeds. This matters because
        // isPersonalHotspot, which decides the add dialog, is only correct after that load.
        iv_add.setClickable(false);
        iv_add.setEnabled(false);

        iv_add.setOnClickListener((View v) -> addNewHotspot());

        add_hotspot.setOnClickListener((View v) -> addNewHotspot());

        iv_back.setOnClickListener((View v) -> getActivity().onBackPressed());

        iv_edit.setOnClickListener((View v) -> onEdit());

        recyclerView.setHasFixedSize(true);

        // The adapter gets the shared dataDetails list and the three listener fields. Those fields
        // are instance initialisers, so they are already non-null when this constructor runs.
        createdHotspot = new CreatedHotspot(dataDetails, getActivity(), deleteListener, wifiDetailsListener, hotspotEnableClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
        recyclerView.setAdapter(createdHotspot);

        // The earned-credits label is shown only for a positive total; the value is rounded to two
        // decimals before being formatted.
        if (ShareGApplication.getEarnedCredits() > 0.0) {
            total_earned_credits.setVisibility(View.VISIBLE);
            total_earned_credits.setText(UserInterface.roundWithComma(UserInterface.round(ShareGApplication.getEarnedCredits(), 2)) + " Credits Earned");
        } else {
            total_earned_credits.setVisibility(View.GONE);
        }


        // Lets the application notify this fragment when location permission changes; the listener
        // only calls checkPermissions() to refresh the banner.
        ShareGApplication.setLocationPermissionListener(locationPermissionListener);

        try {
            // Yields null when no token was ever stored, which keeps the add and edit icons
            // visible.
            desktop_id = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(Constants.DESKTOP_AUTH_TOKEN, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (desktop_id != null) {
                iv_add.setVisibility(View.INVISIBLE);
                iv_edit.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Does nothing when notifications are already on; otherwise it opens this app's
        // notification settings screen.
        allowNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                        Intent intent = new Intent();
                        // API 26 and above read the package under
                        // "android.provider.extra.APP_PACKAGE". API 21 to 25 take "app_package"
                        // and "app_uid". Anything older falls back to the app details screen.
                        // Request code 900 is not handled by onActivityResultValue, so returning
                        // from settings triggers nothing here; the next onResume still refreshes
                        // the location banner.
                        if (Build.VERSION.SDK_INT > 25) {
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
                        } else if (Build.VERSION.SDK_INT >= 21) {
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("app_package", getActivity().getPackageName());
                            intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                        } else {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        }
                        startActivityForResult(intent, 900);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The banner button runs only the permission and location checks, never a hotspot
        // creation.
        allowLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onLoadPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Resolves the first unmet location requirement and then stops. With permission missing,
     * airplane mode sends the user to the app details screen, and otherwise the runtime prompt is
     * shown with PERMISSION_ALL_1. With permission granted but location off, airplane mode opens
     * the system location settings, and otherwise a settings-change dialog is requested. When both
     * are satisfied it does nothing.
     */
    public void onLoadPermission() {
        try {
            if (!hasPermissions(getActivity(), PERMISSIONS)) {
                if (UserInterface.isAirplaneModeOn(getActivity())) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivityForResult(intent, 500);
                } else if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(PERMISSIONS, PERMISSION_ALL_1);
                }
            } else if (!isLocationEnabled(SolleVel.getApplicationContext())) {
                if (UserInterface.isAirplaneModeOn(getActivity())) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 500);
                } else {
                    displayLocationSettingsRequest(getActivity());
                }
            }
        } catch (Exception e) {
            // Any failure, for example with no attached activity, is only logged, so a tap on the
            // banner never crashes the screen.
            Log.e(TAG, "Error while Activate the IPass" + e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] only reflects the first permission in PERMISSIONS (coarse location); an
        // empty array, as after a cancelled request, falls through to the warning.
        if (requestCode == PERMISSION_ALL && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The prompt came from onLoad(), so running onLoad() again moves on to the
            // location-setting check and then to creation.
            onLoad();
        } else if (requestCode == PERMISSION_ALL_1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The prompt came from the banner: the grant is logged, then onLoadPermission() runs
            // again to deal with a disabled location setting.
            try {
                Properties props = new Properties();
                Properties eventPropertiesJson = new Properties();
                eventPropertiesJson.put("Build Type", "production");
                eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                props.put("Event Properties", eventPropertiesJson);
                props.put("Event Description", "Location Permission Allowed");
                props.put("Screen Name", "Home Landing Screen");
                UserInterface.addSegmentSceenProperties("Location Permission Allowed", props);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onLoadPermission();
        } else {
            // Also reached for any request code other than the two above, so an unrelated
            // permission result delivered here shows this warning too.
            UserInterface.showOKTitleAlert(getActivity(), "Warning", "Can't get the hotspot Location, need to be allow for app location access.", false, null);
        }
    }

    /**
     * Shows the banner when either location permission is missing or the device location setting
     * is off, and hides it only when both are satisfied. Errors are logged so a resume or a
     * permission callback cannot crash the fragment.
     */
    public void checkPermissions() {
        try {
            if (!hasPermissions(getActivity(), PERMISSIONS)) {
                locationAlertBanner.setVisibility(View.VISIBLE);
            } else if (!isLocationEnabled(SolleVel.getApplicationContext())) {
                locationAlertBanner.setVisibility(View.VISIBLE);
            } else {
                locationAlertBanner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    /**
     * Logs the add tap, then picks the dialog from isPersonalHotspot as computed by the last list
     * load.
     */
    private void addNewHotspot() {
        try {

            Properties props = new Properties();
            Properties eventPropertiesJson = new Properties();
            eventPropertiesJson.put("Build Type", "production");
            eventPropertiesJson.put("Version", ShareGApplication.getVersion());
            eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
            props.put("Event Properties", eventPropertiesJson);
            props.put("Event Description", "Add hotspot");
            props.put("Screen Name", "My Networks Screen");
            UserInterface.addSegmentSceenProperties("Add Network", props);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An existing personal hotspot leaves only Wi-Fi to add, so the plain confirmation is
        // used; otherwise the user picks Wi-Fi or personal.
        if (isPersonalHotspot) {
            createCfm();
        } else {
            createPersonalCfm();
        }
    }


    /**
     * Opens the edit screen; when it should reload this list on return it must set isReload,
     * because onResume only refetches when that flag is true.
     */
    private void onEdit() {
        startActivity(new Intent(getActivity(), HotspotEditActivity.class));
    }


    /**
     * Each failing gate asks the user and returns without creating anything. The answers come back
     * through onRequestPermissionsResult with PERMISSION_ALL and onActivityResultValue with code
     * 51, both of which call onLoad() again, so the flow resumes from the top. Only when both
     * gates pass does isWifiClicked pick the create method.
     */
    public void onLoad() {
        if (!hasPermissions(getActivity(), PERMISSIONS)) {
            requestPermissions(PERMISSIONS, PERMISSION_ALL);
        } else if (!isLocationEnabled(getActivity())) {
            displayLocationSettingsRequest(getActivity());
        } else {

            if (isWifiClicked) {
                hotspotCreate();
            } else {
                personalHotspotCreate();
            }
        }
    }


    /**
     * Checks the device location settings against a high-accuracy request with a 10 s interval and
     * a 5 s fastest interval, and setAlwaysShow asks for the dialog to be shown whenever settings
     * are unsatisfied. The answer arrives in the result callback below. On SUCCESS only a log line
     * is written and nothing further is triggered from here.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        // Create the location request
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        // check if the location settings are satisfied
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(result1 -> {
            final Status status = result1.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.i("HOMElocation", "All location settings are satisfied.");
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied, but could be fixed by showing the user a dialog.
                    Log.i("HOMElocation", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                    try {
                        // Ask to turn on location
                        status.startResolutionForResult(getActivity(), 51);
                    } catch (IntentSender.SendIntentException e) {
                        Log.i("HOMElocation", "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Location settings are not satisfied and cannot be fixed, so no dialog is shown.
                    Log.i("HOMElocation", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                    break;
            }
        });
    }

    /**
     * From KitKat on, reads the LOCATION_MODE setting, and a missing setting leaves the default of
     * LOCATION_MODE_OFF, which counts as disabled. A mode such as high accuracy or battery saving
     * returns true. Older releases instead need a non-empty allowed-providers string.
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
     * Returns false at the first permission that is not granted. The loop is skipped, and true is
     * returned, below API 23, for a null context, for a null array, or for an empty array.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Swaps the list for the shimmer placeholder, fetches this device's hotspots with a GET, then
     * rebuilds dataDetails, isPersonalHotspot, the toolbar icon states and the badge and add views
     * held in HomeVpn. Create, toggle and delete all call it on success to redraw from server
     * state.
     */
    private void hotspotsItems() {
        // Returns early when the fragment is detached, since the steps below need an activity and
        // bound views.
        if (getActivity() == null) {
            return;
        }
        no_data.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmer();
        NetworkTask networkTask = new NetworkTask(getContext(), false, NetworkTask.GET);
        networkTask.setCallbackListener((result, error) -> {
            try {
                // Checked again because the response can arrive after the user has left the
                // screen.
                if (getActivity() == null) {
                    return;
                }
                if (result != null && error == null) {
                    int scrollposition = -1;
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    dataDetails = new ArrayList<HotspotDataDetails>();
                    // The same response is parsed twice: Gson fills the model objects, and a raw
                    // JSONArray pass below copies the router "Combos" array onto each model
                    // through setCombos. Both passes rely on the same index order, so element i of
                    // the JSON array is entry i of dataDetails.
                    HotspotDataDetails[] hotspotDataDetails = GsonUtils.getInstance().fromJson(result, HotspotDataDetails[].class);
                    Collections.addAll(dataDetails, hotspotDataDetails);
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        // Reset first so that only hotspots in this response count. For example, a
                        // response with one Wi-Fi entry and one personal entry ends with true,
                        // while an empty response leaves it false.
                        isPersonalHotspot = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // When several entries share the SSID, the last matching index
                                // wins.
                                if (notificationSSID != null && notificationSSID.equals(jsonArray.getJSONObject(i).getString("SSID"))) {
                                    scrollposition = i;
                                }

                                if (jsonArray.getJSONObject(i).getBoolean("personalHotSpot")) {
                                    isPersonalHotspot = true;
                                }

                                // Entries whose manufacturer is the empty string get no combos. A
                                // missing key throws a JSONException that is caught per entry, so
                                // one malformed entry does not stop the others from being
                                // processed.
                                JSONObject routerjsonObject = jsonArray.getJSONObject(i).getJSONObject("Router").getJSONObject("Info");
                                if (!routerjsonObject.getString("manufacturer").equalsIgnoreCase("")) {
                                    JSONArray array = routerjsonObject.getJSONObject("routerInfo").getJSONArray("Combos");
                                    dataDetails.get(i).getRouter().getInfo().getRouterInfo().setCombos(array);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    createdHotspot.addAllItems(dataDetails);

                    // Enabled only after a successful load, which also means isPersonalHotspot is
                    // now current for addNewHotspot().
                    iv_add.setClickable(true);
                    iv_add.setEnabled(true);

                    iv_edit.setClickable(true);
                    iv_edit.setEnabled(true);
                    iv_add.setColorFilter(ContextCompat.getColor(getActivity(), R.color.usage_value), PorterDuff.Mode.MULTIPLY);
                    iv_edit.setColorFilter(ContextCompat.getColor(getActivity(), R.color.usage_value), PorterDuff.Mode.MULTIPLY);

                    // An entry counts as available when it is creator-verified and has been
                    // flagged fewer than 2 times; every other entry raises the HomeVpn badge and
                    // adds to ownedCount. For example, entries of (verified, 0 flags), (verified,
                    // 2 flags) and (unverified, 0 flags) give availableCount 1 and badge text "2".
                    int availableCount = 0;
                    if (dataDetails.size() == 0) {
                        // With no hotspots, HomeVpn shows its add view and hides the badge, and
                        // the edit icon is disabled and greyed because there is nothing to edit.
                        HomeVpn.hotspot_badge.setVisibility(View.GONE);
                        HomeVpn.hotspot_add.setVisibility(View.VISIBLE);
                        if (desktop_id == null) {
                            no_data.setVisibility(View.VISIBLE);
                        }

                        iv_edit.setClickable(false);
                        iv_edit.setEnabled(false);
                        iv_add.setColorFilter(ContextCompat.getColor(getActivity(), R.color.usage_value), PorterDuff.Mode.MULTIPLY);
                        iv_edit.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                    } else {
                        HomeVpn.hotspot_add.setVisibility(View.GONE);
                        HomeVpn.hotspot_badge.setVisibility(View.GONE);
                        no_data.setVisibility(View.GONE);
                        int ownedCount = 0;
                        for (HotspotDataDetails hotspotDataDetails2 : dataDetails) {
                            if (hotspotDataDetails2.getIsCreatorVerify() && hotspotDataDetails2.getFlagedCounts() < 2) {
                                availableCount++;
                            } else {
                                HomeVpn.hotspot_badge.setVisibility(View.VISIBLE);
                                ownedCount++;
                            }

                        }
                        HomeVpn.hotspot_badge.setText(ownedCount + "");

                    }

                    // Sends the analytics event only when the available count changes, so reloads
                    // that leave the count the same send nothing.
                    if (lastAvailableCount != availableCount) {
                        try {
                            lastAvailableCount = availableCount;
                            Properties props = new Properties();
                            Properties eventPropertiesJson = new Properties();
                            eventPropertiesJson.put("Build Type", "production");
                            eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                            eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                            eventPropertiesJson.put("available_networks", availableCount);
                            props.put("Event Properties", eventPropertiesJson);
                            props.put("Event Description", "My Networks Screen Viewed");
                            props.put("Screen Name", "My Networks Screen");
                            UserInterface.addSegmentSceenProperties("My Networks", props);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Highlights the row matching notificationSSID and scrolls to it; -1 means no
                    // match was found.
                    if (scrollposition >= 0) {
                        createdHotspot.focus(scrollposition);
                        recyclerView.scrollToPosition(scrollposition);
                    }
                } else if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                } else {
                    // Any other error shows a snackbar whose retry action runs the whole load
                    // again, guarded by another detached-fragment check.
                    UserInterface.showSnack(error.getResponseMessage(), true, getView(), getActivity().getResources().getString(R.string.retry), v -> {
                        if (getActivity() == null) {
                            return;
                        }
                        hotspotsItems();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Relative endpoint path passed to NetworkTask.
        networkTask.execute(new String[]{"melreRenHotSpot/getMelreRenHotSpotByDevice"});
    }

    private void enablePersonalHotspotCfm(HotspotDataDetails hotspotDataDetails) {
        Dialog enablePersonalHpDialog = new Dialog(getActivity(), R.style.CustomDialog);
        enablePersonalHpDialog.setContentView(R.layout.personal_hotspot_enable);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        enablePersonalHpDialog.getWindow().setBackgroundDrawable(colorDrawable);
        enablePersonalHpDialog.setCancelable(false);

        TextView rightButton = enablePersonalHpDialog.findViewById(R.id.alert_cancel);
        Button alert_yes = enablePersonalHpDialog.findViewById(R.id.alert_yes);
        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enablePersonalHpDialog.dismiss();
                onEnableDisable(hotspotDataDetails);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enablePersonalHpDialog.dismiss();
                createdHotspot.notifyDataSetChanged();
            }
        });
        enablePersonalHpDialog.show();
    }

    /**
     * Confirmation shown the first time a personal hotspot is switched on, when the
     * "first_update_personal_hotspot" preference is not true. Yes stores true, so later enables
     * skip this dialog, and sends the request. Cancel stores false and refreshes the adapter so
     * the toggle is redrawn from the unchanged item state.
     */
    private void enableFirstPersonalHotspotCfm(HotspotDataDetails hotspotDataDetails) {
        Dialog enablePersonalHpDialog = new Dialog(getActivity(), R.style.CustomDialog);
        enablePersonalHpDialog.setContentView(R.layout.personal_hotspot_enable_first);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        enablePersonalHpDialog.getWindow().setBackgroundDrawable(colorDrawable);
        enablePersonalHpDialog.setCancelable(false);

        TextView rightButton = enablePersonalHpDialog.findViewById(R.id.alert_cancel);
        Button alert_yes = enablePersonalHpDialog.findViewById(R.id.alert_yes);
        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putBoolean("first_update_personal_hotspot", true);
                editor.apply();
                enablePersonalHpDialog.dismiss();
                onEnableDisable(hotspotDataDetails);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putBoolean("first_update_personal_hotspot", false);
                editor.apply();
                enablePersonalHpDialog.dismiss();
                createdHotspot.notifyDataSetChanged();
            }
        });
        enablePersonalHpDialog.show();
    }


    /**
     * Confirmation used when only Wi-Fi can be added. Yes sets isWifiClicked to true before
     * calling onLoad(), which needs that flag to pick hotspotCreate(). No only logs and closes the
     * dialog.
     */
    private void createCfm() {
        Dialog createDialog = new Dialog(getActivity(), R.style.CustomDialog);
        createDialog.setContentView(R.layout.create_hotspot_alert);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        createDialog.getWindow().setBackgroundDrawable(colorDrawable);
        createDialog.setCancelable(false);

        TextView rightButton = createDialog.findViewById(R.id.alert_cancel);
        Button alert_yes = createDialog.findViewById(R.id.alert_yes);
        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
                isWifiClicked = true;
                UserInterface.addMixPanelProperty(getActivity(), "My Networks", "Network Confirmation clicked on", "Yes");
                onLoad();
                try {
                    Properties props = new Properties();
                    Properties eventPropertiesJson = new Properties();
                    eventPropertiesJson.put("Build Type", "production");
                    eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                    eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                    eventPropertiesJson.put("network_confirmation", "yes");
                    props.put("Event Properties", eventPropertiesJson);
                    props.put("Event Description", "Add Network Tapped");
                    props.put("Screen Name", "My Network");
                    UserInterface.addSegmentSceenProperties("My Network", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInterface.addMixPanelProperty(getActivity(), "My Networks", "Network Confirmation clicked on", "No");
                try {
                    Properties props = new Properties();
                    Properties eventPropertiesJson = new Properties();
                    eventPropertiesJson.put("Build Type", "production");
                    eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                    eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                    eventPropertiesJson.put("network_confirmation", "no");
                    props.put("Event Properties", eventPropertiesJson);
                    props.put("Event Description", "Add Network Tapped");
                    props.put("Screen Name", "My Network");
                    UserInterface.addSegmentSceenProperties("My Network", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                createDialog.dismiss();
            }
        });
        createDialog.show();
    }

    /**
     * Offers both hotspot types. The iv_wifi button sets isWifiClicked to true and iv_personal
     * sets it to false, each before calling onLoad(); the cancel view only logs and closes. Both
     * choices record "yes" as the network confirmation.
     */
    private void createPersonalCfm() {
        Dialog createPersonaLDialog = new Dialog(getActivity(), R.style.CustomDialog);
        createPersonaLDialog.setContentView(R.layout.personal_hotspot);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        createPersonaLDialog.getWindow().setBackgroundDrawable(colorDrawable);
        createPersonaLDialog.setCancelable(false);

        TextView rightButton = createPersonaLDialog.findViewById(R.id.alert_cancel);
        Button alert_yes = createPersonaLDialog.findViewById(R.id.iv_wifi);
        Button alert_no = createPersonaLDialog.findViewById(R.id.iv_personal);
        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPersonaLDialog.dismiss();
                isWifiClicked = true;
                UserInterface.addMixPanelProperty(getActivity(), "My Networks", "Option Selected", "Wi-Fi");
                onLoad();
                try {
                    Properties props = new Properties();
                    Properties eventPropertiesJson = new Properties();
                    eventPropertiesJson.put("Build Type", "production");
                    eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                    eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                    eventPropertiesJson.put("network_confirmation", "yes");
                    props.put("Event Properties", eventPropertiesJson);
                    props.put("Event Description", "Add Network Tapped");
                    props.put("Screen Name", "My Network");
                    UserInterface.addSegmentSceenProperties("My Network", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alert_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPersonaLDialog.dismiss();
                isWifiClicked = false;

                UserInterface.addMixPanelProperty(getActivity(), "My Networks", "Option Selected", "Personal Hotspot");

                onLoad();

                try {
                    Properties props = new Properties();
                    Properties eventPropertiesJson = new Properties();
                    eventPropertiesJson.put("Build Type", "production");
                    eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                    eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                    eventPropertiesJson.put("network_confirmation", "yes");
                    props.put("Event Properties", eventPropertiesJson);
                    props.put("Event Description", "Add Network Tapped");
                    props.put("Screen Name", "My Network");
                    UserInterface.addSegmentSceenProperties("My Network", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInterface.addMixPanelProperty(getActivity(), "My Networks", "Option Selected", "Dismiss");
                createPersonaLDialog.dismiss();
                try {
                    Properties props = new Properties();
                    Properties eventPropertiesJson = new Properties();
                    eventPropertiesJson.put("Build Type", "production");
                    eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                    eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                    eventPropertiesJson.put("network_confirmation", "no");
                    props.put("Event Properties", eventPropertiesJson);
                    props.put("Event Description", "Add Network Tapped");
                    props.put("Screen Name", "My Network");
                    UserInterface.addSegmentSceenProperties("My Network", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        createPersonaLDialog.show();
    }

    private void resetCfm(HotspotDataDetails hotspotDataDetails) {
        Dialog resetDialog = new Dialog(getActivity(), R.style.CustomDialog);
        resetDialog.setContentView(R.layout.alert_dialog);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        resetDialog.getWindow().setBackgroundDrawable(colorDrawable);
        resetDialog.setCancelable(false);

        String titleString = getActivity().getResources().getString(R.string.confirmation);
        TextView title = resetDialog.findViewById(R.id.textView_title);

        TextView line_1 = resetDialog.findViewById(R.id.line_1);
        TextView leftButton = resetDialog.findViewById(R.id.alert_cancel);
        Button alert_yes = resetDialog.findViewById(R.id.alert_yes);

        title.setText(titleString);
        line_1.setText("Are you sure you want to reset your password?");

        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDialog.dismiss();
                hotspotPwdReset(hotspotDataDetails);
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDialog.dismiss();
            }
        });
        resetDialog.show();
    }


    /**
     * Asks before deleting; only the yes button calls hotspotDelete(), and the dialog cannot be
     * dismissed any other way because it is not cancelable.
     */
    private void deleteCfm(HotspotDataDetails hotspotDataDetails) {
        Dialog removeDialog = new Dialog(getActivity(), R.style.CustomDialog);
        removeDialog.setContentView(R.layout.alert_dialog);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        removeDialog.getWindow().setBackgroundDrawable(colorDrawable);
        removeDialog.setCancelable(false);

        String titleString = getActivity().getResources().getString(R.string.confirmation);
        TextView title = removeDialog.findViewById(R.id.textView_title);

        TextView line_1 = removeDialog.findViewById(R.id.line_1);
        TextView leftButton = removeDialog.findViewById(R.id.alert_cancel);
        Button alert_yes = removeDialog.findViewById(R.id.alert_yes);

        title.setText(titleString);
        line_1.setText("Are you sure you want to delete?");

        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog.dismiss();
                hotspotDelete(hotspotDataDetails);
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog.dismiss();
            }
        });
        removeDialog.show();
    }


    /**
     * Polls once a second. When no location arrives, it retries while fetchingCount is 0..30, so
     * about 31 tries or roughly half a minute, then gives up without creating.
     */
    private void fetchLocation() {
        // A Handler built without a looper posts to the calling thread's looper, and each tick
        // schedules the next one a second later until a location arrives or the retry limit is
        // reached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getLocation() == null && fetchingCount <= 30) {
                    getLocation();
                    fetchLocation();
                    fetchingCount++;
                } else {
                    // Ends in the create method for the chosen type. If location is still null
                    // after the retries, polling stops without creating.
                    if (getLocation() != null) {
                        if (isWifiClicked) {
                            hotspotCreate();
                        } else {
                            personalHotspotCreate();
                        }
                    }
                    // Runs only when polling ends. The create method called just above sees a
                    // non-null location, so it sends its request instead of polling again, and the
                    // progress started by the create method is hidden here.
                    UserInterface.hideProgress(getActivity());
                }
            }
        }, 1000);
    }


    /**
     * Needs a location. With none available it shows progress and starts fetchLocation(), which
     * calls this method again once a location appears, because isWifiClicked is false on this
     * path. With a location it resolves an address, POSTs latitude, longitude, address and an
     * empty "personalHotSpotName", and on success adds the returned hotspot and opens its details.
     */
    public void personalHotspotCreate() {

        if (getActivity() == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();

        Location location = null;
        try {
            location = getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String address = "";

        // Resetting the counter here gives every new polling run its full set of retries.
        if (location == null) {
            fetchingCount = 0;
            UserInterface.showProgress("Fetching Location", getActivity());
            fetchLocation();
            return;
        }

        try {
            address = UserInterface.getAddressFromLatLong(getActivity(), location.getLatitude(), location.getLongitude());
            // An empty address ends the call with no request and no message.
            if (address.isEmpty() || address.equals("")) {
                return;
            }
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());
            jsonObject.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("personalHotSpotName", "");

            UserInterface.addMixPanelProperty(getActivity(), "My Networks", "Clicked on", "Add Personal Hostpot");
        } catch (Exception e) {
            e.printStackTrace();
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Log.d("wifi", "params--> " + jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener((result, error) -> {
            try {
                if (getActivity() == null) {
                    return;
                }
                if (result != null && error == null) {
                    try {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("Event", "Hotspot created");
                        UserInterface.addLogglyInfoLog(getActivity(), jsonObject1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d("wifi", "added--> " + result);
                    // The response is a single hotspot, and its combos are copied with the same
                    // raw-JSON pass used by the list load.
                    HotspotDataDetails hotspotDataDetails = GsonUtils.getInstance().fromJson(result, HotspotDataDetails.class);

                    try {

                        JSONObject wifiRouterinfo = new JSONObject(result).getJSONObject("Router");
                        JSONObject routerjsonObject = wifiRouterinfo.getJSONObject("Info");
                        if (!routerjsonObject.getString("manufacturer").equalsIgnoreCase("")) {
                            JSONArray array = routerjsonObject.getJSONObject("routerInfo").getJSONArray("Combos");
                            hotspotDataDetails.getRouter().getInfo().getRouterInfo().setCombos(array);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Added to the adapter directly, without a full reload, then the new hotspot's
                    // personal-hotspot details screen is opened.
                    createdHotspot.addOneItems(hotspotDataDetails);
                    hotspotDetails(hotspotDataDetails);
                    no_data.setVisibility(View.GONE);

                    // The add icon is disabled and greyed after a create; the next successful list
                    // load re-enables it.
                    iv_add.setClickable(false);
                    iv_add.setEnabled(false);

                    iv_edit.setClickable(true);
                    iv_edit.setEnabled(true);
                    iv_add.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                    iv_edit.setColorFilter(ContextCompat.getColor(getActivity(), R.color.usage_value), PorterDuff.Mode.MULTIPLY);

                    try {
                        Properties props = new Properties();
                        Properties eventPropertiesJson = new Properties();
                        eventPropertiesJson.put("Build Type", "production");
                        eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                        eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                        props.put("Event Properties", eventPropertiesJson);
                        props.put("Event Description", "Create Personal Hotspot");
                        props.put("Screen Name", "My Networks Screen");
                        UserInterface.addSegmentSceenProperties("Personal Hotspot Created", props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(2)).commit();
                } else {
                    UserInterface.showSnack(error.getResponseMessage(), true, getView(), getActivity().getResources().getString(R.string.retry), (View v) -> {
                        if (getActivity() == null) {
                            return;
                        }
                        personalHotspotCreate();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.execute(new String[]{"personalHotSpot/createData"});
    }

    /**
     * Follows the same location, polling and address steps as personalHotspotCreate(), but the
     * POST also carries the Wi-Fi gateway address and BSSID. On success it adds the hotspot and
     * opens its Wi-Fi details screen. fetchLocation() returns here because isWifiClicked is true
     * on this path.
     */
    public void hotspotCreate() {

        if (getActivity() == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();

        Location location = null;
        try {
            location = getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String address = "";

        if (location == null) {
            fetchingCount = 0;
            UserInterface.showProgress("Fetching Location", getActivity());
            fetchLocation();
            return;
        }


        try {
            address = UserInterface.getAddressFromLatLong(getActivity(), location.getLatitude(), location.getLongitude());
            if (address.isEmpty() || address.equals("")) {
                return;
            }
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());
            jsonObject.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The DHCP gateway is an int, and Formatter turns it into dotted text; it is sent as
            // "ipAddress", so the server receives the router's address rather than this device's
            // address.
            String gatewayIP = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
            WifiInfo info = wifiManager.getConnectionInfo();
            // BSSID of the access point the device is currently connected to, sent as "bssid".
            String getBSSID = info.getBSSID();

            final int ip = info.getIpAddress();
            final byte[] ip_byte = BigInteger.valueOf(ip).toByteArray();
            InetAddress addr = InetAddress.getByAddress(ip_byte);
            String hostAddress = addr.getHostAddress();

            jsonObject.put("ipAddress", gatewayIP);
            jsonObject.put("bssid", getBSSID);
        } catch (Exception e) {
            e.printStackTrace();
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Log.d("wifi", "params--> " + jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener((result, error) -> {
            try {
                if (getActivity() == null) {
                    return;
                }
                if (result != null && error == null) {
                    try {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("Event", "Hotspot created");
                        UserInterface.addLogglyInfoLog(getActivity(), jsonObject1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d("wifi", "added--> " + result);
                    HotspotDataDetails hotspotDataDetails = GsonUtils.getInstance().fromJson(result, HotspotDataDetails.class);

                    try {

                        JSONObject wifiRouterinfo = new JSONObject(result).getJSONObject("Router");
                        JSONObject routerjsonObject = wifiRouterinfo.getJSONObject("Info");
                        if (!routerjsonObject.getString("manufacturer").equalsIgnoreCase("")) {
                            JSONArray array = routerjsonObject.getJSONObject("routerInfo").getJSONArray("Combos");
                            hotspotDataDetails.getRouter().getInfo().getRouterInfo().setCombos(array);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    createdHotspot.addOneItems(hotspotDataDetails);
                    // wifiDetails() chooses the details screen by the returned hotspot's type.
                    wifiDetails(hotspotDataDetails);
                    no_data.setVisibility(View.GONE);

                    iv_add.setClickable(false);
                    iv_add.setEnabled(false);

                    iv_edit.setClickable(true);
                    iv_edit.setEnabled(true);
                    iv_add.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                    iv_edit.setColorFilter(ContextCompat.getColor(getActivity(), R.color.usage_value), PorterDuff.Mode.MULTIPLY);

                    try {
                        Properties props = new Properties();
                        Properties eventPropertiesJson = new Properties();
                        eventPropertiesJson.put("Build Type", "production");
                        eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                        eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                        props.put("Event Properties", eventPropertiesJson);
                        props.put("Event Description", "Create Home Hotspot");
                        props.put("Screen Name", "My Networks Screen");
                        UserInterface.addSegmentSceenProperties("Home Wifi Created", props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(2)).commit();
                } else {
                    UserInterface.showSnack(error.getResponseMessage(), true, getView(), getActivity().getResources().getString(R.string.retry), (View v) -> {
                        if (getActivity() == null) {
                            return;
                        }
                        hotspotCreate();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.execute(new String[]{"melreRenHotSpot/createData"});
    }


    /**
     * A hotspot with a null type opens HotspotDetailsFragment and any other type opens
     * EnterpriseWPAHotspotDetailsFragment, each receiving the item as the "HotspotDetails"
     * parcelable. The transaction goes on the back stack so back returns to this list, and
     * commitAllowingStateLoss avoids the exception a plain commit throws after state has been
     * saved.
     */
    private void wifiDetails(HotspotDataDetails item) {
        if (item.getType() == null) {
            HotspotDetailsFragment detailsFragment = new HotspotDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("HotspotDetails", item);
            detailsFragment.setArguments(bundle);
            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.home_frame, detailsFragment).addToBackStack("").commitAllowingStateLoss();
        } else {
            EnterpriseWPAHotspotDetailsFragment hotspotDetailsFragment = new EnterpriseWPAHotspotDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("HotspotDetails", item);
            hotspotDetailsFragment.setArguments(bundle);
            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.home_frame, hotspotDetailsFragment).addToBackStack("").commitAllowingStateLoss();
        }
    }


    /**
     * Opens the personal-hotspot details screen with the item as the "HotspotDetails" parcelable,
     * on the back stack so back returns to this list.
     */
    private void hotspotDetails(HotspotDataDetails item) {
        Fragment mobileHotspotDetails = new MobileHotspotDetails();
        Bundle bundle = new Bundle();
        bundle.putParcelable("HotspotDetails", item);
        mobileHotspotDetails.setArguments(bundle);
        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.home_frame, mobileHotspotDetails).addToBackStack("").commitAllowingStateLoss();
    }

    /**
     * The declaration order is significant, because getWifiApState() maps the reflected integer
     * straight to an index into these constants.
     */
    public enum WIFI_AP_STATE {// Wi-Fi access point states
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    /**
     * True only when the looked-up state is WIFI_AP_STATE_ENABLED, so any lookup failure, which
     * yields FAILED, reads as not enabled.
     */
    public static boolean isWifiApEnabled() {
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * Calls getWifiApState on the WifiManager through reflection, because the method is looked up
     * by name at run time rather than called directly.
     */
    public static WIFI_AP_STATE getWifiApState() {
        try {
            WifiManager wifi = (WifiManager) SolleVel.getApplicationContext().getSystemService(Context.WIFI_SERVICE);


            Method method = wifi.getClass().getMethod("getWifiApState");

            int tmp = ((Integer) method.invoke(wifi));


            // Values above 10 are offset by 10
            if (tmp > 10) {
                tmp = tmp - 10;
            }


            // Indexes the constants by declaration order. For example, a raw value of 13 becomes
            // 3, which is WIFI_AP_STATE_ENABLED, and 1 is WIFI_AP_STATE_DISABLED. Any exception,
            // including an index outside 0 to 4, is caught below and yields WIFI_AP_STATE_FAILED.
            return WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * Toggles a personal hotspot by sending "enabled" as the opposite of the item's current state,
     * together with location, address, id and "osType". It reads only HomeVpn.location, not
     * getLocation(), so when that is null it returns without a request or a message. The item is
     * not changed locally; success reloads the list so the toggle shows the server's state.
     */
    private void onEnableDisable(HotspotDataDetails item) {
        if (getActivity() == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        Location location = null;
        try {
            location = HomeVpn.location;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (location == null) {
            return;
        }
        try {
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());
            jsonObject.put("address", UserInterface.getAddressFromLatLong(getActivity(), location.getLatitude(), location.getLongitude()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {

            jsonObject.put("hotSpotId", item.getId());
            jsonObject.put("osType", "Android");

            jsonObject.put("enabled", !item.getPersonalHotSpotEnabled());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Log.d("wifi", "params--> " + jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener((result, error) -> {
            try {
                if (getActivity() == null) {
                    return;
                }
                if (result != null && error == null) {


                    // The item still holds the state from before the request, so false here means
                    // the request just switched the hotspot on, and only activation is logged.
                    if (!item.getPersonalHotSpotEnabled()) {
                        try {
                            Properties props = new Properties();
                            Properties eventPropertiesJson = new Properties();
                            eventPropertiesJson.put("Build Type", "production");
                            eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                            eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                            props.put("Event Properties", eventPropertiesJson);
                            props.put("Event Description", "Activate Personal Hotspot");
                            props.put("Screen Name", "My Networks Screen");
                            UserInterface.addSegmentSceenProperties("Personal Hotspot Activated", props);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    hotspotsItems();


                } else if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(2)).commit();
                } else {
                    // Redraws the rows so a toggle the user flipped falls back to the item's
                    // unchanged state before the retry snackbar appears.
                    createdHotspot.notifyDataSetChanged();
                    UserInterface.showSnack(error.getResponseMessage(), true, getView(), getActivity().getResources().getString(R.string.retry), (View v) -> {
                        if (getActivity() == null) {
                            return;
                        }
                        onEnableDisable(item);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.execute(new String[]{"personalHotSpot/activate"});
    }


    /**
     * Sends the hotspot id and SSID; success reloads the whole list rather than removing the row
     * locally, and other errors offer a retry with the same item.
     */
    public void hotspotDelete(HotspotDataDetails item) {
        if (getActivity() == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("hotSpotId", item.getId());
            jsonObject.put("ssid", item.getSSID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Log.d("wifi", "params--> " + jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener((result, error) -> {
            try {
                if (getActivity() == null) {
                    return;
                }
                if (result != null && error == null) {
                    hotspotsItems();
                } else if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(2)).commit();
                } else {
                    UserInterface.showSnack(error.getResponseMessage(), true, getView(), getActivity().getResources().getString(R.string.retry), (View v) -> {
                        if (getActivity() == null) {
                            return;
                        }
                        hotspotDelete(item);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.execute(new String[]{"melreRenHotSpot/removeMelreRenHotSpot"});
    }

    /**
     * Sends the hotspot id and SSID to the password-reset endpoint; success reloads the list so
     * the rows reflect the server's data after the reset.
     */
    public void hotspotPwdReset(HotspotDataDetails item) {
        if (getActivity() == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("hotSpotId", item.getId());
            jsonObject.put("ssid", item.getSSID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Log.d("wifi", "params--> " + jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener((result, error) -> {
            try {
                if (getActivity() == null) {
                    return;
                }
                if (result != null && error == null) {
                    hotspotsItems();
                } else if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(2)).commit();
                } else {
                    UserInterface.showSnack(error.getResponseMessage(), true, getView(), getActivity().getResources().getString(R.string.retry), (View v) -> {
                        if (getActivity() == null) {
                            return;
                        }
                        hotspotPwdReset(item);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.execute(new String[]{"melreRenHotSpot/resetPassword"});
    }


    /**
     * Prefers the location held by HomeVpn.sharegApplication. Only when that is null does it ask a
     * new GPSTracker, and only if tracking is enabled; otherwise the result is null. Any exception
     * returns null, which the create methods treat as "keep polling".
     */
    public Location getLocation() {
        Location location = null;
        try {
            location = HomeVpn.sharegApplication.getLocation();
            if (location != null) {
                return location;
            }
            GPSTracker gpsTracker = new GPSTracker(getActivity());
            if (gpsTracker.getIsGPSTrackingEnabled()) {
                location = gpsTracker.getLocation();
                Log.d("Locationdata", gpsTracker.getLatitude() + " f");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * Only refreshes the location banner; it never restarts a pending add.
     */
    LocationPermissionListener locationPermissionListener = new LocationPermissionListener() {
        @Override
        public void onPermissionChanged() {
            checkPermissions();
        }
    };

    /**
     * Passed to the adapter; a delete tap always goes through the confirmation dialog first.
     */
    deleteListener deleteListener = new deleteListener() {
        @Override
        public void deleteWifi(HotspotDataDetails hotspotDataDetails) {
            deleteCfm(hotspotDataDetails);
        }
    };


    /**
     * Opening the highlighted row clears notificationSSID, so the next reload stops focusing it.
     * Rows with personalHotSpot true open the personal-hotspot screen, and all others go to
     * wifiDetails(), which picks by type.
     */
    WifiDetailsListener wifiDetailsListener = new WifiDetailsListener() {
        @Override
        public void wifiDeails(HotspotDataDetails hotspotDataDetails) {
            if (notificationSSID != null && hotspotDataDetails.getSSID().equals(notificationSSID)) {
                notificationSSID = null;
            }
            if (hotspotDataDetails.getPersonalHotSpot()) {
                hotspotDetails(hotspotDataDetails);
            } else {
                wifiDetails(hotspotDataDetails);
            }
        }
    };

    /**
     * Called by the adapter when a personal-hotspot toggle is tapped. Switching on shows the
     * first-time confirmation unless the "first_update_personal_hotspot" preference is true, and
     * also logs whether notifications are enabled. Switching off sends the request at once, with
     * no dialog and no extra event.
     */
    HotspotEnableClickListener hotspotEnableClickListener = new HotspotEnableClickListener() {
        @Override
        public void hotspotDeails(HotspotDataDetails hotspotDataDetails) {
            UserInterface.addMixPanelProperty(getActivity(), "My Networks", "Toggle Personal Hotspot", hotspotDataDetails.getPersonalHotSpotEnabled() ? "Disable" : "Enable");

            if (!hotspotDataDetails.getPersonalHotSpotEnabled()) {
                Boolean ispersonalHotspotUpdate = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("first_update_personal_hotspot", false);
                if (ispersonalHotspotUpdate) {
                    onEnableDisable(hotspotDataDetails);
                } else {
                    enableFirstPersonalHotspotCfm(hotspotDataDetails);
                }
                try {
                    Properties props = new Properties();
                    Properties eventPropertiesJson = new Properties();
                    eventPropertiesJson.put("Build Type", "production");
                    eventPropertiesJson.put("Version", ShareGApplication.getVersion());
                    eventPropertiesJson.put("User_key", ShareGApplication.getUniqueID());
                    if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                        eventPropertiesJson.put("notification_confirmed", "yes");
                    } else {
                        eventPropertiesJson.put("notification_confirmed", "no");
                    }
                    props.put("Event Properties", eventPropertiesJson);
                    props.put("Event Description", "Personal Hotspot Toggle Tapped");
                    props.put("Screen Name", "My Network");
                    UserInterface.addSegmentSceenProperties("Personal Hotspot On", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                onEnableDisable(hotspotDataDetails);
            }
        }
    };
}
