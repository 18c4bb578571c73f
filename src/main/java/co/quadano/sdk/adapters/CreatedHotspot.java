/*
 * Shows the user's created hotspots as a RecyclerView list. Each row carries the SSID, an age
 * label, an address or personal-hotspot state, and a verification or credits line, and flagged or
 * focused rows are restyled. Row taps, delete taps and user flips of the personal-hotspot switch
 * go to the three listeners passed in the constructor. The list reference is held directly and
 * mutated by the add and remove helpers, each of which triggers a full rebind. A static touch flag
 * separates real switch taps from check changes made while binding.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.HotspotDataDetails;
import co.quadano.sdk.utils.HotspotEnableClickListener;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.utils.WifiDetailsListener;
import co.quadano.sdk.utils.deleteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CreatedHotspot extends RecyclerView.Adapter<CreatedHotspot.MyViewHolder> {

    /**
     * Static, so one flag is shared by every instance of this adapter and every row; it is set by
     * a touch on any switch and cleared by the next check change that sees it.
     */
    static Boolean isTouched = false;
    Context context;
    private ArrayList<HotspotDataDetails> wifiLists;
    deleteListener deleteListener;
    HotspotEnableClickListener hotspotEnableClickListener;
    WifiDetailsListener wifiDetailsListener;
    /**
     * Index of the row drawn with the focus background; -1 matches no adapter position, so
     * initially no row is focused.
     */
    int focussingPos = -1;

    public CreatedHotspot(ArrayList<HotspotDataDetails> wifiLists,
                          Context context,
                          deleteListener deleteListener,
                          WifiDetailsListener wifiDetailsListener,
                          HotspotEnableClickListener hotspotEnableClickListener) {

        this.wifiLists = wifiLists;
        this.context = context;
        this.deleteListener = deleteListener;
        this.wifiDetailsListener = wifiDetailsListener;
        this.hotspotEnableClickListener = hotspotEnableClickListener;

    }

    /**
     * Only one row can be focused at a time; passing -1 or any index outside the list clears the
     * highlight on the next full rebind.
     */
    public void focus(int position) {
        this.focussingPos = position;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, verified, address, created_date, unable_connect;
        private ImageView iv_delete;
        private LinearLayout list_row_lay;
        private View iv_line;
        private SwitchCompat iv_switch;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            verified = (TextView) view.findViewById(R.id.verified);
            created_date = (TextView) view.findViewById(R.id.created_date);
            address = (TextView) view.findViewById(R.id.address);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            list_row_lay = (LinearLayout) view.findViewById(R.id.list_row_lay);
            unable_connect = (TextView) view.findViewById(R.id.unable_connect);
            iv_line = view.findViewById(R.id.iv_line);
            iv_switch = (SwitchCompat) view.findViewById(R.id.iv_switch);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.created_hotspot_row, parent, false);
        return new MyViewHolder(itemView);
    }


    /**
     * Replaces the held reference rather than copying, so later addOneItems and RemoveOneItems
     * calls modify the caller's list.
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
     * Removes by index through ArrayList.remove(int), which throws IndexOutOfBoundsException for a
     * position outside 0..size-1.
     */
    public void RemoveOneItems(int pos) {
        this.wifiLists.remove(pos);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.name.setText(wifiLists.get(position).getSSID() + "");

        if(wifiLists.get(position).getCreated_at()!=null) {
            holder.created_date.setVisibility(View.VISIBLE);
            String inviteRewardType = "Created ";
            // Label rule: a hotspot with credits above 0 and creator verification reads "Last
            // connected …", and any other hotspot with a timestamp reads "Created …", followed by
            // getTime's text and " ago".
            if(wifiLists.get(position).getTotalCreditsUsage()>0 && wifiLists.get(position).getIsCreatorVerify())
                inviteRewardType = "Last connected ";
            holder.created_date.setText(inviteRewardType+getTime(wifiLists.get(position).getCreated_at()) + " ago");
        } else {
            holder.created_date.setVisibility(View.GONE);
        }

        // Personal hotspots show the switch and a fixed enabled or disabled string in a dedicated
        // colour instead of a street address.
        if(wifiLists.get(position).getPersonalHotSpot()){
            holder.iv_switch.setVisibility(View.VISIBLE);
            holder.address.setTextColor(context.getResources().getColor(R.color.personal_hotspot_enable));
            if(wifiLists.get(position).getPersonalHotSpotEnabled()){
                holder.iv_switch.setChecked(true);
                holder.address.setText(context.getResources().getString(R.string.personal_hotspot_checked));
            } else {
                holder.iv_switch.setChecked(false);
                holder.address.setText(context.getResources().getString(R.string.personal_hotspot_unchecked));
            }

        } else {
            holder.address.setTextColor(context.getResources().getColor(R.color.usage_title));
            holder.iv_switch.setVisibility(View.GONE);
            // Cleared first because holders are recycled, so a row with no location or no details
            // would otherwise keep the previous row's address.
            holder.address.setText("");
            if(wifiLists.get(position).getLocation()!=null){
                if(wifiLists.get(position).getLocation().getDetails()!=null) {
                    holder.address.setText("" + wifiLists.get(position).getLocation().getDetails().getAddress());
                }
            }
        }
        // Defaults are restored on every bind, because the branches below only hide views or
        // change the background, and a recycled holder would keep a flagged row's styling.
        holder.unable_connect.setVisibility(View.GONE);
        holder.iv_line.setVisibility(View.VISIBLE);
        holder.verified.setVisibility(View.VISIBLE);
        holder.list_row_lay.setBackgroundColor(context.getResources().getColor(R.color.white));

        // Flag thresholds differ: a personal hotspot is marked "unable to connect" from 1 flag,
        // and any other hotspot from 2. A non-personal hotspot with 1 flag falls through to the
        // verification branches.
        if(wifiLists.get(position).getFlagedCounts()>=1 && wifiLists.get(position).getPersonalHotSpot()){
            holder.list_row_lay.setBackgroundColor(context.getResources().getColor(R.color.unable_conncet_bg));
            holder.unable_connect.setVisibility(View.VISIBLE);
            holder.iv_line.setVisibility(View.GONE);
            holder.created_date.setVisibility(View.GONE);
            holder.verified.setVisibility(View.GONE);

        } else if (wifiLists.get(position).getFlagedCounts()>=2) {
            holder.list_row_lay.setBackgroundColor(context.getResources().getColor(R.color.unable_conncet_bg));
            holder.unable_connect.setVisibility(View.VISIBLE);
            holder.iv_line.setVisibility(View.GONE);
            holder.created_date.setVisibility(View.GONE);
            holder.verified.setVisibility(View.GONE);
        } else if (wifiLists.get(position).isVerified()) {
            // Credits are rounded to 2 decimals by UserInterface.round, then formatted by
            // roundWithComma; this branch and the next produce identical text.
            holder.verified.setText("- " + UserInterface.roundWithComma(UserInterface.round(wifiLists.get(position).getTotalCreditsUsage(), 2)) +" Credits Earned");
            holder.verified.setTextColor(context.getResources().getColor(R.color.hotspot_msg_text_bg));
        } else if (wifiLists.get(position).getIsCreatorVerify()) {
            holder.verified.setText("- " + UserInterface.roundWithComma(UserInterface.round(wifiLists.get(position).getTotalCreditsUsage(), 2)) +" Credits Earned");
            holder.verified.setTextColor(context.getResources().getColor(R.color.hotspot_msg_text_bg));
        } else {
            holder.verified.setText("Unverified");
            holder.verified.setTextColor(context.getResources().getColor(R.color.cal_red));
        }

        // Applied after the flag styling, so the focus colour overrides both the white and the
        // unable-to-connect background for this row.
        if(position == focussingPos){
            holder.list_row_lay.setBackgroundColor(context.getResources().getColor(R.color.focus_bg));
            holder.iv_line.setVisibility(View.GONE);
        }

        // Listeners are re-attached on every bind and look up the item by the position given to
        // this bind call.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteListener.deleteWifi(wifiLists.get(position));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiDetailsListener.wifiDeails(wifiLists.get(position));
            }
        });

        // Marks the next check change as user-initiated rather than from setChecked during binding
        holder.iv_switch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isTouched = true;
                // Returning false leaves the touch unconsumed, so the switch still handles it and
                // toggles normally.
                return false;
            }
        });

        holder.iv_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only reports when the flag was set by a real touch, and clears it at once.
                // setChecked during a later rebind, while this listener is still attached, then
                // does not call hotspotDeails.
                if (isTouched) {
                    isTouched = false;
                    hotspotEnableClickListener.hotspotDeails(wifiLists.get(position));
                }
            }
        });

    }

    /**
     * Parses a UTC timestamp such as 2020-01-02T03:04:05.678Z and hands its epoch milliseconds to
     * UserInterface.convertToHumanReadable. Any exception is printed and an empty string returned.
     */
    private String getTime(String date) {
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
        // Reads the current list, which reflects any replacement made by addAllItems.
        return wifiLists.size();
    }
}
