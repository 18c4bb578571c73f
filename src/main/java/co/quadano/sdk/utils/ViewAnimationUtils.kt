package co.quadano.sdk.utils

import android.view.View

/**
 * Opens and closes a step of a form by animating its height (as ExpandCollapseExtention does).
 */
class ViewAnimationUtils {
    /**
     * Delegates to ExpandCollapseExtention; this class keeps no state of its own.
     */
    fun expand(view: View) = ExpandCollapseExtention.expand(view)

    fun collapse(view: View) = ExpandCollapseExtention.collapse(view)
}
