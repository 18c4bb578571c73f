/*
 * Pairs a question with its answer; both are optional and default to null.
 */
package co.quadano.sdk.pojo

data class Learn(
    val question: String? = null,
    val answer: String? = null
)
