package co.quadano.sdk.deviceStatus

import android.content.Context
import android.os.Build
import org.json.JSONObject

/**
 * Make, model and Android version of the device, for the device log.
 */
class Device(private val context: Context?) {
    fun toJSON(): JSONObject? {
        val json = JSONObject()
        json.put("manufacturer", Build.MANUFACTURER)
        json.put("model", Build.MODEL)
        json.put("androidVersion", Build.VERSION.RELEASE)
        json.put("sdk", Build.VERSION.SDK_INT)
        return json
    }
}
