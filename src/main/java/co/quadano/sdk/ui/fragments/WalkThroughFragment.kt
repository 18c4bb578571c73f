/*
 * Shows a first-run walkthrough as a pager that the user advances only with buttons, then hands
 * over to MainOTPVerification.mobileEnter. When the view is created, it sets the first-run
 * preference flags, sends two analytics events, binds the views and attaches the slide adapter and
 * dot indicator. The Next button and the page-change listener both compare the current page with
 * the size of Utils.getWalkThroughList(). That keeps the button label and the skip visibility in
 * step with the last page. Skip and the final Next both go through getStarted, which logs a click
 * event and replaces this fragment in the main container.
 */
package co.quadano.sdk.ui.fragments

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import co.quadano.sdk.R
import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.adapters.WalkthroughSlideAdapter
import co.quadano.sdk.utils.UserInterface
import co.quadano.sdk.utils.Utils
import co.quadano.sdk.utils.WrapContentHeightViewPager

import com.segment.analytics.Properties
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [WalkThroughFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WalkThroughFragment : Fragment() {
    /**
     * These view references stay null until onViewCreated binds them, so every use goes through a
     * safe call.
     */
    var wrapContentHeightViewPager: WrapContentHeightViewPager?=null
    var buttonNext: Button? = null
    var dotsIndicator: DotsIndicator?=null
    var frameLayoutSkip: FrameLayout?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_walk_through, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the fragment to be attached, since activity is cast to Context. commit writes
        // both flags synchronously before the analytics run, so they are set even if the events
        // fail.
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(activity as Context)
        val editor = sharedPreference.edit()
        editor.putBoolean("run_first", true)
        editor.putBoolean("run_on_boarding_giant", true)
        editor.commit()
        // Each event sits in its own try, so one failing stops neither the other nor the view
        // setup.
        try {
            val wifiPackAdd = Properties()
            val eventProp = Properties()
            eventProp.put("Build Type", "production")
            eventProp.put("Version", ShareGApplication.version)
            wifiPackAdd.put("Event Properties", eventProp)
            wifiPackAdd.put("Event Description", "First Time Application Opened")
            UserInterface.addSegmentScreenProperties("First Time Application Opened", wifiPackAdd)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val wifiPackAdd = Properties()
            val eventProp = Properties()
            eventProp.put("Build Type", "production")
            eventProp.put("Version", ShareGApplication.version)
            wifiPackAdd.put("Event Properties", eventProp)
            wifiPackAdd.put("Event Description", "Walkthrough - GIANT")
            wifiPackAdd.put("Screen Name", "Walkthrough - GIANT")
            UserInterface.addSegmentScreenProperties("View Walkthrough - GIANT", wifiPackAdd)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        wrapContentHeightViewPager = view.findViewById(R.id.wrapContentHeightViewPager)
        frameLayoutSkip = view.findViewById(R.id.frameLayoutSkip)
        buttonNext = view.findViewById(R.id.buttonNext)
        dotsIndicator = view.findViewById(R.id.dotsIndicator)
        setSlideAdapter(Utils.getWalkThroughList())
        // Skip ends the walkthrough from any page that shows it.
        frameLayoutSkip?.setOnClickListener(View.OnClickListener {
            getStarted()
        })
        buttonNext?.setOnClickListener(View.OnClickListener {
            try {
                // The page change runs 10 ms later on the pager's message queue rather than inside
                // the click itself.
                wrapContentHeightViewPager?.postDelayed(Runnable {
                    // The page count is read again at click time. With 3 pages, a click on page 2
                    // gives item 3, which is not below 3, so getStarted runs instead of paging.
                    val pages = Utils.getWalkThroughList().size
                    var item = wrapContentHeightViewPager?.currentItem ?: 0
                    item++
                    if (item >= pages) {
                        getStarted();
                    } else {
                        wrapContentHeightViewPager?.setCurrentItem(item)
                    }
                }, 10)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        wrapContentHeightViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                try {
                    // Every page but the last shows Next and the skip control. With 3 pages,
                    // positions 0 and 1 do, and position 2 switches to Get Started and hides skip.
                    if (position + 1 < Utils.getWalkThroughList().size) {
                        buttonNext?.setText("Next   ")
                        frameLayoutSkip?.setVisibility(View.VISIBLE)
                    } else {
                        buttonNext?.setText("Get Started   ")
                        frameLayoutSkip?.setVisibility(View.GONE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * The dots are also made unclickable, so the buttons are the only way to move. The adapter is
     * created only when a context is available, and its click callback is empty.
     */
    private fun setSlideAdapter(walkThroughList: List<Utils.WalkThrough>) {
        // Swiping is disabled; pages only change via the buttons
        wrapContentHeightViewPager?.setOnTouchListener(View.OnTouchListener { v, event -> true })
        wrapContentHeightViewPager?.adapter = context?.let { WalkthroughSlideAdapter(it, walkThroughList) {}  }
        dotsIndicator?.setDotsClickable(false)
        // The indicator is attached after the adapter is set, so it follows the same pages.
        wrapContentHeightViewPager?.let { dotsIndicator?.attachTo(it) }
    }

    /**
     * Shared end point of skip and the last Next click. The transaction replaces whatever is in
     * shareg_main_container, which removes this fragment.
     */
    private fun getStarted() {
        try {
            val wifiPackAdd = Properties()
            val eventProp = Properties()
            eventProp.put("Build Type", "production")
            eventProp.put("Version", ShareGApplication.version)
            wifiPackAdd.put("Event Properties", eventProp)
            wifiPackAdd.put("Event Description", "Get Started Clicked")
            wifiPackAdd.put("Screen Name", "Walkthrough")
            UserInterface.addSegmentScreenProperties("Get Started Clicked", wifiPackAdd)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // commit schedules the transaction, so the swap happens on a later pass of the main thread
        // rather than immediately.
        parentFragmentManager.beginTransaction().replace(R.id.shareg_main_container, MainOTPVerification.mobileEnter).commit()
    }

    /**
     * newInstance returns a fragment whose argument bundle is empty, so onCreate has nothing to
     * read from it.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment WalkThroughFragment.
         */
        @JvmStatic
        fun newInstance() =
                WalkThroughFragment().apply {
                    arguments = Bundle().apply {
                    }
                }
    }
}
