/*
 * Holds typed references to the views of the fragment_earn layout, so calling code can use them
 * without repeated id lookups. Callers either inflate the layout through one of the two inflate
 * methods, both of which end in bind, or call bind directly on a view tree they already inflated.
 * bind looks up each of the thirty required child views by id and throws NullPointerException
 * naming the first one it cannot find. It then hands them, with the root cast to ConstraintLayout,
 * to the private constructor. After that the binding only holds final references and never looks a
 * view up again.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansButton;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

// Generated View Binding class
public final class FragmentEarnBinding implements ViewBinding {
    /**
     * The root of the inflated tree. It is the same object bind received, only cast, and it is
     * kept private so callers reach it through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * btnStake and btnUnStake share the DMSansButton type, so their constructor arguments can be
     * swapped without a compile error. Only their position in the argument list decides which
     * field gets which view.
     */
    @NonNull
    public final DMSansButton btnStake;

    @NonNull
    public final DMSansButton btnUnStake;

    @NonNull
    public final FrameLayout earnFrame;

    @NonNull
    public final LinearLayout footerLay;

    /**
     * The nine ImageView fields, imageView to imageView4 and the five iv fields, are consecutive
     * constructor parameters of one type, so their order in bind's call is the only thing keeping
     * each field on the right view.
     */
    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final ImageView imageView4;

    @NonNull
    public final ImageView ivEarnBalanceInfo;

    @NonNull
    public final ImageView ivEarnInfo;

    @NonNull
    public final ImageView ivEarningHistory;

    @NonNull
    public final ImageView ivTotalEarnedInfo;

    @NonNull
    public final ImageView ivTotalStakedInfo;

    /**
     * mainLay and rvPageInfo are both RelativeLayout, and likewise depend only on argument order
     * to land in the right field.
     */
    @NonNull
    public final RelativeLayout mainLay;

    @NonNull
    public final RecyclerView recyclerViewMyProviderPool;

    @NonNull
    public final RoboticMediumTextview roboticMediumTextview;

    @NonNull
    public final RoboticTextview roboticTextview;

    @NonNull
    public final RelativeLayout rvPageInfo;

    /**
     * Found by id like every other child. bind registers no listener on it, so any refresh
     * handling has to be attached by the caller.
     */
    @NonNull
    public final SwipeRefreshLayout swipeToRefresh;

    /**
     * trTotalEarned and trTotalStaked are both TableRow, another same-typed pair whose binding
     * depends on argument order.
     */
    @NonNull
    public final TableRow trTotalEarned;

    @NonNull
    public final TableRow trTotalStaked;

    @NonNull
    public final RoboticTextview tvGiantLabel;

    @NonNull
    public final DMSansMediumTextview tvGiantValue;

    @NonNull
    public final RoboticMediumTextview tvNoData;

    @NonNull
    public final DMSansMediumTextview tvTotalEarned;

    @NonNull
    public final RoboticTextview tvTotalEarnedLabel;

    @NonNull
    public final DMSansMediumTextview tvTotalStaked;

    @NonNull
    public final RoboticTextview tvTotalStakedLabel;

    /**
     * Typed as plain View, so bind accepts any view class at this id, and a caller needing a
     * specific subclass must cast.
     */
    @NonNull
    public final View viewHorizontalLineOne;

    @NonNull
    public final View viewHorizontalLineTwo;

    /**
     * Private, so instances come only from bind, which has already checked that every argument was
     * found and is non-null. The parameter order must match the argument order in bind's
     * constructor call.
     */
    private FragmentEarnBinding(@NonNull ConstraintLayout rootView,
                                @NonNull DMSansButton btnStake,
                                @NonNull DMSansButton btnUnStake,
                                @NonNull FrameLayout earnFrame,
                                @NonNull LinearLayout footerLay,
                                @NonNull ImageView imageView,
                                @NonNull ImageView imageView2,
                                @NonNull ImageView imageView3,
                                @NonNull ImageView imageView4,
                                @NonNull ImageView ivEarnBalanceInfo,
                                @NonNull ImageView ivEarnInfo,
                                @NonNull ImageView ivEarningHistory,
                                @NonNull ImageView ivTotalEarnedInfo,
                                @NonNull ImageView ivTotalStakedInfo,
                                @NonNull RelativeLayout mainLay,
                                @NonNull RecyclerView recyclerViewMyProviderPool,
                                @NonNull RoboticMediumTextview roboticMediumTextview,
                                @NonNull RoboticTextview roboticTextview,
                                @NonNull RelativeLayout rvPageInfo,
                                @NonNull SwipeRefreshLayout swipeToRefresh,
                                @NonNull TableRow trTotalEarned,
                                @NonNull TableRow trTotalStaked,
                                @NonNull RoboticTextview tvGiantLabel,
                                @NonNull DMSansMediumTextview tvGiantValue,
                                @NonNull RoboticMediumTextview tvNoData,
                                @NonNull DMSansMediumTextview tvTotalEarned,
                                @NonNull RoboticTextview tvTotalEarnedLabel,
                                @NonNull DMSansMediumTextview tvTotalStaked,
                                @NonNull RoboticTextview tvTotalStakedLabel,
                                @NonNull View viewHorizontalLineOne,
                                @NonNull View viewHorizontalLineTwo) {
        // Only field assignments: no view is configured here, so each keeps the state the layout
        // file and the caller give it.
        this.rootView = rootView;
        this.btnStake = btnStake;
        this.btnUnStake = btnUnStake;
        this.earnFrame = earnFrame;
        this.footerLay = footerLay;
        this.imageView = imageView;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.ivEarnBalanceInfo = ivEarnBalanceInfo;
        this.ivEarnInfo = ivEarnInfo;
        this.ivEarningHistory = ivEarningHistory;
        this.ivTotalEarnedInfo = ivTotalEarnedInfo;
        this.ivTotalStakedInfo = ivTotalStakedInfo;
        this.mainLay = mainLay;
        this.recyclerViewMyProviderPool = recyclerViewMyProviderPool;
        this.roboticMediumTextview = roboticMediumTextview;
        this.roboticTextview = roboticTextview;
        this.rvPageInfo = rvPageInfo;
        this.swipeToRefresh = swipeToRefresh;
        this.trTotalEarned = trTotalEarned;
        this.trTotalStaked = trTotalStaked;
        this.tvGiantLabel = tvGiantLabel;
        this.tvGiantValue = tvGiantValue;
        this.tvNoData = tvNoData;
        this.tvTotalEarned = tvTotalEarned;
        this.tvTotalEarnedLabel = tvTotalEarnedLabel;
        this.tvTotalStaked = tvTotalStaked;
        this.tvTotalStakedLabel = tvTotalStakedLabel;
        this.viewHorizontalLineOne = viewHorizontalLineOne;
        this.viewHorizontalLineTwo = viewHorizontalLineTwo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEarnBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attaching, so the root gets no layout params from a parent, and
        // the caller must add getRoot to a container itself.
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: when attachToParent is true, parent must be non-null, because addView is
     * called on it directly.
     */
    @NonNull
    public static FragmentEarnBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Inflating with attachToRoot false still lets LayoutInflater build the root's layout
        // params from parent. It also returns the inflated root rather than the parent, which bind
        // needs because it searches and casts its argument. With attachToRoot true, a parent P
        // would be returned instead, and bind would search P and try to cast P to
        // ConstraintLayout.
        View root = inflater.inflate(R.layout.fragment_earn, parent, false);
        if (attachToParent) {
            // The attach is done by hand here, after the layout params are set, so the root joins
            // parent with the params from the layout file.
            parent.addView(root);
        }
        // bind runs after the attach, so if a required view is missing the exception is thrown
        // with the root already added to parent.
        return bind(root);
    }

    @NonNull
    public static FragmentEarnBinding bind(@NonNull View view) {
        // id is reused for every lookup so the exception message names the id that just failed.
        // For example, a missing btnStake is reported by getResourceName in its package:type/entry
        // form, ending in id/btnStake.
        int id = R.id.btnStake;
        // findChildViewById searches the descendants of view, not view itself, so an id placed on
        // the root would not be found by these lookups.
        DMSansButton btnStake = ViewBindings.findChildViewById(view, id);
        // Views are checked one at a time in this sequence, and the first missing one throws. If
        // several are missing, only the earliest one here is reported.
        if (btnStake == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.btnUnStake;
        DMSansButton btnUnStake = ViewBindings.findChildViewById(view, id);
        if (btnUnStake == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        // Layout ids such as earn_frame and footer_lay are snake_case while the fields are
        // camelCase. Renaming an id in the layout means updating the R.id reference here as well.
        id = R.id.earn_frame;
        FrameLayout earnFrame = ViewBindings.findChildViewById(view, id);
        if (earnFrame == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.footer_lay;
        LinearLayout footerLay = ViewBindings.findChildViewById(view, id);
        if (footerLay == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.imageView;
        ImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.imageView2;
        ImageView imageView2 = ViewBindings.findChildViewById(view, id);
        if (imageView2 == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.imageView3;
        ImageView imageView3 = ViewBindings.findChildViewById(view, id);
        if (imageView3 == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.imageView4;
        ImageView imageView4 = ViewBindings.findChildViewById(view, id);
        if (imageView4 == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.ivEarnBalanceInfo;
        ImageView ivEarnBalanceInfo = ViewBindings.findChildViewById(view, id);
        if (ivEarnBalanceInfo == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.ivEarnInfo;
        ImageView ivEarnInfo = ViewBindings.findChildViewById(view, id);
        if (ivEarnInfo == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.ivEarningHistory;
        ImageView ivEarningHistory = ViewBindings.findChildViewById(view, id);
        if (ivEarningHistory == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.ivTotalEarnedInfo;
        ImageView ivTotalEarnedInfo = ViewBindings.findChildViewById(view, id);
        if (ivTotalEarnedInfo == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.ivTotalStakedInfo;
        ImageView ivTotalStakedInfo = ViewBindings.findChildViewById(view, id);
        if (ivTotalStakedInfo == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.mainLay;
        RelativeLayout mainLay = ViewBindings.findChildViewById(view, id);
        if (mainLay == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.recyclerViewMyProviderPool;
        RecyclerView recyclerViewMyProviderPool = ViewBindings.findChildViewById(view, id);
        if (recyclerViewMyProviderPool == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.roboticMediumTextview;
        RoboticMediumTextview roboticMediumTextview = ViewBindings.findChildViewById(view, id);
        if (roboticMediumTextview == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.roboticTextview;
        RoboticTextview roboticTextview = ViewBindings.findChildViewById(view, id);
        if (roboticTextview == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.rvPageInfo;
        RelativeLayout rvPageInfo = ViewBindings.findChildViewById(view, id);
        if (rvPageInfo == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.swipeToRefresh;
        SwipeRefreshLayout swipeToRefresh = ViewBindings.findChildViewById(view, id);
        if (swipeToRefresh == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.trTotalEarned;
        TableRow trTotalEarned = ViewBindings.findChildViewById(view, id);
        if (trTotalEarned == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.trTotalStaked;
        TableRow trTotalStaked = ViewBindings.findChildViewById(view, id);
        if (trTotalStaked == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.tvGiantLabel;
        RoboticTextview tvGiantLabel = ViewBindings.findChildViewById(view, id);
        if (tvGiantLabel == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.tvGiantValue;
        DMSansMediumTextview tvGiantValue = ViewBindings.findChildViewById(view, id);
        if (tvGiantValue == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.tvNoData;
        RoboticMediumTextview tvNoData = ViewBindings.findChildViewById(view, id);
        if (tvNoData == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.tvTotalEarned;
        DMSansMediumTextview tvTotalEarned = ViewBindings.findChildViewById(view, id);
        if (tvTotalEarned == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.tvTotalEarnedLabel;
        RoboticTextview tvTotalEarnedLabel = ViewBindings.findChildViewById(view, id);
        if (tvTotalEarnedLabel == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.tvTotalStaked;
        DMSansMediumTextview tvTotalStaked = ViewBindings.findChildViewById(view, id);
        if (tvTotalStaked == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.tvTotalStakedLabel;
        RoboticTextview tvTotalStakedLabel = ViewBindings.findChildViewById(view, id);
        if (tvTotalStakedLabel == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        // Both horizontal-line lookups take View as their type, so whatever view class sits at
        // these ids is accepted.
        id = R.id.viewHorizontalLineOne;
        View viewHorizontalLineOne = ViewBindings.findChildViewById(view, id);
        if (viewHorizontalLineOne == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        id = R.id.viewHorizontalLineTwo;
        View viewHorizontalLineTwo = ViewBindings.findChildViewById(view, id);
        if (viewHorizontalLineTwo == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));

        // The arguments must follow the constructor's parameter order exactly. Many neighbours
        // share a type, so a swapped pair would still compile but bind the wrong view to a field.
        return new FragmentEarnBinding((ConstraintLayout) view, btnStake, btnUnStake, earnFrame, footerLay,
                imageView, imageView2, imageView3, imageView4, ivEarnBalanceInfo, ivEarnInfo,
                ivEarningHistory, ivTotalEarnedInfo, ivTotalStakedInfo, mainLay, recyclerViewMyProviderPool, roboticMediumTextview,
                roboticTextview, rvPageInfo, swipeToRefresh, trTotalEarned, trTotalStaked, tvGiantLabel,
                tvGiantValue, tvNoData, tvTotalEarned, tvTotalEarnedLabel, tvTotalStaked, tvTotalStakedLabel,
                viewHorizontalLineOne, viewHorizontalLineTwo);
    }
}
