/*
 * Lists the computers and other devices linked to the current account, shows the account's
 * available credit, and lets the user link a new device by QR scan, log devices out, or move
 * credit to a linked device. connectedDesktopItems fetches the list from
 * userLink/findDesktopByDevice, rebinds the adapter, switches between the list and the empty view,
 * enables or disables the add button, and re-arms itself every five seconds through handler and
 * myRunnable. When the device count changes, it also triggers a credit refresh through
 * getWiFiSummary. Logout and credit-update actions go through an AlertDialog confirmation, call an
 * endpoint, and on success re-run connectedDesktopItems. On a false status they offer a forced
 * variant or show a warning. The fields desktopLists, clickableDesktop and the dialog references
 * are shared between these flows, so that a poll can close dialogs that refer to a device which is
 * no longer linked.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiDeviceLoginHistory extends Fragment {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     * Results carrying any other code are ignored by this fragment.
     */
    public static int PERMISSION_ALL_MULTI = 10;
    /**
     * Only the camera permission is requested. onRequestPermissionsResult therefore reads just the
     * first grant result.
     */
    public static String[] PERMISSIONS = {android.Manifest.permission.CAMERA};
    /**
     * Views bound in onCreateView. They are used by the network callbacks, which test
     * getActivity() before touching most of them.
     */
    RecyclerView recyclerView;
    ImageView iv_back;
    Toolbar toolbar;
    /**
     * Latest list parsed by connectedDesktopItems. Each successful poll replaces the reference
     * with a new list rather than clearing it. The logout and credit-update callbacks scan it to
     * decide whether the device they acted on is still linked.
     */
    ArrayList<DesktopModel> desktopLists = new ArrayList<DesktopModel>();
    /**
     * Row adapter. It first shares desktopLists and later receives each new list through
     * addAllItems.
     */
    loginHistroyAdapter adapter;
    TextView logOut, no_data, available_credit;
    RelativeLayout device_details;
    Button add_friend_btn, add_new_device;
    /**
     * Credit-sharing dialog built by desktopShare. It is kept in a field so
     * checkSingleLogoutDialog can close it when a poll no longer contains the device being edited.
     */
    Dialog creditUpdatDialog;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Rebuilt on every showCameraAccessDialog call. onResume uses it to decide whether the
     * permission styling needs a refresh.
     */
    Dialog cameraPermissionDialog;
    /**
     * Views inside cameraPermissionDialog. They are reassigned each time the dialog is built and
     * restyled by cameraDialogInvalidate, so they always point into the most recent dialog.
     */
    TextView camera_header, camera_msg;
    ImageView camera_img;
    LinearLayout camera_lay;

    /**
     * The pending poll step. reLoad replaces it, and onDestroy, addNewDevice and addDesktopCfm
     * remove it to stop polling.
     */
    Runnable myRunnable;
    /**
     * Created with the no-argument constructor, so posted runnables run on the looper of the
     * thread that constructs the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Confirmation dialogs kept in fields so a poll can dismiss them: the single one when the
     * chosen device disappears, the all-devices one when the list becomes empty.
     */
    DialogFragment singleLogoutCfmDialog, allLogoutCfmDialog;
    /**
     * Device count seen by the last successful poll. A difference from the new count triggers a
     * credit refresh; getWiFiSummary sets it to -1 on a non-401 error to force that refresh on the
     * next poll.
     */
    int totalDesktop = 0;
    /**
     * Device whose delete or edit button was tapped last. connectedDesktopItems checks whether its
     * qrCode is still present in each new list.
     */
    DesktopModel clickableDesktop;

    //Reload data after 5 seconds
    private void reLoad() {
        handler.removeCallbacks(myRunnable);
        myRunnable = new Runnable() {
            @Override
            public void run() {
                // connectedDesktopItems calls reLoad again on its success path, which gives a
                // repeating five-second poll. Its failure path re-requests directly instead.
                connectedDesktopItems();
            }
        };
        // Any pending reload is removed before myRunnable is replaced, so at most one is queued.
        handler.postDelayed(myRunnable, 5000);
    }

    @Override
    public void onDestroy() {
        //Stop Handler
        handler.removeCallbacks(myRunnable);
        // Only the queued poll is cancelled here. Requests already in flight still deliver their
        // callbacks, and most of those return early once getActivity() is null.
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the screen, binds its views and wires their listeners, then starts the shimmer
     * placeholder and the first list request. The list stays hidden until that request succeeds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.multi_device_history, container, false);
        iv_back = (ImageView) rootview.findViewById(R.id.iv_back);
        recyclerView = (RecyclerView) rootview.findViewById(R.id.desktop_recycler_view);
        logOut = (TextView) rootview.findViewById(R.id.log_out_lay);
        device_details = (RelativeLayout) rootview.findViewById(R.id.device_details);
        mShimmerViewContainer = (ShimmerFrameLayout) rootview.findViewById(R.id.shimmer_view_container);
        no_data = (TextView) rootview.findViewById(R.id.no_data);
        add_friend_btn = (Button) rootview.findViewById(R.id.add_friend_btn);
        available_credit = (TextView) rootview.findViewById(R.id.available_credit);
        // The row count changes with every poll, but the RecyclerView's own size does not depend
        // on its contents, so a layout pass is skipped on updates.
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(itemDecorator);

        // The adapter starts on the empty desktopLists. Rows appear only after
        // connectedDesktopItems hands it a non-empty list.
        adapter = new loginHistroyAdapter(getActivity(), desktopLists);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
        recyclerView.setAdapter(adapter);
        // device_details stays hidden and the shimmer keeps running until the first successful
        // list response replaces them.
        device_details.setVisibility(View.GONE);
        mShimmerViewContainer.startShimmer();
        // Starts the poll loop. Each successful response schedules the next request five seconds
        // later.
        connectedDesktopItems();
        // logOut is hidden here, and both branches of connectedDesktopItems set it to GONE as
        // well. onLogOutAll and onForceLogOutAll drop their responses while it is GONE.
        logOut.setVisibility(View.GONE);
        try {
            // Shows the cached credit rounded to zero places with comma grouping until
            // getWiFiSummary fetches a fresh value. Any exception is only logged, so the label
            // keeps its layout text.
            String credit = UserInterface.roundWithComma(UserInterface.round(ShareGApplication.getAvailableCredits(), 0));
            available_credit.setText(credit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) rootview.findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) rootview.findViewById(R.id.toolbar);
        Typeface ubuntuFont = Typeface.createFromAsset(getActivity().getAssets(), "Roboto_Medium.ttf");
        collapsingToolbarLayout.setCollapsedTitleTypeface(ubuntuFont);
        collapsingToolbarLayout.setExpandedTitleTypeface(ubuntuFont);
        // Only the iv_protip item has an action. Every menu click returns true, so it counts as
        // handled.
        toolbar.inflateMenu(R.menu.multi_device);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.iv_protip) {
                    showProTipDialog();
                }
                return true;
            }
        });

        // The add button stays disabled until the first successful poll finds fewer than four
        // linked devices.
        add_friend_btn.setEnabled(false);
        add_friend_btn.setClickable(false);
        add_friend_btn.setOnClickListener(v -> {
            addNewDevice();
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allLogOutCfm();
            }
        });
        return rootview;
    }


    /**
     * Shows the camera-permission dialog, replacing any copy already on screen. Its views go into
     * fields so cameraDialogInvalidate, onRequestPermissionsResult and onResume can restyle it.
     * The add button opens the QR scanner once the permission is granted.
     */
    public void showCameraAccessDialog() {
        try {
            if (cameraPermissionDialog != null && cameraPermissionDialog.isShowing()) {
                cameraPermissionDialog.dismiss();
            }
            cameraPermissionDialog = new Dialog(getActivity(), R.style.CustomDialog);
            cameraPermissionDialog.setContentView(R.layout.camera_permission_allow_popup);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            cameraPermissionDialog.getWindow().setBackgroundDrawable(colorDrawable);
            // The dialog cannot be cancelled with back or an outside tap. It closes only through
            // iv_close or the add button.
            cameraPermissionDialog.setCancelable(false);

            ImageView iv_close = (ImageView) cameraPermissionDialog.findViewById(R.id.iv_close);
            add_new_device = (Button) cameraPermissionDialog.findViewById(R.id.add_new_device);
            camera_header = (TextView) cameraPermissionDialog.findViewById(R.id.camera_header);
            camera_msg = (TextView) cameraPermissionDialog.findViewById(R.id.camera_msg);
            camera_img = (ImageView) cameraPermissionDialog.findViewById(R.id.camera_img);
            camera_lay = (LinearLayout) cameraPermissionDialog.findViewById(R.id.camera_lay);

            // The dialog is dismissed before either branch runs, so a permission prompt appears
            // without the dialog behind it. With the permission already held, the scanner opens
            // straight away.
            add_new_device.setOnClickListener(view -> {
                cameraPermissionDialog.dismiss();
                try {
                    if (!hasPermissions(getActivity(), PERMISSIONS)) {
                        // This is the Fragment's requestPermissions, so the answer arrives in this
                        // fragment's onRequestPermissionsResult rather than the activity's.
                        requestPermissions(PERMISSIONS, PERMISSION_ALL_MULTI);
                    } else {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace
                                (R.id.settings_frame, new ScanDesktopQRCode()).
                                addToBackStack("").
                                commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    // Failures while opening the scanner, such as a null activity or application
                    // cast problems, are logged and leave the user on this screen.
                    e.printStackTrace();
                }
            });

            iv_close.setOnClickListener(view -> cameraPermissionDialog.dismiss());

            // Must run after the findViewById calls above, because cameraDialogInvalidate writes
            // to those fields.
            cameraDialogInvalidate();

            cameraPermissionDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restyles the camera dialog according to the current permission state: the add button is
     * disabled with the allow_camera text while the permission is missing, and enabled with the
     * allowed_camera tick style once it is granted. It can run again whenever the state may have
     * changed.
     */
    private void cameraDialogInvalidate() {
        try {
            if (!hasPermissions(getActivity(), PERMISSIONS)) {
                //Camera permission missing: disabled UI
                add_new_device.setEnabled(false);
                add_new_device.setClickable(false);
                camera_header.setText(getResources().getString(R.string.allow_camera));
                camera_header.setTextColor(getResources().getColor(R.color.header_color));
                camera_msg.setTextColor(getResources().getColor(R.color.header_color));
                camera_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_permission));
                camera_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg));
            } else {
                //Camera permission granted: enabled UI
                add_new_device.setEnabled(true);
                add_new_device.setClickable(true);
                camera_header.setText(getResources().getString(R.string.allowed_camera));
                camera_header.setTextColor(getResources().getColor(R.color.white));
                camera_msg.setTextColor(getResources().getColor(R.color.white));
                camera_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white));
                camera_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg));
            }

            // The listener is set again on every call, replacing the previous one. Tapping the row
            // asks for the permission only while it is missing; after a grant it does nothing.
            camera_lay.setOnClickListener(v -> {
                if (!hasPermissions(getActivity(), PERMISSIONS)) {
                    requestPermissions(PERMISSIONS, PERMISSION_ALL_MULTI);
                }
            });

        } catch (Exception e) {
            // Any failure, for example fields that are still null because no dialog has been
            // built, is only logged.
            e.printStackTrace();
        }
    }


    /**
     * Common exit toward the scanner, used by both addNewDevice and addDesktopCfm. Without the
     * camera permission it shows the explanation dialog instead of asking the system directly.
     */
    public void onLoadMultiDeviceQR() {
        if (!hasPermissions(getActivity(), PERMISSIONS)) {
            showCameraAccessDialog();
        } else {
            ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace
                    (R.id.settings_frame, new ScanDesktopQRCode()).
                    addToBackStack("").
                    commitAllowingStateLoss();
        }
    }

    /**
     * Returns false as soon as one listed permission is not granted. Otherwise it returns true,
     * which includes API levels below M, a null context and a null array. For example, {CAMERA}
     * denied on API 23 gives false, while the same call on API 22 gives true.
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


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only requests tagged PERMISSION_ALL_MULTI are handled. A denial, or an empty result
        // array from a cancelled prompt, leaves the dialog in its disabled styling.
        if (requestCode == PERMISSION_ALL_MULTI) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraDialogInvalidate();
            }
        }
    }

    /**
     * Sends a "Tapped Multi Device Guide" analytics event, then opens the MultiDeviceProTip
     * activity. An analytics exception is caught separately, so the activity still starts.
     */
    public void showProTipDialog() {
        try {
            Properties properties = new Properties();
            Properties eventProperties = new Properties();
            eventProperties.put("Build Type", "production");
            eventProperties.put("Version", ShareGApplication.getVersion());
            eventProperties.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Event Properties", eventProperties);
            properties.put("Event Description", "Tapped Multi Device Guide");
            properties.put("Screen Name", "Multi Device Add Screen");
            UserInterface.addSegmentSceenProperties("Tapped Multi Device Guide", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), MultiDeviceProTip.class);
        startActivity(intent);
    }

    /**
     * Branches on the session id. When it equals "0", polling stops, the event is logged with
     * Session_Running "No", and the scanner path starts right away. Any other id first asks for
     * confirmation in addDesktopCfm, which logs "Yes" and takes the same path.
     */
    public void addNewDevice() {
        try {
            if (HomeVpn.thisSession.getSessionId().equals("0")) {
                //Stop Handler
                handler.removeCallbacks(myRunnable);
                // Nothing in this method restarts the poll. It resumes only when something calls
                // connectedDesktopItems again.
                try {
                    Properties properties = new Properties();
                    Properties eventProperties = new Properties();
                    eventProperties.put("Build Type", "production");
                    eventProperties.put("Version", ShareGApplication.getVersion());
                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                    eventProperties.put("Session_Running", "No");
                    properties.put("Event Properties", eventProperties);
                    properties.put("Event Description", "Tapped Add New Device");
                    properties.put("Screen Name", "Link New Device");
                    UserInterface.addSegmentSceenProperties("Link New Device Add", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onLoadMultiDeviceQR();
            } else {
                addDesktopCfm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restyles an open camera dialog when the fragment returns to the foreground, so a permission
     * granted outside the app, for example in system settings, enables its button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraPermissionDialog != null && cameraPermissionDialog.isShowing()) {
            cameraDialogInvalidate();
        }
    }

    ///Fetch current credits
    private void getWiFiSummary() {
        // POSTs {"isInAppPurchase":"true"} to /devices/getCurrentCredits. The flag is sent as a
        // string, not a JSON boolean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isInAppPurchase", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create
                (MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getActivity(), body, false, NetworkTask.POST);
        networkTask.setCallbackListener((response, serverError) -> {
            Log.d("ResponsefromWifi", response + " g");
            // The response can arrive after the fragment has left its activity. Returning here
            // avoids touching views or resources without a context.
            if (getActivity() == null) {
                return;
            }
            if (serverError == null && response != null) {
                // A successful body is parsed as SummaryResponse. Its credits value updates both
                // the shared session and the header label, rounded to zero places.
                SummaryResponse summaryResponse = GsonUtils.getInstance().fromJson(response, SummaryResponse.class);
                if (summaryResponse != null) {
                    HomeVpn.thisSession.setAvailableCredit(summaryResponse.getCredits());
                    available_credit.setText(UserInterface.roundWithComma(UserInterface.round(summaryResponse.getCredits(), 0)));
                }
            } else if (serverError != null) {
                ///if notAuth
                if (serverError.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace
                            (R.id.settings_frame, Splash.getInstance(2)).commit();
                } else {
                    // Other errors are retried on the next successful poll.
                    totalDesktop = -1;
                }
            }
        });

        // Unlike the other endpoints in this class, this path starts with a slash.
        networkTask.execute("/devices/getCurrentCredits");
    }


    /**
     * Asks the server through userLink/removeAllQrCode to unlink every device. With a true status
     * it takes the new balance from "credits", logs success and re-polls. With a false status it
     * logs the server message as the reason and offers a forced logout through logOutAllAlertCfm.
     */
    private void onLogOutAll() {
        NetworkTask networkTask = new NetworkTask(getContext(), null, true, NetworkTask.GET);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError serverError) {
                if (getActivity() != null) {
                    // While logOut is GONE the response is ignored entirely, including errors.
                    if (logOut.getVisibility() == View.GONE) {
                        return;
                    }
                    if (response != null && serverError == null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // getBoolean and getDouble throw when a key is missing. The outer
                            // catch then swallows the failure, and no dialog or reload follows.
                            if (object.getBoolean("status")) {
                                HomeVpn.thisSession.setAvailableCredit(object.getDouble("credits"));
                                available_credit.setText(UserInterface.roundWithComma
                                        (UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 0)));
                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperties = new Properties();
                                    eventProperties.put("Build Type", "production");
                                    eventProperties.put("Version", ShareGApplication.getVersion());
                                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                    properties.put("Event Properties", eventProperties);
                                    properties.put("Event Description", "Logout for all Device Success");
                                    properties.put("Screen Name", "Link New Device");
                                    UserInterface.addSegmentSceenProperties("Logout for all Device Success", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                connectedDesktopItems();
                            } else {
                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperties = new Properties();
                                    eventProperties.put("Build Type", "production");
                                    eventProperties.put("Version", ShareGApplication.getVersion());
                                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperties.put("reason", object.getString("message"));
                                    properties.put("Event Properties", eventProperties);
                                    properties.put("Event Description", "Logout for all Device Failed");
                                    properties.put("Screen Name", "Link New Device");
                                    UserInterface.addSegmentSceenProperties("Logout for all Device Failed", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                logOutAllAlertCfm(object.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Network errors show a retry snackbar only while the application's pager
                        // exists and shows page 1. Otherwise the failure passes silently.
                        if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null
                                && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {
                            UserInterface.showSnack(serverError.getResponseMessage(), true, getView(),
                                    Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // A retry tap after a 401 goes to the splash screen.
                                            // Any other error repeats the same request, which can
                                            // loop for as long as the user keeps retrying.
                                            if (serverError.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace
                                                        (R.id.settings_frame, Splash.getInstance(2)).commit();
                                            } else {
                                                onLogOutAll();
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        });
        networkTask.execute("userLink/removeAllQrCode");
    }

    /**
     * Forced counterpart of onLogOutAll, called from the confirmation in logOutAllAlertCfm.
     * Success shows the server message in a snackbar and re-polls without changing the stored
     * credit. A false status shows the message in a "Warning" alert.
     */
    private void onForceLogOutAll() {
        NetworkTask networkTask = new NetworkTask(getContext(), null, true, NetworkTask.GET);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError serverError) {
                if (getActivity() != null) {
                    // The same visibility gate as onLogOutAll: nothing is shown while logOut is
                    // GONE.
                    if (logOut.getVisibility() == View.GONE) {
                        return;
                    }
                    if (response != null && serverError == null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("status")) {
                                UserInterface.showSnack(object.getString("message"), false, getView(), "", null);
                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperties = new Properties();
                                    eventProperties.put("Build Type", "production");
                                    eventProperties.put("Version", ShareGApplication.getVersion());
                                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperties.put("reason", object.getString("message"));
                                    properties.put("Event Properties", eventProperties);
                                    properties.put("Event Description", "Force Logout for all Device Success");
                                    properties.put("Screen Name", "Link New Device");
                                    UserInterface.addSegmentSceenProperties("Force Logout for all Device Success", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                connectedDesktopItems();
                            } else {
                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperties = new Properties();
                                    eventProperties.put("Build Type", "production");
                                    eventProperties.put("Version", ShareGApplication.getVersion());
                                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperties.put("reason", object.getString("message"));
                                    properties.put("Event Properties", eventProperties);
                                    properties.put("Event Description", "Force Logout for all Device Failed");
                                    properties.put("Screen Name", "Link New Device");
                                    UserInterface.addSegmentSceenProperties("Force Logout for all Device Failed", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                UserInterface.showOKTitleAlert(getActivity(), "Warning", object.getString("message"), false, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null
                                && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {
                            UserInterface.showSnack(serverError.getResponseMessage(), true, getView(),
                                    Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (serverError.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace
                                                        (R.id.settings_frame, Splash.getInstance(2)).commit();
                                            } else {
                                                onForceLogOutAll();
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        });
        networkTask.execute("userLink/SessionStopByDeviceId");
    }

    ////check Single Logout Dialog
    private void checkSingleLogoutDialog() {
        try {
            if (singleLogoutCfmDialog != null && singleLogoutCfmDialog.getDialog() != null
                    && singleLogoutCfmDialog.getDialog().isShowing()) {
                singleLogoutCfmDialog.dismiss();
                UserInterface.showOKAlert(getActivity(), getString(R.string.desktop_logout_backend), false, null);
            }
            // Both dialogs can be open for the same vanished device, so each is checked on its
            // own. Each one found open produces its own alert.
            if (creditUpdatDialog != null && creditUpdatDialog.isShowing()) {
                creditUpdatDialog.dismiss();
                UserInterface.showOKAlert(getActivity(), getString(R.string.desktop_logout_backend), false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a poll returns no devices. An all-devices confirmation has nothing left to act on,
     * so it is closed without an alert.
     */
    private void checkAllLogoutDialog() {
        try {
            if (allLogoutCfmDialog != null && allLogoutCfmDialog.getDialog() != null
                    && allLogoutCfmDialog.getDialog().isShowing()) {
                allLogoutCfmDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One poll step: it GETs userLink/findDesktopByDevice, and a success updates the list, the
     * visibility of the list and empty views, and the add button, then schedules the next step
     * with reLoad. A non-401 failure re-requests at once instead, so the loop continues until a
     * call succeeds or the fragment leaves its activity.
     */
    public void connectedDesktopItems() {
        // Avoids building a request with a null context after the fragment is detached, for
        // example when a delayed runnable fires late.
        if (getActivity() == null) {
            return;
        }
        NetworkTask networkTask = new NetworkTask(getActivity(), false, NetworkTask.GET);
        networkTask.setCallbackListener((response, serverError) -> {
            try {
                if (getActivity() == null) {
                    return;
                }
                if (response != null && serverError == null) {
                    // The placeholder shimmer is only needed until the first successful response.
                    // Later polls stop and hide it again, which has no visible effect.
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    // The body must be a JSON array of DesktopModel objects. A parse failure is
                    // caught below and skips reLoad, which ends the poll loop.
                    DesktopModel[] desktopDetails = GsonUtils.getInstance().fromJson(response, DesktopModel[].class);
                    // A fresh list is allocated rather than clearing the old one, so callbacks
                    // still scanning the previous list are unaffected until the reference is
                    // swapped.
                    desktopLists = new ArrayList<>();
                    boolean modelAvailable = false;
                    for (DesktopModel dm : desktopDetails) {
                        desktopLists.add(dm);
                        ///Checking whether the clicked desktop is still linked
                        if (clickableDesktop != null) {
                            // Devices are matched by qrCode. For example, if the user tapped
                            // delete on a device with qrCode "A" and the new response lacks "A",
                            // modelAvailable stays false.
                            if (dm.getQrCode().equals(clickableDesktop.getQrCode())) {
                                modelAvailable = true;
                            }
                        }
                    }

                    // When clickableDesktop is null, modelAvailable also stays false, so
                    // checkSingleLogoutDialog runs on every poll. It does nothing unless one of
                    // its two dialogs is open.
                    if (!modelAvailable) {
                        checkSingleLogoutDialog();
                    }

                    // Credits and the VPN home screen are refreshed only when the count of linked
                    // desktops changes, or after a failed credits request set totalDesktop to -1.
                    // totalDesktop starts at 0, so the first non-empty response always triggers
                    // it, while an empty first response does not.
                    if (totalDesktop != desktopLists.size()) {
                        // The credit request runs before totalDesktop is updated. If it fails, its
                        // callback sets totalDesktop to -1, which forces the next poll to refresh
                        // again.
                        getWiFiSummary();
                        totalDesktop = desktopLists.size();
                        // HomeVpn.homeVpn is a static reference that can be null. When it is set,
                        // its onResume is called directly so that screen also reflects the changed
                        // device set.
                        if (HomeVpn.homeVpn != null) {
                            HomeVpn.homeVpn.onResume();
                        }
                    }
                    if (desktopLists.size() > 0) {
                        logOut.setVisibility(View.GONE);
                        device_details.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                        // The adapter is refreshed only when there are rows. With an empty
                        // response it keeps its old items, but device_details is hidden so they
                        // are not seen.
                        adapter.addAllItems(desktopLists);
                    } else {
                        logOut.setVisibility(View.GONE);
                        device_details.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                        // An empty list means an all-devices logout has nothing left to do, so its
                        // confirmation is closed.
                        checkAllLogoutDialog();
                    }
                    // Caps linked devices at four: with 0 to 3 devices the add button is enabled,
                    // and with 4 or more it is disabled. For example, a response with three
                    // devices enables it, and the next poll returning four disables it again.
                    if (desktopLists.size() < 4) {
                        add_friend_btn.setEnabled(true);
                        add_friend_btn.setClickable(true);
                    } else {
                        add_friend_btn.setEnabled(false);
                        add_friend_btn.setClickable(false);
                    }

                    //Schedule next reload
                    reLoad();
                } else {
                    // Any non-success result reads serverError here. A 401 sends the user to the
                    // splash screen; other errors repeat the request immediately, without the
                    // five-second delay.
                    if (serverError.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace
                                (R.id.settings_frame, Splash.getInstance(2)).commit();
                    } else {
                        connectedDesktopItems();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        networkTask.execute("userLink/findDesktopByDevice");
    }

    /**
     * Asks the server through userLink/removeQrCode to unlink one device by its qrCode. A true
     * status updates the credit from "credits", logs the event and re-polls. A false status logs
     * "Session is still active" as the reason and offers a forced logout through
     * singleLogOutAlertCfm.
     */
    private void onLogOut(final DesktopModel desktopData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("qrCode", desktopData.getQrCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create
                (MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError serverError) {
                if (getActivity() != null) {
                    // If a poll has already removed this device from desktopLists, the response is
                    // dropped silently, because the user has already been told by
                    // checkSingleLogoutDialog.
                    boolean logoutDialog = false;
                    for (DesktopModel dm : desktopLists) {
                        if (dm.getQrCode().equals(desktopData.getQrCode())) {
                            logoutDialog = true;
                        }
                    }
                    if (!logoutDialog) {
                        return;
                    }
                    if (response != null && serverError == null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("status")) {
                                HomeVpn.thisSession.setAvailableCredit(object.getDouble("credits"));
                                available_credit.setText(UserInterface.roundWithComma
                                        (UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 0)));
                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperties = new Properties();
                                    eventProperties.put("Build Type", "production");
                                    eventProperties.put("Version", ShareGApplication.getVersion());
                                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperties.put("Secondary_device_id", desktopData.getQrCode());
                                    properties.put("Event Properties", eventProperties);
                                    properties.put("Event Description", "Logout for Single Device Success");
                                    properties.put("Screen Name", "Link New Device");
                                    UserInterface.addSegmentSceenProperties("Logout Single Device Success", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                connectedDesktopItems();
                            } else {
                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperties = new Properties();
                                    eventProperties.put("Build Type", "production");
                                    eventProperties.put("Version", ShareGApplication.getVersion());
                                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperties.put("Secondary_device_id", desktopData.getQrCode());
                                    eventProperties.put("reason", "Session is still active");
                                    properties.put("Event Properties", eventProperties);
                                    properties.put("Event Description", "Logout for Single Device Failed");
                                    properties.put("Screen Name", "Link New Device");
                                    UserInterface.addSegmentSceenProperties("Logout Single Device Failed", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                singleLogOutAlertCfm(desktopData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Errors get the same pager-gated retry snackbar as the other calls, and a
                        // retry repeats the request with the same device.
                        if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null
                                && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {
                            UserInterface.showSnack(serverError.getResponseMessage(), true, getView(),
                                    Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (serverError.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace
                                                        (R.id.settings_frame, Splash.getInstance(2)).commit();
                                            } else {
                                                onLogOut(desktopData);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        });
        networkTask.execute("userLink/removeQrCode");
    }

    /**
     * Forced single-device logout through userLink/SessionStopByDesktopId, reached from the
     * confirmation in singleLogOutAlertCfm. It has the same still-linked guard as onLogOut.
     * Success updates the credit and re-polls; a false status shows the server message in a
     * snackbar.
     */
    private void onForceLogOut(final DesktopModel desktopData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("qrCode", desktopData.getQrCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create
                (MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError serverError) {
                if (getActivity() != null) {
                    boolean logoutDialog = false;
                    // The scan uses the list from the most recent successful poll, not the list
                    // that existed when the confirmation was shown.
                    for (DesktopModel dm : desktopLists) {
                        ///Checking whether the desktop is still linked
                        if (dm.getQrCode().equals(desktopData.getQrCode())) {
                            logoutDialog = true;
                        }
                    }
                    if (!logoutDialog) {
                        return;
                    }
                    if (response != null && serverError == null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("status")) {
                                HomeVpn.thisSession.setAvailableCredit(object.getDouble("credits"));
                                available_credit.setText(UserInterface.roundWithComma
                                        (UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 0)));
                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperties = new Properties();
                                    eventProperties.put("Build Type", "production");
                                    eventProperties.put("Version", ShareGApplication.getVersion());
                                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperties.put("Secondary_device_id", desktopData.getQrCode());
                                    properties.put("Event Properties", eventProperties);
                                    properties.put("Event Description", "Force Logout for Single Device Success");
                                    properties.put("Screen Name", "Link New Device");
                                    UserInterface.addSegmentSceenProperties("Force Logout Single Device Success", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                connectedDesktopItems();
                            } else {
                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperties = new Properties();
                                    eventProperties.put("Build Type", "production");
                                    eventProperties.put("Version", ShareGApplication.getVersion());
                                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperties.put("Secondary_device_id", desktopData.getQrCode());
                                    eventProperties.put("reason", object.getString("message"));
                                    properties.put("Event Properties", eventProperties);
                                    properties.put("Event Description", "Force Logout for Single Device Failed");
                                    properties.put("Screen Name", "Link New Device");
                                    UserInterface.addSegmentSceenProperties("Force Logout Single Device Failed", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                UserInterface.showSnack(object.getString("message"), false, getView(), "", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null
                                && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {
                            UserInterface.showSnack(serverError.getResponseMessage(), true, getView(),
                                    Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (serverError.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace
                                                        (R.id.settings_frame, Splash.getInstance(2)).commit();
                                            } else {
                                                onForceLogOut(desktopData);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        });
        networkTask.execute("userLink/SessionStopByDesktopId");
    }

    /**
     * Second-stage confirmation shown after a normal single logout returns a false status.
     * Confirming runs onForceLogOut for the same device. The dialog goes into
     * singleLogoutCfmDialog so a poll can close it if the device disappears.
     */
    private void singleLogOutAlertCfm(DesktopModel desktopData) {
        singleLogoutCfmDialog = AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation), getActivity().getResources().getString(R.string.desktop_logout_alert),
                "", "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        singleLogoutCfmDialog.dismiss();
                        onForceLogOut(desktopData);
                    }
                });
        singleLogoutCfmDialog.show(getFragmentManager(), null);
    }

    /**
     * Second-stage confirmation after a normal all-devices logout returns a false status. Its text
     * comes from desktop_all_logout_alert, and confirming runs onForceLogOutAll.
     */
    private void logOutAllAlertCfm(String message) {
        allLogoutCfmDialog = AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation), getActivity().getResources().getString(R.string.desktop_all_logout_alert),
                "", "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        allLogoutCfmDialog.dismiss();
                        onForceLogOutAll();
                    }
                });
        allLogoutCfmDialog.show(getFragmentManager(), null);
    }

    /**
     * First-stage confirmation for the row's delete button. Confirming runs onLogOut, which may
     * lead to the forced-logout dialog from singleLogOutAlertCfm.
     */
    private void singleLogOutCfm(DesktopModel desktopData) {
        singleLogoutCfmDialog = AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation), "Log out from this device?",
                "", "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        singleLogoutCfmDialog.dismiss();
                        onLogOut(desktopData);
                    }
                });
        singleLogoutCfmDialog.show(getFragmentManager(), null);
    }

    /**
     * Confirmation used by addNewDevice when the session id is not "0". This dialog is not kept in
     * a field, so it is closed through AlertDialog's static dismissAllowingStateLoss, and polls
     * cannot dismiss it.
     */
    private void addDesktopCfm() {
        AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation), getActivity().getResources().getString(R.string.add_desktop_alert),
                "", "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.dismissAllowingStateLoss();
                        //Stop Handler
                        handler.removeCallbacks(myRunnable);
                        try {
                            Properties properties = new Properties();
                            Properties eventProperties = new Properties();
                            eventProperties.put("Build Type", "production");
                            eventProperties.put("Version", ShareGApplication.getVersion());
                            eventProperties.put("User_key", ShareGApplication.getUniqueID());
                            eventProperties.put("Session_Running", "Yes");
                            properties.put("Event Properties", eventProperties);
                            properties.put("Event Description", "Tapped Add New Device");
                            properties.put("Screen Name", "Link New Device");
                            UserInterface.addSegmentSceenProperties("Link New Device Add", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onLoadMultiDeviceQR();
                    }
                }).show(getFragmentManager(), null);
    }

    /**
     * Confirmation for the all-devices logout. It is kept in allLogoutCfmDialog so a poll that
     * finds no devices can close it.
     */
    private void allLogOutCfm() {
        allLogoutCfmDialog = AlertDialog.getInstance(getActivity().getResources().getString(R.string.confirmation), "Are you sure you want to log out from all devices?",
                "", "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        allLogoutCfmDialog.dismiss();
                        onLogOutAll();
                    }
                });
        allLogoutCfmDialog.show(getFragmentManager(), null);
    }

    /**
     * POSTs the qrCode and the credit amount chosen in desktopShare to userLink/updateCredits.
     * Success takes the new own balance from "deviceCredits", re-polls and refreshes the VPN home
     * screen. A false status shows the fixed desktop_update_alert warning.
     */
    private void onUpdateDesktop(final String qrCode, final Double desktopCredits, final String deviceCredits) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("qrCode", qrCode);
            jsonObject.put("desktopCredits", desktopCredits);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create
                (MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener(new CallBackListener() {
            @Override
            public void callback(String response, ServerError serverError) {
                if (getActivity() != null) {
                    boolean updateDialog = false;
                    for (DesktopModel dm : desktopLists) {
                        ///Checking whether the desktop is still linked
                        if (dm.getQrCode().equals(qrCode)) {
                            updateDialog = true;
                        }
                    }
                    // Unlike the logout callbacks, a vanished device produces an alert here,
                    // because the user has just submitted an amount for it.
                    if (!updateDialog) {
                        UserInterface.showOKAlert(getActivity(), getString(R.string.desktop_logout_backend), false, null);
                        return;
                    }
                    if (response != null && serverError == null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("status")) {
                                // The shared session credit becomes the server's "deviceCredits",
                                // not the label value computed locally in desktopShare. The server
                                // figure is the one shown.
                                HomeVpn.thisSession.setAvailableCredit(object.getDouble("deviceCredits"));
                                available_credit.setText(UserInterface.roundWithComma
                                        (UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 0)));
                                connectedDesktopItems();
                                try {
                                    if (HomeVpn.homeVpn != null) {
                                        HomeVpn.homeVpn.onResume();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperties = new Properties();
                                    eventProperties.put("Build Type", "production");
                                    eventProperties.put("Version", ShareGApplication.getVersion());
                                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperties.put("Share_credits", desktopCredits);
                                    eventProperties.put("Remaining_credits", object.getDouble("deviceCredits"));
                                    eventProperties.put("Secondary_Device_Id", qrCode);
                                    properties.put("Event Properties", eventProperties);
                                    properties.put("Event Description", "Secondary Device Credits Updated");
                                    properties.put("Screen Name", "Link New Device");
                                    UserInterface.addSegmentSceenProperties("Secondary Device Credits Updated", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    Properties properties = new Properties();
                                    Properties eventProperties = new Properties();
                                    eventProperties.put("Build Type", "production");
                                    eventProperties.put("Version", ShareGApplication.getVersion());
                                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                    eventProperties.put("Share_credits", desktopCredits);
                                    eventProperties.put("reason", getResources().getString(R.string.desktop_update_alert));
                                    eventProperties.put("Secondary_Device_Id", qrCode);
                                    properties.put("Event Properties", eventProperties);
                                    properties.put("Event Description", "Secondary Device Credits Update Failed");
                                    properties.put("Screen Name", "Link New Device");
                                    UserInterface.addSegmentSceenProperties("Secondary Device Credits Update Failed", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                UserInterface.showOKTitleAlert(getActivity(), "Warning", getResources().getString(R.string.desktop_update_alert), true, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null
                                && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {
                            UserInterface.showSnack(serverError.getResponseMessage(), true, getView(),
                                    Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (serverError.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                                ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace
                                                        (R.id.settings_frame, Splash.getInstance(2)).commit();
                                            } else {
                                                // A retry passes the same arguments again, so the
                                                // amount the user entered is resent unchanged.
                                                onUpdateDesktop(qrCode, desktopCredits, deviceCredits);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        });
        networkTask.execute("userLink/updateCredits");
    }

    /**
     * Queries userLink/findDesktopByDevice and reads the reply as an object with a boolean
     * "status". When status is true, isUpdate picks the credit-sharing dialog or the logout
     * confirmation. When it is false, the server's "message" is shown.
     */
    public void isSessionActive(DesktopModel desktopData, boolean isUpdate) {
        NetworkTask networkTask = new NetworkTask(getActivity(), true, NetworkTask.GET);
        networkTask.setCallbackListener((response, serverError) -> {
            if (response != null && serverError == null) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status")) {
                        // The same check protects two different actions, so callers choose the
                        // follow-up with isUpdate rather than calling separate methods.
                        if (isUpdate) {
                            //Update desktop credits
                            desktopShare(desktopData);
                        } else {
                            //Logout Confirmation for Parent
                            singleLogOutCfm(desktopData);
                        }
                    } else {
                        //Show server message
                        UserInterface.showOKAlert(getActivity(), object.getString("message"), true, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Like the other calls, errors show the retry snackbar only while the
                // application's pager is on page 1.
                if (((ShareGApplication) getActivity().getApplication()).getUIPager() != null
                        && ((ShareGApplication) getActivity().getApplication()).getUIPager().getCurrentItem() == 1) {
                    UserInterface.showSnack(serverError.getResponseMessage(), true, getView(),
                            Constants.isChines ? "重试" : "RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (serverError.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace
                                                (R.id.settings_frame, Splash.getInstance(2)).commit();
                                    } else {
                                        isSessionActive(desktopData, isUpdate);
                                    }
                                }
                            });
                }
            }
        });
        networkTask.execute("userLink/findDesktopByDevice");
    }

    /**
     * Builds the credit-sharing dialog for one linked device. The amount field starts at the
     * device's current credit, and the dialog's label shows what the user would keep. Yes sends
     * the entered amount through onUpdateDesktop.
     */
    private void desktopShare(DesktopModel desktopModel) {
        creditUpdatDialog = new Dialog(getActivity(), R.style.CustomDialog);
        creditUpdatDialog.setContentView(R.layout.desktop_sharing);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        creditUpdatDialog.getWindow().setBackgroundDrawable(colorDrawable);
        // The dialog cannot be cancelled, so it closes only through Cancel, a successful Yes, or
        // checkSingleLogoutDialog when the device disappears.
        creditUpdatDialog.setCancelable(false);
        TextView line_1 = (TextView) creditUpdatDialog.findViewById(R.id.line_1);
        // This local variable shadows the fragment's available_credit field. It is the label
        // inside the dialog, not the header on the screen.
        TextView available_credit = (TextView) creditUpdatDialog.findViewById(R.id.available_credit);
        EditText share_credit = (EditText) creditUpdatDialog.findViewById(R.id.share_credit);
        line_1.setText(desktopModel.getDesktopUserName());
        // Prefilled with the device's current credit, and the cursor is placed at the end so
        // typing adds to that value.
        share_credit.setText("" + UserInterface.round(desktopModel.getCredits(), 2));
        Selection.setSelection(share_credit.getText(), share_credit.length());
        Button alert_cancel = (Button) creditUpdatDialog.findViewById(R.id.alert_cancel);
        Button alert_yes = (Button) creditUpdatDialog.findViewById(R.id.alert_yes);

        double mobile_credits = UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 2);
        // The ceiling counts the user's own credit plus what the device already holds, since the
        // entered amount replaces the device's share. For example, if both rounded balances are
        // 100 and 20, amounts up to 120 are allowed.
        double maxCredit = mobile_credits + UserInterface.round(desktopModel.getCredits(), 2);

        // The label starts at the user's own credit, which matches the prefilled amount leaving
        // the device share unchanged.
        available_credit.setText("" + UserInterface.round(HomeVpn.thisSession.getAvailableCredit(), 2));

        share_credit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // With the example maxCredit of 120, typing 50 shows 70.0 as remaining.
                    if (editable.toString().trim().length() > 0) {
                        Double requestCredit = Double.parseDouble(editable.toString().trim());
                        if (requestCredit > maxCredit) {
                            // Clearing the field calls this watcher again with empty text, which
                            // takes the else branch and resets the label to the full maxCredit.
                            share_credit.setText("");
                        } else {
                            available_credit.setText("" + UserInterface.round(maxCredit - requestCredit, 2));
                        }
                    } else {
                        // maxCredit is written without rounding. For example, 120 appears as
                        // "120.0".
                        available_credit.setText("" + maxCredit);
                    }
                } catch (Exception e) {
                    // Input that is not a number, such as "." or "1.2.3", clears the field and
                    // shows the full maxCredit.
                    share_credit.setText("");
                    available_credit.setText("" + maxCredit);
                    e.printStackTrace();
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
                    // An empty field throws NumberFormatException. The catch leaves the dialog
                    // open and sends nothing.
                    Double credit = Double.parseDouble(share_credit.getText().toString().trim());
                    // The label's text is passed along as deviceCredits. The value the server
                    // returns in "deviceCredits" is what finally gets stored.
                    onUpdateDesktop(desktopModel.getQrCode(), credit, available_credit.getText().toString().trim());
                    creditUpdatDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        creditUpdatDialog.show();
    }

    ///Login History Recycler View
    public class loginHistroyAdapter extends RecyclerView.Adapter<loginHistroyAdapter.MyViewHolder> {

        /**
         * Starts as the fragment's desktopLists and is then swapped wholesale by addAllItems. The
         * adapter only holds the reference it is given and never copies the list.
         */
        private ArrayList<DesktopModel> desktopDetails;

        public loginHistroyAdapter(Context mcontext, ArrayList<DesktopModel> desktopDetails) {
            this.desktopDetails = desktopDetails;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name, address, credits;
            ImageView delete, img_type, edit;

            public MyViewHolder(View view) {
                super(view);
                img_type = (ImageView) view.findViewById(R.id.img_type);
                edit = (ImageView) view.findViewById(R.id.edit);
                delete = (ImageView) view.findViewById(R.id.delete);
                name = (TextView) view.findViewById(R.id.name);
                address = (TextView) view.findViewById(R.id.address);
                credits = (TextView) view.findViewById(R.id.credits);
            }
        }

        @Override
        public loginHistroyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.login_history_row, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Replaces the backing list and rebinds every row without diffing. Polls call it every
         * five seconds whenever the list is non-empty, so all rows are rebound even if nothing
         * changed.
         */
        public void addAllItems(ArrayList<DesktopModel> desktoplist) {
            this.desktopDetails = desktoplist;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // position indexes the current backing list. The click listeners below capture the
            // model, so they keep acting on the device that was bound to the row.
            DesktopModel desktopData = desktopDetails.get(position);

            holder.name.setText(desktopData.getDesktopUserName());
            holder.address.setText(desktopData.getDesktopLocation());
            // Each row's credit is rounded to two places, while the screen header uses zero
            // places.
            holder.credits.setText("" + UserInterface.round(desktopData.getCredits(), 2));

            // A device with an empty location string hides the address line so the row does not
            // show a blank line.
            holder.address.setVisibility(desktopData.getDesktopLocation().isEmpty() ? View.GONE : View.VISIBLE);

            Drawable deviceIcon;
            // The icon is chosen by case-sensitive substring on the OS string: "Windows" and "Mac"
            // share the desktop banner, and "Android" gets the Android phone icon. Any other
            // string, including "windows" in lower case, falls through to the iPhone icon.
            if (desktopData.getDesktopOS().contains("Windows")) {
                deviceIcon = getResources().getDrawable(R.drawable.mobile_desktop_banner, null);
            } else if (desktopData.getDesktopOS().contains("Mac")) {
                deviceIcon = getResources().getDrawable(R.drawable.mobile_desktop_banner, null);
            } else if (desktopData.getDesktopOS().contains("Android")) {
                deviceIcon = getResources().getDrawable(R.drawable.ic_android_mobile, null);
            } else {
                deviceIcon = getResources().getDrawable(R.drawable.ic_iphone, null);
            }
            holder.img_type.setImageDrawable(deviceIcon);

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recording the tapped device lets later polls notice that it has disappeared
                    // and close its confirmation.
                    clickableDesktop = desktopData;
                    singleLogOutCfm(desktopData);
                }
            });
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Credit sharing is offered only when the session id equals "0". Any other id
                    // shows update_desktop_alert instead of the dialog.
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
            // Counts the list that addAllItems installed last, which after an empty poll can be
            // the previous non-empty list.
            return desktopDetails.size();
        }
    }
}
