/*
 * Renders a settings list of mixed rows in a RecyclerView: section headers, plain tappable rows
 * and switch rows. getItemViewType maps each element's runtime class to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the element back to
 * that class, so an element's class must agree with its view type. Plain rows forward taps to the
 * item click listener with their position. Switch rows read their state from ShareGApplication and
 * send user changes either to the auto-connect settings or to the public-network listener. One
 * isTouched flag, shared by every switch row, tells user taps apart from setChecked calls made
 * during binding.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.ListItem;
import co.quadano.sdk.pojo.SettingsContentItem;
import co.quadano.sdk.pojo.SettingsHeader;
import co.quadano.sdk.pojo.SettingsSwitchItem;
import co.quadano.sdk.utils.AllowVPNConnectPublicListener;
import co.quadano.sdk.utils.RecylerOnItemClickListener;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; any value
     * other than 0 or 2 falls through to the plain row layout.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SWITCH_ITEM = 2;
    List<ListItem> list;
    Context context;
    /**
     * Set by any switch's touch listener and cleared by the next check-change handler that sees
     * it; one flag covers all switch rows in the adapter.
     */
    Boolean isTouched = false;
    /**
     * Receives the new state of every switch row that is not the auto-connect switch.
     */
    AllowVPNConnectPublicListener allowVPNConnectPublicListener;
    /**
     * Receives taps on plain content rows along with the adapter position they were bound at.
     */
    RecylerOnItemClickListener recylerOnItemClickListener;

    /**
     * The list is kept by reference, so later changes to it show only after the owner calls a
     * notify method.
     */
    public SettingsAdapter(List<ListItem> list, Context context, AllowVPNConnectPublicListener allowVPNConnectPublicListener, RecylerOnItemClickListener recylerOnItemClickListener) {
        this.context=context;
        this.list = list;
        this.allowVPNConnectPublicListener=allowVPNConnectPublicListener;
        this.recylerOnItemClickListener=recylerOnItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so a header element always gets VHHeader and a
        // switch element VHSwitchItem; everything else gets a plain row.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_row, parent, false);
            return new VHHeader(v);
        }else if (viewType==TYPE_SWITCH_ITEM){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_switch, parent, false);
            return new VHSwitchItem(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_row, parent, false);
        return new VHItem(v);
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The holder class decides the cast; an element whose class differs from the one that
        // produced the view type would throw ClassCastException here.
        if (holder instanceof VHHeader){
            final SettingsHeader currentItem = (SettingsHeader) list.get(position);
            VHHeader VHheader = (VHHeader) holder;
            VHheader.txtTitle.setText(currentItem.getHeader());

        }else if (holder instanceof VHItem) {
            final SettingsContentItem currentItem = (SettingsContentItem) list.get(position);
            VHItem VHitem = (VHItem) holder;

            VHitem.txtName.setText(currentItem.getName());
            // Only the row at adapter position 1 gets the tab_select color and every other plain
            // row gets buy_credits_msg, so inserting a row before it moves the highlight.
            if (position==1)
                VHitem.txtName.setTextColor(context.getResources().getColor(R.color.tab_select));
            else
                VHitem.txtName.setTextColor(context.getResources().getColor(R.color.buy_credits_msg));

            // The lambda captures the position passed to this bind, so the listener reports that
            // index until the holder is bound again.
            VHitem.itemView.setOnClickListener(v -> recylerOnItemClickListener.onItemClicked(v,position));
        }else if (holder instanceof VHSwitchItem){
            final SettingsSwitchItem currentItem = (SettingsSwitchItem) list.get(position);
            VHSwitchItem VHSwitchItem = (VHSwitchItem) holder;

            VHSwitchItem.txtName.setText(currentItem.getName());

            // The auto-connect switch mirrors the connection manager's current setting; any other
            // switch mirrors the stored VPN-on-public-network flag.
            if (currentItem.getAutoConnectSwitch()){
                if (ShareGApplication.getSmcConnMgr().isAutoConnectEnabled()){
                    VHSwitchItem.iv_switch.setChecked(true);
                }else {
                    VHSwitchItem.iv_switch.setChecked(false);
                }
            }else {
                VHSwitchItem.iv_switch.setChecked(ShareGApplication.getIsVpnPublicNetwork());
            }

            // Only react to check changes that come from the user touching the switch
            VHSwitchItem.iv_switch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the switch still handle the touch and toggle, which
                    // then fires onCheckedChanged with the flag already set.
                    isTouched = true;
                    return false;
                }
            });
            VHSwitchItem.iv_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked calls made while binding leave isTouched false and are ignored; a
                    // touch-driven change clears the flag first and then applies the new state
                    // once.
                    if (isTouched){
                        isTouched = false;
                        if (currentItem.getAutoConnectSwitch()){
                            // The auto-connect choice is saved as the string "true" or "false"
                            // before the connection manager is told to turn it on or off.
                            ShareGApplication.setIPassAutoConnect(""+isChecked);
                            ShareGApplication.getSmcConnMgr().enableAutoConnect(isChecked);
                        }else {
                            // Other switch rows hand the new state to the listener rather than
                            // saving it here.
                            allowVPNConnectPublicListener.onCheckedSwitch(isChecked);
                        }
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Classes are checked in the order header, switch, then anything else as a plain row,
        // which onBindViewHolder casts to SettingsContentItem.
        if (list.get(position) instanceof SettingsHeader)
            return TYPE_HEADER;
        else if (list.get(position) instanceof SettingsSwitchItem)
            return TYPE_SWITCH_ITEM;
        else
            return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Holder for plain content rows; tv_title is the only view it binds.
     */
    class VHItem extends RecyclerView.ViewHolder {
        TextView txtName;

        public VHItem(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
    class VHHeader extends RecyclerView.ViewHolder {
        TextView txtTitle;
        public VHHeader(@NonNull View itemView) {
            super(itemView);
            txtTitle=(TextView)itemView.findViewById(R.id.txtHeader);
        }
    }
    /**
     * Uses the same tv_title id as the plain row and adds the iv_switch toggle.
     */
    class VHSwitchItem extends RecyclerView.ViewHolder {
        TextView txtName;
        SwitchCompat iv_switch;

        public VHSwitchItem(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.tv_title);
            iv_switch = (SwitchCompat) itemView.findViewById(R.id.iv_switch);
        }
    }

}
