package com.cysato.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

/**
 * <b>Don't edit this class.</b> This class is setup to handle Google Cloud Messaging intents.
 * All you will need is to add the tag to your AndroidManifest.xml:
 *
 * {@code
 * <receiver
 *    android:name="com.cysato.android.CysatoPlayPushReceiver"
 *    android:permission="com.google.android.c2dm.permission.SEND">
 *    <intent-filter>
 *        <action android:name="com.google.android.c2dm.intent.RECEIVE" />
 *        <category android:name="com.company.package" />
 *    </intent-filter>
 * </receiver>
 * }
 *
 * <p>Replace <i>com.company.package</i> with your application's package name.</p>
 */
public class CysatoPlayPushReceiver extends BroadcastReceiver {

  private static final String EXTRA_WAKE_LOCK_ID = "com.cysato.android.wakelockid";
  /**
   * Maps the id stored in each intent's extra to the wake lock held for it. All access
   * synchronizes on this map.
   */
  private static final SparseArray<PowerManager.WakeLock> mActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
  private static int mNextId = 1;

  /**
   * Releases the wake lock tied to the intent. Returns false only when the intent carries no id.
   * An id with no lock, for example one already released, still returns true.
   */
  public static boolean completeWakefulIntent(Intent intent) {
    final int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
    if (id == 0) {
      return false;
    }
    synchronized (mActiveWakeLocks) {
      PowerManager.WakeLock wl = mActiveWakeLocks.get(id);
      if (wl != null) {
        wl.release();
        mActiveWakeLocks.remove(id);
        return true;
      }
      // We return true whether or not we actually found the wake lock
      Log.w("CysatoPlayPushReceiver", "No active wake lock id #" + id);
    }
    return true;
  }

  public static ComponentName startWakefulService(Context context, Intent intent) {
    synchronized (mActiveWakeLocks) {
      int id = mNextId;
      mNextId++;
      // Ids start at 1 and wrap back to 1 on overflow, so 0 always means the intent carries no id.
      if (mNextId <= 0) {
        mNextId = 1;
      }
      intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
      // The lock is taken only after the service has started. If no service matched, no lock is
      // held and null is returned.
      ComponentName comp = context.startService(intent);
      if (comp == null) {
        return null;
      }
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
      // Not reference counted, so a single release() frees it. The 60 second timeout frees it if
      // the service never completes the intent.
      wl.setReferenceCounted(false);
      wl.acquire(60 * 1000);
      mActiveWakeLocks.put(id, wl);
      return comp;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Explicitly specify that {@link CysatoPlayPushService} will handle the intent
    // pass wakeful intent to the service
    ComponentName comp = new ComponentName(context.getPackageName(),
      CysatoPlayPushService.class.getName());
    // The incoming intent itself is redirected to the service, so its GCM extras reach
    // onHandleIntent.
    startWakefulService(context, (intent.setComponent(comp)));
    setResultCode(Activity.RESULT_OK);
  }
}
