package co.quadano.sdk.ui.fragments

/**
 * The Shop tab's list of used packs: plans other users offer for resale, bought the same way as
 * new ones (the resale flag goes with the payment).
 */
class UsedLTEPackFragment : CountriesLTEPlanFragment() {
    /**
     * False is the only difference from the inherited list: these packs are not new, so they are
     * the resale ones.
     */
    override val isNewPacks = false
}
