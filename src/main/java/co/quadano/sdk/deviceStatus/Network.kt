package co.quadano.sdk.deviceStatus

import android.content.Context
import android.net.ConnectivityManager
import org.json.JSONObject

/**
 * The active network's type and state, for the device log.
 */
class Network(private val context: Context?) {
    @Suppress("DEPRECATION")
    fun toJSON(): JSONObject? {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        val info = manager.activeNetworkInfo
        val json = JSONObject()
        json.put("connected", info?.isConnected == true)
        json.put("type", info?.typeName ?: "none")
        return json
    }
}
