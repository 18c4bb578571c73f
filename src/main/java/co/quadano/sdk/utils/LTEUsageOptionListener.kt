/*
 * Receives three separate actions on one LTEPurchasedData item, each passing that item.
 */
package co.quadano.sdk.utils

interface LTEUsageOptionListener {
    fun onItemClicked(data: LTEPurchasedData)
    fun eSimCardClicked(data: LTEPurchasedData)
    fun hidePlan(data: LTEPurchasedData)
}
