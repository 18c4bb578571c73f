/*
 * Lists nearby Wi-Fi networks in a RecyclerView, one row per SMCWiFiNetwork showing its SSID, a
 * signal icon, a usage-type icon and a credit label. onBindViewHolder picks the signal icon from
 * dBm bands. It builds the credit text from the network's usage type and from balances read from
 * ShareGApplication. Each row's connect area passes its network to the listener, and addAllItems
 * replaces the backing list and redraws everything.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.utils.NoLteNearByIpassListener;
import co.quadano.sdk.utils.UserInterface;

import com.fendatro.smartconnect.connection.SMCWiFiNetwork;

import java.util.ArrayList;

public class SplashNearByIpassHotspot extends RecyclerView.Adapter<SplashNearByIpassHotspot.MyViewHolder> {

    /**
     * Replaced as a whole by addAllItems; getItemCount and every bind read it, so it must not be
     * null.
     */
    private ArrayList<SMCWiFiNetwork> wifiLists;
    /**
     * Receives the network of the row whose connect area was tapped.
     */
    NoLteNearByIpassListener inFlightListener;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name,usage_limit;
        private ImageView iv_usage_type,signal_level;
        private LinearLayout connectLay;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            usage_limit = (TextView) view.findViewById(R.id.usage_limit);
            connectLay=(LinearLayout)view.findViewById(R.id.get_connected_lay);
            iv_usage_type=(ImageView)view.findViewById(R.id.iv_usage_type);
            signal_level=(ImageView) view.findViewById(R.id.signal_level);

        }
    }

    public SplashNearByIpassHotspot(ArrayList<SMCWiFiNetwork> wifiLists,NoLteNearByIpassListener inFlightListener, Context context) {
        this.wifiLists = wifiLists;
        this.context=context;
        this.inFlightListener = inFlightListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.in_flight_connect_row, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Swaps in the new list reference and calls notifyDataSetChanged so every row rebinds; nothing
     * is merged or diffed.
     */
    public void addAllItems(ArrayList<SMCWiFiNetwork> items) {
        this.wifiLists = items;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.name.setText(wifiLists.get(position).getSsid());

        try {
            // Signal bands in dBm: 0 to -50 gives the full icon, below -50 to -70 gives ic_wifi_2,
            // below -70 to -80 gives ic_wifi_1. For example -65 gives ic_wifi_2, while -85 or any
            // positive value falls to the greyed full icon.
            int signalLevel=wifiLists.get(position).getSignalLevel();
            holder.signal_level.clearColorFilter();
            if (signalLevel<=0&&signalLevel>=-50){
                holder.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi));
            }else if (signalLevel<-50&&signalLevel>=-70){
                holder.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi_2));
            }else if (signalLevel<-70&&signalLevel>=-80){
                holder.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi_1));
            }else {
                // The grey filter is set only here and is cleared before each bind.
                holder.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi));
                holder.signal_level.setColorFilter(ContextCompat.getColor(context,R.color.light_grey), PorterDuff.Mode.MULTIPLY);
            }
        }catch (Exception e){
            // An exception here leaves the signal icon as the layout or an earlier bind left it.
            e.printStackTrace();
        }

        try {
            // Visibility is reset to VISIBLE first because the fallback branches hide this icon,
            // and holders are recycled.
            holder.iv_usage_type.setVisibility(View.VISIBLE);
            // Usage type 1 shows the premium credit balance; 2 shows the free balance or "FREE"
            // for free subscribers. Other values show the fixed rate label with the type icon hidden.
            if (wifiLists.get(position).getUsageType()==1){
                holder.usage_limit.setText(UserInterface.networkCredits(ShareGApplication.getPremiumDataCredit()));
                holder.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_premium_type));
            }else if (wifiLists.get(position).getUsageType()==2){
                if (ShareGApplication.getIsFreeSubscriptionUser()){
                    holder.usage_limit.setText("FREE");
                }else {
                    holder.usage_limit.setText(UserInterface.networkCredits(ShareGApplication.getPremiumFreeDataCredit()));
                }

                holder.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_free_type));
            }else {
                holder.iv_usage_type.setVisibility(View.GONE);
                holder.usage_limit.setText("1 MB = 5 CREDIT");
            }
        }catch (Exception e){
            // On any error the row falls back to the same fixed-rate label as an unknown usage
            // type.
            e.printStackTrace();
            holder.iv_usage_type.setVisibility(View.GONE);
            holder.usage_limit.setText("1 MB = 5 CREDIT");
        }
        // The label is hidden only for free subscribers on usage type 2, detected by the text just
        // set; every other row shows it, which also undoes a hide left on a recycled holder.
        if (holder.usage_limit.getText().toString().equals("FREE"))
            holder.usage_limit.setVisibility(View.GONE);
        else
            holder.usage_limit.setVisibility(View.VISIBLE);
        holder.connectLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wifiLists is read at click time with the position captured at bind, so after
                // addAllItems the index refers to the current list.
                inFlightListener.onClickedIpass(wifiLists.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return wifiLists.size();
    }

}
