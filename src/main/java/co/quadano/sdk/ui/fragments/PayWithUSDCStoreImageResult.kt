/*
 * Runs after the QR image store step: hides the loader, then toasts success or failure according
 * to the shared flag.
 */
package co.quadano.sdk.ui.fragments

import co.quadano.sdk.utils.UserInterface
import kotlin.jvm.internal.Ref

class PayWithUSDCStoreImageResult(private val fragment: PayWithUSDCDetailsFragment, private val isStored: Ref.BooleanRef) : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        fragment.showImageProcessingLoader(false)
        // Reads the flag set by PayWithUSDCStoreImageStore when both are given the same
        // Ref.BooleanRef.
        if(isStored.element){
            UserInterface.showToast(fragment.context, "QR Code Stored Into Download directory")
        }else{
            UserInterface.showToast(fragment.context, "QR Code Download Failed!")
        }
    }
}
