package co.quadano.sdk.utils.listeners

import co.quadano.sdk.pojo.StakeHistory

/**
 * Told when a stake or unstake row is tapped, to show its receipt.
 */
interface StakeReceiptListener {
    /**
     * pos is the position of the tapped row, passed along with its data.
     */
    fun onDisplayTransactionDetails(data: StakeHistory.Data, pos: Int)
}
