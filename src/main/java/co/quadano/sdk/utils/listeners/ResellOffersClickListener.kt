package co.quadano.sdk.utils.listeners

import co.quadano.sdk.utils.LTEPurchasedData

/**
 * The actions on a plan offered for resale.
 */
interface ResellOffersClickListener {
    /**
     * Each action receives the whole purchased plan row, not only an id.
     */
    fun onDetailsClicked(ltePurchasedData: LTEPurchasedData)
    fun onDeListClicked(ltePurchasedData: LTEPurchasedData)
    fun onShareClicked(ltePurchasedData: LTEPurchasedData)
    fun onShareClickedPopup(ltePurchasedData: LTEPurchasedData)
}
