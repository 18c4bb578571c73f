/*
 * Wraps an inflated fragment_resell_new_pack layout so callers can reach each of its widgets
 * through a typed final field instead of looking each one up themselves. Both inflate overloads
 * end in bind, and a caller holding an already inflated root can call bind directly. bind looks up
 * each child view by resource id in a fixed order and stops at the first one it cannot find,
 * throwing a NullPointerException that names that id. Only when every lookup succeeds does it call
 * the private constructor, which stores the references. After that the object holds no other
 * state, and its fields point at the same view instances for its whole life.
 */
package co.quadano.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.DMSansBoldTextview;
import co.quadano.sdk.utils.DMSansMediumTextview;
import co.quadano.sdk.utils.DMSansRegularTextview;
import co.quadano.sdk.utils.RoboticBoldTextview;
import co.quadano.sdk.utils.RoboticButton;
import co.quadano.sdk.utils.RoboticMediumTextview;
import co.quadano.sdk.utils.RoboticTextview;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Instances can only be made through bind, so every field of a live binding refers to a view that
 * bind actually found under the root.
 */
public final class FragmentResellNewPackBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot; it is the same object as mainLay, since bind passes one
   * cast of the root view to both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoboticButton btnStepDone;

  @NonNull
  public final RoboticButton btnStepSubmit;

  @NonNull
  public final ImageView countryFlag;

  @NonNull
  public final TableRow errorView;

  @NonNull
  public final DMSansMediumTextview headerResellPrice;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBannerIcon;

  @NonNull
  public final ImageView ivProvider;

  @NonNull
  public final ImageView ivProviderFirst;

  @NonNull
  public final ImageView ivStepThird;

  /**
   * Not a lookup result: bind fills this with the root view itself, so it is the same object as
   * rootView.
   */
  @NonNull
  public final RelativeLayout mainLay;

  /**
   * The child LinearLayout whose id is R.id.mainLay; it is a different view from the root-level
   * mainLay field above.
   */
  @NonNull
  public final LinearLayout mainLay1;

  @NonNull
  public final RoboticBoldTextview partAPrice;

  @NonNull
  public final RoboticBoldTextview partBPrice;

  @NonNull
  public final RoboticBoldTextview partCPrice;

  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final TableRow providerView;

  @NonNull
  public final ShimmerFrameLayout reSellShimmerViewContainer;

  @NonNull
  public final CardView reSellStepFirstMainView;

  @NonNull
  public final LinearLayout reSellStepFirstView;

  @NonNull
  public final CardView reSellStepThirdMainView;

  @NonNull
  public final LinearLayout reSellStepThirdView;

  @NonNull
  public final RelativeLayout relativeLayoutProgress;

  @NonNull
  public final RoboticMediumTextview remainingDataText;

  @NonNull
  public final LinearLayout soldView;

  @NonNull
  public final DMSansRegularTextview stepFirstCount;

  @NonNull
  public final LinearLayout stepFirstHeaderExpand;

  @NonNull
  public final DMSansMediumTextview stepFirstTitle;

  @NonNull
  public final RoboticTextview stepHeadMsg;

  @NonNull
  public final RoboticBoldTextview stepHeadTitle;

  @NonNull
  public final DMSansRegularTextview stepThirdCount;

  @NonNull
  public final DMSansMediumTextview stepThirdMsg;

  @NonNull
  public final DMSansMediumTextview stepThirdTitle;

  @NonNull
  public final DMSansRegularTextview submitErrorMsg;

  @NonNull
  public final RoboticMediumTextview tvDataPlan;

  @NonNull
  public final RoboticTextview tvDaysLeft;

  @NonNull
  public final DMSansMediumTextview tvProvider;

  @NonNull
  public final DMSansMediumTextview tvProviderFirst;

  @NonNull
  public final DMSansRegularTextview tvProviderLabel;

  @NonNull
  public final DMSansBoldTextview tvResellPrice;

  @NonNull
  public final RoboticMediumTextview tvTitle;

  /**
   * Only bind calls this, after it has checked every argument for null, so the constructor only
   * assigns and does no checks of its own.
   */
  private FragmentResellNewPackBinding(@NonNull RelativeLayout rootView,
      @NonNull RoboticButton btnStepDone, @NonNull RoboticButton btnStepSubmit,
      @NonNull ImageView countryFlag, @NonNull TableRow errorView,
      @NonNull DMSansMediumTextview headerResellPrice, @NonNull RelativeLayout headerView,
      @NonNull ImageView ivBack, @NonNull ImageView ivBannerIcon, @NonNull ImageView ivProvider,
      @NonNull ImageView ivProviderFirst, @NonNull ImageView ivStepThird,
      @NonNull RelativeLayout mainLay, @NonNull LinearLayout mainLay1,
      @NonNull RoboticBoldTextview partAPrice, @NonNull RoboticBoldTextview partBPrice,
      @NonNull RoboticBoldTextview partCPrice, @NonNull ProgressBar pb,
      @NonNull TableRow providerView,
      @NonNull ShimmerFrameLayout reSellShimmerViewContainer,
      @NonNull CardView reSellStepFirstMainView, @NonNull LinearLayout reSellStepFirstView,
      @NonNull CardView reSellStepThirdMainView, @NonNull LinearLayout reSellStepThirdView,
      @NonNull RelativeLayout relativeLayoutProgress,
      @NonNull RoboticMediumTextview remainingDataText, @NonNull LinearLayout soldView,
      @NonNull DMSansRegularTextview stepFirstCount, @NonNull LinearLayout stepFirstHeaderExpand,
      @NonNull DMSansMediumTextview stepFirstTitle, @NonNull RoboticTextview stepHeadMsg,
      @NonNull RoboticBoldTextview stepHeadTitle, @NonNull DMSansRegularTextview stepThirdCount,
      @NonNull DMSansMediumTextview stepThirdMsg, @NonNull DMSansMediumTextview stepThirdTitle,
      @NonNull DMSansRegularTextview submitErrorMsg, @NonNull RoboticMediumTextview tvDataPlan,
      @NonNull RoboticTextview tvDaysLeft, @NonNull DMSansMediumTextview tvProvider,
      @NonNull DMSansMediumTextview tvProviderFirst, @NonNull DMSansRegularTextview tvProviderLabel,
      @NonNull DMSansBoldTextview tvResellPrice, @NonNull RoboticMediumTextview tvTitle) {
    this.rootView = rootView;
    this.btnStepDone = btnStepDone;
    this.btnStepSubmit = btnStepSubmit;
    this.countryFlag = countryFlag;
    this.errorView = errorView;
    this.headerResellPrice = headerResellPrice;
    this.headerView = headerView;
    this.ivBack = ivBack;
    this.ivBannerIcon = ivBannerIcon;
    this.ivProvider = ivProvider;
    this.ivProviderFirst = ivProviderFirst;
    this.ivStepThird = ivStepThird;
    this.mainLay = mainLay;
    this.mainLay1 = mainLay1;
    this.partAPrice = partAPrice;
    this.partBPrice = partBPrice;
    this.partCPrice = partCPrice;
    this.pb = pb;
    this.providerView = providerView;
    this.reSellShimmerViewContainer = reSellShimmerViewContainer;
    this.reSellStepFirstMainView = reSellStepFirstMainView;
    this.reSellStepFirstView = reSellStepFirstView;
    this.reSellStepThirdMainView = reSellStepThirdMainView;
    this.reSellStepThirdView = reSellStepThirdView;
    this.relativeLayoutProgress = relativeLayoutProgress;
    this.remainingDataText = remainingDataText;
    this.soldView = soldView;
    this.stepFirstCount = stepFirstCount;
    this.stepFirstHeaderExpand = stepFirstHeaderExpand;
    this.stepFirstTitle = stepFirstTitle;
    this.stepHeadMsg = stepHeadMsg;
    this.stepHeadTitle = stepHeadTitle;
    this.stepThirdCount = stepThirdCount;
    this.stepThirdMsg = stepThirdMsg;
    this.stepThirdTitle = stepThirdTitle;
    this.submitErrorMsg = submitErrorMsg;
    this.tvDataPlan = tvDataPlan;
    this.tvDaysLeft = tvDaysLeft;
    this.tvProvider = tvProvider;
    this.tvProviderFirst = tvProviderFirst;
    this.tvProviderLabel = tvProviderLabel;
    this.tvResellPrice = tvResellPrice;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root that all the other fields were looked up under, so it is the view to add to
   * the hierarchy when the binding is used.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent means the inflater has no parent to build layout params from, so layout_
   * attributes on the root element are not applied until the view is added somewhere.
   */
  @NonNull
  public static FragmentResellNewPackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because addView is called
   * on it directly.
   */
  @NonNull
  public static FragmentResellNewPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true the inflater returns the parent rather
    // than the layout root, and bind needs the layout root; attaching is done by hand just below.
    View root = inflater.inflate(R.layout.fragment_resell_new_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The same lookup path as a direct bind call, so a layout missing any expected view fails here
    // with the same exception.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a RelativeLayout, since it is cast to one both for mainLay and
   * for the constructor. Worked case: if the layout has no R.id.pb view, the lookups from
   * btnStepDone through partCPrice succeed, pb comes back null, the break leaves the block with id
   * still equal to R.id.pb, and the exception names that id. None of the lookups after pb are
   * attempted.
   */
  @NonNull
  public static FragmentResellNewPackBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that its last value survives the break and tells the
    // code after the block which view was missing.
    int id;
    // A break anywhere in this block jumps past the return to the throw at the end; the normal
    // exit is the return, so the throw runs only after a failed lookup.
    missingId: {
      id = R.id.btnStepDone;
      // findChildViewById searches the views below rootView for the id and returns null when none
      // matches. Each later lookup follows the same pattern: set id first, then look up, then
      // break on null.
      RoboticButton btnStepDone = ViewBindings.findChildViewById(rootView, id);
      if (btnStepDone == null) {
        break missingId;
      }

      id = R.id.btnStepSubmit;
      RoboticButton btnStepSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnStepSubmit == null) {
        break missingId;
      }

      id = R.id.country_flag;
      ImageView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.errorView;
      TableRow errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.headerResellPrice;
      DMSansMediumTextview headerResellPrice = ViewBindings.findChildViewById(rootView, id);
      if (headerResellPrice == null) {
        break missingId;
      }

      id = R.id.headerView;
      RelativeLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivBannerIcon;
      ImageView ivBannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBannerIcon == null) {
        break missingId;
      }

      id = R.id.ivProvider;
      ImageView ivProvider = ViewBindings.findChildViewById(rootView, id);
      if (ivProvider == null) {
        break missingId;
      }

      id = R.id.ivProviderFirst;
      ImageView ivProviderFirst = ViewBindings.findChildViewById(rootView, id);
      if (ivProviderFirst == null) {
        break missingId;
      }

      id = R.id.ivStepThird;
      ImageView ivStepThird = ViewBindings.findChildViewById(rootView, id);
      if (ivStepThird == null) {
        break missingId;
      }

      // A plain cast with no lookup, so it cannot trigger the missing-id path; a root of another
      // type throws ClassCastException here, before the lookups that follow.
      RelativeLayout mainLay = (RelativeLayout) rootView;

      // The resource id is mainLay, but the result goes into mainLay1 because the mainLay name
      // already holds the root.
      id = R.id.mainLay;
      LinearLayout mainLay1 = ViewBindings.findChildViewById(rootView, id);
      if (mainLay1 == null) {
        break missingId;
      }

      id = R.id.partAPrice;
      RoboticBoldTextview partAPrice = ViewBindings.findChildViewById(rootView, id);
      if (partAPrice == null) {
        break missingId;
      }

      id = R.id.partBPrice;
      RoboticBoldTextview partBPrice = ViewBindings.findChildViewById(rootView, id);
      if (partBPrice == null) {
        break missingId;
      }

      id = R.id.partCPrice;
      RoboticBoldTextview partCPrice = ViewBindings.findChildViewById(rootView, id);
      if (partCPrice == null) {
        break missingId;
      }

      id = R.id.pb;
      ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      id = R.id.providerView;
      TableRow providerView = ViewBindings.findChildViewById(rootView, id);
      if (providerView == null) {
        break missingId;
      }

      id = R.id.reSellShimmerViewContainer;
      ShimmerFrameLayout reSellShimmerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (reSellShimmerViewContainer == null) {
        break missingId;
      }

      id = R.id.reSellStepFirstMainView;
      CardView reSellStepFirstMainView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepFirstMainView == null) {
        break missingId;
      }

      id = R.id.reSellStepFirstView;
      LinearLayout reSellStepFirstView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepFirstView == null) {
        break missingId;
      }

      id = R.id.reSellStepThirdMainView;
      CardView reSellStepThirdMainView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepThirdMainView == null) {
        break missingId;
      }

      id = R.id.reSellStepThirdView;
      LinearLayout reSellStepThirdView = ViewBindings.findChildViewById(rootView, id);
      if (reSellStepThirdView == null) {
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

      id = R.id.soldView;
      LinearLayout soldView = ViewBindings.findChildViewById(rootView, id);
      if (soldView == null) {
        break missingId;
      }

      id = R.id.stepFirstCount;
      DMSansRegularTextview stepFirstCount = ViewBindings.findChildViewById(rootView, id);
      if (stepFirstCount == null) {
        break missingId;
      }

      id = R.id.stepFirstHeaderExpand;
      LinearLayout stepFirstHeaderExpand = ViewBindings.findChildViewById(rootView, id);
      if (stepFirstHeaderExpand == null) {
        break missingId;
      }

      id = R.id.stepFirstTitle;
      DMSansMediumTextview stepFirstTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepFirstTitle == null) {
        break missingId;
      }

      id = R.id.stepHeadMsg;
      RoboticTextview stepHeadMsg = ViewBindings.findChildViewById(rootView, id);
      if (stepHeadMsg == null) {
        break missingId;
      }

      id = R.id.stepHeadTitle;
      RoboticBoldTextview stepHeadTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepHeadTitle == null) {
        break missingId;
      }

      id = R.id.stepThirdCount;
      DMSansRegularTextview stepThirdCount = ViewBindings.findChildViewById(rootView, id);
      if (stepThirdCount == null) {
        break missingId;
      }

      id = R.id.stepThirdMsg;
      DMSansMediumTextview stepThirdMsg = ViewBindings.findChildViewById(rootView, id);
      if (stepThirdMsg == null) {
        break missingId;
      }

      id = R.id.stepThirdTitle;
      DMSansMediumTextview stepThirdTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepThirdTitle == null) {
        break missingId;
      }

      id = R.id.submitErrorMsg;
      DMSansRegularTextview submitErrorMsg = ViewBindings.findChildViewById(rootView, id);
      if (submitErrorMsg == null) {
        break missingId;
      }

      id = R.id.tvDataPlan;
      RoboticMediumTextview tvDataPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvDataPlan == null) {
        break missingId;
      }

      id = R.id.tvDaysLeft;
      RoboticTextview tvDaysLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysLeft == null) {
        break missingId;
      }

      id = R.id.tvProvider;
      DMSansMediumTextview tvProvider = ViewBindings.findChildViewById(rootView, id);
      if (tvProvider == null) {
        break missingId;
      }

      id = R.id.tvProviderFirst;
      DMSansMediumTextview tvProviderFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderFirst == null) {
        break missingId;
      }

      id = R.id.tvProviderLabel;
      DMSansRegularTextview tvProviderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderLabel == null) {
        break missingId;
      }

      id = R.id.tvResellPrice;
      DMSansBoldTextview tvResellPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvResellPrice == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      RoboticMediumTextview tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is cast again for the rootView field; it and mainLay end up referring to the same
      // view.
      return new FragmentResellNewPackBinding((RelativeLayout) rootView, btnStepDone, btnStepSubmit,
          countryFlag, errorView, headerResellPrice, headerView, ivBack, ivBannerIcon, ivProvider,
          ivProviderFirst, ivStepThird, mainLay, mainLay1, partAPrice, partBPrice, partCPrice, pb,
          providerView, reSellShimmerViewContainer, reSellStepFirstMainView, reSellStepFirstView,
          reSellStepThirdMainView, reSellStepThirdView, relativeLayoutProgress, remainingDataText,
          soldView, stepFirstCount, stepFirstHeaderExpand, stepFirstTitle, stepHeadMsg,
          stepHeadTitle, stepThirdCount, stepThirdMsg, stepThirdTitle, submitErrorMsg, tvDataPlan,
          tvDaysLeft, tvProvider, tvProviderFirst, tvProviderLabel, tvResellPrice, tvTitle);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message, and it throws Resources.NotFoundException if the id
    // is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException with a message rather than a null return, so callers
    // get no partial binding and must handle the failure as an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
