package co.quadano.sdk.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.HotspotAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.UsedSubscription;
import co.quadano.sdk.ui.fragments.BuyCreditsTabFragment;
import co.quadano.sdk.ui.fragments.PaymentOptions;
import co.quadano.sdk.ui.fragments.Splash;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.SocketNotificationService;
import co.quadano.sdk.utils.UserInterface;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.google.gson.Gson;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

public class HomeVpn extends Fragment {
    ISMCConnectionManager smcConnMgr;

    public HotspotAdapter hotspotAdapter;
    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();

    public static Activity activity;
    public static ShareGApplication sharegApplication;
    TextView remainingCredits;
    TextView remainingCreditsLabel;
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

        NetworkTask networkTask = new NetworkTask(getActivity(), false, 1);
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

}
