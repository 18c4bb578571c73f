package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView drawn in DMSans_Medium.ttf from assets, with the same font file as DMSansButton.
 * Every constructor creates a new Typeface.
 */
class DMSansMediumTextview : TextView {
    constructor(context: Context) : super(context) {
        val font = Typeface.createFromAsset(context.assets, "DMSans_Medium.ttf")
        typeface = font
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Set after the super call, so any font given in the layout XML is replaced by this one.
        val font = Typeface.createFromAsset(context.assets, "DMSans_Medium.ttf")
        typeface = font
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        val font = Typeface.createFromAsset(context.assets, "DMSans_Medium.ttf")
        typeface = font
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
