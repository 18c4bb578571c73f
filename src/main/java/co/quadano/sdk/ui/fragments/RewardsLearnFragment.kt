/*
 * Shows the fragment_rewards_learn layout with no other behaviour; newInstance is a factory that
 * Java can call statically through @JvmStatic.
 */
package co.quadano.sdk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import co.quadano.sdk.R

class RewardsLearnFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_rewards_learn, container, false)
    }

    companion object {

        @JvmStatic
        fun newInstance() = RewardsLearnFragment()
    }
}
