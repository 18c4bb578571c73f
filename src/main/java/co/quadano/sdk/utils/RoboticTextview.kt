/*
 * A TextView rendered in the regular Roboto face loaded from assets. The font is applied at the
 * end of every constructor, after attributes are read, so views built in code and views inflated
 * from layouts look alike.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class RoboticTextview : TextView {
    constructor(context: Context) : super(context) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_regular.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_regular.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_regular.ttf")
        typeface = myTypeface
    }

    /**
     * Draws exactly as TextView does.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
