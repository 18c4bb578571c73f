/*
 * Matches a CountryDetails entry whose fifth component, the region, equals the purchased data's
 * offer region, ignoring case.
 */
package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.CountryDetails
import co.quadano.sdk.utils.LTEPurchasedData

internal class MyDataUsageDetailsFilter(private val data: LTEPurchasedData) : (CountryDetails) -> Boolean {
    override fun invoke(details: CountryDetails): Boolean {
        val (_, _, _, _, region) = details
        return region.equals(data.offer.region, ignoreCase = true)
    }
}
