/*
 * Text view that sets the Poppins_Medium.ttf font from the app's assets in each of its three
 * constructors, so it gets the font whether it is inflated from a layout or built in code.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class PoppinsMediumTextView : TextView {

    constructor(context: Context) : super(context) {
        // Every instance loads its own Typeface from assets, so the font file must be present
        // there.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Poppins_Medium.ttf")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Poppins_Medium.ttf")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.typeface = Typeface.createFromAsset(context.assets, "Poppins_Medium.ttf")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
    }

}
