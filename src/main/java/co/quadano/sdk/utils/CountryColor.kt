/*
 * Pairs a type string with CountryColorMetadata; serializing needs that metadata to be
 * serializable too.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class CountryColor (
    val type: String,
    val metadata: CountryColorMetadata
) : Serializable
