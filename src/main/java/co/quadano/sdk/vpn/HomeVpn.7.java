package co.quadano.sdk.vpn;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.ui.fragments.AlertDialog;
import co.quadano.sdk.ui.fragments.Splash;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UserInterface;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fendatro.smartconnect.SolleVel;
import com.segment.analytics.Properties;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Home screen fragment that drives the location, VPN installation, notification
 * and hotspot dialogs and status updates.
 */
public class HomeVpn extends Fragment {
  public String[] PERMISSIONS;
  public static SessionVpnDataBased thisSession = new SessionVpnDataBased();
  public int PERMISSION_ALL;
  public SharedPreferences prefs;

  public static Location location;

  private FusedLocationProviderClient mFusedLocationClient;
  public LocationCallback mLocationCallback;
  private LocationRequest mLocationRequest;
  public static ImageView hotspot_add;
  public static TextView hotspot_badge;
  public Boolean searchHotspot;


  public static ShareGApplication sharegApplication;

  public ArrayList<WifiObj> wifiConnectableList, wifiNonConnectableList;

  Button start_session, start_location;
  Dialog locationEnableDialog, vpnInstallDialog;
  Dialog featureDialog;

  LinearLayout location_lay, vpn_install_lay, notification_lay, vpn_lay;
  ImageView iv_location_close, location_img, vpn_img, notification_img, iv_close;
  TextView location_header, location_msg, vpn_header, vpn_msg, notification_header, notification_msg;
  Boolean isVPNInstalledUpdated, isNotificationUpdated;


