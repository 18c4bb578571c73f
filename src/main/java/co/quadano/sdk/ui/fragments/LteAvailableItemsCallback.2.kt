package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.CoverageDetails

/**
 * Written as Function1 so it can be passed where a Kotlin lambda of this shape is expected.
 */
internal class LteAvailableItemsCallback(private val fragment: TopUpLTEPlanFragment) : Function1<List<CoverageDetails>?, Unit> {

    override fun invoke(coverageDetails: List<CoverageDetails>?) {
        fragment.showNetworkTypeListDialog(
            fragment.selectedCountryDetails,
            coverageDetails ?: emptyList()
        )
    }
}
