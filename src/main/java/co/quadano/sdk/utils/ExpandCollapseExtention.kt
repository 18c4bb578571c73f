package co.quadano.sdk.utils

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Opens and closes a section by animating its height.
 */
object ExpandCollapseExtention {

    @JvmStatic
    fun expand(view: View) {
        // Measured at the parent's width with unlimited height to get the full open height; with
        // no parent view the width is 0.
        view.measure(
            View.MeasureSpec.makeMeasureSpec((view.parent as? View)?.width ?: 0, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val target = view.measuredHeight
        view.layoutParams.height = 1
        view.visibility = View.VISIBLE
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                view.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (target * interpolatedTime).toInt()
                view.requestLayout()
            }

            override fun willChangeBounds() = true
        }
        // One millisecond per dp of height: 300 px at density 2 takes 150 ms.
        animation.duration = (target / view.context.resources.displayMetrics.density).toLong()
        view.startAnimation(animation)
    }

    @JvmStatic
    fun collapse(view: View) {
        // Starts from the last measured height and ends by hiding the view (GONE) rather than
        // leaving it at 0.
        val initial = view.measuredHeight
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                if (interpolatedTime == 1f) {
                    view.visibility = View.GONE
                } else {
                    view.layoutParams.height = initial - (initial * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            override fun willChangeBounds() = true
        }
        // Same timing as expand, 1 ms per dp.
        animation.duration = (initial / view.context.resources.displayMetrics.density).toLong()
        view.startAnimation(animation)
    }
}
