/*
 * Lists in-range WifiObj hotspots, showing name, usage-type icon, rating, rater count, distance
 * and how long ago the last connection was. Only one row at a time, the one at clickPos, shows its
 * get_direction button, and that button passes the hotspot to
 * HotspotDirectionListener.directionIpass. A tap on a row moves clickPos there and rebinds both
 * the old and new rows. The adapter uses lastClickPos to remember which row showed the button.
 * refresh and addAllItems rebind everything, and refresh may also reset the selection.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.utils.HotspotDirectionListener;
import co.quadano.sdk.utils.UserInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RangeHotspotAdapter extends RecyclerView.Adapter<RangeHotspotAdapter.MyViewHolder> {
    private ArrayList<WifiObj> withInRangeHotspot;
    /**
     * Holds the last value passed to refresh.
     */
    boolean isExpand = false;
    /**
     * The position whose row shows the direction button. It starts at 0, so the first row is
     * selected before any tap.
     */
    int clickPos =0;
    HotspotDirectionListener  iPassConnectListener;

    /**
     * The position most recently bound as selected, which is -1 until such a row has been bound. A
     * tap rebinds this row so it hides its button.
     */
    int lastClickPos = -1;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private LinearLayout speed_lay;
        private TextView download_speed;
        private TextView upload_speed;
        private TextView last_connect;
        private LinearLayout ratting_lay;
        private RatingBar wifi_ratting;
        private TextView wifi_ratting_value;
        private TextView no_of_user_rated;
        private TextView wifi_mils;
        public LinearLayout get_direction;
        private LinearLayout list_row_lay;
        private ImageView iv_usage_type;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            speed_lay = view.findViewById(R.id.speed_lay);
            download_speed = view.findViewById(R.id.download_speed);
            upload_speed = view.findViewById(R.id.upload_speed);
            get_direction = view.findViewById(R.id.get_direction);
            list_row_lay = view.findViewById(R.id.list_row_lay);
            ratting_lay = view.findViewById(R.id.ratting_lay);
            wifi_ratting = view.findViewById(R.id.wifi_ratting);
            wifi_ratting_value = view.findViewById(R.id.wifi_ratting_value);
            no_of_user_rated = view.findViewById(R.id.no_of_user_rated);
            last_connect = view.findViewById(R.id.last_connect);
            wifi_mils = view.findViewById(R.id.wifi_mils);
            iv_usage_type = view.findViewById(R.id.iv_usage_type);


        }
    }

    public RangeHotspotAdapter(ArrayList<WifiObj> wifiObjs, Context context, HotspotDirectionListener  iPassConnectListener) {
        this.withInRangeHotspot = wifiObjs;
        this.context = context;
        this.iPassConnectListener = iPassConnectListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hotspot_range_row, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Swaps in the new list reference without resetting clickPos, then rebinds all rows.
     */
    public void addAllItems(ArrayList<WifiObj> withInRangeHotspot){
        this.withInRangeHotspot = withInRangeHotspot;
        notifyDataSetChanged();
    }
    /**
     * Passing false resets the selection to row 0, and passing true keeps it, unless the list has
     * exactly one item. For example, with five items and clickPos 3, refresh(true) keeps row 3
     * selected while refresh(false) moves it to 0.
     */
    public void refresh(boolean isExpand){
        if(!isExpand)
        clickPos=0;
        if(withInRangeHotspot.size() == 1)
            clickPos =0;

         this.isExpand = isExpand;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.name.setText(withInRangeHotspot.get(position).getSSID());

        // lastClickPos is recorded when the selected row binds, so the next tap knows which row to
        // rebind and hide.
        if(clickPos == position){
            lastClickPos = position;
            holder.get_direction.setVisibility(View.VISIBLE);
        }else {
            holder.get_direction.setVisibility(View.GONE);
        }
        try {
            holder.iv_usage_type.setVisibility(View.VISIBLE);
            // Usage types 0, 1 and 2 each map to their own drawable. Any other value, or any
            // exception while loading one, hides the icon.
            if(withInRangeHotspot.get(position).getUsageType() == 0)
                holder.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_premium_type));
            else if(withInRangeHotspot.get(position).getUsageType() == 1)
                holder.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_free_type));
            else if(withInRangeHotspot.get(position).getUsageType() == 2)
                holder.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_melreren_type));
            else
                holder.iv_usage_type.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
            holder.iv_usage_type.setVisibility(View.GONE);
        }
        holder.ratting_lay.setVisibility(View.VISIBLE);
        // The rating is a nullable object. When it is present, the stars and the text both use its
        // value, the text being its string form. When it is null, both show zero.
        if(withInRangeHotspot.get(position).getRating() != null) {
            holder.wifi_ratting.setRating(withInRangeHotspot.get(position).getRating());
            holder.wifi_ratting_value.setText(withInRangeHotspot.get(position).getRating() + "");
        }else {
            holder.wifi_ratting.setRating(0);
            holder.wifi_ratting_value.setText("0");
        }
        if(withInRangeHotspot.get(position).getLatestConnect() != null){
            holder.last_connect.setVisibility(View.VISIBLE);
            // getTime formats the stored timestamp, and the result is wrapped as " - <relative
            // time> ago". The label is hidden when the hotspot has no last-connect value.
            holder.last_connect.setText(" - " + getTime(withInRangeHotspot.get(position).getLatestConnect()) + " ago");
        }else {
            holder.last_connect.setVisibility(View.GONE);
        }
        holder.no_of_user_rated.setText("("+withInRangeHotspot.get(position).getNoOfUsersRated()+")");
        holder.wifi_mils.setText(withInRangeHotspot.get(position).getInMiles());

        // A new listener is attached on each bind and captures this bind's position, so rebinding
        // after a list change also refreshes which hotspot it reports.
        holder.get_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iPassConnectListener.directionIpass(withInRangeHotspot.get(position));
            }
        });

        holder.list_row_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // clickPos is updated before either notify call. For example, with row 0 selected
                // and a tap on row 2, rebinding row 0 no longer matches and hides its button.
                // Rebinding row 2 then shows its button and sets lastClickPos to 2.
                clickPos = position;
                notifyItemChanged(lastClickPos);
                notifyItemChanged(clickPos);

            }
        });

    }

    /**
     * Parses an ISO-8601 UTC timestamp with milliseconds and a literal 'Z', then passes its epoch
     * milliseconds to UserInterface.convertToHumanReadable. Any parse failure is printed and
     * returns an empty string. A new SimpleDateFormat is made on each call, so no formatter is
     * shared between calls.
     */
    private String getTime(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar;
        try {
            Date dt = simpleDateFormat.parse(date);
            calendar = Calendar.getInstance();
            calendar.setTime(dt);
            calendar.setTimeZone(TimeZone.getDefault());
            return UserInterface.convertToHumanReadable(calendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return withInRangeHotspot.size();
    }
}
