package co.quadano.sdk.vpn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.VPNIntroAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.utils.ConnectionUtils;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.MyViewpager;
import co.quadano.sdk.utils.UserInterface;

import com.facebook.CallbackManager;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.viewpagerindicator.CirclePageIndicator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

public class HomeVpn extends Fragment {
    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();
    public static Activity activity;
    public static ShareGApplication sharegApplication;
    public static Location location;
    private LinearLayout no_hotspot_bottom_sheet, vpn_no_credits_bottom_sheet;
    CallbackManager callbackManager;
    public ArrayList<String> gogoInFlightList;
    public boolean enableSessionVpnDataBased = false;
    public Button button_cancel;
    ISMCConnectionManager smcConnMgr;
    public SharedPreferences prefs;
    private LinearLayout layoutBottomSheet;

    public int PERMISSION_ALL;
    public String[] PERMISSIONS;

    /**
     * Splits the backend hotspots (data) and the other hotspots (wifiObjList) into in-range and
     * out-of-range lists using the current scan, then updates the bottom sheets and the map on the
     * UI thread. The progress indicator is hidden even if the refresh fails or returns early.
     */
    public void availableListLoad(SMCNetworkList networkList,ArrayList<WifiObj> data,ArrayList<WifiObj> wifiObjList,Boolean backgroundMode){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{

                    Log.d("Home_Hotspots-->","Refresh");

                    // While the no-credits sheet is showing, the refresh is dropped so the hotspot
                    // sheets do not cover it.
                    if(vpn_no_credits_bottom_sheet.getVisibility()==View.VISIBLE){
                        return;
                    }

                    ArrayList<WifiObj> foundHospotList = new ArrayList<>();
                    ArrayList<WifiObj> outofRangeList = new ArrayList<>();

                    Properties hotspot = new Properties();
                    Properties build = new Properties();

                    build.put("Build Type", "production");
                    build.put("Version", ShareGApplication.getVersion());
                    build.put("User_key", ShareGApplication.getUniqueID());
                    build.put("City", ShareGApplication.getCurrentLocationCity());
                    // This reads location before the null check below, so a null location throws
                    // here and the outer catch skips the whole refresh.
                    build.put("Latitude", location.getLatitude());
                    build.put("Longitude", location.getLongitude());
                    build.put("Hotspots_count_backend", data.size());

                    ArrayList<String> findingSSIDList = new ArrayList<>();
                    ArrayList<SMCWiFiNetwork> wifiList = networkList.getNetworkList();


                    SMCNetwork activeNetWork = smcConnMgr.getConnectionState().getActiveNetwork();
                    if (HomeVpn.location == null) {

                        return;
                    }
                    if (activeNetWork instanceof SMCWiFiNetwork) {
                        SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) activeNetWork;
                        try{
                            // Platform Wi-Fi APIs can report "<unknown ssid>" or an empty SSID.
                            // When that happens, the SSID is read again through UserInterface and
                            // kept only if non-null.
                            if(smcWiFiNetwork.getSsid().equals("<unknown ssid>")||smcWiFiNetwork.getSsid().isEmpty()){
                                String ssid = UserInterface.getCurrentSsid(getActivity());
                                if(ssid!=null){
                                    smcWiFiNetwork.setSsid(ssid);
                                }
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        // SSIDs in gogoInFlightList count as seen only when the network is an
                        // iPass network. Every other SSID counts as seen whenever it appears.
                        if (gogoInFlightList.contains((smcWiFiNetwork).getSsid())) {
                            if (smcWiFiNetwork.isIpassNetwork()) {
                                findingSSIDList.add(smcWiFiNetwork.getSsid());
                            }
                        } else {
                            findingSSIDList.add(smcWiFiNetwork.getSsid());
                        }


                    }
                    for (SMCWiFiNetwork network : wifiList) {


                        if (gogoInFlightList.contains((network).getSsid())) {
                            if (network.isIpassNetwork()) {

                                findingSSIDList.add(network.getSsid());
                            }
                        } else {


                            findingSSIDList.add(network.getSsid());
                        }


                    }

                    // The confidence-score update and the in-range split only run when the manager
                    // reports Wi-Fi state 3. In any other state, backend hotspots are shown as
                    // found and the others as out of range, with no scan matching.
                    if (smcConnMgr.getWiFiState() == 3) {

                        if(checkConfidenceScoreUpdate()){
                            try {

                                // Score +1 for hotspots seen in the scan, -1 for the rest
                                JSONArray jsonArray = new JSONArray();

                                for (WifiObj wifiObjs : data) {

                                    JSONObject confidenceObj = new JSONObject();
                                    confidenceObj.put("hotSpotId", wifiObjs.getId());
                                    if (findingSSIDList.contains(wifiObjs.getSSID())) {

                                        confidenceObj.put("confidenceScore", 1);
                                    } else {


                                        confidenceObj.put("confidenceScore", -1);
                                    }
                                    jsonArray.put(confidenceObj);
                                }

                                // An empty backend list sends no request.
                                if(jsonArray.length()>0) {
                                    updateConfidenceScore(jsonArray);

                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Backend hotspots come before wifiObjList, so when SSIDs collide, backend
                        // entries win the single match.
                        ArrayList<WifiObj> list = new ArrayList<>();

                        list.addAll(data);
                        list.addAll(wifiObjList);


                        for (WifiObj wifiObj : list) {
                            if (findingSSIDList.contains(wifiObj.getSSID())) {
                                foundHospotList.add(wifiObj);
                                // The SSID is removed after the first match, so if two hotspots
                                // share an SSID, only the first one in list order counts as found
                                // and the rest fall into the out-of-range list.
                                findingSSIDList.remove(wifiObj.getSSID());
                            } else {
                                outofRangeList.add(wifiObj);
                            }
                        }

                        build.put("Hotspots_count_settings", foundHospotList.size());



                    } else {

                        foundHospotList.addAll(data);
                        outofRangeList.addAll(wifiObjList);


                    }

                    hotspot.put("Event Properties", build);
                    hotspot.put("Event Description", "In Range Hotspots List");
                    hotspot.put("Screen Name", "Home Landing Screen");
                    // The analytics event is sent only in the foreground and only while the
                    // session id is "0".
                    if (!backgroundMode && thisSession.getSessionId().equals("0"))
                            UserInterface.addSegmentSceenProperties("In Range Hotspots", hotspot);
                    no_hotspot_bottom_sheet.setVisibility(View.GONE);


                    // With no hotspots at all, the empty-state sheet is shown only while the
                    // session id is "0". With an active session, both sheets stay hidden.
                    if (foundHospotList.size() == 0 && outofRangeList.size() == 0) {
                        //Bottom sheet view setup
                        initHotspot(foundHospotList.size(), outofRangeList.size(), foundHospotList, outofRangeList);
                        if (thisSession.getSessionId().equals("0")) {

                            no_hotspot_bottom_sheet.setVisibility(View.VISIBLE);
                            TimeBasedFragment.timeBasedFragment.setAlignment(true, false);
                            layoutBottomSheet.setVisibility(View.GONE);


                        } else {

                            layoutBottomSheet.setVisibility(View.GONE);

                        }

                    } else {

                        if (thisSession.getSessionId().equals("0")) {
                            layoutBottomSheet.setVisibility(View.VISIBLE);
                            initHotspot(foundHospotList.size(), outofRangeList.size(), foundHospotList, outofRangeList);
                        } else {
                            TimeBasedFragment.timeBasedFragment.setAlignment(true, false);
                            layoutBottomSheet.setVisibility(View.GONE);
                        }
                    }



                    addMapLocation(foundHospotList, outofRangeList);

                }
                catch (Exception e){
                    e.printStackTrace();
                }
                hideLocationProgress(getActivity());

            }
        });
    }

    /**
     * Returns false when there is no current location. Whenever it returns true, it also saves the
     * current position and time, so the next call measures distance and time from this point.
     */
    private Boolean checkConfidenceScoreUpdate(){

        if(location==null){
            return  false;
        }

        prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
        Location location1 = UserInterface.distanceInMeter(getActivity(), "last_update_score_latitude", "last_update_score_longitude");
        Long lastUpdatedTime = prefs.getLong("last_update_score_time", 0);
        if (location1 != null) {

          // The score is refreshed only after the device has moved more than 40 metres from the
          // last scored position, or when the last scored time is more than an hour old.
          if(HomeVpn.location.distanceTo(location1)> 40|| isTimeUpdate(lastUpdatedTime)) {
              SharedPreferences.Editor editor = prefs.edit();
              UserInterface.setLocalDataValue(getActivity(), "last_update_score_latitude", String.valueOf(HomeVpn.location.getLatitude()));
              UserInterface.setLocalDataValue(getActivity(), "last_update_score_longitude", String.valueOf(HomeVpn.location.getLongitude()));
              editor.putLong("last_update_score_time", Calendar.getInstance().getTimeInMillis());
              editor.apply();
              return true;
          }

            return  false;

        }else {
            SharedPreferences.Editor editor = prefs.edit();
            UserInterface.setLocalDataValue(getActivity(), "last_update_score_latitude", String.valueOf(HomeVpn.location.getLatitude()));
            UserInterface.setLocalDataValue(getActivity(), "last_update_score_longitude", String.valueOf(HomeVpn.location.getLongitude()));
            editor.putLong("last_update_score_time", Calendar.getInstance().getTimeInMillis());
            editor.apply();
            return true;
        }




    }

    public Boolean isTimeUpdate(long  value){

        Calendar calendarOne = Calendar.getInstance();
        Calendar calendarTwo = Calendar.getInstance();
        calendarTwo.setTimeInMillis(value);
        // Each threshold is checked in turn, but any gap over one hour (3600000 ms) already
        // returns true, so the larger year, month and day thresholds never change the result. A
        // stored value of 0 always counts as stale.
        if(calendarOne.getTimeInMillis()-calendarTwo.getTimeInMillis()>31536000000l){
            return true;
        }
        if(calendarOne.getTimeInMillis()-calendarTwo.getTimeInMillis()>2628000000l){
            return true;
        }
        if(calendarOne.getTimeInMillis()-calendarTwo.getTimeInMillis()>86400000l){
            return true;
        }
        if(calendarOne.getTimeInMillis()-calendarTwo.getTimeInMillis()>3600000){
            return true;
        }
        return false;
    }

    /**
     * Posts the score list to the updateConfidenceScore endpoint. The fragment may already be
     * detached by the time the runnable or the callback runs, so both check getActivity() first.
     */
    private void updateConfidenceScore(JSONArray settingsJson ) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();
                if (getActivity() == null) {
                    return;
                }
                try {
                    jsonObject.put("hotspots", settingsJson);
                    jsonObject.put("isInAppPurchase", "true");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Log.d("updateConfidenceScore", jsonObject.toString());

                RequestBody data = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                NetworkTask networkTask = new NetworkTask(getActivity(), data, false, 2);
                networkTask.setCallbackListener((response, error) -> {
                    if (getActivity() == null) {
                        return;
                    }
                    hideLocationProgress(getActivity());
                    if (error != null) {

                        Log.d("updateConfidenceScore", "Error " + error.getResponseMessage());
                    }
                });
                networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "/ipassMobile/updateConfidenceScore");
            }
        });

    }

    private void showIntroVPN() {
        final Dialog vpnIntroDialog = new Dialog(getActivity(), R.style.CustomDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.vpn_intro_main, null, false);
        CirclePageIndicator indicator = (CirclePageIndicator) contentView.findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) contentView.findViewById(R.id.pager);
        final ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
        vpnIntroDialog.setContentView(contentView);
        vpnIntroDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        vpnIntroDialog.setCancelable(false);
        VPNIntroAdapter vpnAdapter = new VPNIntroAdapter(getActivity());
        pager.setAdapter(vpnAdapter);
        indicator.setViewPager(pager);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpnIntroDialog.dismiss();
            }
        });
        vpnIntroDialog.show();
    }


    public void disableViewpagerScrolling() {
        MyViewpager.haveScroll = false;
    }

    public void enableViewpagerScrolling() {
        MyViewpager.haveScroll = true;
    }


    /**
     * Below API 17 the setting lives in Settings.System, and from API 17 on it lives in
     * Settings.Global. A missing setting or any error reads as roaming off.
     */
    public final Boolean isDataRoamingEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 17) {
                return Settings.System.getInt(context.getContentResolver(), Settings.System.DATA_ROAMING, 0) == 1;
            } else {
                return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The codes follow the android.telephony.TelephonyManager NETWORK_TYPE constants. Any Wi-Fi
     * connection takes priority over the cellular type.
     */
    private String getNetworkType(int i) {
        if (ConnectionUtils.isWifiConnected(activity)) {
            return "WIFI";
        }
        switch (i) {
            case 13:
                return "4G";
            case 15:
                return "3G";
            case 11:
                return "2G";
            case 8:
                return "HSDPA";
            case 10:
                return "HSPA";
            case 6:
                return "EVDO_A";
            case 5:
                return "EVDO_0";
            case 14:
                return "EHRPD";
            case 12:
                return "EVDO_B";
            case 4:
                return "CDMA";
            case 3:
                return "UMTS";
            case 7:
                return "1xRTT";
            case 1:
                return "GPRS";
            case 9:
                return "HSUPA";
            case 2:
                return "EDGE";
            default:
                return "Unknown";
        }


    }



    public void checkConnection() {
        if (ConnectionUtils.isConnectedToInternet(getActivity())) {
            enableSessionVpnDataBased = true;

        }

    }

    /**
     * Runs the setup steps in order: runtime permissions first, then the location service, then
     * isCheckingAlert. Each dialog result calls back into this method to move on to the next step.
     */
    public void onLoad() {
        try {


            if (!hasPermissions(getActivity(), PERMISSIONS)) {


                // In airplane mode, the user is sent to app settings to grant permissions by hand.
                // Below API 23 nothing is requested here.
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
                    requestPermissions(PERMISSIONS, PERMISSION_ALL);
                }

            } else if (!isLocationEnabled(SolleVel.getApplicationContext())) {
                if (UserInterface.isAirplaneModeOn(getActivity())) {
                    Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(viewIntent, 500);

                } else {
                    displayLocationSettingsRequest(getActivity());
                }
            } else {
                isCheckingAlert(true);
            }

        } catch (Exception e) {
            Log.e("OM.DSRegistrationHelper", "Error while Activate the IPass" + e.toString());
        }
    }


    private void iPassActivate() {

        try {

            // Activation runs only once. If the device is already activated, only the location
            // alert is hidden.
            if (SolleVel.isActivated() == true) {


                hideAlertLocation();


            } else {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String androidId = "";
                // When no phone number is stored, the user name starts with the string "null".
                String imei = sharedPreferences.getString(Constants.PARSE_AUTH_PHONE, null);
                String userName = imei + Constants.IPASS_USERNAME;
                activate(androidId, userName, ShareGApplication.getIpassPwd(), "");


            }


        } catch (Exception e) {

            Log.e("OM.DSRegistrationHelper", "Error while Activate the IPass" + e.toString());
        }


    }

    /**
     * When isFromLocation is true, the user is sent to app details to grant the permission. When
     * false, the user is sent to location settings. Cancel still activates the SDK without
     * location.
     */
    private void showLocationDenyAlert(boolean isFromLocation) {

        final Dialog locationAlert_myLocation = new Dialog(getActivity(), R.style.CustomDialog);

        locationAlert_myLocation.setContentView(R.layout.location_deny_alert);
        locationAlert_myLocation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        locationAlert_myLocation.setCancelable(false);
        Button button_cancel = (Button) locationAlert_myLocation.findViewById(R.id.button_cancel);
        Button button_enable = (Button) locationAlert_myLocation.findViewById(R.id.button_enable);

        button_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationAlert_myLocation.dismiss();
                if(!isFromLocation) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 110);
                }else{
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivityForResult(intent, 110);
                }
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                locationAlert_myLocation.dismiss();
                try {
                    if (SolleVel.isActivated() == false) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        String androidId = "";
                        String imei = sharedPreferences.getString(Constants.PARSE_AUTH_PHONE, null);
                        String userName = imei + Constants.IPASS_USERNAME;
                        activate(androidId, userName, ShareGApplication.getIpassPwd(), "");
                    }
                } catch (Exception e) {

                    Log.e("OM.DSRegistrationHelper", "Error while Activate the IPass" + e.toString());
                }


            }
        });


        locationAlert_myLocation.show();


    }






    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // An empty grantResults array throws here and is swallowed by the outer catch, so
            // neither branch runs. Only the first permission decides the outcome.
            if (requestCode == PERMISSION_ALL
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                try {
                    Properties hotspot = new Properties();
                    Properties build = new Properties();

                    build.put("Build Type", "production");
                    build.put("Version", ShareGApplication.getVersion());
                    build.put("User_key", ShareGApplication.getUniqueID());

                    hotspot.put("Event Properties", build);
                    hotspot.put("Event Description", "Location Permission Allowed");
                    hotspot.put("Screen Name", "Home Landing Screen");
                    UserInterface.addSegmentSceenProperties("Location Permission Allowed", hotspot);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                onLoad();

            } else {

                showLocationDenyAlert(true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onActivityResultValue(final int requestCode, final int resultCode, Intent data) {
        // Request 52 is the location-settings resolution. Any other request code is ignored here.
        if (requestCode == 52) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.i("OM.DSRegistrationHelper", "User agreed to make required location settings changes.");
                    onLoad();
                    break;

                case Activity.RESULT_CANCELED:
                    Log.i("OM.DSRegistrationHelper", "User chose not to make required location settings changes.");
                    showLocationDenyAlert(false);

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 0 is the VPN consent prompt. On approval the session is handed to the helper
        // before the VPN starts.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
            sharegApplication.getVpnOperationHelper().startVPN();

        } else if (requestCode == 0) {
            VpnProfileDataSource vpnProfileDataSource = new VpnProfileDataSource(getActivity());
            vpnProfileDataSource.open();
            List<VpnProfile> vpnProfiles = vpnProfileDataSource.getAllVpnProfiles();
            if(vpnProfiles.size()>0){
                for(VpnProfile vpnProfile:vpnProfiles)
                    vpnProfileDataSource.deleteVpnProfile(vpnProfile);
            }

            vpnProfileDataSource.close();
            UserInterface.showOKAlert(getActivity(), "You have not given permission to connect to vpn. A vpn connection is needed to use ShareG.", true, null);
        }

        // on complete delegate to helper
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);

    }

}
