/*
 * Wraps a status flag and optional earn history with a nullable reward list.
 */
package co.quadano.sdk.pojo

data class RewardsHistory(
    val status: Boolean,
    val data: EarnHistory?
) {
    data class EarnHistory(val earnHistory: List<Rewards>?)

    data class Rewards(
        val amount: Long,
        val blockDatetime: String?,
        val rewardType: String?,
        val poolId: Long,    
        val toMultiAddressAccountId: String?
    )
}
