/*
 * Shows purchasable in-app packs in a RecyclerView as header rows and selectable pack rows, with
 * one pack marked as selected. Each element reports its own view type through getItemType, 1 for a
 * header and 0 for a pack, and onBindViewHolder casts it to InAppPurchaseHeader or
 * InAppPurchasePackItems to match. The selected pack is tinted with its own color and reported to
 * the listener each time it is bound. The pack whose id equals the subscribed pack id from
 * ShareGApplication is drawn disabled and ignores taps, while tapping any other pack moves
 * selectedPos and rebinds every row.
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
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.InAppPurchaseHeader;
import co.quadano.sdk.pojo.InAppPurchasePackItems;
import co.quadano.sdk.utils.InAppPurchaseListItems;
import co.quadano.sdk.utils.InAppPurchasePackListener;
import co.quadano.sdk.utils.UserInterface;

import java.util.ArrayList;

public class SubscriptionInAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<InAppPurchaseListItems> items;
    private final FragmentActivity activity;
    /**
     * Adapter position of the selected pack; it indexes the whole list, headers included, and is
     * public.
     */
    public int selectedPos = 0;
    /**
     * Told about the selected pack every time that row is bound, so it may be called repeatedly
     * for the same pack.
     */
    InAppPurchasePackListener buyCreditsInAppListener;

    public SubscriptionInAppAdapter(FragmentActivity activity, ArrayList<InAppPurchaseListItems> items,int selectedPos,InAppPurchasePackListener buyCreditsInAppListener) {
        this.items = items;
        this.activity = activity;
        this.selectedPos=selectedPos;
        this.buyCreditsInAppListener=buyCreditsInAppListener;
    }

    class VHHeader extends RecyclerView.ViewHolder {

        TextView tvName,iv_sub_header;

        public VHHeader(View itemView) {
            super(itemView);
            tvName=(TextView)itemView.findViewById(R.id.iv_header);
            iv_sub_header=(TextView)itemView.findViewById(R.id.iv_sub_header);
        }
    }

    class VHItem extends RecyclerView.ViewHolder {

        TextView txtCredits,txtCost,txt_offers;
        LinearLayout parent_framelayout,layout_fg;
        ImageView tick;

        public VHItem(View itemView) {
            super(itemView);
            txtCredits = (TextView) itemView.findViewById(R.id.textview_plan_credits);
            txtCost = (TextView) itemView.findViewById(R.id.textview_plan_cost);
            txt_offers=(TextView)itemView.findViewById(R.id.txt_offers);
            tick = (ImageView) itemView.findViewById(R.id.tick);
            parent_framelayout = (LinearLayout) itemView.findViewById(R.id.parent_framelayout);
            layout_fg = (LinearLayout) itemView.findViewById(R.id.layout_fg);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Types come from each element's getItemType; any value other than 1 or 0 throws here, so
        // the list may hold only those two.
        if (viewType==1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subscription_header,viewGroup,false);
            return new VHHeader(v);
        }else if (viewType == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subscription_item,viewGroup,false);
            return new VHItem(v);
        }
        throw new RuntimeException("there is no type that matches the type " +
                viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, final int position) {

        if (vh instanceof VHHeader) {
            InAppPurchaseHeader currentItem=(InAppPurchaseHeader)items.get(position);

            VHHeader VHheader = (VHHeader) vh;
            VHheader.tvName.setText(currentItem.getName());
            VHheader.iv_sub_header.setText(currentItem.getSubName());

        }else if (vh instanceof VHItem) {
            final InAppPurchasePackItems mDataset = (InAppPurchasePackItems)items.get(position);

            VHItem VHitem = (VHItem) vh;
            // Credits arrive as a string and are parsed as a double, passed through round with 0
            // places and comma grouped; a non-numeric string throws NumberFormatException.
            VHitem.txtCredits.setText(UserInterface.roundWithComma(UserInterface.round(Double.parseDouble(mDataset.getCredits()),0)));
            VHitem.txtCost.setText("$"+mDataset.getAmount());

            try {
                // A null offer object throws into the catch, which hides the label just like a
                // false flag; INVISIBLE keeps the row's height unchanged.
                if (mDataset.getOffer().getOffer()){
                    VHitem.txt_offers.setVisibility(View.VISIBLE);
                    VHitem.txt_offers.setText(mDataset.getOffer().getDescription());
                }else {
                    VHitem.txt_offers.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
                VHitem.txt_offers.setVisibility(View.INVISIBLE);
            }

            // Only the row at selectedPos is highlighted. Its color code is stored without the
            // leading "#" and must be a hex form Color.parseColor accepts, for example "FF8800".
            if (selectedPos==position) {
                VHitem.parent_framelayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#"+mDataset.getColorCode())));
                VHitem.tick.setVisibility(View.VISIBLE);

                // Called from inside binding, so it fires again whenever this row is rebound,
                // including after each notifyDataSetChanged.
                buyCreditsInAppListener.onSelectedItem(position,mDataset);
            }else {
                VHitem.parent_framelayout.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.shadow,null)));
                VHitem.tick.setVisibility(View.INVISIBLE);
            }

            // The pack the user is already subscribed to is shown disabled
            if (ShareGApplication.getSubscribedPackId().equals(mDataset.getIds())){
                // This runs after the selection styling, so for the subscribed pack it overrides
                // the tint and tick even at selectedPos; the listener call above still happens.
                VHitem.parent_framelayout.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.shadow,null)));
                VHitem.tick.setVisibility(View.INVISIBLE);
                VHitem.layout_fg.setBackground(activity.getDrawable(R.drawable.pack_disable_bg));
            }else {
                VHitem.layout_fg.setBackground(activity.getDrawable(R.drawable.buy_credits_pack_bg));
            }
            VHitem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the subscribed pack do nothing. Any other pack becomes selected, and
                    // notifyDataSetChanged rebinds all rows so the old highlight clears and the
                    // listener hears of the new one.
                    if (!ShareGApplication.getSubscribedPackId().equals(mDataset.getIds())){
                        selectedPos = position;
                        notifyDataSetChanged();
                    }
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
        // Each element supplies its own type code, so the list content alone decides which rows
        // are headers and which are packs.
        return items.get(position).getItemType();
    }

}
