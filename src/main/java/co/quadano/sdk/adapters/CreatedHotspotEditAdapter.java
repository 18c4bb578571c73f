/*
 * Shows a simpler editable list of created hotspots, reusing the same row layout as
 * CreatedHotspot. Each bind fills in the SSID, the location address, the age and a credits or
 * "Unverified" line, and shows the delete container. The only interaction is the delete icon,
 * which hands the row's item to the delete listener. Add and remove helpers mutate the held list
 * and trigger a full rebind.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.utils.deleteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CreatedHotspotEditAdapter extends RecyclerView.Adapter<CreatedHotspotEditAdapter.MyViewHolder> {

    Context context;
    deleteListener deleteListener;
    private ArrayList<HotspotDataDetails> wifiLists;

    public CreatedHotspotEditAdapter(ArrayList<HotspotDataDetails> wifiLists,
                                     Context context,
                                     deleteListener deleteListener) {

        this.wifiLists = wifiLists;
        this.context = context;
        this.deleteListener = deleteListener;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, verified, address, created_date;
        private ImageView iv_delete;
        private LinearLayout iv_delete_lay;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            verified = (TextView) view.findViewById(R.id.verified);
            created_date = (TextView) view.findViewById(R.id.created_date);
            address = (TextView) view.findViewById(R.id.address);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            iv_delete_lay = (LinearLayout) view.findViewById(R.id.iv_delete_lay);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates created_hotspot_row, the same layout CreatedHotspot uses. The holder only looks
        // up the views this adapter needs, so the switch and unable-to-connect views keep their
        // layout defaults.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.created_hotspot_row, parent, false);
        return new MyViewHolder(itemView);
    }


    /**
     * Stores the caller's list itself, so later single-item helpers modify that same list.
     */
    public void addAllItems(ArrayList<HotspotDataDetails> wifiLists) {
        this.wifiLists = wifiLists;
        notifyDataSetChanged();
    }

    public void addOneItems(HotspotDataDetails wifiList) {
        this.wifiLists.add(wifiList);
        notifyDataSetChanged();
    }

    /**
     * Index-based removal; a position outside 0..size-1 makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void RemoveOneItems(int pos) {
        this.wifiLists.remove(pos);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.name.setText(wifiLists.get(position).getSSID()+"");
        // Set on every bind so the delete control is always visible in this adapter, whatever the
        // layout's default.
        holder.iv_delete_lay.setVisibility(View.VISIBLE);

        // Reset before the optional lookup so a recycled holder never shows the previous row's
        // address when location or details is null.
        holder.address.setText("");
        if(wifiLists.get(position).getLocation()!=null){
            if(wifiLists.get(position).getLocation().getDetails()!=null) {
                holder.address.setText("" + wifiLists.get(position).getLocation().getDetails().getAddress());
            }
        }

        if(wifiLists.get(position).getCreated_at()!=null) {
            holder.created_date.setVisibility(View.VISIBLE);
            // Unlike CreatedHotspot there is no "Created"/"Last connected" prefix, only getTime's
            // text plus " ago".
            holder.created_date.setText(getTime(wifiLists.get(position).getCreated_at())+" ago");
        } else {
            holder.created_date.setVisibility(View.GONE);
        }

        // Verified and creator-verified rows get the same credits text, without the leading "- "
        // used in CreatedHotspot. Credits are rounded to 2 decimals before comma formatting.
        if (wifiLists.get(position).isVerified()) {
            holder.verified.setText(UserInterface.roundWithComma(UserInterface.round(wifiLists.get(position).getTotalCreditsUsage(), 2)) + " Credits Earned");
            holder.verified.setTextColor(context.getResources().getColor(R.color.hotspot_msg_text_bg));
        } else if (wifiLists.get(position).getIsCreatorVerify()) {
            holder.verified.setText(UserInterface.roundWithComma(UserInterface.round(wifiLists.get(position).getTotalCreditsUsage(), 2)) + " Credits Earned");
            holder.verified.setTextColor(context.getResources().getColor(R.color.hotspot_msg_text_bg));
        } else {
            holder.verified.setText("Unverified");
            holder.verified.setTextColor(context.getResources().getColor(R.color.cal_red));
        }

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the item by the position this bind received and passes it to
                // deleteWifi; the adapter does not remove it itself.
                deleteListener.deleteWifi(wifiLists.get(position));
            }
        });

    }

    /**
     * Parses a UTC timestamp with millisecond precision and a literal Z and converts its epoch
     * milliseconds to display text. On any exception it prints the trace and returns an empty
     * string.
     */
    private String getTime(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateAsString = "";
        try {
            Date d = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            calendar.setTimeZone(TimeZone.getDefault());
            dateAsString = UserInterface.convertToHumanReadable(calendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return dateAsString;
    }

    @Override
    public int getItemCount() {
        // Counts whatever list is currently held, including one swapped in by addAllItems.
        return wifiLists.size();
    }
}
