package co.quadano.sdk.utils

/**
 * Told which chain the user picked to pay on.
 */
interface BlockchainSelectListener {
    /**
     * Receives the CirclePayment entry of the chosen chain.
     */
    fun onProviderSelected(providerDetails: CirclePayment)
}
