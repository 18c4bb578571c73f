/*
 * Binds the views of the fragment_lte_bottom_sheet layout into one object whose public final
 * fields give typed access to each child view, so callers avoid repeated lookups. Callers get an
 * instance either through inflate, which inflates the layout and passes the new root to bind, or
 * by calling bind directly on a root that is already inflated. bind resolves each required child
 * in a fixed order. It stops at the first child it cannot find and throws with that view's
 * resource name; otherwise it passes every reference to the private constructor. The instance
 * keeps no other state, and getRoot returns the LinearLayout at the top of the layout.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticBoldUnderLineTextView;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticCheckBox;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Implements ViewBinding so generic code can call getRoot. Every field is fixed at construction
 * and never looked up again, so views later replaced in or removed from the tree are not reflected
 * here.
 */
public final class FragmentLteBottomSheetBinding implements ViewBinding {
  /**
   * The top of the inflated tree, returned by getRoot. bind casts the view it receives to
   * LinearLayout and stores it here, so this is the same object the caller passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public view field below, this is set once by the constructor from a lookup in bind
   * that had to succeed, which is why the field can carry NonNull.
   */
  @NonNull
  public final ConstraintLayout activationPeriodView;

  @NonNull
  public final RelativeLayout bottomMainView;

  @NonNull
  public final LinearLayout bottomTopView;

  @NonNull
  public final RoboticButton btnBuyNow;

  @NonNull
  public final CardView cardNoESim;

  @NonNull
  public final RoboticCheckBox checkbox;

  @NonNull
  public final LinearLayout countLay;

  @NonNull
  public final RelativeLayout countRlay;

  @NonNull
  public final ImageView countryFlag;

  @NonNull
  public final RoboticMediumTextview countryName;

  @NonNull
  public final ProgressBar countryProgress;

  @NonNull
  public final ImageView imageCircle;

  @NonNull
  public final ImageView imageCircleInfo;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivCountAdd;

  @NonNull
  public final ImageView ivCountSubtract;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final LinearLayout linearLayoutBracket;

  @NonNull
  public final LinearLayout linearLayoutButtonBottom;

  @NonNull
  public final LinearLayout linearLayoutNetworkType;

  @NonNull
  public final LinearLayout llPackageDetails;

  @NonNull
  public final LinearLayout llPaymentDetails;

  @NonNull
  public final ShimmerFrameLayout llPaymentDetailsShimmer;

  /**
   * Unlike the other fields, this one is not filled by an id lookup. bind passes the root view
   * itself into this slot, so it refers to the same LinearLayout as rootView and getRoot.
   */
  @NonNull
  public final LinearLayout llPermissionLayout;

  @NonNull
  public final LinearLayout llSeeTerms;

  @NonNull
  public final LinearLayout periodLay;

  @NonNull
  public final LinearLayout rewardsLay;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout serviceLay;

  @NonNull
  public final RoboticBoldTextview tvAdditionalUSG;

  @NonNull
  public final RoboticBoldTextview tvBalanceUSG;

  @NonNull
  public final RoboticBoldTextview tvCount;

  @NonNull
  public final RoboticMediumTextview tvData;

  @NonNull
  public final RoboticMediumTextview tvDataMsg;

  @NonNull
  public final RoboticTextview tvMessage;

  @NonNull
  public final RoboticTextview tvMessageInfo;

  @NonNull
  public final RoboticBoldUnderLineTextView tvMultipleCountry;

  @NonNull
  public final RoboticBoldTextview tvNetworkType;

  @NonNull
  public final RoboticBoldTextview tvPayAmount;

  @NonNull
  public final RoboticBoldTextview tvProviderName;

  @NonNull
  public final RoboticTextview tvRemainingDays;

  @NonNull
  public final RoboticBoldTextview tvRewards;

  @NonNull
  public final RoboticBoldTextview tvService;

  @NonNull
  public final RoboticBoldTextview tvSingleCountry;

  @NonNull
  public final RoboticBoldTextview tvTitle;

