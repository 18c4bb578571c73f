package co.quadano.sdk.vpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.InAppPurchasePackItems;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.ui.fragments.BuyCreditsTabFragment;
import co.quadano.sdk.ui.fragments.InAppPurchaseFragment;
import co.quadano.sdk.ui.fragments.UI;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * The time-based page of the VPN home (HomeSliderAdapter): the map of hotspots with the
 * my-location and refresh controls, and the steps that start a session on a chosen hotspot. The
 * home reaches the shown page through the static timeBasedFragment.
 */
public class TimeBasedFragment extends Fragment {
    /**
     * Both setup screens use this one request code; askedVpn tells which of them returned.
     */
    private static final int REQUEST_SETUP = 41;

    public static TimeBasedFragment timeBasedFragment;
    public GoogleMap map;
    public View current_location, hotspot_refresh;
    private View mapControls;
    private String pendingId;
    private WifiObj pendingWifi;
    /**
     * True while the VPN consent screen is the one awaited; an OK from it moves the flow on to
     * notifications.
     */
    private boolean askedVpn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_based_fragment, container, false);
        timeBasedFragment = this;
        mapControls = view.findViewById(R.id.map_controls);
        current_location = view.findViewById(R.id.current_location);
        hotspot_refresh = view.findViewById(R.id.hotspot_refresh);
        current_location.setOnClickListener(v -> {
            if (map != null && HomeVpn.location != null) {
                // Zoom 18 shows single streets around the last known location.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(HomeVpn.location.getLatitude(), HomeVpn.location.getLongitude()), 18f));
            }
        });
        hotspot_refresh.setOnClickListener(v -> {
            if (HomeVpn.homeVpn != null) {
                HomeVpn.homeVpn.refreshList(0);
            }
        });
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.time_based_map, mapFragment).commit();
        // map stays null until the map is ready; the location button checks for that.
        mapFragment.getMapAsync(googleMap -> map = googleMap);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared only when it still points here, so an older page being torn down does not unset
        // a newer one.
        if (timeBasedFragment == this) {
            timeBasedFragment = null;
        }
        super.onDestroyView();
    }

    /**
     * Keeps the map controls above the home's hotspot sheet: half the page up when the sheet is
     * expanded, a quarter when collapsed over an in-range hotspot, at the bottom otherwise.
     */
    public void setAlignment(boolean isExpanded, boolean isRangeAvailable) {
        if (mapControls == null || getView() == null) {
            return;
        }
        int height = getView().getHeight();
        // A 1600 px page moves the controls 800 px up when the sheet is expanded, or 400 px when
        // it is collapsed over an in-range hotspot.
        mapControls.setTranslationY(isExpanded ? -height / 2f : isRangeAvailable ? -height / 4f : 0f);
    }

    /**
     * Starts the session on hotspot [id]: it becomes the session's network and the home's join
     * sheet connects to it.
     */
    public void startSessionDirect(String id, WifiObj obj) {
        // Cleared first, so a later setup result finds no pending hotspot and cannot start this
        // session a second time.
        pendingWifi = null;
        HomeVpn.needConnectWifi = obj;
        // HomeVpn.thisSession must already exist, or this throws before the sheet opens.
        HomeVpn.thisSession.setWifiId(id);
        if (HomeVpn.homeVpn != null) {
            HomeVpn.homeVpn.showWifiAlert();
        }
    }

    /**
     * An in-flight hotspot needs notifications only: asks for them, then starts the session.
     */
    public void showNotificationEnable(String id, WifiObj obj) {
        askSetup(id, obj, "Allow notifications to start a session on this hotspot.");
    }

    /**
     * Asks for the VPN connection and notifications, then starts the session.
     */
    public void showVpnAndNotificationInstall(String id, WifiObj obj) {
        askSetup(id, obj, "Allow the VPN connection and notifications to start a session on this hotspot.");
    }

    private void askSetup(String id, WifiObj obj, String message) {
        // Kept until the setup screens return and the session can start.
        pendingId = id;
        pendingWifi = obj;
        new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton("Allow", (dialog, which) -> nextSetupStep())
                .setNegativeButton("Cancel", null)
                .show();
    }

    private boolean vpnReady() {
        // An in-flight hotspot needs no VPN consent; otherwise prepare returns null once consent
        // has been given. pendingWifi must be set.
        return Boolean.TRUE.equals(pendingWifi.getInflight()) || VpnService.prepare(getActivity()) == null;
    }

    private boolean notificationsReady() {
        return NotificationManagerCompat.from(requireContext()).areNotificationsEnabled();
    }

    private void nextSetupStep() {
        if (!vpnReady()) {
            askedVpn = true;
            // prepare is called again to get the consent intent.
            startActivityForResult(VpnService.prepare(getActivity()), REQUEST_SETUP);
        } else if (!notificationsReady()) {
            askedVpn = false;
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The package extra is only read from Android O on; earlier versions open the screen
            // without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
            }
            startActivityForResult(intent, REQUEST_SETUP);
        } else {
            startSessionDirect(pendingId, pendingWifi);
        }
    }

    /**
     * After the VPN consent the notifications come next; after the notification settings the
     * session starts only once both are in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, as are results that arrive once the session has
        // started.
        if (requestCode != REQUEST_SETUP || pendingWifi == null) {
            return;
        }
        // Readiness is checked again rather than taken from resultCode, because leaving the
        // settings screen does not report what changed.
        if (vpnReady() && notificationsReady()) {
            startSessionDirect(pendingId, pendingWifi);
        } else if (askedVpn && resultCode == Activity.RESULT_OK) {
            nextSetupStep();
        }
    }

    /**
     * Buys the plan the home banner offers, by card.
     */
    public void purchaseFromBanner(InAppPurchasePackItems pack) {
        InAppPurchaseFragment.payByCard(this, pack);
    }

    /**
     * Without VPN use the user is sent to the buy page, on tab [tab].
     */
    public void inVPNPurchaseItems(int tab) {
        // Any failure while reaching the shared pagers is logged and the switch is dropped.
        try {
            UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
            // The tab is moved only when the buy pager and its adapter exist and tab is below its
            // page count.
            if (BuyCreditsTabFragment.viewPager != null && BuyCreditsTabFragment.viewPager.getAdapter() != null
                    && tab < BuyCreditsTabFragment.viewPager.getAdapter().getCount()) {
                BuyCreditsTabFragment.viewPager.setCurrentItem(tab);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
