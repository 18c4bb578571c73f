/*
 * Lists saved offline cities, each row showing a locality, a "city, country" line and a hotspot
 * count. Taps on a row's delete and eye icons pass that row's city to the two listeners supplied
 * at construction. The adapter holds only the list reference, and addAllItems swaps it and redraws
 * every row.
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
import co.quadano.sdk.RoomDataBase.Model.MelrerenLSCity;
import co.quadano.sdk.utils.OfflineDeleteLocationListener;
import co.quadano.sdk.utils.OfflineViewLocationListener;

import java.util.List;

public class OfflineHotspotAdapter extends RecyclerView.Adapter<OfflineHotspotAdapter.MyViewHolder> {

    private List<MelrerenLSCity> wifiLists;
    OfflineDeleteLocationListener offlineDeleteLocationListener;
    OfflineViewLocationListener offlineViewLocationListener;

    Context context;

    /**
     * All collaborators are stored as given, and the list is shared with the caller rather than
     * copied. The listeners are only invoked from the click handlers set during binding.
     */
    public OfflineHotspotAdapter(List<MelrerenLSCity> wifiLists, OfflineDeleteLocationListener offlineDeleteLocationListener, OfflineViewLocationListener offlineViewLocationListener, Context context)
    {
        this.wifiLists = wifiLists;
        this.context = context;
        this.offlineDeleteLocationListener = offlineDeleteLocationListener;
        this.offlineViewLocationListener = offlineViewLocationListener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offline_hotspot_row, parent, false);
        return new MyViewHolder(view);

    }

    /**
     * Replaces the list reference instead of merging into it. notifyDataSetChanged then makes
     * every visible row rebind from the new list.
     */
    public void addAllItems(List<MelrerenLSCity> wifiLists)
    {
        this.wifiLists = wifiLists;
        notifyDataSetChanged();

    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.name.setText(wifiLists.get(position).subLocality);
        holder.address.setText(wifiLists.get(position).city+", "+wifiLists.get(position).country);
        // For example, a count of 12 renders "12 Hotspots", and a count of 1 still uses the plural
        // word.
        holder.count.setText(wifiLists.get(position).count +" Hotspots");
        // Each bind sets new handlers, replacing any left on a recycled holder. Each handler looks
        // up the item at the position this bind received and hands that item to its listener.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineDeleteLocationListener.deleteOfflineCity(wifiLists.get(position));
            }
        });

        holder.iv_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineViewLocationListener.viewOfflineCity(wifiLists.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return wifiLists.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name,address,count;
        private ImageView iv_eye,iv_delete;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            address = view.findViewById(R.id.address);
            count = view.findViewById(R.id.count);
            iv_eye = view.findViewById(R.id.iv_eye);
            iv_delete = view.findViewById(R.id.iv_delete);

        }
    }
}
