/*
 * Payment option read by Gson, which maps the JSON "_id" key to id, "id" to circlePaymentID and
 * "__v" to v.
 */
package co.quadano.sdk.utils

import com.google.gson.annotations.SerializedName

data class CirclePayment(
    @SerializedName("_id") val id: String,
    val acceptedCurrencies: List<String>,
    val chainName: String,
    val chain: String,
    val paymentMessage: String,
    val logo: String,
    @SerializedName("__v") val v: Long,
    @SerializedName("id") val circlePaymentID: String
)
