/*
 * Text view that applies Poppins_Regular.ttf from the app's assets in every constructor, covering
 * both layout inflation and creation in code, and otherwise draws as a plain TextView.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class PoppinsRegularTextView : TextView {

    constructor(context: Context) : super(context) {
        // A fresh Typeface is created per view from assets, so the font file must ship in the
        // assets folder.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Poppins_Regular.ttf")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Poppins_Regular.ttf")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.typeface = Typeface.createFromAsset(context.assets, "Poppins_Regular.ttf")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
    }


}
