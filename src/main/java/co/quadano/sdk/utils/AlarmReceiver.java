package co.quadano.sdk.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import co.quadano.sdk.vpn.DataMonitorServiceVpnDataBased;

/**
 * Keeps the data usage service (DataMonitorServiceVpnDataBased) running: a repeating alarm
 * starts it again whenever it has stopped.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Sets the alarm, every 15 minutes from now; with cancel true removes it instead.
     */
    public static void setDataUsageServiceAlarm(Context context, boolean cancel) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same Intent yields the same PendingIntent each call, so cancel
        // removes the alarm set earlier and a new set replaces it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (cancel) {
            alarmManager.cancel(pendingIntent);
        } else {
            // Inexact: the system may batch or delay firings; the first is about 15 minutes from
            // now.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipped while the service reports itself running, so repeated alarms never start a
        // second copy.
        if (!DataMonitorServiceVpnDataBased.isStarted) {
            ContextCompat.startForegroundService(context, new Intent(context, DataMonitorServiceVpnDataBased.class));
        }
    }
}
