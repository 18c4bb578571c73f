package com.renberen.log;

import android.os.Parcelable;

/**
 * Log sink handed to the captcha screen in its Intent.
 */
public interface Logger extends Parcelable
{
    /**
     * Parcelable, so the sink travels in the Intent to the screen.
     */
    void info(String msg);
}
