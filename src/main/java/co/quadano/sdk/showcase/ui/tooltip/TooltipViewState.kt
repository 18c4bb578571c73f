package co.quadano.sdk.showcase.ui.tooltip

import android.view.View

/**
 * What layout_tooltip and the showcase buttons show for one step; the visibilities follow the flags.
 */
class TooltipViewState(
    val titleText: String?,
    val descriptionText: String?,
    val countText: String?,
    val backgroundColor: Int,
    val closeButtonColor: Int,
    private val showCloseButton: Boolean,
    val arrowPosition: ArrowPosition,
    val arrowMargin: Int,
    val arrowPercentage: Int?,
    val nextActionText: String?,
    private val showPrevious: Boolean,
    private val showNext: Boolean,
    private val showSkip: Boolean
) {
    /**
     * Exactly one of the two arrows is visible.
     */
    val topArrowVisibility get() = visibility(arrowPosition == ArrowPosition.UP)
    val bottomArrowVisibility get() = visibility(arrowPosition == ArrowPosition.DOWN)
    val closeButtonVisibility get() = visibility(showCloseButton)
    val previousButtonVisibility get() = visibility(showPrevious)
    val nextButtonVisibility get() = visibility(showNext)
    val skipButtonVisibility get() = visibility(showSkip)

    /**
     * GONE rather than INVISIBLE, so hidden buttons and arrows take up no space in the layout.
     */
    private fun visibility(shown: Boolean) = if (shown) View.VISIBLE else View.GONE
}
