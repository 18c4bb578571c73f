package co.quadano.sdk.showcase.util

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/**
 * The showcase's own text view: each constructor sets Roboto_regular.ttf from the assets.
 */
class RoboticTextview : TextView {
    /**
     * The constructors do not chain, so each one sets the font. Asset names are case-sensitive,
     * and createFromAsset throws when the file is missing.
     */
    constructor(context: Context) : super(context) {
        typeface = Typeface.createFromAsset(context.assets, "Roboto_regular.ttf")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        typeface = Typeface.createFromAsset(context.assets, "Roboto_regular.ttf")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        typeface = Typeface.createFromAsset(context.assets, "Roboto_regular.ttf")
    }
}
