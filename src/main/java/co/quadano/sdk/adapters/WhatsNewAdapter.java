/*
 * Lists what's-new entries in a RecyclerView, one whats_new_row per WhatsNewEvent, showing title,
 * subtitle, formatted date and version, plus a dot for entries not yet viewed. A row tap passes
 * its position and event to the WhatsNewOnViewListener, and setEventDatas swaps in an updated
 * event at that position and rebinds just that row.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.WhatsNewEvent;
import co.quadano.sdk.utils.UserInterface;
import co.quadano.sdk.utils.WhatsNewOnViewListener;

import java.util.ArrayList;

public class WhatsNewAdapter  extends RecyclerView.Adapter<WhatsNewAdapter.WhatsNewViewHolder> {

    Context context;
    ArrayList<WhatsNewEvent> eventDatas = new ArrayList<>();
    WhatsNewOnViewListener whatsNewOnViewListener;

    public WhatsNewAdapter(Context context, ArrayList<WhatsNewEvent> eventDatas, WhatsNewOnViewListener whatsNewOnViewListener) {
        this.context = context;
        // Stores the caller's list itself rather than a copy, so outside changes to it are seen
        // here, but the adapter is not notified of them.
        this.eventDatas = eventDatas;
        this.whatsNewOnViewListener = whatsNewOnViewListener;
    }

    @NonNull
    @Override
    public WhatsNewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.whats_new_row, parent, false);
        return new WhatsNewViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull WhatsNewViewHolder holder, int position) {
        try {

            WhatsNewEvent eventData = eventDatas.get(position);

            holder.title.setText(eventData.getTitle());
            holder.subTitle.setText(eventData.getSubTitle());
            holder.date.setText(UserInterface.parseDateWithYear(eventData.getUpdatedDate()));
            holder.iv_version.setText(eventData.getVersion());
            // The dot is hidden first because holders are recycled; it reappears only when viewed
            // is explicitly false, so a null viewed flag counts as viewed.
            holder.iv_circle.setVisibility(View.GONE);

            if (eventData.getViewed() != null && !eventData.getViewed()){
                holder.iv_circle.setVisibility(View.VISIBLE);
            }

            // Captures the position and event of this bind for the listener.
            holder.itemView.setOnClickListener(view -> {
                whatsNewOnViewListener.onClickToViewDiscription(position, eventData);
            });



        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The position must already exist in the list, since set replaces an element and never inserts
     * one.
     */
    public void setEventDatas(int position, WhatsNewEvent whatsNewEvent){
        eventDatas.set(position, whatsNewEvent);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return eventDatas.size();
    }

    public class WhatsNewViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView subTitle;
        TextView date;
        TextView iv_version;
        ImageView iv_circle;

        public WhatsNewViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_circle = (ImageView)itemView.findViewById(R.id.iv_circle);
            title = (TextView) itemView.findViewById(R.id.iv_title);
            subTitle = (TextView) itemView.findViewById(R.id.iv_sub_title);
            date = (TextView) itemView.findViewById(R.id.iv_date);
            iv_version = (TextView) itemView.findViewById(R.id.iv_version);
        }
    }
}
