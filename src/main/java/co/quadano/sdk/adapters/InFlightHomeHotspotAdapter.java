/*
 * Shows a read-only list of in-flight Wi-Fi entries, each row giving an airline name and its
 * network names joined into one comma-separated line. addAllItems swaps the whole list and rebinds
 * every row. Rows get no click handling and their arrow icon is hidden. getFirstSSID joins the
 * first entry's names the same way.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.InFlightWifi;

import java.util.ArrayList;

public class InFlightHomeHotspotAdapter extends RecyclerView.Adapter<InFlightHomeHotspotAdapter.MyViewHolder> {
    private ArrayList<InFlightWifi> wifiLists;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, address;
        private ImageView iv_arrow;


        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
            iv_arrow = view.findViewById(R.id.iv_arrow);
        }
    }

    public InFlightHomeHotspotAdapter(ArrayList<InFlightWifi> wifiLists, Context context) {
        this.wifiLists = wifiLists;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.splash_offline_row, parent, false);
        return new MyViewHolder(itemView);
    }


    /**
     * Replaces the list reference rather than merging; a null list would make getItemCount throw
     * on size().
     */
    public void addAllItems(ArrayList<InFlightWifi> items) {
        wifiLists = items;
        notifyDataSetChanged();
    }


    /**
     * An empty list gives "" rather than an exception; otherwise the first entry's names are
     * joined, so ["A", "B"] gives "A, B".
     */
    public String getFirstSSID() {
        if (wifiLists.size() > 0)
            return getWifiSSID(wifiLists.get(0).getSSID());
        else
            return "";
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.name.setText(wifiLists.get(position).getAirline());
        holder.address.setText(getWifiSSID(wifiLists.get(position).getSSID()));
        // The arrow is hidden on every bind, so a recycled row never shows it.
        holder.iv_arrow.setVisibility(View.GONE);
    }

    /**
     * Joins names with ", " and treats an empty result so far as the start, so an empty list gives
     * "" and ["", "B"] gives "B" with no leading separator.
     */
    public String getWifiSSID(ArrayList<String> list) {
        String name = "";
        for (int i = 0; i < list.size(); i++) {
            if (name.equalsIgnoreCase("")) {
                name = list.get(i);
            } else {
                name = name + ", " + list.get(i);
            }
        }
        return name;

    }

    @Override
    public int getItemCount() {
        return wifiLists.size();
    }

}
