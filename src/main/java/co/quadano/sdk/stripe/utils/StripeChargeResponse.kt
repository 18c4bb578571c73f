/*
 * Carries a charge result: the charge and error are nullable, while the promo and Google Pay flags
 * and the discounted amount are primitives that cannot be null.
 */
package co.quadano.sdk.stripe.utils

import co.quadano.sdk.stripe.pojo.ChargeDetails

import com.google.gson.annotations.SerializedName

/**
 * JSON keys isPromoApplied and isGooglePay bind to promoApplied and googlePay; promoCode is
 * nullable whatever promoApplied says.
 */
class StripeChargeResponse(@SerializedName("charge")
                           val charge: ChargeDetails?,
                           @SerializedName("stripeError")
                           val stripeError: StripeError?,
                           @SerializedName("isPromoApplied")
                           val promoApplied: Boolean,
                           @SerializedName("promoCode")
                           val promoCode: String?,
                           @SerializedName("amountWithDiscount")
                           val amountWithDiscount: Double,
                           @SerializedName("isGooglePay")
                           val googlePay: Boolean)
