/*
 * Runs FLT1 authentication on the thread that enters the state. It posts the payload's credentials
 * as JSON to the activate-device url and reads a TransactionID from the reply. It then appends
 * that ID to the activation-state url and polls it every five seconds until the reply reports
 * active or error. Results are posted as AuthSuccessEvt or AuthFailureEvt after the SQM code,
 * connection status and end time are recorded in the shared accumulator. The volatile mTimedOut
 * flag is reset on entry and set by onTimeout, and it stops the polling loop once the timeout
 * failure has been posted.
 */
package com.sollevel.auth.flt1.states;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.flt1.events.AuthFailureEvt;
import com.sollevel.auth.flt1.events.AuthSuccessEvt;
import com.sollevel.auth.flt1.payload.LoginPayload;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This state handles authenticating with the FLT1 service.
 * Credentials are posted to the activate-device url, then the activation
 * state url is polled until the device is active or an error is reported.
 */
public class AuthenticateState extends Flt1State {
    /**
     * Header name and value attached to both the GET and the POST requests.
     */
    private static final String X_UNITED_KEY = "X-IPASS-APPLICATION-ID";
    private static final String X_UNITED_KEY_VAL =  "YOUR_APPLICATION_ID";
    /**
     * Activation states compared with equals, so case matters: active ends in success, error ends
     * in failure, and processing, activating and pending lead to another poll after five seconds.
     */
    private static final String STATE_PENDING = "pending";
    private static final String STATE_ACTIVE = "active";
    private static final String STATE_ACTIVATING = "activating";
    private static final String STATE_ERROR = "error";
    private static final String STATE_PROCESSING = "processing";
    /**
     * JSON keys of the login body, giving for example {"Uid": nai, "Pwd": password}.
     */
    private static final String REQUEST_PARAM_USERID = "Uid";
    private static final String REQUEST_PARAM_PASSWORD = "Pwd";

    /**
     * One client serves every request of this state; the connect and read limits set below apply
     * to each request separately.
     */
    OkHttpClient mHttpClient;
    /**
     * Set by onTimeout and read between polls; once true, continuePolling returns without posting
     * anything further.
     */
    private volatile boolean mTimedOut;

    public AuthenticateState(String name, StateMachine machine) {
        super(name, machine);
        mHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();

    }

    public AuthenticateState(StateMachine machine) {
        this("AuthenticateState: ", machine);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Cleared before starting so that a flag left by an earlier timeout does not stop a new
        // run; onEnter returns only after login and all polling have finished.
        mTimedOut = false;
        startAuthentication();
    }

    /**
     * Reached when the state machine's timer fires; polling may still be running on the same
     * thread, and stops posting events once this failure is posted.
     */
    @Override
    public void onTimeout() {
        super.onTimeout();
        mTimedOut = true;
        Log.e(TAG, CLASS_NAME, "FLT1 auth timeout occurred!");
        notifyAuthFailure(ErrorCode.FLT1_AUTHENTICATION_TIMEOUT);
    }

    protected void startAuthentication() {
        // The payload must be a LoginPayload, since any other type makes this cast throw
        // ClassCastException.
        LoginPayload loginPayload = (LoginPayload)getPayload();

        AuthService.Api activateDeviceApi = loginPayload.getActivateDeviceApi();
        String loginUrl = null;
        if (activateDeviceApi != null) {
            loginUrl = loginPayload.getActivateDeviceApi().url;
        }
        // A missing activate-device Api and an empty url are treated alike and fail with
        // FLT1_ACTIVATE_DEVICE_URL_UNAVAILABLE before any network call.
        if (StringUtil.isNullOrEmpty(loginUrl)) {
            Log.i(TAG, CLASS_NAME, "LoginUrl is null/empty, so aborting login attempt");
            super.addLeafAccumulator(new OMLeafAccumulator("LoginURL", "empty"));
            notifyAuthFailure(ErrorCode.FLT1_ACTIVATE_DEVICE_URL_UNAVAILABLE);
        } else {
            String nai = loginPayload.getNai();
            String password = loginPayload.getPassword();
            // The activation-state url is only needed once a TransactionID arrives, so a missing
            // one is reported after the login POST has already been sent.
            String authResponseUrl = null;
            AuthService.Api activationStateApi = loginPayload.getActivationStateApi();
            if (activationStateApi != null) {
                authResponseUrl = loginPayload.getActivationStateApi().url;
            }
            Log.i(TAG, CLASS_NAME, "Logging in with NAI =", Util.obfuscateUsername(nai,
                    2, true, mAppContext));
            String responseStr = postCredentials(loginUrl, nai, password);
            // A null comes from a failed request or from postCredentials' own failure path, and
            // nothing more is done here in either case.
            if (responseStr != null) {
                JSONObject responseJson = null;
                String transID = null;
                try {
                    responseJson = new JSONObject(responseStr);
                    // getString throws when TransactionID is absent, which leaves transID null and
                    // sends the reply to onTransactionFailure; responseJson also stays null when
                    // the body is not valid JSON.
                    transID = responseJson.getString("TransactionID");
                } catch (JSONException e) {
                    Log.e(TAG, CLASS_NAME,
                            "JSONException:", e.getMessage());
                }

                if (transID == null) {
                    onTransactionFailure(responseJson);
                } else {
                    onTransactionSuccess(transID, authResponseUrl);
                }
            }
        }
    }

