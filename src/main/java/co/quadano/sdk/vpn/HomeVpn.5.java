package co.quadano.sdk.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.HomeSliderAdapter;
import co.quadano.sdk.adapters.HotspotAdapter;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.ui.fragments.BuyCreditsTabFragment;
import co.quadano.sdk.ui.fragments.Permission;
import co.quadano.sdk.ui.fragments.RepairVPN;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.utils.AlarmReceiver;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.HotspotDirectionListener;
import co.quadano.sdk.utils.IPassConnectListener;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.LockableBottomSheetBehavior;
import co.quadano.sdk.utils.MyViewpager;
import co.quadano.sdk.utils.UserInterface;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import java.util.ArrayList;
import org.strongswan.android.logic.VpnStateService;

/**
 * Home screen of the VPN flow. Onto static fields it publishes itself, its host activity and the
 * session state. Other code reaches them through those fields, so each new onCreateView replaces
 * what the previous instance put there.
 */
public class HomeVpn extends Fragment {
    public static HomeVpn homeVpn;
    public static ImageView hotspot_add;
    public static TextView hotspot_badge;
    public static WifiObj needConnectWifi;
    /**
     * Replaced in onCreateView by whatever Gson parses from stored "session_data". If that parse
     * gives null, a fresh SessionVpnDataBased is put back, so later code can dereference it.
     */
    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();
    public static ShareGApplication sharegApplication;
    public static Activity activity;
    public HotspotAdapter hotspotAdapter;
    public SharedPreferences prefs;
    public View root_layout;
    BottomSheetBehavior sheetBehaviorRating;
    public LinearLayout hotspot_alert_banner;
    public TextView hotspot_alert_msg;
    View view;
    public LinearLayout connected_banner;
    public LinearLayout expand_display;
    public LinearLayout vpn_expand_display;
    public ProgressBar progressStatus;
    public MyViewpager mPager;
    Button stop_session;
    HomeSliderAdapter mPagerAdapter;
    TextView vpn_link;
    TextView vpn_intro_link;
    public TextView max_data_limit;
    LinearLayout vpn_lay;
    LinearLayout layoutBottomSheetsession, vpnLayoutBottomSheetsession;
    BottomSheetBehavior sheetBehaviorsession, vpnSheetBehaviorsession;
    BottomSheetBehavior vpnIntroSheetBehaviorsession;
    LinearLayout banner_views;
    RelativeLayout baner_all_views;
    LinearLayout banner_hide_view;
    ImageView banner_hide;
    LinearLayout session_rating_bottom_sheet;
    public LinearLayout vpn_intro_bottom;
    LinearLayout session_bottom_close, vpn_session_bottom_close, session_credits_used_lay, vpn_session_credits_used_lay;
    RelativeLayout in_flight_lay;
    TextView inflight_connected_msg;
    ImageView iv_back, iv_search, iv_vpn_icon, iv_offers;
    TextView ssid_name;
    ImageView iv_connected_usage_type;
    TextView usage_text, vpn_usage_text;
    ProgressBar circularProgressbar;
    TextView usage_limit, vpn_usage_limit;
    TextView usage_time, tv, vpn_text;
    TextView used_credits, vpn_used_credits, total_credits, vpn_total_credits;
    public TextView connected_avg_speed, vpn_connected_avg_speed;
    public TextView connected_msg;
    public TextView session_network_data, vpn_network_data, session_network_credits, vpn_network_credits;
    public ArrayList<String> gogoInFlightList;
    public Button button_cancel;
    int dataPosition;
    int timePosition;
    public String first;
    public int sessionCount;
    RelativeLayout offer_banner,refer_friends_banner,email_update_banner,notification_alert_banner,location_alert_banner;
    TextView offer_message,offer_button,offer_link,refer_friend_msg,refer_friend,email_update_msg,email_update,allow_notification,allow_location_permission;
    private RecyclerView hotspotList;
    private TextView premium_text;
    private ImageView signal_level;
    private LinearLayout speed_lay;
    private TextView download_speed, upload_speed;
    private LinearLayout ratting_lay;
    private RatingBar wifi_ratting;
    private TextView wifi_ratting_value;
    private TextView wifi_connected_count;
    private TextView usage_type;
    private LinearLayout vpn_no_credits_bottom_sheet;
    private LinearLayout vpn_no_credits_bottom_close;
    private Button no_credits_btn;
    private LinearLayout hotspot_close;
    private TextView hotspotCount;
    private LinearLayout layoutBottomSheet;
    private BottomSheetBehavior sheetBehavior;
    private LinearLayout shieldLayout;
    private View hotspotHeaderDivider;
    private LinearLayout no_hotspot_bottom_sheet;
    private Button no_hotspot_btn;
    private BottomSheetBehavior noHotspotsSheetBehavior;
    private BottomSheetBehavior noCreditsSheetBehavior;
    private ActivationResultReceiver mReceiver;

    ISMCConnectionManager smcConnMgr;

    boolean isRangeAvailable;
    IPassConnectListener iPassConnectListener;
    HotspotDirectionListener hotspotDirectionListener;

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
}
