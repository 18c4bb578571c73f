/*
 * Shows one shared home hotspot passed in through the fragment arguments, lets the user copy its
 * network name and password, open the router setup or address picking screens, and regenerate the
 * password through a POST request. onCreateView reads the parcel into the static
 * hotspotDataDetails field, wires the click handlers and calls resetPwdButton, which switches the
 * layout between the verified-creator and unverified states and, for verified creators, calls
 * updateEarnedDetails. The reset and address-change requests replace that static field with the
 * server reply and rerun resetPwdButton, and onResume reruns it when isReload is true. Each tap
 * first records an analytics event; any exception while building it is printed and ignored so the
 * action still runs.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.HomeVpn;

import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotDetailsFragment extends Fragment {
    /**
     * Static, so it is shared by every instance and readable from other classes; onCreateView
     * overwrites it from the arguments, each successful reset or address-change response
     * overwrites it again, and all rendering reads from it.
     */
    public static HotspotDataDetails hotspotDataDetails;
    private ImageView iv_edit_address;
    /**
     * Read and cleared in onResume to rerun resetPwdButton once per true value; nothing in this
     * class sets it to true.
     */
    public static Boolean isReload = false;
    /**
     * Bound once in onCreateView; resetPwdButton and updateEarnedDetails rely on all of these
     * being set before they run.
     */
    TextView name, pwd, address, bottom_msg1,ssid_name,wifi_ratting_value,wifi_connected_count,total_credits,total_usage,
            total_time,total_connected,feed_back, sharing_msg,hotspot_detail;
    LinearLayout footer_lay,verify_hint_lay,earned_details;
    RatingBar wifi_ratting;
    ImageView iv_back;
    ImageView copy_ssid, copy_pwd;
    Button direct_configure;
    ImageView iv_reset;
    Button router_configure;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wifi_details, container, false);
        earned_details = (LinearLayout) view.findViewById(R.id.earned_details);
        ssid_name = (TextView) view.findViewById(R.id.ssid_name);
        wifi_ratting = (RatingBar) view.findViewById(R.id.wifi_ratting);
        wifi_ratting_value = (TextView) view.findViewById(R.id.wifi_ratting_value);
        wifi_connected_count = (TextView) view.findViewById(R.id.wifi_connected_count);
        hotspot_detail = (TextView) view.findViewById(R.id.hotspot_detail);
        direct_configure = (Button) view.findViewById(R.id.direct_configure);

        total_credits = (TextView) view.findViewById(R.id.total_credits);
        total_usage = (TextView) view.findViewById(R.id.total_usage);
        total_time = (TextView) view.findViewById(R.id.total_time);
        sharing_msg = (TextView) view.findViewById(R.id.sharing_msg);
        address = (TextView) view.findViewById(R.id.address);
        feed_back = (TextView) view.findViewById(R.id.feed_back);
        total_connected = (TextView) view.findViewById(R.id.total_connected);

        iv_back = (ImageView)view.findViewById(R.id.iv_back);
        name = (TextView) view.findViewById(R.id.name);
        iv_edit_address = (ImageView) view.findViewById(R.id.iv_edit_address);
        bottom_msg1 = (TextView) view.findViewById(R.id.bottom_msg1);
        pwd = (TextView) view.findViewById(R.id.pwd);
        footer_lay =(LinearLayout) view.findViewById(R.id.footer_lay);
        verify_hint_lay =(LinearLayout) view.findViewById(R.id.verify_hint_lay);
        router_configure = (Button) view.findViewById(R.id.router_configure);
        copy_ssid = (ImageView) view.findViewById(R.id.copy_ssid);
        copy_pwd = (ImageView) view.findViewById(R.id.copy_pwd);
        iv_reset = (ImageView) view.findViewById(R.id.iv_reset);
        // The arguments must hold a parcelable under "HotspotDetails"; with no arguments
        // getArguments returns null and this call throws, and with no such key the getSSID call on
        // the next line fails.
        hotspotDataDetails = getArguments().getParcelable("HotspotDetails");

        name.setText(hotspotDataDetails.getSSID());
        pwd.setText(hotspotDataDetails.getEncryptedPassword());
        // Runs only after every view above is bound, because resetPwdButton and
        // updateEarnedDetails write to most of these fields.
        resetPwdButton();

        iv_back.setOnClickListener(v -> getActivity().onBackPressed());

        // The reset icon is disabled in the unverified state by resetPwdButton, so the
        // confirmation dialog is reachable only for verified creators.
        iv_reset.setOnClickListener(v -> resetCfm(hotspotDataDetails));

        copy_ssid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a nested analytics payload: build type, app version and user key under
                // "Event Properties", plus a description and screen name at the top level.
                try {

                    Properties properties = new Properties();
                    Properties EProperties = new Properties();
                    EProperties.put("Build Type", "production");
                    EProperties.put("Version", ShareGApplication.getVersion());
                    EProperties.put("User_key", ShareGApplication.getUniqueID());
                    properties.put("Event Properties", EProperties);
                    properties.put("Event Description", "Network Name Copy Tapped");
                    properties.put("Screen Name", "Networks Detail - Home");
                    UserInterface.addSegmentSceenProperties("Share Home Wifi - Network Name Copied", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Below API 11 only the text-only android.text.ClipboardManager is available; from
                // API 11 the android.content version takes a labelled ClipData. Both branches copy
                // the same SSID.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(hotspotDataDetails.getSSID());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Hotspot SSID", hotspotDataDetails.getSSID());
                    clipboard.setPrimaryClip(clip);
                }

                UserInterface.showToastMessage(getActivity(), "Network Name Copied \n Successfully");
            }
        });

        router_configure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same analytics payload shape as the copy handlers, with this button's own
                // description and event name.
                try {

                    Properties properties = new Properties();
                    Properties EProperties = new Properties();
                    EProperties.put("Build Type", "production");
                    EProperties.put("Version", ShareGApplication.getVersion());
                    EProperties.put("User_key", ShareGApplication.getUniqueID());
                    properties.put("Event Properties", EProperties);
                    properties.put("Event Description", "Help Configure Router Tapped");
                    properties.put("Screen Name", "Networks Detail - Home");
                    UserInterface.addSegmentSceenProperties("Help Configure Router", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starts RouterConfigWebview from the hosting activity with an empty intent, so
                // the next screen gets no hotspot data from here.
                Intent intent = new Intent(getActivity(), RouterConfigWebview.class);
                getActivity().startActivity(intent);
            }
        });

        direct_configure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Properties properties = new Properties();
                    Properties EProperties = new Properties();
                    EProperties.put("Build Type", "production");
                    EProperties.put("Version", ShareGApplication.getVersion());
                    EProperties.put("User_key", ShareGApplication.getUniqueID());
                    properties.put("Event Properties", EProperties);
                    properties.put("Event Description", "Personal Router Configuration Tapped");
                    properties.put("Screen Name", "Networks Detail - Home");
                    UserInterface.addSegmentSceenProperties("Personal Router Configuration", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starts NetworkConfigureDirectly with an empty intent, the same way as the router
                // help button.
                Intent intent = new Intent(getActivity(), NetworkConfigureDirectly.class);
                getActivity().startActivity(intent);
            }
        });

        iv_edit_address.setOnClickListener(v->{
            onEditAddress();
        });

        copy_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Properties properties = new Properties();
                    Properties EProperties = new Properties();
                    EProperties.put("Build Type", "production");
                    EProperties.put("Version", ShareGApplication.getVersion());
                    EProperties.put("User_key", ShareGApplication.getUniqueID());
                    properties.put("Event Properties", EProperties);
                    properties.put("Event Description", "Password Copy Tapped");
                    properties.put("Screen Name", "Networks Detail - Home");
                    UserInterface.addSegmentSceenProperties("Share Home Wifi - Password Copied", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same API-level split as the SSID copy; the value copied is what
                // getEncryptedPassword returns, which is also the text shown in the pwd field.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(hotspotDataDetails.getEncryptedPassword());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Hotspot PWD", hotspotDataDetails.getEncryptedPassword());
                    clipboard.setPrimaryClip(clip);
                }

                UserInterface.showToastMessage(getActivity(), "Password Copied \n Successfully");
            }
        });



        return view;
    }

    /**
     * Logs the tap together with the address currently shown, then opens the map address picker.
     * It uses plain startActivity, so no result comes back to this method; hotspotAddressChange is
     * the method that sends a new address to the server.
     */
    private void onEditAddress() {
        try {

            Properties properties = new Properties();
            Properties EProperties = new Properties();
            EProperties.put("Build Type", "production");
            EProperties.put("Version", ShareGApplication.getVersion());
            EProperties.put("User_key", ShareGApplication.getUniqueID());
            EProperties.put("address", address.getText().toString().trim());
            properties.put("Event Properties", EProperties);
            properties.put("Event Description", "Edit Address Tapped");
            properties.put("Screen Name", "Networks Detail - Home");
            UserInterface.addSegmentSceenProperties("Share Home Wifi - Edit Address", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), HotspotAddressPickerMap.class);
        startActivity(intent);
    }

    /**
     * Fills the earnings panel only when the hotspot has at least one session, and hides it
     * otherwise. A flag count of two or more then overrides that choice: the button becomes
     * "verify again", the footer and verify hint show the re-verify message, and the earnings
     * panel is hidden even when sessions exist.
     */
    private void updateEarnedDetails(){
        if(hotspotDataDetails.getTotalSessions() > 0) {
            earned_details.setVisibility(View.VISIBLE);
            ssid_name.setText(hotspotDataDetails.getSSID());
            // A null rating is shown as zero stars and the text "0"; otherwise the same value
            // drives both the stars and the number text.
            if(hotspotDataDetails.getRating() != null){
                wifi_ratting.setRating(hotspotDataDetails.getRating());
                wifi_ratting_value.setText(hotspotDataDetails.getRating()+"");
            }else {
                wifi_ratting.setRating(0);
                wifi_ratting_value.setText("0");
            }

            // Wraps the count of raters in parentheses, e.g. 12 shows as "(12)".
            wifi_connected_count.setText("("+hotspotDataDetails.getNoOfUsersRated()+")");

            // Rounds the credits to two decimal places, then formats them with grouping commas and
            // appends " Credits".
            total_credits.setText(UserInterface.roundWithComma(UserInterface.round(hotspotDataDetails.getTotalCreditsUsage(),2))+" Credits");
            total_usage.setText(UserInterface.humanReadableByteCount(hotspotDataDetails.getTotalDataUsed(), 2) + " data used");
            total_time.setText(UserInterface.convertToHumanReadableTime(hotspotDataDetails.getTotalSessionTime())+" used");
            // A null value shows "Not Available" rather than the text "null".
            if(hotspotDataDetails.getKnownFor() != null){
                feed_back.setText(hotspotDataDetails.getKnownFor()+"");
            }else{
                feed_back.setText("Not Available");
            }
            total_connected.setText(hotspotDataDetails.getTotalSessions()+"");
        }else{
            earned_details.setVisibility(View.GONE);
        }

        //Double checking for flagging
        if(hotspotDataDetails.getFlagedCounts() >= 2){
            // Checked after the session branch so a flagged hotspot never keeps the earnings
            // panel, whatever its session count.
            router_configure.setText(getResources().getString(R.string.verify_again));
            footer_lay.setVisibility(View.VISIBLE);
            verify_hint_lay.setVisibility(View.VISIBLE);
            bottom_msg1.setText(getResources().getString(R.string.reverify_msg));
            earned_details.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the screen from hotspotDataDetails: it resets the button label and address, then
     * picks a state by getIsCreatorVerify. Verified creators get the earnings panel through
     * updateEarnedDetails and an enabled reset icon tinted usage_value. Unverified ones get the
     * sharing message, the footer with the step-three hint and a disabled reset icon tinted light
     * grey. Called from onCreateView, from onResume when isReload is true, and after each
     * successful request.
     */
    private void resetPwdButton(){
        // Restores the default label first, because an earlier pass through updateEarnedDetails
        // may have changed it to "verify again".
        router_configure.setText(getResources().getString(R.string.help_me_configure));

        // Cleared first so a hotspot without location details doesn't keep the address from a
        // previous rendering.
        address.setText("");
        if(hotspotDataDetails.getLocation() != null && hotspotDataDetails.getLocation().getDetails() != null) {
            address.setText(hotspotDataDetails.getLocation().getDetails().getAddress());
        }
        if(hotspotDataDetails.getIsCreatorVerify()){
            sharing_msg.setVisibility(View.GONE);
            footer_lay.setVisibility(View.GONE);
            verify_hint_lay.setVisibility(View.GONE);
            hotspot_detail.setVisibility(View.GONE);
            // Shown here, but updateEarnedDetails may hide it again when there are no sessions or
            // there are two or more flags.
            earned_details.setVisibility(View.VISIBLE);
            updateEarnedDetails();
            iv_reset.setEnabled(true);
            iv_reset.setClickable(true);
            iv_reset.setColorFilter(ContextCompat.getColor(getActivity(), R.color.usage_value), android.graphics.PorterDuff.Mode.MULTIPLY);
        }else{
            sharing_msg.setVisibility(View.VISIBLE);
            footer_lay.setVisibility(View.VISIBLE);
            verify_hint_lay.setVisibility(View.VISIBLE);
            hotspot_detail.setVisibility(View.GONE);
            bottom_msg1.setText(getResources().getString(R.string.step_3));
            earned_details.setVisibility(View.GONE);
            iv_reset.setEnabled(false);
            iv_reset.setClickable(false);
            iv_reset.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_grey), android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        // Refreshes the password text, so after a reset it shows the password from the new
        // response.
        pwd.setText(hotspotDataDetails.getEncryptedPassword());
    }

    /**
     * Shows a confirmation dialog that can't be cancelled with back or an outside tap, so the user
     * must press one of the two buttons. Only the yes button leads on to hotspotPwdReset.
     */
    private void resetCfm(HotspotDataDetails hotspotDataDetails){
        final Dialog resetDialog = new Dialog(getActivity(), R.style.CustomDialog);
        resetDialog.setContentView(R.layout.alert_dialog);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent window background leaves only the custom layout visible instead of the
        // default dialog frame.
        resetDialog.getWindow().setBackgroundDrawable(colorDrawable);
        resetDialog.setCancelable(false);
        String title = getActivity().getResources().getString(R.string.confirmation);
        TextView textViewTitle = (TextView)resetDialog.findViewById(R.id.textView_title);
        TextView line_1 = (TextView)resetDialog.findViewById(R.id.line_1);
        TextView alert_cancel = (TextView)resetDialog.findViewById(R.id.alert_cancel);
        Button alert_yes = (Button)resetDialog.findViewById(R.id.alert_yes);
        textViewTitle.setText(title);
        line_1.setText("Are you sure you want to reset your password?");
        alert_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserInterface.addMixPanelProperty(getActivity(), "Network Detail",
                        "Clicked on", "Reset Password");

                // Dismissed before the request starts, so the dialog doesn't stay open while the
                // network call runs.
                resetDialog.dismiss();
                hotspotPwdReset();
            }
        });
        alert_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDialog.dismiss();
            }
        });
        resetDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before redrawing so later resumes don't redraw again until the flag is set once
        // more.
        if(isReload){
            isReload = false;
            resetPwdButton();
        }
    }

    /**
     * Posts the hotspot id and SSID as JSON through NetworkTask. On success the reply replaces the
     * static hotspotDataDetails, router combos are copied in from the raw JSON, the screen is
     * redrawn and the home Wi-Fi list is refreshed. A 401 or 402 response sends the app to the
     * splash screen. Any other error shows a snackbar whose retry action calls this method again.
     */
    public void hotspotPwdReset() {
        // Returns early when the fragment is detached, since building the request and handling its
        // result both use the activity.
        if(getActivity() == null)
            return;
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only printed, so the request is still sent with whatever
            // fields were added.
            jsonObject.put("hotSpotId", hotspotDataDetails.getId());
            jsonObject.put("ssid", hotspotDataDetails.getSSID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Log.d("wifi", "params--> " + jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener((response, error) -> {
            try {
                // The callback can arrive after the fragment is detached; in that case the result
                // is dropped without touching the views.
                if(getActivity() == null)
                    return;
                if (response != null && error == null) {
                    // Reassigns the static field, so the later redraw and any other reader see the
                    // server's version of the hotspot.
                    hotspotDataDetails = GsonUtils.getInstance().fromJson(response, HotspotDataDetails.class);

                    try {
                        // Parses the raw response a second time to copy the Combos JSONArray into
                        // the object Gson built. A missing Router, Info or routerInfo key throws
                        // into the inner catch and leaves the Gson result unchanged.
                        JSONObject jsonobject = new JSONObject(response);
                        JSONObject jsonObject1 = jsonobject.getJSONObject("Router").getJSONObject("Info");
                        // An empty manufacturer string skips the combos copy.
                        if(!jsonObject1.getString("manufacturer").equalsIgnoreCase("")){
                            JSONArray combos = jsonObject1.getJSONObject("routerInfo").getJSONArray("Combos");
                            hotspotDataDetails.getRouter().getInfo().getRouterInfo().setCombos(combos);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    UserInterface.addMixPanelProperty(getActivity(), "Network Detail",
                            "Clicked on", "Reset Hotspot Password");
                    resetPwdButton();
                    // The home Wi-Fi list is refreshed only when the static HomeVpn.homeVpn
                    // reference is set.
                    if (HomeVpn.homeVpn != null) {
                        HomeVpn.homeVpn.getWiFiList(false);
                    }

                    try {

                        Properties properties = new Properties();
                        Properties EProperties = new Properties();
                        EProperties.put("Build Type", "production");
                        EProperties.put("Version", ShareGApplication.getVersion());
                        EProperties.put("User_key", ShareGApplication.getUniqueID());
                        properties.put("Event Properties", EProperties);
                        properties.put("Event Description", "Password Re-generated Tapped");
                        properties.put("Screen Name", "Networks Detail - Home");
                        UserInterface.addSegmentSceenProperties("Share Home Wifi - Password Re-generated", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Both 401 and 402 replace the app's main container with the splash screen
                    // created with argument 2, instead of showing a snackbar.
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(2)).commit();
                    } else {
                        // The retry action checks attachment again, because the snackbar can
                        // outlive the fragment.
                        UserInterface.showSnack(error.getResponseMessage(), true, getView(), getActivity().getResources().getString(R.string.retry), view -> {
                            if(getActivity() == null)
                                return;
                            hotspotPwdReset();
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        networkTask.execute("melreRenHotSpot/resetPassword");
    }

    /**
     * Same request and response flow as hotspotPwdReset, with the new address added to the body;
     * it doesn't copy router combos or log the Segment event. The retry action reuses the same
     * address string.
     */
    public void hotspotAddressChange(String address) {
        if(getActivity() == null)
            return;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hotSpotId", hotspotDataDetails.getId());
            jsonObject.put("ssid", hotspotDataDetails.getSSID());
            jsonObject.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Log.d("wifi", "params--> " + jsonObject.toString());
        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener((response, error) -> {
            try {
                if(getActivity() == null)
                    return;
                if (response != null && error == null) {
                    hotspotDataDetails = GsonUtils.getInstance().fromJson(response, HotspotDataDetails.class);
                    UserInterface.addMixPanelProperty(getActivity(), "Network Detail",
                            "Clicked on", "Update Hotspot Address");
                    resetPwdButton();

                    if (HomeVpn.homeVpn != null) {
                        HomeVpn.homeVpn.getWiFiList(false);
                    }

                } else {
                    if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager().beginTransaction().replace(R.id.shareg_main_container, Splash.getInstance(2)).commit();
                    } else {
                        UserInterface.showSnack(error.getResponseMessage(), true, getView(), getActivity().getResources().getString(R.string.retry), view -> {
                            if(getActivity() == null)
                                return;
                            hotspotAddressChange(address);
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
        networkTask.execute("melreRenHotSpot/updateAddress");
    }

}
