/*
 * Detail screen for a hotspot that uses WPA/WPA2-Enterprise, showing its name and RADIUS server
 * address, port and password. For verified creators it also shows usage and rating figures. The
 * hotspot comes from the "HotspotDetails" fragment argument and is kept in a static field.
 * resetPwdButton decides which sections are visible and, for verified creators only, calls
 * updateEarnedDetails to fill in the figures. The static isReload flag requests that refresh again
 * the next time the fragment resumes. Each button first logs an analytics event, then copies the
 * SSID, opens router setup help, or opens the address picker.
 */
package co.quadano.sdk.ui.fragments;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.utils.UserInterface;

import com.segment.analytics.Properties;

public class EnterpriseWPAHotspotDetailsFragment extends Fragment {

    /**
     * Static, so it holds the hotspot of whichever instance last ran onCreateView; every refresh
     * method reads it.
     */
    public static HotspotDataDetails hotspotDataDetails;
    ImageView iv_back,copy_ssid;
    TextView security_options, ssid_name, wifi_ratting_value, wifi_connected_count, total_time, total_credits, total_usage,
            hotspot_detail, address, feed_back, total_connected, name,radius_server_ip,radius_port,radius_pwd;
    RatingBar wifi_ratting;
    LinearLayout earned_details, footer_lay, configure_intro;
    Button router_configure;
    /**
     * Set true to request a refresh; onResume clears it before refreshing, so each request causes
     * one refresh.
     */
    public static Boolean isReload = false;
    private ImageView iv_edit_address;

    @Override
    public void onResume() {
        super.onResume();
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
        View rootView = inflater.inflate(R.layout.wpa_network_details,
                container, false);
        earned_details = rootView.findViewById(R.id.earned_details);
        ssid_name = rootView.findViewById(R.id.ssid_name);
        wifi_ratting = rootView.findViewById(R.id.wifi_ratting);
        wifi_ratting_value = rootView.findViewById(R.id.wifi_ratting_value);
        wifi_connected_count = rootView.findViewById(R.id.wifi_connected_count);
        hotspot_detail = rootView.findViewById(R.id.hotspot_detail);
        total_credits = rootView.findViewById(R.id.total_credits);
        total_usage = rootView.findViewById(R.id.total_usage);
        total_time = rootView.findViewById(R.id.total_time);
        address = rootView.findViewById(R.id.address);
        feed_back = rootView.findViewById(R.id.feed_back);
        total_connected = rootView.findViewById(R.id.total_connected);
        iv_back = rootView.findViewById(R.id.iv_back);
        name = rootView.findViewById(R.id.name);
        security_options = rootView.findViewById(R.id.security_options);
        radius_server_ip = rootView.findViewById(R.id.radius_server_ip);
        radius_port = rootView.findViewById(R.id.radius_port);
        radius_pwd = rootView.findViewById(R.id.radius_pwd);
        iv_edit_address = rootView.findViewById(R.id.iv_edit_address);


        footer_lay = rootView.findViewById(R.id.footer_lay);
        configure_intro = rootView.findViewById(R.id.configure_intro);
        router_configure = rootView.findViewById(R.id.router_configure);
        copy_ssid = rootView.findViewById(R.id.copy_ssid);
        // getArguments must be non-null and hold this parcel, since every line below depends on
        // the field.
        hotspotDataDetails = getArguments().getParcelable("HotspotDetails");

        name.setText(hotspotDataDetails.getSSID());
        security_options.setText("WPA/WPA2-Enterprise");
        // The RADIUS address depends on the SSID: names that begin with "#" followed by
        // getMelreRen_networkSSID get getRadiusServerIP, and all others get getHoomRadiusIp.
        if (hotspotDataDetails.getSSID().startsWith("#" + ShareGApplication.getMelreRen_networkSSID())) {
            radius_server_ip.setText(ShareGApplication.getRadiusServerIP());
        }else {
            radius_server_ip.setText(ShareGApplication.getHoomRadiusIp());
        }
        radius_port.setText(ShareGApplication.getRadiusPort());
        radius_pwd.setText(ShareGApplication.getRadiusPassword());

        // Fills the address and sets section visibility from the hotspot just loaded.
        resetPwdButton();
        // make back button go to previous screen
        iv_back.setOnClickListener(view -> EnterpriseWPAHotspotDetailsFragment.this.getActivity().onBackPressed());

        copy_ssid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics is wrapped so that any failure in building or sending the event is
                // printed and the copy still happens.
                try {
                    Properties props = new Properties();
                    Properties eventProps = new Properties();
                    eventProps.put("Build Type", "production");
                    eventProps.put("Version", ShareGApplication.getVersion());
                    eventProps.put("User_key", ShareGApplication.getUniqueID());
                    props.put("Event Properties", eventProps);
                    props.put("Event Description", "Network Name Copy Tapped");
                    props.put("Screen Name", "Networks Detail - Home");
                    UserInterface.addSegmentSceenProperties("Share Home Wifi - Network Name Copied", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Below API 11 the older text clipboard is used; otherwise a plain-text ClipData
                // labelled "Hotspot SSID" becomes the primary clip.
                if (android.os.Build.VERSION.SDK_INT < 11) {
                    //noinspection deprecation
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(hotspotDataDetails.getSSID());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Hotspot SSID", hotspotDataDetails.getSSID());
                    clipboard.setPrimaryClip(clip);
                }
                UserInterface.showToastMessage(getActivity(), "Network Name Copied \n Successfully");
            }
        });

