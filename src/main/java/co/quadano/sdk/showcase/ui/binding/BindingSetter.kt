package co.quadano.sdk.showcase.ui.binding

import android.view.View
import android.view.ViewGroup

import co.quadano.sdk.showcase.ui.tooltip.ArrowPosition
import co.quadano.sdk.showcase.ui.tooltip.TooltipView
import co.quadano.sdk.showcase.ui.tooltip.TooltipViewState

/**
 * The binding adapters layout_showcase and layout_tooltip call.
 */
object BindingSetter {

    @JvmStatic
    fun setTooltipViewState(view: TooltipView, state: TooltipViewState?) {
        view.setTooltipViewState(state)
    }

    /**
     * Puts the tooltip [margin] pixels below the top; pointing DOWN, [margin] is where the tooltip
     * and the buttons under it must end, so their measured height is taken off.
     */
    @JvmStatic
    fun placeTooltip(view: TooltipView, margin: Int, arrowPosition: ArrowPosition?) {
        // Views whose layout params carry no margins are left untouched.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        var top = margin
        if (arrowPosition == ArrowPosition.DOWN) {
            // The old margin is cleared first so it does not count in the block's measured height.
            params.topMargin = 0
            val block = view.parent as? View ?: view
            val width = view.resources.displayMetrics.widthPixels
            // Width is capped at the screen width and height is left unbounded, so measuredHeight
            // is the natural height of the tooltip with its buttons.
            block.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            // For example, a margin of 800 and a block 300 tall give a top of 500.
            top = margin - block.measuredHeight
        }
        // The margin is clamped at 0, so a block taller than the margin starts at the top.
        params.topMargin = maxOf(0, top)
        view.layoutParams = params
    }

    /**
     * Start margin of an arrow: [percentage] of the screen width when given, else [margin] pixels.
     */
    @JvmStatic
    fun layoutMarginStart(view: View, margin: Int, percentage: Int?) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.marginStart = if (percentage != null) {
            // Multiplying before dividing keeps integer precision: a 1080 px screen at 25 gives
            // 270.
            view.resources.displayMetrics.widthPixels * percentage / 100
        } else {
            margin
        }
        view.layoutParams = params
    }
}
