/*
 * Carries one promo code's text, discount, dates and flags as a serializable value.
 */
package co.quadano.sdk.utils

import java.io.Serializable

/**
 * Only isApplied and isApplicable are mutable, and since equals and hashCode use them, setting
 * either changes equality.
 */
data class PromoCodeObj(
    val title: String, val code: String,val discount: String,
    val productId: String, val promoMessage: String,val promoId: String,
    val amountWithDiscount: Double, val planType: String, val isActive: Boolean,
    var isApplied: Boolean, var isApplicable: Boolean, val isUnlimited: Boolean,
    val createdOn: String, val expireOn: String, val usedCount: Int,
    val currencySymbol: String,
    val isProductBased: Boolean
): Serializable
