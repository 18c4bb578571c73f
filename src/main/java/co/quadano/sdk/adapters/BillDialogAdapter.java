/*
 * Fills a list of finished sessions, one row each, showing unit price, data used, service charge,
 * total, card, remaining credits, session time and a rating section. Each row builds its own view
 * and click handlers: the header toggles the bill details, and a positive rating reveals a submit
 * button. That button forwards the rating, comment and session id to the callback held by the
 * application object. Charge amounts are divided by 100 before display.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quadano.sdk.R;
import co.quadano.sdk.ShareGApplication;
import co.quadano.sdk.pojo.Charge;
import co.quadano.sdk.pojo.StopResponse;
import co.quadano.sdk.utils.UserInterface;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Adapter showing the bill and rating of each finished session.
 *
 */
public class BillDialogAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, which is used by reference for the count and the items.
     */
    ArrayList<StopResponse> preferenceList = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;
    Animation anim_2;
    /**
     * Formats with at most two decimals and no trailing zeros, e.g. 3.456 becomes "3.46" and 2.0
     * becomes "2".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Supplies the rating-submit callback, which is read at click time.
     */
    private final ShareGApplication shareGApplication;
    private final View container;

    public BillDialogAdapter(Context context, ArrayList<StopResponse> preferenceList, ShareGApplication shareGApplication, View container) {
        this.mContext = context;
        this.preferenceList = preferenceList;
        inflater = LayoutInflater.from(mContext);
        anim_2 = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_down);
        this.shareGApplication = shareGApplication;
        this.container = container;
    }

    @Override
    public int getCount() {
        return preferenceList.size();
    }

    @Override
    public StopResponse getItem(int position) {
        return preferenceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        viewHolder = new ViewHolder();
        // A fresh row is inflated on every call and convertView is ignored, so no state or
        // listener from a previous item carries over.
        convertView = inflater.inflate(R.layout.bill_row, parent, false);
        viewHolder.listItem = (RelativeLayout) convertView.findViewById(R.id.ll_total);
        viewHolder.listCarrier = (LinearLayout) convertView.findViewById(R.id.ll_bill_details);
        viewHolder.txtUnitPrice = (TextView) convertView.findViewById(R.id.txtBillUnitPrice);
        viewHolder.txtCosumed = (TextView) convertView.findViewById(R.id.txtBillConsumed);
        viewHolder.txtService = (TextView) convertView.findViewById(R.id.txtServiceCharge);
        viewHolder.txtSubtotal = (TextView) convertView.findViewById(R.id.txtTotal);
        viewHolder.txtCard = (TextView) convertView.findViewById(R.id.text_card);
        viewHolder.txtSessionTime = (TextView) convertView.findViewById(R.id.txtSessionTime);
        viewHolder.layoutCard = (LinearLayout) convertView.findViewById(R.id.layout_card);
        viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        viewHolder.rbSession = (RatingBar) convertView.findViewById(R.id.rb_feedback);
        viewHolder.etcomment = (EditText) convertView.findViewById(R.id.et_comment);
        viewHolder.txtRateLabel = (TextView) convertView.findViewById(R.id.txtRateLabel);
        viewHolder.txtCostPerLabel = (TextView) convertView.findViewById(R.id.txtCostPerLabel);
        viewHolder.submit = (Button) convertView.findViewById(R.id.but_submit);
        viewHolder.frill = (ImageView) convertView.findViewById(R.id.iv_frill);
        viewHolder.Seperator = convertView.findViewById(R.id.v_sep);
        viewHolder.billContainer = (LinearLayout) convertView.findViewById(R.id.ll_billcontainer);
        viewHolder.txtCreditRemaining = (TextView) convertView.findViewById(R.id.txt_credit_remaining);


        // With no session type the label keeps its layout text; "time" shows per-hour pricing and
        // any other value shows per-MB pricing.
        if (getItem(position).getSessionType() != null) {
            if (getItem(position).getSessionType().equals("time")) {
                viewHolder.txtCostPerLabel.setText("Unit price (Credit/Hour)");
            } else {
                viewHolder.txtCostPerLabel.setText("Unit price (Credit/MB)");
            }
        }

        // An existing rating locks the section: the bar becomes display-only, the prompt is hidden
        // and the comment box is disabled.
        if (getItem(position).getRating() != null) {
            viewHolder.txtRateLabel.setVisibility(View.GONE);
            viewHolder.rbSession.setIsIndicator(true);
            viewHolder.etcomment.setEnabled(false);
            // The stored rating is a string parsed as a float, e.g. "4" becomes 4.0.
            if (getItem(position).getRating().getRating() != null)
                viewHolder.rbSession.setRating(Float.parseFloat(getItem(position).getRating().getRating()));

            // An empty or missing comment hides both the comment box and its separator line.
            if (getItem(position).getRating().getComment() != null && !getItem(position).getRating().getComment().matches(""))
                viewHolder.etcomment.setText(getItem(position).getRating().getComment());
            else {
                viewHolder.etcomment.setVisibility(View.GONE);
                viewHolder.Seperator.setVisibility(View.GONE);
            }

        }

        // Only user changes affect the UI; an indicator bar set for a stored rating does not take
        // touch input, so this stays idle for rated sessions.
        viewHolder.rbSession.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (fromUser) {
                // Math.round on the float rating, so 0.4 hides the button while 0.5 rounds to 1
                // and shows it.
                if (Math.round(rating) > 0) {
                    viewHolder.submit.setVisibility(View.VISIBLE);
                    viewHolder.frill.setImageDrawable(mContext.getResources().getDrawable(R.drawable.frill_green));
                } else {
                    viewHolder.submit.setVisibility(View.GONE);
                    viewHolder.frill.setImageDrawable(mContext.getResources().getDrawable(R.drawable.frill));
                }

            }
        });
        // Repeats the positive-rating check and sends nothing when no callback is registered; the
        // comment is trimmed and paired with this row's session id.
        viewHolder.submit.setOnClickListener(view -> {
            if (Math.round(viewHolder.rbSession.getRating()) > 0) {
                if (shareGApplication.getOnSubmitRating() != null)
                    shareGApplication.getOnSubmitRating().onSubmit(viewHolder.rbSession.getRating(), viewHolder.etcomment.getText().toString().trim(), getItem(position).getId());
            }
        });

        // Shows only the last four card digits behind a mask, or hides the card row when no card
        // detail exists.
        if (getItem(position).getCardDetail() != null) {
            viewHolder.txtCard.setText("**** " + getItem(position).getCardDetail().getLast4());
            viewHolder.layoutCard.setVisibility(View.VISIBLE);
        } else
            viewHolder.layoutCard.setVisibility(View.GONE);


        // Both default to 0; isZero marks that no charge entry exists, which switches the total to
        // the session cost below.
        double serviceCharge = 0, subTotal = 0;
        boolean isZero = false;
        // Only the first charge is read; e.g. an amount of 250 with a service charge of 50 gives a
        // total of (250 + 50) / 100, shown as "3".
        if (getItem(position).getCharges() != null && !getItem(position).getCharges().isEmpty()) {
            serviceCharge = getItem(position).getCharges().get(0).getServiceCharge();
            subTotal = getItem(position).getCharges().get(0).getAmount();
        } else
            isZero = true;

        // Missing remaining credits show "0"; otherwise the value goes through the two-decimal
        // format.
        if (getItem(position).getRemainingCredits() != null) {
            viewHolder.txtCreditRemaining.setText("" + decimalFormat.format(getItem(position).getRemainingCredits()));
        } else {
            viewHolder.txtCreditRemaining.setText("0");
        }

        // A service charge on the session itself overrides the one taken from the first charge.
        if (getItem(position).getServiceCharge() != null)
            serviceCharge = getItem(position).getServiceCharge();

        viewHolder.txtUnitPrice.setText("" + decimalFormat.format(getItem(position).getUnitPrice()));

        // Divides the consumed total by 1024 × 1024, e.g. 1,572,864 gives 1.5 and displays "1.5
        // MB".
        Double TotalDataRaw = getItem(position).getTotalDataConsumed() / (1024.0 * 1024.0);

        String consumedData = "";

        // Above 1000 the value is shown in GB after another division by 1024, e.g. 2048 gives "2
        // GB" and 1010 gives "0.99 GB".
        if (TotalDataRaw > 1000)
            consumedData = decimalFormat.format(TotalDataRaw / 1024.0) + " GB";
        else
            consumedData = decimalFormat.format(TotalDataRaw) + " MB";

        viewHolder.txtCosumed.setText(consumedData);
        // Not passed through the formatter, so 50 shows as "0.5" and 0 shows as "0.0".
        viewHolder.txtService.setText("" + serviceCharge / 100);

        // Without charges the total uses the session's total cost plus any session service charge,
        // still divided by 100.
        if (!isZero)
            viewHolder.txtSubtotal.setText("" + decimalFormat.format((subTotal + serviceCharge) / 100));
        else
            viewHolder.txtSubtotal.setText("" + decimalFormat.format((getItem(position).getTotalSessionCost().doubleValue() + serviceCharge) / 100));

        try {
            // The pattern treats Z as a literal, so the time zone is set to UTC explicitly to read
            // the timestamps as UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateStarted = null, dateStopped;

            // A missing start leaves dateStarted null, so setTime below throws and the catch
            // leaves the session time text as the layout set it; a parse failure ends the same
            // way.
            if (getItem(position).getStartedAt() != null)
                dateStarted = dateFormat.parse(getItem(position).getStartedAt());

            if (getItem(position).getStoppedAt() != null) {
                dateStopped = dateFormat.parse(getItem(position).getStoppedAt());
            } else {
                // A session with no stop time is measured up to the current moment, which is
                // formatted and parsed back through the same UTC pattern.
                dateStopped = dateFormat.parse(dateFormat.format(new Date()));
            }

            Calendar calendarFromApi = Calendar.getInstance();
            calendarFromApi.setTime(dateStarted);
            Calendar calendarToday = Calendar.getInstance();
            calendarToday.setTime(dateStopped);

            // Passes the stop time first and the start time second.
            viewHolder.txtSessionTime.setText(UserInterface.convertToHumanReadable(calendarToday.getTimeInMillis(), calendarFromApi.getTimeInMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the header toggles the details panel and swaps the arrow between right and down.
        viewHolder.listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isShown also requires every ancestor to be visible, not just this panel.
                if (viewHolder.listCarrier.isShown()) {
                    viewHolder.listCarrier.setVisibility(View.GONE);
                    viewHolder.ivArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rightarrow_icon));
                } else {
                    viewHolder.listCarrier.setVisibility(View.VISIBLE);
                    viewHolder.ivArrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.down_arrow_icon));

                }
            }
        });

        // Tapping anywhere in the bill body dismisses the soft keyboard, e.g. after typing a
        // comment.
        viewHolder.billContainer.setOnClickListener(view -> {
            //Hide Keyboard
            UserInterface.hideKeyboard(mContext, view);
        });

        return convertView;
    }

    /**
     * Holds the looked-up views of one row; getView creates one per call and the listeners capture
     * it.
     */
    class ViewHolder {
        private TextView txtUnitPrice, txtCosumed, txtService, txtSubtotal, txtCard, txtSessionTime, txtRateLabel, txtCostPerLabel, txtCreditRemaining;
        private LinearLayout listCarrier, layoutCard, billContainer;
        private RelativeLayout listItem;
        private ImageView ivArrow, frill;
        private RatingBar rbSession;
        private EditText etcomment;
        private Button submit;
        private View Seperator;
    }
}
