/*
 * Row kinds for in-app purchase lists, telling item rows apart from header rows.
 */
package co.quadano.sdk.utils

interface InAppPurchaseListItems {
    fun getItemType(): Int
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_HEADER = 1
    }
}
