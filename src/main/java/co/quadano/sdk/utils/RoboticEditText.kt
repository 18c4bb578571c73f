/*
 * An editable text field using the regular Roboto face from the app's assets. The font is set at
 * the end of each constructor, after EditText has read its attributes, so it wins over any font
 * given in XML.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.EditText

class RoboticEditText : EditText {
    constructor(context: Context) : super(context) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_regular.ttf")
        typeface = myTypeface
    }

    /**
     * Layout inflation calls this two-argument constructor, which hands the XML attributes to
     * EditText before the font is set.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_regular.ttf")
        typeface = myTypeface
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val myTypeface = Typeface.createFromAsset(context.assets, "Roboto_regular.ttf")
        typeface = myTypeface
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
