/*
 * Holds a payment intent reply: a success flag, a message and a data string.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class PaymentIntentResponse(val status: Boolean, val message : String,  val data: String): Serializable {
}
