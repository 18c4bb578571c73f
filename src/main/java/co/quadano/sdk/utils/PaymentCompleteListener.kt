/*
 * Callback that receives the Stripe charge result once a payment completes.
 */
package co.quadano.sdk.utils

import co.quadano.sdk.stripe.utils.StripeChargeResponse

interface PaymentCompleteListener {
    fun onPaymentCompleted(charge: StripeChargeResponse)
}
