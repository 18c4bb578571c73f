/*
 * Holds the payment details of one purchase as an immutable Serializable value, so it can travel
 * in Intent extras or Bundles.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class LTEPurchasedPaymentData(
        val purchaseId: String,
        val id: String,
        val amount: Double,
        val purchaseType: String,
        val transactionHash: String,
        val currency: String,
        val offerId: String) : Serializable
