/*
 * Saves the fragment's QR bitmap under GIANT_ plus the current epoch millis.
 */
package co.quadano.sdk.ui.fragments

import java.util.Date
import kotlin.jvm.internal.Ref

class PayWithUSDCStoreImageStore(private val isStored: Ref.BooleanRef, private val fragment: PayWithUSDCDetailsFragment) : () -> Unit {
    override fun invoke() {
        // The flag becomes false when there is no bitmap or storeImage does not return true.
        isStored.element = fragment.qrBitmapImage?.let { fragment.storeImage(it, "GIANT_" + Date().time) } == true
    }
}
