package co.quadano.sdk.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.Offer;
import co.quadano.sdk.ui.fragments.AlertDialog;
import co.quadano.sdk.ui.fragments.BuyCredit;
import co.quadano.sdk.ui.fragments.Registration;
import co.quadano.sdk.utils.ConnectionUtils;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.UserInterface;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCMobileNetwork;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import org.strongswan.android.logic.VpnStateService;

import java.lang.reflect.Method;

public class HomeVpn extends Fragment {

    public static boolean isStopClicked = false;

    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();
    public double minimun_cost_time;
    public SharedPreferences prefs;
    public String[] LOCATION_PERMISSIONS;
    public View root_layout;
    public static ShareGApplication sharegApplication;
    private Offer selectedOffer;
    NetworkInfo mWifi;
    ISMCConnectionManager smcConnMgr;

    RelativeLayout location_alert_banner,offer_banner,notification_alert_banner,
            email_update_banner,refer_friends_banner, baner_all_views;
    LinearLayout banner_hide_view;
    Boolean isBannerViewed;
    LinearLayout banner_views ;
    public LinearLayout hotspot_alert_banner;
    public TextView hotspot_alert_msg;
    public TextView max_data_limit;
    ImageView banner_hide;
    View view;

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
                                                AlertDialog.dismiss();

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
                                            AlertDialog.dismiss();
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
                                                AlertDialog.dismiss();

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
                AlertDialog.dismiss();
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

                                                        AlertDialog.dismiss();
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
                                                AlertDialog.dismiss();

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

                                                        AlertDialog.dismiss();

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

}
