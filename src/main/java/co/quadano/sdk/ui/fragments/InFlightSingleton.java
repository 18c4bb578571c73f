/*
 * Builds the in-flight home screen as a Fragment. It fills a list of in-flight hotspots from JSON
 * kept in local data, and it shows an alert icon while the VPN permission or app notifications are
 * not granted. Tapping the icon opens a dialog with one row per grant; each row reflects its state
 * and sends the user to the system VPN consent screen or to notification settings. onResume reads
 * both states again, so the icon and any open dialog update after the user returns. The guide and
 * pro-tip icons log a Segment screen event, then open a guide activity or a pro-tip dialog.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.adapters.InFlightHomeHotspotAdapter;
import co.quadano.sdk.pojo.InFlightWifi;
import co.quadano.sdk.pojo.InFlightsHotspotsList;
import co.quadano.sdk.ui.InFlightGuideActivity;
import co.quadano.sdk.utils.LinearLayoutManagerWithSmoothScroller;
import co.quadano.sdk.utils.UserInterface;

import com.google.gson.Gson;
import com.segment.analytics.Properties;

import java.util.ArrayList;

public class InFlightSingleton {

    /**
     * Returns a fresh fragment on every call; no instance is cached here, whatever the class name
     * suggests.
     */
    public static Fragment getInstance() {
        return new Singleton.mInstance();
    }



    public static class Singleton {
        /**
         * Views are bound in onCreateView, which must run before onResume reads
         * inflight_vpn_notification_alert. The dialog view fields stay null until
         * showVPNAndNotificationInstall first runs.
         */
        public static final class mInstance extends Fragment {
            RelativeLayout in_flight_connected_lay,in_flight_lay;
            ImageView inflight_guide, inflight_pro_tip, inflight_vpn_notification_alert;
            Button btn_purchase_credits;
            /**
             * Starts empty and is replaced as a whole by inFlightList; onLoadGuide does nothing
             * while it holds no entries.
             */
            ArrayList<InFlightWifi> inFlightWifis = new ArrayList<>();
            RecyclerView in_flight_list;
            /**
             * Static field that onCreateView sets to the fragment whose view was created most
             * recently, so each new view overwrites it.
             */
            public static mInstance mInstanceInFlight;
            TextView in_flight_ssid;
            InFlightHomeHotspotAdapter inFlightHomeHotspotAdapter;
            ImageView iv_close, vpn_img, notification_img;
            TextView vpn_header, vpn_msg, notification_header, notification_msg;
            /**
             * A new dialog is built each time the alert icon is tapped, and the view fields below
             * are rebound to that dialog.
             */
            Dialog vpnInstallDialog;
            LinearLayout vpn_install_lay, notification_lay;
            Button done;

            /**
             * Empty public constructor, which the platform needs to re-create the fragment.
             */
            public mInstance() {
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

            }

            @Override
            public void onResume() {
                super.onResume();
                // Runs on every resume, including the return from the consent screen or settings,
                // so changes made there show up at once.
                checkVPNorNotificationEnable();
                // Refreshes only an open dialog; before the first showing, its view fields are
                // null.
                if (vpnInstallDialog !=null && vpnInstallDialog.isShowing()){
                    vpnInstallDialogInvalidate();
                }

            }

            private void checkVPNorNotificationEnable() {
                // VpnService.prepare returns null when the app already holds VPN consent;
                // otherwise it returns the intent for the consent screen.
                Intent serviceIntent = VpnService.prepare(getActivity());

                // Either missing grant shows the icon. For example, VPN granted with notifications
                // off gives a non-null test on the right side, so the icon is visible.
                if (serviceIntent != null || !NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()){
                    inflight_vpn_notification_alert.setVisibility(View.VISIBLE);
                }else {
                    inflight_vpn_notification_alert.setVisibility(View.GONE);
                }
            }

            public void showVPNAndNotificationInstall() {
                vpnInstallDialog = new Dialog(getActivity(),R.style.CustomDialog);
                vpnInstallDialog.setContentView(R.layout.inflight_vpn_notification_alert_dialog);

                // A fully transparent window background, so only the dialog layout's own shape is
                // drawn.
                ColorDrawable cd = new ColorDrawable(0x00000000);
                vpnInstallDialog.getWindow().setBackgroundDrawable(cd);
                // Back presses and outside taps do not close it; only the done button or the close
                // icon dismiss it.
                vpnInstallDialog.setCancelable(false);
                vpn_header = vpnInstallDialog.findViewById(R.id.vpn_header);
                vpn_msg = vpnInstallDialog.findViewById(R.id.vpn_msg);
                notification_header = vpnInstallDialog.findViewById(R.id.notification_header);
                notification_msg = vpnInstallDialog.findViewById(R.id.notification_msg);
                done = vpnInstallDialog.findViewById(R.id.start_session);
                vpn_img = vpnInstallDialog.findViewById(R.id.vpn_img);
                notification_img = vpnInstallDialog.findViewById(R.id.notification_img);
                iv_close = vpnInstallDialog.findViewById(R.id.iv_close);
                vpn_install_lay = vpnInstallDialog.findViewById(R.id.vpn_lay);
                notification_lay = vpnInstallDialog.findViewById(R.id.notification_lay);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vpnInstallDialog.dismiss();
                    }
                });
                // Sets each row's state and the done button before the first show, and also
                // attaches the row and close listeners.
                vpnInstallDialogInvalidate();
                vpnInstallDialog.show();
            }

            public void vpnInstallDialogInvalidate(){
                // Final so the row listener can capture it. A tap uses the result of this refresh
                // rather than preparing again.
                final Intent serviceIntent = VpnService.prepare(getActivity());
                // True only while both the VPN permission and notifications are granted
                boolean disable = false;
                // Consent still pending: the VPN row gets the action-needed text, colours and the
                // off icon.
                if (serviceIntent != null){
                    vpn_header.setText(getResources().getString(R.string.vpn_header));
                    vpn_header.setTextColor(getResources().getColor(R.color.header_color));
                    vpn_msg.setTextColor(getResources().getColor(R.color.header_color));
                    vpn_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_vpn_off));
                    vpn_install_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg));
                    disable = false;
                }else {
                    vpn_header.setText(getResources().getString(R.string.vpn_header_allowed));
                    vpn_header.setTextColor(getResources().getColor(R.color.white));
                    vpn_msg.setTextColor(getResources().getColor(R.color.white));
                    vpn_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white));
                    vpn_install_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg));
                    disable = true;
                }

                //If false, then notification disable
                if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()){
                    notification_header.setText(getResources().getString(R.string.notification_header));
                    notification_header.setTextColor(getResources().getColor(R.color.header_color));
                    notification_msg.setTextColor(getResources().getColor(R.color.header_color));
                    notification_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification_black));
                    notification_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_select_bg));
                    // This assignment overrides the true set by the VPN branch. For example, VPN
                    // granted with notifications off gives true, then false, so done stays
                    // disabled.
                    disable = false;
                }else {
                    notification_header.setText(getResources().getString(R.string.notification_header_allowed));
                    notification_header.setTextColor(getResources().getColor(R.color.white));
                    notification_msg.setTextColor(getResources().getColor(R.color.white));
                    notification_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tick_white));
                    notification_lay.setBackground(getResources().getDrawable(R.drawable.vpn_allow_bg));
                }

                // done is enabled only when both grants are held, since both branches above must
                // leave the flag true.
                if (disable){
                    done.setEnabled(true);
                }else {
                    done.setEnabled(false);
                }


                // Listeners are set again on each refresh, replacing the previous ones on the same
                // views.
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vpnInstallDialog.dismiss();
                    }
                });

                vpn_install_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (serviceIntent != null) {
                            // Opens the system consent screen with request code 0x0000b6.
                            startActivityForResult(serviceIntent, 0x0000b6);
                        } else {
                            // With consent already held, the same request code and RESULT_OK go
                            // directly to onActivityResult, as if the user had approved.
                            onActivityResult(0x0000b6, Activity.RESULT_OK, null);
                        }
                    }
                });

                notification_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checked again at tap time, so tapping the row does nothing once
                        // notifications are on.
                        if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                            Intent intent = new Intent();
                            // SDK_INT above 25 means API 26 and later, where the public
                            // app-notification settings action and package extra exist.
                            if (android.os.Build.VERSION.SDK_INT > 25) {
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // API 21 to 25 use the raw action string with package and uid
                                // extras.
                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("app_package", getActivity().getPackageName());
                                intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                            } else {
                                // Older releases fall back to the app's details page, addressed by
                                // a package: URI.
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            }
                            // The result is not read here; onResume picks up the new notification
                            // state when the user comes back.
                            startActivityForResult(intent, 0);
                        }
                    }
                });
            }

            @Override
            public void onPause() {
                super.onPause();
            }

            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                // attachToRoot is false because the fragment manager attaches the returned view
                // itself.
                View view = inflater.inflate(R.layout.in_flight_home, container, false);
                mInstanceInFlight = this;
                in_flight_list = (RecyclerView) view.findViewById(R.id.in_flight_list);
                inflight_guide = (ImageView) view.findViewById(R.id.inflight_guide);
                inflight_pro_tip = (ImageView) view.findViewById(R.id.inflight_pro_tip);
                inflight_vpn_notification_alert = (ImageView) view.findViewById(R.id.inflight_vpn_notification_alert);
                btn_purchase_credits = (Button) view.findViewById(R.id.btn_purchase_credits);
                in_flight_connected_lay = (RelativeLayout) view.findViewById(R.id.in_flight_connected_lay);
                in_flight_lay = (RelativeLayout) view.findViewById(R.id.in_flight_lay);
                in_flight_ssid = (TextView) view.findViewById(R.id.in_flight_ssid);


                // The adapter starts empty and is filled by inFlightList below.
                inFlightHomeHotspotAdapter = new InFlightHomeHotspotAdapter(new ArrayList<InFlightWifi>(), getActivity());
                DividerItemDecoration divider = new DividerItemDecoration(in_flight_list.getContext(),
                        DividerItemDecoration.VERTICAL);
                divider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider));
                in_flight_list.addItemDecoration(divider);
                in_flight_list.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
                in_flight_list.setAdapter(inFlightHomeHotspotAdapter);
                // Must come after setAdapter, because inFlightList hands the parsed items to this
                // adapter.
                inFlightList();
                inflight_guide.setOnClickListener((view1) -> {
                    onLoadGuide();
                });
                inflight_pro_tip.setOnClickListener((v) -> {
                    onLoadProtip();
                });
                btn_purchase_credits.setOnClickListener((v) -> {
                    // Moves the pager reached through UI.Singleton.mInstance to its first page.
                    UI.Singleton.mInstance.mViewPager.setCurrentItem(0);
                });
                inflight_vpn_notification_alert.setOnClickListener((v) -> {
                    showVPNAndNotificationInstall();
                });
                return view;
            }

            /**
             * Logs the analytics event first, then builds and shows a new non-cancelable dialog on
             * each tap, closed only by its close icon.
             */
            private void onLoadProtip() {
                inFlightProtipSegment();
                Dialog proTipDialog = new Dialog(getActivity(), R.style.CustomDialog);
                proTipDialog.setContentView(R.layout.inflight_protip);

                ColorDrawable cd = new ColorDrawable(0x00000000);
                proTipDialog.getWindow().setBackgroundDrawable(cd);
                proTipDialog.setCancelable(false);
                ImageView iv_close = proTipDialog.findViewById(R.id.iv_close);
                iv_close.setOnClickListener((v) -> {
                    proTipDialog.dismiss();
                });
                proTipDialog.show();

            }

            private void onLoadGuide() {
                try {
                    // The guide opens only after at least one hotspot has been parsed. Any
                    // exception, including one from event logging or launching the activity, is
                    // printed and swallowed.
                    if (inFlightWifis.size() > 0) {
                        inFlightGuideSegment();
                        Intent i = new Intent(getActivity(), InFlightGuideActivity.class);
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            /**
             * The nested Properties go under "Event Properties" beside the description and screen
             * name. Failures are printed so they never stop the pro-tip dialog from opening.
             */
            private void inFlightProtipSegment() {
                try {
                    Properties screenPro = new Properties();
                    Properties eventProperties = new Properties();
                    eventProperties.put("Build Type", "production");
                    eventProperties.put("Version", ShareGApplication.getVersion());
                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                    screenPro.put("Event Properties", eventProperties);
                    screenPro.put("Event Description", "Clicked on In-Flight Protip");
                    screenPro.put("Screen Name", "In-Flight");
                    UserInterface.addSegmentSceenProperties("In-Flight Protip", screenPro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Same property shape as the pro-tip event, with guide-specific names.
             */
            private void inFlightGuideSegment() {
                try {
                    Properties screenPro = new Properties();
                    Properties eventProperties = new Properties();
                    eventProperties.put("Build Type", "production");
                    eventProperties.put("Version", ShareGApplication.getVersion());
                    eventProperties.put("User_key", ShareGApplication.getUniqueID());
                    screenPro.put("Event Properties", eventProperties);
                    screenPro.put("Event Description", "Clicked on In-Flight Guide");
                    screenPro.put("Screen Name", "In-Flight Guide");
                    UserInterface.addSegmentSceenProperties("In-Flight Guide Screen", screenPro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Clears inFlightWifis before reading, so a stored empty string leaves the list empty
             * and the adapter untouched. Otherwise Gson parses the stored JSON into
             * InFlightsHotspotsList, and its hotspot list replaces the field. Parse errors are
             * printed and the field keeps the empty list.
             */
            public void inFlightList() {
                try {
                    inFlightWifis = new ArrayList<>();
                    String inflightListStrData = UserInterface.getLocalDataValue(getActivity(), "inflight_list_datas");
                    if (inflightListStrData.equalsIgnoreCase("")) {
                        return;
                    }

                    inFlightWifis = new Gson().fromJson(inflightListStrData, InFlightsHotspotsList.class).getGogoinflight();

                    try {
                        // Wrapped separately so an adapter failure still leaves inFlightWifis set
                        // for the guide check.
                        inFlightHomeHotspotAdapter.addAllItems(inFlightWifis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
