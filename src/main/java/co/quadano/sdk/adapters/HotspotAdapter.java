/*
 * Backs a RecyclerView of nearby hotspots with three kinds of row: connectable rows, one header
 * row, and out-of-range rows. addAllItems rebuilds the shared list in that order, using a null
 * entry as the header marker and tagging each item with the view-type constant it should render
 * as. getItemViewType reads that tag back, and onCreateViewHolder and onBindViewHolder inflate and
 * fill the matching holder. A single selected position, clickPos, decides which row shows its
 * action area; row taps move it and redraw the old and new rows. Connect and direction taps go to
 * the two listeners given at construction.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.utils.HotspotDirectionListener;
import co.quadano.sdk.utils.IPassConnectListener;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.vpn.HomeVpn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HotspotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int CONNECT = 1;
    private static final int NON_CONNECT = 2;
    /**
     * Backing list, held by reference, so addAllItems changes the caller's list as well. A null
     * entry marks the header row; every other entry carries the type tag set in addAllItems.
     */
    private ArrayList<WifiObj> horizontalIPassList;
    Context context;
    IPassConnectListener iPassConnectListener;
    HotspotDirectionListener hotspotDirectionListener;
    boolean isExpand = false;
    /**
     * Position whose action area (connect button or directions link) is shown. Starting at 0 opens
     * the first row on first bind, and refresh(false) returns the selection to 0.
     */
    int clickPos = 0;
    /**
     * Count of out-of-range items from the last addAllItems call, used only for the header text;
     * it does not include the header or the connectable rows.
     */
    int totalNonconnect = 0;
    /**
     * Position last bound while selected, so that a tap can redraw the previously open row and
     * collapse it. It is -1 until some row has been bound as selected.
     */
    int lastClickPos = -1;

    /**
     * Keeps the list, context and listeners by reference; the context supplies the strings,
     * colours and drawables used while binding.
     */
    public HotspotAdapter(ArrayList<WifiObj> horizontalIPassList, Context context, IPassConnectListener iPassConnectListener, HotspotDirectionListener hotspotDirectionListener) {
        this.horizontalIPassList = horizontalIPassList;
        this.context = context;
        this.iPassConnectListener = iPassConnectListener;
        this.hotspotDirectionListener = hotspotDirectionListener;
    }

    /**
     * Inflates one of three layouts by view type; each holder's constructor looks up view ids that
     * its layout has to contain, or binding later fails inside its catch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type is to identify where to render the item in the UI
        switch (viewType) {
            case HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_hotspot_header, parent, false);
                return new HeaderViewHolder(headerView);
            case CONNECT:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hotspot_row, parent, false);
                return new ConnectableViewHolder(view);
            case NON_CONNECT:
                View view_release = LayoutInflater.from(parent.getContext()).inflate(R.layout.hotspot_range_row, parent, false);
                return new NonConnectableViewHolder(view_release);

            // Only reached for a view type other than the three constants; addAllItems tags every
            // item with CONNECT or NON_CONNECT, and null entries map to HEADER.
            default:
                return new ConnectableViewHolder(null);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become HEADER, otherwise the item's own tag decides, so the tag values have
        // to stay equal to CONNECT and NON_CONNECT for the right layout to be chosen.
        return horizontalIPassList.get(position) == null ? HEADER : horizontalIPassList.get(position).getIsConnectable();
    }

    /**
     * Holds the views of an in-range row: name, speed and rating details, signal icon, usage-type
     * badge, and the connect and retry controls that onBindViewHolder shows or hides per row.
     */
    public class ConnectableViewHolder extends RecyclerView.ViewHolder {

        private TextView name, get_connected_text, usage_limit, retry_text, unable_connect, download_speed, upload_speed, wifi_ratting_value, feed_back, noOfTimeUsing, last_connect, no_of_user_rated, no_today_connected;
        private LinearLayout get_connected, list_row_lay, speed_lay, ratting_lay, get_connected_lay, premium_lay;
        private RatingBar wifi_ratting;
        private ImageView signal_level, iv_usage_type;

        public ConnectableViewHolder(View view) {

            super(view);
            name = view.findViewById(R.id.name);
            speed_lay = view.findViewById(R.id.speed_lay);
            get_connected_text = view.findViewById(R.id.get_connected_text);
            usage_limit = view.findViewById(R.id.usage_limit);
            retry_text = view.findViewById(R.id.retry_text);
            unable_connect = view.findViewById(R.id.unable_connect);
            download_speed = view.findViewById(R.id.download_speed);
            upload_speed = view.findViewById(R.id.upload_speed);
            get_connected = view.findViewById(R.id.get_connected);
            list_row_lay = view.findViewById(R.id.list_row_lay);
            premium_lay = view.findViewById(R.id.premium_lay);
            ratting_lay = view.findViewById(R.id.ratting_lay);
            wifi_ratting = view.findViewById(R.id.wifi_ratting);
            wifi_ratting_value = view.findViewById(R.id.wifi_ratting_value);
            no_of_user_rated = view.findViewById(R.id.no_of_user_rated);
            last_connect = view.findViewById(R.id.last_connect);
            // The usage_type view is stored under noOfTimeUsing.
            noOfTimeUsing = view.findViewById(R.id.usage_type);
            feed_back = view.findViewById(R.id.feed_back);
            signal_level = view.findViewById(R.id.signal_level);
            no_today_connected = view.findViewById(R.id.no_today_connected);
            get_connected_lay = view.findViewById(R.id.get_connected_lay);
            iv_usage_type = view.findViewById(R.id.iv_usage_type);
        }
    }

    /**
     * Holds the views of an out-of-range row; get_direction is its action area, shown only on the
     * selected row.
     */
    public class NonConnectableViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        private TextView wifi_mils, download_speed, upload_speed, wifi_ratting_value, no_of_user_rated, last_connect;
        public LinearLayout get_direction;
        private LinearLayout speed_lay, list_row_lay, ratting_lay;
        private ImageView iv_usage_type;
        private RatingBar wifi_ratting;

        public NonConnectableViewHolder(View view) {

            super(view);
            name = view.findViewById(R.id.name);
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

    /**
     * Rebuilds the list in place. For example, 3 connectable and 2 out-of-range items give
     * positions 0-2 as CONNECT, 3 as the null header and 4-5 as NON_CONNECT, 6 rows in all. No
     * change notification is sent here, so callers need to follow this with refresh or another
     * notify before the RecyclerView shows the new rows.
     */
    public void addAllItems(ArrayList<WifiObj> iPassListconectables, ArrayList<WifiObj> iPassListnonconectables) {
        horizontalIPassList.clear();
        totalNonconnect = iPassListnonconectables.size();

        for (WifiObj wifiObj : iPassListconectables) {
            // The tag is overwritten on the item object itself, so an item passed in both lists
            // appears twice and both rows render as NON_CONNECT.
            wifiObj.setIsConnectable(CONNECT);
            horizontalIPassList.add(wifiObj);
        }
        // The header is added only when both groups are non-empty; with no connectable items the
        // out-of-range rows start at position 0 with no header, even though totalNonconnect is
        // still set.
        if (horizontalIPassList.size() > 0 && totalNonconnect > 0)
            horizontalIPassList.add(null);


        for (WifiObj wifiObj : iPassListnonconectables) {
            wifiObj.setIsConnectable(NON_CONNECT);
            horizontalIPassList.add(wifiObj);
        }
    }

    /**
     * Stores the flag and rebinds every row. Passing false moves the selection back to the first
     * row, and a one-row list is reset to 0 either way, so its only row is the selected one.
     */
    public void refresh(boolean isexpand) {
        if (!isexpand) {
            clickPos = 0;
        }

        if (horizontalIPassList.size() == 1) {
            clickPos = 0;
        }
        isExpand = isexpand;
        notifyDataSetChanged();
    }

    /**
     * Fills a holder according to its view type. Each case returns after a successful bind; if a
     * case throws, its catch prints the trace and control falls into the next case, whose cast
     * fails and is caught in turn until default returns. Click listeners capture the bind-time
     * position, so they act on whatever item holds that position when tapped.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {
            case HEADER:
                try {
                    HeaderViewHolder holderHeader = (HeaderViewHolder) holder;
                    // Exactly one gives the singular text; otherwise, for example, 4 gives "4
                    // Other Nearby Hotspots".
                    if (totalNonconnect == 1) {
                        holderHeader.headerName.setText("1 Other Nearby Hotspot");
                    } else {
                        holderHeader.headerName.setText(totalNonconnect + " Other Nearby Hotspots");
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            case CONNECT:
                try {
                    ConnectableViewHolder holder_connect = (ConnectableViewHolder) holder;
                    holder_connect.name.setText(horizontalIPassList.get(position).getSSID());

                    // Only the selected row shows the connect area, and binding it records its
                    // position so the next tap can redraw it; a flagged row hides the area again
                    // further down.
                    if (clickPos == position) {
                        lastClickPos = position;
                        holder_connect.get_connected_lay.setVisibility(View.VISIBLE);
                    } else {
                        holder_connect.get_connected_lay.setVisibility(View.GONE);
                    }

                    // With credits the button offers to connect. With none it asks for credits,
                    // unless the user's subscription covers this hotspot's kind, checked in order:
                    // inflight item, usage type 0 with premium, 2 with MelreRen, 1 with free. Any
                    // usage_limit visibility set here is overwritten by the check made once the
                    // price text is chosen.
                    if (ShareGApplication.getAvailableCredits() > 0) {
                        holder_connect.get_connected_text.setText(context.getResources().getString(R.string.get_connected));
                        holder_connect.usage_limit.setVisibility(View.VISIBLE);
                        holder_connect.get_connected.setBackground(context.getResources().getDrawable(R.drawable.hotspot_connection_selecter));
                    } else {
                        holder_connect.usage_limit.setVisibility(View.GONE);
                        holder_connect.get_connected_text.setText(context.getResources().getString(R.string.add_credits));
                        holder_connect.get_connected.setBackground(context.getResources().getDrawable(R.drawable.add_credits_bg));

                        if (ShareGApplication.getIsInFlightSubscriptionUser() && horizontalIPassList.get(position).getInflight()) {
                            holder_connect.get_connected_text.setText(context.getResources().getString(R.string.get_connected));
                            holder_connect.get_connected.setBackground(context.getResources().getDrawable(R.drawable.hotspot_connection_selecter));
                            holder_connect.usage_limit.setVisibility(View.VISIBLE);
                        } else if (ShareGApplication.getIsPremiumSubscriptionUser() && (horizontalIPassList.get(position).getUsageType() == 0)) {
                            holder_connect.get_connected_text.setText(context.getResources().getString(R.string.get_connected));
                            holder_connect.get_connected.setBackground(context.getResources().getDrawable(R.drawable.hotspot_connection_selecter));
                            holder_connect.usage_limit.setVisibility(View.VISIBLE);
                        } else if (ShareGApplication.getIsMelreRenSubscriptionUser() && (horizontalIPassList.get(position).getUsageType() == 2)) {
                            holder_connect.get_connected_text.setText(context.getResources().getString(R.string.get_connected));
                            holder_connect.get_connected.setBackground(context.getResources().getDrawable(R.drawable.hotspot_connection_selecter));
                            holder_connect.usage_limit.setVisibility(View.VISIBLE);
                        } else if (ShareGApplication.getIsFreeSubscriptionUser() && (horizontalIPassList.get(position).getUsageType() == 1)) {
                            holder_connect.get_connected_text.setText(context.getResources().getString(R.string.get_connected));
                            holder_connect.get_connected.setBackground(context.getResources().getDrawable(R.drawable.hotspot_connection_selecter));
                            holder_connect.usage_limit.setVisibility(View.VISIBLE);
                        }
                    }

                    // The background and error texts are reset before the flagged check, because a
                    // recycled holder may still show a previous row's flagged state.
                    holder_connect.list_row_lay.setBackgroundColor(context.getResources().getColor(R.color.white));

                    holder_connect.unable_connect.setVisibility(View.GONE);
                    holder_connect.retry_text.setVisibility(View.GONE);

                    if (horizontalIPassList.get(position) != null) {
                        // A flagged hotspot shows the failure message and retry link on a tinted
                        // background instead of the connect area and signal icon; personal
                        // hotspots get their own message resource.
                        if (horizontalIPassList.get(position).getFlagged()) {
                            holder_connect.get_connected_lay.setVisibility(View.GONE);
                            holder_connect.signal_level.setVisibility(View.GONE);

                            holder_connect.unable_connect.setVisibility(View.VISIBLE);
                            holder_connect.retry_text.setVisibility(View.VISIBLE);
                            holder_connect.list_row_lay.setBackgroundColor(context.getResources().getColor(R.color.unable_conncet_bg));
                            if (horizontalIPassList.get(position).getPersonalHotSpot()) {
                                holder_connect.unable_connect.setText(context.getResources().getString(R.string.unable_connect_one_min));
                            } else {
                                holder_connect.unable_connect.setText(context.getResources().getString(R.string.unable_connect));
                            }
                        } else {
                            holder_connect.signal_level.setVisibility(View.VISIBLE);
                            holder_connect.unable_connect.setVisibility(View.GONE);
                            holder_connect.retry_text.setVisibility(View.GONE);
                        }
                    } else {
                        holder_connect.signal_level.setVisibility(View.VISIBLE);
                        holder_connect.unable_connect.setVisibility(View.GONE);
                        holder_connect.retry_text.setVisibility(View.GONE);
                    }

                    // Chooses the price text and usage-type badge. Inflight takes precedence over
                    // usage type. In each branch a matching subscription shows "FREE", otherwise
                    // that kind's app-wide credit value is formatted by
                    // UserInterface.networkCredits. Any other usage type hides the badge and
                    // formats the hotspot's own credit value.
                    try {
                        holder_connect.iv_usage_type.setVisibility(View.VISIBLE);
                        if (horizontalIPassList.get(position).getInflight()) {
                            if (ShareGApplication.getIsInFlightSubscriptionUser()) {
                                holder_connect.usage_limit.setText("FREE");
                            } else {
                                holder_connect.usage_limit.setText(UserInterface.networkCredits(ShareGApplication.getInFlightDataCredit()));
                            }
                            holder_connect.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_premium_type));
                        } else if (horizontalIPassList.get(position).getUsageType() == 0) {
                            if (ShareGApplication.getIsPremiumSubscriptionUser()) {
                                holder_connect.usage_limit.setText("FREE");
                            } else {
                                holder_connect.usage_limit.setText(UserInterface.networkCredits(ShareGApplication.getPremiumDataCredit()));
                            }
                            holder_connect.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_premium_type));
                        } else if (horizontalIPassList.get(position).getUsageType() == 1) {
                            if (ShareGApplication.getIsFreeSubscriptionUser()) {
                                holder_connect.usage_limit.setText("FREE");
                            } else {
                                holder_connect.usage_limit.setText(UserInterface.networkCredits(ShareGApplication.getPremiumFreeDataCredit()));
                            }
                            holder_connect.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_free_type));
                        } else if (horizontalIPassList.get(position).getUsageType() == 2) {
                            if (ShareGApplication.getIsMelreRenSubscriptionUser()) {
                                holder_connect.usage_limit.setText("FREE");
                            } else {
                                holder_connect.usage_limit.setText(UserInterface.networkCredits(ShareGApplication.getMelrerenDataCredit()));
                            }
                            holder_connect.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_melreren_type));
                        } else {
                            holder_connect.iv_usage_type.setVisibility(View.GONE);
                            holder_connect.usage_limit.setText(UserInterface.networkCredits(horizontalIPassList.get(position).getHotspotCredits().doubleValue()));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        holder_connect.iv_usage_type.setVisibility(View.GONE);
                        holder_connect.usage_limit.setText("1 MB = 1 CREDIT");
                    }

                    // Visibility is decided from the displayed text: the price is hidden when it
                    // reads "FREE" or when the button asks for credits, and shown otherwise.
                    // Changing the "FREE" literal or the add_credits string changes this outcome.
                    if (holder_connect.usage_limit.getText().toString().equals("FREE") || holder_connect.get_connected_text.getText().toString().equals(context.getResources().getString(R.string.add_credits))) {
                        holder_connect.usage_limit.setVisibility(View.GONE);

                    } else {
                        holder_connect.usage_limit.setVisibility(View.VISIBLE);
                    }


                    if (horizontalIPassList.get(position) != null) {
                        holder_connect.ratting_lay.setVisibility(View.VISIBLE);
                        // A missing rating shows as 0 on the bar and as "0"; a present one is set
                        // on the bar and shown as text through string concatenation.
                        if (horizontalIPassList.get(position).getRating() != null) {
                            holder_connect.wifi_ratting.setRating(horizontalIPassList.get(position).getRating());
                            holder_connect.wifi_ratting_value.setText(horizontalIPassList.get(position).getRating() + "");
                        } else {
                            holder_connect.wifi_ratting.setRating(0);
                            holder_connect.wifi_ratting_value.setText("0");
                        }

                        holder_connect.last_connect.setVisibility(View.VISIBLE);
                        // Rendered as " - <elapsed> ago"; if getTime cannot parse the value it
                        // returns an empty string and the row reads " -  ago".
                        if (horizontalIPassList.get(position).getLatestConnect() != null) {
                            holder_connect.last_connect.setText(" - " + getTime(horizontalIPassList.get(position).getLatestConnect()) + " ago");
                        } else {
                            holder_connect.last_connect.setVisibility(View.GONE);
                        }


                        holder_connect.no_of_user_rated.setText("(" + horizontalIPassList.get(position).getNoOfUsersRated() + ")");

                        // Clears any grey tint left on a recycled icon before the branches below
                        // decide whether to apply it again.
                        holder_connect.signal_level.setColorFilter(null);
                        // Writes 0.0 back into the item, so a missing level is treated like an
                        // explicit zero, the grey ic_wifi icon, in this and every later bind.
                        if (horizontalIPassList.get(position).getSignalLevel() == null) {
                            horizontalIPassList.get(position).setSignalLevel(0.0);
                        }

                        if (horizontalIPassList.get(position).getPersonalHotSpot()) {
                            holder_connect.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.mobile_hotspot));
                        } else {
                            // Non-negative and negative levels use different scales. From 0 up:
                            // exactly 0 is grey ic_wifi, below 30 ic_wifi_1, below 70 ic_wifi_2,
                            // 70 or more ic_wifi; e.g. 45 shows ic_wifi_2. Below 0: down to -50
                            // ic_wifi, down to -70 ic_wifi_2, down to -80 ic_wifi_1, lower grey
                            // ic_wifi; e.g. -65 shows ic_wifi_2 and -85 the grey icon.
                            Double signal = horizontalIPassList.get(position).getSignalLevel();
                            if (signal >= 0) {
                                if (signal == 0) {
                                    holder_connect.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi));
                                    holder_connect.signal_level.setColorFilter(ContextCompat.getColor(context, R.color.light_grey), android.graphics.PorterDuff.Mode.MULTIPLY);
                                } else if (signal < 30) {
                                    holder_connect.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi_1));
                                } else if (signal < 70) {
                                    holder_connect.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi_2));
                                } else {
                                    holder_connect.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi));
                                }
                            } else {
                                if (signal <= 0 && signal >= -50) {
                                    holder_connect.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi));
                                } else if (signal < -50 && signal >= -70) {
                                    holder_connect.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi_2));
                                } else if (signal < -70 && signal >= -80) {
                                    holder_connect.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi_1));
                                } else {
                                    holder_connect.signal_level.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wifi));
                                    holder_connect.signal_level.setColorFilter(ContextCompat.getColor(context, R.color.light_grey), android.graphics.PorterDuff.Mode.MULTIPLY);
                                }
                            }
                        }
                    } else {
                        holder_connect.ratting_lay.setVisibility(View.GONE);
                    }


                    // Connect and retry both hand this row's item to the connect listener, and
                    // only when HomeVpn's current session id equals "0"; otherwise the tap does
                    // nothing.
                    holder_connect.get_connected.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (HomeVpn.thisSession.getSessionId().equals("0")) {
                                iPassConnectListener.connetedIpass(horizontalIPassList.get(position));
                            }
                        }
                    });

                    holder_connect.retry_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (HomeVpn.thisSession.getSessionId().equals("0")) {
                                iPassConnectListener.connetedIpass(horizontalIPassList.get(position));
                            }
                        }
                    });

                    // Selecting a row sets clickPos to it and redraws the previously selected row,
                    // which collapses, and this one, which expands; flagged rows ignore the tap
                    // and so cannot become selected.
                    holder_connect.list_row_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (horizontalIPassList.get(position) != null) {
                                if (!horizontalIPassList.get(position).getFlagged()) {
                                    clickPos = position;
                                    notifyItemChanged(lastClickPos);
                                    notifyItemChanged(clickPos);
                                }
                            } else {
                                clickPos = position;
                                notifyItemChanged(lastClickPos);
                                notifyItemChanged(clickPos);
                            }
                        }
                    });
                    // Returning here keeps a successful bind from falling into the NON_CONNECT
                    // case.
                    return;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            case NON_CONNECT:
                try {
                    NonConnectableViewHolder non_holder_connect = (NonConnectableViewHolder) holder;
                    non_holder_connect.name.setText(horizontalIPassList.get(position).getSSID());

                    // Same single-selection rule as connectable rows, but the action area is the
                    // directions link and there is no flagged check.
                    if (clickPos == position) {
                        lastClickPos = position;
                        non_holder_connect.get_direction.setVisibility(View.VISIBLE);
                    } else {
                        non_holder_connect.get_direction.setVisibility(View.GONE);
                    }

                    // Badge only, with no price: usage types 0, 1 and 2 map to the premium, free
                    // and MelreRen icons, and any other value hides the badge.
                    try {
                        non_holder_connect.iv_usage_type.setVisibility(View.VISIBLE);
                        if (horizontalIPassList.get(position).getUsageType() == 0) {
                            non_holder_connect.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_premium_type));
                        } else if (horizontalIPassList.get(position).getUsageType() == 1) {
                            non_holder_connect.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_free_type));
                        } else if (horizontalIPassList.get(position).getUsageType() == 2) {
                            non_holder_connect.iv_usage_type.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_melreren_type));
                        } else {
                            non_holder_connect.iv_usage_type.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        non_holder_connect.iv_usage_type.setVisibility(View.GONE);
                    }
                    non_holder_connect.ratting_lay.setVisibility(View.VISIBLE);
                    if (horizontalIPassList.get(position).getRating() != null) {
                        non_holder_connect.wifi_ratting.setRating(horizontalIPassList.get(position).getRating());
                        non_holder_connect.wifi_ratting_value.setText(horizontalIPassList.get(position).getRating() + "");
                    } else {
                        non_holder_connect.wifi_ratting.setRating(0);
                        non_holder_connect.wifi_ratting_value.setText("0");
                    }

                    // Unlike the connectable row, visibility is set in both branches here, so a
                    // recycled holder never keeps a stale elapsed-time text.
                    if (horizontalIPassList.get(position).getLatestConnect() != null) {
                        non_holder_connect.last_connect.setVisibility(View.VISIBLE);
                        non_holder_connect.last_connect.setText(" - " + getTime(horizontalIPassList.get(position).getLatestConnect()) + " ago");
                    } else {
                        non_holder_connect.last_connect.setVisibility(View.GONE);
                    }

                    non_holder_connect.no_of_user_rated.setText("(" + horizontalIPassList.get(position).getNoOfUsersRated() + ")");

                    // The distance text is shown exactly as the item supplies it.
                    non_holder_connect.wifi_mils.setText(horizontalIPassList.get(position).getInMiles());

                    // Hands this row's item to the direction listener; the link can only be tapped
                    // while the row is selected, because get_direction is hidden otherwise.
                    non_holder_connect.get_direction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hotspotDirectionListener.directionIpass(horizontalIPassList.get(position));
                        }
                    });

                    // Any out-of-range row can be selected; the old and new positions are redrawn
                    // so only one directions link stays visible.
                    non_holder_connect.list_row_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickPos = position;
                            notifyItemChanged(lastClickPos);
                            notifyItemChanged(clickPos);
                        }
                    });

                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            // Reached for unknown view types and after a caught exception in the NON_CONNECT case.
            default:
                return;
        }

    }

    /**
     * Holds the single header row; its text comes from totalNonconnect.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView headerName;

        public HeaderViewHolder(View view) {

            super(view);
            headerName = view.findViewById(R.id.within_range_header_text);
        }
    }

    /**
     * Counts every entry, including the null header marker.
     */
    @Override
    public int getItemCount() {
        return horizontalIPassList.size();
    }

    /**
     * Parses a timestamp in the form yyyy-MM-ddTHH:mm:ss.SSSZ, read as UTC, and returns
     * UserInterface.convertToHumanReadable of its epoch milliseconds. A value missing the
     * milliseconds or the trailing Z fails to parse, as does null, and the method then returns an
     * empty string.
     */
    private String getTime(String date) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // binds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date past = simpleDateFormat.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(past);
            // Changing the calendar's zone leaves its instant unchanged, so the milliseconds
            // passed on do not depend on the device zone.
            calendar.setTimeZone(TimeZone.getDefault());
            String timeAgo = UserInterface.convertToHumanReadable(calendar.getTimeInMillis());
            return timeAgo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
