package com.solravia.wonderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A panel that slides in from the side it sticks to. Closed, it keeps the offset distance of
 * itself on screen; a drag toward the inside opens it, a drag back closes it.
 */
public class SlidingLayer extends FrameLayout {
    /**
     * Any other value acts as STICK_TO_BOTTOM: place treats it as vertical with a positive sign,
     * and onTouchEvent falls to the default case.
     */
    public static final int STICK_TO_RIGHT = -1;
    public static final int STICK_TO_LEFT = -2;
    public static final int STICK_TO_TOP = -3;
    public static final int STICK_TO_BOTTOM = -4;

    private int mStickTo = STICK_TO_BOTTOM;
    private int mOffsetDistance;
    /**
     * Starts opened, so the translation stays 0 until closeLayer.
     */
    private boolean mOpened = true;
    private float mDownX;
    private float mDownY;

    public SlidingLayer(Context context) {
        super(context);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickTo(int stickTo) {
        mStickTo = stickTo;
        place(false);
    }

    public void setOffsetDistance(int offsetDistance) {
        mOffsetDistance = offsetDistance;
        place(false);
    }

    public void openLayer(boolean smoothAnimation) {
        mOpened = true;
        place(smoothAnimation);
    }

    public void closeLayer(boolean smoothAnimation) {
        mOpened = false;
        place(smoothAnimation);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The hidden part depends on the width or height. Before the first layout they are 0, so
        // the layer is re-placed once it has a size.
        place(false);
    }

    /** Moves the layer by the part that is hidden while closed, toward its side. */
    private void place(boolean smooth) {
        boolean horizontal = mStickTo == STICK_TO_LEFT || mStickTo == STICK_TO_RIGHT;
        int size = horizontal ? getWidth() : getHeight();
        // Example: width 300, offset 80, closed gives hidden 220. An offset at or above the size
        // clamps to 0, which leaves the layer fully shown.
        float hidden = mOpened ? 0 : Math.max(0, size - mOffsetDistance);
        // Left and top move negative, off toward their edge; right and bottom move positive.
        int sign = (mStickTo == STICK_TO_LEFT || mStickTo == STICK_TO_TOP) ? -1 : 1;
        float x = horizontal ? sign * hidden : 0;
        float y = horizontal ? 0 : sign * hidden;
        // Both axes are set, the other one to 0, so changing sides clears the old side's offset.
        if (smooth) {
            animate().translationX(x).translationY(y).start();
        } else {
            setTranslationX(x);
            setTranslationY(y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed. Returning true on ACTION_DOWN is what brings the later
        // ACTION_UP here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // Raw screen coordinates, so the layer's own translation during the animation does
                // not skew the drag.
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // Positive means a drag toward the inside. Example: stuck right, a leftward drag
                // of dx = -50 gives toward = 50 and opens.
                float toward;
                switch (mStickTo) {
                    case STICK_TO_LEFT: toward = dx; break;
                    case STICK_TO_RIGHT: toward = -dx; break;
                    case STICK_TO_TOP: toward = dy; break;
                    default: toward = -dy; break;
                }
                // 16 dp. At density 2 this is 32 px, and drags within ±32 px neither open nor
                // close.
                float slop = 16 * getResources().getDisplayMetrics().density;
                if (toward > slop) {
                    openLayer(true);
                } else if (toward < -slop) {
                    closeLayer(true);
                }
                return true;
            default:
                return true;
        }
    }
}
