package com.cysato.android;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns GCM messages into status bar notifications. Its static helpers register and unregister
 * with GCM and cache the registration id.
 */
public class CysatoPlayPushService extends IntentService {

  private static final String TAG = "CysatoPlayPushService";
  private boolean initialized;
  private Class targetComponent;
  private String messageTemplate;
  private String singleMessageTemplate;
  private String[] notificationSettings;
  private String[] intentFlags;
  private int icon;
  private String appName;
  private String[] senderIds;
  private int notificationId;

  protected static String gcmId = null;

  public static final String CYSATO_ACTION_PUSH_TOKEN = "CysatoPushService.PUSH_TOKEN";
  public static final String CYSATO_ACTION_PUSH_TOKEN_ERROR = "CysatoPushService.PUSH_TOKEN_ERROR";

  public static boolean checkPlayServices(Context c) {
    return GooglePlayServicesUtil.isGooglePlayServicesAvailable(c) == ConnectionResult.SUCCESS;
  }

  /**
   * A method to retrieve the current Google Cloud Messaging ID assigned to this application.
   * @return the GCM ID for this application, <tt>null</tt> if not yet assigned
   */
  public static String getGCMID() {
    return gcmId;
  }

  /**
   * Keeps the id here and hands the same value to CysatoCore and CysatoChatView.
   */
  protected static void setGCMID(String id) {
    gcmId = id;
    CysatoCore.setGCMID(gcmId);
    CysatoChatView.setGCMID(gcmId);
  }

  /**
   * Returns this app's versionCode. Failing to find its own package becomes an unchecked
   * exception.
   */
  private static int getAppVersion(Context c) {
    try {
      return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException ex) {
      throw new RuntimeException("Could not get package name: " + ex);
    }
  }

  public CysatoPlayPushService() {
    super("Cysato Play Push Service");
    initialized = false;
    messageTemplate = null;
  }

  public CysatoPlayPushService(String name) {
    super(name);
    initialized = false;
    messageTemplate = null;
  }

