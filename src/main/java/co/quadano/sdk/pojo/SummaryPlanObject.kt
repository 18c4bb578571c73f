/*
 * Gson model of a plan summary, where every field is nullable and stays null when its JSON key is
 * absent.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SummaryPlanObject {
    @SerializedName("boughtOn")
    @Expose
    var boughtOn: String? = null

    @SerializedName("expires")
    @Expose
    var expires: String? = null

    /**
     * consumed and limit are Int here, so Gson rejects a fractional JSON value for them instead of
     * rounding it.
     */
    @SerializedName("consumed")
    @Expose
    var consumed: Int? = null

    @SerializedName("limit")
    @Expose
    var limit: Int? = null

    @SerializedName("planName")
    @Expose
    var planName: String? = null

}
