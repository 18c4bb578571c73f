/*
 * Holds an eSIM status flag and three Double figures, Java-serializable.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class CheckResalePrice(
    val eSimStatus: Boolean,
    val resalePrice: Double,
    val remainingBytes: Double,
    val validity: Double,
): Serializable
