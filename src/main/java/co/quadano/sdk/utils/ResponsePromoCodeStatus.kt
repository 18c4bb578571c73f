/*
 * Serializable holder pairing a status flag and message with a PromoCodeObj payload.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class ResponsePromoCodeStatus(
    val status: Boolean,
    val message: String,
    val data: PromoCodeObj
) : Serializable
