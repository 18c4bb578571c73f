/*
 * Immutable, Serializable value holding a status flag, a message and four identifier strings.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class SubscriptionPaymentIntent(val status: Boolean, val message: String, val cardId: String, val invoiceId: String, val clientSecret: String, val subscriptionId: String): Serializable
