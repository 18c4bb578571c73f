/*
 * Holds typed references to the card, image, progress bar, layout and text views of the
 * lte_my_data_usage_item layout so callers can set them without findViewById. An inflate overload
 * inflates the layout and passes the root to bind, or bind is called on a root already inflated
 * from it. bind performs nineteen child lookups in declaration order plus one cast of the root,
 * and constructs the binding only after all succeed, so each public field is non-null for the life
 * of the instance. Any absent ID ends in a NullPointerException naming the first one found
 * missing.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansBoldTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

public final class LteMyDataUsageItemBinding implements ViewBinding {
    /**
     * Root returned by getRoot; parentFramelayout holds the same object.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CardView cardDataPlan;

    @NonNull
    public final RoboticMediumTextview dataText;

    @NonNull
    public final ImageView imageView6;

    @NonNull
    public final ImageView ivArrow;

    @NonNull
    public final ImageView ivFlag;

    @NonNull
    public final ImageView ivGiantPrice;

    @NonNull
    public final LinearLayout llAction;

    /**
     * Set in bind by casting the root, never looked up, so it has no missing-ID check.
     */
    @NonNull
    public final LinearLayout parentFramelayout;

    @NonNull
    public final ProgressBar pb;

    @NonNull
    public final RelativeLayout relativeLayoutProgress;

    @NonNull
    public final RoboticMediumTextview remainingDataText;

    @NonNull
    public final RoboticBoldTextview tvAction;

    @NonNull
    public final RoboticTextview tvDaysLeft;

    @NonNull
    public final RoboticTextview tvDctid;

    @NonNull
    public final DMSansBoldTextview tvEstRewards;

    @NonNull
    public final DMSansRegularTextview tvEstRewardsLabel;

    @NonNull
    public final DMSansRegularTextview tvExpires;

    @NonNull
    public final RoboticTextview tvMessage;

    @NonNull
    public final RoboticMediumTextview tvTitle;

    @NonNull
    public final RoboticBoldTextview tvWarning;

    /**
     * Private; reached only from bind once all nineteen lookups succeed, and it stores the
     * references without checking them.
     */
    private LteMyDataUsageItemBinding(
            @NonNull LinearLayout rootView,
            @NonNull CardView cardDataPlan,
            @NonNull RoboticMediumTextview dataText,
            @NonNull ImageView imageView6,
            @NonNull ImageView ivArrow,
            @NonNull ImageView ivFlag,
            @NonNull ImageView ivGiantPrice,
            @NonNull LinearLayout llAction,
            @NonNull LinearLayout parentFramelayout,
            @NonNull ProgressBar pb,
            @NonNull RelativeLayout relativeLayoutProgress,
            @NonNull RoboticMediumTextview remainingDataText,
            @NonNull RoboticBoldTextview tvAction,
            @NonNull RoboticTextview tvDaysLeft,
            @NonNull RoboticTextview tvDctid,
            @NonNull DMSansBoldTextview tvEstRewards,
            @NonNull DMSansRegularTextview tvEstRewardsLabel,
            @NonNull DMSansRegularTextview tvExpires,
            @NonNull RoboticTextview tvMessage,
            @NonNull RoboticMediumTextview tvTitle,
            @NonNull RoboticBoldTextview tvWarning) {
        this.rootView = rootView;
        this.cardDataPlan = cardDataPlan;
        this.dataText = dataText;
        this.imageView6 = imageView6;
        this.ivArrow = ivArrow;
        this.ivFlag = ivFlag;
        this.ivGiantPrice = ivGiantPrice;
        this.llAction = llAction;
        this.parentFramelayout = parentFramelayout;
        this.pb = pb;
        this.relativeLayoutProgress = relativeLayoutProgress;
        this.remainingDataText = remainingDataText;
        this.tvAction = tvAction;
        this.tvDaysLeft = tvDaysLeft;
        this.tvDctid = tvDctid;
        this.tvEstRewards = tvEstRewards;
        this.tvEstRewardsLabel = tvEstRewardsLabel;
        this.tvExpires = tvExpires;
        this.tvMessage = tvMessage;
        this.tvTitle = tvTitle;
        this.tvWarning = tvWarning;
    }

    /**
     * Returns the root typed as LinearLayout, as the cast in bind ensures.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so LayoutInflater does not apply the root's layout_* attributes and
     * the item gets params only from whatever later adds it.
     */
    @NonNull
    public static LteMyDataUsageItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LteMyDataUsageItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate is always told not to attach, and the parent only supplies layout params.
        // Attachment happens through addView, which needs a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.lte_my_data_usage_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after attachment, so a layout lacking a required ID leaves the root in
        // parent when bind throws.
        return bind(root);
    }

    @NonNull
    public static LteMyDataUsageItemBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // id is reassigned before each lookup, so a break leaves it at the ID that failed and the
        // code after this block uses it. Lookups run in declaration order: with both ivArrow and
        // tvWarning absent, the break at ivArrow comes first and only ivArrow is named.
        missingId: {
            id = R.id.cardDataPlan;
            // findChildViewById walks the root's children and their subtrees but not the root;
            // when two children hold the same ID, the first child in order wins. A non-ViewGroup
            // root makes every lookup null, so the failure is reported at cardDataPlan.
            CardView cardDataPlan = ViewBindings.findChildViewById(rootView, id);
            if (cardDataPlan == null) {
                break missingId;
            }

            id = R.id.data_text;
            RoboticMediumTextview dataText = ViewBindings.findChildViewById(rootView, id);
            if (dataText == null) {
                break missingId;
            }

            id = R.id.imageView6;
            ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
            if (imageView6 == null) {
                break missingId;
            }

            id = R.id.ivArrow;
            ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivArrow == null) {
                break missingId;
            }

            id = R.id.ivFlag;
            ImageView ivFlag = ViewBindings.findChildViewById(rootView, id);
            if (ivFlag == null) {
                break missingId;
            }

            id = R.id.ivGiantPrice;
            ImageView ivGiantPrice = ViewBindings.findChildViewById(rootView, id);
            if (ivGiantPrice == null) {
                break missingId;
            }

            id = R.id.llAction;
            LinearLayout llAction = ViewBindings.findChildViewById(rootView, id);
            if (llAction == null) {
                break missingId;
            }

            // Reached after seven lookups pass; a root that is not a LinearLayout throws
            // ClassCastException here rather than the missing-ID exception.
            LinearLayout parentFramelayout = (LinearLayout) rootView;

            id = R.id.pb;
            // As with every lookup, the variable's declared type sets the cast; a view of another
            // class with ID pb throws ClassCastException instead of breaking to the error path.
            ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
            if (pb == null) {
                break missingId;
            }

            id = R.id.relativeLayoutProgress;
            RelativeLayout relativeLayoutProgress = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayoutProgress == null) {
                break missingId;
            }

            id = R.id.remaining_data_text;
            RoboticMediumTextview remainingDataText = ViewBindings.findChildViewById(rootView, id);
            if (remainingDataText == null) {
                break missingId;
            }

            id = R.id.tvAction;
            RoboticBoldTextview tvAction = ViewBindings.findChildViewById(rootView, id);
            if (tvAction == null) {
                break missingId;
            }

            id = R.id.tvDaysLeft;
            RoboticTextview tvDaysLeft = ViewBindings.findChildViewById(rootView, id);
            if (tvDaysLeft == null) {
                break missingId;
            }

            id = R.id.tvDctid;
            RoboticTextview tvDctid = ViewBindings.findChildViewById(rootView, id);
            if (tvDctid == null) {
                break missingId;
            }

            id = R.id.tvEstRewards;
            DMSansBoldTextview tvEstRewards = ViewBindings.findChildViewById(rootView, id);
            if (tvEstRewards == null) {
                break missingId;
            }

            id = R.id.tvEstRewardsLabel;
            DMSansRegularTextview tvEstRewardsLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvEstRewardsLabel == null) {
                break missingId;
            }

            id = R.id.tvExpires;
            DMSansRegularTextview tvExpires = ViewBindings.findChildViewById(rootView, id);
            if (tvExpires == null) {
                break missingId;
            }

            id = R.id.tvMessage;
            RoboticTextview tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            RoboticMediumTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tvWarning;
            RoboticBoldTextview tvWarning = ViewBindings.findChildViewById(rootView, id);
            if (tvWarning == null) {
                break missingId;
            }

            // rootView and parentFramelayout are passed the same root view.
            return new LteMyDataUsageItemBinding((LinearLayout) rootView, cardDataPlan, dataText,
                    imageView6, ivArrow, ivFlag, ivGiantPrice, llAction, parentFramelayout, pb,
                    relativeLayoutProgress, remainingDataText, tvAction, tvDaysLeft, tvDctid,
                    tvEstRewards, tvEstRewardsLabel, tvExpires, tvMessage, tvTitle, tvWarning);
        }
        // getResourceName renders the ID as package:type/entry and throws
        // Resources.NotFoundException if the root's resources lack it.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning null, keeping the @NonNull result of bind; no partly built
        // binding is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
