/*
 * Builds a mixed list of section headers and purchasable packs, and picks each row's layout from
 * the item's type: 1 for a header and 0 for a pack. A pack row shows one of two things: a data
 * message with a QR code label, or a rounded credit count with commas. It also shows an optional
 * plan label, the price, new and popular tags, and a tint taken from the pack's colour code when
 * selected. One selected position is kept. Tapping a pack stores its position, refreshes all rows
 * and reports the pack to the listener.
 */
package co.quadano.sdk.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.InAppPurchaseHeader;
import co.quadano.sdk.pojo.InAppPurchasePackItems;
import co.quadano.sdk.utils.InAppPurchaseListItems;
import co.quadano.sdk.utils.InAppPurchasePackListener;
import co.quadano.sdk.utils.UserInterface;

import java.util.ArrayList;

public class MobileLTEPurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    InAppPurchasePackListener buyCreditsInAppListener;

    /**
     * This field is public and set from the constructor. Because the check that uses it runs only
     * for pack rows, a value that points at a header leaves every pack unhighlighted.
     */
    public int selectedPos = 0;

    private ArrayList<InAppPurchaseListItems> items;
    private final FragmentActivity activity;

    public MobileLTEPurchaseAdapter(FragmentActivity activity, ArrayList<InAppPurchaseListItems> items, int selectedPos, InAppPurchasePackListener buyCreditsInAppListener) {
        this.items = items;
        this.activity = activity;
        this.selectedPos = selectedPos;
        this.buyCreditsInAppListener = buyCreditsInAppListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 1 is a header row, 0 is a pack item
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_header, parent, false);
            return new VHHeader(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lte_item_row, parent, false);
            return new VHItem(view);
        }
        // Any type other than 0 or 1 returned by getItemViewType ends here with an exception.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHHeader) {

            // The cast relies on items of type 1 being InAppPurchaseHeader objects, so
            // getItemViewType and this branch must agree.
            InAppPurchaseHeader item = (InAppPurchaseHeader) this.items.get(position);
            VHHeader VHheader = (VHHeader) holder;

            VHheader.tvHeaderName.setText(item.getName());
            VHheader.tvSubHeaderName.setText(item.getSubName());
        } else if (holder instanceof VHItem) {
            InAppPurchasePackItems mDataset = (InAppPurchasePackItems) this.items.get(position);
            VHItem item = (VHItem) holder;

            if (mDataset.getLTEPack()) {
                item.txtCredits.setText(mDataset.getDataMessage());
                item.credits_label.setText("QR code");
            } else {
                // Credits arrive as a string that must parse as a double. For example, "1500.0" is
                // rounded to 0 decimals and then formatted with commas by UserInterface.
                item.txtCredits.setText(UserInterface.roundWithComma(UserInterface.round(Double.parseDouble(mDataset.getCredits()), 0)));

                item.credits_label.setText("Credits");
            }

            // A non-null plan replaces the label chosen above, for both kinds of pack.
            if (mDataset.getPlan() != null) {
                item.credits_label.setText(mDataset.getPlan());
            }

            item.txtCost.setText("$" + mDataset.getAmount());
            // Both tags are hidden first and shown only when flagged, so a recycled holder never
            // keeps a tag from an earlier pack.
            item.txt_offers.setVisibility(View.GONE);
            item.new_tag.setVisibility(View.GONE);

            if (mDataset.getNewTag()) {
                item.new_tag.setVisibility(View.VISIBLE);
            }

            if (mDataset.getMostPopular()) {
                item.txt_offers.setVisibility(View.VISIBLE);
                item.txt_offers.setText(mDataset.getTag());
            }

            // A selected pack takes its tint from getColorCode, which must be a hex colour without
            // the leading '#' or parseColor throws. Packs that are not selected fall back to the
            // shadow and message-background colours.
            if (selectedPos == position) {
                item.parent_framelayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + mDataset.getColorCode())));

                item.tick.setVisibility(View.VISIBLE);

                item.txt_offers.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + mDataset.getColorCode())));

            } else {
                item.parent_framelayout.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.shadow, null)));
                item.tick.setVisibility(View.INVISIBLE);
                item.txt_offers.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.hotspot_msg_text_bg, null)));

            }

            item.parent_framelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPos = position;
                    // All rows are refreshed, so the previously selected pack loses its tint and
                    // tick before the listener hears of the new choice.
                    notifyDataSetChanged();
                    buyCreditsInAppListener.onSelectedItem(position, mDataset);
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    /**
     * A pack returns its own display count, while headers and any other type return a fixed 3.
     */
    public int getItemDisplay(int position) {
        if (items.get(position).getItemType() == 0) {
            return ((InAppPurchasePackItems) items.get(position)).getDisplay_count();
        }
        return 3;
    }


    /**
     * This holder serves type-1 rows and keeps the heading and sub-heading text views.
     */
    class VHHeader extends RecyclerView.ViewHolder {
        TextView tvHeaderName, tvSubHeaderName;

        public VHHeader(View itemView) {
            super(itemView);
            tvHeaderName = (TextView) itemView.findViewById(R.id.iv_header);
            tvSubHeaderName = (TextView) itemView.findViewById(R.id.iv_sub_header);
        }
    }


    class VHItem extends RecyclerView.ViewHolder {
        TextView txtCredits, txtCost, txt_offers, credits_label;
        ImageView tick, new_tag;
        LinearLayout parent_framelayout, left_child, right_child;

        public VHItem(View itemView) {
            super(itemView);
            txtCredits = (TextView) itemView.findViewById(R.id.textview_plan_credits);
            new_tag = (ImageView) itemView.findViewById(R.id.new_tag);
            credits_label = itemView.findViewById(R.id.credits_label);
            txtCost = (TextView) itemView.findViewById(R.id.textview_plan_cost);
            txt_offers = (TextView) itemView.findViewById(R.id.txt_offers);
            tick = (ImageView) itemView.findViewById(R.id.tick);
            parent_framelayout = (LinearLayout) itemView.findViewById(R.id.parent_framelayout);
            left_child = (LinearLayout) itemView.findViewById(R.id.left_child);
            right_child = (LinearLayout) itemView.findViewById(R.id.right_child);
        }
    }
}
