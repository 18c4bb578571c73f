/*
 * Binds the fragment_lte layout to typed references for its ConstraintLayout root and twenty-two
 * named child views. Callers either inflate the layout through one of the two inflate overloads,
 * which both end in bind, or pass an already inflated view to bind directly. bind looks up every
 * child by resource ID before building the object, so a binding exists only when all views were
 * found; otherwise it throws, naming the first absent ID. All fields are final and set once in the
 * private constructor, so views swapped into the hierarchy later are not reflected here.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.WrapContentHeightViewPager;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * One instance wraps one inflated copy of the layout; instances come only from inflate or bind
 * because the constructor is private.
 */
public final class FragmentLteBinding implements ViewBinding {
    /**
     * Root of the bound hierarchy, reachable from outside only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public view field is non-null once bind returns, because bind constructs the binding
     * only after every lookup found a view.
     */
    @NonNull
    public final RelativeLayout availableCreditLay;

    @NonNull
    public final RoboticBoldTextview btnNew;

    @NonNull
    public final RoboticBoldTextview btnUsed;

    @NonNull
    public final LinearLayout countryTab;

    @NonNull
    public final FrameLayout eSIMFragment;

    @NonNull
    public final LinearLayout endLay;

    @NonNull
    public final LinearLayout globalTab;

    @NonNull
    public final CirclePageIndicator indicator;

    @NonNull
    public final ImageView ivAnnouncement;

    @NonNull
    public final ImageView ivCountryFlag;

    @NonNull
    public final ImageView ivGlobalSelector;

    @NonNull
    public final ImageView ivProvider;

    @NonNull
    public final LinearLayout layoutFilterMode;

    @NonNull
    public final FrameLayout lteFrame;

    @NonNull
    public final LinearLayout lvAllBanners;

    @NonNull
    public final LinearLayout mainLay;

    @NonNull
    public final WrapContentHeightViewPager pager;

    @NonNull
    public final LinearLayout paymentOptions;

    @NonNull
    public final RoboticMediumTextview tvCountryName;

    @NonNull
    public final RoboticMediumTextview tvMyWallet;

    @NonNull
    public final RoboticMediumTextview tvProviderName;

    @NonNull
    public final FrameLayout usedESIMFragment;

    /**
     * Stores views that bind has already resolved and null-checked; it does no lookups or checks
     * of its own.
     */
    private FragmentLteBinding(@NonNull ConstraintLayout rootView,
            @NonNull RelativeLayout availableCreditLay, @NonNull RoboticBoldTextview btnNew,
            @NonNull RoboticBoldTextview btnUsed, @NonNull LinearLayout countryTab,
            @NonNull FrameLayout eSIMFragment, @NonNull LinearLayout endLay,
            @NonNull LinearLayout globalTab, @NonNull CirclePageIndicator indicator,
            @NonNull ImageView ivAnnouncement, @NonNull ImageView ivCountryFlag,
            @NonNull ImageView ivGlobalSelector, @NonNull ImageView ivProvider,
            @NonNull LinearLayout layoutFilterMode, @NonNull FrameLayout lteFrame,
            @NonNull LinearLayout lvAllBanners, @NonNull LinearLayout mainLay,
            @NonNull WrapContentHeightViewPager pager, @NonNull LinearLayout paymentOptions,
            @NonNull RoboticMediumTextview tvCountryName, @NonNull RoboticMediumTextview tvMyWallet,
            @NonNull RoboticMediumTextview tvProviderName,
            @NonNull FrameLayout usedESIMFragment) {
        this.rootView = rootView;
        this.availableCreditLay = availableCreditLay;
        this.btnNew = btnNew;
        this.btnUsed = btnUsed;
        this.countryTab = countryTab;
        this.eSIMFragment = eSIMFragment;
        this.endLay = endLay;
        this.globalTab = globalTab;
        this.indicator = indicator;
        this.ivAnnouncement = ivAnnouncement;
        this.ivCountryFlag = ivCountryFlag;
        this.ivGlobalSelector = ivGlobalSelector;
        this.ivProvider = ivProvider;
        this.layoutFilterMode = layoutFilterMode;
        this.lteFrame = lteFrame;
        this.lvAllBanners = lvAllBanners;
        this.mainLay = mainLay;
        this.pager = pager;
        this.paymentOptions = paymentOptions;
        this.tvCountryName = tvCountryName;
        this.tvMyWallet = tvMyWallet;
        this.tvProviderName = tvProviderName;
        this.usedESIMFragment = usedESIMFragment;
    }

