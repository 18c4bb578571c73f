/*
 * Lists saved cards from CardDetails objects, one row per card. Each row gets its brand icon and
 * masked number from UserInterface.updateColorBrandIconPostPaid, plus an optional cardholder name.
 * Tapping a row hands that card to StripeCardDefaultListener.onSetDefaultCardSource, and the
 * listener decides what setting it as default means.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.stripe.Interface.StripeCardDefaultListener;
import co.quadano.sdk.stripe.pojo.CardDetails;
import co.quadano.sdk.utils.UserInterface;

import java.util.ArrayList;

public class PostPaidPaymentOptionAdapter extends RecyclerView.Adapter<PostPaidPaymentOptionAdapter.ViewHolder> {

    Context context;
    /**
     * Stored by reference, and its size is the row count. The listener set next is called from
     * every row's click handler.
     */
    ArrayList<CardDetails> paymentMethodCollection;
    StripeCardDefaultListener stripeCardDefaultListener ;
    public PostPaidPaymentOptionAdapter(Context mContext, ArrayList<CardDetails> paymentMethodCollection, String s, StripeCardDefaultListener stripeCardDefaultListener) {

        this.context = mContext;
        this.paymentMethodCollection = paymentMethodCollection;
        this.stripeCardDefaultListener = stripeCardDefaultListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_option_card_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        try {
            CardDetails paymentMethodData = paymentMethodCollection.get(position);
UserInterface.updateColorBrandIconPostPaid(context, holder.masked_icon_view, holder.masked_card_info_view,
        UserInterface.getBrand(paymentMethodData.getCardBrand()), paymentMethodData.getCardLast4(), paymentMethodData.getCardBrand());
            // The name starts hidden and is shown only after setText succeeds. If setting it
            // throws, the name stays GONE and the rest of the row still binds.
            holder.card_name.setVisibility(View.GONE);
            try {
                holder.card_name.setText(paymentMethodData.getName());
                holder.card_name.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The lambda captures this bind's CardDetails, so a tap reports the card the row
            // showed when it was last bound, not a looked-up position.
            holder.itemView.setOnClickListener(v -> {
                stripeCardDefaultListener.onSetDefaultCardSource(paymentMethodData);
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return paymentMethodCollection.size();
    }
    /**
     * Caches the icon, masked-info and name views, found once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView masked_icon_view;
        TextView masked_card_info_view;
        TextView card_name;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            masked_icon_view = itemView.findViewById(R.id.masked_icon_view);
            masked_card_info_view = itemView.findViewById(R.id.masked_card_info_view);
            card_name = itemView.findViewById(R.id.card_name);
        }
    }
}
