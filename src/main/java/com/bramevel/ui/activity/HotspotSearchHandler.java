/*
 * Runs an asynchronous HTTP GET through OkHttp and reports the outcome to a caller's Handler as
 * Messages whose what values are MessageType ordinals. The protected hooks (URL, dialog text,
 * parsing, message type and object) return -1, null or empty here and are meant to be overridden.
 * search() may show a modal progress dialog, then either sends the request or, when mUseCache is
 * set, passes the current message object straight to the caller. onLocalCallback dismisses the
 * dialog and shows error dialogs, and activityResumed/activityClosed decide whether a network
 * error is shown at once or on the next resume. searchWithoutProgressDialog uses mHttpClient
 * directly, so createHttpClient has to run first.
 */
package com.bramevel.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.bramevel.ui.R;
import com.bramevel.util.ConnectionUtil;
import com.bramevel.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class HotspotSearchHandler {

    protected static final String TAG = "HotspotSearchHandler";

    protected Context mContext = null;
    protected HotspotJsonParser mHotspotJsonParser = null;
    /**
     * Set by activityResumed and cleared by activityClosed; a failed request reads it to choose
     * between showing the error dialog now and deferring it.
     */
    protected boolean mIsActivityActive = false;
    /**
     * Set when a request fails while the activity is inactive and no message object exists;
     * activityResumed shows the deferred dialog and clears it.
     */
    protected boolean mShowNetworkErrorDialogOnResume = false;
    protected String mLat = null;
    protected String mLong = null;
    protected Handler mOnCallback = null;
    protected boolean mShowProgressDialog = true;
    /**
     * When true, search() makes no request and sends the message built from getMessageType and
     * getMessageObject.
     */
    protected boolean mUseCache = false;
    protected OkHttpClient mHttpClient = null;

    protected ProgressDialog mSearchingProgressDialog = null;

    private static final int SOCKET_TIMEOUT = 20000;
    /**
     * Holds the code for the error dialog, -1 after a request failure; showNetworkErrorDialog
     * picks the no-network text only for NO_NETWORK_CONNECTIVITY (1000), so -1 gets the
     * server-error text.
     */
    protected int mNetErrorCode;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper; OkHttp runs its
     * callbacks on its own threads, so they post here and the dialog work happens on that looper.
     */
    protected Handler onLocalCallback = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HotspotUtils.MessageType.HTTP_CALLBACK.ordinal()) {
                if (mSearchingProgressDialog != null && mSearchingProgressDialog.isShowing()) {
                    Log.d(TAG, "Dismissing the Search Progress Bar");
                    mSearchingProgressDialog.dismiss();
                }
            } else if (msg.what == HotspotUtils.MessageType.NETWORK_ERROR_TYPE.ordinal()) {
                // The network error dialog appears only while the device reports a connection;
                // otherwise the message is dropped.
                if (ConnectionUtil.isConnected(mContext)) {
                    mNetErrorCode = msg.arg1;
                    HotspotUtils.showNetworkErrorDialog(mContext, mOnCallback, mNetErrorCode);
                }
            } else if (msg.what == HotspotUtils.MessageType.NO_RECORD_ERROR_TYPE.ordinal()) {
                String errorMessage = mContext.getResources().getString(R.string.ls_no_record);
                HotspotUtils.displayNoRecordDialog(mContext, mOnCallback, "", errorMessage);
            }
        }
    };

    public HotspotSearchHandler(Context context, Handler callback) {
        mContext = context;
        mHotspotJsonParser = new HotspotJsonParser(mContext.getApplicationContext());
        mOnCallback = callback;
    }

    public void createHttpClient() {
        mHttpClient = new OkHttpClient();
    }

    public void activityResumed() {
        mIsActivityActive = true;
        // The deferred dialog reuses the error code stored when the request failed.
        if (mShowNetworkErrorDialogOnResume == true && ConnectionUtil.isConnected(mContext)) {
            HotspotUtils.showNetworkErrorDialog(mContext, mOnCallback, mNetErrorCode);
            mShowNetworkErrorDialogOnResume = false;
        }
    }

    public void activityClosed() {
        mIsActivityActive = false;
        if (mSearchingProgressDialog != null && mSearchingProgressDialog.isShowing()) {
            Log.d(TAG, "Dismissing the Search Progress Bar");
            mSearchingProgressDialog.dismiss();
        }
    }

    public void search() {
        // The dialog is shown before the request or cached message goes out, so the HTTP_CALLBACK
        // handling in onLocalCallback can dismiss it.
        if (mShowProgressDialog == true) {
            showSearchingProgressDialog(getShowMessageString());
        }

        if (mUseCache == false) {
            searchWithoutProgressDialog();
        } else {
            Message msg = Message.obtain();
            msg.what = getMessageType();
            msg.obj = getMessageObject();
            Log.d(TAG, "send httpInterfaceCallback message to activity, messageType is: " + msg.what);
            mOnCallback.sendMessage(msg);
        }
    }

    public void setSearchingProgressDialog(boolean flag) {
        mShowProgressDialog = flag;
    }

    public void searchWithoutProgressDialog() {
        String encodeUrl = HotspotSearchApi.encodeUrl(getUrlString());
        Request request = new Request.Builder().url(encodeUrl).build();
        // One Message is obtained per request and filled in by whichever callback fires, so a
        // single reply goes to the caller.
        mHttpClient.newCall(request).enqueue(new Callback() {
            Message msg = Message.obtain();
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "AsyncHttpHandler onError");
                // The progress dialog is dismissed before the failure is routed anywhere else.
                onLocalCallback.sendEmptyMessage(HotspotUtils.MessageType.HTTP_CALLBACK.ordinal());
                Log.e(TAG, "socket exception: " + e.getMessage());

                // With a message object, the caller gets HTTP_FAILED with arg1 -1; without one,
                // the error goes to a dialog now or to the next resume.
                if (getMessageObject() != null) {
                    msg.what = HotspotUtils.MessageType.HTTP_FAILED.ordinal();
                    msg.arg1 = -1;
                    Log.d(TAG, "send httpInterfaceCallback message to activity, messageType is: " + msg.what);
                    mOnCallback.sendMessage(msg);
                } else if (mIsActivityActive == true) {
                    msg.what = HotspotUtils.MessageType.NETWORK_ERROR_TYPE.ordinal();
                    msg.arg1 = -1;
                    onLocalCallback.sendMessage(msg);
                    mShowNetworkErrorDialogOnResume = false;
                } else {
                    mShowNetworkErrorDialogOnResume = true;
                }
                e.printStackTrace();
                Log.d(TAG, "Request Failed.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "AsyncHttpHandler onSuccess");
                int statusCode = response.code();
                if (statusCode == 200) {
                    String result = response.body().string();
                    if (result == null) {
                        Log.e(TAG, "HTTP_OK but response is null!");
                        return;
                    }

                    // parseResponse runs before getMessageType and getMessageObject, so subclasses
                    // can build both from the parsed result.
                    onLocalCallback.sendEmptyMessage(HotspotUtils.MessageType.HTTP_CALLBACK.ordinal());
                    parseResponse(result);
                    msg.what = getMessageType();
                    msg.obj = getMessageObject();
                    Log.d(TAG, "send httpInterfaceCallback message to activity, messageType is: " + msg.what);
                    mOnCallback.sendMessage(msg);
                } else {
                    // Any status other than 200 becomes HTTP_FAILED carrying the status, e.g. a
                    // 404 reply arrives with arg1 = 404.
                    Log.e(TAG, "statusCode = " + statusCode);
                    onLocalCallback.sendEmptyMessage(HotspotUtils.MessageType.HTTP_CALLBACK.ordinal());
                    msg.what = HotspotUtils.MessageType.HTTP_FAILED.ordinal();
                    msg.arg1 = statusCode;
                    Log.d(TAG, "send httpInterfaceCallback message to activity, messageType is: " + msg.what);
                    mOnCallback.sendMessage(msg);
                }
            }
        });
    }

    protected void parseResponse(String response) {

    }

   protected int getMessageType() {
        return -1;
    }

    protected Object getMessageObject() {
        return null;
    }

    protected String getUrlString() {
        return "";
    }

    protected String getShowMessageString() {
        return "";
    }

    protected ProgressDialog getSearchingProgressDialog() {
        return mSearchingProgressDialog;
    }
    protected void showSearchingProgressDialog(String sMessage) {
        Log.d(TAG, "show HotspotSearchingProgressDialog");
        // mContext must be an Activity; no dialog is created once it is finishing, and
        // mSearchingProgressDialog then keeps its previous value.
        if (!((Activity)mContext).isFinishing()) {
            // Indeterminate and not cancelable, so the back key reaches only the key listener
            // below.
            mSearchingProgressDialog = ProgressDialog.show(mContext, null, sMessage, true, false);
            mSearchingProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    // Back clears mHttpClient, so a later network search needs createHttpClient
                    // again; the dialog is dismissed only when a client was present, but
                    // BACKKEY_PRESSED is sent either way.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mHttpClient != null) {
                            mHttpClient = null;
                            mSearchingProgressDialog.dismiss();
                        }
                        mOnCallback.sendEmptyMessage(HotspotUtils.MessageType.BACKKEY_PRESSED.ordinal());
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }
}
