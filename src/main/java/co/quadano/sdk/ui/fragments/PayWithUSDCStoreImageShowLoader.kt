/*
 * When invoked, turns on the fragment's image-processing loader.
 */
package co.quadano.sdk.ui.fragments

class PayWithUSDCStoreImageShowLoader(private val fragment: PayWithUSDCDetailsFragment) : () -> Unit {
    override fun invoke() {
        fragment.showImageProcessingLoader(true)
    }
}
