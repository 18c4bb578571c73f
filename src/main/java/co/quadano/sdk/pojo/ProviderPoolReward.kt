/*
 * Bundles nullable pool entries with stake and wallet balances.
 */
package co.quadano.sdk.pojo

data class ProviderPoolReward(
    val providerPools: List<ProviderPool>?, 
    val stakeBalance: Double,
    val walletBalance: WalletBalance
) {
    data class ProviderPool(
        val poolSize: Double,
        val total: Double,
        val rewards: Double,
        var providerName: String?,
        var logo: String?,
        var poolId: String?
    )

    data class WalletBalance(
        val myPageBalance: Double,
        val earnPageBalance: Double
    )
}
