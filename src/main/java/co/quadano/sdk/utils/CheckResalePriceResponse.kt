/*
 * Wraps a CheckResalePrice with a status flag and message, Java-serializable.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class CheckResalePriceResponse(
    val status: Boolean,
    val message: String,
    val data: CheckResalePrice
) : Serializable
