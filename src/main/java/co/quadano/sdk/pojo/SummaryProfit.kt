/*
 * Gson model of a profit summary whose three Double fields stay null when their keys are missing.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SummaryProfit {
    @SerializedName("profit")
    @Expose
    var profit: Double? = null

    @SerializedName("consumed")
    @Expose
    var consumed: Double? = null

    @SerializedName("spent")
    @Expose
    var spent: Double? = null

}
