/*
 * Groups a title, subtitle and instruction text for crypto payment as one immutable value.
 */
package co.quadano.sdk.pojo

data class CryptopayInstructions(
    val title: String,
    val subTitle: String,
    val instructions: String
)
