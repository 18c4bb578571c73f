/*
 * Result with a boolean status, a string data payload and a message, Java-serializable.
 */
package co.quadano.sdk.utils

data class BuyLTEResponse(
    val status: Boolean,
    val data: String,
    val message: String,
) : java.io.Serializable
