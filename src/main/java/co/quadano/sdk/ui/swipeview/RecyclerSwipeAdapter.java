package co.quadano.sdk.ui.swipeview;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;

/**
 * Base of the list adapters whose rows may hold a swipe layout: each says which layout id of a
 * row swipes, and the mode says whether one or several rows may be open at once.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Attributes.Mode mode = Attributes.Mode.Single;

    /**
     * The id of the swipe layout inside the row at this position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    /** Redraws every row after the data changed. */
    public void notifyDatasetChanged() {
        notifyDataSetChanged();
    }
}
