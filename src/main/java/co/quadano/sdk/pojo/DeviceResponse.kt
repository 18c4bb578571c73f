/*
 * Maps a device's JSON response onto typed properties through Gson's @SerializedName keys. Every
 * field is nullable, so an absent key reads as null. The config key nests a DeviceConfigObj, which
 * is parsed by the same rules.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceResponse {

    @SerializedName("authToken")
    @Expose
    val authToken: String? = null

    @SerializedName("email")
    val email: String? = null

    @SerializedName("isRegistered")
    @Expose
    val isRegistered: Boolean? = null

    @SerializedName("registeredNumber")
    @Expose
    val registeredNumber: String? = null


    @SerializedName("deviceStatus")
    @Expose
    val deviceStatus: Int? = null

    /**
     * From here on, several Kotlin names differ from their JSON keys; for example, currentRewards
     * maps to userCurrentRewards. Look a field up by its annotation value, not by its property
     * name.
     */
    @SerializedName("currentRewards")
    @Expose
    val userCurrentRewards: Double? = null

    @SerializedName("isCreditsConverted")
    @Expose
    val creditsConverted: Boolean? = null


    @SerializedName("vpnUrl")
    val vpnURL: String? = null

    @SerializedName("config")
    val config: DeviceConfigObj? = null

    @SerializedName("bufferKey")
    val bufferKey: String? = null

    @SerializedName("encryptionKey")
    val encryptionKey: String? = null

    @SerializedName("cipherAlgoEncrypt")
    val cipherAlgoEncrypt: String? = null

    @SerializedName("msgInAndroid")
    val msgInAndroid: String? = null

    @SerializedName("wifiTokenBalance")
    @Expose
    val wifiTokenBalance: Double? = null

    @SerializedName("walletAddress")
    @Expose
    val walletAddress: String? = null

    @SerializedName("wifiToken")
    @Expose
    val wifiToken: Double? =null

    @SerializedName("isWifiTokenPackSubscribed")
    @Expose
    val wifiTokenSubscribed: Boolean? = null

    @SerializedName("jwtToken")
    @Expose
    val jwtToken: String? = null

    @SerializedName("lteEnableUser")
    @Expose
    val lteEnableUser: Boolean? = null

    @SerializedName("isTest")
    @Expose
    val test: Boolean? = null

    @SerializedName("appUpdateRequiredInAndroid")
    val appUpdateRequiredInAndroid: Boolean? = null

    @SerializedName("isTestEnabled")
    @Expose
    val testEnabled: Boolean? = null

    // Same value as isRegistered, exposed as getRegistered()
    val registered: Boolean?
        get() = isRegistered
}
