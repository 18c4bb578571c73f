/*
 * Lists offline hotspots with SSID, address and distance in miles from a search location, and lets
 * one row at a time reveal a direction control. The shared selection is clickPos: tapping a row
 * sets it and redraws the whole list, so only that row shows get_direction, and refresh can move
 * it back to the first row. setLocation must run before any row binds, because binding measures
 * each hotspot against searchLocation. Tapping the revealed control hands that row's hotspot to
 * the listener.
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

public class OfflineHotspotDirectionAdapter extends RecyclerView.Adapter<OfflineHotspotDirectionAdapter.MyViewHolder> {

    private List<MelrerenLSHotspot> horizontalIPassList;
    boolean isExpand = false;
    OfflineHotspotDirectionListener searchHotspotDirectionListener;
    Context context;
    /**
     * Index of the single row whose direction control is visible. It starts at 0, so the first row
     * is expanded until the user taps another.
     */
    int clickPos = 0;
    public Location searchLocation;
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public OfflineHotspotDirectionAdapter(List<MelrerenLSHotspot>horizontalIPassList,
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


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_location_row, parent, false);
        return new MyViewHolder(view);

    }

    public void addAllItems(List<MelrerenLSHotspot>horizontalIPassList)
    {
        this.horizontalIPassList = horizontalIPassList;
        notifyDataSetChanged();

    }

    /**
     * Collapsing (isExpand false) sends the selection back to row 0, and a one-item list always
     * uses row 0. Expanding a longer list keeps the current selection. In every case the whole
     * list rebinds.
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


        holder.name.setText(horizontalIPassList.get(position).ssid);

        if (clickPos == position){
            holder.get_direction.setVisibility(View.VISIBLE);
        }else{
            holder.get_direction.setVisibility(View.GONE);
        }

        holder.address.setText(horizontalIPassList.get(position).siteAddress);

        // A temporary Location carries the hotspot's coordinates so that Location.distanceTo can
        // return the distance in metres.
        Location hotspotLocation = new Location("");
        hotspotLocation.setLatitude(horizontalIPassList.get(position).latitude);
        hotspotLocation.setLongitude(horizontalIPassList.get(position).longitude);

        double melrerenHotspotDistanceInMeters = searchLocation.distanceTo(hotspotLocation);
        // Metres divided by 1609 gives miles. "#.##" then keeps up to two decimals and drops
        // trailing zeros, so 2414 m gives 1.5003, shown as "1.5", and 3218 m gives "2".
        double melrerenHotSpotDistanceInMiles = (melrerenHotspotDistanceInMeters/1609);
        holder.wifi_mils.setText(decimalFormat.format(melrerenHotSpotDistanceInMiles)+"");

        holder.get_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchHotspotDirectionListener.directionForHotspot(horizontalIPassList.get(position));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the selection to the tapped row. The full redraw hides the control on the
                // previous row and shows it on this one.
                clickPos = position;
                notifyDataSetChanged();
            }
        });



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