    /**
     * Builds the poll url from the base and the ID: for example "base/state" with ID "42" becomes
     * "base/state/42", and a base already ending in "/" gets no second slash.
     */
    private void onTransactionSuccess(String transID, String responseUrl) {
        Log.i(TAG, CLASS_NAME, "onTransactionSuccess");
        if (StringUtil.isNullOrEmpty(responseUrl)) {
            Log.e(TAG, CLASS_NAME, "Error!! no auth response url");
            notifyAuthFailure(ErrorCode.FLT1_ACTIVATION_STATE_URL_UNAVAILABLE);
        } else {
            Log.d(TAG, CLASS_NAME, "activation state url: ", responseUrl);
            // Records the url as configured, before the slash and transaction ID are appended.
            super.addLeafAccumulator(new OMLeafAccumulator("AuthPollURL", responseUrl));
            if (!responseUrl.endsWith("/")) {
                responseUrl += "/";
            }
            responseUrl += transID;
            continuePolling(responseUrl);
        }
    }

    /**
     * Also reached from continuePolling when a poll reply has no ActivationState, so error-code
     * handling applies to poll replies too.
     */
    private void onTransactionFailure(JSONObject responseJson) {
        Log.i(TAG, CLASS_NAME, "onTransactionFailure");
        // Stays -1 when the body is null, lacks ErrorCode or ErrorMessage, or the code is not an
        // integer; all those end as FLT1_PROTOCOL_ERROR.
        int errorCode = -1;
        try {
            if (responseJson != null) {
                String errCode = responseJson.getString("ErrorCode");
                String message = responseJson.getString("ErrorMessage");
                Log.i(TAG, CLASS_NAME, "Error (", errCode, "), Message:", message);
                if (errCode != null) {
                    // trim lets a padded value such as " 5005 " parse to 5005. Any other integer,
                    // for example "1", falls to the default branch and gives FLT1_PROTOCOL_ERROR.
                    errorCode = Integer.parseInt(errCode.trim());
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, CLASS_NAME, "NumberFormatException", e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, CLASS_NAME, "JSONException:", e.getMessage());
        }
        // 5005 - not supported
        // 5500 - device has already been activated
        if (errorCode != -1) {
            // if error is 5500, we are good after all.
            switch(errorCode) {
                case 5005:
                    Log.i(TAG, CLASS_NAME, "Not supported");
                    notifyAuthFailure(ErrorCode.FLT1_DEVICE_NOT_SUPPORTED);
                    break;
                case 5500:
                    Log.i(TAG, CLASS_NAME, "Device already activated");
                    notifyAuthSuccess();
                    break;
                default:
                    Log.i(TAG, CLASS_NAME, "unknown error");
                    notifyAuthFailure(ErrorCode.FLT1_PROTOCOL_ERROR);
                    break;
            }
        } else {
            Log.e(TAG, CLASS_NAME, "server protocol error ");
            notifyAuthFailure(ErrorCode.FLT1_PROTOCOL_ERROR);
        }
    }

    /**
     * Records the code with connection status "0" and then posts the failure event carrying
     * mAccumulator. Timeout, missing url, JSON, protocol and activation-state failures all use
     * this path.
     */
    protected void notifyAuthFailure(int sqmCode) {
        addAuthenticationResult(sqmCode, "0");
        AuthFailureEvt evt = new AuthFailureEvt(sqmCode);
        evt.setAccumulator(mAccumulator);
        super.postEvent(evt);
    }

    /**
     * Returns the body text whatever the HTTP status code, so error replies are still parsed by
     * the caller; an IOException, including a connect or read timeout, yields null.
     */
    protected String sendGetRequest(String urlStr) {
        Log.i(TAG, CLASS_NAME, "request url:", urlStr);
        try {
            Request request = new Request.Builder()
                                .url(urlStr)
                                .addHeader(X_UNITED_KEY, X_UNITED_KEY_VAL)
                                .build();
            Call call = mHttpClient.newCall(request);
            Response response = call.execute();
            ResponseBody body = response.body();
            Log.i(TAG, CLASS_NAME, "status code:", response.code());
            String responseStr = body.string();
            if (responseStr != null) {
                Log.i(TAG, CLASS_NAME, "response:", responseStr);
                return responseStr;
            }
        } catch (IOException e) {
            Log.i(TAG, CLASS_NAME, e.getMessage());
        }
        return null;
    }

    /**
     * Behaves like sendGetRequest but sends jsonStr as a UTF-8 JSON body; the body is built before
     * the try, so only the call itself is guarded.
     */
    protected String sendPostRequest(String urlStr, String jsonStr) {
        MediaType jsonMedia = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(jsonMedia, jsonStr);
        try {
            Request request = new Request.Builder()
                                .url(urlStr)
                                .addHeader(X_UNITED_KEY, X_UNITED_KEY_VAL)
                                .post(body)
                                .build();
            Call call = mHttpClient.newCall(request);
            Response response = call.execute();
            Log.i(TAG, CLASS_NAME, "status code:", response.code());

            String responseStr = response.body().string();
            if (responseStr != null) {
                Log.i(TAG, CLASS_NAME, "response:", responseStr);
                return responseStr;
            }
        } catch (IOException e) {
            Log.i(TAG, CLASS_NAME, e.getMessage());
        }
        return null;
    }

    /**
     * Also records the login url; a JSON failure here posts FLT1_INTERNAL_ERROR itself and returns
     * null so the caller posts nothing more.
     */
    protected String postCredentials(String loginUrl,
                                   String nai, String password) {
        super.addLeafAccumulator(new OMLeafAccumulator("LoginURL", loginUrl));

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put(REQUEST_PARAM_USERID, nai);
            requestJson.put(REQUEST_PARAM_PASSWORD, password);
        } catch (JSONException e) {
            Log.e(TAG, CLASS_NAME, "failed to post credentials, JSONException:", e.getMessage());

            notifyAuthFailure(ErrorCode.FLT1_INTERNAL_ERROR);
            return null;
        }

        return sendPostRequest(loginUrl, requestJson.toString());
    }

