/*
 * Shows one personal hotspot's name and password, lets the user copy, share or edit them, and asks
 * the server to verify or update the hotspot. The data arrives as a parcelable under
 * "HotspotDetails" in the fragment arguments and is held in the static hotspotDataDetails, which
 * every click handler and network callback reads and which the successful update callbacks replace
 * with the server's response. resetPwdButton decides between the verified layout with earned
 * statistics and the unverified layout with setup hints and footer. It runs after inflation, after
 * each successful edit and on resume when isReload is set. Every request goes through NetworkTask
 * with a JSON body and a callback that first checks the fragment is still attached, sends 401 or
 * 402 to the Splash screen, and offers a retry snackbar for any other error.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.utils.WifiApManager;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.HomeVpn;

import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Fragment for one personal hotspot; it must be created with arguments holding a
 * HotspotDataDetails parcelable under "HotspotDetails", because onCreateView reads it
 * unconditionally.
 */
public class MobileHotspotDetails extends Fragment {
    TextView recomm_text1, recomm_text2, pwd;
    Button router_configure;
    ImageView iv_back, copy_pwd, copy_ssid, iv_share, iv_edit_pwd, iv_settings, iv_edit_name;
    TextView name, ssid_name, router_ip, wifi_ratting_value, wifi_connected_count, total_credits, total_usage;
    /**
     * Public static flag checked once in onResume; setting it to true makes the next resume redraw
     * both layouts from hotspotDataDetails, and onResume clears it again.
     */
    public static Boolean isReload = false;
    LinearLayout footer_lay, hotspot_detail, earned_details;
    TextView total_time, feed_back, total_connected;
    RatingBar wifi_ratting;
    /**
     * Static, so the value is shared by every instance of this fragment and stays after the view
     * is gone; the password and SSID update callbacks overwrite it with the parsed server
     * response.
     */
    public static HotspotDataDetails hotspotDataDetails;
    String TAG = "MobileHotspotDetails";

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the redraw, so a single request causes a single refresh.
        if (isReload) {
            isReload = false;
            resetPwdButton();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hotspot_details, container, false);
        earned_details = v.findViewById(R.id.earned_details);
        ssid_name = v.findViewById(R.id.ssid_name);
        wifi_ratting = v.findViewById(R.id.wifi_ratting);
        wifi_ratting_value = v.findViewById(R.id.wifi_ratting_value);
        wifi_connected_count = v.findViewById(R.id.wifi_connected_count);
        hotspot_detail = v.findViewById(R.id.hotspot_detail);
        total_credits = v.findViewById(R.id.total_credits);
        total_usage = v.findViewById(R.id.total_usage);
        total_time = v.findViewById(R.id.total_time);
        feed_back = v.findViewById(R.id.feed_back);
        total_connected = v.findViewById(R.id.total_connected);
        iv_back = v.findViewById(R.id.iv_back);
        name = v.findViewById(R.id.name);
        pwd = v.findViewById(R.id.pwd);
        copy_ssid = v.findViewById(R.id.copy_ssid);
        iv_settings = v.findViewById(R.id.iv_settings);
        router_ip = v.findViewById(R.id.router_ip);
        footer_lay = v.findViewById(R.id.footer_lay);
        router_configure = v.findViewById(R.id.router_configure);
        copy_pwd = v.findViewById(R.id.copy_pwd);
        iv_share = v.findViewById(R.id.iv_share);
        iv_edit_pwd = v.findViewById(R.id.iv_edit_pwd);
        iv_edit_name = v.findViewById(R.id.iv_edit_name);
        recomm_text1 = v.findViewById(R.id.recomm_text1);
        recomm_text2 = v.findViewById(R.id.recomm_text2);
        // getArguments() must be non-null and hold the parcelable, otherwise the calls on the next
        // lines throw a NullPointerException.
        hotspotDataDetails = getArguments().getParcelable("HotspotDetails");
        name.setText(hotspotDataDetails.getSSID());
        pwd.setText(hotspotDataDetails.getEncryptedPassword());
        // Must run after every findViewById above, since it changes the visibility of footer_lay,
        // hotspot_detail and earned_details and rewrites pwd and name.
        resetPwdButton();
        // The back arrow hands off to the activity's own back handling instead of popping a
        // fragment here.
        iv_back.setOnClickListener(v1 -> getActivity().onBackPressed());
        iv_edit_pwd.setOnClickListener(v12 -> {
            editPwd(hotspotDataDetails);

        });
        iv_edit_name.setOnClickListener(view -> {
            editSSID(hotspotDataDetails);

        });
        iv_settings.setOnClickListener(v13 -> {
            goPersonalHotspotSettings();
        });
        router_configure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap to the analytics helper before starting server verification through
                // onConfigureHotspot, which goes straight to onVerify.
                UserInterface.addMixPanelProperty(getActivity(),"Hotspot Detail", "Clicked on","Setup My Personal Hotspot");

