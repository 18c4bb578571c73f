/*
 * Holds typed references to the btnDone, calendarPicker, startDate, endDate, ivClose and tvClear
 * views of the lte_myplan_filter layout, and exposes the root as popupView. An inflate overload
 * inflates the layout and hands the root to bind, and bind may also be called on a root inflated
 * elsewhere. bind checks six IDs in declaration order and builds the binding only when all are
 * present, otherwise throwing NullPointerException with the missing ID's resource name.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticEditText;
import co.quadano.sdk.utils.RoboticMediumTextview;

import dev.joshhalvorson.calendar_date_range_picker.calendar.CalendarPicker;

public final class LteMyplanFilterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RoboticButton btnDone;

    /**
     * A CalendarPicker from the calendar_date_range_picker library, bound by the same lookup as
     * the SDK's own views.
     */
    @NonNull
    public final CalendarPicker calendarPicker;

    @NonNull
    public final RoboticEditText endDate;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final LinearLayout popupView;

    @NonNull
    public final RoboticEditText startDate;

    @NonNull
    public final RoboticMediumTextview tvClear;

    private LteMyplanFilterBinding(
            @NonNull LinearLayout rootView,
            @NonNull RoboticButton btnDone,
            @NonNull CalendarPicker calendarPicker,
            @NonNull RoboticEditText endDate,
            @NonNull ImageView ivClose,
            @NonNull LinearLayout popupView,
            @NonNull RoboticEditText startDate,
            @NonNull RoboticMediumTextview tvClear) {
        this.rootView = rootView;
        this.btnDone = btnDone;
        this.calendarPicker = calendarPicker;
        this.endDate = endDate;
        this.ivClose = ivClose;
        this.popupView = popupView;
        this.startDate = startDate;
        this.tvClear = tvClear;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LteMyplanFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LteMyplanFilterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; attachment is done by addView, which throws
        // NullPointerException if attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.lte_myplan_filter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LteMyplanFilterBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // Each lookup sets id first, so a break leaves the failed ID for the message after the
        // block; end_date is checked before start_date, so with both absent end_date is named.
        missingId: {
            id = R.id.btn_done;
            RoboticButton btnDone = ViewBindings.findChildViewById(rootView, id);
            if (btnDone == null) {
                break missingId;
            }

            id = R.id.calendarPicker;
            // The inferred cast applies here too: a view of another class at calendarPicker throws
            // ClassCastException rather than taking the break.
            CalendarPicker calendarPicker = ViewBindings.findChildViewById(rootView, id);
            if (calendarPicker == null) {
                break missingId;
            }

            id = R.id.end_date;
            RoboticEditText endDate = ViewBindings.findChildViewById(rootView, id);
            if (endDate == null) {
                break missingId;
            }

            id = R.id.iv_close;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            // popupView is the root cast, not a lookup; it throws ClassCastException for a
            // non-LinearLayout root once the first four lookups pass.
            LinearLayout popupView = (LinearLayout) rootView;

            id = R.id.start_date;
            RoboticEditText startDate = ViewBindings.findChildViewById(rootView, id);
            if (startDate == null) {
                break missingId;
            }

            id = R.id.tv_clear;
            RoboticMediumTextview tvClear = ViewBindings.findChildViewById(rootView, id);
            if (tvClear == null) {
                break missingId;
            }

            // rootView and popupView receive the same object.
            return new LteMyplanFilterBinding((LinearLayout) rootView, btnDone, calendarPicker,
                    endDate, ivClose, popupView, startDate, tvClear);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
