/*
 * Reports a card-add result: JSON isAdded binds to added, alongside an optional StripeError.
 */
package co.quadano.sdk.stripe.utils

import com.google.gson.annotations.SerializedName

class StripeCardAddResponse(@SerializedName("isAdded")
                            val added: Boolean,
                            @SerializedName("stripeError")
                            val stripeError: StripeError?)
