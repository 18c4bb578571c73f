/*
 * Serializable data holder pairing a boolean status flag with a string payload.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class RegisterResponse(
    val status: Boolean,
    val data: String
) : Serializable
