/*
 * Lists per-hotspot usage rows for one session: each row shows a hotspot's SSID, its data use in
 * MB or GB, a credits label and how long it was connected. The first entry of the backing list is
 * never shown, so binding reads position + 1 and the item count is one less than the list size.
 * The credits label depends on app-wide subscription flags read from ShareGApplication, together
 * with each entry's usage type and in-flight flag. addAllItems swaps in a new list and redraws
 * every row.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.HotspotHistoryData;
import co.quadano.sdk.utils.UserInterface;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RattingHotspotAdapter extends RecyclerView.Adapter<RattingHotspotAdapter.MyViewHolder> {

    /**
     * Replaced wholesale by addAllItems. It must hold at least one entry, because index 0 is
     * skipped and getItemCount subtracts one.
     */
    private ArrayList<HotspotHistoryData> wifiLists;
    private final DecimalFormat decimalFormat;
    Context context;
    String selectedSSID;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView hotspot_data;
        private TextView hotspot_name;
        private TextView details;
        private TextView credits;

        public MyViewHolder(View view) {
            super(view);
            hotspot_name = view.findViewById(R.id.hotspot_name);
            details = view.findViewById(R.id.details);
            hotspot_data = view.findViewById(R.id.hotspot_data);
            credits = view.findViewById(R.id.credits);
        }
    }


    public RattingHotspotAdapter(ArrayList<HotspotHistoryData> wifiLists, Context context) {
        this.wifiLists = wifiLists;
        this.context = context;
        // Keeps at most two decimals and drops trailing zeros, so 2.0 prints as "2" and 0.456
        // prints as "0.46".
        decimalFormat = new DecimalFormat("#.##");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ratting_hotspot_row, parent, false);
        return new MyViewHolder(itemView);
    }

    public void addAllItems(ArrayList<HotspotHistoryData> videoItems, String selectedSSID) {
        wifiLists = videoItems;
        this.selectedSSID = selectedSSID;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // The first entry of the list is skipped
            HotspotHistoryData updates = wifiLists.get(position + 1);
            holder.hotspot_name.setText(updates.getHotspotSSID());
            // Bytes become MB by dividing by 1024 squared. For example, 2,147,483,648 bytes is
            // 2048 MB, which passes the 1000 check and prints as "2 GB", while 524,288 bytes
            // prints as "0.5 MB". From 1000 to 1024 MB the label is a GB figure below one: 1010 MB
            // shows "0.99 GB".
            double totalMbsUsed =  (updates.getTotalDataConsumed() / (1024.0 * 1024.0));
            String consumed = "";
            if (totalMbsUsed > 1000) {
                consumed = decimalFormat.format(totalMbsUsed / 1024.0) + " GB";
            } else {
                consumed = decimalFormat.format(totalMbsUsed) + " MB";
            }
            holder.hotspot_data.setText(consumed);
            try {
                boolean isPremiumSubscription = ShareGApplication.getIsPremiumSubscriptionUser();
                // The branches are tried in order and the first match wins, so a premium user with
                // a usage-type-0 entry gets "N/A" even when that entry is also in-flight. The
                // entry's rounded credits appear only when no subscription rule matches.
                if (isPremiumSubscription && updates.getUsageType() == 0) {
                    holder.credits.setText("N/A");
                } else if (ShareGApplication.getIsMelreRenSubscriptionUser() && updates.getUsageType() == 2) {
                    holder.credits.setText("N/A");
                } else if (ShareGApplication.getIsFreeSubscriptionUser() &&
                        (updates.getUsageType() == 1 || updates.getUsageType() == 4)) {
                    holder.credits.setText("FREE");
                } else if (ShareGApplication.getIsInFlightSubscriptionUser() && updates.getInFlight()) {
                    holder.credits.setText("N/A");
                } else {
                    holder.credits.setText(UserInterface.round(updates.getTotalCreditsUsed(), 2) + " Credits");
                }
            } catch (Exception e) {
                // A failure in the credits logic is only printed, so the duration line below is
                // still set for the row.
                e.printStackTrace();
            }
            holder.details.setText("Connected for " + updates.getTotalUpdateSessionDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // One less than the list size because binding reads position + 1. A list of 4 entries
        // shows rows for indexes 1 to 3.
        return wifiLists.size() - 1;
    }
}
