package co.quadano.sdk.vpn;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.HotspotAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.pojo.MelrerenHotspotDatas;
import co.quadano.sdk.ui.fragments.Splash;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.IPassWiFiAccessNotification;
import co.quadano.sdk.utils.UserInterface;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.logic.CharonVpnService;

public class HomeVpn extends Fragment {

    TextView inflight_connected_msg;
    RelativeLayout in_flight_lay;
    public ArrayList<WifiObj> wifiConnectableList, wifiNonConnectableList;
    ImageView  iv_search;
    public static Location location;

    public static WifiObj needConnectWifi;

    LinearLayout vpn_lay, session_rating_bottom_sheet;
    private LinearLayout layoutBottomSheet;
    public String[] PERMISSIONS;
    boolean isLocationZoom;
    ISMCConnectionManager smcConnMgr;

    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();

    public HotspotAdapter hotspotAdapter;
    ArrayList<String> availableWifi;

    public TextView hotspot_alert_msg;
    public LinearLayout hotspot_alert_banner;

    int fetchingCount;

    public static ShareGApplication sharegApplication;

    /**
     * Merges the active Wi-Fi network into the scanned list, posts each newly seen hotspot to the
     * server, then refreshes either from the local scan or from the nearby-hotspot request. Runs
     * on the UI thread, so getActivity() must be non-null when this is called.
     */
    private void saveWifiMap(ArrayList<SMCWiFiNetwork> mNetworkList, Location location, Boolean isWifiListener) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Boolean isNaviativeNeedLoad = false;
                    SMCNetwork activeNetwork = null;
                    activeNetwork = smcConnMgr.getActiveNetwork();

