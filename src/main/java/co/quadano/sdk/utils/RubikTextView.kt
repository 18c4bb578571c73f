/*
 * A TextView drawn in the regular Rubik face loaded from the app's assets. All three constructors
 * apply the font after TextView has read attributes, so it replaces any font chosen in XML or a
 * style.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class RubikTextView : TextView {
    constructor(context: Context) : super(context) {
        // Asset paths are case-sensitive, so the file must be named exactly Rubik_regular.ttf.
        val myTypeface = Typeface.createFromAsset(context.assets, "Rubik_regular.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Rubik_regular.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Rubik_regular.ttf")
        typeface = myTypeface
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
