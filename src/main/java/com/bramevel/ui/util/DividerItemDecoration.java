package com.bramevel.ui.util;

import android.app.Activity;

/**
 * A divider between list rows, the RecyclerView library's own.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {
    /**
     * Hands straight to the library constructor; orientation is its HORIZONTAL or VERTICAL.
     */
    public DividerItemDecoration(Activity activity, int orientation) {
        super(activity, orientation);
    }
}
