/*
 * Holds one purchased LTE data plan with its offer, top-ups, payment, owner and eSIM details, and
 * orders plans by end time alone, so sorting a list of them puts the soonest-ending plan first.
 */
package co.quadano.sdk.utils

import co.quadano.sdk.pojo.Total

/**
 * As a data class, equals, hashCode and copy use every constructor property, including the mutable
 * updatedAt. Changing updatedAt therefore changes the hash of a plan already held in a hash-based
 * set or map.
 */
data class LTEPurchasedData(
    val estimated_dct_reward : EstimatedRewards,
    val offer : Offer,
    val topups: List<LTEDataPlanDetails>,
    val type: String?,
    val poolId: String,
    val isMinted: String,
    val isProviderPurchased: String,
    val _id: String,
    val resaleType: String?,
    val owner: Int?,
    val destination: String,
    val dataLimitInBytes: Double,
    val isExpired: Boolean,
    val dctStatus: String,
    val createdAt: String,
    var updatedAt: String,
    val startTime: Long,
    val endTime: Long,
    val dataUsageRemainingInBytes: Double,
    val paidAmount: Double,
    val paidCurrency: String,
    val isRedeemed: Boolean,
    val dctId: String,
    val purchaseHash: String,
    val activationCode: String,
    val iccid: String,
    val providerCustomerId: String,
    val providerPurchaseId: String,
    val id: String,
    val esimStatus: String?,
    val user: LTEPurchasedUserData,
    val paymentId: LTEPurchasedPaymentData,
    val invoice: String?,
    val resalePrice: Double?,
    val total: Total?,
    val url: String,
    val dctStatusId: DctStatusId,
    // who the plan was bought for ("self", "gift", "upcoming"), who ordered it, the kind of bundle,
    // and whether its purchase is still being processed
    val purchased_to: String? = null,
    val ordered_By: String? = null,
    val bundletype: String? = null,
    val offertitle: String? = null,
    val status: String? = null,
    val activedPSIM: String? = null,
    val iseSIM: Boolean = false,
    val purchaseProcess: Boolean = false
) : Comparable<LTEPurchasedData> {
    /**
     * Only endTime is compared, so two different plans with the same endTime compare as 0. A
     * sorted set would keep just one of them.
     */
    override fun compareTo(o: LTEPurchasedData): Int {
        // Long comparison gives ascending order: a plan ending at 100 sorts before one ending at
        // 200, because 100.compareTo(200) is negative.
        return endTime.compareTo(o.endTime)
    }
}
