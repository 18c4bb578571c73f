package com.bramevel.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.lang.ref.WeakReference;

/**
 * The hotspot info sheet: a bottom sheet whose first child is the header and second the
 * content. Collapsed (4) it peeks the header, anchored (half expanded, 6) it stops at the anchor
 * height with the parallax photo header above it; the header takes the colours set for the
 * state, and the anchor view shows while the sheet is not hidden.
 */
public class LSInfoBottomSheetBehavior extends BottomSheetBehavior<View> {
    /**
     * Held weakly so the behavior never keeps a detached sheet view alive; child() returns null
     * once it is cleared.
     */
    private WeakReference<View> mSheet;
    private View mParallax;
    private View mAnchor;
    private int mAnchorHeight;
    private int mCollapsedColor;
    private int mCollapsedTextColor;
    private int mAnchorColor;
    private int mAnchorTextColor;

    /**
     * Reapplies the anchor visibility, parallax visibility and header colours on every state
     * change.
     */
    private final BottomSheetCallback mInternalCallback = new BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            applyState(newState);
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public LSInfoBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this the half-expanded (anchored) state is skipped, and the ratio set in
        // onLayoutChild has no effect.
        setFitToContents(false);
        addBottomSheetCallback(mInternalCallback);
    }

    /**
     * Throws when the view's behavior is another one or none. The view must sit in a
     * CoordinatorLayout, or the cast fails.
     */
    public static LSInfoBottomSheetBehavior from(View view) {
        CoordinatorLayout.Behavior<?> behavior =
                ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
        if (!(behavior instanceof LSInfoBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with LSInfoBottomSheetBehavior");
        }
        return (LSInfoBottomSheetBehavior) behavior;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        mSheet = new WeakReference<>(child);
        // setHalfExpandedRatio rejects values of 0 or 1 and beyond, so the ratio is clamped to
        // 0.01 to 0.99. For example, an anchor of 600 px in a 2000 px parent gives 0.3.
        if (mAnchorHeight > 0 && parent.getHeight() > 0) {
            setHalfExpandedRatio(Math.max(0.01f, Math.min(0.99f, (float) mAnchorHeight / parent.getHeight())));
        }
        // The parent lays the sheet out first, so the header child exists and the current state is
        // applied before colouring.
        boolean result = super.onLayoutChild(parent, child, layoutDirection);
        applyState(getState());
        return result;
    }

    /**
     * The deprecated setter clears all registered callbacks, so the internal one is added back;
     * without it the state colours stop updating.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setBottomSheetCallback(BottomSheetCallback callback) {
        super.setBottomSheetCallback(callback);
        addBottomSheetCallback(mInternalCallback);
    }

    /**
     * Returns null when the sheet is not laid out yet, has been collected, or has too few
     * children.
     */
    private View child(int index) {
        View sheet = mSheet != null ? mSheet.get() : null;
        if (sheet instanceof ViewGroup && ((ViewGroup) sheet).getChildCount() > index) {
            return ((ViewGroup) sheet).getChildAt(index);
        }
        return null;
    }

    public View getHeaderLayout() {
        return child(0);
    }

    public View getContentLayout() {
        return child(1);
    }

    public View getParallax() {
        return mParallax;
    }

    public void setParallax(View parallax) {
        mParallax = parallax;
    }

    public void setAnchor(View anchor) {
        mAnchor = anchor;
    }

    public void setAnchorHeight(int anchorHeight) {
        mAnchorHeight = anchorHeight;
    }

    public void setCollapsedColor(int color) {
        mCollapsedColor = color;
    }

    public void setCollapsedTextColor(int color) {
        mCollapsedTextColor = color;
    }

    public void setAnchorColor(int color) {
        mAnchorColor = color;
    }

    public void setAnchorTextColor(int color) {
        mAnchorTextColor = color;
    }

    /**
     * The parallax is only ever hidden here; showing it in the half-expanded or expanded state is
     * up to the caller. In other states the header keeps its last colours.
     */
    private void applyState(int state) {
        if (mAnchor != null) {
            mAnchor.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        }
        if (mParallax != null && state != STATE_HALF_EXPANDED && state != STATE_EXPANDED) {
            mParallax.setVisibility(View.GONE);
        }
        View header = getHeaderLayout();
        if (header != null && (state == STATE_COLLAPSED || state == STATE_HALF_EXPANDED)) {
            boolean collapsed = state == STATE_COLLAPSED;
            header.setBackgroundColor(collapsed ? mCollapsedColor : mAnchorColor);
            colourTexts(header, collapsed ? mCollapsedTextColor : mAnchorTextColor);
        }
    }

    /**
     * Recolours every TextView at any depth under the view.
     */
    private static void colourTexts(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                colourTexts(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }
}
