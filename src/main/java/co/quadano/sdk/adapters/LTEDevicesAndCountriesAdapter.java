/*
 * Lists named entries that are either countries or devices, as chosen once by the constructor
 * flag. For countries, each row also shows a flag that is looked up by the entry's code. Otherwise
 * the flag view is hidden. addAllItems swaps in a new list and refreshes every row.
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
import co.quadano.sdk.pojo.LteDataObj;
import co.quadano.sdk.utils.UserInterface;

import java.util.ArrayList;

public class LTEDevicesAndCountriesAdapter extends RecyclerView.Adapter<LTEDevicesAndCountriesAdapter.MyViewHolder> {

    private ArrayList<LteDataObj> mDatas;

    Context context;
    /**
     * This is a boxed Boolean that gets unboxed in onBindViewHolder, so it must not be null when
     * passed to the constructor.
     */
    Boolean isCountry = false;

    public LTEDevicesAndCountriesAdapter(ArrayList<LteDataObj> mDatas, Context context, Boolean isCountry) {
        this.mDatas = mDatas;
        this.context = context;
        this.isCountry = isCountry;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lte_list_row, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * The list is replaced by reference, not copied, so later changes to the caller's list appear
     * here after the next refresh.
     */
    public void addAllItems(ArrayList<LteDataObj> list) {
        mDatas = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.name.setText(mDatas.get(position).getName());
        if (isCountry) {
            holder.flag.setVisibility(View.VISIBLE);
            holder.flag.setImageDrawable(context.getDrawable(UserInterface.getFlagMasterResID(mDatas.get(position).getCode())));
        } else {
            // GONE is used rather than INVISIBLE, so device rows leave no empty space. Visibility
            // is set in both branches because recycled holders keep their last visibility.
            holder.flag.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView flag;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            flag = view.findViewById(R.id.flag);

        }
    }
}
