/*
 * Drives the captcha step of a Wi-Fi login. On entry it subscribes for HumanVerifyEvent results
 * and launches the captcha activity for the network's SSID, or fails the login at once when no
 * activity resolves the launch action. A SUCCESS result posts a LoginEvent built from the same
 * LoginPayload. A FAILED or TIMEOUT result, or the state's own timeout, broadcasts CAPTCHA_FAILED
 * or CAPTCHA_TIMEOUT and posts a LoginFailedEvent. The receiver is created in onEnter and removed
 * in onExit, and mAuthMethod, set in onEnter, is read by every failure event.
 */
package com.sollevel.conn.states;

import android.content.Intent;
import android.util.Log;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.events.HumanVerifyEvent;
import com.sollevel.conn.events.LoginEvent;
import com.sollevel.conn.events.LoginFailedEvent;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.receiver.OMEventReceiver;
import com.renberen.captcha.CaptchaActivity;
import com.renberen.captcha.OnCaptchaResultCallback;

public class HumanVerifyState extends ConnectionState
{
    private static String TAG = "SMC.HumanVerifyState";
    /**
     * Created anew on each onEnter and unsubscribed in onExit, so onExit relies on onEnter having
     * run first.
     */
    private CaptchaResultReceiver mCaptchaResultReceiver;
    /**
     * Access type of the network, captured on entry and carried in each LoginFailedEvent this
     * state posts.
     */
    private EnumAuthenticationMethod mAuthMethod;

    public HumanVerifyState(ConnectionManagerSM connectionManagerSM)
    {
        super("HumanVerifyState", connectionManagerSM);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        // The subscription is made before the activity is started, so a HumanVerifyEvent cannot
        // arrive while no receiver is in place.
        mCaptchaResultReceiver = new CaptchaResultReceiver();
        EventCenter.getInstance().subscribe(HumanVerifyEvent.class, mCaptchaResultReceiver);

        // Assumes the payload is a LoginPayload holding a WiFiNetwork; any other payload type
        // throws ClassCastException here.
        LoginPayload payload = (LoginPayload) getPayload();
        WiFiNetwork wifiNetwork = (WiFiNetwork) payload.getNetwork();
        mAuthMethod = wifiNetwork.getAccessType();

        Intent intent = new Intent("com.renberen.captcha.action.LAUNCH");
        // Resolves the implicit launch action through the package manager; a null match means no
        // installed activity handles it, which sends control to the failure branch.
        boolean isCaptchaActivityPresent = mAppContext.getPackageManager().resolveActivity(intent, 0) != null;
        if(isCaptchaActivityPresent)
        {
            // setClass turns the intent into an explicit one aimed at CaptchaActivity, while the
            // check above used only the action.
            intent.setClass(mAppContext, CaptchaActivity.class);
            String ssid = wifiNetwork.getSSID();
            intent.putExtra(CaptchaActivity.EXTRA_NETWORK_NAME, ssid);
            CaptchaCallbackListener callback = new CaptchaCallbackListener();
            intent.putExtra(CaptchaActivity.EXTRA_CAPTCHA_RESULT, callback);
            intent.putExtra(CaptchaActivity.EXTRA_LOGGER, new RENBERENLogger());
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mAppContext.startActivity(intent);
        }
        else
        {
            // Without the activity the login cannot go on, so it fails at once with the same
            // status and error code that a FAILED captcha result produces.
            Log.i(TAG, "captcha activity not present, aborting login");
            EnumConnectionMode connectionMode = payload.getConnectionMode();
            broadcastConnectionEvent(EnumConnectionStatus.CAPTCHA_FAILED, wifiNetwork);
            sendLoginFailedEvent(ErrorCode.FLT1_CAPTCHA_FAILED, connectionMode, wifiNetwork, isCredsFromApi(payload));
        }
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // unsubscribe for result and timeout
        EventCenter.getInstance().unsubscribe(mCaptchaResultReceiver);
    }

    @Override
    public void onTimeout()
    {
        // Handles the state's own timeout the same way as a TIMEOUT result delivered to the
        // receiver.
        super.onTimeout();
        Log.i(TAG, "Captcha Timeout occurred");
        LoginPayload payload = (LoginPayload) getPayload();
        WiFiNetwork wifiNetwork = (WiFiNetwork) payload.getNetwork();
        EnumConnectionMode connectionMode = payload.getConnectionMode();
        broadcastConnectionEvent(EnumConnectionStatus.CAPTCHA_TIMEOUT, wifiNetwork);
        sendLoginFailedEvent(ErrorCode.FLT1_CAPTCHA_TIMEOUT, connectionMode, wifiNetwork, isCredsFromApi(payload));
    }

    /**
     * Maps each HumanVerifyEvent result to the next step: SUCCESS continues the login, while
     * FAILED and TIMEOUT end it. A result matching none of the three does nothing.
     */
    private class CaptchaResultReceiver extends OMEventReceiver<HumanVerifyEvent>
    {
        @Override
        public void onEvent(HumanVerifyEvent event)
        {
            LoginPayload loginPayload = (LoginPayload) getPayload();
            WiFiNetwork wifiNetwork = (WiFiNetwork) loginPayload.getNetwork();
            EnumConnectionMode connectionMode = loginPayload.getConnectionMode();

            OnCaptchaResultCallback.Result result = event.getResult();
            if(result == OnCaptchaResultCallback.Result.SUCCESS)
            {
                Log.i(TAG, "received captcha success");
                // The LoginEvent reuses the payload's AmIOn result and this state's accumulator,
                // so the following login step adds to the same accumulated data.
                LoginEvent loginEvent = new LoginEvent(connectionMode, wifiNetwork,loginPayload.getAmIOnResult());
                loginEvent.setAccumulator(mAccumulator);
                postEvent(loginEvent);
            }
            else if(result == OnCaptchaResultCallback.Result.FAILED)
            {
                Log.i(TAG, "received, captcha failed");
                broadcastConnectionEvent(EnumConnectionStatus.CAPTCHA_FAILED, wifiNetwork);
                sendLoginFailedEvent(ErrorCode.FLT1_CAPTCHA_FAILED, connectionMode, wifiNetwork,
                        isCredsFromApi(loginPayload));
            }
            else if(result == OnCaptchaResultCallback.Result.TIMEOUT)
            {
                Log.i(TAG, "received, captcha timeout");
                broadcastConnectionEvent(EnumConnectionStatus.CAPTCHA_TIMEOUT, wifiNetwork);
                sendLoginFailedEvent(ErrorCode.FLT1_CAPTCHA_TIMEOUT, connectionMode, wifiNetwork,
                        isCredsFromApi(loginPayload));
            }
        }
    }

    /**
     * Records the error through setConnectionStatus(0, errorCode) before posting a
     * LoginFailedEvent. The event reuses mAuthMethod from onEnter and this state's accumulator.
     */
    private void sendLoginFailedEvent(int errorCode, EnumConnectionMode connectionMode, WiFiNetwork wifiNetwork,
            boolean isCredsFromApi)
    {
        setConnectionStatus(0, errorCode);
        final LoginFailedEvent failEvent = new LoginFailedEvent(errorCode, mAuthMethod,
                connectionMode, wifiNetwork, null, isCredsFromApi);
        failEvent.setAccumulator(mAccumulator);
        postEvent(failEvent);
    }

    private boolean isCredsFromApi(LoginPayload loginPayload)
    {
        Credentials credentials = loginPayload.getCredentials();
        // Null credentials count as not coming from the API, so a payload without credentials
        // reports false.
        return credentials != null ? credentials.isCredentialsFromAPI() : false;
    }
}
