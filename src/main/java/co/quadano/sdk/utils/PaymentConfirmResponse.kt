/*
 * Holds the fields of a payment confirmation reply, all as strings.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class PaymentConfirmResponse(val status: String, val id: String, val created: String, val clientSecret: String, val amount: String): Serializable
