/*
 * Runs a metered VPN session as an Android service. It binds to the strongSwan VpnStateService,
 * turns each VPN state change into backend calls and listener callbacks through process, and
 * measures device traffic on a timer. The VpnOperationHelper it registers on the application
 * drives the usual path: startVPN leads to a data/session post, and a successful reply connects
 * the first stored VPN profile. CONNECTED then starts a 10-second timer whose ticks PUT
 * data/session/{id}, and DISABLED or a server stop posts data/session/stop/{id}. thisSession,
 * HomeVpn.needConnectWifi and the session_notstoped preference keys are shared state, and a
 * session id of "0" means no backend session is live.
 */
package co.quadano.sdk.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.network.NetworkTask;
import co.quadano.sdk.pojo.Charge;
import co.quadano.sdk.pojo.StartSession;
import co.quadano.sdk.pojo.StopResponse;
import co.quadano.sdk.pojo.UpdateSession;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.ui.fragments.MyPlansFragment;
import co.quadano.sdk.utils.ConnectionUtils;
import co.quadano.sdk.utils.Constants;
import co.quadano.sdk.utils.GPSTracker;
import co.quadano.sdk.utils.GsonUtils;
import co.quadano.sdk.utils.IPassWiFiAccessNotification;
import co.quadano.sdk.utils.LogsUtil;
import co.quadano.sdk.utils.OnVpnDisconect;
import co.quadano.sdk.utils.ServerError;
import co.quadano.sdk.utils.UserInterface;

import com.google.gson.Gson;
import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.connection.ISMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCMobileNetwork;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCWiFiNetwork;
import com.segment.analytics.Properties;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import io.split.android.client.SplitClient;
import io.split.android.client.SplitClientConfig;
import io.split.android.client.SplitFactory;
import io.split.android.client.SplitFactoryBuilder;
import io.split.android.client.api.Key;
import io.split.android.client.events.SplitEvent;
import io.split.android.client.events.SplitEventTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

public class DataMonitorServiceVpnDataBased extends Service {
    public ShareGApplication shareGApplication;
    public Context _context;
    private Timer timer;
    String startSessionSSID = "";
    /**
     * networkType holds the TelephonyManager network type read once in onCreate; startSession
     * reports it, while updateSession and stopSession read a fresh value each time.
     */
    int networkType, startSessionSignalLevel;
    /**
     * The startSession* fields are a snapshot of the network at session start, read only by the
     * Session Ended analytics event in stopSession.
     */
    String startSessionNetworkType = "";
    Boolean startSessionIsCellular = false;
    /**
     * Session shared with the application and listeners; operate or sessionStop assigns it, and
     * nearly every method dereferences it without a null check, so it must be set before a session
     * starts.
     */
    public SessionVpnDataBased thisSession;
    /**
     * uiUpdateTime is both the timer period and the amount each tick adds to the elapsed-time
     * counters, so elapsed time counts ticks rather than reading the clock.
     */
    private final long sessionUpdateTime = 60000, uiUpdateTime = 10000;
    /**
     * total_time_consumed is changed only by doPeriodicTask, and sessionUpdateTimeCount is set
     * back to 0 right after each updateSession call.
     */
    private long total_time_consumed = 0, sessionUpdateTimeCount = 0;
    ISMCConnectionManager smcConnMgr;
    private String total_time_consumed_string = "";
    /**
     * Byte counters behind getTotalDataUsage: SinceBoot is the baseline taken when counting
     * starts, SinceMelreren is this app's own cumulative traffic, and totalDataUsage is the latest
     * measured session usage that gets reported and persisted.
     */
    private double totalDataUsageSinceBoot = 0, totalDataUsageSinceMelreren = 0, totalDataUsage = 0;
    /**
     * Records whether the last seen network was cellular, so updateNetworkDetails can report a
     * Wi-Fi/mobile switch.
     */
    public boolean isMobileNetwork = false;
    /**
     * retryCount limits stopSession retries, and updateSessionFailed counts consecutive failed
     * updates; both go back to 0 on a successful reply.
     */
    private int retryCount = 0, updateSessionFailed = 0;

    /**
     * Static fields live across service instances; isVpnListenerBind stops the state listener from
     * being registered twice, and isStarted tracks whether onCreate has run without a later
     * onDestroy.
     */
    public static OnNetworkTaskListener onNetworkTaskListener;
    public static boolean isVpnListenerBind = false;
    public static boolean isStarted = false;
    /**
     * Default notification sound, played only by the end-of-session notification.
     */
    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    SharedPreferences prefs;
    /**
     * Last created instance, published in onCreate; forceStopSession reads the bound
     * VpnStateService through it.
     */
    public static DataMonitorServiceVpnDataBased dataMonitorServiceVpnDataBased;
    /**
     * Pattern "#.00" always keeps two decimals but no leading zero, so 0.5 formats as ".50" and
     * 1536.0 as "1536.00"; every notification and analytics size or cost string goes through it.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.00");


    /**
     * Android creates services through a public no-argument constructor, so all setup is done in
     * onCreate.
     */
    public DataMonitorServiceVpnDataBased() {

    }

    /**
     * Set on the first CONNECTED for a session so countData and the connect analytics run once;
     * DISABLED clears it.
     */
    private boolean sessionOngoing = false;

    /**
     * Static hook for an external listener; nothing in this class calls onNetworkTaskListener.
     */
    public static void setOnNetworkTaskListener(OnNetworkTaskListener listener) {
        onNetworkTaskListener = listener;
    }

    /**
     * Registered on the application in onCreate so other components can ask for the VPN to be torn
     * down; a session without an id is left alone.
     */
    private OnVpnDisconect onVpnDisconect = new OnVpnDisconect() {
        @Override
        public void onStopVpn() {
            if (thisSession.getSessionId() != null) {
                stopVpn();
            }
        }
    };

