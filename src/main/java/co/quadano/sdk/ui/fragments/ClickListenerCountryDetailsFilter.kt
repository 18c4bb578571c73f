/*
 * Matches a CountryDetails entry whose fifth component, the region, equals the fragment's current
 * offer region, ignoring case.
 */
package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.CountryDetails

internal class ClickListenerCountryDetailsFilter(private val fragment: LTEDataUsageDetailsFragment) : (CountryDetails) -> Boolean {
    override fun invoke(details: CountryDetails): Boolean {
        val (_, _, _, _, region) = details
        return region.equals(fragment.lteDataUsage?.offer?.region, ignoreCase = true)
    }
}
