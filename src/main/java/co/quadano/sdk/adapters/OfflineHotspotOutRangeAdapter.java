/*
 * Backs a paged list of offline hotspots whose last row can be a progress footer instead of a
 * hotspot. The footer is a blank MelrerenLSHotspot appended to the list, together with the
 * isLoadingAdded flag. While that flag is set, getItemViewType treats the last entry as LOADING,
 * so removeLoadingFooter should run before the next page is appended. Hotspot rows show SSID,
 * address, distance in miles from searchLocation, and a direction control only on the row at
 * clickPos. Row taps redraw just the previously and newly expanded rows.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.RoomDataBase.Model.MelrerenLSHotspot;
import co.quadano.sdk.utils.OfflineHotspotDirectionListener;

import java.text.DecimalFormat;
import java.util.List;

public class OfflineHotspotOutRangeAdapter extends RecyclerView.Adapter<OfflineHotspotOutRangeAdapter.MyViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on when creating and binding holders.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private List<MelrerenLSHotspot> horizontalIPassList;
    boolean isExpand = false;
    OfflineHotspotDirectionListener searchHotspotDirectionListener;
    Context context;
    /**
     * lastClickPos holds the row that last bound as expanded, so a tap can redraw that row to
     * collapse it. It stays -1 until some row binds expanded.
     */
    int clickPos = 0, lastClickPos =-1;
    public Location searchLocation;
    private boolean isLoadingAdded = false;
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public OfflineHotspotOutRangeAdapter(List<MelrerenLSHotspot>horizontalIPassList,
                                         Context context,
                                         OfflineHotspotDirectionListener searchHotspotDirectionListener)
    {
        this.horizontalIPassList = horizontalIPassList;
        this.context = context;
        this.searchHotspotDirectionListener = searchHotspotDirectionListener;

    }
    public void setLocation(Location searchLocation){
        this.searchLocation = searchLocation;
    }
    /**
     * The footer occupies a real list slot. While it is shown, getItemCount includes it and
     * getItem(size - 1) returns the blank placeholder.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new MelrerenLSHotspot());
    }

    /**
     * Appends the item and notifies only the new last index, so just one row is inserted instead
     * of the whole list rebinding.
     */
    public void add(MelrerenLSHotspot mc) {
        horizontalIPassList.add(mc);
        notifyItemInserted(horizontalIPassList.size() - 1);
    }

    /**
     * Finds the item with indexOf, which relies on MelrerenLSHotspot equality. Only the first
     * match is removed, and nothing happens if the item is absent.
     */
    public void remove(MelrerenLSHotspot city) {
        int position = horizontalIPassList.indexOf(city);
        if (position > -1) {
            horizontalIPassList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes the current first item repeatedly, with one removal notification each, until the
     * list is empty. Clearing the flag first means the emptied list has no LOADING row.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Removes whatever entry is last, so call it only while the footer is present. On an empty
     * list, get(size - 1) becomes get(-1) and throws.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = horizontalIPassList.size() - 1;
        MelrerenLSHotspot city = horizontalIPassList.get(position);

        if (city != null) {
            horizontalIPassList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public MelrerenLSHotspot getItem(int position) {
        return horizontalIPassList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with five entries and the flag set, position 4 is LOADING and 0 to 3 are
        // ITEM. With the flag clear, all five are ITEM.
        return (position == horizontalIPassList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v2 = null;
        switch (viewType) {
            case ITEM:
                v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_direction_row, parent, false);
                break;
            case LOADING:
                v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
                break;

        }
        return new MyViewHolder(v2);
    }

    /**
     * Appends each element through add, so every insertion is notified on its own. The current
     * list is extended, not replaced.
     */
    public void addAllItems(List<MelrerenLSHotspot> horizontalIPassList)
    {
        for (MelrerenLSHotspot movie : horizontalIPassList) {
            add(movie);
        }
    }

    /**
     * Behaves the same as addAllItems, appending the elements in order after the current last
     * entry.
     */
    public void addNewItems(List<MelrerenLSHotspot> nearBymoviesList)
    {
        for (MelrerenLSHotspot movie : nearBymoviesList) {
            add(movie);
        }
    }

    /**
     * Collapsing resets the selection to row 0, a single-item list always uses 0, and the whole
     * list then rebinds.
     */
    public void refresh(boolean isExpand)
    {
        if (!isExpand){
            clickPos = 0;
        }
        if (horizontalIPassList.size() == 1)
            clickPos = 0;

        this.isExpand = isExpand;
        notifyDataSetChanged();

    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case ITEM:
                holder.name.setText(horizontalIPassList.get(position).ssid);

                // Binding the expanded row records it in lastClickPos, which the row tap handler
                // later uses to collapse it.
                if (clickPos == position){
                    lastClickPos = position;
                    holder.get_direction.setVisibility(View.VISIBLE);
                }else{
                    holder.get_direction.setVisibility(View.GONE);
                }

                holder.address.setText(horizontalIPassList.get(position).siteAddress);

                Location hotspotLocation = new Location("");
                hotspotLocation.setLatitude(horizontalIPassList.get(position).latitude);
                hotspotLocation.setLongitude(horizontalIPassList.get(position).longitude);

                double melrerenHotspotDistanceInMeters = searchLocation.distanceTo(hotspotLocation);
                // Converts metres to miles with two decimals at most. For example, 4023 m gives
                // 2.5003, shown as "2.5".
                double melrerenHotSpotDistanceInMiles = (melrerenHotspotDistanceInMeters/1609);
                holder.wifi_mils.setText(decimalFormat.format(melrerenHotSpotDistanceInMiles)+"");

                holder.get_direction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition reads the holder's index at tap time, so a tap still
                        // maps to the right hotspot after inserts or removals have shifted rows.
                        // NO_POSITION means the holder is no longer bound to a row, and the tap is
                        // ignored.
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        searchHotspotDirectionListener.directionForHotspot(horizontalIPassList.get(pos));
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        clickPos = pos;
                        // Redrawing the old row hides its control because clickPos no longer
                        // matches it. Redrawing the tapped row shows its control and updates
                        // lastClickPos.
                        notifyItemChanged(lastClickPos);
                        notifyItemChanged(clickPos);
                    }
                });

                break;

            // Footer rows show only the progress layout and bind no data.
            case LOADING:

                break;
        }


    }

    @Override
    public int getItemCount() {
        return horizontalIPassList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private TextView wifi_mils,address;
        public LinearLayout get_direction;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            wifi_mils = view.findViewById(R.id.wifi_mils);
            address = view.findViewById(R.id.address);
            get_direction = view.findViewById(R.id.get_direction);
        }
    }
}
