/*
 * Shows a RecyclerView list of MelrerenLSCity records, each row giving the sub-locality as its
 * title and a "city, country - N Hotspots" line. Tapping a row passes its record to the listener.
 * addAllItems replaces the list and redraws every row.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.RoomDataBase.Model.MelrerenLSCity;
import co.quadano.sdk.utils.OfflineViewLocationListener;

import java.util.List;

public class SplashOfflineLocationHotspotAdapter extends RecyclerView.Adapter<SplashOfflineLocationHotspotAdapter.MyViewHolder> {

    private List<MelrerenLSCity> wifiLists;
    OfflineViewLocationListener offlineViewLocationListener;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name,address,count;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            address = (TextView) view.findViewById(R.id.address);
            count = (TextView) view.findViewById(R.id.count);

        }
    }

    public SplashOfflineLocationHotspotAdapter(List<MelrerenLSCity> wifiLists, OfflineViewLocationListener offlineViewLocationListener, Context context) {
        this.wifiLists = wifiLists;
        this.context=context;
        this.offlineViewLocationListener=offlineViewLocationListener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.splash_offline_row, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Replaces the list reference rather than copying items, then calls notifyDataSetChanged so
     * all rows rebind.
     */
    public void addAllItems(List<MelrerenLSCity> items) {
        this.wifiLists = items;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.name.setText(wifiLists.get(position).subLocality);
        // Built from three fields plus the count; for example city Lyon, country France and count
        // 12 give "Lyon, France - 12 Hotspots". A null field prints as "null".
        holder.address.setText(wifiLists.get(position).city + ", "+wifiLists.get(position).country + " - "+ wifiLists.get(position).count +" Hotspots");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is looked up when the row is tapped, using the position captured in
                // this bind and the list current at that time.
                offlineViewLocationListener.viewOfflineCity(wifiLists.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return wifiLists.size();
    }

}
