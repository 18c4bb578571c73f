package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.LTEPurchasedData

/**
 * Classify upcoming purchases.
 */
internal val myDataPlansUpdateUpcoming: (LTEPurchasedData) -> Boolean = { thisPurchaseData: LTEPurchasedData ->
    thisPurchaseData.purchased_to.equals("upcoming", true)
            && !thisPurchaseData.purchaseProcess
}
