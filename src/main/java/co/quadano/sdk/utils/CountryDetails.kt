/*
 * Serializable country record; flagCountryCode defaults to an empty string and iso3CountryCode to
 * null.
 */
package co.quadano.sdk.utils

import java.io.Serializable

data class CountryDetails(
    val name: String,
    val id: String,
    val flagCountryCode: String? = "",
    val region: String, val countryCode: String,
    val countryColor: CountryColor,
    val iso3CountryCode: String? = null) : Serializable
