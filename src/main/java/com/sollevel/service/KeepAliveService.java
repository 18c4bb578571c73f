/*
 * Keeps a service coming back on a timer. The service schedules an alarm whose PendingIntent
 * restarts this same service, with a boolean extra marking the start as alarm-driven. On Android M
 * and later the alarm fires once, so each alarm-driven start must re-arm it; on older versions a
 * single repeating alarm set at creation keeps firing. The alarm manager and pending intent sit in
 * static fields so the static stop method can cancel the alarm without a service instance.
 */
package com.sollevel.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.sollevel.R;
import com.sollevel.util.Log;

public class KeepAliveService extends Service {

    private static String TAG = "SMC.KeepAliveService";

    private static AlarmManager mAlarmManager;
    private static PendingIntent mPendingIntent;

    protected Context mContext;

    private int mServiceCheckInterval;

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        mContext = getApplicationContext();
        // The resource holds seconds, and AlarmManager needs milliseconds, so a value of 60
        // becomes 60000.
        mServiceCheckInterval = mContext.getResources().getInteger(R.integer.service_checker_interval_secs) * 1000;
        // This call has to come after mContext is assigned, because the alarm setup reads
        // mContext.
        setServiceCheckAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            boolean fromAlarmService = intent.getBooleanExtra("smc_alarm_service", false);
            if (fromAlarmService) {
                Log.i(TAG, "KeepAliveService started from alarm service.");
                // Re-arming happens only on M and later, where the alarm fires once; older
                // versions already repeat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setServiceCheckAlarm();
                }
            } else {
                Log.i(TAG, "KeepAliveService NOT from alarm service.");
            }
        } else {
            Log.i(TAG, "KeepAliveService::onStartCommand - intent is null.");
        }

        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    private void setServiceCheckAlarm() {
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, KeepAliveService.class);
        intent.putExtra("smc_alarm_service", true);
        // The same request code and intent give back the same PendingIntent each time, so
        // scheduling again replaces the earlier alarm instead of adding a second one.
        mPendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Schedule the service check alarm, allowed to fire while idle where supported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + mServiceCheckInterval,
                mPendingIntent);
        } else {
            mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + mServiceCheckInterval,
                mServiceCheckInterval, mPendingIntent);
        }
        Log.i(TAG, "Alarm set for Service checker");
    }

    public static void stopBackgroundService(Context context) {
        Intent intent = new Intent(context, KeepAliveService.class);
        if (context != null) {
            context.stopService(intent);
        }
        // These fields are set only when an alarm was scheduled in this process; if either is
        // null, no alarm is cancelled.
        if (mAlarmManager != null && mPendingIntent != null) {
            mAlarmManager.cancel(mPendingIntent);
        }
    }
}