                    if (activeNetwork instanceof SMCWiFiNetwork) {
                        SMCWiFiNetwork wson = (SMCWiFiNetwork) activeNetwork;
                        try {
                            // Some devices report the active SSID as "<unknown ssid>" or an empty
                            // string; the SSID read through UserInterface replaces it so the name
                            // check below and the availableWifi lookup see the real name.
                            if (wson.getSsid().equals("<unknown ssid>") || wson.getSsid().isEmpty()) {
                                String cSsid = UserInterface.getCurrentSsid(getActivity());
                                if (cSsid != null) {
                                    wson.setSsid(cSsid);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only networks that pass isMelreRenNetwork or isIpassNetwork are added,
                        // so other networks never reach the server upload or availableWifi.
                        if (UserInterface.isMelreRenNetwork(wson) || wson.isIpassNetwork()) {
                            // The active network is appended to the scanned list itself, so it can
                            // appear twice; the availableWifi check in the loop keeps it from
                            // being sent twice.
                            mNetworkList.add(wson);
                        }
                    }

                    for (SMCWiFiNetwork wifiOnj : mNetworkList) {
                        // availableWifi holds every SSID already sent in this fragment's lifetime,
                        // so each SSID is posted at most once, even across repeated scans.
                        if ((UserInterface.isMelreRenNetwork(wifiOnj) || wifiOnj.isIpassNetwork()) && !availableWifi.contains(wifiOnj.getSsid())) {
                            isNaviativeNeedLoad = true;
                            JSONObject json = wifiObject(wifiOnj);
                            JSONArray hotspot = new JSONArray();
                            hotspot.put(json);
                            // The SSID is recorded before the upload finishes, so a failed upload
                            // is not retried for that SSID.
                            availableWifi.add(wifiOnj.getSsid());
                            // Each hotspot goes out in its own request with a one-element array,
                            // so three new networks mean three calls to createData.
                            updateWiFiSummary(hotspot, location, wifiOnj);
                        }
                    }
                    // A listener-driven scan that found nothing new only rebuilds the list from
                    // the local scan against the cached server lists. Any other case, including
                    // the first load, asks the server for nearby hotspots again.
                    if (isWifiListener && !isNaviativeNeedLoad) {
                        loadFromCallBack(smcConnMgr.getNetworks());
                    } else {
                        // location is the parameter here and is not null-checked; getWiFiList
                        // returns early while the static location is null.
                        onLoadWifi(location.getLatitude(), location.getLongitude());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * The service is started with an intent that carries no action or extras, so what it does on
     * this intent depends on CharonVpnService.
     */
    public void stopVpn() {
        Log.d("onConnectedStatus", "stopVpn");
        Intent service = new Intent(getActivity(), CharonVpnService.class);
        getActivity().startService(service);
    }

    /**
     * Sends one batch of hotspots and the given location to createData. Nothing is sent when
     * location is null. The response is only logged.
     */
    private void updateWiFiSummary(JSONArray hotspots, Location location, SMCWiFiNetwork wson) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonLocObject = new JSONObject();
            if (location == null)
                return;
            try {
                jsonLocObject.put("latitude", location.getLatitude());
                jsonLocObject.put("longitude", location.getLongitude());
                jsonLocObject.put("address", UserInterface.getAddressFromLatLong(getActivity(), location.getLatitude(), location.getLongitude()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject.put("location", jsonLocObject);
            // isInAppPurchase is sent as the string "true", not as a boolean.
            jsonObject.put("isInAppPurchase", "true");
            jsonObject.put("hotspots", hotspots);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("UpdateWifiParams_wifi", jsonObject.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        NetworkTask networkTask = new NetworkTask(getActivity(), body, false, 2);
        networkTask.setCallbackListener((response, error) -> {
            co.quadano.sdk.utils.Log.d("UpdateWifi", response + " g");
        });
        networkTask.execute(new String[]{"/ipassMobile/createData"});
    }

    /**
     * Returns true only when every entry in PERMISSIONS is granted and location services are on.
     * Any exception counts as false.
     */
    private Boolean checkLocationPermission() {
        try {
            if (!hasPermissions(getActivity(), PERMISSIONS))
                return false;
            if (!isLocationEnabled(getActivity())) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Entry point for refreshing hotspots. It shows the in-flight banner, waits for a location, or
     * loads networks when there is no active session. Every failure is caught and only printed.
     */
    public void getWiFiList(boolean isWifiListener) {
        try {
            if (!checkLocationPermission())
                return;

            // The first in-flight check casts the active network to SMCWiFiNetwork to show its
            // SSID, so it assumes that network is Wi-Fi. Any ClassCastException is caught by the
            // outer handler.
            if (UserInterface.isInflight(smcConnMgr, getActivity())) {

                in_flight_lay.setVisibility(View.VISIBLE);
                vpn_lay.setEnabled(false);
                vpn_lay.setClickable(false);
                hideLocationProgress(getActivity());
                iv_search.setVisibility(View.GONE);
                layoutBottomSheet.setVisibility(View.GONE);
                inflight_connected_msg.setText("You're connected to " + ((SMCWiFiNetwork) smcConnMgr.getActiveNetwork()).getSsid() + " network");

            } else if (UserInterface.isAltituteInflight(getActivity())) {
                in_flight_lay.setVisibility(View.VISIBLE);
                vpn_lay.setEnabled(false);
                vpn_lay.setClickable(false);
                hideLocationProgress(getActivity());
                iv_search.setVisibility(View.GONE);
                layoutBottomSheet.setVisibility(View.GONE);
                inflight_connected_msg.setText("You are on a plane");
            } else {
                in_flight_lay.setVisibility(View.GONE);
                vpn_lay.setEnabled(true);
                vpn_lay.setClickable(true);
                iv_search.setVisibility(View.VISIBLE);
                // When there is no fix yet, the progress message appears only when the list is
                // empty, no rating sheet is shown, no session is running and the pager is on page
                // 3. The method then returns and does nothing more until it is called again.
                if (location == null) {
                    fetchingCount = 0;
                    if (hotspotAdapter.getItemCount() == 0 && session_rating_bottom_sheet.getVisibility() == View.GONE && thisSession.getSessionId().equals("0")) {

                        try {
                            if (UI.Singleton.mInstance.mViewPager.getCurrentItem() == 3) {
                                showLocationProgress("Looking for hotspots...", getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return;
                }


                // A session id of "0" means no session is running. While a session is active the
                // map and list are left unchanged.
                if (thisSession.getSessionId().equals("0")) {
                    TimeBasedFragment.timeBasedFragment.current_location.setVisibility(View.VISIBLE);
                    TimeBasedFragment.timeBasedFragment.hotspot_refresh.setVisibility(View.VISIBLE);
                    setZoomMap();
                    if (smcConnMgr != null) {
                        saveWifiMap(smcConnMgr.getNetworks().getNetworkList(), location, isWifiListener);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Zooms to the user only once per fragment. isLocationZoom is set before the permission check,
     * so a denied permission also stops later zoom attempts.
     */
    private void setZoomMap() {
        if (!isLocationZoom && TimeBasedFragment.timeBasedFragment.map != null) {
            isLocationZoom = true;
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // without a location permission the map is left as it is
                return;
            }
            TimeBasedFragment.timeBasedFragment.map.setMyLocationEnabled(true);

            // Zoom level 18 is close to street level. location must be non-null here, because this
            // reads the static field directly.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18f);
            TimeBasedFragment.timeBasedFragment.map.animateCamera(cameraUpdate);

        }
    }

    /**
     * Reports the user's location to addNewLocation with an empty hotSpotId. A null latitude sends
     * nothing, and the response is ignored.
     */
    public void onTrackLocation(Double latitude, double longitude) {
        JSONObject jsonLocObject = new JSONObject();
        if (getActivity() == null)
            return;

        if (latitude != null) {
            try {
                jsonLocObject.put("latitude", latitude);
                jsonLocObject.put("longitude", longitude);
                jsonLocObject.put("hotSpotId", "");
                jsonLocObject.put("address", UserInterface.getAddressFromLatLong(getActivity(), latitude, longitude));
                jsonLocObject.put("isInAppPurchase", "true");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            Log.d("UpdateWifiParams", jsonLocObject.toString());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonLocObject.toString());

            NetworkTask networkTask = new NetworkTask(getActivity(), body, false, 2);
            networkTask.setCallbackListener((response, error) -> {
            });
            networkTask.execute(new String[]{"/userLocation/addNewLocation"});

        }
    }

    /**
     * Asks getNearByHotspots for hotspots around the given point. The reply is decrypted, split
     * into connectable and non-connectable lists and shown. It runs on the UI thread because
     * setZoomMap touches the map.
     */
    public void onLoadWifi(Double latitude, double longitude) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonLocObject = new JSONObject();
                // This null check runs inside the Runnable, but getActivity() was already
                // dereferenced to post it, so it only helps if the fragment detaches before the
                // Runnable runs.
                if (getActivity() == null)
                    return;

                if (latitude != null) {
                    try {
                        jsonLocObject.put("latitude", latitude);
                        jsonLocObject.put("longitude", longitude);
                        jsonLocObject.put("city", ShareGApplication.getCurrentLocationCity());
                        jsonLocObject.put("subcity", ShareGApplication.getCurrentLocationSubCity());
                        jsonLocObject.put("address", UserInterface.getAddressFromLatLong(getActivity(), latitude, longitude));
                        setZoomMap();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        jsonLocObject.put("isInAppPurchase", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    Log.d("get_wifi_list", jsonLocObject.toString());
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonLocObject.toString());

                    NetworkTask networkTask = new NetworkTask(getActivity(), body, false, 2);
                    networkTask.setCallbackListener((response, error) -> {
                        // The callback can fire after the fragment has detached, so it stops early
                        // to avoid using a null activity.
                        if (getActivity() == null)
                            return;

                        if (error == null && response != null) {
                            try {
                                // The "data" field holds an encrypted payload that cyberDecrypt
                                // turns into JSON for MelrerenHotspotDatas.
                                String decryptedString = UserInterface.cyberDecrypt((new JSONObject(response)).getString("data"));
                                MelrerenHotspotDatas melrerenHotspots = GsonUtils.getInstance().fromJson(decryptedString, MelrerenHotspotDatas.class);
                                if (smcConnMgr != null) {
                                    try {
                                        wifiConnectableList = melrerenHotspots.getConnectable();
                                        wifiNonConnectableList = melrerenHotspots.getNonConnectable();
                                        // false marks this as a load from fresh server data,
                                        // unlike the true passed from loadFromCallBack.
                                        availableListLoad(smcConnMgr.getNetworks(), wifiConnectableList, wifiNonConnectableList, false);
                                        if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                                            // The notification helper gets a new list holding both
                                            // categories, connectable ones first.
                                            IPassWiFiAccessNotification.iPassWiFiAccessNotification.allWifiApiList = new ArrayList<>();
                                            IPassWiFiAccessNotification.iPassWiFiAccessNotification.allWifiApiList.addAll(wifiConnectableList);
                                            IPassWiFiAccessNotification.iPassWiFiAccessNotification.allWifiApiList.addAll(wifiNonConnectableList);
                                        }
                                    } catch (SMCException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null response with a null error leaves the progress indicator
                            // showing.
                            if (error != null) {
                                hideLocationProgress(getActivity());
                                Log.d("UpdateWifiParams", "Error " + error.getResponseMessage());
                            }

                        }
                    });
                    networkTask.execute(new String[]{"/melrerenMobile/getNearByHotspots"});
                }

            }
        });
    }

    /**
     * Shows the alert banner and hides it after 5000 ms. The delayed hide checks for an attached
     * activity, because the fragment may be gone by then.
     */
    public void errorMsgFromHotspot(String msg) {
        try {
            hotspot_alert_msg.setText(msg);
            hotspot_alert_banner.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getActivity() != null && hotspot_alert_banner != null)
                            hotspot_alert_banner.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 5000);

        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Calls getWiFiList(false) after time ms, so it always takes the server reload path unless
     * nothing new is found.
     */
    public void refreshList(long time) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWiFiList(false);
            }
        }, time);

    }

    public void sendingHotspotLog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hotspotLog(1);
            }
        }, 5000);
    }

    /**
     * Logs a connection attempt to needConnectWifi for nonConnectableHotSpot/addNewLog. count is
     * the attempt number, starting at 1. needConnectWifi must be set before this is called.
     */
    public void hotspotLog(int count) {
        if (getActivity()==null)
            return;

        JSONObject jsonLocObject = new JSONObject();
        try {
            // This reads the application's location, not the static field of the same name, which
            // this local variable hides.
            Location location = sharegApplication.getLocation();
            if (location == null)
                return;

            jsonLocObject.put("hotSpotId", needConnectWifi.getId());
            jsonLocObject.put("latitude", location.getLatitude());
            jsonLocObject.put("longitude", location.getLongitude());
            jsonLocObject.put("address", UserInterface.getAddressFromLatLong(getActivity(), location.getLatitude(), location.getLongitude()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonLocObject.toString());
        Log.d("wifi", "params--> " + jsonLocObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, false, 2);
        networkTask.setCallbackListener((response, error) -> {
            try {
                if (getActivity() == null)
                    return;

                if (response != null && error == null) {
                    // On success the hotspot list is reloaded after one second.
                    refreshList(1000);
                } else {
                    // 401 and 402 are treated as a lost session: dialogs are closed and the Splash
                    // screen replaces the main container. A null response with a null error would
                    // throw here and is caught below.
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        if (getActivity() != null) {
                            dismissDialogs();
                            ShareGApplication application = (ShareGApplication) getActivity().getApplication();
                            application.getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(2)).commitAllowingStateLoss();
                        }
                    } else {
                        // retry the log up to two more times
                        if (count <= 2) {
                            // With count starting at 1, the log is sent at most three times in
                            // total. Retries are immediate, with no delay.
                            hotspotLog(count + 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A thread-pool executor lets this request run alongside other AsyncTasks rather than
        // waiting on the serial default. Unlike the other endpoints, this path has no leading
        // slash.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"nonConnectableHotSpot/addNewLog"});

    }

    /**
     * The networkName argument is not used; the alert and the analytics event both use
     * needConnectWifi's SSID.
     */
    public void unableToConnect(String networkName) {
        UserInterface.showUnableOKAlert(getActivity(), "Unable to join the network \"" + needConnectWifi.getSSID() + "\"", false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                try {
                    String pName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(Constants.PARSE_AUTH_PHONE, "");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("User", pName);
                    jsonObject.put("hotspot", needConnectWifi.getSSID());
                    jsonObject.put("time", new SimpleDateFormat("yyyy/MM/dd_HHmmss").format(new Date()));
                    // location is read here before the null check below; an exception from a null
                    // location is caught by the outer handler, and then no event is sent.
                    jsonObject.put("location", location.getLatitude() + "," + location.getLongitude());

                    JSONObject data = new JSONObject();
                    data.put("Current Device Model", Build.MODEL);
                    try {
                        if (location != null) {
                            data.put("Current City", UserInterface.getCityFromLatLong(getActivity(), location.getLatitude(), location.getLongitude()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    data.put("Unable to connect on", jsonObject);
                    UserInterface.addMixPanelPropertyObj(getActivity(), "Home", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Redraws every hotspot marker. The map is cleared first, so pins never pile up across
     * reloads. Both lists must be non-null.
     */
    private void addMapLocation(ArrayList<WifiObj> wifiConnectableList, ArrayList<WifiObj> wifiNonConnectableList) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TimeBasedFragment.timeBasedFragment.map == null) {
                    return;
                }

                TimeBasedFragment.timeBasedFragment.map.clear();
                // If the location permission is missing on the first zoom, the return also skips
                // every marker below. After the first zoom, markers are drawn without any
                // permission check.
                if (location != null && !isLocationZoom) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // without a location permission no markers are drawn
                        return;
                    }
                    TimeBasedFragment.timeBasedFragment.map.setMyLocationEnabled(true);
                    isLocationZoom = true;
                    double mLatitude = location.getLatitude();
                    double mLongitude = location.getLongitude();
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), 18f);
                    TimeBasedFragment.timeBasedFragment.map.animateCamera(cameraUpdate);

                }

                for (WifiObj wifiObj : wifiConnectableList) {
                    try {
                        // One bad entry, such as missing coordinates, is skipped on its own and
                        // does not stop the rest from being drawn.
                        LatLng point = new LatLng(wifiObj.getLatitude(), wifiObj.getLongitude());
                        TimeBasedFragment.timeBasedFragment.map.addMarker(new MarkerOptions()
                                .position(point)
                                .title(wifiObj.getSSID())
                                .snippet(wifiObj.getAddress())
                                .icon(BitmapDescriptorFactory.fromResource(co.quadano.sdk.R.drawable.ic_map_pin)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                for (WifiObj wifiObj : wifiNonConnectableList) {
                    try {
                        LatLng point = new LatLng(wifiObj.getLatitude(), wifiObj.getLongitude());
                        TimeBasedFragment.timeBasedFragment.map.addMarker(new MarkerOptions()
                                .position(point)
                                .title(wifiObj.getSSID())
                                .snippet(wifiObj.getAddress())
                                .icon(BitmapDescriptorFactory.fromResource(co.quadano.sdk.R.drawable.ic_map_pin)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Rebuilds the list from a new local scan, but only while the bottom sheet is visible and at
     * least one server list is non-empty. Both lists must already be set by onLoadWifi, or size()
     * throws.
     */
    public void loadFromCallBack(SMCNetworkList smcNetworkList) {
        if (layoutBottomSheet.getVisibility() == View.VISIBLE && (wifiConnectableList.size() > 0 || wifiNonConnectableList.size() > 0)) {
            availableListLoad(smcNetworkList, wifiConnectableList, wifiNonConnectableList, true);
        }
    }
}
