/*
 * Shows a paged session history as one flat list that mixes date headers and session rows. Each
 * HistoryListItems entry reports its own view type, 1 for a header and 0 for a session. That type
 * decides both the layout that is inflated and the class the entry is cast to when bound, so a
 * header entry must be a HistoryHeaderDate and a session entry a HistoryResponse. Session rows
 * show data used, connected time, and a network label, icon and price derived from the session's
 * per-hotspot updates. Tapping a session row passes it to the SessionReceiptListener, and addItems
 * appends each new page to the end.
 */
package co.quadano.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.HistoryHeaderDate;
import co.quadano.sdk.pojo.HistoryResponse;
import co.quadano.sdk.pojo.HotspotHistoryData;
import co.quadano.sdk.utils.HistoryListItems;
import co.quadano.sdk.utils.SessionReceiptListener;
import co.quadano.sdk.utils.UserInterface;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SessionHistoryPaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty and only grows: addItems appends, and nothing here removes or replaces entries.
     */
    private ArrayList<HistoryListItems> mDataset = new ArrayList<>();
    private final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private final FragmentActivity activity;
    private SessionReceiptListener sessionReceiptListener;

    public SessionHistoryPaginationAdapter(FragmentActivity activity, SessionReceiptListener sessionReceiptListener) {
        this.activity = activity;
        this.sessionReceiptListener = sessionReceiptListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // 1 = date header, 0 = session item
        switch (viewType) {
            case 1: {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_header, viewGroup,
                        false);
                viewHolder = new VHHeader(v);
                break;
            }
            case 0:
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.history_item_row, viewGroup, false);
                viewHolder = new VHItem(v);
                break;
            default:
                // Any view type other than 0 or 1 from getItemType stops inflation with this
                // exception.
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the entry, so headers and sessions can be interleaved in any order.
        // RecyclerView passes this value to onCreateViewHolder, and onBindViewHolder reads it back
        // from the holder.
        return mDataset.get(position).getItemType();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 int position) {
        switch (viewHolder.getItemViewType()) {
            case 1:
                HistoryHeaderDate historyHeaderDate = (HistoryHeaderDate) mDataset.get(position);
                VHHeader vhHeader = (VHHeader) viewHolder;
                vhHeader.tvHeaderName.setText(historyHeaderDate.getName());
                // The header at position 0 sits flush at the top, and every later header gets 15
                // pixels of top padding to separate it from the rows above. Both branches are set
                // because holders are reused at other positions.
                if(position == 0){
                    vhHeader.header_lay.setPadding(0,0,0,0);
                }else{
                    vhHeader.header_lay.setPadding(0,15,0,0);
                }

                break;
            case 0:
                HistoryResponse historyResponse = (HistoryResponse) mDataset.get(position);
                VHItem vhItem = (VHItem) viewHolder;
                // Uses the same size rule as the per-hotspot rows. For example, 1,572,864,000
                // bytes is 1500 MB, which is over 1000, so it shows 1500 / 1024 as "1.46 GB".
                double totalMbsPurchased = (historyResponse.getTotalDataConsumed() / (1024.0 * 1024.0));
                String consumed = "";
                if (totalMbsPurchased > 1000) {
                    consumed = decimalFormat.format(totalMbsPurchased / 1024.0) + " GB";
                } else {
                    consumed = decimalFormat.format(totalMbsPurchased) + " MB";
                }
                vhItem.mbsPurchased.setText(consumed);
                vhItem.time.setText(historyResponse.getTimeConsumedFormatted());
                setNetworkDetails(vhItem, historyResponse);
                // Entries flagged by getFirstPos show no divider and all others show one. Both
                // states are set because views are recycled.
                if(historyResponse.getFirstPos()){
                    vhItem.iv_divider.setVisibility(View.GONE);
                }else{
                    vhItem.iv_divider.setVisibility(View.VISIBLE);
                }
                // The listener receives the same HistoryResponse object that was bound, captured
                // at bind time.
                viewHolder.itemView.setOnClickListener(view -> {
                    sessionReceiptListener.onLoadReceipt(historyResponse);
                });
                break;
        }
    }
    /**
     * Classifies a session by scanning its per-hotspot updates, then sets the row's network name,
     * icon and price from the result.
     */
    private void setNetworkDetails(VHItem vhItem, HistoryResponse historyItem){

        try {
            Boolean isPremiumAvailableOnUser = false;
            Boolean isInFlightAvailableOnUser = false;
            Boolean isMelreRenAvailableOnUser = false;
            // Index 0 of the updates is skipped, as in the receipt rows, so a session needs at
            // least two updates to be classified. With one update or none it falls through to "VPN
            // only".
            if(historyItem.getHotSpotBasedUpdates().size() > 1){
                for(int i = 1; i < historyItem.getHotSpotBasedUpdates().size(); i++) {
                    HotspotHistoryData hotspotData = historyItem.getHotSpotBasedUpdates().get(i);
                    // In-flight wins outright and ends the scan. Otherwise, premium takes priority
                    // over Melreren when the session has both, because the branches below are
                    // checked in that order.
                    if(hotspotData.getInFlight()){
                        isInFlightAvailableOnUser = true;
                        break;
                    }else if (hotspotData.getUsageType() == 0) {
                        isPremiumAvailableOnUser = true;
                    } else if(hotspotData.getUsageType() == 2) {
                        isMelreRenAvailableOnUser = true;
                    }
                }
            }
            // For example, updates [x, premium, in-flight] end as in-flight. Updates [x, Melreren,
            // premium] end as premium, because both flags are set and premium is tested first.
            if (isInFlightAvailableOnUser) {
                vhItem.network_name.setText("Inflight network");
                vhItem.network_icon.setImageDrawable(activity.getDrawable(R.drawable.ic_inflight_svg));
                vhItem.price.setText("" + UserInterface.round(historyItem.getTotalCreditsUsed(), 2));
            }else if (isPremiumAvailableOnUser) {
                vhItem.network_name.setText("Premium network");
                vhItem.network_icon.setImageDrawable(activity.getDrawable(R.drawable.ic_premium_svg));
                vhItem.price.setText("" + UserInterface.round(historyItem.getTotalCreditsUsed(), 2));
            } else if (isMelreRenAvailableOnUser) {
                vhItem.network_name.setText("Melreren network");
                vhItem.network_icon.setImageDrawable(activity.getDrawable(R.drawable.ic_melreren_svg));
                vhItem.price.setText("" + UserInterface.round(historyItem.getTotalCreditsUsed(), 2));
            } else {
                // Sessions with no in-flight, premium or Melreren update show an empty price,
                // while the three branches above show the session's total credits.
                vhItem.network_name.setText("VPN only");
                vhItem.network_icon.setImageDrawable(activity.getDrawable(R.drawable.ic_vpn_only_svg));
                vhItem.price.setText("");
            }
        } catch (Exception e) {
            // Any failure, such as a null update list, is only printed. Any fields not yet set
            // keep the values from this holder's previous binding.
            e.printStackTrace();
        }
    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Appends a page rather than replacing the list, then redraws all rows. Passing the same page
     * twice shows it twice.
     */
    public void addItems(ArrayList<HistoryListItems> videoItems) {
        mDataset.addAll(videoItems);
        notifyDataSetChanged();
    }



    // Holds a single TextView
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public ViewHolder(TextView v) {
            super(v);
            mTextView = v;
        }
    }

    /**
     * Holder for date header rows; header_lay is the container whose top padding changes with
     * position.
     */
    class VHHeader extends RecyclerView.ViewHolder {
        TextView tvHeaderName;
        LinearLayout header_lay;

        public VHHeader(View view) {
            super(view);
            tvHeaderName = view.findViewById(R.id.iv_header);
            header_lay = view.findViewById(R.id.header_lay);
        }
    }

    /**
     * Holder for session rows; every view is looked up once, when the holder is created.
     */
    class VHItem extends RecyclerView.ViewHolder {
        private final TextView mbsPurchased;
        private final TextView price, time, network_name;
        private final ImageView network_icon;
        private final View iv_divider;

        public VHItem(View view) {
            super(view);
            mbsPurchased = view.findViewById(R.id.textview_mbs_purchased);
            price = view.findViewById(R.id.textView_price);
            time = view.findViewById(R.id.textview_time_connected);
            network_name = view.findViewById(R.id.network_name);
            network_icon = view.findViewById(R.id.network_icon);
            iv_divider = view.findViewById(R.id.iv_divider);
        }
    }
}
