package com.sollevel.aid;

import android.content.Context;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.net.http.AsyncHttpCallback;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.Log;

/**
 * A utility class to create AdId Record and post to server
 */
public class AidRecordCreator implements AsyncHttpCallback {

    private static final String ADID_RECORD_VERSION = "1.0";
    private static final String ADID = "adid";
    private static final String TAG = "iPass.AidRecordCreator";
    private static final int AID_RECORD_REQUEST_ID = 1;
    /**
     * Passed as both connection and read timeout. Units are whatever the client builder expects.
     */
    private static final int AID_RECORD_POST_TIMEOUT = 20;
    private Context mContext;

    private String mAidFeedUrl;
    private String mAidRecordJson;
    /**
     * Bound to the main looper, so preference writes from the HTTP callback run on the main
     * thread.
     */
    Handler mUiThreadHandler;

    /**
     * Creates an instance of AidRecordCreator
     *
     * @param context - application context
     */
    public AidRecordCreator(Context context, String url) {
        mContext = context;
        mAidFeedUrl = url;
        mUiThreadHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * creates advertising id record from the parameters and posts it to AID service endpoint
     *
     * @param id advertising id
     * @param isLat limit-ad-tracking
     * @param cid client id from server
     * @param dv device-attributes record
     */
    public void submit(String id, boolean isLat, String cid, JsonObject dv) {

        Log.d(TAG, "submit called");
        // With no feed URL, nothing is posted and no pending record is saved.
        if (mAidFeedUrl != null) {
            mAidRecordJson = create(id, isLat, cid, dv);
            // A previously saved record is sent only when no new record could be built.
            if (mAidRecordJson != null) {
                postAdIDRecord(mAidRecordJson);
            } else {
                // send any pending record if available
                String adIdRecord = ApplicationPrefs.getInstance(mContext).getPendingAdIdRecord();
                if (adIdRecord != null) {
                    postAdIDRecord(adIdRecord);
                } else {
                    Log.v(TAG, "record not available to submit");
                }
            }
        } else {
            Log.e(TAG, "feed url not available");
        }
    }

    /**
     * creates advertising id record from the parameters
     *
     * @param id advertising id
     * @param isLat limit-ad-tracking
     * @param cid client id from server
     * @param dv device-attributes record
     */
    protected String create(String id, boolean isLat, String cid, JsonObject dv) {
        AidRecord aidRecord = new AidRecord();

        aidRecord.dv = dv;
        aidRecord.t = System.currentTimeMillis() ;
        aidRecord.id = id;
        aidRecord.lat = isLat;
        aidRecord.ty = ADID;
        aidRecord.ver = ADID_RECORD_VERSION;
        aidRecord.cid = cid;

        return aidRecord.toString();
    }

    /**
     * posts advertising id record to ads endpoint
     *
     * @param adIdRecord advertising id record
     */
    private void postAdIDRecord(String adIdRecord) {
        Log.i(TAG, "postAdIDRecord called");
        // Both the fresh and the pending record go to the same feed URL. The result arrives in
        // onResponse with AID_RECORD_REQUEST_ID.
        HttpFactory.getIpassHttpClientBuilder()
                .setConnectionTimeout(AID_RECORD_POST_TIMEOUT)
                .setReadTimeout(AID_RECORD_POST_TIMEOUT)
                .setFollowRedirects(true)
                .createUnsafeIpassHttpClient()
                .postAsync(AID_RECORD_REQUEST_ID, mAidFeedUrl, adIdRecord,
                        "application/json; charset=utf-8", "iPassConnect", null, this);
    }

    /**
     * response from ads server
     *
     * @param httpResponse response from the ad server
     */
    @Override
    public void onResponse(HttpResponse httpResponse) {

        if ( httpResponse.isSuccess() ) {
            Log.i(TAG, "Successfully posted ad ID record", httpResponse.getResponseBody());
            clearRecord();
        } else {
            Log.e(TAG, "failed to send ad ID record");
            // Saves mAidRecordJson, the record most recently built by submit, not necessarily the
            // string that was posted.
            saveRecord();
        }
    }

    /**
     * called to save advertising id record if failed to post
     */
    private void saveRecord() {

        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ApplicationPrefs.getInstance(mContext).savePendingAidRecord(mAidRecordJson);
            }
        });
    }

    /**
     *  called to clear advertising id record if post successful
     */
    private void clearRecord() {

        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ApplicationPrefs.getInstance(mContext).clearAidRecord();
                // The field is cleared on the main thread together with the stored record, so a
                // later save cannot run before this.
                mAidRecordJson = null;
            }
        });

    }
}
