/*
 * Pairs the updated subscription with a StripeError; either may be null, so callers check both
 * rather than assume one is set.
 */
package co.quadano.sdk.stripe.utils

import co.quadano.sdk.stripe.pojo.SubscribedDetails

import com.google.gson.annotations.SerializedName

class ChangeSubscriptionResponse(@SerializedName("subscription")
                                 val subscription: SubscribedDetails?,
                                 @SerializedName("stripeError")
                                 val stripeError: StripeError?)
