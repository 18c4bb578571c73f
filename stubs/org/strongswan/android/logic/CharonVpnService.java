// Stand-in for strongSwan's Android app classes (org.strongswan.android, never published; this project uses a fork
// with a static instance, a retry flag and a reconnect timer). The daemon itself is native code that this build
// does not have, so the service runs no tunnel: a start without a profile stops it, as upstream's does. startTimer
// opens a reconnect window: retries are allowed until it runs out.
package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

public class CharonVpnService extends VpnService {
    public static CharonVpnService charonVpnService;
    public boolean retry = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> retry = false;

    @Override
    public void onCreate() {
        super.onCreate();
        charonVpnService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void startTimer(int millis) {
        retry = true;
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, millis);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(timeout);
        if (charonVpnService == this) charonVpnService = null;
        super.onDestroy();
    }
}
