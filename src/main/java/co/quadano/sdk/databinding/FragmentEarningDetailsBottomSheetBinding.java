/*
 * Holds typed references to the views of the fragment_earning_details_bottom_sheet layout. Both
 * inflate methods end in bind, which looks up four required child views by id and throws
 * NullPointerException naming the first one missing. It uses the root LinearLayout itself both as
 * the private root and as llPermissionLayout.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;

// Generated View Binding class
public final class FragmentEarningDetailsBottomSheetBinding implements ViewBinding {
    /**
     * rootView and llPermissionLayout always refer to one object, because bind passes the same
     * reference for both. A change made through either field shows in the other.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RoboticBoldTextview countryName;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final LinearLayout llPermissionLayout;

    @NonNull
    public final RecyclerView recyclerViewEarningHistory;

    @NonNull
    public final RoboticMediumTextview tvNoHistory;

    /**
     * Private, so instances come only from bind, which passes the root twice: first as rootView
     * and again as llPermissionLayout.
     */
    private FragmentEarningDetailsBottomSheetBinding(@NonNull LinearLayout rootView,
                                                     @NonNull RoboticBoldTextview countryName,
                                                     @NonNull ImageView ivClose,
                                                     @NonNull LinearLayout llPermissionLayout,
                                                     @NonNull RecyclerView recyclerViewEarningHistory,
                                                     @NonNull RoboticMediumTextview tvNoHistory) {
        this.rootView = rootView;
        this.countryName = countryName;
        this.ivClose = ivClose;
        this.llPermissionLayout = llPermissionLayout;
        this.recyclerViewEarningHistory = recyclerViewEarningHistory;
        this.tvNoHistory = tvNoHistory;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEarningDetailsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attaching, so the caller must add getRoot to a container itself.
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: when attachToParent is true, parent must be non-null, because addView is
     * called on it directly.
     */
    @NonNull
    public static FragmentEarningDetailsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                                   @Nullable ViewGroup parent,
                                                                   boolean attachToParent) {
        // Inflating with attachToRoot false returns the inflated root rather than the parent,
        // which bind needs because it casts its argument to LinearLayout.
        View root = inflater.inflate(R.layout.fragment_earning_details_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentEarningDetailsBottomSheetBinding bind(@NonNull View view) {
        int id = R.id.countryName;
        RoboticBoldTextview countryName = ViewBindings.findChildViewById(view, id);
        // Views are checked one at a time in this order, and the first missing one throws with its
        // resource name.
        if (countryName == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.ivClose;
        ImageView ivClose = ViewBindings.findChildViewById(view, id);
        if (ivClose == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        // The root view itself serves as llPermissionLayout
        LinearLayout llPermissionLayout = (LinearLayout) view;

        // The root cast above has already run by this point. A root that is not a LinearLayout
        // fails with ClassCastException before these last two lookups are checked.
        id = R.id.recyclerViewEarningHistory;
        RecyclerView recyclerViewEarningHistory = ViewBindings.findChildViewById(view, id);
        if (recyclerViewEarningHistory == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.tvNoHistory;
        RoboticMediumTextview tvNoHistory = ViewBindings.findChildViewById(view, id);
        if (tvNoHistory == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        // llPermissionLayout appears twice, filling both the root parameter and the
        // llPermissionLayout parameter.
        return new FragmentEarningDetailsBottomSheetBinding(llPermissionLayout, countryName, ivClose,
                llPermissionLayout, recyclerViewEarningHistory, tvNoHistory);
    }
}
