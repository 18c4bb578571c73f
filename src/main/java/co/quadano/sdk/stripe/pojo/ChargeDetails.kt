package co.quadano.sdk.stripe.pojo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A Stripe charge as the purchase screens read it: its id, creation time, paid flag and payment method.
 */
class ChargeDetails(
    @SerializedName("id") val id: String?,
    @SerializedName("created") val created: String?,
    @SerializedName("paid") val paid: Boolean,
    @SerializedName("payment_method") val paymentMethod: String?
) : Serializable
