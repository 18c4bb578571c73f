package co.quadano.sdk.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.Offer;
import co.quadano.sdk.ui.swipeview.RecyclerSwipeAdapter;

import java.util.ArrayList;

/**
 * Adapter for popular offers, one row per Offer: its name and its unit price.
 */
public class OffersPopularAdapter extends RecyclerSwipeAdapter<OffersPopularAdapter.SimpleViewHolder> {

    private final Activity activity;
    private final ArrayList<Offer> mDataset;

    public OffersPopularAdapter(Activity activity, ArrayList<Offer> dataset) {
        this.activity = activity;
        this.mDataset = dataset;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_row, parent, false);
        return new SimpleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        holder.offerName.setText(mDataset.get(position).getEventName());
        holder.offerCost.setText("$" + mDataset.get(position).getUnitPrice());
        holder.offerPrice.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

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
