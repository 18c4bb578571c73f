/*
 * Declares one callback that receives a nullable StripeSubscriptionResponse value.
 */
package co.quadano.sdk.stripe.Interface

import co.quadano.sdk.stripe.utils.StripeSubscriptionResponse

interface SubscriptionCompleteListener {
    fun onSubscribeData(subscription: StripeSubscriptionResponse?)
}
