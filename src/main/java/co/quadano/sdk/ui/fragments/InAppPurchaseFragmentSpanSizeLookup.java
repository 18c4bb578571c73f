/*
 * Maps each grid position to a column span by asking InAppPurchaseFragment's adapter, so the spans
 * always follow that adapter's current rows.
 */
package co.quadano.sdk.ui.fragments;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span rule for the purchase grid: view type 1 takes all three columns, and every other row takes
 * the width the adapter reports.
 */
class InAppPurchaseFragmentSpanSizeLookup extends GridLayoutManager.SpanSizeLookup{
    @Override
    public int getSpanSize(int i) {
        // header rows span the full grid width
        if(fragment.adapter.getItemViewType(i) == 1)
            return 3;
        else
        return fragment.adapter.getItemDisplay(i);
    }
    /**
     * The adapter is read through the fragment on every call, so it must be set before layout.
     */
    final InAppPurchaseFragment fragment;

    InAppPurchaseFragmentSpanSizeLookup(InAppPurchaseFragment inapppurchasefragment)
    {
        super();
        this.fragment = inapppurchasefragment;
    }
}
