/*
 * A TextView rendered in the medium Roboto face from the app's assets. Each of the three
 * constructors sets the typeface after TextView has processed attributes, so the asset font takes
 * precedence over XML or theme fonts.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class RoboticMediumTextview : TextView {
    constructor(context: Context) : super(context) {
        // If Roboto_Medium.ttf is missing from assets, createFromAsset throws and the view cannot
        // be created.
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_Medium.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_Medium.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_Medium.ttf")
        typeface = myTypeface
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