  @NonNull
  public final RoboticBoldTextview tvTotal;

  @NonNull
  public final RoboticMediumTextview tvUSG;

  @NonNull
  public final RoboticBoldTextview tvWarning;

  @NonNull
  public final RoboticTextview tveSimPlans;

  @NonNull
  public final LinearLayout usgLay;

  /**
   * Private, so instances come only from bind, which has already checked that each argument is
   * non-null. The parameters are positional, so the argument list in bind must keep exactly this
   * order; swapping two arguments of the same type would still compile but would bind the wrong
   * views.
   */
  private FragmentLteBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout activationPeriodView, @NonNull RelativeLayout bottomMainView,
      @NonNull LinearLayout bottomTopView, @NonNull RoboticButton btnBuyNow,
      @NonNull CardView cardNoESim, @NonNull RoboticCheckBox checkbox,
      @NonNull LinearLayout countLay, @NonNull RelativeLayout countRlay,
      @NonNull ImageView countryFlag, @NonNull RoboticMediumTextview countryName,
      @NonNull ProgressBar countryProgress, @NonNull ImageView imageCircle,
      @NonNull ImageView imageCircleInfo, @NonNull ImageView imageView6, @NonNull ImageView ivArrow,
      @NonNull ImageView ivClose, @NonNull ImageView ivCountAdd, @NonNull ImageView ivCountSubtract,
      @NonNull ImageView ivProvider, @NonNull LinearLayout linearLayoutBracket,
      @NonNull LinearLayout linearLayoutButtonBottom, @NonNull LinearLayout linearLayoutNetworkType,
      @NonNull LinearLayout llPackageDetails, @NonNull LinearLayout llPaymentDetails,
      @NonNull ShimmerFrameLayout llPaymentDetailsShimmer,
      @NonNull LinearLayout llPermissionLayout, @NonNull LinearLayout llSeeTerms,
      @NonNull LinearLayout periodLay, @NonNull LinearLayout rewardsLay,
      @NonNull NestedScrollView scrollView, @NonNull LinearLayout serviceLay,
      @NonNull RoboticBoldTextview tvAdditionalUSG, @NonNull RoboticBoldTextview tvBalanceUSG,
      @NonNull RoboticBoldTextview tvCount, @NonNull RoboticMediumTextview tvData,
      @NonNull RoboticMediumTextview tvDataMsg, @NonNull RoboticTextview tvMessage,
      @NonNull RoboticTextview tvMessageInfo,
      @NonNull RoboticBoldUnderLineTextView tvMultipleCountry,
      @NonNull RoboticBoldTextview tvNetworkType, @NonNull RoboticBoldTextview tvPayAmount,
      @NonNull RoboticBoldTextview tvProviderName, @NonNull RoboticTextview tvRemainingDays,
      @NonNull RoboticBoldTextview tvRewards, @NonNull RoboticBoldTextview tvService,
      @NonNull RoboticBoldTextview tvSingleCountry, @NonNull RoboticBoldTextview tvTitle,
      @NonNull RoboticBoldTextview tvTotal, @NonNull RoboticMediumTextview tvUSG,
      @NonNull RoboticBoldTextview tvWarning, @NonNull RoboticTextview tveSimPlans,
      @NonNull LinearLayout usgLay) {
    // Plain assignments with no copying or checks. The references point at live views in the
    // inflated tree, so changes made through a field appear in the displayed layout.
    this.rootView = rootView;
    this.activationPeriodView = activationPeriodView;
    this.bottomMainView = bottomMainView;
    this.bottomTopView = bottomTopView;
    this.btnBuyNow = btnBuyNow;
    this.cardNoESim = cardNoESim;
    this.checkbox = checkbox;
    this.countLay = countLay;
    this.countRlay = countRlay;
    this.countryFlag = countryFlag;
    this.countryName = countryName;
    this.countryProgress = countryProgress;
    this.imageCircle = imageCircle;
    this.imageCircleInfo = imageCircleInfo;
    this.imageView6 = imageView6;
    this.ivArrow = ivArrow;
    this.ivClose = ivClose;
    this.ivCountAdd = ivCountAdd;
    this.ivCountSubtract = ivCountSubtract;
    this.ivProvider = ivProvider;
    this.linearLayoutBracket = linearLayoutBracket;
    this.linearLayoutButtonBottom = linearLayoutButtonBottom;
    this.linearLayoutNetworkType = linearLayoutNetworkType;
    this.llPackageDetails = llPackageDetails;
    this.llPaymentDetails = llPaymentDetails;
    this.llPaymentDetailsShimmer = llPaymentDetailsShimmer;
    this.llPermissionLayout = llPermissionLayout;
    this.llSeeTerms = llSeeTerms;
    this.periodLay = periodLay;
    this.rewardsLay = rewardsLay;
    this.scrollView = scrollView;
    this.serviceLay = serviceLay;
    this.tvAdditionalUSG = tvAdditionalUSG;
    this.tvBalanceUSG = tvBalanceUSG;
    this.tvCount = tvCount;
    this.tvData = tvData;
    this.tvDataMsg = tvDataMsg;
    this.tvMessage = tvMessage;
    this.tvMessageInfo = tvMessageInfo;
    this.tvMultipleCountry = tvMultipleCountry;
    this.tvNetworkType = tvNetworkType;
    this.tvPayAmount = tvPayAmount;
    this.tvProviderName = tvProviderName;
    this.tvRemainingDays = tvRemainingDays;
    this.tvRewards = tvRewards;
    this.tvService = tvService;
    this.tvSingleCountry = tvSingleCountry;
    this.tvTitle = tvTitle;
    this.tvTotal = tvTotal;
    this.tvUSG = tvUSG;
    this.tvWarning = tvWarning;
    this.tveSimPlans = tveSimPlans;
    this.usgLay = usgLay;
  }

  /**
   * Narrows the return type from View to LinearLayout, which Java allows for an override, so
   * callers get the layout type without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for when no parent is known yet. The view is inflated without a parent and is
   * not attached, so the caller must add getRoot to a container itself.
   */
  @NonNull
  public static FragmentLteBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With attachToParent false, the three-argument form never touches parent, so null is accepted
    // here.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentLteBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false as the attach flag to LayoutInflater. The inflater then only uses
    // parent, when one is given, to build layout params for the root and never adds the root to
    // it. Attaching by hand below keeps root as the inflated view itself, whereas LayoutInflater
    // would return the parent if it did the attaching.
    View root = inflater.inflate(R.layout.fragment_lte_bottom_sheet, parent, false);
    // The root is added before bind runs. bind only searches beneath root, so attaching does not
    // change which views it finds.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and binding share one path, so a layout that is missing any required id fails here
    // in the same way as a direct bind call.
    return bind(root);
  }

  /**
   * Expects rootView to be the LinearLayout root of this layout. The cast to LinearLayout happens
   * partway through the lookups, so another root type fails with ClassCastException only if every
   * view up to llPaymentDetailsShimmer was found.
   */
  @NonNull
  public static FragmentLteBottomSheetBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below with its id.
    int id;
    // The labeled block lets any failed lookup skip the return by using break. Only a complete run
    // reaches the return, so the code after the block runs solely on failure, and id then holds
    // the id that failed.
    missingId: {
      // id is overwritten before each lookup, so it always names the view currently being sought.
      // For example, if count_lay is absent, id holds R.id.count_lay when break runs, and the
      // message names count_lay even though earlier views were found.
      id = R.id.activationPeriodView;
      // findChildViewById searches the descendants of rootView through its children, not rootView
      // itself, and returns null when no view has the id. The result is cast to the declared type,
      // so a view with this id but a different class raises ClassCastException here instead of the
      // missing-view error.
      ConstraintLayout activationPeriodView = ViewBindings.findChildViewById(rootView, id);
      if (activationPeriodView == null) {
        break missingId;
      }

      id = R.id.bottomMainView;
      RelativeLayout bottomMainView = ViewBindings.findChildViewById(rootView, id);
      if (bottomMainView == null) {
        break missingId;
      }

      id = R.id.bottomTopView;
      LinearLayout bottomTopView = ViewBindings.findChildViewById(rootView, id);
      if (bottomTopView == null) {
        break missingId;
      }

      id = R.id.btnBuyNow;
      RoboticButton btnBuyNow = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyNow == null) {
        break missingId;
      }

      id = R.id.cardNoESim;
      CardView cardNoESim = ViewBindings.findChildViewById(rootView, id);
      if (cardNoESim == null) {
        break missingId;
      }

      id = R.id.checkbox;
      RoboticCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.count_lay;
      LinearLayout countLay = ViewBindings.findChildViewById(rootView, id);
      if (countLay == null) {
        break missingId;
      }

      id = R.id.count_rlay;
      RelativeLayout countRlay = ViewBindings.findChildViewById(rootView, id);
      if (countRlay == null) {
        break missingId;
      }

      id = R.id.country_flag;
      ImageView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.country_name;
      RoboticMediumTextview countryName = ViewBindings.findChildViewById(rootView, id);
      if (countryName == null) {
        break missingId;
      }

      id = R.id.countryProgress;
      ProgressBar countryProgress = ViewBindings.findChildViewById(rootView, id);
      if (countryProgress == null) {
        break missingId;
      }

      id = R.id.imageCircle;
      ImageView imageCircle = ViewBindings.findChildViewById(rootView, id);
      if (imageCircle == null) {
        break missingId;
      }

      id = R.id.imageCircleInfo;
      ImageView imageCircleInfo = ViewBindings.findChildViewById(rootView, id);
      if (imageCircleInfo == null) {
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

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivCountAdd;
      ImageView ivCountAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivCountAdd == null) {
        break missingId;
      }

      id = R.id.ivCountSubtract;
      ImageView ivCountSubtract = ViewBindings.findChildViewById(rootView, id);
      if (ivCountSubtract == null) {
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

      id = R.id.linearLayoutButtonBottom;
      LinearLayout linearLayoutButtonBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutButtonBottom == null) {
        break missingId;
      }

      id = R.id.linearLayoutNetworkType;
      LinearLayout linearLayoutNetworkType = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutNetworkType == null) {
        break missingId;
      }

      id = R.id.llPackageDetails;
      LinearLayout llPackageDetails = ViewBindings.findChildViewById(rootView, id);
      if (llPackageDetails == null) {
        break missingId;
      }

      id = R.id.llPaymentDetails;
      LinearLayout llPaymentDetails = ViewBindings.findChildViewById(rootView, id);
      if (llPaymentDetails == null) {
        break missingId;
      }

      id = R.id.llPaymentDetailsShimmer;
      ShimmerFrameLayout llPaymentDetailsShimmer = ViewBindings.findChildViewById(rootView, id);
      if (llPaymentDetailsShimmer == null) {
        break missingId;
      }

      // Uses the root itself for the llPermissionLayout slot instead of looking it up. A root that
      // is not a LinearLayout throws ClassCastException at this point, while a view missing from
      // the lookups above is reported first with the missing-view error.
      LinearLayout llRloot = (LinearLayout) rootView;

      // The lookups resume after the cast. Their order decides which view is reported when several
      // are absent, because the first null ends the block.
      id = R.id.llSeeTerms;
      LinearLayout llSeeTerms = ViewBindings.findChildViewById(rootView, id);
      if (llSeeTerms == null) {
        break missingId;
      }

      id = R.id.period_lay;
      LinearLayout periodLay = ViewBindings.findChildViewById(rootView, id);
      if (periodLay == null) {
        break missingId;
      }

      id = R.id.rewards_lay;
      LinearLayout rewardsLay = ViewBindings.findChildViewById(rootView, id);
      if (rewardsLay == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.service_lay;
      LinearLayout serviceLay = ViewBindings.findChildViewById(rootView, id);
      if (serviceLay == null) {
        break missingId;
      }

      id = R.id.tvAdditionalUSG;
      RoboticBoldTextview tvAdditionalUSG = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditionalUSG == null) {
        break missingId;
      }

      id = R.id.tvBalanceUSG;
      RoboticBoldTextview tvBalanceUSG = ViewBindings.findChildViewById(rootView, id);
      if (tvBalanceUSG == null) {
        break missingId;
      }

      id = R.id.tvCount;
      RoboticBoldTextview tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvData;
      RoboticMediumTextview tvData = ViewBindings.findChildViewById(rootView, id);
      if (tvData == null) {
        break missingId;
      }

      id = R.id.tv_data_msg;
      RoboticMediumTextview tvDataMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvDataMsg == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      RoboticTextview tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvMessageInfo;
      RoboticTextview tvMessageInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageInfo == null) {
        break missingId;
      }

      id = R.id.tvMultipleCountry;
      RoboticBoldUnderLineTextView tvMultipleCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvMultipleCountry == null) {
        break missingId;
      }

      id = R.id.tvNetworkType;
      RoboticBoldTextview tvNetworkType = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkType == null) {
        break missingId;
      }

      id = R.id.tvPayAmount;
      RoboticBoldTextview tvPayAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvPayAmount == null) {
        break missingId;
      }

      id = R.id.tvProviderName;
      RoboticBoldTextview tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      id = R.id.tvRemainingDays;
      RoboticTextview tvRemainingDays = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingDays == null) {
        break missingId;
      }

      id = R.id.tvRewards;
      RoboticBoldTextview tvRewards = ViewBindings.findChildViewById(rootView, id);
      if (tvRewards == null) {
        break missingId;
      }

      id = R.id.tvService;
      RoboticBoldTextview tvService = ViewBindings.findChildViewById(rootView, id);
      if (tvService == null) {
        break missingId;
      }

      id = R.id.tvSingleCountry;
      RoboticBoldTextview tvSingleCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleCountry == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      RoboticBoldTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      RoboticBoldTextview tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.tvUSG;
      RoboticMediumTextview tvUSG = ViewBindings.findChildViewById(rootView, id);
      if (tvUSG == null) {
        break missingId;
      }

      id = R.id.tvWarning;
      RoboticBoldTextview tvWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWarning == null) {
        break missingId;
      }

      id = R.id.tveSimPlans;
      RoboticTextview tveSimPlans = ViewBindings.findChildViewById(rootView, id);
      if (tveSimPlans == null) {
        break missingId;
      }

      // The last required view. Once it is found, every local holds a non-null reference and the
      // constructor can run.
      id = R.id.usg_lay;
      LinearLayout usgLay = ViewBindings.findChildViewById(rootView, id);
      if (usgLay == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order. llRloot sits in the
      // llPermissionLayout position, and the root is cast a second time for the rootView
      // parameter, which yields the same object.
      return new FragmentLteBottomSheetBinding((LinearLayout) rootView, activationPeriodView,
          bottomMainView, bottomTopView, btnBuyNow, cardNoESim, checkbox, countLay, countRlay,
          countryFlag, countryName, countryProgress, imageCircle, imageCircleInfo, imageView6,
          ivArrow, ivClose, ivCountAdd, ivCountSubtract, ivProvider, linearLayoutBracket,
          linearLayoutButtonBottom, linearLayoutNetworkType, llPackageDetails, llPaymentDetails,
          llPaymentDetailsShimmer, llRloot, llSeeTerms, periodLay, rewardsLay, scrollView,
          serviceLay, tvAdditionalUSG, tvBalanceUSG, tvCount, tvData, tvDataMsg, tvMessage,
          tvMessageInfo, tvMultipleCountry, tvNetworkType, tvPayAmount, tvProviderName,
          tvRemainingDays, tvRewards, tvService, tvSingleCountry, tvTitle, tvTotal, tvUSG, tvWarning,
          tveSimPlans, usgLay);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form, for example a name ending in id/tvCount, so the message is readable
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException signals that a required view was absent. String.concat joins the
    // fixed prefix with the resource name, so the message reads "Missing required view with ID:"
    // followed by that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
