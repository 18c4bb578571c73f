/*
 * CoordinatorLayout behavior that moves a child on each vertical nested pre-scroll. The child sits
 * at the anchor view's top while that fits inside the coordinator, and otherwise sticks to the
 * coordinator's bottom edge. Side margins shrink from notStickyMargin to 0 as the child nears the
 * bottom. For example, take a coordinator height of 1000, a child height of 100 and a margin of
 * 32. An anchor at 700 gives y 700 and margins 32, while an anchor at 950 gives y 900 and margins
 * 0.
 */
package co.quadano.sdk.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class StickyBottomBehavior extends CoordinatorLayout.Behavior {
    private int mAnchorId;
    private Integer mNotStickyMargin;

    public StickyBottomBehavior(int anchorId, int notStickyMargin) {
        mAnchorId = anchorId;
        mNotStickyMargin = notStickyMargin;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Accepts only a scroll whose axis mask is exactly vertical, so horizontal scrolls never
        // reach onNestedPreScroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // The anchor is looked up on every scroll. It must be a descendant of the coordinator, or
        // the next call fails on null.
        View anchorView = coordinatorLayout.findViewById(mAnchorId);

        // Child sticky
        int[] anchorLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);
        int[] parentLocation = new int[2];
        coordinatorLayout.getLocationInWindow(parentLocation);
        // Converts the anchor's window y into coordinates relative to the coordinator.
        anchorLocation[1] -= parentLocation[1];
        int bottomView = coordinatorLayout.getHeight();
        child.setY(Math.min(anchorLocation[1], bottomView - child.getHeight()));

        // Child margin sticky
        int bottomAnchorMarginBottom = Math.max(bottomView - anchorLocation[1] - child.getHeight(), 0);
        // The child's layout params must be MarginLayoutParams; CoordinatorLayout's own params
        // are.
        ViewGroup.MarginLayoutParams childLayoutParam = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        childLayoutParam.leftMargin = Math.min(bottomAnchorMarginBottom, mNotStickyMargin);
        childLayoutParam.rightMargin = Math.min(bottomAnchorMarginBottom, mNotStickyMargin);
        child.setLayoutParams(childLayoutParam);
    }
}
