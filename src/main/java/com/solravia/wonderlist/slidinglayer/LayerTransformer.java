package com.solravia.wonderlist.slidinglayer;

import android.view.View;

/**
 * Used by {@link SlidingLayer} when moving a layer's scroller to add some transformation to the view
 */
public abstract class LayerTransformer {
    /**
     * @param view The view to transform
     * @param percentOpen The open percentage; where 0 is closed and 1 is fully open
     * @param percentOpenRevert The open percentage from inverted swipes; where 0 is closed and 1 is fully open
     */
    public abstract void transform(View view, float percentOpen, float percentOpenRevert);

    /**
     * The offset is ignored here and only the two percentages are passed on to transform.
     */
    protected void internalTransform(View view, float percentOpen, float percentOpenRevert, int offset) {
        transform(view, percentOpen, percentOpenRevert);
    }

    /**
     * Does nothing by default; subclasses may override it to react to measuring.
     */
    protected void onMeasure(View view, int offset) {
    }
}