    /**
     * Sends a VPN failure to the application's state listener, or, if none is set, to the
     * notification singleton's listener, which falls back to dropping Wi-Fi. It then signals
     * onDisabled and disconnects the VPN. Any exception is caught, so a missing listener or
     * unbound service never reaches the state machine.
     */
    private void reportVpnError(ServerError serverError) {
        try {
            Log.d("Session_Error", serverError.getResponseMessage());
            if (shareGApplication.getOnShareGStateChanged() != null) {
                shareGApplication.getOnShareGStateChanged().onError(serverError);
            } else {
                try {
                    if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                        if (IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged != null) {
                            IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged.onError(serverError);
                        } else {
                            IPassWiFiAccessNotification.iPassWiFiAccessNotification.disconnectWifi("VPN UnAuthentication or UnReachable",
                                    "reportVpnError", getClass().getName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (shareGApplication.getOnShareGStateChanged() != null) {
                shareGApplication.getOnShareGStateChanged().onDisabled();
            }
            stopVpn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central state machine, called with the VpnStateService state by the state listener, operate,
     * updateState and the in-flight start path. CONNECTING reports VPN errors, CONNECTED starts
     * metering once per session, DISCONNECTING and RECONNECTING only forward UI callbacks, and
     * DISABLED ends the backend session. A null state is ignored.
     */
    private void process(VpnStateService.State currentState) {
        if (currentState != null) {
            switch (currentState) {
                case CONNECTING:
                    // A new connection attempt removes the previous session's end notification (id
                    // 1).
                    removeEndSessionNotification();
                    // Only these five error states end the attempt; any other error state while
                    // CONNECTING is only logged. Each one is reported with code -2 and a JSON
                    // message, and reportVpnError also calls stopVpn.
                    if (mService.getErrorState() == VpnStateService.ErrorState.AUTH_FAILED ||
                            mService.getErrorState() == VpnStateService.ErrorState.GENERIC_ERROR ||
                            mService.getErrorState() == VpnStateService.ErrorState.LOOKUP_FAILED ||
                            mService.getErrorState() == VpnStateService.ErrorState.PEER_AUTH_FAILED ||
                            mService.getErrorState() == VpnStateService.ErrorState.UNREACHABLE) {
                        switch (mService.getErrorState()) {
                            case AUTH_FAILED:
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("message", "VPN authentication failed");
                                    reportVpnError(new ServerError(-2, jsonObject.toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case PEER_AUTH_FAILED:

                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("message", "VPN peer authentication failed");
                                    reportVpnError(new ServerError(-2, jsonObject.toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case LOOKUP_FAILED:
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("message", "VPN lookup failed");
                                    reportVpnError(new ServerError(-2, jsonObject.toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case UNREACHABLE:
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("message", "VPN unreachable");
                                    reportVpnError(new ServerError(-2, jsonObject.toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case GENERIC_ERROR:
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("message", "VPN connection error");
                                    reportVpnError(new ServerError(-2, jsonObject.toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                    Log.d("ParamPass", "connecting_operate");
                    break;
                case CONNECTED:
                    try {
                        Log.d("ParamPass", "connecting_operate_1");
                        // The sessionOngoing guard means repeated CONNECTED callbacks, such as
                        // operate being called again, do not restart the traffic baseline or send
                        // duplicate analytics.
                        if (thisSession != null && sessionOngoing == false) {
                            sessionOngoing = true;
                            countData();
                            //Segment Screen
                            try {
                                Properties properties = new Properties();
                                Properties eventProperties = new Properties();
                                eventProperties.put("Build Type", "production");
                                eventProperties.put("Version", ShareGApplication.getVersion());
                                eventProperties.put("User_key", ShareGApplication.getUniqueID());
                                properties.put("Event Properties", eventProperties);
                                properties.put("Event Description", "VPN Connected");
                                properties.put("Screen Name", "Home Landing Screen");
                                UserInterface.addSegmentSceenProperties("VPN Connected", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //Loggly
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("Event", "VPN Connected");
                                if (thisSession != null)
                                    jsonObject.put("Session id", thisSession.getSessionId());
                                UserInterface.addLogglyInfoLog(DataMonitorServiceVpnDataBased.this, jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.d("ParamPass", "connecting_operate_2");
                        }
                        // Listeners are told about the connection on every CONNECTED call,
                        // including repeats that skipped the metering block above.
                        if (shareGApplication.getOnShareGStateChanged() != null && thisSession != null) {
                            shareGApplication.getOnShareGStateChanged().onConnected(thisSession);
                            Log.d("ParamPass", "connecting_operate_3");
                        } else {
                            Log.d("ParamPass", "connecting_operate_4");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISCONNECTING:
                    if (shareGApplication.getOnShareGStateChanged() != null) {
                        shareGApplication.getOnShareGStateChanged().onDisconnecting();
                    }
                    break;
                case RECONNECTING:
                    if (shareGApplication.getOnShareGStateChanged() != null) {
                        shareGApplication.getOnShareGStateChanged().onProgressLoad();
                    }
                    break;
                case DISABLED:
                    // Both branches do the same teardown; together they cover any session whose id
                    // is not "0", whether or not metering ever started, and stopSession reports
                    // the final figures to the backend.
                    if (thisSession != null && !thisSession.getSessionId().equals("0") && sessionOngoing) {
                        ShareGApplication.clearFromCache("history");
                        sessionOngoing = false;
                        removeSessionNotification();
                        stopCountData();
                        Log.d("Fore_Stop_Session", "DISABLED:1");
                        stopSession();
                    } else if (thisSession != null && !thisSession.getSessionId().equals("0")) {
                        ShareGApplication.clearFromCache("history");
                        sessionOngoing = false;
                        removeSessionNotification();
                        stopCountData();
                        Log.d("Fore_Stop_Session", "DISABLED:2");
                        stopSession();
                    } else {
                        if (shareGApplication.getOnShareGStateChanged() != null) {
                            shareGApplication.getOnShareGStateChanged().onDisabled();
                        }
                    }
                    // The application's session reference is cleared for every DISABLED state,
                    // even while stopSession's request is still in flight.
                    shareGApplication.setThisSession(null);
                    break;
            }
        }
    }

    /**
     * Returns the same small icon on every API level; on Lollipop and later it also sets the
     * builder's accent colour to white.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.white));
            return R.drawable.ic_notification_melreren;
        } else {
            return R.drawable.ic_notification_melreren;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Same channel and notification as onCreate; creating a channel that already exists with
        // this id does not duplicate it.
        String NOTIFICATION_CHANNEL_ID = "Melreren App";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "Melreren";
                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                notificationBuilder.setContentTitle("Melreren");
                NotificationCompat.Style bigText = new NotificationCompat.BigTextStyle().bigText("Melreren App is Running Background...");
                notificationBuilder.setStyle(bigText);
                notificationBuilder.setContentText("Melreren App is Running Background...");
                notificationBuilder.setPriority(Notification.PRIORITY_MIN);
                notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder));
                notificationBuilder.setAutoCancel(true);
                // The final setContentText("") replaces the text set above, so the notification
                // that is posted has an empty body.
                notificationBuilder.setContentText("").build();
                // startForeground followed at once by stopForeground(true) posts notification id 1
                // and then drops both the foreground status and that notification.
                startForeground(1, notificationBuilder.build());
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the system kills the service, it restarts it and delivers the last Intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String NOTIFICATION_CHANNEL_ID = "Melreren App";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "Melreren";
                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                notificationBuilder.setContentTitle("Melreren");
                NotificationCompat.Style bigText = new NotificationCompat.BigTextStyle().bigText("Melreren App is Running Background...");
                notificationBuilder.setStyle(bigText);
                notificationBuilder.setContentText("Melreren App is Running Background...");
                notificationBuilder.setPriority(Notification.PRIORITY_MIN);
                notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder));
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentText("").build();
                startForeground(1, notificationBuilder.build());
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataMonitorServiceVpnDataBased = this;
        _context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Initial baseline; countData takes a fresh one when a VPN connection becomes CONNECTED.
        totalDataUsageSinceBoot = getTotalDataUsage();
        smcConnMgr = ShareGApplication.getSmcConnMgr();

        // The field may already be set from outside; otherwise the application context is cast to
        // ShareGApplication, which assumes the app's Application class is that type.
        if (shareGApplication == null)
            shareGApplication = (ShareGApplication) getApplicationContext();
        // The helper is how the rest of the app starts, stops and queries the VPN through this
        // service.
        shareGApplication.setVpnOperationHelper(vpnOperationHelper);
        isStarted = true;
        Intent serviceIntent = new Intent(this, VpnStateService.class);
        // BIND_AUTO_CREATE starts VpnStateService if needed; mService stays null until
        // onServiceConnected runs, so any early use of mService would fail.
        bindService(serviceIntent, stateServiceConnection, Service.BIND_AUTO_CREATE);
        shareGApplication.setOnVpnDisconect(onVpnDisconect);
        // When the home screen exists, a location fix is taken with its Activity and stored on
        // HomeVpn.location for later use.
        if (HomeVpn.homeVpn != null) {
            GPSTracker gps = new GPSTracker(HomeVpn.homeVpn.getActivity());
            if (gps.getIsGPSTrackingEnabled()) {
                HomeVpn.location = gps.getLocation();
                Log.d("Locationdata", gps.getLatitude() + " f");
            }
        }
        // The cellular network type is read once here and reused by startSession.
        TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        networkType = telephonyManager.getNetworkType();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("onConnectedStatus", "onDestroy");
        isStarted = false;
        isVpnListenerBind = false;
        if (mService != null) {
            unbindService(stateServiceConnection);
        }
    }

    /**
     * Connection to VpnStateService: on connect it stores the service and registers
     * vpnStateListener once, guarded by the static isVpnListenerBind flag.
     */
    final ServiceConnection stateServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            mService = ((VpnStateService.LocalBinder) binder).getService();
            if (mService != null && !isVpnListenerBind) {
                mService.registerListener(vpnStateListener);
                isVpnListenerBind = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Connects using the first VPN profile stored in the strongSwan profile database, passing its
     * id, username and password in a Bundle. With no stored profile nothing happens and no error
     * is reported; mService must already be bound.
     */
    public void startVpn(Boolean isReconnect) {
        Log.d("onConnectedStatus", "startVpn");
        VpnProfileDataSource dataSource = new VpnProfileDataSource(_context);
        dataSource.open();
        List<VpnProfile> profiles = dataSource.getAllVpnProfiles();
        dataSource.close();
        if (profiles.size() > 0) {
            Log.d("onConnectedStatus", "startVpn " + profiles.size());
            VpnProfile profile = profiles.get(0);
            Bundle bundle = new Bundle();
            bundle.putLong("_id", profile.getId());
            bundle.putString("username", profile.getUsername());
            bundle.putString("password", profile.getPassword());
            mService.connect(bundle, isReconnect);
        }
    }

    public VpnStateService mService;

    /**
     * Disconnects the VPN and sends a "VPN Disconnected" analytics event and an info log. The
     * state change that follows reaches process as DISABLED, which ends the backend session.
     */
    public void stopVpn() {
        Log.d("onConnectedStatus", "stopVpn");
        try {
            // The running CharonVpnService's retry flag is cleared before disconnecting.
            if (CharonVpnService.charonVpnService != null) {
                CharonVpnService.charonVpnService.retry = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mService.disconnect();

        try {
            // The session duration is parsed from the totalSessionTime string; a null or
            // non-numeric value throws and the event is skipped by the catch.
            Double timeDuration = Double.parseDouble(thisSession.getTotalSessionTime());
            Properties properties = new Properties();
            Properties eventProperties = new Properties();
            eventProperties.put("Build Type", "production");
            eventProperties.put("Version", ShareGApplication.getVersion());
            eventProperties.put("User_key", ShareGApplication.getUniqueID());
            eventProperties.put("Session_duration", timeDuration);
            properties.put("Event Properties", eventProperties);
            properties.put("Event Description", "VPN Disconnected");
            properties.put("Screen Name", "Home Landing Screen");
            UserInterface.addSegmentSceenProperties("VPN Disconnected", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Loggly
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Event", "VPN Disconnected");
            if (thisSession != null)
                jsonObject.put("Session id", thisSession.getSessionId());
            UserInterface.addLogglyInfoLog(DataMonitorServiceVpnDataBased.this, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State seen by the last stateChanged callback, returned by the helper's getState.
     */
    private VpnStateService.State lastState;

    /**
     * Takes a fresh traffic baseline and (re)starts the metering timer: first tick after 5 s, then
     * every uiUpdateTime. Any earlier timer is cancelled first, so calling this twice (the
     * in-flight path does) still leaves exactly one timer. The two counters are zeroed so that
     * getTotalDataUsage returns the raw baseline.
     */
    private void countData() {
        try {
            Log.d("onConnectedStatus", "countData");
            totalDataUsageSinceBoot = 0;
            totalDataUsageSinceMelreren = 0;
            totalDataUsageSinceBoot = getTotalDataUsage();
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    doPeriodicTask();
                }
            }, 5000, uiUpdateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Cancels metering and clears the application-wide isUpdateSessionRunning flag; the timer
     * reference is kept, so doPeriodicTask's null check does not detect a cancelled timer.
     */
    private void stopCountData() {
        try {
            if (timer != null) {
                timer.cancel();
                ShareGApplication.isUpdateSessionRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns device-wide traffic minus the baseline minus this app's own cumulative traffic.
     * Example: at countData total=5,000,000 and app=1,000,000, giving baseline 4,000,000; on a
     * later tick total=9,000,000 and app=1,500,000, giving
     * 9,000,000−(4,000,000+1,500,000)=3,500,000, the device's 4,000,000-byte growth less the app's
     * 500,000. It also updates totalDataUsageSinceMelreren as a side effect.
     */
    private double getTotalDataUsage() {
        double totalDataUsage = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        try {
            ApplicationInfo appInfo = _context.getPackageManager().getApplicationInfo(this.getPackageName(), 0);
            int uid = appInfo.uid;
            double upload = TrafficStats.getUidTxBytes(uid);
            double download = TrafficStats.getUidRxBytes(uid);
            totalDataUsageSinceMelreren = upload + download;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalDataUsage - (totalDataUsageSinceBoot + totalDataUsageSinceMelreren);
    }

    /**
     * Runs on the Timer's background thread every tick. It measures usage, stores it on the
     * session in megabytes (3,500,000 bytes → about 3.34) through setGbsPurchased, advances the
     * elapsed counters, sends an update, and republishes the session to the application.
     */
    private void doPeriodicTask() {
        try {
            if (timer == null)
                return;
            ShareGApplication.isUpdateSessionRunning = true;
            totalDataUsage = getTotalDataUsage();
            thisSession.setGbsPurchased(totalDataUsage / (1024 * 1024));
            sessionUpdateTimeCount += uiUpdateTime;
            total_time_consumed += uiUpdateTime;

            // Elapsed time is split into non-padded h:m:s; 3,725,000 ms gives 3725 s → 1:2:5, and
            // the hours wrap at 24.
            int total_seconds = (int) (total_time_consumed / 1000) % 60;
            int total_minutes = (int) ((total_time_consumed / (1000 * 60)) % 60);
            int total_hours = (int) ((total_time_consumed / (1000 * 60 * 60)) % 24);
            total_time_consumed_string = total_hours + ":" + total_minutes + ":" + total_seconds;

            // An update request goes out on every 10-second tick, not once per sessionUpdateTime.
            updateSession();
            sessionUpdateTimeCount = 0;
            if (shareGApplication != null)
                shareGApplication.setThisSessionVPNDataBased(thisSession);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out whether the network changed since the last check and keeps HomeVpn.needConnectWifi
     * pointing at the listed hotspot that matches the current Wi-Fi, or null. Returns true on a
     * hotspot change, on moving between Wi-Fi and cellular, or on losing a selection;
     * updateSession uses this to call updateNetworkState. Exceptions are swallowed and return
     * whatever was decided so far.
     */
    private Boolean updateNetworkDetails() {
        Boolean isNetworkSwitched = false;
        try {
            SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
            if (activeNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) activeNetwork;
                try {
                    // "<unknown ssid>" is what Android reports when the SSID can't be read, so the
                    // name is filled in from UserInterface.getCurrentSsid when possible.
                    if (wiFiNetwork.getSsid().equals("<unknown ssid>") ||
                            wiFiNetwork.getSsid().isEmpty()) {
                        String ssid_name = UserInterface.getCurrentSsid(_context);
                        if (ssid_name != null)
                            wiFiNetwork.setSsid(ssid_name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (UserInterface.netWorkConnected(wiFiNetwork.getConnectionStatus())) {

                    ArrayList<WifiObj> wifiNetworks = new ArrayList<>();
                    // The hotspot list comes from the notification singleton when it exists,
                    // otherwise from the home screen's two lists; the home screen path needs
                    // HomeVpn.homeVpn to be set.
                    if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                        wifiNetworks = IPassWiFiAccessNotification.iPassWiFiAccessNotification.allWifiApiList;
                    } else {
                        wifiNetworks.addAll(HomeVpn.homeVpn.wifiConnectableList);
                        wifiNetworks.addAll(HomeVpn.homeVpn.wifiNonConnectableList);
                    }

                    if (wifiNetworks.size() > 0) {
                        // Only the first case-insensitive SSID match is considered. An existing
                        // selection is replaced only if its SSID differs. A fresh selection on a
                        // network that isMelreRenNetwork accepts also needs the BSSID to match or
                        // the listed BSSID to be empty; any other matching network is taken on the
                        // SSID alone.
                        for (WifiObj mipassNetwork : wifiNetworks) {
                            if (wiFiNetwork.getSsid().equalsIgnoreCase(mipassNetwork.getSSID())) {
                                if (HomeVpn.needConnectWifi != null) {
                                    if (!HomeVpn.needConnectWifi.getSSID().equalsIgnoreCase(wiFiNetwork.getSsid())) {
                                        HomeVpn.needConnectWifi = mipassNetwork;
                                        isNetworkSwitched = true;
                                    }
                                } else {
                                    if (UserInterface.isMelreRenNetwork(wiFiNetwork)) {
                                        if (wiFiNetwork.getBssid().equalsIgnoreCase(mipassNetwork.getBSSID()) ||
                                                (mipassNetwork.getBSSID().equals(""))) {
                                            HomeVpn.needConnectWifi = mipassNetwork;
                                            isNetworkSwitched = true;
                                        }
                                    } else {
                                        HomeVpn.needConnectWifi = mipassNetwork;
                                        isNetworkSwitched = true;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // After matching, a selection whose SSID differs from the current Wi-Fi is
                    // dropped as a switch. With no selection, coming from cellular also counts as
                    // a switch; for example, moving from mobile to an unlisted "CafeNet" returns
                    // true.
                    if (HomeVpn.needConnectWifi != null) {
                        if (!HomeVpn.needConnectWifi.getSSID().equalsIgnoreCase(wiFiNetwork.getSsid())) {
                            HomeVpn.needConnectWifi = null;
                            isNetworkSwitched = true;
                        }
                    } else {
                        if (isMobileNetwork) {
                            HomeVpn.needConnectWifi = null;
                            isNetworkSwitched = true;
                        }
                    }
                    isMobileNetwork = false;
                }
            } else if (activeNetwork instanceof SMCMobileNetwork) {
                // On cellular any hotspot selection is dropped; it counts as a switch if one was
                // selected or the previous network was not cellular.
                if (HomeVpn.needConnectWifi != null || isMobileNetwork == false)
                    isNetworkSwitched = true;
                HomeVpn.needConnectWifi = null;
                isMobileNetwork = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkSwitched;
    }

    /**
     * Maps a TelephonyManager network type to a label for the backend, but any connected Wi-Fi
     * wins and gives "WIFI". Types not listed, for example NR, give "Unknown".
     */
    private String getNetworkType(int type) {
        String networkType = "Unknown";
        if (ConnectionUtils.isWifiConnected(_context)) {
            networkType = "WIFI";
        } else {
            switch (type) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkType = "EVDO_0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkType = "EVDO_A";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkType = "EHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkType = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkType = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkType = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = "EVDO_B";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = "3G";
                    break;
            }
        }
        return networkType;
    }


    /**
     * Posts the selected hotspot's id to ipassMobileLog/createNewLog once a session has started;
     * with no selected hotspot nothing is sent. The reply is only logged.
     */
    public void connectedWifiUpdate() {
        JSONObject jsonObject = new JSONObject();
        try {
            //No selected hotspot, nothing to report
            if (HomeVpn.needConnectWifi == null) {
                return;
            }

            jsonObject.put("id", HomeVpn.needConnectWifi.getId());
            jsonObject.put("isInAppPurchase", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Log.d("Wifi_Update", "API--> " + jsonObject.toString());
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        NetworkTask mMyTask = new NetworkTask(_context, body, false, NetworkTask.POST);
        mMyTask.setCallbackListener((response, error) -> {
            if (response != null && error == null) {
                Log.d("Wifi_Update", response);
            }
        });

        mMyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ipassMobileLog/createNewLog");
    }

    /**
     * Builds a Split client keyed by the user name and, once the SDK reports ready, sets the
     * application's refundable-user flag to true only if the treatment is "on". The flag changes
     * only inside that callback, not before this method returns, and any setup exception leaves
     * the flag as it was.
     */
    public void refundableUser() {
        try {
            SplitClientConfig config = SplitClientConfig.builder()
                    .build();
            String userName = ShareGApplication.getUserName();
            SplitFactory splitFactory = SplitFactoryBuilder.build("YOUR_SPLIT_API_KEY",
                    new Key(userName, null), config, _context);
            SplitClient client = splitFactory.client();

            client.on(SplitEvent.SDK_READY, new SplitEventTask() {
                @Override
                public void onPostExecution(SplitClient client) {
                    if (client.getTreatment("backend_percentRewardSubRetention").equals("on")) {
                        // code for treatment ON
                        ShareGApplication.setIsRefundableUser(true);
                    } else {
                        // code for treatment OFF
                        ShareGApplication.setIsRefundableUser(false);
                    }
                }

                @Override
                public void onPostExecutionView(SplitClient client) {
                    Log.i("TAG", "Do some UI work");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for starting a session: tells the listener a connection is in progress, then
     * calls startSession(1) if port 4500 or else port 500 is reported available by
     * UserInterface.portIsAvailable. If neither is, an error with code -2 goes to whichever
     * listener exists and no session is started.
     */
    public void portOpenOrClose() {
        try {
            try {
                if (shareGApplication.getOnShareGStateChanged() != null) {
                    shareGApplication.getOnShareGStateChanged().onConnecting();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (UserInterface.portIsAvailable(4500)) {
                startSession(1);
            } else if (UserInterface.portIsAvailable(500)) {
                startSession(1);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "This network not supported to start the session");
                    if (shareGApplication.getOnShareGStateChanged() != null) {
                        shareGApplication.getOnShareGStateChanged().onError(new ServerError(-2, jsonObject.toString()));
                    } else {
                        try {
                            if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                                // This branch dereferences the singleton's listener without a null
                                // check; the surrounding catch absorbs a failure.
                                IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged.onError(new ServerError(-2, jsonObject.toString()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Wi-Fi interface's IPv4 address in dotted form, or "" if the lookup throws.
     */
    private String getIPAddress() {
        try {
            WifiManager wm = (WifiManager) _context.getApplicationContext().getSystemService(WIFI_SERVICE);
            return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Reports whether a TCP connection to the stored vpn_gateway host on port 500 succeeds within
     * 2 s; it returns false without trying when no network is active or connected, and any
     * connection error also gives false.
     */
    public boolean connectivityAvailable(final Context context) {
        NetworkInfo activeNetwork = null;
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                Socket socket = new Socket();
                try {
                    // This call also replaces the prefs field with the default shared preferences.
                    prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    String host = prefs.getString("vpn_gateway", "");
                    int port = 500;

                    SocketAddress socketAddress = new InetSocketAddress(host, port);
                    socket = new Socket();
                    socket.connect(socketAddress, 2000);
                    return true;
                } catch (Exception e) {
                    return false;
                } finally {
                    if (socket.isConnected()) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds the start-session body and posts it to data/session. On success it fills thisSession,
     * persists recovery keys and brings up the VPN, or just meters in flight. count counts
     * attempts: portOpenOrClose passes 1, a non-401/402 failure retries with 2, and the second
     * failure is reported, so there are at most two attempts. thisSession must be set and prefs
     * loaded.
     */
    public void startSession(int count) {
        String networkType = "VPN ONLY";

        //Remove Previous Notification
        removeEndSessionNotification();
        removeSessionNotification();
        removeFCMNotification();

        boolean isLaunchOfferFlag;
        double dataLimit;

        JSONObject jsonObject = new JSONObject();

        isLaunchOfferFlag = thisSession.isLaunchOfferAvailable();
        dataLimit = thisSession.getMaxDataLimit();

        try {
            ShareGApplication.clearConnectedSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String data_type1;
        // The session type stored in preferences chooses both the key and the unit: "data" sends
        // dataLimit in bytes, anything else, including no stored type, sends timeLimit from
        // getMaxDataLimit.
        if (prefs.getString(Constants.SESSION_TYPE, null) != null &&
                prefs.getString(Constants.SESSION_TYPE, null).equals("data")) {
            dataLimit = thisSession.getMaxDataLimitInBytes();
            data_type1 = "dataLimit";
        } else {
            data_type1 = "timeLimit";
        }

        try {
            jsonObject.put("wifiIPAddress", getIPAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("isLaunchOffer", isLaunchOfferFlag);
            jsonObject.put(data_type1, "" + dataLimit);
            jsonObject.put("sessionType", "data");

            // usageType 4 means no listed hotspot is selected. Otherwise the hotspot's own usage
            // type is sent, with negative values sent as 1, together with its id and signal level.
            if (HomeVpn.needConnectWifi == null) {
                jsonObject.put("usageType", 4);
                networkType = "VPN ONLY";
            } else {
                jsonObject.put("usageType", HomeVpn.needConnectWifi.getUsageType() < 0 ? 1 : HomeVpn.needConnectWifi.getUsageType());
                jsonObject.put("ipassMobileId", HomeVpn.needConnectWifi.getId());
                jsonObject.put("SignalLevel", HomeVpn.needConnectWifi.getSignalLevel());
                networkType = "MELREREN";
                try {
                    SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
                    if (activeNetwork instanceof SMCWiFiNetwork) {
                        SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) activeNetwork;
                        // The Wi-Fi signal level is sent offset by 135; a level of -60 is sent as
                        // 75.
                        jsonObject.put("SignalLevel", 135 + wiFiNetwork.getSignalLevel());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
                if (activeNetwork instanceof SMCWiFiNetwork) {
                    isMobileNetwork = false;
                    SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) activeNetwork;
                    try {
                        if (wiFiNetwork.getSsid().equals("<unknown ssid>") ||
                                wiFiNetwork.getSsid().isEmpty()) {
                            String ssid_name = UserInterface.getCurrentSsid(_context);
                            if (ssid_name != null)
                                wiFiNetwork.setSsid(ssid_name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startSessionSSID = wiFiNetwork.getSsid();
                    startSessionSignalLevel = 135 + wiFiNetwork.getSignalLevel();
                    startSessionIsCellular = false;
                    jsonObject.put("SignalLevel", 135 + wiFiNetwork.getSignalLevel());
                    jsonObject.put("hotspotSSID", wiFiNetwork.getSsid());
                    jsonObject.put("isCellular", false);
                    jsonObject.put("isInFlight", false);
                    // The network checks below may overwrite usageType: in flight sends 0, an
                    // ipass network of usage type 1 sends 0 and type 2 sends 1, and the selected
                    // hotspot is updated to match. Any other Wi-Fi keeps the value set above and
                    // the "VPN ONLY" or "MELREREN" label.
                    if (UserInterface.isInflight(smcConnMgr, _context)) {
                        ShareGApplication.isInFlightLastConnected = true;
                        jsonObject.put("SSID", wiFiNetwork.getSsid());
                        jsonObject.put("isInFlight", true);
                        jsonObject.put("usageType", 0);
                        networkType = "INFLIGHT";
                        if (HomeVpn.needConnectWifi != null)
                            HomeVpn.needConnectWifi.setUsageType(0);
                    } else if (wiFiNetwork.isIpassNetwork() && wiFiNetwork.getUsageType() == 1) {
                        ShareGApplication.isInFlightLastConnected = false;
                        jsonObject.put("usageType", 0);
                        networkType = "PREMIUM";
                        if (HomeVpn.needConnectWifi != null)
                            HomeVpn.needConnectWifi.setUsageType(0);
                    } else if (wiFiNetwork.isIpassNetwork() && wiFiNetwork.getUsageType() == 2) {
                        ShareGApplication.isInFlightLastConnected = false;
                        jsonObject.put("usageType", 1);
                        networkType = "FREE";
                        if (HomeVpn.needConnectWifi != null)
                            HomeVpn.needConnectWifi.setUsageType(1);
                    }
                    startSessionNetworkType = networkType;
                } else if (activeNetwork instanceof SMCMobileNetwork) {
                    isMobileNetwork = true;
                    startSessionNetworkType = "Cellular";
                    startSessionIsCellular = true;
                    ShareGApplication.isInFlightLastConnected = false;
                    jsonObject.put("hotspotSSID", "Cellular");
                    jsonObject.put("isCellular", true);
                    networkType = "VPN ONLY";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject location = new JSONObject();
                GPSTracker gps = new GPSTracker(_context);
                if (gps.getLocation() != null) {
                    location.put("lat", gps.getLocation().getLatitude());
                    location.put("long", gps.getLocation().getLongitude());
                }
                jsonObject.put("location", location);
                // Uses the network type captured in onCreate, not a fresh one.
                jsonObject.put("connectionType", getNetworkType(this.networkType));

                JSONObject carrierData = new JSONObject();
                Map<String, String> carrierMap = shareGApplication.getMncMcc(_context);
                if (carrierMap != null) {
                    carrierData.put("mnc", carrierMap.get("mnc"));
                    carrierData.put("mcc", carrierMap.get("mcc"));
                    carrierData.put("carrierName", carrierMap.get("carrier"));
                }
                jsonObject.put("carrier", carrierData);

                //Offer based start session api update value
                if (thisSession.getOfferId() != null && thisSession.getSessionTypeOffer() != null &&
                        thisSession.getSessionTypeOffer().equals("data")) {
                    jsonObject.put("offerID", thisSession.getOfferId());
                }
                if (thisSession.getPromoId() != null) {
                    jsonObject.put("promoID", thisSession.getPromoId());
                }
                jsonObject.put("isRefundableUser", ShareGApplication.getIsRefundableUser());
                jsonObject.put("isInAppPurchase", "true");
                jsonObject.put("altitude", UserInterface.getLocalDataValue(_context, "last_current_altitude"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Log.d("ParamPass_start", jsonObject + " d");
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        String finalNetworkType = networkType;
        NetworkTask mMyTask = new NetworkTask(DataMonitorServiceVpnDataBased.this, body, false, NetworkTask.POST);
        // Reply handler for the start request. A parsed StartSession resets used credits and time
        // to "0" and copies the id and costs. A null parse skips all of it and only shows the
        // auto-connect notification. Error replies are reported at once for 401/402 and otherwise
        // retried once.
        mMyTask.setCallbackListener((response, error) -> {
            try {
                if (response != null && error == null) {
                    Log.d("ParamPass_start_value", response);
                    // A successful start clears both failure counters, so updates and the stop
                    // retry begin from zero.
                    ShareGApplication.isUpdateSessionRunning = true;
                    retryCount = 0;
                    updateSessionFailed = 0;
                    StartSession session_response = GsonUtils.getInstance().fromJson(response, StartSession.class);
                    if (session_response != null) {
                        String session_credits_used_update = "0";
                        String session_time_consumed_update = "0";

                        thisSession.setTotalUsedCredits(session_credits_used_update);
                        thisSession.setTotalSessionTime(session_time_consumed_update);

                        thisSession.setPostPaidFree(session_response.getPostPaidFree());
                        thisSession.setSessionType(session_response.getSessionType());
                        thisSession.setLaunchOfferAvailable(session_response.isLaunchOffer());
                        thisSession.setSessionId(session_response.getId());
                        thisSession.setCreditsBeforeSession(session_response.getDeviceCredits());
                        thisSession.setCost(session_response.getTotalSessionCost());

                        // For data sessions the limit comes back in bytes and is kept in
                        // megabytes, for example 1,073,741,824 → 1024.0; for other sessions the
                        // time limit is stored unchanged in the same field.
                        if (thisSession.getSessionType().equals("data")) {
                            thisSession.setMaxDataLimit(session_response.getDataLimit() / (1024.0 * 1024));
                        } else {
                            thisSession.setMaxDataLimit(session_response.getTimeLimit());
                        }

                        //Set device credits
                        thisSession.setCreditsBeforeSession(ShareGApplication.getAvailableCredits());

                        // These keys let sessionStop find and stop this session after a restart;
                        // session_notstoped stays true until the stop request succeeds.
                        SharedPreferences.Editor editor_s = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        editor_s.putString("last_session_id", session_response.getId());
                        editor_s.putString("session_notstoped_id", thisSession.getSessionId());
                        editor_s.putBoolean("session_notstoped", true);
                        editor_s.putString("session_totaldata_usage", "0");
                        editor_s.putLong(Constants.SESSION_TOTALDATA_USAGE_LONG, 0);
                        editor_s.apply();

                        if (shareGApplication != null) {
                            if (shareGApplication.getOnShareGStateChanged() != null) {
                                shareGApplication.getOnShareGStateChanged().updateUI(thisSession);
                            }
                        }

                        // The session and selected hotspot are saved as JSON so other parts of the
                        // app can rebuild them.
                        try {
                            Gson gson = new Gson();
                            String jsonSession = gson.toJson(thisSession);
                            String jsonNetwork = gson.toJson(HomeVpn.needConnectWifi);
                            UserInterface.setLocalDataValue(this, "session_data", jsonSession);
                            UserInterface.setLocalDataValue(this, "network_data", jsonNetwork);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //Segment Screen
                        try {
                            Properties properties = new Properties();
                            Properties eventProperties = new Properties();
                            eventProperties.put("Build Type", "production");
                            eventProperties.put("Version", ShareGApplication.getVersion());
                            eventProperties.put("User_key", ShareGApplication.getUniqueID());
                            eventProperties.put("Hotspot_type", finalNetworkType);
                            eventProperties.put("Altitude", UserInterface.getLocalDataValue(_context, "last_current_altitude"));
                            properties.put("Event Properties", eventProperties);
                            properties.put("Event Description", "Session Started");
                            properties.put("Screen Name", "Home Landing Screen");
                            UserInterface.addSegmentSceenProperties("Session Started", properties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // In flight no VPN is brought up: metering starts here, and
                        // process(CONNECTED) runs with sessionOngoing still false, so countData
                        // runs a second time and the connected callbacks fire.
                        if (UserInterface.isInflight(smcConnMgr, _context)) {
                            countData();
                            process(VpnStateService.State.CONNECTED);
                        } else {
                            //User started Session

                            Intent intent = VpnService.prepare(getApplicationContext());
                            if (intent != null) {
                                stopSession();
                                try {
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("message", "Install VPN Profile and Provides secure access to our VPN server");
                                    ServerError sError = new ServerError(23, jsonObject1.toString());
                                    // The null check uses HomeVpn.sharegApplication, but the calls
                                    // go through this service's shareGApplication.
                                    if (HomeVpn.sharegApplication.getOnShareGStateChanged() != null) {
                                        try {
                                            shareGApplication.getOnShareGStateChanged().onDisconnecting();
                                            shareGApplication.getOnShareGStateChanged().onError(sError);
                                        } catch (Exception e) {
                                            if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                                                IPassWiFiAccessNotification.iPassWiFiAccessNotification.disconnectWifi("VPN not installed after session started",
                                                        "startSession", getClass().getName());
                                            }
                                        }
                                    } else {
                                        try {
                                            if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                                                if (IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged != null) {
                                                    IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged.onDisconnecting();
                                                    IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged.onError(sError);
                                                } else {
                                                    IPassWiFiAccessNotification.iPassWiFiAccessNotification.disconnectWifi("VPN not installed after session started",
                                                            "startSession", getClass().getName());
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return;
                            } else {
                                startVpn(false);
                            }
                        }
                        // Runs on both the in-flight path and the VPN path, once the session
                        // exists.
                        connectedWifiUpdate();
                        //Loggly
                        try {
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("Event", "Start session");
                            UserInterface.addLogglyInfoLog(DataMonitorServiceVpnDataBased.this, jsonObject1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                        IPassWiFiAccessNotification.iPassWiFiAccessNotification.showAutoConnectNotification();
                    }
                } else {
                    Log.d("ParamPass_start_error", error.getResponseMessage());
                    // 401 and 402 are reported straight away and are not retried.
                    if (error.getResponseCode() == 401 ||
                            error.getResponseCode() == 402) {
                        if (HomeVpn.sharegApplication.getOnShareGStateChanged() != null)
                            shareGApplication.getOnShareGStateChanged().onError(error);
                        else {
                            try {
                                if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                                    IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged.onError(error);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Worked case: the first call uses count 1, fails with 500 and calls
                        // startSession(2); a second failure reaches the else branch and is
                        // reported.
                        if (count < 2) {
                            startSession(count + 1);
                        } else {
                            try {
                                if (HomeVpn.sharegApplication.getOnShareGStateChanged() != null){
                                    shareGApplication.getOnShareGStateChanged().onError(error);
                                }
                                else {
                                    try {
                                        if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                                            if (IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged != null) {
                                                IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged.onError(error);
                                            } else {
                                                IPassWiFiAccessNotification.iPassWiFiAccessNotification.disconnectWifi("API calling error in start session",
                                                        "startSession", getClass().getName());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                                        IPassWiFiAccessNotification.iPassWiFiAccessNotification.disconnectWifi("API calling error in start session",
                                                "startSession", getClass().getName());
                                    }
                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        mMyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "data/session");
    }

    /**
     * Called on every timer tick. It sends the measured usage and current network to
     * data/session/{id} with PUT and applies the reply to thisSession. A session id of "0" stops
     * metering and the VPN instead. 401, 402 and 405 force a stop at once; other failures force a
     * stop on the seventh in a row.
     */
    public void updateSession() {
        if (thisSession.getSessionId().equals("0")) {
            Log.d("Fore_Stop_Session", "session_ID=0");
            stopCountData();
            vpnOperationHelper.stopVPN();
            return;
        }

        // The switch check runs before the request is built, so it also updates
        // HomeVpn.needConnectWifi, which the usageType fields below read.
        Boolean isNetworkSwitched = updateNetworkDetails();

        // totalDataUsage was just measured by doPeriodicTask and is sent as a string of bytes.
        double session_data_consumed_update = totalDataUsage;
        prefs = PreferenceManager.getDefaultSharedPreferences(DataMonitorServiceVpnDataBased.this);
        if (prefs.getString(Constants.SESSION_TYPE, null) != null) {
            prefs.getString(Constants.SESSION_TYPE, null).equals("data");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wifiIPAddress", getIPAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("dataConsumed", "" + session_data_consumed_update);
            jsonObject.put("sessionType", "data");
            TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            JSONObject location = new JSONObject();
            GPSTracker gps = new GPSTracker(_context);
            if (gps.getLocation() != null) {
                location.put("lat", gps.getLocation().getLatitude());
                location.put("long", gps.getLocation().getLongitude());
            }
            jsonObject.put("location", location);
            jsonObject.put("connectionType", getNetworkType(networkType));


            JSONObject carrierData = new JSONObject();
            Map<String, String> carrierMap = shareGApplication.getMncMcc(_context);
            if (carrierMap != null) {
                carrierData.put("mnc", carrierMap.get("mnc"));
                carrierData.put("mcc", carrierMap.get("mcc"));
                carrierData.put("carrierName", carrierMap.get("carrier"));
            }
            jsonObject.put("carrier", carrierData);
            jsonObject.put("isInAppPurchase", "true");
            if (HomeVpn.needConnectWifi == null) {
                jsonObject.put("usageType", 4);
            } else {
                jsonObject.put("usageType", HomeVpn.needConnectWifi.getUsageType() < 0 ? 1 : HomeVpn.needConnectWifi.getUsageType());
                jsonObject.put("ipassMobileId", HomeVpn.needConnectWifi.getId());
                jsonObject.put("SignalLevel", HomeVpn.needConnectWifi.getSignalLevel());
            }

            try {
                SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
                if (activeNetwork instanceof SMCWiFiNetwork) {
                    SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) activeNetwork;
                    try {
                        if (wiFiNetwork.getSsid().equals("<unknown ssid>") ||
                                wiFiNetwork.getSsid().isEmpty()) {
                            String ssid_name = UserInterface.getCurrentSsid(_context);
                            if (ssid_name != null)
                                wiFiNetwork.setSsid(ssid_name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // checkNetWorkStatus decides the fields even when the connection manager
                    // reports Wi-Fi: "MOBILE" marks cellular, and any other value sends usageType
                    // 4 with isCellular false.
                    if (UserInterface.checkNetWorkStatus().equals("WIFI")) {
                        jsonObject.put("SignalLevel", 135 + wiFiNetwork.getSignalLevel());
                        jsonObject.put("hotspotSSID", wiFiNetwork.getSsid());
                        jsonObject.put("isCellular", false);
                        jsonObject.put("isInFlight", false);
                        if (UserInterface.isInflight(smcConnMgr, _context)) {
                            jsonObject.put("SSID", wiFiNetwork.getSsid());
                            jsonObject.put("isInFlight", true);
                            jsonObject.put("usageType", 0);
                        } else if (wiFiNetwork.isIpassNetwork() && wiFiNetwork.getUsageType() == 1) {
                            jsonObject.put("usageType", 0);
                        } else if (wiFiNetwork.isIpassNetwork() && wiFiNetwork.getUsageType() == 2) {
                            jsonObject.put("usageType", 1);
                        }
                    } else if (UserInterface.checkNetWorkStatus().equals("MOBILE")) {
                        jsonObject.put("usageType", 4);
                        jsonObject.put("hotspotSSID", "Cellular");
                        jsonObject.put("isCellular", true);
                    } else {
                        jsonObject.put("usageType", 4);
                        jsonObject.put("hotspotSSID", "Cellular");
                        jsonObject.put("isCellular", false);
                    }
                } else if (activeNetwork instanceof SMCMobileNetwork) {
                    jsonObject.put("usageType", 4);
                    jsonObject.put("hotspotSSID", "Cellular");
                    jsonObject.put("isCellular", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Refundable User
            jsonObject.put("isRefundableUser", ShareGApplication.getIsRefundableUser());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Log.d("ParamPass_update", jsonObject + " d");
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        NetworkTask mMyTask = new NetworkTask(DataMonitorServiceVpnDataBased.this, body, false, NetworkTask.PUT);
        mMyTask.setCallbackListener((response, error) -> {
            Log.d("Responsefromserver", response + " d");
            if (response != null && error == null) {
                updateSessionFailed = 0;
                Log.d("ParamPass_update_value", response);
                // The usage just acknowledged by the server is stored as a string and as a long;
                // stopSession sends the long and sessionStop restores from the string.
                SharedPreferences.Editor editor_s = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor_s.putString("session_notstoped_id", thisSession.getSessionId());
                editor_s.putBoolean("session_notstoped", true);
                editor_s.putString("session_totaldata_usage", String.valueOf(totalDataUsage));
                editor_s.putLong(Constants.SESSION_TOTALDATA_USAGE_LONG, new Double(totalDataUsage).longValue());
                editor_s.apply();
                UpdateSession updateSession = GsonUtils.getInstance().fromJson(response, UpdateSession.class);

                thisSession.setServiceCharge(updateSession.getServiceCharge());
                thisSession.setPostPaidFree(updateSession.getPostPaidFree());
                thisSession.setSessionType(updateSession.getSessionType());
                thisSession.setTotalSessionTime(updateSession.getTotalSessionTime());
                thisSession.setCost(updateSession.getTotalSessionCost());
                thisSession.setTotalUsedCredits(updateSession.getTotalCreditsUsed());
                thisSession.setCurrentHotSpotUsedCredits(updateSession.getCurrentHotSpotUsedCredits());
                thisSession.setCurrentHotSpotUsedData(updateSession.getCurrentHotSpotUsedData());
                thisSession.setHotSpotBasedUpdates(updateSession.getHotSpotBasedUpdates());
                thisSession.setAvailableCredit(updateSession.getRemainingCredits());
                //Set device credits
                thisSession.setCreditsBeforeSession(updateSession.getDeviceCredits());

                // The server's total data consumed (bytes) replaces the locally measured megabyte
                // figure until the next tick overwrites it.
                thisSession.setGbsPurchased(updateSession.getTotalDataConsumed() / (1024.0 * 1024));
                if (thisSession.getSessionType().equals("data")) {
                    thisSession.setMaxDataLimit(updateSession.getDataLimit() / (1024.0 * 1024));
                } else {
                    thisSession.setMaxDataLimit(updateSession.getTimeLimit());
                }

                // A server-side stop persists the id, disconnects the VPN and replays the current
                // state through operate; the DISABLED state that follows posts the stop.
                if (updateSession.getIsStop()) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putString("last_session_id", updateSession.getId());
                    editor.apply();
                    vpnOperationHelper.stopVPN();
                    vpnOperationHelper.operate(thisSession, _context);

                    //Segment Screen
                    try {
                        Properties properties = new Properties();
                        Properties eventProperties = new Properties();
                        eventProperties.put("Build Type", "production");
                        eventProperties.put("Version", ShareGApplication.getVersion());
                        eventProperties.put("User_key", ShareGApplication.getUniqueID());
                        eventProperties.put("Altitude", UserInterface.getLocalDataValue(_context, "last_current_altitude"));
                        properties.put("Event Properties", eventProperties);
                        properties.put("Reason For Disconnect", "Suddenly session stopped from update session provide to isStop is true");
                        properties.put("methodName", "updateSession");
                        properties.put("className", getClass().getName());
                        LogsUtil.writeToEventFile("Network disconnect from Melreren", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        double sessionCost = 0;

                        sessionCost = updateSession.getTotalSessionCost();
                        thisSession.setCost(sessionCost);

                        if (shareGApplication != null) {
                            if (shareGApplication.getOnShareGStateChanged() != null) {
                                shareGApplication.getOnShareGStateChanged().updateUI(thisSession);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The network-switch result computed before the request is acted on only
                        // after a successful, non-stop reply.
                        if (isNetworkSwitched) {
                            if (shareGApplication != null) {
                                if (shareGApplication.getOnShareGStateChanged() != null) {
                                    shareGApplication.getOnShareGStateChanged().updateNetworkState();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        // The id from the reply replaces the session id before the session is
                        // saved.
                        thisSession.setSessionId(updateSession.getId());
                        Gson gson = new Gson();
                        String jsonSession = gson.toJson(thisSession);
                        String jsonNetwork = gson.toJson(HomeVpn.needConnectWifi);
                        UserInterface.setLocalDataValue(DataMonitorServiceVpnDataBased.this, "session_data", jsonSession);
                        UserInterface.setLocalDataValue(DataMonitorServiceVpnDataBased.this, "network_data", jsonNetwork);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 401, 402 and 405 end the session at once.
                if (error.getResponseCode() == 401 || error.getResponseCode() == 402) {
                    forceStopSession();
                } else if (error.getResponseCode() == 405) {
                    forceStopSession();
                } else {
                    // Failures 1 to 6 raise the counter from 0 to 6; the seventh failure in a row
                    // finds 6 and forces a stop. Any success sets the counter back to 0.
                    if (updateSessionFailed <= 5) {
                        updateSessionFailed += 1;
                    } else {
                        forceStopSession();
                    }
                }
            }
        });
        mMyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "data/session/" + thisSession.getSessionId());
    }

    /**
     * Ends the session from an error path: when the VPN is CONNECTED it disconnects and lets the
     * DISABLED state post the stop; in every other case, including no bound service or no state,
     * it posts the stop directly.
     */
    private void forceStopSession() {
        //vpn off
        try {
            if (dataMonitorServiceVpnDataBased.mService != null) {
                if (dataMonitorServiceVpnDataBased.mService.getState() != null) {
                    if (dataMonitorServiceVpnDataBased.mService.getState() == VpnStateService.State.CONNECTED) {
                        vpnOperationHelper.stopVPN();
                    } else {
                        stopSession();
                    }
                } else {
                    stopSession();
                }
            } else {
                stopSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the listener a disconnect is under way before stopSession builds its request.
     */
    private void onInFlightDisConnect() {
        try {
            if (shareGApplication.getOnShareGStateChanged() != null) {
                shareGApplication.getOnShareGStateChanged().onDisconnecting();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the final usage and network to data/session/stop/{id}. On success it marks the session
     * stopped in preferences, delivers onDisconnected with the cost, sets the session id to "0"
     * and sends end analytics. On failure 401/402 are reported without retry. Others are retried
     * once after 1 s, then the session is marked not stopped and reported; 405 does its own save
     * and then falls through to that retry.
     */
    public void stopSession() {
        String networkType = "VPN ONLY";
        onInFlightDisConnect();
        // With no live session there is nothing to stop, so error 1000 goes to a listener and no
        // request is sent.
        if (thisSession.getSessionId().equals("0")) {
            if (shareGApplication.getOnShareGStateChanged() != null) {
                shareGApplication.getOnShareGStateChanged().onError(new ServerError(1000));
            } else {
                try {
                    if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                        IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged.onError(new ServerError(1000));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // One editor is shared by the reply handler and the retry thread; prefs (set in onCreate
        // or replaced later) is used for reads.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        if (prefs.getString(Constants.SESSION_TYPE, null) != null) {
            prefs.getString(Constants.SESSION_TYPE, null).equals("data");
        }

        // The last usage the server acknowledged in updateSession is sent, not the latest tick's
        // measurement; with no update yet it is 0.
        Long storedDataUsage = prefs.getLong(Constants.SESSION_TOTALDATA_USAGE_LONG, 0);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wifiIPAddress", getIPAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("dataConsumed", "" + storedDataUsage);
            //Stop session true enabled
            jsonObject.put("isStop", "true");
            jsonObject.put("sessionType", "data");
            TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            int mobileNetworkType = telephonyManager.getNetworkType();
            JSONObject location = new JSONObject();
            GPSTracker gps = new GPSTracker(_context);
            if (gps.getLocation() != null) {
                location.put("lat", gps.getLocation().getLatitude());
                location.put("long", gps.getLocation().getLongitude());
            }
            jsonObject.put("location", location);
            jsonObject.put("connectionType", getNetworkType(mobileNetworkType));

            JSONObject carrierData = new JSONObject();
            Map<String, String> carrierMap = shareGApplication.getMncMcc(_context);
            if (carrierMap != null) {
                carrierData.put("mnc", carrierMap.get("mnc"));
                carrierData.put("mcc", carrierMap.get("mcc"));
                carrierData.put("carrierName", carrierMap.get("carrier"));
            }
            jsonObject.put("carrier", carrierData);
            jsonObject.put("isInAppPurchase", "true");
            if (HomeVpn.needConnectWifi == null) {
                jsonObject.put("usageType", 4);
            } else {
                jsonObject.put("usageType", HomeVpn.needConnectWifi.getUsageType() < 0 ? 1 : HomeVpn.needConnectWifi.getUsageType());
                jsonObject.put("ipassMobileId", HomeVpn.needConnectWifi.getId());
                jsonObject.put("SignalLevel", HomeVpn.needConnectWifi.getSignalLevel());
                networkType = "MELREREN";
            }

            try {
                SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
                if (activeNetwork instanceof SMCWiFiNetwork) {
                    SMCWiFiNetwork wiFiNetwork = (SMCWiFiNetwork) activeNetwork;
                    try {
                        if (wiFiNetwork.getSsid().equals("<unknown ssid>") ||
                                wiFiNetwork.getSsid().isEmpty()) {
                            String ssid_name = UserInterface.getCurrentSsid(_context);
                            if (ssid_name != null)
                                wiFiNetwork.setSsid(ssid_name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonObject.put("SignalLevel", 135 + wiFiNetwork.getSignalLevel());
                    jsonObject.put("hotspotSSID", wiFiNetwork.getSsid());
                    jsonObject.put("isCellular", false);
                    jsonObject.put("isInFlight", false);
                    if (UserInterface.isInflight(smcConnMgr, _context)) {
                        jsonObject.put("SSID", wiFiNetwork.getSsid());
                        jsonObject.put("isInFlight", true);
                        jsonObject.put("usageType", 0);
                        networkType = "INFLIGHT";
                    } else if (wiFiNetwork.isIpassNetwork() && wiFiNetwork.getUsageType() == 1) {
                        jsonObject.put("usageType", 0);
                        networkType = "PREMIUM";
                    } else if (wiFiNetwork.isIpassNetwork() && wiFiNetwork.getUsageType() == 2) {
                        jsonObject.put("usageType", 1);
                        networkType = "FREE";
                    }
                } else {
                    jsonObject.put("usageType", 4);
                    jsonObject.put("hotspotSSID", "Cellular");
                    jsonObject.put("isCellular", true);
                    networkType = "VPN ONLY";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonObject.put("altitude", UserInterface.getLocalDataValue(_context, "last_current_altitude"));
            jsonObject.put("isRefundableUser", ShareGApplication.getIsRefundableUser());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Log.d("ParamPass", jsonObject + " d");
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        String finalNetworkType = networkType;
        NetworkTask mMyTask = new NetworkTask(_context, body, false, NetworkTask.POST);
        mMyTask.setCallbackListener((response, error) -> {
            if (response != null && error == null) {
                Log.d("ResponsefromserverStop", response + " d");
                retryCount = 0;

                // response is already a String, so toString returns the same text.
                StopResponse stopResponse = GsonUtils.getInstance().fromJson(response.toString(), StopResponse.class);
                try {
                    if (MyPlansFragment.myPlansFragment != null) {
                        MyPlansFragment.myPlansFragment.myPlansData(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (stopResponse != null) {
                    UserInterface.addToLocal(Constants.TOTAL_SESSIONS_COUNT, _context);
                    // Two counters are bumped: the local sessions count through UserInterface and
                    // the TOTAL_SESSIONS preference through the shared editor.
                    int total = prefs.getInt(Constants.TOTAL_SESSIONS, 0);
                    editor.putString("session_notstoped_id", thisSession.getSessionId());
                    editor.putBoolean("session_notstoped", false);
                    editor.putInt(Constants.TOTAL_SESSIONS, total + 1);
                    editor.apply();

                    if (shareGApplication.getOnShareGStateChanged() != null) {
                        shareGApplication.getOnShareGStateChanged().onDisconnected(thisSession, stopResponse);
                    } else {
                        try {
                            if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                                IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged.onDisconnected(thisSession, stopResponse);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Cost rules: with charges, cost = first charge amount + service charge (the
                    // top-level service charge wins when present), e.g. 200 + 50 → 250. With no
                    // charges it is total session cost + service charge.
                    double charge;
                    double sessionCost = 0;
                    boolean exceededData = false;
                    List<Charge> chargeList = stopResponse.getCharges();
                    if (chargeList != null && !stopResponse.getCharges().isEmpty()) {
                        charge = stopResponse.getCharges().get(0).getAmount();
                        sessionCost = stopResponse.getCharges().get(0).getServiceCharge();
                    } else {
                        exceededData = true;
                        charge = 0;
                    }

                    if (stopResponse.getServiceCharge() != null) {
                        sessionCost = stopResponse.getServiceCharge();
                    }

                    thisSession.setSessionType(stopResponse.getSessionType());
                    thisSession.setLaunchOfferAvailable(stopResponse.isLaunchOffer());
                    thisSession.setTotalSessionTime("" + stopResponse.getTotalSessionTime());
                    if (!exceededData) {
                        thisSession.setCost(charge + sessionCost);
                    } else {
                        thisSession.setCost(stopResponse.getTotalSessionCost() + sessionCost);
                    }
                    thisSession.setDataCount(stopResponse.getTotalDataConsumed() / (1024.0 * 1024));

                    try {
                        Gson gson = new Gson();
                        // The id is set to "0" before saving so the stored session reads as
                        // finished and updateSession or DISABLED won't act on it.
                        thisSession.setSessionId("0");
                        String jsonSession = gson.toJson(thisSession);
                        String jsonNetwork = gson.toJson(HomeVpn.needConnectWifi);
                        UserInterface.setLocalDataValue(DataMonitorServiceVpnDataBased.this, "session_data", jsonSession);
                        UserInterface.setLocalDataValue(DataMonitorServiceVpnDataBased.this, "network_data", jsonNetwork);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Segment Screen
                    try {
                        String totalTime = stopResponse.getTimeConsumedFormatted();
                        Properties properties = new Properties();
                        Properties eventProperties = new Properties();
                        eventProperties.put("Build Type", "production");
                        eventProperties.put("Version", ShareGApplication.getVersion());
                        eventProperties.put("User_key", ShareGApplication.getUniqueID());
                        eventProperties.put("Last_Network_type", finalNetworkType);
                        eventProperties.put("Altitude", UserInterface.getLocalDataValue(_context, "last_current_altitude"));
                        eventProperties.put("Start Time", stopResponse.getStartedAt());
                        eventProperties.put("End Time", stopResponse.getStoppedAt());
                        eventProperties.put("Session Length", totalTime);
                        // Total session time is treated as minutes here; 12.5 becomes 750.0
                        // seconds.
                        eventProperties.put("Session Length in Seconds", stopResponse.getTotalSessionTime() * 60.0);
                        eventProperties.put("Network Type", startSessionNetworkType);
                        // Signal strength and SSID are reported only for sessions that started on
                        // Wi-Fi.
                        if (!startSessionIsCellular) {
                            eventProperties.put("Signal Strength", startSessionSignalLevel);
                            eventProperties.put("SSID", startSessionSSID);
                        }
                        eventProperties.put("Credits Used", stopResponse.getTotalCreditsUsed());
                        eventProperties.put("Remaining Credits", stopResponse.getRemainingCredits());

                        // Bytes are shown in MB, switching to GB above 1000 MB; 1,572,864,000
                        // bytes → 1500 MB → "1.46GB".
                        double data_usage = stopResponse.getTotalDataConsumed() / (1024.0 * 1024);
                        String scale = "MB";
                        if (data_usage > 1000) {
                            data_usage = data_usage / 1024;
                            scale = "GB";
                        }
                        String dataUsage = decimalFormat.format(data_usage) + scale;
                        eventProperties.put("Total Usage", dataUsage);
                        eventProperties.put("Total Usage in Bytes", stopResponse.getTotalDataConsumed());

                        properties.put("Event Properties", eventProperties);
                        properties.put("Event Description", "Session Ended");
                        properties.put("Screen Name", "Home Landing Screen");
                        UserInterface.addSegmentSceenProperties("Session Ended", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("Event", "End session");
                        UserInterface.addLogglyInfoLog(DataMonitorServiceVpnDataBased.this, jsonObject1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d("ErrorMessage", error.getResponseMessage() + " f");
                if (error != null) {
                    // Authorisation and payment failures leave the stop-pending flags as they were
                    // and are not retried.
                    if (error.getResponseCode() == 401 ||
                            error.getResponseCode() == 402) {
                        if (HomeVpn.sharegApplication.getOnShareGStateChanged() != null)
                            shareGApplication.getOnShareGStateChanged().onError(error);
                        else {
                            try {
                                if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                                    IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged.onError(error);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    } else if (error.getResponseCode() == 405) {
                        try {
                            editor.putString("session_notstoped_id", thisSession.getSessionId());
                            editor.putBoolean("session_notstoped", true);
                            editor.putString("session_totaldata_usage", String.valueOf(totalDataUsage));
                            editor.putLong(Constants.SESSION_TOTALDATA_USAGE_LONG, new Double(totalDataUsage).longValue());
                            editor.apply();
                            HomeVpn.needConnectWifi = null;
                            try {
                                Gson gson = new Gson();
                                thisSession.setSessionId("0");
                                String jsonSession = gson.toJson(thisSession);
                                String jsonNetwork = gson.toJson(HomeVpn.needConnectWifi);
                                UserInterface.setLocalDataValue(_context, "session_data", jsonSession);
                                UserInterface.setLocalDataValue(_context, "network_data", jsonNetwork);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (shareGApplication.getOnShareGStateChanged() != null) {
                                shareGApplication.getOnShareGStateChanged().onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Worked case: the first failure makes retryCount 1 and retries after 1 s; a
                // second failure makes it 2 and stores the pending state. Because
                // session_notstoped stays true, sessionStop can try again later.
                retryCount += 1;
                new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                        if (retryCount < 2) {
                            stopSession();
                        } else {
                            // Stores the latest measurement rather than the last acknowledged one,
                            // then sets the id to "0" so this instance stops acting on the
                            // session.
                            editor.putString("session_notstoped_id", thisSession.getSessionId());
                            editor.putBoolean("session_notstoped", true);
                            editor.putString("session_totaldata_usage", String.valueOf(totalDataUsage));
                            editor.putLong(Constants.SESSION_TOTALDATA_USAGE_LONG, new Double(totalDataUsage).longValue());
                            editor.apply();
                            HomeVpn.needConnectWifi = null;
                            try {
                                Gson gson = new Gson();
                                thisSession.setSessionId("0");
                                String jsonSession = gson.toJson(thisSession);
                                String jsonNetwork = gson.toJson(HomeVpn.needConnectWifi);
                                UserInterface.setLocalDataValue(_context, "session_data", jsonSession);
                                UserInterface.setLocalDataValue(_context, "network_data", jsonNetwork);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (shareGApplication.getOnShareGStateChanged() != null)
                                shareGApplication.getOnShareGStateChanged().onError(error);
                            else {
                                try {
                                    if (IPassWiFiAccessNotification.iPassWiFiAccessNotification != null) {
                                        IPassWiFiAccessNotification.iPassWiFiAccessNotification.onShareGStateChanged.onError(error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        });

        mMyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "data/session/stop/" + thisSession.getSessionId());
    }

    /**
     * Interface the application uses to drive this service: operate hands in a session and replays
     * the current VPN state, startVPN begins a session, stopVPN disconnects, sessionStop stops a
     * session left over from earlier, and updateState re-evaluates the state.
     */
    final VpnOperationHelper vpnOperationHelper = new VpnOperationHelper() {
        @Override
        public void operate(SessionVpnDataBased session, Context _context) {
            // The caller's context replaces the service context used by all later network and
            // system-service calls.
            DataMonitorServiceVpnDataBased.this._context = _context;
            DataMonitorServiceVpnDataBased.this.thisSession = session;
            Log.d("ParamPass", "start_operate");
            // Needs the state service to be bound; mService is null until onServiceConnected runs.
            if (mService.getState() != null) {
                Log.d("ParamPass", "start_operate_1");
                Log.d("session_data", "operate()");
                process(mService.getState());
            }
        }

        @Override
        public void startVPN() {
            // The refundable flag lookup is started before the port check, and startSession reads
            // the flag's current value when building its body.
            refundableUser();
            portOpenOrClose();
        }

        @Override
        public void stopVPN() {
            stopVpn();
        }

        // Recovery path: if preferences show a session that was started but never stopped, a bare
        // session with that id and the stored usage is created and stopped. Its session type and
        // other fields are empty.
        @Override
        public void sessionStop() {
            SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(DataMonitorServiceVpnDataBased.this);
            Boolean session_notstoped = sprefs.getBoolean("session_notstoped", false);
            String session_notstoped_id = sprefs.getString("session_notstoped_id", null);
            String session_totaldata_usage = sprefs.getString("session_totaldata_usage", null);
            if (session_notstoped && session_notstoped_id != null) {
                thisSession = new SessionVpnDataBased();
                thisSession.setSessionId(session_notstoped_id);
                totalDataUsage = Double.valueOf(session_totaldata_usage);
                Log.d("Fore_Stop_Session", "sessionStop()");
                stopSession();
            }
        }

        @Override
        public VpnStateService.State getState() {
            return lastState;
        }

        @Override
        public void updateState() {
            if (mService != null) {
                if (mService.getState() != null) {
                    Log.d("session_data", "updateState(1)");
                    process(mService.getState());
                }
            } else {
                // Without a bound state service, a session still marked not stopped is treated as
                // connected so metering and listeners resume.
                if (prefs.getBoolean("session_notstoped", false)) {
                    Log.d("session_data", "updateState(2)");
                    process(VpnStateService.State.CONNECTED);
                }
            }
        }
    };

    /**
     * Registered once on VpnStateService; each change runs process before lastState is updated, so
     * getState returns the previous state while process is running.
     */
    public final VpnStateService.VpnStateListener vpnStateListener = new VpnStateService.VpnStateListener() {
        @Override
        public void stateChanged() {
            Log.d("session_data", "stateChanged()");
            process(mService.getState());
            lastState = mService.getState();
        }
    };

    /**
     * Callback shape for the static onNetworkTaskListener.
     */
    public interface OnNetworkTaskListener {
        void callback(String response, ServerError error);
    }

    @Override
    public boolean stopService(Intent name) {
        disconnectWifi("DataMonitorServiceVpnDataBased service is stopped",
                "stopService",
                getClass().getName());
        stopForeground(true);
        return super.stopService(name);
    }

    /**
     * Disconnects only Wi-Fi networks that isIpassNetwork accepts, then removes saved Wi-Fi
     * through the application. Only SMCException is caught in the first block, and the reason,
     * method and class are written to the event log.
     */
    private void disconnectWifi(String networkDisconnectedReason, String methodName, String className) {
        try {
            SMCNetwork activeNetwork = smcConnMgr.getActiveNetwork();
            if (activeNetwork instanceof SMCWiFiNetwork) {
                SMCWiFiNetwork smcWiFiNetwork = (SMCWiFiNetwork) activeNetwork;
                if (smcWiFiNetwork.isIpassNetwork())
                    smcConnMgr.disconnect(smcWiFiNetwork);
            }
            ShareGApplication.onRemoveSavedWifi(getApplicationContext());
        } catch (SMCException e) {
            e.printStackTrace();
        }
        try {
            Properties properties = new Properties();
            Properties eventProperties = new Properties();
            eventProperties.put("Build Type", "production");
            eventProperties.put("Version", ShareGApplication.getVersion());
            eventProperties.put("User_key", ShareGApplication.getUniqueID());
            properties.put("Event Properties", eventProperties);
            properties.put("Reason For Disconnect", networkDisconnectedReason);
            properties.put("methodName", methodName);
            properties.put("className", className);
            LogsUtil.writeToEventFile("Network disconnect from Melreren", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Builds the ongoing progress notification (id 0) for the session: usage and limit with cost
     * for data sessions, or usage and elapsed time for others. It also pushes the session to the
     * listener's updateUI. Any formatting failure, such as an unparsable time, skips the
     * notification.
     */
    private void showNotification(SessionVpnDataBased sessionDataBased) {
        if (shareGApplication != null) {
            if (shareGApplication.getOnShareGStateChanged() != null) {
                shareGApplication.getOnShareGStateChanged().updateUI(thisSession);
            }
        }

        String title_text = "";
        try {
            if (thisSession.getSessionType().equals("data")) {
                String credits_used = "$0.00";
                DecimalFormat df = decimalFormat;
                String data_usage_completed = df.format(sessionDataBased.getGbsPurchased()) + "MB";
                // Values above 1024 MB switch to GB: 2048 → "2.00GB", and a 5120 MB limit →
                // "5.00GB".
                if (sessionDataBased.getGbsPurchased() > 1024) {
                    df = decimalFormat;
                    data_usage_completed = df.format(sessionDataBased.getGbsPurchased() / 1024) + "GB";
                }
                String dataLimit = decimalFormat.format(sessionDataBased.getMaxDataLimit()) + "MB";
                if (sessionDataBased.getMaxDataLimit() > 1024) {
                    df = decimalFormat;
                    dataLimit = df.format(sessionDataBased.getMaxDataLimit() / 1024) + "GB";
                }

                // Cost is treated as cents, 250 → "$2.50", unless a launch offer makes it free.
                if (!sessionDataBased.isLaunchOfferAvailable()) {
                    df = decimalFormat;
                    credits_used = "$" + df.format(sessionDataBased.getSessionCost() / 100.0) + "";
                } else {
                    if (Constants.isChines) {
                        credits_used = "免费";
                    } else
                        credits_used = "Free";
                }
                title_text = "Data Usage : " + data_usage_completed + "/" + dataLimit + ", " + "Cost :" + credits_used;
                if (Constants.isChines) {
                    title_text = "数据使用 : " + data_usage_completed + "/" + dataLimit + ", " + "成本 :" + credits_used;
                }
            } else {
                String min = "0.0";
                // Session time is in minutes: "90" → "90.00" → above 60 → "1.50 Hr"; 45 stays
                // "45.00 min".
                if (sessionDataBased.getTotalSessionTime() == null) {
                    min = "0.0";
                } else {
                    DecimalFormat df = decimalFormat;
                    min = df.format(Double.parseDouble(sessionDataBased.getTotalSessionTime())) + "";
                }
                String timeLimit = min;
                if (Double.parseDouble(timeLimit) > 60) {
                    DecimalFormat df = decimalFormat;
                    timeLimit = df.format(Double.parseDouble(timeLimit) / 60) + " Hr";
                } else {
                    timeLimit += " min";
                }
                String dataUsage = decimalFormat.format(sessionDataBased.getGbsPurchased()) + " MB";
                if (sessionDataBased.getGbsPurchased() > 1000) {
                    DecimalFormat df = decimalFormat;
                    dataUsage = df.format(sessionDataBased.getGbsPurchased() / 1024) + " GB";
                }

                title_text = "Data Usage : " + dataUsage + "/" + timeLimit + "";
            }

            // Progress is a percentage of the limit: 256 MB of 1024 gives 25. Time sessions use
            // elapsed minutes against the same field, which then holds the time limit. A zero
            // limit gives a non-finite value that the int cast turns into a large integer.
            int progress = (int) (sessionDataBased.getGbsPurchased() * 100 / sessionDataBased.getMaxDataLimit());
            if (sessionDataBased.getSessionType().equals("time")) {
                if (sessionDataBased.getTotalSessionTime() != null)
                    progress = (int) (Double.parseDouble(sessionDataBased.getTotalSessionTime()) * 100 / sessionDataBased.getMaxDataLimit());
            }

            NotificationManager mNotifyManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder notification_builder = new Notification.Builder(DataMonitorServiceVpnDataBased.this);

            notification_builder.setContentTitle(getString(R.string.app_name));
            notification_builder.setContentText(title_text);
            notification_builder.setProgress(100, progress, false);
            notification_builder.setSmallIcon(R.drawable.ic_notification_quadano);
            notification_builder.setOngoing(true);
            notification_builder.setOnlyAlertOnce(true);

            notification_builder.setContentIntent(((ShareGApplication) getApplication()).getPendingIntent());
            // On Android O and later the notification needs a channel; this high-importance
            // channel is separate from the background channel used by onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "MelreRen_01";
                String channelName = "Melreren Notification";
                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                mNotifyManager.createNotificationChannel(chan);
                notification_builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }
            // Id 0 is the id removeSessionNotification cancels, so each update replaces the
            // previous progress notification.
            mNotifyManager.notify(0, notification_builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the progress notification with a finished-session notification (id 1) that sounds,
     * opens session history when tapped and dismisses itself. It reads dataCount and
     * totalUsedCredits, which are filled from the stop reply.
     */
    public void showEndSessionNotification(SessionVpnDataBased sessionDataBased) {
        removeSessionNotification();
        String data_usage_string = "";
        DecimalFormat df = decimalFormat;

        data_usage_string = df.format(sessionDataBased.getDataCount()) + "MB";
        // Size switches to GB above 1024 MB, e.g. 3072 → "3.00GB".
        if (sessionDataBased.getDataCount() > 1024) {
            df = decimalFormat;
            data_usage_string = df.format(sessionDataBased.getDataCount() / 1024) + "GB";
        }

        String title_text = "";
        // The session type is read from thisSession, while the figures come from the session
        // passed in.
        if (thisSession.getSessionType().equals("data")) {
            double charge = sessionDataBased.getSessionCost();
            title_text = "Session Ended Data Usage : " + data_usage_string + ", Cost :$" + decimalFormat.format(charge / 100.0);
            if (Constants.isChines) {
                title_text = "会话结束数据使用: " + data_usage_string + ", 成本 :$" + decimalFormat.format(charge / 100.0);
            }
        } else {
            String min = "0.0";
            if (sessionDataBased.getTotalSessionTime() == null) {
                min = "0.0";
            } else {
                min = df.format(Double.parseDouble(sessionDataBased.getTotalSessionTime())) + "";
            }
            String timeLimit = min;
            // Unlike the progress notification, hours are not passed through decimalFormat here,
            // so 90 minutes shows as "1.5 Hr".
            if (Double.parseDouble(timeLimit) > 60) {
                timeLimit = Double.parseDouble(timeLimit) / 60 + " Hr";
            } else {
                timeLimit += " min";
            }
            String dataUsage = decimalFormat.format(sessionDataBased.getGbsPurchased()) + " MB";
            if (sessionDataBased.getGbsPurchased() > 1000) {
                dataUsage = df.format(sessionDataBased.getGbsPurchased() / 1024) + " GB";
            }

            // Used credits are parsed from a string, rounded to two places and formatted with
            // commas; a null value throws out of this method.
            title_text = _context.getResources().getString(R.string.session_ended_data_usage) + " : " + dataUsage + "/" + timeLimit + ", " + "Credits " + UserInterface.roundWithComma(UserInterface.round(Double.parseDouble(sessionDataBased.getTotalUsedCredits()), 2));
        }

        Notification.Builder notification_builder =
                new Notification.Builder(DataMonitorServiceVpnDataBased.this);
        notification_builder.setContentTitle(getString(R.string.app_name));
        notification_builder.setContentText(title_text);
        notification_builder.setProgress(100, 100, false);

        notification_builder.setSound(notificationSound);

        notification_builder.setSmallIcon(R.drawable.ic_notification_quadano);

        notification_builder.setOnlyAlertOnce(true);

        notification_builder.setContentIntent(((ShareGApplication) getApplication()).getPendingIntentHistory());
        notification_builder.setAutoCancel(true);

        NotificationManager mNotifyManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "MelreRen_01";
            String channelName = "Melreren Notification";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            mNotifyManager.createNotificationChannel(chan);
            notification_builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        // Id 1 is shared with the background notification from onCreate and is the id
        // removeEndSessionNotification cancels.
        mNotifyManager.notify(1, notification_builder.build());
    }

    /**
     * Cancels the progress notification (id 0).
     */
    public void removeSessionNotification() {
        int REQUEST_CODE = 0;
        NotificationManager mNotifyManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(REQUEST_CODE);
    }

    /**
     * Cancels id 1, which is both the end-of-session notification and the background
     * notification's id.
     */
    public void removeEndSessionNotification() {
        int REQUEST_CODE = 1;
        NotificationManager mNotifyManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(REQUEST_CODE);
    }

    /**
     * Cancels notification id 10; nothing in this class posts that id.
     */
    public void removeServiceNotification() {
        int REQUEST_CODE = 10;
        NotificationManager mNotifyManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(REQUEST_CODE);
    }

    /**
     * Cancels ids 1000 and 100, which are posted elsewhere; startSession calls this so a new
     * session starts without them.
     */
    public void removeFCMNotification() {
        NotificationManager mNotifyManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(1000);
        mNotifyManager.cancel(100);
    }
}
