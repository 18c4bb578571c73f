/*
 * Adapter that shows up to a resource-defined number of hotspots in a RecyclerView, each row with
 * name, address, a type icon and the distance from a stored location. updateDataSet replaces the
 * whole list and stores the location that onBindViewHolder later uses for distances. The context
 * from the constructor is shared by address formatting, the locale unit check and the item cap.
 * Tapping a row hands that row's hotspot to the handler set with setGetDirectionListener, so it
 * must be set before rows can be tapped.
 */
package com.bramevel.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevel.LSHotspot;
import com.bramevel.ui.R;
import com.bramevel.ui.activity.HotspotUtils;
import com.bramevel.ui.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecyclerViewAdapter extends RecyclerView
        .Adapter<RecyclerViewAdapter
        .DataObjectHolder> {
    /**
     * Rows shown, in order; updateDataSet refills it with at most number_of_list_items entries.
     */
    private List<LSHotspot> mDataset = new ArrayList<>();
    /**
     * Location used for distances; while null, every row shows an empty distance text.
     */
    private Location mCurrentLocation;
    private ILocationInfoHandler mLocationInfoHandler;
    private Context mContext;

    /**
     * Keeps the row's views and the hotspot last bound to it, so a click reports the row currently
     * shown, not the one the view was first created for.
     */
    class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView     text1;
        TextView     text2;
        TextView     text3;
        ImageView    siteImage;
        LSHotspot hotspot;
        View         parent;

        DataObjectHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(R.id.text1);
            text2 = itemView.findViewById(R.id.text2);
            text3 = itemView.findViewById(R.id.text3);
            siteImage = itemView.findViewById(R.id.item_icon);
            parent = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // mLocationInfoHandler has no default value, so setGetDirectionListener must have been
            // called before a row is tapped.
            mLocationInfoHandler.onShowLocationInformation(hotspot);
        }
    }

    /**
     * Constructor for recyclerview adapter
     *
     * @param context context used for resources and strings
     */
    public RecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        LSHotspot hotspot = mDataset.get(position);
        holder.hotspot = hotspot;
        holder.text1.setText(hotspot.getSiteName());
        String siteAddress = hotspot.getSiteAddress();
        // Community sites get their address wrapped in the ls_near_text format; getSiteType must
        // not return null here.
        if (hotspot.getSiteType().equalsIgnoreCase("community")) {
            siteAddress = String.format(Locale.US, mContext.getString(R.string.ls_near_text), hotspot.getSiteAddress());
        }
        holder.text2.setText(siteAddress);
        holder.siteImage.setImageResource(Utils.getSiteTypeIcon(holder.hotspot.getSiteType()));
        //calculate distance between current location and item location
        if (mCurrentLocation != null) {
            // distanceTo gives meters as a float, which are then turned into miles, e.g. 1609 m
            // gives about 1.0 mile.
            Location hotspotLocation = new Location("");
            hotspotLocation.setLatitude(hotspot.getLatitude());
            hotspotLocation.setLongitude(hotspot.getLongitude());
            double distance = getMilesFromMeter(mCurrentLocation.distanceTo(hotspotLocation));
            // HotspotUtils gets this adapter's context right before getDistanceString is called,
            // on every bind.
            HotspotUtils.setmContext(mContext);
            holder.text3.setText(HotspotUtils.getDistanceString(distance, isHotspotDistanceKMUnit()));
        } else {
            // Clearing is needed because a recycled view may still hold an earlier row's distance.
            holder.text3.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Function to add a item to list
     *
     * @param hotspot item
     * @param index item at index
     */
    public void addItem(LSHotspot hotspot, int index) {
        mDataset.add(hotspot);
        notifyItemInserted(index);
    }

    /**
     * Function to delete a item from list
     *
     * @param index index of item
     */
    public void deleteItem(int index) {
        // remove(int) shifts later rows up by one; index must be within the current rows.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    private double getMilesFromMeter(float value) {
        // 0.000621371 miles per meter, so 1000 m becomes about 0.62 miles.
        return value * 0.000621371;
    }

    public boolean isHotspotDistanceKMUnit() {
        Locale locale = mContext.getApplicationContext().getResources().getConfiguration().locale;
        // Only an exact en_US locale returns false; en_GB or en_CA return true.
        return !locale.equals(Locale.US);
    }

    public interface ILocationInfoHandler {
        void onShowLocationInformation(LSHotspot hotspot);
    }

    public void setGetDirectionListener(ILocationInfoHandler handler) {
        mLocationInfoHandler = handler;
    }

    /**
     * list must not be null; an empty list just clears the rows and refreshes.
     */
    public void updateDataSet(List<LSHotspot> list, Location location) {
        this.mCurrentLocation = location;
        mDataset.clear();
        if (list.size() > 0) {
            int countMin = getMinCount(list.size());
            // addAll copies the sublist's elements into mDataset, so later adds or removes on list
            // do not change the rows.
            mDataset.addAll(list.subList(0, countMin));
        }
        // A full refresh is used because any number of rows may have changed.
        notifyDataSetChanged();
    }

    private int getMinCount(int listSize) {
        int maxNum = mContext.getResources().getInteger(R.integer.number_of_list_items);
        // With a cap of 10, 25 hotspots give 10 and 4 give 4.
        return listSize > maxNum ? maxNum : listSize;
    }
}
