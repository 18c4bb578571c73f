package com.bramevel.util;

/**
 * Where the location SDK's log lines go; the host app passes one to LSCore.initialize.
 */
public interface ILSLogger {
    /**
     * Each method gets the tag and the message already joined by Log.
     */
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg);
}