    /**
     * Each round blocks on the GET, waits five seconds and then calls itself again, so every poll
     * adds one stack frame until a final state, an error or the timeout ends the chain.
     */
    protected void continuePolling(String urlStr) {
        String responseStr = sendGetRequest(urlStr);
        // Checked right after the blocking GET because the timeout can fire during the request;
        // otherwise a late reply could post a second event after the timeout failure.
        if (mTimedOut) {
            return;
        }
        if (responseStr != null) {
            JSONObject responseJson = null;
            String developerState = null;
            String productDetail = null;
            try {
                responseJson = new JSONObject(responseStr);
                // ProductDetail is read first, so if it is missing the JSONException also skips
                // ActivationState, leaving developerState null and routing the reply to
                // onTransactionFailure.
                productDetail = responseJson.getString("ProductDetail");
                developerState = responseJson.getString("ActivationState");
            } catch (JSONException e) {
                Log.e(TAG, CLASS_NAME, "JSONException:", e.getMessage());
            }

            Log.i(TAG, CLASS_NAME, "product Details:", productDetail,
                  "activation state:", developerState);

            if (developerState != null) {
                if (developerState.equals(STATE_ACTIVE)) {
                    notifyAuthSuccess();
                } else if (developerState.equals(STATE_ERROR)) {
                    notifyAuthFailure(ErrorCode.FLT1_DEVICE_ACTIVATION_STATE_ERROR);
                } else if (developerState.equals(STATE_PROCESSING) ||
                           developerState.equals(STATE_ACTIVATING) ||
                           developerState.equals(STATE_PENDING)) {
                    // retry:
                    try {
                        // An interrupt only cuts the wait short and is logged; polling then goes
                        // on as usual.
                        Thread.sleep(5000); // 5 seconds
                    } catch (InterruptedException e) {
                        Log.i(TAG, CLASS_NAME, "polling sleep interrupted");
                    }
                    Log.d(TAG, CLASS_NAME, "polling to check auth");
                    // Checked again because the timeout may fire during the sleep, and no new
                    // request should start after it.
                    if (!mTimedOut) {
                        continuePolling(urlStr);
                    }
                }
            } else {
                Log.e(TAG, CLASS_NAME, "no activation state found");
                // With no activation state, a reply carrying ErrorCode 5500 still ends in success,
                // and one carrying 5005 ends as not supported.
                onTransactionFailure(responseJson);
            }
        } else {
            // A null reply, meaning the GET threw an IOException, is reported as an
            // activation-state error rather than a protocol error.
            notifyAuthFailure(ErrorCode.FLT1_DEVICE_ACTIVATION_STATE_ERROR);
        }
    }

    /**
     * Success always uses SQM code FLT1_LOGIN_SUCCESS with connection status "1".
     */
    private void notifyAuthSuccess() {
        Log.i(TAG, CLASS_NAME, "notify auth success");
        addAuthenticationResult(ErrorCode.FLT1_LOGIN_SUCCESS, "1");
        AuthSuccessEvt evt = new AuthSuccessEvt(ErrorCode.FLT1_LOGIN_SUCCESS);
        evt.setAccumulator(mAccumulator);
        super.postEvent(evt);
    }
}
