/*
 * Gson model of a carrier usage summary with six nullable fields, consumed, limit, tx and rx as
 * Double and expires and cycleDate as String; each stays null when its key is missing.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SummaryCarrierResponse {
    @SerializedName("consumed")
    @Expose
    var consumed: Double? = null

    @SerializedName("expires")
    @Expose
    var expires: String? = null

    @SerializedName("limit")
    @Expose
    var limit: Double? = null

    @SerializedName("cycleDate")
    @Expose
    var cycleDate: String? = null

    @SerializedName("tx")
    @Expose
    var tx: Double? = null

    @SerializedName("rx")
    @Expose
    var rx: Double? = null

}
