/*
 * Gson model of the account summary: balances, a result flag, messages and contact details, plus
 * nested plan, carrier, profit, shareG, referral and redeem objects. Each nested object is parsed
 * by its own class and stays null when its key is absent.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SummaryResponse {

    @SerializedName("etherBalance")
    @Expose
    var etherBalance: String? = null

    @SerializedName("tokenBalance")
    @Expose
    var tokenBalance: String? = null

    /**
     * These Double fields start at 0.0 and are non-null, so a missing key or a JSON null leaves
     * 0.0 in place, since Gson does not write null into a primitive field.
     */
    @SerializedName("wifiToken")
    @Expose
    var wifiToken = 0.0

    /** The older versions' credit balance. */
    @SerializedName("credits")
    @Expose
    var credits = 0.0

    @SerializedName("wifiTokenBalance")
    @Expose
    var wifiTokenBalance = 0.0
        /**
         * The Kotlin setter is private, but Gson writes the backing field by reflection, so
         * parsing still fills it.
         */
        private set

    /**
     * The Kotlin name isResult maps to the JSON key "result" and produces the getter isResult()
     * and the setter setResult().
     */
    @SerializedName("result")
    @Expose
    var isResult: Boolean = false

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("doj")
    @Expose
    var doj: String? = null

    @SerializedName("publicAddress")
    @Expose
    var publicAddress: String? = null

    @SerializedName("transactionsUrl")
    @Expose
    var transactionsUrl: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("phoneNumber")
    @Expose
    var phoneNumber: String? = null

    @SerializedName("plan")
    @Expose
    var plan: SummaryPlanObject? = null

    @SerializedName("carrier")
    @Expose
    var carrier: SummaryCarrierResponse? = null

    @SerializedName("profit")
    @Expose
    var profit: SummaryProfit? = null

    @SerializedName("shareG")
    @Expose
    var shareG: SummaryShareGResponse? = null

    @SerializedName("referral")
    @Expose
    var referral: SummaryReferralResponse? = null

    @SerializedName("redeem")
    @Expose
    var redeem: SummaryReedemResponse? = null
}
