/*
 * Fetches a dialer id over HTTP and hands a valid one to a manager supplied by the caller. The
 * constructor sets up a single client with a key header and a content type. getDialerId stores the
 * manager and sends the request. The client later calls httpInterfaceCallback, which checks the
 * status code, the manager's state and the id's characters before passing the id on.
 */
package com.sollevel.data;

import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

public class DialerIdRetriever
        implements HttpCallBack {

    private static final String TAG = "DialerIdRetriever";

    public interface IDialerIdMgr {
        public void setState(ApplicationPrefs.EnumClientIdState state);
        public ApplicationPrefs.EnumClientIdState getState();
        public String getDialerId();
        public void handleReceivedDialerId(String value);
    }

    IDialerIdMgr mMgr;


    OMHttpClient mHttpClient = null;
    private final String KeyName = "X-OM-ACA-Key";
    private final String KeyValue;

    public DialerIdRetriever(String url, String contentType, String key ) {
        KeyValue = key;
        mHttpClient = new OMHttpClient(this, url, true);
        mHttpClient.setHeader(KeyName, KeyValue);
        mHttpClient.setContentType(contentType);
    }

    public void getDialerId(String anonymousUser, int reqCode, IDialerIdMgr _mgr) {
        // The manager is kept for the callback, so this must run before any response arrives; a
        // later call replaces it.
        mMgr = _mgr;
        mHttpClient.sendHttpRequest(anonymousUser, reqCode, null);
    }

    public void httpInterfaceCallback(UserRequest req) {
        synchronized (this) {
            int responseCode = mHttpClient.getStatusCode();
            Log.i(TAG, "received response code: " + responseCode);

            if (responseCode != 200) {
                mMgr.setState(ApplicationPrefs.EnumClientIdState.INIT);
            } else {
                // A 200 body is used only while the manager is still RETRIEVING_CLIENT_ID, so a
                // response that arrives after the state has moved on is dropped.
                if (mMgr.getState() == ApplicationPrefs.EnumClientIdState.RETRIEVING_CLIENT_ID) {
                    String value = mHttpClient.getResponseData();
                    if (isValidDialerId(value)) {
                        mMgr.handleReceivedDialerId(value);
                    } else {
                        Log.e(TAG, "invalid dialerid: ", value);
                    }
                }
            }
        }
    }

    /**
     * Accepts only non-empty strings of ASCII letters, digits, '_' and '^'. For example, "ab_12"
     * passes, while "ab-12" stops at '-' and fails.
     */
    static boolean isValidDialerId(String value) {
        boolean status = true;
        String validCharacters = "_^abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        if (StringUtil.isNullOrEmpty(value)) {
            status = false;
        } else {
            for(int i=0; i<value.length(); i++) {
                if (validCharacters.indexOf(value.charAt(i)) < 0) {
                    status = false;
                    break;
                }
            }
        }
        return status;
    }
}
