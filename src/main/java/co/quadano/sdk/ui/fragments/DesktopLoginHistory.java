/*
 * Lists the desktops linked to this device, keeps the list current by polling the server about
 * every five seconds, and lets the user remove one or all desktops or change the credits shared
 * with one. connectedDesktopItems fetches the list, rebuilds desktopLists, refreshes the credit
 * label when the desktop count changes, sets which controls are visible, and schedules the next
 * fetch through reLoad. Logout and credit-update requests refresh the list on success. When the
 * server refuses a removal, a second confirmation offers a forced session stop. Polls also close
 * open dialogs whose desktop has disappeared, using the clickableDesktop and dialog fields they
 * share with the click handlers.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.CallBackListener;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.DesktopModel;
import co.quadano.sdk.pojo.SummaryResponse;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.HomeVpn;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the polling chain, the list adapter and every dialog it opens. Network
 * callbacks can run after the fragment detaches, so each one checks getActivity() before it
 * touches views.
 */
public class DesktopLoginHistory extends Fragment {

    RecyclerView recyclerView;
    /**
     * Receives a new list from each successful poll through addAllItems, so its rows always show
     * the latest server snapshot.
     */
    loginHistroyAdapter adapter;
    /**
     * Replaced by a fresh list on every successful poll and never edited in place. The logout and
     * update callbacks search this field when their response arrives, so they test membership
     * against the newest snapshot, not the one from when the request was sent.
     */
    ArrayList<DesktopModel> desktopLists = new ArrayList<>();
    ImageView iv_back, iv_add;
    LinearLayout logOut;
    LinearLayout device_details;
    TextView no_data, available_credit;
    /**
     * Stored so that a poll can dismiss a confirmation whose target has gone: the single one when
     * clickableDesktop is no longer listed, the all one when the list is empty.
     */
    DialogFragment allLogoutCfmDialog, singleLogoutCfmDialog;
    /**
     * Desktop whose delete or edit icon was last tapped. While it is null, isContain stays false,
     * so every poll calls checkSingleLogoutDialog, which acts only if a tracked dialog is showing.
     */
    DesktopModel clickableDesktop;
    /**
     * Credit-sharing dialog built by desktopShare, kept so a poll can close it when its desktop
     * disappears.
     */
    Dialog creditUpdatDialog;

    /**
     * The pending poll, kept so reLoad, onDestroy and the moves to the QR scanner can cancel it.
     */
    Runnable myRunnable;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment, and the polls run there.
     */
    private Handler handler = new Handler();

    /**
     * Called only at the end of a successful list fetch, so the polls form a chain: the next
     * request starts 5 s after the previous response arrives, not at a fixed rate.
     */
    private void reLoad() {
        // keep a single polling chain alive
        handler.removeCallbacks(myRunnable);
        myRunnable = new Runnable() {
            @Override
            public void run() {
                connectedDesktopItems();
            }
        };
        handler.postDelayed(myRunnable, 5000);
    }

