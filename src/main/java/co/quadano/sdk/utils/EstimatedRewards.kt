/*
 * Serializable record of an estimated reward amount and its currency, keyed by dctId.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class EstimatedRewards (
    val dctId: String,
    val amount: Double,
    val currency: String,
) : Serializable
