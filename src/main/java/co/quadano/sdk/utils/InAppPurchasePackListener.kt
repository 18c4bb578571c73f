/*
 * Callback reporting the selected position and its pack item, which may be null.
 */
package co.quadano.sdk.utils

import co.quadano.sdk.pojo.InAppPurchasePackItems

interface InAppPurchasePackListener {
    fun onSelectedItem(pos: Int, buyCreditModel: InAppPurchasePackItems?)
}
