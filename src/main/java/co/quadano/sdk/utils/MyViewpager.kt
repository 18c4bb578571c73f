/*
 * Provides a ViewPager whose swiping can be switched off. While the shared haveScroll flag is
 * false, touches are neither intercepted nor handled, so pages cannot be dragged.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MyViewpager : ViewPager {

    companion object {
        /**
         * Shared by every instance, so changing it affects all pagers at once.
         */
        @JvmField
        var haveScroll = true
    }

    /**
     * A null context throws at the !! before the superclass constructor runs.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (haveScroll) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {

        return if (haveScroll) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }
}
