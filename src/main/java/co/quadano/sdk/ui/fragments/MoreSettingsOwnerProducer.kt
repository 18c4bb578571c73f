/*
 * Forwards each call to the wrapped owner function and returns whatever owner it yields.
 */
package co.quadano.sdk.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner

internal class MoreSettingsOwnerProducer(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
