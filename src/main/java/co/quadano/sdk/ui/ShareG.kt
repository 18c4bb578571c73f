/*
 * Supplies a fragment that hosts the SDK screens in a single child container. getInstance creates
 * a new mInstance and stores the tab index in its arguments. In onCreate the fragment saves its
 * child fragment manager in ShareGApplication, reads the tab index and hides the host activity's
 * action bar. onViewCreated puts a Splash for that tab into the container. showAlert stacks an
 * Alert on top of it, and activity results are forwarded to whichever fragment the container
 * currently reports.
 */
package co.quadano.sdk.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.ui.fragments.Alert
import co.quadano.sdk.ui.fragments.ShareGFragment
import co.quadano.sdk.ui.fragments.Splash
import kotlin.jvm.JvmStatic

object ShareG {

    class Singleton {
        class mInstance : ShareGFragment() {

            private var tabIndex: Int = 0

            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)

                (requireActivity().application as ShareGApplication).childFragmentManager = childFragmentManager
                // The default of 1 applies only when there are no arguments at all. A bundle
                // without the key would give getInt's 0. Through getInstance the key is always
                // set.
                tabIndex = arguments?.getInt("tabIndex") ?: 1
                if (activity != null) {
                    // AppCompatActivity is tested first because every AppCompatActivity also
                    // matches `is Activity`, and only the first branch hides the support action
                    // bar.
                    when (activity) {
                        is AppCompatActivity -> {
                            val floormapView = activity as AppCompatActivity
                            floormapView.supportActionBar?.hide()
                        }
                        is Activity -> {
                            requireActivity().actionBar?.hide()
                        }
                    }
                }
            }
            override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
            ): View {
                return inflater.inflate(R.layout.fragment_share_g, container, false)
            }

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
                // A Splash is added only when the container holds no child yet. Nothing is replaced.
                if (childFragmentManager.findFragmentById(R.id.shareg_main_container) == null) {
                    childFragmentManager.beginTransaction().add(R.id.shareg_main_container, Splash.getInstance(tabIndex)).commit()
                }
            }

            override fun showAlert() {
                // The Alert is added, not replaced, so the current child stays underneath it.
                // After this, the container lookup in onActivityResult returns the Alert, the most
                // recently added fragment.
                childFragmentManager.beginTransaction().add(R.id.shareg_main_container, Alert.getInstance()).commit()
            }

            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                super.onActivityResult(requestCode, resultCode, data)
                val fragment = childFragmentManager.findFragmentById(R.id.shareg_main_container)
                // The result is passed only to the fragment currently found in the container. If
                // the container is empty, nothing receives it.
                fragment?.let { it.onActivityResult(requestCode, resultCode, data) }
            }
        }
    }

    @JvmStatic
    fun getInstance(tabindex: Int): Fragment {
        val fragment = Singleton.mInstance()
        val bundle = Bundle()
        bundle.putInt("tabIndex", tabindex)
        fragment.arguments = bundle
        return fragment
    }


}