                onConfigureHotspot();
            }
        });
        copy_ssid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInterface.addMixPanelProperty(getActivity(),"Hotspot Detail", "Clicked on","SSID Copy");

                // Below API 11 only the legacy android.text.ClipboardManager exists and takes
                // plain text; from API 11 on a labelled ClipData is set as the primary clip.
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    clipboard.setText(hotspotDataDetails.getSSID());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData
                            .newPlainText("Hotspot SSID", hotspotDataDetails.getSSID());
                    clipboard.setPrimaryClip(clip);
                }
                UserInterface.showToastMessage(getActivity(), "Personal Hotspot Copied \n Successfully");

            }
        });
        copy_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInterface.addMixPanelProperty(getActivity(),"Hotspot Detail", "Clicked on","Password Copy");
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    // Copies the value that getEncryptedPassword returns, which is also the text
                    // shown in pwd and the value placed in the share body.
                    clipboard.setText(hotspotDataDetails.getEncryptedPassword());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData
                            .newPlainText("Hotspot PWD", hotspotDataDetails.getEncryptedPassword());
                    clipboard.setPrimaryClip(clip);
                }
                UserInterface.showToastMessage(getActivity(), "Password Copied \n Successfully");

            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the SSID, a newline, then the password, for example
                // "Cafe\nsecret99", with the subject set separately.
                String shareBody =
                        hotspotDataDetails.getSSID() + "\n" + hotspotDataDetails.getEncryptedPassword();

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Hotspot Name and Password");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // A null chooser title lets the system use its default heading while the user
                // picks the app that receives the text.
                startActivity(Intent.createChooser(sharingIntent, null));

            }
        });

        return v;
    }

    /**
     * Fills the statistics card only when the hotspot has at least one session; with zero sessions
     * the card is hidden, even though resetPwdButton has just made it visible.
     */
    private void updateEarnedDetails() {
        if (hotspotDataDetails.getTotalSessions() > 0) {
            earned_details.setVisibility(View.VISIBLE);
            ssid_name.setText(hotspotDataDetails.getSSID());
            // A missing rating is shown as zero stars with the text "0" rather than left blank.
            if (hotspotDataDetails.getRating() != null) {
                wifi_ratting.setRating(hotspotDataDetails.getRating());
                wifi_ratting_value.setText(hotspotDataDetails.getRating() + "");
            } else {
                wifi_ratting.setRating(0.0f);
                wifi_ratting_value.setText("0");
            }
            wifi_connected_count.setText("(" + hotspotDataDetails.getNoOfUsersRated() + ")");
            // Credits are rounded to two decimals by UserInterface.round, passed through
            // roundWithComma for display, and given a " Credits" suffix.
            total_credits.setText(
                    UserInterface.roundWithComma(UserInterface.round(hotspotDataDetails.getTotalCreditsUsage(), 2)) +
                    " Credits");
            // Byte count and session time are turned into readable text by UserInterface helpers,
            // with two decimals requested for the byte count.
            total_usage
                    .setText(UserInterface.humanReadableByteCount(hotspotDataDetails.getTotalDataUsed(), 2) + " data used");
            total_time.setText(UserInterface.convertToHumanReadableTime(hotspotDataDetails.getTotalSessionTime()) + " used");
            if (hotspotDataDetails.getKnownFor() != null) {
                feed_back.setText(hotspotDataDetails.getKnownFor() + "");
            } else {
                feed_back.setText("Not Available");
            }
            total_connected.setText(hotspotDataDetails.getTotalSessions() + "");
        } else {
            earned_details.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the two layouts and always rewrites the name and password fields, so it
     * doubles as the refresh step after a server update.
     */
    private void resetPwdButton() {
        // The earned layout needs a verified creator and a flagged count below 1; for example,
        // isCreatorVerify true with a flagged count of 2 still shows the setup hints and footer.
        if (hotspotDataDetails.getIsCreatorVerify() && hotspotDataDetails.getFlagedCounts() < 1) {
            footer_lay.setVisibility(View.GONE);
            hotspot_detail.setVisibility(View.GONE);
            // Set visible here, but updateEarnedDetails can hide it again when the hotspot has no
            // sessions.
            earned_details.setVisibility(View.VISIBLE);
            updateEarnedDetails();
        } else {
            footer_lay.setVisibility(View.VISIBLE);
            hotspot_detail.setVisibility(View.VISIBLE);
            earned_details.setVisibility(View.GONE);
            setRecommendedValue();
        }
        pwd.setText(hotspotDataDetails.getEncryptedPassword());
        name.setText(hotspotDataDetails.getSSID());
    }

    private void setRecommendedValue() {

        // "Tap the" fills indices 0 to 6 and three spaces fill 7 to 9, so the span [8,9) puts the
        // icon on the middle space, with one blank before it and two after it counting the space
        // that starts " icon".
        SpannableStringBuilder builder = new SpannableStringBuilder("Tap the   " + " icon to copy the SSID above");
        builder.setSpan(makeImageSpan(getActivity(), R.drawable.ic_copy_color), 8, 9,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        recomm_text1.setText(builder, TextView.BufferType.SPANNABLE);

        // Same layout as the first hint: "Tap the" plus three spaces, so index 8 is again the
        // middle space and holds the edit icon.
        SpannableStringBuilder builder1 = new SpannableStringBuilder("Tap the   " + " icon for the SSID above and paste your Hotspot Name");
        builder1.setSpan(makeImageSpan(getActivity(), R.drawable.ic_hotspot_edit), 8, 9,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        recomm_text2.setText(builder1, TextView.BufferType.SPANNABLE);

    }

    /**
     * Builds an inline icon for the hint text; mutate() gives this drawable its own state so the
     * tint does not change other uses of the same resource.
     */
    private ImageSpan makeImageSpan(Context cxt, int drawableResourceId) {
        Drawable drawable = cxt.getResources().getDrawable(drawableResourceId);
        drawable.mutate();
        // setTint exists only from API 21, so older devices show the icon in its original colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setTint(getResources().getColor(R.color.header_color));

        }
        // Bounds are a fixed 35 by 35 pixels, not scaled for screen density, and the span aligns
        // the icon's bottom with the text baseline.
        drawable.setBounds(0, 0, 35, 35);
        return new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    /**
     * Non-cancelable dialog, so only its two buttons close it; the field starts with the current
     * SSID and the cursor at the end.
     */
    private void editSSID(HotspotDataDetails entity) {
        Dialog resetSSIDDialog = new Dialog(getActivity(), R.style.CustomDialog);
        resetSSIDDialog.setContentView(R.layout.personal_hotspot_edit_ssid);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        resetSSIDDialog.getWindow().setBackgroundDrawable(colorDrawable);
        resetSSIDDialog.setCancelable(false);
        EditText editSSID = resetSSIDDialog.findViewById(R.id.edit_text);
        TextView tv_cancel_dialog = resetSSIDDialog.findViewById(R.id.alert_cancel);
        Button btn_ok_dialog = resetSSIDDialog.findViewById(R.id.alert_yes);
        editSSID.setText(entity.getSSID());
        editSSID.setSelection(editSSID.getText().length());
        btn_ok_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only input leaves the dialog open and sends nothing;
                // otherwise the trimmed text is sent, so "  Home  " becomes "Home".
                if(!editSSID.getText().toString().trim().isEmpty()) {
                    UserInterface.addMixPanelProperty(getActivity(),"Hotspot Detail", "Clicked on","Reset Password");
                    resetSSIDDialog.dismiss();
                    hotspotSSIDReset(editSSID.getText().toString().trim());
                }
            }
        });
        tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSSIDDialog.dismiss();
            }
        });

        resetSSIDDialog.show();
    }
    /**
     * Same dialog pattern as the SSID editor, prefilled with the current password and the cursor
     * placed at its end.
     */
    private void editPwd(HotspotDataDetails entity) {
        Dialog resetPwdDialog = new Dialog(getActivity(), R.style.CustomDialog);
        resetPwdDialog.setContentView(R.layout.personal_hotspot_edit_pwd);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        resetPwdDialog.getWindow().setBackgroundDrawable(colorDrawable);
        resetPwdDialog.setCancelable(false);
        EditText editPWD = resetPwdDialog.findViewById(R.id.edit_text);
        TextView tv_cancel_dialog = resetPwdDialog.findViewById(R.id.alert_cancel);
        Button btn_ok_dialog = resetPwdDialog.findViewById(R.id.alert_yes);
        editPWD.setText(entity.getEncryptedPassword());
        editPWD.setSelection(editPWD.getText().length());
        btn_ok_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requires at least 8 characters after trimming: "abc1234" (7) keeps the dialog
                // open, while " abcd1234 " is sent as "abcd1234".
                if(!(editPWD.getText().toString().trim().length() < 8)) {
                    UserInterface.addMixPanelProperty(getActivity(),"Hotspot Detail", "Clicked on","Reset Password");
                    resetPwdDialog.dismiss();
                    hotspotPwdReset(editPWD.getText().toString().trim());
                }
            }
        });
        tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPwdDialog.dismiss();
            }
        });

        resetPwdDialog.show();
    }

    /**
     * Hands the current SSID and password to WifiApManager, so after a successful edit it uses the
     * values from the server response.
     */
    public void CreateNewWifiApNetwork() {

        WifiApManager apManager = new WifiApManager(getActivity());
        apManager.createNewNetwork(hotspotDataDetails.getSSID(), hotspotDataDetails.getEncryptedPassword());

    }

    /**
     * startLocalOnlyHotspot needs API 26; the system picks the credentials for such a hotspot, and
     * the callbacks here only write log lines.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void turnOnHotspot() {
        WifiManager manager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        manager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                super.onStarted(reservation);
                Log.d(TAG, "Wifi Hotspot is on now");
            }

            @Override
            public void onStopped() {
                super.onStopped();
                Log.d(TAG, "onStopped: ");
            }

            @Override
            public void onFailed(int reason) {
                super.onFailed(reason);
                Log.d(TAG, "onFailed: ");
            }
        }, new Handler());
    }

    public void onConfigureHotspot() {
        onVerify();
    }

    public void goPersonalHotspotSettings() {
        // From API 23, changing system settings needs a separate grant; without it the user is
        // sent to this package's write-settings screen with request code 200.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(getActivity())) {
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(i, 200);
            }
        }
        // Runs right away whether or not the settings screen was opened, and the boolean result is
        // not read here.
        setHotspotName(hotspotDataDetails.getSSID(), getActivity());
    }

    // Renames the tethering hotspot through hidden WifiManager methods called by reflection
    public static boolean setHotspotName(String newName, Context context){
        try{
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getMethod throws when the method is absent, and any failure in lookup, invoke or a
            // null configuration lands in the catch and returns false.
            Method getConfigMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration wifiConfig = (WifiConfiguration) getConfigMethod.invoke(wifiManager);
            // The name is stored exactly as passed, with no quoting or trimming.
            wifiConfig.SSID = newName;
            Method setConfigMethod = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            setConfigMethod.invoke(wifiManager, wifiConfig);

            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the hotspot id with the device position to the verify endpoint; it returns silently
     * with no request or message when the fragment is detached or HomeVpn.location is null.
     */
    public void onVerify() {
        if (getActivity() == null)
            return;
        JSONObject params = new JSONObject();
        Location mLocation = null;
        try {
            mLocation = HomeVpn.location;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLocation == null)
            return;
        try {
            params.put("latitude", mLocation.getLatitude());
            params.put("longitude", mLocation.getLongitude());
            // The address comes from reverse geocoding the same coordinates; if any put here
            // throws, the remaining fields in this block are skipped.
            params.put("address",
                    UserInterface.getAddressFromLatLong(getActivity(), mLocation.getLatitude(), mLocation.getLongitude()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // A separate try block, so hotSpotId is still added when the location fields failed.
        try {
            params.put("hotSpotId", hotspotDataDetails.getId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                params.toString());
        Log.d("wifi", "params--> " + params.toString());

        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener((result, error) -> {
            try {
                // The callback can arrive after the user has left the screen; returning early
                // avoids using a null activity.
                if (getActivity() == null)
                    return;
                // Success needs both a non-null result and no error; the result body itself is not
                // read.
                if (result != null && error == null) {
                    try {
                        Properties properties = new Properties();
                        Properties properProperties = new Properties();
                        properProperties.put("Build Type","production");
                        properProperties.put("Version", ShareGApplication.getVersion());
                        properProperties.put("User_key", ShareGApplication.getUniqueID());
                        properties.put("Event Properties"
                                , properProperties);
                        properties.put("Event Description", "Done This Tapped"
                        );
                        properties.put("Screen Name", "Hotspot Detail - Personal"
                        );
                        UserInterface.addSegmentSceenProperties("Personal Hotspot - Done This", properties);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // After a successful verification, a Segment screen event is recorded and the
                    // fragment leaves through the activity's back handling.
                    getActivity().onBackPressed();
                } else {
                    // Responses 401 and 402 replace the main container with Splash.getInstance(2)
                    // instead of showing the error.
                    if(error.getResponseCode() == 401||error.getResponseCode() == 402) {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.shareg_main_container, Splash.getInstance(2))
                                .commit();
                    }else {
                        // Retry calls onVerify again, which reads the location afresh and builds a
                        // new body.
                        UserInterface.showSnack(error.getResponseMessage(), true, getView(),
                                getActivity().getResources().getString(R.string.retry), v -> {
                                    if (getActivity() == null)
                                        return;
                                    onVerify();
                                });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.execute("personalHotSpot/verify");
    }

    /**
     * Sends the hotspot id and the new value under "Password"; the log line prints only the id.
     */
    public void hotspotPwdReset(String hotspotPwd) {
        if (getActivity() == null)
            return;
        JSONObject params = new JSONObject();

        try {
            params.put("hotSpotId", hotspotDataDetails.getId());
            params.put("Password", hotspotPwd);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                params.toString());
        Log.d("wifi", "params--> hotSpotId=" + hotspotDataDetails.getId());

        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener((result, error) -> {
            try {
                if (getActivity() == null)
                    return;
                if (result != null && error == null) {
                    // The response is parsed as a full HotspotDataDetails and replaces the static
                    // copy, and resetPwdButton then shows the server's values rather than the
                    // typed ones.
                    hotspotDataDetails = GsonUtils.getInstance().fromJson(result, HotspotDataDetails.class);
                    resetPwdButton();
                    try {
                        Properties properties = new Properties();
                        Properties properProperties = new Properties();
                        properProperties.put("Build Type","production");
                        properProperties.put("Version", ShareGApplication.getVersion());
                        properProperties.put("User_key", ShareGApplication.getUniqueID());
                        // Success and non-auth failure both log the same analytics event,
                        // differing only in edit_completed being "yes" or "no".
                        properProperties.put("edit_completed", "yes"
                        );
                        properties.put("Event Properties"
                                , properProperties);
                        properties.put("Event Description", "Personal Hotspot Tapped"
                        );
                        properties.put("Screen Name", "Hotspot Detail - Personal"
                        );
                        UserInterface.addSegmentSceenProperties("Edit Personal Hotspot Password", properties);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    if(error.getResponseCode() == 401||error.getResponseCode() == 402) {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.shareg_main_container, Splash.getInstance(2))
                                .commit();
                    }else {
                        try {
                            Properties properties = new Properties();
                            Properties properProperties = new Properties();
                            properProperties.put("Build Type","production");
                            properProperties.put("Version", ShareGApplication.getVersion());
                            properProperties.put("User_key", ShareGApplication.getUniqueID());
                            properProperties.put("edit_completed", "no"
                            );
                            properties.put("Event Properties"
                                    , properProperties);
                            properties.put("Event Description", "Personal Hotspot Tapped"
                            );
                            properties.put("Screen Name", "Hotspot Detail - Personal"
                            );
                            UserInterface.addSegmentSceenProperties("Edit Personal Hotspot Password", properties);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        UserInterface.showSnack(error.getResponseMessage(), true, getView(),
                                getActivity().getResources().getString(R.string.retry), v -> {
                                    if (getActivity() == null)
                                        return;
                                    // Retry resends the same password captured when this request
                                    // was made.
                                    hotspotPwdReset(hotspotPwd);
                                });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.execute("melreRenHotSpot/updatePersonalHotSpotPassword");
    }

    /**
     * Same request and response flow as hotspotPwdReset, but the body carries "SSID" and no
     * analytics event is logged.
     */
    public void hotspotSSIDReset(String hotspotName) {
        if (getActivity() == null)
            return;
        JSONObject params = new JSONObject();

        try {
            params.put("hotSpotId", hotspotDataDetails.getId());
            params.put("SSID", hotspotName);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                params.toString());
        Log.d("wifi", "params--> " + params.toString());

        NetworkTask networkTask = new NetworkTask(getContext(), body, true, NetworkTask.POST);
        networkTask.setCallbackListener((result, error) -> {
            try {
                if (getActivity() == null)
                    return;
                if (result != null && error == null) {
                    // On success the server's copy replaces hotspotDataDetails and the view is
                    // redrawn, so the name field shows the stored SSID.
                    hotspotDataDetails = GsonUtils.getInstance().fromJson(result, HotspotDataDetails.class);
                    resetPwdButton();
                } else {
                    if(error.getResponseCode() == 401||error.getResponseCode() == 402) {
                        ((ShareGApplication) getActivity().getApplication()).getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.shareg_main_container, Splash.getInstance(2))
                                .commit();
                    }else {
                        UserInterface.showSnack(error.getResponseMessage(), true, getView(),
                                getActivity().getResources().getString(R.string.retry), v -> {
                                    if (getActivity() == null)
                                        return;
                                    // Retry resends the same trimmed name captured when this
                                    // request was made.
                                    hotspotSSIDReset(hotspotName);
                                });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        networkTask.execute("melreRenHotSpot/updatePersonalHotspotName");
    }
}
