package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView drawn in DMSans_Italic.ttf from assets. Each of the three constructors loads the font
 * right after the superclass constructor.
 */
class DMSansItalicTextview : TextView {
    constructor(context: Context) : super(context) {
        val font = Typeface.createFromAsset(context.assets, "DMSans_Italic.ttf")
        typeface = font
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val font = Typeface.createFromAsset(context.assets, "DMSans_Italic.ttf")
        typeface = font
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Setting the typeface here overrides any textStyle or fontFamily passed through attrs or
        // defStyle.
        val font = Typeface.createFromAsset(context.assets, "DMSans_Italic.ttf")
        typeface = font
    }

    /**
     * Only delegates, so drawing is the same as for a plain TextView.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
