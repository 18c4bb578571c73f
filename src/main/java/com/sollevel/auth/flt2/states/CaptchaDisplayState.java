package com.sollevel.auth.flt2.states;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.flt2.FLT2Authenticator;
import com.sollevel.auth.flt2.events.CaptchaResultEvent;
import com.sollevel.auth.flt2.events.CaptchaValidationEvent;
import com.sollevel.auth.flt2.events.CaptchaValidationFailedEvent;
import com.sollevel.auth.flt2.payload.CaptchaLaunchPayload;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.conn.states.RENBERENLogger;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.Log;
import com.sollevel.util.TimeUtil;
import com.renberen.captcha.CaptchaActivity;
import com.renberen.captcha.OnCaptchaResultCallback;

/**
 * The state that handles the displaying of the Captcha.
 * This state will broadcast an Intent carrying the CaptchaActivity launch Intent and
 * will wait for an event which will provide the result of the
 * Captcha which was asked of the user.
 *
 * The possible states of a Captcha is below:
 *     Captcha Launch -> Captcha Success		-> Validate the captcha with the provider
 *                       Captcha Fail			-> Post a captcha validation failed event
 *                       Captcha Timeout		-> Post a captcha validation failed event
 *
 */
public class CaptchaDisplayState extends AbstractState
{
    private static final String NAME = "FLT2CaptchaDisplayState";
    private CaptchaResultReceiver mCaptchaResultReceiver;

    public CaptchaDisplayState(StateMachine stateMachine)
    {
        super(NAME, stateMachine);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // Subscribe before launching so a result posted quickly by the activity is not missed;
        // onExit removes this receiver.
        mCaptchaResultReceiver = new CaptchaResultReceiver();
        EventCenter.getInstance().subscribe(CaptchaResultEvent.class, mCaptchaResultReceiver);

        // launch the captcha activity through Broadcast
        CaptchaLaunchPayload payload = (CaptchaLaunchPayload)super.getPayload();
        // Stays an empty string when there is no payload, so the activity and broadcast extras
        // never carry a missing name from that case; a payload with no name set still yields null.
        String networkName = "";
        if (payload != null)
        {
            networkName = payload.getNetworkName();
        }
        FLT2Authenticator owner = (FLT2Authenticator)super.mOwner;
        Intent captchaActivity = new Intent("com.renberen.captcha.action.LAUNCH");

        // The launch goes ahead only if both the CaptchaActivity and the app's LAUNCH_CAPTCHA
        // receiver resolve; otherwise the state fails at once with FLT1_CAPTCHA_FAILED.
        boolean activityExist = mAppContext.getPackageManager().resolveActivity(captchaActivity, 0) != null;
        Intent captchaReceiver = new Intent("com.renberen.LAUNCH_CAPTCHA");
        captchaReceiver.setPackage(mAppContext.getApplicationInfo().packageName);
        // queryBroadcastReceivers returns a list, so this check passes even when no receiver
        // matches and the list is empty.
        boolean receiverExist = mAppContext.getPackageManager().queryBroadcastReceivers(captchaReceiver, 0) != null;
        if (activityExist && receiverExist)
        {
            captchaActivity.setClass(mAppContext, CaptchaActivity.class);
            captchaActivity.putExtra(CaptchaActivity.EXTRA_NETWORK_NAME, networkName);
            // The callback travels as a Parcelable extra; the activity calls it with the result,
            // which comes back as a CaptchaResultEvent.
            captchaActivity.putExtra(CaptchaActivity.EXTRA_CAPTCHA_RESULT, new CaptchaCallbackListener());
            captchaActivity.putExtra(CaptchaActivity.EXTRA_LOGGER, new RENBERENLogger());
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
            // reuses an existing captcha activity instance rather than stacking another.
            captchaActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // broadcast captcha launch intent
            captchaReceiver.putExtra(Intent.EXTRA_INTENT, captchaActivity);
            captchaReceiver.putExtra("ssid", networkName);
            captchaReceiver.putExtra("hasForegroundData", owner.isVisibilityListenerRegistered());
            captchaReceiver.putExtra("isForeground", owner.isForeground());
            captchaReceiver.putExtra("inherited", owner.isUserInitiatedConnection());
            mAppContext.sendBroadcast(captchaReceiver);
        }
        else
        {
            Log.i(TAG, CLASS_NAME, "Support library not properly integrated. CaptchaActivity exists = ",
                    activityExist, ", CaptchaReceiver exists = ", receiverExist);
            notifyCaptchaValidationFailed(ErrorCode.FLT1_CAPTCHA_FAILED);
        }
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // Unsubscribe before dismissing so a late result cannot trigger validation after this
        // state has been left.
        EventCenter.getInstance().unsubscribe(mCaptchaResultReceiver);
        notifyCaptchaDismiss();
    }

