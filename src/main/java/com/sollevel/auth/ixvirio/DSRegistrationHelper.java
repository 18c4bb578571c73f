/*
 * Registers a DS device with an activation server by posting its registration data as JSON and
 * reading back an XML status. registerDSUsingAs takes the URL from Config, builds the body with
 * getJSONObjectForDSReg and hands it to a fresh OMHttpClientHelper. That helper sends the request,
 * then reads the status code and response from the same client right after the send call returns.
 * The outcome reaches the caller only through the callback set by registerCallback, which the
 * inner helper reads from the outer instance; with no callback, the result is only logged.
 */
package com.sollevel.auth.ixvirio;

import android.content.Context;

import com.sollevel.R;
import com.sollevel.data.Config;
import com.sollevel.data.DSRegResponseXML;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DSRegistrationHelper
{
    public static final String  TAG         =   "OM.DSRegistrationHelper";
    private IDSRegistrationCallback mRegistrationCallback = null;
    private static final String REG_URL     = "http://activation.example:8080/aca/v1/dsregister";

    public interface IDSRegistrationCallback  {
        void  onDSRegistrationCallback(boolean regstatus);
    }
    /**
     * Returns -1 only when Config has no registration URL. Otherwise it returns 1 after the
     * request has been sent and its response processed, whatever the server answered; the real
     * success flag comes through the callback.
     */
    public int registerDSUsingAs(Context context, DSRegData regData) {
        String regUrl = Config.getInstance(context).getDSRegistrationUrl();
        if(StringUtil.isNullOrEmpty(regUrl)) {
            Log.e(TAG, "Invalid DSRegistration URL. registration aborted");
            return -1;
        }

        Log.i(TAG, "Registering DS");
        Log.d(TAG, "Registration data:uuid=",regData.muuid,",type=",regData.mType,"locale=",regData.mLocale,",model=",regData.mModel);
        OMHttpClientHelper httpHelper = new OMHttpClientHelper(Constants.USER_AGENT, context);
        String dsregData = getJSONObjectForDSReg(regData).toString();
        httpHelper.sendHttpRequest(regUrl, UserRequest.HTTP_POST, dsregData, true);
        return 1;
    }

    private class OMHttpClientHelper implements HttpCallBack {
        static final int  HTTP_TIMEOUT                    =  20;
        OMHttpClient  mHttpClient	                      = null;
        private final String   X_OM_ACA_KEY         ="X-OM-ACA-Key";
        private   final String   X_OM_ACA_KEY_VAL;

        /**
         * 
         * @param userAgent is user agent string
         */
        public OMHttpClientHelper(String userAgent, Context context) {
            // The ACA key header and the JSON content type are set once per helper, so every
            // request from this client carries them.
            X_OM_ACA_KEY_VAL = context.getResources().getString(R.string.aca_key_value);
            mHttpClient = new OMHttpClient(this, userAgent);
            mHttpClient.setHeader(X_OM_ACA_KEY, X_OM_ACA_KEY_VAL);
            mHttpClient.setContentType("application/json");
            mHttpClient.setLogPostData(false);
        }

        /**
         * Left empty because the response is handled by processResponse straight after the send
         * call, not through this callback.
         */
        @Override
        public void httpInterfaceCallback(UserRequest request) {
        }

        public OMHttpClient getHttpClient() { return mHttpClient; }

        public void sendHttpRequest(String httpUrl, int verb, String httpPostData, boolean logPostData) {
            // the post data holds credentials and keys, so only its size is logged
            Log.v(TAG, "DSReg Post Data length=", httpPostData != null ? httpPostData.length() : 0);
            mHttpClient.sendHttpRequest(httpUrl, verb, httpPostData, logPostData, HTTP_TIMEOUT);
            processResponse();
        }

        /**
         * Only HTTP 200 leads to parsing; any other status reports false to the callback. On 200
         * the callback is called from handleSuccessResponse. If parsing throws there, the
         * exception is logged and no callback is made at all.
         */
        public void processResponse() {
            if (mHttpClient.getStatusCode() == HttpURLConnection.HTTP_OK) {
                try {
                    processHttpResponse(mHttpClient.getResponseData());
                }catch(SecurityException exc)
                {
                    Log.e(TAG, String.format("SecurityException %s",
                            exc.getMessage()));
                }
                Log.i(TAG, "Successfully processed response from Activation server");
            } else {
                Log.i(TAG, "Failed to process response from Activation server");
                if(mRegistrationCallback != null) {
                    mRegistrationCallback.onDSRegistrationCallback(false);
                }
            }
        }

        private void processHttpResponse(String data) {
            try {
                handleSuccessResponse(data);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }

        /**
         * Success needs both fields present, the status equal to OK ignoring case, and the error
         * code exactly "0". For example, Status=ok with Code=0 gives true, while Code=00 or a
         * missing status gives false. The null checks come first, so compareToIgnoreCase is never
         * called on null.
         */
        private synchronized void handleSuccessResponse(String data) {
            boolean result = false;
            DSRegResponseXML regXML = new DSRegResponseXML();
            try {
                Log.i(TAG, data);
                ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
                regXML.readXML(bais);
                String mStatus = regXML.getResponseStatus();
                String mErrMsg = regXML.getResponseErrMsg();
                String mErrCode = regXML.getResponseErrCode();
                Log.i(TAG, "Response Data: Status=",
                        mStatus, " Msg=",mErrMsg,
                        " ,Code=",mErrCode);
                result = ((!StringUtil.isNullOrEmpty(mErrCode)) && (!StringUtil.isNullOrEmpty(mStatus)) && (0 == mStatus.compareToIgnoreCase("OK")) &&
                        (0 == mErrCode.compareToIgnoreCase("0")));
                if(mRegistrationCallback != null) {
                    mRegistrationCallback.onDSRegistrationCallback(result);
                }
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    public void registerCallback(IDSRegistrationCallback callback) {
        mRegistrationCallback = callback;
    }

    public void unregistercallback() {
        mRegistrationCallback = null;
    }

    /**
     * Sends the encrypted key as dsRegEncKey when it is present, and otherwise the plain key as
     * dsRegKey, never both. If a put throws JSONException, the fields added so far are returned,
     * so the request can go out with fields missing.
     */
    public JSONObject getJSONObjectForDSReg(DSRegData regData) {
        JSONObject returnObject = new JSONObject();
        try {
            returnObject.put("dsRegType", regData.mType);
            returnObject.put("dsRegUuid", regData.muuid);
            if(StringUtil.isNullOrEmpty(regData.mEnckey)) {
                returnObject.put("dsRegKey", regData.mKey);
            } else {
                returnObject.put("dsRegEncKey", regData.mEnckey);
            }
            returnObject.put("dsRegLocale", regData.mLocale);
            returnObject.put("dsRegModel", regData.mModel);
            returnObject.put("dsRegSig", regData.mSig);
            returnObject.put("dsRegCountryCode", regData.mCountryCode);
            returnObject.put("dsRegEmail", regData.mEmail);
            returnObject.put("dsRegPassword", regData.mPassword);

        } catch (JSONException e) {
            Log.e(TAG, "Exception:",e.getMessage());
        }
        return returnObject;
    }
}
