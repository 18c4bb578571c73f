/*
 * Shows Recommendation items as RecyclerView rows, each with the event name and a dollar-prefixed
 * unit price. The adapter keeps the list reference it was given and reads it on every count and
 * bind, so later changes to that list appear only after the caller sends a notify call.
 */
package co.quadano.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.Recommendation;
import co.quadano.sdk.ui.swipeview.RecyclerSwipeAdapter;

import java.util.ArrayList;

public class OffersTrendingAdapter extends RecyclerSwipeAdapter<OffersTrendingAdapter.SimpleViewHolder> {

    private final FragmentActivity activity;
    private ArrayList<Recommendation> mDataset;

    public OffersTrendingAdapter(FragmentActivity activity, ArrayList<Recommendation> dataset) {
        this.mDataset = dataset;
        this.activity = activity;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_row, parent, false);
        SimpleViewHolder holder = new SimpleViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        holder.offerName.setText(mDataset.get(position).getEventName());
        // The price is "$" joined to the string form of getUnitPrice(), with no rounding or
        // currency formatting, so a value printing as 4.99 shows as "$4.99".
        holder.offerCost.setText("$" + mDataset.get(position).getUnitPrice() );
        // The row layout's third text view is hidden for every offer row.
        holder.offerPrice.setVisibility(View.GONE);


    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public Recommendation getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns 0 for every position, so no row supplies a swipe layout resource id.
        return 0;
    }

    /**
     * Finds the three text views once per inflated row, so binding only sets text and visibility.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private final TextView offerName;
        private final TextView offerPrice;
        private final TextView offerCost;

        public SimpleViewHolder(View itemView) {
            super(itemView);

            offerName = itemView.findViewById(R.id.textview_plan_name);
            offerPrice = itemView.findViewById(R.id.textView_plan_validity);
            offerCost = itemView.findViewById(R.id.textview_plan_cost);
        }
    }

}
