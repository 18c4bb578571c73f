/*
 * Carries an unstake-history result: a status flag and a possibly null list of UnStake records.
 */
package co.quadano.sdk.pojo

data class UnStakeHistory(val status: Boolean, val data: List<UnStake>?) {
    data class UnStake(
        val amount: Double,
        val poolId: String,
        val unStakeDate: String?,
        val providerName: String?,
        val unStakeId: Long,
        val remainingDays: Double
    )
}
