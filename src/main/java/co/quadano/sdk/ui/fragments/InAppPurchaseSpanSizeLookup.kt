/*
 * Sizes grid cells from the fragment's adapter: view type 1 takes 3 spans, anything else,
 * including a missing adapter, takes 1.
 */
package co.quadano.sdk.ui.fragments

import androidx.recyclerview.widget.GridLayoutManager

internal class InAppPurchaseSpanSizeLookup(private val fragment: SubscriptionHomeFragment) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        // View type 1 spans the full row
        return if (fragment.adapter?.getItemViewType(position) == 1) 3 else 1
    }
}
