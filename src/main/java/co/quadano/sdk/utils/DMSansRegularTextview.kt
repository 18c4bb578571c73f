/*
 * A TextView drawn in DMSans_Regular.ttf from assets. Each constructor loads the font, whichever
 * inflation path is used.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class DMSansRegularTextview : TextView {
    constructor(context: Context) : super(context) {
        // A missing asset makes Typeface.createFromAsset throw, which stops construction.
        val font = Typeface.createFromAsset(context.assets, "DMSans_Regular.ttf")
        typeface = font
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val font = Typeface.createFromAsset(context.assets, "DMSans_Regular.ttf")
        typeface = font
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        val font = Typeface.createFromAsset(context.assets, "DMSans_Regular.ttf")
        typeface = font
    }

    /**
     * Adds nothing beyond TextView's own drawing.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