  class geo extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... strings) {
      UserInterface.setAddressAndCityFromCurrentLatLong(getActivity(), location.getLatitude(), location.getLongitude());
      return null;
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      getWiFiList(false);
    }
  }

  public void locationDialogInvalidate() {
    // Starts as allowed; if the permission or location checks throw, the exception is logged and
    // the dialog shows the allowed state.
    Boolean allowed = true;

    try {
      // Location is treated as usable only when all PERMISSIONS are granted and location services
      // are on.
      if (!hasPermissions(getActivity(), PERMISSIONS)) {
        allowed = false;
      } else {
        if (!isLocationEnabled(SolleVel.getApplicationContext())) {
          allowed = false;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!allowed) {
      location_header.setText(getResources().getString(R.string.location_enable_header));
      location_header.setTextColor(getResources().getColor(R.color.header_color, null));
      location_msg.setTextColor(getResources().getColor(R.color.header_color, null));
      location_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_location_permission, null));
      location_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg, null));
    } else {
      location_header.setText(getResources().getString(R.string.location_enable_header_allowed));
      location_header.setTextColor(getResources().getColor(R.color.white, null));
      location_msg.setTextColor(getResources().getColor(R.color.white, null));
      location_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white, null));
      location_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg, null));
    }
    if (allowed)
      start_location.setEnabled(true);
    else
      start_location.setEnabled(false);

    iv_location_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        locationEnableDialog.dismiss();
      }
    });
    location_lay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          // Tapping the row asks for permissions first; only once they are held does it open the
          // location settings request.
          if (!hasPermissions(getActivity(), PERMISSIONS)) {
            requestPermissions(PERMISSIONS, PERMISSION_ALL);
          } else {
            if (!isLocationEnabled(SolleVel.getApplicationContext())) {
              displayLocationSettingsRequest(getActivity());
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void showFeatureDialog() {
    // Prevents stacking a second feature dialog while one is shown.
    if (featureDialog != null && featureDialog.isShowing())
      return;
    featureDialog = new Dialog(getActivity(), R.style.CustomDialog);
    featureDialog.setContentView(R.layout.new_feature_popup);
    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
    featureDialog.getWindow().setBackgroundDrawable(colorDrawable);
    featureDialog.setCancelable(false);

    TextView feature_title = featureDialog.findViewById(R.id.feature_title);
    TextView feature_msg = featureDialog.findViewById(R.id.feature_msg);

    Button iv_close_feature = featureDialog.findViewById(R.id.iv_close);
    feature_title.setText(ShareGApplication.getNewFeatureTitle());
    feature_msg.setText(ShareGApplication.getNewFeatureContent());
    iv_close_feature.setText(ShareGApplication.getMultiDevicePopupButtonName());

    iv_close_feature.setOnClickListener(view -> {
      // Records that the feature popup was seen so it is not shown again.
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ShareGApplication.getContext()).edit();
      editor.putBoolean(Constants.NEW_FEATURE_DISPLAY, true);
      editor.apply();
      featureDialog.dismiss();
      // The button either opens the buy credits page or, if a showcase is pending and a listener
      // exists, hides the showcase flag and asks the listener to display it.
      if (ShareGApplication.getMultiDevicePopupButtonAction()) {
        ShareGApplication.setShowCaseVisible(
            false);
        UserInterface.onBuyCreditsPage();
      } else if (ShareGApplication.getShowCaseDisplayListener() != null) {
        if (ShareGApplication.getShowCaseVisible()) {
          ShareGApplication.setShowCaseVisible(
              false);
          ShareGApplication.getShowCaseDisplayListener().onShowCaseDisplay(true);
        }
      }
    });
    featureDialog.show();
  }

  public void showVPNInstall() {
    vpnInstallDialog = new Dialog(getActivity(), R.style.CustomDialog);
    vpnInstallDialog.setContentView(R.layout.vpn_notification_activate_alert);
    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
    vpnInstallDialog.getWindow().setBackgroundDrawable(colorDrawable);
    vpnInstallDialog.setCancelable(false);
    vpn_header = vpnInstallDialog.findViewById(R.id.vpn_header);
    vpn_msg = vpnInstallDialog.findViewById(R.id.vpn_msg);
    notification_header = vpnInstallDialog.findViewById(R.id.notification_header);
    notification_msg = vpnInstallDialog.findViewById(R.id.notification_msg);
    start_session = vpnInstallDialog.findViewById(R.id.start_session);
    vpn_img = vpnInstallDialog.findViewById(R.id.vpn_img);
    notification_img = vpnInstallDialog.findViewById(R.id.notification_img);
    iv_close = vpnInstallDialog.findViewById(R.id.iv_close);
    vpn_install_lay = vpnInstallDialog.findViewById(R.id.vpn_lay);
    notification_lay = vpnInstallDialog.findViewById(R.id.notification_lay);
    notification_msg.setText(getActivity().getResources().getString(R.string.notification_msg_session));
    start_session.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Starting a session fixes it as a time session with no promo, the available credits as
        // its data limit and an empty wifi id, and stores the session type as "vpn" before
        // connecting.
        vpnInstallDialog.dismiss();
        thisSession.setLaunchOfferAvailable(false);
        thisSession.setPromoId(null);
        thisSession.setMaxDataLimit(ShareGApplication.getAvailableCredits());
        thisSession.setUsagelimit("Unlimited");
        thisSession.setWifiId("");
        thisSession.setInAppPurchase(true);
        thisSession.setSessionType("time");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.SESSION_TYPE, "vpn");
        editor.apply();
        AlertDialog.dismiss();
        connect_disconnect_time_new(false);
      }
    });
    vpnInstallDialogInvalidate();
    vpnInstallDialog.show();

  }

  public void vpnInstallDialogInvalidate() {
    // VpnService.prepare returns null only when this app already holds VPN consent; a non-null
    // intent means the user must still approve.
    Intent serviceIntent = VpnService.prepare(getActivity());
    Boolean allow = false;
    if (serviceIntent != null) {
      isVPNInstalledUpdated = false;
      vpn_header.setText(getResources().getString(R.string.vpn_header));
      vpn_header.setTextColor(getResources().getColor(R.color.header_color));
      vpn_msg.setTextColor(getResources().getColor(R.color.header_color));
      vpn_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_off));
      vpn_install_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg));
      allow = false;
    } else {
      vpn_header.setText(getResources().getString(R.string.vpn_header_allowed));
      vpn_header.setTextColor(getResources().getColor(R.color.white));
      vpn_msg.setTextColor(getResources().getColor(R.color.white));
      vpn_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white));
      vpn_install_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg));
      allow = true;
      // The install event is sent once per change to the allowed state; the flag resets whenever
      // consent is missing, so revoking and granting again reports again. The flag is a Boolean
      // and must be set before this runs, or unboxing throws.
      if (!isVPNInstalledUpdated) {
        isVPNInstalledUpdated = true;
        try {
          Properties useObjs = new Properties();
          Properties propertyObj = new Properties();
          propertyObj.put("Build Type", "production");
          propertyObj.put("Version", ShareGApplication.getVersion());
          propertyObj.put("User_key", ShareGApplication.getUniqueID());
          useObjs.put("Event Properties", propertyObj);
          useObjs.put("Event Description", "VPN Profile Installed");
          useObjs.put("Screen Name", "Home Landing Screen");
          UserInterface.addSegmentSceenProperties("Install VPN Profile", useObjs);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    NotificationManagerCompat manager = NotificationManagerCompat.from(getActivity());
    if (manager.areNotificationsEnabled()) {
      notification_header.setText(getResources().getString(R.string.notification_header_allowed));
      notification_header.setTextColor(getResources().getColor(R.color.white));
      notification_msg.setTextColor(getResources().getColor(R.color.white));
      notification_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white));
      notification_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg));
      // Same once-per-change reporting as the VPN event, reset in the else branch.
      if (!isNotificationUpdated) {
        isNotificationUpdated = true;
        try {
          Properties useObjs = new Properties();
          Properties propertyObj = new Properties();
          propertyObj.put("Build Type", "production");
          propertyObj.put("Version", ShareGApplication.getVersion());
          propertyObj.put("User_key", ShareGApplication.getUniqueID());
          useObjs.put("Event Properties", propertyObj);
          useObjs.put("Event Description", "Push Notifications Allowed");
          useObjs.put("Screen Name", "Home Landing Screen");
          UserInterface.addSegmentSceenProperties("Allow Push Notifications", useObjs);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } else {
      isNotificationUpdated = false;
      notification_header.setText(getResources().getString(R.string.notification_header));
      notification_header.setTextColor(getResources().getColor(R.color.header_color));
      notification_msg.setTextColor(getResources().getColor(R.color.header_color));
      notification_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification_black));
      notification_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg));
      // The session button needs both VPN consent and notifications; missing either keeps it
      // disabled.
      allow = false;
    }
    if (allow)
      start_session.setEnabled(true);
    else
      start_session.setEnabled(false);

    iv_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        vpnInstallDialog.dismiss();
      }
    });
    vpn_install_lay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // With no prepare intent the VPN is already allowed, so the result handler is called
        // directly with request 102 and result -1, the value of RESULT_OK, as if the consent
        // screen had returned.
        if (serviceIntent != null)
          startActivityForResult(serviceIntent, 102);
        else
          onActivityResult(102, -1, null);
      }
    });
    notification_lay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(getActivity());
        if (!manager.areNotificationsEnabled()) {
          Intent intentIgnore = new Intent();
          // API 26 and above use the public notification settings action; 21 to 25 use the older
          // string action with package and uid extras; earlier versions fall back to the app
          // details screen.
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intentIgnore.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intentIgnore.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intentIgnore.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intentIgnore.putExtra("app_package", getActivity().getPackageName());
            intentIgnore.putExtra("app_uid", getActivity().getApplicationInfo().uid);
          } else {
            intentIgnore.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intentIgnore.addCategory(Intent.CATEGORY_DEFAULT);
            intentIgnore.setData(Uri.parse("package:" + getActivity().getPackageName()));
          }
          startActivityForResult(intentIgnore, 0);
        }

      }
    });
  }

  public void checkHotspotVerify() {
    NetworkTask nt = new NetworkTask(getContext(), false, 1);
    nt.setCallbackListener((result, error) -> {
      try {
        // The callback can arrive after the fragment has left its activity; every later step needs
        // getActivity or the static views, so it stops here.
        if (getActivity() == null)
          return;
        if (result != null && error == null) {
          Log.d("wifi", result);
          ArrayList<HotspotDataDetails> userHotspotDataList = new ArrayList<>();
          HotspotDataDetails[] wifis = GsonUtils.getInstance().fromJson(result, HotspotDataDetails[].class);
          Collections.addAll(userHotspotDataList, wifis);

          // An empty list shows the add button instead of the badge.
          if (userHotspotDataList.size() == 0) {
            hotspot_badge.setVisibility(View.GONE);
            hotspot_add.setVisibility(View.VISIBLE);
          } else {
            hotspot_add.setVisibility(View.GONE);
            hotspot_badge.setVisibility(View.GONE);

            int verifyCount = 0;
            //badge counts hotspots that are not verified or are flagged twice or more
            for (HotspotDataDetails wifi : userHotspotDataList) {
              // A hotspot counts toward the badge if its creator has not verified it or it has two
              // or more flags; the badge shows only when at least one qualifies, e.g. three
              // hotspots with one unverified and one flagged twice give "2".
              if (!wifi.getIsCreatorVerify() || wifi.getFlagedCounts() >= 2) {
                hotspot_badge.setVisibility(View.VISIBLE);
                verifyCount++;
              }
            }
            hotspot_badge.setText("" + verifyCount);
          }
        } else if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
          if (getActivity() != null) {
            dismissDialogs();
            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commitAllowingStateLoss();
          }
          return;
        } else {
          // Any other failure retries at once with no delay or limit, so a server that keeps
          // failing keeps this loop running until the fragment detaches.
          checkHotspotVerify();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });
    nt.execute("melreRenHotSpot/getMelreRenHotSpotByDevice");
  }

  public void updateWifiList() {
    // Both fine and coarse permission are required; without them neither the stored location nor
    // the update request is used.
    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      location = getLocationFromGPSorDB();
      if (location != null) {
        // searchHotspot is a Boolean flag consumed once; it is cleared before the search so
        // onLoadDatas does not search again for the same location.
        if (searchHotspot) {
          searchHotspot = false;
          searchHotspot(location);
        }
        onLoadDatas();
      }

      // Location updates are registered only once per fragment, on the caller's looper; later
      // calls reuse the existing client.
      if (mFusedLocationClient == null) {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        // Interval zero asks for updates as fast as possible, limited to moves of at least 10
        // meters.
        mLocationRequest.setSmallestDisplacement(10); // set the smallest displacement in meters
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
            Looper.myLooper());
      }
    }
  }

  public void onLoadDatas() {
    // Nothing to load until a location exists.
    if (location == null) {
      return;
    }
    sharegApplication.setLocation(location);

    // Reverse geocoding runs off the main thread; the wifi list reloads only after the address and
    // city are set.
    new geo().execute("");
    if (searchHotspot) {
      searchHotspot = false;
      searchHotspot(location);
    }

    // The "App Opened" event is sent only while both wifi lists are empty, so it fires before the
    // first list is loaded. Both lists must be non-null here.
    if (wifiConnectableList.size() == 0 && wifiNonConnectableList.size() == 0) {
      try {
        Properties useObjs = new Properties();
        Properties propertyObj = new Properties();
        propertyObj.put("Build Type", "production");
        propertyObj.put("Version", ShareGApplication.getVersion());
        propertyObj.put("User_key", ShareGApplication.getUniqueID());
        try {
          if (thisSession != null)
            propertyObj.put("Credits_available", UserInterface.roundWithComma(UserInterface.round(ShareGApplication.getAvailableCredits(), 2)));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        useObjs.put("Event Properties", propertyObj);
        useObjs.put("Event Description", "Application Opened");
        useObjs.put("Screen Name", "Home Landing Screen");
        UserInterface.addSegmentSceenProperties("App Opened", useObjs);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

  }

  public Location getLocationFromGPSorDB() {
    try {
      // In airplane mode a fresh fix may not come, so the last saved coordinates are used when no
      // location is held yet; a missing or malformed saved value throws and the method returns
      // null.
      if (UserInterface.isAirplaneModeOn(getActivity())) {
        if (location != null)
          return location;
        String latitude = UserInterface.getLocalDataValue(getActivity(), "last_current_latitude");
        String longitude = UserInterface.getLocalDataValue(getActivity(), "last_current_longitude");
        Location location = new Location("");
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        return location;
      }
      // Outside airplane mode only the location already held is returned, which may be null.
      return location;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }
}
