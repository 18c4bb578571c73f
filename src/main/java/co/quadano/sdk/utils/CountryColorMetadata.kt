/*
 * Serializable pair of gradient start and end strings for a country.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class CountryColorMetadata(val gradientStart :String, val gradientEnd :String) : Serializable
