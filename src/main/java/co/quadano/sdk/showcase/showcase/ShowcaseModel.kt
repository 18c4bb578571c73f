package co.quadano.sdk.showcase.showcase

import android.graphics.Color
import android.graphics.RectF

import co.quadano.sdk.showcase.ui.showcase.HighlightType

/**
 * One showcase step: the screen area to highlight (in screen pixels), drawn as a circle of
 * [radius] when the radius is above 0, else as the rectangle, and the tooltip's texts.
 */
class ShowcaseModel(
    val highlightRect: RectF,
    val radius: Float,
    val titleText: String,
    val descriptionText: String,
    val screenName: String,
    val nextActionText: String = "Next",
    val backgroundColor: Int = Color.WHITE
) {
    /**
     * This is computed on each read: a radius of 40f draws a circle, while 0f or a negative radius
     * draws the rectangle.
     */
    internal val highlightType: HighlightType
        get() = if (radius > 0f) HighlightType.CIRCLE else HighlightType.RECTANGLE
}
