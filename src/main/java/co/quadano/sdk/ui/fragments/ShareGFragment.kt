/*
 * Base fragment whose open showAlert hook subclasses may override; both methods here have empty
 * bodies.
 */
package co.quadano.sdk.ui.fragments

import androidx.fragment.app.Fragment

open class ShareGFragment : Fragment() {
    open fun showAlert(){

    }

    fun load() {

    }


}
