/*
 * A status reply with a numeric code, a required status text and an optional message.
 */
package co.quadano.sdk.pojo

data class Message(
    val status: Long,
    val statusMsg: String,
    val message: String? = null
)
