/*
 * Shows offline hotspots in one list with two groups: items from a first list, then a header
 * counting the rest, then items from a second list. addAllItems builds that list, and
 * getItemViewType maps the null separator to HEADER and every other entry to its getZomGid()
 * value. Both row kinds show SSID, address and distance from searchLocation. Only the row at
 * clickPos reveals its action control. Connect taps go to searchHotspotConnectListener and
 * direction taps to searchHotspotDirectionListener, both through directionForHotspot.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.RoomDataBase.Model.MelrerenLSHotspot;
import co.quadano.sdk.utils.OfflineHotspotDirectionListener;

import java.text.DecimalFormat;
import java.util.List;

public class OfflineHotspotViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int CONNECT = 1;
    private static final int NON_CONNECT = 2;
    private List<MelrerenLSHotspot> horizontalIPassList;
    boolean isExpand = false;
    /**
     * Two listeners of the same interface: the first receives connect button taps, the second
     * receives direction control taps.
     */
    OfflineHotspotDirectionListener searchHotspotConnectListener,searchHotspotDirectionListener;
    Context context;

    /**
     * totalNonconnect is the size of the second list given to addAllItems and supplies the header
     * count. clickPos and lastClickPos are shared by both row kinds, so only one row in the whole
     * list is expanded.
     */
    int clickPos = 0, lastClickPos =-1,totalNonconnect = 0;
    public Location searchLocation;
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public OfflineHotspotViewAdapter(List<MelrerenLSHotspot>horizontalIPassList,
                                     Context context,
                                     OfflineHotspotDirectionListener searchHotspotConnectListener,
                                     OfflineHotspotDirectionListener searchHotspotDirectionListener)
    {
        this.horizontalIPassList = horizontalIPassList;
        this.context = context;
        this.searchHotspotConnectListener = searchHotspotConnectListener;
        this.searchHotspotDirectionListener = searchHotspotDirectionListener;

    }
    public void setLocation(Location searchLocation){
        this.searchLocation = searchLocation;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HEADER:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_hotspot_header, parent, false);
                holder = new HeaderViewHolder(header);
                return holder;
            case CONNECT:
                View viewCon = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_connect_row, parent, false);
                holder = new ConnectableViewHolder(viewCon);
                return holder;
            case NON_CONNECT:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_direction_row, parent, false);
                holder = new NonConnectableViewHolder(view);
                return holder;
        }

        return new ConnectableViewHolder(null);

    }
    @Override
    public int getItemViewType(int position) {
        // A null entry marks the header row between connectable and other hotspots
        if (horizontalIPassList.get(position) == null){
            return HEADER;
        }else{
            // A hotspot's getZomGid() value is used unchanged as its view type, so it must equal
            // CONNECT (1) or NON_CONNECT (2) for onCreateViewHolder to build a matching holder.
            return horizontalIPassList.get(position).getZomGid();
        }

    }

    /**
     * Adopts the first list as the backing list and appends to it in place, so the caller's list
     * changes too. For example, 3 items plus 2 others becomes [a, b, c, null, d, e], six rows with
     * the header reading "2 Other Nearby Hotspots". If either list is empty, no null and no header
     * row are added. No notify is sent here, so refresh or another notify call must follow.
     */
    public void addAllItems(List<MelrerenLSHotspot> horizontalIPassList,List<MelrerenLSHotspot> outRangeAdapterList)
    {
        this.horizontalIPassList = horizontalIPassList;
        totalNonconnect = outRangeAdapterList.size();
        if (this.horizontalIPassList.size()>0 && totalNonconnect>0)
            this.horizontalIPassList.add(null);
        this.horizontalIPassList.addAll(outRangeAdapterList);
    }

    /**
     * Beyond resetting the selection as in the other hotspot lists, this full redraw is also what
     * displays rows after addAllItems.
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
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {

        // Switches on the holder's own view type, fixed when it was created, so each case casts to
        // the holder class that onCreateViewHolder built for that type.
        int viewType = itemHolder.getItemViewType();
        switch (viewType) {
            case HEADER:
                try {
                    HeaderViewHolder holder = (HeaderViewHolder) itemHolder;
                    // Uses the singular wording for exactly one other hotspot, otherwise the count
                    // with the plural, e.g. 4 gives "4 Other Nearby Hotspots". addAllItems only
                    // inserts the header when that count is above zero.
                    if (totalNonconnect == 1)
                    {
                        holder.headerName.setText("1 Other Nearby Hotspot");
                    }else{
                        holder.headerName.setText(totalNonconnect +" Other Nearby Hotspots");
                    }
                    break;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            case CONNECT:
                try {
                    ConnectableViewHolder holder = (ConnectableViewHolder) itemHolder;
                    holder.name.setText(horizontalIPassList.get(position).ssid);

                    // Only the row at clickPos shows its connect button, and binding it records
                    // that row in lastClickPos for collapsing later.
                    if (clickPos == position) {
                        lastClickPos = position;
                        holder.get_connect.setVisibility(View.VISIBLE);
                    } else {
                        holder.get_connect.setVisibility(View.GONE);
                    }

                    holder.address.setText(horizontalIPassList.get(position).siteAddress);

                    Location hotspotLocation = new Location("");
                    hotspotLocation.setLatitude(horizontalIPassList.get(position).latitude);
                    hotspotLocation.setLongitude(horizontalIPassList.get(position).longitude);

                    // Straight-line distance in metres divided by 1609 and shown with up to two
                    // decimals. For example, 805 m gives 0.5003, shown as "0.5".
                    double melrerenHotspotDistanceInMeters = searchLocation.distanceTo(hotspotLocation);
                    double melrerenHotSpotDistanceInMiles = (melrerenHotspotDistanceInMeters / 1609);
                    holder.wifi_mils.setText(decimalFormat.format(melrerenHotSpotDistanceInMiles) + "");

                    holder.get_connect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the hotspot at the bound position to the connect listener.
                            searchHotspotConnectListener.directionForHotspot(horizontalIPassList.get(position));
                        }
                    });
                    // Moves the selection to this row. Rebinding lastClickPos hides that row's
                    // control, and rebinding clickPos shows this row's control.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickPos = position;
                            notifyItemChanged(lastClickPos);
                            notifyItemChanged(clickPos);
                        }
                    });
                    break;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            case NON_CONNECT:
                try {
                    NonConnectableViewHolder holder = (NonConnectableViewHolder) itemHolder;
                    holder.name.setText(horizontalIPassList.get(position).ssid);

                    // Direction rows follow the same single-selection rule as connect rows.
                    // Because clickPos is shared, expanding a direction row collapses any expanded
                    // connect row.
                    if (clickPos == position) {
                        lastClickPos = position;
                        holder.get_direction.setVisibility(View.VISIBLE);
                    } else {
                        holder.get_direction.setVisibility(View.GONE);
                    }

                    holder.address.setText(horizontalIPassList.get(position).siteAddress);

                    Location hotspotLocation = new Location("");
                    hotspotLocation.setLatitude(horizontalIPassList.get(position).latitude);
                    hotspotLocation.setLongitude(horizontalIPassList.get(position).longitude);

                    double melrerenHotspotDistanceInMeters = searchLocation.distanceTo(hotspotLocation);
                    double melrerenHotSpotDistanceInMiles = (melrerenHotspotDistanceInMeters / 1609);
                    holder.wifi_mils.setText(decimalFormat.format(melrerenHotSpotDistanceInMiles) + "");

                    holder.get_direction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the hotspot at the bound position to the direction listener.
                            searchHotspotDirectionListener.directionForHotspot(horizontalIPassList.get(position));
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickPos = position;
                            notifyItemChanged(lastClickPos);
                            notifyItemChanged(clickPos);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }


        }


    }


    @Override
    public int getItemCount() {
        return horizontalIPassList.size();
    }


    public class NonConnectableViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private TextView wifi_mils, address;
        public LinearLayout get_direction;

        public NonConnectableViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            wifi_mils = view.findViewById(R.id.wifi_mils);
            address = view.findViewById(R.id.address);
            get_direction = view.findViewById(R.id.get_direction);

        }
    }
    /**
     * The header row needs only the text view that shows the other-hotspot count.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView headerName;
        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerName = itemView.findViewById(R.id.within_range_header_text);
        }
    }


    /**
     * Connectable rows expose a Button as their action, while direction rows use a LinearLayout,
     * matching their separate row layouts.
     */
    public class ConnectableViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private TextView wifi_mils,address;
        public Button get_connect;

        public ConnectableViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            wifi_mils = view.findViewById(R.id.wifi_mils);
            address = view.findViewById(R.id.address);
            get_connect = view.findViewById(R.id.get_connect);

        }
    }
}
