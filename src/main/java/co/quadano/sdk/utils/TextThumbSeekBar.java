/*
 * SeekBar that draws its current progress number over the thumb after the normal drawing, in white
 * bold 20px centred text.
 */
package co.quadano.sdk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TextThumbSeekBar extends SeekBar {
    private TextPaint mTextPaint;
    /**
     * A fixed thumb width in pixels, used only to position the text; the real thumb drawable's
     * size is not read.
     */
    private int mThumbSize = 40;

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint = new TextPaint();
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTextSize(20);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String text = String.valueOf(getProgress());
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        // Track width with the thumb offset added back on both sides. For example, a width of 400
        // with padding 20 and thumb offset 20 on each side gives 400.
        int availableWidth = getWidth() - (getPaddingLeft() - getThumbOffset()) - (getPaddingRight() - getThumbOffset());
        // Float division, so a max of 0 yields NaN or infinity rather than an exception.
        float scalePercent = (float) getProgress() / getMax();
        // The thumb-size term shifts the text right at the start and left at the end. With width
        // 400, offsets as above and mThumbSize 40, progress 0 gives x 20, half gives 200 and full
        // gives 380.
        float xOffset = getPaddingLeft() - getThumbOffset() + availableWidth * scalePercent + mThumbSize * (0.5F - scalePercent);
        // The baseline sits half the text height below the vertical centre, which centres the
        // digits.
        float yOffset = getHeight() / 2.0F + bounds.height() / 2.0F;
        canvas.drawText(text, xOffset, yOffset, mTextPaint);
    }
}
