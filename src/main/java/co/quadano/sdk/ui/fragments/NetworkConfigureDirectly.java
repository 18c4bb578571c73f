/*
 * Walks the user through joining and then verifying a hotspot whose SSID and password come from
 * the static HotspotDetailsFragment.hotspotDataDetails, and reports that connection to a backend
 * endpoint. onLoadVerify starts the flow: if the device is already on the hotspot's SSID it calls
 * hotspotVerified at once; otherwise it asks WifiHandler to connect, registers WifiReceiver for
 * connectivity broadcasts and starts a 25-second timer. The receiver retries the connection up to
 * three times and calls hotspotVerified once the active SSID matches; hotspotVerified then waits
 * ten seconds before netWorkVerified posts location and network data. verifyAlert shows the
 * completed layout on success, or re-checks the network and opens routerConfigureError on failure,
 * while isAlert, selectedSSID and retryCount are the shared state that keep these paths from
 * starting twice.
 */
package co.quadano.sdk.ui.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.core.ConnInstanceManager;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.IPassWiFiAccessNotification;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.utils.WifiHandler;
import co.quadano.sdk.vpn.HomeVpn;

import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.math.BigInteger;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConfigureDirectly extends AppCompatActivity{
    ImageView iv_back,copy_ssid,copy_pwd;
    LinearLayout network_lay,complete_lay;
    TextView name,pwd;
    Button router_configure,done_btn;
    /**
     * Created lazily on the first connect attempt in onLoadVerify; while it is null, onResume and
     * onDestroy skip registering and unregistering.
     */
    WifiReceiver receiver;

    /**
     * Null until onLoadVerify starts a connect attempt; cancelConnectTimer checks for null, so it
     * can be called before any timer exists.
     */
    CountDownTimer connectTimer = null;
    /**
     * Taken in onCreate and used to read the Wi-Fi state, switch Wi-Fi on and read the active
     * network and its SSID, signal level and connection status.
     */
    ISMCConnectionManager smcConnMgr;
    /**
     * Number of reconnect attempts made by WifiReceiver for the current flow; reset to 0 at each
     * new attempt, and a value of 3 means no more retries.
     */
    int retryCount = 0;

    /**
     * True while a verify flow is running; onLoadVerify then only re-shows progress, and
     * verifyAlert(false) acts only when it is true. Failure paths set it back to false so the next
     * tap starts over.
     */
    Boolean isAlert = false;
    /**
     * SSID that WifiReceiver is waiting for; an empty string means no attempt is pending, and the
     * receiver then ignores broadcasts.
     */
    String selectedSSID = "";
    /**
     * Last connection-status message seen for the target SSID; sent as error_code by both buttons
     * of the error dialog, and stays empty if no such status was read.
     */
    String errorMsg = "";

    /**
     * Binds the views, fills the SSID and password fields and wires the buttons.
     * hotspotDataDetails must already be set by HotspotDetailsFragment, because it is read here
     * without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotspot_direct_connect);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        network_lay = (LinearLayout)findViewById(R.id.network_lay);
        router_configure = (Button)findViewById(R.id.router_configure);
        complete_lay = (LinearLayout)findViewById(R.id.complete_lay);
        name = (TextView)findViewById(R.id.name);
        copy_ssid = (ImageView)findViewById(R.id.copy_ssid);
        copy_pwd = (ImageView) findViewById(R.id.copy_pwd);
        done_btn = (Button) findViewById(R.id.done_btn);
        pwd = (TextView)findViewById(R.id.pwd);

        name.setText(HotspotDetailsFragment.hotspotDataDetails.getSSID());
        pwd.setText(HotspotDetailsFragment.hotspotDataDetails.getEncryptedPassword());


        iv_back.setOnClickListener(v -> finish());

        done_btn.setOnClickListener(v -> finish());

        router_configure.setOnClickListener(v -> onLoadVerify());

        // Must be set before any click can reach onLoadVerify, which uses it without a null check.
        smcConnMgr = ConnInstanceManager.getInstance().getSMCConnManager();

        copy_ssid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInterface.addMixPanelProperty(getApplicationContext(), "Network Detail", "Clicked on", "Network name (SSID)");
                // Before API 11 only the older text ClipboardManager exists; later versions get a
                // plain-text ClipData labelled for the SSID.
                if (android.os.Build.VERSION.SDK_INT < 11) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(HotspotDetailsFragment.hotspotDataDetails.getSSID());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Hotspot SSID", HotspotDetailsFragment.hotspotDataDetails.getSSID());
                    clipboard.setPrimaryClip(clip);
                }
                UserInterface.showToastMessage(getApplicationContext(), "Network Name Copied \n Successfully");
            }
        });

        copy_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInterface.addMixPanelProperty(getApplicationContext(), "Network Detail", "Clicked on", "Password Copy");
                // Same split as the SSID copy, but the text placed on the clipboard is the value
                // from getEncryptedPassword, the same text shown in pwd.
                if (android.os.Build.VERSION.SDK_INT < 11) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(HotspotDetailsFragment.hotspotDataDetails.getEncryptedPassword());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Hotspot PWD", HotspotDetailsFragment.hotspotDataDetails.getEncryptedPassword());
                    clipboard.setPrimaryClip(clip);
                }
                UserInterface.showToastMessage(getApplicationContext(), "Password Copied \n Successfully");
            }
        });
    }

    /**
     * Registers the receiver only after onLoadVerify has created it, so broadcasts are heard only
     * after the first connect attempt.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (receiver != null)
            registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    /**
     * Cancels the timer first so its onFinish cannot run against a destroyed activity.
     * Unregistering sits in a try because the timer or an earlier unregister may already have
     * removed the receiver, and Android throws in that case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelConnectTimer();
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The one-second ticks do nothing; only onFinish matters. onLoadVerify passes 25 * 1000, so
     * onFinish runs 25 s later unless the receiver sees the target SSID first and calls
     * cancelConnectTimer.
     */
    void connectTimer(long milli) {
        connectTimer = new CountDownTimer(milli, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            // On timeout it stops listening, sets retryCount to 3 to mark retries as used up, and
            // forces isAlert to true so verifyAlert(false) checks the network once more. A late
            // match still verifies; otherwise the error dialog opens.
            public void onFinish() {
                UserInterface.hideProgress(getApplicationContext());
                try {
                    if (receiver != null)
                        unregisterReceiver(receiver);
                    retryCount = 3;
                    isAlert = true;
                    verifyAlert(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Does nothing when no timer was started; a timer that has already finished is simply not
     * affected.
     */
    void cancelConnectTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
        }
    }

    /**
     * Shows a cancellable "Verifying..." progress and runs netWorkVerified 10000 ms later on the
     * Handler of the calling thread. All callers run on the main thread, so the request and its UI
     * updates start there. Exceptions from netWorkVerified are only logged and leave the progress
     * on screen.
     */
    public void hotspotVerified(){
        UserInterface.showCancellableProgress("Verifying...", this);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    netWorkVerified();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 10000);
    }

    /**
     * Sends the location, gateway, BSSID, hotspot id and signal level to the creatorVerify
     * endpoint. It returns without a request when there are no hotspot details or no location.
     * Only the missing-location case hides the progress dialog and ends the flow.
     */
    public void netWorkVerified() {
        if (getApplicationContext() == null)
            return;
        JSONObject params = new JSONObject();
        if(HotspotDetailsFragment.hotspotDataDetails == null){
            return;
        }

        Location location = null;
        try {
            location = HomeVpn.sharegApplication.getLocation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // isAlert is cleared so the next tap on router_configure starts a new flow instead of only
        // re-showing progress.
        if (location == null) {
            UserInterface.hideProgress(NetworkConfigureDirectly.this);
            isAlert = false;
            return;
        }
        try {
            params.put("latitude", location.getLatitude());
            params.put("longitude", location.getLongitude());

            // The address string is looked up from the same coordinates; a JSONException here
            // leaves the later keys unaffected, because each group has its own try.
            params.put("address", UserInterface.getAddressFromLatLong(getApplicationContext(),
                    location.getLatitude(), location.getLongitude()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The DHCP gateway address, formatted as dotted text by Formatter, is what gets sent
            // as ipAddress, together with the BSSID of the current access point. Any exception in
            // this block leaves both keys out, and the request is still sent.
            WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            DhcpInfo d = manager.getDhcpInfo();
            String gateway = Formatter.formatIpAddress(d.gateway);
            WifiInfo wInfo = manager.getConnectionInfo();
            String macAddress = wInfo.getBSSID();
            int ip = wInfo.getIpAddress();

            byte[] bytes = BigInteger.valueOf(ip).toByteArray();
            InetAddress address = InetAddress.getByAddress(bytes);
            String ipAddress = address.getHostAddress();

            params.put("ipAddress", gateway);
            params.put("bssid", macAddress);
            Log.d("Melreren_BSSID", "Verify->" + macAddress);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            params.put("hotSpotId", HotspotDetailsFragment.hotspotDataDetails.getId());
            try {
                SMCNetwork conn = smcConnMgr.getActiveNetwork();
                if (conn instanceof SMCWiFiNetwork) {
                    SMCWiFiNetwork smNetwork = (SMCWiFiNetwork) conn;
                    // Reported as the SMC signal level plus 135, e.g. a level of -60 is sent as
                    // 75. The key is added only when the active network is Wi-Fi, and a failure
                    // here leaves it out without dropping hotSpotId.
                    int quality = smNetwork.getSignalLevel() + 135;
                    params.put("signalLevel", quality);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The whole params object is posted as UTF-8 JSON through NetworkTask with the POST method
        // to the creatorVerify path given to execute below.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
        Log.d("wifi", "params--> " + params.toString());
        NetworkTask networkTask = new NetworkTask(this, body, false, NetworkTask.POST);
        // Runs when the request ends. It returns early if the context is gone, otherwise it hides
        // the verifying progress before handling the result.
        networkTask.setCallbackListener((networkResponse, networkException) -> {
            try {
                if (getApplicationContext() == null)
                    return;

                UserInterface.hideProgress(NetworkConfigureDirectly.this);
                if (networkResponse != null && networkException == null) {
                    // The response replaces the shared hotspotDataDetails, so later reads here and
                    // in HotspotDetailsFragment see the server's copy. verifyAlert(true) then
                    // switches to the completed layout, and the HomeVpn Wi-Fi list is reloaded if
                    // that instance exists.
                    HotspotDetailsFragment.hotspotDataDetails = GsonUtils.getInstance().fromJson(networkResponse, HotspotDataDetails.class);
                    verifyAlert(true);
                    if (HomeVpn.homeVpn != null)
                        HomeVpn.homeVpn.getWiFiList(false);
                    try {
                        Properties props = new Properties();

                        Properties eventpopertiesprops = new Properties();
                        eventpopertiesprops.put("Build Type", "production");
                        eventpopertiesprops.put("Version", ShareGApplication.getVersion());
                        eventpopertiesprops.put("User_key", ShareGApplication.getUniqueID());
                        eventpopertiesprops.put("router_configuration_status", "enable");
                        props.put("Event Properties", eventpopertiesprops);
                        props.put("Event Description", "Verify Configuration Tapped");
                        props.put("Screen Name", "Networks Detail - Home");
                        UserInterface.addSegmentSceenProperties("Personal Router Configuration", props);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if(!(networkException.getResponseCode() == 401 || networkException.getResponseCode() == 402)){
                    try {
                        Properties props = new Properties();

                        Properties eventpopertiesprops = new Properties();
                        eventpopertiesprops.put("Build Type", "production");
                        eventpopertiesprops.put("Version", ShareGApplication.getVersion());
                        eventpopertiesprops.put("User_key", ShareGApplication.getUniqueID());
                        eventpopertiesprops.put("router_configuration_status", "error");
                        props.put("Event Properties", eventpopertiesprops);
                        props.put("Event Description", "Verify Configuration Tapped");
                        props.put("Screen Name", "Networks Detail - Home");
                        UserInterface.addSegmentSceenProperties("Personal Router Configuration", props);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if(router_configure!=null)
                        router_configure.setText("Retry");
                    isAlert = false;
                    UserInterface.showOKTitleAlert(NetworkConfigureDirectly.this, "Alert!",
                            "We are experiencing some connectivity issues, please try again", false, null);
                } else {
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        });
        networkTask.execute("melreRenHotSpot/creatorVerify");

    }

    /**
     * Entry point of the router_configure button. It runs only when no flow is active and stores
     * the target SSID in IPassWiFiAccessNotification.verifyConnectSSID, which verifyAlert(true)
     * clears again. Wi-Fi is switched on first if its state is not WIFI_STATE_ENABLED.
     */
    public void onLoadVerify() {
        if (!isAlert) {
            isAlert = true;
            IPassWiFiAccessNotification.verifyConnectSSID = HotspotDetailsFragment.hotspotDataDetails.getSSID();
            if(smcConnMgr.getWiFiState() != WifiManager.WIFI_STATE_ENABLED) {
                smcConnMgr.enableWiFi(true);
            }
            SMCNetwork conn = smcConnMgr.getActiveNetwork();
            if(conn instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork smNetwork = (SMCWiFiNetwork) conn;
                // Already on the hotspot: no connect attempt, receiver or timer is needed, and
                // verification starts right away.
                if( smNetwork.getSsid().equals(HotspotDetailsFragment.hotspotDataDetails.getSSID())){
                    hotspotVerified();
                } else {
                    // Resets retries and sets selectedSSID, then registers the receiver before
                    // asking to connect so the broadcast caused by that connect is not missed.
                    // Progress shows only when connectToSelectedNetwork returns true, but the
                    // 25-second timer starts either way.
                    retryCount = 0;
                    WifiHandler wifiHandler = new WifiHandler(this);
                    selectedSSID = HotspotDetailsFragment.hotspotDataDetails.getSSID();
                    if (receiver == null)
                        receiver = new WifiReceiver();
                    registerReceiver(receiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    if (wifiHandler.connectToSelectedNetwork(HotspotDetailsFragment.hotspotDataDetails.getSSID(), HotspotDetailsFragment.hotspotDataDetails.getEncryptedPassword()))
                        UserInterface.showCancellableProgress("Connecting...", this);
                    connectTimer(25 * 1000);
                }
            } else {
                // The active network is not Wi-Fi, or there is none, so the same connect sequence
                // runs as for a different SSID.
                retryCount = 0;
                WifiHandler wifiHandler = new WifiHandler(this);
                selectedSSID = HotspotDetailsFragment.hotspotDataDetails.getSSID();
                if (receiver == null)
                    receiver = new WifiReceiver();
                registerReceiver(receiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                if (wifiHandler.connectToSelectedNetwork(HotspotDetailsFragment.hotspotDataDetails.getSSID(), HotspotDetailsFragment.hotspotDataDetails.getEncryptedPassword()))
                    UserInterface.showCancellableProgress("Connecting...", this);
                connectTimer(25 * 1000);
            }
        } else
            UserInterface.showCancellableProgress("Connecting...", this);
    }

    /**
     * Reacts to connectivity broadcasts only while the active network is Wi-Fi and a target SSID
     * is pending, then decides between verifying, retrying and giving up.
     */
    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {

            NetworkInfo info = ((ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {

                try {
                    // Records the readable connection status of the target network in errorMsg
                    // whenever the SMC active network already has the target SSID.
                    if (selectedSSID.length() != 0) {
                        SMCNetwork conn = smcConnMgr.getActiveNetwork();
                        if(conn instanceof SMCWiFiNetwork) {
                            SMCWiFiNetwork smNetwork = (SMCWiFiNetwork) conn;
                            if(smNetwork.getSsid().equals(selectedSSID)) {
                                errorMsg = UserInterface.getConnectionMessage(smNetwork.getConnectionStatus());
                            }
                        }
                    }
                    String currentSSID;

                    // The SSID comes from NetworkInfo extra info with quotes removed, e.g.
                    // "\"Home\"" becomes Home. If there is no extra info, WifiInfo.getSSID is used
                    // as returned, without removing quotes.
                    String extras = info.getExtraInfo();
                    if (extras != null) {
                        currentSSID = extras.replace("\"", "");
                    } else {
                        WifiManager manager = (WifiManager) c.getSystemService(WIFI_SERVICE);
                        WifiInfo wInfo = manager.getConnectionInfo();
                        currentSSID = wInfo.getSSID();
                    }
                    if (selectedSSID.length() != 0) {
                        // On a match it hides the connecting progress, stops the timer, starts
                        // verification, and clears selectedSSID so later broadcasts in this flow
                        // are ignored.
                        if (selectedSSID.equals(currentSSID)) {
                            UserInterface.hideProgress(getApplicationContext());
                            cancelConnectTimer();
                            hotspotVerified();

                            selectedSSID ="";
                        } else {
                            // On a mismatch it retries while retryCount is below 3; e.g. with
                            // counts 0, 1 and 2 three reconnects are made. The fourth mismatch
                            // hides progress, clears selectedSSID and hands over to
                            // verifyAlert(false).
                            if(retryCount < 3) {
                                retryCount++;
                                WifiHandler wifiHandler = new WifiHandler(c);
                                wifiHandler.connectToSelectedNetwork(HotspotDetailsFragment.hotspotDataDetails.getSSID(), HotspotDetailsFragment.hotspotDataDetails.getEncryptedPassword());
                            } else {
                                UserInterface.hideProgress(getApplicationContext());
                                selectedSSID = "";
                                verifyAlert(false);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Log.d("WifiReceiver", "Don't have Wifi Connection");
            }
        }
    }

    /**
     * Reads the saved phone number (empty if none) for analytics. On success it sets
     * HotspotDetailsFragment.isReload, swaps network_lay for complete_lay, clears
     * verifyConnectSSID and logs an activation event. On failure it does anything only while
     * isAlert is true.
     */
    private void verifyAlert(boolean isComplete) {
        SharedPreferences prefrences = PreferenceManager.getDefaultSharedPreferences(this);
        String phone = prefrences.getString(Constants.PARSE_AUTH_PHONE, "");
        if (isComplete) {
            UserInterface.addMixPanelProperty(this, "Router Configuration", "Verified Hotstpot by", phone);
            HotspotDetailsFragment.isReload = true;
            network_lay.setVisibility(View.GONE);
            complete_lay.setVisibility(View.VISIBLE);
            IPassWiFiAccessNotification.verifyConnectSSID = "";
            try {
                Properties props = new Properties();

                Properties eventpopertiesprops = new Properties();
                eventpopertiesprops.put("Build Type", "production");
                eventpopertiesprops.put("Version", ShareGApplication.getVersion());
                eventpopertiesprops.put("User_key", ShareGApplication.getUniqueID());
                props.put("Event Properties", eventpopertiesprops);
                props.put("Event Description", "Activate Home Hotspot");
                props.put("Screen Name", "My Networks Screen");
                UserInterface.addSegmentSceenProperties("Home Wifi Activated", props);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // If the active network is still the hotspot's SSID, verification is tried again.
            // Otherwise, or on a non-Wi-Fi network, the failure is logged, the error dialog opens,
            // and isAlert is cleared so a new flow can start.
            if (isAlert) {
                try {
                    SMCNetwork conn = smcConnMgr.getActiveNetwork();
                    if (conn instanceof SMCWiFiNetwork) {
                        SMCWiFiNetwork smNetwork = (SMCWiFiNetwork) conn;
                        if(smNetwork.getSsid().equals(HotspotDetailsFragment.hotspotDataDetails.getSSID())){
                            hotspotVerified();
                        } else {
                            UserInterface.addMixPanelProperty(this, "Router Configuration", "Verified Hotstpot failed by", phone);
                            routerConfigureError();
                            isAlert = false;
                        }
                    } else {
                        UserInterface.addMixPanelProperty(this, "Router Configuration", "Verified Hotstpot failed by", phone);
                        routerConfigureError();
                        isAlert = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a dialog from network_configuration_failed on a transparent window background. Both
     * buttons log a "Router Configuration Error" event that carries errorMsg as error_code.
     */
    private void routerConfigureError(){
        final Dialog dialog = new Dialog(NetworkConfigureDirectly.this, R.style.CustomDialog);
        dialog.setContentView(R.layout.network_configuration_failed);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        // Back presses and outside taps do not close it; only the two buttons dismiss it.
        dialog.setCancelable(false);

        Button request_call = (Button) dialog.findViewById(R.id.request_call);
        TextView go_back = (TextView) dialog.findViewById(R.id.go_back);

        request_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, logs the event, then opens a fixed scheduling page in a browser
                // through an ACTION_VIEW intent.
                dialog.dismiss();
                try {
                    Properties props = new Properties();

                    Properties eventpopertiesprops = new Properties();
                    eventpopertiesprops.put("Build Type", "production");
                    eventpopertiesprops.put("Version", ShareGApplication.getVersion());
                    eventpopertiesprops.put("User_key", ShareGApplication.getUniqueID());
                    eventpopertiesprops.put("error_code", errorMsg);
                    props.put("Event Properties", eventpopertiesprops);
                    props.put("Event Description", "Schedule a call");
                    props.put("Screen Name", "Router Configuration Error - Personal Setup");
                    UserInterface.addSegmentSceenProperties("Router Configuration Error", props);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Uri uriUrl = Uri.parse("https://calendly.com/example-support");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

        // Only logs the event and closes the dialog, leaving the user on the setup screen with
        // isAlert already cleared.
        go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Properties props = new Properties();

                    Properties eventpopertiesprops = new Properties();
                    eventpopertiesprops.put("Build Type", "production");
                    eventpopertiesprops.put("Version", ShareGApplication.getVersion());
                    eventpopertiesprops.put("User_key", ShareGApplication.getUniqueID());
                    eventpopertiesprops.put("error_code", errorMsg);
                    props.put("Event Properties", eventpopertiesprops);
                    props.put("Event Description", "Go Back to Setup");
                    props.put("Screen Name", "Router Configuration Error - Personal Setup");
                    UserInterface.addSegmentSceenProperties("Router Configuration Error", props);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
