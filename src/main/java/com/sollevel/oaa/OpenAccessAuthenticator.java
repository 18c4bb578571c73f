/*
 * Authenticates a WiFi session against a remote service, tracks when the session started, builds
 * the matching session-stop record and replays records that could not be delivered.
 * performAuthRequest builds JSON params from the network and credentials and posts them through
 * the HTTP helper, whose results return through onResponse. An accepted auth clears its stored
 * record and starts session tracking; a timeout or unknown result also starts tracking but stores
 * the params, without password, in preferences; a reject clears both the auth and stop records.
 * collectSessionStopRecord acts only when tracking has stored a start time, and hands the stop
 * params to OAASessionStopRecorder. uploadFailedSessionRecords replays stored records on a
 * background thread, regenerating the password and sending a stop only after its auth is accepted
 * or absent.
 */
package com.sollevel.oaa;

import android.content.Context;

import com.google.gson.Gson;
import com.cytaren.aca.AcaDynamicPasswordJni;
import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.data.Config;
import com.sollevel.data.UserPref;
import com.sollevel.demeter.DemeterManager;
import com.sollevel.demeter.ISessionUsage;
import com.sollevel.net.http.HttpHeaders;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.oaa.data.AuthRequestParams;
import com.sollevel.oaa.data.OAAResponse;
import com.sollevel.oaa.data.SessionData;
import com.sollevel.oaa.data.SessionStopRequestParams;
import com.sollevel.oaa.http.IpassHttpClientHelper;
import com.sollevel.oaa.util.OAAJsonParser;
import com.sollevel.oaa.util.OAAPref;
import com.sollevel.oaa.util.OAAUtil;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassThread;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public class OpenAccessAuthenticator implements IHttpCallback {

    private static final String TAG = "SMC.OAA.OpenAccessAuthenticator";

    private IpassHttpClientHelper mHttpClientHelper;
    private Context mContext;

    private static OpenAccessAuthenticator mInstance = null;
    /**
     * Distinguishes auth callbacks in onResponse from the stop recorder's id 101.
     */
    private static final int AUTH_REQUEST_ID = 100;
    /**
     * Sent as the authkey header by this class and by OAASessionStopRecorder.
     */
    static final String OAA_KEY_VAL = "YOUR_OAA_AUTH_KEY";
    /**
     * Sessions whose id prefix equals this value get an OTP password when replayed.
     */
    private static final String SESSION_ID_PREFIX_DTAG = "1M";

    private static final int AUTH_TIMEOUT_IN_SEC = 20;

    private final ISessionUsage mSessionUsage;
    private final OAASessionStopRecorder mOaaSessionStopRecord;

    // marks requests made while re-uploading failed records
    private int FAILED_ENTRY = -1;

    /**
     * Leaves the context, helper and session usage null, so on such an instance only methods that
     * touch none of them, such as getAuthJsonString and getSessionStopRequestParams, can run.
     */
    OpenAccessAuthenticator() {
        mSessionUsage = null;
        mOaaSessionStopRecord = null;
    }

    // private constructor to avoid client applications to use constructor
    private OpenAccessAuthenticator(Context context) {
        mContext = context;
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader("authkey", OAA_KEY_VAL);
        // Passing this makes onResponse the receiver of every result from the helper.
        mHttpClientHelper = new IpassHttpClientHelper(Constants.USER_AGENT, headers, this);
        mSessionUsage = DemeterManager.getInstance(mContext).getSessionUsageInstance();
        // Shares the stop recorder singleton, so a rejected auth can also clear the session's
        // stored stop record.
        mOaaSessionStopRecord = OAASessionStopRecorder.getInstance(context);
    }

    // synchronized getInstance() method to work in multithreaded environment
    public static synchronized OpenAccessAuthenticator getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OpenAccessAuthenticator(context);
        }
        return mInstance;
    }

    /**
     * First send of an auth request, with attempt 0 and 1 retry; the session id and params go
     * along so they come back in onResponse.
     */
    public void performAuthRequest(WiFiNetwork wifiNet, String sessionId) {
        String requestParams = generateAuthRequestPostParams(wifiNet, sessionId);
        String url = Config.getInstance(mContext).getOaaAuthRequestURL();
        mHttpClientHelper.sendHttpRequestSync(sessionId, url, requestParams, AUTH_REQUEST_ID, 0, 1, AUTH_TIMEOUT_IN_SEC);
    }

    /**
     * Used only when re-uploading failed records, not for the first post.
     */
    private HttpResponse performAuthRequest(String requestParams, String sessionId, int attemptNumber, int retries) {
        String url = Config.getInstance(mContext).getOaaAuthRequestURL();
        return mHttpClientHelper.sendHttpRequestSync(sessionId, url, requestParams, AUTH_REQUEST_ID, attemptNumber, retries, AUTH_TIMEOUT_IN_SEC);
    }

    private String generateAuthRequestPostParams(WiFiNetwork wifiNet, String sessionId) {
        // The SSID is sent hex-encoded, and the BSSID loses its colons, so aa:bb:cc:dd:ee:ff
        // becomes aabbccddeeff.
        String ssid = StringUtil.stringToUTF8Hex(wifiNet.getSSID());
        String bssid = wifiNet.getBSSID().replace(":", "");
        // Read before setAuthMethod below overwrites the record's method, so the request reports
        // the network's own method.
        String authType = wifiNet.getCurrentAuthRecord().getAuthMethod().toString();

        long timeStamp = System.currentTimeMillis();
        // "HH" is the 24-hour field, so 13:05 UTC prints as 13:05.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // UTC keeps the timestamp independent of the device's time zone.
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currTime = dataFormat.format(timeStamp);
        ConnectionManagerSM cmsm = ConnectionManagerSM.getInstance(mContext);
        Credentials creds = cmsm.getCredentials(wifiNet);
        String key = cmsm.getISEELPublicKey();
        String keyVer = cmsm.getISEELKeyVersion();
        String algorithm = cmsm.getISEELAlgorithm();
        HashMap<String, String> authCredsMap = new HashMap<>();
        // The current auth record is changed in place to require a NAI and use the configured
        // format before getAuthCreds fills authCredsMap, from which NAI and PASSWORD are read
        // below.
        AuthNetworkRecord authRecord = wifiNet.getCurrentAuthRecord();
        authRecord.setRequiresNAI(true);
        authRecord.setNetworkUSIDEnabled(true);
        authRecord.setAuthMethod(Config.getInstance(mContext).getAuthFormat(""));
        cmsm.getAuthCreds(authRecord, sessionId, creds, authCredsMap, key, keyVer, algorithm);

        String password;
        // With dynamic password auth the password comes from the credentials map; otherwise the
        // user's stored password is sent.
        if (UserPref.getInstance(mContext).canDoDynamicPasswordAuth()) {
            password = authCredsMap.get("PASSWORD");
        } else {
            password = UserPref.getInstance(mContext).getPassword();
        }

        String requestParams = getAuthJsonString(sessionId, ssid, bssid, authType, currTime, authCredsMap.get("NAI"), password);

        return requestParams;
    }

    /**
     * Uses no instance state, so it also works on an instance built with the no-arg constructor.
     */
    String getAuthJsonString(String sessionId, String ssid, String bssid, String authType, String currTime, String nai, String password) {
        AuthRequestParams authRequestParams = new AuthRequestParams(sessionId, ssid, bssid, authType, currTime, nai, password);
        com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Generated auth parameter"});
        com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Auth Request Params", authRequestParams.getLogString()});

        return new Gson().toJson(authRequestParams);
    }

    /**
     * Rebuilds a password for a replayed auth, since stored auth records have their password
     * cleared; the stored dialer id and counter are used instead of the current ones.
     */
    private String getPasswordFromSession(SessionData sessionData) {
        String password;
        String pin = UserPref.getInstance(mContext).getAcaSecret();
        String authToken = UserPref.getInstance(mContext).getAcaUserAuthToken();
        AcaDynamicPasswordJni.PLATFORM_IDENTIFIER platformIdentifier = AcaDynamicPasswordJni.PLATFORM_IDENTIFIER.eANDROID;
        String dialerId = sessionData.getDialerId();
        String sessionPrefix = OAAUtil.getPrefixFromSessionId(sessionData.getSessionId());
        String dialerCounter = sessionData.getDialerCounter();

        if (UserPref.getInstance(mContext).canDoDynamicPasswordAuth()) {
            // A null or empty prefix, or any other prefix, falls through to the dynamic password.
            if (!StringUtil.isNullOrEmpty(sessionPrefix) && sessionPrefix.equals(SESSION_ID_PREFIX_DTAG)) {
                password = new AcaDynamicPasswordJni().getOTPPassword(authToken, pin, platformIdentifier.getValue(), dialerCounter, dialerId);
            } else {
                password = new AcaDynamicPasswordJni().getDynamicPassword(authToken, pin, platformIdentifier.getValue(), dialerCounter, dialerId);
            }
        } else {
            password = UserPref.getInstance(mContext).getPassword();
        }

        return password;
    }

    /**
     * Handles http call back
     * @param result        - response status string
     * @param responseBody  - full response body as string
     * @param sessionId     - session id of the request
     * @param requestParams - post request params
     * @param requestId     - id of the request type
     * @param currentAttempt - current attempt count
     * @param retries       - retries for this request
     */
    @Override
    public void onResponse(String result, String responseBody, String sessionId, String requestParams, int requestId, int currentAttempt, int retries) {
        if (requestId == AUTH_REQUEST_ID) {
            int i = -1;
            // Any other result string leaves i at -1 and nothing is done; note the codes differ
            // from the stop recorder's, with accept as 1 here.
            switch (result) {
                case "accept":
                    i = 1;
                    break;
                case "reject":
                    i = 0;
                    break;
                case "oaaUnknown":
                    i = 3;
                    break;
                case "oaaTimeout":
                    i = 2;
                    break;
            }
            switch (i) {
                case 0:
                    // Removing the stop record too means the re-upload loop will not replay a stop
                    // for a rejected session.
                    removeAuthRequestFromPref(sessionId);
                    mOaaSessionStopRecord.removeStopRecordFromPref(sessionId);
                    break;
                case 1:
                    removeAuthRequestFromPref(sessionId);
                    // Re-uploads pass FAILED_ENTRY as retries, so a replayed auth does not reset
                    // the WiFi counters or add a start time.
                    if (retries != FAILED_ENTRY) {
                        startSessionTracking(sessionId);
                    }
                    break;
                case 2:
                // Timeout and unknown share handling: tracking still starts so a stop can later be
                // collected, and the params are stored for re-upload.
                case 3:
                    com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{responseBody});
                    if (retries != FAILED_ENTRY) {
                        startSessionTracking(sessionId);
                    }
                    addAuthRequestOnPref(sessionId, requestParams);
                    break;
            }
        }
    }

    private void addAuthRequestOnPref(String sessionId, String requestParams) {
        // The password is cleared before storing; getPasswordFromSession rebuilds it when the
        // record is replayed.
        AuthRequestParams rp = new Gson().fromJson(requestParams, AuthRequestParams.class);
        rp.setPassword(null);

        ConnectionManagerSM cmSM = ConnectionManagerSM.getInstance(mContext);
        // The dialer id and counter stored here come back through SessionData and feed
        // getPasswordFromSession.
        String updatedRecord = OAAJsonParser.getInstance().addAuthRequestParams(OAAPref.getRecord(mContext),
                sessionId, rp, cmSM.getDialerId(), cmSM.getDialerCounter());
        if (updatedRecord != null) {
            if (OAAPref.setRecord(mContext, updatedRecord)) {
                OAAUtil.checkRecordSizeExceeded(mContext, updatedRecord);
                com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Added auth record in preference : " + sessionId});
            }
        }
    }

    private void removeAuthRequestFromPref(String sessionId) {
        String updatedRecord = OAAJsonParser.getInstance().removeAuthRequestParams(OAAPref.getRecord(mContext), sessionId);
        if (updatedRecord != null) {
            if (OAAPref.setRecord(mContext, updatedRecord)) {
                com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Removed auth record in preference : " + sessionId});
            }
        }
    }

    /**
     * The lock is held only while the thread is created and started, not during the upload, and
     * each call starts its own thread.
     */
    public synchronized void uploadFailedSessionRecords() {
        (new iPassThread(new Runnable() {

            /**
             * Uploads the pending session records to the OAA service; stops when WiFi is not available.
             */
            @Override
            public void run() {
                try {
                    // Pending ids are read once, but each session's data is read again from
                    // preferences, which callbacks may have changed.
                    Iterator<String> iter = OAAJsonParser.getInstance().getPendingSessionIds(OAAPref.getRecord(mContext));
                    if (iter != null) {
                        ConnectionManagerSM cmSM = ConnectionManagerSM.getInstance(mContext);
                        while (iter.hasNext()) {
                            String sessionId = iter.next();
                            String responseBody = null;

                            // session data will contain both auth and stop details
                            SessionData sessionData =
                                    OAAJsonParser.getInstance().getSessionData(OAAPref.getRecord(mContext), sessionId);

                            // Checked for every id; a lost connection ends the whole upload and
                            // the remaining records stay stored.
                            if (!(cmSM.isInitialized() && cmSM.isWifiConnected())) {
                                com.sollevel.jsonlog.connection.Log.e(TAG,
                                        new Object[]{"WiFi is not available canceling the upload"});
                                return;
                            }

                            if (sessionData != null) {
                                AuthRequestParams authRequestParams = sessionData.getAuthRequestParams();
                                if (authRequestParams != null) {
                                    String authJsonString;

                                    // Stored auth params carry no password, so one is generated
                                    // from the session's saved dialer data.
                                    String dynamicPassword = getPasswordFromSession(sessionData);
                                    authRequestParams.setPassword(dynamicPassword);

                                    com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Call failed auth request", sessionId});
                                    com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Auth Request Params", authRequestParams.getLogString()});

                                    authJsonString = new Gson().toJson(authRequestParams);
                                    // FAILED_ENTRY as both counts keeps onResponse from starting
                                    // tracking, and the returned response is parsed here.
                                    HttpResponse authResponse =
                                            performAuthRequest(authJsonString, sessionId, FAILED_ENTRY, FAILED_ENTRY);
                                    // A null response or any code other than 200 counts as
                                    // oaaFailure, which blocks the stop request below.
                                    if ((authResponse != null) && (authResponse.getResponseCode() == HttpURLConnection.HTTP_OK)) {
                                        OAAResponse authUploadResponse =
                                                new Gson().fromJson(authResponse.getResponseBody(), OAAResponse.class);
                                        responseBody = authUploadResponse.getStatus();
                                    } else {
                                        responseBody = "oaaFailure";
                                    }
                                }
                                // Initiate session stop to server only if auth is successful
                                if ((responseBody == null) || responseBody.contentEquals("accept")) {
                                    SessionStopRequestParams sp = sessionData.getSessionStopRequestParams();
                                    if (sp != null) {
                                        com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Call failed session stop request", sessionId});
                                        com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Session stop parameters", sp.getLogString()});
                                        // FAILED_ENTRY counts make the recorder's retry test -1 <
                                        // -1, which fails, so an unknown result is not resent.
                                        performSessionStopRequest(sessionId, sp, FAILED_ENTRY, FAILED_ENTRY);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // any internal errors the session upload is abandoned
                    com.sollevel.jsonlog.connection.Log.e(TAG,
                            new Object[]{"Failed to upload session : " + ex.getMessage()});
                }
            }
        })).start();
    }

    /**
     * First-post path: the recorder stores the stop record before deciding whether to send it.
     */
    private void performSessionStopRequest(String sessionId, SessionStopRequestParams sp, boolean isFailedRecordUploadFlow) {
        mOaaSessionStopRecord.performSessionStopRequest(new Gson().toJson(sp), sessionId, isFailedRecordUploadFlow);
    }

    private void performSessionStopRequest(String sessionId, SessionStopRequestParams sp, int attemptNumber, int retries) {
        mOaaSessionStopRecord.performSessionStopRequest(new Gson().toJson(sp), sessionId, attemptNumber, retries);
    }

    /**
     * Start the session statistic
     */
    private void startSessionTracking(String sessionId) {
        // Resetting the counter here makes the rx and tx read at stop time cover the traffic since
        // this auth result.
        mSessionUsage.resetWiFiCounter();
        mSessionUsage.updateWifiTrafficCounter();

        // The start time is saved per session id; collectSessionStopRecord relies on it to decide
        // whether a stop is due.
        String sessionStartData = OAAJsonParser.getInstance().addStartTime(
                OAAPref.getSessionStartData(mContext), sessionId, System.currentTimeMillis());
        OAAPref.setSessionStartData(mContext, sessionStartData);
    }

    /**
     * Check if session has started and then make a SessionStop call
     */
    public void collectSessionStopRecord(WiFiNetwork wifiNetwork, String sessionId, boolean isFailedRecordUploadFlow) {

        // -1L means no start time is stored, so nothing is built, stored or sent for the session.
        if (OAAJsonParser.getInstance().getStartTime(OAAPref.getSessionStartData(mContext), sessionId) != -1L) {
            performSessionStopRequest(sessionId, generateSessionStopParams(wifiNetwork, sessionId), isFailedRecordUploadFlow);
        }
    }

    private SessionStopRequestParams generateSessionStopParams(WiFiNetwork wifiNet, String sessionId) {
        String ssid = StringUtil.stringToUTF8Hex(wifiNet.getSSID());
        String bssid = wifiNet.getBSSID().replace(":", "");

        String authType = wifiNet.getCurrentAuthRecord().getAuthMethod().toString();

        long timeStamp = System.currentTimeMillis();

        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currTime = dataFormat.format(timeStamp);

        // Read before the entry is removed below, so a session's start time is used by one stop
        // build only.
        long startTime = OAAJsonParser.getInstance().getStartTime(OAAPref.getSessionStartData(mContext), sessionId);
        // Remove written session start data on Pref
        String sessionStartData = OAAJsonParser.getInstance().removeStartTime(
                OAAPref.getSessionStartData(mContext), sessionId);
        OAAPref.setSessionStartData(mContext, sessionStartData);

        // Integer seconds: a start of 1,000,000 ms and a stamp of 1,125,500 ms give 125; a start
        // of zero or less gives 0.
        long duration = (startTime > 0) ? (timeStamp - startTime) / 1000 : 0;

        ConnectionManagerSM cmsm = ConnectionManagerSM.getInstance(mContext);
        Credentials creds = cmsm.getCredentials(wifiNet);
        String key = cmsm.getISEELPublicKey();
        String keyVer = cmsm.getISEELKeyVersion();
        String algorithm = cmsm.getISEELAlgorithm();
        // Raw map, so the NAI value is cast to String when passed on.
        HashMap authCredsMap = new HashMap();
        AuthNetworkRecord authRecord = wifiNet.getCurrentAuthRecord();
        authRecord.setRequiresNAI(true);
        authRecord.setNetworkUSIDEnabled(true);
        authRecord.setAuthMethod(Config.getInstance(mContext).getAuthFormat(""));
        cmsm.getAuthCreds(authRecord, sessionId, creds, authCredsMap, key, keyVer, algorithm);

        // rx and tx are the WiFi totals counted since startSessionTracking reset them.
        return getSessionStopRequestParams(
                sessionId, ssid, bssid, authType, currTime, duration, (String) authCredsMap.get("NAI"),
                mSessionUsage.getWifiSessionRx(), mSessionUsage.getWifiSessionTx());
    }

    /**
     * Uses no instance state, so it also works on an instance built with the no-arg constructor.
     */
    SessionStopRequestParams getSessionStopRequestParams(String sessionId, String ssid, String bssid, String authType,
                                                         String currTime, long duration, String nai, long rx, long tx) {
        SessionStopRequestParams sessionStopRequestParams = new SessionStopRequestParams(
                sessionId, ssid, bssid, rx, tx, duration, authType, currTime, nai);

        com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Generated session stop parameters"});
        com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Session stop parameters", sessionStopRequestParams.getLogString()});

        return sessionStopRequestParams;
    }
}
