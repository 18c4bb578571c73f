/*
 * Turns incoming GCM push messages into system notifications. onMessageReceived reads the "data"
 * JSON string from the bundle and passes it to handleNotification. handleNotification picks the
 * message text and a numeric "dctid" from that JSON and hands them to showNotificationMessage.
 * showNotificationMessage posts a notification whose tap sends a broadcast to
 * MelreRenNotificationReceiver carrying those values. levelAchievedEvents separately builds
 * Segment screen properties from a payload's "level" and "title".
 */
package co.quadano.sdk.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.MelreRenNotificationReceiver
import com.google.android.gms.gcm.GcmListenerService
import com.parse.PLog
import com.segment.analytics.Properties
import org.json.JSONException
import org.json.JSONObject

class ParseGCMListenerService : GcmListenerService() {

    override fun onMessageReceived(from: String, bundle: Bundle) {
        super.onMessageReceived(from, bundle)

        val notificatonId = bundle.getString("push_id")
        var timestamp = bundle.getString("time")
        val pushData = bundle.getString("data")
        bundle.getString("channel")

        // A bundle with no "push_id" is logged as an empty string and still reaches the data
        // handling below.
        Log.d("Notification_data--> ", notificatonId ?: "")

        // A push with no "data" string produces no notification. handleNotification catches its
        // own exceptions, so this catch only sees a failure to parse pushData as JSON.
        if(pushData != null){
            try {
                handleNotification(JSONObject(pushData), timestamp);
            } catch (e: JSONException) {
                // If data isn't proper json, ignore the push.
                PLog.e("ParseGCM", "Ignoring push because of JSON exception while processing: " + pushData!!, e)
                return
            }

        }

    }

    /**
     * Picks the message from "alert", replacing each "%20" with a space, so "Hello%20there"
     * becomes "Hello there". If that leaves an empty string, it falls back to "%20body" with the
     * same replacement. The title is always the app name, whatever the payload holds.
     */
    private fun handleNotification(data: JSONObject, timeStamp: String?) {
        try {
            var msgalert = ""
            var title = ""
             Log.d("notification_data",data.toString())
            msgalert= if (data.has("alert")){
                val alert = data.getString("alert")
                alert!!.replace("%20"," ")
            }else{
                ""
            }
            if(msgalert==""){
               if(data.has("%20body")){
                   msgalert =data.getString("%20body")
                   msgalert =  msgalert!!.replace("%20"," ")
               }
            }
            // A missing "dctid" gives 0. A value that cannot be read as an int throws
            // JSONException, which is caught below, so no notification is shown.
            val dataId = if (data.has("dctid"))data.getInt("dctid");else 0

             title = applicationContext.resources.getString(R.string.app_name)
            showNotificationMessage(applicationContext, title, msgalert, timeStamp, dataId, data)

        }
        catch (e: JSONException) {
            e.printStackTrace();
        }
        catch (e: Exception) {
            e.printStackTrace();
        }

    }

    /**
     * Nests the level details under "Event Properties". A missing "level" or "title" makes
     * getString throw, and the catch below then skips the event entirely.
     */
    private fun levelAchievedEvents(dataObj : JSONObject) {

        try {
            val dict =  Properties()
            val dictdata=Properties()

            dictdata.put("Build Type", "production")
            dictdata.put("Version", ShareGApplication.version_2)
            dictdata.put("User_key", ShareGApplication.uniqueID)
            dictdata.put("Level", dataObj.getString("level"))
            dictdata.put("Name", dataObj.getString("title"))

            dict.put("Event Properties",dictdata)
            dict.put("Event Description","Achieved Next Level")
            dict.put("Screen Name","Level Achieved")
            UserInterface.addSegmentScreenProperties("Achieved Next Level",dict)
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    private fun showNotificationMessage(context: Context, title: String, message: String, timeStamp: String?, dataID: Int, data: JSONObject) {

        var builder:NotificationCompat.Builder? = null
        // Yields 0 to 9, for example 0.537 * 100 = 53, and 53 % 10 = 3. The same id serves as both
        // the notification id and the broadcast request code. A later push that draws the same id
        // replaces the earlier notification, and FLAG_UPDATE_CURRENT overwrites its extras, so at
        // most ten stay visible.
        val id = (Math.random() * 100).toInt() % 10
        val mNotificationManager = getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager

        val shellApseApplication=application as ShareGApplication
        val snoozeIntent = shellApseApplication.pendingIntent

        val pushIntent = Intent(baseContext, MelreRenNotificationReceiver::class.java)
        val bundle = Bundle()
        bundle.putInt("notificationId",id)
        bundle.putString("msg",message)
        bundle.putInt("dctid",dataID)

        pushIntent.putExtras(bundle)

        // The tap goes to MelreRenNotificationReceiver; the update flag gives it this push's extras.
        val pendingSwipeIntent : PendingIntent = PendingIntent.getBroadcast(baseContext, id, pushIntent,PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//Notification channels are available in Android O and up
            val name = "GIANT Notification"
            // This runs on every push with the same channel id. Android keeps an existing channel,
            // so re-creating it does not duplicate it.
            val channelNotification = NotificationChannel("MelreRen_01", name, NotificationManager.IMPORTANCE_HIGH)
            mNotificationManager.createNotificationChannel(channelNotification)
            builder = NotificationCompat.Builder(this, "MelreRen_01")
        }
        else
        {
            builder = NotificationCompat.Builder(this, "MelreRen_01")
        }

        builder!!.setContentTitle(title)
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon(builder));

        builder!!.setContentIntent(pendingSwipeIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder!!.setChannelId("MelreRen_01")
        }
        mNotificationManager.notify(id, builder!!.build())
    }

    /**
     * Returns the same drawable on every version. On Lollipop and later it also sets the accent
     * color on the passed builder, a side effect of calling it inside the builder chain.
     */
    private fun getNotificationIcon(notificationBuilder: NotificationCompat.Builder?): Int {
        var useWhiteIcon: Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        if (useWhiteIcon) {
            notificationBuilder!!.setColor(getResources().getColor(R.color.app_green, null))
            return R.drawable.ic_notification_melreren
        }
        return R.drawable.ic_notification_melreren
    }
}
