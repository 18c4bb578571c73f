/*
 * Declares the callback that receives the outcome of a card save.
 */
package co.quadano.sdk.stripe.Interface

import co.quadano.sdk.stripe.utils.StripeCardAddResponse

interface StripeCardAddedListener {

    fun onCardSaved(isSaved: StripeCardAddResponse?)
}
