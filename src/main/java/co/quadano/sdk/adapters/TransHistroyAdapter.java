/*
 * Shows a purchase history as a RecyclerView list that mixes date header rows with transaction
 * rows, both held in one itemsHeaderList. getItemViewType reads each entry's getItemType,
 * onCreateViewHolder inflates the header layout for 1 and the row layout for 0, and
 * onBindViewHolder picks its cast from the holder class, so an entry's item type must match its
 * concrete class. Entries arrive through addItems, which appends, and replaceItems later patches
 * the status of one transaction in place. Tapping a crypto-pay row hands its model and position to
 * the TransactionReceiptListener given at construction.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.HistoryHeaderDate;
import co.quadano.sdk.pojo.TransactionHistoryModel;
import co.quadano.sdk.utils.HistoryListItems;
import co.quadano.sdk.utils.TransactionReceiptListener;
import co.quadano.sdk.utils.UserInterface;

import java.util.ArrayList;

public class TransHistroyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to load drawables, strings and colors while binding rows.
     */
    Context context;
    /**
     * Receives taps on crypto-pay rows only; see the click listener in onBindViewHolder.
     */
    TransactionReceiptListener transactionReceiptListener;
    /**
     * Single backing list for headers and transactions in display order; adapter positions index
     * it directly, so its size is the item count.
     */
    ArrayList<HistoryListItems> itemsHeaderList = new ArrayList();

    public TransHistroyAdapter(Context context, TransactionReceiptListener transactionReceiptListener) {
        this.transactionReceiptListener = transactionReceiptListener;
        this.context = context;
    }

    /**
     * Holder for date header rows inflated from history_header.
     */
    class VHHeader extends RecyclerView.ViewHolder{

        TextView tvHeaderName;
        LinearLayout header_lay;

        public VHHeader(View itemView) {
            super(itemView);
            this.tvHeaderName = (TextView) itemView.findViewById(R.id.iv_header);
            this.header_lay = (LinearLayout)itemView.findViewById(R.id.header_lay);
        }
    }

    /**
     * Holder for transaction rows; caches every child view that onBindViewHolder touches, so
     * binding does no view lookups.
     */
    class VHItem extends RecyclerView.ViewHolder{

        private final TextView payment_name;
        private final ImageView payment_icon;
        private final TextView pack_name;
        private final TextView pack_credits;
        private final TextView status;
        private final TextView textView_price;
        private final ImageView review_arrow;
        private final ImageView google_payment_icon;
        private final TableRow status_row;
        private final View status_bullet;
        private final View iv_divider;

        public VHItem(View itemView) {
            super(itemView);

            this.payment_name = (TextView) itemView.findViewById(R.id.payment_name);
            this.payment_icon = (ImageView)itemView.findViewById(R.id.payment_icon);
            this.pack_name = (TextView) itemView.findViewById(R.id.pack_name);
            this.pack_credits = (TextView) itemView.findViewById(R.id.pack_credits);
            this.status = (TextView) itemView.findViewById(R.id.status);
            this.textView_price = (TextView) itemView.findViewById(R.id.textView_price);
            this.review_arrow = (ImageView)itemView.findViewById(R.id.review_arrow);
            this.google_payment_icon = (ImageView)itemView.findViewById(R.id.google_payment_icon);
            this.status_row =  (TableRow)itemView.findViewById(R.id.status_row);
            this.status_bullet = itemView.findViewById(R.id.status_bullet);
            this.iv_divider = itemView.findViewById(R.id.iv_divider);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 1 = date header row, 0 = transaction row
        if (viewType == 1)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_header, parent, false);
            VHHeader headerView = new VHHeader(v);
            return headerView;

        } else if (viewType == 0)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trans_history_row, parent, false);
            VHItem itemView = new VHItem(v);
            return itemView;
        } else {
            // Reached by any getItemType value other than 0 or 1.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VHHeader) {

            // The cast holds because getItemViewType returned 1 for this position and only type 1
            // creates a VHHeader; a header entry of the wrong class throws here, outside the try
            // used for transaction rows.
            HistoryHeaderDate headerItems = (HistoryHeaderDate) itemsHeaderList.get(position);
            //This cast to our class view holder
            final VHHeader VHheader = (VHHeader) holder;

            //change the row item text value
            VHheader.tvHeaderName.setText(headerItems.getName());

            // The first header sits at the top with no gap; every later header gets 15 pixels of
            // top padding to separate it from the rows above.
            if (position == 0){
                VHheader.header_lay.setPadding(0,0,0,0);
            }else {
                VHheader.header_lay.setPadding(0,15,0,0);
            }

        }else if (holder instanceof VHItem) {

            // Any failure while binding a row, such as a wrong-class entry or a null OS string, is
            // printed and the row is left partly bound.
            try {

                final TransactionHistoryModel listItems = (TransactionHistoryModel) itemsHeaderList.get(position);

                final VHItem itemView = (VHItem) holder;
                // Holders are recycled, so the status widgets and review arrow are reset to hidden
                // here and re-shown only by the branches below that need them.
                itemView.textView_price.setVisibility(View.VISIBLE);

                itemView.status.setVisibility(View.GONE);
                itemView.status_row.setVisibility(View.GONE);
                itemView.status_bullet.setVisibility(View.GONE);

                itemView.review_arrow.setVisibility(View.INVISIBLE);

                // The price is rounded to two decimals and credits to whole numbers before
                // roundWithComma formats them; the credits text may be overwritten below for
                // subscription and LTE packs.
                itemView.textView_price.setText("$"+ UserInterface.round(listItems.getUsdAmount(), 2));
                itemView.pack_credits.setText(UserInterface.roundWithComma(UserInterface.round(listItems.getCredits(),0)) + " Credits");
                itemView.pack_name.setText(""+listItems.getPlanName());


                // Payment source is checked in a fixed order: crypto, Google Pay, Apple Pay,
                // Stripe, then store by OS, so a model flagged for both Google Pay and Stripe
                // shows as Google pay. Only crypto rows show the review arrow and a status taken
                // from getStatus.
                if (listItems.getFromCryptoPay()){

                    itemView.payment_icon.setVisibility(View.VISIBLE);
                    itemView.google_payment_icon.setVisibility(View.GONE);

                    itemView.payment_icon.setImageDrawable(context.getDrawable(R.drawable.ic_cryptopay_svg));
                    itemView.payment_name.setText("Crypto pay");

                    itemView.review_arrow.setVisibility(View.VISIBLE);
                    // Status 0, 1 and 3 all display the pending label in orange, -1 shows timed
                    // out in red and -2 refunded in grey; any other value leaves the status row
                    // hidden.
                    if (listItems.getStatus() == 0 || listItems.getStatus() == 3 || listItems.getStatus() == 1){
                        itemView.status.setVisibility(View.VISIBLE);
                        itemView.status_row.setVisibility(View.VISIBLE);
                        itemView.status_bullet.setVisibility(View.VISIBLE);

                        itemView.status.setText(context.getResources().getString(R.string.pending));
                        itemView.status.setTextColor(context.getResources().getColor( R.color.orange_dark, null));
                        itemView.status_bullet.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor( R.color.orange_dark, null)));
                    }else if (listItems.getStatus() == -1){
                        //Timed out
                        itemView.status.setVisibility(View.VISIBLE);
                        itemView.status_row.setVisibility(View.VISIBLE);
                        itemView.status_bullet.setVisibility(View.VISIBLE);

                        itemView.status.setText(context.getResources().getString(R.string.timed_out));
                        itemView.status.setTextColor(context.getResources().getColor( R.color.cal_red, null));
                        itemView.status_bullet.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor( R.color.cal_red, null)));
                    }else if (listItems.getStatus() == -2){
                        itemView.status.setVisibility(View.VISIBLE);
                        itemView.status_row.setVisibility(View.VISIBLE);
                        itemView.status_bullet.setVisibility(View.VISIBLE);

                        itemView.status.setText(context.getResources().getString(R.string.refunded));
                        itemView.status.setTextColor(context.getResources().getColor( R.color.light_grey, null));
                        itemView.status_bullet.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor( R.color.light_grey, null)));
                    }

                }else if (listItems.getFromGooglePay()){
                    // Google Pay and Apple Pay reuse google_payment_icon and hide payment_icon, so
                    // exactly one of the two icons is visible on each row.
                    itemView.google_payment_icon.setVisibility(View.VISIBLE);
                    itemView.payment_icon.setVisibility(View.GONE);
                    itemView.google_payment_icon.setImageDrawable(context.getDrawable(R.drawable.ic_googlepay_svg));
                    itemView.payment_name.setText("Google pay");
                }else if (listItems.getFromApplePay()){
                    itemView.google_payment_icon.setVisibility(View.VISIBLE);
                    itemView.payment_icon.setVisibility(View.GONE);
                    itemView.google_payment_icon.setImageDrawable(context.getDrawable(R.drawable.ic_applepay_svg));
                    itemView.payment_name.setText("Apple pay");
                }else if (listItems.getFromStripe()){
                    itemView.payment_icon.setVisibility(View.VISIBLE);
                    itemView.google_payment_icon.setVisibility(View.GONE);
                    itemView.payment_icon.setImageDrawable(context.getDrawable(R.drawable.ic_cardpay_svg));
                    itemView.payment_name.setText("Card payment");
                }else {
                    itemView.google_payment_icon.setVisibility(View.VISIBLE);
                    itemView.payment_icon.setVisibility(View.GONE);
                    // Only the exact string "Android" selects the Play Store label; any other OS
                    // value falls through to App store.
                    if (listItems.getOs().equals("Android")){
                        itemView.google_payment_icon.setImageDrawable(context.getDrawable(R.drawable.ic_playstore_svg));
                        itemView.payment_name.setText("Google play");
                    }else {
                        itemView.google_payment_icon.setImageDrawable(context.getDrawable(R.drawable.ic_appstore_svg));
                        itemView.payment_name.setText("App store");
                    }
                }

                // Subscription packs keep the rounded credits but end with Credits/mo, while LTE
                // packs replace the credits text entirely with the data message.
                if (listItems.getSubscriptionPack()){
                    itemView.pack_credits.setText(UserInterface.roundWithComma(UserInterface.round(listItems.getCredits(), 0)) + " Credits/mo");
                }else if (listItems.getLTEPack()){
                    itemView.pack_credits.setText(listItems.getDataMessage());
                }

                // Runs after the payment branches, so a refunded flag shows the refunded label
                // even on non-crypto rows and overrides a crypto pending status.
                if (listItems.getRefunded()){
                    itemView.status_row.setVisibility(View.VISIBLE);
                    itemView.status_bullet.setVisibility(View.VISIBLE);
                    itemView.status.setVisibility(View.VISIBLE);
                    itemView.status.setTextColor(context.getResources().getColor( R.color.light_grey, null));
                    itemView.status_bullet.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor( R.color.light_grey, null)));
                    itemView.status.setText(context.getResources().getString(R.string.refunded));
                }

                // Checked last, so when both refunded and renewal are set the row ends up showing
                // renewed in blue-gray.
                if (listItems.getRenewal()){
                    itemView.status_row.setVisibility(View.VISIBLE);
                    itemView.status_bullet.setVisibility(View.VISIBLE);
                    itemView.status.setVisibility(View.VISIBLE);
                    itemView.status.setTextColor(context.getResources().getColor( R.color.blue_gray, null));
                    itemView.status_bullet.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor( R.color.blue_gray, null)));
                    itemView.status.setText(context.getResources().getString(R.string.renewed));
                }

                // Entries flagged as first hide the divider; every other transaction row shows it,
                // which must be set both ways because holders are reused.
                if (listItems.getFirstPos()){
                    itemView.iv_divider.setVisibility(View.GONE);
                }else {
                    itemView.iv_divider.setVisibility(View.VISIBLE);
                }

                // The listener captures this bind's model and position; rows from other payment
                // sources still get a listener, but it does nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listItems.getFromCryptoPay()){
                            transactionReceiptListener.onDisplayTransactionDetails(listItems, position);
                        }
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemsHeaderList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must return 0 or 1 for every entry, otherwise onCreateViewHolder throws.
        return itemsHeaderList.get(position).getItemType();
    }


    /**
     * Appends to the existing entries rather than replacing them, then redraws the whole list;
     * passing the same batch twice shows it twice.
     */
    public void addItems(ArrayList<HistoryListItems> itemsHeaderList){
        this.itemsHeaderList.addAll(itemsHeaderList);
        notifyDataSetChanged();
    }

    /**
     * Copies only the status text and status code from the given model into the entry already at
     * position, then rebinds that row so the new status is shown; a header at that position or an
     * out-of-range index is printed and ignored.
     */
    public void replaceItems(TransactionHistoryModel transactionHistoryModel, int position){
        try {
            TransactionHistoryModel itemView = (TransactionHistoryModel) itemsHeaderList.get(position);
            itemView.setStatusText(transactionHistoryModel.getStatusText());
            itemView.setStatus(transactionHistoryModel.getStatus());
            notifyItemChanged(position);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public ViewHolder(TextView v) {
            super(v);
            mTextView = v;
        }
    }
}
