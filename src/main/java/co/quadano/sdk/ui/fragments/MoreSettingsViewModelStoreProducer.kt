/*
 * Gives the ViewModelStore of the lazily resolved owner; the first invocation forces the Lazy,
 * running the owner producer then.
 */
package co.quadano.sdk.ui.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class MoreSettingsViewModelStoreProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
