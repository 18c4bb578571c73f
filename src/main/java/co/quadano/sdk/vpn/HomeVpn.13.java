package co.quadano.sdk.vpn;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.HotspotHistoryData;
import co.quadano.sdk.pojo.Offer;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.ui.fragments.WifiConnectToIpass;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.UserInterface;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCMobileNetwork;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HomeVpn extends Fragment {

    ISMCConnectionManager smcConnMgr;
    public double minimun_cost;
    public double minimun_cost_time;
    public TextView connected_avg_speed, max_data_limit, session_network_credits, session_network_data, vpn_network_credits, vpn_network_data, vpn_connected_avg_speed;
    private WifiConnectToIpass bottomSheetDialog;
    private Offer selectedOffer;
    public static WifiObj needConnectWifi;
    TextView tv, used_credits, vpn_used_credits, remainingCredits, countTextView, remainingCreditsLabel, ssid_name, usage_limit, usage_text, vpn_usage_text, total_credits, vpn_total_credits;
    LinearLayout session_credits_used_lay, vpn_session_credits_used_lay;
    private TextView premium_text;

    ProgressBar circularProgressbar;
    public static SessionVpnDataBased thisSession = new SessionVpnDataBased();
    CountDownTimer cTimer = null, rTimer = null;
    boolean isCountStarted;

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
        minimun_cost = (double) UserInterface.round(thisSession.getCostPerMb() * 200 / 1024 + 0.49, 2);
        // Minimum charge for 10 minutes at the per-minute price, with the same 0.49 added.
        // Example: costPerMin 0.6 gives 0.1 + 0.49 = 0.59.
        minimun_cost_time = (double) UserInterface.round(thisSession.getCostPerMin() * 10 / 60 + .49, 2);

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

        minimun_cost = (double) UserInterface.round(thisSession.getCostPerMb() * 200 / 1024 + 0.49, 2);
        minimun_cost_time = (double) UserInterface.round(thisSession.getCostPerMin() * 10 / 60 + .49, 2);

        Double maxDataLimit = thisSession.getMaxDataLimit();

        if (maxDataLimit < 1024) {
            max_data_limit.setText(maxDataLimit.intValue() + "");
        } else {
            max_data_limit.setText(UserInterface.round(maxDataLimit / 1024, 1) + "");
        }


    }
}
