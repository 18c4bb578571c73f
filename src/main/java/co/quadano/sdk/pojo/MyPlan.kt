/*
 * Describes one purchased plan as parsed by Gson; several Kotlin names differ from their JSON
 * keys, so the @SerializedName values decide what is read.
 */
package co.quadano.sdk.pojo

import com.google.gson.annotations.SerializedName

class MyPlan(
    @SerializedName("planName")
    var planName: String,
    @SerializedName("amount")
    var price: Double,
    @SerializedName("daysToExpire")
    var purchaseDate: String,
    @SerializedName("validity")
    var validity: Int,
) {

    @SerializedName("totalCredits")
    var totalCredits: Double? = null


    @SerializedName("expiryDate")
    var expiryDate: String? = null

    @SerializedName("platform")
    var os: String? = null

    @SerializedName("productId")
    var productId: String? = null

    @SerializedName("transactionIdentifier")
    var transactionIdentifier: String? = null

    @SerializedName("isCanceled")
    var isCanceled = false

    @SerializedName("isSubscription")
    var isSubscription: Boolean? = null

    @SerializedName("fromStripe")
    var fromStripe: Boolean? = null

    /** Set by the older plans screen, not sent: 1 active, -1 expired, 0 upcoming, 2 LTE roaming. */
    @Transient
    var planType: Int = 0

}
