/*
 * Shows numbered setup steps for joining an in-flight network. Each step's title and text have
 * placeholders filled with the chosen network name, the platform name and the signed-in user name.
 * addAllItems supplies the steps together with that network name. Steps that need a picture load a
 * JPEG saved in the app's files directory under the step id, and the image view is hidden when the
 * file is absent.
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
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.InFlightInstructionDetails;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class InFlightInstructionDetailsAdapter extends RecyclerView.Adapter<InFlightInstructionDetailsAdapter.MyViewHolder> {
    private ArrayList<InFlightInstructionDetails> wifiLists;
    Context context;
    /**
     * Set only by addAllItems and null before then; String.replace throws on a null replacement,
     * and the catch in onBindViewHolder would then leave the row unfilled.
     */
    String selectedSSID;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title, description;
        private ImageView iv_image;


        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            iv_image = view.findViewById(R.id.iv_img);
            description = (TextView) view.findViewById(R.id.description);
        }
    }

    public InFlightInstructionDetailsAdapter(ArrayList<InFlightInstructionDetails> wifiLists, Context context) {
        this.wifiLists = wifiLists;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflight_instruction_custom_row, parent, false);
        return new MyViewHolder(itemView);
    }

    public void addAllItems(ArrayList<InFlightInstructionDetails> items, String ssid) {
        wifiLists = items;
        selectedSSID = ssid;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        try {
            // The network name goes in for "<SSID>" and "Android" for "$device$": with ssid
            // "CabinNet", "Join <SSID>" becomes "Join CabinNet", and order 2 then shows as "2.
            // Join CabinNet".
            String description = wifiLists.get(position).getInstructions().replace("<SSID>", selectedSSID).replace("$device$", "Android");
            String title = wifiLists.get(position).getTitle().replace("<SSID>", selectedSSID).replace("$device$", "Android");
            String userName = ShareGApplication.getUserName();
            description = description.replace("$username$", userName);
            title = title.replace("$username$", userName);
            holder.title.setText(wifiLists.get(position).getOrder() + ". " + title);
            holder.description.setText(description);
            // The image is hidden first because holders are recycled, and only a step that needs
            // an image whose file exists shows it again.
            holder.iv_image.setVisibility(View.GONE);
            if (wifiLists.get(position).getImageRequired()) {
                if(loadImageFile(context, wifiLists.get(position).getId(), holder.iv_image))
                    holder.iv_image.setVisibility(View.VISIBLE);
                else
                    holder.iv_image.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the path as the files directory plus "/" plus the id plus ".jpg", so id "7" maps to
     * ".../files/7.jpg"; it gives false when that file is missing, and Picasso loads into the view
     * in the background.
     */
    public Boolean loadImageFile(Context context, String id, ImageView view) {
        Boolean image_available = true;
        try {
            String path = context.getFilesDir().toString() + "/" + id + ".jpg";
            File imgFile = new File(path);
            if (imgFile.exists())
                Picasso.with(context).load(imgFile).into(view);
            else
                image_available = false;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return image_available;
    }

    @Override
    public int getItemCount() {
        return wifiLists.size();
    }

}
