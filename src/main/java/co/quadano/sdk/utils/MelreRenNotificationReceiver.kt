/*
 * Handles a tap on a push notification delivered as a broadcast. It reads the notificationId, msg
 * and dctid extras, records a "Push Notification Clicked" analytics event and cancels the
 * notification. It then routes the user: toward the plans page when a nonzero dctid is present,
 * otherwise to the first pager page. When the main UI's view pager exists and the app is in the
 * foreground, it navigates in place. Otherwise, or if reaching the UI throws, it saves the
 * isNavigateToMyPlan preference (only for a dctid) and starts the app's launcher activity in a new
 * task. Every Exception is caught and printed, so none escapes onReceive.
 */
package co.quadano.sdk.utils

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.ui.fragments.UI

import com.segment.analytics.Properties

class MelreRenNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // The notification id is null only when extras are absent. A push without a dctid
            // carries 0 (ParseGCMListenerService), which counts as none.
            val notificationId = intent.extras?.getInt("notificationId")
            val msg = intent.extras?.getString("msg")
            val dctId = intent.extras?.getInt("dctid")?.takeIf { it != 0 }
            try {
                // tracks is the event sent to analytics, and tracks1 is nested inside it under
                // "Event Properties". dctId is assigned as is, so it may be null when the extra is
                // absent or 0.
                val tracks = Properties()
                val tracks1 = Properties()
                tracks1["Build Type"] = "production"
                tracks1["Version"] = ShareGApplication.version_2
                tracks1["User_key"] = ShareGApplication.uniqueID
                tracks1["dctId"] = dctId

                // Content is added only for a non-null, nonempty msg, so an empty string leaves
                // the key out.
                if (!(msg.isNullOrEmpty())) {
                    tracks1["Content"] = msg
                }

                tracks.put("Event Properties", tracks1)
                tracks.put("Event Description", "Tapped Push Notification")
                // A failure while building or sending the event is caught here, so the cancel and
                // navigation below still run.
                UserInterface.addSegmentScreenProperties("Push Notification Clicked", tracks)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // With no extras there is no id and nothing is cancelled; a present id, including 0,
            // is cancelled.
            notificationId?.let {
                notificationManager.cancel(it)
            }

            try {
                if (UI.Singleton.mInstance.mViewPager != null) {
                    if (ShareGApplication.isAppForgound) {
                        // Foreground case navigates without relaunching: a dctid such as 42 opens
                        // the plans page, and no dctid selects pager page 0.
                        if (dctId != null)
                            UserInterface.onMyPlansPage()
                        else
                            UI.Singleton.mInstance.mViewPager!!.currentItem = 0
                    } else {
                        // Background case: the flag is written only when a dctid exists, then the
                        // app is brought up through its launcher intent.
                        if (dctId != null) {
                            val pref =
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                            pref.putBoolean("isNavigateToMyPlan", true)
                            pref.apply()
                        }
                        try {
                            val packageName: String = context.packageName
                            val launchIntent =
                                context.packageManager.getLaunchIntentForPackage(packageName)
                            // NEW_TASK is required because the receiver's context is not an
                            // Activity.
                            launchIntent?.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(launchIntent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // No view pager yet takes the same flag-and-launch path as the background
                    // case.
                    if (dctId != null) {
                        val pref =
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                        pref.putBoolean("isNavigateToMyPlan", true)
                        pref.apply()
                    }
                    try {
                        val packageName: String = context.packageName
                        val launchIntent =
                            context.packageManager.getLaunchIntentForPackage(packageName)
                        launchIntent?.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(launchIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                // Any exception while reaching the UI singleton falls back to flag-and-launch,
                // with its own guard so a second failure is also only printed.
                try {
                    if (dctId != null) {
                        val pref =
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                        pref.putBoolean("isNavigateToMyPlan", true)
                        pref.apply()
                    }
                    try {
                        val packageName: String = context.packageName
                        val launchIntent =
                            context.packageManager.getLaunchIntentForPackage(packageName)
                        launchIntent?.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(launchIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
