/*
 * Text view that sets Poppins_SemiBold.ttf from the app's assets in each constructor, so
 * layout-inflated and code-built instances render with the same font.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class PoppinsSemiBoldTextView : TextView {


    constructor(context: Context) : super(context) {
        // Each view reads the font from assets on creation, so Poppins_SemiBold.ttf must be
        // bundled there.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Poppins_SemiBold.ttf")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Poppins_SemiBold.ttf")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.typeface = Typeface.createFromAsset(context.assets, "Poppins_SemiBold.ttf")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
    }

}
