package co.quadano.sdk.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same spacing (in pixels) around and between the items of a list. Display mode 0 takes the
 * layout from the list's layout manager; 1 is horizontal, 2 vertical, 3 grid.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public static final int GRID = 3;

    private final int spacing;
    private int displayMode;

    public EqualSpacingItemDecoration(int spacing, int displayMode) {
        this.spacing = spacing;
        this.displayMode = displayMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Mode 0 is resolved on the first call and stored; a later change of layout manager is not
        // seen.
        if (displayMode == 0) {
            // Grid is tested first because GridLayoutManager is also a LinearLayoutManager.
            if (layoutManager instanceof GridLayoutManager) {
                displayMode = GRID;
            } else if (layoutManager != null && layoutManager.canScrollHorizontally()) {
                displayMode = HORIZONTAL;
            } else {
                displayMode = VERTICAL;
            }
        }
        if (displayMode == HORIZONTAL) {
            // Each item gets spacing before it and only the last one after it, so gaps are single:
            // 3 items at 8 px give four 8 px gaps.
            outRect.set(spacing, spacing, position == itemCount - 1 ? spacing : 0, spacing);
        } else if (displayMode == VERTICAL) {
            outRect.set(spacing, spacing, spacing, position == itemCount - 1 ? spacing : 0);
        } else if (layoutManager instanceof GridLayoutManager) {
            int cols = ((GridLayoutManager) layoutManager).getSpanCount();
            int rows = (itemCount + cols - 1) / cols;
            // Example: 7 items in 3 columns make 3 rows; item 5 (last column) gets right spacing,
            // item 6 (last row) bottom spacing. Grid mode with another layout manager sets no
            // offsets.
            outRect.set(spacing, spacing, position % cols == cols - 1 ? spacing : 0, position / cols == rows - 1 ? spacing : 0);
        }
    }
}
