// Stand-in for Instance ID (com.google.android.gms:play-services-iid, not served by Maven Central): a service told
// when the instance-ID token must be refreshed ("com.google.android.gms.iid.InstanceID" with CMD=RST).
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    private static final String ACTION = "com.google.android.gms.iid.InstanceID";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ACTION.equals(intent.getAction()) && "RST".equals(intent.getStringExtra("CMD"))) {
                onTokenRefresh();
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
