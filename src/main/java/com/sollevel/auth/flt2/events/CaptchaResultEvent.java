/*
 * Wraps a CAPTCHA callback Result in an OMEvent. The result is set once in the constructor and
 * only read after that.
 */
package com.sollevel.auth.flt2.events;

import com.sollevel.events.OMEvent;
import com.renberen.captcha.OnCaptchaResultCallback;

/**
 * Carries the CAPTCHA result.
 */
public class CaptchaResultEvent extends OMEvent
{
    private OnCaptchaResultCallback.Result mResult;
    public CaptchaResultEvent(OnCaptchaResultCallback.Result result) {
        mResult = result;
    }

    public OnCaptchaResultCallback.Result getResult() {
        return mResult;
    }
}
