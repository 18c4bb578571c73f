package co.quadano.sdk.vpn;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.core.ConnInstanceManager;
import co.quadano.sdk.pojo.Offer;
import co.quadano.sdk.pojo.Session;
import co.quadano.sdk.pojo.StopResponse;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.ui.components.HistoryStartAgainListener;
import co.quadano.sdk.ui.fragments.BuyCreditsTabFragment;
import co.quadano.sdk.ui.fragments.RepairVPN;
import co.quadano.sdk.ui.fragments.Splash;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.ui.fragments.WifiConnectToIpass;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.FBFeedDisplayListener;
import co.quadano.sdk.utils.HotspotDirectionListener;
import co.quadano.sdk.utils.IPassConnectListener;
import co.quadano.sdk.utils.IPassWiFiAccessNotification;
import co.quadano.sdk.utils.MyViewpager;
import co.quadano.sdk.utils.OnNetworkStateChange;
import co.quadano.sdk.utils.OnShareGNotificationRecieved;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.ixtaren.pilgrim.CurrentLocation;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.Result;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCMobileNetwork;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.segment.analytics.Properties;
import java.util.ArrayList;
import java.util.List;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

/**
 * Home screen fragment for VPN sessions: holds the session state and the
 * listeners for session callbacks, hotspot connection and directions,
 * location updates and Facebook sharing.
 */
public class HomeVpn extends Fragment {


    TextView vpn_link,ssid_name,
     vpn_text ;

    private TextView wifi_ratting_value, wifi_connected_count;

    Button stop_session ;

    public TextView connected_msg ;

    TextView inflight_connected_msg ;

    RelativeLayout in_flight_lay ;
    LinearLayout  vpn_lay,layoutBottomSheetsession ,vpnLayoutBottomSheetsession;
    LinearLayout session_rating_bottom_sheet ;

    ImageView iv_search,iv_connected_usage_type,iv_vpn_icon;

    View view ;

    private RatingBar wifi_ratting;

    public LinearLayout connected_banner;

    public ProgressBar progressStatus;
    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();
    TextView usage_limit ,vpn_usage_limit;

    public View root_layout ;

    private TextView premium_text ;


    public static Location location;


    public static boolean isStopClicked = false ;


    ISMCConnectionManager smcConnMgr;
    boolean isDisConnected = false;
    boolean isCountStarted = false  ;

    public static ShareGApplication sharegApplication;
    public Boolean searchHotspot = true;

    int retryCount = 0;

    Boolean isActivating= true;

    public ArrayList<WifiObj> wifiConnectableList = new ArrayList<>();
    public ArrayList<WifiObj> wifiNonConnectableList = new ArrayList<>();

    public ArrayList<String> gogoInFlightList = new ArrayList<>();



    String sessionSSID = "" ,sessionNameId = "";


    public boolean enableSessionVpnDataBased = false;


    public static WifiObj needConnectWifi;
    int fetchingCount = 0;


    public  int offercount = 0;

    public int dataPlanLeft = -1;

    private LinearLayout layoutBottomSheet ;
    private BottomSheetBehavior sheetBehavior;
    BottomSheetBehavior sheetBehaviorsession , sheetBehaviorRating,vpnSheetBehaviorsession;


    private LinearLayout no_hotspot_bottom_sheet;
    private LinearLayout vpn_no_credits_bottom_sheet ;
    public LinearLayout vpn_intro_bottom;
    private LinearLayout ratting_lay ;

    private ImageView signal_level ;



    private WifiConnectToIpass bottomSheetDialog;
    private Offer selectedOffer = null ;

    public  int  PERMISSION_ALL = 23;
    public  String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
    public  String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

    public MyViewpager mPager;



    int dataPosition = 0;
    int timePosition = 1;
    public String first = "data";


    public SharedPreferences prefs;
    String[] ratingDescriptionList = {"Mediocre!","Decent!","Good!","Excellent!","Superb!"};


    Boolean isBannerViewed = true;

    boolean isLocationZoom = false ;



    boolean isRangeAvailable = false ;

    ArrayList<String> availableWifi = new ArrayList<>();


    Boolean isVPNInstalledUpdated = false;
    Boolean isNotificationUpdated = false;

    private OnNetworkStateChange onNetworkStateChange = new OnNetworkStateChange() {

        @Override
        public void onStateChanged(Boolean isEnable) {
        }
    };

    private OnShareGNotificationRecieved onShareGNotificationRecieved = () -> {

        enableSessionVpnDataBased = false;


    };




    public OnShareGStateChanged onShareGStateChanged = new OnShareGStateChanged() {
        @Override
        public void onConnected(SessionVpnDataBased sObj) {
            thisSession=sObj;



            // A session id of "0" marks the empty placeholder session, so nothing is shown for it
            // and the views stay in their idle state.
            if (thisSession.getSessionId().equals("0")) {

                return;
            }

            vpn_lay.setVisibility(View.VISIBLE);



            progressStatus.setVisibility(View.INVISIBLE);
            vpn_no_credits_bottom_sheet.setVisibility(View.GONE);
            no_hotspot_bottom_sheet.setVisibility(View.GONE);
            vpn_text.setText("VPN is ON");
            iv_vpn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_on));
            layoutBottomSheet.setVisibility(View.GONE);
            sheetBehaviorRating.setState(BottomSheetBehavior.STATE_COLLAPSED);
            session_rating_bottom_sheet.setVisibility(View.GONE);
            stop_session.setVisibility(View.VISIBLE);
            ssid_name.setText("");

            // The connection manager is fetched again on every connect, and later callbacks reuse
            // this field. updateNetworkState and the in-flight checks therefore depend on
            // onConnected having run first.
            smcConnMgr = ConnInstanceManager.getInstance().getSMCConnManager();


            SMCNetwork network = smcConnMgr.getActiveNetwork();




