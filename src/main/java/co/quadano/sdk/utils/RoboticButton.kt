/*
 * A Button whose label uses the medium Roboto face from the app's assets. All three constructors
 * load the font after the superclass has applied attributes, so a fontFamily or typeface set in
 * layout XML is overridden.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button

class RoboticButton : Button {
    constructor(context: Context) : super(context) {
        // createFromAsset throws a RuntimeException if Roboto_Medium.ttf is not in assets, so
        // construction fails then.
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
