package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView in Roboto_bold.ttf whose text is drawn underlined.
 */
class RoboticBoldUnderLineTextView : TextView {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        // The font file is loaded from assets on every construction; creation fails if
        // Roboto_bold.ttf is missing.
        typeface = Typeface.createFromAsset(context.assets, "Roboto_bold.ttf")
        // OR keeps the flags that are already set and adds the underline.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
