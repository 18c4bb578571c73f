package co.quadano.sdk.deviceStatus

import android.app.ActivityManager
import android.content.Context
import org.json.JSONObject

/**
 * Total and available memory, for the device log.
 */
class Memory(private val context: Context?) {
    fun toJSON(): JSONObject? {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        val json = JSONObject()
        json.put("totalMem", info.totalMem)
        json.put("availMem", info.availMem)
        json.put("lowMemory", info.lowMemory)
        return json
    }
}
