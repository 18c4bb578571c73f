package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.CoverageDetails

/**
 * Adapts a nullable coverage list callback to the fragment's network type dialog.
 */
class LteAvailableItemsCallback(private val fragment: CountriesLTEPlanFragment) :
    (List<CoverageDetails>?) -> Unit {
    override fun invoke(p1: List<CoverageDetails>?) {
        // A null list is shown as an empty dialog rather than skipped.
        fragment.showNetworkTypeListDialog(fragment.selectedCountryDetails, p1 ?: emptyList())
    }
}
