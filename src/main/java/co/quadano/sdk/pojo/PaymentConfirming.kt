/*
 * A confirmation reply with an optional success flag and an optional nested Message giving status
 * details.
 */
package co.quadano.sdk.pojo

data class PaymentConfirming(
    val status: Boolean? = null,
    val message: Message? = null
)
