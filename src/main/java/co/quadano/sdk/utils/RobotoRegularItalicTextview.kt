/*
 * A TextView drawn in the italic Roboto face from the app's assets. Since the font is set after
 * TextView applies attributes, any font family given in XML or a style is replaced by this
 * typeface.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class RobotoRegularItalicTextview : TextView {
    /**
     * Used when the view is created from code; Roboto_Italic.ttf must exist in assets or this
     * throws.
     */
    constructor(context: Context) : super(context) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_Italic.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_Italic.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_Italic.ttf")
        typeface = myTypeface
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