        router_configure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Properties props = new Properties();
                    Properties eventProps = new Properties();
                    eventProps.put("Build Type", "production");
                    eventProps.put("Version", ShareGApplication.getVersion());
                    eventProps.put("User_key", ShareGApplication.getUniqueID());
                    props.put("Event Properties", eventProps);
                    props.put("Event Description", "Help Configure Router Tapped");
                    props.put("Screen Name", "Networks Detail - Home");
                    UserInterface.addSegmentSceenProperties("Help Configure Router", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Opens the router setup help screen after the analytics attempt, whether or not
                // the event succeeded.
                Intent intent = new Intent(getActivity(), EnterpriseWPARouterConfigWebview.class);
                getActivity().startActivity(intent);

            }
        });

        iv_edit_address.setOnClickListener(view -> onEditAddress());
        return rootView;
    }

    private void onEditAddress() {
        try {
            Properties props = new Properties();
            Properties eventProps = new Properties();
            eventProps.put("Build Type", "production");
            eventProps.put("Version", ShareGApplication.getVersion());
            eventProps.put("User_key", ShareGApplication.getUniqueID());
            // The trimmed address currently shown is sent with the event before the map picker
            // opens.
            eventProps.put("address", address.getText().toString().trim());
            props.put("Event Properties", eventProps);
            props.put("Event Description", "Edit Address Tapped");
            props.put("Screen Name", "Networks Detail - Home");
            UserInterface.addSegmentSceenProperties("Share Home Wifi - Edit Address", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), WPAEnterpriseHotspotAddressPickerMap.class);
        startActivity(intent);
    }

    /**
     * Fills in the figures for a hotspot that has sessions and switches to the verify state when
     * it has been flagged often; called only from resetPwdButton.
     */
    private void updateEarnedDetails() {
        try {
            // With zero sessions the figures block is hidden; otherwise the rating, counts,
            // credits, data and time are filled in.
            if (hotspotDataDetails.getTotalSessions() > 0) {
                earned_details.setVisibility(View.VISIBLE);
                ssid_name.setText(hotspotDataDetails.getSSID());
                // A missing rating shows as 0 stars and the text "0".
                if (hotspotDataDetails.getRating() != null) {
                    wifi_ratting.setRating(hotspotDataDetails.getRating());
                    wifi_ratting_value.setText("" + hotspotDataDetails.getRating());
                } else {
                    wifi_ratting.setRating(0);
                    wifi_ratting_value.setText("0");
                }

                wifi_connected_count.setText("(" + hotspotDataDetails.getNoOfUsersRated() + ")");


                // Credits are rounded to two decimals by UserInterface.round before comma
                // formatting and the " Credits" suffix.
                total_credits.setText(UserInterface.roundWithComma(UserInterface.round(hotspotDataDetails.getTotalCreditsUsage(), 2))
                        + " Credits");
                total_usage.setText(UserInterface.humanReadableByteCount(hotspotDataDetails
                        .getTotalDataUsed(), 2) + " data used");
                total_time.setText((UserInterface.convertToHumanReadableTime(hotspotDataDetails
                        .getTotalSessionTime())) + " used");

                if (hotspotDataDetails.getKnownFor() != null) {
                    feed_back.setText("" + hotspotDataDetails.getKnownFor());
                } else {
                    feed_back.setText("Not Available");
                }
                total_connected.setText("" + hotspotDataDetails.getTotalSessions());
            } else {
                earned_details.setVisibility(View.GONE);
            }

            // Checked after the block above, so two or more flags override it: the button reads
            // verify_again, the footer shows and the figures are hidden even when sessions exist;
            // for example, 3 sessions with 2 flags show only the footer.
            if (hotspotDataDetails.getFlagedCounts() >= 2) {
                router_configure
                        .setText(getResources().getString(
                                R.string.verify_again));
                footer_lay.setVisibility(View.VISIBLE);
                earned_details.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the screen from hotspotDataDetails; called when the view is created and from
     * onResume when isReload is set.
     */
    private void resetPwdButton() {
        try {
            // The button text is reset first because updateEarnedDetails may have changed it to
            // verify_again on an earlier refresh.
            router_configure.setText(getResources().getString(
                    R.string.help_me_configure));
            // Cleared first so that a hotspot without location details shows an empty address
            // rather than the previous one.
            address.setText("");
            if (hotspotDataDetails.getLocation() != null
                    && hotspotDataDetails.getLocation().getDetails() != null) {
                address.setText(hotspotDataDetails.getLocation().getDetails()
                        .getAddress());
            }

            // Verified creators see the figures block, which updateEarnedDetails may hide again;
            // others see the footer and configure intro instead, and hotspot_detail is hidden in
            // both cases.
            if (hotspotDataDetails.getIsCreatorVerify()) {
                footer_lay.setVisibility(View.GONE);
                configure_intro.setVisibility(View.GONE);
                hotspot_detail.setVisibility(View.GONE);
                earned_details.setVisibility(View.VISIBLE);
                updateEarnedDetails();
            } else {
                footer_lay.setVisibility(View.VISIBLE);
                configure_intro.setVisibility(View.VISIBLE);
                hotspot_detail.setVisibility(View.GONE);
                earned_details.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception during the refresh is printed, and the views stay in whatever state
            // they had reached.
            e.printStackTrace();
        }
    }
}
