package com.bramevel.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.bramevel.ui.R;

/**
 * Draws a marker icon: a content view (its R.id.bubble_text TextView holding the text) on a
 * background, measured at its natural size.
 */
public class IconCreator {
    private final Context mContext;
    private final FrameLayout mContainer;
    private TextView mTextView;

    public IconCreator(Context context) {
        mContext = context;
        mContainer = new FrameLayout(context);
    }

    /**
     * Replaces any earlier content. If the new view has no R.id.bubble_text TextView, later text
     * and appearance calls do nothing.
     */
    public void setContentView(View contentView) {
        mContainer.removeAllViews();
        mContainer.addView(contentView);
        View text = contentView.findViewById(R.id.bubble_text);
        mTextView = text instanceof TextView ? (TextView) text : null;
    }

    public void setTextAppearance(int resId) {
        if (mTextView != null) {
            mTextView.setTextAppearance(mContext, resId);
        }
    }

    public void setBackground(Drawable background) {
        mContainer.setBackground(background);
    }

    public Bitmap makeIcon(CharSequence text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
        // UNSPECIFIED lets the container take its content's natural size instead of being bounded.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mContainer.measure(spec, spec);
        // createBitmap throws on a zero width or height, so an empty view still yields a 1x1
        // bitmap.
        int width = Math.max(1, mContainer.getMeasuredWidth());
        int height = Math.max(1, mContainer.getMeasuredHeight());
        // The view draws within the bounds set by layout, so layout must run after measure and
        // before draw.
        mContainer.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mContainer.draw(new Canvas(bitmap));
        return bitmap;
    }
}
