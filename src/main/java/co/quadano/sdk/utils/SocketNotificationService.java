/*
 * Android started service that attaches to the socket.io Socket held by ShareGApplication and
 * reacts to its events. onCreate registers handlers on that shared socket and calls connect, and
 * onDestroy removes the same handler instances. When the connect event fires, the service sends
 * "init" with the device id stored under "unique_id" in default shared preferences. Each
 * "notification" event is parsed with Gson. It becomes either a VPN stop callback on the
 * application or a system notification, and it is acknowledged with "notification_ack" when it
 * carries an ackID. On API 26 and up, both onCreate and onStartCommand briefly enter and leave the
 * foreground state.
 */
package co.quadano.sdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.SocketNotiMainObject;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketNotificationService extends Service {
    /**
     * Static flag, set in onCreate and cleared in onDestroy, so it can be read without a service
     * instance.
     */
    public static boolean isStarted = false;

    private static final String TAG = SocketNotificationService.class.getSimpleName();
    private ShareGApplication shareGApplication;
    private String uniqueID;

    private Socket mSocket;
    /**
     * Default notification sound URI, attached to every notification built by
     * showEndSessionNotification.
     */
    Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private String mUsername;
    ArrayList<String> notiArray = new ArrayList<>();

    /**
     * Static, and reassigned in each onCreate from the default shared preferences.
     */
    private static SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // On API 26 and up, creates the "Melreren App" channel and posts a minimum-priority
            // notification with id 1 through startForeground. It then calls stopForeground(true),
            // which leaves the foreground state and removes that notification. Any exception is
            // printed and swallowed, so the socket setup below still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID_F = "Melreren App";
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_F, "Melreren", NotificationManager.IMPORTANCE_DEFAULT);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_F);
                notification.setContentTitle("Melreren");
                String info = "Melreren App is Running Background...";
                notification.setStyle(new NotificationCompat.BigTextStyle().bigText(info));
                notification.setContentText(info);
                notification.setPriority(Notification.PRIORITY_MIN);
                notification.setSmallIcon(getNotificationIcon(notification));
                notification.setAutoCancel(true);
                // setContentText("") replaces the info text for the collapsed view, although
                // BigTextStyle still holds it. This build result is discarded, and the next line
                // builds again.
                notification.setContentText("").build();
                startForeground(1, notification.build());
                stopForeground(true);
            }
        } catch (Exception a) {
            a.printStackTrace();
        }
        isStarted = true;
        if (shareGApplication == null)
            shareGApplication = (ShareGApplication) getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The socket belongs to the application object, not this service. That is why onDestroy
        // must remove exactly these listener instances with off, which matches by reference.
        mSocket = ((ShareGApplication) getApplication()).getSocket();
        mSocket.on("connect_error", onConnectError);
        mSocket.on("connect_timeout", onConnectError);
        mSocket.on(Socket.EVENT_CONNECT, onEventConnected);
        mSocket.on(Socket.EVENT_DISCONNECT, onEventDisConnected);
        mSocket.on("notification", onNotification);
        mSocket.on("init_ack", onNotiAck);
        mSocket.on("init_error", onError);
        mSocket.connect();
        // A null id here means onEventConnected sends no "init" message.
        uniqueID = prefs.getString("unique_id", null);

    }

    /**
     * Applies the green_dark accent colour on API 21 and up. Both branches return the same small
     * icon.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.green_dark, null));
            return R.drawable.ic_notification_melreren;
        }
        return R.drawable.ic_notification_melreren;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding is not supported and the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Repeats onCreate's enter-then-leave foreground step on every start command.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID_F = "Melreren App";
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_F, "Melreren", NotificationManager.IMPORTANCE_DEFAULT);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_F);
                notification.setContentTitle("Melreren");
                String info = "Melreren App is Running Background...";
                notification.setStyle(new NotificationCompat.BigTextStyle().bigText(info));
                notification.setContentText(info);
                notification.setPriority(Notification.PRIORITY_MIN);
                notification.setSmallIcon(getNotificationIcon(notification));
                notification.setAutoCancel(true);
                notification.setContentText("").build();
                startForeground(1, notification.build());
                stopForeground(true);
            }
        } catch (Exception a) {
            a.printStackTrace();
        }
        // START_REDELIVER_INTENT asks the system to recreate the service after its process is
        // killed and to redeliver the last intent.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStarted = false;
        // Each off call takes the same field instance that was passed to on in onCreate, so only
        // this service's handlers are detached from the shared socket.
        mSocket.off("connect_error", onConnectError);
        mSocket.off("connect_timeout", onConnectError);
        mSocket.off(Socket.EVENT_CONNECT, onEventConnected);
        mSocket.off(Socket.EVENT_DISCONNECT, onEventDisConnected);
        mSocket.off("notification", onNotification);
        mSocket.off("init_ack", onNotiAck);
        mSocket.off("init_error", onError);
    }

    /**
     * Sends {"deviceID": uniqueID} as "init" on every connect, including reconnects. Nothing is
     * sent while uniqueID is null.
     */
    private Emitter.Listener onEventConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (uniqueID != null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("deviceID", uniqueID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSocket.emit("init", obj);
            }

        }
    };

    private Emitter.Listener onError = args -> {
        JSONObject message = (JSONObject) args[0];

    };

    private Emitter.Listener onEventDisConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };

    private Emitter.Listener onNotiAck = args -> {
        JSONObject receivedData = (JSONObject) args[0];

    };
    private Emitter.Listener onConnectError = args -> {
    };

    /**
     * Dispatch goes as follows. With no data object, nothing happens and no ack is sent. With data
     * and a top-level type, data.type "VPN_DISCONNECT" calls the application's onStopVpn if a
     * handler is set, and any other non-null data.type shows a notification. A null data.type does
     * nothing. For example, {"type":"t","data":{"type":"VPN_DISCONNECT","ackID":"7"}} stops the
     * VPN and then emits notification_ack {"ackID":"7"}.
     */
    private Emitter.Listener onNotification = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The first argument must be a JSONObject; any other payload type fails the cast.
            JSONObject receivedData = (JSONObject) args[0];
            SocketNotiMainObject notiMainObject = GsonUtils.getInstance().fromJson(receivedData.toString(), SocketNotiMainObject.class);

            if (notiMainObject.getData() != null) {
                if (notiMainObject.getType() != null) {
                    if (notiMainObject.getData().getType() != null) {
                        if (notiMainObject.getData().getType().equals("VPN_DISCONNECT")) {
                            if (shareGApplication.getOnVpnDisconect() != null) {
                                shareGApplication.getOnVpnDisconect().onStopVpn();
                            }
                        } else {
                            showEndSessionNotification(notiMainObject);
                        }
                    } else if (notiMainObject.getType().equals("stop_session")) {

                    }
                }
                // The ack depends only on data carrying an ackID, so it is sent even when the type
                // checks above showed nothing.
                if (notiMainObject.getData().getAckID() != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("ackID", notiMainObject.getData().getAckID());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mSocket.emit("notification_ack", obj);
                }
            }
        }
    };

    /**
     * Builds a notification with the app name as title, the server message as text, the default
     * sound, and the application's PendingIntent as the tap action. It uses auto-cancel.
     */
    public void showEndSessionNotification(SocketNotiMainObject notiMainObject) {
        Notification.Builder mBuilder =
                new Notification.Builder(this);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(notiMainObject.getData().getMessage());
        mBuilder.setSound(notification_sound);
        mBuilder.setSmallIcon(R.drawable.ic_notification_quadano);
        mBuilder.setContentIntent(((ShareGApplication) getApplication()).getPendingIntent());
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and up, the notification goes to the high-importance "MelreRen_01" channel.
        // Creating a channel whose id already exists does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("MelreRen_01");
            CharSequence name = "Melreren Notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("MelreRen_01", name, importance);

            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Every call uses id 1, so a new message replaces the previous one instead of stacking. It
        // is also the id used for the brief foreground notification.
        mNotificationManager.notify(1, mBuilder.build());

    }
}
