/*
 * A plain OMEvent, not a ConnectivityEvent, that stores the captcha callback Result as given;
 * getResult returns that same value.
 */
package com.sollevel.conn.events;

import com.sollevel.events.OMEvent;
import com.renberen.captcha.OnCaptchaResultCallback;

public class HumanVerifyEvent extends OMEvent {
    private OnCaptchaResultCallback.Result mResult;

    public HumanVerifyEvent(OnCaptchaResultCallback.Result result) {
        mResult = result;
    }

    // return result code
    public OnCaptchaResultCallback.Result getResult() {
        return mResult;
    }
}
