/*
 * A TextView that draws its text in DMSans_Bold.ttf, loaded from the app's assets. All three
 * constructors set the typeface the same way, so inflated views and views made in code look alike.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class DMSansBoldTextview : TextView {
    constructor(context: Context) : super(context)  {
        val font = Typeface.createFromAsset(context.assets, "DMSans_Bold.ttf")
        typeface = font
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The typeface is set after super returns, so it replaces any typeface the XML attributes
        // chose.
        val font = Typeface.createFromAsset(context.assets, "DMSans_Bold.ttf")
        typeface = font
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        val font = Typeface.createFromAsset(context.assets, "DMSans_Bold.ttf")
        typeface = font
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
