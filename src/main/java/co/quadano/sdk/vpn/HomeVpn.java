package co.quadano.sdk.vpn;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.HomeSliderAdapter;
import co.quadano.sdk.adapters.HotspotAdapter;
import co.quadano.sdk.pojo.Offer;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.ui.components.HistoryStartAgainListener;
import co.quadano.sdk.ui.fragments.WifiConnectToIpass;
import co.quadano.sdk.utils.FBFeedDisplayListener;
import co.quadano.sdk.utils.HotspotDirectionListener;
import co.quadano.sdk.utils.IPassConnectListener;
import co.quadano.sdk.utils.MyViewpager;
import co.quadano.sdk.utils.NetworkStateReceiver;
import co.quadano.sdk.utils.OnNetworkStateChange;
import co.quadano.sdk.utils.OnShareGNotificationRecieved;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import java.util.ArrayList;
import java.util.HashMap;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import co.quadano.sdk.R;
import co.quadano.sdk.core.ConnInstanceManager;
import co.quadano.sdk.pojo.Session;
import co.quadano.sdk.pojo.StopResponse;
import co.quadano.sdk.ui.fragments.BuyCreditsTabFragment;
import co.quadano.sdk.ui.fragments.RepairVPN;
import co.quadano.sdk.ui.fragments.Splash;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.IPassWiFiAccessNotification;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;
import com.facebook.FacebookException;
import com.ixtaren.pilgrim.CurrentLocation;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.Result;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.connection.SMCMobileNetwork;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.segment.analytics.Properties;
import java.util.List;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import co.quadano.sdk.adapters.RattingHotspotAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.ui.fragments.RatingFragment;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.LogsUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import co.quadano.sdk.core.ActivationManager;
import co.quadano.sdk.pojo.HistoryResponse;
import co.quadano.sdk.ui.fragments.AlertDialog;
import co.quadano.sdk.ui.fragments.BillDialog;
import co.quadano.sdk.utils.GsonUtils;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.credential.SMCCredential;
import org.strongswan.android.logic.VpnStateService;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;
import co.quadano.sdk.ui.fragments.Permission;
import co.quadano.sdk.utils.AlarmReceiver;
import co.quadano.sdk.utils.LockableBottomSheetBehavior;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import co.quadano.sdk.adapters.VPNIntroAdapter;
import co.quadano.sdk.network.CallBackListener;
import co.quadano.sdk.pojo.InAppPurchasePackItems;
import co.quadano.sdk.ui.fragments.HotspotsList;
import co.quadano.sdk.ui.fragments.InviteFriends;
import co.quadano.sdk.ui.fragments.LocationSearch;
import co.quadano.sdk.utils.KeyboardHelper;
import com.viewpagerindicator.CirclePageIndicator;
import android.os.Looper;
import androidx.core.app.ActivityCompat;
import co.quadano.sdk.pojo.HotspotDataDetails;
import com.google.android.gms.location.LocationServices;
import java.util.Collections;
import androidx.fragment.app.FragmentTransaction;
import co.quadano.sdk.utils.IPassSearchHotspot;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import android.content.DialogInterface;
import co.quadano.sdk.pojo.MelrerenHotspotDatas;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import org.json.JSONArray;
import org.strongswan.android.logic.CharonVpnService;
import co.quadano.sdk.utils.ConnectionUtils;
import co.quadano.sdk.pojo.UsedSubscription;
import co.quadano.sdk.ui.fragments.PaymentOptions;
import co.quadano.sdk.utils.SocketNotificationService;
import java.security.cert.X509Certificate;
import java.util.Map;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.TrustedCertificateManager;
import android.graphics.Paint;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import co.quadano.sdk.pojo.HotspotHistoryData;
import java.util.concurrent.TimeUnit;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import co.quadano.sdk.ui.fragments.BuyCredit;
import co.quadano.sdk.ui.fragments.Registration;
import java.lang.reflect.Method;
import android.content.IntentSender;
import com.ixtaren.pilgrim.PilgrimNotificationTester;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.common.collect.Lists;
import io.split.android.client.SplitClient;
import io.split.android.client.SplitClientConfig;
import io.split.android.client.SplitFactory;
import io.split.android.client.SplitFactoryBuilder;
import io.split.android.client.SplitResult;
import io.split.android.client.api.Key;
import io.split.android.client.events.SplitEvent;
import io.split.android.client.events.SplitEventTask;
import com.bramevel.util.ILSLogger;

/**
 * Home screen fragment for VPN sessions: holds the session state and the
 * listeners for session callbacks, hotspot connection and directions,
 * location updates and Facebook sharing.
 */
public class HomeVpn extends Fragment {
    /**
     * Static, so its value outlives any single fragment instance and is visible to other classes
     * without a HomeVpn reference.
     */
    public static WifiObj needConnectWifi;
    public static String dynamic_screen_changed = null;
    public static ShareGApplication sharegApplication;


    public static boolean isStopClicked = false ;
    /**
     * Created once at class load and shared by every HomeVpn instance. Replacing the field affects
     * all of them.
     */
    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();
    public static Activity activity;
    public static boolean notificationClicked;
    /**
     * Static handle that the broadcast receivers below use to reach the live fragment. Each use
     * checks for null first, and a null value turns the receivers into no-ops.
     */
    public static HomeVpn homeVpn;
    public static Location location;
    public static ImageView hotspot_add;
    public static TextView hotspot_badge;
    public ProgressBar progressStatus;
    public Button button_cancel;
    public LinearLayout hotspot_alert_banner;
    public LinearLayout connected_banner;
    public MyViewpager mPager;
    HashMap<String, Boolean> feedBack;
    public HotspotAdapter hotspotAdapter;
    public TextView connected_avg_speed, hotspot_alert_msg, connected_msg;
    public TextView session_network_data;
    public TextView session_network_credits;
    public TextView vpn_network_data;
    public TextView vpn_network_credits;
    public LinearLayout vpn_expand_display;
    Dialog progressDialog;
    public LinearLayout expand_display;
    public TextView vpn_connected_avg_speed;
    public int sessionCount;
    public Toast cheatSheet;
    public boolean activePlanErrorShown;
    public boolean dataPlanExceeededErrorShown;
    public boolean noCarrierErrorShown;
    public boolean pendingChargesErrorShown;

    public int dataPlanLeft = -1;



    int dataPosition = 0;
    public String first = "data";


    Boolean isBannerViewed = true;

    public ArrayList<WifiObj> wifiConnectableList = new ArrayList<>();
    public ArrayList<WifiObj> wifiNonConnectableList = new ArrayList<>();


    public boolean enableSessionVpnDataBased = false;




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
    ISMCConnectionManager smcConnMgr;
    public Boolean searchHotspot = true;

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
    public NetworkStateReceiver connectionReciever;

    int retryCount = 0;

    Boolean isActivating= true;
    int fetchingCount = 0;


    public  int offercount = 0;

    public ArrayList<String> gogoInFlightList = new ArrayList<>();



    String sessionSSID = "" ,sessionNameId = "";
    View view;
    Dialog activationFailed;
    Dialog featureDialog;
    Dialog vpnInstallDialog;
    Dialog locationEnableDialog;
    Dialog fbPostDialog;
    Dialog solleVelUpdateDialog;
    public SharedPreferences prefs;

    public  int  PERMISSION_ALL = 23;
    public  String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
    int timePosition = 1;

