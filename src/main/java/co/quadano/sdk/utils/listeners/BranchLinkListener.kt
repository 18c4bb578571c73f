package co.quadano.sdk.utils.listeners

/**
 * Told when the Branch link that opened the app has been read.
 */
interface BranchLinkListener {
    /**
     * Called once the link has been read; no link data is passed.
     */
    fun onLoaded()
}
