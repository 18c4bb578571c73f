/*
 * Returns the fragment it was built with, unchanged, on every call.
 */
package co.quadano.sdk.ui.fragments

import androidx.fragment.app.Fragment

internal class MoreSettingsFragmentProducer(
    private val fragment: Fragment,
) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
