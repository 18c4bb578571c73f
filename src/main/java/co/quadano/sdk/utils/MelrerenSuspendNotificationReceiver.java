/*
 * Handles a broadcast that checks whether the SolleVel connection is activated but suspended, and
 * then either resumes it or asks the user about it through a notification. If
 * UserInterface.isTimeCheck accepts the saved "last_melreren_disable_time", it resumes SolleVel,
 * clears that preference, stops the alarm service and tells the registered
 * MelrerenDisableEnableListener. It then removes the prompt notification and reports the new
 * status to Segment. Otherwise it posts notification 225 with "No, not now" and "Yes, enable"
 * buttons. Those buttons are handled by ActionReceiver, and tapping the notification body goes to
 * MelreRenLocalNotificationReceiver.
 */
package co.quadano.sdk.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.segment.analytics.Properties;

public class MelrerenSuspendNotificationReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Nothing happens unless both checks pass, so an active, unsuspended connection
                // leaves existing notifications untouched.
                if (SolleVel.isActivated() && SolleVel.isSuspended()) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // An absent preference reads as 0, the same value written back after a
                        // resume.
                        if(UserInterface.isTimeCheck(sharedPreferences.getLong("last_melreren_disable_time", 0))) {

                            // The resume comes first, and the preference is cleared only after it
                            // returns; an SMCException here skips the reset, listener callback and
                            // cancel below.
                            SolleVel.resume();
                            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                            prefsEditor.putLong("last_melreren_disable_time", 0);
                            prefsEditor.apply();

                            ShareGApplication.stopAlarmService();
                            ShareGApplication.getMelrerenDisableEnableListener().onUpdateMelrerenStatus(context, false);
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Notification 225 is posted as ongoing by showNotification, so it
                            // cannot be swiped away and has to be cancelled here once the
                            // connection is resumed.
                            notificationManager.cancel(225);
                            // The analytics report has its own try, so a failure while building or
                            // sending it does not undo the resume already done.
                            try{
                             Properties eventValues = new Properties();
                             Properties values = new Properties();
                             eventValues.put("Build Type", "production");
                             eventValues.put("Version", ShareGApplication.getVersion());
                             eventValues.put("User_key", ShareGApplication.getUniqueID());
                             // This is read after resume(), so it reports the status as it stands
                             // following the change.
                             eventValues.put("SDK Suspended Status", SolleVel.isSuspended());
                             values.put("Event Properties", eventValues);
                             values.put("Event Description", "SMC SDK status changed");
                             UserInterface.addSegmentSceenProperties("SMC SDK status changed", values);
                            }catch (Exception e){
                             e.printStackTrace();
                            }
                        }else{
                            showNotification("Melreren networks are disabled. Do you want to enable?", context);
                        }
                }
            } catch (SMCException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    public void showNotification(String str, Context context) {
        String name = context.getResources().getString(R.string.app_name);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MelreRenLocalNotificationReceiver.class);
        Bundle ii = new Bundle();
        // The id travels in the extras so MelreRenLocalNotificationReceiver can act on this same
        // notification.
        ii.putInt("notificationId", 225);
        ii.putString("msg", str);
        intent.putExtras(ii);
        // Tapping the notification body sends this intent, carrying the notification id and
        // message in its extras.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 2);
        Intent cancelIntent = new Intent(context, ActionReceiver.class);
        cancelIntent.setAction("CANCEL");

        // Both button PendingIntents use request code 1 but differ in action, so Android keeps
        // them as separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes any existing one.
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, 1,
                cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent enableIntent = new Intent(context, ActionReceiver.class);
        enableIntent.setAction("ENABLE");

        PendingIntent pendingIntentEnable = PendingIntent.getBroadcast(context, 1,
                enableIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "MelreRen_03");
        mBuilder.setContentTitle(name);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(str));
        mBuilder.setContentText(str);
        mBuilder.setAutoCancel(true);
        mBuilder.addAction(R.drawable.com_mixpanel_android_close_new, "No, not now", pendingIntentCancel);
        mBuilder.addAction(R.drawable.ic_tick_white, "Yes, enable", pendingIntentEnable);
        // As an ongoing notification the user cannot swipe it away, so it stays until a button
        // handler or onReceive cancels id 225.
        mBuilder.setOngoing(true);
        mBuilder.setSmallIcon(getNotificationIcon(mBuilder, context));
        mBuilder.setContentIntent(pIntent);
        // From Android O a notification needs a channel, which is created before notify; repeating
        // the call for an existing channel is allowed.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder.setChannelId("MelreRen_03");
            NotificationChannel notificationChannel = new NotificationChannel("MelreRen_03", "Melreren Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Reusing id 225 replaces any earlier prompt instead of stacking a new one.
        notificationManager.notify(225, mBuilder.build());
    }

    /**
     * Both branches return the same icon; from Lollipop on, the builder is also tinted with
     * green_dark as a side effect.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.green_dark));
            return R.drawable.ic_notification_melreren;
        }else{
        return R.drawable.ic_notification_melreren;}
    }

    /**
     * Any missing or unparsable stored value throws, is caught and gives false; for example "2500"
     * gives true, while "2000" or "abc" gives false.
     */
    private Boolean isInflight(Context context){
        try {
            double altitude = Double.parseDouble(UserInterface.getLocalDataValue(context,"last_current_altitude"));
            if (altitude > 2000) {
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This plain alert has no actions or content intent, and it uses channel MelreRen_01 and id
     * 198, so it never replaces the 225 prompt.
     */
    public void showAlertNotification(String str, Context context) {
        String name = context.getString(R.string.app_name);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "MelreRen_01");
        mBuilder.setContentTitle(name);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(str));
        mBuilder.setContentText(str);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(getNotificationIcon(mBuilder, context));
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder.setChannelId("MelreRen_01");
            NotificationChannel notificationChannel = new NotificationChannel("MelreRen_01", "Melreren Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(198, mBuilder.build());

    }
}
