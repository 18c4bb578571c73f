/*
 * Shows an array of payment methods as list rows, each giving the card's last four digits and a
 * selected icon when that method is the default. Each row is inflated fresh in getView, so
 * convertView is not reused.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.PaymentMethodResponse;

public class PaymentMethodsAdapter extends BaseAdapter{


    Context mContext;

    LayoutInflater inflater;

    /**
     * Held by reference, not copied. Its length is the row count, and index i is both the item and
     * its id.
     */
    PaymentMethodResponse[] permissionList;
    public PaymentMethodsAdapter(Context context, PaymentMethodResponse[] objects) {
        mContext = context;
        permissionList =  objects;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return permissionList.length;
    }

    @Override
    public PaymentMethodResponse getItem(int i) {
        return permissionList[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Builds a new row on every call and fills it from getItem(i). The selected icon is only ever
     * made visible, so when a method is not the default it keeps whatever visibility the row
     * layout declares.
     */
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View vi = null;

            vi = inflater.inflate(R.layout.payment_method_row, parent, false);
            holder.tvCardNo = (TextView) vi.findViewById(R.id.tv_card_no);
            holder.tvSelected = (ImageView) vi.findViewById(R.id.iv_selected);
            holder.tvCardNo.setText(getItem(i).getCardLast4());
            if(getItem(i).getDefault()) {
                holder.tvSelected.setVisibility(View.VISIBLE);
            }
        return vi;
    }

    /**
     * Holds the looked-up row views. It is created on each getView call and never attached to the
     * row.
     */
    class ViewHolder{

        public TextView tvCardNo;
        public ImageView tvSelected;
    }
}
