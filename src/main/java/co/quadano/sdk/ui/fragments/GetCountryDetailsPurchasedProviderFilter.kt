/*
 * Matches a ProviderDetails entry whose eighth component, poolId, equals the text form of the
 * given purchased data's offer pool id.
 */
package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.LTEPurchasedData
import co.quadano.sdk.utils.ProviderDetails

internal class GetCountryDetailsPurchasedProviderFilter(private val data : LTEPurchasedData) : (ProviderDetails) -> Boolean {
    override fun invoke(details: ProviderDetails): Boolean {
        val (_, _, _, _, _, _, _, poolId) = details
        return poolId == data.offer.poolId.toString()
    }
}
