/*
 * Callbacks for credit refreshes, credit loading, and a rewards popup's visibility and amount.
 */
package co.quadano.sdk.utils

interface CreditsUpdateListener {
    fun onCreditsUpdated()
    fun onCreditsAPILoading()
    fun onRewardsUpdatedPopup(isVisible: Boolean, rewards: Double)
}
