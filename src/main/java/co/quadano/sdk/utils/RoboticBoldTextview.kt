/*
 * A TextView that draws its text in the bold Roboto face read from the app's assets folder. Each
 * constructor first lets TextView apply its attributes, then sets the typeface, so the asset font
 * replaces any font given in XML or a style.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class RoboticBoldTextview : TextView {
    constructor(context: Context) : super(context) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_bold.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_bold.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_bold.ttf")
        typeface = myTypeface
    }

    /**
     * Only delegates to TextView, so drawing is unchanged.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
