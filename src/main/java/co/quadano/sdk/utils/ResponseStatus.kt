/*
 * Serializable holder pairing a status flag with a message and a hash string.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class ResponseStatus(
    val status: Boolean,
    val message: String,
    val hash: String
) : Serializable
