/*
 * A fragment that shows one showcase step by building a ShowcaseView from its model. It hands that
 * view the next, previous and skip callbacks supplied at construction. The press handlers forward
 * to those callbacks with this fragment's position, and some of them first set a result on the
 * host activity.
 */
package co.quadano.sdk.showcase.ui.showcase

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import co.quadano.sdk.showcase.showcase.ShowcaseManager
import co.quadano.sdk.showcase.showcase.ShowcaseModel

class ShowcaseFragment(
    private var showcaseModel: ShowcaseModel? = null,
    private val callBack: ShowcaseManager.Builder.OnClick?,
    private val previous: ShowcaseManager.Builder.OnClick?,
    private val currentShowCasePos: Int?,
    private val skip: ShowcaseManager.Builder.OnClick?,
    private val next: ShowcaseManager.Builder.OnClick?,
    private val statusBarHeight: Int
) : Fragment() {

    /** The fragment manager recreates a fragment through this constructor; with no model it shows nothing. */
    constructor() : this(null, null, null, null, null, null, 0)

    companion object {
        const val BUNDLE_KEY = "bundle_key"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A present model requires currentShowCasePos to be non-null. The status bar height is
        // negated before it is handed to the view.
        showcaseModel?.let {
            return ShowcaseView(
                requireContext(),
                null,
                0,
                callBack,
                previous,
                currentShowCasePos!!,
                -statusBarHeight,
                skip,
                next
            ).apply {
                setShowcaseModel(it)
            }
        }

        return null
    }

    /**
     * Only records the result with the highlight flag; it does not finish the activity.
     */
    fun onBackPress(isHighlightClicked:Boolean = false) {
        activity?.setResult(
            Activity.RESULT_OK, Intent().putExtra("highlight_clicked", isHighlightClicked)
        )
    }

    /**
     * Invokes the callback passed as an argument rather than the stored one, using this fragment's
     * position.
     */
    fun onNextPress(screenName: String, requestCode: Int, callBack: ShowcaseManager.Builder.OnClick?) {
        callBack?.onClick(currentShowCasePos!!, screenName)
    }


    fun onSkipPress(screenName: String, requestCode: Int) {
        skip?.onClick(currentShowCasePos!!, screenName)
    }

    fun onPreviewPress(screenName: String, requestCode: Int) {
        // The result is set before the callback runs, so any later setResult from the host
        // replaces it.
        activity?.setResult(Activity.RESULT_OK, Intent()
            .putExtra("previous_clicked", screenName)
            .putExtra("requestCode", requestCode)
        )
        previous?.onClick(currentShowCasePos!!, screenName)
    }

    fun onBackPressed() {
    }



}
