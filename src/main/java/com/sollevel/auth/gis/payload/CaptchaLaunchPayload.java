/*
 * Immutable payload holding one captcha URL, set at construction and returned unchanged by its
 * getter.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.statemachine.OMPayload;

public class CaptchaLaunchPayload extends OMPayload
{
    private final String mCaptchaURL;

    public CaptchaLaunchPayload(final String aCaptchaURL)
    {
        mCaptchaURL = aCaptchaURL;
    }

    public String getCaptchaURL()
    {
        return mCaptchaURL;
    }
}
