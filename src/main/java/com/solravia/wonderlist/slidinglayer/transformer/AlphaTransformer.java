package com.solravia.wonderlist.slidinglayer.transformer;

import android.view.View;

import com.solravia.wonderlist.slidinglayer.LayerTransformer;

/**
 * Changes the alpha depending on the scroll progress
 */
public final class AlphaTransformer extends LayerTransformer {
    private static final int DEFAULT_MULTIPLIER = 1;
    private final float mMultiplier;

    public AlphaTransformer() {
        this(DEFAULT_MULTIPLIER);
    }

    /**
     * @param multiplier Note that multipliers lower than 1 will make SlidingLayer appear in a faded state
     */
    public AlphaTransformer(float multiplier) {
        mMultiplier = multiplier;
    }

    @Override
    public void transform(View view, float percentOpen, float percentOpenRevert) {
        // The larger percentage is used so either swipe direction fades in. The result is clamped
        // to 0..1, so 0.5 with a multiplier of 3 gives 1.0.
        view.setAlpha(Math.max(0f, Math.min(1f, Math.max(percentOpen, percentOpenRevert) * mMultiplier)));
    }
}
