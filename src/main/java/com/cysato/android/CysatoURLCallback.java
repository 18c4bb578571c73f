package com.cysato.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registered for the URL notifications of CysatoRemoteConnection; hands each URL to the
 * listener and, when the listener handles it, claims the ordered broadcast (RESULT_OK).
 */
public class CysatoURLCallback extends BroadcastReceiver {
    private final Context context;
    private final CysatoRemoteConnection.onURLReceivedListener listener;

    CysatoURLCallback(Context context, CysatoRemoteConnection.onURLReceivedListener listener) {
        this.context = context;
        this.listener = listener;
        IntentFilter filter = new IntentFilter(CysatoRemoteConnection.CYSATO_ACTION_URL_NOTIFICATION);
        // The overload taking an export flag exists from API 33; NOT_EXPORTED limits the senders
        // to this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        String url = intent.getStringExtra(CysatoRemoteConnection.CYSATO_EXTRA_URL);
        // The result stays unset when the URL extra is missing or the listener declines, so the
        // broadcast's sender sees the URL as unclaimed.
        if (url != null && listener != null && listener.onURLReceived(c, url)) {
            setResultCode(Activity.RESULT_OK);
        }
    }

    /** Stops receiving URLs. */
    public void unregister() {
        // Call this once only; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }
}
