/*
 * Matches a CountryDetails entry whose fifth component, the region, equals the given region code,
 * ignoring case.
 */
package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.CountryDetails

internal class LoadTopUpCountryDetailsFilter(private val regionCode: String) : (CountryDetails) -> Boolean {
    override fun invoke(details: CountryDetails): Boolean {
        val (_, _, _, _, region) = details
        return region.equals(regionCode, ignoreCase = true)
    }
}
