/*
 * Matches a ProviderDetails entry whose eighth component, poolId, equals the text of the
 * fragment's offer pool id; a null usage or offer compares against "null".
 */
package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.ProviderDetails

internal class ClickListenerPurchasedProviderFilter(private val fragment: LTEDataUsageDetailsFragment) : (ProviderDetails) -> Boolean {
    override fun invoke(details: ProviderDetails): Boolean {
        val (_, _, _, _, _, _, _, poolId) = details
        return poolId == fragment.lteDataUsage?.offer?.poolId.toString()
    }
}
