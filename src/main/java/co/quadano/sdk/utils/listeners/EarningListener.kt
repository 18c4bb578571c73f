package co.quadano.sdk.utils.listeners

/**
 * Told when the earnings (stake, unstake, rewards) should be reloaded.
 */
interface EarningListener {
    /**
     * No arguments: the implementer decides what to reload and from where.
     */
    fun onRefreshEarning()
}
