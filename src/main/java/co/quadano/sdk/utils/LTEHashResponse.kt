/*
 * Serializable data holder that pairs a string id with a PurchaseId value.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class LTEHashResponse(
    val id: String,
    val purchaseId: PurchaseId
):Serializable
