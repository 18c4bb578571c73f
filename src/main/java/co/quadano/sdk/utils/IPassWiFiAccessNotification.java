/*
 * Runs as an Android service that receives connection events from the SMC connection manager and
 * decides whether a newly joined Wi-Fi or mobile network may start or resume a VPN session.
 * onStartCommand registers ConnectionListener, whose callbacks reach onConnectionStatusChanged. An
 * accepted network then passes through onLoadWifiList, the hotspot request in onLoadWifi,
 * startNewSesstionData, startNewSession and a delayed startSession, which prepares the VPN profile
 * and starts the application's VPN helper. Captcha, terms, login and credit problems become
 * dialogs, activities or notifications, and an unanswered connect prompt times out after 20
 * seconds. State is shared through statics here and on HomeVpn, ShareGApplication and
 * DataMonitorServiceVpnDataBased.
 */
package co.quadano.sdk.utils;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.core.ConnInstanceManager;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.StopResponse;
import co.quadano.sdk.pojo.UsedSubscription;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.pojo.MelrerenHotspotDatas;
import co.quadano.sdk.ui.BrowserLoginActivity;
import co.quadano.sdk.vpn.DataMonitorServiceVpnDataBased;
import co.quadano.sdk.vpn.HomeVpn;
import com.renberen.captcha.CaptchaActivity;
import co.quadano.sdk.vpn.OnShareGStateChanged;
import co.quadano.sdk.vpn.SessionVpnDataBased;

import com.google.gson.Gson;
import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCMobileNetwork;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCNetworkList;
import com.fendatro.smartconnect.connection.SMCStatusCode;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;

/**
 * Keeps its own connection state in instance fields and shares the rest through statics. Other
 * classes reach the running service through the static iPassWiFiAccessNotification or through
 * ServiceBinder. Both of these are set up in onCreate.
 */
public class IPassWiFiAccessNotification extends Service {

    private AlertDialog mBrowserLogonDialog;
    /**
     * Application object captured in onCreate. VPN operations use it whenever HomeVpn.homeVpn is
     * null; otherwise they go through HomeVpn's own application reference.
     */
    public static ShareGApplication sharegApplication;
    /**
     * Set to this instance in onCreate, so code elsewhere can call public methods such as
     * cancelTimer or showAlertNotification without binding to the service.
     */
    public static IPassWiFiAccessNotification iPassWiFiAccessNotification;
    String TAG = IPassWiFiAccessNotification.class.getSimpleName();
    /**
     * Created and registered once by init. The null check there stops repeated start commands from
     * registering a second listener. onDestroy unregisters it, so the connection manager stops
     * calling into a destroyed service.
     */
    private ConnectionListener mConnectionListener;
    private NetworkAvailableListerner networkAvailableListerner;
    /**
     * Returned from onBind; its getService hands bound clients this same instance.
     */
    private final IBinder mBinder = new ServiceBinder();
    /**
     * SSID that the connection handling last acted on. onConnectionStatusChanged treats an event
     * as a new network only when its SSID differs from this value. The field is therefore cleared
     * to an empty string on mobile, on unknown network types, and after a session disconnect or
     * error, so the same SSID can be handled as new again later.
     */
    public static String needToConnectSSID = "";
    /**
     * Assigned in onCreate. startSession's timer writes SESSION_TYPE through it, so no session may
     * be started before onCreate has run.
     */
    private static SharedPreferences prefs;
    /**
     * Captcha pass flag. CAPTCHA_SUCCESS in handleWifiEvents sets it to true. It is cleared by the
     * captcha failure codes, by isConnectableNetwork when the pass is used, and in
     * onConnectionStatusChanged once a network has been accepted.
     */
    public Boolean isCaptcha = false;
    /**
     * Records, in milliseconds, when each alert text was last posted, keyed by the exact text.
     * showAlertNotification passes it to UserInterface.checkNotificationMessageLastTime to decide
     * whether to suppress a repeat. Identical texts share one entry, so only the latest time is
     * kept for them.
     */
    public HashMap<String,Long> displayNotification = new HashMap<String, Long>();
    /**
     * SSID that produced CAPTCHA_SUCCESS. isConnectableNetwork grants the captcha pass only to a
     * network with exactly this SSID, compared with case.
     */
    public String inFlightCaptchaSSID = "";
    /**
     * SSID named in the last connect prompt, written by showingMsg. The Wi-Fi disconnect and VPN
     * stop in the prompt timeout, and the VPN stop in cancelTimerWithDisconnect, happen only while
     * the active Wi-Fi still has this SSID. A prompt that outlives its network therefore leaves a
     * different network alone.
     */
    public String notificationCallBackSSID ="";
    /**
     * Set to true after isConnectableNetwork accepts a network whose isIpassNetwork is true and
     * whose usage type is 1. authToLogin then retries the connection instead of prompting. It is
     * reset to false when a new SSID arrives while the VPN is connected, and when a mobile network
     * arrives.
     */
    public Boolean lastConnectionIsIpassPaid = false;
    /**
     * Static running flag: true from onCreate until onDestroy.
     */
    public static boolean isStarted;
    /**
     * This class only reads it. In onConnectionStatusChanged, a connected Wi-Fi whose SSID equals
     * this value skips the new-network branch and goes on to startVPN.
     */
    public static String verifyConnectSSID = "";

    /**
     * define ISMCConnectionManager for handling connections
     */
    ISMCConnectionManager smcConnMgr;

    /**
     * Countdown for the connect prompt. startTimer replaces it after cancelling the old one.
     * cancelTimer and cancelTimerWithDisconnect stop it and remove the prompt.
     */
    CountDownTimer cTimer = null;
    /**
     * Countdown that delays the session start. startNewSession cancels any pending one through
     * cancelSession before creating the next, so only the newest request fires.
     */
    CountDownTimer connectTimer = null;
    /**
     * Hotspot entries from the last successful getNearByHotspots response, with connectable
     * entries first and non-connectable ones after. connectWifi and updateNetworkDetails look up
     * the active SSID here, and in both the first entry with that SSID wins.
     */
    public ArrayList<WifiObj> allWifiApiList = new ArrayList<WifiObj>();

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStarted = false;
        // Removes the listener registered in init. Without this, the connection manager would keep
        // a reference to a destroyed service and go on delivering events to it.
        if (smcConnMgr != null && mConnectionListener != null) {
            smcConnMgr.removeConnectionListener(mConnectionListener);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // On Android 8 and later, a service started with startForegroundService must call
            // startForeground soon afterwards, or the system stops it with an error. Posting a
            // minimal notification and calling stopForeground(true) straight away meets that rule
            // and then removes the notification again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ONE_ID = "Melreren App";
                String CHANNEL_ONE_NAME = "Melreren";
                NotificationChannel notificationChannel = null;

                // Calling createNotificationChannel again with an existing ID does not create a
                // second channel, so repeating this on every create and start command adds nothing
                // new.
                notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
                NotificationCompat.Builder notification = null;
                notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);
                notification.setContentTitle("Melreren");
                notification.setStyle(new NotificationCompat.BigTextStyle().bigText("Melreren App is Running Background..."));
                notification.setContentText("Melreren App is Running Background...");
                notification.setPriority(NotificationCompat.PRIORITY_MIN);
                // getNotificationIcon also sets the accent colour on this builder.
                notification.setSmallIcon(getNotificationIcon(notification));
                notification.setAutoCancel(true);

                notification.setContentText("").build();
                startForeground(1, notification.build());
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asks GPSTracker for a location once, at creation, and discards the result. getLocation
        // builds a new tracker when onLoadWifiList needs coordinates.
        GPSTracker gpsTracker = new GPSTracker(this);
        gpsTracker.getLocation();

