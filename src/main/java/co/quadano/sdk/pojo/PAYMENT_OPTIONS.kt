/*
 * Three optional flags, one per payment provider name, each null when not given.
 */
package co.quadano.sdk.pojo

data class PAYMENT_OPTIONS(
    val stripe_android: Boolean? = null,
    val circle_android: Boolean? = null,
    val coinbase_android: Boolean? = null
)
