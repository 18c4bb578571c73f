/*
 * Handles a tap on a local notification. It reads the notification id and message from the extras
 * and reports a "Push Notification Clicked" analytics event, with build type, version, user key
 * and any message nested under "Event Properties". It then cancels the notification and may start
 * the host app's main activity. Every exception is printed and swallowed, so a malformed broadcast
 * never crashes the receiver.
 */
package co.quadano.sdk.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.ui.fragments.UI;
import co.quadano.sdk.vpn.HomeVpn;

import com.segment.analytics.Properties;

public class MelreRenLocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // getExtras can return null. The resulting exception reaches the outer catch, which
            // skips both the cancel and the launch. A missing id reads as 0.
            Bundle dataBundle   = intent.getExtras();
            int notificationId  = dataBundle.getInt("notificationId");
            String msg          = dataBundle.getString("msg");

            // This is a separate try so that an analytics failure still lets the notification be
            // cancelled and the activity start.
            try {
                Properties prop = new Properties();
                Properties eventProp = new Properties();

                eventProp.put("Build Type", "production");
                eventProp.put("Version", ShareGApplication.getVersion());
                eventProp.put("User_key", ShareGApplication.getUniqueID());
                if (msg != null && !msg.equals("")) {
                    eventProp.put("Content", msg);
                }
                prop.put("Event Properties", eventProp);
                prop.put("Event Description", "Tapped Push Notification");

                UserInterface.addSegmentSceenProperties("Push Notification Clicked", prop);

            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationId);

            // The activity starts when the view pager and HomeVpn.homeVpn are both null, or
            // whenever the app is not flagged as in the background.
            if (UI.Singleton.mInstance.mViewPager == null) {
                if (HomeVpn.homeVpn == null) {
                    Intent appInfo 	= new Intent();
                    appInfo.setClassName("co.melreren.app", "co.melreren.app.MainActivity");
                    appInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appInfo);
                }
                else {
                    if (!ShareGApplication.isBackgroundApp) {
                        Intent appInfo 	= new Intent();
                        appInfo.setClassName("co.melreren.app", "co.melreren.app.MainActivity");
                        appInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(appInfo);
                    }
                }
            }
            else {
                if (!ShareGApplication.isBackgroundApp) {
                    Intent appInfo 	= new Intent();
                    appInfo.setClassName("co.melreren.app", "co.melreren.app.MainActivity");
                    appInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appInfo);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
