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

public class HomeVpn extends Fragment {
    /**
     * Static, so its value outlives any single fragment instance and is visible to other classes
     * without a HomeVpn reference.
     */
    public static WifiObj needConnectWifi;
    public static String dynamic_screen_changed = null;
    public static ShareGApplication sharegApplication;
    public static boolean isStopClicked;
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
    public int dataPlanLeft;
    int dataPosition;
    public String first;
    /**
     * Null until assigned. Unboxing it in a condition before then throws NullPointerException.
     */
    Boolean isBannerViewed;
    public ArrayList<WifiObj> wifiConnectableList;
    public ArrayList<WifiObj> wifiNonConnectableList;
    public boolean enableSessionVpnDataBased;
    public OnShareGStateChanged onShareGStateChanged;
    ISMCConnectionManager smcConnMgr;
    /**
     * Null until assigned. Compare it with Boolean.TRUE.equals rather than unboxing it directly.
     */
    public Boolean searchHotspot;
    HotspotDirectionListener hotspotDirectionListener;
    public FBFeedDisplayListener fbFeedDisplayListener;
    public NetworkStateReceiver connectionReciever;
    int retryCount;
    /**
     * Boxed Boolean with no initialiser, so it starts as null. Unboxing it before it is assigned
     * throws NullPointerException. The same applies to isBannerViewed, searchHotspot,
     * isVPNInstalledUpdated and isNotificationUpdated.
     */
    Boolean isActivating;
    int fetchingCount;
    public int offercount;
    public ArrayList<String> gogoInFlightList;
    String sessionSSID;
    String sessionNameId;
    View view;
    Dialog activationFailed;
    Dialog featureDialog;
    Dialog vpnInstallDialog;
    Dialog locationEnableDialog;
    Dialog fbPostDialog;
    Dialog solleVelUpdateDialog;
    public SharedPreferences prefs;
    public int PERMISSION_ALL;
    public String[] PERMISSIONS;
    int timePosition;
    boolean isLocationZoom;
    public double minimun_cost_time, minimun_cost;

    public String[] LOCATION_PERMISSIONS;
    boolean isRangeAvailable;
    public Dialog locationAlertDialog;
    public View root_layout;
    ArrayList<String> availableWifi;
    IPassConnectListener iPassConnectListener;
    private OnShareGNotificationRecieved onShareGNotificationRecieved;
    private OnNetworkStateChange onNetworkStateChange;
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
    boolean isDisConnected;
    boolean isCountStarted;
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
    Boolean isVPNInstalledUpdated, isNotificationUpdated;

    LinearLayout single_ratting, multiple_ratting;
    RecyclerView ratting_list_view;
    String[] ratingDescriptionList;

    ImageView iv_back, iv_offers, iv_search;
    ImageView iv_location_close, iv_vpn_icon, iv_connected_usage_type, location_img, notification_img, banner_hide, vpn_img, vpn_intro_img;
    LinearLayout banner_views, banner_hide_view, vpn_install_lay;

    HomeSliderAdapter mPagerAdapter;
    private Offer selectedOffer;
    private WifiConnectToIpass bottomSheetDialog;
    private FacebookCallback<Sharer.Result> callback;
    private ActivationResultReceiver mReceiver;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    public LocationCallback mLocationCallback;
    private HistoryStartAgainListener historyStartAgainListener;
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


}
