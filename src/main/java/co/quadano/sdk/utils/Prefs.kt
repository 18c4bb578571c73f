/*
 * Persists network settings in one private SharedPreferences store: a growing set of saved SSIDs
 * and a VPN flag, each write committed synchronously.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.content.SharedPreferences

object Prefs {

    private const val PREF_STORE = "net_client_prefs"
    private const val NETWORK_CONFIG = "network_config"
    private const val SEND_WIFI_IP = "send_wifi_ip"
    private const val VPN_SETTING = "vpn_setting"

    fun saveNetworkConfigItem(context: Context, ssid: String?) {
        val prefs: SharedPreferences = context.getSharedPreferences(PREF_STORE, Context.MODE_PRIVATE)

        // Copy the stored set: the instance returned by SharedPreferences must not be modified
        var configs: MutableSet<String?>? = prefs.getStringSet(NETWORK_CONFIG, null)?.let { HashSet<String?>(it) }
        if ( configs == null) {
            configs = HashSet()
        }

        // Because this is a set, saving the same SSID twice leaves a single entry.
        configs.add(ssid)
        val editor = prefs.edit()
        editor.putStringSet(NETWORK_CONFIG, configs)
        editor.commit()
    }

    /**
     * Returns null until the first SSID has been saved; the set comes straight from
     * SharedPreferences.
     */
    fun getStoredNetworkConfigs(context: Context): MutableSet<String>? {
        val prefs = context.getSharedPreferences(PREF_STORE, Context.MODE_PRIVATE)
        return prefs.getStringSet(NETWORK_CONFIG, null)
    }

    /**
     * Writes the flag under VPN_SETTING, replacing any earlier value.
     */
    fun vpnSettingEnabled(context: Context, sendWifiIP: Boolean) {
        val prefs: SharedPreferences = context.getSharedPreferences(PREF_STORE, Context.MODE_PRIVATE)

        val editor = prefs.edit()
        editor.putBoolean(VPN_SETTING, sendWifiIP)
        editor.commit()
    }

    fun isVpnSettingEnabled(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREF_STORE, Context.MODE_PRIVATE)
        // Reads false when the flag was never written.
        return prefs.getBoolean(VPN_SETTING, false)
    }
}
