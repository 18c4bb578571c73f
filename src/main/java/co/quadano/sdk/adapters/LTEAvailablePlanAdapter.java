/*
 * Shows a list of data plans as rows with a data amount, credits and a tick, and keeps track of
 * one selected row. The selected index starts from the constructor value. Tapping a row stores its
 * position and redraws every row so that only that row shows the selected tick. It then passes the
 * position and its model to the listener.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.BuyCreditModel;
import co.quadano.sdk.utils.BuyCreditsInAppListener;

import java.util.ArrayList;

public class LTEAvailablePlanAdapter extends RecyclerView.Adapter<LTEAvailablePlanAdapter.MyViewHolder> {

    private ArrayList<BuyCreditModel> mDatas;

    Context context;
    /**
     * This is the index of the highlighted row. A value such as -1 matches no position, so every
     * row shows the unselected tick until a row is tapped.
     */
    int selectedPos = -1;
    BuyCreditsInAppListener buyCreditsInAppListener;


    public LTEAvailablePlanAdapter(Context context, ArrayList<BuyCreditModel> mDatas, int selectedPos, BuyCreditsInAppListener buyCreditsInAppListener) {
        this.mDatas = mDatas;
        this.context = context;
        this.selectedPos = selectedPos;
        this.buyCreditsInAppListener = buyCreditsInAppListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lte_pack_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.data_text.setText(mDatas.get(position).getData());
        holder.credits_text.setText(mDatas.get(position).getCredits());
        holder.data_label.setText(" " + mDatas.get(position).getDataMessage());

        // Rows are rebound after each tap, and this check is what moves the tick. For example,
        // with selectedPos 2, only row 2 gets the selected drawable and all other rows get the
        // unselected one.
        if (selectedPos == position) {
            holder.tick.setImageDrawable(context.getDrawable(R.drawable.ic_select_tick));

        } else {
            holder.tick.setImageDrawable(context.getDrawable(R.drawable.ic_unselect_tick));

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = position;
                // A full refresh is used because both the old and the new selected rows must be
                // redrawn, and the old index is not kept anywhere.
                notifyDataSetChanged();
                // The listener is called only after the refresh has been requested, and it
                // receives the tapped position together with its model.
                buyCreditsInAppListener.onSelectedItem(position, mDatas.get(position));

            }
        });
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView data_label;
        private TextView data_text;
        private TextView credits_text;
        private ImageView tick;

        public MyViewHolder(View view) {
            super(view);
            data_text = (TextView) view.findViewById(R.id.data_text);
            data_label = view.findViewById(R.id.data_label);
            credits_text = view.findViewById(R.id.credits_text);
            tick = view.findViewById(R.id.tick);

        }
    }
}
