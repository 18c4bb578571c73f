/*
 * Shows credit plans in a RecyclerView, with one row highlighted as selected. Each row shows
 * credits, price and an optional offer. Tapping a row moves the selection, redraws the list and
 * reports the position and plan to the listener given at construction. getSwipeLayoutResourceId
 * returns 0 for every position.
 */
package co.quadano.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.BuyCreditModel;
import co.quadano.sdk.ui.swipeview.RecyclerSwipeAdapter;
import co.quadano.sdk.utils.BuyCreditsInAppListener;
import co.quadano.sdk.utils.UserInterface;

import java.util.ArrayList;

public class BuyCreditAdapter extends RecyclerSwipeAdapter<BuyCreditAdapter.SimpleViewHolder> {
    /**
     * Index of the highlighted row, set by the constructor, by onSelectedPostion and by row taps;
     * it is not bounds-checked, so a value outside the list highlights no row.
     */
    public int selectedPos=0;
    BuyCreditsInAppListener buyCreditsInAppListener;
    private ArrayList<BuyCreditModel> mDataset;
    private final FragmentActivity activity;

    public BuyCreditAdapter(FragmentActivity activity, ArrayList<BuyCreditModel> stringArray, int selectedPos,BuyCreditsInAppListener buyCreditsInAppListener) {
        mDataset = stringArray;
        this.activity = activity;
        this.selectedPos  =selectedPos;
        this.buyCreditsInAppListener = buyCreditsInAppListener;
    }


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // here we are creating a simple layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_buy_credit, parent, false);

        // Here we are returning the instance of the object SimpleViewHolder
        return new SimpleViewHolder(v);
    }

    /**
     * Moves the highlight from outside the adapter, then calls the base class refresh.
     */
    public void onSelectedPostion(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDatasetChanged();
    }

    /**
     * The credits string is parsed as a double, rounded to 0 decimals and formatted by
     * roundWithComma; a non-numeric value throws NumberFormatException.
     */
    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {


        // Here we are filling the row with the plan's credits, cost and offer


        holder.txtCredits.setText(UserInterface.roundWithComma(UserInterface.round(Double.parseDouble(mDataset.get(position).getCredits()), 0)));
        // The amount is shown as given, prefixed with "$" and not reformatted.
        holder.txtCost.setText("$"+mDataset.get(position).getAmount());
        // INVISIBLE rather than GONE keeps the offer line's space, so rows with and without offers
        // keep the same layout.
        if(mDataset.get(position).getOffer().getOffer()){
            holder.txt_offers.setVisibility(View.VISIBLE);
            holder.txt_offers.setText(mDataset.get(position).getOffer().getDescription());
        }else{
            holder.txt_offers.setVisibility(View.INVISIBLE);
        }
        holder.txt_offers.setTextColor(activity.getResources().getColor(R.color.tab_select));

        // Only the matching row gets the selected background and tick; every other row is reset,
        // since recycled holders may still carry the old state.
        if(selectedPos == position) {
            holder.parent_framelayout.setBackground(activity.getResources().getDrawable(R.drawable.buy_credits_selected_bg));
            holder.tick.setVisibility(View.VISIBLE);

        }else {
            holder.parent_framelayout.setBackground(activity.getResources().getDrawable(R.drawable.buy_credits_unselected_bg));
            holder.tick.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, redraws all rows to move the highlight,
                // then reports the choice.
                selectedPos = position;
                notifyDataSetChanged();
                buyCreditsInAppListener.onSelectedItem(position, mDataset.get(position));
            }
        });

    }

    public BuyCreditModel getItem(int position) {
        return mDataset.get(position);
    }


    //holds the views of one plan row
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtCredits, txtCost;
        TextView txt_offers;
        ImageView tick;
        LinearLayout parent_framelayout;
        public SimpleViewHolder(View itemView) {
            super(itemView);
            txtCredits = (TextView)itemView.findViewById(R.id.textview_plan_credits);
            txtCost = (TextView) itemView.findViewById(R.id.textview_plan_cost);
            txt_offers = (TextView)itemView.findViewById(R.id.txt_offers);
            tick = (ImageView)itemView.findViewById(R.id.tick);
            parent_framelayout = (LinearLayout)itemView.findViewById(R.id.parent_framelayout);

        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * No swipe layout is used, so 0 is returned for every position.
     */
    @Override
    public int getSwipeLayoutResourceId(int i) {
        return 0;
    }
}
