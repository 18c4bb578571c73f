/*
 * Gson-mapped record of one app's received, sent and total byte counts at a start and an end
 * point, keyed by app name and UID.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

class AppDataUsageObject {
    @SerializedName("appName")
    var appName: String? = null

    /**
     * The byte counters default to 0.0, so any field missing from the JSON stays zero.
     */
    @SerializedName("rxBytesEnd")
    var rxBytesEnd = 0.0

    @SerializedName("rxBytesStart")
    var rxBytesStart = 0.0

    @SerializedName("totalBytesEnd")
    var totalBytesEnd = 0.0

    @SerializedName("totalBytesStart")
    var totalBytesStart = 0.0

    @SerializedName("txBytesEnd")
    var txBytesEnd = 0.0

    @SerializedName("txBytesStart")
    var txBytesStart = 0.0

    @SerializedName("appUid")
    var appUid: String? = null
}
