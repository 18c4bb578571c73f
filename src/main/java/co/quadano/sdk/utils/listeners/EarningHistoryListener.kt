package co.quadano.sdk.utils.listeners

import co.quadano.sdk.pojo.RewardsHistory

/**
 * Told when an earning row is tapped, to show its details.
 */
interface EarningHistoryListener {
    /**
     * pos is the position of the tapped row, passed along with its data.
     */
    fun onDisplayTransactionDetails(data: RewardsHistory.Rewards, pos: Int)
}
