/*
 * Carries three balances, each held as a Double.
 */
package co.quadano.sdk.utils

data class EarnBalanceResponse(
    val myPageBalance: Double,
    val earnPageBalance: Double,
    val stakeTokenBalance: Double
)
