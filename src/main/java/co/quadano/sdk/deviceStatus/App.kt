/*
 * Gathers app and user details once, at construction, from DeviceInfo and ShareGApplication.
 * toJSON then serializes them, together with the current wifi token balance and whether
 * notifications are enabled. Because the fields are set in init, later changes to the stored phone
 * number only appear in a new instance. toJSON degrades step by step: a token failure just omits
 * that key, a notification failure returns the partial object, and an earlier failure returns
 * null.
 */
package co.quadano.sdk.deviceStatus

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.utils.Constants
import co.quadano.sdk.utils.UserInterface
import org.json.JSONObject

class App(private val context: Context) {
    var appVersionName: String
    var appVersionCode: Int
    var packageName: String
    var activityName: String
    var appName: String
    var buldType: String
    var phoneNumber: String
    private val PERMISSIONS = arrayOf(
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    )

    init {
        val info = DeviceInfo(context)
        appVersionName = info.getVersionName() ?: ""
        // Missing version data becomes an empty string and 0, so toJSON never writes null for
        // these keys.
        appVersionCode = info.getVersionCode() ?: 0
        packageName = info.packageName
        activityName = info.activityName
        appName = info.appName
        // Always the fixed string "production", whatever the running build is.
        buldType = "production"
        phoneNumber = ShareGApplication.userPhNo ?: ""
    }

    fun toJSON(): JSONObject? {
        try {
            val json = JSONObject()
            json.put("Platform", "android")
            json.put("appVersionName", appVersionName)
            json.put("appVersionCode", appVersionCode)
            json.put("packageName", packageName)
            json.put("activityName", activityName)
            json.put("appName", appName)
            json.put("Build Type", buldType)
            json.put("phone number", phoneNumber)
            try {
                // The balance is rounded to 2 decimals and then formatted with a comma by
                // UserInterface. Any failure is caught here so the keys that follow are still
                // added.
                json.put(
                    Constants.WIFI_TOKEN_NAME, UserInterface.roundWithComma(
                        UserInterface.round(
                            ShareGApplication.availableWifiToken, 2
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // If the notification state cannot be read, the JSON built so far is returned without
            // the "Push Notifications Enabled" key.
            val areNotificationsEnabled = try {
                NotificationManagerCompat.from(context).areNotificationsEnabled()
            } catch (e: Exception) {
                e.printStackTrace()
                return json
            }
            try {
                if (areNotificationsEnabled) {
                    json.put("Push Notifications Enabled", "YES")
                } else {
                    json.put("Push Notifications Enabled", "NO")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return json
            }
            return json
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when an exception escapes the outer try before any return, for example from
        // one of the first puts.
        return null
    }
}
