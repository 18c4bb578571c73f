package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.CoverageDetails

internal class LTEAvailableItemsCallback(private val fragment: UsedLTEPackFragment) : Function1<List<CoverageDetails>?, Unit> {

    override fun invoke(coverages: List<CoverageDetails>?) {
        // A null coverage list is passed on as an empty list, so the dialog always receives a
        // non-null list.
        fragment.showNetworkTypeListDialog(fragment.selectedCountryDetails, coverages ?: emptyList())
    }
}
