/*
 * Carries a subscription result with an optional StripeError and promo details; subscription and
 * error are both nullable, so callers check each.
 */
package co.quadano.sdk.stripe.utils

import co.quadano.sdk.stripe.pojo.SubscribedDetails

import com.google.gson.annotations.SerializedName

/**
 * isPromoApplied binds to promoApplied; amountWithDiscount is a primitive Double, so it is never
 * null.
 */
class StripeSubscriptionResponse(@SerializedName("subscription")
                                 val subscription: SubscribedDetails?,
                                 @SerializedName("stripeError")
                                 val stripeError: StripeError?,
                                 @SerializedName("isPromoApplied")
                                 val promoApplied: Boolean,
                                 @SerializedName("promoCode")
                                 val promoCode: String?,
                                 @SerializedName("amountWithDiscount")
                                 val amountWithDiscount: Double)
