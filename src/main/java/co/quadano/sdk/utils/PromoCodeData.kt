/*
 * Promo code reply: a status flag plus its list of promotions.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class PromoCodeData(val status: Boolean, val promotions : List<PromoCodeObj>): Serializable
