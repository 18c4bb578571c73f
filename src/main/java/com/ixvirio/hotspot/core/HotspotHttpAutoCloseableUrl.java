/*
 * Adds nothing to HotspotHttpUrl beyond declaring AutoCloseable; HotspotHttp picks it on API level
 * 19 and up.
 */
package com.ixvirio.hotspot.core;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class HotspotHttpAutoCloseableUrl extends HotspotHttpUrl implements IHotspotHttp, AutoCloseable {

    static final String TAG = "HotspotHttpAutoCloseableUrl";

    public HotspotHttpAutoCloseableUrl()
    {
        super();
    }
}
