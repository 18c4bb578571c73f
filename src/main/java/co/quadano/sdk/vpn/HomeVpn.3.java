package co.quadano.sdk.vpn;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.RattingHotspotAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.StopResponse;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.ui.fragments.RatingFragment;
import co.quadano.sdk.ui.fragments.Splash;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.LogsUtil;
import co.quadano.sdk.utils.UserInterface;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeVpn extends Fragment {

    View view;


    private LinearLayout no_hotspot_bottom_sheet;

    private LinearLayout layoutBottomSheet;

    int retryCount = 0;

    public static ShareGApplication sharegApplication;

    Dialog progressDialog;


    LinearLayout session_rating_bottom_sheet;

    public static WifiObj needConnectWifi;

    String sessionNameId;

    Dialog locationEnableDialog;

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

    TextView wifi_ssid;
    TextView data_usage;
    TextView time_usage;
    TextView credits_usage;
    TextView ratting_text;

    String[] ratingDescriptionList;


    RatingBar wifi_session_ratting;
    TextView fast, quiet, noisy, reliable, slow;
    Button done_btn;
    HashMap<String, Boolean> feedBack;

    LinearLayout single_ratting, multiple_ratting;

    RecyclerView ratting_list_view;

    LinearLayout session_ratting_tot_credits;


    BottomSheetBehavior sheetBehaviorRating;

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

    public Dialog locationAlertDialog;
    TextView countTextView;
    TextView remainingCredits, remainingCreditsLabel;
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


    TextView allow_location_permission;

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


    public LinearLayout connected_banner;
    public TextView connected_msg;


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
        double dataUsage = ((double) response.getTotalDataConsumed()) / (1024 * 1024);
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
        NetworkTask wifiSharingRequest = new NetworkTask(getActivity(), body, false, 2);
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


    ISMCConnectionManager smcConnMgr;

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
        LinearLayout linearLayout = UI.Singleton.mInstance.linearLayout;
        if (linearLayout != null) {
            // These lookups assume nav child 0 holds the credits header and child 4 holds the
            // count header; fewer than five children causes a crash.
            countTextView = linearLayout.getChildAt(4).findViewById(R.id.textNavigationHeader);
            remainingCredits = linearLayout.getChildAt(0).findViewById(R.id.textNavigationHeader);
            remainingCreditsLabel = linearLayout.getChildAt(0).findViewById(R.id.textNavigation);
        }
    }


}
