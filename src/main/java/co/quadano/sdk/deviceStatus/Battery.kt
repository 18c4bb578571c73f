package co.quadano.sdk.deviceStatus

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import org.json.JSONObject

/**
 * Battery level and charging state, for the device log.
 */
class Battery(private val context: Context?) {
    fun toJSON(): JSONObject? {
        val status = context?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return null
        val json = JSONObject()
        val level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        json.put("level", if (level >= 0 && scale > 0) level * 100 / scale else -1)
        val state = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        json.put("charging", state == BatteryManager.BATTERY_STATUS_CHARGING || state == BatteryManager.BATTERY_STATUS_FULL)
        return json
    }
}
