/*
 * Declares one callback that receives a nullable CardDetails value.
 */
package co.quadano.sdk.stripe.Interface

import co.quadano.sdk.stripe.pojo.CardDetails

interface StripeCardRemoveListener {
    fun onRemoveCardSource(paymentMethod: CardDetails?)
}
