/*
 * Groups an account's credits, rewards, wallet balances, subscription state, email and
 * announcement details into one immutable value, with nested types for the subscription, the two
 * balances and an LTE activation message.
 */
package co.quadano.sdk.pojo

data class CreditsObj(
    val credits: Double,
    val stripeCustomerId: String,
    val emailVerified: Boolean,
    val creditsSubscriptions: MonthlySubscriptionActive,
    val rewards: Double,
    val totalWalletBalance: WalletBalance,
    val appRating: Boolean,
    val email: String,
    val announcement: List<WhatsNewEvent>,
    val activateLteMessage: ActivateLteMessage,
    val isAppRated: Boolean
) {
    /**
     * Both fields are nullable and default to null, so an instance can be built with no arguments.
     */
    data class MonthlySubscriptionActive(val active: Boolean? = null, val subscriptionId: String? = null)
    data class WalletBalance(val myPageBalance: Double, val earnPageBalance: Double)
    data class ActivateLteMessage(val title: String, val description: String)

    data class CreditsSubscriptions(
        val active: Boolean
    )
}
