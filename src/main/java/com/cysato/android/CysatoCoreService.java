/*
 * Runs an Android service that owns one CysatoRemoteConnection, set up from the start intent or
 * the manifest's "cysato_app_id" meta-data, and keeps it alive. The anonymous Host gives the
 * connection the app id, permission, peer and a JSON bag of device and user data. It turns each
 * connection callback into a Message for mHandler. The handler schedules a reconnect attempt every
 * 30 seconds after a disconnect or failed authentication, until a connect succeeds or the service
 * is destroyed. Static helpers, independent of the service instance, start a background
 * article-cache update once per context and delete a context's cache folder.
 */
package com.cysato.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CysatoCoreService extends Service {
    /**
     * Application ID used for console support.
     */
    public static final String CONSOLE_SUPPORT_APP_ID = "YOUR_CONSOLE_SUPPORT_APP_ID";


    /**
     * Set in onCreate and cleared in onDestroy, so the binder's getService returns the running
     * service, or null once it has been destroyed.
     */
    private static CysatoCoreService instance = null;

    // manage our cache settings
    private static Hashtable<String,HashMap<String,Object>> cacheSettings = new Hashtable<String,HashMap<String,Object>>(5);
    /**
     * Clean up the existing article cache for a specific context.
     * @param ctx the Android <code>Context</code> that the cache will be flushed for. 
     * @param context String representing the context identifier (KEY_CONTEXT) associated with the article cache to be flushed.
     */
    public static void flushArticleCache(Context ctx, String context) {
        // The cache lives in <cacheDir>/Cysato/<context>. If either level is missing, there is
        // nothing to flush and this returns quietly.
        File loc = new File(ctx.getCacheDir(),"Cysato");
        if(!loc.exists()) return;
        loc = new File(loc, context);
        if(!loc.exists()) return;
        // Only the context's own folder is removed; the shared Cysato folder and the cacheSettings
        // entry for this context are left in place.
        removeFolder(loc);
    }
    
    /**
     * Deletes depth first: files inside a directory, and subdirectories recursively, go before the
     * directory itself. A plain file passed in skips the listing and is deleted directly.
     */
    private static void removeFolder(File dir) {
        if(dir != null && dir.exists()) {
            if(dir.isDirectory()) {
                File[] items = dir.listFiles();
                for(int i=0;i<items.length;i++) {
                    if(items[i].isDirectory()) removeFolder(items[i]);
                    else items[i].delete();
                }
            }
            // File.delete fails on a non-empty directory, which is why the children are removed
            // first; delete results are not checked.
            dir.delete();
        }
    }
    
    /**
     * Updates the support article cache for a specific context.
     * @param ctx the Android <code>Context</code> that the cache will be updated for. 
     * @param context String representing the context identifier (KEY_CONTEXT) that will be associated with the article cache.
     * @param incremental flag stored as the "network" setting of the cache.
     */
    public static void setupArticleCache(Context ctx, String context, boolean incremental) {
        // "ids:all" is the same query the four-argument overload substitutes for a null hql.
        setupArticleCache(ctx, context, incremental, "ids:all");
    }    
    /**
     * Updates the support article cache for a specific context.
     * @param ctx the Android <code>Context</code> that the cache will be updated for. 
     * @param context String representing the context identifier (KEY_CONTEXT) that will be associated with the article cache.
     * @param incremental flag stored as the "network" setting of the cache.
     * @param hql query string selecting the articles to cache; null selects all articles.
     */
    public static void setupArticleCache(Context ctx, String context, boolean incremental, String hql) {
        // A context that has been set up once is skipped on later calls, even after
        // flushArticleCache, because flushing does not remove its entry here.
        if(cacheSettings.containsKey(context)) return;
        // Three entries are stored: "network" as a Boolean, "query" as the query string, and
        // "series" as a fresh random UUID string for each setup.
        HashMap<String,Object> settings = new HashMap<String,Object>(6);
        settings.put("network", incremental?Boolean.TRUE:Boolean.FALSE);
        settings.put("query", hql==null?"ids:all":hql);
        settings.put("series", UUID.randomUUID().toString());
        cacheSettings.put(context, settings);
        // The update runs on a new thread, so this method returns at once; the same settings map
        // object is registered in cacheSettings and handed to the updater.
        Thread t = new Thread(new ArticleCacheUpdater(ctx, context, settings));
        t.start();
        
    }
    // error code when the app id is missing from the intent and manifest meta-data
    public static final int ERROR_MISSING_APPID=1;
    // base urls for the service
    static final String CHAT_SERVICE_BASE_URI = "wss://connect.cysato.com/link/client/";
    public static final String CONSOLE_SERVICE_BASE_URI = "wss://connect.cysato.com/link/console/";
    static final String CHAT_AUTH_BASE_URI = "https://connect.cysato.com/connect/client/";
    static final String CHAT_PENDING_BASE_URI = "https://api.cysato.com/pending/";
    /**
     * Format template with one %s slot, used through String.format.
     */
    static final String STATUS_CHECK_FORMAT_URI = "https://api.cysato.com/apps/%s/status";
    static final String CRASH_REPORT_BASE_URI = "https://connect.cysato.com/report/crash/";
    static final String HELPDESK_QUERY_URI = "https://api.cysato.com/lightningdesk/search";
    static final String HELPDESK_LOAD_URI = "https://api.cysato.com/lightningdesk/load";

    // our connection
    private CysatoRemoteConnection connection;
    // our application ID
    private String appId;
    // our permission
    private String permission;
    // who we're talking to
    private String peer;
    // who the caller is talking to
    private String peerPermission;

    // any user data we want to send over
    private JSONObject userData;

    // error code from initialization
    private int errorCode;

    // have we registered a retry message?
    private boolean retryScheduled;

    /**
     * Set true only in onDestroy; the disconnect and retry handlers check it so no reconnect is
     * attempted after shutdown.
     */
    private boolean stopped;

    /**
     * Becomes true when the connection reports idle; onCreate resets it to false.
     */
    private boolean idled;
    
    /**
     * Created in onCreate and set to null in onDestroy, so onBind returns null after destruction.
     */
    private IBinder mBinder;
    
    @Override
    public IBinder onBind(Intent i) { return mBinder; }

    /**
     * The binder holds no reference of its own; getService reads the static instance each time.
     */
    public static class CysatoChatServiceBinder extends Binder {
        CysatoCoreService getService() {
            return instance;
        }
    }
    // handler for these messages;
    private static final int MSG_CONNECT = 1;
    private static final int MSG_DISCONNECT = 2;
    /**
     * MSG_RETRY is never sent by the Host callbacks; only the handler posts it, as its own
     * 30-second timer.
     */
    private static final int MSG_RETRY = 3;
    private static final int MSG_NEW_MESSAGES = 4;
    private static final int MSG_OPERATOR_ONLINE = 5;
    private static final int MSG_OPERATOR_OFFLINE = 6;
    private static final int MSG_ANNOUNCE_URL = 7;
    private static final int MSG_AUTH_ERROR = 8;
    private static final int MSG_RECONNECT_FAILED = 9;
    private static final int MSG_SERVICE_UNAVAILABLE = 10;
    private static final int MSG_SERVICE_DISABLED = 11;
    private static final int MSG_USER_CONNECTION_ERROR = 12;
    private static final int MSG_USER_ONLINE = 13;
    private static final int MSG_USER_OFFLINE = 14;
    private static final int MSG_CONNECTION_IDLE = 15;
    private static final int MSG_UPLOAD_START = 16;
    private static final int MSG_DOWNLOAD_START = 17;
    private static final int MSG_CHECK_TRANSFERS = 18;
    private static final int MSG_CONNECTION_COMPLETED = 19;
    private static final int MSG_AUTH_FAILED = 20;
    private static final int MSG_RECEIVED = 21;
    private static final int MSG_OPERATOR_ACCEPTED = 22;
    private static final int MSG_TYPING = 23;

    // create our Host interface
    private CysatoRemoteConnection.Host host = new CysatoRemoteConnection.Host() {
        @Override
        public Context getContext() { return CysatoCoreService.this; }
        @Override
        public String getAppId() { return appId; }
        @Override
        public String getPermission() { return permission; }
        @Override
        public String getPeer() { return peer; }
        @Override
        public String getPeerPermission() { return peerPermission; }
        @Override
        public JSONObject getUserData() { return userData; }
        @Override
        public String getPlatform() { return "android"; }
        // The platform version is the SDK level as text, for example "28" on API 28.
        @Override
        public String getVersion() { return String.valueOf(Build.VERSION.SDK_INT); }

        @Override
        public void onServiceUnavailable() {
            mHandler.sendEmptyMessageDelayed(MSG_SERVICE_UNAVAILABLE, 1L);
        }
        @Override
        public void onServiceDisabled() {
            mHandler.sendEmptyMessageDelayed(MSG_SERVICE_DISABLED, 1L);
        }
        @Override
        public void onReady() { }
        @Override
        public void onConnect(String peer, String operator) {
            Message msg = Message.obtain();
            msg.what = MSG_CONNECT;
            // Peer and operator travel as a String[] in msg.obj; the MSG_CONNECT case does not
            // read them.
            msg.obj = new String[] { peer, operator };
            mHandler.sendMessageDelayed(msg, 1L);
        }
        @Override
        public void onReconnectFailed(int code, String reason, boolean purged) {
            mHandler.sendEmptyMessageDelayed(MSG_RECONNECT_FAILED, 1L);
        }

        @Override
        public void onDisconnect(int code, String reason, boolean purged) {
            mHandler.sendEmptyMessageDelayed(MSG_DISCONNECT, 1L);
        }

        @Override
        public void authError(String msg) {
            Message m = Message.obtain();
            m.what = MSG_AUTH_ERROR;
            m.obj = msg;
            mHandler.sendMessageDelayed(m, 1L);
        }

        @Override
        public void onConnectionError() {
            mHandler.sendEmptyMessageDelayed(MSG_USER_CONNECTION_ERROR, 1L);
        }

        @Override
        public void onNewMessages() {
            mHandler.sendEmptyMessageDelayed(MSG_NEW_MESSAGES, 1L);
        }
        @Override
        public void onOperatorOnline() { mHandler.sendEmptyMessageDelayed(MSG_OPERATOR_ONLINE, 1L); }
        @Override
        public void onOperatorOffline() { mHandler.sendEmptyMessageDelayed(MSG_OPERATOR_OFFLINE, 1L); }
        @Override
        public void onPeerOnline(String id, String data) {
            Message msg = Message.obtain();
            msg.what = MSG_USER_ONLINE;
            msg.obj = new String[] { id, data };
            mHandler.sendMessageDelayed(msg, 1L);
        }
        @Override
        public void onPeerOffline(String id, String data) {
            Message msg = Message.obtain();
            msg.what = MSG_USER_OFFLINE;
            msg.obj = new String[] { id, data };
            mHandler.sendMessageDelayed(msg, 1L);
        }

        @Override
        public void onUrl(String id) {
            Message msg = Message.obtain();
            msg.what = MSG_ANNOUNCE_URL;
            msg.obj = id;
            mHandler.sendMessageDelayed(msg, 1L);
        }
        // A non-null exception is reported as MSG_RECONNECT_FAILED with the exception attached,
        // and a null one as MSG_AUTH_FAILED. Both end up in the same retry case.
        @Override
        public void onAuthFailed(Exception ex) { 
            if(ex != null) {
                Message m = Message.obtain();
                m.what = MSG_RECONNECT_FAILED;
                m.obj = ex;
                mHandler.sendMessageDelayed(m, 1L);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_AUTH_FAILED, 1L);
            }
        }
        @Override
        public void onMessageReceived(ChatMessage msg) {
            Message m= Message.obtain();
            m.what = MSG_RECEIVED;
            m.obj = msg;
            mHandler.sendMessageDelayed(m,1l);
        }
        @Override
        public void onOperatorAccepted(String operator) {
            Message m = Message.obtain();
            m.what = MSG_OPERATOR_ACCEPTED;
            m.obj = operator;
            mHandler.sendMessageDelayed(m, 1L);
        }
        @Override
        public void onMessageSent(ChatMessage message) { }
        @Override
        public void onTypingIndicator(boolean isTyping, String who) {
            Message m = Message.obtain();
            m.what = MSG_TYPING;
            // isTyping is autoboxed to a Boolean inside the Object[] so both values fit in
            // msg.obj.
            m.obj = new Object[] { isTyping, who };
            mHandler.sendMessageDelayed(m, 1L);
        }
        @Override
        public void onUploadStart(String uuid, CysatoRemoteConnection.CysatoTransferMonitor monitor) {
            Message msg = Message.obtain();
            msg.what = MSG_UPLOAD_START;
            msg.obj = new Object[] { uuid, monitor };
            mHandler.sendMessageDelayed(msg, 1L);
        }
        @Override
        public void onDownloadStart(String uuid, CysatoRemoteConnection.CysatoTransferMonitor monitor) {
            Message msg = Message.obtain();
            msg.what = MSG_DOWNLOAD_START;
            msg.obj = new Object[] { uuid, monitor };
            mHandler.sendMessageDelayed(msg, 1L);
        }
        @Override
        public void onConnectionIdle() { mHandler.sendEmptyMessageDelayed(MSG_CONNECTION_IDLE, 1L); }
        @Override
        public void onConnectionCompleted() { mHandler.sendEmptyMessageDelayed(MSG_CONNECTION_COMPLETED, 1L); }
    };

    /**
     * Handler's no-argument constructor binds to the looper of the thread that constructs this
     * service object, normally the main thread. Message codes without a case here, such as
     * MSG_NEW_MESSAGES or MSG_TYPING, are dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_CONNECTION_IDLE:
                {
                    // mark the connection as idle
                    idled = true;
                }
                break;
            case MSG_CONNECT:
                {
                    // woo hoo, reset retries
                    mHandler.removeMessages(MSG_RETRY);
                    retryScheduled = false;
                }
                break;
            case MSG_RECONNECT_FAILED:
            case MSG_AUTH_FAILED:
                {
                    // Removing before sending keeps at most one retry queued from this path, and
                    // each failure restarts the 30 000 ms (30 s) wait.
                    mHandler.removeMessages(MSG_RETRY);
                    mHandler.sendEmptyMessageDelayed(MSG_RETRY, 30000L);
                    retryScheduled = true;
                }
                break;
            case MSG_USER_ONLINE:
                {

                    if(peer != null) {

                        String[] args = (String[])msg.obj;
                    }
                }
                break;
            case MSG_USER_OFFLINE:
                {
                    if(peer != null) {

                        String[] args = (String[])msg.obj;
                    }
                }
                break;
            case MSG_DISCONNECT:
                {
                    // After an unexpected disconnect a retry is queued 30 s later; once onDestroy
                    // has set stopped, nothing is queued.
                    if(!stopped) {
                        mHandler.sendEmptyMessageDelayed(MSG_RETRY, 30000L);
                        retryScheduled = true;
                        return;
                    }
                }
                break;
                    case MSG_RETRY:
                    {
                        // try again if the connected ain't up and we aren't stopped
                        if(!stopped && !connection.connected()) {
                            connection.start();
                            mHandler.sendEmptyMessageDelayed(MSG_RETRY, 30000L);
                            retryScheduled = true;
                            return;
                        }
                        retryScheduled = false;
                    }
                    break;
            }
        }
    };
    
    // return our connection
    public CysatoRemoteConnection getConnection() { return connection; }

    // return the error code from initialization
    public int getErrorCode() { return errorCode; }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before anything else so the binder can hand out this instance as soon as
        // onBind is called.
        instance = this;
        // set our defaults
        connection = null;
        permission = null;
        peer = null;
        peerPermission = null;
        errorCode = 0;
        retryScheduled = false;
        stopped = false;
        idled = false;

        // Baseline device data sent as user data; any exception while filling it is swallowed, so
        // the object may hold only the keys written before the failure.
        userData = new JSONObject();
        try {
            // getCountry gives the region code of the current locale, for example "US", not the
            // language.
            userData.put("com.cysato.locale", getResources().getConfiguration().locale.getCountry());
            userData.put("com.cysato.model", android.os.Build.MODEL);
            userData.put("com.cysato.version", System.getProperty("os.version"));
            userData.put("com.cysato.version.incremental", String.valueOf(android.os.Build.VERSION.INCREMENTAL));
            // The API level is stored as a JSON number, unlike the incremental build value, which
            // is stored as a string.
            userData.put("com.cysato.api", android.os.Build.VERSION.SDK_INT);
            userData.put("com.cysato.devicename", android.os.Build.DEVICE);
            userData.put("com.cysato.product", android.os.Build.PRODUCT);
        } catch(Exception ex) { }
        mBinder = new CysatoChatServiceBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopped is set before shutdown so a disconnect message that arrives after the queue is
        // cleared still does not schedule a retry.
        stopped = true;
        if(connection != null) connection.shutdown();
        // Clears every pending message, including queued retries and anything posted during
        // shutdown.
        mHandler.removeCallbacksAndMessages(null);
        connection = null;
        mBinder = null;
        // After this, CysatoChatServiceBinder.getService returns null.
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        // The system passes a null intent when it restarts a START_STICKY service. An empty intent
        // has no extras, so the app id then comes from the manifest.
        if (intent == null) intent = new Intent();
        // Configuration happens only when there is no connection or it is not connected; a start
        // command while connected ignores all its extras.
        if((connection == null) || !connection.connected()) {
            // An app id in the intent wins over the manifest's "cysato_app_id" meta-data.
            if (intent.hasExtra("com.cysato.android.KEY_APPID")) {
                appId = intent.getStringExtra("com.cysato.android.KEY_APPID");
            } else {
                // try the meta-data in the manifest
                try {
                    // Any failure here, such as no meta-data bundle or no "cysato_app_id" key, is
                    // caught and logged. appId then keeps its previous value, which is null on the
                    // first start.
                    appId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.get("cysato_app_id").toString().trim();
                } catch (Exception ex) {
                    Log.e("com.cysato.android.CysatoChatService", "Exception retrieving application identifier from manifest metadata", ex);
                }
            }
            if (appId != null) {
                // permission is replaced only when the extra is present; otherwise the earlier
                // value stays.
                if (intent.hasExtra("com.cysato.android.KEY_PERMISSION"))
                    permission = intent.getStringExtra("com.cysato.android.KEY_PERMISSION");
                try {

                    // Extras are merged into the same userData object the Host returns, so values
                    // from earlier starts remain unless overwritten.
                    if (intent.hasExtra("com.cysato.android.KEY_NAME"))
                        userData.put("com.cysato.name", intent.getStringExtra("com.cysato.android.KEY_NAME"));
                    if (intent.hasExtra("com.cysato.android.KEY_CONTEXT"))
                        userData.put("com.cysato.context", intent.getStringExtra("com.cysato.android.KEY_CONTEXT"));
                    if (intent.hasExtra("com.cysato.android.KEY_DEVICEID"))
                        userData.put("com.cysato.deviceid", intent.getStringExtra("com.cysato.android.KEY_DEVICEID"));
                    if (intent.hasExtra("com.cysato.android.KEY_LOCATION"))
                        userData.put("com.cysato.location", intent.getStringExtra("com.cysato.android.KEY_LOCATION"));
                    if (intent.hasExtra("com.cysato.android.KEY_EMAIL"))
                        userData.put("com.cysato.email", intent.getStringExtra("com.cysato.android.KEY_EMAIL"));
                    // The 0.0 default never applies because the read happens only when the extra
                    // exists.
                    if (intent.hasExtra("com.cysato.android.KEY_LATITUDE"))
                        userData.put("com.cysato.latitude", intent.getDoubleExtra("com.cysato.android.KEY_LATITUDE", 0.0));
                    if (intent.hasExtra("com.cysato.android.KEY_LONGITUDE"))
                        userData.put("com.cysato.longitude", intent.getDoubleExtra("com.cysato.android.KEY_LONGITUDE", 0.0));
                    if (intent.hasExtra("com.cysato.android.KEY_PUSH_TOKEN"))
                        userData.put("com.cysato.token", intent.getStringExtra("com.cysato.android.KEY_PUSH_TOKEN"));
                } catch (JSONException jse) { }
                // The old, disconnected connection is shut down before it is replaced, so the
                // service never holds two.
                if (connection != null) connection.shutdown();
                connection = new CysatoRemoteConnection(host);
                connection.start();
            } else {
                // The code is exposed through getErrorCode; no connection is created in this case.
                errorCode = ERROR_MISSING_APPID;
            }
        }
        // START_STICKY asks the system to recreate the service after its process is killed, which
        // leads to the null-intent case handled at the top of this method.
        return START_STICKY;
    }

}
