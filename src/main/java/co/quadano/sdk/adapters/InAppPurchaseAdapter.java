/*
 * Renders a mixed RecyclerView list of header rows and purchasable pack rows, and keeps one pack
 * highlighted as the current choice. getItemViewType reads each item's own type code (1 for a
 * header, 0 for a pack), onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the item to the header or pack class that fits the holder it got. The selected position is
 * shared state: a tap on a pack stores its position, redraws the whole list so the old highlight
 * clears, then reports the pack to the listener. getItemDisplay gives each row's display count,
 * and headers count as 3.
 */
package co.quadano.sdk.adapters;

import android.annotation.SuppressLint;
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

public class InAppPurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FragmentActivity activity;
    /**
     * The caller's list is kept as given; each entry's type code must match its class, because
     * onBindViewHolder casts by holder type and a mismatch throws ClassCastException.
     */
    private ArrayList<InAppPurchaseListItems> items;
    /**
     * Index into items of the highlighted pack, set from the constructor and replaced on each tap;
     * it is public, so other code can change it, but the change only shows once the adapter is
     * notified.
     */
    public int selectedPos = 0;
    InAppPurchasePackListener buyCreditsInAppListener;

    public InAppPurchaseAdapter(FragmentActivity mainActivity, ArrayList<InAppPurchaseListItems> items, int selectedPos, InAppPurchasePackListener buyCreditsInAppListener) {
        this.items = items;
        this.activity = mainActivity;
        this.selectedPos = selectedPos;
        this.buyCreditsInAppListener = buyCreditsInAppListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Codes come from getItemViewType: 1 builds a header holder and 0 a pack holder; any other
        // code throws, so every item must carry one of these two.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_header, parent, false);
            return new VHHeader(v);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_app_purchase_item, parent, false);
            return new VHItem(v);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        if (holder instanceof VHHeader) {
            final InAppPurchaseHeader mDataset = (InAppPurchaseHeader) items.get(position);
            final VHHeader VHHeader = (VHHeader) holder;

            VHHeader.tvHeaderName.setText(mDataset.getName());
            VHHeader.tvSubHeaderName.setText(mDataset.getSubName());

        } else if (holder instanceof VHItem) {
            final InAppPurchasePackItems mDataset = (InAppPurchasePackItems) items.get(position);
            final VHItem vhItem = (VHItem) holder;

            // LTE packs show their data message labelled as a QR code; other packs parse the
            // credits string as a double, round it to 0 decimals and format it with UserInterface,
            // so a non-numeric credits value throws NumberFormatException during binding.
            if (mDataset.getLTEPack()) {
                vhItem.txtCredits.setText(mDataset.getDataMessage());
                vhItem.credits_label.setText("QR code");
            } else {
                vhItem.txtCredits.setText(UserInterface.roundWithComma(UserInterface.round(Double.parseDouble(mDataset.getCredits()), 0)));
                vhItem.credits_label.setText("Credits");
            }

            vhItem.txtCost.setText("$" + mDataset.getAmount());
            // Every optional decoration is hidden first because holders are recycled; without this
            // reset, a view reused from a new or most-popular pack would keep that badge.
            vhItem.txt_offers.setVisibility(View.GONE);
            vhItem.right_child.setVisibility(View.GONE);
            vhItem.left_child.setVisibility(View.GONE);
            vhItem.new_tag.setVisibility(View.GONE);

            // The side children show only for a display count of exactly 3; any other count leaves
            // them hidden.
            if (mDataset.getDisplay_count() == 3) {
                vhItem.right_child.setVisibility(View.VISIBLE);
                vhItem.left_child.setVisibility(View.VISIBLE);
            }

            if (mDataset.getNewTag()) {
                vhItem.new_tag.setVisibility(View.VISIBLE);
            }

            if (mDataset.getMostPopular()) {
                vhItem.txt_offers.setVisibility(View.VISIBLE);
                vhItem.txt_offers.setText(mDataset.getTag());
            }

            // The selected pack is tinted with its own colour code, which is stored without the
            // '#': "FF8800" becomes "#FF8800"; Color.parseColor throws IllegalArgumentException on
            // a malformed code, while unselected rows use theme colours.
            if (selectedPos == position) {
                vhItem.parent_framelayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + mDataset.getColorCode())));
                vhItem.tick.setVisibility(View.VISIBLE);
                vhItem.txt_offers.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + mDataset.getColorCode())));
            } else {
                vhItem.parent_framelayout.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.shadow, null)));
                vhItem.tick.setVisibility(View.INVISIBLE);
                vhItem.txt_offers.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.hotspot_msg_text_bg, null)));
            }

            // The listener keeps the position from bind time; notifyDataSetChanged rebinds every
            // row, which gives each listener a fresh position and redraws the previous pick as
            // unselected before the tapped pack goes to the callback.
            vhItem.parent_framelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPos = position;
                    notifyDataSetChanged();
                    buyCreditsInAppListener.onSelectedItem(position, mDataset);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes header rows as well as packs.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    class VHItem extends RecyclerView.ViewHolder {
        TextView txtCredits, txtCost;
        ImageView tick;
        TextView txt_offers, credits_label;
        LinearLayout parent_framelayout, left_child, right_child;
        ImageView new_tag;

        public VHItem(@NonNull View itemView) {
            super(itemView);
            txtCredits = (TextView) itemView.findViewById(R.id.textview_plan_credits);
            new_tag = itemView.findViewById(R.id.new_tag);
            credits_label = itemView.findViewById(R.id.credits_label);

            txtCost = (TextView) itemView.findViewById(R.id.textview_plan_cost);
            txt_offers = itemView.findViewById(R.id.txt_offers);
            tick = itemView.findViewById(R.id.tick);
            parent_framelayout = (LinearLayout) itemView.findViewById(R.id.parent_framelayout);
            left_child = (LinearLayout) itemView.findViewById(R.id.left_child);
            right_child = (LinearLayout) itemView.findViewById(R.id.right_child);
        }
    }

    class VHHeader extends RecyclerView.ViewHolder {
        TextView tvHeaderName, tvSubHeaderName;

        public VHHeader(@NonNull View itemView) {
            super(itemView);
            tvHeaderName = (TextView) itemView.findViewById(R.id.iv_header);
            tvSubHeaderName = (TextView) itemView.findViewById(R.id.iv_sub_header);
        }
    }

    /**
     * Returns the pack's display count for type 0 and 3 for any other type, so a header reports
     * the same value as a three-wide pack.
     */
    public int getItemDisplay(int position) {
        if (items.get(position).getItemType() == 0) {
            return ((InAppPurchasePackItems) items.get(position)).getDisplay_count();
        }
        return 3;
    }
}
