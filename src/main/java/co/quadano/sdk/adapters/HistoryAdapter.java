/*
 * Lists usage history records in a RecyclerView. Each row reads "<data> of data was consumed in
 * <time>", followed by the credits used. Session time and bytes consumed are scaled into hours or
 * minutes and GB or MB and formatted with up to two decimals. The array passed in is held directly
 * and read by position.
 */
package co.quadano.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.quadano.sdk.R;
import co.quadano.sdk.pojo.HistoryResponse;
import co.quadano.sdk.utils.UserInterface;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HistoryAdapter
        extends RecyclerView.Adapter<HistoryAdapter.SimpleViewHolder> {

    private final DecimalFormat decimalFormat;
    private final FragmentActivity activity;
    private HistoryResponse[] mDataset;

    public HistoryAdapter(final FragmentActivity activity, final HistoryResponse[] mDataset) {
        this.mDataset = mDataset;
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 2.0 prints as
        // "2" and 1.456 as "1.46".
        decimalFormat = new DecimalFormat("#.##");
        this.activity = activity;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item_row, parent, false);
        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // Stays 0 when the record has no session time, so such rows read "0 Mins".
        Double timeUsed = 0D;
        if (mDataset[position].getTotalSessionTime() != null) {

            if (mDataset[position].getTotalSessionTime() != null) {
                // Double.parseDouble throws NumberFormatException when the session time string is
                // not numeric.
                timeUsed = Double.parseDouble(mDataset[position].getTotalSessionTime());
            }
        }

        String ttime = "";
        String ddata = "";

        // Values above 60 are divided by 60 and labelled hours, so 90 shows "1.5 Hrs ". Exactly 60
        // stays "60 Mins".
        if (timeUsed > 60) {
            ttime = decimalFormat.format(timeUsed / 60) + " Hrs ";
        } else {
            ttime = decimalFormat.format(timeUsed) + " Mins";
        }

        // Bytes are divided by 1,048,576 to get megabytes; the double literal keeps the division
        // in floating point.
        Double dataInMegaByte = mDataset[position].getTotalDataConsumed() / (1024 * 1024.0);

        // For example, 1,610,612,736 bytes is 1536 MB, which is above 1000, so it prints as
        // 1536/1024 = "1.5 GB". Values up to 1000 MB stay in MB.
        if (dataInMegaByte > 1000) {// if greater than roughly 1 GB
            ddata = decimalFormat.format(dataInMegaByte / 1024) + " GB";
        } else {
            ddata = decimalFormat.format(dataInMegaByte) + " MB";
        }

        holder.mbsPurchased.setText(ddata + " of data was consumed in " + ttime);

        // Credits are rounded to 2 places by UserInterface.round and shown via plain string
        // concatenation, without comma grouping.
        holder.price.setText(""+UserInterface.round(mDataset[position].getTotalCreditsUsed(), 2));
    }

    @Override
    public int getItemCount() {
        return mDataset.length;
    }

    /**
     * Returns the raw record at index i; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public HistoryResponse getItem(final int i) {
        return mDataset[i];
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;

        public ViewHolder(final TextView v) {
            super(v);
            mTextView = v;
        }
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private final TextView mbsPurchased;
        private final TextView price;

        public SimpleViewHolder(final View view) {
            super(view);
            mbsPurchased = view.findViewById(R.id.textview_mbs_purchased);
            price = view.findViewById(R.id.textView_price);
        }
    }

    /**
     * Parses a UTC timestamp with milliseconds and a literal Z into display text via
     * UserInterface.convertToHumanReadable. Only ParseException is caught, in which case an empty
     * string is returned.
     */
    private String getTime(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateAsString = "";
        try {
            Date d = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            calendar.setTimeZone(TimeZone.getDefault());
            dateAsString = UserInterface.convertToHumanReadable(calendar.getTimeInMillis());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateAsString;
    }
}
