/*
 * Delivers session-stop records to a remote service and keeps each one in shared preferences until
 * the service answers accept or reject. A stop record is saved before any send is attempted, so it
 * survives a skipped or failed send and can be replayed later by OpenAccessAuthenticator's
 * re-upload loop. Sending is held back while the same session still has a stored auth record.
 * Results come back through onResponse from the HTTP helper built in the constructor with this
 * object as its callback, and an unknown result can lead to a resend through the counted overload.
 */
package com.sollevel.oaa;

import android.content.Context;

import com.google.gson.Gson;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.data.Config;
import com.sollevel.net.http.HttpHeaders;
import com.sollevel.oaa.data.SessionStopRequestParams;
import com.sollevel.oaa.http.IpassHttpClientHelper;
import com.sollevel.oaa.util.OAAJsonParser;
import com.sollevel.oaa.util.OAAPref;
import com.sollevel.oaa.util.OAAUtil;
import com.sollevel.util.Constants;

public class OAASessionStopRecorder implements IHttpCallback {
    /**
     * Uses the same log tag as OpenAccessAuthenticator, so entries from both classes appear under
     * one tag.
     */
    private static final String TAG = "SMC.OAA.OpenAccessAuthenticator";

    private IpassHttpClientHelper mHttpClientHelper;
    private Context mContext;

    private static OAASessionStopRecorder mInstance = null;
    /**
     * Lets onResponse ignore callbacks for other request types; the authenticator uses 100.
     */
    private static final int SESSION_STOP_REQUEST_ID = 101;
    private static final int SESSION_STOP_TIMEOUT_IN_SEC = 20;
    private static final String OAA_AUTH_KEY = "authkey";

    // private constructor to avoid client applications to use constructor
    private OAASessionStopRecorder(Context context) {
        mContext = context;
        // Every request from this helper carries the authkey header, and passing this makes
        // onResponse the receiver of all results.
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader(OAA_AUTH_KEY, OpenAccessAuthenticator.OAA_KEY_VAL);
        mHttpClientHelper = new IpassHttpClientHelper(Constants.USER_AGENT, headers, this);
    }

    /**
     * Not synchronized, unlike the authenticator's getInstance; the first caller's context is kept
     * and contexts passed later are ignored.
     */
    public static OAASessionStopRecorder getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OAASessionStopRecorder(context);
        }
        return mInstance;
    }

    /**
     * Stores the record first in every case, so even when the send is skipped, because this is the
     * re-upload flow or the session's auth record is still stored, the record remains for a later
     * replay.
     */
    void performSessionStopRequest(String requestParams, String sessionId, boolean isFailedRecordUploadFlow) {
        addStopRecordOnPref(sessionId, requestParams);

        if (!isFailedRecordUploadFlow && !OAAJsonParser.getInstance().hasSessionAuthRecord(OAAPref.getRecord(mContext), sessionId)) {
            String url = Config.getInstance(mContext).getOaaSessionStopURL();
            // Starts the count at attempt 0 with 0 retries.
            mHttpClientHelper.sendHttpRequestSync(sessionId, url, requestParams, SESSION_STOP_REQUEST_ID, 0, 0, SESSION_STOP_TIMEOUT_IN_SEC);
        }
    }

    /**
     * Resend path for retries and re-uploads: it does not store the record again, since it is
     * already in preferences, and keeps the same auth-record gate.
     */
    void performSessionStopRequest(String requestParams, String sessionId, int attemptNumber, int retries) {
        if (!OAAJsonParser.getInstance().hasSessionAuthRecord(OAAPref.getRecord(mContext), sessionId)) {
            String url = Config.getInstance(mContext).getOaaSessionStopURL();
            mHttpClientHelper.sendHttpRequestSync(sessionId, url, requestParams, SESSION_STOP_REQUEST_ID, attemptNumber, retries, SESSION_STOP_TIMEOUT_IN_SEC);
        }
    }

    /**
     * Drops the stored stop record on accept or reject and retries the request on an unknown result.
     */
    @Override
    public void onResponse(String result, String responseBody, String sessionId, String requestParams, int requestId, int attemptNumber, int retries) {
        if (requestId == SESSION_STOP_REQUEST_ID) {
            int i = -1;
            // Any result string other than these four leaves i at -1, so nothing is done and the
            // stored record stays.
            switch (result) {
                case "accept":
                    i = 0;
                    break;
                case "reject":
                    i = 1;
                    break;
                case "oaaUnknown":
                    i = 2;
                    break;
                case "oaaTimeout":
                    i = 3;
                    break;
            }
            switch (i) {
                case 0:
                    // Accept and reject both end delivery, so the stored record is dropped either
                    // way.
                    removeStopRecordFromPref(sessionId);
                    break;
                case 1:
                    removeStopRecordFromPref(sessionId);
                    break;
                case 2:
                    com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{responseBody});
                    // The post-increment compares the old count: if the helper echoes attempt 0
                    // and retries 1, the test is 0 < 1 and the resend carries attempt 1; with the
                    // first overload's 0 and 0, or the re-upload's -1 and -1, no resend happens.
                    if (attemptNumber++ < retries) {
                        performSessionStopRequest(requestParams, sessionId, attemptNumber, retries);
                    }
                    break;
                // A timeout does nothing here, so the stored record stays for a later re-upload.
                case 3:
            }
        }
    }

    /**
     * Converts the JSON params back to SessionStopRequestParams and stores them with the current
     * dialer id and counter under the session id.
     */
    private void addStopRecordOnPref(String sessionId, String requestParams) {
        ConnectionManagerSM cmSM = ConnectionManagerSM.getInstance(mContext);
        String updatedRecord = OAAJsonParser.getInstance().addSessionStopRequestParams(OAAPref.getRecord(mContext),
                sessionId, new Gson().fromJson(requestParams, SessionStopRequestParams.class),
                cmSM.getDialerId(), cmSM.getDialerCounter());

        // A null from the parser means nothing is written, and the size check runs only after a
        // successful write.
        if (updatedRecord != null) {
            if (OAAPref.setRecord(mContext, updatedRecord)) {
                OAAUtil.checkRecordSizeExceeded(mContext, updatedRecord);
                com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Added stop record in preference : " + sessionId});
            }
        }
    }

    /**
     * Package-private so the authenticator can drop the stop record when the session's auth is
     * rejected.
     */
    void removeStopRecordFromPref(String sessionId) {
        String updatedRecord =  OAAJsonParser.getInstance().removeSessionStopRequestParams(OAAPref.getRecord(mContext), sessionId);

        if (updatedRecord != null) {
            if(OAAPref.setRecord(mContext, updatedRecord)) {
                com.sollevel.jsonlog.connection.Log.i(TAG, new Object[]{"Removed stop record in preference : " + sessionId});
            }
        }
    }
}