  /**
   * Without cysato_notification_settings, the default is auto-cancel, sound and lights, plus
   * vibration when permitted. Otherwise only the listed names are applied, and unknown names are
   * ignored.
   */
  private void applyNotificationSettings(Notification n) {
    // add some additional configuration elements
    PackageManager pm = getPackageManager();
    if (notificationSettings != null) {
      for (int i = 0, l = notificationSettings.length; i < l; i++) {
        if ("FLAG_AUTO_CANCEL".equals(notificationSettings[i]))
          n.flags |= Notification.FLAG_AUTO_CANCEL;
        else if ("FLAG_INSISTENT".equals(notificationSettings[i]))
          n.flags |= Notification.FLAG_INSISTENT;
        else if ("FLAG_NO_CLEAR".equals(notificationSettings[i]))
          n.flags |= Notification.FLAG_NO_CLEAR;
        else if ("FLAG_FOREGROUND_SERVICE".equals(notificationSettings[i]))
          n.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        else if ("FLAG_ONGOING_EVENT".equals(notificationSettings[i]))
          n.flags |= Notification.FLAG_ONGOING_EVENT;
        else if ("FLAG_ONLY_ALERT_ONCE".equals(notificationSettings[i]))
          n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        else if ("FLAG_SHOW_LIGHTS".equals(notificationSettings[i]))
          n.flags |= Notification.FLAG_SHOW_LIGHTS;
        else if ("FLAG_NO_CLEAR".equals(notificationSettings[i]))
          n.flags |= Notification.FLAG_NO_CLEAR;
        else if ("DEFAULT_VIBRATE".equals(notificationSettings[i])) {
          // Vibration is added only when the app holds the VIBRATE permission.
          if (pm.checkPermission("android.permission.VIBRATE", this.getPackageName()) == PackageManager.PERMISSION_GRANTED)
            n.defaults |= Notification.DEFAULT_VIBRATE;
        } else if ("DEFAULT_ALL".equals(notificationSettings[i])) {
          n.defaults |= Notification.DEFAULT_ALL;
        } else if ("DEFAULT_SOUND".equals(notificationSettings[i])) {
          n.defaults |= Notification.DEFAULT_SOUND;
        } else if ("DEFAULT_LIGHTS".equals(notificationSettings[i])) {
          n.defaults |= Notification.DEFAULT_LIGHTS;
        }
      }
    } else {
      // default behaviour -- autocancel & flash & vibrate & sound
      n.flags |= Notification.FLAG_AUTO_CANCEL;
      n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
      if (pm.checkPermission("android.permission.VIBRATE", this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
        n.defaults |= Notification.DEFAULT_VIBRATE;
      }
    }
  }

  /**
   * Registers on a worker thread. Then, on the main thread, it stores the id and broadcasts
   * CYSATO_ACTION_PUSH_TOKEN, or broadcasts CYSATO_ACTION_PUSH_TOKEN_ERROR. Either way the id or
   * the error text goes in Intent.EXTRA_TEXT.
   */
  private static void registerInBackground(final Context c, final GoogleCloudMessaging gcm, final String sid) {
    new AsyncTask<Void, Void, String[]>() {
      @Override
      protected String[] doInBackground(Void... params) {
        String msg = null;
        String id;
        try {
          // An explicit sender id wins. Otherwise the comma-separated cysato_push_sender_ids
          // meta-data is used.
          if (sid != null) {
            id = gcm.register(sid);
          } else {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // extract the senderids
            Object ob = metaData.get("cysato_push_sender_ids");
            // Meta-data written as a string resource arrives as an Integer resource id and is
            // resolved. Any other value uses its string form.
            String s = Integer.class.isInstance(ob) ? c.getString(((Integer) ob).intValue()).trim() : ob.toString().trim();
            String[] sids = s.split(",");
            id = gcm.register(sids);
          }
          // Slot 0 holds the error text and slot 1 the id. onPostExecute treats a non-null slot 1
          // as success.
          return new String[]{null, id};
        } catch (Exception ex) {
          msg = "Error :" + ex.getMessage();
        }
        return new String[]{msg, null};
      }

      @Override
      protected void onPostExecute(String[] result) {
        String e;
        Intent i;
        if (result[1] != null) {
          e = result[1];
          // Stored together with the app version, so an app update makes the cached token invalid.
          storeRegistrationId(c, e);
          setGCMID(e);
          i = new Intent();
          i.setPackage(c.getPackageName());
          i.setAction(CysatoPlayPushService.CYSATO_ACTION_PUSH_TOKEN);
        } else {
          e = result[0];
          i = new Intent();
          i.setPackage(c.getPackageName());
          i.setAction(CysatoPlayPushService.CYSATO_ACTION_PUSH_TOKEN_ERROR);
        }
        i.putExtra(Intent.EXTRA_TEXT, e);
        c.sendBroadcast(i);
      }
    }.execute(null, null, null);
  }

  /**
   * Returns the cached token only if it was stored under the current versionCode. After an upgrade
   * it returns null, so setup registers again.
   */
  private static String getRegistrationId(Context c) {
    DbAdapter d = new DbAdapter(c, "");
    d.open();
    String t = d.getProperty("pushtoken");
    if (t == null) {
      d.close();
      return null;
    }
    String v = d.getProperty("appversion");
    int appVersion = getAppVersion(c);
    if (v == null || Integer.parseInt(v) != appVersion) {
      d.close();
      return null;
    }
    d.close();
    return t;
  }

  /**
   * Reads the configuration from the application meta-data. Any failure becomes a
   * RuntimeException, including missing meta-data or a missing cysato_push_sender_ids. initialized
   * is set first, so later intents do not retry.
   */
  private void initialize(Context context) {
    initialized = true;
    try {
      PackageManager pm = context.getPackageManager();
      ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle metaData = ai.metaData;
      icon = ai.icon;
      // The label resource id is used as the notification id, so each push replaces the previous
      // notification. Without a label, a random id from 0 to Integer.MAX_VALUE is picked per
      // service instance.
      notificationId = ai.labelRes;
      if (notificationId == 0) {
        notificationId = (int) Math.rint(Math.random() * Integer.MAX_VALUE);
      }
      appName = ai.loadLabel(pm).toString();
      // extract the senderids
      Object ob = metaData.get("cysato_push_sender_ids");
      String s = Integer.class.isInstance(ob) ? context.getString(((Integer) ob).intValue()).trim() : ob.toString().trim();
      senderIds = s.split(",");
      // extract the flags for the notification's target intent
      intentFlags = null;
      if (metaData.containsKey("cysato_notification_intent_flags")) {
        ob = metaData.get("cysato_notification_intent_flags");
        s = Integer.class.isInstance(ob) ? context.getString(((Integer) ob).intValue()).trim() : ob.toString().trim();
        intentFlags = s.split(",");
        for (int i = 0, l = intentFlags.length; i < l; i++) {
          intentFlags[i] = intentFlags[i].trim();
        }
      }
      notificationSettings = null;
      if (metaData.containsKey("cysato_notification_settings")) {
        ob = metaData.get("cysato_notification_settings");
        s = Integer.class.isInstance(ob) ? context.getString(((Integer) ob).intValue()).trim() : ob.toString().trim();
        notificationSettings = s.split(",");
        for (int i = 0, l = notificationSettings.length; i < l; i++) {
          notificationSettings[i] = notificationSettings[i].trim();
        }
      }
      if (metaData.containsKey("cysato_notification_title")) {
        ob = metaData.get("cysato_notification_title");
        appName = Integer.class.isInstance(ob) ? context.getString(((Integer) ob).intValue()) : ob.toString().trim();
      }
      if (metaData.containsKey("cysato_notification_text")) {
        ob = metaData.get("cysato_notification_text");
        messageTemplate = Integer.class.isInstance(ob) ? context.getString(((Integer) ob).intValue()) : ob.toString().trim();
      }
      if (metaData.containsKey("cysato_notification_text_single")) {
        ob = metaData.get("cysato_notification_text_single");
        singleMessageTemplate = Integer.class.isInstance(ob) ? context.getString(((Integer) ob).intValue()) : ob.toString().trim();
      }
      if (metaData.containsKey("cysato_notification_icon"))
        icon = metaData.getInt("cysato_notification_icon");
      if (metaData.containsKey("cysato_notification_target")) {
        ob = metaData.get("cysato_notification_target");
        // The target activity is given by its fully qualified class name. It defaults to
        // CysatoNotificationTargetActivity.
        targetComponent = Integer.class.isInstance(ob) ? Class.forName(context.getString(((Integer) ob).intValue())) : Class.forName(ob.toString().trim());
      } else {
        targetComponent = CysatoNotificationTargetActivity.class;
      }
    } catch (Exception ex) {
      // The message and stack trace are folded into the exception text, so the manifest problem
      // shows in the crash log.
      StringWriter sw = new StringWriter(512);
      PrintWriter pw = new PrintWriter(sw);
      pw.write(ex.getMessage());
      pw.write("\n");
      ex.printStackTrace(pw);
      throw new RuntimeException("Unable to load push notification configuration data [" + sw.toString() + "]: please make sure all the required attributes are defined in AndroidManifest.xml.", ex);
    }
  }

  /**
   * Without configured flags, the flags are replaced by NEW_TASK alone. With a list, only the
   * matching flags are added and NEW_TASK is not implied.
   */
  private void setIntentFlags(Intent intent) {
    if (intentFlags != null) {
      for (int i = 0, l = intentFlags.length; i < l; i++) {
        if ("FLAG_ACTIVITY_CLEAR_TOP".equals(intentFlags[i]))
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        else if ("FLAG_ACTIVITY_SINGLE_TOP".equals(intentFlags[i]))
          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        else if ("FLAG_ACTIVITY_NEW_TASK".equals(intentFlags[i]))
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        else if ("FLAG_ACTIVITY_REORDER_TO_FRONT".equals(intentFlags[i]))
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        else if ("FLAG_ACTIVITY_PREVIOUS_IS_TOP".equals(intentFlags[i]))
          intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        else if ("FLAG_ACTIVITY_NO_HISTORY".equals(intentFlags[i]))
          intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        else if ("FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET".equals(intentFlags[i]))
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        else if ("FLAG_RECEIVER_REGISTERED_ONLY".equals(intentFlags[i]))
          intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
      }
    } else {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
  }

  /**
   * Sets up the provided context for push notification handling.
   * @param c the Android Context to setup. Usually the <tt>Activity</tt> in which you
   * plan to use the <tt>CysatoChatView</tt>.
   * @return <tt>true</tt> if the context was successfully configured for the service,
   * <tt>false</tt> otherwise
   */
  public static boolean setup(Context c) {
    String pkg = c.getPackageName();
    // Below API level 8, setup fails without touching Play Services.
    if (Build.VERSION.SDK_INT < 8) {
      Log.v(pkg + "/CysatoPlayPushService", "This Android version does not support push notifications using Google Cloud Messaging.");
      return false;
    }
    // An id is already known in this process, so there is no registration and no broadcast.
    if (gcmId != null)
      return true;
    if (checkPlayServices(c)) {
      GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
      // A cached token is broadcast immediately. Otherwise the result arrives later by broadcast,
      // so true means setup has started, not that a token exists.
      String regid = getRegistrationId(c);
      if (regid == null)
        registerInBackground(c, gcm, null);
      else {
        setGCMID(regid);
        Intent i = new Intent();
        i.setPackage(c.getPackageName());
        i.setAction(CysatoPlayPushService.CYSATO_ACTION_PUSH_TOKEN);
        i.putExtra(Intent.EXTRA_TEXT, regid);
        c.sendBroadcast(i);
      }
      return true;
    }
    Log.v(pkg + "/CysatoPlayPushService", "This Android version does not have the Play Services APK installed.");
    return false;
  }

  /**
   * Sets up the provided context for push notification handling.
   * @param c the Android Context to setup. Usually the <tt>Activity</tt> in which you
   * plan to use the <tt>CysatoChatView</tt>.
   * @param sid the sender ID
   * @return <tt>true</tt> if the context was successfully configured for the service,
   * <tt>false</tt> otherwise
   */
  public static boolean setup(Context c, String sid) {
    // Same as setup(Context), but a non-null sid replaces the meta-data sender ids.
    String pkg = c.getPackageName();
    if (Build.VERSION.SDK_INT < 8) {
      Log.v(pkg + "/CysatoPlayPushService", "This Android version does not support push notifications using Google Cloud Messaging.");
      return false;
    }
    if (gcmId != null)
      return true;
    if (checkPlayServices(c)) {
      GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
      String regid = getRegistrationId(c);
      if (regid == null)
        registerInBackground(c, gcm, sid);
      else {
        setGCMID(regid);
        Intent i = new Intent();
        i.setPackage(c.getPackageName());
        i.setAction(CysatoPlayPushService.CYSATO_ACTION_PUSH_TOKEN);
        i.putExtra(Intent.EXTRA_TEXT, regid);
        c.sendBroadcast(i);
      }
      return true;
    }
    Log.v(pkg + "/CysatoPlayPushService", "This Android version does not have the Play Services APK installed.");
    return false;
  }

  /**
   * Unregisters this application from Google Cloud Messaging.
   * @param c the Android Context to use.
   * @return <tt>true</tt> if push notifications are supported on this Android version,
   * <tt>false</tt> otherwise
   */
  public static boolean teardown(Context c) {
    if (Build.VERSION.SDK_INT < 8) {
      Log.v(c.getPackageName() + "/CysatoPlayPushService", "This Android version does not support push notifications using Google Cloud Messaging.");
      return false;
    }
    if (checkPlayServices(c)) {
      // clear the service
      GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
      // Unregister failures are ignored. On success gcmId and the stored token are cleared, so a
      // later setup registers again.
      try {
        gcm.unregister();
        gcmId = null;
        DbAdapter d = new DbAdapter(c, "");
        d.open();
        d.deleteProperty("pushtoken");
        d.close();
      } catch (IOException ioe) {
      }
    }
    return true;
  }

  private static void storeRegistrationId(Context c, String regId) {
    DbAdapter d = new DbAdapter(c, "");
    d.open();
    d.saveProperty("pushtoken", regId);
    d.saveProperty("appversion", String.valueOf(getAppVersion(c)));
    d.close();
  }

  private void showNotification(NotificationManager notifier, CharSequence message, CharSequence apptitle, Intent inboundIntent) {
    Notification notification = new Notification();
    if (icon != 0)
      notification.icon = icon;
    notification.tickerText = message;
    notification.when = System.currentTimeMillis();

    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, inboundIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    // The message is wrapped in a paragraph and parsed as HTML, so markup and entities in it are
    // interpreted.
    notification.setLatestEventInfo(this, apptitle, Html.fromHtml("<p>" + message + "</p>"), contentIntent);
    // add some additional configuration elements
    applyNotificationSettings(notification);
    // Send the notification.
    notifier.notify(notificationId, notification);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      if (!initialized) initialize(this);
      // Only messages carrying both extras produce a notification. count must be a decimal string,
      // or parseInt throws.
      if (intent.hasExtra("count") && intent.hasExtra("message")) {
        String message = intent.getStringExtra("message");
        int count = Integer.parseInt(intent.getStringExtra("count"));
        Intent i = new Intent(this, targetComponent);
        i.putExtra("count", count);
        setIntentFlags(i);
        CysatoRemoteConnection.reconnectChat(this);
        // apply the configured message templates to the notification text
        if (messageTemplate != null && !"{{passthrough}}".equals(messageTemplate)) {
          message = messageTemplate.replace("{{count}}", String.valueOf(count));
        }
        // For a count of 1 the single template replaces the text entirely, with no {{count}}
        // substitution.
        if (count == 1 && singleMessageTemplate != null && !"{{passthrough}}".equals(messageTemplate)) message = singleMessageTemplate;
        NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        showNotification(notifier, message, appName, i);
      }
    } finally {
      // Releases the wake lock that CysatoPlayPushReceiver acquired for this intent.
      CysatoPlayPushReceiver.completeWakefulIntent(intent);
    }
  }
}
