/*
 * An AppCompat check box whose label is set in the regular Roboto face read from assets. The three
 * constructors cover creation from code, from layout inflation, and with a default style
 * attribute, and each applies the font after the superclass finishes.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckBox

class RoboticCheckBox : AppCompatCheckBox {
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
     * Adds nothing to the parent's drawing.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
