/*
 * Holds one data-usage report with transmitted and received totals for carrier, Wi-Fi and overall
 * use, plus shareg and an optional per-app list.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

class Update {
    @SerializedName("carrierDataTx")
    var carrierDataTx: Double = 0.0

    @SerializedName("carrierDataRx")
    var carrierDataRx: Double = 0.0

    @SerializedName("wifiTx")
    var wifiTx: Double = 0.0

    @SerializedName("wifiRx")
    var wifiRx: Double = 0.0

    @SerializedName("shareg")
    var shareg: Double = 0.0

    @SerializedName("totalUsageTx")
    var totalUsageTx: Double = 0.0

    @SerializedName("totalUsageRx")
    var totalUsageRx: Double = 0.0

    /**
     * This stays null, not an empty list, when the appUsage key is missing.
     */
    @SerializedName("appUsage")
    var appUsage: List<AppUsage>? = null
}
