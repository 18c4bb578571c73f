/*
 * Walks the user through a list of showcase models one at a time, hosting each step in
 * R.id.fragmentShowCaseView through ShowcaseManager. The list, the current index, the listener and
 * the live activity are kept in the companion, so they are shared across instances. A caller
 * registers a MyListener before the activity starts. onCreate then pulls the list from that
 * listener and loads index 0. Next, previous and skip callbacks move the index, and the activity
 * finishes with a "showcase_position" result once the index leaves the list or skip is pressed.
 */
package co.quadano.sdk.showcase.ui.showcase

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import co.quadano.sdk.R
import co.quadano.sdk.showcase.showcase.ShowcaseManager
import co.quadano.sdk.showcase.showcase.ShowcaseModel

import java.util.ArrayList

class ShowCaseActivity : AppCompatActivity() {

    /**
     * Fallback used when the launching intent carries no STATUS_BAR_HEIGHT extra; it is passed on
     * to every step.
     */
    var statusBarHeight = 171

    companion object {
        const val IN_FLIGHT = "in_flight"
        const val LTET = "ltet"
        const val PAGE_NAME = "page_name"
        const val STATUS_BAR_HEIGHT = "status_bar_height"
        const val WALLET = "wallet"
        const val BUNDLE_KEY = "bundle_key"
        var pageName = ""

        var showCaseData: ArrayList<ShowcaseModel>? = arrayListOf()

        var showcaseActivity: ShowCaseActivity? = null
        var currentPosition = 0

        var myListen: MyListener? = null

        @JvmStatic
        fun setUpListener(myListen: MyListener?) {
            this.myListen = myListen
        }

        /**
         * Null data is ignored; otherwise the list is replaced and, if an activity is live, the
         * step at currentPosition is shown again.
         */
        @JvmStatic
        fun setUpdateShowCaseData(data: ArrayList<ShowcaseModel>?) {
            data?.let { listOfData ->
                showCaseData = listOfData
                showcaseActivity?.loadShowCase(currentPosition)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_showcase_main)
        // The index is reset and the instance registered before the data is set, so the first load
        // runs on this activity at step 0.
        currentPosition = 0
        showcaseActivity = this

        // Status Bar Height
        statusBarHeight = intent?.getIntExtra(STATUS_BAR_HEIGHT, 171) ?: 171

        pageName = intent?.extras?.get("page_name") as? String ?: ""

        // If no listener was registered, nothing is loaded and the screen stays empty.
        setUpdateShowCaseData(myListen?.listen())
    }

    /**
     * Appends to the shared list without reloading, so the new steps appear only when navigation
     * reaches them.
     */
    fun update(list: java.util.ArrayList<ShowcaseModel>) {
        list.forEach {
            showCaseData?.add(it)
        }
    }

    fun loadShowCase(currentShowCasePos: Int) {
        try {

            // A valid index yields its model. Any other index finishes with showcase_position set
            // to the list size: with 3 steps, pressing next on step 2 gives index 3 and result 3,
            // and pressing previous on step 0 gives -1 and also result 3.
            if (showCaseData!!.size > currentShowCasePos && currentShowCasePos >= 0) {
                showCaseData?.get(currentShowCasePos)
            } else {
                showCaseData?.let { data ->
                    setResult(
                        RESULT_OK,
                        Intent().putExtra("showcase_position", data.size)
                            .putExtra("requestCode", 100)
                    )
                }
                finish()
                return
            }?.let { data ->
                ShowcaseManager.Builder()
                    .callBack(object : ShowcaseManager.Builder.OnClick {
                        override fun onClick(showCasePosition: Int, screenName: String) {
                            // Next and previous both go back through loadShowCase, so the range
                            // check above decides when the tour ends.
                            currentPosition = showCasePosition + 1
                            loadShowCase(currentPosition)
                        }
                    }).previous(object : ShowcaseManager.Builder.OnClick {
                        override fun onClick(showCasePosition: Int, screenName: String) {
                            currentPosition = showCasePosition - 1
                            loadShowCase(currentPosition)
                        }
                    }).skip(object : ShowcaseManager.Builder.OnClick {
                        override fun onClick(showCasePosition: Int, screenName: String) {
                            // Skip reports the position it was pressed on, not the list size.
                            setResult(
                                RESULT_OK,
                                Intent().putExtra("showcase_position", showCasePosition)
                                    .putExtra("requestCode", 100)
                            )
                            finish()
                        }
                    })
                    .buildShowCase(data)
                    .show(
                        R.id.fragmentShowCaseView,
                        supportFragmentManager,
                        this,
                        currentShowCasePos,
                        statusBarHeight
                    )


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back is swallowed, so the tour can only be left through skip or by running past either end.
     */
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        // Clears the shared reference only if it still points here, so a newer activity's
        // registration survives a late destroy.
        if (showcaseActivity === this) {
            showcaseActivity = null
        }
        super.onDestroy()
    }

    interface MyListener {
        fun listen(): ArrayList<ShowcaseModel>
    }

}
