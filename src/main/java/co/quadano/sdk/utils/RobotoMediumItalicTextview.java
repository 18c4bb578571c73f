/*
 * TextView subclass that sets the Roboto_mediumItalic.ttf typeface from the app's assets. Each of
 * the three constructors sets it, so the font applies whether the view is built in code or
 * inflated from XML with or without a style attribute.
 */
package co.quadano.sdk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoMediumItalicTextview extends TextView {
    public RobotoMediumItalicTextview(Context context) {
        super(context);
        // The font is loaded from assets again for every instance. If the asset is absent,
        // createFromAsset throws and the view cannot be constructed.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto_mediumItalic.ttf"));
    }

    public RobotoMediumItalicTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto_mediumItalic.ttf"));
    }

    public RobotoMediumItalicTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto_mediumItalic.ttf"));
    }


    /**
     * Only delegates to TextView, so drawing is unchanged.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