    @Override
    public void onDestroy() {
        // Stops any poll still waiting. A request already in flight still calls back, which is why
        // every callback checks getActivity().
        handler.removeCallbacks(myRunnable);
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Desktop count from the previous poll. It starts at 0, so a first poll with no desktops skips
     * the credit refresh, while a first poll with 2 desktops triggers getWiFiSummary and stores 2.
     * The -1 set on a summary failure never equals a list size.
     */
    int totalDesktop = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.desktop_login, container, false);
        iv_back = view.findViewById(R.id.iv_back);
        iv_add = view.findViewById(R.id.iv_add);
        recyclerView = view.findViewById(R.id.desktop_recycler_view);
        logOut = view.findViewById(R.id.log_out_lay);
        device_details = view.findViewById(R.id.device_details);
        no_data = view.findViewById(R.id.no_data);
        available_credit = view.findViewById(R.id.available_credit);
        // Tells the RecyclerView that adapter changes do not change its own size, so
        // notifyDataSetChanged does not force a re-measure of the view.
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        // Swaps the default divider for the horizontal_divider drawable between rows.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter starts with the empty field list. Later polls hand it new lists through
        // addAllItems instead of creating a new adapter.
        adapter = new loginHistroyAdapter(getActivity(), desktopLists);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
        recyclerView.setAdapter(adapter);
        // Shows the cached session credit, rounded to two places, at once; getWiFiSummary and the
        // logout or update responses overwrite it later.
        available_credit.setText("" + UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 2));
        // Starts the polling chain. It keeps rescheduling itself through reLoad for as long as
        // responses succeed.
        connectedDesktopItems();
        // The add and log-out controls stay hidden until the first poll knows how many desktops
        // exist.
        iv_add.setVisibility(View.GONE);
        logOut.setVisibility(View.GONE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With session id "0" the scanner opens directly; otherwise addDesktopCfm asks
                // first and then opens the same screen. The replace goes on the back stack, so
                // this fragment is not destroyed, onDestroy does not run, and the poll has to be
                // cancelled here. Returning recreates the view, and onCreateView restarts polling.
                if (HomeVpn.thisSession.getSessionId().equals("0")) {
                    handler.removeCallbacks(myRunnable);
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                            .beginTransaction().replace(R.id.settings_frame, new ScanDesktopQRCode()).addToBackStack("")
                            .commitAllowingStateLoss();
                } else {
                    addDesktopCfm();
                }

            }
        });
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms in allLogOutCfm.
                allLogOutCfm();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Refreshes the device's credit balance from /devices/getCurrentCredits. connectedDesktopItems
     * calls it only when the desktop count differs from totalDesktop.
     */
    private void getWiFiSummary() {
        JSONObject jobj = new JSONObject();
        try {
            // The flag goes into the JSON body as the string "true", not as a boolean.
            jobj.put("isInAppPurchase", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jobj.toString());
        NetworkTask networkTask = new NetworkTask(getActivity(), body, false, NetworkTask.POST);
        networkTask.setCallbackListener((response, error) -> {
            Log.d("ResponsefromWifi", response + " g");
            // The response can arrive after the fragment detaches; it is dropped then so that no
            // view or activity is touched.
            if (getActivity() == null) {
                return;
            }
            if (error == null && response != null) {
                // If Gson yields null, for example for an empty body, the stored credit and the
                // label stay as they were.
                SummaryResponse summaryData = GsonUtils.getInstance().fromJson(response, SummaryResponse.class);
                if (summaryData != null) {
                    HomeVpn.thisSession.setAvailableCredit(summaryData.getCredits());
                    available_credit.setText("" + UserInterface.round(summaryData.getCredits(), 2));
                }
            } else if (error != null) {
                // A 401 replaces the settings frame with Splash.getInstance(2) without using the
                // back stack, so Back does not return here.
                if (error.getResponseCode() == 401) {
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                            .beginTransaction().replace(R.id.settings_frame, Splash.getInstance(2)).commit();
                } else {
                    // A non-401 failure is retried on the next successful poll. A 401 sends the app
                    // back to the splash screen.
                    totalDesktop = -1;
                }
            }
        });
        networkTask.execute(new String[]{"/devices/getCurrentCredits"});
    }

    /**
     * Sends GET userLink/removeAllQrCode. On status true it stores the returned "credits" and
     * refreshes the list. On status false it opens logOutAllAlertCfm, which can escalate to
     * onForceLogOutAll. On transport failure it may offer a retry.
     */
    private void onLogOutAll() {

        NetworkTask networkTask = new NetworkTask(getContext(), null, true, NetworkTask.GET);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError error) {
                if (getActivity() == null) {
                    return;
                }

                // A hidden log-out control means the last poll found no desktops, so the result no
                // longer matters and is ignored.
                if (logOut.getVisibility() == View.GONE) {
                    return;
                }

                if (response != null && error == null) {
                    try {

                        JSONObject jobj = new JSONObject(response);
                        boolean status = jobj.getBoolean("status");
                        if (status) {
                            HomeVpn.thisSession.setAvailableCredit(jobj.getDouble("credits"));
                            available_credit.setText("" + UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 2));
                            connectedDesktopItems();
                        } else {
                            logOutAllAlertCfm(jobj.getString("message"));
                        }

                    } catch (Exception e) {
                        // A body without "status" or "credits" raises a JSONException here; it is
                        // printed and the screen is left unchanged.
                        e.printStackTrace();
                    }

                } else {

                    // The failure is shown only when the pager exists and shows page 1; otherwise
                    // it passes silently. The RETRY action repeats this same request.
                    if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {

                        UserInterface.showSnack(error.getResponseMessage(), true, getView(), Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The 401 test runs when RETRY is tapped, so an expired session
                                // shows the server message first and moves to the splash screen
                                // only on that tap.
                                if (error.getResponseCode() == 401) {
                                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                            .beginTransaction().replace(R.id.settings_frame, Splash.getInstance(2)).commit();
                                } else {
                                    onLogOutAll();
                                }
                            }
                        });

                    }
                }
            }
        });
        networkTask.execute(new String[]{"userLink/removeAllQrCode"});
    }

    /**
     * Forced stop for all desktops via GET userLink/SessionStopByDeviceId, reached from the
     * confirmation in logOutAllAlertCfm. Unlike onLogOutAll it does not update the credit. Success
     * shows the server message and refreshes the list; a refusal shows the message in a "Warning"
     * alert.
     */
    private void onForceLogOutAll() {

        NetworkTask networkTask = new NetworkTask(getContext(), null, true, NetworkTask.GET);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError error) {
                if (getActivity() == null) {
                    return;
                }

                if (logOut.getVisibility() == View.GONE) {
                    return;
                }

                if (response != null && error == null) {
                    try {

                        JSONObject jobj = new JSONObject(response);
                        boolean status = jobj.getBoolean("status");
                        if (status) {
                            // Snackbar with no action: an empty label and a null listener.
                            UserInterface.showSnack(jobj.getString("message"), false, getView(), "", null);
                            connectedDesktopItems();
                        } else {
                            UserInterface.showOKTitleAlert(getActivity(), "Warning", jobj.getString("message"), false, null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {

                        UserInterface.showSnack(error.getResponseMessage(), true, getView(), Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (error.getResponseCode() == 401) {
                                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                            .beginTransaction().replace(R.id.settings_frame, Splash.getInstance(2)).commit();
                                } else {
                                    onForceLogOutAll();
                                }
                            }
                        });

                    }
                }
            }
        });
        networkTask.execute(new String[]{"userLink/SessionStopByDeviceId"});
    }

    /**
     * Runs when a poll no longer lists clickableDesktop. It closes a showing single-logout
     * confirmation and a showing credit dialog, and explains each with desktop_logout_backend. The
     * two are checked separately, so both can fire. Catching everything here keeps an exception
     * from reaching the outer catch in connectedDesktopItems, which would skip reLoad.
     */
    private void checkSingleLogoutDialog() {
        try {
            if (singleLogoutCfmDialog != null && singleLogoutCfmDialog.getDialog() != null && singleLogoutCfmDialog.getDialog().isShowing()) {
                singleLogoutCfmDialog.dismiss();
                UserInterface.showOKAlert(getActivity(), getString(R.string.desktop_logout_backend), false, null);
            }

            if (creditUpdatDialog != null && creditUpdatDialog.isShowing()) {
                creditUpdatDialog.dismiss();
                UserInterface.showOKAlert(getActivity(), getString(R.string.desktop_logout_backend), false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a poll returns no desktops. It closes the all-logout confirmation without any
     * message, since nothing is left to log out.
     */
    private void checkAllLogoutDialog() {
        try {
            if (allLogoutCfmDialog != null && allLogoutCfmDialog.getDialog() != null && allLogoutCfmDialog.getDialog().isShowing()) {
                allLogoutCfmDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches userLink/findDesktopByDevice as a JSON array of DesktopModel and redraws the screen
     * from it. This is the only place that calls reLoad. The logout and update callbacks call it
     * again to refresh right away after a change.
     */
    public void connectedDesktopItems() {
        if (getActivity() == null) {
            return;
        }

        NetworkTask networkTask = new NetworkTask(getActivity(), false, NetworkTask.GET);
        networkTask.setCallbackListener((response, error) -> {
            try {
                if (getActivity() == null) {
                    return;
                }

                if (response != null && error == null) {
                    DesktopModel[] desktopLogData = GsonUtils.getInstance().fromJson(response, DesktopModel[].class);
                    // A new list, not a cleared one, because the adapter still holds the previous
                    // list until addAllItems replaces it.
                    desktopLists = new ArrayList<>();
                    //check already exist in server
                    boolean isContain = false;
                    for (DesktopModel desktopData : desktopLogData) {
                        desktopLists.add(desktopData);
                        // Matches by qrCode, the same key the logout and update callbacks use to
                        // find their desktop in desktopLists.
                        if (clickableDesktop != null && desktopData.getQrCode().equals(clickableDesktop.getQrCode())) {
                            isContain = true;
                        }
                    }

                    if (!isContain) {
                        checkSingleLogoutDialog();
                    }
//total desktop count change->summuery call
                    if (totalDesktop != desktopLists.size()) {
                        getWiFiSummary();
                        totalDesktop = desktopLists.size();
                    }

                    // A non-empty list shows the rows, the details section and the log-out
                    // control, and hides the empty-state text. An empty list reverses all three.
                    if (desktopLists.size() > 0) {
                        logOut.setVisibility(View.VISIBLE);
                        device_details.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                        adapter.addAllItems(desktopLists);
                    } else {
                        logOut.setVisibility(View.GONE);
                        device_details.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                        checkAllLogoutDialog();
                    }
                    // At most four desktops can be added: with 3 listed the add icon shows, with 4
                    // or more it is hidden.
                    if (desktopLists.size() < 4) {
                        iv_add.setVisibility(View.VISIBLE);
                    } else {
                        iv_add.setVisibility(View.GONE);
                    }
                    // Schedules the next poll only after the whole response has been handled, so a
                    // slow request never overlaps the next one.
                    reLoad();

                } else {
                    // A 401 goes to the splash screen, and polling ends because reLoad is never
                    // reached. Any other failure sends a new request at once, with no delay, until
                    // one succeeds or returns 401.
                    if (error.getResponseCode() == 401) {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                .beginTransaction().replace(R.id.settings_frame, Splash.getInstance(2)).commit();
                    } else {
                        connectedDesktopItems();
                    }
                }
            } catch (Exception e) {
                // Any exception above, such as malformed JSON from Gson, lands here. It skips
                // reLoad, so this response schedules no further poll.
                e.printStackTrace();
            }
        });
        networkTask.execute(new String[]{"userLink/findDesktopByDevice"});
    }

    /**
     * Sends POST userLink/removeQrCode with the desktop's qrCode. On status true it stores the
     * returned "credits" and refreshes the list. On status false it opens singleLogOutAlertCfm,
     * which can escalate to onForceLogOut.
     */
    private void onLogOut(DesktopModel desktopData) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("qrCode", desktopData.getQrCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jobj.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError error) {

                if (getActivity() == null) {
                    return;
                }

                boolean isContain = false;
                // If a poll has already dropped this desktop, the whole response, error or not, is
                // ignored, because the list already reflects the removal.
                for (DesktopModel tempdesktopData : desktopLists) {
                    if (tempdesktopData.getQrCode().equals(desktopData.getQrCode())) {
                        isContain = true;
                    }
                }

                if (!isContain) {
                    return;
                }

                if (response != null && error == null) {
                    try {

                        JSONObject jobj = new JSONObject(response);
                        boolean status = jobj.getBoolean("status");
                        if (status) {
                            HomeVpn.thisSession.setAvailableCredit(jobj.getDouble("credits"));
                            available_credit.setText("" + UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 2));
                            connectedDesktopItems();
                        } else {
                            singleLogOutAlertCfm(desktopData);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {

                        UserInterface.showSnack(error.getResponseMessage(), true, getView(), Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (error.getResponseCode() == 401) {
                                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                            .beginTransaction().replace(R.id.settings_frame, Splash.getInstance(2)).commit();
                                } else {
                                    onLogOut(desktopData);
                                }
                            }
                        });

                    }
                }
            }
        });
        networkTask.execute(new String[]{"userLink/removeQrCode"});
    }

    /**
     * Forced stop of one desktop through POST userLink/SessionStopByDesktopId. Success updates the
     * credit from "credits" and refreshes the list, like onLogOut; a refusal shows the server
     * message in a snackbar instead of a dialog.
     */
    private void onForceLogOut(DesktopModel desktopData) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("qrCode", desktopData.getQrCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jobj.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError error) {

                if (getActivity() == null) {
                    return;
                }

                // Same membership test as onLogOut: a desktop that has vanished from the latest
                // poll makes the response irrelevant.
                boolean isContain = false;
                for (DesktopModel tempdesktopData : desktopLists) {
                    if (tempdesktopData.getQrCode().equals(desktopData.getQrCode())) {
                        isContain = true;
                    }
                }

                if (!isContain) {
                    return;
                }

                if (response != null && error == null) {
                    try {

                        JSONObject jobj = new JSONObject(response);
                        boolean status = jobj.getBoolean("status");
                        if (status) {
                            HomeVpn.thisSession.setAvailableCredit(jobj.getDouble("credits"));
                            available_credit.setText("" + UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 2));
                            connectedDesktopItems();
                        } else {
                            UserInterface.showSnack(jobj.getString("message"), false, getView(), "", null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {

                        UserInterface.showSnack(error.getResponseMessage(), true, getView(), Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (error.getResponseCode() == 401) {
                                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                            .beginTransaction().replace(R.id.settings_frame, Splash.getInstance(2)).commit();
                                } else {
                                    onForceLogOut(desktopData);
                                }
                            }
                        });

                    }
                }
            }
        });
        networkTask.execute(new String[]{"userLink/SessionStopByDesktopId"});
    }

    /**
     * Inner adapter, so its click handlers can set clickableDesktop and open this fragment's
     * dialogs directly.
     */
    public class loginHistroyAdapter extends RecyclerView.Adapter<loginHistroyAdapter.MyViewHolder> {

        private ArrayList<DesktopModel> desktopDetails;

        public loginHistroyAdapter(Context context, ArrayList<DesktopModel> loginList) {

            this.desktopDetails = loginList;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.login_history_row, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Swaps in the new list reference and redraws every row. No diffing takes place, which is
         * why a poll can pass a brand-new list each time.
         */
        public void addAllItems(ArrayList<DesktopModel> deskInfo) {
            this.desktopDetails = deskInfo;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // Captured as final by the click listeners, so a tap acts on the model bound to the
            // row when it was last bound, even if a newer poll has replaced the list.
            final DesktopModel desktopData = desktopDetails.get(position);
            holder.name.setText(desktopData.getDesktopUserName());
            holder.address.setText(desktopData.getDesktopLocation());
            // The desktop's own credit, rounded to two places the same way as the device total.
            holder.credits.setText("" + UserInterface.round(desktopData.getCredits(), 2));
            // getDesktopOS() must not be null here, or contains throws during binding.
            if (desktopData.getDesktopOS().contains("Windows")) {
                holder.img_type.setImageDrawable(getResources().getDrawable(R.drawable.mobile_desktop_banner));
            } else {
                holder.img_type.setImageDrawable(getResources().getDrawable(R.drawable.mobile_desktop_banner));
            }

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recorded before the dialog opens so that a later poll can close the dialog
                    // if this desktop disappears.
                    clickableDesktop = desktopData;
                    singleLogOutCfm(desktopData);
                }
            });
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Editing credits is allowed only when the session id is "0"; otherwise the
                    // update_desktop_alert message explains why not.
                    if (HomeVpn.thisSession.getSessionId().equals("0")) {
                        clickableDesktop = desktopData;
                        desktopShare(desktopData);
                    } else {
                        UserInterface.showOKAlert(getActivity(), getString(R.string.update_desktop_alert), false, null);
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return desktopDetails.size();
        }

        /**
         * Caches the row's views so that binding does not repeat findViewById.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name, address;
            public TextView credits;
            ImageView img_type, delete, edit;

            public MyViewHolder(View view) {
                super(view);
                img_type = view.findViewById(R.id.img_type);
                edit = view.findViewById(R.id.edit);
                delete = view.findViewById(R.id.delete);
                name = view.findViewById(R.id.name);
                address = view.findViewById(R.id.address);
                credits = view.findViewById(R.id.credits);
            }
        }
    }

    /**
     * Shown when the server refuses a normal removal. Confirming sends the forced stop for the
     * same desktop. The dialog is stored in the same field as singleLogOutCfm's, so the poll check
     * applies to whichever one is open.
     */
    private void singleLogOutAlertCfm(DesktopModel desktopData) {
        singleLogoutCfmDialog = AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation)
                , getActivity().getResources().getString(R.string.desktop_logout_alert),
                "", "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleLogoutCfmDialog.dismiss();
                        onForceLogOut(desktopData);
                    }
                });
        // Shown on the fragment manager that hosts this fragment, with no tag.
        singleLogoutCfmDialog.show(getFragmentManager(), null);
    }

    /**
     * Shown when removeAllQrCode returns status false. Confirming runs onForceLogOutAll. The
     * dialog is stored in allLogoutCfmDialog, so an empty poll closes it.
     */
    private void logOutAllAlertCfm(String message) {
        allLogoutCfmDialog = AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation)
                , getActivity().getResources().getString(R.string.desktop_all_logout_alert),
                "", "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        allLogoutCfmDialog.dismiss();
                        onForceLogOutAll();
                    }
                });
        allLogoutCfmDialog.show(getFragmentManager(), null);
    }

    /**
     * First confirmation for one desktop. Confirming runs onLogOut, which can lead on to
     * singleLogOutAlertCfm.
     */
    private void singleLogOutCfm(DesktopModel desktopData) {
        singleLogoutCfmDialog = AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation), "Log out from this device?",
                "", "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleLogoutCfmDialog.dismiss();
                        onLogOut(desktopData);
                    }
                });
        singleLogoutCfmDialog.show(getFragmentManager(), null);
    }

    /**
     * This dialog is not stored in a field, so polls cannot close it. It is closed through the
     * static AlertDialog.dismissAllowingStateLoss, and polling stops for the same reason as in the
     * add-icon click handler.
     */
    private void addDesktopCfm() {
        AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation),
                getActivity().getResources().getString(R.string.add_desktop_alert),
                "", "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.dismissAllowingStateLoss();
                        handler.removeCallbacks(myRunnable);
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                .beginTransaction().replace(R.id.settings_frame, new ScanDesktopQRCode()).addToBackStack("")
                                .commitAllowingStateLoss();
                    }
                }).show(getFragmentManager(), null);
    }

    /**
     * First confirmation for removing every desktop. Confirming runs onLogOutAll.
     */
    private void allLogOutCfm() {
        allLogoutCfmDialog = AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation),
                "Are you sure you want to log out from all devices?",
                "", "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        allLogoutCfmDialog.dismiss();
                        onLogOutAll();
                    }
                });
        allLogoutCfmDialog.show(getFragmentManager(), null);
    }

    /**
     * Sends POST userLink/updateCredits with the qrCode and the new desktop credit. On success the
     * device credit is taken from the response's "deviceCredits" and the list is refreshed. The
     * retry passes the same three arguments again.
     */
    private void onUpdateDesktop(String qrCode, Double desktopCredits, String deviceCredits) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("qrCode", qrCode);
            jobj.put("desktopCredits", desktopCredits);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jobj.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError error) {

                if (getActivity() == null) {
                    return;
                }

                boolean isContain = false;
                for (DesktopModel tempdesktopData : desktopLists) {
                    if (tempdesktopData.getQrCode().equals(qrCode)) {
                        isContain = true;
                    }
                }

                // Unlike the logout callbacks, a desktop that has vanished is reported to the user
                // with desktop_logout_backend instead of being ignored.
                if (!isContain) {
                    UserInterface.showOKAlert(getActivity(), getString(R.string.desktop_logout_backend), false, null);
                    return;
                }

                if (response != null && error == null) {
                    try {

                        JSONObject jobj = new JSONObject(response);
                        boolean status = jobj.getBoolean("status");
                        if (status) {
                            // This endpoint names the balance "deviceCredits", whereas the logout
                            // endpoints use "credits".
                            HomeVpn.thisSession.setAvailableCredit(jobj.getDouble("deviceCredits"));
                            available_credit.setText("" + UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 2));
                            connectedDesktopItems();
                        } else {
                            // A refusal shows the fixed desktop_update_alert text, not a message
                            // from the server.
                            UserInterface.showOKTitleAlert(getActivity(), "Warning",
                                    getResources().getString(R.string.desktop_update_alert), true, null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {

                        UserInterface.showSnack(error.getResponseMessage(), true, getView(), Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (error.getResponseCode() == 401) {
                                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                            .beginTransaction().replace(R.id.settings_frame, Splash.getInstance(2)).commit();
                                } else {
                                    onUpdateDesktop(qrCode, desktopCredits, deviceCredits);
                                }
                            }
                        });

                    }
                }
            }
        });
        networkTask.execute(new String[]{"userLink/updateCredits"});
    }

    /**
     * Checks the server's "status" field before acting. When it is true, isUpdate picks the credit
     * dialog or the single-logout confirmation. When it is false, the server's message is shown.
     * Errors follow the same page-1 snackbar and RETRY rule as the other requests.
     */
    public void isSessionActive(DesktopModel desktopData, boolean isUpdate) {
        NetworkTask networkTask = new NetworkTask(getActivity(), true, NetworkTask.GET);
        networkTask.setCallbackListener((response, error) -> {
            if (response != null && error == null) {
                try {

                    JSONObject jobj = new JSONObject(response);
                    boolean status = jobj.getBoolean("status");
                    if (status) {
                        if (isUpdate) {
                            desktopShare(desktopData);
                        } else {
                            singleLogOutCfm(desktopData);
                        }
                    } else {
                        UserInterface.showOKAlert(getActivity(), jobj.getString("message"), true, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {

                    UserInterface.showSnack(error.getResponseMessage(), true, getView(), Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (error.getResponseCode() == 401) {
                                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                        .beginTransaction().replace(R.id.settings_frame, Splash.getInstance(2)).commit();
                            } else {
                                isSessionActive(desktopData, isUpdate);
                            }
                        }
                    });

                }
            }
        });
        networkTask.execute(new String[]{"userLink/findDesktopByDevice"});
    }

    /**
     * Builds the credit-sharing dialog for one desktop. The device's available credit plus the
     * desktop's current credit form a pool; the user types the desktop's new share and the label
     * shows what stays on the device. Example: available 10.5 and desktop 4.25 give a pool of
     * 14.75; typing 6 shows 8.75.
     */
    private void desktopShare(DesktopModel desktopData) {
        creditUpdatDialog = new Dialog(getActivity(), R.style.CustomDialog);
        creditUpdatDialog.setContentView(R.layout.desktop_sharing);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        creditUpdatDialog.getWindow().setBackgroundDrawable(cd);
        // Not cancelable, so only its two buttons or a poll that no longer lists the desktop close
        // it.
        creditUpdatDialog.setCancelable(false);
        TextView line_1 = creditUpdatDialog.findViewById(R.id.line_1);
        // This local shadows the fragment's label of the same name, so the edits below change only
        // the dialog's label.
        TextView available_credit = creditUpdatDialog.findViewById(R.id.available_credit);
        final EditText share_credit = creditUpdatDialog.findViewById(R.id.share_credit);

        line_1.setText(desktopData.getDesktopUserName());
        share_credit.setText(UserInterface.round(desktopData.getCredits(), 2) + "");
        // Places the cursor after the prefilled value so that typing appends to it.
        Selection.setSelection(share_credit.getText(), share_credit.length());

        Button alert_cancel = creditUpdatDialog.findViewById(R.id.alert_cancel);
        Button alert_yes = creditUpdatDialog.findViewById(R.id.alert_yes);

        // Both values are rounded before they are summed, so the pool matches the two figures the
        // user sees.
        double currentCreditPoints = UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 2);
        double desktopCreditPoints = UserInterface.round(desktopData.getCredits(), 2);
        double totalCredit = currentCreditPoints + desktopCreditPoints;
        // At first the label shows only the device credit, while the field holds the desktop's
        // credit. The first edit switches the label to the pool minus the entered value.
        available_credit.setText(UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 2) + "");
        share_credit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Empty text shows the whole pool as remaining: the desktop would keep
                    // nothing.
                    if (editable.toString().trim().length() > 0) {
                        Double enteredValue = Double.parseDouble(editable.toString().trim());
                        // A value above the pool, for example 20 against 14.75, clears the field.
                        // That setText runs this watcher again with empty text, which then shows
                        // the full pool.
                        if (enteredValue > totalCredit) {
                            share_credit.setText("");
                        } else {
                            available_credit.setText("" + UserInterface.round(totalCredit - enteredValue, 2));
                        }
                    } else {
                        available_credit.setText("" + totalCredit);
                    }

                } catch (Exception error) {
                    // Text that does not parse, such as "." alone, is cleared and the label resets
                    // to the pool.
                    share_credit.setText("");
                    available_credit.setText("" + totalCredit);
                    error.printStackTrace();
                }

            }
        });

        alert_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creditUpdatDialog.dismiss();
            }
        });
        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An empty field makes parseDouble throw. The catch leaves the dialog open and
                    // sends nothing.
                    Double enteredValue = Double.parseDouble(share_credit.getText().toString().trim());
                    // The remaining amount is taken from the label text as it is shown, so it
                    // reflects the last watcher update.
                    onUpdateDesktop(desktopData.getQrCode(), enteredValue, available_credit.getText().toString().trim());
                    // Closed as soon as the request starts. The result arrives later in
                    // onUpdateDesktop's callback, which refreshes the list or shows an alert.
                    creditUpdatDialog.dismiss();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });
        creditUpdatDialog.show();
    }

}
