/*
 * Shows the user's LTE data plan usage as a list. It loads the list with a GET request, reloads it
 * on pull-to-refresh, and lets each row either re-send the plan's QR code email or open the
 * support screen. onCreateView wires the views and starts the first load. lteUsageData swaps a
 * shimmer placeholder for either the list or a no-data panel, and resendEmail posts an ICCID and
 * reports the result in a dialog or a toast. Both requests retry failures that are not 401 or 402,
 * counting attempts through recursive calls, while a 401 or 402 replaces the main container with
 * the splash screen.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.LTEUsageDataAdapter;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.LTEDUsageObj;
import co.quadano.sdk.pojo.LTEUsageData;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.LTEUsageOptionListener;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab page for usage details; the adapter reports row actions back to it through
 * lteUsageOptionListener.
 */
public class LTEUsageDetailsFragment extends Fragment {

    private Button get_lte;
    private RecyclerView recyclerView;
    private LTEUsageDataAdapter lteUsageDataAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Static handle to whichever instance last built its view, reassigned on every onCreateView.
     */
    public static LTEUsageDetailsFragment lteUsageDetailsFragment;
    private ShimmerFrameLayout mShimmerViewContainer;
    private LinearLayout noDataLay;

    private TextView no_data_msg;
    private TextView last_refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.lte_usage_details,
                container, false);

        lteUsageDetailsFragment = this;
        get_lte = view.findViewById(R.id.get_lte);
        recyclerView = view.findViewById(R.id.recycler_view);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        noDataLay = view.findViewById(R.id.no_data_lay);

        no_data_msg = view.findViewById(R.id.no_data_msg);

        last_refresh = view.findViewById(R.id.last_refresh);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Shows the spinner, then restarts the load with the attempt counter reset
                        // to 1.
                        mSwipeRefreshLayout.setRefreshing(true);
                        lteUsageData(1);

                    }
                }
        );

        //initialising swipe refresh colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        recyclerView.setHasFixedSize(true);

        get_lte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The outer properties carry the description and screen name, and the
                    // per-event details nest inside them under "Event Properties".
                    Properties properties = new Properties();

                    Properties eventProperties = new Properties();
                    eventProperties.put("Build Type", "production");
                    eventProperties.put("Version", ShareGApplication.getVersion());
                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                    eventProperties.put("tab", "Usage details");

                    properties.put("Event Properties", eventProperties);
                    properties.put("Event Description", "Get LTE Data plan clicked");
                    properties.put("Screen Name", "eSim LTE");


                    UserInterface.addSegmentSceenProperties("Get LTE Data plan clicked", properties);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Switches the parent tab pager to its first page.
                LTETabFragment.viewPager.setCurrentItem(0);
            }
        });

        // The first load runs as soon as the views are bound, so every field it touches is already
        // set.
        lteUsageData(1);

        return view;
    }

    /**
     * Row callback from the adapter: isResend true re-sends the QR email for that ICCID, otherwise
     * the support screen opens.
     */
    private LTEUsageOptionListener lteUsageOptionListener = new LTEUsageOptionListener() {
        @Override
        public void viewEvents(boolean isResend, String iccid) {

            if (isResend){
                resendEmail(1, iccid);
            }
            else {
                // Adds the support screen over the main container with back-stack name "Email", so
                // Back returns here; commitAllowingStateLoss avoids an exception if the activity
                // state is already saved.
                FragmentTransaction childFragTrans = ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction();

                childFragTrans.add(R.id.shareg_main_container,  Support.getHome()).addToBackStack("Email").commitAllowingStateLoss();
            }
        }


    };

    /**
     * Posts the ICCID to the QR-code send endpoint; number is the attempt count, starting at 1.
     */
    public void resendEmail(int number, String iccid) {

        JSONObject status_json = new JSONObject();
        try {

            status_json.put("iccid", iccid);
        } catch (JSONException e) {

            // A JSON error here is only logged, and the request is still sent with whatever the
            // object holds.
            e.printStackTrace();
        }
        final MediaType JSON = MediaType
                .parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, status_json.toString());
        NetworkTask networkTask = new NetworkTask(getActivity(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener(new NetworkTask.CallbackListener() {
            @Override
            public void onResponse(String data, ServerError error) {
                if (data != null && error == null) {
                    try {
                        JSONObject responseObj = new JSONObject(data);
                        // A "status" of true means the email went out and the server's message
                        // goes into a dialog; false shows the same field as a failure toast.
                        if (responseObj.getBoolean("status")) {

                            showEmailSentDialog(responseObj.getString("message"));

                        } else {

                            UserInterface.showFailedToast(getContext(), responseObj.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A 401 or 402 response sends the user back to the splash screen instead of
                    // retrying.
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {

                        if (getActivity() != null) {
                            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction()
                                    .replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                        }

                    } else {

                        // Retries only while number is at most 1: a first attempt that fails calls
                        // again with 2, and a failed second attempt stops, so the user sees
                        // nothing.
                        if (number <= 1) {

                            resendEmail(number + 1, iccid);
                        }
                    }
                }
            }
        });
        networkTask.execute("lte/send/qrCode");

    }

    /**
     * Shows the server message in a non-cancelable popup that only its button closes; any error
     * while building it is logged and no dialog appears.
     */
    public void showEmailSentDialog(String message) {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(R.layout.mail_sent_popup);
            ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(dialogColor);


            // Not cancelable, so Back or an outside tap cannot close it; alert_yes is the only way
            // out.
            dialog.setCancelable(false);

            Button alert_yes = (Button) dialog.findViewById(R.id.alert_yes);
            TextView msg = (TextView) dialog.findViewById(R.id.msg);
            msg.setText(message);
            alert_yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the usage list; number counts attempts, and every call resets the views to the loading
     * state first.
     */
    public void lteUsageData(int number) {

        // Hides the list, the no-data panel and the timestamp so that only the shimmer shows while
        // the request runs.
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noDataLay.setVisibility(View.GONE);
        last_refresh.setVisibility(View.GONE);

        mShimmerViewContainer.startShimmer();

        NetworkTask networkTask = new NetworkTask(getActivity(), false, NetworkTask.GET);
        networkTask.setCallbackListener(new NetworkTask.CallbackListener() {
            @Override
            public void onResponse(String data, ServerError error) {
                if (data != null && error == null) {
                    try {
                        // Stops the spinner as soon as any successful response arrives, whether or
                        // not it has rows.
                        mSwipeRefreshLayout.setRefreshing(false);

                        LTEDUsageObj lteusagedetails = GsonUtils.getInstance().fromJson(data, LTEDUsageObj.class);

                        ArrayList<LTEUsageData> lteusagedetails_list = lteusagedetails.getLteUsageData();

                        // Parsing happens first, but the view updates are skipped if the fragment
                        // has lost its activity in the meantime.
                        if (getActivity() == null){
                            return;
                        }

                        // A non-empty list shows rows and a timestamp; an empty one shows the
                        // server's no-data message instead.
                        if (lteusagedetails_list.size() > 0) {
                            mShimmerViewContainer.stopShimmer();
                            mShimmerViewContainer.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            last_refresh.setVisibility(View.VISIBLE);
                            noDataLay.setVisibility(View.GONE);


                            // The timestamp is the device's current time when the response is
                            // handled, not a time sent by the server.
                            String lastModifiedTime = UserInterface.getCurrentDateTime();

                            last_refresh.setText("Usage - last updated on " + lastModifiedTime);

                            // A new adapter and layout manager are built on every successful
                            // refresh, replacing the previous ones.
                            lteUsageDataAdapter = new LTEUsageDataAdapter(getActivity(), lteusagedetails_list, lteUsageOptionListener);

                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(mLayoutManager);

                            // only one divider decoration, otherwise each refresh stacks another one
                            if (recyclerView.getItemDecorationCount() == 0) {
                                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                                        DividerItemDecoration.VERTICAL);
                                mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
                                recyclerView.addItemDecoration(mDividerItemDecoration);
                            }

                            recyclerView.setAdapter(lteUsageDataAdapter);
                        } else {

                            mShimmerViewContainer.stopShimmer();

                            recyclerView.setVisibility(View.GONE);
                            last_refresh.setVisibility(View.GONE);
                            noDataLay.setVisibility(View.VISIBLE);
                            // The message text comes from the same parsed response object, not
                            // from a local resource.
                            no_data_msg.setText(lteusagedetails.getNoDataMessage());
                            mShimmerViewContainer.setVisibility(View.GONE);
                        }

                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A 401 or 402 response sends the user to the splash screen, the same as in
                    // resendEmail.
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        if (getActivity() != null) {
                            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction()
                                    .replace(R.id.shareg_main_container, Splash.getInstance(1)).commit();
                        }
                    } else {

                        // Allows three attempts: calls with 1 and 2 each retry after a failure,
                        // and a failure on attempt 3 falls through to stop the spinner.
                        if (number <= 2) {

                            lteUsageData(number + 1);
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                }
            }
        });
        // The GET request needs no body, unlike the POST in resendEmail.
        networkTask.execute("/lte/get/myDataplan");
    }

}