    boolean isLocationZoom = false ;
    public double minimun_cost_time, minimun_cost;
    public  String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };



    boolean isRangeAvailable = false ;
    public Dialog locationAlertDialog;
    public View root_layout;

    ArrayList<String> availableWifi = new ArrayList<>();

    IPassConnectListener iPassConnectListener = new IPassConnectListener(){
        @Override
        public void connetedIpass(WifiObj obj) {
            try {
                if (smcConnMgr != null) {
                    int wifiState = smcConnMgr.getWiFiState();


                    // In airplane mode, unless Wi-Fi is enabled, the user is sent to Wi-Fi
                    // settings instead of connecting.
                    if (UserInterface.isAirplaneModeOn(getActivity()) && wifiState != WifiManager.WIFI_STATE_ENABLED) {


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

    private OnShareGNotificationRecieved onShareGNotificationRecieved = () -> {

        enableSessionVpnDataBased = false;


    };

    private OnNetworkStateChange onNetworkStateChange = new OnNetworkStateChange() {

        @Override
        public void onStateChanged(Boolean isEnable) {
        }
    };
    ShareDialog shareDialog;
    ProgressBar circularProgressbar;
    private Dialog progress;
    private LinearLayout layoutBottomSheet;
    LinearLayout layoutBottomSheetsession;
    LinearLayout vpnLayoutBottomSheetsession;
    private BottomSheetBehavior sheetBehavior;
    BottomSheetBehavior sheetBehaviorRating;
    private LinearLayout shieldLayout;
    BottomSheetBehavior sheetBehaviorsession;
    BottomSheetBehavior vpnSheetBehaviorsession;
    BottomSheetBehavior vpnIntroSheetBehaviorsession;
    LinearLayout session_rating_bottom_sheet;
    LinearLayout session_credits_used_lay;
    LinearLayout vpn_session_credits_used_lay;
    RatingBar wifi_session_ratting;
    LinearLayout session_ratting_tot_credits;
    LinearLayout session_bottom_close;
    LinearLayout vpn_session_bottom_close;
    Button start_session;
    Button start_location;
    Button stop_session;
    Button done_btn;
    private RecyclerView hotspotList;
    TextView countTextView;
    TextView connectedTextView;
    TextView ssid_name;
    TextView used_credits;
    TextView total_credits;
    TextView vpn_used_credits;
    TextView vpn_total_credits;
    TextView usage_time;
    TextView usage_limit;
    TextView vpn_usage_limit;
    TextView usage_text;
    TextView vpn_usage_text;
    TextView data_usage;
    TextView vpn_header;
    TextView vpn_text;
    TextView credits_usage;
    TextView time_usage;
    TextView wifi_ssid;
    NetworkInfo mWifi;
    ConnectivityManager connManager;
    private LinearLayout no_hotspot_bottom_sheet;
    private Button no_hotspot_btn;
    TextView location_msg;
    TextView location_header;
    ImageView iv_close;
    CallbackManager callbackManager;
    private Button no_credits_btn;
    private BottomSheetBehavior noCreditsSheetBehavior;
    private LinearLayout vpn_no_credits_bottom_sheet;
    private LinearLayout vpn_no_credits_bottom_close;
    private BottomSheetBehavior noHotspotsSheetBehavior;
    private LinearLayout hotspot_close;
    private View hotspotHeaderDivider;
    private LinearLayout ratting_lay;
    private LinearLayout speed_lay;
    TextView remainingCreditsLabel;
    TextView remainingCredits;
    private TextView usage_type;
    private RatingBar wifi_ratting;
    private TextView wifi_ratting_value;
    private TextView premium_text;
    private TextView download_speed;
    private TextView upload_speed;
    private ImageView signal_level;
    private TextView wifi_connected_count;
    private TextView hotspotCount;

    /**
     * Both timers stay null until started, so callers must check for null before cancelling them.
     */
    CountDownTimer cTimer = null;
    CountDownTimer rTimer = null;
    boolean isDisConnected = false;
    boolean isCountStarted = false  ;
    TextView tv, noisy, quiet, reliable, fast, slow, ratting_text;
    public TextView max_data_limit;
    RelativeLayout offer_banner;
    TextView offer_message, offer_link, offer_button, email_update, email_update_msg;
    TextView vpn_intro_header, vpn_intro_msg;
    TextView vpn_msg, vpn_link, vpn_intro_link, inflight_connected_msg, notification_header, notification_msg;
    TextView allow_notification, allow_location_permission, refer_friend, refer_friend_msg;
    RelativeLayout in_flight_lay;
    LinearLayout vpn_lay, vpn_intro_lay, notification_lay, location_lay;
    RelativeLayout baner_all_views, notification_alert_banner, location_alert_banner, email_update_banner, refer_friends_banner;


    Boolean isVPNInstalledUpdated = false;
    Boolean isNotificationUpdated = false;

    LinearLayout single_ratting, multiple_ratting;
    RecyclerView ratting_list_view;
    String[] ratingDescriptionList = {"Mediocre!","Decent!","Good!","Excellent!","Superb!"};

    ImageView iv_back, iv_offers, iv_search;
    ImageView iv_location_close, iv_vpn_icon, iv_connected_usage_type, location_img, notification_img, banner_hide, vpn_img, vpn_intro_img;
    LinearLayout banner_views, banner_hide_view, vpn_install_lay;

    HomeSliderAdapter mPagerAdapter;
    private Offer selectedOffer = null ;
    private WifiConnectToIpass bottomSheetDialog;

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
    private ActivationResultReceiver mReceiver;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;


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
    public LinearLayout vpn_intro_bottom;
    private WifiAPReceiver wifiAPReceiver;
    private BootReceiver bootReceiver;


    /**
     * Static nested class, so the system can create the receiver with no enclosing HomeVpn
     * instance. It reaches the fragment only through the static homeVpn field.
     */
    public static class WifiAPReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The constant is on the left so that a broadcast with a null action simply fails the
            // match and does not throw. Every action other than the hotspot state change is
            // ignored.
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                // homeVpn can be null when no fragment has been stored. In that case the broadcast
                // is dropped, not queued.
                if (homeVpn != null) {
                    // Passes false on each hotspot state change. The receiver itself keeps no
                    // state between broadcasts.
                    homeVpn.isCheckAllPermission(false);
                }
            }
        }
    }

    /**
     * Static nested class for the same reason as WifiAPReceiver: the system must be able to create
     * it without a HomeVpn instance.
     */
    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Everything in onReceive is wrapped so that an exception from the listener or the
            // fragment is printed and swallowed. It never propagates out of the broadcast
            // callback.
            try {
                // The application-level listener is notified before the fragment. It runs even
                // when homeVpn is null, so permission changes still reach ShareGApplication with
                // no fragment present.
                if (ShareGApplication.getLocationPermissionListener() != null)
                    ShareGApplication.getLocationPermissionListener().onPermissionChanged();

            // Skipped when no fragment instance has been stored in homeVpn.
            if (homeVpn != null) {
                homeVpn.isAllowAllPermission();
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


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

    public void showLocationProgress(String message, Context context) {
        try {
            // Opens at most one progress dialog at a time. A null context leaves progressDialog
            // unchanged.
            if (context != null && !isShowing()) {
                progressDialog = new Dialog(context, R.style.CustomDialog);
                progressDialog.setContentView(R.layout.custom_progress_dialog);

                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);

                progressDialog.getWindow().setBackgroundDrawable(colorDrawable);
                progressDialog.setCancelable(true);
                TextView msg = progressDialog.findViewById(R.id.msg);
                msg.setText(message);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        }
        return false;
    }

    public void hideLocationProgress(Context context) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void showAlertLocation() {
        try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                Boolean isLogFirstLaunch = sharedPreferences.getBoolean(Constants.FIRST_LAUNCH_APP, true);
                Boolean isLogFirstOpen = sharedPreferences.getBoolean(Constants.FIRST_OPEN_APP, true);
                // The location-enable prompt appears only when SolleVel is not activated and this
                // is the first launch or first open. Otherwise the location alert is shown
                // instead. In both cases, a dialog that is already showing is not opened again.
                if (!SolleVel.isActivated() && (isLogFirstLaunch || isLogFirstOpen)) {
                    if (locationEnableDialog != null) {
                        if (!locationEnableDialog.isShowing()) {
                            showLocationEnable();
                        }
                    } else {
                        showLocationEnable();
                    }
                } else {
                    if (locationAlertDialog != null) {
                        if (!locationAlertDialog.isShowing()) {
                            showLocationAlert();
                        }
                    } else {
                        showLocationAlert();
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The hotspot controls are hidden only while TimeBasedFragment.timeBasedFragment is set, but
     * the banner and the permission click handler are always set up.
     */
    private void showLocationAlert() {
        try {
            if (TimeBasedFragment.timeBasedFragment != null) {
                    TimeBasedFragment.timeBasedFragment.hotspot_refresh.setVisibility(View.GONE);
                    TimeBasedFragment.timeBasedFragment.current_location.setVisibility(View.GONE);
                    no_hotspot_bottom_sheet.setVisibility(View.GONE);
                    layoutBottomSheet.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bannerDisplay();
        allow_location_permission.setOnClickListener(view -> {
            onLoad();
        });
    }

    private void hideAlertLocation() {
        if (locationAlertDialog != null) {
            if (locationAlertDialog.isShowing()) {
                locationAlertDialog.dismiss();
            }
        }
        if (locationEnableDialog != null) {
            if (locationEnableDialog.isShowing()) {
                locationEnableDialog.dismiss();
            }
        }
    }


    private void onSessionRating(StopResponse response, Boolean isMultipleWifi) {
        session_rating_bottom_sheet.setVisibility(View.VISIBLE);
        sheetBehaviorRating.setState(BottomSheetBehavior.STATE_EXPANDED);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        // is_rated is cleared when the sheet opens and set true only after the server accepts the
        // rating.
        prefsEditor.putBoolean("is_rated",false).apply();
        startRattingTimer();

        // retryCount is reset for each new rating session.
        retryCount = 0;
        // "#.##" keeps at most two decimals and drops trailing zeros, so 2.50 prints as 2.5 and
        // 3.00 as 3.
        DecimalFormat format = new DecimalFormat("#.##");
        feedBack = new HashMap<>();
        wifi_ssid = view.findViewById(R.id.wifi_ssid);
        data_usage = view.findViewById(R.id.data_usage);
        time_usage = view.findViewById(R.id.time_usage);
        credits_usage = (TextView) view.findViewById(R.id.credits_usage);
        session_ratting_tot_credits = (LinearLayout) view.findViewById(R.id.session_ratting_tot_credits);
        ratting_text = view.findViewById(R.id.ratting_text);
        wifi_session_ratting = view.findViewById(R.id.wifi_session_ratting);
        fast = view.findViewById(R.id.fast);
        quiet = view.findViewById(R.id.quiet);
        noisy = view.findViewById(R.id.noisy);
        reliable = view.findViewById(R.id.reliable);
        slow = view.findViewById(R.id.slow);
        done_btn = view.findViewById(R.id.done_btn);
        multiple_ratting = view.findViewById(R.id.multiple_ratting);
        single_ratting = view.findViewById(R.id.single_ratting);
        ratting_list_view = view.findViewById(R.id.ratting_list_view);
        addFeedBack();
        session_ratting_tot_credits.setVisibility(View.GONE);
        try {
            // A non-numeric or null credits value throws and is caught, which leaves the credits
            // row hidden.
            if(Double.parseDouble(response.getTotalCreditsUsed()) > 0) {
                credits_usage.setText(UserInterface.roundWithComma(UserInterface.round(Double.parseDouble(response.getTotalCreditsUsed()), 2)));
                session_ratting_tot_credits.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // A multi-hotspot session lists per-hotspot usage instead of a single SSID. Done then
            // just closes the sheet and sends no rating.
            if (isMultipleWifi) {
                wifi_ssid.setText("Total Session Usage");
                single_ratting.setVisibility(View.GONE);
                multiple_ratting.setVisibility(View.VISIBLE);
                ratting_list_view.setNestedScrollingEnabled(false);
                RattingHotspotAdapter rattingHotspotAdapter = new RattingHotspotAdapter(response.getHotSpotBasedUpdates(), getActivity());
                DividerItemDecoration dividerItemDecoration =
                        new DividerItemDecoration(ratting_list_view.getContext(), DividerItemDecoration.VERTICAL);

                // Divider that draws nothing
                DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL){
                    @Override
                    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    }
                };
            ratting_list_view.addItemDecoration(itemDecoration);
            ratting_list_view.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
            ratting_list_view.setAdapter(rattingHotspotAdapter);
            } else {
                single_ratting.setVisibility(View.VISIBLE);
                multiple_ratting.setVisibility(View.GONE);
                if (needConnectWifi != null) {
                    wifi_ssid.setText(needConnectWifi.getSSID());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getTotalDataConsumed is in bytes; dividing by 1024*1024 gives MB. Example: 1,572,864,000
        // bytes is 1500 MB, which is over 1000, so it shows as 1500/1024 = 1.46GB.
        double dataUsage = response.getTotalDataConsumed() / (1024 * 1024);
        String data;
        // The switch to GB happens above 1000 MB rather than 1024, so values from 1000 to 1024 MB
        // show as roughly 0.98GB to 1GB.
        if (dataUsage > 1000) {
            data = format.format(dataUsage / 1024) + "GB";
        } else {
            data = format.format(dataUsage) + "MB";
        }
        data_usage.setText(data);
        time_usage.setText(response.getTimeConsumedFormatted());
        // selectValue with true sets each chip to its unselected look and stores false, so every
        // tag starts cleared for a new rating session.
        selectValue(fast, true, "fast");
        selectValue(quiet, true, "quiet");
        selectValue(noisy, true, "noisy");
        selectValue(reliable, true, "reliable");
        selectValue(slow, true, "slow");
        wifi_session_ratting.setRating(0);

        fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectValue(fast, feedBack.get("fast"), "fast");
            }
        });

        quiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectValue(quiet, feedBack.get("quiet"), "quiet");
            }
        });

        noisy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectValue(noisy, feedBack.get("noisy"), "noisy");
            }
        });
        reliable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectValue(reliable, feedBack.get("reliable"), "reliable");
            }
        });
        slow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectValue(slow, feedBack.get("slow"), "slow");
            }
        });

        wifi_session_ratting.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // A zero rating means no stars, which has no description entry, so the text is
                // cleared.
                if (v == 0) {
                    ratting_text.setText("");
                } else {
                    // Ratings 1 to 5 map to indexes 0 to 4 of ratingDescriptionList; a fractional
                    // star value is truncated by the int cast first.
                    ratting_text.setText(ratingDescriptionList[((int) v - 1)]);
                }
            }
        });
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The single-network path sends the rating and shows progress until the request
                // callback returns.
                if (isMultipleWifi) {
                    sheetBehaviorRating.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    session_rating_bottom_sheet.setVisibility(View.GONE);
                    if (UserInterface.isNeedToDisplayRatting(getActivity())) {
                        checkAppRating(1);
                    }
                } else {
                    showProgress(getActivity().getResources().getString(R.string.loading),getActivity());
                    sendSessionFeedback(0, wifi_session_ratting.getRating(), feedbackValue(),response.getId());
                }

            }
        });
    }

    /**
     * Joins the selected tag names with commas, for example "fast,reliable". Order follows HashMap
     * iteration, so it is not fixed. If nothing is selected, the result is "".
     */
    private String feedbackValue() {
        String feedback = "";
        for (String key : feedBack.keySet()) {
            if (feedBack.get(key)) {
                if (feedback.equals("")) {
                    feedback = key;
                } else {
                    feedback = feedback + "," + key;
                }
            }
        }
        return feedback;
    }

    /**
     * Toggles a feedback chip: a selected chip (true) is drawn unselected and stored as false, and
     * the reverse. Callers pass the current stored value, so each tap flips it.
     */
    private void selectValue(TextView singleTextView, Boolean isSelected, String type) {
        if (isSelected) {
            singleTextView.setTextColor(getResources().getColor(R.color.bootomsheet_header));
            singleTextView.setBackground(getResources().getDrawable(R.drawable.deselecter_white));
            feedBack.put(type, false);
        } else {
            singleTextView.setTextColor(getResources().getColor(R.color.white));
            singleTextView.setBackground(getResources().getDrawable(R.drawable.ratting_feedback_selector));
            feedBack.put(type, true);
        }
    }

    /**
     * Seeds all five tag keys before any selectValue or feedbackValue call reads them.
     */
    private void addFeedBack() {
        feedBack.put("fast", false);
        feedBack.put("quiet", false);
        feedBack.put("noisy", false);
        feedBack.put("reliable", false);
        feedBack.put("slow", false);
    }


    final void sendSessionFeedback(final int retry, final float rating, final String feedback, final String sessionId) {
        JSONObject postDataParams = new JSONObject();
        try {
            // An unrated session (0 stars) is sent as 5.0.
            postDataParams.put("rating", rating == 0? 5.0 : rating);
            postDataParams.put("comment", "");
            postDataParams.put("actual", true);
            // The WiFi id from the connected network takes precedence; sessionNameId is used only
            // when needConnectWifi is null.
            if(needConnectWifi!=null)
                postDataParams.put("ipassMobileId", needConnectWifi.getId());
            else
                postDataParams.put("ipassMobileId", sessionNameId);


            // Each tag is sent as 1 or 0. feedBack must hold all five keys, which addFeedBack
            // guarantees; a missing key would unbox null and throw.
            postDataParams.put("fast", feedBack.get("fast") ? 1 : 0);
            postDataParams.put("quiet", feedBack.get("quiet") ? 1 : 0);
            postDataParams.put("noisy", feedBack.get("noisy") ? 1 : 0);
            postDataParams.put("reliable", feedBack.get("reliable") ? 1 : 0);
            postDataParams.put("slow", feedBack.get("slow") ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("UpdateWifiParams", postDataParams.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postDataParams.toString());
        NetworkTask wifiSharingRequest = new NetworkTask(getActivity(), body, false, NetworkTask.POST);
        wifiSharingRequest.setCallbackListener((result, exception) -> {
            try {
                // If the fragment is detached by the time the response arrives, the result is
                // ignored entirely.
                if (getActivity() != null) {
                    if (result != null && exception == null) {
                        hideProgress(getActivity());
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                        prefsEditor.putBoolean("is_rated",true).apply();
                        retryCount = 0;
                        connected_banner.setVisibility(View.VISIBLE);
                        connected_msg.setText(getResources().getString(R.string.rating_submited));
                        // The success banner hides itself after 5 seconds.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connected_banner.setVisibility(View.GONE);
                            }
                        }, 5000);
                        if (UserInterface.isNeedToDisplayRatting(getActivity())) {
                            checkAppRating(1);
                        } else {
                            UserInterface.hideProgress(getActivity());
                            sheetBehaviorRating.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            session_rating_bottom_sheet.setVisibility(View.GONE);
                        }

                        if (sharegApplication.getOnBillRated() != null) {
                            sharegApplication.getOnBillRated().onRated();
                        }

                        if(sharegApplication.getOnShareGNotificationRecieved()!=null){
                            sharegApplication.getOnShareGNotificationRecieved().onPaymentSucess();
                        }
                        refreshList(5000);
                    } else if (exception.getResponseCode() == 401 || exception.getResponseCode() == 402 ) {
                        if(getActivity()!=null) {
                            dismissDialogs();
                            hideProgress(getActivity());
                            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commitAllowingStateLoss();
                            sheetBehaviorRating.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            session_rating_bottom_sheet.setVisibility(View.GONE);
                        }
                   } else {
                        try {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                            prefsEditor.putBoolean("is_rated",false).apply();
                            final int constRetry = retry + 1;

                            // Send the feedback again after a 5 second pause
                            Runnable runnable = () -> {

                                try {
                                    // The wait runs on a separate thread so the UI thread is not
                                    // blocked. The resend itself is posted back to the UI thread
                                    // because it touches fragment state.
                                    Thread.sleep(5000);

                                    FragmentActivity activity = getActivity();
                                    // The retry chain stops once the fragment is no longer
                                    // attached to an activity.
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            sendSessionFeedback(constRetry, rating, feedback, sessionId);
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            };

                            (new Thread(runnable)).start();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        // The request path is data/<sessionId>/rating, run on the shared pool so it can run in
        // parallel with other tasks.
        wifiSharingRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"data/" + sessionId + "/rating"});
    }

    /**
     * Disconnects only when the active network is an iPass WiFi network. Saved WiFi is removed and
     * the disconnect event is logged in every case, even when nothing was disconnected.
     */
    private void disconnectNetWork(final String reason, final String methodName, final String className) {
        try {
            SMCNetwork mActiveNetwork = smcConnMgr.getActiveNetwork();

            if (mActiveNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork mActiveWifiNetwork = (SMCWiFiNetwork) mActiveNetwork;

                try {
                    // Android reports "<unknown ssid>" or an empty SSID when the name cannot be
                    // read, so the current SSID is put in its place before the iPass and in-flight
                    // checks use it.
                    if ((mActiveWifiNetwork.getSsid().equals("<unknown ssid>")) || mActiveWifiNetwork.getSsid().isEmpty()) {
                        String current_ssid = UserInterface.getCurrentSsid(getActivity());
                        if (current_ssid != null) {
                            mActiveWifiNetwork.setSsid(current_ssid);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mActiveWifiNetwork.isIpassNetwork()) {
                    smcConnMgr.disconnect(mActiveWifiNetwork);

                    // For an in-flight SSID, the app also returns to the Splash screen after
                    // disconnecting.
                    if (UserInterface.isInFlightSSID(getActivity(), mActiveWifiNetwork.getSsid()) && getActivity() != null) {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commitAllowingStateLoss();
                    }
                }
            }
            ShareGApplication.onRemoveSavedWifi(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Properties properties = new Properties();
            Properties eventProperties = new Properties();
            eventProperties.put("Build Type", "production");
            eventProperties.put("Version", ShareGApplication.getVersion());
            eventProperties.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Event Properties", eventProperties);
            properties.put("Reason For Disconnect", reason);
            properties.put("methodName", methodName);
            properties.put("className", className);
            LogsUtil.writeToEventFile("Network disconnect from Melreren", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
     }

    public void checkAppRating(final int screen) {
        // The app-rating dialog shows only when attached and when it has been neither displayed
        // nor rated. It cannot be cancelled, so the user must act on it. The screen argument is
        // not used.
        if(getActivity() !=null && !ShareGApplication.isAppRattingDisplay  && !ShareGApplication.isAppRated) {

            RatingFragment ratingDialogFragment = new RatingFragment();
            ratingDialogFragment.setCancelable(false);
            ratingDialogFragment.show(getActivity().getSupportFragmentManager(), "d");
        }
    }


    /**
     * Parses a UTC ISO timestamp with milliseconds and a literal Z, for example
     * "2020-01-01T10:00:00.000Z". Any parse error returns "".
     */
    private String getTime(String startTime){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = formatter.parse(startTime);
            Calendar calendar=Calendar.getInstance();
            calendar.setTime(date);
            calendar.setTimeZone(TimeZone.getDefault());
            return UserInterface.convertToHumanReadable(calendar.getTimeInMillis());
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private void tabReInitialize(){
        LinearLayout linearLayout = getActivity() == null ? null : getActivity().findViewById(R.id.toolbar_icons);
        if (linearLayout != null) {
            // These lookups assume nav child 0 holds the credits header and child 4 holds the
            // count header; fewer than five children causes a crash.
            countTextView = linearLayout.getChildAt(4).findViewById(R.id.textNavigationHeader);
            remainingCredits = linearLayout.getChildAt(0).findViewById(R.id.textNavigationHeader);
            remainingCreditsLabel = linearLayout.getChildAt(0).findViewById(R.id.textNavigation);
        }
    }

    private void onCountingUpdate() {
        try {
            // The navigation header children are addressed by position. Index 0 holds the credits,
            // indices 1 and 3 are hidden while connected, and index 4 shows the running count.
            // Reordering the header layout breaks this.
            LinearLayout linearLayout = getActivity() == null ? null : getActivity().findViewById(R.id.toolbar_icons);
            if (linearLayout != null) {

                linearLayout.getChildAt(1).setVisibility(View.GONE);
                linearLayout.getChildAt(3).setVisibility(View.GONE);
                linearLayout.getChildAt(4).setVisibility(View.VISIBLE);

                countTextView = (TextView) linearLayout.getChildAt(4).findViewById(R.id.textNavigationHeader);
                remainingCredits = (TextView) linearLayout.getChildAt(0).findViewById(R.id.textNavigationHeader);
                remainingCreditsLabel = (TextView) linearLayout.getChildAt(0).findViewById(R.id.textNavigation);

                TextView label = (TextView) linearLayout.getChildAt(4).findViewById(R.id.textNavigation);
                label.setText("Connected");

                // When a session is counting and the user is on page 1, the pager moves to page 3.
                if (UI.Singleton.mInstance.mViewPager.getCurrentItem() == 1) {
                    UI.Singleton.mInstance.mViewPager.setCurrentItem(3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCountingStopUpdate() {
        // Posted to the UI thread because view visibility may only change there. getActivity()
        // must be non-null when this is called.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                try {
                    LinearLayout linearLayout = getActivity() == null ? null : getActivity().findViewById(R.id.toolbar_icons);
                    if (linearLayout != null) {
                        linearLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        linearLayout.getChildAt(3).setVisibility(View.VISIBLE);
                        linearLayout.getChildAt(4).setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void checkVPNStatus() {
        // check vpn status
        VpnProfileDataSource mDataSource = new VpnProfileDataSource(getActivity());
        mDataSource.open();
        List<VpnProfile> mVpnProfiles = mDataSource.getAllVpnProfiles();
        mDataSource.close();
        // Only the most recently added profile is inspected. A null certificate alias on it means
        // the VPN was never fully configured, so the repair snackbar is offered. An empty list
        // shows nothing.
        if (mVpnProfiles.size() > 0 && mVpnProfiles.get(mVpnProfiles.size() - 1).getCertificateAlias() == null) {//not configured
            // The click listener dereferences getActivity(), so the snackbar is skipped once the
            // fragment is detached.
            if (getActivity() == null) return;
            UserInterface.showSnack("VPN is not working properly.", false, getView(), "Repair", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, RepairVPN.getInstance()).addToBackStack("").commitAllowingStateLoss();
                }
            });
        }
    }

    private void purchaseDialog(String message) {
        // The warning text is the given message followed by a comma and the purchase prompt.
        // Confirming moves to the first tab of the credits screen.
        AlertDialog.getInstance(getActivity().getResources().getString(R.string.warning), message + ", " + getActivity().getResources().getString(R.string.purchase_credit), "", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.dismissAllowingStateLoss();
                if (getActivity() == null) return;
                try {
                    UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
                    // The credits pager is static and may not exist or may have no pages yet. It
                    // is moved only when it has children.
                    if (BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount() > 0) {
                        BuyCreditsTabFragment.viewPager.setCurrentItem(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show(getChildFragmentManager(), null);
    }

    private void activate(final String activationCode, final String email, final String name,
                          final String mobile) {
        final SMCCredential credential = new SMCCredential(activationCode, email, name, mobile);
        try {

            // The flag tells the activation result handler that this is a first activation rather
            // than a reconfiguration. reActivate sets it to false.
            isActivating = true;
            ActivationManager.getInstance().activate(credential);
            // The progress dialog is shown after the activation request is issued. If activate
            // throws SMCException, no dialog appears and the analytics event is not sent.
            showProgress("Activating...", getActivity());
            // Analytics failures are swallowed separately so they cannot undo or mask a successful
            // activation request.
            try {
                Properties eventProps = new Properties();
                Properties eventProperties = new Properties();
                eventProperties.put("Build Type", "production");
                eventProperties.put("Version", ShareGApplication.getVersion());
                eventProperties.put("User_key", ShareGApplication.getUniqueID());
                eventProps.put("Event Properties", eventProperties);
                eventProps.put("Event Description", "Activate Started");
                eventProps.put("Screen Name", "Home");
                UserInterface.addSegmentSceenProperties("Activating", eventProps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (final SMCException e) {
            e.printStackTrace();
        }
    }


    public void reActivate(final String email, final String name, final String activationCode,
                           final String mobile) {
        final SMCCredential credential = new SMCCredential(email, name, activationCode, mobile);
        try {

            // False marks this run as a reconfiguration, so the shared result receiver can tell it
            // apart from a first activation.
            isActivating = false;
            ActivationManager.getInstance().activate(credential);
            showProgress("Reconfiguring...", getActivity());

            try {
                Properties eventProps = new Properties();
                Properties eventProperties = new Properties();
                eventProperties.put("Build Type", "production");
                eventProperties.put("Version", ShareGApplication.getVersion());
                eventProperties.put("User_key", ShareGApplication.getUniqueID());
                eventProps.put("Event Properties", eventProperties);
                eventProps.put("Event Description", "Reconfigure Started");
                eventProps.put("Screen Name", "Reset Password");
                UserInterface.addSegmentSceenProperties("ReConfiguring", eventProps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (final SMCException e) {
            e.printStackTrace();
        }
    }


    public static Boolean checkVPN() {
        try {
            VpnProfileDataSource mDataSource = new VpnProfileDataSource(SolleVel.getApplicationContext());
            mDataSource.open();
            List<VpnProfile> mVpnProfiles = mDataSource.getAllVpnProfiles();
            mDataSource.close();
            // No stored profile counts as not configured.
            if (mVpnProfiles.size() <= 0) return false;
            if (mVpnProfiles.get(mVpnProfiles.size() - 1).getCertificateAlias() == null) {//not configured
                return false;
            }
        } catch (SMCException e) {
            e.printStackTrace();
        }
        // Reached only when the newest profile has a certificate alias, or when SMCException was
        // caught above.
        return true;
    }


    private void showProgress(final String msg, final Context context) {
        if (getActivity() == null) {
            return;
        }
        // Dialog work must run on the UI thread, because this is reached from activation paths
        // that may not be on it.
        getActivity().runOnUiThread(
                () -> {
                    try {
                        // An already visible dialog is reused and only its text changes. This
                        // avoids stacking several progress dialogs.
                        if (progress != null && progress.isShowing()) {
                            TextView text = (TextView) progress.findViewById(R.id.msg);
                            text.setText(msg);
                        } else {
                            progress = new Dialog(context, R.style.CustomDialog);
                            progress.setContentView(R.layout.custom_progress_dialog);
                            final ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
                            progress.getWindow().setBackgroundDrawable(transparentDrawable);
                            // The dialog is not cancelable, so it stays up until hideProgress
                            // dismisses it.
                            progress.setCancelable(false);
                            TextView text = (TextView) progress.findViewById(R.id.msg);
                            text.setText(msg);
                            progress.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
        );
    }

    public void hideProgress(final Context context) {
        if (getActivity() == null) {
            return;
        }
        // The null check runs before posting. The posted lambda reads the field again when it runs
        // on the UI thread.
        if (progress != null) {
            getActivity().runOnUiThread(
                    () -> progress.dismiss()
            );
        }
    }

    public void showWifiAlert() {
        bottomSheetDialog = WifiConnectToIpass.getInstance();
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show(getChildFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        sharegApplication = (ShareGApplication) getActivity().getApplication();
        setListeners();
        // Minimum data charge is 200/1024 of the per-MB cost plus 0.49, rounded to two places. For
        // example, a cost per MB of 5 gives 200 × 5 / 1024 ≈ 0.977, plus 0.49 ≈ 1.467, which
        // rounds to 1.47 with two-place rounding.
        minimun_cost = UserInterface.round(((200.0 * thisSession.getCostPerMb() / 1024.0) + 0.49), 2);

        minimun_cost_time = UserInterface.round(((10.0 * thisSession.getCostPerMin() / 60.0) + 0.49),
                2);
        // This assignment replaces the one above with the same value, written in a different
        // order. It is the per-minute cost divided by 60 and multiplied by 10, plus 0.49, rounded
        // to two places. For example, a cost per minute of 3 gives 0.5 + 0.49 = 0.99.
        minimun_cost_time = UserInterface.round(((thisSession.getCostPerMin() / 60.0 * 10.0) + 0.49),
                2);

        connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public void setListeners() {
        sharegApplication.setOnShareGStateChanged(onShareGStateChanged);
        sharegApplication.setOnShareGNotificationRecieved(onShareGNotificationRecieved);
        sharegApplication.setHistoryStartAgain(historyStartAgainListener);
        sharegApplication.setOnNetworkStateChange(onNetworkStateChange);

    }

    public void onResume() {
        super.onResume();
        isAllowAllPermission();
        isCountStarted = true;
        // Each link is checked, because the monitor service, its bound state service or its state
        // can be absent before binding completes. The UI is refreshed only when the VPN reports
        // CONNECTED.
        if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED && HomeVpn.sharegApplication != null) {
            HomeVpn.sharegApplication.getOnShareGStateChanged().updateUI(thisSession);
        }

        // New receivers are created on every resume. onPause unregisters them, so each
        // registration here must stay paired with an unregister there.
        bootReceiver = new BootReceiver();
        wifiAPReceiver = new WifiAPReceiver();
        getActivity().registerReceiver(bootReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        getActivity().registerReceiver(wifiAPReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        // The activation result receiver is registered only when a connection manager exists.
        if (smcConnMgr != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("Activation.result");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
        }
        startDataMonitorService();
        startSocketNotificationService();
        // The 20 ms delay lets the pager attach before its position and scrolling are changed.
        new Handler().postDelayed(
                () -> {
                    // An unfinished session (session_notstoped) forces the pager onto the session
                    // page and locks swiping. Both the time and data session types go to the same
                    // position.
                    if (sharegApplication != null && sharegApplication.getVpnOperationHelper() != null && prefs.getBoolean("session_notstoped", false)) {
                        if (prefs.getString(Constants.SESSION_TYPE, "").equals("time")) {
                            mPager.setCurrentItem(timePosition);
                        } else if (prefs.getString(Constants.SESSION_TYPE, "").equals("data")) {
                            mPager.setCurrentItem(timePosition);
                        }
                        ShareGApplication.homeVisible = true;
                        disableViewpagerScrolling();
                    } else {
                        // Swiping is enabled only when exactly two sessions have been counted. Any
                        // other count keeps it locked.
                        if (prefs.getInt(Constants.SESSION_COUNT, 0) == 2)
                            enableViewpagerScrolling();
                        else
                            disableViewpagerScrolling();
                    }
                }, 20
        );
        connectionReciever = new NetworkStateReceiver();

        // Registration failures are logged, so a failure here does not stop the rest of resume.
        try {
            getActivity().registerReceiver(connectionReciever, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getCreditsSummary(1);

        if (hotspotAdapter != null) {
            hotspotAdapter.notifyDataSetChanged();
        }

        // Dialogs that are still open are refreshed, because permissions or settings may have
        // changed while the app was in the background.
        if (vpnInstallDialog != null && vpnInstallDialog.isShowing()) {
            vpnInstallDialogInvalidate();
        }

        // The notification banner check runs only when the location dialog is not showing, so the
        // two never compete.
        if (locationEnableDialog != null) {
            if (locationEnableDialog.isShowing()) {
                locationDialogInvalidate();
            } else {
                checkNotificationAllowed();
            }
        } else {
            checkNotificationAllowed();
        }
    }

    private void dismissDialogs() {
        try {
            if (vpnInstallDialog != null && vpnInstallDialog.isShowing()) {
                vpnInstallDialog.dismiss();
            }
            if (locationEnableDialog != null && locationEnableDialog.isShowing()) {
                locationEnableDialog.dismiss();
            }
            if (featureDialog != null && featureDialog.isShowing()) {
                featureDialog.dismiss();
            }
            if (solleVelUpdateDialog != null && solleVelUpdateDialog.isShowing()) {
                solleVelUpdateDialog.dismiss();
            }
            if (fbPostDialog != null && fbPostDialog.isShowing()) {
                fbPostDialog.dismiss();
            }
            if (activationFailed != null && activationFailed.isShowing()) {
                activationFailed.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkNotificationAllowed() {
        bannerDisplay();
    }

    public void onPause() {
        super.onPause();
        cancelTimer();
        if (bootReceiver != null)
            getActivity().unregisterReceiver(bootReceiver);
        if (wifiAPReceiver != null)
            getActivity().unregisterReceiver(wifiAPReceiver);
        isCountStarted = false;
        UserInterface.dismissSnack();
        ShareGApplication.homeVisible = false;
        try {
            if (connectionReciever != null)
                getActivity().unregisterReceiver(connectionReciever);
            // getView() on the toast can be null, and any exception is caught here together with
            // the receiver unregister.
            if (cheatSheet != null && cheatSheet.getView().getWindowVisibility() == View.VISIBLE) {
                cheatSheet.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the rating sheet is still open when the app pauses, the sheet is collapsed, the
        // network is disconnected and the list refresh is scheduled 5000 ms later.
        try {
            if (session_rating_bottom_sheet.getVisibility() == View.VISIBLE) {
                UserInterface.hideProgress(getActivity());
                sheetBehaviorRating.setState(BottomSheetBehavior.STATE_COLLAPSED);
                session_rating_bottom_sheet.setVisibility(View.GONE);
                disconnectNetWork("Session Rating screen displaying but app is going to pause", "onPause", getClass().getName());
                refreshList(5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getSessionDetails() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Nothing is fetched when no last session id has been stored.
        String sessionId = prefs.getString("last_session_id", null);
        if (sessionId != null) {
            NetworkTask getSession = new NetworkTask(getActivity(), false, NetworkTask.GET);
            getSession.setCallbackListener((result, error) -> {
                // The callback may arrive after the fragment detaches, so every UI step checks the
                // activity first.
                if (getActivity() != null) {
                    if (result != null && error == null) {
                        Log.d("ServerResponseHis", result + " f");
                        HistoryResponse historyResponse = GsonUtils.getInstance().fromJson(result, HistoryResponse.class);
                        if (historyResponse != null) {
                            // The history record is copied into a StopResponse so the bill dialog
                            // can render it. It is flagged as an in-app purchase.
                            StopResponse response = new StopResponse();
                            response.setId(historyResponse.getId());
                            response.setCharges(historyResponse.getCharges());
                            response.setUnitPrice(historyResponse.getUnitPrice());
                            response.setTotalDataConsumed(historyResponse.getTotalDataConsumed());
                            response.setTotalSessionCost(historyResponse.getTotalSessionCost());
                            response.setStartedAt(historyResponse.getStartedAt());
                            response.setStoppedAt(historyResponse.getStoppedAt());
                            response.setRating(historyResponse.getRating());
                            response.setSessionType(historyResponse.getSessionType());
                            response.setTimeLimit(historyResponse.getTimeLimit());
                            response.setIsInAppPurchase(true);

                            // The bill is shown only for sessions the server reports as stopped.
                            if (historyResponse.getIsStop()) {
                                BillDialog billDialog = new BillDialog();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("stopResponse", response);
                                billDialog.setArguments(bundle);
                                if (getActivity() == null) return;
                                billDialog.show(((ShareGApplication) getActivity().getApplication()).getChildFragmentManager(), "Bill Fragment");

                            }
                        }
                    } else {
                        // A 401 or 402 response closes open dialogs and replaces the screen with
                        // the splash screen.
                        if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                            if (getActivity() != null) {
                                dismissDialogs();
                                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commitAllowingStateLoss();
                            }
                        }
                    }
                }
            });
            // The request runs on the thread-pool executor so it does not queue behind other
            // AsyncTasks on the serial executor.
            getSession.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "data/session/" + sessionId);
        }
    }

    /**
     * Builds the whole home screen. It binds views, restores the saved session and network,
     * reconciles them with the live VPN state, and wires the bottom sheets, banners and pager.
     * Order matters: sheetBehavior is only assigned after the click listeners that use it, and
     * smcConnMgr is only read near the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_vpn_data_based, container, false);
        activity = getActivity();
        homeVpn = this;
        max_data_limit = view.findViewById(R.id.textview_max_data_limit);
        button_cancel = view.findViewById(R.id.button_cancel);

        root_layout = view.findViewById(R.id.root_layout);
        hotspot_alert_banner = view.findViewById(R.id.hotspot_alert_banner);
        connected_banner = view.findViewById(R.id.connected_banner);
        expand_display = view.findViewById(R.id.expand_display);
        vpn_expand_display = view.findViewById(R.id.vpn_expand_display);
        progressStatus = view.findViewById(R.id.progress_home);
        mPager = view.findViewById(R.id.viewpager);
        ratting_lay = view.findViewById(R.id.ratting_lay);
        speed_lay = view.findViewById(R.id.speed_lay);
        download_speed = view.findViewById(R.id.download_speed);
        upload_speed = view.findViewById(R.id.upload_speed);
        wifi_ratting = view.findViewById(R.id.wifi_ratting);
        wifi_ratting_value = view.findViewById(R.id.wifi_ratting_value);
        wifi_connected_count = view.findViewById(R.id.wifi_connected_count);
        signal_level = view.findViewById(R.id.signal_level);
        premium_text = view.findViewById(R.id.premium_text);
        usage_type = view.findViewById(R.id.usage_type);
        connected_avg_speed = view.findViewById(R.id.connected_avg_speed);
        vpn_connected_avg_speed = view.findViewById(R.id.vpn_connected_avg_speed);
        session_network_credits = view.findViewById(R.id.session_network_credits);
        vpn_network_credits = view.findViewById(R.id.vpn_network_credits);
        session_network_data = view.findViewById(R.id.session_network_data);
        vpn_network_data = view.findViewById(R.id.vpn_network_data);
        hotspot_alert_msg = view.findViewById(R.id.hotspot_alert_msg);
        connected_msg = view.findViewById(R.id.connected_msg);
        layoutBottomSheetsession = view.findViewById(R.id.session_stop_bottom_sheet);
        vpnLayoutBottomSheetsession = view.findViewById(R.id.vpn_session_stop_bottom_sheet);
        session_rating_bottom_sheet = view.findViewById(R.id.session_rating_bottom_sheet);
        iv_back = view.findViewById(R.id.iv_back);
        ssid_name = view.findViewById(R.id.ssid_name);
        iv_connected_usage_type = view.findViewById(R.id.iv_connected_usage_type);
        usage_text = view.findViewById(R.id.usage_text);
        vpn_usage_text = view.findViewById(R.id.vpn_usage_text);
        circularProgressbar = view.findViewById(R.id.circularProgressbar);
        usage_limit = view.findViewById(R.id.usage_limit);
        vpn_usage_limit = view.findViewById(R.id.vpn_usage_limit);
        tv = view.findViewById(R.id.tv);
        usage_time = view.findViewById(R.id.usage_time);
        used_credits = view.findViewById(R.id.used_credits);
        total_credits = view.findViewById(R.id.total_credits);
        vpn_used_credits = view.findViewById(R.id.vpn_used_credits);
        vpn_total_credits = view.findViewById(R.id.vpn_total_credits);
        vpn_text = view.findViewById(R.id.vpn_text);
        iv_vpn_icon = view.findViewById(R.id.iv_vpn_icon);
        iv_offers = view.findViewById(R.id.iv_offers);

        session_bottom_close = view.findViewById(R.id.session_bottom_close);
        vpn_session_bottom_close = view.findViewById(R.id.vpn_session_bottom_close);

        session_credits_used_lay = view.findViewById(R.id.session_credits_used_lay);
        vpn_session_credits_used_lay = view.findViewById(R.id.vpn_session_credits_used_lay);
        in_flight_lay = view.findViewById(R.id.in_flight_lay);
        inflight_connected_msg = view.findViewById(R.id.inflight_connected_msg);
        vpn_intro_bottom = view.findViewById(R.id.vpn_intro_bottom);
        iv_search = view.findViewById(R.id.iv_search);
        stop_session = view.findViewById(R.id.stop_session);
        vpn_link = view.findViewById(R.id.vpn_link);
        vpn_lay = view.findViewById(R.id.vpn_lay);
        vpn_intro_link = view.findViewById(R.id.vpn_intro_link);
        hotspot_badge = view.findViewById(R.id.hotspot_badge);
        hotspot_add = view.findViewById(R.id.hotspot_add);
        baner_all_views = view.findViewById(R.id.baner_all_views);
        banner_views = view.findViewById(R.id.banner_views);
        banner_hide_view = view.findViewById(R.id.banner_hide_view);
        banner_hide = view.findViewById(R.id.banner_hide);
        offer_banner = view.findViewById(R.id.offer_banner);
        offer_message = view.findViewById(R.id.offer_message);
        offer_button = view.findViewById(R.id.offer_button);
        offer_link = view.findViewById(R.id.offer_link);
        refer_friends_banner = view.findViewById(R.id.refer_friends_banner);
        refer_friend_msg = view.findViewById(R.id.refer_friend_msg);
        refer_friend = view.findViewById(R.id.refer_friend);
        email_update_banner = view.findViewById(R.id.email_update_banner);
        email_update_msg = view.findViewById(R.id.email_update_msg);
        email_update = view.findViewById(R.id.email_update);
        notification_alert_banner = view.findViewById(R.id.notification_alert_banner);
        allow_notification = view.findViewById(R.id.allow_notification);
        location_alert_banner = view.findViewById(R.id.location_alert_banner);
        allow_location_permission = view.findViewById(R.id.allow_location_permission);
        vpn_no_credits_bottom_close = view.findViewById(R.id.vpn_no_credits_bottom_close);
        vpn_no_credits_bottom_sheet = view.findViewById(R.id.vpn_no_credits_bottom_sheet);
        no_credits_btn = view.findViewById(R.id.no_credits_btn);
        hotspot_close = view.findViewById(R.id.hotspot_close);
        hotspotCount = view.findViewById(R.id.hotspot_count);
        layoutBottomSheet = view.findViewById(R.id.bottom_sheet);
        hotspotList = view.findViewById(R.id.hotspot_list);
        shieldLayout = view.findViewById(R.id.shield_layout);
        hotspotHeaderDivider = view.findViewById(R.id.hotspot_header_divider);
        no_hotspot_bottom_sheet = view.findViewById(R.id.no_hotspot_bottom_sheet);
        no_hotspot_btn = view.findViewById(R.id.no_hotspot_btn);


        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        hotspot_alert_banner.setVisibility(View.GONE);
        connected_banner.setVisibility(View.GONE);
        // This overwrites the root_layout found by id a few lines above. Inside onCreateView,
        // getView() has not yet been set, so root_layout is normally null here. That null makes
        // the "repair VPN" and "VPN not configured" snackbars below skip themselves.
        root_layout = getView();

        mReceiver = new ActivationResultReceiver();
        sheetBehaviorsession = BottomSheetBehavior.from(layoutBottomSheetsession);
        vpnSheetBehaviorsession = BottomSheetBehavior.from(vpnLayoutBottomSheetsession);
        sheetBehaviorRating = BottomSheetBehavior.from(session_rating_bottom_sheet);
        vpnIntroSheetBehaviorsession = BottomSheetBehavior.from(vpn_intro_bottom);
        noCreditsSheetBehavior = BottomSheetBehavior.from(vpn_no_credits_bottom_sheet);
        noHotspotsSheetBehavior = BottomSheetBehavior.from(no_hotspot_bottom_sheet);
        // Only behaviours declared as LockableBottomSheetBehavior in the layout get locked. These
        // sheets can then only be moved from code, not dragged by the user.
        if (sheetBehaviorsession instanceof LockableBottomSheetBehavior) {
            ((LockableBottomSheetBehavior) sheetBehaviorsession).setLocked(true);
        }
        if (vpnSheetBehaviorsession instanceof LockableBottomSheetBehavior) {
            ((LockableBottomSheetBehavior) vpnSheetBehaviorsession).setLocked(true);
        }
        if (noHotspotsSheetBehavior instanceof LockableBottomSheetBehavior) {
            ((LockableBottomSheetBehavior) noHotspotsSheetBehavior).setLocked(true);
        }
        if (sheetBehaviorRating instanceof LockableBottomSheetBehavior) {
            ((LockableBottomSheetBehavior) sheetBehaviorRating).setLocked(true);
        }

        no_credits_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    layoutBottomSheet.setVisibility(View.VISIBLE);
                    vpn_no_credits_bottom_sheet.setVisibility(View.GONE);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // sheetBehavior and smcConnMgr are assigned later in onCreateView. A tap
                    // before then would throw, but the catch swallows it.
                    loadFromCallBack(smcConnMgr.getNetworks());
                   try{
                        // Resets both the outer pager and the buy-credits tab pager to their first
                        // page. This is guarded separately, so a failure here does not undo the
                        // sheet changes above.
                        UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
                        if (BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount() > 0) {
                            BuyCreditsTabFragment.viewPager.setCurrentItem(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        offer_button.setOnClickListener(view1 -> {
            onNavigateOffer();
        });
        offer_link.setOnClickListener(view1 -> {
            onNavigateOffer();
        });
        vpn_no_credits_bottom_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    layoutBottomSheet.setVisibility(View.VISIBLE);
                    vpn_no_credits_bottom_sheet.setVisibility(View.GONE);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    loadFromCallBack(smcConnMgr.getNetworks());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tabReInitialize();
        try {
            Gson gson = new Gson();
            // A stored value that is missing or malformed can give a null thisSession or an
            // exception. Either way it is handled later: the catch below swallows the exception,
            // and the null check after the try replaces a null session.
            thisSession = gson.fromJson(UserInterface.getLocalDataValue(getActivity(), "session_data"), SessionVpnDataBased.class);
            needConnectWifi = gson.fromJson(UserInterface.getLocalDataValue(getActivity(), "network_data"), WifiObj.class);
            // Only acts when the monitor service, its VpnStateService and its state all exist.
            // Otherwise nothing is reconciled and the saved session is kept as-is.
            if(DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased!=null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService!=null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState()!=null) {
            // The tunnel is already up, so the restored session is handed straight to the
            // operation helper.
            if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED) {
                sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
            } else if (!UserInterface.isInflight(ShareGApplication.getSmcConnMgr(), getActivity()) || thisSession.getSessionId().equals("0") || !ShareGApplication.isUpdateSessionRunning) {
                // Restarts the VPN for a real session, unless this launch came from an offline
                // connect. In that case the flag is cleared below and the tunnel is left alone.
                if (!ShareGApplication.getIsOfflineConnect() && !thisSession.getSessionId().equals("0") && sharegApplication.getVpnOperationHelper() != null) {
                    sharegApplication.getVpnOperationHelper().stopVPN();
                    sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
                }

            } else {
                sharegApplication.getOnShareGStateChanged().onConnected(thisSession);

            }
            }
            // Cleared on every pass that reaches here, so an offline connect only suppresses the
            // VPN restart once.
            ShareGApplication.setIsOfflineConnect(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Guarantees a non-null session for the pager adapter and page listener, which call its
        // getters directly.
        if (thisSession == null) {
            thisSession = new SessionVpnDataBased();

        }
        iv_search.setOnClickListener(view1 -> {
            onLocationSeach();
        });
        iv_offers.setOnClickListener(view1 -> {
            onLoadMyNetwork();

        });
        no_hotspot_btn.setOnClickListener(view1 -> {
            onLoadMyNetwork();

        });

        vpn_lay.setOnClickListener(view1 -> {
            startOrStopVPNOnly();
        });

        vpn_intro_link.setOnClickListener(view1 -> {
            vpnIntro();
        });

        UserInterface.addAliasAndIdentify(getActivity());

        UserInterface.addUserDetailsToFB(getActivity());

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        hotspotAdapter = new HotspotAdapter(new ArrayList<>(), getActivity(),iPassConnectListener,hotspotDirectionListener);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(hotspotList.getContext(), LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
        // The itemDecoration built above, with the custom divider drawable, is never added. This
        // line adds a new default divider instead.
        hotspotList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        hotspotList.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
        hotspotList.setAdapter(hotspotAdapter);


        // init the bottom sheet behavior
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                switch (newState) {

                    case BottomSheetBehavior.STATE_EXPANDED:
                        // Expanding and collapsing also re-aligns TimeBasedFragment through its
                        // static instance. That instance must already exist when the sheet changes
                        // state.
                        hotspotAdapter.refresh(true);

                        TimeBasedFragment.timeBasedFragment.setAlignment(true, isRangeAvailable);

                        break;

                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;

                    case BottomSheetBehavior.STATE_COLLAPSED:
                        hotspotAdapter.refresh(false);

                        // Scrolls back to the top when the sheet collapses, but only when the list
                        // has rows to scroll to.
                        if (hotspotAdapter.getItemCount() > 0) {
                            hotspotList.scrollToPosition(0);
                        }

                        TimeBasedFragment.timeBasedFragment.setAlignment(false, isRangeAvailable);

                        break;

                }

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });


        // taps on the close button group toggle the bottom sheet
        hotspot_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any state other than expanded, including collapsed or hidden, leads to expanding
                // the sheet.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });


        if (checkVPN() && root_layout != null) {
            UserInterface.showAlertSnack(getActivity().getResources().getString(R.string.repair_vpn), false, root_layout, getActivity().getResources().getString(R.string.repair), view -> {

                // The snackbar action can fire after the fragment has detached. getActivity() is
                // null then, so the tap is ignored.
                if(getActivity()==null){
                    return;
                }
                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, RepairVPN.getInstance()).addToBackStack("").commitAllowingStateLoss();
            });
        }
        // VpnService.prepare returns a non-null Intent while the user has not yet granted VPN
        // consent to this app. In that case the snackbar offers the Permission screen.
        if (VpnService.prepare(getActivity()) != null && root_layout != null) {
            UserInterface.showAlertSnack(getActivity().getResources().getString(R.string.vpn_not_configured), false, root_layout, getActivity().getResources().getString(R.string.configure), view -> {
                if(getActivity()==null){
                    return;
                }
                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Permission.getInstance()).addToBackStack("").commitAllowingStateLoss();
            });
        }


        stop_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disconnectSession();
            }
        });
        vpn_link.setOnClickListener(view1 -> {
            vpnIntro();
        });
        // SESSION_FIRST decides which pager page is data and which is time. The value "data" puts
        // data first; any other or missing value puts time first.
        first = prefs.getString(Constants.SESSION_FIRST, "");
        sessionCount = prefs.getInt(Constants.SESSION_COUNT, 0);

        if (first.equals("data")) {
            dataPosition = 0;
            timePosition = 1;
            Log.d("Display_MB", "onCreate");
        } else {
            timePosition = 0;
            dataPosition = 1;
        }

        // The adapter always holds exactly 2 pages, matching the two positions dataPosition and
        // timePosition.
        mPagerAdapter = new HomeSliderAdapter(getFragmentManager(), 2, getActivity(), thisSession);
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // With no live session (id "0"), choosing a page sets the data limit. The time
                // page gets 10.00, and only when the session has no promo id. The data page always
                // gets 200.0. With a live session, selecting a page changes nothing.
                if (position == timePosition) {
                    if (thisSession.getSessionId().equals("0")) {
                        if (thisSession.getPromoId() == null) {
                            thisSession.setMaxDataLimit(10.00);
                        }
                    } else {
                        // getSessionType() and getSessionId() are dereferenced without a null
                        // check, so the stored session must carry both.
                        if (!thisSession.getSessionType().equals("data")) {
                            if (thisSession.getTotalSessionTime() != null) {
                                // the parsed value is not used
                                Double.parseDouble(thisSession.getTotalSessionTime());
                            }
                        }
                    }
                } else if (thisSession.getSessionId().equals("0")) {
                    thisSession.setMaxDataLimit(200.0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        AlarmReceiver.setDataUsageServiceAlarm(getActivity(), false);
        gogoInFlightList = UserInterface.gogoInFlightList(getActivity());
        checkConnection();
        UserInterface.addToLocal(Constants.APP_OPENING_COUNT, getActivity());
        if (UserInterface.isNeedToDisplayRatting(getActivity())) {
            checkAppRating(1);
        }

        // Assigned here, after the listeners that use it were registered. Callbacks that fire
        // earlier see null.
        smcConnMgr = ShareGApplication.getSmcConnMgr();
        isCheckingAlert(true);
        checkHotspotVerify();
        setLatestUserProperties();
        allow_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity());

                    boolean isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled();
                    // Only opens settings when notifications are disabled. If they are already on,
                    // the tap does nothing.
                    if (!isNotificationEnabled) {
                        Intent intent = new Intent();
                        // Above Android 7.1, the public app-package extra opens this app's
                        // notification settings. Android 5.0 up to 7.1 use the "app_package" and
                        // "app_uid" extras instead. Older releases fall back to the app details
                        // screen.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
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
                        // Request code 900 identifies this settings round trip when the result
                        // comes back.
                        startActivityForResult(intent, 900);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        email_update.setOnClickListener(view1 -> {
            updateEmail();

        });
        refer_friend.setOnClickListener(view1 -> {
            onLoadReffer();
        });
        banner_hide_view.setOnClickListener(view1 -> {
            bannerHideOrDisplay();
        });

        updateSolleVelStatus();
        getRefferalDetails(1);
        getBasicDetails(1);
        return view;
    }

    /**
     * Resumes SolleVel only if it is both activated and suspended. If the stored disable time
     * passes UserInterface.isTimeCheck, it resumes without asking. Otherwise, a registered
     * melreren listener gets the status update instead of a dialog. The resume popup is shown only
     * when neither applies, or when an SMCException escapes the status checks.
     */
    private void updateSolleVelStatus() {
        try {
            if (getActivity() == null) {
                return;
            }
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeVpn.this.getActivity());
                // A stored 0 means no pending disable; both resume paths write 0 back after a
                // successful resume.
                Long timeApiDisastarted = prefs.getLong("last_melreren_disable_time", 0l);
                // If SolleVel is not activated, return
                if (!SolleVel.isActivated()) return;
                // If SolleVel is not suspended, return
                if (!SolleVel.isSuspended()) return;
                // Early return after this branch keeps the automatic resume from also falling
                // through to the listener or the dialog.
                if (UserInterface.isTimeCheck(timeApiDisastarted)) // Time check passed: resume SMC without asking
                {
                    try {
                        // The preference reset and the analytics event run only after resume()
                        // succeeds; if it throws, the stored disable time is left as it was.
                        SolleVel.resume();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("last_melreren_disable_time", 0l);
                        editor.apply();
                        Properties properties = new Properties();
                        Properties eventProperty = new Properties();
                        eventProperty.put("Build Type", "production");
                        eventProperty.put("Version", ShareGApplication.getVersion());
                        eventProperty.put("User_key", ShareGApplication.getUniqueID());
                        // Read after resume(), so the event records the post-resume suspended
                        // state.
                        eventProperty.put("SDK Suspended Status", SolleVel.isSuspended());
                        properties.put("Event Properties", eventProperty);
                        properties.put("Event Description", "SMC SDK status changed");
                        UserInterface.addSegmentSceenProperties("SMC SDK status changed", properties);
                        if (ShareGApplication.getMelrerenDisableEnableListener() != null)
                            ShareGApplication.getMelrerenDisableEnableListener().onUpdateMelrerenStatus(getActivity(), false);
                    } catch (SMCException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // A registered listener replaces the popup entirely: the return here means the
                // dialog below is never built.
                if (ShareGApplication.getMelrerenDisableEnableListener() != null) {
                    ShareGApplication.getMelrerenDisableEnableListener().onUpdateMelrerenStatus(getActivity(), false);
                    return;
                }
            } catch (SMCException e) {
                e.printStackTrace();
            }

            // Not cancelable, so the user must pick yes or no. The dialog is kept in a field so
            // dismissDialogs-style cleanup can reach it.
            solleVelUpdateDialog = new Dialog(HomeVpn.this.getActivity(), R.style.CustomDialog);
            solleVelUpdateDialog.setContentView(R.layout.ipass_enable_popup);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            solleVelUpdateDialog.getWindow().setBackgroundDrawable(colorDrawable);
            solleVelUpdateDialog.setCancelable(false);
            Button yesButton = solleVelUpdateDialog.findViewById(R.id.yes_btn);
            TextView noButton = solleVelUpdateDialog.findViewById(R.id.no_btn);
            yesButton.setOnClickListener(v -> {
                try {

                    // The listener, preference reset and dismiss only run if resume() does not
                    // throw. On SMCException the dialog stays open and only the message is logged.
                    SolleVel.resume();

                    if (ShareGApplication.getMelrerenDisableEnableListener() != null)
                        ShareGApplication.getMelrerenDisableEnableListener().onUpdateMelrerenStatus(getActivity(), false);

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putLong("last_melreren_disable_time", 0l);
                    editor.apply();

                    try {
                        Properties properties = new Properties();
                        Properties eventProperty = new Properties();
                        eventProperty.put("Build Type", "production");
                        eventProperty.put("Version", ShareGApplication.getVersion());
                        eventProperty.put("User_key", ShareGApplication.getUniqueID());
                        // Nested try so a failure in analytics does not skip dismissing the
                        // dialog.
                        eventProperty.put("SDK Suspended Status", SolleVel.isSuspended());
                        properties.put("Event Properties", eventProperty);
                        properties.put("Event Description", "SMC SDK status changed");
                        UserInterface.addSegmentSceenProperties("SMC SDK status changed", properties);
                    } catch (SMCException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    solleVelUpdateDialog.dismiss();
                } catch (SMCException ex) {
                    Log.e("OM.DSRegistrationHelper", ex.getMessage());
                }
            });

            noButton.setOnClickListener(v -> {
                solleVelUpdateDialog.dismiss();

            });
            solleVelUpdateDialog.show();

        } catch (Exception mex) {
            Log.e("OM.DSRegistrationHelper", mex.getMessage());
        }
    }

    /**
     * Logs the banner event, then buys the first pack in bannerPlan whose type equals
     * bannerPaymentType. Nothing is bought when the plan is null or empty, or when no type
     * matches.
     */
    private void onUnitedPassBuy() {

        try {
            Properties properties = new Properties();
            Properties eventProperty = new Properties();
            eventProperty.put("Build Type", "production");
            eventProperty.put("Version", ShareGApplication.getVersion());
            eventProperty.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Event Properties", eventProperty);
            properties.put("Event Description", ShareGApplication.bannerEventName);
            properties.put("Screen Name", "Home Landing Screen");
            UserInterface.addSegmentSceenProperties(ShareGApplication.bannerEventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (ShareGApplication.bannerPlan != null && ShareGApplication.bannerPlan.length > 0)
                for (InAppPurchasePackItems inAppPurchasePackItems : ShareGApplication.bannerPlan) {
                    // getType() is dereferenced, so an item with a null type throws. The outer
                    // catch swallows that, and the remaining items are not checked.
                    if (inAppPurchasePackItems.getType().equals(ShareGApplication.bannerPaymentType)) {

                        InAppPurchasePackItems sls = inAppPurchasePackItems;
                        // Relies on the static TimeBasedFragment.timeBasedFragment being set; a
                        // null there is also absorbed by the catch.
                        TimeBasedFragment.timeBasedFragment.purchaseFromBanner(sls);
                        break;
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Internal navigation either buys the banner plan (hotspots screen with Stripe banner
     * purchase) or jumps to the first page of the main pager and of the credits pager. External
     * navigation opens the URL in a browser, and an empty URL does nothing.
     */
    private void onNavigateOffer() {
        try {

            if (ShareGApplication.isInternalNavigation()) {
                try {

                    if (ShareGApplication.internalNavigationScreen.equals("hotspots") && ShareGApplication.isBannerStripePurchase) {
                        onUnitedPassBuy();
                    } else {

                        UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
                        // The child count check avoids setting an item on a pager that has no
                        // pages yet.
                        if (BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getChildCount() > 0)
                            BuyCreditsTabFragment.viewPager.setCurrentItem(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                String externalURL = ShareGApplication.getExternalURL();
                if (!externalURL.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(externalURL));
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Email prompt. The confirm button stays disabled until the trimmed text passes
     * UserInterface.isValidEmail, so only validated addresses reach updateEmail(String).
     */
    private void updateEmail() {
        Dialog updateEmailDialog = new Dialog(HomeVpn.this.getActivity(), R.style.CustomDialog);
        updateEmailDialog.setContentView(R.layout.user_email_update);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        updateEmailDialog.getWindow().setBackgroundDrawable(colorDrawable);
        updateEmailDialog.setCancelable(false);
        EditText editEmail = updateEmailDialog.findViewById(R.id.edit_text);
        TextView alertCancel = updateEmailDialog.findViewById(R.id.alert_cancel);
        Button alertYes = updateEmailDialog.findViewById(R.id.alert_yes);
        alertYes.setEnabled(false);
        alertYes.setClickable(false);

        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String emailId = s.toString().trim();
                if (UserInterface.isValidEmail(emailId)) {
                    alertYes.setEnabled(true);
                    alertYes.setClickable(true);
                } else {
                    alertYes.setEnabled(false);
                    alertYes.setClickable(false);
                }

            }
        });

        alertYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardHelper.hideKeyboard(HomeVpn.this.getActivity());
                updateEmailDialog.dismiss();
                // The text is trimmed here too, so the sent value matches the one that was
                // validated.
                updateEmail(editEmail.getText().toString().trim());
            }
        });
        alertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEmailDialog.dismiss();
            }
        });
        updateEmailDialog.show();
    }

    /**
     * Posts the email to /me/updateEmail. On a true "status", the new email is stored as
     * unverified, the banner is hidden, and analytics and the email listener are updated. A 401 or
     * 402 sends the user back to Splash(2); other errors show a snackbar.
     */
    private void updateEmail(String emailId) {

        // Checked again in the callback because the fragment may be detached by the time the
        // response arrives.
        if (HomeVpn.this.getActivity() == null) return;
        JSONObject alertObj = new JSONObject();
        try {
            // The flag is sent as the string "true", not a JSON boolean.
            alertObj.put("isInAppPurchase", "true");
            alertObj.put("email", emailId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, alertObj.toString());
        NetworkTask addAlertTask = new NetworkTask(HomeVpn.this.getActivity(), body, false, NetworkTask.POST);
        addAlertTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError error) {
                if (HomeVpn.this.getActivity() == null) return;
                if (error == null && response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("status")) {
                            // A missing or false status is ignored silently; no error is shown.
                            if (jsonObject.getBoolean("status")) {

                                ShareGApplication.seteMailId(emailId);
                                ShareGApplication.setIsEmailVerified(false);
                                try {
                                    ShareGApplication.setIsEmailBannerDisplay(false);

                                    try {
                                        JSONObject peopleProperties = new JSONObject();
                                        // Both "$email" and "Email" are set, carrying the same
                                        // address under two keys.
                                        peopleProperties.put("$email", emailId);
                                        peopleProperties.put("Email", emailId);
                                        UserInterface.addPeopleProperties(peopleProperties);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    bannerDisplay();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperty = new Properties();
                                    eventProperty.put("Build Type", "production");
                                    eventProperty.put("Version", ShareGApplication.getVersion());
                                    eventProperty.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperty.put("Email", emailId);
                                    properties.put("Event Properties", eventProperty);
                                    properties.put("Event Description", "Email added for tips and tricks");
                                    properties.put("Screen Name", "Home Landing Screen");
                                    UserInterface.addSegmentSceenProperties("Email added for tips and tricks", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                                try {

                                    if (ShareGApplication.getEmailVerifyListener() != null)
                                        ShareGApplication.getEmailVerifyListener().onLoadEmailBanner();


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (error != null) {
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        HomeVpn.this.dismissDialogs();
                        // commitAllowingStateLoss lets the swap to Splash go through even if state
                        // was already saved, since this runs from an async callback.
                        ShareGApplication mApp = (ShareGApplication) HomeVpn.this.getActivity().getApplication();
                        mApp.getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.shareg_main_container, Splash.getInstance(2))
                                .commitAllowingStateLoss();
                    } else {
                        UserInterface.showSnack(error.getResponseMessage(), false, HomeVpn.this.getView(), "RETRY", null);
                    }
                }
            }
        });
        addAlertTask.execute("/me/updateEmail");
    }

    /**
     * Opens the battery-optimisation settings list when the app is still optimised. The toast
     * tells the user which entries to pick, because this screen lists all apps rather than this
     * one.
     */
    private void checkBatteryOptimize() {
        if (checkBatteryOptimized()) {
// battery optimisation is on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                String name = getActivity().getString(R.string.app_name);
                Toast.makeText(getActivity(), "Battery optimization -> All apps -> " + name + " -> Don't optimize", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
            }
        }
    }

    /**
     * Before API 23 there is no per-app optimisation whitelist, so this returns false, meaning not
     * optimised.
     */
    public Boolean checkBatteryOptimized() {
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        String packageName = getActivity().getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !pm.isIgnoringBatteryOptimizations(packageName);
        }
        return false;
    }

    /**
     * Copies the stored branch attribution values into people properties; a missing key is sent as
     * "N/A".
     */
    private void setLatestUserProperties() {

        try {
            String channel, campaign, feature, tags;
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(HomeVpn.this.getActivity());
            channel = defaultPrefs.getString("branch_channel", "N/A");
            campaign = defaultPrefs.getString("branch_campaign", "N/A");
            feature = defaultPrefs.getString("branch_feature", "N/A");
            tags = defaultPrefs.getString("branch_Tags", "N/A");

            JSONObject people = new JSONObject();
            people.put("Latest Channel (utm_source)", channel);
            people.put("Latest Campaign (utm_campaign)", campaign);
            people.put("Latest Feature (utm_medium)", feature);
            people.put("Latest Tags", tags);

            UserInterface.addPeopleProperties(people);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds InviteFriends to the back stack so back returns to home.
     */
    private void onLoadReffer() {
        ShareGApplication mApp = (ShareGApplication) HomeVpn.this.getActivity().getApplication();
        mApp.getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.home_frame, new InviteFriends())
                .addToBackStack("")
                .commitAllowingStateLoss();
    }


    private void onLoadMyNetwork() {
        UserInterface.addMixPanelProperty(HomeVpn.this.getActivity(), "Home", "Clicked on", "My Network");
        ShareGApplication mApp = (ShareGApplication) HomeVpn.this.getActivity().getApplication();
        mApp.getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.home_frame, new HotspotsList())
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    private void onLocationSeach() {
        UserInterface.addMixPanelProperty(HomeVpn.this.getActivity(), "Home", "Clicked on", "Search Nearby Hotspot");
        startActivity(new Intent(HomeVpn.this.getActivity(), LocationSearch.class));

    }


    /**
     * Shows the VPN intro pager in the bottom sheet. Done collapses the sheet and hides it; view,
     * vpn_intro_bottom and the sheet behaviour must be bound first.
     */
    private void vpnIntro() {

        vpn_intro_bottom.setVisibility(View.VISIBLE);
        vpnIntroSheetBehaviorsession.setState(BottomSheetBehavior.STATE_EXPANDED);
        CirclePageIndicator vpn_indicator = view.findViewById(R.id.vpn_indicator);
        ViewPager vpn_pager = view.findViewById(R.id.vpn_pager);
        Button vpn_done_btn = view.findViewById(R.id.vpn_done_btn);
        vpn_pager.setAdapter(new VPNIntroAdapter(getActivity()));
        vpn_indicator.setViewPager(vpn_pager);
        vpn_done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpnIntroSheetBehaviorsession.setState(BottomSheetBehavior.STATE_COLLAPSED);
                vpn_intro_bottom.setVisibility(View.GONE);
            }
        });


    }


    /**
     * Acts only when no session is running (session id "0"). If VPN use is not allowed, the
     * purchase items are shown instead.
     */
    public void startOrStopVPNOnly() {
        if (thisSession.getSessionId().equals("0")) {
            if (ShareGApplication.getIsVPNAllow()) {
                // VpnService.prepare returns a non-null intent when user consent is still needed.
                // Disabled notifications are also treated as missing setup, so the install prompt
                // is shown in either case.
                if (VpnService.prepare(HomeVpn.this.getActivity()) != null || !NotificationManagerCompat.from(HomeVpn.this.getActivity()).areNotificationsEnabled()) {
                    showVPNInstall();
                } else {

                    UserInterface.addMixPanelProperty(HomeVpn.this.getActivity(), "Home", "VPN Only Connection", "Started");

                    thisSession.setLaunchOfferAvailable(false);
                    thisSession.setPromoId(null);
                    // A VPN-only session is time based and unlimited, capped at the current
                    // available credits, with no wifi id or promo.
                    thisSession.setMaxDataLimit(ShareGApplication.getAvailableCredits());
                    thisSession.setUsagelimit("Unlimited");
                    thisSession.setWifiId("");
                    thisSession.setInAppPurchase(true);
                    thisSession.setSessionType("time");
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stored as "vpn" even though the session type is "time", which marks this as
                    // VPN-only for later reads of SESSION_TYPE.
                    editor.putString(Constants.SESSION_TYPE, "vpn");
                    editor.apply();
                    AlertDialog.dismissAllowingStateLoss();
                    connect_disconnect_time_new(false);
                }
            } else {
                try {
                    if (TimeBasedFragment.timeBasedFragment != null)
                        TimeBasedFragment.timeBasedFragment.inVPNPurchaseItems(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

    }

    //iPass SMC permission
    public void showLocationEnable() {
        // Not cancelable. The start button dismisses it, then activates iPass if needed, or runs
        // the alert check if SolleVel is already active.
        locationEnableDialog = new Dialog(HomeVpn.this.getActivity(), R.style.CustomDialog);
        locationEnableDialog.setContentView(R.layout.location_ipass_activation);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        locationEnableDialog.getWindow().setBackgroundDrawable(colorDrawable);
        locationEnableDialog.setCancelable(false);
        location_header = locationEnableDialog.findViewById(R.id.location_header);
        location_msg = locationEnableDialog.findViewById(R.id.location_msg);
        vpn_intro_header = locationEnableDialog.findViewById(R.id.vpn_intro_header);
        vpn_intro_msg = locationEnableDialog.findViewById(R.id.vpn_intro_msg);
        start_location = locationEnableDialog.findViewById(R.id.start_location);
        location_img = locationEnableDialog.findViewById(R.id.location_img);
        vpn_intro_img = locationEnableDialog.findViewById(R.id.vpn_intro_img);
        iv_location_close = locationEnableDialog.findViewById(R.id.iv_location_close);
        location_lay = locationEnableDialog.findViewById(R.id.location_lay);
        vpn_intro_lay = locationEnableDialog.findViewById(R.id.vpn_intro_lay);
        start_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    locationEnableDialog.dismiss();
                    if (!SolleVel.isActivated()) {
                        iPassActivate();
                    } else {
                        isCheckingAlert(true);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Called before show() so the dialog's views are set up first.
        locationDialogInvalidate();
        locationEnableDialog.show();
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
        AlertDialog.dismissAllowingStateLoss();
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
        // directly with request 102 and RESULT_OK, as if the consent screen had returned.
        if (serviceIntent != null)
          startActivityForResult(serviceIntent, 102);
        else
          onActivityResult(102, Activity.RESULT_OK, null);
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
    NetworkTask nt = new NetworkTask(getContext(), false, NetworkTask.GET);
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


    /**
     * Asks the server to credit the Facebook "traveling-to" reward. A call that fails with an
     * error other than 401 or 402 is retried, and the attempt counter stops the retrying: starting
     * from 1, attempts 1, 2 and 3 each may schedule one more call, so at most four requests go out
     * in all.
     */
    public void onFBFeed(int attempt) {

        final String URL_SERVER = "/socialRewards/apply";

        JSONObject postMessage = new JSONObject();
        // The fragment may already be detached when this runs, and the NetworkTask needs an
        // activity, so nothing is sent then.
        if (getActivity() == null)
            return;
        try {
            postMessage.put("rewardType", "FB_TravelingTo");
            postMessage.put("rewardCredits", ShareGApplication.getSocialRewardsCrtedits());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postMessage.toString());
        NetworkTask task = new NetworkTask(getActivity(), body, true, NetworkTask.POST);
        task.setCallbackListener((data, error) -> {
            try {
                // The callback can arrive after the fragment has left its activity. Both the
                // toasts and the fragment transaction need one, so the callback exits early when
                // there is none.
                if (getActivity() == null)
                    return;

                // A response counts as a reply only when data is present and error is null. Any
                // other combination goes to the error branch, which reads error, so a null data
                // paired with a null error would throw there, and the outer catch absorbs it.
                if (data != null && error == null) {
                    JSONObject responseObj = new JSONObject(data);
                    // A reply without a "status" or "message" key throws JSONException. The outer
                    // catch swallows it, so no toast is shown.
                    boolean status = responseObj.getBoolean("status");

                    if (status) {
                        UserInterface.showToast(getActivity(), responseObj.getString("message"));

                        try {

                            com.segment.analytics.Properties prop = new Properties();
                            com.segment.analytics.Properties eventProp = new Properties();
                            eventProp.put("Build Type", "production");
                            eventProp.put("Version", ShareGApplication.getVersion());
                            eventProp.put("User_key", ShareGApplication.getUniqueID());
                            eventProp.put("message", responseObj.getString("message"));
                            prop.put("Event Properties", eventProp);
                            prop.put("Event Description", "Redeemed 'travelling-to' Successfully");
                            prop.put("Screen Name", "Home Landing Screen");

                            UserInterface.addSegmentSceenProperties("Redeemed 'travelling-to' Successfully", prop);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        UserInterface.showFailedToast(getActivity(), responseObj.getString("message"));

                        try {

                            com.segment.analytics.Properties prop = new Properties();
                            com.segment.analytics.Properties eventProp = new Properties();
                            eventProp.put("Build Type", "production");
                            eventProp.put("Version", ShareGApplication.getVersion());
                            eventProp.put("User_key", ShareGApplication.getUniqueID());
                            eventProp.put("message", responseObj.getString("message"));
                            prop.put("Event Properties", eventProp);
                            prop.put("Event Description", "Failed to redeem 'travelling-to'");
                            prop.put("Screen Name", "Home Landing Screen");

                            UserInterface.addSegmentSceenProperties("Failed to redeem 'travelling-to'", prop);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    // A 401 or 402 drops the user back to the Splash screen instead of retrying.
                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // has saved its state.
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        if (getActivity() == null)
                            return;

                        dismissDialogs();
                        FragmentTransaction ft = ((ShareGApplication) getActivity().getApplication())
                                .getChildFragmentManager().beginTransaction();
                        ft.replace(R.id.shareg_main_container, Splash.getInstance(2)).commitAllowingStateLoss();
                    } else {
                        // Other errors retry, passing attempt + 1, until attempt passes 2.
                        if (attempt <= 2) {
                            onFBFeed(attempt + 1);
                        }
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        task.execute(URL_SERVER);
    }


    /**
     * Logs the popup view to analytics and then hands display over to fbFeedDisplayListener. The
     * listener must be set before this is called, or it throws a NullPointerException.
     */
    public void facebookPostDialog() {

        try {

            com.segment.analytics.Properties prop = new Properties();
            com.segment.analytics.Properties eventProp = new Properties();
            eventProp.put("Build Type", "production");
            eventProp.put("Version", ShareGApplication.getVersion());
            eventProp.put("User_key", ShareGApplication.getUniqueID());
            prop.put("Event Properties", eventProp);
            prop.put("Event Description", "Viewed Facebook Destination Popup");
            prop.put("Screen Name", "Home Landing Screen");

            UserInterface.addSegmentSceenProperties("Viewed Facebook Destination Popup", prop);

        } catch (Exception e) {
            e.printStackTrace();
        }

        fbFeedDisplayListener.onDisplay();
    }

    /**
     * Builds the non-cancelable destination dialog. The only ways out are Yes, which shares, and
     * Cancel, which logs an analytics event.
     */
    public void onShowFeedPopup() {
        fbPostDialog = new Dialog(getActivity(), R.style.CustomDialog);
        fbPostDialog.setContentView(R.layout.fb_post_dialog);
        ColorDrawable cd = new ColorDrawable(0);
        fbPostDialog.getWindow().setBackgroundDrawable(cd);
        fbPostDialog.setCancelable(false);

        TextView cancel = fbPostDialog.findViewById(R.id.alert_cancel);
        TextView msg = fbPostDialog.findViewById(R.id.msg);
        EditText destination = fbPostDialog.findViewById(R.id.destination);
        Button yes = fbPostDialog.findViewById(R.id.alert_yes);
        // Yes starts disabled so that an empty destination cannot be posted.
        yes.setEnabled(false);
        msg.setText("Post a fb \"traveling-to\" post to share with your friends where you're going and earn " + ShareGApplication.getSocialRewardsCrtedits() + " free inflight wifi credits");

        destination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Yes is enabled only when the trimmed text is at least two characters long. For
                // example, " a " stays disabled and "NY" enables it.
                if (s.toString().trim().length() > 1)
                    yes.setEnabled(true);
                else
                    yes.setEnabled(false);
            }

        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the share dialog opens, so the two never overlap.
                fbPostDialog.dismiss();
                postToFacebook(destination.getText().toString().trim());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    com.segment.analytics.Properties prop = new Properties();
                    com.segment.analytics.Properties eventProp = new Properties();
                    eventProp.put("Build Type", "production");
                    eventProp.put("Version", ShareGApplication.getVersion());
                    eventProp.put("User_key", ShareGApplication.getUniqueID());
                    prop.put("Event Properties", eventProp);
                    prop.put("Event Description", "Cancelled to share 'travelling-to'");
                    prop.put("Screen Name", "Home Landing Screen");

                    UserInterface.addSegmentSceenProperties("Cancelled to share 'travelling-to'", prop);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                fbPostDialog.dismiss();
            }
        });

        fbPostDialog.show();
    }

    /**
     * Opens the Facebook share sheet with the Branch link as the content URL and the destination
     * in the hashtag text. The share dialog is shown through the static ShareDialog.show, not
     * through the instance whose callback was registered.
     */
    private void postToFacebook(String destination) {

        try {

            callbackManager = CallbackManager.Factory.create();

            ShareDialog shareDialog = new ShareDialog(this);
            this.shareDialog = shareDialog;


            shareDialog.registerCallback(callbackManager, callback);

            ShareHashtag hashTag = new ShareHashtag.Builder()
                    .setHashtag("Check it out people! I'm staying connected on my flight to " + destination + " with #melreren. It's a new pay-as-you-go inflight wifi app. \n\n" +
                            "Use this link to get $5 worth of free inflight wifi when you start your first session " + ShareGApplication.getBranchLink())
                    .build();
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(ShareGApplication.getBranchLink()))
                    .setShareHashtag(hashTag)
                    .build();


            ShareDialog.show(this, content);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the Facebook split is on, both the stored airport position and the
     * current location are known, the last airport post flag is set, and the device is within 2000
     * m of the stored airport. A true result also records the current time under
     * "last_airport_fb_post". Any other case, or any exception, returns false.
     */
    public Boolean facebookPostUpdate() {
        try {
            if (getActivity() == null)
                return false;

            if (!ShareGApplication.getIsShowFBSplit())
                return false;

            Location updateDistance = UserInterface.distanceInMeter(getActivity(), "last_update_airport_latitude", "last_update_airport_longitude");

            Boolean isLastAirportFBPost = ShareGApplication.isLastAirportFBPost();
            // If no airport position has been stored yet, the method returns false without writing
            // anything.
            if (updateDistance == null)
                return false;
            if (location == null)
                return false;

            // Distance is in metres, from Location.distanceTo. 1999 m passes this check and 2000 m
            // does not.
            if (isLastAirportFBPost && location.distanceTo(updateDistance) < 2000.0) {

                /*** store when the airport post was last offered **/
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                Calendar calendar = Calendar.getInstance();
                long time = calendar.getTimeInMillis();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong("last_airport_fb_post", time);

                editor.apply();

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts to the UI thread because the location callback may come from another thread. The
     * hotspot search runs on the first fix, and after that only when the device has moved at least
     * 1000 m from the last stored fix.
     */
    public void searchHotspot(Location location) {
        // getActivity() must be non-null here, or this call throws before the Runnable is posted.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (location == null)
                    return;

                Location updateDistance = UserInterface.distanceInMeter(getActivity(), "last_update_latitude", "last_update_longitude");
                if (updateDistance != null) {

                    double distance = location.distanceTo(updateDistance);
                    // A move of less than 1000 m keeps the old stored fix, so small drifts neither
                    // add up nor start a new search.
                    if (distance < 1000.0)
                        return;

                    // The stored fix is updated only after the device has moved 1000 m or more, so
                    // the next distance check is measured from this point.
                    UserInterface.setLocalDataValue(getActivity(), "last_update_latitude", String.valueOf(location.getLatitude()));
                    UserInterface.setLocalDataValue(getActivity(), "last_update_longitude", String.valueOf(location.getLongitude()));

                } else {
                    /*** first time only**/
                    UserInterface.setLocalDataValue(getActivity(), "last_update_latitude", String.valueOf(location.getLatitude()));
                    UserInterface.setLocalDataValue(getActivity(), "last_update_longitude", String.valueOf(location.getLongitude()));
                }

                startNotificationService(location);
            }
        });

    }


    /*********location based hotspot code***********/
    private void startNotificationService(Location location) {

        IPassSearchHotspot searchHotpot = new IPassSearchHotspot();
        searchHotpot.StartGetHotspot(location, getActivity());
    }

    /**
     * Chooses the home screen state in priority order: the permission or location-off alert first,
     * then one-time activation on the first launch or first open, then feature and showcase
     * prompts, the notification banner, and the inflight or hotspot layout. The show parameter
     * gates only the "Looking for hotspots" progress. The feature and showcase prompts set it to
     * false so the progress does not stack on them.
     */
    public void isCheckingAlert(Boolean show) {
        try {

            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Boolean isFirst = sharedpreferences.getBoolean(Constants.FIRST_LAUNCH_APP, true);
            Boolean isActiveOpen = sharedpreferences.getBoolean(Constants.FIRST_OPEN_APP, true);

            // Permission and location checks take precedence over everything else. Nothing
            // further, including activation and layout updates, happens until both pass.
            if (!hasPermissions(getActivity(), PERMISSIONS)) {
                /* Location permission Check*/
                showAlertLocation();

            } else if (!isLocationEnabled(SolleVel.getApplicationContext())) {
                /* Location on/off check*/
                showAlertLocation();

            } else if (!SolleVel.isActivated() && isFirst) {
                showAlertLocation();

                // Both first-launch and first-open flags are cleared, so neither activation branch
                // runs again on a later call.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean(Constants.FIRST_LAUNCH_APP, false);
                editor.putBoolean(Constants.FIRST_OPEN_APP, false);
                // commit() is synchronous. The flags are on disk before the next call can read
                // them.
                editor.commit();

            } else if (!SolleVel.isActivated() && isActiveOpen) {
                //ipass activate on app Launch , call activate
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean(Constants.FIRST_OPEN_APP, false);
                editor.putBoolean(Constants.FIRST_LAUNCH_APP, false);
                editor.commit();
                // The username is the stored phone number with Constants.IPASS_USERNAME appended.
                // When no phone number is stored, the prefix becomes the text "null".
                activate("", sharedpreferences.getString(Constants.PARSE_AUTH_PHONE, null) + Constants.IPASS_USERNAME, ShareGApplication.getIpassPwd(), "");

            } else {

                Boolean newFeatureDisplay = sharedpreferences.getBoolean(Constants.NEW_FEATURE_DISPLAY, false);

                String tokenIntercom = null;
                try {
                    tokenIntercom = sharedpreferences.getString(Constants.DESKTOP_AUTH_TOKEN, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The feature dialog is shown only while it has not been marked displayed, the
                // remote feature flag is on, and no desktop auth token is stored.
                if (!newFeatureDisplay && ShareGApplication.getNewFeatureEnable() && tokenIntercom == null) {

                    showFeatureDialog();
                    show = false;

                } else if (!newFeatureDisplay && tokenIntercom == null && ShareGApplication.getShowCaseDisplayListener() != null && ShareGApplication.getShowCaseVisible()) {

                    show = false;

                    // The showcase is fired once: the visible flag is cleared before the listener
                    // runs.
                    ShareGApplication.setShowCaseVisible(false);
                    /******showCase displayListener*******/
                    ShareGApplication.getShowCaseDisplayListener().onShowCaseDisplay(true);

                }

                if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled() == false) {

                    /*** Notification Disable**/

                    bannerDisplay();


                }

                hideAlertLocation();

                // Inflight state from the connection manager is checked before the altitude check.
                // The active network is cast to SMCWiFiNetwork to read its SSID.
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


                    // The progress is shown only when there are no hotspots in the list yet, no
                    // session is active (session id "0"), and the hotspot tab (pager index 3) is
                    // the current page.
                    if (hotspotAdapter.getItemCount() == 0 && thisSession.getSessionId().equals("0")) {
                        try {
                            /*** Show Loading**/
                            if (UI.Singleton.mInstance.mViewPager.getCurrentItem() == 3 && show) {
                                showLocationProgress("Looking for hotspots...", getActivity());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    updateWifiList();


                }



            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the hotspot header from the counts. The connectable count wins; the partially
     * connectable count is used only when the connectable count is 0. isRangeAvailable ends up
     * false on every path.
     */
    private void initHotspot(int connectRes, int partiallyConnectRes, ArrayList<WifiObj> connectListRes, ArrayList<WifiObj> partiallyListRes) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    hotspotAdapter.addAllItems(connectListRes, partiallyListRes);
                    // The adapter is refreshed with whether the bottom sheet is currently
                    // expanded, so the list matches the sheet state.
                    hotspotAdapter.refresh(sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
                    if (connectRes == 0) {

                        isRangeAvailable = false;

                        hotspotHeaderDivider.setVisibility(View.VISIBLE);

                        // Header text by count: 1 gives "Nearest Hotspot", 3 gives "3 HOTSPOTS IN
                        // THIS AREA", and 0 or a negative count gives "No Hotspot".
                        if (partiallyConnectRes == 1) {
                            hotspotCount.setText("Nearest Hotspot");
                        } else if (partiallyConnectRes > 1) {
                            hotspotCount.setText(partiallyConnectRes + " HOTSPOTS IN THIS AREA");
                        } else
                            hotspotCount.setText("No Hotspot");
                    } else {

                        hotspotHeaderDivider.setVisibility(View.VISIBLE);

                        isRangeAvailable = false;

                        try {
                            // An empty connectable list throws IndexOutOfBounds here, which is
                            // caught, so the header is still set below.
                            if (connectListRes.get(0).getFlagged() == true) {
                                isRangeAvailable = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (connectRes == 1) {
                            hotspotCount.setText(connectRes + " Hotspot In Range");
                        } else {
                            hotspotCount.setText(connectRes + " Hotspots In Range");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });


    }

    /**
     * Serializes a network to JSON. Exceptions are caught, so a failure partway through returns a
     * partly filled object.
     */
    private JSONObject wifiObject(SMCWiFiNetwork network) {
        JSONObject jObj = new JSONObject();

        try {

            jObj.put("ssid", network.getSsid());
            jObj.put("AccessType", network.getAccessType());
            jObj.put("BSSID", network.getBssid());
            jObj.put("QoEDownloadSpeed", network.getQoEDownloadSpeed());
            jObj.put("QoEUploadSpeed", network.getQoEUploadSpeed());
            jObj.put("Security", network.getSecurity());
            Log.d("Settings_WiFI-->" + network.getSsid(), "" + network.getSignalLevel());
            // SignalLevel is shifted by 135. For example, -70 is stored as 65.
            jObj.put("SignalLevel", network.getSignalLevel() + 135);
            Log.d("Settings_WiFI-->" + 120 + " " + network.getSsid(), network.getSignalLevel() + "135");
            jObj.put("WifiKey", network.getWifiKey());
            jObj.put("NetworkType", network.getNetworkType());
            jObj.put("AutoConnectable", network.isAutoConnectable());
            jObj.put("IpassNetwork", network.isIpassNetwork());
            jObj.put("MovingNetwork", network.isMovingNetwork());
            // usageType maps SDK value 1 to 0 and SDK value 2 to 1. Any other value becomes 2 for
            // a MelreRen network and 5 otherwise.
            jObj.put("usageType", network.getUsageType() == 1 ? 0 : network.getUsageType() == 2 ? 1 : UserInterface.isMelreRenNetwork(network) ? 2 : 5);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jObj;
    }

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

        NetworkTask networkTask = new NetworkTask(getActivity(), body, false, NetworkTask.POST);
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

            NetworkTask networkTask = new NetworkTask(getActivity(), body, false, NetworkTask.POST);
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

                    NetworkTask networkTask = new NetworkTask(getActivity(), body, false, NetworkTask.POST);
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
        NetworkTask networkTask = new NetworkTask(getContext(), body, false, NetworkTask.POST);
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
                    // reports Wi-Fi enabled. In any other state, backend hotspots are shown as
                    // found and the others as out of range, with no scan matching.
                    if (smcConnMgr.getWiFiState() == WifiManager.WIFI_STATE_ENABLED) {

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
                NetworkTask networkTask = new NetworkTask(getActivity(), data, false, NetworkTask.POST);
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
     * Any Wi-Fi connection takes priority over the cellular type.
     */
    private String getNetworkType(int i) {
        if (ConnectionUtils.isWifiConnected(activity)) {
            return "WIFI";
        }
        switch (i) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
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
    private void installCertificate() {
        VpnProfileDataSource vpnProfileDataSource = new VpnProfileDataSource(getActivity());
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String phone = preference.getString("phone", null);
        String password = preference.getString("pass", null);

        vpnProfileDataSource.open();

        List<VpnProfile> vpnProfiles = vpnProfileDataSource.getAllVpnProfiles();

        if (vpnProfiles.size() > 0) {
            // Once the VPN state is CONNECTED, deletion stops and the stored profiles are reused.
            // No new profile is inserted, and the existing ones are refreshed through
            // prepareVpnService.
            for (VpnProfile vp : vpnProfiles) {
                // The state is checked on every iteration, so profiles visited before the state
                // became CONNECTED may already have been deleted.
                if (sharegApplication.getVpnOperationHelper().getState() != null && sharegApplication.getVpnOperationHelper().getState() == VpnStateService.State.CONNECTED) {
                    prepareVpnService();
                    // The data source is opened above and is closed on this early-return path as
                    // well as on the normal path.
                    vpnProfileDataSource.close();
                    return;
                }
                // When not connected, every stored profile is removed, so only the single profile
                // built below remains.
                vpnProfileDataSource.deleteVpnProfile(vp);
            }
        }
        VpnProfile vpnProfile1 = new VpnProfile();

        vpnProfile1.setName("ShareG");
        vpnProfile1.setGateway(preference.getString("vpn_gateway", ""));
        vpnProfile1.setVpnType(VpnType.IKEV2_EAP);
        // The username is the stored phone joined to the device unique ID with '%'. For example,
        // phone 5551234 and ID abc give "5551234%abc". A missing phone yields "null%abc".
        vpnProfile1.setUsername(phone + "%" + ShareGApplication.getUniqueID());
        vpnProfile1.setPassword(password);

        vpnProfileDataSource.insertProfile(vpnProfile1);

        // The intent returned here is discarded. Only the call in prepareVpnService acts on the
        // consent intent.
        VpnService.prepare(getActivity());

        vpnProfileDataSource.close();
        try {
            // loads the local CA certificates before the VPN service is prepared
            for (Map.Entry<String, X509Certificate> entry : TrustedCertificateManager.getInstance().load().getCACertificates(TrustedCertificateManager.TrustedCertificateSource.LOCAL).entrySet()) {
            }
            // Reached only if loading the trusted certificates succeeds. Any exception skips
            // service preparation and is only printed.
            prepareVpnService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the gateway, type and credentials of every stored profile from the current
     * preferences. It then asks for VPN consent, or continues directly when consent already
     * exists.
     */
    public void prepareVpnService() {
        VpnProfileDataSource vpnProfileDataSource = new VpnProfileDataSource(activity);
        vpnProfileDataSource.open();
        List<VpnProfile> vpnProfiles = vpnProfileDataSource.getAllVpnProfiles();

        if (vpnProfiles.size() > 0) {
            for (VpnProfile vp : vpnProfiles) {
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(activity);
                String phone = preference.getString("phone", null);
                String password = preference.getString("pass", null);

                vp.setGateway(preference.getString("vpn_gateway", ""));
                vp.setVpnType(VpnType.IKEV2_EAP);
                vp.setUsername(phone + "%" + ShareGApplication.getUniqueID());
                vp.setPassword(password);

                vpnProfileDataSource.updateVpnProfile(vp);
            }
        }
        vpnProfileDataSource.close();

        Intent intent = VpnService.prepare(activity);
        // A non-null intent means the user has not yet granted VPN permission, so the system
        // consent screen is launched with request code 0.
        if (intent != null) {
            startActivityForResult(intent, 0);
        } else {
            // Permission is already granted, so the result handler is called directly with
            // RESULT_OK to continue along the same path as an approved consent.
            onActivityResult(0, Activity.RESULT_OK, null);
        }
    }

    private void startDataMonitorService() {
        // The static isStarted flag keeps the service from being started twice.
        if (!DataMonitorServiceVpnDataBased.isStarted) {
            Intent serviceIntent = new Intent(getActivity(), DataMonitorServiceVpnDataBased.class);

            // From API 26 background starts are restricted, so the service is started as a
            // foreground service. It must then call startForeground promptly.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(getActivity(), serviceIntent);
            } else {
                getActivity().startService(serviceIntent);
            }
        }
    }

    private void startSocketNotificationService() {
        if (!SocketNotificationService.isStarted) {
            Intent serviceIntent = new Intent(getActivity(), SocketNotificationService.class);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(getActivity(), serviceIntent);
            } else {
                getActivity().startService(serviceIntent);
            }
        }
    }

    /**
     * Parses the credits response on the UI thread because it touches views. The payload's "data"
     * field is encrypted and is decrypted before parsing. Each section below has its own try
     * block, so a missing or malformed section does not stop the later ones.
     */
    public void userCreditsUpdate(final String response) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String encyptedData = jsonObject.getString("data");
                    String jsonString = UserInterface.cyberDecrypt(encyptedData);
                    JSONObject jsonObject2 = new JSONObject(jsonString);

                    try {
                        if (jsonObject2.has("credits")) {
                            double credits = jsonObject2.getDouble("credits");
                            // Receiving credits switches the shared session to time-based
                            // accounting.
                            thisSession.setSessionType("time");
                            thisSession.setAvailableCredit(credits);

                            try {
                                Gson gson = new Gson();
                                String thisSessionString = gson.toJson(thisSession);
                                // The session is persisted as JSON under "session_data". A
                                // serialisation failure is printed and does not stop the UI
                                // update.
                                UserInterface.setLocalDataValue(getActivity(), "session_data", thisSessionString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            ShareGApplication.setAvailableCredits(thisSession.getAvailableCredit());
                            // Credits are rounded to zero decimals and then formatted with
                            // thousands separators, so 12345.6 shows as 12,346.
                            String showCText = UserInterface.roundWithComma(UserInterface.round(ShareGApplication.getAvailableCredits(), 0));
                            remainingCredits.setText(showCText);
                            remainingCreditsUpdateColor(ShareGApplication.getAvailableCredits());
                            remainingCreditsLabel.setVisibility(View.VISIBLE);
                            remainingCreditsLabel.setText("Credits");
                            UserInterface.setAvailableCredits(getActivity());

                            // hotspotAdapter must be set before this runs. If it is null, the
                            // exception is caught by the enclosing block, and the analytics update
                            // that follows is skipped.
                            hotspotAdapter.notifyDataSetChanged();

                            // update the user's profile properties

                            try {
                                JSONObject userProperties = new JSONObject();
                                userProperties.put("Remaining Credits", showCText);
                                userProperties.put("Pilgrim Install ID", PilgrimSdk.getInstallId());
                                UserInterface.addPeopleProperties(userProperties);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (jsonObject2.has("monthlySubscriptionActive")) {
                            if (jsonObject2.getJSONObject("monthlySubscriptionActive").has("active")) {
                                // The active flag and IDs are read only when "active" is present.
                                // "vpn_allowed" is checked independently of it.
                                ShareGApplication.setActiveSubscription(jsonObject2.getJSONObject("monthlySubscriptionActive").getBoolean("active"));
                                if (jsonObject2.getJSONObject("monthlySubscriptionActive").has("subscribedId")) {
                                    ShareGApplication.setLatestSubscribedId(jsonObject2.getJSONObject("monthlySubscriptionActive").getString("subscribedId"));
                                }
                                if (jsonObject2.getJSONObject("monthlySubscriptionActive").has("subscriptionId")) {
                                    String latestPackSubscribedId = jsonObject2.getJSONObject("monthlySubscriptionActive").getString("subscriptionId");
                                    // The listener is notified only when the pack ID actually
                                    // changes, so repeated refreshes with the same subscription
                                    // raise no event.
                                    if (!latestPackSubscribedId.equals(ShareGApplication.getSubscribedPackId())) {
                                        ShareGApplication.setSubscribedPackId(jsonObject2.getJSONObject("monthlySubscriptionActive").getString("subscriptionId"));
                                        if (ShareGApplication.getUserSubscriptionListener() != null) {
                                            ShareGApplication.getUserSubscriptionListener().onSubscriptionUpdated(getActivity());
                                        }
                                    }
                                }
                            }

                            if (jsonObject2.getJSONObject("monthlySubscriptionActive").has("vpn_allowed")) {
                                boolean vpnAllow = jsonObject2.getJSONObject("monthlySubscriptionActive").getBoolean("vpn_allowed");
                                ShareGApplication.setIsVPNAllow(vpnAllow);
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    try {
                        // A missing "subscriptionDataRemaining" throws, which skips the in-flight,
                        // premium and melreren updates entirely and leaves their previous values.
                        JSONObject subscriptionDataRemaining = jsonObject2.getJSONObject("subscriptionDataRemaining");
                        // The amount is reset to zero first, so any path that does not set a
                        // positive amount leaves zero rather than a stale value.
                        ShareGApplication.setInFlightData(0.0d);
                        if (subscriptionDataRemaining.has("inFlightUnlimited")) {
                            if (subscriptionDataRemaining.getBoolean("inFlightUnlimited")) {
                                ShareGApplication.setInFlightUnlimited(true);
                                ShareGApplication.setIsInFlightSubscriptionUser(true);

                                // In-flight figures go to the tab only when the current connection
                                // counts as in-flight or air. Premium figures below go only when
                                // it does not.
                                if (UserInterface.isInflightorAir(smcConnMgr, getActivity())) {
                                    updateDatasToTab(true, 0.0, true);
                                }
                            } else if (subscriptionDataRemaining.has("inFlightData")) {

                                // Zero or negative data counts as no in-flight subscription.
                                if (subscriptionDataRemaining.getDouble("inFlightData") > 0) {
                                    ShareGApplication.setInFlightData(subscriptionDataRemaining.getDouble("inFlightData"));
                                    ShareGApplication.setInFlightUnlimited(false);
                                    ShareGApplication.setIsInFlightSubscriptionUser(true);

                                    if (UserInterface.isInflightorAir(smcConnMgr, getActivity())) {
                                        updateDatasToTab(false, ShareGApplication.getInFlightData(), true);
                                    }
                                } else {
                                    ShareGApplication.setInFlightUnlimited(false);
                                    ShareGApplication.setIsInFlightSubscriptionUser(false);
                                }
                            } else {
                                ShareGApplication.setInFlightUnlimited(false);
                                ShareGApplication.setIsInFlightSubscriptionUser(false);
                            }
                        } else {
                            ShareGApplication.setInFlightUnlimited(false);
                            ShareGApplication.setIsInFlightSubscriptionUser(false);
                        }
                        // Reset before parsing, in the same way as the in-flight amount.
                        ShareGApplication.setPremiumData(0.0d);

                        if (subscriptionDataRemaining.has("premiumUnlimited")) {
                            if (subscriptionDataRemaining.getBoolean("premiumUnlimited")) {
                                ShareGApplication.setPremiumUnlimited(true);
                                ShareGApplication.setIsPremiumSubscriptionUser(true);

                                if (!UserInterface.isInflightorAir(smcConnMgr, getActivity())) {
                                    updateDatasToTab(true, 0.0, false);
                                }
                            } else if (subscriptionDataRemaining.has("premiumData")) {

                                if (subscriptionDataRemaining.getDouble("premiumData") > 0) {
                                    ShareGApplication.setPremiumData(subscriptionDataRemaining.getDouble("premiumData"));
                                    ShareGApplication.setPremiumUnlimited(false);
                                    ShareGApplication.setIsPremiumSubscriptionUser(true);

                                    if (!UserInterface.isInflightorAir(smcConnMgr, getActivity())) {
                                        updateDatasToTab(false, ShareGApplication.getPremiumData(), false);
                                    }
                                } else {
                                    ShareGApplication.setPremiumUnlimited(false);
                                    ShareGApplication.setIsPremiumSubscriptionUser(false);
                                }
                            } else {
                                ShareGApplication.setPremiumUnlimited(false);
                                ShareGApplication.setIsPremiumSubscriptionUser(false);
                            }
                        } else {
                            ShareGApplication.setPremiumUnlimited(false);
                            ShareGApplication.setIsPremiumSubscriptionUser(false);
                        }

                        // Melreren data is stored but never pushed to the tab.
                        ShareGApplication.setWificointData(0.0d);

                        if (subscriptionDataRemaining.has("melrerenUnlimited")) {
                            if (subscriptionDataRemaining.getBoolean("melrerenUnlimited")) {
                                ShareGApplication.setMelrerenUnlimited(true);
                                ShareGApplication.setIsMelreRenSubscriptionUser(true);
                            } else if (subscriptionDataRemaining.has("melrerenData")) {
                                if (subscriptionDataRemaining.getDouble("melrerenData") > 0) {
                                    ShareGApplication.setWificointData(subscriptionDataRemaining.getDouble("melrerenData"));
                                    ShareGApplication.setMelrerenUnlimited(false);
                                    ShareGApplication.setIsMelreRenSubscriptionUser(true);
                                } else {
                                    ShareGApplication.setMelrerenUnlimited(false);
                                    ShareGApplication.setIsMelreRenSubscriptionUser(false);
                                }
                            } else {
                                ShareGApplication.setMelrerenUnlimited(false);
                                ShareGApplication.setIsMelreRenSubscriptionUser(false);
                            }
                        } else {
                            ShareGApplication.setMelrerenUnlimited(false);
                            ShareGApplication.setIsMelreRenSubscriptionUser(false);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    try {
                        // A missing "usedSubscription" array throws here, which keeps the
                        // previously stored list.
                        UsedSubscription[] usedSubscription = GsonUtils.getInstance().fromJson(jsonObject2.getJSONArray("usedSubscription").toString(), UsedSubscription[].class);
                        ArrayList<UsedSubscription> listPayment = new ArrayList<UsedSubscription>();
                        Collections.addAll(listPayment, usedSubscription);
                        ShareGApplication.setUsedSubscription(listPayment);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    try {
                        // If no list has ever been stored and getUsedSubscription returns null,
                        // this throws and is caught, leaving the buttons unchanged.
                        if (ShareGApplication.getUsedSubscription().size() > 0) {
                            // The static button references exist only while the PaymentOptions
                            // view is alive, so the null check guards against a destroyed screen.
                            // btnMore is assumed to be set whenever btnSubscribed is.
                            if (PaymentOptions.btnSubscribed != null) {
                                PaymentOptions.btnSubscribed.setVisibility(View.VISIBLE);
                                PaymentOptions.btnMore.setVisibility(View.GONE);
                            }
                        } else {
                            if (PaymentOptions.btnSubscribed != null) {
                                PaymentOptions.btnSubscribed.setVisibility(View.GONE);
                                PaymentOptions.btnMore.setVisibility(View.GONE);

                                // With no used subscriptions, the "more" button appears only when
                                // the portal is enabled.
                                if (ShareGApplication.getPortalEnable()) {
                                    PaymentOptions.btnMore.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (ShareGApplication.getUsedSubscription().size() > 0) {
                            // Mirrors the PaymentOptions logic for the buy-credits tab's buttons.
                            if (BuyCreditsTabFragment.newBtnSubscribed != null) {
                                BuyCreditsTabFragment.newBtnSubscribed.setVisibility(View.VISIBLE);
                                BuyCreditsTabFragment.newBtnMore.setVisibility(View.GONE);
                            }
                        } else {
                            if (BuyCreditsTabFragment.newBtnSubscribed != null) {
                                BuyCreditsTabFragment.newBtnSubscribed.setVisibility(View.GONE);
                                BuyCreditsTabFragment.newBtnMore.setVisibility(View.GONE);

                                if (ShareGApplication.getPortalEnable()) {
                                    BuyCreditsTabFragment.newBtnMore.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The UI listener is refreshed only while the monitoring service reports a
                // CONNECTED VPN. This runs even if parsing above failed, using the existing
                // session.
                if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null &&
                        DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null &&
                        DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED) {
                    if (sharegApplication != null) {
                        sharegApplication.getOnShareGStateChanged().updateUI(thisSession);
                    }
                }
            }
        });
    }

    /**
     * Fetches the credits summary. retryCount starts from the caller's value, and retries happen
     * while it is 2 or below, so a start of 0 gives at most three retries after the first failure.
     */
    public void getCreditsSummary(final int retryCount) {
        // The fragment may be detached, and getActivity is also re-checked in the callback because
        // the response can arrive after detachment.
        if (getActivity() == null) {
            return;
        }

        NetworkTask networkTask = new NetworkTask(getActivity(), false, NetworkTask.GET);
        networkTask.setCallbackListener((result, error) -> {
            if (getActivity() == null) {
                return;
            }

            // A null result with a null error is silently ignored.
            if (error == null && result != null) {
                userCreditsUpdate(result);
            } else if (error != null) {
                // 401 and 402 end the session flow. Dialogs are dismissed and the main container
                // is replaced with the Splash screen. commitAllowingStateLoss avoids a crash if
                // state has already been saved.
                if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    if (getActivity() != null) {
                        dismissDialogs();
                        ShareGApplication app = (ShareGApplication) getActivity().getApplication();
                        app.getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commitAllowingStateLoss();
                    }
                } else if (retryCount <= 2) {
                    // other errors are retried a limited number of times
                    getCreditsSummary(retryCount + 1);
                }
            }
        });
        networkTask.execute("me/profile/credits");
    }



	/**
	 * Parses a basicDetail response whose "data" field is decrypted into the JSON payload. Each
	 * group of fields sits in its own try so that one missing or malformed key only skips that
	 * group. All work is posted to the UI thread because it touches views, and getActivity() must
	 * be non-null when this is called.
	 */
	public void userDataUpdate(String response) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject responseObject = new JSONObject(
							UserInterface.cyberDecrypt(jsonObject
									.getString("data")));

					try {
						// The offer banner flag is true only when offerDetails exists and
						// offerStatus is true; every other path sets it false before
						// bannerDisplay() runs.
						if (responseObject.has("offerDetails")) {

							JSONObject offerDetailsObject = responseObject.getJSONObject("offerDetails");

							if (offerDetailsObject.has("offerStatus")) {

								if(offerDetailsObject.getBoolean("offerStatus")){
									offer_button.setVisibility(View.GONE);
									offer_link.setVisibility(View.GONE);
									ShareGApplication.setIsOfferBannerDisplay(true);
									if (offerDetailsObject.has("offerMessage")) {
										offer_message.setText(offerDetailsObject.getString("offerMessage"));
									}else{
										offer_message.setText("No Message Here");
									}


									// A non-empty externalURLLink takes precedence: the HTML link
									// is shown and the button stays hidden. With an empty or
									// missing link, the button is shown only when offerButtonText
									// is non-empty.
									if(offerDetailsObject.has("externalURLLink") ){

										if(!offerDetailsObject.getString("externalURLLink").isEmpty()) {
											offer_button.setVisibility(View.GONE);
											offer_link.setVisibility(View.VISIBLE);
											offer_link.setText(Html.fromHtml(offerDetailsObject.getString("externalURLLink")));
											offer_link.setMovementMethod(LinkMovementMethod.getInstance());
											offer_link.setPaintFlags(offer_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);



											// Any parse failure in this block leaves the defaults,
											// which are a null pack array, false flags and empty
											// strings, and setInternalNavigation is still called
											// with them.
											if(offerDetailsObject.has("internalNavigation")){

												InAppPurchasePackItems inAppPurchasePackItems[] = null;
												boolean internalNavigation  = false;
												boolean stripePayment  = false;
												String screen = "";
												String eventName = "";
												String type = "";

												try {
													internalNavigation = offerDetailsObject.getBoolean("internalNavigation");
													if(offerDetailsObject.has("screen")){
														screen = offerDetailsObject.getString("screen");
													}
													if(offerDetailsObject.has("eventName")){
														eventName = offerDetailsObject.getString("eventName");
													}
													if(offerDetailsObject.has("type")){
														type = offerDetailsObject.getString("type");
													}
													if(offerDetailsObject.has("stripePayment")){
														stripePayment = offerDetailsObject.getBoolean("stripePayment");
													}
													// An absent or empty unitedPack leaves
													// inAppPurchasePackItems null rather than an empty
													// array.
													if(responseObject.has("unitedPack") && responseObject.getJSONArray("unitedPack").length() > 0){
														JSONArray inAppArray = responseObject.getJSONArray("unitedPack");

														inAppPurchasePackItems = GsonUtils.getInstance().fromJson(inAppArray.toString(),
																InAppPurchasePackItems[].class);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												ShareGApplication.setInternalNavigation(inAppPurchasePackItems,internalNavigation,screen,stripePayment,type,eventName);
											}

											if(offerDetailsObject.has("externalURL")){
												ShareGApplication.setExternalURL(offerDetailsObject.getString("externalURL"));
											}

										}else{
											offer_link.setVisibility(View.GONE);
											if (offerDetailsObject.has("offerButtonText") ) {

												if(offerDetailsObject.getString("offerButtonText").isEmpty()){
													offer_button.setVisibility(View.GONE);
												}else {
													offer_button.setVisibility(View.VISIBLE);
													offer_button.setText(offerDetailsObject.getString("offerButtonText"));



													// Same navigation parsing as the link branch; a
													// change here has to be repeated in the other two
													// copies.
													if(offerDetailsObject.has("internalNavigation")){

														InAppPurchasePackItems inAppPurchasePackItems[] = null;
														boolean internalNavigation  = false;
														boolean stripePayment  = false;
														String screen = "";
														String eventName = "";
														String type = "";

														try {
															internalNavigation = offerDetailsObject.getBoolean("internalNavigation");
															if(offerDetailsObject.has("screen")){
																screen = offerDetailsObject.getString("screen");
															}
															if(offerDetailsObject.has("eventName")){
																eventName = offerDetailsObject.getString("eventName");
															}
															if(offerDetailsObject.has("type")){
																type = offerDetailsObject.getString("type");
															}
															if(offerDetailsObject.has("stripePayment")){
																stripePayment = offerDetailsObject.getBoolean("stripePayment");
															}
															if(responseObject.has("unitedPack") && responseObject.getJSONArray("unitedPack").length() > 0){
																JSONArray inAppArray = responseObject.getJSONArray("unitedPack");
																inAppPurchasePackItems = GsonUtils.getInstance().fromJson(inAppArray.toString(),
																		InAppPurchasePackItems[].class);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														ShareGApplication.setInternalNavigation(inAppPurchasePackItems,internalNavigation,screen,stripePayment,type,eventName);
													}
													if(offerDetailsObject.has("externalURL")){
														ShareGApplication.setExternalURL(offerDetailsObject.getString("externalURL"));
													}
												}
											}
										}

									}else{
										if (offerDetailsObject.has("offerButtonText") ) {

											if(offerDetailsObject.getString("offerButtonText").isEmpty()){
												offer_button.setVisibility(View.GONE);
											}else {
												offer_button.setVisibility(View.VISIBLE);
												offer_button.setText(offerDetailsObject.getString("offerButtonText"));



												if(offerDetailsObject.has("internalNavigation")){

													InAppPurchasePackItems inAppPurchasePackItems[] = null;
													boolean internalNavigation  = false;
													boolean stripePayment  = false;
													String screen = "";
													String eventName = "";
													String type = "";

													try {
														internalNavigation = offerDetailsObject.getBoolean("internalNavigation");
														if(offerDetailsObject.has("screen")){
															screen = offerDetailsObject.getString("screen");
														}
														if(offerDetailsObject.has("eventName")){
															eventName = offerDetailsObject.getString("eventName");
														}
														if(offerDetailsObject.has("type")){
															type = offerDetailsObject.getString("type");
														}
														if(offerDetailsObject.has("stripePayment")){
															stripePayment = offerDetailsObject.getBoolean("stripePayment");
														}
														if(responseObject.has("unitedPack") && responseObject.getJSONArray("unitedPack").length() > 0){
															JSONArray inAppArray = responseObject.getJSONArray("unitedPack");
															inAppPurchasePackItems = GsonUtils.getInstance().fromJson(inAppArray.toString(),
																	InAppPurchasePackItems[].class);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
													ShareGApplication.setInternalNavigation(inAppPurchasePackItems,internalNavigation,screen,stripePayment,type,eventName);
												}
												if(offerDetailsObject.has("externalURL")){
													ShareGApplication.setExternalURL(offerDetailsObject.getString("externalURL"));
												}
											}
										}
									}
								}else{
									ShareGApplication.setIsOfferBannerDisplay(false);
								}
							}else{
								ShareGApplication.setIsOfferBannerDisplay(false);
							}
						}else{
							ShareGApplication.setIsOfferBannerDisplay(false);
						}

						bannerDisplay();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (responseObject.has("findExistingAppRating") && responseObject.getJSONObject("findExistingAppRating").has("status")){

							// Once isAppRated is true it is never overwritten or persisted again
							// here; only a false flag takes the server value.
							if(!ShareGApplication.isAppRated) {

								ShareGApplication.isAppRated = responseObject.getJSONObject("findExistingAppRating").getBoolean("status");

								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean(Constants.APP_RATED,ShareGApplication.isAppRated);
								// commit() writes synchronously on the UI thread, so the stored
								// flag is in place before this runnable returns.
								editor.commit();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (responseObject.has("stripeCustomerId")){
							ShareGApplication.setStripeCustomerId(responseObject.getString("stripeCustomerId"));
						}
						if (responseObject.has("isStripePayment")){
							ShareGApplication.setIsStripePayment(responseObject.getBoolean("isStripePayment"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (responseObject.has("userPurchaseIdentifier")) {
							ShareGApplication.setUserPurchaseIdentifier(responseObject.getString("userPurchaseIdentifier"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (responseObject.has("email")) {
							ShareGApplication.seteMailId(responseObject.getString("email"));
						}
						// Both "N/A" and an empty address count as no email, so either one shows
						// the email banner. geteMailId() is read even when the response has no
						// email key, so a null stored value throws here and skips bannerDisplay().
						if (!ShareGApplication.geteMailId().equals("N/A") && !ShareGApplication.geteMailId().isEmpty() ) {
							ShareGApplication.setIsEmailBannerDisplay(false);
						} else {
							ShareGApplication.setIsEmailBannerDisplay(true);
						}
						bannerDisplay();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (responseObject.has("isEmailVerified")) {
							ShareGApplication.setIsEmailVerified(responseObject.getBoolean("isEmailVerified"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if(ShareGApplication.getEmailVerifyListener() != null) {
							ShareGApplication.getEmailVerifyListener().onLoadEmailBanner();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// All three keys are read before the setter runs, so if any one is missing
					// none of the splash texts is updated.
					try{
						String currentData = responseObject.getString("noConnectionMessageAndroid");
						String planeData = responseObject.getString("planePopupMessage");
						String planeDataTitle = responseObject.getString("planePopupTitle");
						ShareGApplication.setSplashDescription(null, currentData,planeData,planeDataTitle);
					}catch (Exception e){
						e.printStackTrace();
					}

					// This read sits outside its own try, so a missing or non-numeric
					// earnedCredits aborts every step after it in the outer try, including the
					// WEB_PORTAL_ENABLE read.
					ShareGApplication.setEarnedCredits(responseObject.getDouble("earnedCredits"));

					try {
						ShareGApplication.isWebPortalEnable = responseObject.getBoolean("WEB_PORTAL_ENABLE");
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs after the parse blocks even when parsing failed, so the shared state UI is
				// refreshed with thisSession only while the VPN service reports CONNECTED and
				// sharegApplication has been set.
				if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null
						&& DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null
						&& DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null
						&& DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED
						&& sharegApplication != null) {

					sharegApplication.getOnShareGStateChanged().updateUI(thisSession);
				}

			}
		});

	}

	/**
	 * Caches the referral fields in default preferences. Because all four getters run before
	 * commit, a missing key throws and nothing is saved. A short link is requested only if none is
	 * stored yet.
	 */
	public void userRefferalUpdate(String response) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject referralObj = new JSONObject(response);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SolleVel.getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();

					// The credits field uses getInt, so a fractional value from the server is
					// truncated and a non-numeric one throws.
					editor.putString("referral_code", referralObj.getString("code"));
					editor.putString("referral_message", referralObj.getString("message"));
					editor.putString("referral_description", referralObj.getString("description"));
					editor.putInt("referral_credits", referralObj.getInt("credits"));
					editor.commit();

					if (!ShareGApplication.isBranchLinkAvailable()) {
						createBranchLink(referralObj.getString("code"), referralObj.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a Branch share link that carries the referral code both as content metadata and as a
	 * control parameter. The link is stored only on success; on error nothing is stored, so the
	 * next referral update tries again.
	 */
	private void createBranchLink(String referralCode, String message) {
		ContentMetadata cm = new ContentMetadata().
				addCustomMetadata("referral_code", referralCode).
				addCustomMetadata("$fallback_url", "app.netshare.example");

		BranchUniversalObject buo = new BranchUniversalObject()
				.setCanonicalIdentifier("content/12345")
				.setTitle("Netshare")
				.setContentDescription(message)
				.setContentImageUrl("https://cdn.branch.io/branch-assets/1579675364580-og_image.jpg")
				.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
				.setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
				.setCanonicalUrl("https://portal.netshare.example")
				.setContentMetadata(cm);

		LinkProperties lp = new LinkProperties()
				.setChannel("facebook")
				.setFeature("sharing")
				.setCampaign("content 123 launch")
				.setStage("new user")
				.addControlParameter("$desktop_url", "https://portal.netshare.example")
				.addControlParameter("$canonical_url","https://portal.netshare.example")
				.addControlParameter("custom", "data")
				.addControlParameter("referral_code", referralCode)
				.addControlParameter("custom_random", Long.toString(Calendar.getInstance().getTimeInMillis()));


		buo.generateShortUrl(getActivity(), lp, new Branch.BranchLinkCreateListener() {
			@Override
			public void onLinkCreate(String url, BranchError error) {
				if (error == null) {
					ShareGApplication.setBranchLink(url);
				}
			}
		});
	}

	/**
	 * Fetches basic details with up to three retries. With count starting at 0, the calls are made
	 * with count 0, 1, 2 and 3, and a call only retries while count <= 2. A 401 or 402 never
	 * retries and sends the user to the Splash screen instead.
	 */
	public void getBasicDetails(final int count) {
		if (getActivity() == null) {
			return;
		}

		NetworkTask networkTask = new NetworkTask(getActivity(), false, NetworkTask.GET);
		// The fragment may detach before the response arrives, so the callback drops the result
		// when getActivity() is null.
		networkTask.setCallbackListener((response, error) -> {
			if (getActivity() == null) {
				return;
			}

			if (error == null && response != null) {
				userDataUpdate(response);
			} else if (error != null) {
				if (error.getResponseCode() == 401
						|| error.getResponseCode()==402){
					if ( getActivity() != null) {
						dismissDialogs();
						((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commitAllowingStateLoss();
					}
				}else if (count <= 2) {
					getBasicDetails(count + 1);
					return;
				}
			}
		});
		networkTask.execute("me/config/basicDetail/V2");
	}

	/**
	 * Same retry and 401/402 handling as getBasicDetails, applied to the referral endpoint.
	 */
	public void getRefferalDetails(final int count) {

		if (getActivity() == null) {
			return;
		}
		NetworkTask networkTask = new NetworkTask(getActivity(), false, NetworkTask.GET);
		networkTask.setCallbackListener((response, error) -> {
			if (getActivity() == null) {
				return;
			}

			if (error == null && response != null) {
				userRefferalUpdate(response);
			} else if (error != null) {
				if (error.getResponseCode() == 401
						|| error.getResponseCode()==402){
					if ( getActivity() != null) {
						dismissDialogs();
						((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(1)).commitAllowingStateLoss();
					}
				}else if (count <= 2) {
					getRefferalDetails(count + 1);
					return;
				}
			}
		});
		networkTask.execute("me/config/getReferral");

	}

	/**
	 * Formats the remaining quota, in MB, for the credits view. A null unlimited, remaining or
	 * isInFlightAccess value throws on unboxing, and the outer catch then leaves the label
	 * unchanged.
	 */
	private void updateDatasToTab(Boolean unlimited, Double remaining, Boolean isInFlightAccess) {

		try {

			String remainingText = "0";

			if (unlimited == true) {

				remainingCreditsUpdateDefaultColor();
				remainingCredits.setText("Unlimited");
			} else {
				try {

					// For example, 2048 becomes "2 GB", 1536 becomes "1.5 GB" through round to 2
					// places, and 512 becomes "512 MB".
					if (remaining / 1024 >= 1) {
						if (remaining % 1024 == 0) {
							remainingText = (int) (remaining / 1024) + " GB";
						} else {
							remainingText = UserInterface.round(remaining / 1024, 2) + " GB";
						}
					} else {
						// Values under 1024 are rounded to whole MB and passed to roundWithComma;
						// any exception here keeps the "0" default.
						remainingText = UserInterface.roundWithComma(UserInterface.round(remaining, 0)) + " MB";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				remainingCredits.setText(remainingText);
				remainingCreditsUpdateDefaultColor();
			}

			if(isInFlightAccess){
				remainingCreditsLabel.setText("In-Flight");
			} else {
				remainingCreditsLabel.setText("Premium");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    protected void render(SessionVpnDataBased session) {

        // A session id of "0" means there is no active session; nothing is drawn then.
        if (session.getSessionId().equals("0")) {
            return;
        }
        try {
            if (bottomSheetDialog != null && bottomSheetDialog.isVisible()) {
                bottomSheetDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Minimum charge for 200 MB at the per-MB price, plus 0.49 before rounding to two places.
        // Example: costPerMb 1.0 gives 200/1024 = 0.195, plus 0.49 = 0.69.
        minimun_cost = UserInterface.round(thisSession.getCostPerMb() * 200 / 1024 + 0.49, 2);
        // Minimum charge for 10 minutes at the per-minute price, with the same 0.49 added.
        // Example: costPerMin 0.6 gives 0.1 + 0.49 = 0.59.
        minimun_cost_time = UserInterface.round(thisSession.getCostPerMin() * 10 / 60 + .49, 2);

        Double maxDataLimit = session.getMaxDataLimit();

        // Limits under 1024 are shown as whole MB; at 1024 and above they are shown in GB to one
        // place. Example: 1536 shows 1.5.
        if (maxDataLimit < 1024) {
            max_data_limit.setText(maxDataLimit.intValue() + "");
        } else {
            max_data_limit.setText(UserInterface.round(maxDataLimit / 1024, 1) + "");
        }

        try {
            ShareGApplication.setAvailableCredits(thisSession.getAvailableCredit());
            UserInterface.setAvailableCredits(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!session.getSessionId().equals("0") && session.getSessionType() != null) {

            Double availablecredits = session.getAvailableCredit();
            try {
                // Negative credit is shown as 0, with the colour for zero, instead of a negative
                // number.
                if (availablecredits >= 0) {

                    remainingCreditsUpdateColor(availablecredits);

                    remainingCredits.setText(UserInterface.roundWithComma(UserInterface.round(availablecredits, 0)));

                } else {
                    remainingCreditsUpdateColor(0.0);
                    remainingCredits.setText("0");

                }

                remainingCreditsLabel.setVisibility(View.VISIBLE);                remainingCreditsLabel.setText("Credits");

                // In-flight or air connections take the in-flight plan before the premium plan;
                // unlimited is checked before a data cap, and a cap of zero or less leaves the tab
                // unchanged.
                if (UserInterface.isInflightorAir(smcConnMgr, getActivity())) {
                    if (ShareGApplication.isInFlightUnlimited()) {
                        updateDatasToTab(true, 0.0, true);
                    } else if (ShareGApplication.getInFlightData() > 0) {
                        updateDatasToTab(false, ShareGApplication.getInFlightData(), true);
                    }
                } else if (ShareGApplication.isPremiumUnlimited()) {
                    updateDatasToTab(true, 0.0, false);
                } else if (ShareGApplication.getPremiumData() > 0) {
                    updateDatasToTab(false, ShareGApplication.getPremiumData(), false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            used_credits.setText(UserInterface.roundWithComma(UserInterface.round(Double.parseDouble(thisSession.getTotalUsedCredits()), 2)));
            vpn_used_credits.setText(UserInterface.roundWithComma(UserInterface.round(Double.parseDouble(thisSession.getTotalUsedCredits()), 2)));


            String consumData = humanReadableByteCount(
                    Long.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong(Constants.SESSION_TOTALDATA_USAGE_LONG, 0)), 2);
            usage_text.setText(consumData);
            vpn_usage_text.setText(consumData);


            try {

                SMCNetwork network = smcConnMgr.getActiveNetwork();

                if (network instanceof SMCWiFiNetwork) {
                    SMCWiFiNetwork wifiNetwork = (SMCWiFiNetwork) network;

                    // The SDK can report a Wi-Fi network while the device's own status says
                    // otherwise; the device status decides which labels are drawn.
                    if (!UserInterface.checkNetWorkStatus().equals("WIFI")) {
                        if (UserInterface.checkNetWorkStatus().equals("MOBILE")) {
                            setUsedCredits(thisSession.getHotSpotBasedUpdates(), "Cellular");
                            if (ShareGApplication.getIsVPNSubscriptionUser()) {
                                updateFreeCredits();
                            }
                        } else {
                            premium_text.setText("No Internet Connection");
                        }
                    } else {

                        try {
                            // When the SDK gives no readable SSID, the device's current SSID is
                            // used, so the history lookup in setUsedCredits can still match by
                            // name.
                            if (wifiNetwork.getSsid().equals("<unknown ssid>") || wifiNetwork.getSsid().isEmpty()) {
                                String currentSSID = UserInterface.getCurrentSsid(getActivity());
                                if (currentSSID != null) {
                                    wifiNetwork.setSsid(currentSSID);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        setUsedCredits(thisSession.getHotSpotBasedUpdates(), wifiNetwork.getSsid());

                        // A Wi-Fi picked earlier in the app, held in needConnectWifi, decides the
                        // plan; without it, the plan comes from the SDK network's iPass flag and
                        // usage type.
                        if (needConnectWifi != null) {
                            try {
                                if ((UserInterface.isInflightorAir(smcConnMgr, getActivity()) || needConnectWifi.getInflight()) && ShareGApplication.getIsInFlightSubscriptionUser()) {
                                    updateHideFreeCredits();
                                    if (ShareGApplication.isInFlightUnlimited()) {
                                        usage_limit.setText("Unlimited");
                                    } else if (ShareGApplication.getInFlightData() > 0) {


                                        usage_limit.setText(getConvertedData(ShareGApplication.getInFlightData()));

                                        setSubscribedDataUsagge(thisSession.getHotSpotBasedUpdates(), 0, true);

                                    }

                                } else if (needConnectWifi.getUsageType() == 0 && ShareGApplication.getIsPremiumSubscriptionUser()) {

                                    updateHideFreeCredits();

                                    if (ShareGApplication.isPremiumUnlimited()) {
                                        usage_limit.setText("Unlimited");
                                    } else if (ShareGApplication.getPremiumData() > 0) {

                                        usage_limit.setText(getConvertedData(ShareGApplication.getPremiumData()));

                                        setSubscribedDataUsagge(thisSession.getHotSpotBasedUpdates(), 0, false);
                                    }

                                } else if (needConnectWifi.getUsageType() == 2 && ShareGApplication.getIsMelreRenSubscriptionUser()) {

                                    updateHideFreeCredits();
                                    if (ShareGApplication.isMelrerenUnlimited()) {
                                        usage_limit.setText("Unlimited");
                                    } else if (ShareGApplication.getWificointData() > 0) {

                                        usage_limit.setText(getConvertedData(ShareGApplication.getWificointData()));

                                        setSubscribedDataUsagge(thisSession.getHotSpotBasedUpdates(), 2, false);
                                    }

                                } else if (needConnectWifi.getUsageType() == 1 && ShareGApplication.getIsFreeSubscriptionUser()) {
                                    updateFreeCredits();

                                    if (ShareGApplication.getIsFreeSubscriptionUser()) {
                                        usage_limit.setText("Unlimited");
                                    }

                                }

                                ssid_name.setText(needConnectWifi.getSSID());


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            try {
                                if (UserInterface.isInflightorAir(smcConnMgr, getActivity()) && ShareGApplication.getIsInFlightSubscriptionUser()) {
                                    updateHideFreeCredits();
                                    if (ShareGApplication.isInFlightUnlimited()) {
                                        usage_limit.setText("Unlimited");
                                    } else if (ShareGApplication.getInFlightData() > 0) {


                                        usage_limit.setText(getConvertedData(ShareGApplication.getInFlightData()));

                                        setSubscribedDataUsagge(thisSession.getHotSpotBasedUpdates(), 0, true);

                                    }
                                } else {
                                    if (wifiNetwork.isIpassNetwork() && wifiNetwork.getUsageType() == 1 && ShareGApplication.getIsPremiumSubscriptionUser()) {

                                        updateHideFreeCredits();
                                        if (ShareGApplication.isPremiumUnlimited()) {
                                            usage_limit.setText("Unlimited");
                                        } else if (ShareGApplication.getPremiumData() > 0) {

                                            usage_limit.setText(getConvertedData(ShareGApplication.getPremiumData()));

                                            setSubscribedDataUsagge(thisSession.getHotSpotBasedUpdates(), 0, false);
                                        }
                                    } else if (wifiNetwork.isIpassNetwork() && wifiNetwork.getUsageType() == 2 && ShareGApplication.getIsFreeSubscriptionUser()) {

                                        updateHideFreeCredits();
                                        if (ShareGApplication.getIsFreeSubscriptionUser()) {
                                            usage_limit.setText("Unlimited");
                                        }

                                    } else if (!wifiNetwork.isIpassNetwork() && ShareGApplication.getIsVPNSubscriptionUser() && !UserInterface.isInflightorAir(smcConnMgr, getActivity())) {
                                        updateFreeCredits();
                                        if (ShareGApplication.getIsVPNSubscriptionUser()) {
                                            usage_limit.setText("Unlimited");
                                        }
                                    }
                                }

                                ssid_name.setText(wifiNetwork.getSsid());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                } else if (network instanceof SMCMobileNetwork) {
                    setUsedCredits(thisSession.getHotSpotBasedUpdates(), "Cellular");
                    if (ShareGApplication.getIsVPNSubscriptionUser()) {
                        updateFreeCredits();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Session time arrives as minutes in a string and becomes seconds here; startCountDown
            // gets milliseconds. Example: "2.5" gives 150 s, then 150000 ms. A non-numeric string
            // throws out of render, since this line is outside any try.
            Double sessionTime = session.getTotalSessionTime() != null ? Double.parseDouble(session.getTotalSessionTime()) * 60.0 : 0.0;

            // The countdown starts only when a session time exists, the start flag is set and the
            // time is positive.
            if (session.getTotalSessionTime() != null && isCountStarted && sessionTime > 0.0) {

                startCountDown(sessionTime * 1000.0);

            }

        }
        try {
            // Post-paid free sessions always override the credit labels drawn above, so this step
            // must stay last.
            if (session.isPostPaidFree()) {
                used_credits.setText("FREE");
                session_network_credits.setText("Free Current Network");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private String getConvertedData(Double data) {

        String convertedDAta = "0";

        try {
            // Input is in MB: 1024 and above shows GB to two places, below shows whole MB with
            // commas. Example: 2048 gives "2.0 GB" or a similar rounded form, 512 gives "512 MB".
            if (data / 1024 >= 1) {
                convertedDAta = UserInterface.round(data / 1024, 2) + " GB";
            } else {
                convertedDAta = UserInterface.roundWithComma(UserInterface.round(data, 0)) + " MB";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertedDAta;

    }

    /**
     * Shows credits for the first history entry whose SSID matches; with no match both labels show
     * 0.0.
     */
    private void setUsedData(ArrayList<HotspotHistoryData> history, String ssid) {

        for (HotspotHistoryData output : history) {
            if (output.getHotspotSSID().equals(ssid)) {


                String roundedValue = UserInterface.roundWithComma(UserInterface.round(output.getTotalCreditsUsed(), 2));

                session_network_credits.setText(roundedValue + " Current Network");

                vpn_network_credits.setText(roundedValue + " Current Network");
                return;

            }
        }

        session_network_credits.setText("0.0 Current Network");
        vpn_network_credits.setText("0.0 Current Network");

    }

    /**
     * Same lookup as setUsedData, and it also shows the data used. With no match, zeros are shown
     * and the credits rows are made visible.
     */
    private void setUsedCredits(ArrayList<HotspotHistoryData> history, String ssid) {

        for (HotspotHistoryData output : history) {
            if (output.getHotspotSSID().equals(ssid)) {


                String roundedValue = UserInterface.roundWithComma(UserInterface.round(output.getTotalCreditsUsed(), 2));

                session_network_credits.setText(roundedValue + " Current Network");
                vpn_network_credits.setText(roundedValue + " Current Network");

                String consumData = humanReadableByteCount(output.getTotalDataConsumed(), 2);

                session_network_data.setText(consumData + " Current Network");
                vpn_network_data.setText(consumData + " Current Network");
                return;

            }
        }


        session_network_credits.setText("0.0 Current Network");
        vpn_network_credits.setText("0.0 Current Network");
        session_network_data.setText("0.00 B" + " Current Network");
        vpn_network_data.setText("0.00 B" + " Current Network");

        session_credits_used_lay.setVisibility(View.VISIBLE);
        vpn_session_credits_used_lay.setVisibility(View.VISIBLE);


    }

    /**
     * Adds up the data of the history entries that match the in-flight flag or the usage type, and
     * shows it as the plan's usage.
     */
    private void setSubscribedDataUsagge(ArrayList<HotspotHistoryData> history, int usageType, Boolean isInflight) {

        Double totalData = 0.0;

        if (isInflight) {
            // Starts at index 1, so the first history entry is never added to the total.
            for (int i = 1; i < history.size(); i++) {
                HotspotHistoryData output = history.get(i);
                if (output.getInFlight()) {
                    totalData = totalData + output.getTotalDataConsumed();
                }
            }
        } else {
            for (int i = 1; i < history.size(); i++) {
                HotspotHistoryData output = history.get(i);

                if (output.getUsageType() == usageType) {
                    totalData = totalData + output.getTotalDataConsumed();
                }

            }
        }
        String consumData = humanReadableByteCount(totalData, 2);
        usage_text.setText(consumData);
        vpn_usage_text.setText(consumData);


    }

    private void updateHideFreeCredits() {
        session_credits_used_lay.setVisibility(View.GONE);
        vpn_session_credits_used_lay.setVisibility(View.GONE);
    }

    private void updateFreeCredits() {
        session_credits_used_lay.setVisibility(View.VISIBLE);
        vpn_session_credits_used_lay.setVisibility(View.VISIBLE);

        session_network_credits.setText("FREE Current Network");
        vpn_network_credits.setText("FREE Current Network");
        used_credits.setText("FREE");
        vpn_used_credits.setText("FREE");
    }

    void updateDataSpeed(Long bytesPerSecond, Double timePerSecond) {


        try {
            Double totalBytes = new Double(bytesPerSecond);

            // Average speed is bytes over seconds. A time of zero gives Infinity or NaN, not an
            // exception.
            Double dataPerSecond = (totalBytes / timePerSecond);

            connected_avg_speed.setText(humanReadableByteCount(dataPerSecond, 2) + "/s");
            vpn_connected_avg_speed.setText(humanReadableByteCount(dataPerSecond, 2) + "/s");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void updateProgress(Long bytesUsed) {
        try {


            Double totalBytes = new Double(bytesUsed);
            String userLimit = thisSession.getUsagelimit();
            // A limit of "Unlimited" uses the available credits as the limit; any other value must
            // parse as a number or the catch skips the update.
            Double convertedLimit = userLimit.equalsIgnoreCase("Unlimited") ? ShareGApplication.getAvailableCredits() : new Double(userLimit);

            // The limit is read as megabytes of 1,000,000 bytes, not 1024 * 1024. Example: a limit
            // of 100 with 50,000,000 bytes used shows 50%.
            Double totalUserBytes = convertedLimit * 1000000.0;


            Double dataPercentage = (totalBytes / totalUserBytes) * 100;


            // The percentage is cut down to an int and is not capped, so use past the limit gives
            // values over 100.
            circularProgressbar.setProgress(dataPercentage.intValue());

            tv.setText(dataPercentage.intValue() + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void startCountDown(Double timeLeft) {

        // Runs only once per set flag; the flag is cleared before the timer starts, so later
        // renders do not restart the count until something sets isCountStarted again.
        if (isCountStarted) {
            isCountStarted = false;

            // The timer's total length comes from the per-minute cost, not from the session time:
            // costPerMin 0.5 gives 500 * 10000 = 5,000,000 ms. A zero cost gives a zero-length
            // timer that finishes at once.
            Double timeLeftMin = thisSession.getCostPerMin() * 1000.0;

            Double totalTime = timeLeftMin * 10000;



            // The old timer is cancelled before a new one is made, so two timers never write to
            // countTextView together.
            cancelTimer();
            startTimer(
                    new Double(totalTime).longValue(),
                    new Double(timeLeft).longValue()
            );

        }
    }

    void startTimer(long totalTime, long startTime) {
        DecimalFormat formatter = new DecimalFormat("00");
        cTimer = new CountDownTimer(totalTime, 1000) {
            // Ticks every second for totalTime ms; the label shows elapsed time offset by
            // startTime, so onTick reports startTime plus the time run since start().
            public void onTick(long millisUntilFinished) {

                try {
                    total_credits.setText(UserInterface.roundWithComma(UserInterface.round(thisSession.getCreditsBeforeSession(), 2)));
                    vpn_total_credits.setText(UserInterface.roundWithComma(UserInterface.round(thisSession.getCreditsBeforeSession(), 2)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Elapsed display time: startTime plus the ms already counted down. Example:
                    // startTime 90000, totalTime 600000, millisUntilFinished 590000 gives 100000
                    // ms, shown as 01:40.
                    Long finalStaticTime = Long.valueOf(startTime + (totalTime - millisUntilFinished));


                    Long displayTime = finalStaticTime / 1000;
                    // Usage time stored on the session is the elapsed seconds times 16, divided by
                    // 1000 in integer math. Example: 100 s gives 1600/1000 = 1; anything under 63
                    // s stores 0.
                    Long temp = (displayTime * 16) / 1000;


                    thisSession.setUsageTime(new Long(temp));
                    // Under one minute the label is always "00:ss"; from 3600 s on it switches to
                    // hh:mm:ss, so the width of the label changes at the hour mark.
                    if (displayTime < 60) {
                        countTextView.setText("00:" + String.format("%02d", displayTime));
                    } else if (displayTime < 3600) {
                        Long minutes = displayTime / 60;
                        Long seconds = displayTime % 60;
                        int a = minutes < 2 ? -1 : minutes == 2 ? 0 : 1;
                        countTextView.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                    } else {
                        long hours = displayTime / 3600;
                        long minutes = (displayTime % 3600) / 60;
                        long seconds = (displayTime % 3600) % 60;
                        int a = hours < 2 ? -1 : hours == 2 ? 0 : 1;
                        countTextView.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFinish() {

            }
        };
        cTimer.start();

    }

    //cancel timer
    void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }

    void cancelRattingTimer() {
        if (rTimer != null)
            rTimer.cancel();
    }

    void startRattingTimer() {
        cancelRattingTimer();
        // Five seconds after the start, the network is disconnected if no session has begun by
        // then; ticks do nothing.
        rTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                if (thisSession.getSessionId().equals("0")) {
                    disconnectNetWork("Till Session Rating screen displaying after 5 seconds", "startRattingTimer", getClass().getName());
                }

            }
        };
        rTimer.start();

    }


    /**
     * Splits minutes into hours and the rest. Example: 135 gives "2 hr 15 min"; under 60 shows
     * minutes only.
     */
    public static String calculateTime(int minutes) {
        long hoursall = TimeUnit.MINUTES.toHours(minutes);
        long minute = TimeUnit.MINUTES.toMinutes(minutes) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MINUTES.toHours(minutes));
        if (hoursall > 0) {

            return hoursall + " hr " + minute + " min";
        } else {

            return minute + " min";
        }

    }


    protected void updateSessionVpnDataBased() {


        // A selected offer replaces the session's offer id and per-MB price before the minimum
        // costs are worked out again below.
        if (selectedOffer != null) {
            thisSession.setOfferId(selectedOffer.getId());
            thisSession.setCostPerMb(Double.valueOf(selectedOffer.getUnitPrice()));
        }

        minimun_cost = UserInterface.round(thisSession.getCostPerMb() * 200 / 1024 + 0.49, 2);
        minimun_cost_time = UserInterface.round(thisSession.getCostPerMin() * 10 / 60 + .49, 2);

        Double maxDataLimit = thisSession.getMaxDataLimit();

        if (maxDataLimit < 1024) {
            max_data_limit.setText(maxDataLimit.intValue() + "");
        } else {
            max_data_limit.setText(UserInterface.round(maxDataLimit / 1024, 1) + "");
        }


    }

    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    public void connect_disconnect_data() {

            // A session id of "0" means no session is running. A running session of the other type
            // blocks this one. The default "data" treats a missing type as the same kind.
            if (!thisSession.getSessionId().equals("0") && !prefs.getString(Constants.SESSION_TYPE, "data").equals("data")) {
                if (root_layout != null)
                    UserInterface.showSnack(getActivity().getResources().getString(R.string.you_already_have_a_running_session), false, root_layout, "", null);

            }
            else
            {
                setListeners();
                int freeOffer = 0;
                // A selected offer with a unit price of zero counts as free and lets the user
                // start without a payment method or promo.
                if (selectedOffer != null) {
                    if (selectedOffer.getUnitPrice() != null) {
                        double dOfferUnitPrice = Double.parseDouble(selectedOffer.getUnitPrice());

                        if (dOfferUnitPrice == 0.0) {
                            freeOffer = 1;
                        }
                    }
                }

                // The user may proceed with a launch offer, a promo, a free offer or an already
                // running session. Otherwise the user is sent to buy credit.
                if (thisSession.isLaunchOfferAvailable() || thisSession.getPromoId() != null || freeOffer != 0 || !thisSession.getSessionId().equals("0")) {
                    if (ConnectionUtils.isConnectedToInternet(getActivity())) {

                            if (sharegApplication.getVpnOperationHelper() != null) {

                                if (sharegApplication.getVpnOperationHelper().getState() != null
                                        && sharegApplication.getVpnOperationHelper().getState() != VpnStateService.State.DISABLED) {

                                    boolean isLaunchOfferAvailable = false;
                                    // Remaining data is the session maximum minus its usage, using
                                    // the same units as the maximum.
                                    Double remainginDatalimit = thisSession.getMaxDataLimit() - thisSession.getUsageTime();

                                    String dataLimit = UserInterface.round(remainginDatalimit, 3) + " Mbs";
                                    // Only values above 1024 switch to the larger unit, so exactly
                                    // 1024 still shows as Mbs. For example, 2048 shows as 2.0 Gbs.
                                    if (remainginDatalimit > 1024) {
                                        dataLimit = UserInterface.round(remainginDatalimit / 1024, 3) + " Gbs";
                                    }
                                    // A session with rounded usage of 1 or less gets the courtesy
                                    // alert instead of the plain end confirmation.
                                    if (UserInterface.round(thisSession.getUsageTime(), 3) > 1) {

                                        String titleAlert = getActivity().getResources().getString(R.string.confirmation);
                                        String msgAlert1 = getActivity().getResources().getString(R.string.are_you_sure_you_want_to_end_the_session);
                                        if (thisSession.isLaunchOfferAvailable()) {
                                            titleAlert = getActivity().getResources().getString(R.string.warning);
                                            msgAlert1 = getActivity().getResources().getString(R.string.you_will_lose_the_remaining_free) + " \n" + dataLimit + getActivity().getResources().getString(R.string.if_you_cancel);
                                            isLaunchOfferAvailable = true;
                                        }

                                        AlertDialog.getInstance(titleAlert, msgAlert1, "", "", isLaunchOfferAvailable, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AlertDialog.dismissAllowingStateLoss();

                                                // The VPN is stopped before operate is called with
                                                // the same session. isStopClicked is set only after
                                                // both calls.
                                                sharegApplication.getVpnOperationHelper().stopVPN();
                                                sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
                                                isStopClicked = true;
                                            }
                                        }).show(getChildFragmentManager(), null);
                                    } else {

                                        String usageMessage = getActivity().getResources().getString(R.string.you_consumed_very_little);
                                        String msgAlertTitle = getActivity().getResources().getString(R.string.courtesy_alert);
                                        if (thisSession.isLaunchOfferAvailable()) {
                                            usageMessage = getActivity().getResources().getString(R.string.you_will_lose_the_remaining_free) + " \n" + dataLimit + getActivity().getResources().getString(R.string.if_you_cancel);
                                            msgAlertTitle = getActivity().getResources().getString(R.string.warning);
                                        }

                                        AlertDialog.getInstance(msgAlertTitle, usageMessage, "", "", true, view -> {
                                            AlertDialog.dismissAllowingStateLoss();
                                            sharegApplication.getVpnOperationHelper().stopVPN();
                                            sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
                                            isStopClicked = true;
                                        }).show(getChildFragmentManager(), null);
                                    }
                                } else {

                                        TelephonyManager eTelephonymanager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                                        String nwStatus = getNetworkType(eTelephonymanager.getNetworkType());

                                        // A 2G cellular link is rejected only when Wi-Fi is not
                                        // connected.
                                        if (nwStatus.equalsIgnoreCase("2g") && !mWifi.isConnected()) {
                                            if (root_layout != null) {
                                                UserInterface.showSnack("2G network not suppported.", false, root_layout, "", null);
                                            }
                                        } else {
                                            // The launch offer is cleared before a new data
                                            // session is confirmed, so it cannot be shown again.
                                            thisSession.setLaunchOfferAvailable(false);
                                            Double maxDataLimit = thisSession.getMaxDataLimit();
                                            String maxDataLimitMB = UserInterface.round(maxDataLimit, 2) + " MB";
                                            // Here the switch happens at 1024 inclusive, so 1024
                                            // shows as 1.0 GB.
                                            if (maxDataLimit >= 1024) {
                                                maxDataLimitMB = UserInterface.round(maxDataLimit / 1024, 2) + " GB";
                                            }


                                            AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation),
                                                    getActivity().getResources().getString(R.string.max_data_limit) + " : " + maxDataLimitMB,
                                                    getActivity().getResources().getString(R.string.credit) + "/GB: " + thisSession.getCostPerMb(),
                                                    getActivity().getResources().getString(R.string.service_charge_per_session) + " : 0", false, view -> {
                                                AlertDialog.dismissAllowingStateLoss();

                                                prepareVpnService();

                                            }).show(getChildFragmentManager(), null);

                                    }
                                }
                            }
                    } else {
                        if (root_layout != null)
                            UserInterface.showSnack(getActivity().getString(R.string.no_network), true, root_layout, getActivity().getResources().getString(R.string.retry), view -> checkConnection());
                    }
                } else {
                    if (root_layout != null)
                        UserInterface.showSnack(getActivity().getResources().getString(R.string.payment_method_not_found), false, root_layout, getActivity().getResources().getString(R.string.buy), view -> {
                            Registration.Singleton.addpaymentHeaderflag = true;
                            // The activity may be gone by the time the snackbar action runs, so
                            // the fragment transaction is skipped.
                            if (getActivity() == null)
                                return;

                            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.shareg_main_container, new BuyCredit())
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();
                        });
                }
            }

    }

    /**
     * The banner group collapses when it is visible and expands otherwise. It is made visible
     * before sliding in, so the animation has something to draw.
     */
    public void bannerHideOrDisplay() {

        if(banner_views.getVisibility() == View.VISIBLE)
            slideToLeft(baner_all_views);
        else
        {
            banner_views.setVisibility(View.VISIBLE);
            slideToRight(baner_all_views);
        }

    }

    public void slideToRight(View view) {

        // The slide distance leaves the width of the hide handle on screen.
        TranslateAnimation slide = new TranslateAnimation(0, (view.getWidth()-banner_hide_view.getWidth()), 0, 0);
        slide.setDuration(50);
        // FillAfter is false, so the view snaps back after the animation. The visible end state
        // comes from the visibility and background set in the listener.
        slide.setFillAfter(false);
        view.startAnimation(slide);

        slide.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                banner_hide.animate().rotation(0).start();
                baner_all_views.setBackground(getResources().getDrawable(R.drawable.home_banner_bg));

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isBannerViewed=true;


            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }
    public void slideToLeft(View view)
    {
        TranslateAnimation slide = new TranslateAnimation(0, (-view.getWidth()+banner_hide_view.getWidth()), 0, 0);
        slide.setDuration(500);
        slide.setFillAfter(false);
        view.startAnimation(slide);

        slide.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                banner_hide.animate().rotation(180).start();

            }
            @Override
            public void onAnimationEnd(Animation animation) {

                isBannerViewed=false;
                // The banners are hidden only when the slide ends, so they stay drawn during the
                // 500 ms animation.
                banner_views.setVisibility(View.GONE);
                baner_all_views.setBackground(getResources().getDrawable(R.drawable.home_banner_hide_bg));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    /**
     * All banners are hidden first, so at most one shows. Missing location permission or disabled
     * location takes priority; after that come email, offer, then notifications.
     */
    public void bannerDisplay()
    {
        try
        {

            location_alert_banner.setVisibility(View.GONE);
            offer_banner.setVisibility(View.GONE);
            notification_alert_banner.setVisibility(View.GONE);
            email_update_banner.setVisibility(View.GONE);
            refer_friends_banner.setVisibility(View.GONE);
            baner_all_views.setVisibility(View.GONE);

            if(hasPermissions(SolleVel.getApplicationContext(),LOCATION_PERMISSIONS) && isLocationEnabled(SolleVel.getApplicationContext())) {

                if(ShareGApplication.isEmailBannerDisplay)
                {
                    email_update_banner.setVisibility(View.VISIBLE);
                    baner_all_views.setVisibility(View.VISIBLE);
                }
                else if(ShareGApplication.isOfferBannerDisplay)
                {
                    offer_banner.setVisibility(View.VISIBLE);
                    baner_all_views.setVisibility(View.VISIBLE);
                }

                else if(!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled())
                {
                    notification_alert_banner.setVisibility(View.VISIBLE);
                    baner_all_views.setVisibility(View.VISIBLE);
                }

            }
            else
            {

                location_alert_banner.setVisibility(View.VISIBLE);
                baner_all_views.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Missing permission and disabled location lead to the same alert. Banners are refreshed only
     * when both checks pass.
     */
    public void isAllowAllPermission()
    {
        try {

            if(!hasPermissions(SolleVel.getApplicationContext(),LOCATION_PERMISSIONS)) {

                showAlertLocation();
            }
            else if(!isLocationEnabled(SolleVel.getApplicationContext()))
            {
                showAlertLocation();
            }
            else {

                bannerDisplay();
            }

        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * This returns whether a session may start. When isFromSession is true, the VPN consent check
     * and checkVPN are skipped. Any exception yields false.
     */
    public Boolean isCheckAllPermission(Boolean isFromSession)
    {
        try {
            boolean isAllAllowed = true;
            Intent intent = VpnService.prepare(SolleVel.getApplicationContext());
            // A non-null intent means the user has not yet granted VPN consent.
            if (intent != null && !isFromSession) {
                isAllAllowed = false;
            }

            String messages = "";
            int msgCount = 0;

            if (!isFromSession && checkVPN())
                isAllAllowed = false;


            // An active Wi-Fi hotspot always blocks a new session. The banner is shown only when
            // no session is running.
            if (isWifiApEnabled()) {
                isAllAllowed = false;
                messages = "Wifi hotspot Enabled";
                msgCount++;
            }

            // While a session is running, the result is forced to true, whatever the hotspot
            // state.
            if (thisSession.getSessionId().equals("0")) {
                if (msgCount > 0) {

                    hotspot_alert_msg.setText(messages);
                    hotspot_alert_banner.setVisibility(View.VISIBLE);

                    // Hide the hotspot warning again after five seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The banner field may have been cleared by the time the delayed
                                // task runs.
                                if(hotspot_alert_banner != null)
                                    hotspot_alert_banner.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },5000);



                }
                else
                    hotspot_alert_banner.setVisibility(View.GONE);
            } else {
                isAllAllowed = true;
            }
            return isAllAllowed;
        }
        catch (SMCException e2)
        {
            e2.printStackTrace();
            com.sollevel.jsonlog.activation.Log.d(e2.getMessage());
            return false;
        }
        catch (Exception e1)
        {
            return false;
        }
    }

    /**
     * Below Android M, permissions are granted at install time, so the method returns true. A null
     * context or permission list also returns true.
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
     * This is true only for the ENABLED state; enabling, disabling and failed all count as not
     * enabled.
     */
    public static boolean isWifiApEnabled() {
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    public static WIFI_AP_STATE getWifiApState() {

        try {

            WifiManager wifiManager = (WifiManager)SolleVel.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // getWifiApState is hidden API, so it is called through reflection
            Method method = wifiManager.getClass().getMethod("getWifiApState");

            int tmp = ((Integer)method.invoke(wifiManager));

            // Some devices report the hotspot state offset by 10, so 10 to 14 are folded back onto
            // 0 to 4 to match the enum order; for example 13 becomes 3, which is
            // WIFI_AP_STATE_ENABLED.
            if (tmp > 10) {

                tmp = tmp - 10;

            }

            // The value is used directly as an enum index; anything still outside 0 to 4 throws,
            // and the catch below turns that into WIFI_AP_STATE_FAILED.
            return WIFI_AP_STATE.class.getEnumConstants()[tmp];

        }

        catch (Exception e) {

            // Any failure, whether the hidden method is absent, access is denied or the index is
            // out of range, is reported as FAILED, so isWifiApEnabled then returns false.
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;

        }

    }

    /**
     * On KitKat and later, the location mode decides. A missing setting leaves the mode at 0,
     * which equals LOCATION_MODE_OFF, so the result is false.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // On older versions, location counts as on when any provider is listed.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public void disconnectSession()
    {
        try
        {

            // This is the default label in the confirmation text. It changes only when the active
            // network is a Wi-Fi network that matches the inflight, usage-type or coin checks.
            String ConnectionType = "VPN?";
            try
            {
                SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();

                if (activeNetwork instanceof SMCWiFiNetwork)
                {
                    SMCWiFiNetwork wifiNetwork = (SMCWiFiNetwork) activeNetwork;

                    // Usage type 1 on an iPass network counts as secure Wi-Fi. A coin network also
                    // counts unless it is an iPass network with usage type 2.
                    if (UserInterface.isInflight(smcConnMgr, getActivity()) || (wifiNetwork.isIpassNetwork() && wifiNetwork.getUsageType() == 1) || ((!wifiNetwork.isIpassNetwork() || wifiNetwork.getUsageType() != 2) && UserInterface.isMelreRenNetwork(wifiNetwork)))
                        ConnectionType = "secure wifi?";

                }
                else  if (activeNetwork instanceof SMCMobileNetwork)
                {

                }

            }
            catch (Exception e2)
            {

                // A failed network lookup keeps the default label, and the disconnect dialog is
                // still shown.
                e2.printStackTrace();
            }

            AlertDialog.getInstance("Alert","Are you sure you want to disconnect "+ConnectionType,"","",true,view ->{
                AlertDialog.dismissAllowingStateLoss();
                sharegApplication.getVpnOperationHelper().stopVPN();
                sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
                isStopClicked = true;

            }).show(getChildFragmentManager(), null);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * A new timed session starts only when the permission check passes and the VPN is disabled
     * with no session id. Otherwise the user is told to wait.
     */
    public void connect_disconnect_time_new(Boolean setStartSession)
    {
        try
        {
            if(isCheckAllPermission(setStartSession))
            {
                setListeners();

                if (sharegApplication.getVpnOperationHelper() != null) {

                    // A VPN that is still active, or a session id that is still set, both mean the
                    // previous session has not finished disconnecting.
                    if ((sharegApplication.getVpnOperationHelper().getState() != null
                            && sharegApplication.getVpnOperationHelper().getState() != VpnStateService.State.DISABLED)
                            || !thisSession.getSessionId().equals("0"))
                    {
                        Toast.makeText(getActivity(),"Please wait, your previous session still processing to disconnect",Toast.LENGTH_LONG).show();
                    }
                    else
                        onStartOrStopSesstion();
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

    }
    public void connect_disconnect_time() {
        try {

                // This is the same guard as the data flow. A running session is blocked only when
                // its stored type is not "time".
                if (!thisSession.getSessionId().equals("0") && !prefs.getString(Constants.SESSION_TYPE, "time").equals("time")) {
                    if (root_layout != null)
                        UserInterface.showSnack(getActivity().getResources().getString(R.string.you_already_have_a_running_session), false, root_layout, "", null);

                } else {
                    if (isCheckAllPermission(false)) {

                        setListeners();
                        int freeOffer = 0;
                        if (selectedOffer != null) {
                            if (selectedOffer.getUnitPrice() != null) {
                                double dOfferUnitPrice = Double.parseDouble(selectedOffer.getUnitPrice());

                                if (dOfferUnitPrice == 0.0) {
                                    freeOffer = 1;
                                }
                            }
                        }

                        if (thisSession.isLaunchOfferAvailable() || thisSession.getPromoId() != null || freeOffer != 0 || !thisSession.getSessionId().equals("0")) {
                            if (ConnectionUtils.isConnectedToInternet(getActivity())) {

                                if (sharegApplication.getVpnOperationHelper() != null) {

                                    if (sharegApplication.getVpnOperationHelper().getState() != null
                                            && sharegApplication.getVpnOperationHelper().getState() != VpnStateService.State.DISABLED) {

                                        if (UserInterface.round(thisSession.getUsageTime(), 3) > 1) {

                                            AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation),
                                                    getActivity().getResources().getString(R.string.are_you_sure_to_end), "", "",
                                                    false, view -> {

                                                        AlertDialog.dismissAllowingStateLoss();
                                                        sharegApplication.getVpnOperationHelper().stopVPN();
                                                        sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
                                                        isStopClicked = true;

                                                    }).show(getChildFragmentManager(), null);


                                        } else
                                        {
                                            // getCostPerMin is shown to the user as credits per
                                            // hour, so dividing by 60 gives the cost per minute.
                                            // For example, 6 per hour becomes 0.1 per minute.
                                            double costPerMin = thisSession.getCostPerMin() / 60;
                                            // This is the cost of ten minutes plus 0.49, rounded
                                            // to two places in the next step. With 0.1 per minute
                                            // it gives 1.49.
                                            minimun_cost_time = (costPerMin * 10) + 0.49;
                                            minimun_cost_time = UserInterface.round(minimun_cost_time, 2);

                                            String minimun_cost_time_msg = getActivity().getResources().getString(R.string.you_consumed_very_little);

                                            AlertDialog.getInstance(getActivity().getResources().getString(R.string.courtesy_alert),
                                                    minimun_cost_time_msg, "", "", true, view -> {
                                                AlertDialog.dismissAllowingStateLoss();

                                                        sharegApplication.getVpnOperationHelper().stopVPN();
                                                        sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
                                                        isStopClicked = true;


                                            }).show(getChildFragmentManager(), null);

                                        }
                                    } else {
                                        TelephonyManager eTelephonymanager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

                                        String nwStatus = getNetworkType(eTelephonymanager.getNetworkType());

                                        if (nwStatus.equalsIgnoreCase("2g") && !mWifi.isConnected()) {
                                            if (root_layout != null) {
                                                UserInterface.showSnack("2G network not suppported.", false, root_layout, "", null);
                                            }
                                        } else {
                                            // The available credits divided by the hourly rate and
                                            // multiplied by 60 give the purchasable time in
                                            // minutes. For example, 12 credits at 6 per hour give
                                            // 120. The result is stored in the data-limit field of
                                            // the session.
                                            Double maxDataLimit = ShareGApplication.getAvailableCredits() / thisSession.getCostPerMin() * 60;
                                            thisSession.setMaxDataLimit(maxDataLimit);

                                            // The cast to int drops any fraction of a minute
                                            // before formatting.
                                            String message = getActivity().getResources().getString(R.string.max_time_limit) + " : " + calculateTime((int) thisSession.getMaxDataLimit());

                                            AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation), message,
                                                    getActivity().getResources().getString(R.string.credit) + "/Hour : " + thisSession.getCostPerMin(), "", false, view -> {

                                                        AlertDialog.dismissAllowingStateLoss();

                                                        onStartOrStopSesstion();

                                                    }).show(getChildFragmentManager(), null);
                                        }
                                    }
                                }
                            } else {
                                if (root_layout != null)
                                    UserInterface.showSnack(getActivity().getResources().getString(R.string.no_network), true, root_layout, getActivity().getResources().getString(R.string.retry), view -> {
                                        // Retrying re-runs the whole time flow, including the
                                        // session-type and permission checks.
                                        connect_disconnect_time();
                                    });
                            }
                        } else {
                            if (root_layout != null)
                                UserInterface.showSnack(getActivity().getResources().getString(R.string.payment_method_not_found), false, root_layout, getActivity().getResources().getString(R.string.buy), view -> {
                                    Registration.Singleton.addpaymentHeaderflag = true;
                                    if (getActivity() == null)
                                        return;

                                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.shareg_main_container, new BuyCredit())
                                            .addToBackStack(null)
                                            .commitAllowingStateLoss();
                                });
                        }
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Divides by 1024 until the value drops below 1024, then appends the matching unit. For
     * example, 1536 with precision 1 gives "1.5 KB", and 3 * 1024^3 gives "3.0 GB". Values too
     * large for "YB" push the index past the array; the catch then returns "0".
     */
    public static String humanReadableByteCount(double bytes, int precision) {


        try {

            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
            int i = 0;
            for (i = 0; i < units.length; i++) {
                if (bytes < 1024) {
                    break;
                }
                bytes = bytes / 1024;
            }

            // String.format uses the default locale, so the decimal separator may be a comma.
            String byteString = String.format("%." + precision + "f", bytes);
            byteString = byteString + " " + units[i];


            return byteString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Entry point for the start/stop control. The "vpn" session type goes straight to certificate
     * install. Other types connect only on the target Wi-Fi network with no running session.
     */
    public void onStartOrStopSesstion() {
        try {
            // The bottom sheet is closed first so it does not stay over the progress dialog or
            // alert that follows.
            if (bottomSheetDialog != null) {
                if (bottomSheetDialog.isVisible())
                    bottomSheetDialog.dismiss();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        SMCNetwork smcNetwork = smcConnMgr.getActiveNetwork();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing preference counts as "vpn", so the VPN path is the default.
        String sessionType = sharedPreferences.getString(Constants.SESSION_TYPE, "vpn");
        if (sessionType.equals("vpn")) {

            if (smcNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
                try {
                    // Android reports "<unknown ssid>" or an empty name when the SSID cannot be
                    // read. A second lookup through UserInterface is tried before giving up.
                    if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                        String wifiName = UserInterface.getCurrentSsid(getActivity());
                        if (wifiName != null) {
                            smcWiFiNetwork.setSsid(wifiName);
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // If the name still cannot be resolved, the method returns without starting
                // anything or showing any message.
                if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                    return;
                }
            }
            // isCallBack is cleared before installCertificate, and needConnectWifi is cleared
            // after it. The VPN path does not depend on a target network.
            sharegApplication.isCallBack = false;
            installCertificate();
            needConnectWifi = null;
            return;
        }
        if (smcNetwork instanceof SMCWiFiNetwork) {
            SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
            try {
                if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                    String wifiName = UserInterface.getCurrentSsid(getActivity());
                    if (wifiName != null) {
                        smcWiFiNetwork.setSsid(wifiName);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // All three must hold: same SSID as the target network, no session ("0"), and a
            // connected status. Anything else falls through to the Wi-Fi alert.
            if ((smcWiFiNetwork.getSsid().equals(needConnectWifi.getSSID()) && thisSession.getSessionId().equals("0") && UserInterface.netWorkConnected(smcWiFiNetwork.getConnectionStatus()))) {
                try {
                    // If the data monitor service or its state is not available yet, nothing
                    // happens and no alert is shown.
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null) {
                        if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != VpnStateService.State.CONNECTED) {
                            Log.d("session_data", "connect ssid-->" + smcWiFiNetwork.getSsid());
                            showProgress(getActivity().getResources().getString(R.string.connecting_session), getActivity());
                            // Wifi-coin and iPass networks do not install the certificate here.
                            // Only an iPass network with usage type 2 gets a message, and it also
                            // hides the progress dialog. Other cases leave the progress dialog
                            // showing.
                            if (UserInterface.isMelreRenNetwork(smcWiFiNetwork) || smcWiFiNetwork.isIpassNetwork()) {
                                if (smcWiFiNetwork.isIpassNetwork()) {
                                    if (smcWiFiNetwork.getUsageType() == 2) {
                                        hideProgress(getActivity());
                                        UserInterface.showUnableOKAlert(getActivity(), "Successfully connected to the network \"" + smcWiFiNetwork.getSsid() + "\"", true, null);
                                    }
                                }

                            } else {
                                Log.d("session_data", "connect_1");
                                sharegApplication.isCallBack = false;
                                installCertificate();
                            }
                        } else {
                            Log.d("session_data", "disconnect");
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                showWifiAlert();
            }

        } else {
            showWifiAlert();
        }
    }


    public void onLoadEvent() {
        PilgrimNotificationTester.sendTestVisitArrivalAtLocation(getActivity(), 12.9839066331, 80.1668798189, true);
    }

    /**
     * The dialog reference is never cleared after dismiss, so the dialog appears at most once per
     * fragment instance.
     */
    public void showActivationFailedDialog() {
        try {
            if (activationFailed != null) return;
            activationFailed = new Dialog(getActivity(), R.style.CustomDialog);
            activationFailed.setContentView(R.layout.ipass_activation_failed);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            activationFailed.getWindow().setBackgroundDrawable(colorDrawable);
            activationFailed.setCancelable(false);
            Button alert_yes = (Button) activationFailed.findViewById(R.id.alert_yes);
            alert_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activationFailed.dismiss();
                }
            });
            activationFailed.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like onStartOrStopSesstion, but the non-VPN path goes ahead if the SSID matches OR a session
     * already exists. It also does not clear isCallBack on the VPN path.
     */
    public void onStartSesstion() {
        SMCNetwork smcNetwork = smcConnMgr.getActiveNetwork();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sessionType = sharedPreferences.getString(Constants.SESSION_TYPE, "vpn");
        if (sessionType.equals("vpn")) {
            installCertificate();
            needConnectWifi = null;
            return;
        }
        if (smcNetwork instanceof SMCWiFiNetwork) {
            final SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
            try {
                if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                    String wifiName = UserInterface.getCurrentSsid(getActivity());
                    if (wifiName != null) {
                        smcWiFiNetwork.setSsid(wifiName);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            if (smcWiFiNetwork.getSsid().equals(needConnectWifi.getSSID()) || !(thisSession.getSessionId().equals("0"))) {
                try {
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null) {
                        if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != VpnStateService.State.CONNECTED) {

                            // iPass usage type 2 counts as already connected and only shows a
                            // message. All other networks show progress and install the
                            // certificate.
                            if (smcWiFiNetwork.isIpassNetwork()) {
                                if (smcWiFiNetwork.getUsageType() == 2) {
                                    hideProgress(getActivity());
                                    UserInterface.showUnableOKAlert(getActivity(), "Already you have connected to the network \"" + smcWiFiNetwork.getSsid() + "\"", true, null);
                                } else {
                                    Log.d("session_data", "connect");
                                    showProgress(getActivity().getResources().getString(R.string.connecting_session), getActivity());
                                    installCertificate();
                                }
                            } else {
                                Log.d("session_data", "connect");
                                showProgress(getActivity().getResources().getString(R.string.connecting_session), getActivity());
                                installCertificate();
                            }

                        } else {
                            // When the VPN is already CONNECTED, only the callback flag is reset.
                            // Nothing is stopped here.
                            sharegApplication.isCallBack = false;
                            Log.d("session_data", "disconnect");
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                showWifiAlert();
            }
        } else {
            showWifiAlert();
        }
    }

    /**
     * Starts a session when none is running, or asks to stop the current one. A running session
     * blocks a new start unless a launch offer is available.
     */
    public void startLaunchOfferSession() {
        if (!thisSession.getSessionId().equals("0") && !thisSession.isLaunchOfferAvailable()) {
            if (root_layout != null)
                UserInterface.showSnack(getActivity().getResources().getString(R.string.you_already_have_a_running_session), false, root_layout, "", null);
            return;
        }
        if (ConnectionUtils.isConnectedToInternet(getActivity())) {

            if (sharegApplication.getVpnOperationHelper() != null) {
                if (!thisSession.isLaunchOfferAvailable()) {
                    // Prompts when the session limit is larger than the remaining plan. A
                    // dataPlanLeft of 0 or less skips the check. Both dialog outcomes end the call
                    // without starting the VPN.
                    if (dataPlanLeft > 0 && thisSession.getMaxDataLimit() > dataPlanLeft) {
                        UserInterface.showOkCancelAlert(getActivity(), "Info", "Your data plan has only " + dataPlanLeft + " MBs left. Set " + dataPlanLeft + " as limit?", (dialog, which) -> {
                        }, null);
                        return;
                    }
                }

                // A null or DISABLED state means no VPN is up. This branch builds the start
                // confirmation, and the else branch builds the stop confirmation.
                if (sharegApplication.getVpnOperationHelper().getState() == null || sharegApplication.getVpnOperationHelper().getState() == VpnStateService.State.DISABLED) {
                    TelephonyManager mTelephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    int networkType = mTelephonyManager.getNetworkType();
                    String networkName = getNetworkType(networkType);
                    // 2G is rejected only when Wi-Fi is not connected. mWifi must already be set
                    // before this point.
                    if (networkName.equalsIgnoreCase("2g") && !mWifi.isConnected()) {
                        if (root_layout != null)
                            UserInterface.showSnack("2G network not suppported.", false, root_layout, "", null);
                        return;
                    }

                    String titleText = "", timeText = "", rateText = "", chargetext = "";
                    // Without a session type, the confirmation opens with empty texts.
                    if (thisSession.getSessionType() != null) {
                        if (thisSession.getSessionType().equals("data")) {
                            titleText = getActivity().getResources().getString(R.string.confirmation);
                            timeText = getActivity().getResources().getString(R.string.max_data_limit) + " : " + thisSession.getMaxDataLimit() + " MB";
                            rateText = getActivity().getResources().getString(R.string.credit) + "/GB : " + getActivity().getResources().getString(R.string.free);
                            chargetext = getActivity().getResources().getString(R.string.service_charge_per_session) + " : " + getActivity().getResources().getString(R.string.free);
                        } else {
                            titleText = getActivity().getResources().getString(R.string.confirmation);
                            // getMaxDataLimit is shown as minutes for time-based sessions. The
                            // same field holds either MB or minutes, depending on the type.
                            timeText = getActivity().getResources().getString(R.string.max_time_limit) + " : " + thisSession.getMaxDataLimit() + " Min";
                            rateText = getActivity().getResources().getString(R.string.credit) + "/Hour : " + getActivity().getResources().getString(R.string.free);
                            chargetext = getActivity().getResources().getString(R.string.service_charge_per_session) + " : " + getActivity().getResources().getString(R.string.free);
                        }

                    }

                    AlertDialog.getInstance(titleText, timeText, rateText, chargetext,
                            false, view -> {
                                AlertDialog.dismissAllowingStateLoss();
                                // The VPN is prepared only after the user confirms. Dismissing the
                                // dialog another way starts nothing.
                                prepareVpnService();
                            })
                            .show(getChildFragmentManager(), null);


                } else {
                    String text = "";
                    String desText = "";
                    boolean isIconVisible = false;
                    if (thisSession.getSessionType().equals("data")) {
                        // Remaining amount = limit - usage. For example, 2048 - 512 = 1536 MB,
                        // which is shown as 1.5 Gbs. The time branch also divides by 1024 when it
                        // turns minutes into "Hours".
                        Double usedMbs = thisSession.getMaxDataLimit() - thisSession.getUsageTime();
                        desText = UserInterface.round(usedMbs, 3) + " Mbs";
                        if (usedMbs > 1024) {
                            desText = UserInterface.round((usedMbs / 1024), 3) + " Gbs";
                        }
                    } else {
                        Double usedMbs = thisSession.getMaxDataLimit() - thisSession.getUsageTime();
                        desText = UserInterface.round(usedMbs, 3) + " Mins";
                        if (usedMbs > 1024) {
                            desText = UserInterface.round((usedMbs / 1024), 3) + " Hours";
                        }
                    }
                    // Usage above 1, after rounding, gets a plain confirmation. Usage of 1 or less
                    // gets the courtesy alert about very little use. A launch offer replaces
                    // either one with the loss warning.
                    if (UserInterface.round(thisSession.getUsageTime(), 3) > 1) {
                        if (Constants.isChines) {
                            if (thisSession.isLaunchOfferAvailable()) {
                                text = "警告";
                                desText = "如果您取消，您将丢失剩余的 \n" + desText + "空间";
                                isIconVisible = true;
                            } else {
                                text = " 确认";
                                desText = "您确定要结束会话吗？";
                            }
                        } else {
                            if (thisSession.isLaunchOfferAvailable()) {
                                text = "Warning";
                                desText = "You will lose the remaining free \n" + desText + " if you cancel.";
                                isIconVisible = true;
                            } else {
                                text = "Confirmation";
                                desText = "Are you sure you want to \n end the session?";
                            }
                        }

                        AlertDialog.getInstance(text, desText, "", "", isIconVisible, view -> {
                            AlertDialog.dismissAllowingStateLoss();
                            // stopVPN runs before operate. isStopClicked is set only after both
                            // calls, so its observers see the stop as already issued.
                            sharegApplication.getVpnOperationHelper().stopVPN();
                            sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
                            isStopClicked = true;
                        }).show(getChildFragmentManager(), null);

                    } else {

                        if (Constants.isChines) {
                            if (thisSession.isLaunchOfferAvailable()) {
                                text = "警告";
                                desText = "如果您取消，您将丢失剩余的 \n" + desText + "空间";
                                isIconVisible = true;
                            } else {
                                text = "友情提示";
                                String costText = "";
                                if (thisSession.getSessionType().equals("data")) {
                                    costText = String.valueOf(minimun_cost);
                                } else {
                                    costText = String.valueOf(minimun_cost_time);
                                }
                                // costText is built but never passed to the dialog, so the minimum
                                // cost is not shown.
                                costText = "注意：本次消费最低费用为 " + costText;
                                desText = "您只消费了很少量的流量。" + "\n" + "确认要停止使用吗？";
                            }
                        } else {
                            if (thisSession.isLaunchOfferAvailable()) {
                                text = "Warning";
                                desText = "You will lose the remaining free \n" + desText + " if you cancel.";
                                isIconVisible = true;
                            } else {
                                text = "Courtesy Alert";
                                if (!thisSession.getSessionType().equals("data")) {
                                    desText = "You have consumed very little data.\nAre you sure you want to end the Session?";
                                } else {
                                    desText = "You have consumed very little data.\nAre you sure you want to end the Session?";
                                }
                            }
                        }

                        AlertDialog.getInstance(text, desText, "", "", isIconVisible, view -> {
                            AlertDialog.dismissAllowingStateLoss();
                            sharegApplication.getVpnOperationHelper().stopVPN();
                            sharegApplication.getVpnOperationHelper().operate(thisSession, getActivity());
                            isStopClicked = true;
                        }).show(getChildFragmentManager(), null);
                    }
                }
            }
        } else {
            if (root_layout != null)
                UserInterface.showSnack(getActivity().getResources().getString(R.string.no_network), true, root_layout, getActivity().getResources().getString(R.string.retry), view -> {
                    checkConnection();

                });
        }
    }

    /**
     * The limit is always stored. The offer id and unit price are copied only when an offer was
     * selected, so otherwise the earlier values stay in the session.
     */
    public void updateCostSession(int maxDataLimit) {
        thisSession.setMaxDataLimit(maxDataLimit);
        if (selectedOffer != null) {
            thisSession.setOfferId(selectedOffer.getId());
            thisSession.setCostPerMb(Double.valueOf(selectedOffer.getUnitPrice()));
        }
    }

    @Override
    public void onDestroy() {
        // Persist the current session and target network so they can be restored later
        try {
            Gson gson = new Gson();
            String sessionJson = gson.toJson(thisSession);
            // needConnectWifi may be null here, for example after a VPN start. Gson then writes it
            // as null.
            String networkJson = gson.toJson(needConnectWifi);
            UserInterface.setLocalDataValue(getActivity(), "session_data", sessionJson);
            UserInterface.setLocalDataValue(getActivity(), "network_data", networkJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mFusedLocationClient != null) {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progress != null) {
            progress.dismiss();
        }
        if (sharegApplication != null) {
            // The selected promo is cleared on the shared application object, so it does not carry
            // over to the next fragment.
            sharegApplication.setSelectedPromo(null);
        }
        super.onDestroy();
    }

    private void remainingCreditsUpdateDefaultColor() {
    }

    private void remainingCreditsUpdateColor(double percentage) {
    }

    //**********************        Location          ***********************************

    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(locationSettingsResult -> {
            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.i("HOMElocation", "All location settings are satisfied.");
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.i("HOMElocation", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                    try {
                        // Request code 52 comes back through the static activity's
                        // onActivityResult. The static activity must be set before this runs.
                        status.startResolutionForResult(activity, 52);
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
     * Reads two feature flags for the current user and stores them in application statics once the
     * SDK reports it is ready.
     */
    public void splitTestUser() {
        try {
            SplitClientConfig config = SplitClientConfig.builder()
                    .build();

            String userName = ShareGApplication.getUserName();
            SplitFactory factory = SplitFactoryBuilder.build("YOUR_SPLIT_SDK_KEY", new Key(userName, null), config, getActivity());

            SplitClient client = factory.client();

            client.on(SplitEvent.SDK_READY, new SplitEventTask() {
                @Override
                public void onPostExecution(SplitClient client) {
                    // A flag missing from the results leaves the earlier static value unchanged.
                    Map<String, SplitResult> results = client.getTreatmentsWithConfig(Lists.newArrayList("post_paid_view", "hide_lifetime_purchase"), null);
                    if (results.containsKey("post_paid_view")) {
                        if (results.get("post_paid_view").treatment().equals("on")) {
                            ShareGApplication.setIsPostpaid(true);
                        } else {
                            ShareGApplication.setIsPostpaid(false);
                        }

                    }
                    if (results.containsKey("hide_lifetime_purchase")) {
                        // "hide_lifetime_purchase" is inverted: "on" turns lifetime purchase off.
                        if (results.get("hide_lifetime_purchase").treatment().equals("on")) {
                            ShareGApplication.setIsLifeTimePurchase(false);
                        } else {
                            ShareGApplication.setIsLifeTimePurchase(true);
                        }

                    }
                }

                @Override
                public void onPostExecutionView(SplitClient client) {
                    Log.i("TAG", "Do some UI work");
                    try {
                        if (ShareGApplication.getPostPaidViewListener() != null) {
                            ShareGApplication.getPostPaidViewListener().onUIUpdate(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each level of the location library's logger straight to android.util.Log with the
     * same tag.
     */
    private class LocationLogger implements ILSLogger {
        @Override
        public void v(String TAG, String msg) {
            Log.v(TAG, msg);
        }

        @Override
        public void d(String TAG, String msg) {
            Log.d(TAG, msg);
        }

        @Override
        public void i(String TAG, String msg) {
            Log.i(TAG, msg);
        }

        @Override
        public void e(String TAG, String msg) {
            Log.e(TAG, msg);
        }
    }


    /**
     * Maps a TelephonyManager phone type to a label; SIP and any other value give "UNKNOWN".
     */
    public String getPhoneType(int phoneTypeInt) {
        switch (phoneTypeInt) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_NONE:
                return "NONE";
        }

        return "UNKNOWN";
    }

    /**
     * Handles the activation outcome carried in the "result" extra. A missing extra reads as 0,
     * which matches neither case, so nothing happens.
     */
    private class ActivationResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int result = intent.getIntExtra("result", 0);
                // 1 reports a successful activation, -1 a failed one
                switch (result) {
                    case 1:
                        UserInterface.setIpassActivatedCreds(getActivity());
                        // true means a first configuration from the landing screen, false a
                        // reconfiguration from the password reset screen; the two differ only in
                        // the reported description and screen name.
                        if (isActivating) {
                            try
                            {

                                Properties properties = new Properties();
                                Properties buildproperties = new Properties();
                                buildproperties.put("Build Type", "production");
                                buildproperties.put("Version", ShareGApplication.getVersion());
                                buildproperties.put("User_key", ShareGApplication.getUniqueID());
                                properties.put("Event Properties", buildproperties);
                                properties.put("Event Description", "Finish Configuration");
                                properties.put("Screen Name", "Home Landing Screen");
                                // Analytics failures are caught on their own so they cannot stop
                                // the permission check and progress hiding that follow.
                                UserInterface.addSegmentSceenProperties("iPass Activation Success", properties);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            
                            try
                            {
// Runs only for a first activation, and in its own try so a failure here still lets the permission
// check run.
splitTestUser();

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        } else {
                            try
                            {

                                Properties properties = new Properties();
                                Properties buildproperties = new Properties();
                                buildproperties.put("Build Type", "production");
                                buildproperties.put("Version", ShareGApplication.getVersion());
                                buildproperties.put("User_key", ShareGApplication.getUniqueID());
                                properties.put("Event Properties", buildproperties);
                                properties.put("Event Description", "Finish Reconfiguration");
                                properties.put("Screen Name", "Reset Password");
                                UserInterface.addSegmentSceenProperties("iPass Activation Success", properties);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }

                        // The location alert stays shown while either permissions are missing or
                        // location is off; only when both are satisfied is it hidden and the alert
                        // check resumed.
                        try {
                            if (!hasPermissions(getActivity(), PERMISSIONS)) {
                                showAlertLocation();
                            } else {
                                if (!isLocationEnabled(getActivity())) {
                                    showAlertLocation();
                                } else {
                                    hideAlertLocation();
                                    isCheckingAlert(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Outside the try so the progress indicator is hidden even if the
                        // permission check throws.
                        hideProgress(getActivity());

                        break;
                    case -1:
                        try {
                            String errorString;
                            // A missing "error" extra reads as 0 and is passed on like any other
                            // code.
                            int error = intent.getIntExtra("error", 0);
                            errorString = UserInterface.getActivationMessage(error);
                            // An unmapped code gives an empty message, which falls back to the
                            // generic not-configured text so the user and the analytics event
                            // never get a blank reason.
                            if (errorString.isEmpty()) {
                                errorString = getString(R.string.app_not_configured);
                            }
                            // The user-facing steps come before analytics, so a reporting failure
                            // cannot keep the dialog from showing.
                            errorMsgFromHotspot(errorString);
                            hideProgress(getActivity());
                            isCheckingAlert(true);
                            showActivationFailedDialog();
                            if (isActivating) {
                                try
                                {

                                    Properties properties = new Properties();
                                    Properties buildproperties = new Properties();
                                    buildproperties.put("Build Type", "production");
                                    buildproperties.put("Version", ShareGApplication.getVersion());
                                    buildproperties.put("User_key", ShareGApplication.getUniqueID());
                                    // The same message shown to the user is sent as the failure
                                    // reason.
                                    buildproperties.put("Failed_message",errorString);
                                    properties.put("Event Properties", buildproperties);
                                    properties.put("Event Description", "Failed Configuration");
                                    properties.put("Screen Name", "Home Landing Screen");
                                    UserInterface.addSegmentSceenProperties("iPass Activation Failed", properties);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                try
                                {
                                    splitTestUser();

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            } else {
                                try
                                {

                                    Properties properties = new Properties();
                                    Properties buildproperties = new Properties();
                                    buildproperties.put("Build Type", "production");
                                    buildproperties.put("Version", ShareGApplication.getVersion());
                                    buildproperties.put("User_key", ShareGApplication.getUniqueID());
                                    buildproperties.put("Failed_message",errorString);
                                    properties.put("Event Properties", buildproperties);
                                    properties.put("Event Description", "Failed Reconfiguration");
                                    properties.put("Screen Name", "Reset Password");
                                    UserInterface.addSegmentSceenProperties("iPass Activation Failed", properties);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Hides progress again here because an exception before the earlier
                            // call would otherwise leave it showing.
                            hideProgress(getActivity());

                        }
                        break;
                }

            }
        }
    }
}
