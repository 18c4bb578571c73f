package com.renberen.captcha;

import android.os.Parcelable;

/**
 * Receives the outcome of the captcha screen. Parcelable, so it travels to CaptchaActivity in
 * its Intent.
 */
public interface OnCaptchaResultCallback extends Parcelable
{
    enum Result
    {
        /**
         * The captcha screen reports exactly one of these.
         */
        SUCCESS, FAILED, TIMEOUT
    }

    /**
     * Parcelable, so this callback crosses into CaptchaActivity with its Intent.
     */
    void onCaptchaResult(Result result);
}
