/*
 * Shows an about screen: a fragment that displays when the app was first installed, a back button
 * and two rows that open the privacy policy and the terms and conditions in a bottom sheet web
 * view. About only exposes getInstance, which builds the nested mInstance fragment. In
 * onCreateView the layout is inflated, the views are bound and the collapsing toolbar gets its
 * font. The package info is then loaded, and only after that is it formatted into the install
 * text, because getTime reads pinfo. Both link rows go through openWebView, which shows the sheet
 * in this fragment's child fragment manager.
 */
package co.quadano.sdk.ui.fragments

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.utils.UserInterface
import com.google.android.material.appbar.CollapsingToolbarLayout
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/*
    This UI shows how long the app has been installed, a back button and links to the privacy policy and terms and conditions.
 */
class About private constructor() {
    private val TAG = "ShareG AboutResponse"

    companion object {
        /**
         * Builds a new mInstance fragment on every call, so each caller gets its own instance.
         */
        fun getInstance(): Fragment {
            return Singleton.mInstance()
        }
    }

    private class Singleton {

        class mInstance : Fragment() {

            private val TAG = "ShareG About UserInterface"
            private var tvTimeSinceInstalled: TextView? = null
            private var ivBack: ImageView?= null
            /**
             * Stays null until onCreateView looks up this app's package; getTime and getVersion
             * both read it.
             */
            private var pinfo: PackageInfo? = null
            var tvTermsConditionsTOS:RelativeLayout? = null
            var tvTermsConditionsPP:RelativeLayout? = null
            var topBarTitle: TextView?= null






            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
            }



            override fun onCreateView(
                    inflater: LayoutInflater, container: ViewGroup?,
                    savedInstanceState: Bundle?
            ): View? {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                val root: View = inflater.inflate(R.layout.about, container, false)
                ivBack = root.findViewById<ImageView?>(R.id.iv_back)
                tvTimeSinceInstalled = root.findViewById<TextView?>(R.id.tv_time_since_installed)
                tvTermsConditionsPP =
                    root.findViewById<RelativeLayout?>(R.id.rl_tcandpp)
                tvTermsConditionsTOS =
                    root.findViewById<RelativeLayout?>(R.id.rl_tcandtos)
                topBarTitle = root.findViewById<TextView?>(R.id.textView_top_bar_title)


                val collapsingToolbarLayout: CollapsingToolbarLayout = root.findViewById(R.id.collapsing_toolbar)
                val typeface = Typeface.createFromAsset(requireActivity().assets, "Roboto_Medium.ttf")



                // The same font is set for both title states, so the typeface does not change as
                // the toolbar collapses or expands.
                collapsingToolbarLayout.setCollapsedTitleTypeface(typeface)
                collapsingToolbarLayout.setExpandedTitleTypeface(typeface)


                // In SDK mode the title size comes from an SDK-specific dimension; getDimension
                // returns pixels, which setTextSize is told to use as pixels.
                if (ShareGApplication.isSDK) {

                    topBarTitle?.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.top_bar_title_size_sdk)
                    )
                }


                // Looks up this app's own package with no flags; on NameNotFoundException pinfo
                // stays null and getTime then yields an empty string.
                try {
                    pinfo = activity?.getPackageManager()
                        ?.getPackageInfo(requireActivity().getPackageName(), 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                // Must run after the lookup above, since getTime formats pinfo's firstInstallTime.
                tvTimeSinceInstalled?.setText(getTime())

                ivBack?.setOnClickListener {
                    // Hands the tap to the activity's back handling, so it acts like the system
                    // back key; nothing happens if the fragment is detached.
                    activity?.onBackPressed()
                }

                tvTermsConditionsPP?.setOnClickListener {
                    openWebView(
                       "Privacy Policy",
                        ShareGApplication.privacy1
                    )
                }

                tvTermsConditionsTOS?.setOnClickListener {
                    openWebView("Terms and Conditions", ShareGApplication.tos1)
                }

                return root
            }

            private fun openWebView(title: String, url: String) {
                val bottomSheetFragment =
                    WebViewBottomSheetFragment.newInstance(
                        title,
                        url
                    )
                // Not cancelable, so tapping outside or pressing back does not dismiss the sheet.
                bottomSheetFragment.isCancelable = false
                // The child fragment manager ties the sheet to this fragment, so it is removed
                // along with it; no tag is given.
                val fm: FragmentManager = childFragmentManager
                bottomSheetFragment.show(fm, null)
            }


            private fun getTime(): String {
                return try {
                    // A null pinfo throws here and is caught below, which returns an empty string;
                    // otherwise the install time in milliseconds is passed to
                    // UserInterface.convertToHumanReadable for the display text.
                    val installed = pinfo!!.firstInstallTime
                    val dateVal = Date(installed)
                    val cal = Calendar.getInstance()
                    cal.time = dateVal
                    cal.timeZone = TimeZone.getDefault()
                    UserInterface.convertToHumanReadable(cal.timeInMillis)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            }

            private fun getVersion(): String {
                // Unlike getTime, this does not catch a null pinfo, so it throws if the package
                // lookup failed.
                return pinfo!!.versionName
            }


        }
    }
}
