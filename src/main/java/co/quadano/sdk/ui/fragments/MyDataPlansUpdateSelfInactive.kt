package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.LTEPurchasedData

/**
 * Classify self inactive purchases.
 */
internal val myDataPlansUpdateSelfInactive: (LTEPurchasedData) -> Boolean = { thisPurchaseData: LTEPurchasedData ->
    thisPurchaseData.purchased_to.equals("self", true)
            && (thisPurchaseData.ordered_By?:"NONE").equals("NONE", true)
            && !thisPurchaseData.activedPSIM.equals("active",true)
            && !thisPurchaseData.purchaseProcess
}
