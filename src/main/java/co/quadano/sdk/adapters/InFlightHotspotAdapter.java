/*
 * Lists nearby in-flight networks with a signal icon and the user's remaining credit, and expands
 * a connect button under at most one row. clickPos marks the row whose connect layout is open. A
 * tap on a row moves clickPos and refreshes only the old and new rows, using lastClickPos, which
 * onBindViewHolder records when it draws the open row. A tap on the connect layout hands that
 * row's network to the listener, and addAllItems swaps the whole list.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.InFlightConnectedWifi;
import co.quadano.sdk.utils.InFlightNetworkConnectListener;
import co.quadano.sdk.utils.UserInterface;

import java.util.ArrayList;

public class InFlightHotspotAdapter extends RecyclerView.Adapter<InFlightHotspotAdapter.MyViewHolder> {
    private ArrayList<InFlightConnectedWifi> wifiLists;
    InFlightNetworkConnectListener inFlightListener;
    Context context;
    /**
     * Starts at 0, so the first row is open when the list first appears.
     */
    int clickPos = 0;
    /**
     * The last open row that was drawn, or -1 before any open row has been bound.
     */
    int lastClickPos = -1;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, usage_limit;
        private ImageView iv_usage_type, signal_level;
        private LinearLayout connectLay, list_row_lay;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            connectLay = (LinearLayout) view.findViewById(R.id.get_connected_lay);
            iv_usage_type = (ImageView) view.findViewById(R.id.iv_usage_type);
            signal_level = (ImageView) view.findViewById(R.id.signal_level);
            list_row_lay = (LinearLayout) view.findViewById(R.id.list_row_lay);
            usage_limit = (TextView) view.findViewById(R.id.usage_limit);
        }
    }

    public InFlightHotspotAdapter(ArrayList<InFlightConnectedWifi> wifiLists, InFlightNetworkConnectListener inFlightNetworkConnectListener, Context context) {
        this.wifiLists = wifiLists;
        this.context = context;
        this.inFlightListener = inFlightNetworkConnectListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.in_flight_connect_row, parent, false);
        return new MyViewHolder(itemView);
    }

    public void addAllItems(ArrayList<InFlightConnectedWifi> items) {
        wifiLists = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.name.setText(wifiLists.get(position).getSsid());
        // Recording the position here is what lets the row tap listener collapse the row that was
        // open before.
        if (clickPos == position) {
            lastClickPos = position;
            holder.connectLay.setVisibility(View.VISIBLE);
        } else {
            holder.connectLay.setVisibility(View.GONE);
        }
        try {
            // Pick the signal icon by RSSI (dBm); anything outside the known ranges is shown greyed out
            int level = wifiLists.get(position).getSignalStrength();
            holder.signal_level.clearColorFilter();
            // Worked cases: -40 dBm gives ic_wifi, -60 gives ic_wifi_2, -75 gives ic_wifi_1, and
            // -90 or any positive value falls to the greyed full icon.
            if (level <= 0 && level >= -50) {
                holder.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi));
            } else if (level < -50 && level >= -70) {
                holder.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi_2));
            } else if (level < -70 && level >= -80) {
                holder.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi_1));
            } else {
                holder.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi));
                // The grey filter is cleared at the start of each bind, so a recycled view drops it
                // when it is later bound to a stronger signal.
                holder.signal_level.setColorFilter(ContextCompat.getColor(context, R.color.light_grey), PorterDuff.Mode.MULTIPLY);
            }
            // The credit comes from app-wide state and is the same on every row; a failure here or
            // in the icon choice is only logged, and views not yet set keep what the recycled row
            // showed.
            holder.usage_limit.setText(UserInterface.networkCredits(ShareGApplication.getInFlightDataCredit()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener keeps the position from bind time; addAllItems rebinds every row, so
        // positions stay in line with the new list.
        holder.connectLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inFlightListener.onClickToConnect(wifiLists.get(position));
            }
        });
        holder.list_row_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wifiLists.get(position) != null) {
                    // The tapped row becomes the open one, then the previous and new rows are
                    // refreshed; a tap on the row already open refreshes it twice and leaves it
                    // open.
                    clickPos = position;
                    notifyItemChanged(lastClickPos);
                    notifyItemChanged(clickPos);
                } else {
                    clickPos = position;
                    notifyItemChanged(lastClickPos);
                    notifyItemChanged(clickPos);
                }
            }
        });
    }


    /**
     * Gives the first network's SSID as-is, or "" when the list is empty.
     */
    public String getFirstSSID() {
        if (wifiLists.size() > 0)
            return wifiLists.get(0).getSsid();
        else
            return "";
    }

    @Override
    public int getItemCount() {
        return wifiLists.size();
    }

}