            if (network instanceof SMCWiFiNetwork) {

                SMCWiFiNetwork wifiNetwork = (SMCWiFiNetwork) network;

                try {
                    // The platform reports "<unknown ssid>" or an empty name when it withholds the
                    // SSID. In that case a name read from the current Wi-Fi connection replaces
                    // it, but only if one is available.
                    if (wifiNetwork.getSsid().equals("<unknown ssid>") || wifiNetwork.getSsid().isEmpty()) {
                        String ssid = UserInterface.getCurrentSsid(getActivity());
                        if (ssid != null) {
                            wifiNetwork.setSsid(ssid);
                        }
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                }

                layoutBottomSheetsession.setVisibility(View.VISIBLE);
                vpnLayoutBottomSheetsession.setVisibility(View.GONE);
                sheetBehaviorsession.setState(BottomSheetBehavior.STATE_EXPANDED);

                vpn_link.setVisibility(View.VISIBLE);
                // needConnectWifi is set only for a hotspot picked from the app's list. It carries
                // the rating, usage type and signal that are shown here. Without it the session
                // falls back to the raw network values in the else branch.
                if(needConnectWifi != null) {
                    ratting_lay.setVisibility(View.VISIBLE);
                    connected_banner.setVisibility(View.VISIBLE);
                    connected_msg.setText(getResources().getString(R.string.secure_wifi_connected));

                    // The "secure Wi-Fi connected" banner hides itself after 5000 ms. The activity
                    // check skips the hide if the fragment has been detached during the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (getActivity() != null && connected_banner != null) {
                                    connected_banner.setVisibility(View.GONE);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }, 5000);


                    ssid_name.setText(needConnectWifi.getSSID());
                    if (needConnectWifi.getRating() != null) {
                        wifi_ratting.setRating(needConnectWifi.getRating());
                        wifi_ratting_value.setText("" + needConnectWifi.getRating());
                    } else {
                        wifi_ratting.setRating(0.0f);
                        wifi_ratting_value.setText("0");
                    }
                    try {
                        iv_connected_usage_type.setVisibility(View.VISIBLE);
                        premium_text.setVisibility(View.VISIBLE);

                        // In-flight networks turn the VPN toggle off and disable it, whatever the
                        // hotspot's usage type.
                        if (UserInterface.isInflight(smcConnMgr, getActivity())) {
                            vpn_lay.setEnabled(false);
                            vpn_lay.setClickable(false);
                            vpn_text.setText("VPN is OFF");
                            iv_vpn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_off));

                            // The credit suffix is shown only to users without the matching
                            // subscription. Subscribers get the plain label that overwrites it on
                            // the next line.
                            premium_text.setText("In-Flight Network"+UserInterface.networkCreditsUsingHome(ShareGApplication.getInFlightDataCredit()));

                            if (ShareGApplication.getIsInFlightSubscriptionUser()){
                                premium_text.setText("In-Flight Network");
                            }

                            iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_premium_type, null));
                        }else {

                            // On a listed hotspot, usage type 0 is premium, 1 is free, 2 is
                            // Melreren, and anything else is VPN-only.
                            if (needConnectWifi.getUsageType() == 0) {
                                premium_text.setText("Premium Network"+UserInterface.networkCreditsUsingHome(ShareGApplication.getPremiumDataCredit()));
                                if (ShareGApplication.getIsPremiumSubscriptionUser()){
                                    premium_text.setText("Premium Network");
                                }
                                iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_premium_type, null));
                            } else if (needConnectWifi.getUsageType() == 1) {
                                premium_text.setText("Free Wifi + VPN Security"+UserInterface.networkCreditsUsingHome(ShareGApplication.getPremiumFreeDataCredit()));
                                if (ShareGApplication.getIsFreeSubscriptionUser()){
                                    premium_text.setText("Free Wifi + VPN Security");
                                }
                                iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_free_type, null));
                            } else if (needConnectWifi.getUsageType() == 2) {
                                premium_text.setText("Melreren Network"+UserInterface.networkCreditsUsingHome(ShareGApplication.getMelrerenDataCredit()));
                                if (ShareGApplication.getIsMelreRenSubscriptionUser()){
                                    premium_text.setText("Melreren Network");
                                }
                                iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_melreren_type, null));
                            } else {
                                premium_text.setText("VPN Security"+UserInterface.networkCreditsUsingHome(ShareGApplication.getVPNDataCredit()));
                                if (ShareGApplication.getIsVPNSubscriptionUser()){
                                    premium_text.setText("VPN Only Connection");
                                }
                                iv_connected_usage_type.setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        iv_connected_usage_type.setVisibility(View.GONE);
                    }
                    wifi_connected_count.setText("(" + needConnectWifi.getNoOfUsersRated() + ")");
                    if(needConnectWifi.getPersonalHotSpot()) {
                        signal_level.setImageDrawable(getResources().getDrawable(R.drawable.mobile_hotspot));
                    }else {
                        signal_level.setColorFilter(null);

                        Double dbm = needConnectWifi.getSignalLevel();
                        // A non-negative reading is treated as a 0–100 scale, and exactly 0 means
                        // no reading, shown as a greyed full icon. For example, 20 gives one bar,
                        // 50 gives two, and 85 gives full. A negative reading is treated as dBm,
                        // where -45 gives full, -60 two bars, -75 one bar, and below -80 a greyed
                        // full icon.
                        if (dbm >= 0) {
                            if (dbm == 0.0) {
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi));
                                signal_level.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                            } else if (dbm < 30.0) {
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_1));
                            } else if (dbm < 70.0) {
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_2));
                            } else {
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi));
                            }
                        } else {

                            if (dbm <= 0 && dbm >= -50) {
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi));
                            } else if (dbm < -50 && dbm >= -70) {
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_2));
                            } else if (dbm < -70 && dbm >= -80) {
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_1));
                            } else {
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi));
                                signal_level.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                            }
                        }
                    }



                } else {
                    // Without a listed hotspot, the SSID, rating and signal all come from the live
                    // network, and the rating panel is hidden.
                    ssid_name.setText(wifiNetwork.getSsid());
                    wifi_ratting.setRating(0f);
                    wifi_ratting_value.setText("0");

                    ratting_lay.setVisibility(View.GONE);

                    // While the VPN intro sheet is open, the stop button stays hidden so the two
                    // do not overlap.
                    if (vpn_intro_bottom.getVisibility() == View.VISIBLE) {
                        stop_session.setVisibility(View.GONE);
                    }

                    try {
                        iv_connected_usage_type.setVisibility(View.VISIBLE);
                        premium_text.setVisibility(View.VISIBLE);

                        if (UserInterface.isInflight(smcConnMgr, getActivity())) {

                            vpn_lay.setEnabled(false);
                            vpn_lay.setClickable(false);
                            vpn_text.setText("VPN is OFF");
                            iv_vpn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_off));
                            premium_text.setText("In-Flight Network"+UserInterface.networkCreditsUsingHome(ShareGApplication.getInFlightDataCredit()));
                            if (ShareGApplication.getIsInFlightSubscriptionUser()){
                                premium_text.setText("In-Flight Network");
                            }
                            iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_premium_type));
                        } else {

                            // On a raw network the numbering differs from listed hotspots. Here
                            // usage type 1 means premium and 2 means free, and both count only
                            // when the network is flagged as iPass.
                            if (wifiNetwork.isIpassNetwork() && wifiNetwork.getUsageType() == 1) {
                                premium_text.setText("Premium Network"+UserInterface.networkCreditsUsingHome(ShareGApplication.getPremiumDataCredit()));
                                if (ShareGApplication.getIsPremiumSubscriptionUser()){
                                    premium_text.setText("Premium Network");
                                }
                                iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_premium_type));
                            } else if (wifiNetwork.isIpassNetwork() && wifiNetwork.getUsageType() == 2) {
                                premium_text.setText("Free Wifi + VPN Security"+UserInterface.networkCreditsUsingHome(ShareGApplication.getPremiumFreeDataCredit()));
                                if (ShareGApplication.getIsFreeSubscriptionUser()){
                                    premium_text.setText("Free Wifi + VPN Security");
                                }
                                iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_free_type));
                            } else {
                                premium_text.setText("VPN Security"+UserInterface.networkCreditsUsingHome(ShareGApplication.getVPNDataCredit()));
                                if (ShareGApplication.getIsVPNSubscriptionUser()){
                                    premium_text.setText("VPN Only Connection");
                                }
                                iv_connected_usage_type.setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        iv_connected_usage_type.setVisibility(View.GONE);
                    }
                    wifi_connected_count.setText("");
                    signal_level.setColorFilter(null);
                    int signalStrength = wifiNetwork.getSignalLevel();

                    // The raw level is shifted by 130 onto the same 0–100 scale as above. For
                    // example, -60 becomes 70 (full), -100 becomes 30 (two bars), and -120 becomes
                    // 10 (one bar). Anything at or below -130 gives a value of 0 or less, which
                    // only the greyed case or no change at all covers.
                    signalStrength = signalStrength + 130;

                    if (signalStrength >= 0) {

                        if (signalStrength == 0) {
                            signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi));
                            signal_level.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                        } else if (signalStrength < 30) {
                            signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_1));
                        } else if (signalStrength < 70) {
                            signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_2));
                        } else {
                            signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi));
                        }
                    }
                }
            } else if (network instanceof SMCMobileNetwork) {

                vpnLayoutBottomSheetsession.setVisibility(View.VISIBLE);
                layoutBottomSheetsession.setVisibility(View.GONE);
                vpnSheetBehaviorsession.setState(BottomSheetBehavior.STATE_EXPANDED);

                if(ShareGApplication.getIsVPNSubscriptionUser()){
                    vpn_link.setVisibility(View.GONE);
                }else {
                    vpn_link.setVisibility(View.VISIBLE);
                }

                if (vpn_intro_bottom.getVisibility() == View.VISIBLE) {
                    stop_session.setVisibility(View.GONE);
                }

            }
            // The in-flight layout wins over normal search either when the network says in-flight
            // or when altitude says so. In both cases the VPN toggle and hotspot search are
            // disabled.
            if(UserInterface.isInflight(smcConnMgr, getActivity())) {
                in_flight_lay.setVisibility(View.VISIBLE);
                vpn_lay.setEnabled(false);
                vpn_lay.setClickable(false);
                hideLocationProgress(getActivity());
                iv_search.setVisibility(View.GONE);
                inflight_connected_msg.setText("You're connected to "+((SMCWiFiNetwork) smcConnMgr.getActiveNetwork()).getSsid() +" network");
            }else if(UserInterface.isAltituteInflight(getActivity())){
                in_flight_lay.setVisibility(View.VISIBLE);
                vpn_lay.setEnabled(false);
                vpn_lay.setClickable(false);
                hideLocationProgress(getActivity());
                iv_search.setVisibility(View.GONE);
                inflight_connected_msg.setText("You are on a plane");
            }else {
                in_flight_lay.setVisibility(View.GONE);
                vpn_lay.setEnabled(true);
                vpn_lay.setClickable(true);
                iv_search.setVisibility(View.VISIBLE);
            }

            // Both usage labels are reset to "Unlimited" before counting starts; the counters then
            // take over.
            usage_limit.setText("Unlimited");
            vpn_usage_limit.setText("Unlimited");
            onCountingUpdate();

            updateUI(thisSession);



            // The countdown restarts from zero for every newly connected session.
            startCountDown(0.0);
            hideProgress(getActivity());
            hideLocationProgress(getActivity());

            disableViewpagerScrolling();

            // The chosen promo and offer are consumed by this session. They are cleared so the
            // next session does not reuse them.
            sharegApplication.setSelectedPromo(null);
            selectedOffer = null ;
            sharegApplication.setSelectedOffer(null);

            // The pending network task, if any, is told the connection succeeded. This is a
            // one-shot callback tied to session start.
            if(DataMonitorServiceVpnDataBased.onNetworkTaskListener != null){
                DataMonitorServiceVpnDataBased.onNetworkTaskListener.callback("success",null);
            }

            TimeBasedFragment.timeBasedFragment.setAlignment(true,false);
        }

        @Override
        public void onConnecting() {

            if (getActivity() != null) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            progressStatus.setVisibility(View.VISIBLE);
                            hideLocationProgress(getActivity());

                            UserInterface.isUnableOKAlertShowing();

                            showProgress(getActivity().getResources().getString(R.string.connecting_session), getActivity());

                            try {
                                if(bottomSheetDialog != null) {
                                    if (bottomSheetDialog.isVisible()) {

                                        bottomSheetDialog.dismiss();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onProgressLoad() {
            if (getActivity() != null) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressStatus.setVisibility(View.VISIBLE);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDisconnected(SessionVpnDataBased sObj, final StopResponse stopResponse) {
            try {
                // When no activity is attached, the Wi-Fi is dropped through the notification
                // helper and all UI work is skipped.
                if (getActivity() == null) {
                    if(IPassWiFiAccessNotification.iPassWiFiAccessNotification != null){
                        IPassWiFiAccessNotification.iPassWiFiAccessNotification.disconnectWifi("Session end from DataMonitorServiceVpnDataBased but app is not open","onDisconnected",getClass().getName());
                    }
                    return;
                }
                // Clearing the pending SSID stops any later automatic reconnect attempt to the
                // hotspot of the session that ended.
                IPassWiFiAccessNotification.needToConnectSSID = "" ;
                // The stop response may lack credits. This inner try keeps that from aborting the
                // rest of the teardown.
                try {
                   ShareGApplication.setAvailableCredits(stopResponse.getRemainingCredits());
                    UserInterface.setAvailableCredits(getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }

                vpn_lay.setEnabled(true);
                vpn_lay.setClickable(true);
                progressStatus.setVisibility(View.INVISIBLE);

                 TimeBasedFragment.timeBasedFragment.setAlignment(false,false);

                connected_banner.setVisibility(View.GONE);
                onCountingStopUpdate();

                sheetBehaviorsession.setState(BottomSheetBehavior.STATE_COLLAPSED);
                vpnSheetBehaviorsession.setState(BottomSheetBehavior.STATE_COLLAPSED);
                vpnSheetBehaviorsession.setState(BottomSheetBehavior.STATE_COLLAPSED);
                layoutBottomSheetsession.setVisibility(View.GONE);
                vpnLayoutBottomSheetsession.setVisibility(View.GONE);
                stop_session.setVisibility(View.GONE);


                // The hotspot search sheet comes back only when location permission is granted and
                // location is turned on.
                if(hasPermissions(getActivity(),PERMISSIONS) && isLocationEnabled(SolleVel.getApplicationContext())) {
                    layoutBottomSheet.setVisibility(View.VISIBLE);
                }else {
                    layoutBottomSheet.setVisibility(View.GONE);
                }
                 sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (vpn_intro_bottom.getVisibility() == View.VISIBLE) {
                    vpn_intro_bottom.setVisibility(View.GONE);
                }

                 vpn_link.setVisibility(View.GONE);
                 vpn_text.setText("VPN is OFF");
                 vpn_lay.setVisibility(View.VISIBLE);
                 iv_vpn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_off));
                 // The old session's launch offer is cleared before the session is replaced by a
                 // fresh placeholder, whose id is "0". From then on history and other starts are
                 // allowed again.
                 isCountStarted = true;
                selectedOffer = null ;
                sharegApplication.setSelectedOffer(null);
                thisSession.setLaunchOfferAvailable(false);
                thisSession = new SessionVpnDataBased();
                updateUI(thisSession);
                hideProgress(getActivity());
                hideLocationProgress(getActivity());
                // The timer is cancelled after the placeholder is rendered, so the last render
                // cannot restart it.
                cancelTimer();
                if (getActivity() != null && isVisible()) {
                    try {
                        // The order of these checks matters. In the background the Wi-Fi is
                        // dropped at once. In the foreground, a stop with more than two hotspot
                        // updates gets a multi-hotspot rating. A single listed hotspot gets its
                        // own rating, and the SSID and id are saved for it. Otherwise the Wi-Fi is
                        // dropped and the app rating may be shown.
                        getCreditsSummary(1);
                        getWiFiList(false);
                        if (!ShareGApplication.isAppForgound) {
                            disconnectNetWork("Session end from DataMonitorServiceVpnDataBasedFirst condition", "onDisconnected", getClass().getName());
                            if( UserInterface.isNeedToDisplayRatting(getActivity())) {
                                checkAppRating(1);
                            }
                        } else if (stopResponse.getHotSpotBasedUpdates().size() > 2){
                            onSessionRating(stopResponse,true);
                        }else  if(needConnectWifi != null){
                            sessionSSID = needConnectWifi.getSSID();
                            sessionNameId = needConnectWifi.getId();
                            onSessionRating(stopResponse,false);
                        }  else {
                            disconnectNetWork("Session end from DataMonitorServiceVpnDataBasedSecond condition", "onDisconnected", getClass().getName());
                            if( UserInterface.isNeedToDisplayRatting(getActivity())) {
                                checkAppRating(1);
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();

                    }
                } else {
                    disconnectNetWork("Session end from DataMonitorServiceVpnDataBasedThird condition","onDisconnected",getClass().getName());
                    if( UserInterface.isNeedToDisplayRatting(getActivity())) {
                        checkAppRating(1);
                    }
                }

                if(UserInterface.isInflight(smcConnMgr, getActivity())) {
                    in_flight_lay.setVisibility(View.VISIBLE);
                    vpn_lay.setEnabled(false);
                    vpn_lay.setClickable(false);
                    hideLocationProgress(getActivity());
                    iv_search.setVisibility(View.GONE);
                    inflight_connected_msg.setText("You're connected to "+((SMCWiFiNetwork) smcConnMgr.getActiveNetwork()).getSsid() +" network");
                }else if(UserInterface.isAltituteInflight(getActivity())){
                    in_flight_lay.setVisibility(View.VISIBLE);
                    vpn_lay.setEnabled(false);
                    vpn_lay.setClickable(false);
                    hideLocationProgress(getActivity());
                    iv_search.setVisibility(View.GONE);
                    inflight_connected_msg.setText("You are on a plane");
                } else {
                    in_flight_lay.setVisibility(View.GONE);
                    iv_search.setVisibility(View.VISIBLE);
                    vpn_lay.setEnabled(true);
                    vpn_lay.setClickable(true);
                }
            }catch (Exception e){
                e.printStackTrace();

            }

        }

        @Override
        public void onDisconnecting() {
            if (getActivity() != null) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressStatus.setVisibility(View.INVISIBLE);

                            showProgress(getActivity().getResources().getString(R.string.disconnecting_session), getActivity());

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDisabled() {
            if (getActivity() != null) {

                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressStatus.setVisibility(View.INVISIBLE);

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(final ServerError serverError) {
            try {
                if (getActivity() == null) {
                    if(IPassWiFiAccessNotification.iPassWiFiAccessNotification != null){
                        IPassWiFiAccessNotification.iPassWiFiAccessNotification.disconnectWifi("Session get error from DataMonitorServiceVpnDataBased but app is not open Reason for "+serverError.getResponseMessage(),"onError",getClass().getName());
                    }
                    return;
                }
                hideProgress(getActivity());

                IPassWiFiAccessNotification.needToConnectSSID = "" ;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressStatus.setVisibility(View.INVISIBLE);

                        Log.d("session_data", "Error " + serverError.getResponseMessage());



                        // Messages containing "courtesy" never raise a background alert. Every
                        // other error does when the app is not in the foreground.
                        if (!ShareGApplication.isAppForgound && IPassWiFiAccessNotification.iPassWiFiAccessNotification != null && !serverError.getResponseMessage().contains("courtesy") ) {

                            IPassWiFiAccessNotification.iPassWiFiAccessNotification.showAlertNotification(serverError.getResponseMessage());
                        }
                        disconnectNetWork("Session get error from DataMonitorServiceVpnDataBased Reason for "+serverError.getResponseMessage(),"onError",getClass().getName());


                        // Response codes 401 and 402 stop the VPN, hand the current session back
                        // to the VPN helper, and switch to the splash screen. They return before
                        // the normal teardown and the error messages below.
                        if(serverError.getResponseCode() == 401 || serverError.getResponseCode() == 402){
                            dismissDialogs();
                            try {
                                sharegApplication.getVpnOperationHelper().stopVPN();

                                sharegApplication.getVpnOperationHelper().operate(thisSession,getActivity());

                                isStopClicked=true;


                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            if (getActivity() == null) {
                                return;
                            }
                            ((ShareGApplication) (getActivity().getApplication())).getChildFragmentManager().beginTransaction()
                                    .replace(R.id.shareg_main_container, Splash.getInstance(1))
                                    .commitAllowingStateLoss();


                            return;
                        }

                        try {

                            TimeBasedFragment.timeBasedFragment.setAlignment(false,false);

                            connected_banner.setVisibility(View.GONE);
                            onCountingStopUpdate();
                            sheetBehaviorsession.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            vpnSheetBehaviorsession.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            layoutBottomSheetsession.setVisibility(View.GONE);
                            vpnLayoutBottomSheetsession.setVisibility(View.GONE);
                            stop_session.setVisibility(View.GONE);

                            if(hasPermissions(getActivity(),PERMISSIONS) && isLocationEnabled(SolleVel.getApplicationContext())) {
                                layoutBottomSheet.setVisibility(View.VISIBLE);
                            }else {
                                layoutBottomSheet.setVisibility(View.GONE);
                            }
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            if (vpn_intro_bottom.getVisibility() == View.VISIBLE) {
                                vpn_intro_bottom.setVisibility(View.GONE);
                            }

                            vpn_link.setVisibility(View.GONE);
                            vpn_text.setText("VPN is OFF");
                            vpn_lay.setVisibility(View.VISIBLE);
                            iv_vpn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_off));

                            vpn_lay.setEnabled(true);
                            vpn_lay.setClickable(true);
                            isCountStarted = true;
                            selectedOffer = null ;
                            sharegApplication.setSelectedOffer(null);
                            thisSession.setLaunchOfferAvailable(false);
                            thisSession = new SessionVpnDataBased();
                            updateUI(thisSession);
                            hideProgress(getActivity());
                            hideLocationProgress(getActivity());
                            cancelTimer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Code 23 shows the server text as it is. Other texts that mention "VPN"
                        // are shown as a fixed "VPN authentication failed".
                        if (serverError.getResponseCode() == 23) {

                            errorMsgFromHotspot(serverError.getResponseMessage());
                        } else if(serverError.getResponseMessage().contains("VPN")){
                            errorMsgFromHotspot("VPN authentication failed");
                        }else {
                            errorMsgFromHotspot(serverError.getResponseMessage());
                        }

                        hideProgress(getActivity());

                        if (getActivity() != null && root_layout != null) {




                            // The Repair snackbar appears only when the server text itself equals
                            // "VPN authentication failed", ignoring case. A replaced label from
                            // above does not trigger it.
                            if (serverError.getResponseMessage().equalsIgnoreCase("VPN authentication failed")) {
                                UserInterface.showSnack(serverError.getResponseMessage(), false, view, "Repair", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Repair deletes every stored VPN profile before opening
                                        // the repair screen, so a new profile has to be set up
                                        // there.
                                        VpnProfileDataSource dataSource = new VpnProfileDataSource(getActivity());
                                        dataSource.open();

                                        List<VpnProfile> currentVpnList = dataSource.getAllVpnProfiles();
                                        if (currentVpnList.size() > 0) {
                                            for (VpnProfile dVpn : currentVpnList) {

                                                dataSource.deleteVpnProfile(dVpn);
                                            }
                                        }
                                        dataSource.close();

                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ((ShareGApplication) (getActivity().getApplication())).getChildFragmentManager().beginTransaction()
                                                .replace(R.id.shareg_main_container, RepairVPN.getInstance())
                                                .addToBackStack("")
                                                .commitAllowingStateLoss();

                                    }
                                });




                            } else if (serverError.getResponseMessage().contains("Not enough")) {
                                purchaseDialog(serverError.getResponseMessage());


                            } else {
                                UserInterface.showSnack(serverError.getResponseMessage(), false, root_layout, "", null);
                            }


                        }




                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // This runs on network changes during a session. It redraws the same panels as onConnected
        // but does not restart the countdown or clear offers. The VPN toggle is left disabled.
        @Override
        public void updateNetworkState() {
            try {


                SMCNetwork network = smcConnMgr.getActiveNetwork();

                if (network instanceof SMCWiFiNetwork) {

                    SMCWiFiNetwork wifiNetwork = (SMCWiFiNetwork) network;
                    try {
                        if (wifiNetwork.getSsid().equals("<unknown ssid>") || wifiNetwork.getSsid().isEmpty()) {
                            String ssid = UserInterface.getCurrentSsid(getActivity());
                            if (ssid != null) {
                                wifiNetwork.setSsid(ssid);
                            }
                        }
                    }  catch (Exception e) {
                        e.printStackTrace();
                    }

                    vpnLayoutBottomSheetsession.setVisibility(View.GONE);
                    layoutBottomSheetsession.setVisibility(View.VISIBLE);
                    sheetBehaviorsession.setState(BottomSheetBehavior.STATE_EXPANDED);

                     vpn_link.setVisibility(View.VISIBLE);
                     vpn_text.setText("VPN is ON");
                     vpn_lay.setVisibility(View.VISIBLE);
                     iv_vpn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_on));

                    vpn_lay.setEnabled(false);
                    vpn_lay.setClickable(false);

                    if(needConnectWifi != null){

                        ratting_lay.setVisibility(View.VISIBLE);
                        connected_msg.setText(getResources().getString(R.string.secure_wifi_connected));
                        ssid_name.setText(needConnectWifi.getSSID());
                        if(needConnectWifi.getRating() !=null){
                            wifi_ratting.setRating(needConnectWifi.getRating());
                            wifi_ratting_value.setText(""+needConnectWifi.getRating());
                        }else {
                            wifi_ratting.setRating(0.0f);
                            wifi_ratting_value.setText("0");
                        }

                        try {
                            iv_connected_usage_type.setVisibility(View.VISIBLE);
                            premium_text.setVisibility(View.VISIBLE);

                            if (UserInterface.isInflight(smcConnMgr,getActivity())){

                                vpn_text.setText("VPN is OFF");
                                iv_vpn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_off));
                                premium_text.setText("In-Flight Network"+UserInterface.networkCreditsUsingHome(ShareGApplication.getInFlightDataCredit()));
                                if (ShareGApplication.getIsInFlightSubscriptionUser()){
                                    premium_text.setText("In-Flight Network");
                                }
                                iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_premium_type));
                            }else {

                                if (needConnectWifi.getUsageType() == 0) {
                                    premium_text.setText("Premium Network"+UserInterface.networkCreditsUsingHome(ShareGApplication.getPremiumDataCredit()));
                                    if (ShareGApplication.getIsPremiumSubscriptionUser()){
                                        premium_text.setText("Premium Network");
                                    }
                                    iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_premium_type));
                                } else if (needConnectWifi.getUsageType() == 1) {
                                    premium_text.setText("Free Wifi + VPN Security"+UserInterface.networkCreditsUsingHome(ShareGApplication.getPremiumFreeDataCredit()));
                                    if (ShareGApplication.getIsFreeSubscriptionUser()){
                                        premium_text.setText("Free Wifi + VPN Security");
                                    }
                                    iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_free_type));
                                } else if (needConnectWifi.getUsageType() == 2) {
                                    premium_text.setText("Melreren Network"+UserInterface.networkCreditsUsingHome(ShareGApplication.getMelrerenDataCredit()));
                                    if (ShareGApplication.getIsMelreRenSubscriptionUser()){
                                        premium_text.setText("Melreren Network");
                                    }
                                    iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_melreren_type));
                                } else {
                                    premium_text.setText("VPN Security"+UserInterface.networkCreditsUsingHome(ShareGApplication.getVPNDataCredit()));
                                    if (ShareGApplication.getIsVPNSubscriptionUser()){
                                        premium_text.setText("VPN Only Connection");
                                    }
                                    iv_connected_usage_type.setVisibility(View.GONE);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            iv_connected_usage_type.setVisibility(View.GONE);
                        }

                        wifi_connected_count.setText("(" + needConnectWifi.getNoOfUsersRated() + ")");
                        if(needConnectWifi.getPersonalHotSpot()){
                            signal_level.setImageDrawable(getResources().getDrawable(R.drawable.mobile_hotspot));
                        }else {
                            signal_level.setColorFilter(null);

                            Double dbm = needConnectWifi.getSignalLevel();
                            if (dbm >= 0) {
                                if (dbm == 0.0) {
                                    signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi));
                                    signal_level.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                                } else if (dbm < 30.0) {
                                    signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_1));
                                } else if (dbm < 70.0) {
                                    signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_2));
                                } else {
                                    signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi));
                                }
                            } else {

                                if (dbm <= 0 && dbm >= -50) {
                                    signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi));
                                } else if (dbm < -50 && dbm >= -70) {
                                    signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_2));
                                } else if (dbm < -70 && dbm >= -80) {
                                    signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_1));
                                } else {
                                    signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi));
                                    signal_level.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                                }
                            }
                        }
                    }else {
                        ratting_lay.setVisibility(View.GONE);
                        ssid_name.setText(wifiNetwork.getSsid());
                        wifi_ratting.setRating(0f);
                        wifi_ratting_value.setText("0");

                        if (vpn_intro_bottom.getVisibility() == View.VISIBLE) {
                            stop_session.setVisibility(View.GONE);
                        }

                        try {
                            iv_connected_usage_type.setVisibility(View.VISIBLE);
                            premium_text.setVisibility(View.VISIBLE);
                            if (UserInterface.isInflight(smcConnMgr,getActivity())){
                                vpn_text.setText("VPN is OFF");
                                iv_vpn_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_off));
                                premium_text.setText("In-Flight Network"+UserInterface.networkCreditsUsingHome(ShareGApplication.getInFlightDataCredit()));
                                if (ShareGApplication.getIsInFlightSubscriptionUser()){
                                    premium_text.setText("In-Flight Network");
                                }
                                iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_premium_type));
                            }else {

                                if (wifiNetwork.isIpassNetwork() && wifiNetwork.getUsageType() == 1) {
                                    premium_text.setText("Premium Network"+UserInterface.networkCreditsUsingHome(ShareGApplication.getPremiumDataCredit()));
                                    if (ShareGApplication.getIsPremiumSubscriptionUser()){
                                        premium_text.setText("Premium Network");
                                    }
                                    iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_premium_type));
                                } else if (wifiNetwork.isIpassNetwork() && wifiNetwork.getUsageType() == 2) {
                                    premium_text.setText("Free Wifi + VPN Security"+UserInterface.networkCreditsUsingHome(ShareGApplication.getPremiumFreeDataCredit()));
                                    if (ShareGApplication.getIsFreeSubscriptionUser()){
                                        premium_text.setText("Free Wifi + VPN Security");
                                    }
                                    iv_connected_usage_type.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_free_type));
                                } else {
                                    premium_text.setText("VPN Security"+UserInterface.networkCreditsUsingHome(ShareGApplication.getVPNDataCredit()));
                                    if (ShareGApplication.getIsVPNSubscriptionUser()){
                                        premium_text.setText("VPN Only Connection");
                                    }
                                    iv_connected_usage_type.setVisibility(View.GONE);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            iv_connected_usage_type.setVisibility(View.GONE);
                        }

                        wifi_connected_count.setText("");

                        signal_level.setColorFilter(null);
                        int signalStrength = wifiNetwork.getSignalLevel();
                        signalStrength = signalStrength+130;
                        if(signalStrength >= 0) {

                            if(signalStrength == 0) {
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi, null));
                                signal_level.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                            }else if(signalStrength < 30){
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_1,null));
                            }else if(signalStrength<70){
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_2,null));
                            }else {
                                signal_level.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi,null));
                            }
                        }

                    }
                } else if (network instanceof SMCMobileNetwork) {

                    vpnLayoutBottomSheetsession.setVisibility(View.VISIBLE);
                    vpnSheetBehaviorsession.setState(BottomSheetBehavior.STATE_EXPANDED);
                    layoutBottomSheetsession.setVisibility(View.GONE);
                    vpnSheetBehaviorsession.setState(BottomSheetBehavior.STATE_EXPANDED);
                    if(ShareGApplication.getIsVPNSubscriptionUser()){
                        vpn_link.setVisibility(View.GONE);
                    }else {
                        vpn_link.setVisibility(View.VISIBLE);
                    }

                }
                render(thisSession);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void updateUI(SessionVpnDataBased sObj) {

            // This is skipped when detached. The session is stored before the "0" check, so a
            // placeholder still replaces the current session.
            if (getActivity() == null) {
                return;
            }
            thisSession = sObj;

            if (thisSession.getSessionId().equals("0")) {
                return;
            }
            getActivity().runOnUiThread(() ->
            {

                render(sObj);
            });

        }
    };

    /**
     * A session from history starts only when no session is running, meaning the current id is
     * "0". Otherwise the user is asked to stop the running one first.
     */
    private HistoryStartAgainListener historyStartAgainListener = new HistoryStartAgainListener() {
        @Override
        public void onStart(SessionVpnDataBased vpn) {

            if (thisSession.getSessionId().equals("0")) {
                thisSession = vpn;


                // The limit is credits divided by the cost per minute, times 60. For example, 10
                // credits at 0.5 per minute gives 20 minutes, which is 1200.
                Double creditLeft = ShareGApplication.getAvailableCredits();
                Double value  = ((creditLeft/ thisSession.getCostPerMin())*60);
                thisSession.setMaxDataLimit(value);
                // Both session types select the page at timePosition. They differ only in the
                // stored session type and the connect routine they call.
                if(thisSession.getSessionType()!=null) {
                    if (thisSession.getSessionType().equals("data")) {
                        mPager.setCurrentItem(timePosition);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString(Constants.SESSION_TYPE, "data");
                        // commit writes synchronously, so the stored session type is in place
                        // before the connect routine reads it.
                        edit.commit();
                        connect_disconnect_data();

                    }else {
                        mPager.setCurrentItem(timePosition);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString(Constants.SESSION_TYPE, "time");
                        edit.commit();
                        connect_disconnect_time();
                    }
                }



            } else {
                UserInterface.showOKAlert(getActivity(), "A Session is already running. Please stop it to start a new one.", true, null);

            }
        }

        @Override
        public void onStart(Session arg0) {

        }

        @Override
        public void onStart(SessionVpn arg0) {

        }
    };


    public LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);


            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The location and refresh controls on the time-based fragment appear once
                        // any fix arrives.
                        if (TimeBasedFragment.timeBasedFragment.current_location != null && locationResult.getLastLocation() != null) {
                            TimeBasedFragment.timeBasedFragment.current_location.setVisibility(View.VISIBLE);
                            TimeBasedFragment.timeBasedFragment.hotspot_refresh.setVisibility(View.VISIBLE);
                        }

                        hideAlertLocation();

                        // When in flight, the hotspot sheet is hidden and the method returns
                        // before the location is stored or a search is run.
                        if(UserInterface.isInflight(smcConnMgr,getActivity())) {
                            in_flight_lay.setVisibility(View.VISIBLE);
                            vpn_lay.setEnabled(false);
                            vpn_lay.setClickable(false);
                            hideLocationProgress(getActivity());
                            iv_search.setVisibility(View.GONE);
                            layoutBottomSheet.setVisibility(View.GONE);
                            inflight_connected_msg.setText("You're connected to "+((SMCWiFiNetwork) smcConnMgr.getActiveNetwork()).getSsid() +" network");
                            return;
                        }else if(UserInterface.isAltituteInflight(getActivity())){
                            in_flight_lay.setVisibility(View.VISIBLE);
                            vpn_lay.setEnabled(false);
                            vpn_lay.setClickable(false);
                            hideLocationProgress(getActivity());
                            iv_search.setVisibility(View.GONE);
                            layoutBottomSheet.setVisibility(View.GONE);
                            inflight_connected_msg.setText("You are on a plane");
                            return;
                        }  else {
                            in_flight_lay.setVisibility(View.GONE);
                            vpn_lay.setEnabled(true);
                            vpn_lay.setClickable(true);
                            iv_search.setVisibility(View.VISIBLE);
                        }

                        // A search runs on the first fix or whenever one was requested. After
                        // that, the stored location moves only when the new fix is more than
                        // HOTSPOT_REFRESH_DISTANCE metres away.
                        if (location == null || searchHotspot) {
                            location = locationResult.getLastLocation();
                            sharegApplication.setLocation(location);
                            new geo().execute("");

                            // The flag is cleared before searching, so repeated fixes do not start
                            // duplicate searches.
                            if (searchHotspot) {
                                searchHotspot = false;
                                searchHotspot(location);
                            }
                            // The "App Opened" event is sent only while both hotspot lists are
                            // still empty, in practice before the first list has loaded.
                            if(wifiConnectableList.size() == 0 && wifiNonConnectableList.size() == 0){
                                try {
                                    Properties obj = new Properties();
                                    Properties values = new Properties();
                                    values.put("Build Type", "production");
                                    values.put("Version", ShareGApplication.getVersion());
                                    values.put("User_key", ShareGApplication.getUniqueID());

                                    try {
                                        if (thisSession != null) {
                                            values.put("Credits_available", UserInterface.roundWithComma(UserInterface.round(ShareGApplication.getAvailableCredits(), 2)));
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    obj.put("Event Properties",values);
                                    obj.put("Event Description","Application Opened");
                                    obj.put("Screen Name","Home Landing Screen");

                                    UserInterface.addSegmentSceenProperties("App Opened",obj);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            try {
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    // The Pilgrim current-location call blocks, so it runs on its
                                    // own thread, and only when fine location is granted. Its
                                    // result is only logged.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Result<CurrentLocation, Exception> result = PilgrimSdk.get().getCurrentLocation();

                                            if (result.isOk()) {
                                                CurrentLocation currentLocation = result.getResult();
                                                Log.d("PilgrimSdk", "Currently at " + currentLocation.getCurrentPlace().toString()
                                                        + " and inside " + currentLocation.getMatchedGeofences().size()
                                                        + " geofence(s)");
                                            } else {
                                                Log.e("PilgrimSdk", result.getErr().getMessage(), result.getErr());
                                            }
                                        }
                                    }).start();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        } else if (location.distanceTo(locationResult.getLastLocation()) > Constants.HOTSPOT_REFRESH_DISTANCE) {
                            location = locationResult.getLastLocation();

                            sharegApplication.setLocation(location);
                            new geo().execute("");

                            if(TimeBasedFragment.timeBasedFragment.current_location != null && location != null) {
                                TimeBasedFragment.timeBasedFragment.current_location.setVisibility(View.VISIBLE);
                                TimeBasedFragment.timeBasedFragment.hotspot_refresh.setVisibility(View.VISIBLE);
                            }

                            if (searchHotspot) {
                                searchHotspot = false;
                                searchHotspot(location);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
    };


    /**
     * Reverse-geocodes the static location in the background, then reloads the Wi-Fi list on the
     * UI thread. It reads location when it runs, not when it was scheduled.
     */
    class geo extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {

            UserInterface.setAddressAndCityFromCurrentLatLong(getActivity(), location.getLatitude(), location.getLongitude());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        getWiFiList(false);

        }
    }

    public FBFeedDisplayListener fbFeedDisplayListener = new FBFeedDisplayListener() {
        @Override
        public void onDisplay() {

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        onShowFeedPopup();


                    }
                });
            }
        }
    };

    private FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {




            try {
                Properties obj = new Properties();
                Properties values = new Properties();
                values.put("Build Type", "production");
                values.put("Version", ShareGApplication.getVersion());
                values.put("User_key", ShareGApplication.getUniqueID());
                obj.put("Event Properties",values);
                obj.put("Event Description","Shared 'travelling-to' Successfully");
                obj.put("Screen Name","Home Landing Screen");

                UserInterface.addSegmentSceenProperties("Shared 'travelling-to' Successfully",obj);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The feed follow-up runs only after a successful share. A cancel or an error just
            // logs the event.
            onFBFeed(1);
        }

        @Override
        public void onCancel() {




            try {
                Properties obj = new Properties();
                Properties values = new Properties();
                values.put("Build Type", "production");
                values.put("Version", ShareGApplication.getVersion());
                values.put("User_key", ShareGApplication.getUniqueID());
                obj.put("Event Properties",values);
                obj.put("Event Description","Cancelled to share 'travelling-to'");
                obj.put("Screen Name","Home Landing Screen");

                UserInterface.addSegmentSceenProperties("Cancelled to share 'travelling-to'",obj);
            }catch (Exception e){
                e.printStackTrace();
            }

            Log.v("ContentValues", "Sharing cancelled");
        }

        @Override
        public void onError(FacebookException error) {

            Log.v("ContentValues", error.getMessage());



            UserInterface.showFailedToast(getActivity(),error.getMessage());



            try {
                Properties obj = new Properties();
                Properties values = new Properties();
                values.put("Build Type", "production");
                values.put("Version", ShareGApplication.getVersion());
                values.put("User_key", ShareGApplication.getUniqueID());
                values.put("reson", error.getMessage());
                obj.put("Event Properties",values);
                obj.put("Event Description","Cancelled to share 'travelling-to'");
                obj.put("Screen Name","Home Landing Screen");

                UserInterface.addSegmentSceenProperties("Failed to share 'travelling-to'",obj);
            }catch (Exception e){
                e.printStackTrace();
            }




        }
    };

    IPassConnectListener iPassConnectListener = new IPassConnectListener(){
        @Override
        public void connetedIpass(WifiObj obj) {
            try {
                if (smcConnMgr != null) {
                    int wifiState = smcConnMgr.getWiFiState();


                    // In airplane mode, unless the Wi-Fi state is 3, the user is sent to Wi-Fi
                    // settings instead of connecting.
                    if (UserInterface.isAirplaneModeOn(getActivity()) && wifiState != 3) {


                        Intent intentNetSetting = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intentNetSetting);

                    } else {


                        double creditsLeft = thisSession != null ? ShareGApplication.getAvailableCredits() : 0.0;



                        // With no credits left, each hotspot kind is blocked unless the user has
                        // the matching subscription. Blocked hotspots open the first buy-credits
                        // tab and stop here. In-flight hotspots are checked first, and a premium
                        // type-0 block applies only to hotspots that are not in-flight.
                        if (creditsLeft <= 0.0) {
                            if (!ShareGApplication.getIsInFlightSubscriptionUser()) {
                                if (obj.getInflight()) {

                                    try {
                                        UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
                                        if (BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount() > 0) {
                                            BuyCreditsTabFragment.viewPager.setCurrentItem(0);
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                            }

                            if (!ShareGApplication.getIsMelreRenSubscriptionUser()){

                                if(obj.getUsageType() == 2){

                                    try {
                                        UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
                                        if (BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount() > 0) {
                                            BuyCreditsTabFragment.viewPager.setCurrentItem(0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                            }

                            if (!ShareGApplication.getIsPremiumSubscriptionUser()){

                                if(obj.getUsageType() == 0 && !obj.getInflight()){

                                    try {
                                        UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
                                        if (BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount() > 0) {
                                            BuyCreditsTabFragment.viewPager.setCurrentItem(0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                            }
                            if (!ShareGApplication.getIsFreeSubscriptionUser()){

                                if(obj.getUsageType() == 1){

                                    try {
                                        UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
                                        if (BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount() > 0) {
                                            BuyCreditsTabFragment.viewPager.setCurrentItem(0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                            }
                        }

                        // prepare returns null once the user has already allowed this app's VPN. A
                        // non-null intent means consent is still needed.
                        Intent intent = VpnService.prepare(getActivity());

                        // In-flight hotspots skip the VPN consent check and need only
                        // notifications. Others start directly only when VPN consent and
                        // notifications are both already in place.
                        if (obj.getInflight()) {
                            if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                                TimeBasedFragment.timeBasedFragment.showNotificationEnable(obj.getId(), obj);
                            } else {
                                TimeBasedFragment.timeBasedFragment.startSessionDirect(obj.getId(), obj);
                            }

                        } else if (intent == null && NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                            TimeBasedFragment.timeBasedFragment.startSessionDirect(obj.getId(), obj);
                        } else {
                            TimeBasedFragment.timeBasedFragment.showVpnAndNotificationInstall(obj.getId(), obj);
                        }

                        // The session is saved as JSON under "session_data" after the start
                        // request, whichever path was taken.
                        try {
                            Gson gson = new Gson();
                            String jsonSession=gson.toJson(thisSession);
                            UserInterface.setLocalDataValue(getActivity(), "session_data",jsonSession);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    HotspotDirectionListener hotspotDirectionListener = new HotspotDirectionListener(){

        @Override
        public void directionIpass(WifiObj wifiObj) {
            try {
                // Directions need a known current location. Without one, the tap does nothing.
                if(location != null) {
                    UserInterface.addMixPanelProperty(getActivity(), "Home", "In Drawer clicked on", "Get Direction");
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr=" + HomeVpn.location.getLatitude() + "," + HomeVpn.location.getLongitude() +
                                    "&daddr=" + wifiObj.getLatitude() + "," + wifiObj.getLongitude()));
                    startActivity(intent);

                    try {
                        Properties obj = new Properties();
                        Properties values = new Properties();
                        values.put("Build Type", "production");
                        values.put("Version", ShareGApplication.getVersion());
                        values.put("User_key", ShareGApplication.getUniqueID());
                        values.put("Distance_hotspot", wifiObj.getDistance());
                        // Any usage type other than 0 or 1 is reported as "Melreren".
                        values.put("Hotspot_type", wifiObj.getUsageType() == 0 ? "premium" : wifiObj.getUsageType() == 1 ? "free" : "Melreren");
                        obj.put("Event Properties", values);
                        obj.put("Event Description", "Get Directions to hotspot");
                        obj.put("Screen Name", "Home Landing Screen");

                        UserInterface.addSegmentSceenProperties("Directions to hotspot", obj);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
}
