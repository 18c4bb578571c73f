/*
 * Pairs a purchase hash with a dctStatus string as one serializable value.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class PurchaseId(val purchaseHash: String, val dctStatus: String): Serializable
