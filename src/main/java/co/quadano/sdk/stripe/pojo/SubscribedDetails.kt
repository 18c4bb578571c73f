package co.quadano.sdk.stripe.pojo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A subscription the server created or changed: its record id, the Stripe subscription id, the
 * invoice, the payment status ("succeeded" when paid) and when it was created.
 */
class SubscribedDetails(
    @SerializedName("_id") val id: String?,
    @SerializedName("subscriptionId") val subscriptionId: String?,
    @SerializedName("invoiceId") val invoiceId: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("created") val created: Long?
) : Serializable
