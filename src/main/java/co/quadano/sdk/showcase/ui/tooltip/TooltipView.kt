package co.quadano.sdk.showcase.ui.tooltip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import co.quadano.sdk.databinding.LayoutTooltipBinding

/**
 * The tooltip card of a showcase step (layout_tooltip), filled from a TooltipViewState.
 */
class TooltipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: LayoutTooltipBinding = LayoutTooltipBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Null clears what the layout shows. executePendingBindings applies the state at once rather
     * than on the next frame.
     */
    fun setTooltipViewState(state: TooltipViewState?) {
        binding.tooltipViewState = state
        binding.executePendingBindings()
    }
}
