/*
 * Lists in-flight Wi-Fi entries by airline with their network names joined by commas, and reports
 * a tapped entry to the InFlightListener. addAllItems swaps the whole list and rebinds every row,
 * so the positions kept by the click listeners stay in line with the data.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.InFlightWifi;
import co.quadano.sdk.utils.InFlightListener;

import java.util.ArrayList;

public class InFlightWifiAdapter extends RecyclerView.Adapter<InFlightWifiAdapter.MyViewHolder> {
    private ArrayList<InFlightWifi> wifiLists;
    InFlightListener inFlightListener;
    Context context;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, address;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
        }
    }

    public InFlightWifiAdapter(ArrayList<InFlightWifi> wifiLists, InFlightListener inFlightListener, Context context) {
        this.wifiLists = wifiLists;
        this.context = context;
        this.inFlightListener = inFlightListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.splash_offline_row, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Replaces the list reference rather than merging, then rebinds every row.
     */
    public void addAllItems(ArrayList<InFlightWifi> items) {
        wifiLists = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.name.setText(wifiLists.get(position).getAirline());
        holder.address.setText(getWifiSSID(wifiLists.get(position).getSSID()));
        // The listener is set again on every bind so a recycled row reports its current entry,
        // taken from the position at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inFlightListener.onClickedInFlight(wifiLists.get(position));
            }
        });
    }

    /**
     * Joins names with ", ", and an empty result so far counts as the start: ["A", "B"] gives "A,
     * B", an empty list gives "", and ["", "B"] gives "B".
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
