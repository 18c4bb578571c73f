/*
 * Wraps a list of ProviderPoolReward.ProviderPool entries in one response object.
 */
package co.quadano.sdk.utils

import co.quadano.sdk.pojo.ProviderPoolReward

data class ProviderPoolsResponse(val providerPools: List<ProviderPoolReward.ProviderPool>)
