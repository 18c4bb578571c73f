/*
 * Lists hotspots found by a location search, showing each one's SSID, site address and distance,
 * with a "get direction" control visible on one row at a time. clickPos tracks that row: tapping a
 * row stores its position and redraws the list, and tapping the control passes that hotspot to the
 * SearchHotspotDirectionListener. refresh moves the selection back to the first row when called
 * with false or when only one result exists. setLocation stores a search point as an Android
 * Location for callers to read.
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
import co.quadano.sdk.utils.SearchHotspotDirectionListener;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.List;

public class SearchLocationAdapter extends RecyclerView.Adapter<SearchLocationAdapter.MyViewHolder> {

    private List<MelrerenLSHotspot> horizontalIPassList;
    boolean isExpand = false;
    Context context;
    /**
     * Index of the row whose direction control is visible. It starts at 0, so the first result
     * shows the control before any tap.
     */
    int clickPos = 0;
    public Location searchLocation;
    SearchHotspotDirectionListener searchHotspotDirectionListener;


    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private TextView address;
        private TextView wifi_mils;
        public LinearLayout get_direction;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            wifi_mils = view.findViewById(R.id.wifi_mils);
            address = view.findViewById(R.id.address);
            get_direction = view.findViewById(R.id.get_direction);

        }
    }


    public SearchLocationAdapter(List<MelrerenLSHotspot> horizontalIPassList, Context context, SearchHotspotDirectionListener searchHotspotDirectionListener) {
        this.horizontalIPassList = horizontalIPassList;
        this.context = context;
        this.searchHotspotDirectionListener = searchHotspotDirectionListener;
    }

    /**
     * Copies only the latitude and longitude from the LatLng; no other Location fields are set.
     */
    public void setLocation(LatLng latLng){
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        searchLocation = location;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_location_row, parent, false);
        return new MyViewHolder(itemView);
    }

    public void addAllItems(List<MelrerenLSHotspot> videoItems) {
        horizontalIPassList = videoItems;
        notifyDataSetChanged();
    }

    /**
     * With false, or with a single result, the selection resets to row 0. With true and several
     * results, the current selection is kept. The flag is stored either way, and every row is
     * rebound.
     */
    public void refresh(boolean isExpand){
        if(isExpand == false){
            clickPos = 0;
        }
        if(horizontalIPassList.size() == 1){
            clickPos = 0;
        }
        this.isExpand = isExpand;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.name.setText(horizontalIPassList.get(position).ssid);
        // Both visibility states are set because a recycled holder may last have shown the other
        // state.
        if(clickPos == position){
            holder.get_direction.setVisibility(View.VISIBLE);

        }else{
            holder.get_direction.setVisibility(View.GONE);
        }
        holder.address.setText(horizontalIPassList.get(position).siteAddress);
        // Distance is printed with at most two decimals and no unit; for example, 1234.567 becomes
        // "1234.57".
        holder.wifi_mils.setText(""+ decimalFormat.format(horizontalIPassList.get(position).distanceMeter));
        holder.get_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchHotspotDirectionListener.directionForHotspot(horizontalIPassList.get(position));
            }
        });
        // Setting clickPos and then calling notifyDataSetChanged rebinds every row. Tapping row 2
        // after row 0 therefore hides the control on row 0 and shows it on row 2.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPos = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return horizontalIPassList.size();
    }
}
