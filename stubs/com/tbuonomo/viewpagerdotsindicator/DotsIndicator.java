// Stand-in for DotsIndicator (com.tbuonomo:dotsindicator, not served by Maven Central): a row of dots, one per page
// of an androidx ViewPager, the current page's dot wider and darker; when clickable, tapping a dot turns to it.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DotsIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float dot;
    private ViewPager viewPager;
    private boolean dotsClickable = true;
    private int current;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            current = position;
            invalidate();
        }
    };

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setDotsClickable(boolean clickable) {
        dotsClickable = clickable;
    }

    public void attachTo(ViewPager pager) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        current = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private float width() {
        return (count() + 1) * dot * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (getPaddingLeft() + getPaddingRight() + width());
        int h = (int) (getPaddingTop() + getPaddingBottom() + dot * 2);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - width()) / 2f;
        float top = (getHeight() - dot) / 2f;
        for (int i = 0; i < count(); i++) {
            float w = i == current ? dot * 3 : dot;
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            rect.set(x, top, x + w, top + dot);
            canvas.drawRoundRect(rect, dot / 2, dot / 2, paint);
            x += w + dot;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dotsClickable || count() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = (getWidth() - width()) / 2f;
            for (int i = 0; i < count(); i++) {
                float w = (i == current ? dot * 3 : dot) + dot;
                if (event.getX() >= x && event.getX() < x + w) {
                    viewPager.setCurrentItem(i);
                    break;
                }
                x += w;
            }
        }
        return true;
    }
}
