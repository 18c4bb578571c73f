/*
 * Lists the per-hotspot entries of one session receipt, reusing the hotspot row layout to show
 * SSID, data used, a credits label and connection time. The first entry of the backing list is not
 * shown: binding reads position + 1, and the count is one less than the list size. The credits
 * label depends only on the entry's own usage type and credit total, not on any subscription flag.
 * addAllItems replaces the list and redraws all rows.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.HotspotHistoryData;
import co.quadano.sdk.utils.UserInterface;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SessionReceiptAdapter extends RecyclerView.Adapter<SessionReceiptAdapter.MyViewHolder> {

    private ArrayList<HotspotHistoryData> wifiLists;
    /**
     * Keeps at most two decimals and drops trailing zeros in the size text.
     */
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


    public SessionReceiptAdapter(ArrayList<HotspotHistoryData> wifiLists, Context context) {
        this.wifiLists = wifiLists;
        this.context = context;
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
            // Converts the byte total to MB, and anything over 1000 MB switches to GB. For
            // example, 3,221,225,472 bytes is 3072 MB and shows "3 GB".
            double totalMbsUsed = (updates.getTotalDataConsumed() / (1024.0 * 1024.0));
            String consumed = "";
            if (totalMbsUsed > 1000) {
                consumed = decimalFormat.format(totalMbsUsed / 1024.0) + " GB";
            } else {
                consumed = decimalFormat.format(totalMbsUsed) + " MB";
            }
            holder.hotspot_data.setText(consumed);
            try {
                // Zero credits reads "Free Credits" for usage type 1 or 4 and "--" for any other
                // type, so 0 credits at type 4 shows "Free Credits" while 0 credits at type 2
                // shows "--". A non-zero amount is passed through UserInterface.round with 2 and
                // suffixed with " Credits".
                if ((updates.getUsageType() == 4 ||
                        updates.getUsageType() == 1) && updates.getTotalCreditsUsed() == 0) {
                    holder.credits.setText("Free Credits");
                } else if (updates.getTotalCreditsUsed() == 0) {
                    holder.credits.setText("--");
                } else {
                    holder.credits.setText(UserInterface.round(updates.getTotalCreditsUsed(), 2) + " Credits");
                }
            } catch (Exception e) {
                // A failure in the credits logic is only printed, so the duration line below is
                // still set.
                e.printStackTrace();
            }
            holder.details.setText("Connected for " + updates.getTotalUpdateSessionDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The list must hold at least one entry. For 3 entries this returns 2, which covers list
        // indexes 1 and 2.
        return wifiLists.size() - 1;
    }
}
