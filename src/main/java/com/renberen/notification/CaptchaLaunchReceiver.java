/*
 * Handles two broadcasts: one that opens a captcha screen and one that removes the notification
 * for it. For the launch broadcast, the receiver reads the flags from the extras and checks the
 * embedded intent, which must resolve to this app's CaptchaActivity. It then either starts the
 * activity at once or posts a high-priority notification that opens it when tapped. The dismiss
 * broadcast cancels that notification through the same tag and id.
 */
package com.renberen.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.renberen.R;
import com.renberen.captcha.CaptchaActivity;
import com.renberen.log.Logger;

public class CaptchaLaunchReceiver extends BroadcastReceiver {
    /**
     * Boolean extra that marks the connection as started by the user. When it is true, the
     * activity opens directly even in the background.
     */
    public static final String EXTRA_USER_INITIATED_CONNECTION = "inherited";
    public static final String EXTRA_FOREGROUND_FLAG = "isForeground";
    /**
     * Boolean extra that gates the foreground logic. When it is absent or false, the foreground
     * and user-initiated flags are ignored and the activity always opens directly.
     */
    public static final String EXTRA_HASH_FOREGROUND_DATA_FLAG = "hasForegroundData";
    public static final String EXTRA_SSID_INFO = "ssid";

    private static final String NOTIFICATION_TAG = "Ui.SMC.CaptchaNotification";
    /**
     * Used together with NOTIFICATION_TAG, so each new captcha notification replaces the last one,
     * and dismissNotification cancels exactly that one.
     */
    private static final int NOTIFICATION_ID = 52;
    private final static String CHANNEL_ID = "Ui.SmartConnect.Notification.Channel";
    private static final String TAG = "RENBEREN.CaptchaReceiver";


