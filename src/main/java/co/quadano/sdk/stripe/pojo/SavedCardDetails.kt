/*
 * Holds a saved card read by Gson; property names mirror the snake_case JSON keys, and each
 * read-only property stays null or 0 when its key is missing.
 */
package co.quadano.sdk.stripe.pojo

import com.google.gson.annotations.SerializedName

class SavedCardDetails {

    @SerializedName("address_zip")
    val address_zip: String? = null

    @SerializedName("address_zip_check")
    val address_zip_check: String? = null

    @SerializedName("brand")
    val brand: String? = null

    @SerializedName("cvc_check")
    val cvc_check: String? = null

    @SerializedName("exp_month")
    val exp_month: Int = 0

    @SerializedName("exp_year")
    val exp_year: Int = 0

    @SerializedName("id")
    val id: String? = null

    @SerializedName("last4")
    val last4: String? = null
}
