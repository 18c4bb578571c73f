/*
 * A reply to creating a payment, with optional status, id and message strings that default to
 * null.
 */
package co.quadano.sdk.pojo

data class PaymentCreate(
    val status: String? = null,
    val id: String? = null,
    val message: String? = null
)
