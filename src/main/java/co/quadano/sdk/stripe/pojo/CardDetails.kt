/*
 * Holds one card record that Gson fills from JSON, each property bound to its annotated key;
 * read-only properties mean values come only from deserialization, and absent keys leave null or
 * 0.
 */
package co.quadano.sdk.stripe.pojo

import com.google.gson.annotations.SerializedName

class CardDetails {

    @SerializedName("cardBrand")
    val cardBrand: String? = null

    @SerializedName("cardCountry")
    val cardCountry: String? = null

    @SerializedName("cardExpiresIn")
    val cardExpiresIn: Int = 0

    @SerializedName("cardFunding")
    val cardFunding: String? = null

    @SerializedName("cardLast4")
    val cardLast4: String? = null

    @SerializedName("cardStripeID")
    val cardStripeID: String? = null

    @SerializedName("cardType")
    val cardType: String? = null

    /**
     * The JSON key "default" maps to defaultCard; null means the key was absent.
     */
    @SerializedName("default")
    val defaultCard: Boolean? = null

    @SerializedName("month")
    val month: Int = 0

    @SerializedName("name")
    val name: String? = null

    @SerializedName("year")
    val year: Int = 0

    @SerializedName("zipPass")
    val zipPass: Boolean? = null
}