    /**
     * Returns the same ConstraintLayout on every call, the one passed to bind, which is the view a
     * host should display or attach.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere; the caller must add it to a hierarchy itself.
     */
    @NonNull
    public static FragmentLteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true the caller must supply a non-null parent, since the view is then
     * added to it directly.
     */
    @NonNull
    public static FragmentLteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false lets the inflater build layout params from that
        // parent while still returning the layout's own root, which is what bind needs; attaching
        // here would instead return the parent.
        View root = inflater.inflate(R.layout.fragment_lte, parent, false);
        if (attachToParent) {
            // Adding after inflation keeps the returned view the layout root either way, so bind
            // gets the same argument whether or not attaching was requested.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView must be the root of a fragment_lte hierarchy; if it is not a
     * ConstraintLayout the cast before construction throws ClassCastException even when every
     * child is found.
     */
    @NonNull
    public static FragmentLteBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by ID.
        int id;
        // The labelled block lets any failed lookup skip the constructor call and fall through to
        // the error path while id still holds the ID that failed.
        missingId: {
            id = R.id.available_credit_lay;
            // findChildViewById searches the views below rootView, not rootView itself, and yields
            // null when no descendant has the ID, which is what each check below tests.
            RelativeLayout availableCreditLay = ViewBindings.findChildViewById(rootView, id);
            if (availableCreditLay == null) {
                break missingId;
            }

            // Order of lookups decides which ID is reported: if both btnNew and btnUsed were
            // absent, only btnNew would appear in the message.
            id = R.id.btnNew;
            RoboticBoldTextview btnNew = ViewBindings.findChildViewById(rootView, id);
            if (btnNew == null) {
                break missingId;
            }

            id = R.id.btnUsed;
            RoboticBoldTextview btnUsed = ViewBindings.findChildViewById(rootView, id);
            if (btnUsed == null) {
                break missingId;
            }

            id = R.id.countryTab;
            LinearLayout countryTab = ViewBindings.findChildViewById(rootView, id);
            if (countryTab == null) {
                break missingId;
            }

            id = R.id.eSIMFragment;
            FrameLayout eSIMFragment = ViewBindings.findChildViewById(rootView, id);
            if (eSIMFragment == null) {
                break missingId;
            }

            id = R.id.end_lay;
            LinearLayout endLay = ViewBindings.findChildViewById(rootView, id);
            if (endLay == null) {
                break missingId;
            }

            id = R.id.globalTab;
            LinearLayout globalTab = ViewBindings.findChildViewById(rootView, id);
            if (globalTab == null) {
                break missingId;
            }

            id = R.id.indicator;
            CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            id = R.id.ivAnnouncement;
            ImageView ivAnnouncement = ViewBindings.findChildViewById(rootView, id);
            if (ivAnnouncement == null) {
                break missingId;
            }

            id = R.id.ivCountryFlag;
            ImageView ivCountryFlag = ViewBindings.findChildViewById(rootView, id);
            if (ivCountryFlag == null) {
                break missingId;
            }

            id = R.id.ivGlobalSelector;
            ImageView ivGlobalSelector = ViewBindings.findChildViewById(rootView, id);
            if (ivGlobalSelector == null) {
                break missingId;
            }

            id = R.id.ivProvider;
            ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
            if (ivProvider == null) {
                break missingId;
            }

            id = R.id.layoutFilterMode;
            LinearLayout layoutFilterMode = ViewBindings.findChildViewById(rootView, id);
            if (layoutFilterMode == null) {
                break missingId;
            }

            id = R.id.lte_frame;
            FrameLayout lteFrame = ViewBindings.findChildViewById(rootView, id);
            if (lteFrame == null) {
                break missingId;
            }

            id = R.id.lvAllBanners;
            LinearLayout lvAllBanners = ViewBindings.findChildViewById(rootView, id);
            if (lvAllBanners == null) {
                break missingId;
            }

            id = R.id.mainLay;
            LinearLayout mainLay = ViewBindings.findChildViewById(rootView, id);
            if (mainLay == null) {
                break missingId;
            }

            id = R.id.pager;
            WrapContentHeightViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.payment_options;
            LinearLayout paymentOptions = ViewBindings.findChildViewById(rootView, id);
            if (paymentOptions == null) {
                break missingId;
            }

            id = R.id.tvCountryName;
            RoboticMediumTextview tvCountryName = ViewBindings.findChildViewById(rootView, id);
            if (tvCountryName == null) {
                break missingId;
            }

            id = R.id.tvMyWallet;
            RoboticMediumTextview tvMyWallet = ViewBindings.findChildViewById(rootView, id);
            if (tvMyWallet == null) {
                break missingId;
            }

            id = R.id.tvProviderName;
            RoboticMediumTextview tvProviderName = ViewBindings.findChildViewById(rootView, id);
            if (tvProviderName == null) {
                break missingId;
            }

            id = R.id.usedESIMFragment;
            FrameLayout usedESIMFragment = ViewBindings.findChildViewById(rootView, id);
            if (usedESIMFragment == null) {
                break missingId;
            }

            // Reached only when all twenty-two lookups succeeded, so every argument passed here is
            // non-null.
            return new FragmentLteBinding((ConstraintLayout) rootView, availableCreditLay, btnNew,
                    btnUsed, countryTab, eSIMFragment, endLay, globalTab, indicator, ivAnnouncement,
                    ivCountryFlag, ivGlobalSelector, ivProvider, layoutFilterMode, lteFrame,
                    lvAllBanners, mainLay, pager, paymentOptions, tvCountryName, tvMyWallet,
                    tvProviderName, usedESIMFragment);
        }
        // Converts the failed numeric ID back to its resource name; for example, if btnUsed is the
        // first absent view, id holds R.id.btnUsed and the name has the form package:id/btnUsed.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing with an exception instead of returning a partial binding means no caller ever
        // sees a null field; the message carries the resource name from the step above.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
