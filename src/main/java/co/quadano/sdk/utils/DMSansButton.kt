package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button

/**
 * A Button whose label uses DMSans_Medium.ttf from assets, the same font as DMSansMediumTextview.
 * Each constructor loads its own Typeface instance.
 */
class DMSansButton : Button {
    constructor(context: Context) : super(context) {
        // Typeface.createFromAsset throws a RuntimeException when the asset is missing, so the
        // view cannot be built without the font file.
        val font = Typeface.createFromAsset(context.assets, "DMSans_Medium.ttf")
        typeface = font
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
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
