package co.quadano.sdk.utils

import java.io.Serializable

/**
 * Rewards statistics data for the earn page.
 **/
data class EarnRewardsDetails(
    val validatorRewards: String?,
    val shareOfSales: String?,
    val currentRate: String?,
    val sales: Long?,
    val next: String?,
    val totalReward: Double?,
    val totalPurchasedRewards: Double?,
    val totalStakedRewards: Double?
) : Serializable
