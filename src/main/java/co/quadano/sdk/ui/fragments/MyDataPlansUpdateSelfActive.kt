package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.LTEPurchasedData

/**
 * Classify self active purchases.
 */
internal val myDataPlansUpdateSelfActive: (LTEPurchasedData) -> Boolean = { thisPurchaseData: LTEPurchasedData ->
    thisPurchaseData.purchased_to.equals("self", true)
            && (thisPurchaseData.ordered_By?:"NONE").equals("NONE", true)
            && thisPurchaseData.activedPSIM.equals("active",true)
            && !thisPurchaseData.purchaseProcess
}
