/*
 * Pairs a title with a description as one serializable value.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class ReferralDescriptions(val title: String, val description: String) : Serializable