    private void notifyCaptchaDismiss()
    {
        Intent captchaReceiver = new Intent("com.renberen.DISMISS_CAPTCHA");
        // As on launch, a non-null list passes even when it is empty.
        boolean receiverExist = mAppContext.getPackageManager().queryBroadcastReceivers(captchaReceiver, 0) != null;
        if (receiverExist)
        {
            // Sent through LocalBroadcastManager, unlike the launch which uses the context
            // broadcast, so only receivers registered locally in this process get it.
            LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(captchaReceiver);
        }
    }

    @Override
    public void onTimeout()
    {
        super.onTimeout();
        Log.i(TAG, CLASS_NAME, "Captcha Timeout occurred");
        // FLT1_CAPTCHA_TIMEOUT marks a timeout, matching the TIMEOUT result from the activity;
        // FLT1_CAPTCHA_FAILED is used for failure or a missing integration.
        notifyCaptchaValidationFailed(ErrorCode.FLT1_CAPTCHA_TIMEOUT);
    }

    private void notifyCaptchaValidationFailed(int errorCode)
    {
        // Connection status "0" is recorded together with the error code before the failure event
        // is posted, so the accumulator already holds the end time when handlers run.
        addAuthenticationResult(errorCode, "0");

        CaptchaValidationFailedEvent captchaValidationFailedEvent = new CaptchaValidationFailedEvent(errorCode);
        captchaValidationFailedEvent.setAccumulator(super.getAccumulator());
        super.postEvent(captchaValidationFailedEvent);
    }

    /*
     * Records the result of the authentication and the connection end time in the accumulator.
     */
    protected void addAuthenticationResult(int errorCode, String connectionStatus)
    {
        mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", errorCode + ""));
        mAccumulator.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", connectionStatus));
        mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
        mAccumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
    }

    /*
     * Posts a captcha validation event with the JSessionId and originating server so that
     * the captcha can be validated with the provider.
     */
    private void validateProviderCaptcha(String jSessionId, String originatingServer)
    {
        CaptchaValidationEvent captchaValidationEvent = new CaptchaValidationEvent(jSessionId, originatingServer);
        captchaValidationEvent.setAccumulator(super.getAccumulator());
        super.postEvent(captchaValidationEvent);
    }

    private class CaptchaResultReceiver extends OMEventReceiver<CaptchaResultEvent>
    {
        @Override
        public void onEvent(CaptchaResultEvent event)
        {
            OnCaptchaResultCallback.Result result = event.getResult();
            if (result == OnCaptchaResultCallback.Result.SUCCESS)
            {
                Log.i(TAG, CLASS_NAME, "received captcha success");
                // Assumes a non-null payload here, unlike onEnter which tolerates null; a missing
                // payload throws NullPointerException on success.
                CaptchaLaunchPayload payload = (CaptchaLaunchPayload)getPayload();
                validateProviderCaptcha(payload.getJSessionId(), payload.getOriginatingServer());
            }
            else if (result == OnCaptchaResultCallback.Result.FAILED)
            {
                Log.i(TAG, CLASS_NAME, "received, captcha failed");
                notifyCaptchaValidationFailed(ErrorCode.FLT1_CAPTCHA_FAILED);
            }
            else if (result == OnCaptchaResultCallback.Result.TIMEOUT)
            {
                Log.i(TAG, CLASS_NAME, "received, captcha timeout");
                notifyCaptchaValidationFailed(ErrorCode.FLT1_CAPTCHA_TIMEOUT);
            }
        }
    }
}
