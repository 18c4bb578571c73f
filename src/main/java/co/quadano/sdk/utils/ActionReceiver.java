package co.quadano.sdk.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import co.quadano.sdk.ShareGApplication;

import com.fendatro.smartconnect.SolleVel;

/**
 * The buttons of the "networks are disabled" prompt (MelrerenSuspendNotificationReceiver, id 225):
 * CANCEL only removes it; ENABLE resumes the suspended SDK as the receiver does once the
 * suspension time has passed.
 */
public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelled first, so either button removes the prompt, even if resuming fails below.
        notificationManager.cancel(225);
        if (!"ENABLE".equals(intent.getAction())) {
            return;
        }
        try {
            // Only a suspended, activated SDK is resumed; otherwise ENABLE just dismisses.
            if (SolleVel.isActivated() && SolleVel.isSuspended()) {
                SolleVel.resume();
                // Resuming ends the suspension, so the stored disable time is reset to 0 and its
                // alarm stopped.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_melreren_disable_time", 0).apply();
                ShareGApplication.stopAlarmService();
                if (ShareGApplication.getMelrerenDisableEnableListener() != null) {
                    ShareGApplication.getMelrerenDisableEnableListener().onUpdateMelrerenStatus(context, false);
                }
            }
        } catch (Exception e) {
            // A failure is only logged; the prompt is already gone.
            e.printStackTrace();
        }
    }
}