        // These statics and the connection manager must be in place before init registers the
        // listener in onStartCommand, because every connection callback reads them.
        iPassWiFiAccessNotification = this;
        sharegApplication = (ShareGApplication) this.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        smcConnMgr = ConnInstanceManager.getInstance().getSMCConnManager();
        isStarted = true;
        connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    }

    /**
     * Registers ConnectionListener with the connection manager. It can be called on every start
     * command: it does nothing when there is no manager or when a listener already exists.
     */
    private void init(){
        // Connection listener for listening connection status change
        if (smcConnMgr != null && mConnectionListener == null) {
            mConnectionListener = new ConnectionListener();
            // Register the listener with SMCLib
            smcConnMgr.registerConnectionStatusListener(mConnectionListener);
        }
    }

    ConnectivityManager connManager;
    NetworkInfo mWifi ;
    /**
     * Registers the connection listener once, on the first start. START_REDELIVER_INTENT redelivers the
     * last intent if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Same foreground setup as in onCreate. It is repeated for every start command, so
            // each startForegroundService call is answered by its own startForeground call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ONE_ID = "Melreren App";
                String CHANNEL_ONE_NAME = "Melreren";
                NotificationChannel notificationChannel = null;

                notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
                NotificationCompat.Builder notification = null;
                notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);
                notification.setContentTitle("Melreren");
                notification.setStyle(new NotificationCompat.BigTextStyle().bigText("Melreren App is Running Background..."));
                notification.setContentText("Melreren App is Running Background...");
                notification.setPriority(NotificationCompat.PRIORITY_MIN);
                notification.setSmallIcon(getNotificationIcon(notification));
                notification.setAutoCancel(true);
                notification.setContentText("").build();
                startForeground(1, notification.build());
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is registered here and not in onCreate, so connection events arrive only
        // after the service has received at least one start command.
        init();
        return START_REDELIVER_INTENT;
    }

    /**
     * Starts DataMonitorServiceVpnDataBased unless its static isStarted flag shows it is already
     * running. On Android 8 and later a background app may not start a plain service, so
     * startForegroundService is used there. This runs at the start of every connection event and
     * before each session start.
     */
    private void startDataMonitorService() {
        if (!DataMonitorServiceVpnDataBased.isStarted) {
            Intent dataMonitoringService = new Intent(getApplicationContext(), DataMonitorServiceVpnDataBased.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                androidx.core.content.ContextCompat.startForegroundService(getApplicationContext(), dataMonitoringService);
            } else {
                getApplicationContext().startService(dataMonitoringService);
            }
        }
    }

    /**
     * Both branches return the same icon. The only difference is that Android 5.0 and later also
     * set the accent colour on the builder passed in, which this method changes as a side effect.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.green_dark));
            return R.drawable.ic_notification_melreren;
        } else {
            return R.drawable.ic_notification_melreren;
        }
    }

    /**
     * Posts the connect prompt for the network and arms the 20-second timeout. showingMsg returns
     * null for anything other than a Wi-Fi network; in that case the active Wi-Fi is dropped with
     * disconnectIpassWifi instead of prompting. The two actions broadcast to NotificationReceiver
     * with selectedValue set to connect or notConnect.
     */
    public void notificationShow(SMCNetwork smcNetwork) {
        try {
            String msg = showingMsg(smcNetwork);
            if (msg == null) {
                disconnectIpassWifi("Auto connect notification message null","notificationShow",getClass().getName());
                return;
            }
            NotificationCompat.Builder myNotification = new NotificationCompat.Builder(this, "MelreRen_01");

            myNotification.setColor(ContextCompat.getColor(this,R.color.green)); //green
            myNotification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_new_test));
            myNotification.setContentTitle("Melreren");
            myNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            myNotification.setContentText(msg);
            myNotification.setAutoCancel(false);
            myNotification.setOnlyAlertOnce(true);
            myNotification.setSmallIcon(getNotificationIcon(myNotification));
            myNotification.setChannelId("MelreRen_01");

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(getBaseContext(), NotificationReceiver.class);
            intent.putExtra("notificationId", Constants.NOTIFICATION_TYPE_AUTO_CONNECT);
            intent.putExtra("selectedValue","connect");
            // Request codes 0 and 1 keep the two PendingIntents apart. Both target the same
            // receiver and differ only in their extras, which Android ignores when it matches
            // PendingIntents. With a shared request code, both buttons would fire the same intent.
            PendingIntent pendingCheckIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, 2);

            Intent intentNo = new Intent(getBaseContext(), NotificationReceiver.class);
            intentNo.putExtra("notificationId", Constants.NOTIFICATION_TYPE_AUTO_CONNECT);
            intentNo.putExtra("selectedValue","notConnect");

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 1, intentNo, 2);

            myNotification.addAction(0, "Ok, Connect", pendingCheckIntent);
            myNotification.addAction(0, "No, Disconnect", pendingIntent);

            // On Android 8 and later the channel must exist before notify; a notification posted
            // to a missing channel is not shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("MelreRen_01", "Melreren Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(Constants.NOTIFICATION_TYPE_AUTO_CONNECT, myNotification.build());
            // The prompted network is stored on ShareGApplication before the timer starts.
            ShareGApplication.setSmcNetwork(smcNetwork);
            // If the prompt is still unanswered after 20000 ms, the timer's onFinish removes it
            // and may disconnect.
            startTimer(20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the prompt text and records the prompted SSID in notificationCallBackSSID. Checks run
     * in order: connected to an in-flight list entry; then isIpassNetwork with usage type 1; then
     * any other Wi-Fi. The first two append credit text from
     * UserInterface.networkCreditsForNotification unless the user has the matching subscription.
     * For example, a premium subscriber on "Cafe" gets the bare question, ending in a question
     * mark and a space. Returns null for non-Wi-Fi networks or if building the text throws.
     */
    public String showingMsg(SMCNetwork smcNetwork) {
        String msg = null;
        try {
            if (smcNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
                // This in-flight check looks at the currently connected Wi-Fi through the
                // connection manager, not at the network passed in.
                if (UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr,this)) {
                    msg = "Are you sure you want to connect to \"" + smcWiFiNetwork.getSsid() + "\"? "+UserInterface.networkCreditsForNotification(ShareGApplication.getInFlightDataCredit());

                    if(ShareGApplication.getIsInFlightSubscriptionUser()){
                        msg = "Are you sure you want to connect to \"" + smcWiFiNetwork.getSsid() + "\"? ";
                    }

                }
                else  if (smcWiFiNetwork.isIpassNetwork() && smcWiFiNetwork.getUsageType() == 1) {

                    msg = "Are you sure you want to connect to \"" + smcWiFiNetwork.getSsid() + "\"?"+ UserInterface.networkCreditsForNotification(ShareGApplication.getPremiumDataCredit());

                    if(ShareGApplication.getIsPremiumSubscriptionUser()){
                        msg = "Are you sure you want to connect to \"" + smcWiFiNetwork.getSsid() + "\"? ";
                    }

                }else {
                    msg = "Are you sure you want to connect to \"" + smcWiFiNetwork.getSsid() + "\"?";
                }
                // Kept in its own try, so a failure here still returns the message built above.
                try{
                    notificationCallBackSSID = smcWiFiNetwork.getSsid();
                } catch (Exception e)          {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Replaces any running prompt countdown. onTick is empty, so the 1000 ms tick interval has no
     * effect and only onFinish matters.
     */
    public void startTimer(long millisInFuture) {
        if (cTimer != null)
            cTimer.cancel();
        cTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // On timeout the prompt is removed. The Wi-Fi is disconnected only if the active
                // network is still the one the prompt was about, and only when its status is not
                // CONNECTED. The comparison uses notificationCallBackSSID.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(Constants.NOTIFICATION_TYPE_AUTO_CONNECT);


                /** For Disconnect from WiFi*/
                try {

                    // If the active network is not Wi-Fi, the cast below throws. The catch at the
                    // end of this block only prints it, so nothing is disconnected.
                    boolean isEnable = smcConnMgr.isWifiEnabled();

                    if (isEnable) {
                        SMCWiFiNetwork preConfigNetwork = (SMCWiFiNetwork) smcConnMgr.getActiveNetwork();
                        // A network that is already CONNECTED is left alone. Only one still short
                        // of that status is dropped after the prompt went unanswered.
                        if (preConfigNetwork.getConnectionStatus() != SMCStatusCode.ConnectionStatusCode.CONNECTED) {
                            if(notificationCallBackSSID.equals(preConfigNetwork.getSsid())) {
                                smcConnMgr.disconnect(preConfigNetwork);
                                try {
                                    // The disconnect is written to the event file with the same
                                    // fields that disconnectWifi writes, so both disconnect paths
                                    // produce comparable records.
                                    Properties event = new Properties();
                                    Properties event_properties = new Properties();

                                    event_properties.put("Build Type", "production");
                                    event_properties.put("Version", ShareGApplication.getVersion());
                                    event_properties.put("User_key", ShareGApplication.getUniqueID());
                                    event.put("Event Properties", event_properties);
                                    event.put("Reason For Disconnect", "User not clickable the Notification");
                                    event.put("methodName", "startTimer");
                                    event.put("className", getClass().getName());
                                    event.put("SSID", preConfigNetwork.getSsid());
                                    event.put("Signal Level", preConfigNetwork.getSignalLevel() + 135);
                                    event.put("Is IpassNetwork", preConfigNetwork.isIpassNetwork());
                                    event.put("Usage Type", preConfigNetwork.getUsageType());
                                    event.put("Connection Status", UserInterface.getConnectionMessage(preConfigNetwork.getConnectionStatus()));

                                    LogsUtil.writeToEventFile("Network disconnect from Melreren", event);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A session id of "0" means there is no session. The VPN is also stopped only when
                // there is a live session whose VPN is CONNECTED or RECONNECTING and the same
                // not-yet-connected Wi-Fi is still active.
                String sessionID = "0";
                try {
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession != null) {
                        sessionID = DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession.getSessionId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!sessionID.equals("0")) {
                    try {
                        if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null) {
                            if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED || DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.RECONNECTING) {

                                boolean isEnable = smcConnMgr.isWifiEnabled();

                                if (isEnable) {
                                    SMCWiFiNetwork preConfigNetwork = (SMCWiFiNetwork) smcConnMgr.getActiveNetwork();
                                    if (preConfigNetwork.getConnectionStatus() != SMCStatusCode.ConnectionStatusCode.CONNECTED) {
                                        if(notificationCallBackSSID.equals(preConfigNetwork.getSsid())) {
                                            // The VPN is stopped through HomeVpn's application
                                            // when that screen exists, otherwise through this
                                            // service's application. The same choice is made
                                            // everywhere the VPN helper is used.
                                            if (HomeVpn.homeVpn != null) {
                                                HomeVpn.sharegApplication.getVpnOperationHelper().stopVPN();
                                            } else {
                                                sharegApplication.getVpnOperationHelper().stopVPN();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        cTimer.start();
    }

    /**
     * Waits millisInFuture ms and then stores the session type: empty for Wi-Fi, "vpn" for mobile.
     * For Wi-Fi it also matches the hotspot entry. It then starts the session directly through
     * startSessionWithoutVPN on an in-flight network, or otherwise through installCertificate,
     * which sets up the VPN profile first. It does not cancel an earlier timer itself;
     * startNewSession does that before calling it.
     */
    public void startSession(long millisInFuture, Boolean isWifi, SMCWiFiNetwork wiFiNetwork, SessionVpnDataBased thisSession, Boolean isConnectVPN) {
        connectTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {


                    //************* Save  Session shared prefarance  ***********//;
                    if (isWifi) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(Constants.SESSION_TYPE, "");//Here is the key and value we want to store.
                        // commit writes synchronously, so the session type is stored before the
                        // session calls below run.
                        editor.commit();//To save our data

                        // Sets HomeVpn.needConnectWifi to the matching hotspot entry, or leaves it
                        // null when nothing matches.
                        connectWifi(wiFiNetwork, isConnectVPN);
                    } else {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(Constants.SESSION_TYPE, "vpn");//Here is the key and value we want to store.
                        editor.commit();//To save our data

                        // A mobile session has no hotspot entry, so any earlier match is cleared.
                        HomeVpn.needConnectWifi = null;
                    }

                    // UserInterface.isInflight judges the connected network. This class's own
                    // isInflight is different: it reads the stored altitude.
                    if (UserInterface.isInflight(smcConnMgr, getApplicationContext())) {

                        startSessionWithoutVPN(thisSession);
                    } else {
                        installCertificate(thisSession);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        connectTimer.start();
    }

    /**
     * Hands the session to the application's VPN helper and starts it. When the HomeVpn screen
     * exists, its listener and application are used. Otherwise this service's onShareGStateChanged
     * is installed on its own application. The listener is set before operate and startVPN, so
     * callbacks raised during the start reach it.
     */
    public void startSessionWithoutVPN(SessionVpnDataBased thisSession) {
        if (HomeVpn.homeVpn != null) {
            HomeVpn.sharegApplication.setOnShareGStateChanged(HomeVpn.homeVpn.onShareGStateChanged);
            HomeVpn.sharegApplication.getVpnOperationHelper().operate(thisSession, getApplicationContext());
            HomeVpn.sharegApplication.getVpnOperationHelper().startVPN();
        } else {
            sharegApplication.setOnShareGStateChanged(onShareGStateChanged);
            sharegApplication.getVpnOperationHelper().operate(thisSession, getApplicationContext());
            sharegApplication.getVpnOperationHelper().startVPN();
        }
    }

    /**
     * Refreshes the connection manager and starts a new session for the active network. For Wi-Fi,
     * it first repairs an unreadable SSID and then starts a Wi-Fi session; for mobile, it starts a
     * session with no network object. Any other network type starts nothing.
     */
    private void onConnectSesstion() {
        smcConnMgr = ConnInstanceManager.getInstance().getSMCConnManager();
        SMCNetwork smcNetwork = smcConnMgr.getActiveNetwork();
        if (smcNetwork instanceof SMCWiFiNetwork) {

            SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;

            try {

                // Android reports "<unknown ssid>" when the SSID cannot be read, for example
                // without location access. The name is then taken from
                // UserInterface.getCurrentSsid and written onto the network object. A null result
                // leaves the placeholder in place.
                if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                    String SSID = UserInterface.getCurrentSsid(getApplicationContext());
                    if (SSID != null) {
                        smcWiFiNetwork.setSsid(SSID);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startNewSession(true, smcWiFiNetwork);
        } else if (smcNetwork instanceof SMCMobileNetwork) {
            startNewSession(false, null);
        }
    }

    /**
     * Clears HomeVpn.needConnectWifi, then fills it with the hotspot entry for the network. SSIDs
     * must match exactly, including case. For isMelreRenNetwork networks the BSSID must also
     * match, ignoring case, unless the entry's BSSID is empty. The loop stops at the first entry
     * with the SSID even when its BSSID does not fit. Example: an entry "Cafe" with BSSID "aa:bb"
     * matches a network "Cafe" at "AA:BB", but at "cc:dd" the field stays null.
     */
    public void connectWifi(SMCWiFiNetwork wiFiNetwork, Boolean isConnectVPN) {
        try {

            HomeVpn.needConnectWifi = null;
            if (allWifiApiList.size() > 0) {
                for (WifiObj wifiObj1 : allWifiApiList) {
                    if (wifiObj1.getSSID().equals(wiFiNetwork.getSsid())) {

                        if (UserInterface.isMelreRenNetwork(wiFiNetwork)) {
                            if (wiFiNetwork.getBssid().equalsIgnoreCase(wifiObj1.getBSSID()) || wifiObj1.getBSSID().equals("")) {
                                HomeVpn.needConnectWifi = wifiObj1;
                                Log.d("callBack_data_back", HomeVpn.needConnectWifi.getSSID());
                            }
                        } else {
                            HomeVpn.needConnectWifi = wifiObj1;
                            Log.d("callBack_data_back", HomeVpn.needConnectWifi.getSSID());
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored session JSON under the local key "session_data", stops the VPN, and then
     * passes the session to the helper with operate. startNewSession uses the same
     * stop-then-operate order.
     */
    public void stopSession() {
        try {
            String sessionJson = UserInterface.getLocalDataValue(this, "session_data");
            Gson gson = new Gson();
            SessionVpnDataBased thisSession = gson.fromJson(sessionJson, SessionVpnDataBased.class);
            if (HomeVpn.homeVpn != null) {
                HomeVpn.sharegApplication.getVpnOperationHelper().stopVPN();
                HomeVpn.sharegApplication.getVpnOperationHelper().operate(thisSession, getApplicationContext());
            } else {
                sharegApplication.getVpnOperationHelper().stopVPN();
                sharegApplication.getVpnOperationHelper().operate(thisSession, getApplicationContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the session for the network. If the monitor's VPN is CONNECTED, it is stopped and
     * the start is delayed by 5000 ms. Otherwise the delay is 1000 ms and isConnectVPN is true.
     * Any pending delayed start is cancelled first. Example: switching Wi-Fi while the VPN is up
     * stops it and starts the new session five seconds later.
     */
    public void startNewSession(Boolean isWifi, SMCWiFiNetwork smcWiFiNetwork) {

        try {
            String sessionJson = UserInterface.getLocalDataValue(this, "session_data");
            Gson gson = new Gson();
            SessionVpnDataBased thisSession = gson.fromJson(sessionJson, SessionVpnDataBased.class);

            Boolean isConnectVPN = false;
            long millisInFuture = 1000;
            // If the monitor exists but its mService is null, getState throws, and the catch below
            // ends the method without starting a session.
            if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED) {
                isConnectVPN = false;
                millisInFuture = 5000;
                Log.d("session_data", "stopVPN");
                if (HomeVpn.homeVpn != null) {
                    HomeVpn.sharegApplication.getVpnOperationHelper().stopVPN();
                    HomeVpn.sharegApplication.getVpnOperationHelper().operate(thisSession, getApplicationContext());
                } else {
                    sharegApplication.getVpnOperationHelper().stopVPN();
                    sharegApplication.getVpnOperationHelper().operate(thisSession, getApplicationContext());
                }
            } else {
                isConnectVPN = true;
            }
            cancelSession();
            startSession(millisInFuture, isWifi, smcWiFiNetwork, thisSession, isConnectVPN);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the system data-roaming setting. Before API 17 it comes from Settings.System, and from
     * API 17 on from Settings.Global, where the setting moved. A missing value counts as 0, and
     * any exception also gives false.
     */
    public final Boolean isDataRoamingEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 17) {
                return Settings.System.getInt(context.getContentResolver(), Settings.System.DATA_ROAMING, 0) == 1;
            }

            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns "WIFI" whenever Wi-Fi is connected, ignoring the code. Otherwise it maps a
     * TelephonyManager network type to a label. Most types keep their own name, while IDEN, HSPAP
     * and LTE become "2G", "3G" and "4G". For example, NETWORK_TYPE_LTE on mobile data gives "4G",
     * and any unlisted code gives "Unknown".
     */
    private String getNetworkType(int code) {
        String status = "Unknown";

        if (ConnectionUtils.isWifiConnected(getApplicationContext())) {
            return "WIFI";
        }
        switch (code) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                status = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                status = "CDMA";
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                status = "EDGE";

                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                status = "EHRPD";

                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                status = "EVDO_0";

                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                status = "EVDO_A";

                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                status = "EVDO_B";

                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                status = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                status = "HSDPA";

                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                status = "HSPA";

                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                status = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                status = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                status = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                status = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                status = "4G";
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * Subscribe to different sm connection lib events
     */
    public class ConnectionListener implements SMCConnectionManager.ISMCConnectionListener {
        /**
         * Forwards each status change to the service's onConnectionStatusChanged. It passes the
         * network before the error code and drops the phases and extraInfo arguments.
         */
        @Override
        public void onConnectionStatusChanged(int connectionStatusCode, int errorCode, SMCNetwork
                network, int connectionMode, int phases, Object extraInfo) {
            IPassWiFiAccessNotification.this.onConnectionStatusChanged(connectionStatusCode, network, errorCode, connectionMode);
        }
    }

    /**
     * Subscribe to different sm connection lib events
     */
    public class NetworkAvailableListerner implements SMCConnectionManager.ISMCNetworksListener {

        @Override
        public void onNetworksAvailable(SMCNetworkList smcNetworkListcMobNetworksInfo, int errorCode) {
        }


    }

    /**
     * Rebuilds the VPN profile before starting the session. If profiles exist and the helper's VPN
     * is CONNECTED, they are kept and prepareVpnService runs at once. Otherwise every stored
     * profile is deleted and one new IKEv2 EAP profile is inserted, built from the stored gateway,
     * phone and password. The data source is closed on both paths.
     */
    private void installCertificate(SessionVpnDataBased thisSession) {
        VpnProfileDataSource vpnProfileDataSourceA = new VpnProfileDataSource(getApplicationContext());
        SharedPreferences n = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String username = n.getString("phone", null);
        String password = n.getString("pass", null);
        vpnProfileDataSourceA.open();
        List<VpnProfile> profiles = vpnProfileDataSourceA.getAllVpnProfiles();
        // The state check does not depend on the profile. It either returns on the first profile
        // or deletes each profile in turn.
        if (profiles.size() > 0) {
            for (VpnProfile vpnProfile : profiles) {
                if (sharegApplication.getVpnOperationHelper().getState() != null &&
                        sharegApplication.getVpnOperationHelper().getState() == VpnStateService.State.CONNECTED) {
                    prepareVpnService(thisSession);
                    vpnProfileDataSourceA.close();
                    return;
                } else {
                    vpnProfileDataSourceA.deleteVpnProfile(vpnProfile);
                }
            }
        }
        String VPN_ROAM_NAME = "ShareG";
        VpnProfile vpnProfile = new VpnProfile();
        vpnProfile.setName(VPN_ROAM_NAME);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String serverAdress = preferences.getString("vpn_gateway", "");
        String VPN_GATEWAY = serverAdress;
        vpnProfile.setGateway(VPN_GATEWAY);
        vpnProfile.setVpnType(VpnType.IKEV2_EAP);
        // The user name joins the stored phone and the unique ID with "%": phone 555 and ID abc
        // give "555%abc". A missing phone is concatenated as the text "null".
        String VPN_USERNAME = username + "%" + ShareGApplication.getUniqueID();
        vpnProfile.setUsername(VPN_USERNAME);
        String VPN_PASSWORD = password;
        vpnProfile.setPassword(VPN_PASSWORD);
        vpnProfileDataSourceA.insertProfile(vpnProfile);
        // The consent intent returned here is not used; prepareVpnService asks again and acts on
        // the answer.
        VpnService.prepare(getApplicationContext());
        vpnProfileDataSourceA.close();
        // prepareVpnService runs inside this try. A failure while loading the local CA
        // certificates therefore skips the session start and is only printed.
        try {
            TrustedCertificateManager trustedCertificateManager = TrustedCertificateManager.getInstance().load();
            Map<String, X509Certificate> caCertificates = trustedCertificateManager.getCACertificates(TrustedCertificateManager.TrustedCertificateSource.LOCAL);
            for (Map.Entry<String, X509Certificate> entry : caCertificates.entrySet()) {
            }
            prepareVpnService(thisSession);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the active Wi-Fi if isIpassNetwork is true for it, forgets saved Wi-Fi through
     * ShareGApplication.onRemoveSavedWifi, and hides HomeVpn's progress. It then writes a "Network
     * disconnect from Melreren" event with the given reason, method and class. Other Wi-Fi and
     * mobile networks stay connected, and the event records Is IpassNetwork as false. The first
     * block catches only SMCException, so any other exception there reaches the caller and no
     * event is written.
     */
    public void disconnectWifi(String reson,String methodName, String className) {
        SMCWiFiNetwork preConfigNetwork = null;
        try {
            SMCNetwork smcNetwork = smcConnMgr.getActiveNetwork();
            if (smcNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;

                try {

                    if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                        String SSID = UserInterface.getCurrentSsid(getApplicationContext());
                        if (SSID != null) {
                            smcWiFiNetwork.setSsid(SSID);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (smcWiFiNetwork.isIpassNetwork()) {
                    smcConnMgr.disconnect(smcWiFiNetwork);
                    preConfigNetwork = smcWiFiNetwork;
                }
            }
            // Saved Wi-Fi is removed even when nothing was disconnected above, for example on
            // mobile data. disconnectIpassWifi is the variant without this step.
            ShareGApplication.onRemoveSavedWifi(getApplicationContext());
            if (HomeVpn.homeVpn != null) {
                HomeVpn.homeVpn.hideProgress(getApplicationContext());
            }

        } catch (SMCException e) {
            e.printStackTrace();
        }
        try {
            Properties event = new Properties();
            Properties event_properties = new Properties();

            event_properties.put("Build Type", "production");
            event_properties.put("Version", ShareGApplication.getVersion());
            event_properties.put("User_key", ShareGApplication.getUniqueID());
            event.put("Event Properties", event_properties);
            event.put("Reason For Disconnect", reson);
            event.put("methodName", methodName);
            event.put("className", className);
            // Network fields are logged only for a network that was actually disconnected.
            if (preConfigNetwork != null) {
                event.put("SSID", preConfigNetwork.getSsid());
                event.put("Signal Level", preConfigNetwork.getSignalLevel() + 135);
                event.put("Is IpassNetwork", preConfigNetwork.isIpassNetwork());
                event.put("Usage Type", preConfigNetwork.getUsageType());
                event.put("Connection Status", UserInterface.getConnectionMessage(preConfigNetwork.getConnectionStatus()));
            } else {
                event.put("Is IpassNetwork", false);
            }
            LogsUtil.writeToEventFile("Network disconnect from Melreren", event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as disconnectWifi except that saved Wi-Fi is kept. notificationShow and the
     * auto-connect-disabled case in onConnectionStatusChanged use this variant.
     */
    public void disconnectIpassWifi(String reson,String methodName, String className) {
        SMCWiFiNetwork preConfigNetwork = null;
        try {
            SMCNetwork smcNetwork = smcConnMgr.getActiveNetwork();
            if (smcNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;

                try {

                    if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                        String SSID = UserInterface.getCurrentSsid(getApplicationContext());
                        if (SSID != null) {
                            smcWiFiNetwork.setSsid(SSID);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (smcWiFiNetwork.isIpassNetwork()) {
                    smcConnMgr.disconnect(smcWiFiNetwork);
                    preConfigNetwork = smcWiFiNetwork;
                }
            }
            if (HomeVpn.homeVpn != null) {
                HomeVpn.homeVpn.hideProgress(getApplicationContext());
            }

        } catch (SMCException e) {
            e.printStackTrace();
        }
        try {
            Properties event = new Properties();
            Properties event_properties = new Properties();

            event_properties.put("Build Type", "production");
            event_properties.put("Version", ShareGApplication.getVersion());
            event_properties.put("User_key", ShareGApplication.getUniqueID());
            event.put("Event Properties", event_properties);
            event.put("Reason For Disconnect", reson);
            event.put("methodName", methodName);
            event.put("className", className);
            if (preConfigNetwork != null) {
                event.put("SSID", preConfigNetwork.getSsid());
                event.put("Signal Level", preConfigNetwork.getSignalLevel() + 135);
                event.put("Is IpassNetwork", preConfigNetwork.isIpassNetwork());
                event.put("Usage Type", preConfigNetwork.getUsageType());
                event.put("Connection Status", UserInterface.getConnectionMessage(preConfigNetwork.getConnectionStatus()));
            } else {
                event.put("Is IpassNetwork", false);
            }
            LogsUtil.writeToEventFile("Network disconnect from Melreren", event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates every stored VPN profile with the stored gateway, phone and password, then asks
     * VpnService.prepare whether VPN consent is granted. A null result means consent is in place,
     * and the session is handed to the helper and started, as in startSessionWithoutVPN. An intent
     * means the user must approve first, so the Wi-Fi is dropped and an install notice is shown
     * instead.
     */
    public void prepareVpnService(SessionVpnDataBased thisSession) {

        VpnProfileDataSource vpnProfileDataSourceA = new VpnProfileDataSource(getApplicationContext());
        vpnProfileDataSourceA.open();
        List<VpnProfile> profiles = vpnProfileDataSourceA.getAllVpnProfiles();
        if (profiles.size() > 0) {
            for (VpnProfile vpnProfile : profiles) {
                // Preferences are read again for each profile. Every profile gets the same values,
                // and its name is left as stored.
                SharedPreferences n = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                String username = n.getString("phone", null);
                String password = n.getString("pass", null);
                String serverAdress = n.getString("vpn_gateway", "");
                String VPN_GATEWAY = serverAdress;
                vpnProfile.setGateway(VPN_GATEWAY);

                vpnProfile.setVpnType(VpnType.IKEV2_EAP);
                String VPN_USERNAME = username + "%" + ShareGApplication.getUniqueID();
                vpnProfile.setUsername(VPN_USERNAME);
                String VPN_PASSWORD = password;

                vpnProfile.setPassword(VPN_PASSWORD);
                vpnProfileDataSourceA.updateVpnProfile(vpnProfile);
            }

        } else {
            // An empty profile list drops the Wi-Fi and shows a notice, but does not return: the
            // consent check below still runs.
            disconnectWifi("VPN not installed First condition","prepareVpnService",getClass().getName());
            showAlertNotification("Install VPN Profile\nProvides secure access to our VPN server");
        }
        vpnProfileDataSourceA.close();
        Intent intent = VpnService.prepare(getApplicationContext());
        if (intent != null) {
            disconnectWifi("VPN not installed Second condition","prepareVpnService",getClass().getName());
            showAlertNotification("Install VPN Profile\nProvides secure access to our VPN server");
        } else {
            Log.d("session_data", "connect_session");
            if (HomeVpn.homeVpn != null) {
                HomeVpn.sharegApplication.setOnShareGStateChanged(HomeVpn.homeVpn.onShareGStateChanged);
                HomeVpn.sharegApplication.getVpnOperationHelper().operate(thisSession, getApplicationContext());
                HomeVpn.sharegApplication.getVpnOperationHelper().startVPN();
            } else {
                sharegApplication.setOnShareGStateChanged(onShareGStateChanged);
                sharegApplication.getVpnOperationHelper().operate(thisSession, getApplicationContext());
                sharegApplication.getVpnOperationHelper().startVPN();
            }
        }
    }

    /**
     * Posts a notice about the network just joined, then sets ShareGApplication.isCallBack and
     * removes the connect prompt. With no matched hotspot entry (HomeVpn.needConnectWifi is null),
     * the session type is stored as "vpn" and the text comes from the active SMC Wi-Fi. With a
     * matched entry, the text comes from the entry's usage type. The "automatically connected"
     * wording is used when isCallBack is already true; the plain wording is used only while the
     * app is not in the foreground. If no rule matches, no notice appears.
     */
    public void showAutoConnectNotification() {
        try {
            String msg = null;
            if (HomeVpn.needConnectWifi == null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putString(Constants.SESSION_TYPE, "vpn");
                editor.commit();
                Log.d("callBack_data_empty", "vpn");
                if (ShareGApplication.isCallBack) {
                    SMCNetwork smcNetwork = smcConnMgr.getActiveNetwork();
                    if (smcNetwork instanceof SMCWiFiNetwork) {
                        SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
                        try {
                            if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                                String SSID = UserInterface.getCurrentSsid(getApplicationContext());
                                if (SSID != null) {
                                    smcWiFiNetwork.setSsid(SSID);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Checks run in order: in-flight list, then isMelreRenNetwork, then
                        // isIpassNetwork with usage type 1 and auto-connect on. Subscribers get
                        // the text without the credit part.
                        if (UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr, this)) {
                            msg = "You were automatically connected to a In-Flight network \"" + smcWiFiNetwork.getSsid() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getInFlightDataCredit());
                            if (ShareGApplication.getIsInFlightSubscriptionUser()) {
                                msg = "You were automatically connected to a In-Flight network \"" + smcWiFiNetwork.getSsid() + "\"";
                            }
                        } else if (UserInterface.isMelreRenNetwork(smcWiFiNetwork)) {
                            msg = "You were automatically connected to a Melreren network \"" + smcWiFiNetwork.getSsid() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getMelrerenDataCredit());
                            if (ShareGApplication.getIsMelreRenSubscriptionUser()) {
                                msg = "You were automatically connected to a Free Melreren network \"" + smcWiFiNetwork.getSsid() + "\"";
                            }
                        } else if (smcWiFiNetwork.isIpassNetwork() && smcWiFiNetwork.getUsageType() == 1 && ShareGApplication.getSmcConnMgr().isAutoConnectEnabled()) {
                            msg = "You were automatically connected to a Premium network \"" + smcWiFiNetwork.getSsid() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getPremiumDataCredit());
                            if (ShareGApplication.getIsPremiumSubscriptionUser()) {
                                msg = "You were automatically connected to a Premium network \"" + smcWiFiNetwork.getSsid() + "\"";
                            }
                        }
                        if (msg != null) {
                            showAlertNotification(msg);
                        }
                    }
                } else if (!ShareGApplication.isAppForgound) {
                    SMCNetwork smcNetwork = smcConnMgr.getActiveNetwork();
                    if (smcNetwork instanceof SMCWiFiNetwork) {
                        SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
                        try {
                            if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                                String SSID = UserInterface.getCurrentSsid(getApplicationContext());
                                if (SSID != null) {
                                    smcWiFiNetwork.setSsid(SSID);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr, this)) {
                            msg = "You were connected to a In-Flight network \"" + smcWiFiNetwork.getSsid() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getInFlightDataCredit());
                            if (ShareGApplication.getIsInFlightSubscriptionUser()) {
                                msg = "You were connected to a In-Flight network \"" + smcWiFiNetwork.getSsid() + "\"";
                            }
                        } else if (UserInterface.isMelreRenNetwork(smcWiFiNetwork)) {
                            msg = "You were connected to a Melreren network \"" + smcWiFiNetwork.getSsid() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getMelrerenDataCredit());
                            if (ShareGApplication.getIsMelreRenSubscriptionUser()) {
                                msg = "You were connected to a Free Melreren network \"" + smcWiFiNetwork.getSsid() + "\"";
                            }
                        } else if (smcWiFiNetwork.isIpassNetwork() && smcWiFiNetwork.getUsageType() == 1 && ShareGApplication.getSmcConnMgr().isAutoConnectEnabled()) {
                            msg = "You were connected to a Premium network \"" + smcWiFiNetwork.getSsid() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getPremiumDataCredit());
                            if (ShareGApplication.getIsPremiumSubscriptionUser()) {
                                msg = "You were connected to a Premium network \"" + smcWiFiNetwork.getSsid() + "\"";
                            }
                        } else if (smcWiFiNetwork.isIpassNetwork() && smcWiFiNetwork.getUsageType() == 2) {
                            // The background wording also covers isIpassNetwork with usage type 2,
                            // which the automatic wording in the same no-entry case does not.
                            msg = "You were connected to a Free network \"" + smcWiFiNetwork.getSsid() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getPremiumFreeDataCredit());
                            if (ShareGApplication.getIsFreeSubscriptionUser()) {
                                msg = "You were connected to a Free network \"" + smcWiFiNetwork.getSsid() + "\"";
                            }
                        }
                        if (msg != null) {
                            showAlertNotification(msg);
                        }
                    }
                }
            } else if (ShareGApplication.isCallBack) {
                // Usage types here come from the server entry: 0 premium, 1 free, 2 Melreren. The
                // SMC network's own usage type uses 1 for premium. Those two numbering schemes
                // must not be mixed.
                if (HomeVpn.needConnectWifi.getUsageType() == 0 && ShareGApplication.getSmcConnMgr().isAutoConnectEnabled()) {
                    msg = "You were automatically connected to a Premium network \"" + HomeVpn.needConnectWifi.getSSID() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getPremiumDataCredit());
                    if (ShareGApplication.getIsPremiumSubscriptionUser()) {
                        msg = "You were automatically connected to a Premium network \"" + HomeVpn.needConnectWifi.getSSID() + "\"";
                    }
                } else if (HomeVpn.needConnectWifi.getUsageType() == 1 && ShareGApplication.getSmcConnMgr().isAutoConnectEnabled()) {
                    msg = "You were automatically connected to a Free WiFi network \"" + HomeVpn.needConnectWifi.getSSID() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getPremiumFreeDataCredit());
                    if (ShareGApplication.getIsFreeSubscriptionUser()) {
                        msg = "You were automatically connected to a Free WiFi network \"" + HomeVpn.needConnectWifi.getSSID() + "\"";
                    }
                } else if (HomeVpn.needConnectWifi.getUsageType() == 0) {
                    msg = "You were connected to a Premium network \"" + HomeVpn.needConnectWifi.getSSID() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getPremiumDataCredit());
                    if (ShareGApplication.getIsPremiumSubscriptionUser()) {
                        msg = "You were connected to a Premium network \"" + HomeVpn.needConnectWifi.getSSID() + "\"";
                    }
                } else if (HomeVpn.needConnectWifi.getUsageType() == 1) {
                    msg = "You were connected to a Free WiFi network \"" + HomeVpn.needConnectWifi.getSSID() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getPremiumFreeDataCredit());
                    if (ShareGApplication.getIsFreeSubscriptionUser()) {
                        msg = "You were connected to a Free WiFi network \"" + HomeVpn.needConnectWifi.getSSID() + "\"";
                    }
                } else if (HomeVpn.needConnectWifi.getUsageType() == 2) {
                    msg = "You were automatically connected to a WiFi network \"" + HomeVpn.needConnectWifi.getSSID() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getMelrerenDataCredit());
                    if (ShareGApplication.getIsMelreRenSubscriptionUser()) {
                        msg = "You were automatically connected to a Free WiFi network \"" + HomeVpn.needConnectWifi.getSSID() + "\"";
                    }
                }
                // The in-flight check runs after the usage-type rules and overrides whatever text
                // they chose.
                if (UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr, this)) {
                    msg = "You were automatically connected to a In-Flight network \"" + HomeVpn.needConnectWifi.getSSID() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getInFlightDataCredit());
                    if (ShareGApplication.getIsInFlightSubscriptionUser()) {
                        msg = "You were automatically connected to a In-Flight network \"" + HomeVpn.needConnectWifi.getSSID() + "\"";
                    }
                }
                if (msg != null) {
                    showAlertNotification(msg);
                }
            } else if (!ShareGApplication.isAppForgound) {
                if (HomeVpn.needConnectWifi.getUsageType() == 0) {
                    msg = "You were connected to a Premium network \"" + HomeVpn.needConnectWifi.getSSID() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getPremiumDataCredit());
                    if (ShareGApplication.getIsPremiumSubscriptionUser()) {
                        msg = "You were connected to a Premium network \"" + HomeVpn.needConnectWifi.getSSID() + "\"";
                    }
                } else if (HomeVpn.needConnectWifi.getUsageType() == 1) {
                    msg = "You were connected to a Free WiFi network \"" + HomeVpn.needConnectWifi.getSSID() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getPremiumFreeDataCredit());
                    if (ShareGApplication.getIsFreeSubscriptionUser()) {
                        msg = "You were connected to a Free WiFi network \"" + HomeVpn.needConnectWifi.getSSID() + "\"";
                    }
                } else if (HomeVpn.needConnectWifi.getUsageType() == 2) {
                    msg = "You were connected to a WiFi network \"" + HomeVpn.needConnectWifi.getSSID() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getMelrerenDataCredit());
                    if (ShareGApplication.getIsMelreRenSubscriptionUser()) {
                        msg = "You were connected to a Free WiFi network \"" + HomeVpn.needConnectWifi.getSSID() + "\"";
                    }
                }
                if (UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr, this)) {
                    msg = "You were connected to a In-Flight network \"" + HomeVpn.needConnectWifi.getSSID() + "\". " + UserInterface.networkCreditsForNotification(ShareGApplication.getInFlightDataCredit());
                    if (ShareGApplication.getIsInFlightSubscriptionUser()) {
                        msg = "You were connected to a In-Flight network \"" + HomeVpn.needConnectWifi.getSSID() + "\"";
                    }
                }
                if (msg != null) {
                    showAlertNotification(msg);
                }
            }
            // This is set only when nothing above threw. Once it is true, the isAppForgound
            // branches run on a later call only if something clears isCallBack first.
            ShareGApplication.isCallBack = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the prompt is removed even when building the notice failed.
        cancelTimer();
    }

    /**
     * Central handler for connection events. It starts the data monitor and, for Wi-Fi, runs
     * handleWifiEvents and updateStatus. It then decides from the monitor's VPN state. With the
     * VPN CONNECTED, a new SSID only refreshes the home screen. Otherwise, a newly connected SSID
     * with no session is checked with isConnectableNetwork and, if accepted, loads hotspots and
     * starts a session. A known SSID or a running session resumes the VPN. Mobile networks either
     * refresh the screen or resume the VPN.
     */
    private void onConnectionStatusChanged(int connectionStatusCode, SMCNetwork smcNetwork, int error, int connectionMode) {

        try {
            startDataMonitorService();

            StringBuilder statusMessage = new StringBuilder();
            statusMessage.append(" -> ")
                    .append("ConnectionStatusCode:").append(connectionStatusCode).append(" : ")
                    .append(Utils.getConnectionStatusString(connectionStatusCode))
                    .append("; ")
                    .append("Error:").append(Utils.getErrorString(error))
                    .append("; ")
                    .append(Utils.getConnectionModeString(connectionMode));

            SMCWiFiNetwork wifiNetwork = null;

            if (smcNetwork instanceof SMCWiFiNetwork) {
                wifiNetwork = (SMCWiFiNetwork) smcNetwork;

                try {
                    // While SolleVel is suspended, events for iPass Wi-Fi networks are dropped
                    // before any handling or logging. An SMCException from the check is only
                    // logged, and handling then continues.
                    if (SolleVel.isSuspended() && wifiNetwork.isIpassNetwork()) {
                        return;
                    }
                } catch (SMCException e) {
                    android.util.Log.e(TAG, e.getMessage());
                }

                statusMessage.append(wifiNetwork.getSsid()).append(" : ");

                statusMessage.append(Utils.getConnectionStatusString(wifiNetwork.getConnectionStatus()));

                // Status-driven handling (captcha, terms, retries) runs before the session
                // decision. A CAPTCHA_SUCCESS in this same event has therefore already set
                // isCaptcha by the time isConnectableNetwork reads it.
                handleWifiEvents(connectionStatusCode, wifiNetwork);
                updateStatus(connectionStatusCode, error, smcNetwork, connectionMode, 0.f);
                // Sent for every Wi-Fi event that gets this far, whatever its status code.
                NetClientTracker.getInstance(this).sendEvent("Connection", "Connected", wifiNetwork.toString(), 1L);
                try {
                    // The session logic needs the monitor instance; when it is null, nothing below
                    // runs for this event.
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null) {

                        String sessionID = "0";
                        try {
                            if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession != null) {
                                sessionID = DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession.getSessionId();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null) {
                            if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED) {
                                // With the VPN up, only a change of SSID matters: the new SSID is
                                // remembered, the paid flag is reset and the home screen is
                                // refreshed. The same SSID again is only logged.
                                if (!needToConnectSSID.equals(wifiNetwork.getSsid())) {
                                    needToConnectSSID = wifiNetwork.getSsid();
                                    lastConnectionIsIpassPaid = false;
                                    updateHomeScreen();
                                }
                                Log.d("session_data", "lastConnectSSIDVPN: " + needToConnectSSID);
                            } else {
                                // Only statuses that UserInterface.netWorkConnected counts as
                                // connected reach the session decision; other statuses end here.
                                if (UserInterface.netWorkConnected(connectionStatusCode)) {
                                    // In modes 1 and 3 with auto-connect switched off, a Wi-Fi
                                    // whose isIpassNetwork is true is dropped, unless its SSID is
                                    // an in-flight one.
                                    if ((connectionMode == 1 || connectionMode == 3) && !ShareGApplication.getSmcConnMgr().isAutoConnectEnabled() && wifiNetwork.isIpassNetwork() && !UserInterface.isInFlightSSID(this, wifiNetwork.getSsid())) {
                                        disconnectIpassWifi("Auto connect from setting while auto connect is disable","onConnectionStatusChanged",getClass().getName());
                                    } else if (!needToConnectSSID.equals(wifiNetwork.getSsid()) && !verifyConnectSSID.equals(wifiNetwork.getSsid()) && sessionID.equals("0")) {
                                        // Reached for a new SSID that differs from
                                        // verifyConnectSSID while no session exists (session id
                                        // "0"). needToConnectSSID is set before the check, so a
                                        // network refused by isConnectableNetwork is not checked
                                        // again on later events until the field changes.
                                        Log.d("session_data", "lastConnectSSID: " + needToConnectSSID);
                                        needToConnectSSID = wifiNetwork.getSsid();
                                        if (isConnectableNetwork(wifiNetwork)) {
                                            // The captcha pass is cleared once a network is
                                            // accepted, so it cannot carry over to a later
                                            // network.
                                            isCaptcha = false;
                                            inFlightCaptchaSSID = "";
                                            Log.d("session_data", "onLoadWifiList");
                                            onLoadWifiList(wifiNetwork);
                                            updateLoggly(wifiNetwork);

                                        }
                                    } else {
                                        // Reached for the same SSID as before, or when a session
                                        // is already running. The SSID is remembered and the VPN
                                        // is resumed, except on in-flight networks.
                                        needToConnectSSID = wifiNetwork.getSsid();
                                        if (!UserInterface.isInflight(smcConnMgr, getApplicationContext())) {
                                            startVPN();
                                        }
                                    }
                                }
                            }
                        } else {
                            // When mService or its state is null, the VPN is resumed, except on
                            // in-flight networks; the SSID is recorded only in the resume case.
                            if (!UserInterface.isInflight(smcConnMgr, getApplicationContext())) {
                                startVPN();
                                needToConnectSSID = wifiNetwork.getSsid();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (smcNetwork instanceof SMCMobileNetwork) {
                // Mobile data ends any Wi-Fi tracking: the SSID and the paid flag are reset. The
                // screen is then refreshed if the VPN is up, or else the VPN is resumed. Unlike
                // the Wi-Fi path, no connected-status check is made here.
                needToConnectSSID = "";
                lastConnectionIsIpassPaid = false;
                if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null) {
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED) {
                        updateHomeScreen();
                    } else {
                        startVPN();
                    }
                }
            } else {
                // Any other network type only clears the remembered SSID.
                needToConnectSSID = "";
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resumes the VPN for an existing session and does nothing when the session id is "0". If
     * VpnService.prepare returns an intent, VPN consent is missing: the monitor's session is
     * stopped and the error is reported through stopCurrentSession. Otherwise the monitor restarts
     * its VPN.
     */
    private void startVPN() {

        String sessionID = "0";
        try {
            if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession != null) {
                sessionID = DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession.getSessionId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            if (!sessionID.equals("0")) {
                if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null) {
                    if (VpnService.prepare(getApplicationContext()) != null) {
                        DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.stopSession();
                        stopCurrentSession();
                    } else {
                        DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.startVpn(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the missing VPN consent as a ServerError with code 23 and a JSON message. If the
     * HomeVpn screen is present, its listener gets onDisconnecting and then onError, and the Wi-Fi
     * is dropped only if those calls throw. If the screen is present but has no listener, nothing
     * happens. Without the screen, this service's onShareGStateChanged is used, and its onError
     * shows a notice and drops the Wi-Fi.
     */
    private void stopCurrentSession() {
        try {
            JSONObject messageJSOn = new JSONObject();
            messageJSOn.put("message", "Install VPN Profile and Provides secure access to our VPN server");
            ServerError serverError = new ServerError(23, messageJSOn.toString());
            if (HomeVpn.homeVpn != null) {
                if (HomeVpn.sharegApplication.getOnShareGStateChanged() != null) {
                    try {
                        HomeVpn.sharegApplication.getOnShareGStateChanged().onDisconnecting();
                        HomeVpn.sharegApplication.getOnShareGStateChanged().onError(serverError);
                    } catch (Exception e) {
                        disconnectWifi("VPN not installed First condition","stopCurrentSession",getClass().getName());
                    }
                }
            } else {
                try {
                    if (onShareGStateChanged != null) {
                        onShareGStateChanged.onDisconnecting();
                        onShareGStateChanged.onError(serverError);
                    } else {
                        disconnectWifi("VPN not installed Second condition","stopCurrentSession",getClass().getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Refreshes the hotspot match after a network change. If the strongSwan service instance
     * exists, ShareGApplication.isNetWorkChanged is set and the service's timer is restarted with
     * 200000 ms. The HomeVpn listener's updateNetworkState is called only when
     * updateNetworkDetails reports a change.
     */
    private void updateHomeScreen() {
        try {
            if (CharonVpnService.charonVpnService != null) {
                ShareGApplication.isNetWorkChanged = true;
                CharonVpnService.charonVpnService.startTimer(200000);
            }
            Boolean isCallBack = updateNetworkDetails();
            if (isCallBack) {
                if (HomeVpn.homeVpn != null && HomeVpn.homeVpn.onShareGStateChanged != null) {
                    HomeVpn.homeVpn.onShareGStateChanged.updateNetworkState();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when HomeVpn.needConnectWifi changed or the network switched between Wi-Fi and
     * mobile. The monitor instance is read without a null check; both callers reach this through
     * updateHomeScreen only after checking it is non-null. Example: the match is "Cafe" and the
     * device is now on "Lib". If "Lib" is listed, its entry replaces the match and the result is
     * true. If it is not listed, the old match no longer fits and is cleared, which also gives
     * true.
     */
    private Boolean updateNetworkDetails() {
        Boolean isCallBack = false;
        try {
            SMCNetwork smcNetwork = smcConnMgr.getActiveNetwork();
            if (smcNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
                try {

                    if (smcWiFiNetwork.getSsid().equals("<unknown ssid>") || smcWiFiNetwork.getSsid().isEmpty()) {
                        String SSID = UserInterface.getCurrentSsid(getApplicationContext());
                        if (SSID != null) {
                            smcWiFiNetwork.setSsid(SSID);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (allWifiApiList.size() > 0) {
                    for (WifiObj wifiObj1 : allWifiApiList) {
                        if (smcWiFiNetwork.getSsid().equalsIgnoreCase(wifiObj1.getSSID())) {
                            // An existing match for another SSID is replaced without the BSSID
                            // check below; a match for the same SSID is left unchanged.
                            if (HomeVpn.needConnectWifi != null) {
                                if (!HomeVpn.needConnectWifi.getSSID().equalsIgnoreCase(smcWiFiNetwork.getSsid())) {
                                    HomeVpn.needConnectWifi = wifiObj1;
                                    isCallBack = true;
                                }
                            } else {
                                if (UserInterface.isMelreRenNetwork(smcWiFiNetwork)) {
                                    // For Melreren networks the BSSID must also match. An empty
                                    // BSSID in the server entry acts as a wildcard for any access
                                    // point with that SSID.
                                    if (smcWiFiNetwork.getBssid().equalsIgnoreCase(wifiObj1.getBSSID()) || wifiObj1.getBSSID().equals("")) {
                                        HomeVpn.needConnectWifi = wifiObj1;
                                        isCallBack = true;
                                    }
                                } else {
                                    HomeVpn.needConnectWifi = wifiObj1;
                                    isCallBack = true;
                                }
                            }
                            break;
                        }
                    }
                }
                // Drops a match that no longer names the active SSID, whether or not the list
                // lookup found anything.
                if (HomeVpn.needConnectWifi != null) {
                    if (!HomeVpn.needConnectWifi.getSSID().equalsIgnoreCase(smcWiFiNetwork.getSsid())) {
                        HomeVpn.needConnectWifi = null;
                        isCallBack = true;
                    }
                } else {
                    // isMobileNetwork holds the previous network type, so returning from mobile to
                    // a Wi-Fi with no match still counts as a change.
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.isMobileNetwork) {
                        HomeVpn.needConnectWifi = null;
                        isCallBack = true;
                    }
                }
                // Recorded after the comparison, so the next call compares against this network
                // type; the mobile branch below does the same with true.
                DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.isMobileNetwork = false;
            } else if (smcNetwork instanceof SMCMobileNetwork) {
                if (HomeVpn.needConnectWifi != null) {
                    HomeVpn.needConnectWifi = null;
                    isCallBack = true;
                } else {
                    // Arriving on mobile with no match counts as a change only if the previous
                    // network was not mobile.
                    if (!DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.isMobileNetwork) {
                        HomeVpn.needConnectWifi = null;
                        isCallBack = true;
                    }
                }
                DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.isMobileNetwork = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCallBack;
    }

    /**
     * Sends a "Network connected" record with the SSID and the isIpassNetwork flag through
     * UserInterface.addLogglyInfoLog. Failures are only printed.
     */
    private void updateLoggly(SMCWiFiNetwork wiFiNetwork) {
        try {
            JSONObject loggyObject = new JSONObject();


            loggyObject.put("Event", "Network connected");
            loggyObject.put("ssid", wiFiNetwork.getSsid());
            loggyObject.put("isiPass", wiFiNetwork.isIpassNetwork());
            UserInterface.addLogglyInfoLog(this, loggyObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the location to /melrerenMobile/getNearByHotspots. On success it replaces
     * allWifiApiList and starts the session through startNewSesstionData. A null lat sends nothing
     * and starts nothing. A 401 or 402 ends the session and drops the Wi-Fi. Other errors retry
     * while count is below 2, then start the session without a fresh list. Called with count 1,
     * this makes at most two requests: request 1 fails and retries as 2, and request 2 fails and
     * proceeds.
     */
    public void onLoadWifi(SMCWiFiNetwork wiFiNetwork, Double lat, double lng, int count) {
        JSONObject objNewList = new JSONObject();

        String countryCode = "";


        if (lat != null) {
            try {
                objNewList.put("latitude", lat);
                objNewList.put("longitude", lng);
                String address = "";
                String city = "";
                String subCity = "";
                try {
                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                    // Geocoder.getFromLocation blocks until the lookup ends. An empty result makes
                    // get(0) throw. The catch then leaves address, city and sub-city as empty
                    // strings and leaves the stored ShareGApplication location unchanged.
                    addresses = geocoder.getFromLocation(lat, lng, 1);
                    address = addresses.get(0).getAddressLine(0);
                    city = addresses.get(0).getLocality();
                    subCity = addresses.get(0).getSubLocality();


                    countryCode = addresses.get(0).getCountryName();

                    ShareGApplication.setCountryName(countryCode);
                    ShareGApplication.setCurrentLocationAddress(address);
                    ShareGApplication.setCurrentLocationCity(city);
                    ShareGApplication.setCurrentLocationSubCity(subCity);
                    ShareGApplication.setCurrentLocationLat(lat);
                    ShareGApplication.setCurrentLocationLong(lng);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                objNewList.put("city", city);
                objNewList.put("address", address);
                objNewList.put("subcity", subCity);
                objNewList.put("isInAppPurchase", "true");

            } catch (JSONException e) {
                // A JSON failure here returns before any request is sent.
                e.printStackTrace();
                return;
            }

            Log.d("UpdateWifiParams", objNewList.toString());

            RequestBody bodyawss = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), objNewList.toString());
            NetworkTask GetDataTaskUpdateNewList = new NetworkTask(getApplicationContext(), bodyawss, false, NetworkTask.POST);

            GetDataTaskUpdateNewList.setCallbackListener((result, owerror) -> {
                // If both result and error are null, neither branch runs and no session starts.
                if (owerror == null && result != null) {
                    try {
                        Log.d("callBack_data_res", result);
                        // The list is cleared before parsing, so a response that fails to decode
                        // or parse leaves it empty and starts no session.
                        allWifiApiList.clear();
                        JSONObject objFinalresult = new JSONObject(result);
                        String datas = UserInterface.cyberDecrypt(objFinalresult.getString("data"));
                        MelrerenHotspotDatas melrerenHotspotDatas = GsonUtils.getInstance().fromJson(datas, MelrerenHotspotDatas.class);
                        // The field now points to the parsed connectable list itself, and the
                        // non-connectable entries are appended to that same list.
                        this.allWifiApiList = melrerenHotspotDatas.getConnectable();
                        this.allWifiApiList.addAll(melrerenHotspotDatas.getNonConnectable());

                        startNewSesstionData(wiFiNetwork);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (owerror != null) {
                        if (owerror.getResponseCode() == 401 || owerror.getResponseCode() == 402) {
                            showAlertNotification("Your session has been expired!");
                            disconnectWifi("User Session has been expired","onLoadWifi",getClass().getName());
                        } else {
                            if (count < 2) {
                                onLoadWifi(wiFiNetwork, lat, lng, count + 1);
                            } else {
                                try {
                                    startNewSesstionData(wiFiNetwork);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            GetDataTaskUpdateNewList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"/melrerenMobile/getNearByHotspots"});
        }
    }


    /**
     * Fetches me/profile/credits and copies credits and subscription allowances into
     * ShareGApplication. For in-flight, premium and melreren data alike, the amount is first reset
     * to 0.0. An unlimited flag sets the unlimited and subscriber flags. A positive amount stores
     * the amount and marks the user as a subscriber. Zero or a missing amount clears both flags.
     * Example: premiumUnlimited false and premiumData 0.5 store 0.5 with subscriber set to true. A
     * 401 or 402 ends the session; other errors are ignored.
     */
    private void getWiFiSummary() {


        NetworkTask GetDataTaskSummary = new NetworkTask(getApplicationContext(), false, NetworkTask.GET);
        GetDataTaskSummary.setCallbackListener((result, owerror) -> {
            Log.d("ResponsefromWifi", result + " g");

            if (getApplicationContext() == null) {
                return;
            }
            if (owerror == null && result != null) {


                try {
                    JSONObject parent = new JSONObject(result);
                    JSONObject jsonObject = null;
                    String data = parent.getString("data");
                    data = UserInterface.cyberDecrypt(data);
                    jsonObject = new JSONObject(data);

                    try {
                        if (jsonObject.has("credits")) {
                            // The stored session is updated before ShareGApplication. With no
                            // stored session, that update throws and neither copy gets the new
                            // credits.
                            Double availableCredit = jsonObject.getDouble("credits");
                            Gson gson = new Gson();
                            String sessionJson = UserInterface.getLocalDataValue(this, "session_data");
                            SessionVpnDataBased thisSession = gson.fromJson(sessionJson, SessionVpnDataBased.class);
                            thisSession.setAvailableCredit(availableCredit);
                            ShareGApplication.setAvailableCredits(availableCredit);
                            try {
                                UserInterface.setLocalDataValue(this, "session_data", gson.toJson(thisSession));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Without subscriptionDataRemaining this throws before any reset, so all
                        // previous subscription values stay as they were.
                        JSONObject subscriptionDataRemaining = jsonObject.getJSONObject("subscriptionDataRemaining");
                        ShareGApplication.setInFlightData(0.0);
                        if (subscriptionDataRemaining.has("inFlightUnlimited")) {
                            if (subscriptionDataRemaining.getBoolean("inFlightUnlimited")) {
                                ShareGApplication.setInFlightUnlimited(true);
                                ShareGApplication.setIsInFlightSubscriptionUser(true);
                            } else {
                                if (subscriptionDataRemaining.has("inFlightData")) {
                                    if (subscriptionDataRemaining.getDouble("inFlightData") > 0) {
                                        ShareGApplication.setInFlightData(subscriptionDataRemaining.getDouble("inFlightData"));
                                        ShareGApplication.setInFlightUnlimited(false);
                                        ShareGApplication.setIsInFlightSubscriptionUser(true);
                                    } else {
                                        ShareGApplication.setInFlightUnlimited(false);
                                        ShareGApplication.setIsInFlightSubscriptionUser(false);
                                    }
                                } else {
                                    ShareGApplication.setInFlightUnlimited(false);
                                    ShareGApplication.setIsInFlightSubscriptionUser(false);
                                }
                            }
                        } else {
                            ShareGApplication.setInFlightUnlimited(false);
                            ShareGApplication.setIsInFlightSubscriptionUser(false);
                        }
                        ShareGApplication.setPremiumData(0.0);
                        if (subscriptionDataRemaining.has("premiumUnlimited")) {
                            if (subscriptionDataRemaining.getBoolean("premiumUnlimited")) {
                                ShareGApplication.setPremiumUnlimited(true);
                                ShareGApplication.setIsPremiumSubscriptionUser(true);
                            } else {
                                if (subscriptionDataRemaining.has("premiumData")) {
                                    if (subscriptionDataRemaining.getDouble("premiumData") > 0) {
                                        ShareGApplication.setPremiumData(subscriptionDataRemaining.getDouble("premiumData"));
                                        ShareGApplication.setPremiumUnlimited(false);
                                        ShareGApplication.setIsPremiumSubscriptionUser(true);
                                    } else {
                                        ShareGApplication.setPremiumUnlimited(false);
                                        ShareGApplication.setIsPremiumSubscriptionUser(false);
                                    }
                                } else {
                                    ShareGApplication.setPremiumUnlimited(false);
                                    ShareGApplication.setIsPremiumSubscriptionUser(false);
                                }
                            }
                        } else {
                            ShareGApplication.setPremiumUnlimited(false);
                            ShareGApplication.setIsPremiumSubscriptionUser(false);
                        }
                        ShareGApplication.setWificointData(0.0);
                        if (subscriptionDataRemaining.has("melrerenUnlimited")) {
                            if (subscriptionDataRemaining.getBoolean("melrerenUnlimited")) {
                                ShareGApplication.setMelrerenUnlimited(true);
                                ShareGApplication.setIsMelreRenSubscriptionUser(true);
                            } else {
                                if (subscriptionDataRemaining.has("melrerenData")) {
                                    if (subscriptionDataRemaining.getDouble("melrerenData") > 0) {
                                        // melrerenData is stored through setWificointData, the
                                        // same value startNewSesstionData reads back with
                                        // getWificointData.
                                        ShareGApplication.setWificointData(subscriptionDataRemaining.getDouble("melrerenData"));
                                        ShareGApplication.setMelrerenUnlimited(false);
                                        ShareGApplication.setIsMelreRenSubscriptionUser(true);
                                    } else {
                                        ShareGApplication.setMelrerenUnlimited(false);
                                        ShareGApplication.setIsMelreRenSubscriptionUser(false);
                                    }
                                } else {
                                    ShareGApplication.setMelrerenUnlimited(false);
                                    ShareGApplication.setIsMelreRenSubscriptionUser(false);
                                }
                            }
                        } else {
                            ShareGApplication.setMelrerenUnlimited(false);
                            ShareGApplication.setIsMelreRenSubscriptionUser(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // usedSubscription replaces the stored list as a whole; a missing array
                        // keeps the old list.
                        UsedSubscription[] usedSubscriptionPojos = GsonUtils.getInstance().fromJson(jsonObject.getJSONArray("usedSubscription").toString(), UsedSubscription[].class);
                        ArrayList<UsedSubscription> usedSubscriptionPojoList = new ArrayList<>();
                        Collections.addAll(usedSubscriptionPojoList, usedSubscriptionPojos);
                        ShareGApplication.setUsedSubscription(usedSubscriptionPojoList);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (owerror != null) {
                    if (owerror.getResponseCode() == 401 || owerror.getResponseCode() == 402) {
                        showAlertNotification("Your session has been expired!");
                        disconnectWifi("User Session has been expired","getWiFiSummary",getClass().getName());
                    }
                }
            }
        });
        GetDataTaskSummary.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"me/profile/credits"});
    }

    /**
     * Runs UserInterface.setAddressAndCityFromCurrentLatLong off the calling thread for the given
     * location. execute() queues it on AsyncTask's serial executor, behind other tasks started the
     * same way.
     */
    class geoAddress extends AsyncTask<String, String, String> {
        Location location;

        geoAddress( Location location) {
            this.location = location;
        }

        @Override
        protected String doInBackground(String... params) {
            UserInterface.setAddressAndCityFromCurrentLatLong(getApplicationContext(), location.getLatitude(), location.getLongitude());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Maps SMC status codes to UI actions, following the log text on each case: WIFI_KEY_REQUIRED
     * and WIFI_KEY_INVALID call the key dialog, CAPTCHA_PENDING opens the captcha page,
     * TC_ACCEPTANCE_REQUIRED shows terms. For CAPTCHA_SUCCESS, the captcha flag and SSID are
     * remembered so that isConnectableNetwork can accept that SSID once.
     */
    private void handleWifiEvents(int statusCode, SMCWiFiNetwork network) {
        switch (statusCode) {
            case SMCStatusCode.ConnectionStatusCode.DISCONNECTED:
                android.util.Log.i(TAG, "Show offline");
                break;

            case SMCStatusCode.ConnectionStatusCode.WIFI_KEY_REQUIRED:
                android.util.Log.i(TAG, "WIFI Key required");
                createWifiKeyDialog(network, false);
                break;

            case SMCStatusCode.ConnectionStatusCode.WIFI_KEY_INVALID:
                android.util.Log.i(TAG, "WIFI Key invalid");
                createWifiKeyDialog(network, true);
                break;

            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING:
                android.util.Log.i(TAG, "Show web page");
                // The "Captcha Screen Open" event is logged even when DisplayCaptcha only posted a
                // notification.
                DisplayCaptcha(network.getCaptchaUrl());
                updateCaptchaLog(network.getSsid());
                break;

            case SMCStatusCode.ConnectionStatusCode.TC_ACCEPTANCE_REQUIRED:
                displayTncMessage(network.getTncMessage());
                break;
            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_TIMEOUT:
            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_CLOSE_LOGIN_FAILED:
            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_GATEWAY_REJECTED:
                // These three codes clear the captcha flag. A later connect to the captcha
                // SSID then no longer gets the one-time in-flight pass.
                isCaptcha = false;
                updateCaptchaLog(network.getSsid(),statusCode);
                break;

            case SMCStatusCode.ConnectionStatusCode.CAPTCHA_SUCCESS:
                isCaptcha = true;
                inFlightCaptchaSSID = network.getSsid();
                updateCaptchaLog(network.getSsid(),statusCode);
                break;
            default:
        }
    }

    /**
     * Sends a "Captcha Screen Status" screen event with the SSID and the text of the status code.
     * The one-argument overload below sends "Captcha Screen Open" without a status.
     */
    private void updateCaptchaLog(String ssid,int code){
        try {
            Properties event = new Properties();
            Properties event_properties = new Properties();
            event_properties.put("Build Type", "production");
            event_properties.put("Version", ShareGApplication.getVersion());
            event_properties.put("User_key", ShareGApplication.getUniqueID());
            event.put("Event Properties", event_properties);
            event.put("SSID",ssid);
            event.put("Connection Status",UserInterface.getConnectionMessage(code));
            UserInterface.addSegmentSceenProperties("Captcha Screen Status",event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCaptchaLog(String ssid){
        try {
            Properties event = new Properties();
            Properties event_properties = new Properties();
            event_properties.put("Build Type", "production");
            event_properties.put("Version", ShareGApplication.getVersion());
            event_properties.put("User_key", ShareGApplication.getUniqueID());
            event.put("Event Properties", event_properties);
            event.put("SSID",ssid);
            UserInterface.addSegmentSceenProperties("Captcha Screen Open",event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that can only be closed by choosing Accept or Decline. The choice is passed
     * straight to SMC. A dialog needs an activity's window, so it is built on the app's current
     * activity; with none, the user is asked to open the app.
     */
    private void displayTncMessage(String tncMessage) {
        if (ShareGApplication.currentActivity == null) {
            showAlertNotification("Please launch Melreren in order to connect to inflight wifi");
            return;
        }
        new AlertDialog.Builder(ShareGApplication.currentActivity)
                .setMessage(tncMessage)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        smcConnMgr.setTncAccepted(true);
                    }
                })
                .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        smcConnMgr.setTncAccepted(false);
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Opens CaptchaActivity with the captcha URL only when ShareGApplication.isBackgroundApp is
     * true. Otherwise, or if the launch throws, a notification asks the user to open the app.
     */
    private void DisplayCaptcha(String captchaUrl) {
        try {
            if (!ShareGApplication.isBackgroundApp) {
                showAlertNotification("Please launch Melreren in order to connect to inflight wifi");
            } else {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service, which
                // has no task of its own.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("url", captchaUrl);
                i.setComponent(new ComponentName(this, CaptchaActivity.class));
                startActivity(i);
            }
        } catch (Exception e) {
            showAlertNotification("Please launch Melreren in order to connect to inflight wifi");
        }
    }

    private void createWifiKeyDialog(SMCWiFiNetwork mSMCWiFiNetwork, boolean onError) {
        // Wi-Fi key prompt is not implemented
    }

    /**
     * Acts only on Wi-Fi or mobile networks and only in connection modes 1, 2 and 3. Cases
     * PERIODIC_SERVICE_CHECK, WALLED_GARDEN and LOGIN_FAILED dereference smcWiFiNetwork, so a
     * mobile network with those codes throws here.
     * That exception surfaces in onConnectionStatusChanged's outer catch.
     */
    private void updateStatus(int connectionStatusCode, int error, SMCNetwork smcNetwork, int connectionMode, float progress) {
        SMCWiFiNetwork smcWiFiNetwork = null;

        if (smcNetwork instanceof SMCWiFiNetwork) {
            smcWiFiNetwork = (SMCWiFiNetwork) smcNetwork;
        } else if (!(smcNetwork instanceof SMCMobileNetwork)) {
            com.sollevel.util.Log.e(TAG, "unknown instance type");
            return;
        }

        // Only auto-select (1), failover (2) and suggested-SSID (3) modes are handled
        if (connectionMode != 1 && connectionMode != 2 && connectionMode != 3) {
            return;
        }

        switch (connectionStatusCode) {
            case SMCStatusCode.ConnectionStatusCode.DISCONNECTED:
                // For a mobile network the argument is null; onDisconnectNetwork then catches the
                // resulting exception and stores nothing.
                onDisconnectNetwork(smcWiFiNetwork);

                break;

            // handling browser login redirection
            case SMCStatusCode.ConnectionStatusCode.PERIODIC_SERVICE_CHECK:
                DisplayBrowserLogin(smcWiFiNetwork.getSsid(), smcWiFiNetwork.getUsageType());
                break;

            case SMCStatusCode.ConnectionStatusCode.WALLED_GARDEN:
            case SMCStatusCode.ConnectionStatusCode.LOGIN_FAILED:
                // The credit check is made only for a Wi-Fi whose isIpassNetwork is true and which
                // is connected to an in-flight list entry. Every other case falls through to the
                // retry at the end.
                if (smcWiFiNetwork.isIpassNetwork() && UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr, this)) {
                    if(UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr, this)) {
                        // Credits below 1 on an SSID that UserInterface.checkIsUnitedWifi accepts
                        // end the connection. For example, 0.5 credits gives the low-credit notice
                        // and a disconnect, while 1.0 retries instead.
                        if (ShareGApplication.getAvailableCredits() < 1 && UserInterface.checkIsUnitedWifi(smcWiFiNetwork.getSsid())) {
                            showAlertNotification("You have low credits. please reload the credits");
                            disconnectWifi("Low credits","updateStatus",getClass().getName());
                            cancelTimer();
                        }
                        else{
                            // In this class every retryConnection call is followed by cancelTimer,
                            // so a pending connect prompt does not outlive the retry.
                            smcConnMgr.retryConnection(4);
                            cancelTimer();
                        }
                    }
                    else  if (smcWiFiNetwork.isIpassNetwork() && smcWiFiNetwork.getUsageType() == 2) {
                        smcConnMgr.retryConnection(4);
                        cancelTimer();
                    }
                    else if(connectionMode == 1 || connectionMode == 3) {
                        if(ShareGApplication.getSmcConnMgr().isAutoConnectEnabled()){
                            smcConnMgr.retryConnection(4);
                            cancelTimer();
                        }
                        else{
                            authToLogin(smcNetwork);
                        }
                    }else{
                        smcConnMgr.retryConnection(4);
                        cancelTimer();
                    }
                } else {
                    smcConnMgr.retryConnection(4);
                    cancelTimer();
                }
                break;

            default:
        }
    }

    /**
     * Stores the SSID wrapped in double quotes, the form that Android's WifiInfo and
     * WifiConfiguration use, so Cafe becomes Cafe with quote marks on both sides. A null network
     * throws inside the try, and nothing is stored.
     */
    private void onDisconnectNetwork(SMCWiFiNetwork smcWiFiNetwork) {
        try {
            ShareGApplication.setConnectedSSID("\"" + smcWiFiNetwork.getSsid() + "\"");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses between retrying the connection and showing the connect prompt. An in-flight network
     * is retried in every branch that acts. Otherwise, with no session (id "0"), the prompt is
     * shown. With a session the prompt is shown too, except that a network not yet CONNECTED is
     * retried when lastConnectionIsIpassPaid is true. With a session but no VPN state, or with
     * Wi-Fi disabled, nothing happens.
     */
    private void authToLogin(SMCNetwork smcNetwork) {
        String sessionID = "0";
        try {
            if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession != null) {
                sessionID = DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession.getSessionId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (sessionID.equals("0")) {
                if(UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr, this)){
                    smcConnMgr.retryConnection(4);
                    cancelTimer();
                }
                else {
                    notificationShow(smcNetwork);
                }
            } else {
                if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null) {
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED || DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.RECONNECTING) {
                        if (smcConnMgr.isWifiEnabled()) {
                            // If the active network is not Wi-Fi, the cast throws and the outer
                            // catch ends the method without a retry or a prompt.
                            SMCWiFiNetwork preConfigNetwork = (SMCWiFiNetwork) smcConnMgr.getActiveNetwork();
                            if (preConfigNetwork.getConnectionStatus() != SMCStatusCode.ConnectionStatusCode.CONNECTED) {
                                if (lastConnectionIsIpassPaid) {
                                    smcConnMgr.retryConnection(4);
                                    cancelTimer();
                                } else {
                                    if(UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr, this)){
                                        smcConnMgr.retryConnection(4);
                                        cancelTimer();
                                    }
                                    else {
                                        notificationShow(smcNetwork);
                                    }
                                }
                            } else {
                                if(UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr, this)){
                                    smcConnMgr.retryConnection(4);
                                    cancelTimer();
                                }
                                else {
                                    notificationShow(smcNetwork);
                                }
                            }
                        }
                    } else {
                        if(UserInterface.isInFlightListCheckConnectedWifi(smcConnMgr, this)){
                            smcConnMgr.retryConnection(4);
                            cancelTimer();
                        }
                        else {
                            notificationShow(smcNetwork);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the prompt countdown and removes the prompt. Nothing happens until startTimer has run
     * once. After that, the notification is cancelled on every call, because cTimer is never reset
     * to null.
     */
    public void cancelTimer() {
        try {
            if (cTimer != null) {
                cTimer.cancel();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(Constants.NOTIFICATION_TYPE_AUTO_CONNECT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the prompt as cancelTimer does, then stops the VPN under the same conditions as the
     * prompt timeout. Those conditions are a live session whose VPN is CONNECTED or RECONNECTING,
     * Wi-Fi enabled, and an active network not yet CONNECTED and still named
     * notificationCallBackSSID. Unlike the timeout, it does not disconnect the Wi-Fi itself.
     */
    public void cancelTimerWithDisconnect() {
        try {
            if (cTimer != null) {
                cTimer.cancel();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(Constants.NOTIFICATION_TYPE_AUTO_CONNECT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sessionID = "0";
        try {
            if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession != null) {
                sessionID = DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.thisSession.getSessionId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!sessionID.equals("0")) {
            try {
                if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService != null && DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() != null) {
                    if (DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED || DataMonitorServiceVpnDataBased.dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.RECONNECTING) {

                        boolean isEnable = smcConnMgr.isWifiEnabled();

                        if (isEnable) {
                            SMCWiFiNetwork preConfigNetwork = (SMCWiFiNetwork) smcConnMgr.getActiveNetwork();
                            if (preConfigNetwork.getConnectionStatus() != SMCStatusCode.ConnectionStatusCode.CONNECTED) {
                                if(notificationCallBackSSID.equals(preConfigNetwork.getSsid())) {
                                    if (HomeVpn.homeVpn != null) {
                                        HomeVpn.sharegApplication.getVpnOperationHelper().stopVPN();
                                    } else {
                                        sharegApplication.getVpnOperationHelper().stopVPN();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels a pending delayed session start; cancelling a timer that has already fired does
     * nothing.
     */
    public void cancelSession() {
        if (connectTimer != null)
            connectTimer.cancel();
    }

    /**
     * Posts a general notice unless UserInterface.checkNotificationMessageLastTime returns true
     * for this text and the stored times. The send time is stored under the text before posting.
     * Every notice uses the same notification id, so a new one replaces the one on screen. Tapping
     * it broadcasts the text to MelreRenLocalNotificationReceiver.
     */
    public void showAlertNotification(String notificationMessage) {
        try {
            if(UserInterface.checkNotificationMessageLastTime(displayNotification,notificationMessage,this)){
                return;
            }
            Calendar calendar = Calendar.getInstance();
            displayNotification.put(notificationMessage,calendar.getTimeInMillis());
            String bigText = notificationMessage;
            String title = getResources().getString(R.string.app_name);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            ShareGApplication application = (ShareGApplication) getApplication();
            application.getPendingIntent();
            Intent intentNo = new Intent(getBaseContext(), MelreRenLocalNotificationReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putInt("notificationId", 58);
            bundle.putString("msg", bigText);
            intentNo.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intentNo, 2);
            NotificationCompat.Builder myNotification = new NotificationCompat.Builder(this, "MelreRen_01");
            myNotification.setContentTitle(title);
            myNotification.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
            myNotification.setContentText(bigText);
            myNotification.setAutoCancel(true);
            myNotification.setSmallIcon(getNotificationIcon(myNotification));
            myNotification.setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                myNotification.setChannelId("MelreRen_01");
                NotificationChannel notificationChannel = new NotificationChannel("MelreRen_01", "Melreren Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(58, myNotification.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only usage type 2 networks get the browser-login dialog; other types are ignored.
     */
    private void DisplayBrowserLogin(String ssid, int usageType) {

        if (usageType == 2) {
            showBrowserLoginDialog(ssid);
        }
    }

    /**
     * Reuses the open dialog and only retitles it, so repeated events never stack dialogs. A new
     * dialog is built on the app's current activity, as a dialog needs an activity's window; with
     * none, the user is asked to open the app.
     */
    public void showBrowserLoginDialog(final String displayLabel) {
        if (mBrowserLogonDialog != null && mBrowserLogonDialog.isShowing()) {
            mBrowserLogonDialog.setTitle(displayLabel);
        } else {
            if (ShareGApplication.currentActivity == null) {
                showAlertNotification("Please launch Melreren in order to connect to inflight wifi");
                return;
            }
            mBrowserLogonDialog = new AlertDialog.Builder(ShareGApplication.currentActivity)
                    .setTitle(displayLabel)
                    .setMessage(getString(R.string.PromptBrowserLogon))
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                    launchBrowserLoginPage(displayLabel);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {

                                }
                            }).create();

        }
        mBrowserLogonDialog.show();

    }

    /**
     * Uses the same isBackgroundApp gate as DisplayCaptcha, then opens BrowserLoginActivity with
     * the SSID and a fixed start address.
     */
    private void launchBrowserLoginPage(String ssid) {
        if (!ShareGApplication.isBackgroundApp) {
            showAlertNotification("Please launch Melreren in order to connect to inflight wifi");
        } else {
            String mBrowserUrl = "http://sniff.gslb.i-pass.com/";
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("network", ssid);
            i.putExtra("browser_url", mBrowserUrl);
            i.setComponent(new ComponentName(this, BrowserLoginActivity.class));
            startActivity(i);
        }

    }


    /**
     * Listener installed on this service's application when the HomeVpn screen is absent. Only
     * onDisconnected and onError act. Both clear needToConnectSSID, so the same SSID is treated as
     * new on its next event, and both drop the Wi-Fi with disconnectWifi.
     */
    public OnShareGStateChanged onShareGStateChanged = new OnShareGStateChanged() {
        @Override
        public void onConnected(SessionVpnDataBased session) {
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onDisconnecting() {
        }

        @Override
        public void onDisabled() {
        }

        @Override
        public void onDisconnected(SessionVpnDataBased session, StopResponse response) {
            needToConnectSSID = "";
            disconnectWifi("Session end from DataMonitorServiceVpnDataBased","onDisconnected",getClass().getName());
            try {
                // Credits are read from the stop response after the disconnect. If reading them
                // fails, the error is only printed and the disconnect stands.
                double remainingCredits = response.getRemainingCredits();
                ShareGApplication.setAvailableCredits(remainingCredits);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressLoad() {
        }

        @Override
        public void updateNetworkState() {
        }

        @Override
        public void onError(ServerError error) {
            needToConnectSSID = "";
            Log.d("session_data", "Error " + error.getResponseMessage());
            // Messages containing "courtesy" raise no notification but still lead to the
            // disconnect below.
            if (!error.getResponseMessage().contains("courtesy")) {
                showAlertNotification(error.getResponseMessage());
            }
            Log.d("DisConnectFromAPP", "onError()");
            disconnectWifi("Session get error from DataMonitorServiceVpnDataBased Reason for " + error.getResponseMessage(),"onError",getClass().getName());

        }

        @Override
        public void updateUI(SessionVpnDataBased session) {

        }
    };

    /**
     * Creates a new GPSTracker on each call. A null result, whether from the tracker or from an
     * exception, makes onLoadWifiList take its no-location path.
     */
    public Location getLocation(){
        try {
            GPSTracker gpsTracker = new GPSTracker(this);
            Location location = gpsTracker.getLocation();
            return location;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Decides whether a newly joined network may start a session. Above 2000 m altitude, only
     * in-flight networks, or an iPass network that passed the captcha, are allowed. On the ground,
     * Melreren, premium iPass (usage type 1), public-VPN mode and in-flight networks are allowed.
     * Melreren or in-flight networks that do not qualify are dropped, and anything else returns
     * false without a disconnect.
     */
    private Boolean isConnectableNetwork(SMCWiFiNetwork wiFiNetwork) {
        try {
            if (isInflight()) {
                // Two different checks share a name here. This class's isInflight reads the stored
                // altitude, while UserInterface.isInflight judges the connected network.
                if (UserInterface.isInflight(smcConnMgr, getApplicationContext())) {
                    return true;
                } else {
                    if (wiFiNetwork.isIpassNetwork() && isCaptcha && wiFiNetwork.getSsid().equals(inFlightCaptchaSSID)) {
                        isCaptcha = false;
                        inFlightCaptchaSSID = "";
                        // The pass is used up here even when UserInterface.isAddedInFlightList
                        // returns false.
                        return UserInterface.isAddedInFlightList(getApplicationContext(), wiFiNetwork.getSsid());

                    }
                    else if (UserInterface.isMelreRenNetwork(wiFiNetwork)) {
                        disconnectWifi("User connected Melreren network in above 2000 meters","isConnectableNetwork",getClass().getName());
                        return false;
                    }
                    else if (wiFiNetwork.isIpassNetwork() && wiFiNetwork.getUsageType() == 1) {
                        disconnectWifi("User connected iPass network in above 2000 meters","isConnectableNetwork",getClass().getName());
                        return false;
                    }
                }
            } else {
                if (UserInterface.isMelreRenNetwork(wiFiNetwork) || (wiFiNetwork.isIpassNetwork() && wiFiNetwork.getUsageType() == 1) || ShareGApplication.getIsVpnPublicNetwork() || UserInterface.isInflight(smcConnMgr, getApplicationContext())) {
                    // This is the only place that sets the paid flag to true;
                    // onConnectionStatusChanged clears it.
                    if(wiFiNetwork.isIpassNetwork() && wiFiNetwork.getUsageType() == 1){
                        lastConnectionIsIpassPaid = true;
                    }

                    return true;
                } else {
                    if (UserInterface.isMelreRenNetwork(wiFiNetwork) || UserInterface.isInflight(smcConnMgr, getApplicationContext())) {
                        disconnectWifi("User connected Melreren or inFlight in ground but session is not started","isConnectableNetwork",getClass().getName());
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares the altitude stored under "last_current_altitude" with 2000, strictly: "2000" gives
     * false and "2000.5" gives true. A missing or unparseable value throws, is caught, and also
     * gives false.
     */
    private Boolean isInflight() {
        try {
            String altitude = UserInterface.getLocalDataValue(getApplicationContext(), "last_current_altitude");
            Double dAltitude = Double.parseDouble(altitude);
            if (dAltitude > 2000) {

                return true;
            } else {

                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }



    /**
     * Starts the session for an accepted network. With a location, it proceeds only on an
     * in-flight network or when VPN consent is granted; otherwise it shows the install notice and
     * drops the Wi-Fi. In-flight networks skip the hotspot request but must first pass the
     * low-credit check. Other networks fetch hotspots when HomeVpn's lists are both empty or the
     * screen is absent, and otherwise start the session with the lists already loaded. Without a
     * location, only in-flight networks continue.
     */
    public void onLoadWifiList(SMCWiFiNetwork wiFiNetwork) {
        Location location = getLocation();
        if (location != null) {
            Intent intent = VpnService.prepare(getApplicationContext());
            if (UserInterface.isInflight(smcConnMgr, getApplicationContext())||intent == null) {
                // The address lookup runs in the background and is not waited for.
                new geoAddress( location).execute();
                try {
                    if (UserInterface.isInflight(smcConnMgr, getApplicationContext())) {

                        // Example: with 0.0 credits on an SSID that checkIsUnitedWifi accepts, the
                        // user gets the low-credit notice and the Wi-Fi is dropped.
                        if (ShareGApplication.getAvailableCredits() < 1 && UserInterface.checkIsUnitedWifi(wiFiNetwork.getSsid())) {
                            showAlertNotification("You have low credits. please reload the credits");
                            disconnectWifi("Low credits","onLoadWifiList",getClass().getName());
                        } else {
                            startNewSesstionData(wiFiNetwork);
                        }
                    } else {
                        if (HomeVpn.homeVpn != null) {
                            if ((HomeVpn.homeVpn.wifiConnectableList.size() <= 0 && HomeVpn.homeVpn.wifiNonConnectableList.size() <= 0)) {
                                onLoadWifi(wiFiNetwork, location.getLatitude(), location.getLongitude(), 1);
                            } else {
                                // This path does not refresh allWifiApiList, so connectWifi
                                // matches against whatever the last hotspot response left there.
                                startNewSesstionData(wiFiNetwork);
                            }
                        } else {
                            onLoadWifi(wiFiNetwork, location.getLatitude(), location.getLongitude(), 1);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the branch above still leads to an attempt to start the
                    // session.
                    startNewSesstionData(wiFiNetwork);
                }
            } else {
                showAlertNotification("Install VPN Profile\nProvides secure access to our VPN server");
                disconnectWifi("VPN not installed","onLoadWifiList",getClass().getName());
            }
        } else {
            if (UserInterface.isInflight(smcConnMgr, getApplicationContext())) {
                if (ShareGApplication.getAvailableCredits() < 1 && UserInterface.checkIsUnitedWifi(wiFiNetwork.getSsid())) {
                    showAlertNotification("You have low credits. please reload the credits");
                    disconnectWifi("Low credits","onLoadWifiList",getClass().getName());
                } else {
                    startNewSesstionData(wiFiNetwork);
                }
            } else {
                disconnectWifi("Location is null value return from GPSTracker service","onLoadWifiList",getClass().getName());
            }
        }
    }

    /**
     * WPA2 Melreren networks need unlimited Melreren or a positive amount. If neither holds,
     * nothing starts and the Wi-Fi is left as it is. An exception drops the Wi-Fi.
     */
    private void startNewSesstionData(SMCWiFiNetwork wiFiNetwork) {
        try {
            startDataMonitorService();
            if (UserInterface.isMelreRenWPA2Network(wiFiNetwork)) {
                // getWificointData holds the melrerenData amount stored by getWiFiSummary. If
                // reading it throws, 0.0 is kept, which blocks the start unless the unlimited flag
                // is set.
                Double melrerenData = 0.0;
                try {
                    melrerenData = ShareGApplication.getWificointData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ShareGApplication.isMelrerenUnlimited() || melrerenData > 0) {
                    startNewSession(true, wiFiNetwork);
                }

            } else {
                startNewSession(true, wiFiNetwork);
            }
        } catch (Exception e) {
            e.printStackTrace();
            disconnectWifi("Exception in before starting session","startNewSesstionData",getClass().getName());
        }
    }

    /**
     * Any other value gives "UNKNOWN".
     */
    public String getPhoneType(int networkMode) {
        switch (networkMode) {
            case TelephonyManager.PHONE_TYPE_NONE:
                return "NONE";
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            default:
                return "UNKNOWN";
        }
    }


    /**
     * Local binder: bound clients in the same process call getService to get this instance
     * directly.
     */
    public class ServiceBinder extends Binder {
        public IPassWiFiAccessNotification getService() {
            return IPassWiFiAccessNotification.this;
        }
    }

}
