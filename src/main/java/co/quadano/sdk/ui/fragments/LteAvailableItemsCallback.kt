package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.CoverageDetails

/**
 * Adapts a nullable coverage list callback to the fragment's network type dialog. Written as
 * Function1 so it can be passed where a Kotlin lambda of this shape is expected; one constructor
 * per fragment that shows the dialog (new packs, top-up packs, used packs).
 */
class LteAvailableItemsCallback private constructor(private val showDialog: (List<CoverageDetails>) -> Unit) :
    (List<CoverageDetails>?) -> Unit {

    constructor(fragment: CountriesLTEPlanFragment) :
            this({ fragment.showNetworkTypeListDialog(fragment.selectedCountryDetails, it) })

    constructor(fragment: TopUpLTEPlanFragment) :
            this({ fragment.showNetworkTypeListDialog(fragment.selectedCountryDetails, it) })

    constructor(fragment: UsedLTEPackFragment) :
            this({ fragment.showNetworkTypeListDialog(fragment.selectedCountryDetails, it) })

    override fun invoke(p1: List<CoverageDetails>?) {
        // A null list is shown as an empty dialog rather than skipped, so the dialog always
        // receives a non-null list.
        showDialog(p1 ?: emptyList())
    }
}