    /**
     * Returns the app icon as a Bitmap for the large notification icon. If the icon is not a
     * BitmapDrawable, the cast throws, the exception is logged, and null is returned, so the
     * caller leaves the large icon out.
     */
    private Bitmap getApplicationIcon(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            Drawable drawable = packageManager.getApplicationIcon(applicationInfo);

            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return null;
        }
    }

    /**
     * Launch decision, traced for example with hasForegroundData=true, isForeground=false,
     * inherited=false: neither direct-launch branch matches, so a notification is shown. Every
     * other combination of the three flags starts the activity immediately.
     */
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {

                if (action.equals("com.renberen.LAUNCH_CAPTCHA")) {
                    boolean hasForegroundInfo = intent.getBooleanExtra(CaptchaLaunchReceiver.EXTRA_HASH_FOREGROUND_DATA_FLAG, false);
                    boolean isForeground = intent.getBooleanExtra(CaptchaLaunchReceiver.EXTRA_FOREGROUND_FLAG, false);
                    boolean isUserInitiatedConnection = intent.getBooleanExtra(CaptchaLaunchReceiver.EXTRA_USER_INITIATED_CONNECTION, false);
                    String SSIDInfo = intent.getStringExtra(CaptchaLaunchReceiver.EXTRA_SSID_INFO);
                    // The logger is optional and only used to record the three flags.
                    Logger logger = intent.getParcelableExtra(CaptchaActivity.EXTRA_LOGGER);

                    if(logger != null) {
                        logger.info(String.format("hasForegroundInfo = %s, isForeground = %s, isUserInitiatedConnection = %s", hasForegroundInfo, isForeground, isUserInitiatedConnection));
                    }

                    // If the embedded intent is missing or rejected, the broadcast is dropped,
                    // with no activity and no notification.
                    Intent actualIntent = getCaptchaIntent(context, (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
                    if (actualIntent == null) {
                        return;
                    }
                    // The pending intent is immutable and updates the current one, with request
                    // code 0, so a second launch with the same intent matches the earlier
                    // PendingIntent.
                    int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                    // FLAG_IMMUTABLE exists only from API 23, so older versions get
                    // FLAG_UPDATE_CURRENT alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
                    }
                    // Built before the branch, although only the notification path uses it.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actualIntent, pendingIntentFlags);
                    if (hasForegroundInfo) {
                        if (isForeground) {
                            launchActivity(context, actualIntent);
                        } else if (isUserInitiatedConnection){
                            launchActivity(context, actualIntent);
                        } else{
                            showNotification(context, SSIDInfo, actualIntent, pendingIntent);
                        }
                    }else{
                        launchActivity(context, actualIntent);
                    }
                } else if (action.equals("com.renberen.DISMISS_CAPTCHA")) {
                    dismissNotification(context);
                }
            }
        }
    }

    /**
     * Posts the captcha notification. If no NotificationManager is available, it falls back to
     * launching the activity directly, so the captcha is still reachable.
     */
    private void showNotification(Context context, String SSIDInfo, Intent launchActivity, PendingIntent launchActivityPendingIntent){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Channels are required from API 26. The channel is created on every call, which the
            // platform allows for an existing channel ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String applicationName = getApplicationName(context);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, applicationName, importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // SSIDInfo may be null when the extra is absent. The formatted string then shows
            // "null" in place of the network name.
            String textDescription = context.getResources().getString(R.string.captcha_description, SSIDInfo);
            int defaults = Notification.DEFAULT_ALL;
            // Auto-cancel removes the notification once it is tapped. DEFAULT_ALL asks for the
            // default sound, vibration and lights.
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(textDescription)
                    .setContentIntent(launchActivityPendingIntent)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setDefaults(defaults);

            Bitmap largeIcon = getApplicationIcon(context);
            if(largeIcon != null){
                builder.setLargeIcon(largeIcon);
            }

            // setPriority exists from API 16. On API 26 and later, the channel importance set
            // above controls how the notification is shown.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                builder.setPriority(Notification.PRIORITY_HIGH);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(CHANNEL_ID);
            }

            // Before API 16, Builder.build() is unavailable, so the older getNotification() is
            // used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.getNotification());
            } else {
                notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
            }
        }else{
            launchActivity(context, launchActivity);
        }
    }

    /**
     * A labelRes of 0 means the label is a literal string, not a resource. If nonLocalizedLabel is
     * null, the exception is logged and an empty name is returned, which then becomes the channel
     * name.
     */
    private String getApplicationName(Context context) {
        String applicationName = "";
        try{
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int labelRes = applicationInfo.labelRes;
            if (labelRes == 0) {
                applicationName = applicationInfo.nonLocalizedLabel.toString();
            } else {
                applicationName = context.getString(labelRes);
            }
        }catch(Exception ex){
            Log.e(TAG, ex.getMessage());
        }

        return applicationName;
    }

    /**
     * Shared by every direct-launch branch and by the fallback in showNotification.
     */
    private void launchActivity(Context context, Intent actualIntent) {
        context.startActivity(actualIntent);
    }

    /**
     * Accepts the embedded intent only if it resolves to CaptchaActivity inside this app's own
     * package. It then pins that component so the intent cannot later resolve elsewhere. All
     * URI-grant flags are cleared, so launching it passes on no URI permissions. The same Intent
     * object is changed in place and returned.
     */
    private Intent getCaptchaIntent(Context context, Intent embeddedIntent) {
        if (embeddedIntent == null) {
            return null;
        }
        ComponentName component = embeddedIntent.resolveActivity(context.getPackageManager());
        if (component == null
                || !context.getPackageName().equals(component.getPackageName())
                || !CaptchaActivity.class.getName().equals(component.getClassName())) {
            Log.w(TAG, "Ignoring intent that does not target the captcha activity");
            return null;
        }
        embeddedIntent.setComponent(component);
        embeddedIntent.setFlags(embeddedIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return embeddedIntent;
    }

    /**
     * Cancels by the same tag and id that showNotification uses. If nothing is showing, the call
     * does nothing.
     */
    private void dismissNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(CaptchaLaunchReceiver.NOTIFICATION_TAG, CaptchaLaunchReceiver.NOTIFICATION_ID);
        }
    }

}
