/*
 * Holds typed references to the views of the lte_esim_row layout so callers can fill a row without
 * repeated findViewById calls. An inflate overload inflates the layout and passes the new root to
 * bind, and bind can also be called on a root inflated elsewhere from the same layout. bind looks
 * up each required descendant in a fixed order and calls the private constructor only when every
 * lookup succeeds, so each public field is non-null on any instance. The root must be a
 * LinearLayout, and parentFrameLayout refers to that same root object.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;

public final class LteEsimRowBinding implements ViewBinding {
    /**
     * Root returned by getRoot; the same object is also stored in parentFrameLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RoboticMediumTextview creditsText;

    @NonNull
    public final RoboticMediumTextview dataLabel;

    @NonNull
    public final RoboticMediumTextview dataText;

    @NonNull
    public final ImageView ivProvider;

    @NonNull
    public final LinearLayout linearLayoutBracket;

    @NonNull
    public final LinearLayout linearLayoutProviderDetails;

    @NonNull
    public final TableRow offerPer;

    /**
     * Assigned in bind by casting the root, not by a child lookup, so it is never reported as
     * missing and is identical to rootView.
     */
    @NonNull
    public final LinearLayout parentFrameLayout;

    @NonNull
    public final LinearLayout rightLay;

    @NonNull
    public final LinearLayout topRightLay;

    @NonNull
    public final DMSansMediumTextview tvEarningRewards;

    @NonNull
    public final RoboticMediumTextview tvNetworkType;

    @NonNull
    public final DMSansMediumTextview tvOffers;

    @NonNull
    public final DMSansMediumTextview tvProvider;

    @NonNull
    public final RoboticMediumTextview tvValidity;

    /**
     * Private so that instances come only from bind after all lookups pass; it stores the
     * references without checking them.
     */
    private LteEsimRowBinding(
            @NonNull LinearLayout rootView,
            @NonNull RoboticMediumTextview creditsText,
            @NonNull RoboticMediumTextview dataLabel,
            @NonNull RoboticMediumTextview dataText,
            @NonNull ImageView ivProvider,
            @NonNull LinearLayout linearLayoutBracket,
            @NonNull LinearLayout linearLayoutProviderDetails,
            @NonNull TableRow offerPer,
            @NonNull LinearLayout parentFrameLayout,
            @NonNull LinearLayout rightLay,
            @NonNull LinearLayout topRightLay,
            @NonNull DMSansMediumTextview tvEarningRewards,
            @NonNull RoboticMediumTextview tvNetworkType,
            @NonNull DMSansMediumTextview tvOffers,
            @NonNull DMSansMediumTextview tvProvider,
            @NonNull RoboticMediumTextview tvValidity) {
        this.rootView = rootView;
        this.creditsText = creditsText;
        this.dataLabel = dataLabel;
        this.dataText = dataText;
        this.ivProvider = ivProvider;
        this.linearLayoutBracket = linearLayoutBracket;
        this.linearLayoutProviderDetails = linearLayoutProviderDetails;
        this.offerPer = offerPer;
        this.parentFrameLayout = parentFrameLayout;
        this.rightLay = rightLay;
        this.topRightLay = topRightLay;
        this.tvEarningRewards = tvEarningRewards;
        this.tvNetworkType = tvNetworkType;
        this.tvOffers = tvOffers;
        this.tvProvider = tvProvider;
        this.tvValidity = tvValidity;
    }

    /**
     * Narrows the View return type of ViewBinding to LinearLayout, which the cast in bind
     * guarantees.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so LayoutInflater has no parent to build layout params from and the
     * root's layout_* attributes are not applied.
     */
    @NonNull
    public static LteEsimRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LteEsimRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given to inflate only so it can build layout params for the root, and
        // attaching is always left to addView below. With attachToParent true and a null parent,
        // addView throws NullPointerException.
        View root = inflater.inflate(R.layout.lte_esim_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing child throws while the root is already
        // attached to parent.
        return bind(root);
    }

    @NonNull
    public static LteEsimRowBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // Before each lookup, id is set to the ID being searched, so after any break it holds the
        // one that failed; the constructor call is reached only when no break fires. If data_label
        // and tv_validity were both absent, the break at data_label fires first and the message
        // names data_label.
        missingId: {
            id = R.id.credits_text;
            // findChildViewById searches the root's children and their subtrees, not the root
            // itself, and returns null for a root that is not a ViewGroup, so such a root fails
            // here at credits_text. The result type is inferred from the variable, so a view of
            // another class at this ID throws ClassCastException instead of breaking.
            RoboticMediumTextview creditsText = ViewBindings.findChildViewById(rootView, id);
            if (creditsText == null) {
                break missingId;
            }

            id = R.id.data_label;
            RoboticMediumTextview dataLabel = ViewBindings.findChildViewById(rootView, id);
            if (dataLabel == null) {
                break missingId;
            }

            id = R.id.data_text;
            RoboticMediumTextview dataText = ViewBindings.findChildViewById(rootView, id);
            if (dataText == null) {
                break missingId;
            }

            id = R.id.ivProvider;
            ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
            if (ivProvider == null) {
                break missingId;
            }

            id = R.id.linearLayoutBracket;
            LinearLayout linearLayoutBracket = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutBracket == null) {
                break missingId;
            }

            id = R.id.linearLayoutProviderDetails;
            LinearLayout linearLayoutProviderDetails = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutProviderDetails == null) {
                break missingId;
            }

            id = R.id.offerPer;
            TableRow offerPer = ViewBindings.findChildViewById(rootView, id);
            if (offerPer == null) {
                break missingId;
            }

            // Reached only after the seven earlier lookups pass; a root that is not a LinearLayout
            // throws ClassCastException here.
            LinearLayout parentFrameLayout = (LinearLayout) rootView;

            id = R.id.right_lay;
            LinearLayout rightLay = ViewBindings.findChildViewById(rootView, id);
            if (rightLay == null) {
                break missingId;
            }

            id = R.id.top_right_lay;
            LinearLayout topRightLay = ViewBindings.findChildViewById(rootView, id);
            if (topRightLay == null) {
                break missingId;
            }

            id = R.id.tvEarningRewards;
            DMSansMediumTextview tvEarningRewards = ViewBindings.findChildViewById(rootView, id);
            if (tvEarningRewards == null) {
                break missingId;
            }

            id = R.id.tvNetworkType;
            RoboticMediumTextview tvNetworkType = ViewBindings.findChildViewById(rootView, id);
            if (tvNetworkType == null) {
                break missingId;
            }

            id = R.id.tvOffers;
            DMSansMediumTextview tvOffers = ViewBindings.findChildViewById(rootView, id);
            if (tvOffers == null) {
                break missingId;
            }

            id = R.id.tvProvider;
            DMSansMediumTextview tvProvider = ViewBindings.findChildViewById(rootView, id);
            if (tvProvider == null) {
                break missingId;
            }

            id = R.id.tv_validity;
            RoboticMediumTextview tvValidity = ViewBindings.findChildViewById(rootView, id);
            if (tvValidity == null) {
                break missingId;
            }

            // Both root arguments are the same view: one cast for rootView and the earlier cast
            // held in parentFrameLayout.
            return new LteEsimRowBinding((LinearLayout) rootView, creditsText, dataLabel, dataText,
                    ivProvider, linearLayoutBracket, linearLayoutProviderDetails, offerPer,
                    parentFrameLayout, rightLay, topRightLay, tvEarningRewards, tvNetworkType,
                    tvOffers, tvProvider, tvValidity);
        }
        // getResourceName converts the numeric ID to its package:type/entry form for the message,
        // and throws Resources.NotFoundException if the root's resources do not know the ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
