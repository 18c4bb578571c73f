package co.quadano.sdk.vpn;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.HotspotAdapter;
import co.quadano.sdk.core.ActivationManager;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.HistoryResponse;
import co.quadano.sdk.pojo.StopResponse;
import co.quadano.sdk.ui.components.HistoryStartAgainListener;
import co.quadano.sdk.ui.fragments.AlertDialog;
import co.quadano.sdk.ui.fragments.BillDialog;
import co.quadano.sdk.ui.fragments.BuyCreditsTabFragment;
import co.quadano.sdk.ui.fragments.RepairVPN;
import co.quadano.sdk.ui.fragments.Splash;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.ui.fragments.WifiConnectToIpass;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.MyViewpager;
import co.quadano.sdk.utils.NetworkStateReceiver;
import co.quadano.sdk.utils.OnNetworkStateChange;
import co.quadano.sdk.utils.OnShareGNotificationRecieved;
import co.quadano.sdk.utils.UserInterface;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.segment.analytics.Properties;
import java.util.List;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

public class HomeVpn extends Fragment {

    public static ShareGApplication sharegApplication;

    ISMCConnectionManager smcConnMgr;
    ConnectivityManager connManager;
    NetworkInfo mWifi;

    public static class WifiAPReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is compared by value. Only a live HomeVpn rechecks permissions,
            // and the argument false is passed.
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction()) && homeVpn != null) {
                homeVpn.isCheckAllPermission(false);
            }
        }
    }

    public static class BootReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {
            // Location provider changes notify the permission listener first, then let the visible
            // home screen recheck. Errors are logged so the broadcast never crashes the app.
            try {
                if (ShareGApplication.getLocationPermissionListener() != null)
                    ShareGApplication.getLocationPermissionListener().onPermissionChanged();
                if (homeVpn != null)
                    homeVpn.isAllowAllPermission();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    View view;
    public MyViewpager mPager;
    public Toast cheatSheet;
    public SharedPreferences prefs;
    TextView countTextView, remainingCredits, remainingCreditsLabel;
    boolean isCountStarted;
    private BootReceiver bootReceiver;
    private WifiAPReceiver wifiAPReceiver;
    private ActivationResultReceiver mReceiver;
    public NetworkStateReceiver connectionReciever;
    public HotspotAdapter hotspotAdapter;

    public double minimun_cost;
    public double minimun_cost_time;
    Dialog fbPostDialog;
    Dialog activationFailed;
    Dialog featureDialog;
    Dialog locationEnableDialog;
    Dialog vpnInstallDialog;
    LinearLayout session_rating_bottom_sheet;
    BottomSheetBehavior sheetBehaviorRating;
    private WifiConnectToIpass bottomSheetDialog;
    public OnShareGStateChanged onShareGStateChanged;

    private void onCountingUpdate() {
        try {
            // The navigation header children are addressed by position. Index 0 holds the credits,
            // indices 1 and 3 are hidden while connected, and index 4 shows the running count.
            // Reordering the header layout breaks this.
            LinearLayout linearLayout = UI.Singleton.mInstance.linearLayout;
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
                    LinearLayout linearLayout = UI.Singleton.mInstance.linearLayout;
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

    private OnShareGNotificationRecieved onShareGNotificationRecieved;

    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();
    int timePosition;

    private HistoryStartAgainListener historyStartAgainListener;

    private OnNetworkStateChange onNetworkStateChange;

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
                AlertDialog.dismiss();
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

    Boolean isActivating;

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

    private Dialog progress;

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

    Dialog solleVelUpdateDialog;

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
            NetworkTask getSession = new NetworkTask(getActivity(), false, 1);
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

}
